/*
 * Holds five fixed connection settings and writes them to a parcel as int fields 1 to 5 inside a
 * single object.
 */
package signin;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.RecentlyNonNull;

import parcels.ParcelWriter;
import parcels.ParcelableBase;

public class ConnectionConfig extends ParcelableBase {
    @RecentlyNonNull public static final Parcelable.Creator<ConnectionConfig> CREATOR = new ConnectionConfigCreator();
    public final int timeout;
    public final int sizeLimit;
    public final boolean flagA;
    public final boolean flagB;
    public final int version;

    /**
     * Arguments arrive as version, flagA, flagB, sizeLimit, timeout, the same order as field ids 1
     * to 5 below.
     */
    public ConnectionConfig(@RecentlyNonNull int version, @RecentlyNonNull boolean flagA, @RecentlyNonNull boolean flagB, @RecentlyNonNull int sizeLimit, @RecentlyNonNull int timeout) {
        this.version = version;
        this.flagA = flagA;
        this.flagB = flagB;
        this.sizeLimit = sizeLimit;
        this.timeout = timeout;
    }

    @Override
    public void writeToParcel(@RecentlyNonNull Parcel parcel, @RecentlyNonNull int flags) {
        int start = ParcelWriter.beginObject(parcel, 20293);
        // Every field is int-sized. writeHeader with size 4 announces four bytes and writeInt
        // supplies them, with the booleans sent as 1 or 0.
        ParcelWriter.writeHeader(parcel, 1, 4);
        parcel.writeInt(version);
        ParcelWriter.writeHeader(parcel, 2, 4);
        parcel.writeInt(flagA ? 1: 0);
        ParcelWriter.writeHeader(parcel, 3, 4);
        parcel.writeInt(flagB ? 1: 0);
        ParcelWriter.writeHeader(parcel, 4, 4);
        parcel.writeInt(sizeLimit);
        ParcelWriter.writeHeader(parcel, 5, 4);
        parcel.writeInt(timeout);
        ParcelWriter.endObject(parcel, start);
    }
}
