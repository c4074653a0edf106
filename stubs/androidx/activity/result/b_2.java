package androidx.activity.result;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for androidx's ActivityResult kept for later: the result code a and the data b.
 */
public final class b_2 implements Parcelable {
    public final int a;
    public final Intent b;

    /**
     * Takes the data before the result code, unlike androidx's ActivityResult constructor, which
     * takes the result code first.
     */
    public b_2(Intent data, int resultCode) {
        this.a = resultCode;
        this.b = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(a);
        out.writeInt(b == null ? 0 : 1);
        if (b != null) {
            b.writeToParcel(out, flags);
        }
    }

    public static final Parcelable.Creator<b_2> CREATOR = new Parcelable.Creator<b_2>() {
        @Override
        public b_2 createFromParcel(Parcel in) {
            int resultCode = in.readInt();
            Intent data = in.readInt() == 0 ? null : Intent.CREATOR.createFromParcel(in);
            return new b_2(data, resultCode);
        }

        @Override
        public b_2[] newArray(int size) {
            return new b_2[size];
        }
    };
}
