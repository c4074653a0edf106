/*
 * Mutable pair of double coordinates x and y, both starting at zero.
 */
package app.connection;

public final class Point2 {
    public double x = 0.0D;
    public double y = 0.0D;
}
