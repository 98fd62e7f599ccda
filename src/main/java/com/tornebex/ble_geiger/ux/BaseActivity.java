/*
 * Base for the app's screens. Its setContentView override installs a custom action bar whose
 * buttons and title depend on which of four layouts was set, fills the right-hand drawer menu, and
 * creates an orientation listener that onResume enables and onStop disables. A subclass must call
 * setContentView before it resumes or stops, because both lifecycle methods use that listener. The
 * settings and change-device screens must also register a save listener for the action-bar save
 * button. The log-save dialog writes IntegrationActivity's static measurement fields together with
 * timestamps that makeSavedDate builds from them.
 */
package com.tornebex.ble_geiger.ux;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.tornebex.ble_geiger.DataBuffer;
import com.tornebex.ble_geiger.FileManager;
import com.tornebex.ble_geiger.MenuList;
import com.tornebex.ble_geiger.R;
import com.tornebex.ble_geiger.util.MediaScanner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener {
	
	protected final static String TAG = "BaseActivity";
	/**
	 * Used only by the log-save dialog's positive button to write the log file.
	 */
	private FileManager mFileManager = new FileManager();
	private DataBuffer mDevice = new DataBuffer();
	
	/**
	 * Static, so one value is shared by every activity built on this class; each drawer selection
	 * sets it to false.
	 */
	private static boolean home_close_flag = true;
	
	/**
	 * Implemented by subclasses that show the save button. onClick calls saveSettings on the
	 * settings layout and saveDevice on the change-device layout.
	 */
	protected interface OnSaveEventListener{
		public void saveSettings();
		public void saveDevice();
	}
	private OnSaveEventListener onSaveEventListener;

	/**
	 * Layout id recorded by setContentView. It stays 0 until a layout is set, and both onClick and
	 * selectItem branch on it.
	 */
	int m_nLayoutResID = 0;

	private OrientationEventListener orientationEventListener;

	/**
	 * Timestamps rebuilt by makeSavedDate, one per stored measurement, which the log writer
	 * receives.
	 */
	ArrayList<String> mArrDateList;
	/**
	 * Drawer entries. On the integration layout, index 0 is the battery entry that setBattery
	 * relabels.
	 */
	ArrayList<MenuList> mList;
	private DrawerLayout mDrawerLayout;
	private ListView mMenuList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		// The listener only exists after setContentView has run, so a subclass that never sets a
		// layout would fail here.
		orientationEventListener.disable();
	}

	@Override
	protected void onResume() {
		Log.d(TAG, "onResume()");
	
		super.onResume();

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_HEADSET_PLUG);
		
		// Enabled again on every resume, so rotation is followed once more after onStop disabled
		// it.
		orientationEventListener.enable();

	}
	
	@Override
	public void setContentView(int layoutResID) {
		// The base layout must be inflated first so the findViewById calls below can find
		// startMsg, the drawer and the menu list.
		super.setContentView(layoutResID);
		this.m_nLayoutResID = layoutResID;
		ActionBar tmpActionBar = getSupportActionBar();
		tmpActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		tmpActionBar.setDisplayShowCustomEnabled(true);
		tmpActionBar.setDisplayHomeAsUpEnabled(false);
		tmpActionBar.setDisplayShowTitleEnabled(false);
		tmpActionBar.setDisplayShowHomeEnabled(false);
		// Inflated with no parent; the action bar places it inside a Toolbar, which is why
		// getParent is cast to Toolbar below.
		View mView = LayoutInflater.from(this).inflate(R.layout.main_top_layout, null);
		tmpActionBar.setCustomView(mView);
		
		// Per layout: main hides menu, capture and save; integration shows menu and capture;
		// settings and change-device show only save. All four hide startMsg, and any other layout
		// keeps the inflated defaults.
		if(R.layout.activity_main == layoutResID) {
			mView.findViewById(R.id.iv_main_top_menu).setVisibility(View.GONE);
			mView.findViewById(R.id.iv_main_top_capture).setVisibility(View.GONE);
			mView.findViewById(R.id.iv_main_top_save).setVisibility(View.GONE);
			TextView tv = mView.findViewById(R.id.tv_top_title);
			tv.setText(R.string.title_connect_ble);
			View tvStartMsg = findViewById(R.id.startMsg);
			tvStartMsg.setVisibility(View.GONE);
		} else if(R.layout.activity_integration == layoutResID) {
			
			mView.findViewById(R.id.iv_main_top_menu).setVisibility(View.VISIBLE);
			mView.findViewById(R.id.iv_main_top_capture).setVisibility(View.VISIBLE);
			mView.findViewById(R.id.iv_main_top_save).setVisibility(View.GONE);
			TextView tv = mView.findViewById(R.id.tv_top_title);
			tv.setText(R.string.app_name);
			View tvStartMsg = findViewById(R.id.startMsg);
			tvStartMsg.setVisibility(View.GONE);
			
		} else if(R.layout.activity_setting == layoutResID) {
			
			mView.findViewById(R.id.iv_main_top_menu).setVisibility(View.GONE);
			mView.findViewById(R.id.iv_main_top_capture).setVisibility(View.GONE);
			mView.findViewById(R.id.iv_main_top_save).setVisibility(View.VISIBLE);
			TextView tv = mView.findViewById(R.id.tv_top_title);
			tv.setText(R.string.action_bar_setting);
			View tvStartMsg = findViewById(R.id.startMsg);
			tvStartMsg.setVisibility(View.GONE);

			
		} else if(R.layout.activity_change_device == layoutResID) {
			
			mView.findViewById(R.id.iv_main_top_menu).setVisibility(View.GONE);
			mView.findViewById(R.id.iv_main_top_capture).setVisibility(View.GONE);
			mView.findViewById(R.id.iv_main_top_save).setVisibility(View.VISIBLE);
			TextView tv = mView.findViewById(R.id.tv_top_title);
			tv.setText(R.string.action_bar_change_device);
			View tvStartMsg = findViewById(R.id.startMsg);
			tvStartMsg.setVisibility(View.GONE);
			
		}
		
		((Toolbar) mView.getParent()).setContentInsetsAbsolute(0, 0);
		
		mDrawerLayout = findViewById(R.id.drawer_layout);
		mMenuList = findViewById(R.id.left_drawer);
		
		mList = new ArrayList<MenuList>();
		mArrDateList = new ArrayList<String>();
		
		// Only the integration screen gets the four device entries. Every other screen's list
		// therefore starts at the other-apps entry, which is why selectItem adds 4 to its
		// positions.
		if(R.layout.activity_integration == layoutResID) {
			mList.add(new MenuList(R.drawable.icon_actionbar_battery, getString(R.string.action_bar_battery)));
			mList.add(new MenuList(R.drawable.icon_actionbar_setting, getString(R.string.action_bar_setting)));
			mList.add(new MenuList(R.drawable.icon_actionbar_save_log, getString(R.string.action_bar_save_log)));
			mList.add(new MenuList(R.drawable.icon_actionbar_change_device, getString(R.string.action_bar_change_device)));
		}
		mList.add(new MenuList(R.drawable.icon_actionbar_other_apps, getString(R.string.action_bar_other_apps)));
		mList.add(new MenuList(R.drawable.icon_actionbar_website, getString(R.string.action_bar_website)));
		mList.add(new MenuList(R.drawable.icon_actionbar_notice, getString(R.string.action_bar_notice)));
		mList.add(new MenuList(R.drawable.icon_actionbar_faq, getString(R.string.action_bar_faq)));
		MenuListAdapter adapter = new MenuListAdapter(this,
				R.layout.drawer_list_item, mList);
		mMenuList.setAdapter(adapter);
		mMenuList.setOnItemClickListener(new DrawerItemClickListener());
		
		// Maps sensor angles, 0 to 359 degrees, to one of two portrait modes. Angles 0–105 and
		// 255–359 give portrait, and 106–254 give reverse portrait; for example, 180 (device
		// upside down) gives reverse portrait. ORIENTATION_UNKNOWN, reported when the device lies
		// flat, leaves the current orientation as it is.
		orientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_UI) {
			@Override
			public void onOrientationChanged(int orientation) {
				if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN)
					return;
				
				if (orientation >= 255 || (orientation >= 0 && orientation <= 105)) {
				    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				} else {
				    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
				}
			}
		};
		
		// Looked up through the action bar's custom view, which is the same view inflated above.
		ImageView ivCapture = tmpActionBar.getCustomView()
				.findViewById(R.id.iv_main_top_capture);
		ImageView ivMenu = tmpActionBar.getCustomView()
				.findViewById(R.id.iv_main_top_menu);
		ImageView ivBack = tmpActionBar.getCustomView()
				.findViewById(R.id.iv_main_top_back);
		ImageView ivSave = tmpActionBar.getCustomView()
				.findViewById(R.id.iv_main_top_save);

		ivSave.setOnClickListener(this);
		ivCapture.setOnClickListener(this);
		ivMenu.setOnClickListener(this);
		ivBack.setOnClickListener(this);

	}
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		
		// 이전 화면으로 가기
		case R.id.iv_main_top_back:
			finish();
			break;
			
		// 화면 캡쳐 후 현재 화면에 토스트 메시지 출력
		case R.id.iv_main_top_capture:
			
			// The toast below shows only when the capture was written.
			final View rootView = getWindow().getDecorView();
			boolean captured = false;
			
			try {
		        // The drawing cache makes getDrawingCache return a bitmap of the whole decor view.
		        // Any exception here is only printed.
		        rootView.setDrawingCacheEnabled(true);
		        final Bitmap tmpCapture = rootView.getDrawingCache();
		        captured = screenShot(tmpCapture);
		    } catch (Exception e) {
		        e.printStackTrace();
		    }
			
			if (captured)
				Toast.makeText(this, getString(R.string.captureToastMsg), Toast.LENGTH_SHORT).show();
			break;
			
		// 네비게이션 드로어 오픈
		case R.id.iv_main_top_menu:
			// The drawer is attached to the right edge, so both the open and close calls use
			// Gravity.RIGHT.
			if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
				mDrawerLayout.closeDrawer(Gravity.RIGHT);
			} else {
				mDrawerLayout.openDrawer(Gravity.RIGHT);
			}
			break;
			
		case R.id.iv_main_top_save:
			// The subclass must have registered the listener for these two layouts; any other
			// layout shows an error toast.
			if(R.layout.activity_setting == m_nLayoutResID) {
				onSaveEventListener.saveSettings();
			}else if(R.layout.activity_change_device == m_nLayoutResID) {
				onSaveEventListener.saveDevice();
			} else {
				Toast.makeText(this,
						getString(R.string.error_01),
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	
	protected void setOnSaveEventListener(OnSaveEventListener listener) {
		onSaveEventListener = listener;
	}

	public void setBattery(String batteryVoltage) {
		// Relabels drawer entry 0 with the voltage text, which on the integration layout is the
		// battery entry. Unchecking the row clears any selection highlight.
		if (mList.get(0) != null) {
			mList.get(0).setMenu(batteryVoltage);
			mMenuList.setItemChecked(0, false);
		}
	}
	
	// 캡쳐 기능
	public boolean screenShot(Bitmap captureBitmap) {
		// The year minus 2000 gives two digits, and the month plus 1 turns Calendar's zero-based
		// month into 1–12. Each field is zero-padded to two digits; for example, month index 2 and
		// day 5 become 0305.
		Calendar rightNow = Calendar.getInstance();

		String captureTime = String.format(Locale.getDefault(), 
				"%02d%02d%02d_%02d%02d%02d",
				rightNow.get(Calendar.YEAR) - 2000,
				rightNow.get(Calendar.MONTH) + 1,
				rightNow.get(Calendar.DAY_OF_MONTH),
				rightNow.get(Calendar.HOUR_OF_DAY),
				rightNow.get(Calendar.MINUTE),
				rightNow.get(Calendar.SECOND));
		try {
			// mkdir creates only the last folder, so the parent must already exist. If it fails,
			// nothing is written and false is returned.
			File rootFile = new File("/sdcard/GeigerCapture/");
			boolean isFileCreated = rootFile.exists();
			// 파일이 없으면 생성 한다.
			if (!isFileCreated) {
				isFileCreated = rootFile.mkdir();
			}

			// 지정한 파일 명으로 파일을 생성한다.
			if (isFileCreated) {
				FileOutputStream pictureFile = new FileOutputStream(
						"/sdcard/GeigerCapture/" + captureTime
								+ "_screenshot.png");

				// The finally block closes the stream even if compress or the scanner throws. The
				// method returns true only when no IOException escapes.
				try {
					// 비트맵 사진 Quality 를 100으로 한다.
					captureBitmap.compress(Bitmap.CompressFormat.PNG, 100, pictureFile);

					new MediaScanner(this, rootFile);
				} finally {
					// 파일전송을 종료한다.
					pictureFile.close();
				}
				return true;
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	// 파일 저장 다이얼로그
	public void LogFileSaveDialogView() {
		
		LinearLayout linear = (LinearLayout) View.inflate(this,
				R.layout.dialog_file_save, null);
		
		// Prefills a time-stamped default name, which the user can edit before saving.
		SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.KOREA);
		String strLogFileName = "Wireless_Smart_Geiger_" +
				sdformat.format(new Date());

		EditText mEditFileName = linear
				.findViewById(R.id.edit_fileName);
		
		mEditFileName.setText(strLogFileName);

		// Rebuilt each time the dialog opens, so the list matches the current m_DataNo and
		// m_MeasureInterval.
		makeSavedDate();

		AlertDialog mSaveFileDialog = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.setting_save_log))
				.setView(linear)
				.setPositiveButton(getString(R.string.save),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								// Passes the sample count, values, interval and timestamp list
								// taken from IntegrationActivity's static fields. The success
								// toast follows this call unconditionally.
								mFileManager.LogFile_Write(mEditFileName
										.getText().toString(),
										IntegrationActivity.m_DataNo,
										IntegrationActivity.m_Value,
										IntegrationActivity.m_MeasureInterval,
										mArrDateList);

								Toast.makeText(BaseActivity.this,
										getString(R.string.success_01),
										Toast.LENGTH_SHORT).show();
							}
						})
				.setNegativeButton(getString(R.string.close),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).show();
	}
	
	// 날짜 만드는 함수
	private void makeSavedDate() {
		// Parses m_StartDate as yyyy.MM.dd HH:mm:ss and produces m_DataNo stamps, each
		// m_MeasureInterval minutes after the one before. The first stamp is one interval after
		// the start; for example, start 10:00:00, interval 5 and 3 samples give 10:05:00, 10:10:00
		// and 10:15:00. If parsing fails, the error is printed and the list stays empty.
		String tmpStartTime = IntegrationActivity.m_StartDate;
		SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
		Date dayTime, dayTime_Count;
		mArrDateList.clear();

		try {
			// 앱 실행 시작 시간을 기본으로 정함.
			dayTime = format.parse(tmpStartTime);
			dayTime_Count = new Date();

			// 시작 시간부터 날짜 데이터 만듬
			for (int position1 = 0; position1 < IntegrationActivity.m_DataNo; position1++) {
				long tmpMsec = dayTime.getTime();
				long tmpMinute = IntegrationActivity.m_MeasureInterval * 60 * 1000;

				dayTime_Count.setTime(tmpMsec + tmpMinute);
				String strNowTime = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss")
						.format(dayTime_Count);
				mArrDateList.add(strNowTime);
				// After the first pass, dayTime and dayTime_Count are the same object. This still
				// works because getTime is read before setTime overwrites it, and each stamp is
				// formatted to a string straight away.
				dayTime = dayTime_Count;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Forwards the tapped row index to selectItem.
	 */
	private class DrawerItemClickListener implements
			ListView.OnItemClickListener {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			selectItem(position);
		}
	}

	/**
	 * Positions use the integration-screen order: 0 battery (only closes the drawer), 1 settings,
	 * 2 log-save dialog, 3 change device through BLE_DATA_SEND(0x31), and 4–7 external pages
	 * opened with ACTION_VIEW.
	 */
	private void selectItem(int position) {
		
		// Menus other than the integration screen lack the first four items
		if (m_nLayoutResID != R.layout.activity_integration) {
			position = position + 4;
		}
		
		if (0 == position) {
			home_close_flag = false;
			
		} else if (1 == position) {
			home_close_flag = false;
			// Settings are refused while a measurement is running, that is, while m_MeasureStarted
			// equals 1.
			if (1 == IntegrationActivity.m_MeasureStarted) {
				Toast.makeText(BaseActivity.this,
						getString(R.string.desc_measuring) + "\n"
								+ getString(R.string.desc_for_setting),
						Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(BaseActivity.this,
						SettingActivity.class);
				// CLEAR_TOP reuses a settings activity already in the task, finishing the
				// activities above it instead of stacking a second copy.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				this.overridePendingTransition(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
			}
		} else if (2 == position) {//로그 저장 
			home_close_flag = false;
			
			LogFileSaveDialogView();
			
		} else if (3 == position) {
			home_close_flag = false;
			IntegrationActivity.m_activity.BLE_DATA_SEND(0x31);
		} else if (4 == position) {
			home_close_flag = false;
			Uri uri = Uri.parse("market://search?q=vendor_example");
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			// startActivity throws ActivityNotFoundException if no installed app handles the URI.
			startActivity(it);
			
		} else if (5 == position) {
			home_close_flag = false;
			Uri uri1 = Uri.parse("http://www.radmeter.example");
			Intent it1 = new Intent(Intent.ACTION_VIEW, uri1);
			startActivity(it1);
			
		} else if (6 == position) {
			home_close_flag = false;
			Uri uri1 = Uri.parse("http://radmeter.example/notice/");
			Intent it1 = new Intent(Intent.ACTION_VIEW, uri1);
			startActivity(it1);
			
		} else if (7 == position) {
			home_close_flag = false;
			Uri uri1 = Uri.parse("http://radmeter.example/online-qa/");
			Intent it1 = new Intent(Intent.ACTION_VIEW, uri1);
			startActivity(it1);
			
		}
		mMenuList.setItemChecked(position, false);
		// Runs after every branch, including position 0, so the drawer always closes once an item
		// is picked.
		mDrawerLayout.closeDrawer(mMenuList);
	}

	/**
	 * Shows an icon and a label for each MenuList. getCount reads the outer mList, which is the
	 * same list setContentView passes in, so the two sizes agree.
	 */
	private class MenuListAdapter extends ArrayAdapter<MenuList> {
		int mLayout;
		ArrayList<MenuList> list;
		Context mContext;

		MenuListAdapter(Context mContext, int id, ArrayList<MenuList> list) {
			super(mContext, id, list);
			this.mContext = mContext;
			this.list = list;
			this.mLayout = id;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Inflates a row only when no recycled view is offered; otherwise it rebinds the
			// reused view.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(mLayout, parent, false);
			}

			MenuList menu = list.get(position);
			if (menu != null) {
				ImageView img = convertView
						.findViewById(R.id.menuIcon);
				TextView text = convertView
						.findViewById(R.id.textMenu);
				if (img != null) {
					img.setImageResource(menu.getmIcon());
				}

				if (text != null) {
					text.setText(menu.getMenu());
				}
			}
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			// Row ids are simply positions, matching how selectItem identifies entries.
			return position;
		}
	}
}
