package app.menu;

import java.text.Normalizer;

/**
 * One cached menu of a connection as stored in menusTable: the command that asked for it, its
 * version and the menu message.
 */
public final class MenuRow {
    public final long connectionId;
    public final String menuCmd;
    public final String menuVersion;
    public final String menuMsg;

    public MenuRow(long connectionId, String menuCmd, String menuVersion, String menuMsg) {
        this.connectionId = connectionId;
        this.menuCmd = menuCmd;
        this.menuVersion = menuVersion;
        this.menuMsg = menuMsg;
    }

    /**
     * The text in Unicode composed form (NFC).
     */
    public static String normalize(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFC);
    }

    /**
     * The version as stored: trimmed, "" for none.
     */
    public static String parseVersion(String version) {
        return version == null ? "" : version.trim();
    }
}
