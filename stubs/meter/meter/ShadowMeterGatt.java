/* Stand-in for the GATT link to a meter: connects when the app connects to a Meter's address,
 * offers its service, hands each written frame to the Meter and notifies its replies. Registered
 * for every Robolectric run in robolectric.properties. */
package meter;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.tornebex.ble_geiger.ux.IntegrationActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

@Implements(BluetoothGatt.class)
public class ShadowMeterGatt extends ShadowBluetoothGatt {
	@RealObject
	private BluetoothGatt realGatt;
	private BluetoothGattCharacteristic notify;

	private Meter meter() {
		return Meter.find(realGatt.getDevice().getAddress());
	}

	@Override
	public void setGattCallback(BluetoothGattCallback callback) {
		super.setGattCallback(callback);
		final String address = realGatt.getDevice().getAddress();
		if (meter() != null)
			new Handler(Looper.getMainLooper()).post(() -> notifyConnection(address));
	}

	@Implementation
	@Override
	protected boolean discoverServices() {
		if (meter() != null && notify == null) {
			BluetoothGattService service = new BluetoothGattService(IntegrationActivity.SERVICE_UUID,
					BluetoothGattService.SERVICE_TYPE_PRIMARY);
			service.addCharacteristic(new BluetoothGattCharacteristic(IntegrationActivity.WRITE_UUID,
					BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
			notify = new BluetoothGattCharacteristic(IntegrationActivity.NOTIFY_UUID,
					BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
			notify.addDescriptor(new BluetoothGattDescriptor(IntegrationActivity.CCCD_UUID,
					BluetoothGattDescriptor.PERMISSION_WRITE));
			service.addCharacteristic(notify);
			addDiscoverableService(service);
			allowCharacteristicNotification(notify);
		}
		return super.discoverServices();
	}

	@Implementation
	@Override
	protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
		boolean written = super.writeCharacteristic(characteristic);
		answer(characteristic.getValue());
		return written;
	}

	@Implementation
	@Override
	protected int writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value, int writeType) {
		int status = super.writeCharacteristic(characteristic, value, writeType);
		answer(value);
		return status;
	}

	/**
	 * Replies reach onCharacteristicChanged at once, on the writing thread and before the write
	 * call returns; on Android, notifications come to the callback later and apart from the write.
	 */
	private void answer(byte[] frame) {
		Meter meter = meter();
		if (meter == null || isClosed()) return;
		for (byte[] reply : meter.receive(frame)) {
			notify.setValue(reply);
			getGattCallback().onCharacteristicChanged(realGatt, notify, reply);
		}
	}
}
