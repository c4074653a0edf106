package app.layer;

/**
 * Whether annotations are drawn behind or in front of the series.
 */
public enum LayerType {
    BACKGROUND, FOREGROUND
}
