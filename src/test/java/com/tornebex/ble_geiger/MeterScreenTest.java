/*
 * Drives the meter screen end to end through Robolectric. Each test gets a freshly advertised
 * Meter from the @Before method, opens the screen through AppFlow, acts on its views and calls
 * idle, which lets the clock run forward so the frames the app sends on its own and the Meter's
 * time-based logging both move on. Assertions read the static fragment instances and
 * IntegrationActivity's static fields, so they see whatever the latest opened screen wrote.
 * Host.stopAll after each test destroys the activities and clears the Meter list, which keeps the
 * tests apart even though that state is static.
 */
package com.tornebex.ble_geiger;

import static com.tornebex.ble_geiger.AppFlow.idle;
import static com.tornebex.ble_geiger.AppFlow.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import com.tornebex.ble_geiger.ux.ChangeDeviceActivity;
import com.tornebex.ble_geiger.ux.IntegrationActivity;
import com.tornebex.ble_geiger.ux.TabFragment1;
import com.tornebex.ble_geiger.ux.TabFragment2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import meter.Host;
import meter.Meter;

/**
 * The meter screen against the stand-in meter, reached from the launcher: live view, start and
 * stop, log download, saving the log, renaming and screen capture.
 */
@RunWith(RobolectricTestRunner.class)
public class MeterScreenTest {
	private Meter meter;

	@Before
	public void advertiseMeter() {
		meter = AppFlow.advertiseMeter();
	}

	@After
	public void closeApp() {
		Host.stopAll();
	}

	/**
	 * Reads from the static fragment instance, so call it only after openMeter; until then the
	 * field holds nothing or a fragment from an earlier screen.
	 */
	private static String live(int id) {
		return text(TabFragment1.dataView_fragment_01.getView(), id);
	}

	private static String log(int id) {
		return text(TabFragment2.dataView_fragment_02.getView(), id);
	}

