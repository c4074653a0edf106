package androidx.activity.result;

/**
 * Stand-in for androidx's ActivityResultCallback.
 */
public interface c_2 {
}
