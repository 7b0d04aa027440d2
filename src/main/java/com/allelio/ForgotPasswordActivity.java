/*
 * Starts a password reset: the entered email is stored on the Register from the "REGISTER" extra,
 * or on a new one, and sent through RequestForgetPasswordService to request a passcode. When the
 * service calls back, callbackPasscode opens FillPasscodeActivity with that Register, where the
 * reset is completed. finish attaches dataResult to the result only when the Register's status is
 * true.
 */
package com.allelio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allelio.data.Register;
import com.allelio.service.RequestForgetPasswordService;
import com.allelio.util.MessageUtil;
import com.allelio.util.StaticData;

public class ForgotPasswordActivity extends Activity {
	
	/*User Information*/
	private Register 		register = null;
	
	/*Request Code*/
	private int 			REQUEST_CODE = 2;
		
	/*Result Data*/
	private String			dataResult = "";
	
	@SuppressWarnings("serial")
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_password);
		
		/*User Information*/
		Intent intent = getIntent();
		// getExtras() must be non-null; a missing Register is created when the user first sends an
		// email.
		register = (Register) intent.getExtras().getSerializable("REGISTER");
		
		RelativeLayout backgroundLayout = (RelativeLayout)findViewById(R.id.background);

        Drawable.createFromPath(StaticData.androidPath + StaticData.backgroundFileName);
        backgroundLayout.setBackground(StaticData.background);
	    
	    /*Forgot Password*/
	    final EditText editEmail = (EditText) findViewById(R.id.editEmail);
	    
	    final Activity activity = this;
	    TextView txtSendPasscode = (TextView)findViewById(R.id.txtSendPasscode);
	    txtSendPasscode.setOnClickListener(new View.OnClickListener() {
    		@Override
			public void onClick(View v) {
    			if(editEmail.getText().toString().trim().length() == 0) {
    				MessageUtil.alertFuncFail(activity, getResources().getString(R.string.PleaseInputEmail));
    			} else {
		    		String email = editEmail.getText().toString();
		    		RequestForgetPasswordService requestForgetPasswordService = new RequestForgetPasswordService() {
		    			public void onServiceCallback(String result) {
		    				callbackPasscode(result);
		    			}
		    		};
		    		if(register == null) {
	    				register = new Register();
	    			}
		    		register.setEmail(email);
		    		requestForgetPasswordService.requestForgetPassword(register);
    			}
			}
		});
	    
	    /*Button Back*/
	    TextView txtBack = (TextView)findViewById(R.id.txtBack);
		txtBack.setOnClickListener(new View.OnClickListener() {
    		@Override
			public void onClick(View v) {
    			ForgotPasswordActivity.this.finish();
			}
		});
	}
	
	public static Intent createIntent(Context context) {
    	return new Intent(context, ForgotPasswordActivity.class);
	}
	
	/**
	 * result is not inspected, so any reply moves on to the passcode screen, tagged with
	 * REQUEST_CODE 2.
	 */
	public void callbackPasscode(String result){
		Intent intent = FillPasscodeActivity.createIntent(ForgotPasswordActivity.this);
		// Sent under "REGISTER", the key FillPasscodeActivity reads in onCreate, so the entered
		// email reaches the reset step.
		intent.putExtra("REGISTER", register);
		startActivityForResult(intent,REQUEST_CODE);
	}
	
	@Override
	public void finish() {
		Intent resultIntent = new Intent();
		// register is null until extras supply one or a send sets it.
		if(register != null && register.isStatus()) {
			resultIntent.putExtra("dataResult", dataResult);
			// Like the other screens, the reply returns with RESULT_CANCELED.
			setResult(Activity.RESULT_CANCELED,resultIntent);
		}
		super.finish();
	}
}
