package modern;

import variant.Variant;

/**
 * The variant for API level 34 and above.
 */
public final class ModernVariant implements Variant {
}
