// Stands in for Google Play services' AIDL stub base class (a local Binder that is its own IInterface).
package binders;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * No onTransact override, unlike the library's stubs, which dispatch incoming calls.
 */
public class BinderStub extends Binder implements IInterface {
    /** Attaches this object as the local interface for {@code descriptor}. */
    protected BinderStub(String descriptor) {
        attachInterface(this, descriptor);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
