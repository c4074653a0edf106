/*
 * Defines named 24-bit colours and the lookup tables that map short format names and rgb values to
 * them. Class initialisation builds COLOURS_BY_NAME and DEFAULT_COLOURS as two separate maps from
 * createColourMap. It then fills COLOURS_BY_RGB from COLOURS_BY_NAME, and only after that adds
 * numbered entries to COLOURS_BY_NAME through addLookupEntries. forRgb and findByRgb both drop the
 * top byte before looking up, but only forRgb builds a new Colour when nothing matches. Instances
 * have only final fields and compare by colour name alone.
 */
package app.connection2;

import java.util.HashMap;
import java.util.Map;

import static app.fragment.FragmentUtils.putTwoEntries;


public final class Colour {

    /**
     * These constants must stay declared above the maps. Static fields initialise in text order,
     * and createColourMap reads their formatName, which would throw if they were still null.
     */
    public static final Colour WHITE = new Colour(0x00FFFFFF,"w","white");
    public static final Colour SILVER = new Colour(0x00C0C0C0,"s","silver");
    public static final Colour RED = new Colour(0x00FF0000,"r","red");
    public static final Colour BLACK = new Colour(0x00000000,"bk","black");
    /**
     * Its rgb is null, and it is put into none of the maps, so neither rgb lookup can return it.
     */
    public static final Colour BLACK_OR_WHITE = new Colour(null,"bw","blackOrWhite");

    /**
     * The base colours keyed by their format name
     */
    public static final HashMap<String, Colour> COLOURS_BY_NAME = createColourMap();
    /**
     * A distinct HashMap with its own entries, so adding to or removing from one map leaves the
     * other unchanged. The white, silver, red and black constants are the same instances in both
     * maps, while the other twelve colours are built anew for each map.
     */
    public static final HashMap<String, Colour> DEFAULT_COLOURS =  createColourMap();// separate copy of the base colours
    /**
     * Keyed by the already masked rgb value, and sized from COLOURS_BY_NAME before the static
     * block adds anything further to it.
     */
    public static final HashMap<Integer, Colour> COLOURS_BY_RGB = new HashMap<Integer, Colour>(COLOURS_BY_NAME.size());
    static {
      HashMap<String, Colour> coloursByString = new HashMap<String, Colour>(COLOURS_BY_NAME.size());
      for(Map.Entry<String, Colour> entry : COLOURS_BY_NAME.entrySet()) {
        coloursByString.put(androidx.activity.j_2.J(entry.getValue().rgb), entry.getValue());
      }
      // All sixteen base colours have distinct rgb values, so no entry overwrites another here.
      for(Map.Entry<String, Colour> entry : COLOURS_BY_NAME.entrySet()) {
        COLOURS_BY_RGB.put(entry.getValue().rgb, entry.getValue());
      }
      HashMap<String, Colour> extraEntries = new HashMap<String, Colour>();
      addLookupEntries(extraEntries);
      // Runs after COLOURS_BY_RGB has been filled. Whatever it adds to COLOURS_BY_NAME therefore
      // has no counterpart in COLOURS_BY_RGB, and DEFAULT_COLOURS never receives these entries.
      addLookupEntries(COLOURS_BY_NAME);
    }

    /**
     * Returns a new map on each call with sixteen entries, each keyed by its colour's formatName,
     * e.g. bl for blue and bk for black.
     */
    public static HashMap<String, Colour> createColourMap() {
        HashMap<String, Colour> colourNames = new HashMap<String, Colour>();
        colourNames.put("a", new Colour(0x0000FFFF,"a","aqua"));
        colourNames.put(BLACK.formatName, BLACK);
        colourNames.put("bl", new Colour(0x000000FF,"bl","blue"));
        colourNames.put("f", new Colour(0x00FF00FF,"f","fuchsia"));
        colourNames.put("g", new Colour(0x00008000,"g","green"));
        colourNames.put("gy", new Colour(0x00808080,"gy","grey"));
        colourNames.put("l", new Colour(0x0000FF00,"l","lime"));
        colourNames.put("m", new Colour(0x00800000,"m","maroon"));
        colourNames.put("n", new Colour(0x00000080,"n","navy"));
        colourNames.put("o", new Colour(0x00808000,"o","olive"));
        colourNames.put("p", new Colour(0x00800080,"p","purple"));
        colourNames.put(RED.formatName, RED);
        colourNames.put(SILVER.formatName, SILVER);
        colourNames.put("t", new Colour(0x00008080,"t","teal"));
        colourNames.put(WHITE.formatName, WHITE);
        colourNames.put("y", new Colour(0x00FFFF00,"y","yellow"));
        return colourNames;
    }

