// Kotlin's null checks (kotlin.jvm.internal.Intrinsics) under the renamed name that the androidx
// pieces call; they hand on to the served Kotlin standard library.
package checks;

import kotlin.jvm.internal.Intrinsics;

public final class FontFactory {
    public static void checkNotNullParameter(Object value, String name) {
        Intrinsics.checkNotNullParameter(value, name);
    }
}
