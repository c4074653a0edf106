package callbacks;

/**
 * Stand-in for a function of one argument (Kotlin's Function1) as androidx uses it.
 */
public interface CreationCallback {
    Object apply(Object argument);
}
