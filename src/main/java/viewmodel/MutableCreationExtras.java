/*
 * Starts from the superclass's map and copies every entry of initialExtras' map into it with
 * putAll.
 */
package viewmodel;

import app.font.FontFactory;

public final class MutableCreationExtras extends CreationExtras {

    public MutableCreationExtras(CreationExtras initialExtras) {
        super();
        FontFactory.requireNonNull(initialExtras, "initialExtras");
        map.putAll(initialExtras.map);
    }

}
