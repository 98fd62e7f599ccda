/*
 * Lets the user turn log saving on or off and pick a day count from 1 to 31, with a save-interval
 * label that switches between two strings at 10 days. onCreate builds the views and restyles the
 * NumberPicker through reflection. It then reads the stored ConfigData from PreferencesManager and
 * passes it to setUI. The activity registers itself as its base class's save listener.
 * saveSettings reads the config again, replaces only the log flag and day count from the widget
 * state, writes it back and shows a toast.
 */
package com.tornebex.ble_geiger.ux;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.tornebex.ble_geiger.R;
import com.tornebex.ble_geiger.data.ConfigData;
import com.tornebex.ble_geiger.data.PreferencesManager;

import java.lang.reflect.Field;

public class SettingActivity extends BaseActivity implements BaseActivity.OnSaveEventListener{
	protected static final String TAG = "SettingActivity";
	NumberPicker datePicker;
	TextView tvVersion;
	TextView tvInterval;
	ImageButton ib_SaveLog;

	/**
	 * Switches the UI between log-on and log-off. Because it passes 0 as the period, setUI keeps
	 * the picker's value and only refreshes the interval label.
	 */
	CompoundButton.OnCheckedChangeListener onCheckChangeListener_DetectionMode = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked)
			{
				setUI(true, 0);
			}
			else
			{
				setUI(false, 0);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setOnSaveEventListener(this);

		tvInterval = findViewById(R.id.tv_setting_save_interval);

		tvVersion = findViewById(R.id.tv_Version);
		// If the package lookup fails, strVersion stays null and string concatenation shows it as
		// "null" after the "v".
		String strVersion = null;
		try {
			strVersion = this.getApplicationContext().getPackageManager().getPackageInfo(this.getApplicationContext().getPackageName(), 0)
					.versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

		tvVersion.setText("BLE GEIGER v" + strVersion);

		ib_SaveLog = findViewById(R.id.iv_SaveLog);
		// A click only flips the selected state and the icon; the picker's enabled state stays as
		// setUI left it. The selected state is what saveSettings stores as IsLogSave.
		ib_SaveLog.setOnClickListener(new View.OnClickListener(){			
			@Override
			public void onClick(View view) {
				if(ib_SaveLog.isSelected())
				{
					ib_SaveLog.setSelected(false);
					ib_SaveLog.setBackgroundResource(R.drawable.icon_log_save_off);
				}
				else
				{
					ib_SaveLog.setSelected(true);
					ib_SaveLog.setBackgroundResource(R.drawable.icon_log_save_on);
				}
			}			
		});

		// Displayed values are indexed from the picker's min value, so value 1 shows "1 day" and
		// value 31 shows "31 day".
		String [] displayedDays = new String[31];
		for (int i = 0; i < displayedDays.length; i++) {
			displayedDays[i] = (i + 1) + " day";
		}

		datePicker = findViewById(R.id.numberpicker_datepicker);
		datePicker.setWrapSelectorWheel(true);
		datePicker.setMinValue(1);
		datePicker.setMaxValue(31);
		datePicker.setValue(10);
		datePicker.setDisplayedValues(displayedDays);
		datePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// Uses the same threshold as setUI, where 10 or fewer days gives the 10 label.
				// Moving from 10 to 11 switches to the 60 label.
				if (newVal >= 11){
					tvInterval.setText(R.string.setting_save_interval_60);
				} else{
					tvInterval.setText(R.string.setting_save_interval_10);
				}
			}
		});

		// Both helpers reach private NumberPicker fields by name. If a field is missing, the
		// picker keeps its default look and nothing is thrown.
		setDividerColor(datePicker, getResources().getColor(R.color.color_divider));
		setNumberPickerTextColor(datePicker, getResources().getColor(R.color.color_606060));

		//Keep the picker's edit text from taking focus
		datePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS); 

		//Loading saved settings
		PreferencesManager.INSTANCE.setContext(this);		
		ConfigData configData = PreferencesManager.INSTANCE.File_Read();

		//set settings to UI
		setUI(configData.IsLogSave, configData.MeasurePeriod);
	}
	/**
	 * Applies a log flag and a day count to the widgets. The flag sets the icon, the button's
	 * selected state and whether the picker can be changed. A nonzero period also moves the
	 * picker, so a stored 15 shows the 60 label and selects "15 day".
	 */
	public void setUI(boolean IsLogSave, int MeasurePeriod)
	{
		//TurnOff Log Save Setting
		if(IsLogSave == false)
		{
			ib_SaveLog.setBackgroundResource(R.drawable.icon_log_save_off);
			datePicker.setEnabled(false);
		}
		else
		{
			ib_SaveLog.setBackgroundResource(R.drawable.icon_log_save_on);
			datePicker.setEnabled(true);
		}
		ib_SaveLog.setSelected(IsLogSave);

		//A period of 0 keeps the picker's current value
		if(MeasurePeriod == 0)
		{
			if(10 >= datePicker.getValue()){
				tvInterval.setText(getString(R.string.setting_save_interval_10));
			}
			else{					
				tvInterval.setText(getString(R.string.setting_save_interval_60));
			}				
		}
		else
		{
			if(10 >= MeasurePeriod){
				tvInterval.setText(getString(R.string.setting_save_interval_10));
			}
			else{					
				tvInterval.setText(getString(R.string.setting_save_interval_60));
			}

			datePicker.setValue(MeasurePeriod);
		}
	}
	/**
	 * Recolors both the wheel's painted neighbour values and the centre EditText. Returns true
	 * once the first EditText child is handled, and false if there is no such child or the
	 * reflective access fails.
	 */
	public boolean setNumberPickerTextColor(NumberPicker numberPicker, int color)
	{
		final int count = numberPicker.getChildCount();
		for(int i = 0; i < count; i++){
			View child = numberPicker.getChildAt(i);
			if(child instanceof EditText){
				try{
					// getDeclaredField only looks at fields declared on the runtime class itself,
					// so for a subclass of NumberPicker this lands in the NoSuchFieldException
					// branch.
					Field selectorWheelPaintField = numberPicker.getClass().getDeclaredField("mSelectorWheelPaint");
					selectorWheelPaintField.setAccessible(true);
					((Paint)selectorWheelPaintField.get(numberPicker)).setColor(color);
					((EditText)child).setTextColor(color);
					// Redraws the picker so the wheel paints again with the new Paint color.
					numberPicker.invalidate();
					return true;
				}
				catch(NoSuchFieldException e){
					Log.d(TAG, "setNumberPickerTextColor");
				}catch(IllegalAccessException e){
					Log.d(TAG, "setNumberPickerTextColor");
				}catch(IllegalArgumentException e){
					Log.d(TAG, "setNumberPickerTextColor");
				}
			}
		}
		return false;
	}
	private void setDividerColor(NumberPicker picker, int color) {

		// Searches the declared fields of NumberPicker itself, not the runtime class, and replaces
		// the selection divider drawable with a plain color.
		Field[] pickerFields = NumberPicker.class.getDeclaredFields();
		for (Field pf : pickerFields) {
			if (pf.getName().equals("mSelectionDivider")) {
				pf.setAccessible(true);
				try {
					ColorDrawable colorDrawable = new ColorDrawable(color);
					pf.set(picker, colorDrawable);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();

				}
				// Stops after the first match. If no field has that name, the divider keeps its
				// existing drawable.
				break;
			}
		}
	}
	@Override
	public void saveDevice() {}
	@Override
	public void saveSettings() {
		PreferencesManager.INSTANCE.setContext(this);
		// Reading first keeps every other ConfigData field as stored, so only the two settings on
		// this screen are replaced.
		ConfigData configData = PreferencesManager.INSTANCE.File_Read();
		configData.IsLogSave = ib_SaveLog.isSelected();
		configData.MeasurePeriod = datePicker.getValue();
		PreferencesManager.INSTANCE.File_Write(configData);

		Toast.makeText(this, R.string.success_01, Toast.LENGTH_SHORT).show();
	}
}
