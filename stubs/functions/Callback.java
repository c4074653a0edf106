package functions;

/**
 * Stand-in for a function of no arguments (Kotlin's Function0) as androidx uses it.
 */
public interface Callback {
    Object invoke();
}
