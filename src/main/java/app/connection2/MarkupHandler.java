package app.connection2;

/**
 * What a markup lexer reports its tags to; each lexer calls the methods of its own handler type.
 */
public interface MarkupHandler {
}
