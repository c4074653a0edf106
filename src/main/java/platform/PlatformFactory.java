package platform;

import variant.Variant;

/**
 * Picks the variant of a feature that suits the platform.
 */
public abstract class PlatformFactory {
    public abstract Variant create();
}
