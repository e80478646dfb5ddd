// Stands in for Google Play services' generated Creator of AuthFlagsParcel (reads what its writeToParcel writes).
package signin;

import android.os.Parcel;
import android.os.Parcelable;

import parcels.ParcelReader;

/**
 * Field ids come from the low 16 bits of each header; unknown ids are skipped, and absent fields
 * stay null, false or 0.
 */
public final class AuthFlagsParcelCreator implements Parcelable.Creator<AuthFlagsParcel> {
    @Override
    public AuthFlagsParcel createFromParcel(Parcel parcel) {
        int end = ParcelReader.readObjectEnd(parcel);
        ConnectionConfig config = null;
        boolean flagOne = false;
        boolean flagTwo = false;
        int[] ids = null;
        int count = 0;

        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();

            switch (65535 & header) {
                case 1:
                config = ParcelReader.readParcelable(parcel, header, ConnectionConfig.CREATOR);
                break;
                case 2:
                flagOne = ParcelReader.readBoolean(parcel, header);
                break;
                case 3:
                flagTwo = ParcelReader.readBoolean(parcel, header);
                break;
                case 4:
                ids = ParcelReader.createIntArray(parcel, header);
                break;
                case 5:
                count = ParcelReader.readInt(parcel, header);
                break;
                default:
                ParcelReader.skipField(parcel, header);
            }
        }

        ParcelReader.ensureAtEnd(parcel, end);
        return new AuthFlagsParcel(config, flagOne, flagTwo, ids, count);
    }

    @Override
    public AuthFlagsParcel[] newArray(int size) {
        return new AuthFlagsParcel[size];
    }
}
