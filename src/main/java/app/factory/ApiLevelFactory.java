/*
 * Chooses the variant by API level: below 34 gives LegacyVariant, while 34 and up or an unset
 * (null) level gives ModernVariant.
 */
package app.factory;

import modern.ModernVariant;
import platform.PlatformFactory;
import variant.LegacyVariant;
import variant.Variant;

public class ApiLevelFactory extends PlatformFactory {
    @Override
    public final Variant create() {
        Integer value = ApiLevel.value;
        if (value != null && value < 34) {
            return new LegacyVariant();
        }
        return new ModernVariant();
    }
}
