/*
 * Groups int codes for main-screen callbacks: RESULT_DATA_UPDATE is 0 and the other four run from
 * 1 to 4.
 */
package com.tornebex.ble_geiger;

public class Struct
{
	public static class MainCallBackFactor
	{
		public static final int LOG_DATA_VIEW    	 	= 0x01;
		public static final int LOG_DATA_QUERY          = 0x02;
		public static final int RESULT_DATA_UPDATE    	= 0x00;
		public static final int LOG_INFO          		= 0x03;
		public static final int MODEL_NAME          	= 0x04;
	}
}
