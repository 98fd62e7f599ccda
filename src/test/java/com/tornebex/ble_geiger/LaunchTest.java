/*
 * Covers the launch screen and the device list, with meters faked by meter.Host and meter.Meter
 * and time moved by idling the main looper. The tests cover the opening timing, the seven-second
 * scan cycle, the filtering by name, rows leaving and returning, Bluetooth, location and BLE
 * checks, the sensor listener and the double back press.
 */
package com.tornebex.ble_geiger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tornebex.ble_geiger.ux.IntegrationActivity;
import com.tornebex.ble_geiger.ux.IntroActivity;
import com.tornebex.ble_geiger.ux.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import meter.Host;
import meter.Meter;

/** The launch screen and the device list. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	private static final String MAC = "C4:7C:8D:6A:01:22";

	@Before
	public void preparePhone() {
		Host.preparePhone();
	}

	@After
	public void closeApp() {
		Host.stopAll();
	}

	private static ListView deviceList(Activity main) {
		return main.findViewById(R.id.mlistView);
	}

	private static String row(ListView list, int position) {
		TextView name = list.getAdapter().getView(position, null, list).findViewById(R.id.device_name);
		return name.getText().toString();
	}

	@Test
	public void introOpensTheDeviceListAfterOneSecondAndCloses() {
		Activity intro = Host.launch();
		// Host.launch already ran the intro's one-second delay, so the list has been started and
		// the intro is finishing.
		Intent next = shadowOf(intro).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(intro.isFinishing());
	}

	@Test
	public void backDuringTheIntroCancelsTheOpening() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		IntroActivity intro = Host.start(launcher);
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		// Back at 500 ms, before the delay ends, means no activity is started even after two more
		// seconds.
		intro.onBackPressed();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertNull(shadowOf(intro).getNextStartedActivity());
	}

	@Test
	public void everySevenSecondsScanEachGammaMeterGetsOneRowWithItsRipple() {
		new Meter("BLE_Gamma_A001", MAC);
		new Meter("Thermometer_7", "C4:7C:8D:6A:01:99");
		MainActivity main = Host.next(Host.launch());
		ListView list = deviceList(main);
		// Only the meter whose name matches gets a row; the thermometer is left out.
		assertEquals(1, list.getAdapter().getCount());

		new Meter("BLE_Gamma_B002", "C4:7C:8D:6A:01:33");
		// A meter appearing after the first scan shows up after the next seven-second cycle.
		ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("BLE_Gamma_A001", row(list, 0));
		assertEquals("BLE_Gamma_B002", row(list, 1));
		ViewGroup ripple = list.getAdapter().getView(0, null, list).findViewById(R.id.content);
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		// Half a second in, the first ripple circle has scaled away from 1, so the animation is
		// running.
		assertNotEquals(1f, ripple.getChildAt(0).getScaleX(), 0.01f);
	}

	@Test
	public void leavingTheListClearsItsRows() {
		new Meter("BLE_Gamma_A001", MAC);
		MainActivity main = Host.next(Host.launch());
		shadowOf(deviceList(main)).performItemClick(0);
		Host.next(main);
		assertEquals(0, deviceList(main).getAdapter().getCount());
	}

	@Test
	public void tappingARowOpensTheMeterScreenWithItsAddress() {
		new Meter("BLE_Gamma_A001", MAC);
		MainActivity main = Host.next(Host.launch());
		shadowOf(deviceList(main)).performItemClick(0);
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(IntegrationActivity.class.getName(), opened.getComponent().getClassName());
		// The row passes its MAC as the "Address" extra that IntegrationActivity connects to.
		assertEquals(MAC, opened.getStringExtra("Address"));
	}

	@Test
	public void aMeterThatFallsSilentLeavesTheListAndReturnsWhenSeenAgain() {
		new Meter("Thermometer_7", "C4:7C:8D:6A:01:99");
		Meter gamma = new Meter("BLE_Gamma_A001", MAC);
		MainActivity main = Host.next(Host.launch());
		assertEquals(1, deviceList(main).getCount());

		Meter.all().remove(gamma);
		// After 14 silent minutes the row is gone, and one seven-second scan brings it back.
		ShadowLooper.idleMainLooper(14, TimeUnit.MINUTES);
		assertEquals(0, deviceList(main).getCount());

		Meter.all().add(gamma);
		ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
		assertEquals(1, deviceList(main).getCount());
		assertEquals("BLE_Gamma_A001", row(deviceList(main), 0));
	}

	@Test
	public void bluetoothOffAsksToTurnItOnAndTheListScansOnceItIsOn() {
		new Meter("BLE_Gamma_A001", MAC);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBleScanAlwaysAvailable(false);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		MainActivity main = Host.next(Host.launch());
		// With Bluetooth off, the list asks the system to enable it, then scans once it is on.
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(main).getNextStartedActivity().getAction());
		ShadowLooper.idleMainLooper();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
		assertEquals(1, deviceList(main).getAdapter().getCount());
	}

	@Test
	public void aClosedScreenStopsListeningToTheOrientationSensor() {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		Host.next(Host.launch());
		// The screen registers one sensor listener, and closing the app removes it.
		assertEquals(1, shadowOf(sensors).getListeners().size());
		Host.stopAll();
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}

	@Test
	public void withoutLocationAccessTheListExplainsAndAsksForIt() {
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		MainActivity main = Host.next(Host.launch());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		ShadowLooper.idleMainLooper();
		// With location denied, a dialog explains first; dismissing it leads to a request for fine
		// location.
		assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
				shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
	}

	@Test
	public void withoutBluetoothLeTheListCloses() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
		MainActivity main = Host.next(Host.launch());
		// A phone without BLE closes the list with a toast.
		assertTrue(main.isFinishing());
		assertEquals(main.getString(R.string.ble_not_supported), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void firstBackOnlyWarnsAndTheWarningLastsTwoSeconds() {
		MainActivity main = Host.next(Host.launch());
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		assertFalse(main.onKeyUp(KeyEvent.KEYCODE_BACK, back));
		assertEquals(main.getString(R.string.btnBackFinishwill), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());

		// After two seconds the first back press has expired, so another press warns again instead
		// of closing.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		ShadowToast.reset();
		assertFalse(main.onKeyUp(KeyEvent.KEYCODE_BACK, back));
		assertEquals(main.getString(R.string.btnBackFinishwill), ShadowToast.getTextOfLatestToast());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
	}
}
