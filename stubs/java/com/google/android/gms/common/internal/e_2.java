// Stands in for Google Play services' callbacks binder that a service broker answers on.
package com.google.android.gms.common.internal;

import binders.BinderStub;

public class e_2 extends BinderStub {
    public e_2() {
        super(null);
    }
}
