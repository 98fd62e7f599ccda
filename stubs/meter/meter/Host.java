/* Stand-in for the phone that hosts the app: it prepares Robolectric's phone (Bluetooth on, BLE,
 * permissions granted) and starts the activities that the app asks for, as Android would. */
package meter;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class Host {
	private static final List<ActivityController<?>> STARTED = new ArrayList<>();
	private static final List<ActivityController<?>> PAUSED = new ArrayList<>();

	public static void preparePhone() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
	}

	/** Starts the manifest's launcher activity and lets its second pass. */
	public static Activity launch() {
		Application app = RuntimeEnvironment.getApplication();
		Activity intro = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		return intro;
	}

	/** Starts the activity that intent names, as Android does for startActivity. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) {
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
			STARTED.add(controller);
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** Pauses from and starts the activity that it asked for last. */
	public static <T extends Activity> T next(Activity from) {
		PAUSED.add(controllerOf(from).pause());
		return start(shadowOf(from).getNextStartedActivity());
	}

	/** Brings back an activity that another one covered. */
	public static void resume(Activity activity) {
		ActivityController<?> controller = controllerOf(activity);
		PAUSED.remove(controller);
		controller.resume();
	}

	/** Closes every activity still open and the meters, as when the app goes away. */
	public static void stopAll() {
		for (ActivityController<?> controller : STARTED) {
			if (controller.get().isDestroyed()) continue;
			if (!PAUSED.contains(controller)) controller.pause();
			controller.stop().destroy();
		}
		STARTED.clear();
		PAUSED.clear();
		Meter.reset();
	}

	private static ActivityController<?> controllerOf(Activity activity) {
		for (ActivityController<?> controller : STARTED)
			if (controller.get() == activity) return controller;
		throw new IllegalArgumentException(activity + " was not started by the host");
	}
}
