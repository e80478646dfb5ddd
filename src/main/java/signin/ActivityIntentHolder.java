/*
 * Holds an Intent together with the Activity and request code that go with it, all fixed at
 * construction, as a concrete IntentHolder.
 */
package signin;

import android.app.Activity;
import android.content.Intent;

public final class ActivityIntentHolder extends IntentHolder {
    public final Activity activity;
    public final Intent intent;
    public final int requestCode;

    public ActivityIntentHolder(Intent intent, Activity activity, int requestCode) {
        this.intent = intent;
        this.activity = activity;
        this.requestCode = requestCode;
    }
}
