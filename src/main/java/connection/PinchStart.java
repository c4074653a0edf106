package connection;

/**
 * The distance between the two fingers of a pinch when it was last measured.
 */
public final class PinchStart {
    public double distance;
}
