package parcels;

import android.os.Parcel;
import android.os.Parcelable;

import sidesheet.behavior.SavedState;

/**
 * Stand-in for the Material parcel creator shared by several saved states; kind picks the type it
 * reads (9: the side sheet's SavedState).
 */
public final class KeyedCreator implements Parcelable.ClassLoaderCreator {
    public final int kind;

    public KeyedCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel parcel, ClassLoader classLoader) {
        return new SavedState(parcel, classLoader);
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return new SavedState(parcel, null);
    }

    @Override
    public Object[] newArray(int size) {
        return new SavedState[size];
    }
}
