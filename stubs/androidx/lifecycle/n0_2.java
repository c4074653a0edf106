package androidx.lifecycle;

/**
 * Stand-in for androidx's ViewModel: an object that a view model factory creates.
 */
public class n0_2 {
}
