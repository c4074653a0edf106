package app.connection;

/**
 * Set on an EditTextBack to hear of Back released while its keyboard is open.
 */
public interface ImeBackListener {
}
