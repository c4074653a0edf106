package app.cursor;

/**
 * What a CursorFilter filters for: a cursor adapter that turns rows into text and takes the new
 * cursor.
 */
public interface NavigationRowItem {
}
