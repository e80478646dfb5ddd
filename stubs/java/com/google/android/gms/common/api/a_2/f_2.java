// Stands in for Google Play services' API client (whether it needs Google Play services, and from which version).
package com.google.android.gms.common.api.a_2;

public interface f_2 {
    /** Whether this client needs Google Play services. */
    boolean n();

    /** The least Google Play services version this client needs. */
    int p();
}
