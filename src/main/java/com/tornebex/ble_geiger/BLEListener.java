package com.tornebex.ble_geiger;

public interface BLEListener {
	
	/**
	 * Receives the codes 0, 2, 3 and 4 that BLECmdProcess sends.
	 */
	public void MainCallBack(int command);

}
