// Stands in for a Google Play services parcel record: a type code and its payload bytes (may be null).
package parcels;

import android.os.Parcel;
import android.os.Parcelable;

public final class TypedPayload extends ParcelableBase {
    public static final Parcelable.Creator<TypedPayload> CREATOR = new Parcelable.Creator<TypedPayload>() {
        @Override
        public TypedPayload createFromParcel(Parcel parcel) {
            int end = ParcelReader.readObjectEnd(parcel);
            int type = 0;
            byte[] payload = null;
            while (parcel.dataPosition() < end) {
                int header = parcel.readInt();
                switch (header & 0xFFFF) {
                    case 1:
                        type = ParcelReader.readInt(parcel, header);
                        break;
                    case 2:
                        payload = ParcelReader.createByteArray(parcel, header);
                        break;
                    default:
                        ParcelReader.skipField(parcel, header);
                }
            }
            ParcelReader.ensureAtEnd(parcel, end);
            return new TypedPayload(type, payload);
        }

        @Override
        public TypedPayload[] newArray(int size) {
            return new TypedPayload[size];
        }
    };

    public final int type;
    public final byte[] payload;

    public TypedPayload(int type, byte[] payload) {
        this.type = type;
        this.payload = payload;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = ParcelWriter.beginObject(parcel, 20293);
        ParcelWriter.writeHeader(parcel, 1, 4);
        parcel.writeInt(type);
        ParcelWriter.writeByteArray(parcel, 2, payload, false);
        ParcelWriter.endObject(parcel, start);
    }
}
