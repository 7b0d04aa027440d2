/*
 * Shows the logged-in user's email on the menu screen, over the background cached in StaticData,
 * and returns the Register to the caller when closed. Play Game just closes the menu. Change
 * Password opens only for accounts whose social type is none.
 */
package com.allelio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allelio.data.Register;
import com.allelio.util.StaticData;

public class MenuActivity extends Activity {
	Register register = new Register();

	private int REQUEST_CODE = 2;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);

		final Intent intent = getIntent();

		final Context activity = this;

		final RelativeLayout backgroundLayout = (RelativeLayout) findViewById(R.id.background);

		Drawable.createFromPath(StaticData.androidPath
				+ StaticData.backgroundFileName);

		// Reuses the drawable that LoginActivity stored after its download.
		backgroundLayout.setBackground(StaticData.background);
	
		if (intent.getExtras() != null
				&& intent.getExtras().getSerializable("REGISTER") != null) {
			register = (Register) intent.getExtras()
					.getSerializable("REGISTER");
		}

		TextView txtEmail = (TextView) findViewById(R.id.txtEmail);
		txtEmail.setText(register.getEmail());

		TextView txtPlayGame = (TextView) findViewById(R.id.txtPlayGame);

		final TextView txtChangePassword = (TextView) findViewById(R.id.txtChangePassword);

		txtPlayGame.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				finish();

			}
		});

		txtChangePassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Only credential logins (social type none) open ChangePasswordActivity; a
				// facebook or null type ignores the tap.
				if (register.getSocialType() != null
						&& register.getSocialType() == StaticData.SocialTypeEnum.none) {
					final Intent intent = ChangePasswordActivity
							.createIntent(activity);
					intent.putExtra("REGISTER", register);
					startActivityForResult(intent, REQUEST_CODE);
				}
			}
		});

	}

	public static Intent createIntent(Context context) {
		return new Intent(context, MenuActivity.class);
	}

	@Override
	public void finish() {
		Intent resultIntent = new Intent();
		// A logged-in Register goes back with RESULT_OK; otherwise an empty intent is returned
		// with RESULT_CANCELED.
		if (register.isStatus()) {
			resultIntent.putExtra("register", register);
			setResult(RESULT_OK, resultIntent);
		} else {
			setResult(RESULT_CANCELED, resultIntent);
		}
		super.finish();
	}
}
