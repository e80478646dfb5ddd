// Stands in for Google Play services' connection result (a status code, as a parcel record).
package services;

import android.os.Parcel;
import android.os.Parcelable;

import parcels.ParcelReader;
import parcels.ParcelWriter;
import parcels.ParcelableBase;

/**
 * Carries only a status code, read and written as field 1; there is no resolution or message, so
 * equality and hash rest on the code alone.
 */
public final class ConnectionStatus extends ParcelableBase {
    public static final Parcelable.Creator<ConnectionStatus> CREATOR = new Parcelable.Creator<ConnectionStatus>() {
        @Override
        public ConnectionStatus createFromParcel(Parcel parcel) {
            int end = ParcelReader.readObjectEnd(parcel);
            int statusCode = 0;
            while (parcel.dataPosition() < end) {
                int header = parcel.readInt();
                if ((header & 0xFFFF) == 1) {
                    statusCode = ParcelReader.readInt(parcel, header);
                } else {
                    ParcelReader.skipField(parcel, header);
                }
            }
            ParcelReader.ensureAtEnd(parcel, end);
            return new ConnectionStatus(statusCode);
        }

        @Override
        public ConnectionStatus[] newArray(int size) {
            return new ConnectionStatus[size];
        }
    };

    public final int statusCode;

    public ConnectionStatus(int statusCode) {
        this.statusCode = statusCode;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = ParcelWriter.beginObject(parcel, 20293);
        ParcelWriter.writeHeader(parcel, 1, 4);
        parcel.writeInt(statusCode);
        ParcelWriter.endObject(parcel, start);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ConnectionStatus && ((ConnectionStatus) o).statusCode == statusCode;
    }

    @Override
    public int hashCode() {
        return statusCode;
    }
}
