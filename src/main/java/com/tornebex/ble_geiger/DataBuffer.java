package com.tornebex.ble_geiger;

/**
 * The scan table of the device list and the state of the connected meter, as BLECmdProcess
 * decodes it.
 */
public class DataBuffer {

	public static final int Max = 10;

	public static int CH = 0;
	public static int OLD_CH = 10000;
	public static int NowMaxCh = 0;
	public static int LastMaxCh = 0;
	public static String Rec_Mac;

	public _Device_Info[] Device = new _Device_Info[Max];
	public boolean FileActivityView = false;
	public _Conn_Device Conn_Device = new _Conn_Device();

	public DataBuffer() {
		for (int i = 0; i < Max; i++)
			Device[i] = new _Device_Info();
	}

	/** One advertiser seen by the scan: its MAC, its name and how often it was seen. */
	public static class _Device_Info {
		public String Mac;
		public String Name;
		public int Status;
	}

	/** The connected meter: the last reply and what was decoded from it. */
	public static class _Conn_Device {
		public int RecCmd;
		public byte[] RecData = new byte[0];
		public String Name = "";
		public boolean InitFlag;
		public boolean Measurement_Change_Flag;
		public boolean[] InitRecCMDFlag = new boolean[2];
		public boolean Result_Return_Status;
		public _Result Result = new _Result();
		public _Log_Data LogData = new _Log_Data();
	}

	/** Reply 0xA0 (measurement) and the model name. */
	public static class _Result {
		public String modelName = "";
		public int MeasStatus;
		public int clockDayCount;
		public int clockHour;
		public int clockMin;
		public int clockSec;
		public float measValue_h;
		public float measValue_1min;
		public int battery_ADC;
		public int battery;
	}

	/** Reply 0x21 (log status). */
	public static class _Log_Data {
		public int measDate;
		public byte[] DataTime = new byte[6];
		public String StartDateTimeString = "";
		public int recInterval;
		public int DataNo;
		public int recCheckSum;
		public int RecByteSize;
		public int RecPacketSize;
	}
}
