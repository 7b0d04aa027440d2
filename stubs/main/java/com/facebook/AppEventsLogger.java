/* Stand-in for the Facebook Android SDK 3 (a sign-in service that cannot be had here): only the members this project calls. */
package com.facebook;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
    /**
     * Only logs here; the SDK reports an app activation event to Facebook.
     */
    public static void activateApp(Context context) {
        Log.d("AppEventsLogger", "activateApp " + context.getPackageName());
    }

    public static void deactivateApp(Context context) {
        Log.d("AppEventsLogger", "deactivateApp " + context.getPackageName());
    }
}
