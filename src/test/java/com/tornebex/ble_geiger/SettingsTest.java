/*
 * Checks the settings screen through Robolectric. Each test opens the meter screen via AppFlow and
 * reaches SettingActivity either from the drawer, where Host.next starts the activity the drawer
 * asked for, or by starting it directly. It then reads back both the views and what
 * PreferencesManager stored. A fresh Meter is advertised before each test, and Host.stopAll clears
 * activities and meters after it.
 */
package com.tornebex.ble_geiger;

import static com.tornebex.ble_geiger.AppFlow.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageButton;
import android.widget.NumberPicker;

import com.tornebex.ble_geiger.data.ConfigData;
import com.tornebex.ble_geiger.data.PreferencesManager;
import com.tornebex.ble_geiger.ux.IntegrationActivity;
import com.tornebex.ble_geiger.ux.SettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import meter.Host;
import meter.Meter;

/** The settings screen, opened from the meter screen's drawer. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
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
	 * NumberPicker.setValue does not call the value-change listener, so the helper calls it
	 * through the Robolectric shadow with the old and new values, as a user scroll would, which
	 * lets the screen update its label.
	 */
	private static void pick(SettingActivity settings, int days) {
		NumberPicker picker = settings.findViewById(R.id.numberpicker_datepicker);
		int old = picker.getValue();
		picker.setValue(days);
		shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, days);
	}

	@Test
	public void settingsSaveTheLogToggleAndPeriodAndShowThemAgain() {
		IntegrationActivity screen = AppFlow.openMeter();
		AppFlow.tapDrawerItem(screen, 1);
		SettingActivity settings = Host.next(screen);
		assertEquals("BLE GEIGER v1.0", text(settings.getWindow().getDecorView(), R.id.tv_Version));
		ImageButton logSave = settings.findViewById(R.id.iv_SaveLog);
		// With nothing saved yet, logging is on and the period is 10 days.
		assertTrue(logSave.isSelected());
		assertEquals(10, ((NumberPicker) settings.findViewById(R.id.numberpicker_datepicker)).getValue());

		logSave.performClick();
		pick(settings, 20);
		AppFlow.tapTopIcon(settings, R.id.iv_main_top_save);
		assertEquals(settings.getString(R.string.success_01), ShadowToast.getTextOfLatestToast());
		// The saved values are read back from preferences, not from the screen.
		ConfigData saved = PreferencesManager.INSTANCE.File_Read();
		assertFalse(saved.IsLogSave);
		assertEquals(20, saved.MeasurePeriod);

		// A second SettingActivity, started directly, shows the stored values: with logging off
		// the picker is disabled, and 20 days gives the 60-minute label.
		SettingActivity again = Host.start(new Intent(screen, SettingActivity.class));
		NumberPicker picker = again.findViewById(R.id.numberpicker_datepicker);
		assertEquals(20, picker.getValue());
		assertFalse(picker.isEnabled());
		assertFalse(((ImageButton) again.findViewById(R.id.iv_SaveLog)).isSelected());
		assertEquals(again.getString(R.string.setting_save_interval_60),
				text(again.getWindow().getDecorView(), R.id.tv_setting_save_interval));
	}

	@Test
	public void intervalTextIsTenMinutesUpToTenDaysThenSixty() {
		IntegrationActivity screen = AppFlow.openMeter();
		SettingActivity settings = Host.start(new Intent(screen, SettingActivity.class));
		// 11 days is past the limit and gives the 60-minute label, while 10 days gives 10 minutes,
		// the same boundary the Meter uses for its interval.
		pick(settings, 11);
		assertEquals(settings.getString(R.string.setting_save_interval_60),
				text(settings.getWindow().getDecorView(), R.id.tv_setting_save_interval));
		pick(settings, 10);
		assertEquals(settings.getString(R.string.setting_save_interval_10),
				text(settings.getWindow().getDecorView(), R.id.tv_setting_save_interval));
	}

	@Test
	public void settingsAreRefusedWhileTheMeterMeasures() {
		// The Meter is measuring with a 5-day period before the screen opens.
		meter.receive(new byte[]{0x20, 1, 5});
		IntegrationActivity screen = AppFlow.openMeter();
		AppFlow.tapDrawerItem(screen, 1);
		// No activity was asked for, and the toast joins two strings with a newline.
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertEquals(screen.getString(R.string.desc_measuring) + "\n" + screen.getString(R.string.desc_for_setting),
				ShadowToast.getTextOfLatestToast());
	}
}
