/*
 * Creates an account from an email and password. Input is checked on the device, then sent with
 * the Register handed over by LoginActivity, and the server's reply decides the result. On success
 * the Register is marked logged in and the credentials are saved to the preferences LoginActivity
 * reads. finish then returns the Register and the raw reply with RESULT_OK, so LoginActivity
 * treats the registration as a login.
 */
package com.allelio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allelio.data.Register;
import com.allelio.service.RegisterService;
import com.allelio.util.HttpUtility;
import com.allelio.util.MessageUtil;
import com.allelio.util.StaticData;

import java.util.Map;

public class RegisterActivity extends Activity {
	
	private Register register = null;
	
	private SharedPreferences loginPreferences;
	private SharedPreferences.Editor loginPrefsEditor;
	
	private String dataResult = "";
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		
		final Intent intent = getIntent();
		
		// The caller must pass extras, since getExtras() is used without a check. LoginActivity
		// always adds REGISTER; if that value is missing, register stays null until the click
		// creates one.
		register = (Register) intent.getExtras().getSerializable("REGISTER");
		
		final RelativeLayout backgroundLayout = (RelativeLayout) findViewById(R.id.background);
		backgroundLayout.setBackground(StaticData.background);
		
		final EditText editEmail = (EditText) findViewById(R.id.editEmail);
		final EditText editPassword = (EditText) findViewById(R.id.editPassword);
		final EditText editConfirmPassword = (EditText) findViewById(R.id.editConfirmPassword);
		editEmail.requestFocus();
		
		final TextView txtRegister = (TextView) findViewById(R.id.txtRegister);
		
		final Context activity = this;
		
		txtRegister.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Checks run in order: a blank field, then a password under 8 characters, then a
				// mismatch with the confirmation. Only input that passes all three is sent.
				if(editEmail.getText().toString().trim().length() == 0 ||
						editPassword.getText().toString().trim().length() == 0 ||
						editConfirmPassword.getText().toString().trim().length() == 0){
					MessageUtil.alertFuncFail(
							activity,
							getResources().getString(
									R.string.MissingusernameorPassword));
				} else {
					
					// The length counts the untrimmed text, so "abc1234" (7 characters) is refused
					// and "abcd1234" passes.
					if(editPassword.getText().toString().length() < 8) {
						MessageUtil.alertFuncFail(
								activity,
								getResources().getString(
										R.string.pass8char));
						
					} else {
						
						if(editPassword.getText().toString().equals(editConfirmPassword.getText().toString())){
							RegisterService registerService = new RegisterService(){

								@Override
								public void onServiceCallback(
										String result) {
									callback(result);
								}
								
							};

							if(register == null)
								register = new Register();
							
							// The email doubles as the username, as it does in LoginActivity.
							register.setUsername(editEmail.getText().toString());
							
							register.setEmail(editEmail.getText().toString());
							register.setPassword(editPassword.getText().toString());
							registerService.registerUser(register);
							
						} else {
							MessageUtil.alertFuncFail(
									activity,
									getResources().getString(R.string.PasswordAndConfirmPasswordMismatch));
						}
					}
				}
			}
		});
		
		final TextView txtBack = (TextView) findViewById(R.id.txtBack);
		
		txtBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	public static Intent createIntent(Context context) {
		return new Intent(context, RegisterActivity.class);
	}
	
	/**
	 * Keeps the raw reply for finish. A positive ResultCode means success, with Message as the
	 * token and the code as the UID, as in LoginActivity's own login.
	 */
	public void callback(String result) {

		dataResult = result;
		
		Map map = HttpUtility.JSONtoMap(result);
		
		String Message = map == null ? "Can not connect to server." : map.get("Message").toString();
		
		Log.d("LoginActivity", "checkLogin :" + Message);
		
		if (map != null && Integer.parseInt(map.get("ResultCode").toString()) > 0) {
			Log.d("LoginActivity", "checkLogin Success: " + map.get("Message").toString());
			
			final String token = map.get("Message").toString();
			register.setToken(token);
			register.setStatus(true);
			register.setMessageStatus(map.get("Message").toString());
			register.setUID(map.get("ResultCode").toString());
			register.setSocialType(StaticData.SocialTypeEnum.none);
			

			// Uses the same preferences file and keys that LoginActivity reads in onCreate, so its
			// login fields are filled in next time.
			loginPreferences = getSharedPreferences("loginPrefs",
					MODE_PRIVATE);
			loginPrefsEditor = loginPreferences.edit();
			loginPrefsEditor.putBoolean("saveLogin", true);
			loginPrefsEditor.putString("username", register.getUsername());
			loginPrefsEditor.putString("password", register.getPassword());
			loginPrefsEditor.commit();
			
			finish();
		} else {
			
			// Any failure, including no reply at all, shows the InvalidEmail message, while the
			// server's own Message is kept in Register.
			register.setStatus(false);
			register.setMessageStatus(Message);
			Log.d("LoginActivity", "checkRegister fail: " + Message);
			
			final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			
            runOnUiThread(new Runnable() {
                public void run() {
    				// set dialog message
    				alertDialogBuilder
    				.setMessage(getResources().getString(R.string.InvalidEmail))
    				.setNegativeButton("OK",new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog,int id) {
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
	
	@Override
	public void finish() {
		Intent resultIntent = new Intent();
		// register can still be null if Back is pressed before any registration attempt, so the
		// result falls back to RESULT_CANCELED.
		if (register != null && register.isStatus()) {
			resultIntent.putExtra("dataResult", dataResult);
			resultIntent.putExtra("register", register);
			setResult(RESULT_OK, resultIntent);
		} else {
			setResult(RESULT_CANCELED, resultIntent);
		}
		super.finish();
	}
	
}
