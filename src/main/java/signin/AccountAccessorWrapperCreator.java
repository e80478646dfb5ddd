/*
 * Rebuilds an AccountAccessorWrapper from a parcel by reading tagged fields, in any order, until
 * the object's end offset.
 */
package signin;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import parcels.ParcelReader;
import services.ConnectionStatus;

public final class AccountAccessorWrapperCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.readObjectEnd(parcel);
        // Each default stands when its id is absent. For example, a parcel without field 2 gives a
        // wrapper whose getAccountAccessor returns null.
        int version = 0;
        IBinder binder = null;
        ConnectionStatus status = null;
        boolean flagA = false;
        boolean flagB = false;

        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();

            // The low 16 bits of the header select the field, so a header of 0x00040003 lands in
            // case 3.
            switch (65535 & header) {
                case 1:
                version = ParcelReader.readInt(parcel, header);
                break;
                case 2:
                binder = ParcelReader.readBinder(parcel, header);
                break;
                case 3:
                status = ParcelReader.readParcelable(parcel, header, ConnectionStatus.CREATOR);
                break;
                case 4:
                flagA = ParcelReader.readBoolean(parcel, header);
                break;
                case 5:
                flagB = ParcelReader.readBoolean(parcel, header);
                break;
                // Unknown ids are skipped rather than rejected, so a parcel carrying extra fields
                // still reads.
                default:
                ParcelReader.skipField(parcel, header);
            }
        }

        ParcelReader.ensureAtEnd(parcel, end);
        return new AccountAccessorWrapper(version, binder, status, flagA, flagB);
    }

    @Override
    public final Object[] newArray(int size) {
        return new AccountAccessorWrapper[size];
    }
}
