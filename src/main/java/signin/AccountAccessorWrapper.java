/*
 * Carries an optional accessor binder, a ConnectionStatus and two booleans as a parcel of numbered
 * fields, which AccountAccessorWrapperCreator reads back. writeToParcel and the creator must agree
 * on field ids 1 to 5. getAccountAccessor turns the raw binder back into an AccountAccessor
 * through the stub's asInterface, and equals compares wrappers through it.
 */
package signin;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import parcels.ParcelWriter;
import parcels.ParcelableBase;
import services.ConnectionStatus;

public final class AccountAccessorWrapper extends ParcelableBase {
    public static final Parcelable.Creator<AccountAccessorWrapper> CREATOR = new AccountAccessorWrapperCreator();
    public final int version;
    public IBinder binder;
    public ConnectionStatus holder;
    public boolean flagA;
    public boolean flagB;

    public AccountAccessorWrapper(int version, IBinder binder, ConnectionStatus holder, boolean flagA, boolean flagB) {
        this.version = version;
        this.binder = binder;
        this.holder = holder;
        this.flagA = flagA;
        this.flagB = flagB;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = ParcelWriter.beginObject(parcel, 20293);
        // writeHeader with size 4 announces the four bytes that the following writeInt supplies.
        // Every int and boolean field uses this pair.
        ParcelWriter.writeHeader(parcel, 1, 4);
        parcel.writeInt(version);
        IBinder binder = this.binder;
        // Field 2 is left out entirely when there is no binder, so the creator keeps binder null
        // for that parcel.
        if (binder != null) {
            int start2 = ParcelWriter.beginObject(parcel, 2);
            parcel.writeStrongBinder(binder);
            ParcelWriter.endObject(parcel, start2);
        }

        ParcelWriter.writeParcelable(parcel, 3, holder, flags, false);
        ParcelWriter.writeHeader(parcel, 4, 4);
        // Booleans travel as an int, 1 for true and 0 for false.
        parcel.writeInt(flagA ? 1 : 0);
        ParcelWriter.writeHeader(parcel, 5, 4);
        parcel.writeInt(flagB ? 1 : 0);
        ParcelWriter.endObject(parcel, start);
    }

    public final AccountAccessor getAccountAccessor() {
        IBinder binder = this.binder;
        return binder == null ? null : AccountAccessor.AccountAccessorStub.asInterface(binder);
    }

    @Override
    public final boolean equals(Object o) {
        if (o == null) {
            return false;
        } else if (this == o) {
            return true;
        } else if (!(o instanceof AccountAccessorWrapper)) {
            return false;
        } else {
            AccountAccessorWrapper that = (AccountAccessorWrapper)o;
            // Only holder and the resolved accessor are compared, so wrappers that differ only in
            // version or the flags are equal. holder must be non-null on this side.
            return this.holder.equals(that.holder) && ObjectUtils.equal(this.getAccountAccessor(), that.getAccountAccessor());
        }
    }
}
