package functions;

import kotlin.jvm.functions.Function0;

/**
 * Kotlin's function of no arguments (kotlin.jvm.functions.Function0) under the renamed name that
 * androidx uses; it is the served Kotlin standard library's type.
 */
public interface Callback extends Function0<Object> {
}
