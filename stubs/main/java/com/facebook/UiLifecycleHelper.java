/* Stand-in for the Facebook Android SDK 3 (a sign-in service that cannot be had here): only the members this project calls. */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

/**
 * Passes the activity's lifecycle on to the Facebook session; the stand-in has none to drive.
 */
public class UiLifecycleHelper {
    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * Never calls dialogCallback; the SDK's helper calls it when a Facebook dialog returns.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback dialogCallback) {
    }
}