    public static Colour forRgb(int colourNo) {
        // Never returns null. Masking keeps only the low 24 bits, so 0xFF00FF00 looks up 0x00FF00
        // and returns the lime entry.
        Colour c =  COLOURS_BY_RGB.get(colourNo & 0x00FFFFFF);
        // On a miss, a new Colour is built whose format name and colour name are both the j_2.J
        // text of the masked value. It is added to no map, so repeated calls return distinct
        // instances.
        if (c == null) {
            int colValue = colourNo & 0x00FFFFFF;
            String cv = androidx.activity.j_2.J(colValue);
            c = new Colour(colValue, cv,cv);
        }
        return c;
    }

    /**
     * Passes 128 pairs of int values to putTwoEntries for the given map, with the keys 0 through
     * 255 in order. The static block calls it first on a map local to that block and then on
     * COLOURS_BY_NAME.
     */
    public static void addLookupEntries(HashMap<String, Colour> colourNames) {
        putTwoEntries(0, colourNames, "0", 8388608, "1");
        putTwoEntries(32768, colourNames, "2", 8421376, "3");
        putTwoEntries(128, colourNames, "4", 8388736, "5");
        putTwoEntries(32896, colourNames, "6", 12632256, "7");
        putTwoEntries(8421504, colourNames, "8", 16711680, "9");
        putTwoEntries(65280, colourNames, "10", 16776960, "11");
        putTwoEntries(255, colourNames, "12", 16711935, "13");
        putTwoEntries(65535, colourNames, "14", 16777215, "15");
        putTwoEntries(0, colourNames, "16", 95, "17");
        putTwoEntries(135, colourNames, "18", 175, "19");
        putTwoEntries(215, colourNames, "20", 255, "21");
        putTwoEntries(24320, colourNames, "22", 24415, "23");
        putTwoEntries(24455, colourNames, "24", 24495, "25");
        putTwoEntries(24535, colourNames, "26", 24575, "27");
        putTwoEntries(34560, colourNames, "28", 34655, "29");
        putTwoEntries(34695, colourNames, "30", 34735, "31");
        putTwoEntries(34775, colourNames, "32", 34815, "33");
        putTwoEntries(44800, colourNames, "34", 44895, "35");
        putTwoEntries(44935, colourNames, "36", 44975, "37");
        putTwoEntries(45015, colourNames, "38", 45055, "39");
        putTwoEntries(55040, colourNames, "40", 55135, "41");
        putTwoEntries(55175, colourNames, "42", 55215, "43");
        putTwoEntries(55255, colourNames, "44", 55295, "45");
        putTwoEntries(65280, colourNames, "46", 65375, "47");
        putTwoEntries(65415, colourNames, "48", 65455, "49");
        putTwoEntries(65495, colourNames, "50", 65535, "51");
        putTwoEntries(6225920, colourNames, "52", 6226015, "53");
        putTwoEntries(6226055, colourNames, "54", 6226095, "55");
        putTwoEntries(6226135, colourNames, "56", 6226175, "57");
        putTwoEntries(6250240, colourNames, "58", 6250335, "59");
        putTwoEntries(6250375, colourNames, "60", 6250415, "61");
        putTwoEntries(6250455, colourNames, "62", 6250495, "63");
        putTwoEntries(6260480, colourNames, "64", 6260575, "65");
        putTwoEntries(6260615, colourNames, "66", 6260655, "67");
        putTwoEntries(6260695, colourNames, "68", 6260735, "69");
        putTwoEntries(6270720, colourNames, "70", 6270815, "71");
        putTwoEntries(6270855, colourNames, "72", 6270895, "73");
        putTwoEntries(6270935, colourNames, "74", 6270975, "75");
        putTwoEntries(6280960, colourNames, "76", 6281055, "77");
        putTwoEntries(6281095, colourNames, "78", 6281135, "79");
        putTwoEntries(6281175, colourNames, "80", 6281215, "81");
        putTwoEntries(6291200, colourNames, "82", 6291295, "83");
        putTwoEntries(6291335, colourNames, "84", 6291375, "85");
        putTwoEntries(6291415, colourNames, "86", 6291455, "87");
        putTwoEntries(8847360, colourNames, "88", 8847455, "89");
        putTwoEntries(8847495, colourNames, "90", 8847535, "91");
        putTwoEntries(8847575, colourNames, "92", 8847615, "93");
        putTwoEntries(8871680, colourNames, "94", 8871775, "95");
        putTwoEntries(8871815, colourNames, "96", 8871855, "97");
        putTwoEntries(8871895, colourNames, "98", 8871935, "99");
        putTwoEntries(8881920, colourNames, "100", 8882015, "101");
        putTwoEntries(8882055, colourNames, "102", 8882095, "103");
        putTwoEntries(8882135, colourNames, "104", 8882175, "105");
        putTwoEntries(8892160, colourNames, "106", 8892255, "107");
        putTwoEntries(8892295, colourNames, "108", 8892335, "109");
        putTwoEntries(8892375, colourNames, "110", 8892415, "111");
        putTwoEntries(8902400, colourNames, "112", 8902495, "113");
        putTwoEntries(8902535, colourNames, "114", 8902575, "115");
        putTwoEntries(8902615, colourNames, "116", 8902655, "117");
        putTwoEntries(8912640, colourNames, "118", 8912735, "119");
        putTwoEntries(8912775, colourNames, "120", 8912815, "121");
        putTwoEntries(8912855, colourNames, "122", 8912895, "123");
        putTwoEntries(11468800, colourNames, "124", 11468895, "125");
        putTwoEntries(11468935, colourNames, "126", 11468975, "127");
        putTwoEntries(11469015, colourNames, "128", 11469055, "129");
        putTwoEntries(11493120, colourNames, "130", 11493215, "131");
        putTwoEntries(11493255, colourNames, "132", 11493295, "133");
        putTwoEntries(11493335, colourNames, "134", 11493375, "135");
        putTwoEntries(11503360, colourNames, "136", 11503455, "137");
        putTwoEntries(11503495, colourNames, "138", 11503535, "139");
        putTwoEntries(11503575, colourNames, "140", 11503615, "141");
        putTwoEntries(11513600, colourNames, "142", 11513695, "143");
        putTwoEntries(11513735, colourNames, "144", 11513775, "145");
        putTwoEntries(11513815, colourNames, "146", 11513855, "147");
        putTwoEntries(11523840, colourNames, "148", 11523935, "149");
        putTwoEntries(11523975, colourNames, "150", 11524015, "151");
        putTwoEntries(11524055, colourNames, "152", 11524095, "153");
        putTwoEntries(11534080, colourNames, "154", 11534175, "155");
        putTwoEntries(11534215, colourNames, "156", 11534255, "157");
        putTwoEntries(11534295, colourNames, "158", 11534335, "159");
        putTwoEntries(14090240, colourNames, "160", 14090335, "161");
        putTwoEntries(14090375, colourNames, "162", 14090415, "163");
        putTwoEntries(14090455, colourNames, "164", 14090495, "165");
        putTwoEntries(14114560, colourNames, "166", 14114655, "167");
        putTwoEntries(14114695, colourNames, "168", 14114735, "169");
        putTwoEntries(14114775, colourNames, "170", 14114815, "171");
        putTwoEntries(14124800, colourNames, "172", 14124895, "173");
        putTwoEntries(14124935, colourNames, "174", 14124975, "175");
        putTwoEntries(14125015, colourNames, "176", 14125055, "177");
        putTwoEntries(14135040, colourNames, "178", 14135135, "179");
        putTwoEntries(14135175, colourNames, "180", 14135215, "181");
        putTwoEntries(14135255, colourNames, "182", 14135295, "183");
        putTwoEntries(14145280, colourNames, "184", 14145375, "185");
        putTwoEntries(14145415, colourNames, "186", 14145455, "187");
        putTwoEntries(14145495, colourNames, "188", 14145535, "189");
        putTwoEntries(14155520, colourNames, "190", 14155615, "191");
        putTwoEntries(14155655, colourNames, "192", 14155695, "193");
        putTwoEntries(14155735, colourNames, "194", 14155775, "195");
        putTwoEntries(16711680, colourNames, "196", 16711775, "197");
        putTwoEntries(16711815, colourNames, "198", 16711855, "199");
        putTwoEntries(16711895, colourNames, "200", 16711935, "201");
        putTwoEntries(16736000, colourNames, "202", 16736095, "203");
        putTwoEntries(16736135, colourNames, "204", 16736175, "205");
        putTwoEntries(16736215, colourNames, "206", 16736255, "207");
        putTwoEntries(16746240, colourNames, "208", 16746335, "209");
        putTwoEntries(16746375, colourNames, "210", 16746415, "211");
        putTwoEntries(16746455, colourNames, "212", 16746495, "213");
        putTwoEntries(16756480, colourNames, "214", 16756575, "215");
        putTwoEntries(16756615, colourNames, "216", 16756655, "217");
        putTwoEntries(16756695, colourNames, "218", 16756735, "219");
        putTwoEntries(16766720, colourNames, "220", 16766815, "221");
        putTwoEntries(16766855, colourNames, "222", 16766895, "223");
        putTwoEntries(16766935, colourNames, "224", 16766975, "225");
        putTwoEntries(16776960, colourNames, "226", 16777055, "227");
        putTwoEntries(16777095, colourNames, "228", 16777135, "229");
        putTwoEntries(16777175, colourNames, "230", 16777215, "231");
        putTwoEntries(526344, colourNames, "232", 1184274, "233");
        putTwoEntries(1842204, colourNames, "234", 2500134, "235");
        putTwoEntries(3158064, colourNames, "236", 3815994, "237");
        putTwoEntries(4473924, colourNames, "238", 5131854, "239");
        putTwoEntries(5789784, colourNames, "240", 6447714, "241");
        putTwoEntries(7105644, colourNames, "242", 7763574, "243");
        putTwoEntries(8421504, colourNames, "244", 9079434, "245");
        putTwoEntries(9737364, colourNames, "246", 10395294, "247");
        putTwoEntries(11053224, colourNames, "248", 11711154, "249");
        putTwoEntries(12369084, colourNames, "250", 13027014, "251");
        putTwoEntries(13684944, colourNames, "252", 14342874, "253");
        putTwoEntries(15000804, colourNames, "254", 15658734, "255");
    }

