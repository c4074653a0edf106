/*
 * Builds view models from ViewModelInitializer entries. c visits every entry whose modelClass
 * matches the requested class by FontFactory.areEqual and calls its factory with the extras. The
 * loop does not stop at a match, so the last matching entry decides the result, and a result that
 * is not an n0_2 counts as none. With no usable result, c throws IllegalArgumentException naming
 * the class.
 */
package viewmodel;

import androidx.lifecycle.n0_2;
import androidx.lifecycle.p0_2;

import callbacks.CreationCallback;
import app.font.FontFactory;

public final class InitializerFactory implements p0_2 {
    public final ViewModelInitializer[] initializers;

    public InitializerFactory(ViewModelInitializer... initializers) {
        FontFactory.requireNonNull(initializers, "initializers");
        this.initializers = initializers;
    }

    @Override
    public final n0_2 c(Class modelClass, MutableCreationExtras extras) {
        n0_2 result = null;
        for (ViewModelInitializer initializer: this.initializers) {
            if (FontFactory.areEqual(initializer.modelClass, modelClass)) {
                CreationCallback factory = initializer.factory;
                Object apply = factory.apply(extras);
                result = (apply instanceof n0_2) ? (n0_2) apply : null;
            }
        }
        if (result != null) {
            return result;
        }
        throw new IllegalArgumentException("No initializer set for given class " + modelClass.getName());
    }

}
