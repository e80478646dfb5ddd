// Stands in for Google Play services' Api: its Client says whether it needs Google Play services, and from which version.
package com.google.android.gms.common.api;

public final class Api {
    /**
     * Declares two of the library Client's many methods.
     */
    public interface Client {
        /** Whether this client needs Google Play services. */
        boolean requiresGooglePlayServices();

        /** The least Google Play services version this client needs. */
        int getMinApkVersion();
    }
}
