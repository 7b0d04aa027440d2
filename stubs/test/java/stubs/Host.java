/* The host's part of a run under Robolectric (no device here): the stub server's start, the signing certificate that a device always has, and waiting for the app's background work. */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

public class Host {
	/** Starts the stub server, points StaticData at it and gives the app its certificate. */
	public static StubServer prepare() throws IOException {
		StubServer server = StubServer.start(0);
		server.point();
		Context app = RuntimeEnvironment.getApplication();
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		info.signatures = new Signature[] { new Signature("308201a2") };
		return server;
	}

	/** Runs the main looper until done holds, as the app's requests come back; fails after 10 s. */
	public static void idleUntil(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
