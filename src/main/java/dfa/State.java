package dfa;

/**
 * Cache of one table decision.
 */
public final class State {
}
