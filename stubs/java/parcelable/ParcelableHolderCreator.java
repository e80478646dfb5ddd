// Stands in for Google Play services' generated Creator of ParcelableHolder (reads what its writeToParcel writes).
package parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import parcels.ParcelReader;
import parcels.TypedPayload;
import signin.AccountAccessorWrapper;

public final class ParcelableHolderCreator implements Parcelable.Creator<ParcelableHolder> {
    @Override
    public ParcelableHolder createFromParcel(Parcel parcel) {
        int end = ParcelReader.readObjectEnd(parcel);
        int version = 0;
        TypedPayload header = null;
        AccountAccessorWrapper extra = null;

        while (parcel.dataPosition() < end) {
            int field = parcel.readInt();

            switch (65535 & field) {
                case 1:
                version = ParcelReader.readInt(parcel, field);
                break;
                case 2:
                header = ParcelReader.readParcelable(parcel, field, TypedPayload.CREATOR);
                break;
                case 3:
                extra = ParcelReader.readParcelable(parcel, field, AccountAccessorWrapper.CREATOR);
                break;
                default:
                ParcelReader.skipField(parcel, field);
            }
        }

        ParcelReader.ensureAtEnd(parcel, end);
        return new ParcelableHolder(version, header, extra);
    }

    @Override
    public ParcelableHolder[] newArray(int size) {
        return new ParcelableHolder[size];
    }
}
