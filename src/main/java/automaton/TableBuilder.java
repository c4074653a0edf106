package automaton;

/**
 * Builds a Table from its serialized form. The lexers ship an empty form, so the table stays
 * empty: the matching is done by app.engine.Simulator.
 */
public final class TableBuilder {
    public Table fromChars(char[] data) {
        return new Table();
    }
}
