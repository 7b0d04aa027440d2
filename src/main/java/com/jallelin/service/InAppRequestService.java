/*
 * Sends a signed in-app purchase request and hands back the reply only if its signature checks
 * out. InAppRequest puts the six values and the relative API path into a form parameter list, adds
 * an MD5 HashKey, and passes the list to an anonymous HttpUtility. The reply arrives through
 * onResponseReceived and goes to the private callback, which checks the reply and then calls the
 * abstract onServiceCallback. InAppRequest returns false on every path, so callers learn the
 * outcome only through onServiceCallback.
 */
package com.jallelin.service;

import android.util.Log;

import com.jallelin.callback.ServiceCallback;
import com.jallelin.util.HttpUtility;
import com.jallelin.util.Security;
import com.jallelin.util.StaticData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public abstract class InAppRequestService implements ServiceCallback {
	/**
	 * Relative endpoint path, sent as the "url" parameter rather than as part of a full address.
	 */
	private String urlInAppRequest = "api/Wallet/InAppRequest";

	public boolean InAppRequest(int AccountID, int ProductID, int ServerID, int ItemID, double Price, long RoleID) {
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("AccountID", "" + AccountID));
			params.add(new BasicNameValuePair("ProductID", "" + ProductID));
			params.add(new BasicNameValuePair("ServerID", "" + ServerID));
			params.add(new BasicNameValuePair("ItemID", "" + ItemID));
			params.add(new BasicNameValuePair("Price", "" + Price));
			params.add(new BasicNameValuePair("RoleID", "" + RoleID));
			params.add(new BasicNameValuePair("url", urlInAppRequest));

			// Fields are joined with no separators, and RoleID is left out of the hash; for the
			// values 1, 1, 4001, 1 and 100.1 the text before the key is "1140011100.1".
			String strKey = "" + AccountID + ProductID + ServerID + ItemID + Price + StaticData.sendKey;
			String hashData = Security.MD5(strKey);
			Log.d("InAppRequest hashData", hashData);
			params.add(new BasicNameValuePair("HashKey", hashData));

			HttpUtility httpUtil = new HttpUtility() {

				@Override
				public void onResponseReceived(String result) {
					callback(result);
				}
			};
			// The reply comes back through the overridden onResponseReceived, not through this
			// call's return.
			httpUtil.execute(params);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Receives the raw reply text; the JSON fields Message and ResultCode both have to be present
	 * for the check below.
	 */
	private void callback(String result) {
		Log.d("", result);
		Map map = HttpUtility.JSONtoMap(result);
		String hashKey = map.get("Message").toString();
		String orderId = map.get("ResultCode").toString();

		// The response is accepted only if Message is the hash of ResultCode with the receive key
		if (orderId != null) {
			String strKey = orderId + StaticData.receiveKey;
			String hashData = Security.MD5(strKey);
			boolean pass = hashKey.equalsIgnoreCase(hashData);
			if (pass) {
				// On a match the whole raw reply is passed on, not only the ResultCode value.
				onServiceCallback(result);
			} else {
				onServiceCallback("error");
			}
		} else {
			onServiceCallback("error");
		}
	}
}
