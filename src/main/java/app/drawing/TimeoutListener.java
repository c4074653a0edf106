/*
 * Callbacks for a timeout: onRetry on expiry, and resetRetries to zero the count.
 */
package app.drawing;

public interface TimeoutListener {
    void onRetry(boolean status);
    
    void resetRetries();
}
