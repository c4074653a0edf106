package app.legend;

import java.util.ArrayList;

/**
 * The legend entries a plot hands out.
 */
public final class LegendItemList {
    public final ArrayList<LegendItem> items = new ArrayList<LegendItem>();
}
