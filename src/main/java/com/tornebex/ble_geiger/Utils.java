/*
 * Static helpers that convert byte arrays to and from int, short and float values, build strings
 * from arrays and from six-byte date-time buffers, and sleep the calling thread. Most readers and
 * the _new writers use little-endian order. byteToInt, intToByte, shortToByte and float2ByteArray
 * use big-endian order.
 */
package com.tornebex.ble_geiger;

import java.nio.ByteBuffer;

public class Utils
{


	/**
	 * Copies four bytes starting at startIndex, so startIndex + 4 must not exceed the array
	 * length. It then assembles them lowest byte first; e.g. 00 00 80 3F becomes 0x3F800000, which
	 * is 1.0f.
	 */
	public static float arr2float(byte[] array, int startIndex)
	{
		byte[] bytes		= new byte[4];

		for (int i=startIndex; i < startIndex+4; i++)
			bytes[i-startIndex]		= array[i];

		int accum		= 0;

		int i			= 0;

		for (int shiftBy		= 0; shiftBy < 32; shiftBy += 8)
		{
			// The & 0xff stops sign extension, so byte 0x80 adds 128 instead of setting all the
			// high bits.
			accum		|= ((bytes[i] & 0xff) << shiftBy);

			i++;
		}

		return Float.intBitsToFloat(accum);
	}
	/**
	 * Same byte assembly as arr2float, returned as the raw int; e.g. 01 00 00 00 gives 1.
	 */
	public static int arr2int(byte[] array, int startIndex)
	{
		byte[] bytes		= new byte[4];

		for (int i=startIndex; i < startIndex+4; i++)
			bytes[i-startIndex]		= array[i];

		int accum		= 0;

		int i			= 0;

		for (int shiftBy		= 0; shiftBy < 32; shiftBy += 8)
		{
			accum		|= ((bytes[i] & 0xff) << shiftBy);

			i++;
		}

		return accum;
	}
	/**
	 * Big-endian: 00 00 01 00 gives 256.
	 */
	public static int byteToInt(byte[] data)
	{
		return ((data[0] & 0xFF) << 24) |
				((data[1] & 0xFF) << 16) |
				((data[2] & 0xFF) << 8 ) |
				((data[3] & 0xFF));
	}
	/**
	 * The compound += narrows each sum to short, so FF FF gives -1.
	 */
	public static short byteToShort(byte[] data)
	{
		short s = 0;
		s += (data[0] & 0xff) << 0;
		s += (data[1] & 0xff) << 8;

		return s;
	}
	/**
	 * Same result as arr2int, without the copy.
	 */
	public static int readInt(byte[] array, int pos)
	{
		int b0 = array[pos] & 0xFF;
		int b1 = array[pos + 1] & 0xFF;
		int b2 = array[pos + 2] & 0xFF;
		int b3 = array[pos + 3] & 0xFF;
		return b0 | (b1 << 8) | (b2 << 16) | (b3 << 24);
	}
	/**
	 * Signed result; e.g. 34 12 gives 0x1234 and FF FF gives -1.
	 */
	public static short readShort(byte[] array, int pos)
	{
		int b0 = array[pos] & 0xFF;
		int b1 = array[pos + 1] & 0xFF;
		return (short) (b0 | (b1 << 8));
	}
	/**
	 * Sleeps 200 ms. An interrupt ends the sleep early, prints the stack trace and clears the
	 * thread's interrupt status.
	 */
	public static void ms_delay()
	{
		try
		{
			Thread.sleep(200);
		} catch (InterruptedException e)
		{
			e.printStackTrace();
		}


	}
	public static void s_delay()
	{
		try
		{
			Thread.sleep(500);
		} catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}
	public static void ms100_delay()
	{
		try
		{
			Thread.sleep(100);
		} catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Little-endian from index 0, the same as readInt(data, 0).
	 */
	public static int int4_To_Int(byte[] data)
	{
		return ((data[3] & 0xFF) << 24) |
				((data[2] & 0xFF) << 16) |
				((data[1] & 0xFF) << 8 ) |
				((data[0] & 0xFF));
	}
	/**
	 * Unsigned 16-bit little-endian result from 0 to 65535, unlike readShort.
	 */
	public static int int2_To_Int(byte[] d)
	{
		return ((d[1] & 0xFF) << 8) |
				((d[0] & 0xFF));
	}
	/**
	 * start is inclusive and end is exclusive; each element is a character code, so {72, 105}
	 * gives "Hi".
	 */
	public static String Array_to_String(int start, int end, int[] Out_Array)
	{
		String data = "";

		for (int i = start; i < end; i++)
		{
			data += String.format("%c", Out_Array[i]);
		}
		return data;
	}
	public static String Array_to_String(int start, int end, byte[] Out_Array)
	{
		String data = "";

		for (int i = start; i < end; i++)
		{
			data += String.format("%c", Out_Array[i]);
		}
		return data;
	}
	/**
	 * Adds a "00" prefix when buff[0] is 0 and "20" otherwise, then two-digit fields from
	 * buff[0..5]. Type 0 puts a tab after each field. Any other type gives, e.g., for
	 * {24,3,5,9,7,2}: "2024.03.05 09:07:02".
	 */
	public static String DataTime_Convert_To_String(int datatype, byte[] buff)
	{
		String data = "";
		int i = 0;

		if (buff[0] == 0)
			data += "00";
		else
			data += "20";

		if (datatype == 0)
		{
			for (i = 0; i < 6; i++)
			{
				data += DataTime_Length_Check(buff[i]) + "\t";
			}
		} else
		{
			for (i = 0; i < 2; i++)
			{
				data += DataTime_Length_Check(buff[i]) + ".";
			}

			// Reads buff[2], then moves i to 3 so the colon-separated loop starts there.
			data += DataTime_Length_Check(buff[i++]) + " ";

			for (; i < 6; i++)
			{
				if (i == 5)
					data += DataTime_Length_Check(buff[i]);
				else
					data += DataTime_Length_Check(buff[i]) + ":";
			}
		}

		return data;
	}
	public static String DataTime_Length_Check(byte datatime)
	{
		String data = "";

		// Values below 10 get a leading zero; e.g. 7 gives "07".
		if (datatime < 10)
			data += "0" + String.format("%d", datatime);
		else
			data += String.format("%d", datatime);

		return data;
	}
	public static byte[] float2ByteArray(float value)
	{
		// ByteBuffer is big-endian by default, so 1.0f gives 3F 80 00 00, the reverse of the order
		// arr2float reads.
		return ByteBuffer.allocate(4).putFloat(value).array();
	}
	public static byte[] intToByte(int value)
	{
		byte[] b = new byte[4];
		for (int i = 0; i < b.length; i++)
		{
			// Most significant byte first; e.g. 256 gives 00 00 01 00, the inverse of byteToInt.
			int offset = (b.length - 1 - i) * 8;
			b[i] = (byte) ((value >>> offset) & 0xFF);
		}
		return b;
	}
	/*
	* 4바이트 변환 (리틀 엔디언)
	*/
	public static byte[] intToByte_new(int val)
	{
		// The inverse of readInt: 256 gives 00 01 00 00.
		byte[] bytes = new byte[4];
		for (int i = 0; i < bytes.length; i++)
		{
			int offset = i * 8;
			bytes[i] = (byte) ((val >> offset) & 0xFF);
		}
		return bytes;
	}
	/*
	* 2바이트 변환 (리틀 엔디언)
	*/
	public static byte[] intToByte_new2byte(int val)
	{
		// Only the low 16 bits survive; e.g. 0x1234 gives 34 12.
		byte[] bytes = new byte[2];
		for (int i = 0; i < bytes.length; i++)
		{
			int offset = i*8;
			bytes[i] = (byte)((val>>offset) & 0xFF);
		}
		return bytes;
	}
	/**
	 * Turns a negative short into its unsigned value; e.g. -1 gives 65535.
	 */
	public static int short2ushort(short value)
	{
		return value & 0xFFFF;
	}
	public static float short2ushortTypeF(short value)
	{
		return value & 0xFFFF;
	}
	/**
	 * Big-endian: 0x1234 gives 12 34.
	 */
	public static byte[] shortToByte(short val)
	{
		byte[] b = new byte[2];
		for (int i = 0; i < b.length; i++)
		{
			int offset = (b.length - 1 - i) * 8;
			b[i] = (byte) ((val >> offset) & 0xFF);
		}
		return b;
	}
	/**
	 * An instance method, so it needs a Utils object. It maps a signed power code to a label; e.g.
	 * 3 gives "k". Codes 0 and values outside -15 to 14 give "".
	 */
	public String DataUnit_String(byte value)
	{
		String unit = "";

		switch (value)
		{
			case -15:
				unit = "f";
				break;
			case -14:
				unit = "x0.01p";
				break;
			case -13:
				unit = "x0.1p";
				break;
			case -12:
				unit = "p";
				break;
			case -11:
				unit = "x0.01n";
				break;
			case -10:
				unit = "x0.1n";
				break;
			case -9:
				unit = "n";
				break;
			case -8:
				unit = "x0.01u";
				break;
			case -7:
				unit = "x0.1u";
				break;
			case -6:
				unit = "u";
				break;
			case -5:
				unit = "x0.01m";
				break;
			case -4:
				unit = "x0.1m";
				break;
			case -3:
				unit = "1m";
				break;
			case -2:
				unit = "x0.01";
				break;
			case -1:
				unit = "x0.1";
				break;
			case 1:
				unit = "x10";
				break;
			case 2:
				unit = "x100";
				break;
			case 3:
				unit = "k";
				break;
			case 4:
				unit = "x10k";
				break;
			case 5:
				unit = "x100k";
				break;
			case 6:
				unit = "M";
				break;
			case 7:
				unit = "x10M";
				break;
			case 8:
				unit = "x100M";
				break;
			case 9:
				unit = "G";
				break;
			case 10:
				unit = "x10G";
				break;
			case 11:
				unit = "x100G";
				break;
			case 12:
				unit = "T";
				break;
			case 13:
				unit = "x10T";
				break;
			case 14:
				unit = "x100T";
				break;
		}
		return unit;
	}
}
