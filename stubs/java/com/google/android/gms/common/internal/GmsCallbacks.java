// Stands in for Google Play services' callbacks binder that a service broker answers on.
package com.google.android.gms.common.internal;

import binders.BinderStub;

public class GmsCallbacks extends BinderStub {
    public GmsCallbacks() {
        // A null descriptor, where the library's callbacks attach their own interface descriptor.
        super(null);
    }
}
