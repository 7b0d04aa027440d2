/*
 * Base class for the Robolectric tests. Before each test it starts a server through Host.prepare
 * and clears static state left over from an earlier test, and after each test it stops that
 * server. Its helpers launch screens, type, click, wait for dialogs and pass a finished screen's
 * result to the screen that started it.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.allelio.util.StaticData;
import com.facebook.widget.LoginButton;
import com.melnetia.dark.ShadowNicePlay;
import com.niceplay.googlebilling.util.IabHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Each test runs the app against a fresh stub server, as the start does. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostedTest {
	protected StubServer server;

	@Before
	public void startHost() throws Exception {
		server = Host.prepare();
		StaticData.background = null;
		ShadowNicePlay.calls.clear();
		LoginButton.signedInUser = null;
		// Without this, a test that calls setPaid(true) would leave later purchases paid.
		IabHelper.setPaid(false);
	}

	@After
	public void stopHost() {
		server.stop();
	}

	/** Launches the activity that the intent names, with its extras. */
	protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Types each text into the view of the id before it, in turn. */
	protected static void type(Activity activity, Object... idsAndTexts) {
		// idsAndTexts must alternate an Integer id and a String text, for example (R.id.a, "x",
		// R.id.b, "y"). An odd count throws on the last id.
		for (int i = 0; i < idsAndTexts.length; i += 2) {
			((TextView) activity.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
		}
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Idling runs the work that the click posted to the main looper before returning. Replies
		// to background requests still need Host.idleUntil.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks, waits for the next dialog (past a progress dialog) to show and returns its message. */
	protected static String clickForDialog(Activity activity, int id) {
		// The previous dialog is kept so that only a newer one counts. A ProgressDialog is an
		// AlertDialog too, so it is skipped.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		click(activity, id);
		Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Waits for the screen to finish and hands its result to the screen that started it. */
	protected static Intent finished(Activity child, Activity parent) {
		Host.idleUntil(child::isFinishing);
		Intent result = shadowOf(child).getResultIntent();
		// With a null parent the result is only returned.
		if (parent != null) {
			shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), result);
		}
		return result;
	}
}
