/*
 * Writes a two-value log through FileManager and reads it back. It checks the values, the header
 * fields, the folder listing and the result for a missing file.
 */
package com.tornebex.ble_geiger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** FileManager reads and lists log files in the format LogFile_Write writes. */
@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {
	private final FileManager files = new FileManager();

	private void writeLog() {
		ArrayList<String> times = new ArrayList<>(Arrays.asList("2026.12.17 10:10:00", "2026.12.17 10:20:00"));
		// The name "log" is stored as "log.txt", the name the reads use.
		files.LogFile_Write("log", 2, new float[]{0.25f, 1.5f}, (byte) 10, times);
	}

	@Test
	public void logFileReadsBackTheValuesAndHeaderThatWereWritten() {
		writeLog();
		assertArrayEquals(new float[]{0.25f, 1.5f}, files.LogFile_Read("", "log.txt"), 0f);
		// Header fields 2 to 4 carry the interval in minutes, the record count and the unit.
		assertArrayEquals(new String[]{"", "", "10min", "2", "uSv/h", ""}, files.LogFile_Info_Read("", "log.txt"));
	}

	@Test
	public void logFolderIsListedOnlyOnceItExists() {
		assertFalse(files.LogFile_List_Check());
		writeLog();
		assertTrue(files.LogFile_List_Check());
		assertArrayEquals(new String[]{"log.txt"}, files.LogFile_List());
	}

	@Test
	public void missingLogGivesOneZero() {
		// A file that does not exist reads as one zero value and an empty first header field.
		assertArrayEquals(new float[]{0f}, files.LogFile_Read("", "none.txt"), 0f);
		assertEquals("", files.LogFile_Info_Read("", "none.txt")[0]);
	}
}
