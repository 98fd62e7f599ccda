/*
 * Holds the two persisted settings: log saving, on by default, and a measure period that defaults
 * to 10.
 */
package com.tornebex.ble_geiger.data;

import java.io.Serializable;

public class ConfigData implements Serializable {
	
	private static final long serialVersionUID = 30L;

	public boolean IsLogSave;
	public int MeasurePeriod;

	public ConfigData() {
		IsLogSave = true;
		MeasurePeriod = 10;
	}
}
