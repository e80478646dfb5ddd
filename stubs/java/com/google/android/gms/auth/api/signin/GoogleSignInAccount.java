// Stands in for com.google.android.gms.auth.api.signin.GoogleSignInAccount (a signed-in account's e-mail, as a parcel record).
package com.google.android.gms.auth.api.signin;

import android.os.Parcel;
import android.os.Parcelable;

import parcels.ParcelReader;
import parcels.ParcelWriter;
import parcels.ParcelableBase;

public final class GoogleSignInAccount extends ParcelableBase {
    public static final Parcelable.Creator<GoogleSignInAccount> CREATOR = new Parcelable.Creator<GoogleSignInAccount>() {
        @Override
        public GoogleSignInAccount createFromParcel(Parcel parcel) {
            int end = ParcelReader.readObjectEnd(parcel);
            String email = null;
            while (parcel.dataPosition() < end) {
                int header = parcel.readInt();
                // Reads only the e-mail, as field 1, and skips every other field; the library's
                // account record holds many more fields.
                if ((header & 0xFFFF) == 1) {
                    email = ParcelReader.createString(parcel, header);
                } else {
                    ParcelReader.skipField(parcel, header);
                }
            }
            ParcelReader.ensureAtEnd(parcel, end);
            return new GoogleSignInAccount(email);
        }

        @Override
        public GoogleSignInAccount[] newArray(int size) {
            return new GoogleSignInAccount[size];
        }
    };

    public final String email;

    public GoogleSignInAccount(String email) {
        this.email = email;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = ParcelWriter.beginObject(parcel, 20293);
        ParcelWriter.writeString(parcel, 1, email, false);
        ParcelWriter.endObject(parcel, start);
    }
}
