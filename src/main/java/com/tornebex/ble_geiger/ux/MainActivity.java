/*
 * Scans for Bluetooth LE advertisers and keeps those whose name begins with SCAN_DEVICE_NAME in
 * the DataBuffer slot table. It shows one list row per slot, and a tap opens IntegrationActivity
 * with that slot's MAC address. onResume resets the slots and starts a handler loop that restarts
 * the scan every SCAN_DELAY ms; onPause stops the scan and the loop and empties the list. Every
 * scan result goes through handleScannedDevice, which matches the name, finds or fills a slot by
 * MAC, and calls deviceScanCheck to wipe the table when a device stops being seen often enough.
 * The list adapter reads row text from the slot table by position, so row order must follow slot
 * order.
 */
package com.tornebex.ble_geiger.ux;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tornebex.ble_geiger.DataBuffer;
import com.tornebex.ble_geiger.FileManager;
import com.tornebex.ble_geiger.R;
import com.tornebex.ble_geiger.widget.RippleBackground;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

public class MainActivity extends BaseActivity {

    /**
     * Set by the first BACK press and cleared by eventHandler two seconds later. It is static, so
     * its value is shared by every instance of this activity in the process.
     */
    private static boolean back_close_flag = false;

    public static final int BACK_KEY = 2;
    private static final boolean D = true;
    private static final String TAG = "Main";

    /**
     * Period of the scan restart loop in milliseconds; each SCAN message restarts the scanner and
     * then reposts itself this long later.
     */
    private static final int SCAN_DELAY = 7000;

    private BluetoothLeScannerCompat mBluetoothLeScanner;

    /**
     * Result of ADV_View_Process for the current scan result; handleScannedDevice resets it to
     * false once it has acted on it.
     */
    boolean ADV_View = false;
    /**
     * Full advertised name of the latest matching device, copied into a slot's Name when a new
     * slot is taken.
     */
    String ADV_Model_Name = "";

    /**
     * Sets how many named results pass between presence checks (three times this value) and the
     * sighting minimum per device (a third of it). It is set to 20 on resume and to 40 per tracked
     * device whenever a row is added.
     */
    int deviceScanCount = 0;
    /**
     * Counts results with names of eight or more characters since the last presence check in
     * deviceScanCheck.
     */
    int scanCount = 0;
    boolean scanListRemove = false;

    private ListView ScanList;
    private LinearLayout mlinear;
    private ScanResultAdapter mScanAPI21Adapter;

    private static final int REQUEST_ENABLE_BT = 1;
    private BluetoothAdapter mBluetoothAdapter;


    private ScanCallback mScanCallback;

    private FileListAdapter mItemListAdapter;
    private AlertDialog mItem_Dialog;
    private ListView mItemList;

    private String[] mLogFile_List;
    private static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;
    /**
     * Serves both as the message code of the scan loop and as the request code of the storage
     * permission request.
     */
    private static final int SCAN = 2;
    private final String SCAN_DEVICE_NAME = "BLE_Gamma";
    private HashMap<String, Integer> hashMap;

    private TimerTask mTask;
    private Timer mTimer;

    private boolean m_bIsFindBLE_Geiger = false;
    /**
     * Slot table of tracked devices indexed by channel; slot i holds the device shown in list row
     * i.
     */
    DataBuffer mDevice = new DataBuffer();
    FileManager mFileManager = new FileManager();

