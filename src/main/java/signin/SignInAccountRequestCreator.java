/*
 * Rebuilds a SignInAccountRequest by walking tagged fields up to the end offset, keeping the
 * defaults for any absent id.
 */
package signin;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import parcels.ParcelReader;

public final class SignInAccountRequestCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.readObjectEnd(parcel);
        int version = 0;
        Account account = null;
        int flags = 0;
        GoogleSignInAccount sign = null;

        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();

            // Field ids match writeToParcel: 1 version, 2 account, 3 flags, 4 sign-in account. A
            // parcel with only fields 1 and 3 yields a null account and a null signInAccount.
            switch (65535 & header) {
                case 1:
                version = ParcelReader.readInt(parcel, header);
                break;
                case 2:
                account = ParcelReader.readParcelable(parcel, header, Account.CREATOR);
                break;
                case 3:
                flags = ParcelReader.readInt(parcel, header);
                break;
                case 4:
                sign = ParcelReader.readParcelable(parcel, header, GoogleSignInAccount.CREATOR);
                break;
                default:
                // Unknown ids are skipped, so parcels with extra fields still read.
                ParcelReader.skipField(parcel, header);
            }
        }

        ParcelReader.ensureAtEnd(parcel, end);
        // The four-argument constructor keeps the parcelled version instead of the default 2.
        return new SignInAccountRequest(version, account, flags, sign);
    }

    @Override
    public final Object[] newArray(int size) { return new SignInAccountRequest[size]; }
}
