package app.connection2;

/**
 * Marker for the objects (controls of a menu) that get state callbacks.
 */
public interface BaseListener {
}
