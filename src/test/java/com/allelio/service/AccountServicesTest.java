/*
 * Calls each account service directly, with no screen, against the inherited server, and checks
 * the ResultCode of each reply in turn. Every service is an anonymous subclass whose
 * onServiceCallback adds the raw reply to replies, so the test waits on that list's size. The
 * calls share one user and run in the order each step needs: register, look up, verify the token,
 * update, reset the password, request a token, then go offline.
 */
package com.allelio.service;

import static org.junit.Assert.assertEquals;

import com.allelio.data.Register;
import com.allelio.util.HttpUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import stubs.Host;
import stubs.HostedTest;

public class AccountServicesTest extends HostedTest {
	/**
	 * Replies in arrival order, including null when no reply came.
	 */
	private final List<String> replies = new ArrayList<String>();

	/** Waits for the next reply handed to onServiceCallback and returns its ResultCode. */
	private String nextResultCode() {
		// Counting before waiting keeps a reply that has already arrived from being taken for the
		// new one.
		int seen = replies.size();
		Host.idleUntil(() -> replies.size() > seen);
		return HttpUtility.JSONtoMap(replies.get(seen)).get("ResultCode").toString();
	}

	@Test
	public void accountCallsThatNoScreenMakesGetTheServersAnswer() {
		final Register user = new Register();
		user.setUsername("ann@mail.example");
		user.setEmail("ann@mail.example");
		user.setPassword("password1");
		new RegisterService() {
			public void onServiceCallback(String result) {
				replies.add(result);
			}
		}.registerUser(user);
		// registerUser's ResultCode is the new account number, used as the UID for the calls after
		// it.
		user.setUID(nextResultCode());

		GetUserService getUser = new GetUserService() {
			public void onServiceCallback(String result) {
				replies.add(result);
			}
		};
		getUser.RegisterUser(user);
		int accountId = Integer.parseInt(nextResultCode());
		assertEquals(1, accountId);

		VerifyTokenService verifyToken = new VerifyTokenService() {
			public void onServiceCallback(String result) {
				replies.add(result);
			}
		};
		verifyToken.VerifyToken(user.getToken());
		assertEquals("1", nextResultCode());
		verifyToken.VerifyToken("not-a-token");
		assertEquals("0", nextResultCode());

		UpdateUserService updateUser = new UpdateUserService() {
			public void onServiceCallback(String result) {
				replies.add(result);
			}
		};
		// One past the real account number, so the server refuses the update with 0.
		user.setIDAccount(accountId + 1);
		updateUser.updateUser(user);
		assertEquals("0", nextResultCode());
		user.setIDAccount(accountId);
		user.setLastName("Smith");
		user.setTelephone("0812345678");
		updateUser.updateUser(user);
		assertEquals("1", nextResultCode());
		getUser.RegisterUser(user);
		nextResultCode();
		// A fresh look-up shows the update was stored: LastName reads "Smith".
		assertEquals("Smith", HttpUtility.JSONtoMap(replies.get(replies.size() - 1)).get("LastName"));

		new RequestForgetPasswordService() {
			public void onServiceCallback(String result) {
				replies.add(result);
			}
		}.requestForgetPassword(user);
		assertEquals("1", nextResultCode());
		ChangePasswordService changePassword = new ChangePasswordService() {
			public void onServiceCallback(String result) {
				replies.add(result);
			}
		};
		user.setPassword("password2");
		changePassword.changePassword(user, "wrong");
		assertEquals("0", nextResultCode());
		// With the passcode the reset request made, the change goes through.
		changePassword.changePassword(user, server.passcodeFor("ann@mail.example"));
		assertEquals("1", nextResultCode());

		new RequestTokenService() {
			public void onServiceCallback(String result) {
				replies.add(result);
			}
		}.requestToken(user);
		assertEquals("1", nextResultCode());

		server.stop();
		int seen = replies.size();
		verifyToken.VerifyToken(user.getToken());
		updateUser.updateUser(user);
		Host.idleUntil(() -> replies.size() == seen + 2);
		// Offline, both services get null, so the wait counts two replies and their order does not
		// matter.
		assertEquals(Arrays.asList(null, null), replies.subList(seen, seen + 2));
	}
}
