/*
 * Round-trips the sign-in parcel records through a Parcel and checks that every field comes back,
 * including nested records, arrays, a binder and null members. The second test writes an object by
 * hand with ParcelWriter. It shows that a reader skips an unknown field by its declared size and
 * throws when that size runs past the object's end.
 */
package signin;

import static org.junit.Assert.*;

import android.accounts.Account;
import android.os.BadParcelableException;
import android.os.Binder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import parcelable.ParcelableHolder;
import parcels.ParcelWriter;
import services.ConnectionStatus;

@RunWith(RobolectricTestRunner.class)
public class ParcelRecordsTest {
    private static <T> T roundTrip(Parcelable value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // A sentinel after the object: reading it back right after createFromParcel proves the
        // creator consumed exactly the bytes written, no fewer and no more.
        parcel.writeInt(77);
        parcel.setDataPosition(0);
        T read = creator.createFromParcel(parcel);
        assertEquals(77, parcel.readInt());
        return read;
    }

    @Test
    public void recordsRoundTrip() {
        ConnectionConfig config = roundTrip(new ConnectionConfig(3, true, false, 100, 200), ConnectionConfig.CREATOR);
        assertEquals("3 true false 100 200", config.version + " " + config.flagA + " " + config.flagB + " " + config.sizeLimit + " " + config.timeout);

        // The nested config travels inside the flags record and is checked here through its
        // timeout of 200.
        AuthFlagsParcel flags = roundTrip(new AuthFlagsParcel(config, false, true, new int[] {4, 5}, 6), AuthFlagsParcel.CREATOR);
        assertEquals("200 false true 6", flags.config.timeout + " " + flags.flagOne + " " + flags.flagTwo + " " + flags.count);
        assertArrayEquals(new int[] {4, 5}, flags.ids);

        Binder binder = new Binder();
        binder.attachInterface(new DefaultAccountAccessor(), "com.google.android.gms.common.internal.IAccountAccessor");
        AccountAccessorWrapper wrapper = new AccountAccessorWrapper(1, binder, new ConnectionStatus(4), true, false);
        AccountAccessorWrapper copy = roundTrip(wrapper, AccountAccessorWrapper.CREATOR);
        // The binder comes back as the same object, and the copy equals the original.
        assertSame(binder, copy.binder);
        assertEquals("1 4 true false", copy.version + " " + copy.holder.statusCode + " " + copy.flagA + " " + copy.flagB);
        assertEquals(wrapper, copy);
        // A null binder must also come back as null.
        AccountAccessorWrapper bare = roundTrip(new AccountAccessorWrapper(2, null, new ConnectionStatus(0), false, true), AccountAccessorWrapper.CREATOR);
        assertNull(bare.binder);

        // version is not passed in; the 2 asserted below comes from the record itself.
        SignInAccountRequest request = roundTrip(new SignInAccountRequest(new Account("a", "t"), 5, new GoogleSignInAccount("e")), SignInAccountRequest.CREATOR);
        assertEquals("2 a 5 e", request.version + " " + request.account.name + " " + request.flags + " " + request.signInAccount.email);

        // The no-argument holder comes back as version 1 with header type 8 and no payload or
        // extra.
        ParcelableHolder holder = roundTrip(new ParcelableHolder(), ParcelableHolder.CREATOR);
        assertEquals("1 8 null null", holder.version + " " + holder.header.type + " " + holder.header.payload + " " + holder.extra);
        // The extra record nests inside the holder and keeps its own version 2.
        assertEquals(2, roundTrip(new ParcelableHolder(1, holder.header, bare), ParcelableHolder.CREATOR).extra.version);
    }

    @Test
    public void unknownFieldIsSkippedAndOverrunThrows() {
        for (int size : new int[] {4, 16}) {
            Parcel parcel = Parcel.obtain();
            // Field 9 is unknown to ConnectionConfig, and field 5 holds its timeout.
            int start = ParcelWriter.beginObject(parcel, 20293);
            // Size 4 matches the int written; 16 claims more than the object contains.
            ParcelWriter.writeHeader(parcel, 9, size);
            parcel.writeInt(-1);
            ParcelWriter.writeHeader(parcel, 5, 4);
            parcel.writeInt(42);
            ParcelWriter.endObject(parcel, start);
            // Trailing bytes after the object mean skipping 16 bytes stays inside the parcel, so
            // only the object's own length can reject it.
            parcel.writeLong(0);
            parcel.setDataPosition(0);
            try {
                // Each size must reach its own branch: 4 reads timeout 42, and 16 throws
                // BadParcelableException.
                assertEquals(42, ConnectionConfig.CREATOR.createFromParcel(parcel).timeout);
                assertEquals(4, size);
            } catch (BadParcelableException e) {
                assertEquals(16, size);
            }
        }
    }
}
