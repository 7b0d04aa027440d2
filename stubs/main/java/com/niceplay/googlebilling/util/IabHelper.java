/* Stand-in for Google Play in-app billing (a billing service that cannot be had here): only the members this project calls. */
package com.niceplay.googlebilling.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Setup succeeds and the inventory holds the purchases not yet consumed. A purchase flow answers
 * unpaid (a failed IabResult and no Purchase) unless a test's own call to setPaid(true) says
 * otherwise; then it hands back a Purchase of that sku with the developer payload it was given.
 */
public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	private static boolean paid = false;

	private final Map<String, Purchase> owned = new HashMap<String, Purchase>();
	private boolean debugLog = false;
	private String debugTag = "IabHelper";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/**
	 * Ignores both arguments; the helper it imitates keeps the key to verify purchase signatures.
	 */
	public IabHelper(Context ctx, String base64PublicKey) {
	}

	/** For tests only: whether the purchase flow answers paid. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public void enableDebugLogging(boolean enable, String tag) {
		debugLog = enable;
		debugTag = tag;
	}

	public void enableDebugLogging(boolean enable) {
		debugLog = enable;
	}

	/**
	 * Answers at once on the caller's thread; the real helper answers after the billing service
	 * connects.
	 */
	public void startSetup(OnIabSetupFinishedListener listener) {
		logDebug("Starting in-app billing setup.");
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
				new Inventory(owned));
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
			String extraData) {
		logDebug("Launching purchase flow for " + sku + ", request code " + requestCode);
		if (!paid) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Purchase not paid."), null);
			return;
		}
		Purchase purchase = new Purchase(sku, extraData, act.getPackageName());
		owned.put(sku, purchase);
		listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
	}

	/** The purchase flow answers at once, so no request waits for an activity result. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		logDebug("handleActivityResult(" + requestCode + ", " + resultCode + "): no purchase in progress.");
		return false;
	}

	/**
	 * Calls the listener before returning; the real helper consumes on a background thread and
	 * reports on the main thread.
	 */
	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		if (owned.remove(purchase.getSku()) != null) {
			listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
		} else {
			listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku()));
		}
	}

	public void dispose() {
		owned.clear();
	}

	private void logDebug(String msg) {
		if (debugLog) {
			Log.d(debugTag, msg);
		}
	}
}
