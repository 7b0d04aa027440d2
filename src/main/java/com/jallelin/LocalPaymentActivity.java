/*
 * Shows the payment details it was given and, on Pay, posts them to the wallet's local payment
 * path. The reply, handled on the UI thread, decides the result extra and closes the screen. Back
 * closes the screen without setting a result, so the caller gets RESULT_CANCELED and no extra.
 */
package com.jallelin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allelio.util.StaticData;
import com.jallelin.util.HttpUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Pays one item through the local payment provider. Callers pass USER_ID, PRODUCT_ID, SERVER_ID,
 * REFERENCE and ROLE_ID, and read back the extra "result": "success" when paid, else "fail".
 */
public class LocalPaymentActivity extends Activity {

	/**
	 * Sent as the "url" pair, so HttpUtility appends it to StaticData.domain and leaves it out of
	 * the body.
	 */
	private String urlLocalPayment = "api/Wallet/LocalPayment";

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_payment);

		final Intent intent = getIntent();
		// A missing extra is null: it shows as "null" in the info text and goes out as an empty
		// value.
		final String userId = intent.getStringExtra("USER_ID");
		final String productId = intent.getStringExtra("PRODUCT_ID");
		final String serverId = intent.getStringExtra("SERVER_ID");
		final String reference = intent.getStringExtra("REFERENCE");
		final String roleId = intent.getStringExtra("ROLE_ID");

		RelativeLayout backgroundLayout = (RelativeLayout) findViewById(R.id.background);
		// Shares the one StaticData.background object with the login screens.
		backgroundLayout.setBackground(StaticData.background);

		TextView txtPaymentInfo = (TextView) findViewById(R.id.txtPaymentInfo);
		txtPaymentInfo.setText("User: " + userId + "\nProduct: " + productId + "\nServer: " + serverId
				+ "\nReference: " + reference + "\nRole: " + roleId);

		TextView txtPay = (TextView) findViewById(R.id.txtPay);
		txtPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("UserID", userId));
				params.add(new BasicNameValuePair("ProductID", productId));
				params.add(new BasicNameValuePair("ServerID", serverId));
				params.add(new BasicNameValuePair("Reference", reference));
				params.add(new BasicNameValuePair("RoleID", roleId));
				params.add(new BasicNameValuePair("url", urlLocalPayment));
				// A new task is made on each click, since an AsyncTask runs only once; each click
				// sends another request.
				HttpUtility httpUtil = new HttpUtility() {
					@Override
					public void onResponseReceived(String result) {
						callback(result);
					}
				};
				httpUtil.execute(params);
			}
		});

		TextView txtBack = (TextView) findViewById(R.id.txtBack);
		txtBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LocalPaymentActivity.this.finish();
			}
		});
	}

	/**
	 * Callers still have to add the five extras before starting the activity.
	 */
	public static Intent createIntent(Context context) {
		return new Intent(context, LocalPaymentActivity.class);
	}

	/*Server Callback*/
	public void callback(String result) {
		Map map = HttpUtility.JSONtoMap(result);
		Intent resultIntent = new Intent();
		// Example: {"ResultCode":2} parses to 2 and counts as paid. A code of 0, a negative code,
		// or no reply (map null) counts as failed.
		if (map != null && Integer.parseInt(map.get("ResultCode").toString()) > 0) {
			resultIntent.putExtra("result", "success");
			setResult(RESULT_OK, resultIntent);
		} else {
			resultIntent.putExtra("result", "fail");
			setResult(RESULT_CANCELED, resultIntent);
		}
		// Either way, the screen closes right after the first reply.
		finish();
	}
}
