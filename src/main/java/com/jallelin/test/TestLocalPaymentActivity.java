/*
 * Test activity that opens LocalPaymentActivity with fixed user, product, server and reference
 * extras and waits for its result. When the result comes back, onActivityResult reads the "result"
 * extra and logs success only when that extra equals "success", ignoring case. A missing intent,
 * blank text or any other value is logged as a failure.
 */
package com.jallelin.test;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.jallelin.LocalPaymentActivity;
import com.jallelin.R;

public class TestLocalPaymentActivity extends Activity {

	/**
	 * The same code is used to start the page and to recognise its result.
	 */
	private int REQUEST_CODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_local_payment);
		Button button1 = (Button) findViewById(R.id.button1);
		button1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startPage();
			}
		});
		
	}

	private void startPage() {
		// The intent comes from LocalPaymentActivity's own factory, and the extras are added to it
		// afterwards.
		Intent intent = LocalPaymentActivity.createIntent(this);
		intent.putExtra("USER_ID", "500079");
		intent.putExtra("PRODUCT_ID", "4");
		intent.putExtra("SERVER_ID", "1");
		intent.putExtra("REFERENCE", "1");
		
		startActivityForResult(intent, REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE) {

		}
		if (resultCode == Activity.RESULT_CANCELED && requestCode == REQUEST_CODE) {

		}
		// A null intent is checked for first, because the extras are read from data below.
		if (data == null) {
			Log.d("error  ", "Don't have data return.");
		} else {
			String result = "";
			result = data.getExtras().getString("result");
			// Null, empty or whitespace-only results count as failure, the same as any value other
			// than "success".
			if (result != null && result.trim().length() > 0) {
				if (result.equalsIgnoreCase("success")) {
					Log.d("onActivityResult success", "Purchess success.");
				} else {
					Log.d("onActivityResult fail", "Purchess fail.");
				}
			} else {
				Log.d("onActivityResult fail", "Purchess fail.");
			}
		}
	}
}
