/*
 * Completes a password reset: the user enters a passcode and a new password, and a
 * ForgetPasswordService submits them with the Register taken from the "REGISTER" extra. A separate
 * resend button asks RequestForgetPasswordService to mail a new passcode, and its reply only
 * triggers a reminder dialog through callbackPasscode. The reset reply goes to callback, which
 * parses the JSON, records status, token and message on the shared Register, and shows a success
 * or error dialog on the UI thread. finish returns the raw reply to the caller only when the
 * Register's status is true.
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
import com.allelio.service.ForgetPasswordService;
import com.allelio.service.RequestForgetPasswordService;
import com.allelio.util.HttpUtility;
import com.allelio.util.MessageUtil;
import com.allelio.util.StaticData;

import java.util.Map;

public class FillPasscodeActivity extends Activity {
	
	/*User Information*/
	private Register 		register = null;
	
	/*Result Data*/
	private String			dataResult = "";
	
	@SuppressWarnings("serial")
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fill_passcode);
			
		/*User Information*/
		Intent intent = getIntent();
		// As in ChangePasswordActivity, the intent must carry extras; a missing Register is
		// created on demand by either button.
		register = (Register) intent.getExtras().getSerializable("REGISTER");
		
		RelativeLayout backgroundLayout = (RelativeLayout)findViewById(R.id.background);

        Drawable.createFromPath(StaticData.androidPath + StaticData.backgroundFileName);
        backgroundLayout.setBackground(StaticData.background);

        /*Fill Passcode*/
        final EditText editPasscode = (EditText) findViewById(R.id.editPasscode);
	    final EditText editNewPassword = (EditText) findViewById(R.id.editNewPassword);
	    final EditText editConfirmPassword = (EditText) findViewById(R.id.editConfirmPassword);
	    final Activity activity = this;
	    TextView txtResendPasscode = (TextView)findViewById(R.id.txtResendPasscode);
	    txtResendPasscode.setOnClickListener(new View.OnClickListener() {
    		@Override
			public void onClick(View v) {
    			// The resend reply goes to callbackPasscode, which shows a reminder whatever the
    			// reply says.
    			RequestForgetPasswordService requestForgetPasswordService = new RequestForgetPasswordService() {
        			public void onServiceCallback(String result) {
        				callbackPasscode(result);
        			}
        		};
        		// Without a passed-in Register, a new one gets a fixed address so the request has
        		// an email; the update button uses the same fallback.
        		if(register == null) {
        			register = new Register();
        			register.setEmail("someone@mail.example");
        		}
        		requestForgetPasswordService.requestForgetPassword(register);
			}
		});
	    
	    /*Button Update*/
	    TextView txtUpdate = (TextView)findViewById(R.id.txtUpdate);
	    txtUpdate.setOnClickListener(new View.OnClickListener() {
    		@Override
			public void onClick(View v) {
    			// Length is checked before the match, so a short password shows the
    			// eight-character message even when the fields differ; for example a
    			// seven-character entry is rejected here, while one of eight passes on to the
    			// match check.
    			if(editNewPassword.getText().toString().length() < 8) {
    				MessageUtil.alertFuncFail(activity, getResources().getString(R.string.pass8char));
    			} else if(editNewPassword.getText().toString().equals(editConfirmPassword.getText().toString())) {
	    			ForgetPasswordService forgetPasswordService = new ForgetPasswordService() {
	        			public void onServiceCallback(String result) {
	        				callback(result);
	        			}
	        		};
	        		if(register == null) {
	        			register = new Register();
	        			register.setEmail("someone@mail.example");
	        		}
	        		// The new password is stored on the Register and the passcode passed
	        		// separately to forgetPassword.
	        		register.setPassword(editNewPassword.getText().toString());
	        		forgetPasswordService.forgetPassword(register, editPasscode.getText().toString());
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
    			FillPasscodeActivity.this.finish();
			}
		});
	}
	
	/**
	 * result is never read, so a failed or empty reply still shows the check-your-email message.
	 */
	public void callbackPasscode(String result){
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		
		runOnUiThread(new Runnable() {
			public void run() {
				alertDialogBuilder.setMessage(getResources().getString(R.string.PleaseCheckYourPasscodeFromEmail))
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
	
	/*Server Callback*/
	public void callback(String result){
		dataResult = result;
		Map map = HttpUtility.JSONtoMap(result);
		
		final String Message = map == null ? "Can not connect to server." : map.get("Message").toString();
		Log.d("ForgotPasswordActivity", "callback");
		// No reply takes the error branch. A reply must hold "Message" and a numeric "ResultCode".
		// Values above zero mean success, and zero or below takes the error branch.
		if(map != null && Integer.parseInt(map.get("ResultCode").toString()) > 0){
			Log.d("ForgotPasswordActivity", "callback Success");
			// The Message text serves as both token and status message, so a success reply's
			// Message becomes the stored token.
			final String token = map.get("Message").toString();
			register.setToken(token);
			register.setStatus(true);
			register.setMessageStatus(Message);
			final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

			runOnUiThread(new Runnable() {
				public void run() {
					alertDialogBuilder.setMessage(getResources().getString(R.string.ChangePasswordSuccessfully_))
							.setNegativeButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
									// OK closes the screen through the overridden finish, which
									// then sees a true status and returns the reply.
									FillPasscodeActivity.this.finish();
								}
					});
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				}
			});
		} else {
			// Failure leaves the screen open for another try, and the false status keeps finish
			// from returning the reply.
			register.setStatus(false);
			register.setMessageStatus(Message);
			Log.d("ForgotPasswordActivity", "callback fail: " + Message);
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
		// register is null when the extras held none and no action was taken. The reply is
		// attached only after a successful update.
		if(register != null && register.isStatus()) {
			resultIntent.putExtra("dataResult", dataResult);
			// As in ChangePasswordActivity, the reply travels with RESULT_CANCELED, so the
			// dataResult extra is what marks success.
			setResult(Activity.RESULT_CANCELED,resultIntent);
		}
		super.finish();
	}
	
	/**
	 * Returns a bare intent; the caller must add extras, normally a Register under "REGISTER",
	 * before starting it, since onCreate reads getExtras() without a null check.
	 */
	public static Intent createIntent(Context context) {
    	return new Intent(context, FillPasscodeActivity.class);
	}
}
