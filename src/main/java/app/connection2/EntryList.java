package app.connection2;

import java.util.Stack;

/**
 * The stack of screens the user went through, newest on top, as ActivityEntry items.
 */
public final class EntryList extends Stack<Object> {
}
