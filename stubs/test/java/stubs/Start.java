/* The app's start in its host here: Robolectric launches the launcher activity against the stub server, and this prints the screen it reaches and what the game's native side received. */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allelio.util.StaticData;
import com.melnetia.dark.ShadowNicePlay;

import cn.torletia.darkage.thai.AppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		StubServer server = Host.prepare();
		Activity game = Robolectric.buildActivity(AppActivity.class).setup().get();
		Intent next = shadowOf(game).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup().get();
		Host.idleUntil(() -> StaticData.background != null);
		System.out.println("Screen: " + screen.getClass().getName() + " (background " + StaticData.serverPath
				+ StaticData.backgroundFileName + " loaded)");
		print(screen.getWindow().getDecorView());
		System.out.println("The game's native side received:");
		for (Object call : ShadowNicePlay.calls) {
			System.out.println("  " + call);
		}
		server.stop();
	}

	private static void print(View view) {
		if (view instanceof TextView && view.getId() != View.NO_ID) {
			TextView text = (TextView) view;
			System.out.println("  " + view.getClass().getSimpleName() + " " + view.getResources().getResourceEntryName(view.getId())
					+ ": \"" + text.getText() + "\"" + (text.getHint() == null ? "" : " (hint \"" + text.getHint() + "\")"));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
