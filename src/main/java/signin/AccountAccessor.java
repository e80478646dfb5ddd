/*
 * Declares a binder interface with one call that returns an Account, plus the stub and proxy that
 * let a caller use it either in the same process or across processes. asInterface is the entry
 * point. It returns the local object when the binder lives in this process. Otherwise it wraps the
 * binder in a proxy that performs the transaction.
 */
package signin;

import android.accounts.Account;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.annotation.RecentlyNonNull;

import binders.BinderProxyBase;
import binders.BinderStub;
import binders.ParcelCodec;

public interface AccountAccessor extends IInterface {
    @RecentlyNonNull Account getAccount() throws RemoteException;

    abstract static class AccountAccessorStub extends BinderStub implements AccountAccessor {
        protected AccountAccessorStub() { super("com.google.android.gms.common.internal.IAccountAccessor"); }

        @RecentlyNonNull
        public static AccountAccessor asInterface(@RecentlyNonNull IBinder binder) {
            // A null binder yields null rather than a proxy.
            if (binder == null) return null;

            IInterface iInterface = binder.queryLocalInterface("com.google.android.gms.common.internal.IAccountAccessor");
            return iInterface instanceof AccountAccessor ? (AccountAccessor)iInterface : new AccountAccessorProxy(binder);
        }

        public static final class AccountAccessorProxy extends BinderProxyBase implements AccountAccessor {
            public AccountAccessorProxy(IBinder iBinder) { super(iBinder, "com.google.android.gms.common.internal.IAccountAccessor", 0); }

            @Override
            public final Account getAccount() throws RemoteException {
                // Sends transaction code 2 with the parcel from obtainData. The Account must be
                // read out of the reply before recycle returns the parcel to the pool.
                Parcel parcel = transactAndReadReply(2, obtainData());
                Account account = ParcelCodec.readTyped(parcel, Account.CREATOR);
                parcel.recycle();
                return account;
            }
        }
    }
}
