package variant;

/**
 * The variant for API levels below 34.
 */
public final class LegacyVariant implements Variant {
}
