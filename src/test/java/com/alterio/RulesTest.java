/*
 * Checks rules of the update code without a server. These cover AppStateSaved's parsing and
 * rewriting, saving download pieces, which interrupted download records survive, one-time reading
 * of the full-resource version, and the failures of extracting the bundled package. Each test
 * starts from a fresh Device and a config folder under the SD path that the helpers write files
 * into.
 */
package com.alterio;

import static com.alterio.Device.*;
import static org.junit.Assert.*;

import com.alterio.autoupdate.AppStateSaved;
import com.alterio.autoupdate.AssetsResToSdCardTask;
import com.alterio.autoupdate.AutoUpdate;
import com.alterio.autoupdate.Config;
import com.alterio.autoupdate.ConfigFactory;
import com.alterio.autoupdate.Piece;
import com.alterio.autoupdate.ResourceLoader;
import com.alterio.autoupdate.Task;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	AutoUpdate update;
	File config;

	@Before
	public void setUp() throws Exception {
		start();
		// These tests use the instance only for its handler, passed to ResourceLoader below.
		update = new AutoUpdate(activity, R.drawable.app_icon, "http://127.0.0.1:1/v.xml", "", activity);
		config = new File(AutoUpdate.getSDPath() + "/config");
		config.mkdirs();
	}

	File write(String name, String text) throws Exception {
		File file = new File(config, name);
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file;
	}

	/**
	 * Builds a download record with one piece from 0 to 10 and no URLs, with only the name and
	 * total length varying.
	 */
	static String record(String name, long length) {
		return "<file id=\"5\" name=\"" + name + "\" save=\"s\" length=\"" + length + "\" threads=\"1\"><urls/>"
				+ "<pieces><piece start=\"0\" pos=\"0\" end=\"10\"/></pieces></file>";
	}

	@Test
	public void appStateSkipsCommentsAndEmptyValuesAndKeepsOnlyBase() throws Exception {
		// The test expects a comment line, an empty value and a value containing '#' all to read
		// as null, while a plain line such as C=3 is kept.
		File state = write("AppState.txt", "# note\nA=\nB=2#x\nRES_PACKAGE_TYPE=BASE\nC=3\n");
		AppStateSaved.newInstance(AutoUpdate.getSDPath(), "/");
		assertNull(AppStateSaved.getString("A"));
		assertNull(AppStateSaved.getString("B"));
		assertEquals(3, AppStateSaved.getInt("C"));
		assertTrue(AppStateSaved.isWithBaseRes());
		AppStateSaved.put(AppStateSaved.KEY_RES_PACKAGE_TYPE, AppStateSaved.RES_TYPE_LARGE);
		// Switching the package type to LARGE makes refresh delete the file. Setting it back to
		// BASE makes refresh write it again with CRLF line ends.
		AppStateSaved.refresh();
		assertFalse(state.exists());
		assertFalse(AppStateSaved.isWithBaseRes());
		AppStateSaved.put(AppStateSaved.KEY_RES_PACKAGE_TYPE, AppStateSaved.RES_TYPE_BASE);
		AppStateSaved.refresh();
		assertTrue(new String(Files.readAllBytes(state.toPath()), "UTF-8").contains("RES_PACKAGE_TYPE=BASE\r\n"));
	}

	@Test
	public void savePiecesUpdatesSameStartAndAddsNewOnes() throws Exception {
		Config record = ConfigFactory.loadConfig(write("a.zip_config", record("a", 20)).getPath());
		Vector<Piece> pieces = new Vector<Piece>();
		pieces.add(new Piece(0, 5, 10));
		pieces.add(new Piece(10, 12, 20));
		// The piece starting at 0 replaces the saved one, so its pos becomes 5. The piece starting
		// at 10 has no match and is appended, for 2 pieces in all.
		record.savePieces(pieces);
		List<Piece> saved = ConfigFactory.loadConfig(record.getConfigPath()).loadPieces();
		assertEquals(2, saved.size());
		assertEquals(5, saved.get(0).getPos());
		assertEquals(12, saved.get(1).getPos());
		assertEquals(20, saved.get(1).getEnd());
	}

	@Test
	public void continueDownloadDropsOtherApkVersionsAndEmptyRecords() throws Exception {
		File apk = write("game.apk_config", record("game", 10));
		// An apk record is deleted and not resumed. So is a record with length 0. A zip record
		// with length 10 is kept, and the answer is true.
		assertFalse(AutoUpdate.IsContinueDownLoad("http://h/game.apk"));
		assertFalse(apk.exists());
		File empty = write("e.zip_config", record("e", 0));
		assertFalse(AutoUpdate.IsContinueDownLoad("http://h/e.zip"));
		assertFalse(empty.exists());
		write("z.zip_config", record("z", 10));
		assertTrue(AutoUpdate.IsContinueDownLoad("http://h/z.zip"));
	}

	@Test
	public void resAllVersionIsReadOnce() throws Exception {
		write("version.txt", " 7 \n");
		// The file's " 7 " is trimmed to 7. A second read gives -1, so the value is available only
		// once.
		assertEquals(7, AutoUpdate.getResAllVersion());
		assertEquals(-1, AutoUpdate.getResAllVersion());
	}

	@Test
	public void bundledPackageNeedsVersionFileAndFreeSpace() throws Exception {
		AssetsResToSdCardTask task = new AssetsResToSdCardTask(3);
		Vector<Task> tasks = new Vector<Task>();
		tasks.add(task);
		// The loader needs the handler so the task can post its failure alerts to the main thread.
		ResourceLoader.getInstance().init(tasks, update.mHandler);
		String out = AutoUpdate.getSDPath() + "/";
		// Extracting the named asset fails when no version file is found, and the failure is
		// reported by an alert rather than by an exception.
		assertFalse(task.unZip(activity, "isFirst.txt", out));
		await(() -> UpdateTest.string("ddl_allzip_no_versiontxt_failed").equals(alert()));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// Registers 100 blocks with none free or available, so the failure message reports 0 free
		// bytes.
		ShadowStatFs.registerStats(AutoUpdate.getSDPath(), 100, 0, 0);
		assertFalse(task.unZip(activity, "lwts/all.zip", out));
		await(() -> activity.getString(R.string.ddl_extract_sd_failed, 0L).equals(alert()));
	}
}
