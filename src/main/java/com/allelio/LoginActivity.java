/*
 * Runs the login screen. Credentials or a Facebook sign-in are sent to the server, and a positive
 * result code turns the shared Register into a logged-in session before MenuActivity opens.
 * onCreate loads the background image into StaticData for the other screens, clears any old
 * Facebook session and refills saved credentials. Both login paths end in callback or
 * callbackFacebook, which fill Register from the parsed reply and then call finish. finish hands
 * off to MenuActivity only once Register's status is true. The register and forgot-password
 * screens return their Register through onActivityResult, which also ends in finish.
 */
package com.allelio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AppEventsLogger;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphPlace;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.LoginButton;
import com.allelio.data.Register;
import com.allelio.service.RegisterSocialUserService;
import com.allelio.service.RequestTokenService;
import com.allelio.util.DownloadFile;
import com.allelio.util.HttpUtility;
import com.allelio.util.MessageUtil;
import com.allelio.util.StaticData;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LoginActivity extends Activity {
    private static final String PERMISSION = "publish_actions";

    private static final Location SEATTLE_LOCATION = new Location("") {
        {
            setLatitude(47.6097);
            setLongitude(-122.3331);
        }
    };

    private final String PENDING_ACTION_BUNDLE_KEY = "com.allelio:PendingAction";

    /**
     * Register carried between screens. onCreate replaces it with the REGISTER extra,
     * onActivityResult replaces it with a child screen's result, and finish reads it to decide
     * whether to open MenuActivity.
     */
    Register register = new Register();

    private Button btn_login;
    private LoginButton login_facebook;


    private GraphUser user;
    private GraphPlace place;


    private ViewGroup controlsContainer;

    private UiLifecycleHelper uiHelper;

    private List<GraphUser> tags;

    private enum PendingAction {
        NONE,
        POST_PHOTO,
        POST_STATUS_UPDATE
    }

    /**
     * Action to run once Facebook grants permissions; handlePendingAction resets it to NONE every
     * time it runs.
     */
    private PendingAction pendingAction = PendingAction.NONE;

    private SharedPreferences loginPreferences;
    private SharedPreferences.Editor loginPrefsEditor;

    /**
     * Sends every Facebook session change to onSessionStateChange; it is handed to
     * UiLifecycleHelper in onCreate.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };

    /**
     * Passed to uiHelper.onActivityResult; both outcomes of a Facebook dialog are only logged.
     */
    private FacebookDialog.Callback dialogCallback = new FacebookDialog.Callback() {
        @Override
        public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
            Log.d("HelloFacebook", String.format("Error: %s", error.toString()));
        }

        @Override
        public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
            Log.d("HelloFacebook", "Success!");
        }
    };

    // request code for the register, forgot password and menu screens
    private int REQUEST_CODE = 1;

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Shown only while a Facebook sign-in is sent to the server; callbackFacebook dismisses it
        // on both success and failure.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Authorizing");
        progressDialog.setMessage("Authorizing");

        getHashKey();

        final Intent intent = getIntent();
        // Created here so onResume, onPause and onActivityResult can forward to it; it routes
        // Facebook session changes into callback.
        uiHelper = new UiLifecycleHelper(LoginActivity.this, callback);
        uiHelper.onCreate(savedInstanceState);

        final RelativeLayout backgroundLayout = (RelativeLayout) findViewById(R.id.background);

        final Context activity = this;

        //Load background
        final List<NameValuePair> params = new ArrayList<NameValuePair>();

        // A Register passed by the caller is kept, so details set earlier, such as a product id,
        // carry through; otherwise the empty default is used.
        if (intent.getExtras() != null && intent.getExtras().getSerializable("REGISTER") != null) {
            register = (Register) intent.getExtras().getSerializable("REGISTER");
        }

        // PRODUCT_ID must parse as an int. For example, "7" selects the background file "7.png"
        // and sets product id 7, while a non-numeric value makes parseInt throw and onCreate fail.
        if (intent.getExtras() != null && intent.getStringExtra("PRODUCT_ID") != null) {
            StaticData.backgroundFileName = intent.getStringExtra("PRODUCT_ID") + ".png";
            register.setProductId(Integer.parseInt(intent.getStringExtra("PRODUCT_ID")));
        }

        // The background URL is serverPath plus the file name; when no PRODUCT_ID was given, the
        // file name StaticData already holds is used.
        params.add(new BasicNameValuePair("url", StaticData.serverPath + StaticData.backgroundFileName));
        DownloadFile downloadFile = new DownloadFile() {

            @Override
            public void CallbackLoadImage(Drawable result) {
                // The drawable is also stored in StaticData.background, so RegisterActivity and
                // MenuActivity reuse it without downloading it again.
                StaticData.background = result;
                backgroundLayout.setBackground(StaticData.background);
            }

        };
        downloadFile.execute(params);

        // Any Facebook session still active is closed and its token cleared, so each visit to this
        // screen starts logged out of Facebook.
        Session session = Session.getActiveSession();

        if (session != null)
            session.closeAndClearTokenInformation();

        final EditText editUsername = (EditText) findViewById(R.id.editUsername);
        final EditText editPassword = (EditText) findViewById(R.id.editPassword);

        loginPreferences = getSharedPreferences("loginPrefs",
                MODE_PRIVATE);
        loginPrefsEditor = loginPreferences.edit();
        // saveLogin is set only after a successful credential login or registration, so the fields
        // are refilled with the last credentials that worked.
        boolean saveLogin = loginPreferences.getBoolean("saveLogin", false);
        if (saveLogin == true) {
            editUsername.setText(loginPreferences.getString("username", ""));
            editPassword.setText(loginPreferences.getString("password", ""));
        }

        final TextView txtLogin = (TextView) findViewById(R.id.txtLogin);
        final TextView txtRegister = (TextView) findViewById(R.id.txtRegister);
        final TextView txtForgot = (TextView) findViewById(R.id.txtForgot);


        txtLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {


                // Both fields must contain something other than whitespace, but the untrimmed text
                // is what gets stored and sent.
                if (editUsername.getText().toString()
                        .trim().length() != 0
                        && editPassword.getText().toString()
                        .trim().length() != 0) {

                    register.setUsername(editUsername.getText().toString());
                    register.setPassword(editPassword.getText().toString());
                    // The username field doubles as the email, so both Register fields get the
                    // same text.
                    register.setEmail(editUsername.getText().toString());

                    requestTokenService();

                } else {
                    MessageUtil
                            .alertFuncFail(
                                    activity,
                                    getResources().getString(
                                            R.string.MissingusernameorPassword));
                }
            }
        });

        txtRegister.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Register and forgot-password share REQUEST_CODE 1, and onActivityResult treats
                // an OK result from either one as a login.
                final Intent intent = RegisterActivity.createIntent(activity);
                intent.putExtra("REGISTER", register);
                startActivityForResult(intent, REQUEST_CODE);
                return;
            }
        });

        txtForgot.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                final Intent intent = ForgotPasswordActivity
                        .createIntent(activity);
                intent.putExtra("REGISTER", register);
                startActivityForResult(intent, REQUEST_CODE);

            }
        });


        // Button Login facebook
        LoginButton login_facebook = (LoginButton) findViewById(R.id.login_facebook);
        // Read permissions requested at sign-in; "email" lets onUserInfoFetched use the real
        // address when Facebook returns it.
        login_facebook.setReadPermissions(Arrays.asList("public_profile", "email", "user_birthday", "user_location", "user_likes"));
        login_facebook.setText("Login with Facebook");
        login_facebook.getUserInfoChangedCallback();
        login_facebook.setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() {

            @Override
            public void onUserInfoFetched(GraphUser user) {
                // user is null after a logout; in that case only the log in updateUI and the
                // pending-action reset run, and nothing is sent to the server.
                LoginActivity.this.user = user;

                updateUI();
                if (user != null) {
                    progressDialog.show();
                    RegisterSocialUserService registerSocialUserService = new RegisterSocialUserService() {

                        @Override
                        public void onServiceCallback(String result) {
                            // The social type is set before callbackFacebook parses the reply, so
                            // Register is marked as a Facebook login on either outcome.
                            register.setSocialType(StaticData.SocialTypeEnum.facebook);
                            callbackFacebook(result);
                        }

                    };
                    if (user != null && user.asMap() != null && user.asMap().get("email") != null) {
                        register.setEmail(user.asMap().get("email").toString());
                    } else if (user != null && user.getId() != null) {
                        register.setEmail(user.getId() + "@facebook.com");
                    }

                    // Sends Register with social type facebook and the Facebook id; the reply
                    // arrives in onServiceCallback above.
                    registerSocialUserService.registerSocialUser(register, StaticData.SocialTypeEnum.facebook, user.getId());
                }
                handlePendingAction();
            }
        });
    }

    private void showFacebookLoginFail(final String message) {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        runOnUiThread(new Runnable() {
            public void run() {
                // set dialog message
                alertDialogBuilder
                        .setMessage(message)
                        .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();

                // show it
                alertDialog.show();
            }

        });

    }

    /**
     * Asks the server for a token with the current Register, as filled by the login click; the
     * reply string is handed to callback.
     */
    private void requestTokenService() {
        RequestTokenService requestTokenService = new RequestTokenService() {

            @Override
            public void onServiceCallback(String result) {
                callback(result);
            }

        };

        requestTokenService.requestToken(register);
    }

    private void onSessionStateChange(Session session,
                                      SessionState state, Exception exception) {
        Log.d("function", "onSessionStateChange");
        // If an action is waiting and Facebook cancels or refuses authorization, an alert is shown
        // and the action is dropped. A refreshed token runs the action instead. updateUI runs in
        // every case.
        if (pendingAction != PendingAction.NONE &&
                (exception instanceof FacebookOperationCanceledException ||
                        exception instanceof FacebookAuthorizationException)) {
            new AlertDialog.Builder(LoginActivity.this)
                    .setTitle(R.string.cancelled)
                    .setMessage(R.string.permission_not_granted)
                    .setPositiveButton(R.string.ok, null)
                    .show();
            pendingAction = PendingAction.NONE;
        } else if (state == SessionState.OPENED_TOKEN_UPDATED) {
            handlePendingAction();
        }
        updateUI();
    }

    /**
     * Only logs whether an open session and a fetched user are both present; nothing on screen
     * changes.
     */
    private void updateUI() {
        Log.d("function", "updateUI");
        Session session = Session.getActiveSession();
        boolean enableButtons = (session != null && session.isOpened());

        Log.d("enableButtons", String.valueOf(enableButtons));
        if (enableButtons && user != null) {

            Log.d("User", user.getId());

        } else {
            Log.d("User", "null");

        }
    }

    private void handlePendingAction() {
        // The action is copied and the field is reset before dispatch, so a repeated session
        // callback cannot run the same action twice.
        PendingAction previouslyPendingAction = pendingAction;
        pendingAction = PendingAction.NONE;

        switch (previouslyPendingAction) {
        }
    }

    ProgressDialog progressDialog;

    /**
     * Handles the reply to a credential login. The reply is parsed only when non-blank, so a null
     * or empty reply leaves map null and is treated as a connection failure.
     */
    public void callback(String result) {
        Map map = null;
        if (result != null && result.trim().length() > 0) {
            map = HttpUtility.JSONtoMap(result);
        }

        Log.d("LoginActivity", "checkLogin :" + result);

        // A positive ResultCode means success; the code becomes the UID and Message becomes the
        // token. For example, {"ResultCode":"42","Message":"abc"} gives UID "42" and token "abc",
        // while "0" or a negative code is a failure.
        if (map != null && Integer.parseInt(map.get("ResultCode").toString()) > 0) {
            Log.d("LoginActivity", "checkLogin Success: " + map.get("Message").toString());

            final String token = map.get("Message").toString();
            register.setUID(map.get("ResultCode").toString());
            register.setToken(token);
            register.setStatus(true);
            register.setSocialType(StaticData.SocialTypeEnum.none);
            register.setMessageStatus(map.get("Message").toString());

            // The working credentials are saved so the next onCreate refills them; commit writes
            // them before finish runs.
            loginPrefsEditor.putBoolean("saveLogin", true);
            loginPrefsEditor.putString("username", register.getUsername());
            loginPrefsEditor.putString("password", register.getPassword());
            loginPrefsEditor.commit();

            // Status is now true, so finish opens MenuActivity.
            finish();
        } else {

            register.setStatus(false);
            // A null map means no usable reply; otherwise the server's Message is kept in
            // Register.
            if (map == null) {
                register.setMessageStatus("Can not connect to server.");
            } else {
                String Message = map.get("Message").toString();
                register.setMessageStatus(Message);
                Log.d("LoginActivity", "checkRegister fail: " + map.get("Message").toString());
            }

            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            // The alert is posted through runOnUiThread, so it shows on the UI thread whichever
            // thread delivered the reply.
            runOnUiThread(new Runnable() {
                public void run() {
                    // set dialog message
                    alertDialogBuilder
                            .setMessage(getResources().getString(R.string.LoginFail))
                            .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    // create alert dialog
                    AlertDialog alertDialog = alertDialogBuilder.create();

                    // show it
                    alertDialog.show();
                }

            });
        }
    }

    /**
     * Uses the same success rule as callback, but for a Facebook reply: the social type is
     * facebook and no credentials are saved. The reply is parsed without a blank check, and
     * Message is read first so the failure branch can reuse it.
     */
    public void callbackFacebook(String result) {
        Map map = HttpUtility.JSONtoMap(result);
        String Message = map == null ? "Can not connect to server." : map.get("Message").toString();

        Log.d("LoginActivity", "checkLogin :" + Message);

        if (map != null && Integer.parseInt(map.get("ResultCode").toString()) > 0) {
            Log.d("LoginActivity", "checkLogin Success: " + map.get("Message").toString());

            final String token = map.get("Message").toString();
            register.setUID(map.get("ResultCode").toString());
            register.setToken(token);
            register.setStatus(true);
            register.setSocialType(StaticData.SocialTypeEnum.facebook);
            register.setMessageStatus(map.get("Message").toString());

            // The progress dialog shown in onUserInfoFetched is dismissed on both branches, before
            // finish or the alert.
            if (progressDialog != null)
                progressDialog.dismiss();

            finish();
        } else {


            if (progressDialog != null)
                progressDialog.dismiss();
            register.setStatus(false);
            register.setMessageStatus(Message);
            Log.d("LoginActivity", "checkRegister fail: " + Message);

            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            runOnUiThread(new Runnable() {
                public void run() {
                    // set dialog message
                    alertDialogBuilder
                            .setMessage("Login facebook fail.")
                            .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    // create alert dialog
                    AlertDialog alertDialog = alertDialogBuilder.create();

                    // show it
                    alertDialog.show();
                }

            });
        }
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, LoginActivity.class);
    }

    /**
     * Result string from a child screen, passed on to this activity's caller by finish.
     */
    String dataResult = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result from the register, forgot-password or menu screen replaces Register with
        // the one returned and finishes. finish then opens MenuActivity again if that Register is
        // logged in.
        if(resultCode == RESULT_OK && requestCode == REQUEST_CODE) {
            dataResult = data.getStringExtra("dataResult");
            register = (Register) data.getExtras().getSerializable("register");
            finish();
        }
        if(resultCode == RESULT_CANCELED && requestCode == REQUEST_CODE) {
        }
        // Always forwarded, whatever the request code, so results of Facebook's login activity
        // reach the session.
        uiHelper.onActivityResult(requestCode, resultCode, data, dialogCallback);
    }

    @Override
    public void finish() {
        // No result is set and no menu opens unless Register's status is true, so a failed or
        // cancelled login simply closes the screen.
        if (register.isStatus()) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("dataResult", dataResult);
            resultIntent.putExtra("register", register);
            if (register.isStatus()) {
                setResult(RESULT_OK, resultIntent);
            } else {
                setResult(RESULT_CANCELED, resultIntent);
            }
            // MenuActivity receives the logged-in Register and is started before this activity
            // closes.
            final Intent intent = MenuActivity.createIntent(this);
            intent.putExtra("REGISTER", register);
            startActivityForResult(intent, REQUEST_CODE);
        }
        super.finish();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Keeps Facebook's session helper and app event logging in step with this activity's
        // lifecycle; onPause below does the reverse.
        uiHelper.onResume();
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        uiHelper.onPause();
        AppEventsLogger.deactivateApp(this);
    }

    // Logs the Facebook key hash of the app's signing certificates
    private void getHashKey(){
        PackageInfo info;
        try {
            // Takes a SHA digest of each signing certificate, Base64-encodes it and logs it. If
            // the package or algorithm lookup fails, nothing is logged and startup continues.
            info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md;
                md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String keyHash = new String(Base64.encode(md.digest(), Base64.DEFAULT));
                Log.e("MY_KEY_HASH:", keyHash);
            }
        } catch (PackageManager.NameNotFoundException e1) {
        } catch (NoSuchAlgorithmException e) {
        }
    }
}
