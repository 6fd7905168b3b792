/*
 * Holds the shared state that every test and the example depend on. start() clears the static
 * state that AutoUpdate, AppStateSaved, AppConfig, UnityPlayer and GDSDK keep, then launches
 * MainActivity with mounted storage, free space and memory. serve(), url(), version() and zip()
 * put a version file and packages on a local HTTP server. run() and await() pump the main looper
 * while background threads work. alert() and press() read and click the latest alert. guardExit()
 * turns System.exit into an exception. start() must run before anything that reads activity, and
 * serve() before url().
 */
package com.alterio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;

import com.alterio.activity.MainActivity;
import com.alterio.autoupdate.AppStateSaved;
import com.alterio.autoupdate.AutoUpdate;
import com.alterio.common.config.AppConfig;
import com.gd.sdk.GDSDK;
import com.unity3d.player.UnityPlayer;

import fi.iki.elonen.SimpleWebServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.Permission;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The device, the update server and the game's side, shared by the tests and the example. */
public class Device {
	public static MainActivity activity;
	public static File web;
	public static SimpleWebServer server;
	/** Bytes the server sent in answer to Range requests. */
	public static final AtomicLong sent = new AtomicLong();

	/** Launches MainActivity with storage mounted, free space and free memory, as a fresh install. */
	public static MainActivity start() throws Exception {
		set(AutoUpdate.class, "resPath", "");
		set(AutoUpdate.class, "extpackageDownloading", false);
		set(AutoUpdate.class, "needInstallApk", false);
		set(AutoUpdate.class, "dialog", null);
		// Clearing these statics is what keeps one test's update state from leaking into the next
		// test in the same JVM.
		AutoUpdate.config = null;
		set(AppStateSaved.class, "instance", null);
		set(AppStateSaved.class, "path", null);
		AppStateSaved.reset();
		AppConfig.getInstance().setProperties(null);
		UnityPlayer.received.clear();
		GDSDK.calls.clear();
		GDSDK.windowOpen = GDSDK.paid = false;
		GDSDK.shareCode = 1;
		GDSDK.inviteCode = 200;
		ShadowDialog.reset();
		ShadowAlertDialog.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers 1048576 blocks, with all of them free and available, for the root path.
		ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
		// setupActivity drives MainActivity through create, start and resume.
		activity = Robolectric.setupActivity(MainActivity.class);
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// Reports 1 GiB of available memory.
		memory.availMem = 1L << 30;
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		return activity;
	}

	/**
	 * Sets only static fields, since the target passed is null.
	 */
	public static void set(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Serves a new empty folder on 127.0.0.1 and counts the bytes it sends for Range requests. */
	public static void serve() throws Exception {
		// The server is created once and reused. Port 0 lets it pick a free port, which url()
		// reads back.
		if (server == null) {
			web = Files.createTempDirectory("web").toFile();
			server = new SimpleWebServer("127.0.0.1", 0, web, true) {
				@Override
				public Response serve(IHTTPSession session) {
					Response response = super.serve(session);
					String length = response.getHeader("Content-Length");
					// Only 206 Partial Content answers are counted, so sent measures resumed
					// downloads alone.
					if (response.getStatus() == Response.Status.PARTIAL_CONTENT) {
						sent.addAndGet(Long.parseLong(length));
					}
					return response;
				}
			};
			server.start();
		}
		// Empties the served folder on every call. Only plain files go, because delete fails on a
		// non-empty folder.
		for (File file : web.listFiles()) {
			file.delete();
		}
		sent.set(0);
	}

	public static String url(String file) {
		return "http://127.0.0.1:" + server.getListeningPort() + "/" + file;
	}

	/** Writes the version file NAME: resources up to resver in steps, apk 1, one section; KEY=VALUE pairs override. */
	public static void version(String name, int resver, String... pairs) throws Exception {
		// A LinkedHashMap keeps the tag order fixed while letting overrides replace defaults in
		// place. For example, version("v.xml", 3, "allresver=5") writes
		// <allresver>5</allresver><resver>3</resver>... and so on.
		Map<String, String> props = new LinkedHashMap<String, String>();
		props.put("allresver", "0");
		props.put("resver", "" + resver);
		props.put("ismaintain", "0");
		props.put("strmaintain", "maintaining");
		props.put("isopen", "1");
		props.put("stropen", "not open");
		props.put("apkver", "1");
		props.put("apkurl", url("game.apk"));
		props.put("resurl", url(""));
		props.put("allresurl", url("all.zip"));
		props.put("dirbase", "/game/");
		props.put("section", "1");
		props.put("sectionip1", "127.0.0.1");
		props.put("iver", "2");
		for (String pair : pairs) {
			// Splits at the first '=', so a value such as a URL with a query may itself contain
			// '='.
			props.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
		}
		StringBuilder xml = new StringBuilder("<version>");
		for (Map.Entry<String, String> e : props.entrySet()) {
			xml.append('<').append(e.getKey()).append('>').append(e.getValue()).append("</").append(e.getKey()).append('>');
		}
		Files.write(new File(web, name).toPath(), xml.append("</version>").toString().getBytes("UTF-8"));
	}

	/** Writes the zip NAME on the server with PATH=TEXT entries. */
	public static File zip(String name, String... entries) throws Exception {
		File file = new File(web, name);
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
		for (String entry : entries) {
			// The entry path is the text before the first '=', and the rest becomes the entry's
			// UTF-8 content.
			zip.putNextEntry(new ZipEntry(entry.substring(0, entry.indexOf('='))));
			zip.write(entry.substring(entry.indexOf('=') + 1).getBytes("UTF-8"));
		}
		zip.close();
		return file;
	}

	/** The game's resource folder. */
	public static File res(String path) {
		// Depends on AutoUpdate.config, which start() clears, so it works only after a check has
		// loaded a version file.
		return new File(AutoUpdate.getSDPath() + AutoUpdate.config.dirbase, path);
	}

	public static boolean received(String text) {
		for (String message : UnityPlayer.received) {
			if (message.contains(text)) {
				return true;
			}
		}
		return false;
	}

	/** Runs the main looper while background work goes on, until done or SECONDS passed. */
	public static boolean run(double seconds, BooleanSupplier done) throws Exception {
		// The deadline uses wall-clock time because the downloads run on real threads. A zero
		// timeout still gives one idle pass.
		long end = System.currentTimeMillis() + (long) (seconds * 1000);
		do {
			// Runs every task posted to the main thread, including results that background threads
			// post.
			shadowOf(Looper.getMainLooper()).idle();
			if (done != null && done.getAsBoolean()) {
				return true;
			}
			// The short sleep gives background threads time to progress between idle passes.
			Thread.sleep(10);
		} while (System.currentTimeMillis() < end);
		return false;
	}

	public static void await(BooleanSupplier done) throws Exception {
		assertTrue("timed out", run(10, done));
	}

	/** The message of the last alert, or null. */
	public static String alert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A dismissed alert counts as none, so callers can wait for a new alert after pressing
		// one.
		return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
	}

	public static void press(int button) throws Exception {
		// Needs an alert to have been shown. The run(0) afterwards processes whatever the click
		// posted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		run(0, null);
	}

	/** Turns the app's System.exit(N) into a SecurityException "exit N" until the security manager is set to null. */
	public static void guardExit() {
		// checkPermission allows everything else, so only exit is refused. The caller must reset
		// the manager to null afterwards.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
	}

	public static final int POSITIVE = DialogInterface.BUTTON_POSITIVE;
}
