/*
 * Test helpers that drive the app through meter.Host: they let a meter advertise, open its screen
 * from the launcher, save settings and read or tap views.
 */
package com.tornebex.ble_geiger;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tornebex.ble_geiger.data.ConfigData;
import com.tornebex.ble_geiger.data.PreferencesManager;
import com.tornebex.ble_geiger.ux.IntegrationActivity;
import com.tornebex.ble_geiger.ux.MainActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import meter.Host;
import meter.Meter;

/** The user's way from the launcher to a meter's screen, and what tests read off the screens. */
final class AppFlow {

	/** Prepares the phone and lets one meter advertise. */
	static Meter advertiseMeter() {
		Host.preparePhone();
		return new Meter("BLE_Gamma_A001", "C4:7C:8D:6A:01:22");
	}

	static IntegrationActivity openMeter() {
		// Host.next returns the activity that the given one started; here that is the launcher's
		// device list, and then the meter screen opened by the row tap.
		MainActivity list = Host.next(Host.launch());
		shadowOf((ListView) list.findViewById(R.id.mlistView)).performItemClick(0);
		IntegrationActivity screen = Host.next(list);
		// Two idle seconds let the work posted during opening run, including the first one-second
		// refresh.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		return screen;
	}

	static void saveSettings(boolean logSave, int days) {
		ConfigData config = new ConfigData();
		config.IsLogSave = logSave;
		config.MeasurePeriod = days;
		PreferencesManager.INSTANCE.setContext(RuntimeEnvironment.getApplication());
		// The saved settings are read by the meter screen's start button when it builds the start
		// command.
		PreferencesManager.INSTANCE.File_Write(config);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static void tapTopIcon(AppCompatActivity screen, int id) {
		// The top-bar icons live in the action bar's custom view, not in the activity's content.
		screen.getSupportActionBar().getCustomView().findViewById(id).performClick();
	}

	static void tapDrawerItem(android.app.Activity screen, int position) {
		shadowOf((ListView) screen.findViewById(R.id.left_drawer)).performItemClick(position);
		ShadowLooper.idleMainLooper();
	}

	static String drawerItem(android.app.Activity screen, int position) {
		ListView drawer = screen.findViewById(R.id.left_drawer);
		return ((MenuList) drawer.getAdapter().getItem(position)).getMenu();
	}

	static void idle(long amount, TimeUnit unit) {
		ShadowLooper.idleMainLooper(amount, unit);
	}
}
