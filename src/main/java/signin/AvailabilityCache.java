/*
 * Caches availability results keyed by a client's minimum APK version, so ApiAvailability is asked
 * at most once per version once a result is stored. A result of 0 cached for a higher minimum
 * version is also reused for a lower one. Clients that do not require the services skip the cache
 * entirely.
 */
package signin;

import android.content.Context;
import android.util.SparseIntArray;

import com.google.android.gms.common.api.Api;

import services.ApiAvailability;

public final class AvailabilityCache {
    /**
     * Maps a minimum version to the result last resolved for it. The value -1 doubles as the "not
     * cached" marker for get.
     */
    public final SparseIntArray cache = new SparseIntArray();
    public ApiAvailability apiAvailability;

    public AvailabilityCache(ApiAvailability apiAvailability) {
        if (apiAvailability == null) throw new NullPointerException("null reference");
        this.apiAvailability = apiAvailability;
    }

    public final int resolveAvailability(Context context, Api.Client client) {
        if (context == null) {
            throw new NullPointerException("null reference");
        }
        if (client == null) {
            throw new NullPointerException("null reference");
        }

        int availability = 0;
        // Clients that do not need the services always get 0, and nothing is stored for them.
        if (client.requiresGooglePlayServices()) {
            int key = client.getMinApkVersion();
            availability = this.cache.get(key, -1);
            if (availability == -1) {
                int index = 0;
                while (true) {
                    if (index >= this.cache.size()) {
                        availability = -1;
                        break;
                    }

                    int keyAt = this.cache.keyAt(index);
                    // A 0 cached for a higher minimum version is reused. For example, with
                    // {5000:0} cached, key 4000 resolves to 0 without calling checkAvailability.
                    if (keyAt > key && this.cache.get(keyAt) == 0) {
                        availability = 0;
                        break;
                    }

                    ++index;
                }

                if (availability == -1) {
                    availability = this.apiAvailability.checkAvailability(context, key);
                }

                // Stores whatever was found, from the scan or from checkAvailability, so the next
                // call for this key is answered by get, unless the stored value is -1.
                this.cache.put(key, availability);
            }
        }

        return availability;
    }
}
