/* Stand-in for the Facebook Android SDK 3 (a sign-in service that cannot be had here): only the members this project calls. */
package com.facebook.widget;

import android.os.Bundle;

public class FacebookDialog {
    public static class PendingCall {
    }

    public interface Callback {
        void onError(PendingCall pendingCall, Exception error, Bundle data);

        void onComplete(PendingCall pendingCall, Bundle data);
    }
}