    /**
     * Ends the double-press BACK window: the delayed BACK_KEY message posted by onKeyUp clears
     * back_close_flag.
     */
    public final Handler eventHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case BACK_KEY :
                    back_close_flag = false;
                    break;
            }  //end switch statement...
        }
    };


    /**
     * Drives the repeating scan loop started in onResume; removing SCAN messages, as onPause and
     * the row click do, stops it.
     */
    public final Handler mHandler_MSG = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what) {
                case SCAN :
                    // The scanner throws while the adapter is off; the loop scans once it is on.
                    if (mBluetoothAdapter.isEnabled())
                        scanLeDevice(true);
                    // The message is reposted whether or not a scan ran, so the loop keeps polling
                    // until the adapter is enabled.
                    mHandler_MSG.sendEmptyMessageDelayed(SCAN, SCAN_DELAY);
                    break;
            }

        }
    };



    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "MainActivity onDestroy");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // BLE지원 여부 체크
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            // finish() only schedules closing, so onCreate carries on with the checks below.
            finish();
        }


        // The check is for coarse location, but after the explaining dialog is dismissed fine
        // location is requested under PERMISSION_REQUEST_COARSE_LOCATION.
        if (this.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("This app needs location access");
            builder.setMessage("Please grant location access so this app can detect beacons.");
            builder.setPositiveButton(android.R.string.ok, null);
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_COARSE_LOCATION );
                }
            });
            builder.show();
        }

        if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The result of this request comes back with request code SCAN, which
            // onRequestPermissionsResult does not handle.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, SCAN);
        }
        // Bluetooth 사용 가능 여부 여부 체크
        final BluetoothManager bluetoothManager = (BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        // Bluetooth 미지원 단말의 경우 종료한다.
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
            finish();
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the location request is handled here; on denial the user is told background
        // discovery is limited, and nothing here stops the scan loop.
        switch (requestCode) {
            case PERMISSION_REQUEST_COARSE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length == 0) {
                    return;
                }
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "coarse location permission granted");
                } else {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Functionality limited");
                    builder.setMessage("Since location access has not been granted, this app will not be able to discover beacons when in the background.");
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }

                    });
                    builder.show();
                }
                return;
            }

        }
    }




    //---------------------------------------------------------------
    // 프로그램 재개시 사용하는 함수
    //---------------------------------------------------------------
    @Override
    protected void onResume() {
        Log.e(TAG, "onResume");

        // 10000 matches no slot index, so the first device found after resume always gets a list
        // row.
        DataBuffer.OLD_CH = 10000;
        super.onResume();
        mBluetoothLeScanner = BluetoothLeScannerCompat.getScanner();

        // Fresh slot objects clear every Mac and Name, so handleScannedDevice fills the table
        // again from slot 0.
        for(int i = 0; i < DataBuffer.Max; i++) {
            mDevice.Device[i] = new DataBuffer._Device_Info();
        }

        deviceScanCount = 20; // device check count

        // BLE 기능켜기
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }


        // ListView, Adapter 생성 및 연결
        ScanList = findViewById(R.id.mlistView);
        mScanAPI21Adapter = new ScanResultAdapter(LayoutInflater.from(this));
        ScanList.setAdapter(mScanAPI21Adapter);
        ScanList.setOnItemClickListener(ScanListClickEvent);

        mHandler_MSG.sendEmptyMessage(SCAN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "onActivityResult");
        // Any other result, including a successful enable, falls through to the default handling.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_CANCELED) {
            finish();
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //---------------------------------------------------------------
    // 프로그램 일시중지시 사용되는 함수
    //---------------------------------------------------------------
    @Override
    protected void onPause() {
        Log.e(TAG, "onPause");
        super.onPause(); // Always call the superclass method first

        // BLE 검색 중지
        scanLeDevice(false);
        // Without removing pending SCAN messages, the loop would restart the scan while the
        // activity is paused.
        mHandler_MSG.removeMessages(SCAN);

        // LastMaxCh keeps the number of tracked devices, and NowMaxCh is zeroed below; the slots
        // themselves are rebuilt in onResume.
        DataBuffer.LastMaxCh = DataBuffer.NowMaxCh;
        mDevice.FileActivityView = false;

        // Each removal shifts later entries down while getCount() shrinks; the clear() that
        // follows is what leaves the list empty.
        for(int i=0;i<mScanAPI21Adapter.getCount();i++)
        {
            Log.e(TAG, "mScanAPI21Adapter.getCount() : " + mScanAPI21Adapter.getCount());
            mScanAPI21Adapter.remove(i);
        }
        mScanAPI21Adapter.clear();
        mScanAPI21Adapter.notifyDataSetChanged();

        Log.e(TAG, "onPause NowMaxCh : " + DataBuffer.NowMaxCh);
        DataBuffer.NowMaxCh = 0;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

    }


    //---------------------------------------------------------------
    // 프로그램 종료시 사용되는 함수
    //---------------------------------------------------------------
    public boolean onKeyUp (int keyCode, KeyEvent event) {
        // Switches on the event's own key code rather than the keyCode parameter; every other key
        // goes to the superclass.
        switch ( event.getKeyCode() )
        {
            // [BACK] 버튼을 눌렀을때
            case KeyEvent.KEYCODE_BACK:
                if(back_close_flag == false) {

                    Toast.makeText(this, R.string.btnBackFinishwill, Toast.LENGTH_SHORT).show();
                    back_close_flag = true;
                    // eventHandler clears back_close_flag after 2000 ms. A second BACK within
                    // that window ends the process.
                    eventHandler.sendEmptyMessageDelayed(BACK_KEY, 2000);
                    return false;
                }

                else
                {
                    System.exit(0);
                    finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
        } //끝 switch문...
        return super.onKeyUp(keyCode, event);
    } //끝 함수...

    //--------------------------------------------------------------------------------------------------
    // BLE Scan
    //--------------------------------------------------------------------------------------------------

    private void scanLeDevice(final boolean enable) {
        Log.e(TAG, "scanLeDevice");

        // Enabling stops any running scan first, because startScanning does nothing while a
        // callback is still registered. This is what makes each SCAN tick a restart.
        if (enable) {
            stopScanning();
            startScanning();

        } else {

            stopScanning();
        }
        invalidateOptionsMenu();
    }

    private boolean ADV_View_Process(String advdeviceName) {
        Log.e(TAG, "AVD NAME : " + advdeviceName);
        boolean Back_Priview = false;

        // Compares the first nine characters, the length of SCAN_DEVICE_NAME, so any name starting
        // with it matches. A name shorter than nine characters throws here, and the catch in
        // handleScannedDevice handles it.
        if(advdeviceName.substring(0,9).equals(SCAN_DEVICE_NAME) ) { ADV_Model_Name = advdeviceName; Back_Priview = true; m_bIsFindBLE_Geiger = true;}
        return Back_Priview;
    }
    /**
     * Records a matching result's MAC in the slot table and adds a list row only when it takes a
     * new slot; a known MAC only raises that slot's sighting count.
     */
    private void handleScannedDevice(final ScanResult result) {

        // Unnamed advertisers are ignored entirely and do not count toward scanCount.
        if(result.getDevice().getName() == null) return;

        try {
            if (result.getDevice().getName().length() >= 8) {
                ADV_View = ADV_View_Process(result.getDevice().getName());
                // deviceScanCheck runs for every name of eight or more characters, matching or
                // not, and may clear the table before this result is recorded.
                deviceScanCheck();
            } // device name
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(ADV_View) {
            int device_ch;
            ADV_View = false;
            DataBuffer.Rec_Mac = result.getDevice().getAddress();
            Log.i(TAG, "CALL BACK device.getAddress : " + DataBuffer.Rec_Mac);

            // A null Mac in slot 0 means the table is empty, so the else branch takes slot 0
            // directly and sets NowMaxCh to 1.
            if(mDevice.Device[0].Mac != null) {
                boolean Match_DeviceMacID_Find = false;
                // Only the first NowMaxCh slots are searched; a hit bumps Status, which
                // deviceScanCheck tests against its threshold.
                for (int ch = 0; ch < DataBuffer.NowMaxCh; ch++) {
                    Log.i(TAG, "mDevice.NowMaxCh device.getAddress : " + DataBuffer.Rec_Mac);

                    if (mDevice.Device[ch].Mac.equals(DataBuffer.Rec_Mac)) {
                        Match_DeviceMacID_Find = true;
                        mDevice.Device[ch].Status++;
                        break;
                    }
                } //end for statement
                if(!Match_DeviceMacID_Find) {
                    // 비어있는 첫 채널을 찾는다
                    device_ch = 0;
                    while(mDevice.Device[device_ch].Mac != null) {

                        Log.i(TAG, "while device_ch : " + device_ch);
                        device_ch++;
                    }

                    DataBuffer.CH = device_ch;
                    mDevice.Device[DataBuffer.CH].Mac = DataBuffer.Rec_Mac;
                    mDevice.Device[DataBuffer.CH].Name = ADV_Model_Name;
                    DataBuffer.NowMaxCh++;
                }
            }
            else {
                DataBuffer.CH = 0;
                mDevice.Device[DataBuffer.CH].Mac = DataBuffer.Rec_Mac;
                mDevice.Device[DataBuffer.CH].Name = ADV_Model_Name;
                DataBuffer.NowMaxCh = 1;
            }
            // A list row is added only when a new slot was just taken. A repeated sighting of a
            // known MAC leaves CH unchanged and adds nothing. OLD_CH is set to 10000 on resume and
            // when deviceScanCheck clears the table, so the first device after either gets a row.
            if(DataBuffer.OLD_CH != DataBuffer.CH) {
                DataBuffer.OLD_CH = DataBuffer.CH;

                // Example: with two devices tracked, deviceScanCount becomes 80, so the check runs
                // every 240 named results and each device needs at least 26 sightings.
                deviceScanCount = 40*DataBuffer.NowMaxCh;
                mScanAPI21Adapter.add(result);
                mScanAPI21Adapter.notifyDataSetChanged();
            }

        }
    }


    /**
     * Every deviceScanCount*3 named results, compares each tracked slot's Status with
     * deviceScanCount/3 and clears the whole table if any device falls short.
     */
    private void deviceScanCheck() {
        scanCount++;
        // Example: with deviceScanCount 20, the check runs at the 60th named result, and a device
        // needs at least 6 sightings (20/3 = 6 in integer division).
        if (scanCount >= deviceScanCount*3) {
            scanCount = 0;
            for ( int ch = 0; ch < DataBuffer.NowMaxCh; ch++ ) {
                Log.e(TAG, "i : " + ch + ",    mDevice.Device[i].Status : " + mDevice.Device[ch].Status);
                // The loop stops at the first slot below the threshold. Slots checked before it
                // have already had their Status reset to 0, and later slots keep their counts.
                if(mDevice.Device[ch].Status < deviceScanCount/3) {
                    scanListRemove = true;
                    break;
                }
                else mDevice.Device[ch].Status = 0;
            }

            // One stale device clears every slot and the whole list. OLD_CH is reset so that
            // devices seen again get new rows; deviceScanCount keeps its last value.
            if(scanListRemove) {
                scanListRemove = false;
                for ( int ch = 0; ch < DataBuffer.NowMaxCh; ch++ ) {
                    Log.e(TAG, "Scan List remove");
                    mDevice.Device[ch] = new DataBuffer._Device_Info();
                }
                mScanAPI21Adapter.clear();
                mScanAPI21Adapter.notifyDataSetChanged();
                DataBuffer.NowMaxCh = 0;
                DataBuffer.OLD_CH = 10000;
            }
        }
    }
    /**
     * Starts an unfiltered low-latency scan, leaving name filtering to handleScannedDevice; it
     * does nothing while mScanCallback is set.
     */
    public void startScanning() {
        Log.e(TAG, "startScanning()");

        if (mScanCallback == null) {

            mScanCallback = new SampleScanCallback();

            ScanSettings settings = new ScanSettings.Builder()
                    .setLegacy(false)
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .setReportDelay(0L)
                    .setUseHardwareBatchingIfSupported(true)
                    .build();
            mBluetoothLeScanner.startScan(null, settings, mScanCallback);

        }
    }


    /**
     * Clearing mScanCallback lets the next startScanning call register a new callback and start
     * scanning again.
     */
    public void stopScanning() {
        Log.e(TAG, "Stopping Scanning");
        if (mBluetoothLeScanner != null && mScanCallback != null) {
            mBluetoothLeScanner.stopScan(mScanCallback);
            invalidateOptionsMenu();
            mScanCallback = null;
        }
    }

    /**
     * Batch and single results take the same path into handleScannedDevice; scan failures are only
     * logged.
     */
    private class SampleScanCallback extends ScanCallback {

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);

            for (ScanResult result : results) {
                handleScannedDevice(result);
            }
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            handleScannedDevice(result);
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            Log.e(TAG, "onScanFailed .errorCode="+errorCode);
        }

    }

    /**
     * Returns an empty filter list.
     */
    private List<ScanFilter> buildScanFilters() {
        List<ScanFilter> scanFilters = new ArrayList<>();
        ScanFilter.Builder builder = new ScanFilter.Builder();
        return scanFilters;
    }

    /**
     * Builds low-power settings; startScanning builds its own low-latency settings instead.
     */
    private ScanSettings buildScanSettings() {
        ScanSettings.Builder builder = new ScanSettings.Builder();
        builder.setScanMode(ScanSettings.SCAN_MODE_LOW_POWER);
        return builder.build();
    }

    //--------------------------------------------------------------------------------------------
    // 사용자의 선택을 처리해주는 Listener
    //--------------------------------------------------------------------------------------------
    AdapterView.OnItemClickListener ScanListClickEvent = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mScanAPI21Adapter.clear();
            mScanAPI21Adapter.notifyDataSetChanged();

            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(40);

            mHandler_MSG.removeMessages(SCAN);


            Intent mIntent = new Intent(MainActivity.this, IntegrationActivity.class);
            mIntent.putExtra("Address", mDevice.Device[position].Mac);
            startActivity(mIntent);



        }
    }; // ScanListClickEvent


    //--------------------------------------------------------------------------------------------
    // List를 채우는 Adapter
    //--------------------------------------------------------------------------------------------

    private class ScanResultAdapter extends BaseAdapter {

        /**
         * Holds the ScanResults behind the rows; the row text is taken from the slot table, not
         * from these results.
         */
        private ArrayList<ScanResult> mArrayList = new ArrayList<>();
        private LayoutInflater mInflater;

        ScanResultAdapter(LayoutInflater inflater) {
            super();
            mInflater = inflater;
        }

        @Override
        public int getCount() {
            return mArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            Log.e(TAG, "getItem : " + position + ",    " + mArrayList.size());

            return mArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            Log.e(TAG, "getItemId : " + position + ",    " + mArrayList.size());
            // Row ids come from the hash of the device's MAC address.
            return mArrayList.get(position).getDevice().getAddress().hashCode();
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent)
        {
            ViewHolder viewHolder;
            Log.e(TAG, "getView : " + position + ",    " + mArrayList.size());
            // ListView의 Row(ConvertView)가 존재하지 않으면, 새로 객체를 생성한다.
            if(view == null)
            {
                // The ripple animation is started only when a row view is first inflated; recycled
                // rows keep the animation they already have.
                view = mInflater.inflate(R.layout.listitem_scan_device, null);
                viewHolder = new ViewHolder();
                viewHolder.deviceName = view.findViewById(R.id.device_name);
                viewHolder.mRipple = view.findViewById(R.id.content);
                viewHolder.mRipple.startRippleAnimation();
                view.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder)view.getTag();
            }


            // Row text is read from mDevice.Device by position; a null or empty name leaves a
            // recycled row's previous text in place.
            String deviceName = mDevice.Device[position].Name;

            if (deviceName != null && deviceName.length() > 0)
                viewHolder.deviceName.setText(deviceName);

            return view;
        }

        /**
         * Linear search by MAC address that returns the first matching index, or -1 when no row
         * has that address.
         */
        private int getPosition(String address) {
            Log.e(TAG, "getPosition : " + address + ",    " + mArrayList.size());
            int position = -1;

            for (int i = 0; i < mArrayList.size(); i++) {
                final BluetoothDevice bluetoothDevice = mArrayList.get(i).getDevice();
                if (bluetoothDevice.getAddress().equals(address)) {
                    return i;
                }
            }
            return position;
        }

        public void add(ScanResult result) {
            // Duplicates are judged by ScanResult.equals; handleScannedDevice calls this only when
            // a new slot has just been taken.
            if (!mArrayList.contains(result)) {
                mArrayList.add(result);
            }
        }

        public void clear()
        {
            mArrayList.clear();
        }

        public void remove(int position)
        {
            mArrayList.remove(position);
        }
    } // ScanResultAdapter class


    //--------------------------------------------------------------------------------------------
    // List에 사용되는 layout
    //--------------------------------------------------------------------------------------------
    static class ViewHolder {
        TextView deviceName;
        RippleBackground mRipple;
        TextView deviceRssi;

    }




    //--------------------------------------------------------------------------------------------
    // 로컬파일 목록 Adapter
    //--------------------------------------------------------------------------------------------


    private class FileListAdapter extends BaseAdapter {

        /**
         * File names for the file list, shown in the order addDevice appended them.
         */
        private ArrayList<String> mItem = new ArrayList<>();
        private LayoutInflater mInflator = getLayoutInflater();

        public FileListAdapter() {

        }


        public void addDevice(String filename) {
            mItem.add(filename);
        }


        @Override
        public int getCount() {
            return mItem.size();
        }

        @Override
        public Object getItem(int position) {
            return mItem.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are simply the row positions.
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewItemHolder viewItemHolder;
            if(view == null) {
                // Rows are inflated once and reused through the ViewItemHolder stored in the
                // view's tag.
                view = mInflator.inflate(R.layout.listitem_file, null);
                viewItemHolder = new ViewItemHolder();
                viewItemHolder.fileName = view.findViewById(R.id.file_name);
                view.setTag(viewItemHolder);
            }
            else {
                viewItemHolder = (ViewItemHolder) view.getTag();
            }

            String filename = mItem.get(position);
            viewItemHolder.fileName.setText(filename);

            return view;
        }


    }

    static class ViewItemHolder {
        TextView fileName;
    }

} // Main class
