/*
 * Sends a service request across a binder. The callbacks binder and the parcelled request go out
 * under transaction code 46. Any exception the remote side reported is raised again through
 * readException.
 */
package signin;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.common.internal.GmsCallbacks;

public final class ServiceBrokerProxy implements ServiceBroker {
    public final IBinder remote;

    public ServiceBrokerProxy(IBinder remote) { this.remote = remote; }

    @Override
    public final IBinder asBinder() { return remote; }

    @Override
    public final void getServiceFromBroker(GmsCallbacks callbacks, GetServiceRequest request) {
        try {
            Parcel parcel = Parcel.obtain();
            Parcel repl = Parcel.obtain();
            try {
                parcel.writeInterfaceToken("com.google.android.gms.common.internal.IGmsServiceBroker");
                parcel.writeStrongBinder(callbacks);
                // Writes 1 before the request to mark a non-null parcelable following inline.
                parcel.writeInt(1);
                request.writeToParcel(parcel, 0);
                remote.transact(46, parcel, repl, 0);
                // Throws any exception recorded in the reply. The finally block still recycles
                // both parcels.
                repl.readException();
            }
            finally {
                repl.recycle();
                parcel.recycle();
            }
        }
        catch (Throwable thrown) { throw rethrow(thrown); }
    }

    // Rethrows a checked exception (such as RemoteException) without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
