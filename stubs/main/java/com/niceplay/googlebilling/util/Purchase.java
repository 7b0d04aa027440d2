/* Stand-in for Google Play in-app billing (a billing service that cannot be had here): only the members this project calls. */
package com.niceplay.googlebilling.util;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
	private final String mItemType = "inapp";
	/**
	 * Random for each purchase here; the real class reads the order id and token from the store's
	 * JSON.
	 */
	private final String mOrderId = UUID.randomUUID().toString();
	private final String mToken = UUID.randomUUID().toString();
	private final long mPurchaseTime = System.currentTimeMillis();
	private final int mPurchaseState = 0;
	private final String mSku;
	private final String mDeveloperPayload;
	private final String mPackageName;

	Purchase(String sku, String developerPayload, String packageName) {
		mSku = sku;
		mDeveloperPayload = developerPayload;
		mPackageName = packageName;
	}

	public String getItemType() {
		return mItemType;
	}

	public String getOrderId() {
		return mOrderId;
	}

	public String getPackageName() {
		return mPackageName;
	}

	public String getSku() {
		return mSku;
	}

	public long getPurchaseTime() {
		return mPurchaseTime;
	}

	public int getPurchaseState() {
		return mPurchaseState;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public String getToken() {
		return mToken;
	}

	/** The purchase as the store's JSON. */
	public String getOriginalJson() {
		try {
			return new JSONObject().put("orderId", mOrderId).put("packageName", mPackageName).put("productId", mSku)
					.put("purchaseTime", mPurchaseTime).put("purchaseState", mPurchaseState)
					.put("developerPayload", mDeveloperPayload).put("purchaseToken", mToken).toString();
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/** The stand-in has no store key to sign with. */
	public String getSignature() {
		return "";
	}

	public String toString() {
		return "PurchaseInfo(type:" + mItemType + "):" + getOriginalJson();
	}
}
