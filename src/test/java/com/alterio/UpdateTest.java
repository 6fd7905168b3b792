/*
 * Runs AutoUpdate.Check against a local server on a freshly started device and checks what it
 * downloads, extracts, shows and reports. setUp serves an empty folder. Each test writes version
 * files and zips into it, then checks, pumps the looper until an alert or OnUpdateEndCallback
 * arrives, and presses buttons as a player would. Results are read from the resource folder named
 * by the loaded config's dirbase.
 */
package com.alterio;

import static com.alterio.Device.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alterio.autoupdate.AutoUpdate;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	AutoUpdate update;

	@Before
	public void setUp() throws Exception {
		start();
		serve();
		// The second URL is the test version file, which only some cases write.
		update = new AutoUpdate(activity, R.drawable.app_icon, url("version.xml"), url("test.xml"), activity);
	}

	static String text(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	static String string(String name) {
		// Looks the string up by resource name, so a test can compare against the text an alert
		// shows.
		return activity.getString(activity.getResources().getIdentifier(name, "string", "com.alterio"));
	}

	/** Checks, confirms the download when asked, and waits for the update's end. */
	void checkToEnd() throws Exception {
		update.Check();
		// An alert appears when there is something to download. Pressing positive confirms it, and
		// the update then ends.
		await(() -> alert() != null || received("OnUpdateEndCallback"));
		if (alert() != null) {
			press(POSITIVE);
		}
		await(() -> received("OnUpdateEndCallback"));
	}

	@Test
	public void firstCheckExtractsBundledPackageThenFetchesSteps() throws Exception {
		// The server offers steps 2 and 3 up to resver 3. The first check extracts the bundled
		// package, asks to download with the size in bytes, and applies the steps in order, so
		// a.txt ends as three.
		version("version.xml", 3);
		zip("2.zip", "a.txt=two");
		zip("3.zip", "a.txt=three", "b/c.txt=c");
		update.Check();
		await(() -> alert() != null);
		assertTrue(alert(), alert().matches(".*\\d+B.*"));
		press(POSITIVE);
		await(() -> received("OnUpdateEndCallback"));
		assertEquals("3", text(res("config/version8.txt")));
		assertEquals("three", text(res("a.txt")));
		assertEquals("c", text(res("b/c.txt")));
		assertEquals("bundled resources\n", text(res("readme.txt")));
		// The applied step package is removed, and a second check ends without asking.
		assertFalse(res("config/3.zip").exists());

		UnityPlayer.received.clear();
		update.Check();
		await(() -> received("OnUpdateEndCallback"));
		assertNull(alert());
	}

	@Test
	public void belowAllresverTakesFullPackageAndResumesItsDownload() throws Exception {
		version("version.xml", 5, "allresver=5");
		// The seeded random 800000-bit number gives about 200000 hex digits, so the zip stays
		// large and the same on every run.
		File all = zip("all.zip", "config/version.txt=5", "noise=" + new java.math.BigInteger(800000, new Random(1)).toString(16));
		byte[] bytes = Files.readAllBytes(all.toPath());
		int half = bytes.length / 2;
		File config = new File(AutoUpdate.getSDPath() + "/game/config");
		config.mkdirs();
		Files.write(new File(config, "clean.txt").toPath(), "true".getBytes());
		// Half the file and a record whose piece stands at that half make a download that was cut
		// off midway.
		Files.write(new File(config, "all.zip_").toPath(), java.util.Arrays.copyOf(bytes, half));
		Files.write(new File(config, "all.zip_config").toPath(), ("<file id=\"1\" name=\"all\" save=\"" + config
				+ "/all.zip\" length=\"" + bytes.length + "\" threads=\"1\"><urls><url src=\"" + url("all.zip")
				+ "\"/></urls><pieces><piece start=\"0\" pos=\"" + half + "\" end=\"" + bytes.length
				+ "\"/></pieces></file>").getBytes());
		checkToEnd();
		// Only the remaining bytes are sent, which proves the download resumed at pos rather than
		// starting again.
		assertEquals(bytes.length - half, sent.get());
		assertEquals("5", text(res("config/version8.txt")));
		// 800000 bits are 200000 hex digits, fewer if leading zeros drop, hence the bound of
		// 190000.
		assertTrue(res("noise").length() > 190000);
	}

	@Test
	public void newerApkIsDownloadedAndInstalledOrAskedForOnGooglePlay() throws Exception {
		// An apkver above the installed version makes the check offer the new apk.
		version("version.xml", 1, "apkver=2");
		Files.write(new File(web, "game.apk").toPath(), "apk".getBytes());
		update.Check();
		await(() -> alert() != null);
		press(POSITIVE);
		guardExit();
		try {
			// Pumps the looper until the app's exit throws from inside a task. The assertion then
			// expects status 0, and the started activity is the install intent for the downloaded
			// file.
			await(() -> false);
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(null);
		}
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("apk", text(new File(install.getData().getPath())));

		start();
		update = new AutoUpdate(activity, R.drawable.app_icon, url("version.xml"), url("test.xml"), activity);
		// A store URL as apkurl leads to an alert pointing there rather than to a download.
		version("version.xml", 1, "apkver=2", "apkurl=https://play.google.com/store/apps/details?id=com.alterio");
		update.Check();
		await(() -> string("ddl_new_gp_apk_update").equals(alert()));
	}

	@Test
	public void extensionPackageIsDownloadedAndItsSizeAnswered() throws Exception {
		version("version.xml", 1, "extresurl=" + url("ext.zip"));
		checkToEnd();
		// The extension zip is written only after the first check has ended.
		File ext = zip("ext.zip", "ext/x.txt=extension");
		// A size under 1024 bytes is formatted as the plain count followed by B.
		assertEquals(ext.length() + "B", update.getExtraPackageSize());
		assertFalse(update.isBasePackage());
		update.showDownloadExtraPackage();
		await(() -> received("OnPackageDownloaded"));
		assertEquals("extension", text(res("ext/x.txt")));
		assertNull(alert());
	}

	/** Starts anew with the version file's PAIRS, checks and waits for the alert that it shows. */
	String alertOn(String... pairs) throws Exception {
		// Calls setUp again so each case starts from a fresh device, an empty folder and a new
		// AutoUpdate.
		setUp();
		version("version.xml", 1, pairs);
		update.Check();
		await(() -> alert() != null);
		return alert();
	}

	@Test
	public void versionFileDecidesWhatTheCheckShows() throws Exception {
		assertEquals("maintaining", alertOn("ismaintain=1"));
		assertEquals("not open", alertOn("isopen=0"));
		// A closed server still ends the update after showing its text.
		assertTrue(received("OnUpdateEndCallback"));
		// A 404 and an unsupported scheme both end in the connection-timeout alert.
		for (String unreadable : new String[] {url("missing.xml"), "ftp://127.0.0.1/version.xml"}) {
			setUp();
			update = new AutoUpdate(activity, R.drawable.app_icon, unreadable, "", activity);
			update.Check();
			await(() -> string("ddl_connection_timeout").equals(alert()));
		}

		setUp();
		version("version.xml", 1, "apkver=0", "iver=1");
		// With apkver 0 and iver 1 the check follows the test file, whose maintenance text review
		// is shown.
		version("test.xml", 1, "ismaintain=1", "strmaintain=review");
		update.Check();
		await(() -> "review".equals(alert()));

		setUp();
		version("version.xml", 1, "ismaintain=1");
		version("other.xml", 1, "ismaintain=1", "strmaintain=other");
		new File(AutoUpdate.getSDPath(), "config").mkdirs();
		// A URL saved in config/urlxml.txt under the SD path replaces the version URL the instance
		// was built with.
		Files.write(new File(AutoUpdate.getSDPath(), "config/urlxml.txt").toPath(), url("other.xml").getBytes());
		update.Check();
		await(() -> "other".equals(alert()));
	}

	@Test
	public void severalSectionsWaitForTheChosenServer() throws Exception {
		version("version.xml", 1, "section=2", "sectionip2=10.0.0.2");
		update.Check();
		// With two sections the update does not end within a second. It waits until a server is
		// chosen through selectServerSuccess.
		assertFalse(run(1, () -> received("OnUpdateEndCallback")));
		update.selectServerSuccess("10.0.0.2", "two");
		await(() -> received("OnUpdateEndCallback"));
	}

	@Test
	public void missingPackageShowsDownErrorThenRetryFindsVersionMismatch() throws Exception {
		version("version.xml", 2);
		update.Check();
		await(() -> alert() != null);
		press(POSITIVE);
		await(() -> string("ddl_down_error").equals(alert()));
		// After the first download fails, the retry finds a package whose version file says 9
		// instead of 2, which triggers the mismatch alert.
		zip("2.zip", "config/version.txt=9");
		press(POSITIVE);
		await(() -> string("ddl_version_exception_tip").equals(alert()));
	}
}
