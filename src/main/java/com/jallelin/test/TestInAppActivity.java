/*
 * Test activity that sets up Google Play billing and runs a two-step server purchase flow.
 * onCreate creates the IabHelper and starts its setup; the listener records the outcome in
 * isSetup, and that flag later decides whether onActivityResult and onDestroy use the helper. The
 * consume button sends fixed test values through InAppRequestService. The reply from that service
 * goes to callback, which uses the reply's ResultCode as the order number and sends it, with every
 * other field set to "1", through InAppUpdateForPlayStoreService. That second reply ends in
 * callbackUpdate.
 */
package com.jallelin.test;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.jallelin.R;
import com.jallelin.service.InAppRequestService;
import com.jallelin.service.InAppUpdateForPlayStoreService;
import com.jallelin.util.HttpUtility;
import com.niceplay.googlebilling.util.IabHelper;
import com.niceplay.googlebilling.util.IabResult;
import com.niceplay.googlebilling.util.Purchase;

import java.util.Map;

public class TestInAppActivity extends Activity
{
	/**
	 * False until the setup listener reports success; it is also set to false when startSetup
	 * throws.
	 */
	private boolean isSetup;
	private String tag;
	private final String base64PublicKey = "YOUR_BASE64_PUBLIC_KEY", productID = "android.test.purchased";
	private Context context;
	private IabHelper mHelper;

	private Button btnQuery, btnPurchase, btnConsume;

	private Purchase purchaseOwned;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		context = getApplicationContext();
		tag = "in_app_billing_ex2";

		// Created once per onCreate, and set to null in onDestroy.
		mHelper = new IabHelper(context, base64PublicKey);
		mHelper.enableDebugLogging(true, tag);

		btnQuery = (Button) findViewById(R.id.btnQuery);
		btnPurchase = (Button) findViewById(R.id.btnPurchase);

		btnConsume = (Button) findViewById(R.id.btnConsume);

		try
		{
			// The listener below reports the outcome and is the only place where isSetup can
			// become true.
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
			{
				public void onIabSetupFinished(IabResult result)
				{
					boolean blnSuccess = result.isSuccess();
					boolean blnFail = result.isFailure();
					isSetup = blnSuccess;

					Toast.makeText(context, "mHelper.startSetup() - blnSuccess return " + String.valueOf(blnSuccess), Toast.LENGTH_SHORT).show();
					Toast.makeText(context, "mHelper.startSetup() - blnFail return " + String.valueOf(blnFail), Toast.LENGTH_SHORT).show();

					Log.i(tag, "mHelper.startSetup() ...");
					Log.i(tag, "\t- blnSuccess return " + String.valueOf(blnSuccess));
					Log.i(tag, "\t- blnFail return " + String.valueOf(blnFail));
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();

			isSetup = false;

			Toast.makeText(context, "mHelper.startSetup() - fail!", Toast.LENGTH_SHORT).show();
			Log.w(tag, "mHelper.startSetup() - fail!");
		}

		btnConsume.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// A new anonymous service is made on each click, and its verified reply is routed
				// into this activity's callback.
				InAppRequestService inAppRequestService = new InAppRequestService()
				{
					@Override
					public void onServiceCallback(String result) {
						callback(result);
					}
				};
				// AccountID, ProductID, ServerID, ItemID, Price, RoleID
				inAppRequestService.InAppRequest(1, 1, 4001, 1, 100.1, 1);
			}
		});
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The helper is asked only after a successful setup; if it takes the result, the method
		// returns early so super never sees it.
		if (isSetup)
		{
			boolean blnResult = mHelper.handleActivityResult(requestCode, resultCode, data);

			Toast.makeText(context, "onActivityResult() - mHelper.handleActivityResult() = " + blnResult, Toast.LENGTH_SHORT).show();

			Log.i(tag, "onActivityResult() - mHelper.handleActivityResult() = " + blnResult);

			if (blnResult)
			{
				return;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	protected void onDestroy()
	{
		// dispose is called only when setup succeeded, but the field is cleared in either case.
		if (isSetup)
		{
			mHelper.dispose();
		}

		mHelper = null;

		super.onDestroy();
	}
	
	/**
	 * Receives either the verified server reply or the literal "error" from InAppRequestService.
	 */
	protected void callback(String result) {
		Log.d("callback", "" + result);
		Log.d("callback", "" + result);

		Map map = HttpUtility.JSONtoMap(result);
		String hashKey = map.get("Message").toString();
		// ResultCode, the value the hash check covered, becomes the OrderNumber sent in the update
		// request.
		String orderId = map.get("ResultCode").toString();
		
		String OrderNumber = orderId;
		// Every field except OrderNumber is the fixed text "1".
		String ItemType = "1";
		String GoogleOrderID = "1";
		String OriginalJson = "1";
		String PackageName = "1";

		String PurchaseState = "1";
		String PurchaseTime = "1";

		String Signature = "1";
		String SKU = "1";

		String GoogleToken = "1";
		
		InAppUpdateForPlayStoreService updateForPlayStoreService = new InAppUpdateForPlayStoreService() {
			
			@Override
			public void onServiceCallback(String result) {
				callbackUpdate(result);
			}
		};
		updateForPlayStoreService.InAppUpdateForPlayStore(OrderNumber, ItemType, GoogleOrderID, OriginalJson, PackageName, PurchaseState, PurchaseTime, Signature, SKU, GoogleToken);
	}
	
	/**
	 * Takes the raw reply from InAppUpdateForPlayStoreService, which needs a Result field in its
	 * JSON.
	 */
	protected void callbackUpdate(String result) {
		Log.d("callbackUpdate", "" + result);
		Map map = HttpUtility.JSONtoMap(result);
		String token = map.get("Result").toString();
		if(token.equalsIgnoreCase("true")){
			
		}
	}
}
