package variant;

/**
 * A platform-dependent variant of a feature.
 */
public interface Variant {
}
