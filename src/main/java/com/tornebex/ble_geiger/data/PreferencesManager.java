/*
 * Enum singleton that loads and stores ConfigData in private SharedPreferences under the keys
 * IsLogSave and MeasurePeriod. When a key is missing it falls back to the same defaults the
 * ConfigData constructor uses (true, 10). setContext must be called before File_Read or
 * File_Write, because both read the stored Context.
 */
package com.tornebex.ble_geiger.data;

import android.content.Context;
import android.content.SharedPreferences;

public enum PreferencesManager {
	
	INSTANCE;

	private static final String PREF_NAME = "SmartGeiger_config";
	
	private Context mContext;
	// Shared Preferences
	SharedPreferences sharedPref;

	public ConfigData File_Read() {
		ConfigData ret = new ConfigData();
		sharedPref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		ret.IsLogSave = sharedPref.getBoolean("IsLogSave", true);
		ret.MeasurePeriod = sharedPref.getInt("MeasurePeriod", 10);
		
		return ret;
	}

	public void File_Write(ConfigData WriteObj) {
		sharedPref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt("MeasurePeriod", WriteObj.MeasurePeriod);
		editor.commit();
		
		// Both branches store the flag's own value, so the stored boolean always matches
		// WriteObj.IsLogSave.
		if(WriteObj.IsLogSave) {
			editor.putBoolean("IsLogSave", true);
			editor.commit();
		}
		else {
			editor.putBoolean("IsLogSave", false);
			editor.commit();
		}
		
	}

	public void setContext(Context context) {
		this.mContext = context;
	}
}
