package com.tornebex.ble_geiger;

public interface BLEListener {
	
	/**
	 * Receives the Struct.MainCallBackFactor codes that BLECmdProcess sends.
	 */
	public void MainCallBack(int command);

}
