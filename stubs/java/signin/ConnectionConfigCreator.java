// Stands in for Google Play services' generated Creator of ConnectionConfig (reads what its writeToParcel writes).
package signin;

import android.os.Parcel;
import android.os.Parcelable;

import parcels.ParcelReader;

/**
 * Field ids come from the low 16 bits of each header; unknown ids are skipped, and absent fields
 * stay false or 0.
 */
public final class ConnectionConfigCreator implements Parcelable.Creator<ConnectionConfig> {
    @Override
    public ConnectionConfig createFromParcel(Parcel parcel) {
        int end = ParcelReader.readObjectEnd(parcel);
        int version = 0;
        boolean flagA = false;
        boolean flagB = false;
        int sizeLimit = 0;
        int timeout = 0;

        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();

            switch (65535 & header) {
                case 1:
                version = ParcelReader.readInt(parcel, header);
                break;
                case 2:
                flagA = ParcelReader.readBoolean(parcel, header);
                break;
                case 3:
                flagB = ParcelReader.readBoolean(parcel, header);
                break;
                case 4:
                sizeLimit = ParcelReader.readInt(parcel, header);
                break;
                case 5:
                timeout = ParcelReader.readInt(parcel, header);
                break;
                default:
                ParcelReader.skipField(parcel, header);
            }
        }

        ParcelReader.ensureAtEnd(parcel, end);
        return new ConnectionConfig(version, flagA, flagB, sizeLimit, timeout);
    }

    @Override
    public ConnectionConfig[] newArray(int size) {
        return new ConnectionConfig[size];
    }
}
