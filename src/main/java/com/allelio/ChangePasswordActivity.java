/*
 * Lets a user change their password: the Register passed in under "REGISTER" supplies the account,
 * the old password typed in is stored on it, and a RequestChangePasswordService is asked to change
 * it to the new one. The service's reply comes back through callback, which parses the JSON,
 * updates the Register's status, token and message, and shows a dialog on the UI thread. finish
 * then passes the raw reply back to the caller only when that status is true, so the last reply
 * decides what the caller receives.
 */
package com.allelio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allelio.data.Register;
import com.allelio.service.RequestChangePasswordService;
import com.allelio.util.HttpUtility;
import com.allelio.util.MessageUtil;
import com.allelio.util.StaticData;

import java.util.Map;

public class ChangePasswordActivity extends Activity {
	
	/*User Information*/
	private Register 		register = null;
	
	/*Result Data*/
	private String			dataResult = "";
	
    @Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		
		/*User Information*/
		Intent intent = getIntent();
		// getExtras() is used without a null check, so the launching intent must carry extras; a
		// missing "REGISTER" value only leaves register null until the user submits.
		register = (Register) intent.getExtras().getSerializable("REGISTER");
		
		RelativeLayout backgroundLayout = (RelativeLayout)findViewById(R.id.background);
		Drawable.createFromPath(StaticData.androidPath + StaticData.backgroundFileName);
	    // View.setBackground needs API 16, which is why onCreate suppresses the NewApi lint check.
	    backgroundLayout.setBackground(StaticData.background);
	    
	    /*Change Password*/
	    final EditText editOldPassword = (EditText) findViewById(R.id.editOldPassword);
	    final EditText editNewPassword = (EditText) findViewById(R.id.editNewPassword);
	    final EditText editConfirmPassword = (EditText) findViewById(R.id.editConfirmPassword);
	    final Activity activity = this;
	    TextView txtChangePassword = (TextView)findViewById(R.id.txtChangePassword);
	    txtChangePassword.setOnClickListener(new View.OnClickListener() {
    		@SuppressWarnings("serial")
			@Override
			public void onClick(View v) {
    			String oldPassword = editOldPassword.getText().toString();
    			String newPassword = editNewPassword.getText().toString();
    			String confirmPassword = editConfirmPassword.getText().toString();
    			// Only an exact match of the new and confirm fields sends a request; this screen
    			// applies no length or emptiness check, unlike the eight-character rule in
    			// FillPasscodeActivity.
    			if(newPassword.equals(confirmPassword)) {
    				// The anonymous subclass routes the service reply into callback, which posts
    				// its dialogs through runOnUiThread so it does not rely on the thread this
    				// hook runs on.
    				RequestChangePasswordService requestChangePasswordService = new RequestChangePasswordService() {
            			public void onServiceCallback(String result) {
            				callback(result);
            			}
            		};
            		if(register == null)
        				register = new Register();
            		// The old password rides on the Register's password field while the new one
            		// goes as a separate argument, so the service gets both.
            		register.setPassword(oldPassword);
            		requestChangePasswordService.requestChangePassword(register, newPassword);
    			} else {
    				MessageUtil.alertFuncFail(activity, getResources().getString(R.string.PasswordAndConfirmPasswordMismatch));
    			}
			}
		});
	    
	    /*Button Back*/
	    TextView txtBack = (TextView)findViewById(R.id.txtBack);
		txtBack.setOnClickListener(new View.OnClickListener() {
    		@Override
			public void onClick(View v) {
    			ChangePasswordActivity.this.finish();
			}
		});
	}

    public static Intent createIntent(Context context) {
    	return new Intent(context, ChangePasswordActivity.class);
	}
    
	/*Server Callback*/
	public void callback(String result){
		dataResult = result;
		Map map = HttpUtility.JSONtoMap(result);
		
		final String Message = map == null ? "Can not connect to server." : map.get("Message").toString();
		Log.d("LoginActivity", "checkLogin");
		// No reply fails. A reply must hold both "Message" and "ResultCode", since toString() is
		// called on each value. ResultCode must parse as an int. Any value above zero counts as
		// success, so 1 succeeds while 0 or -1 fails.
		if(map != null && Integer.parseInt(map.get("ResultCode").toString()) > 0){
			Log.d("LoginActivity", "checkLogin Success");
			// The Message text is stored as the token and as the status message; a reply with
			// ResultCode 1 and Message abc sets both to abc.
			final String token = map.get("Message").toString();
			register.setToken(token);
			register.setStatus(true);
			register.setMessageStatus(map.get("Message").toString());
			final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			
			runOnUiThread(new Runnable() {
				public void run() {
					alertDialogBuilder.setMessage(getResources().getString(R.string.ChangePasswordSuccessfully_))
							.setNegativeButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
									// Closing here runs the overridden finish, which now sees a
									// true status and hands the reply back.
									ChangePasswordActivity.this.finish();
								}
					});
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				}
			});
		} else {
			// register is set by now, since a request is only sent after onClick has assigned it.
			register.setStatus(false);
			register.setMessageStatus(Message);
			Log.d("LoginActivity", "checkRegister fail: " + Message);
			final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

			runOnUiThread(new Runnable() {
				public void run() {
					alertDialogBuilder.setMessage(getResources().getString(R.string.ChangePasswordError))
							.setNegativeButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
					});
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				}
			});
		}
	}
	
	@Override
	public void finish() {
		Intent resultIntent = new Intent();
		// register is null when the extras held none and nothing was submitted. The reply is
		// attached only when the last server result succeeded.
		if(register != null && register.isStatus()) {
			resultIntent.putExtra("dataResult", dataResult);
			// The reply is sent with RESULT_CANCELED, so a caller tells success by the dataResult
			// extra, not by the result code.
			setResult(Activity.RESULT_CANCELED,resultIntent);
		}
		super.finish();
	}
}
