// Stands in for Google Play services' AIDL parcel helper (typed objects in AIDL form: an int 0/1, then the object).
package binders;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelCodec {
    private ParcelCodec() {
    }

    /** Reads an object written as a presence int followed by its fields; null when absent. */
    public static <T> T readTyped(Parcel parcel, Parcelable.Creator<T> creator) {
        return parcel.readInt() == 0 ? null : creator.createFromParcel(parcel);
    }
}
