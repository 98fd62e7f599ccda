/*
 * Reads and writes tab-separated radiation log text files in a WirelessSmartGeiger folder on
 * external storage. LogFile_Write writes a title line, header lines labelled "Unit:", "Time step:"
 * and "Data No :", and then numbered rows. LogFile_Read and LogFile_Info_Read find those same
 * labels again when parsing a file. LogFile_List returns the names of the entries in the folder,
 * and LogFile_List_Check reports whether listing the folder succeeds. Each method reassigns the
 * shared file field, so it holds only the last path used. Write adds ".txt" to the name it is
 * given, while the read methods use file_Name exactly as passed.
 */
package com.tornebex.ble_geiger;

import android.os.Environment;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class FileManager extends AppCompatActivity {
	/**
	 * LogFile_Write sets this to true; nothing in this class reads it.
	 */
	private boolean flag = false;
	int number = 0;
	File file = null;
	FileOutputStream os = null;
	InputStream is = null;

	/**
	 * Reads through one reader in two passes. The first pass scans up to the "Data No :" line and
	 * sizes the array from its count. If the file is missing or unreadable, the stack trace is
	 * printed and the initial one-element array {0.0} is returned.
	 */
	public float[] LogFile_Read(final String type_string, final String file_Name) {
		float[] read_count = new float[1];

		String Log_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WirelessSmartGeiger/";
		Log_path += file_Name;

		file = new File(Log_path);

		try {
			BufferedReader bfLog_path = new BufferedReader(new FileReader(file));
			String str_path = null;

			// Data 개수확인
			while ((str_path = bfLog_path.readLine()) != null) {
				String[] tokens = str_path.split("\t");

				if (tokens[0].equals("Data No :")) {
					int temp = Integer.parseInt(tokens[1]);
					read_count = new float[temp];
					break;
				}
			}

			int Start_Index = 0;
			int array_index = 0;

			// 데이터저장
			while ((str_path = bfLog_path.readLine()) != null) {
				String[] tokens = str_path.split("\t");

				// Lines before the first "1)" row are skipped. Once set, Start_Index is never
				// cleared, so the value column of every later line is parsed; e.g. "1)\t1.50\t
				// [t]" stores 1.50 at index 0.
				if (tokens[0].equals("1)"))
					Start_Index = 1;

				if (Start_Index != 0) {
					read_count[array_index] = Float.parseFloat(tokens[1]);
					array_index++;
				}
			}
			bfLog_path.close();
		}

		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return read_count;
	}

	/**
	 * Fills slots 0 to 4 by matching line labels, and slot 5 stays "". A later line with the same
	 * label overwrites the earlier value. Files written by LogFile_Write have no "MODEL NAME:" or
	 * "S/N:" lines, so slots 0 and 1 stay empty for them.
	 */
	public String[] LogFile_Info_Read(final String type_string, final String file_Name) {
		String[] read_file = new String[6];

		for (int Result_Count = 0; Result_Count < 6; Result_Count++)
			read_file[Result_Count] = "";

		String Log_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WirelessSmartGeiger/";
		Log_path += file_Name;

		file = new File(Log_path);

		try {
			BufferedReader bfLog_path = new BufferedReader(new FileReader(file));
			String str_path = null;

			while ((str_path = bfLog_path.readLine()) != null) {
				String[] tokens = str_path.split("\t");

				if (tokens[0].equals("MODEL NAME:")) {
					read_file[0] = tokens[1];
				} else if (tokens[0].equals("S/N:")) {
					read_file[1] = tokens[1];
				} else if (tokens[0].equals("Time step:")) {
					read_file[2] = tokens[1];
				} else if (tokens[0].equals("Data No :")) {
					read_file[3] = tokens[1];
				} else if (tokens[0].equals("Unit:")) {
					read_file[4] = tokens[1];
				}
			}
			bfLog_path.close();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return read_file;
	}

	/**
	 * Creates the folder if needed and then overwrites file_Name + ".txt". Data and Log_time must
	 * each hold at least count entries. The path is returned even when writing fails.
	 */
	public String LogFile_Write(final String file_Name, final int count, final float[] Data, final byte time_step, final ArrayList Log_time) {
		flag = true;

		number = 0;

		String Log_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WirelessSmartGeiger";

		file = new File(Log_path);

		if (!file.exists())
			file.mkdirs();

		Log_path += "/";
		Log_path += file_Name;
		Log_path += ".txt";

		file = new File(Log_path);

		try {
			os = new FileOutputStream(file);
			os.write("Wireless Smart Geiger DATA FILE\n".getBytes());
			os.write("Unit:\tuSv/h\n".getBytes());
			// time_step is concatenated into the pattern rather than passed as an argument; e.g. 5
			// gives "Time step:\t5min".
			os.write(String.format("Time step:\t" + time_step + "min\n").getBytes());
			os.write(String.format("Data No :\t%d\n", count).getBytes());

			for (int i = 0; i < count; i++) {
				// %3.2f always prints two decimals; e.g. row 0 with 1.5 gives "1)\t1.50\t [time]".
				os.write(String.format("%d)\t%3.2f\t [%s]\n", i + 1, Data[i], Log_time.get(i)).getBytes());
			}
			os.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return Log_path;
	}


	/**
	 * Both branches do the same thing, so directory names and file names are returned alike, in
	 * the order listFiles gives them.
	 */
	public String[] LogFile_List() {
		String SD_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WirelessSmartGeiger/";
		file = new File(SD_path);
		File[] fileList = file.listFiles();

		int filecount = 0;

		for (File tempFile : fileList) {
			if (tempFile.isDirectory()) {
				filecount++;
			} else {
				filecount++;
			}
		}

		String filename[] = new String[filecount];
		int index = 0;
		for (File tempFile : fileList) {
			if (tempFile.isDirectory()) {
				filename[index] = tempFile.getName();
				index++;
			} else {
				filename[index] = tempFile.getName();
				index++;
			}
		}

		return filename;
	}
	/**
	 * Returns true whenever the folder can be listed, even if it is empty.
	 */
	public boolean LogFile_List_Check() {
		boolean Log_File_Folder_Check = false;
		try {
			String SD_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WirelessSmartGeiger/";
			file = new File(SD_path);
			File[] fileList = file.listFiles();

			// listFiles() returns null when the folder is missing, which lands in the catch
			for (File tempFile : fileList) {
				tempFile.isDirectory();
			}
			return  true;
		} catch (Exception e) {
			return false;
		}
	}
}
