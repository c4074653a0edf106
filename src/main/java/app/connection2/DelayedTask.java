/*
 * A Runnable that also reports how long to wait before it is run.
 */
package app.connection2;

public interface DelayedTask extends Runnable {
    public long getDelay();

}
