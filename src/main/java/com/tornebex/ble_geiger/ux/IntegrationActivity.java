/*
 * Drives one meter over BLE GATT. onCreate connects to the address in the intent, and the GATT
 * callbacks, which run off the main thread, find the service, enable notifications and pass each
 * notification to mBle_Handler on the main thread. BLECmdProcess decodes each reply into mDevice
 * and then calls MainCallBack, which sends the next command. This chain runs from the name (0x31)
 * to the measurement (0xA0) and the log status (0x21), and MSG_UPDATE then repeats measurement
 * plus log status every second. While mLogRemain is above zero, notifications are gathered raw
 * into mLogBuffer instead of being decoded, and LOG_DATA_VIEW turns them into m_Value for
 * TabFragment2.
 */
package com.tornebex.ble_geiger.ux;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.steema.teechart.styles.Series;
import com.tornebex.ble_geiger.BLECmdProcess;
import com.tornebex.ble_geiger.BLEListener;
import com.tornebex.ble_geiger.DataBuffer;
import com.tornebex.ble_geiger.R;
import com.tornebex.ble_geiger.Struct;
import com.tornebex.ble_geiger.Utils;
import com.tornebex.ble_geiger.data.ConfigData;
import com.tornebex.ble_geiger.data.PreferencesManager;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * Screen of one meter: connects to the intent's "Address", reads the meter's name, measurement and
 * log status, then keeps the live view (TabFragment1) current every second; the log view
 * (TabFragment2) downloads and plots the log.
 */
public class IntegrationActivity extends BaseActivity implements BLEListener {

	private static final String TAG = "IntegrationActivity";

	// The meter's GATT service (the Nordic UART service): the app writes commands to one
	// characteristic and the meter notifies its replies on the other.
	public static final UUID SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
	public static final UUID WRITE_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
	public static final UUID NOTIFY_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
	public static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/**
	 * Milliseconds between live refreshes; it is also the delay before the first refresh once
	 * start-up ends.
	 */
	private static final int UPDATE_PERIOD = 1000;
	private static final int MSG_CONNECTED = 1;
	private static final int MSG_FRAME = 2;
	private static final int MSG_LOG_END = 3;
	private static final int MSG_UPDATE = 4;

	/**
	 * Set in onCreate. m_MeasureStarted is copied from MeasStatus in updateViews, and the start
	 * button reads it to choose between starting and stopping.
	 */
	public static IntegrationActivity m_activity;
	public static int m_MeasureStarted = 0;

	// The last downloaded log, which the log file is written from.
	public static int m_DataNo = 0;
	public static float[] m_Value = new float[0];
	public static byte m_MeasureInterval = 10;
	public static String m_StartDate = "";

	/**
	 * Shared with mCmdProcess through setBuffer in onCreate, so every decoded reply lands here and
	 * MainCallBack reads it back.
	 */
	public DataBuffer mDevice = new DataBuffer();
	public Series series;
	public int LogDataLoad_BtnClick = 0;

	private final BLECmdProcess mCmdProcess = new BLECmdProcess();
	private BluetoothGatt mGatt;
	private BluetoothGattCharacteristic mWriteCharacteristic;

	// Bytes of the log still to come; while above 0 every notification is a piece of the log.
	private volatile int mLogRemain = 0;
	/**
	 * Written on the GATT callback thread and read on the main thread only after MSG_LOG_END has
	 * been posted; LOG_DATA_QUERY resets it before each download.
	 */
	private final ByteArrayOutputStream mLogBuffer = new ByteArrayOutputStream();

