package app.connection2;

/**
 * ToastTask uses highlight as the fallback background and accent as the text colour.
 */
public interface ColorDefaults {

    ColorRole primaryColor = ColorRole.WHITE;
    ColorRole accentColor = ColorRole.SILVER;
    ColorRole highlightColor = ColorRole.BLACK;

}
