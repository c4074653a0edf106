/*
 * Shared colour constants; ToastTask uses highlightColor as its default toast background and
 * accentColor for the toast text.
 */
package app.connection2;

public interface ColorDefaults {

    Colour primaryColor = Colour.WHITE;
    Colour accentColor = Colour.SILVER;
    Colour highlightColor = Colour.BLACK;

}