    /**
     * The rgb colour values for this colour
     * Will be null for blackOrWhite
     */
    public final Integer rgb;

    /**
     * Short key used in the name maps, e.g. r for red.
     */
    public final String formatName;

    /**
     * Full name such as red; equality and hashing depend on this field alone.
     */
    public final String colourName;

    /**
     * @param newRgb The rgb values for this colour, only the low 24 bits are kept
     * @param formatName The short format name of this colour
     * @param colourName The full name of this colour
     */
    public Colour(Integer newRgb, String formatName, String colourName) {
        // A null rgb is kept as null, as for BLACK_OR_WHITE. Any other value loses its top byte,
        // so 0xFF123456 is stored as 0x123456.
        if (newRgb != null) {
            this.rgb = newRgb & 0xFFFFFF;
        } else {
            this.rgb = null;
        }
        this.formatName = formatName;
        this.colourName = colourName;
    }

    /**
     * Unlike forRgb, returns null when the masked value matches no base colour; BLACK_OR_WHITE is
     * never returned.
     */
    public final static Colour findByRgb(int rgb) {
        return COLOURS_BY_RGB.get(rgb & 0xFFFFFF);
    }


    /**
     * Only colourName is compared, so two instances with the same name but different rgb or format
     * name count as equal.
     */
    @Override
    public final boolean equals(Object otherObject) {
        if (otherObject instanceof Colour) {
            Colour other = (Colour)otherObject;
            return colourName.equals(other.colourName);
        }
        return false;
    }

    /**
     * Hashing the same field that equals compares keeps equal colours in the same HashMap bucket.
     */
    @Override
    public final int hashCode() {
        return colourName.hashCode();
    }

    /**
     * For BLACK_OR_WHITE the colourNo part reads null.
     */
    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder(128);
        sb.append(" colourFormatName:").append(formatName);
        sb.append(" colourString:").append(colourName);
        sb.append(" colourNo:").append(rgb);
        return sb.toString();
    }
}
