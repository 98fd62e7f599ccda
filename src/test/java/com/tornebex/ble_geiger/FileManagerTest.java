package com.tornebex.ble_geiger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/** Job 13: FileManager reads and lists log files in the format LogFile_Write writes. */
@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {
	private final FileManager files = new FileManager();

	/** Writes a log and copies it into folder, where the reading calls look for it. */
	private File writeLogInto(String folder) throws Exception {
		ArrayList<String> times = new ArrayList<>(Arrays.asList("2026.12.17 10:10:00", "2026.12.17 10:20:00"));
		File written = new File(files.LogFile_Write("log", 2, new float[]{0.25f, 1.5f}, (byte) 10, times));
		File copy = new File(Environment.getExternalStorageDirectory(), folder + "/log.txt");
		copy.getParentFile().mkdirs();
		Files.copy(written.toPath(), copy.toPath());
		return copy;
	}

	@Test
	public void logFileReadsBackTheValuesAndHeaderThatWereWritten() throws Exception {
		writeLogInto("WirelessSmartGeiger");
		assertArrayEquals(new float[]{0.25f, 1.5f}, files.LogFile_Read("", "log.txt"), 0f);

		writeLogInto("Radon FTLab");
		assertArrayEquals(new String[]{"", "", "10min", "2", "uSv/h", ""}, files.LogFile_Info_Read("", "log.txt"));
	}

	@Test
	public void logFolderIsListedOnlyOnceItExists() throws Exception {
		assertFalse(files.LogFile_List_Check());
		writeLogInto("WirelessSmartGeiger");
		assertTrue(files.LogFile_List_Check());
		assertArrayEquals(new String[]{"log.txt"}, files.LogFile_List());
	}

	@Test
	public void missingLogGivesOneZero() {
		assertArrayEquals(new float[]{0f}, files.LogFile_Read("", "none.txt"), 0f);
		assertEquals("", files.LogFile_Info_Read("", "none.txt")[0]);
	}
}
