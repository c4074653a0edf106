package app.ui;

/**
 * The dwg item types of a `{+` drawing message. DwgField.create switches on the ordinal, so the
 * declaration order follows its cases. typeName is the type as sent in the message; the internal
 * types at the end have none and are never parsed.
 */
public enum CommandType {
    PLACE("z"),
    LOADED("i"),
    CIRCLE("c"),
    FILLED_ARC("A"),
    ARC("a"),
    FILLED_CIRCLE("C"),
    RECT("r", false, false, false),
    FILLED_RECT("R", true, false, false),
    CENTERED_RECT("rc", false, true, false),
    FILLED_CENTERED_RECT("Rc", true, true, false),
    ROUNDED_RECT("rr", false, false, true),
    FILLED_ROUNDED_RECT("Rr", true, false, true),
    CENTERED_ROUNDED_RECT("rrc", false, true, true),
    FILLED_CENTERED_ROUNDED_RECT("Rrc", true, true, true),
    LINE("l"),
    TEXT("t"),
    VALUE_DISPLAY("v"),
    ERASE("e"),
    TOUCH_ZONE("x"),
    TOUCH_ZONE_CENTERED("xc", false, true, false),
    LIST("L"),
    CMD_ITEM("X"),
    UNLISTED("Lt"),
    FONT(""),
    NO_COLOUR(""),
    ERASE_LOADED("ei"),
    INDEXED("n"),
    UNHIDE_ITEM("u"),
    UNHIDE_DWG("ui"),
    HIDE_DWG("hi"),
    HIDE_ITEM("h"),
    SIMPLE(""),
    EMPTY("");

    public static final CommandType[] ALL_TYPES = values();

    public final String typeName;
    public final boolean filled;
    public final boolean centered;
    public final boolean rounded;

    CommandType(String typeName) {
        this(typeName, false, false, false);
    }

    CommandType(String typeName, boolean filled, boolean centered, boolean rounded) {
        this.typeName = typeName;
        this.filled = filled;
        this.centered = centered;
        this.rounded = rounded;
    }

    /**
     * The type whose typeName is name (case sensitive, surrounding blanks ignored), or null for an
     * unknown or blank name.
     */
    public static CommandType fromName(String name) {
        if (name == null) {
            return null;
        }
        String n = name.trim();
        if (n.length() == 0) {
            return null;
        }
        for (CommandType t : ALL_TYPES) {
            if (t.typeName.equals(n)) {
                return t;
            }
        }
        return null;
    }
}
