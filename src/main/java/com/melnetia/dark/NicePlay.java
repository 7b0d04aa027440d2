/*
 * Bridges a Cocos2d-x game to native login and payment flows. Static methods called by the game
 * start Android activities or Google Play in-app billing, and results go back to the game through
 * the native callbacks initCallBackJL and loginCallBack9s. Every method relies on the shared
 * activity stcontext, so setContext must run first. A payment request is routed by its payId
 * either to a local payment activity or to the billing chain. That chain runs as nested
 * asynchronous listeners sharing mHelper: setup, inventory query, server order request, purchase
 * flow, server receipt check, then consumption.
 */
package com.melnetia.dark;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import cn.torletia.darkage.thai.R;

import com.allelio.LoginActivity;
import com.allelio.data.Register;
import com.niceplay.googlebilling.util.IabHelper;
import com.niceplay.googlebilling.util.IabResult;
import com.niceplay.googlebilling.util.Inventory;
import com.niceplay.googlebilling.util.Purchase;
import com.jallelin.LocalPaymentActivity;
import com.jallelin.service.InAppRequestService;
import com.jallelin.service.InAppUpdateForPlayStoreService;
import com.jallelin.util.HttpUtility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class NicePlay {
	/**
	 * These callbacks are instance methods implemented on the native side, so each static caller
	 * creates a throwaway NicePlay just to invoke one.
	 */
	public native void initCallBackJL(String resultCode, String resultMessage);
	public native void loginCallBack9s(String resultCode, String resultInfo);

	/**
	 * Every intent, dialog, asset read and billing call uses this activity, and it stays null
	 * until setContext runs.
	 */
	public static Cocos2dxActivity stcontext = null; 
	/**
	 * Nothing in this class assigns it; getClientVersion only reads it.
	 */
	public static String mVersion;
	/**
	 * Login results return to the activity under request code 1, while local payment results use
	 * 1002 (MYCARD_CODE), so the two can be told apart.
	 */
	static int REQUEST_CODE = 1;
	static int MYCARD_CODE = 1002;
	static Register register = new Register();

	/**
	 * Each payGoogle call replaces this helper, and every billing listener plus onGoogleCallback
	 * reads the current one.
	 */
	private static IabHelper mHelper;
	private static String mType;
	/**
	 * Both values are filled from the server's order reply just before the purchase flow starts,
	 * and mTradeId becomes that purchase's developer payload.
	 */
	private static String mhashKey;
	private static String mTradeId;




	/**
	 * Must run before any other method here, since they all dereference stcontext.
	 */
	public static void setContext(Cocos2dxActivity context_)
	{
		Log.v("dark", "9splay......setContext");
		stcontext = context_;
	}








	/**
	 * Compresses the icon drawable as a PNG at quality 100 and returns it as Base64 with line
	 * breaks (Base64.DEFAULT). Any exception, such as a null bitmap, ends in a null return.
	 */
	public static String imgToBase64(String imgPath)
	{
		Bitmap bitmap = BitmapFactory.decodeResource(stcontext.getResources(),R.drawable.icon );
		ByteArrayOutputStream baos = null;
		try
		{
			baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			baos.flush();
			baos.close();
			byte[] bitmapBytes = baos.toByteArray();
			String base64 = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
			return base64;
		}
		catch (Exception e)
		{
		}
		finally
		{
			try
			{
				baos.flush();
				baos.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return null;
	}
	private static Bitmap readBitmap(String imgPath)
	{
		Bitmap bm = null;
		try
		{
			AssetManager am = stcontext.getAssets();
			InputStream is = am.open(imgPath);
			bm = BitmapFactory.decodeStream(is);
		}
		catch(Exception e)
		{
			return null;
		}
		return bm;
	}



	/**
	 * Reports success with code "0" to the game straight away, with no other setup.
	 */
	public static void init(){
		NicePlay instance = new NicePlay();
		instance.initCallBackJL("0", "code:0");

	}

	/**
	 * Passes the shared Register and product id "4" to LoginActivity, and the result arrives in
	 * the activity's onActivityResult under REQUEST_CODE.
	 */
	public static  void login() {
		Intent intent = LoginActivity.createIntent(stcontext);
		intent.putExtra("REGISTER", register);
		intent.putExtra("PRODUCT_ID", "4");
		stcontext.startActivityForResult(intent, REQUEST_CODE);
	}
	/**
	 * Packs the fixed pid 67, code "0", uid and token into JSON such as
	 * {"pid":67,"code":"0","userName":"u1","token":"t1"} and hands it to loginCallBack9s with
	 * result "0". A JSONException is only printed, so in that case the game gets no callback.
	 */
	public static void onlogin(String uid, String token ){

		int pid = 67;
		String strCode = "0";
		try {
			JSONObject jsonLogin = new JSONObject();
			jsonLogin.put("pid", pid);
			jsonLogin.put("code", strCode);
			jsonLogin.put("userName", uid);
			jsonLogin.put("token", token);
			NicePlay instance = new NicePlay();
			instance.loginCallBack9s("0", jsonLogin.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}



	}

	/**
	 * Only type 3 has a branch, and it just logs, so every other type is a no-op.
	 */
	public static void fun9sSociety(int ntype , final String info){
		switch (ntype){
			case 3:
				Log.v("dark", "9splay  fun9sSociety ......xxxx");
		}
	}

    /**
     * Used as the single error sink for the billing chain, and it logs without notifying the game.
     */
    public static void complain(String message) {
		Log.e("niceplay","**** TrivialDrive Error: " + message);
	}



	/**
	 * Sends every field of a completed purchase to the server, using the developer payload as the
	 * order number, and shows the server's verdict in a dialog.
	 */
	private static void verifyReceipt(Purchase purchase){
		Log.e("niceplay","**** verifyReceipt : ");

		InAppUpdateForPlayStoreService inAppUpdateForPlayStoreService = new InAppUpdateForPlayStoreService() {
			@Override
			public void onServiceCallback(String callbackStr)
			{
				Log.d("callbackUpdate", "" + callbackStr);
				// The reply must contain Result and Data keys, because a missing key makes
				// toString throw inside this callback.
				Map<String, Object> nicePlayOrderResult = HttpUtility.JSONtoMap(callbackStr);
				String Result = nicePlayOrderResult.get("Result").toString();
				String Data = nicePlayOrderResult.get("Data").toString();

				ArrayList<Map<String, String>> inappData = HttpUtility.JSONtoMapArray(Data);
				// Success needs Result equal to "true" in any case and at least one Data entry;
				// only the first entry's Price is shown.
				if (Result.equalsIgnoreCase("true") && inappData.size() > 0) {
					// Successful Message.
					final String price = inappData.get(0).get("Price").toString();
					final String TimeStamp = inappData.get(0).get("TimeStamp").toString();
					final String OrderNumber = inappData.get(0).get("OrderNumber").toString();

					// The dialog is built through runOnUiThread because dialogs must be created
					// and shown on the UI thread.
					stcontext.runOnUiThread(new Runnable() {
						public void run() {
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(stcontext);
							alertDialogBuilder.setMessage("Success. Item price is : " + price)
									.setNegativeButton("OK", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});
							AlertDialog alertDialog = alertDialogBuilder.create();
							alertDialog.show();
						}
					});
				} else {
					stcontext.runOnUiThread(new Runnable() {
						public void run() {
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(stcontext);
							alertDialogBuilder.setMessage("fail").setNegativeButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});
							AlertDialog alertDialog = alertDialogBuilder.create();
							alertDialog.show();
						}
					});
				}
			}
		};
		String OrderNumber =purchase.getDeveloperPayload();

		inAppUpdateForPlayStoreService.InAppUpdateForPlayStore(
				OrderNumber,
				purchase.getItemType(),
				purchase.getOrderId(),
				purchase.getOriginalJson(),
				purchase.getPackageName(),
				String.valueOf(purchase.getPurchaseState()),
				String.valueOf(purchase.getPurchaseTime()),
				purchase.getSignature(),
				purchase.getSku(),
				purchase.getToken());

	}
	static boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();
		return true;
	}


	/**
	 * Creates a fresh helper and declares the listeners innermost first, because each later
	 * listener refers to an earlier one. Only startSetup at the end starts the chain.
	 */
	public static void payGoogle(final String payInfo ){
		String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAn06gFkfJ+sOzYZZf3wdlRIxY8OwF/pkyyoO8Yn80FlcR1fINHJyytvfAhwPSvXSFn6TiMB7w9QhdOcUtuK/0fSitk8x+QEuUvoy5R3Y6cRpH/gMml4TBPsxoAYHikQYNZqNc+EoVqaT2m2GJzMGHCf12GKoX50iwEXBnOQksAcuWILfnXK4A0KSIynFhhaEF3IXjRZNJnKc4DOCfo+h13nBfCg1DQdvAbCTNLzMF+sLAVbAxn6qypgblfoNmtS+9iySS1RDfna3IIjf6GGFd9RxcP7TXuh8V+ho5vaYoW85g6VTHMFuUeOg3nIfUzC46Y1gLlzXx1kLwhertv34GZQIDAQAB";
		mHelper = new IabHelper(stcontext, base64EncodedPublicKey);
		// A failed consumption is only reported through complain, and the game is told nothing
		// either way.
		final  IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
			public void onConsumeFinished(Purchase purchase, IabResult result) {
				Log.d("thai_goldensoft", "Consumption finished. Purchase: " + purchase + ", result: " + result);
				if (mHelper == null) return;
				if (!result.isSuccess()) {
					complain("Error while consuming: " + result);
				}
				Log.d("thai_goldensoft", "End consumption flow.");
			}
		};
		// After a successful purchase it asks the server to verify the receipt and consumes the
		// item, so the same sku can be bought again.
		final  IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
			@Override
			public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
				Log.d("thai_goldensoft", "Purchase finished: " + result + ", purchase: " + purchase);
				if(mHelper == null) return;

				if (result.isFailure()) {
					complain("Error purchasing: " + result);

				}
				else if (!verifyDeveloperPayload(purchase)) {
					complain("Error purchasing. Authenticity verification failed.");

				}
				else {
					Log.d("thai_goldensoft", "Purchase successful.");
					verifyReceipt(purchase);
					mHelper.consumeAsync(purchase, mConsumeFinishedListener);
				}
			}
		};
		// Reads orderId, zoneId, account, payId, roleId, ext and money from payInfo. A missing key
		// throws JSONException, which is printed and stops the purchase before any order request
		// is sent.
		final IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
			@Override
			public void onQueryInventoryFinished(IabResult result,Inventory inventory) {
				Log.d("thai_goldensoft", "Query inventory finished.");
				try {
					JSONObject jsonPay = new JSONObject(payInfo);
					String strOrderId = jsonPay.getString("orderId");
					String strZoneId = jsonPay.getString("zoneId");
					String straccount = jsonPay.getString("account");
					String strpayId = jsonPay.getString("payId");
					String strRoleId = jsonPay.getString("roleId");
					String strext = jsonPay.getString("ext");
					String strmoney = jsonPay.getString("money");
					String strSku =strpayId;
					int nPay = Integer.valueOf(strSku);
					// Maps payId to the store sku, and any id outside the listed cases falls back
					// to "15001".
					switch ( nPay )
					{
						case 15001:
							strSku = "15001";
							break;
						case 15002:
							strSku = "15002";
							break;
						case 15003:
							strSku = "15003";
							break;
						case 15004:
							strSku = "15004";
							break;
						case 15005:
							strSku = "15005";
							break;
						case 15006:
							strSku = "15006";
							break;
						case 15007:
							strSku = "15007";
							break;
						case 15008:
							strSku = "15008";
							break;
						case 15009:
							strSku = "15011";
							break;
						case 15010:
							strSku = "15010";
							break;
						default:
							strSku = "15001";
							break;
					}
					Log.d("thai_goldensoft", "Query inventory was successful.");
					JSONObject jsontrol = new JSONObject();
					jsontrol.put("orderId", strOrderId);
					jsontrol.put("ext", strext);
					toHexString(jsontrol.toString());
					if (mHelper == null) return;

					// Is it a failure?
					if (result.isFailure()) {
						complain("Failed to query inventory: " + result);
					} else {
						// Consume a pending purchase of this product, if any.
						Purchase gasPurchase = inventory.getPurchase(strSku);

						if (gasPurchase != null && verifyDeveloperPayload(gasPurchase)) {
							Log.d("thai_goldensoft", "We have gas. Consuming it.");
							mHelper.consumeAsync(inventory.getPurchase(strSku), mConsumeFinishedListener);
						}
					}

					final String sku = strSku;

					InAppRequestService inAppRequestService = new InAppRequestService() {
						@Override
						public void onServiceCallback(String callbackStr)
						{
							Log.d("callback", ""+callbackStr);
							Map<String, Object> nicePlayOrderResult = HttpUtility.JSONtoMap(callbackStr);
							mhashKey = nicePlayOrderResult.get("Message").toString();
							mTradeId= nicePlayOrderResult.get("ResultCode").toString();
							// The order reply supplies the trade id used as developer payload, and
							// the purchase result comes back through onGoogleCallback.
							mHelper.launchPurchaseFlow(stcontext, sku, 10001,
									mPurchaseFinishedListener, mTradeId );
						}
					};
					// account, roleId and zoneId must be decimal integers, or parseInt throws
					// NumberFormatException, which this catch block does not handle.
					int AccId = Integer.parseInt( straccount);
					int ProdId = 4;
					long RolId =  Integer.parseInt(strRoleId);
					int ServId = Integer.parseInt( strZoneId);
					int ItemId = nPay;
					// Money is divided by 10000, so "990000" becomes a Price of 99.0.
					double Price = Double.parseDouble(strmoney)/10000;
					inAppRequestService.InAppRequest( AccId,  ProdId,  ServId, ItemId,  Price,  RolId);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		mHelper.enableDebugLogging(true);
		Log.d("thai_goldensoft", "Starting setup.");
		// The inventory query runs only after setup succeeds, and a failed setup ends the flow
		// with just a log entry.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d("thai_goldensoft", "Setup finished.");
				if (!result.isSuccess()) {
					complain("Problem setting up in-app billing: " + result);
					return;
				}
				if (mHelper == null) return;
				Log.d("thai_goldensoft", "Setup successful. Querying inventory.");
				mHelper.queryInventoryAsync(mGotInventoryListener);
			}
		});
	}
	/**
	 * Needs payGoogle to have run first, because otherwise mHelper is null. It reports every
	 * result as handled, whatever the request code.
	 */
	public static boolean onGoogleCallback(int requestCode, int resultCode,Intent data){
		mHelper.handleActivityResult(requestCode, resultCode, data);
		return  true ;
	}
	protected void callback(String message) {
		Log.d("callback", ""+message);
		Map<String, Object> nicePlayOrderResult = HttpUtility.JSONtoMap(message);
		String Message = nicePlayOrderResult.get("Message").toString();
		String ResultCode = nicePlayOrderResult.get("ResultCode").toString();
	}
	/**
	 * payIds strictly between 15100 and 15200 (15101 to 15199) go to payMyCard, and all others go
	 * to payGoogle. For example, 15150 opens the local payment activity, while 15005 starts
	 * billing.
	 */
	public static void payFor9sPlay(String strinfo){
		try {
			JSONObject jsonPay = new JSONObject(strinfo);
			String strpayId = jsonPay.getString("payId");
			int ntype = Integer.valueOf(strpayId);
			if(ntype < 15200  && ntype > 15100)
			{
				payMyCard(strinfo);
			}
			else
			{
				payGoogle(strinfo);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d("niceplayfb","error: "+strinfo);
	}


	/**
	 * Starts LocalPaymentActivity with the account, zone and role from the JSON plus the fixed
	 * product id "4" and reference "2". The result returns under MYCARD_CODE.
	 */
	public static void payMyCard(String strinfo) {


		try {
			JSONObject jsonPay = new JSONObject(strinfo);
			String strZoneId = jsonPay.getString("zoneId");
			String strRoleId= jsonPay.getString("roleId");
			String straccount = jsonPay.getString("account");
			String strPid = "4";
			String strProduct = "2";
			Intent intent = LocalPaymentActivity.createIntent(stcontext);
			intent.putExtra("USER_ID", straccount);
			intent.putExtra("PRODUCT_ID", strPid);
			intent.putExtra("SERVER_ID", strZoneId);
			intent.putExtra("REFERENCE", strProduct);
			intent.putExtra("ROLE_ID", strRoleId);
			stcontext.startActivityForResult(intent, MYCARD_CODE);
		} catch (JSONException e) {
			e.printStackTrace();
		}


	}
	public static void submitRoleData( String strinfo){



	}
	public static void cpi9splay( String strinfo){
		try {
			JSONObject jsonPay = new JSONObject(strinfo);
			String strZoneId = jsonPay.getString("zoneId");
			String strRoleId= jsonPay.getString("roleId");


		} catch (JSONException e) {
			e.printStackTrace();
		}




	}
	/**
	 * Joins the hex value of each UTF-16 char without padding or separators, so "A\n" becomes
	 * "41a", and the output cannot always be split back into characters.
	 */
	public static String toHexString(String s)
	{
		String str="";
		for (int i=0;i<s.length();i++)
		{
			int ch = s.charAt(i);
			String s4 = Integer.toHexString(ch);
			str = str + s4;
		}
		return str;
	}
	public static  String getClientVersion()
	{
		return mVersion;
	}

}
