// Stands in for Google Play services' availability check (is the Google Play services app installed, new enough).
package services;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Unlike the Google Play services check, a disabled package still counts here as available (0).
 */
public class ApiAvailability {
    /** 0 when Google Play services is installed at {@code minVersion} or later, 2 when older, 1 when missing. */
    public int checkAvailability(Context context, int minVersion) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return info.getLongVersionCode() >= minVersion ? 0 : 2;
        } catch (PackageManager.NameNotFoundException e) {
            return 1;
        }
    }
}
