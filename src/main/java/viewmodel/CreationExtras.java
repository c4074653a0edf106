package viewmodel;

import java.util.LinkedHashMap;

/**
 * Extra values handed to a view model factory, by key.
 */
public abstract class CreationExtras {
    public final LinkedHashMap map = new LinkedHashMap();
}
