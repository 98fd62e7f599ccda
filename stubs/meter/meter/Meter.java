/* Stand-in for the BLE radiation meter, a device that can't be had here. It holds the meter's
 * state (name, measuring or not, start time, log period, interval and records, and the dose rate
 * and battery ADC given as input) and answers the app's frames from it. ShadowMeterScanner and
 * ShadowMeterGatt join it to Robolectric's Bluetooth shadows. */
package meter;

import android.os.SystemClock;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class Meter {
	private static final List<Meter> METERS = new ArrayList<>();

	public final String mac;
	public float doseRate = 0.12f;
	public int batteryAdc = 0xD3;

	private String name;
	private boolean measuring;
	private Calendar startTime;
	private long startElapsed;
	private int periodDays;
	private int intervalMinutes;
	private final List<Integer> records = new ArrayList<>();

	/** A meter that advertises under name from now on. */
	public Meter(String name, String mac) {
		this.name = name;
		this.mac = mac;
		METERS.add(this);
	}

	public static List<Meter> all() {
		return METERS;
	}

	public static Meter find(String mac) {
		for (Meter meter : METERS)
			if (meter.mac.equals(mac)) return meter;
		return null;
	}

	public static void reset() {
		METERS.clear();
	}

	public String getName() {
		return name;
	}

	public boolean isMeasuring() {
		return measuring;
	}

	public int getRecordCount() {
		logPassedTime();
		return records.size();
	}

	/** Takes one frame [cmd][payload] and gives the notifications the meter sends back. */
	public List<byte[]> receive(byte[] frame) {
		logPassedTime();
		List<byte[]> replies = new ArrayList<>();
		switch (frame[0] & 0xFF) {
			case 0xA0:
				replies.add(measurement());
				break;
			case 0x21:
				replies.add(logStatus());
				break;
			case 0x22:
				byte[] log = logBytes();
				for (int from = 0; from < log.length; from += 20)
					replies.add(Arrays.copyOfRange(log, from, Math.min(from + 20, log.length)));
				break;
			case 0x31:
				byte[] ascii = name.getBytes(StandardCharsets.US_ASCII);
				byte[] reply = new byte[ascii.length + 1];
				reply[0] = 0x31;
				System.arraycopy(ascii, 0, reply, 1, ascii.length);
				replies.add(reply);
				break;
			case 0x20:
				if (frame[1] == 1) start(frame[2]);
				else measuring = false;
				break;
			case 0x30:
				int length = Math.min(frame[1], frame.length - 2);
				name = name.substring(0, 10) + new String(frame, 2, length, StandardCharsets.US_ASCII);
				break;
		}
		return replies;
	}

	private void start(int days) {
		measuring = true;
		startTime = Calendar.getInstance();
		startElapsed = SystemClock.elapsedRealtime();
		periodDays = days;
		intervalMinutes = days == 0 ? 0 : days <= 10 ? 10 : 60;
		records.clear();
	}

	/** One record per interval while measuring, until the log period is over. */
	private void logPassedTime() {
		if (!measuring || periodDays == 0) return;
		long passed = SystemClock.elapsedRealtime() - startElapsed;
		int max = periodDays * 24 * 60 / intervalMinutes;
		while (records.size() < max && passed >= (records.size() + 1) * intervalMinutes * 60000L)
			records.add(Math.round(doseRate * 100));
	}

	private byte[] measurement() {
		long seconds = measuring ? (SystemClock.elapsedRealtime() - startElapsed) / 1000 : 0;
		int rate = Math.round(doseRate * 100);
		return new byte[]{(byte) 0xA0, (byte) (measuring ? 1 : 0), (byte) (seconds / 86400),
				(byte) (seconds / 3600 % 24), (byte) (seconds / 60 % 60), (byte) (seconds % 60),
				(byte) rate, (byte) (rate >> 8), (byte) rate, (byte) (rate >> 8),
				(byte) batteryAdc, (byte) (batteryAdc >> 8)};
	}

	private byte[] logStatus() {
		byte[] reply = new byte[12];
		reply[0] = 0x21;
		reply[1] = (byte) periodDays;
		if (startTime != null) {
			reply[2] = (byte) (startTime.get(Calendar.YEAR) - 2000);
			reply[3] = (byte) (startTime.get(Calendar.MONTH) + 1);
			reply[4] = (byte) startTime.get(Calendar.DAY_OF_MONTH);
			reply[5] = (byte) startTime.get(Calendar.HOUR_OF_DAY);
			reply[6] = (byte) startTime.get(Calendar.MINUTE);
			reply[7] = (byte) startTime.get(Calendar.SECOND);
		}
		reply[8] = (byte) intervalMinutes;
		reply[9] = (byte) records.size();
		reply[10] = (byte) (records.size() >> 8);
		int checksum = 0;
		for (int record : records) checksum += (record & 0xFF) + (record >> 8 & 0xFF);
		reply[11] = (byte) checksum;
		return reply;
	}

	/** The records, two bytes each, padded to the packet size that the app expects. */
	private byte[] logBytes() {
		int size = records.size() * 2;
		byte[] log = new byte[size + size % 20];
		for (int i = 0; i < records.size(); i++) {
			log[2 * i] = (byte) (int) records.get(i);
			log[2 * i + 1] = (byte) (records.get(i) >> 8);
		}
		return log;
	}
}
