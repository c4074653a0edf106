package androidx.activity.result;

import android.os.Parcel;
import android.os.Parcelable;

import app.connection.PairedDevice;

/**
 * Parcel creator of the app's parcelable types; kind picks the type (11: PairedDevice, read in
 * the order PairedDevice.writeToParcel writes it).
 */
public final class a_2 implements Parcelable.Creator {
    public final int kind;

    public a_2(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel in) {
        return new PairedDevice(in.readLong(), in.readString(), in.readString(), in.readString());
    }

    @Override
    public Object[] newArray(int size) {
        return new PairedDevice[size];
    }
}
