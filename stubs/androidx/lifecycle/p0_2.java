package androidx.lifecycle;

import viewmodel.MutableCreationExtras;

/**
 * Stand-in for androidx's ViewModelProvider.Factory: creates the view model of a class.
 */
public interface p0_2 {
    n0_2 c(Class modelClass, MutableCreationExtras extras);
}
