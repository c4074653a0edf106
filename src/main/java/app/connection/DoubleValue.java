/*
 * Mutable holder for one double value, starting at zero.
 */
package app.connection;

public final class DoubleValue {
    public double value;
}
