package cn.torletia.darkage.thai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.allelio.LoginActivity;
import com.melnetia.dark.ShadowNicePlay;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.JobTest;

public class AppActivityTest extends JobTest {
	@Test
	public void startInitsTheBridgeAndShowsTheLoginScreen() {
		AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
		assertEquals(Arrays.asList("initCallBackJL", "0", "code:0"), ShadowNicePlay.calls.get(0));

		Intent login = shadowOf(game).getNextStartedActivity();
		assertEquals("4", login.getStringExtra("PRODUCT_ID"));
		LoginActivity screen = launch(LoginActivity.class, login);
		assertTrue(screen.findViewById(com.allelio.R.id.txtLogin).isShown());
	}
}
