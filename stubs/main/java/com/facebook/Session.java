/* Stand-in for the Facebook Android SDK 3 (a sign-in service that cannot be had here): only the members this project calls. */
package com.facebook;

/**
 * The stand-in opens no Facebook session: LoginButton hands its user on without one.
 */
public class Session {
    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    /**
     * Always null here; the SDK returns the active session once one is set.
     */
    public static Session getActiveSession() {
        return null;
    }

    public boolean isOpened() {
        return false;
    }

    public void closeAndClearTokenInformation() {
    }
}
