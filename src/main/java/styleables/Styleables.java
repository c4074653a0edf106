package styleables;

/**
 * Styleable attribute id arrays.
 */
public abstract class Styleables {

    /**
     * Every array here is in ascending order, and 16843173 appears both here and in styleAttrs.
     * Keep each array ascending when adding an id.
     */
    @SuppressWarnings("unused")
    public static final int[] spacingAttrs = {
            16843173,
            16843551,
            16844359,
            2130968621,
            2130969157
    };

    @SuppressWarnings("unused")
    public static final int[] paddingAttrs = {
            2130969062,
            2130969063,
            2130969064,
            2130969065,
            2130969066,
            2130969067,
            2130969068
    };

    @SuppressWarnings("unused")
    public static final int[] colorAttrs = {
            16844082,
            16844083,
            16844095,
            16844143,
            16844144,
            2130969060,
            2130969069,
            2130969070,
            2130969071,
            2130969714
    };

    @SuppressWarnings("unused")
    public static final int[] sizeAttrs = {
            16843165,
            16843166,
            16843169,
            16843170,
            16843171,
            16843172,
            16843265,
            16843275,
            16844048,
            16844049,
            16844050,
            16844051
    };

    /**
     * This is the only array without the unused-warning suppression.
     */
    public static final int[] styleAttrs = {
            16843173,
            16844052
    };

}
