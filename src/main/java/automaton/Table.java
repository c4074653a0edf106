package automaton;

import java.util.ArrayList;

/**
 * The lexer's state table, one entry per decision.
 */
public final class Table {
    public final ArrayList<Object> entries = new ArrayList<>();

    public Object prepare(int i) {
        return entries.get(i);
    }
}
