/*
 * Feeds raw replies straight into BLECmdProcess and checks both the fields decoded into DataBuffer
 * and the MainCallBack codes, which are collected in order in the callbacks list.
 */
package com.tornebex.ble_geiger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The reply layouts and branches of BLECmdProcess that the meter screen rests on. */
@RunWith(RobolectricTestRunner.class)
public class BLECmdProcessTest {
	private final DataBuffer device = new DataBuffer();
	private final BLECmdProcess process = new BLECmdProcess();
	private final List<Integer> callbacks = new ArrayList<>();

	@Before
	public void listen() {
		process.setBuffer(device, callbacks::add);
	}

	private void receive(int cmd, int... data) {
		// Sets RecCmd and RecData as the activity's frame handler would, but leaves Name
		// untouched, so tests set it by hand.
		device.Conn_Device.RecCmd = cmd;
		device.Conn_Device.RecData = new byte[data.length];
		for (int i = 0; i < data.length; i++) device.Conn_Device.RecData[i] = (byte) data[i];
		process.Data_Receive_Process_WP_MEAS();
	}

	private int batteryOf(int adc) {
		// The ADC byte is data byte 9; status is 1 and every other byte is zero.
		receive(0xA0, 1, 0, 0, 0, 0, 0, 0, 0, 0, adc, 0);
		return device.Conn_Device.Result.battery;
	}

	@Test
	public void measurementDecodesRatesInHundredthsAndTheBatteryBands() {
		// Bytes 0xD2,0x04 make 1234 low byte first and are read as 12.34; 0x0A,0x00 make 10, read
		// as 0.1.
		receive(0xA0, 1, 2, 3, 4, 5, 0xD2, 0x04, 0x0A, 0x00, 0xD3, 0x00);
		DataBuffer._Result result = device.Conn_Device.Result;
		assertEquals(1, result.MeasStatus);
		assertEquals(2, result.clockDayCount);
		assertEquals(5, result.clockSec);
		assertEquals(12.34f, result.measValue_h, 0.0001f);
		assertEquals(0.1f, result.measValue_1min, 0.0001f);
		assertEquals(100, result.battery);

		// Neighbouring ADC values fix the band edges: 0xD3 gives 100 and 0xD2 gives 80, and so on
		// down to 0xBE, which gives 1.
		assertEquals(80, batteryOf(0xD2));
		assertEquals(60, batteryOf(0xCC));
		assertEquals(40, batteryOf(0xC4));
		assertEquals(20, batteryOf(0xC3));
		assertEquals(10, batteryOf(0xBF));
		assertEquals(1, batteryOf(0xBE));
	}

	@Test
	public void measurementCallsBackLogInfoDuringStartUpOnlyAndUpdatesOtherwise() {
		// During start-up, a measurement reply sets InitRecCMDFlag[0] and asks for LOG_INFO;
		// afterwards it asks for RESULT_DATA_UPDATE.
		device.Conn_Device.InitFlag = true;
		receive(0xA0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
		assertTrue(device.Conn_Device.InitRecCMDFlag[0]);
		device.Conn_Device.InitFlag = false;
		receive(0xA0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
		assertEquals(List.of(Struct.MainCallBackFactor.LOG_INFO, Struct.MainCallBackFactor.RESULT_DATA_UPDATE), callbacks);
	}

	@Test
	public void logStatusDecodesItsFieldsAndSizesTheDownload() {
		// Data: byte 0 measDate, bytes 1 to 6 the start time, byte 7, bytes 8 and 9 DataNo low
		// byte first, and byte 10 the checksum. The 25 records need 50 bytes, and the download is
		// sized at 60.
		receive(0x21, 3, 24, 5, 1, 13, 7, 9, 0, 25, 0, 0xF0);
		DataBuffer._Log_Data log = device.Conn_Device.LogData;
		assertEquals(3, log.measDate);
		assertEquals("2024.05.01 13:07:09", log.StartDateTimeString);
		assertEquals(10, log.recInterval);
		assertEquals(25, log.DataNo);
		assertEquals(240, log.recCheckSum);
		assertEquals(50, log.RecByteSize);
		assertEquals(60, log.RecPacketSize);
	}

	@Test
	public void logStatusStartsADownloadUnlessAViewUpdateAskedForIt() {
		receive(0x21, 3, 24, 5, 1, 13, 7, 9, 60, 2, 1, 0);
		// Bytes 2 and 1 give 2 + 1×256 = 258 records.
		assertEquals(258, device.Conn_Device.LogData.DataNo);
		device.Conn_Device.Measurement_Change_Flag = true;
		// With Measurement_Change_Flag set, the same reply only refreshes the views instead of
		// asking for a download.
		receive(0x21, 3, 24, 5, 1, 13, 7, 9, 60, 2, 1, 0);
		assertTrue(device.Conn_Device.InitRecCMDFlag[1]);
		assertEquals(List.of(Struct.MainCallBackFactor.LOG_DATA_QUERY, Struct.MainCallBackFactor.RESULT_DATA_UPDATE), callbacks);
	}

	@Test
	public void nameKeepsItsFourLetterModelAndShortNamesLeaveTheOldOne() {
		device.Conn_Device.Name = "BLE_Gamma_AB12";
		// The model name is the last four characters of Name.
		receive(0x31);
		assertEquals("AB12", device.Conn_Device.Result.modelName);
		device.Conn_Device.Name = "BLE";
		receive(0x31);
		assertEquals("AB12", device.Conn_Device.Result.modelName);
		// An unknown command adds no callback, so only the two name replies are recorded.
		receive(0x55);
		assertEquals(List.of(Struct.MainCallBackFactor.MODEL_NAME, Struct.MainCallBackFactor.MODEL_NAME), callbacks);
	}
}
