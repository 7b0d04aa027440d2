/*
 * Runs the order and Play Store report services, the billing test screen and the local payment
 * screen against the fresh server that HostedTest starts. Both services are anonymous subclasses
 * whose onServiceCallback appends to replies. Each helper notes the list's size, idles until it
 * grows and returns the new entry, so several calls in one test each read their own reply.
 * StaticData's keys are static, so a test that changes them restores them in finally.
 */
package com.jallelin;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jallelin.service.InAppRequestService;
import com.jallelin.service.InAppUpdateForPlayStoreService;
import com.jallelin.test.TestInAppActivity;
import com.jallelin.test.TestLocalPaymentActivity;
import com.jallelin.util.HttpUtility;
import com.jallelin.util.StaticData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubs.Host;
import stubs.HostedTest;

public class PaymentTest extends HostedTest {
	private final List<String> replies = new ArrayList<String>();

	private String orderRequest() {
		int seen = replies.size();
		new InAppRequestService() {
			public void onServiceCallback(String result) {
				replies.add(result);
			}
		}.InAppRequest(1, 4, 1, 15003, 30.0, 7);
		Host.idleUntil(() -> replies.size() > seen);
		return replies.get(seen);
	}

	private Map<String, Object> report(String orderNumber) {
		int seen = replies.size();
		new InAppUpdateForPlayStoreService() {
			public void onServiceCallback(String result) {
				replies.add(result);
			}
		}.InAppUpdateForPlayStore(orderNumber, "inapp", "GPA.1", "{}", "cn.torletia.darkage.thai", "0", "1", "", "15003", "t");
		Host.idleUntil(() -> replies.size() > seen);
		return HttpUtility.JSONtoMap(replies.get(seen));
	}

	@Test
	public void anOrderRequestPassesOnTheSignedOrder() {
		assertEquals("1", HttpUtility.JSONtoMap(orderRequest()).get("ResultCode").toString());
	}

	@Test
	public void aBadHashEitherWayGivesError() {
		String sendKey = StaticData.sendKey;
		String receiveKey = StaticData.receiveKey;
		try {
			StaticData.sendKey = "another send key";
			assertEquals("error", orderRequest());
			// The send key is put back before the receive key changes, so each request has exactly
			// one wrong key.
			StaticData.sendKey = sendKey;
			StaticData.receiveKey = "another receive key";
			assertEquals("error", orderRequest());
		} finally {
			StaticData.sendKey = sendKey;
			StaticData.receiveKey = receiveKey;
		}
	}

	@Test
	public void thePlayStoreReportAnswersWithTheOrdersData() {
		// Creates order 1 on the server. report("1") then finds it, while report("2") names no
		// order and gets Result false with empty Data.
		orderRequest();
		Map<String, Object> reply = report("1");
		assertEquals(true, reply.get("Result"));
		Map<String, String> data = HttpUtility.JSONtoMapArray(reply.get("Data").toString()).get(0);
		assertEquals("30.0", data.get("Price"));
		assertEquals("1", data.get("OrderNumber"));

		reply = report("2");
		assertEquals(false, reply.get("Result"));
		assertTrue(HttpUtility.JSONtoMapArray(reply.get("Data").toString()).isEmpty());
	}

	@Test
	public void testInAppSetsUpBillingThenOrdersAndReports() {
		TestInAppActivity screen = Robolectric.buildActivity(TestInAppActivity.class).setup().get();
		// IabHelper's startSetup always succeeds in this run, so this toast must show once the
		// screen has set up billing.
		assertTrue(ShadowToast.showedToast("mHelper.startSetup() - blnSuccess return true"));
		click(screen, R.id.btnConsume);
		Host.idleUntil(() -> !ShadowLog.getLogsForTag("callbackUpdate").isEmpty());
		assertTrue(ShadowLog.getLogsForTag("callbackUpdate").get(0).msg.contains("\"Result\":true"));
	}

	/** Pays from TestLocalPaymentActivity's button1 and hands the result back to it. */
	private Intent payLocally(TestLocalPaymentActivity test) {
		click(test, R.id.button1);
		Intent started = shadowOf(test).getNextStartedActivity();
		// Robolectric only records the started intent, so the local payment screen is launched by
		// hand with it.
		LocalPaymentActivity payment = launch(LocalPaymentActivity.class, started);
		click(payment, R.id.txtPay);
		Intent result = finished(payment, test);
		// The server records each local payment; the latest one must carry the user id 500079.
		assertEquals("500079", server.localPayments().get(server.localPayments().size() - 1).get("UserID"));
		// The result code is not part of the result intent, so it is added as the extra "code" for
		// the caller to check beside "result".
		return result.putExtra("code", shadowOf(payment).getResultCode());
	}

	@Test
	public void localPaymentAnswersFailUnlessTheProviderPaid() {
		TestLocalPaymentActivity test = Robolectric.buildActivity(TestLocalPaymentActivity.class).setup().get();
		Intent unpaid = payLocally(test);
		assertEquals("fail", unpaid.getStringExtra("result"));
		assertEquals(RESULT_CANCELED, unpaid.getIntExtra("code", 0));

		// From here the server reports the provider as paid, which turns the same flow into
		// "success" with RESULT_OK.
		server.setLocalPaymentPaid(true);
		Intent paid = payLocally(test);
		assertEquals("success", paid.getStringExtra("result"));
		assertEquals(RESULT_OK, paid.getIntExtra("code", 0));
	}

	@Test
	public void testLocalPaymentLogsTheResult() {
		TestLocalPaymentActivity test = Robolectric.buildActivity(TestLocalPaymentActivity.class).setup().get();
		payLocally(test);
		// An unpaid payment makes the test screen log this message under the tag "onActivityResult
		// fail".
		assertEquals("Purchess fail.", ShadowLog.getLogsForTag("onActivityResult fail").get(0).msg);
	}
}
