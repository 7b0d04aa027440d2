/* Stand-in for the Facebook Android SDK 3 (a sign-in service that cannot be had here): only the members this project calls. */
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.model.GraphUser;

import java.util.List;

/**
 * A click signs in signedInUser, the Facebook user that the run or a test has set here, and hands
 * that user (null when none is set) to the UserInfoChangedCallback.
 */
public class LoginButton extends Button {
    public static GraphUser signedInUser;

    private UserInfoChangedCallback userInfoChangedCallback;

    public interface UserInfoChangedCallback {
        void onUserInfoFetched(GraphUser user);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userInfoChangedCallback != null) {
                    userInfoChangedCallback.onUserInfoFetched(signedInUser);
                }
            }
        });
    }

    /**
     * Ignores the permissions; the SDK's button requests them when it opens a session.
     */
    public void setReadPermissions(List<String> permissions) {
    }

    public UserInfoChangedCallback getUserInfoChangedCallback() {
        return userInfoChangedCallback;
    }

    public void setUserInfoChangedCallback(UserInfoChangedCallback callback) {
        userInfoChangedCallback = callback;
    }
}
