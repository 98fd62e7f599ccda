/* The host's part of starting the app: run with  mvn -q test -Dtest=StartApp  (README). It prepares
 * the phone, lets one stand-in meter advertise, starts the launcher activity, lets its second pass
 * and prints the rows of the device list. */
package meter;

import android.app.Activity;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tornebex.ble_geiger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		Host.preparePhone();
		new Meter("BLE_Gamma_A001", "C4:7C:8D:6A:01:22");
		Activity main = Host.next(Host.launch());
		ShadowLooper.idleMainLooper();

		ListView list = main.findViewById(R.id.mlistView);
		ListAdapter rows = list.getAdapter();
		System.out.println("Device list of " + main.getClass().getSimpleName() + ": " + rows.getCount() + " row(s)");
		for (int i = 0; i < rows.getCount(); i++) {
			TextView name = rows.getView(i, null, list).findViewById(R.id.device_name);
			System.out.println("  " + name.getText());
		}
		Host.stopAll();
	}
}
