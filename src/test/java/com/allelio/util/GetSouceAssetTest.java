/*
 * Checks GetSouceAsset against a temporary folder and the fresh server that HostedTest starts.
 * copyAssets must write the bundled maphilight-master assets, keep a file that is already there
 * and restore one that was deleted. downloadFromUrl must save a file, leave none after a broken
 * transfer and fetch it on retry. The download helper reads the result from the log, not from a
 * return value: it counts the entries under the onPostExecute tag, idles until one more appears
 * and takes that entry's last word.
 */
package com.allelio.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import stubs.Host;
import stubs.HostedTest;

public class GetSouceAssetTest extends HostedTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void copyAssetsCopiesTheMaphilightFilesAndKeepsThosePresent() throws Exception {
		// getRoot() has no trailing separator, so the slash lets folder names be appended
		// directly.
		String destination = folder.getRoot() + "/";
		GetSouceAsset assets = new GetSouceAsset(RuntimeEnvironment.getApplication(), destination + "maphilight-master/");
		assertTrue(assets.copyAssets(destination));
		File copy = new File(destination + "maphilight-master/README.rst");
		assertTrue(new String(Files.readAllBytes(copy.toPath())).startsWith("Placeholder asset"));

		// Needs at least two assets. With one, first and last are the same file, so the deleted
		// copy would come back with the asset's content and the "kept" check would fail.
		String[] names = RuntimeEnvironment.getApplication().getAssets().list("maphilight-master");
		File first = new File(destination + "maphilight-master/" + names[0]);
		File last = new File(destination + "maphilight-master/" + names[names.length - 1]);
		Files.write(first.toPath(), "kept".getBytes());
		assertTrue(last.delete());
		assertTrue(assets.copyAssets(destination));
		assertEquals("kept", new String(Files.readAllBytes(first.toPath())));
		assertTrue(last.exists());
	}

	/** Downloads name from url into the target's folder and returns the logged result. */
	private String download(String url, File target) {
		// Counting first means get(seen) reads this call's own entry even when an earlier download
		// in the same test logged under this tag. The tag's trailing space must match exactly.
		int seen = ShadowLog.getLogsForTag("Download onPostExecute ").size();
		new GetSouceAsset(RuntimeEnvironment.getApplication()).downloadFromUrl(url, target.getParent(), target.getName());
		Host.idleUntil(() -> ShadowLog.getLogsForTag("Download onPostExecute ").size() > seen);
		String log = ShadowLog.getLogsForTag("Download onPostExecute ").get(seen).msg;
		// A message ending in " true" gives "true".
		return log.substring(log.lastIndexOf(' ') + 1);
	}

	@Test
	public void downloadFromUrlFetchesTheFileIntoTheFolder() throws Exception {
		File target = new File(folder.getRoot(), "downloads/4.png");
		assertEquals("true", download(StaticData.domain + "background/mobile/android", target));
		assertArrayEquals(Files.readAllBytes(new File("stubs/background/4.png").toPath()), Files.readAllBytes(target.toPath()));
	}

	@Test
	public void aDownloadThatBreaksOffLeavesNoFileAndIsFetchedOnRetry() throws Exception {
		File target = new File(folder.getRoot(), "downloads/4.png");
		try (ServerSocket broken = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				try (Socket socket = broken.accept()) {
					BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
					while (!request.readLine().isEmpty()) {
					}
					// Announces a chunk of 0x400, which is 1024 bytes, but sends only the seven
					// bytes of "partial" before the socket closes, so the download breaks off in
					// mid-body.
					socket.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n400\r\npartial".getBytes());
				} catch (IOException e) {
					throw new AssertionError(e);
				}
			}).start();
			assertEquals("false", download("http://127.0.0.1:" + broken.getLocalPort(), target));
		}
		// The broken transfer must leave no partial file behind for the retry to trip over.
		assertFalse(target.exists());
		assertEquals("true", download(StaticData.domain + "background/mobile/android", target));
		assertArrayEquals(Files.readAllBytes(new File("stubs/background/4.png").toPath()), Files.readAllBytes(target.toPath()));
	}
}
