/*
 * Calls NicePlay's static entry points from a running AppActivity: Google Play purchases through
 * IabHelper, pay ids that open LocalPaymentActivity instead, the activity-result hook, the icon
 * and hex helpers, and hooks that only log or parse. startGame clears what the game started on
 * launch, so getNextStartedActivity later sees only the activities a test caused. Results are
 * found in ShadowLog. payUnpaid clears the log, pays, and idles until a niceplay entry holding
 * "Error" appears.
 */
package com.melnetia.dark;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.jallelin.LocalPaymentActivity;
import com.niceplay.googlebilling.util.IabHelper;

import cn.torletia.darkage.thai.AppActivity;
import cn.torletia.darkage.thai.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import stubs.Host;
import stubs.HostedTest;

public class NicePlayTest extends HostedTest {
	private AppActivity game;

	@Before
	public void startGame() {
		game = Robolectric.buildActivity(AppActivity.class).setup().get();
		shadowOf(game).clearNextStartedActivities();
	}

	private static String payInfo(String payId) {
		return "{\"orderId\":\"o1\",\"zoneId\":\"2\",\"account\":\"1\",\"payId\":\"" + payId
				+ "\",\"roleId\":\"7\",\"ext\":\"x\",\"money\":\"300000\"}";
	}

	/**
	 * Returns the first message under tag that contains part, or null when none does.
	 */
	private static String logged(String tag, String part) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.contains(part)) {
				return item.msg;
			}
		}
		return null;
	}

	/** Pays with Google Play and waits for complain(), the end of an unpaid purchase. */
	private static String payUnpaid(String payId) {
		ShadowLog.clear();
		NicePlay.payFor9sPlay(payInfo(payId));
		Host.idleUntil(() -> logged("niceplay", "Error") != null);
		return ShadowLog.getLogsForTag("niceplay").get(0).msg;
	}

	@Test
	public void anUnpaidGooglePurchaseEndsInComplain() {
		// Response 1 and its text are IabHelper's unpaid answer, as printed by IabResult.toString.
		assertEquals("**** TrivialDrive Error: Error purchasing: IabResult: Purchase not paid. (response: 1)", payUnpaid("15003"));
	}

	@Test
	public void aPaidGooglePurchaseIsReportedThenConsumed() {
		// HostedTest sets paid back to false before each test, so this holds only for this test.
		IabHelper.setPaid(true);
		NicePlay.payFor9sPlay(payInfo("15003"));
		Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Success. Item price is : 30.0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The consume succeeds because the paid purchase flow put sku 15003 among the helper's
		// owned purchases.
		assertTrue(logged("thai_goldensoft", "Consumption finished").contains("Successful consume of sku 15003"));
	}

	@Test
	public void payIdsInsideTheMyCardRangeOpenLocalPayment() {
		// The ends 15100 and 15200 stay with Google Play and start no activity. 15101 and 15199,
		// just inside them, open LocalPaymentActivity with MYCARD_CODE.
		for (String payId : new String[] { "15100", "15200" }) {
			payUnpaid(payId);
			assertNull(shadowOf(game).getNextStartedActivity());
		}
		for (String payId : new String[] { "15101", "15199" }) {
			NicePlay.payFor9sPlay(payInfo(payId));
			ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
			assertEquals(NicePlay.MYCARD_CODE, started.requestCode);
			assertEquals(LocalPaymentActivity.class.getName(), started.intent.getComponent().getClassName());
			Intent intent = started.intent;
			// Joining the five extras checks them all in one assertion. The values 1, 2 and 7 are
			// payInfo's account, zoneId and roleId.
			assertEquals("1 4 2 2 7", intent.getStringExtra("USER_ID") + " " + intent.getStringExtra("PRODUCT_ID") + " "
					+ intent.getStringExtra("SERVER_ID") + " " + intent.getStringExtra("REFERENCE") + " " + intent.getStringExtra("ROLE_ID"));
			shadowOf(game).receiveResult(intent, RESULT_CANCELED, new Intent().putExtra("result", "fail"));
		}
	}

	@Test
	public void onGoogleCallbackHandsTheResultToTheBillingHelper() {
		payUnpaid("15003");
		assertTrue(NicePlay.onGoogleCallback(10001, RESULT_OK, null));
		// RESULT_OK is -1, so the helper logs the request code followed by -1.
		assertTrue(logged("IabHelper", "handleActivityResult(10001, -1)") != null);
	}

	@Test
	public void imgToBase64GivesTheIconAsPngAndToHexStringTheCharacterCodes() {
		byte[] png = Base64.decode(NicePlay.imgToBase64("icon.png"), Base64.DEFAULT);
		// A PNG file starts with the byte 0x89 and then the letters PNG, so bytes 1 to 3 show the
		// format.
		assertEquals("PNG", new String(png, 1, 3));
		Bitmap icon = BitmapFactory.decodeResource(game.getResources(), R.drawable.icon);
		assertTrue(icon.sameAs(BitmapFactory.decodeByteArray(png, 0, png.length)));
		// Each char becomes its two-digit hex code with no separator: A is 41, z is 7a, a space is
		// 20 and é is e9.
		assertEquals("417a20e9", NicePlay.toHexString("Az \u00e9"));
	}

	@Test
	public void theGamesHooksLogOrParseOnly() {
		NicePlay.fun9sSociety(3, "{}");
		assertTrue(logged("dark", "9splay  fun9sSociety ......xxxx") != null);
		NicePlay.submitRoleData(payInfo("15003"));
		// No assertion follows these two calls; they pass as long as nothing is thrown.
		NicePlay.cpi9splay(payInfo("15003"));
	}
}
