/*
 * Reports the details of a Play Store purchase to the server and passes the server's reply
 * straight back. InAppUpdateForPlayStore puts ten string fields and the relative API path into a
 * form parameter list and sends it through an anonymous HttpUtility; no hash key is added. When
 * the reply arrives, its JSON Message field is read only for logging, and the raw text goes
 * unchanged through callback to the abstract onServiceCallback. The method returns false on every
 * path, so the result is known only through that callback.
 */
package com.jallelin.service;

import android.util.Log;

import com.jallelin.callback.ServiceCallback;
import com.jallelin.util.HttpUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public abstract class InAppUpdateForPlayStoreService  implements ServiceCallback {
	
	/**
	 * Relative endpoint path, sent as the "url" parameter.
	 */
	private String urlInAppUpdateForPlayStore = "api/Wallet/InAppUpdateForPlayStore";
	public boolean InAppUpdateForPlayStore(String OrderNumber, String ItemType, String GoogleOrderID, String OriginalJson,
			String PackageName, String PurchaseState, String PurchaseTime, String Signature, String SKU,
			String GoogleToken) {
		
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			// Because of the "" + concatenation, a null argument is sent as the text "null" rather
			// than being left out.
			params.add(new BasicNameValuePair("OrderNumber", "" + OrderNumber));
			params.add(new BasicNameValuePair("ItemType", "" + ItemType));
			params.add(new BasicNameValuePair("GoogleOrderID", "" + GoogleOrderID));
			params.add(new BasicNameValuePair("OriginalJson", "" + OriginalJson));
			params.add(new BasicNameValuePair("PackageName", "" + PackageName));
			
			params.add(new BasicNameValuePair("PurchaseState", "" + PurchaseState));
			params.add(new BasicNameValuePair("PurchaseTime", "" + PurchaseTime));
			params.add(new BasicNameValuePair("Signature", "" + Signature));
			params.add(new BasicNameValuePair("SKU", "" + SKU));
			params.add(new BasicNameValuePair("GoogleToken", "" + GoogleToken));
			
			params.add(new BasicNameValuePair("url", urlInAppUpdateForPlayStore));
			
			HttpUtility httpUtil = new HttpUtility() {
				
				@Override
				public void onResponseReceived(String result) {
					// The reply must parse as JSON with a Message field before it is forwarded.
					Map map = HttpUtility.JSONtoMap(result);
					String token = map.get("Message").toString();
					Log.d("InAppUpdateForPlayStoreService", "InAppUpdateForPlayStoreService "+token);
					callback(result);
				}
			};
			httpUtil.execute(params);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}
	
	private void callback(String result){
		// Passes the reply on without checking any signature.
		onServiceCallback(result);
	}
}
