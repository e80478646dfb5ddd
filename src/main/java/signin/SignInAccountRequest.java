/*
 * Parcels a version, an account, an int of flags and a sign-in account as field ids 1 to 4.
 * SignInAccountRequestCreator reads them back.
 */
package signin;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import parcels.ParcelWriter;
import parcels.ParcelableBase;

public final class SignInAccountRequest extends ParcelableBase {
    public static final Parcelable.Creator<SignInAccountRequest> CREATOR;
    public final int version;
    public final int flags;
    public final Account account;
    public final GoogleSignInAccount signInAccount;

    /**
     * This constructor always sets version 2. The four-argument one keeps the version read from a
     * parcel.
     */
    public SignInAccountRequest(Account account, int flags, GoogleSignInAccount signInAccount) {
        this.version = 2;
        this.account = account;
        this.flags = flags;
        this.signInAccount = signInAccount;
    }

    public SignInAccountRequest(int version, Account account, int flags, GoogleSignInAccount signInAccount) {
        this.version = version;
        this.account = account;
        this.flags = flags;
        this.signInAccount = signInAccount;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = ParcelWriter.beginObject(parcel, 20293);
        ParcelWriter.writeHeader(parcel, 1, 4);
        parcel.writeInt(version);
        ParcelWriter.writeParcelable(parcel, 2, account, flags, false);
        ParcelWriter.writeHeader(parcel, 3, 4);
        parcel.writeInt(this.flags);
        ParcelWriter.writeParcelable(parcel, 4, signInAccount, flags, false);
        ParcelWriter.endObject(parcel, start);
    }

    static {
        // CREATOR is assigned here when the class initializes, before any instance can be
        // parcelled or read.
        CREATOR = new SignInAccountRequestCreator();
    }
}
