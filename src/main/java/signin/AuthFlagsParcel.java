/*
 * Writes a ConnectionConfig, two booleans, an int array and a count into a parcel as five tagged
 * fields, in id order 1 to 5.
 */
package signin;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.RecentlyNonNull;

import parcels.ParcelWriter;
import parcels.ParcelableBase;

public class AuthFlagsParcel extends ParcelableBase {
    @RecentlyNonNull public static final Parcelable.Creator<AuthFlagsParcel> CREATOR = new AuthFlagsParcelCreator();
    public final ConnectionConfig config;
    public final int[] ids;
    public final boolean flagOne;
    public final boolean flagTwo;
    public final int count;

    public AuthFlagsParcel(ConnectionConfig config, boolean flagOne, boolean flagTwo, int[] ids, int count) {
        this.config = config;
        this.flagOne = flagOne;
        this.flagTwo = flagTwo;
        this.ids = ids;
        this.count = count;
    }

    @Override
    public void writeToParcel(@RecentlyNonNull Parcel parcel, @RecentlyNonNull int flags) {
        int start = ParcelWriter.beginObject(parcel, 20293);
        ParcelWriter.writeParcelable(parcel, 1, config, flags, false);
        ParcelWriter.writeHeader(parcel, 2, 4);
        // Each boolean is written as a four-byte int, 1 or 0, under its own header.
        parcel.writeInt(flagOne ? 1: 0);
        ParcelWriter.writeHeader(parcel, 3, 4);
        parcel.writeInt(flagTwo ? 1: 0);
        // ids is written as field 4. count goes separately as field 5, and nothing here ties it to
        // ids.length.
        ParcelWriter.writeIntArray(parcel, 4, ids, false);
        ParcelWriter.writeHeader(parcel, 5, 4);
        parcel.writeInt(count);
        ParcelWriter.endObject(parcel, start);
    }
}
