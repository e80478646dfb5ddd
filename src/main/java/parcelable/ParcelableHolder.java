package parcelable;

import android.os.Parcel;
import android.os.Parcelable;
import signin.AccountAccessorWrapper;
import parcels.ParcelableBase;
import parcels.ParcelWriter;
import parcels.TypedPayload;

public final class ParcelableHolder extends ParcelableBase {

    public static final Parcelable.Creator<ParcelableHolder> CREATOR = new ParcelableHolderCreator();

    /**
     * The serialization version
     */
    public final int version;

    /**
     * The {@link TypedPayload} that accompanies this message
     */
    public final TypedPayload header;

    /**
     * The contained extra, may be null
     */
    public final AccountAccessorWrapper extra;

    public ParcelableHolder() {
        super();
        this.version = 1;
        this.header = new TypedPayload(8, null);
        this.extra = null;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // beginObject returns the start position that endObject needs, so every field write
        // must stay between these two calls.
        int store = ParcelWriter.beginObject(out, 20293);
        // Field 1 is written by hand: a header with id 1 and length 4, followed by exactly the
        // four bytes of the int.
        ParcelWriter.writeHeader(out, 1, 4);
        out.writeInt(version);
        ParcelWriter.writeParcelable(out, 2, header, flags, false);
        // extra may be null. The ids 1, 2 and 3 tie each value to its slot, so changing one
        // changes the written layout.
        ParcelWriter.writeParcelable(out, 3, extra, flags, false);
        ParcelWriter.endObject(out, store);
    }

    public ParcelableHolder(int version, TypedPayload header, AccountAccessorWrapper extra) {
        this.version = version;
        this.header = header;
        this.extra = extra;
    }
}
