package app.bounds;

/**
 * Which side of zero an axis range may cover.
 */
public enum BoundsMode {
    ANY, POSITIVE, NEGATIVE
}
