/*
 * Starts AppActivity under Robolectric, where ShadowNicePlay records each bridge call as a list of
 * strings, then drives the real login screens the game started. It checks that start-up inits the
 * bridge before the login screen shows. It also checks that a registration ends with the bridge
 * holding the user's UID and token.
 */
package cn.torletia.darkage.thai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.allelio.LoginActivity;
import com.allelio.RegisterActivity;
import com.allelio.data.Register;
import com.melnetia.dark.ShadowNicePlay;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.HostedTest;

public class AppActivityTest extends HostedTest {
	@Test
	public void startInitsTheBridgeAndShowsTheLoginScreen() {
		AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
		// The first recorded call is the init callback, so init runs before anything else reaches
		// the bridge.
		assertEquals(Arrays.asList("initCallBackJL", "0", "code:0"), ShadowNicePlay.calls.get(0));

		Intent login = shadowOf(game).getNextStartedActivity();
		assertEquals("4", login.getStringExtra("PRODUCT_ID"));
		LoginActivity screen = launch(LoginActivity.class, login);
		assertTrue(screen.findViewById(com.allelio.R.id.txtLogin).isShown());
	}

	@Test
	public void aGameLoginHandsTheUidAndTokenToTheGame() throws Exception {
		AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
		LoginActivity login = launch(LoginActivity.class, shadowOf(game).getNextStartedActivity());
		click(login, com.allelio.R.id.txtRegister);
		RegisterActivity register = launch(RegisterActivity.class, shadowOf(login).getNextStartedActivity());
		type(register, com.allelio.R.id.editEmail, "ann@mail.example", com.allelio.R.id.editPassword, "password1",
				com.allelio.R.id.editConfirmPassword, "password1");
		click(register, com.allelio.R.id.txtRegister);
		finished(register, login);
		Register user = (Register) finished(login, game).getSerializableExtra("register");

		// Index 1, because the init call at index 0 comes first.
		List<String> call = ShadowNicePlay.calls.get(1);
		assertEquals(Arrays.asList("loginCallBack9s", "0"), call.subList(0, 2));
		JSONObject info = new JSONObject(call.get(2));
		assertEquals(67, info.getInt("pid"));
		assertEquals("0", info.getString("code"));
		// userName carries the UID, "1" for the first user, and token must match the Register that
		// the game received.
		assertEquals("1", info.getString("userName"));
		assertEquals(user.getToken(), info.getString("token"));
	}
}
