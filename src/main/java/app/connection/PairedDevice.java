/*
 * Parcelable record of a paired device, holding an id, a name, a stored name and an address, plus
 * a display string for lists. toString and writeToParcel replace null fields with placeholder text
 * in the object itself, so calling them changes its state. NO_DEVICE is a shared entry with id -1
 * and an empty address, used to fill the list when nothing is paired.
 */
package app.connection;

import android.os.Parcel;
import android.os.Parcelable;

import app.fragment.FragmentUtils;

public final class PairedDevice implements Parcelable {
    public long id;
    public String name;
    public String storedName;
    public String address;

    @Override
    public final String toString() {
        StringBuilder builder;
        if (this.storedName == null) {
            this.storedName = "Null_StoredName";
        }

        StringBuilder line;
        // An empty stored name shows the name and the address on two lines; for example, name
        // "Lamp" with a null address gives "Lamp\nNull_Address". A non-empty stored name goes
        // first, followed by a newline, an opening parenthesis, the name and ")".
        if (this.storedName.isEmpty()) {
            builder = new StringBuilder();
            if (this.name == null) {
                this.name = "Null_Name";
            }

            line = builder.append(this.name).append("\n");
            if (this.address == null) {
                this.address = "Null_Address";
            }

            return line.append(this.address).toString();
        } else {
            builder = new StringBuilder();
            if (this.storedName == null) {
                this.storedName = "Null_StoredName";
            }

            line = builder.append(this.storedName).append("\n(");
            if (this.name == null) {
                this.name = "Null_Name";
            }

            return FragmentUtils.appendTwoStrings(line, this.name, ")");
        }
    }

    public static final PairedDevice NO_DEVICE = new PairedDevice(-1L, "Pair a device", "No paired devices", "");

    public static final Parcelable.Creator<PairedDevice> CREATOR = new androidx.activity.result.a_2(11);

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        out.writeLong(this.id);
        if (this.name == null) {
            this.name = "Null_Name";
        }

        // Only name is defaulted before writing. storedName and address are written as they are,
        // including nulls.
        out.writeString(this.name);
        out.writeString(this.storedName);
        out.writeString(this.address);
    }

    public PairedDevice(long id, String name, String storedName, String address) {
        super();
        this.id = id;
        this.name = name;
        this.storedName = storedName;
        this.address = address;
    }

    public PairedDevice() {
    }
}
