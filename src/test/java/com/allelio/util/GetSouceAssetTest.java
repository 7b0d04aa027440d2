package com.allelio.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import stubs.Host;
import stubs.JobTest;

public class GetSouceAssetTest extends JobTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void copyAssetsCopiesTheMaphilightFilesAndKeepsThosePresent() throws Exception {
		String destination = folder.getRoot() + "/";
		GetSouceAsset assets = new GetSouceAsset(RuntimeEnvironment.getApplication(), destination + "maphilight-master/");
		assertTrue(assets.copyAssets(destination));
		File copy = new File(destination + "maphilight-master/README.rst");
		assertTrue(new String(Files.readAllBytes(copy.toPath())).startsWith("Placeholder asset"));

		Files.write(copy.toPath(), "kept".getBytes());
		assertTrue(assets.copyAssets(destination));
		assertEquals("kept", new String(Files.readAllBytes(copy.toPath())));
	}

	@Test
	public void downloadFromUrlFetchesTheFileIntoTheFolder() throws Exception {
		File target = new File(folder.getRoot(), "downloads/4.png");
		new GetSouceAsset(RuntimeEnvironment.getApplication()).downloadFromUrl(
				StaticData.domain + "background/mobile/android", target.getParent(), "4.png");
		Host.idleUntil(() -> !ShadowLog.getLogsForTag("Download onPostExecute ").isEmpty());
		assertTrue(ShadowLog.getLogsForTag("Download onPostExecute ").get(0).msg.endsWith("result : true"));
		assertArrayEquals(Files.readAllBytes(new File("stubs/background/4.png").toPath()), Files.readAllBytes(target.toPath()));
	}
}
