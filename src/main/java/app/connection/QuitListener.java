/*
 * Declares the quit2 callback through which a screen is ended.
 */
package app.connection;

public interface QuitListener {
    void quit2();
}
