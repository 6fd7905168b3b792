package com.alterio;

import static com.alterio.Device.*;
import static org.junit.Assert.*;

import com.alterio.autoupdate.AutoUpdate;

import java.io.File;
import java.nio.file.Files;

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
		update = new AutoUpdate(activity, R.drawable.app_icon, url("version.xml"), url("test.xml"), activity);
	}

	static String text(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	@Test
	public void firstCheckExtractsBundledPackageThenFetchesSteps() throws Exception {
		version("version.xml", 3);
		zip("2.zip", "a.txt=two");
		zip("3.zip", "a.txt=three", "b/c.txt=c");
		update.Check();
		await(() -> alert() != null);
		assertTrue(alert(), alert().contains("B"));
		press(POSITIVE);
		await(() -> received("OnUpdateEndCallback"));
		assertEquals("3", text(res("config/version8.txt")));
		assertEquals("three", text(res("a.txt")));
		assertEquals("c", text(res("b/c.txt")));
		assertEquals("bundled resources\n", text(res("readme.txt")));
		assertFalse(res("config/3.zip").exists());
	}
}
