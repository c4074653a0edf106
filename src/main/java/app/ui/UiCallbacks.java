package app.ui;

/**
 * The type by which MenuHost and its menu screens are known as UI hosts. Nothing is called through
 * it, so it declares no methods.
 */
public interface UiCallbacks {
}