	/**
	 * TabFragment1 sends 0 once its view exists: the buttons are wired then, and the views are
	 * filled if the meter has already answered.
	 */
	public final Handler mMain_Handler_withdataView = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The listeners can only be set once the fragment's buttons exist. InitRecCMDFlag[1]
			// is set once a log status has been decoded, so a view created late is filled at once
			// rather than waiting for the next refresh.
			if (msg.what == 0) {
				TabFragment1.dataView_fragment_01.m_btnStartMeasure.setOnClickListener(mStartClick);
				TabFragment2.dataView_fragment_02.m_btnReloadLog.setOnClickListener(mReloadClick);
				if (mDevice.Conn_Device.InitRecCMDFlag[1])
					updateViews();
			}
		}
	};

	// The GATT callbacks come off the main thread; their results are handled here, on it.
	private final Handler mBle_Handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_CONNECTED:
					// InitFlag marks start-up, so MainCallBack chains MODEL_NAME into the
					// measurement request instead of taking the rename branches.
					mDevice.Conn_Device.InitFlag = true;
					BLE_DATA_SEND(0x31);
					break;
				case MSG_FRAME:
					byte[] frame = (byte[]) msg.obj;
					// Byte 0 of a frame is the reply's command and the rest is its data. A name
					// reply also stores the text after the command byte as Name, which the decoder
					// takes the model name from.
					mDevice.Conn_Device.RecCmd = frame[0] & 0xFF;
					mDevice.Conn_Device.RecData = Arrays.copyOfRange(frame, 1, frame.length);
					if (mDevice.Conn_Device.RecCmd == 0x31)
						mDevice.Conn_Device.Name = Utils.Array_to_String(1, frame.length, frame);
					mCmdProcess.Data_Receive_Process_WP_MEAS();
					break;
				case MSG_LOG_END:
					MainCallBack(Struct.MainCallBackFactor.LOG_DATA_VIEW);
					break;
				case MSG_UPDATE:
					// The flag makes the log status that follows the measurement refresh the views
					// instead of starting a log download.
					mDevice.Conn_Device.Measurement_Change_Flag = true;
					BLE_DATA_SEND(0xA0);
					// Reposting keeps a one-second loop; only removeCallbacksAndMessages in
					// onDestroy ends it.
					sendEmptyMessageDelayed(MSG_UPDATE, UPDATE_PERIOD);
					break;
			}
		}
	};

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			Log.d(TAG, "onConnectionStateChange " + newState);
			// Only a successful connection leads on; other states are logged and there is no
			// reconnect.
			if (newState == BluetoothProfile.STATE_CONNECTED)
				gatt.discoverServices();
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			BluetoothGattService service = gatt.getService(SERVICE_UUID);
			// Without the meter's service, mWriteCharacteristic stays null, so every BLE_DATA_SEND
			// returns without writing.
			if (service == null)
				return;
			mWriteCharacteristic = service.getCharacteristic(WRITE_UUID);
			BluetoothGattCharacteristic notify = service.getCharacteristic(NOTIFY_UUID);
			// The meter notifies only after both the local subscription and the CCCD write.
			gatt.setCharacteristicNotification(notify, true);
			BluetoothGattDescriptor descriptor = notify.getDescriptor(CCCD_UUID);
			descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			gatt.writeDescriptor(descriptor);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			// Start-up waits for this callback because Android GATT handles one operation at a
			// time, so a command written before the descriptor write finishes can be dropped. The
			// status is not checked.
			mBle_Handler.sendEmptyMessage(MSG_CONNECTED);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			byte[] value = characteristic.getValue();
			// Example: with RecPacketSize 60 and 20-byte notifications, three are buffered; the
			// third brings mLogRemain to 0 and posts MSG_LOG_END.
			if (mLogRemain > 0) {
				mLogBuffer.write(value, 0, value.length);
				mLogRemain -= value.length;
				if (mLogRemain <= 0)
					mBle_Handler.sendEmptyMessage(MSG_LOG_END);
			} else {
				// The bytes are cloned so the handler keeps this notification even if the
				// characteristic's value changes before it runs.
				mBle_Handler.obtainMessage(MSG_FRAME, value.clone()).sendToTarget();
			}
		}
	};

	private final View.OnClickListener mStartClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (m_MeasureStarted == 0) {
				PreferencesManager.INSTANCE.setContext(IntegrationActivity.this);
				ConfigData config = PreferencesManager.INSTANCE.File_Read();
				// Example: with IsLogSave true and MeasurePeriod 3, the frame is {0x20, 1, 3};
				// with IsLogSave false it is {0x20, 1, 0}.
				byte days = (byte) (config.IsLogSave ? config.MeasurePeriod : 0);
				BLE_DATA_SEND(0x20, 2, new byte[]{1, days});
			} else {
				BLE_DATA_SEND(0x20, 1, new byte[]{0});
			}
			// Set so that the replies to this command refresh the views through
			// RESULT_DATA_UPDATE.
			mDevice.Conn_Device.Measurement_Change_Flag = true;
			TabFragment1.dataView_fragment_01.DisableStartBtn();
		}
	};

	private final View.OnClickListener mReloadClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			TabFragment2.dataView_fragment_02.m_LogView_Handler_withIntegrationActivity.sendEmptyMessage(0);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integration);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		m_activity = this;
		mCmdProcess.setBuffer(mDevice, this);

		ViewPager pager = findViewById(R.id.pager);
		// getItem builds a new fragment, and only the visible page is resumed.
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
				FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
			@Override
			public Fragment getItem(int position) {
				return position == 0 ? new TabFragment1() : new TabFragment2();
			}

			@Override
			public int getCount() {
				return 2;
			}
		});

		String address = getIntent().getStringExtra("Address");
		BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		// autoConnect false asks for a direct connection attempt to the address that the device
		// list passed.
		mGatt = manager.getAdapter().getRemoteDevice(address).connectGatt(this, false, mGattCallback);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Back from a saved rename: ask for the new name.
		if (mDevice.Conn_Device.Result_Return_Status)
			BLE_DATA_SEND(0x31);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the refresh loop before the GATT is closed, so no queued update writes through it.
		mBle_Handler.removeCallbacksAndMessages(null);
		mGatt.disconnect();
		mGatt.close();
	}

	@Override
	public void MainCallBack(int command) {
		DataBuffer._Conn_Device conn = mDevice.Conn_Device;
		switch (command) {
			case Struct.MainCallBackFactor.MODEL_NAME:
				// There are three cases: during start-up, ask for the measurement; after coming
				// back from a rename, show the new name; any other name reply opens the rename
				// screen.
				if (conn.InitFlag) {
					BLE_DATA_SEND(0xA0);
				} else if (conn.Result_Return_Status) {
					conn.Result_Return_Status = false;
					TabFragment1.dataView_fragment_01.SetDeviceName(conn.Name);
				} else {
					startActivity(new Intent(this, ChangeDeviceActivity.class));
				}
				break;

			case Struct.MainCallBackFactor.LOG_INFO:
				BLE_DATA_SEND(0x21);
				break;

			case Struct.MainCallBackFactor.RESULT_DATA_UPDATE:
				if (conn.InitFlag) {
					// The log status ends the start-up sequence; the live view is kept current.
					conn.InitFlag = false;
					// The first refresh comes one second after start-up ends.
					mBle_Handler.sendEmptyMessageDelayed(MSG_UPDATE, UPDATE_PERIOD);
				} else if (conn.Measurement_Change_Flag) {
					// The measurement is followed by the log status (record count, start time).
					if (conn.RecCmd == 0xA0)
						BLE_DATA_SEND(0x21);
					else
						conn.Measurement_Change_Flag = false;
				}
				// The views are refreshed on every RESULT_DATA_UPDATE, whichever branch ran.
				updateViews();
				break;

			case Struct.MainCallBackFactor.LOG_DATA_QUERY:
				mLogBuffer.reset();
				// With zero packets there is no download, and the view is built from the empty
				// buffer.
				if (conn.LogData.RecPacketSize == 0) {
					MainCallBack(Struct.MainCallBackFactor.LOG_DATA_VIEW);
				} else {
					// mLogRemain is set before the request is sent, so that the first notification
					// of the log is not decoded as a frame.
					mLogRemain = conn.LogData.RecPacketSize;
					BLE_DATA_SEND(0x22);
				}
				break;

			case Struct.MainCallBackFactor.LOG_DATA_VIEW:
				byte[] log = mLogBuffer.toByteArray();
				m_DataNo = conn.LogData.DataNo;
				m_Value = new float[m_DataNo];
				for (int i = 0; i < m_DataNo; i++)
					m_Value[i] = Utils.int2_To_Int(Arrays.copyOfRange(log, 2 * i, 2 * i + 2)) / 100f;
				// The cast keeps only the low 8 bits of the interval.
				m_MeasureInterval = (byte) conn.LogData.recInterval;
				m_StartDate = conn.LogData.StartDateTimeString;

				TabFragment2 logView = TabFragment2.dataView_fragment_02;
				logView.Graph_View(m_DataNo, m_DataNo, m_Value, mDevice);
				logView.SetDataCounter(m_DataNo);
				logView.SetStartTime(m_StartDate);
				break;
		}
	}

	private void updateViews() {
		DataBuffer._Result result = mDevice.Conn_Device.Result;
		DataBuffer._Log_Data log = mDevice.Conn_Device.LogData;
		m_MeasureStarted = result.MeasStatus;
		// Example: day 0, hour 0, minute 0 and second 42 while measuring shows the countdown with
		// 42; any later minute hides it.
		boolean firstMinute = result.clockDayCount == 0 && result.clockHour == 0 && result.clockMin == 0;

		TabFragment1 liveView = TabFragment1.dataView_fragment_01;
		liveView.SetStarted(result.MeasStatus);
		liveView.SetDeviceName(mDevice.Conn_Device.Name);
		liveView.SetMeasureValue(result.measValue_1min);
		liveView.SetCountdownText(result.clockSec, result.MeasStatus != 0 && firstMinute);
		liveView.SetStartTime(log.StartDateTimeString);
		liveView.SetDataCounter(log.DataNo);
		liveView.SetDataLoggingInterval(log.measDate, log.recInterval);

		TabFragment2 logView = TabFragment2.dataView_fragment_02;
		logView.SetStarted(result.MeasStatus);
		logView.SetMeasureValue(result.measValue_1min);

		setBattery(getString(R.string.action_bar_battery) + " " + result.battery + "%");
	}

	public void logDataInfoQuery() {
		BLE_DATA_SEND(0x21);
	}

	public void BLE_DATA_SEND(int cmd) {
		BLE_DATA_SEND(cmd, 0, new byte[0]);
	}

	/**
	 * One write of [cmd][the first len bytes of data]; nothing is sent before the meter's
	 * service is found.
	 */
	public void BLE_DATA_SEND(int cmd, int len, byte[] data) {
		// Nothing is sent before services are discovered.
		if (mWriteCharacteristic == null)
			return;
		byte[] frame = new byte[len + 1];
		frame[0] = (byte) cmd;
		// len must not exceed data.length, or System.arraycopy throws; BLE_DATA_SEND(0x20, 1, {0})
		// writes {0x20, 0}.
		System.arraycopy(data, 0, frame, 1, len);
		mWriteCharacteristic.setValue(frame);
		mGatt.writeCharacteristic(mWriteCharacteristic);
	}

	public String getModelName() {
		return mDevice.Conn_Device.Result.modelName;
	}
}