	@Test
	public void liveViewFollowsTheMeterEverySecond() {
		// Frame 0x20 with flag 1 and period 3 starts the Meter before the screen opens, so the app
		// finds it already measuring; 3 days is at most 10, so the Meter picks a 10-minute
		// interval, shown as "3 days\n10 min".
		meter.receive(new byte[]{0x20, 1, 3});
		IntegrationActivity screen = AppFlow.openMeter();
		assertEquals("A001", live(R.id.tvDeviceName));
		// The Meter sends the rate in hundredths: 0.12 goes out as 12, and the app shows it with
		// two decimals.
		assertEquals("0.12 uSv/h", live(R.id.tv_measure_value));
		assertEquals("3 days\n10 min", live(R.id.tv_data_logging_interval));
		assertEquals(View.VISIBLE, TabFragment1.dataView_fragment_01.getView().findViewById(R.id.tv_Countdown).getVisibility());
		assertTrue(live(R.id.tv_start_time).matches("20\\d\\d\\.\\d\\d\\.\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals("0", live(R.id.tv_data_counter));
		assertEquals("Battery 100%", AppFlow.drawerItem(screen, 0));

		// New values count from the next frame the Meter answers; batteryAdc 0xC5 is expected as
		// 40%, against 100% for the default 0xD3.
		meter.doseRate = 1.5f;
		meter.batteryAdc = 0xC5;
		// Ten minutes is one interval: the first frame after that mark makes the Meter add one
		// record at the current 1.5 rate, so the counter reads 1.
		idle(10, TimeUnit.MINUTES);
		assertEquals("1.50 uSv/h", live(R.id.tv_measure_value));
		assertEquals("1", live(R.id.tv_data_counter));
		assertEquals(View.INVISIBLE, TabFragment1.dataView_fragment_01.getView().findViewById(R.id.tv_Countdown).getVisibility());
		assertEquals("Battery 40%", AppFlow.drawerItem(screen, 0));
	}

	@Test
	public void startButtonStartsWithTheSavedPeriodAndStops() {
		// A 15-day period is over 10 days, so the interval becomes 60 minutes, as the label
		// asserts once measuring starts.
		AppFlow.saveSettings(true, 15);
		IntegrationActivity screen = AppFlow.openMeter();
		// Until the meter measures, the value shows dashes.
		assertEquals("-- uSv/h", live(R.id.tv_measure_value));

		screen.findViewById(R.id.btn_start_measure).performClick();
		idle(2, TimeUnit.SECONDS);
		assertTrue(meter.isMeasuring());
		assertEquals("15 days\n60 min", live(R.id.tv_data_logging_interval));
		assertEquals(1, IntegrationActivity.m_MeasureStarted);
		assertTrue(TabFragment2.dataView_fragment_02.getView().findViewById(R.id.btn_reload_log).isEnabled());

		// The same button toggles: a second click stops the meter and clears the started flag.
		screen.findViewById(R.id.btn_start_measure).performClick();
		idle(2, TimeUnit.SECONDS);
		assertFalse(meter.isMeasuring());
		assertEquals("-- uSv/h", live(R.id.tv_measure_value));
		assertEquals(0, IntegrationActivity.m_MeasureStarted);
	}

	@Test
	public void withLogSavingOffTheMeterKeepsNoLog() {
		AppFlow.saveSettings(false, 15);
		IntegrationActivity screen = AppFlow.openMeter();
		screen.findViewById(R.id.btn_start_measure).performClick();
		// The Meter adds no records when started with period 0, and with a 15-day period it would
		// log only every 60 minutes; either way 30 minutes leaves the count at zero.
		idle(30, TimeUnit.MINUTES);
		assertTrue(meter.isMeasuring());
		assertEquals(0, meter.getRecordCount());
		assertEquals(" off", live(R.id.tv_data_logging_interval));
	}

	/** Measures for two hours, the dose rate rising after the first, and downloads the log. */
	private IntegrationActivity downloadLog() {
		IntegrationActivity screen = AppFlow.openMeter();
		// The rate is set before the start, so the early records come out at 0.5.
		meter.doseRate = 0.5f;
		screen.findViewById(R.id.btn_start_measure).performClick();
		// 65 rather than 60 minutes: records are added only when the Meter answers a frame, so the
		// extra five minutes lets a frame after the 60-minute mark log the first six records at
		// 0.5 before the rate changes to 2.
		idle(65, TimeUnit.MINUTES);
		meter.doseRate = 2f;
		// After 60 more minutes, 125 in all, the count reaches 12, and the last six are 2.0.
		idle(60, TimeUnit.MINUTES);
		screen.findViewById(R.id.btn_reload_log).performClick();
		idle(1, TimeUnit.SECONDS);
		return screen;
	}

	@Test
	public void reloadDownloadsDecodesAndPlotsTheLog() {
		IntegrationActivity screen = downloadLog();
		float[] expected = {0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 2f, 2f, 2f, 2f, 2f, 2f};
		// Twelve records at the 10-minute interval asserted below cover two hours.
		assertEquals(12, IntegrationActivity.m_DataNo);
		assertArrayEquals(expected, IntegrationActivity.m_Value, 0.001f);
		assertEquals(10, IntegrationActivity.m_MeasureInterval);
		// The downloaded start time must match the one the live tab shows.
		assertEquals(live(R.id.tv_start_time), IntegrationActivity.m_StartDate);
		assertEquals("12", log(R.id.tv_data_counter));
		assertEquals(IntegrationActivity.m_StartDate, log(R.id.tv_start_time));

		// Point 11 is the twelfth record and has x 12.0, so x counts records from 1, and the
		// horizontal axis ends at that count.
		assertEquals(12, screen.series.getCount());
		assertEquals(12.0, screen.series.getXValue(11), 0);
		assertEquals(2.0, screen.series.getYValue(11), 0.001);
		assertEquals(12.0, screen.series.getHorizAxis().getMaximum(), 0);
		assertEquals(2.1, screen.series.getVertAxis().getMaximum(), 0.001);
		assertEquals(0.4, screen.series.getVertAxis().getIncrement(), 0.001);
	}

	@Test
	public void saveLogWritesTheDownloadedRecordsWithTheirTimes() throws Exception {
		IntegrationActivity screen = downloadLog();
		// Drawer item 2 opens the save dialog, prefilled with a default name.
		AppFlow.tapDrawerItem(screen, 2);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		EditText name = dialog.findViewById(R.id.edit_fileName);
		assertTrue(name.getText().toString().startsWith("Wireless_Smart_Geiger_"));
		name.setText("geiger_log");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0, TimeUnit.SECONDS);

		// The typed name gets .txt appended and is stored under WirelessSmartGeiger in external
		// storage.
		File file = new File(Environment.getExternalStorageDirectory(), "WirelessSmartGeiger/geiger_log.txt");
		List<String> lines = Files.readAllLines(file.toPath());
		assertEquals("Unit:\tuSv/h", lines.get(1));
		assertEquals("Time step:\t10min", lines.get(2));
		assertEquals("Data No :\t12", lines.get(3));
		SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
		// Each record is stamped at the start time plus its number times the interval: record 1 at
		// start + 600000 ms, which is 10 minutes.
		long start = format.parse(IntegrationActivity.m_StartDate).getTime();
		assertEquals("1)\t0.50\t [" + format.format(new Date(start + 600000)) + "]", lines.get(4));
		assertTrue(lines.get(15).startsWith("12)\t2.00\t ["));
		assertEquals(16, lines.size());
		assertEquals(screen.getString(R.string.success_01), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void renameAsksTheNameAndTheMeterTakesTheNewOne() {
		IntegrationActivity screen = AppFlow.openMeter();
		AppFlow.tapDrawerItem(screen, 3);
		idle(1, TimeUnit.SECONDS);
		// Host.next pauses the meter screen and starts the activity it asked for, as Android
		// would.
		ChangeDeviceActivity rename = Host.next(screen);
		EditText field = rename.findViewById(R.id.et_ModelName);
		assertEquals("A001", field.getText().toString());

		rename.findViewById(R.id.iv_delete).performClick();
		assertEquals("", field.getText().toString());
		// An empty name is refused with error_02.
		AppFlow.tapTopIcon(rename, R.id.iv_main_top_save);
		assertEquals(rename.getString(R.string.error_02), ShadowToast.getTextOfLatestToast());

		field.setText("ZX90");
		AppFlow.tapTopIcon(rename, R.id.iv_main_top_save);
		idle(1, TimeUnit.SECONDS);
		// The Meter keeps the first 10 characters of its name and appends the written ones, so
		// "BLE_Gamma_" plus "ZX90" gives "BLE_Gamma_ZX90".
		assertEquals("BLE_Gamma_ZX90", meter.getName());

		AppFlow.tapTopIcon(rename, R.id.iv_main_top_back);
		assertTrue(rename.isFinishing());
		// The meter screen stayed paused under the rename activity; resuming it and idling lets it
		// show the new name.
		Host.resume(screen);
		idle(1, TimeUnit.SECONDS);
		assertEquals("ZX90", live(R.id.tvDeviceName));
	}

	@Test
	public void modelNameTakesAtMostFourLettersOrDigits() {
		IntegrationActivity screen = AppFlow.openMeter();
		AppFlow.tapDrawerItem(screen, 3);
		ChangeDeviceActivity rename = Host.next(screen);
		EditText field = rename.findViewById(R.id.et_ModelName);
		// setText goes through the field's input checks: a hyphen clears the field and shows
		// error_03, while a longer valid text is cut to four characters, so Q1W2E3 becomes Q1W2.
		field.setText("ab-c");
		assertEquals("", field.getText().toString());
		assertEquals(rename.getString(R.string.error_03), ShadowToast.getTextOfLatestToast());
		field.setText("Q1W2E3");
		assertEquals("Q1W2", field.getText().toString());
	}

	@Test
	public void captureWritesTheScreenAndHandsItToTheMediaScanner() {
		IntegrationActivity screen = AppFlow.openMeter();
		File folder = new File("/sdcard/GeigerCapture");
		assertTrue(folder.getParentFile().isDirectory() || folder.getParentFile().mkdirs());
		// listFiles gives null while the folder does not exist yet; comparing the lists before and
		// after finds the single file the tap wrote, whatever the folder already held.
		File[] before = folder.listFiles();
		AppFlow.tapTopIcon(screen, R.id.iv_main_top_capture);

		File[] after = folder.listFiles();
		assertEquals((before == null ? 0 : before.length) + 1, after.length);
		File shot = null;
		for (File file : after)
			if (before == null || !Arrays.asList(before).contains(file)) shot = file;
		// The name is two six-digit groups followed by _screenshot.png; deleting the shot keeps
		// the folder's count steady for later runs.
		assertTrue(shot.getName().matches("\\d{6}_\\d{6}_screenshot\\.png") && shot.length() > 0);
		assertTrue(shot.delete());
		// The media scanner receives the folder's path, not the file's.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(folder.getAbsolutePath()));
		assertEquals(screen.getString(R.string.captureToastMsg), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void captureThatCannotBeWrittenShowsNoSuccess() throws Exception {
		IntegrationActivity screen = AppFlow.openMeter();
		File folder = new File("/sdcard/GeigerCapture");
		// delete removes an empty leftover directory so that createNewFile can put a plain file at
		// that path; the app then cannot use it as a folder and must show no success toast.
		folder.delete();
		assertTrue(folder.getParentFile().isDirectory() || folder.getParentFile().mkdirs());
		assertTrue(folder.createNewFile());
		try {
			AppFlow.tapTopIcon(screen, R.id.iv_main_top_capture);
			assertNull(ShadowToast.getTextOfLatestToast());
		} finally {
			// Removing the file in finally lets the other capture test create the folder again.
			folder.delete();
		}
	}
}
