/*
 * Pairs a model class with a creation callback; the constructor always takes the static j0_2.a as
 * the callback, so every instance gets the same factory.
 */
package viewmodel;

import androidx.lifecycle.j0_2;

import callbacks.CreationCallback;

public final class ViewModelInitializer {

    public final CreationCallback factory;
    public final Class modelClass;

    public ViewModelInitializer(Class modelClass) {
        CreationCallback defaultFactory = j0_2.a;
        this.modelClass = modelClass;
        this.factory = defaultFactory;
    }

}
