/* Stand-in for the radio side of the meters: while the app scans, every Meter advertises under its
 * name. Registered for every Robolectric run in robolectric.properties. */
package meter;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.util.List;

@Implements(BluetoothLeScanner.class)
public class ShadowMeterScanner extends ShadowBluetoothLeScanner {

	@Implementation
	@Override
	protected void startScan(List<ScanFilter> filters, ScanSettings settings, ScanCallback callback) {
		super.startScan(filters, settings, callback);
		for (Meter meter : Meter.all()) {
			BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(meter.mac);
			shadowOf(device).setName(meter.getName());
			callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
					new ScanResult(device, null, -60, SystemClock.elapsedRealtimeNanos()));
		}
	}
}
