/*
 * Decodes command replies from the connected device into the shared DataBuffer and notifies a
 * BLEListener. setBuffer stores the buffer and listener in static fields, so it must run before
 * Data_Receive_Process_WP_MEAS. That method reads Conn_Device.RecCmd and RecData, writes Result or
 * LogData fields, then raises one Struct.MainCallBackFactor code. InitFlag and
 * Measurement_Change_Flag choose which code is raised, and InitRecCMDFlag records which replies
 * arrived.
 */
package com.tornebex.ble_geiger;

import android.util.Log;

public class BLECmdProcess {
	
	private final static String TAG = "BLECMDProcess";
	/**
	 * Gates all logging, and also the hex dump string built in the status reply.
	 */
	private final static boolean D = true;
	/**
	 * Static, so every instance shares the buffer most recently passed to setBuffer.
	 */
	public static DataBuffer mDevice;
	private static BLEListener mlistener;
	
	/**
	 * Assigns through this to static fields, so a second call replaces the buffer and listener for
	 * all instances.
	 */
	public void setBuffer(DataBuffer mDevice, BLEListener listener)
	{
		this.mDevice = mDevice;
		this.mlistener = listener;
	}
	
	/**
	 * Handles only RecCmd values 49, 33 and 160; any other value does nothing and raises no
	 * callback.
	 */
	public void Data_Receive_Process_WP_MEAS()
	{        
		if (D) Log.i(TAG, "RecCmd : " + mDevice.Conn_Device.RecCmd);
		
		switch(mDevice.Conn_Device.RecCmd)
		{
			case 49: // model name
			{
				 // Names shorter than ten characters throw here; the exception is ignored,
				 // modelName keeps its previous value, and MODEL_NAME still fires.
				 try 
				 {
					 mDevice.Conn_Device.Result.modelName =
							 mDevice.Conn_Device.Name.substring(10, mDevice.Conn_Device.Name.length());
				 } 
				 catch (Exception e) {}
				 
				 if (D) Log.e(TAG,"Rec_Model_Name  : " + mDevice.Conn_Device.Result.modelName );
				 
				 mlistener.MainCallBack(Struct.MainCallBackFactor.MODEL_NAME);
			     
			}   
			
			
			break;
			
			case 33: // data status
	         {        	
	        	 int i;
	        	 String temp = "";
	            
	            // Builds the hex dump in groups of two bytes, since a space follows each odd
	            // index: bytes 01 02 03 give "0102 03".
	            for(i=0;i<(mDevice.Conn_Device.RecData.length);i++)
				{
	               	
	           		if(D)temp += String.format("%02X", mDevice.Conn_Device.RecData[i]); // Hex Data Show
	        		if((i%2)!=0)temp += " ";
					
				}
	            
	            if (D) Log.i(TAG,"Recv Data: " + temp);
	            
	            
	            // The status reply must hold at least eleven bytes, since indexes 0 to 10 are
	            // read.
	            mDevice.Conn_Device.LogData.measDate = mDevice.Conn_Device.RecData[0];
	            
    			for(i=0;i<6;i++)
    				mDevice.Conn_Device.LogData.DataTime[i] = mDevice.Conn_Device.RecData[1 + i];
    			
	    		mDevice.Conn_Device.LogData.StartDateTimeString = Utils.DataTime_Convert_To_String(1, mDevice.Conn_Device.LogData.DataTime);
	    		
	    			
	            
	            mDevice.Conn_Device.LogData.recInterval = mDevice.Conn_Device.RecData[7];
	            // A zero interval is replaced by 10, so recInterval is never left at zero.
	            if(mDevice.Conn_Device.LogData.recInterval==0)mDevice.Conn_Device.LogData.recInterval=1*10;
	            					       
	            // only the two low bytes are sent; the upper two stay zero
	            byte[] TotalRecbyte = new byte[4];
	            for(i=0;i<2;i++)
	            	TotalRecbyte[i] = mDevice.Conn_Device.RecData[8 + i];
	            
	            
	            // Only indexes 0 and 1 of the four-byte array are filled, so DataNo comes from two
	            // received bytes.
	            mDevice.Conn_Device.LogData.DataNo = Utils.int4_To_Int(TotalRecbyte);
	            
	            
	            mDevice.Conn_Device.LogData.recCheckSum = mDevice.Conn_Device.RecData[10];
	            	           
	            
	            /*********************計算總資料**********************/
	            mDevice.Conn_Device.LogData.RecByteSize = mDevice.Conn_Device.LogData.DataNo * 2;
	            // Packet size is the byte size plus its remainder modulo 20: DataNo 25 gives 50
	            // bytes and 50 + 10 = 60.
	            mDevice.Conn_Device.LogData.RecPacketSize = mDevice.Conn_Device.LogData.RecByteSize;
	            mDevice.Conn_Device.LogData.RecPacketSize += mDevice.Conn_Device.LogData.RecByteSize % 20;
	            
	            if (D) Log.e(TAG,"measDate  measDate  : " + mDevice.Conn_Device.LogData.measDate + 
	                		",    StartDateTimeString : " + mDevice.Conn_Device.LogData.StartDateTimeString + 
	                        ",    recInterval : " + mDevice.Conn_Device.LogData.recInterval);
	            
	            if (D) Log.e(TAG,"Rec Total No  : " + mDevice.Conn_Device.LogData.DataNo + ",    Rec Pack No : " + mDevice.Conn_Device.LogData.RecByteSize
	            		+ ",    Rec RecPacketSize : " + mDevice.Conn_Device.LogData.RecPacketSize);
	            
	            // Turns the signed byte into its unsigned value, so -1 becomes 255; the earlier
	            // log line still shows the signed value.
	            if(mDevice.Conn_Device.LogData.recCheckSum<0)mDevice.Conn_Device.LogData.recCheckSum+=256;
	            
	            if (D) Log.e(TAG,"Rec CheckSum : " + mDevice.Conn_Device.LogData.recCheckSum);
	            
	            // LOG_DATA_QUERY when neither flag is set; otherwise this reply is marked as received
	            // and RESULT_DATA_UPDATE fires.
	            if(!mDevice.Conn_Device.InitFlag && !mDevice.Conn_Device.Measurement_Change_Flag)
			            
			            	mlistener.MainCallBack(Struct.MainCallBackFactor.LOG_DATA_QUERY);
		           
	           else
	           {
	        	   mDevice.Conn_Device.InitRecCMDFlag[1] = true;
					mlistener.MainCallBack(Struct.MainCallBackFactor.RESULT_DATA_UPDATE);
	           }
	            	            
	            
	        }
			
			break;
					   
	   		case 160: // measurement
	   		{
	            
	            int i;
				// Only indexes 0 and 1 are rewritten before each conversion, so each value comes
				// from two bytes.
				byte[] temp = new byte[4];
			    
				
				// Like the status reply, this reply needs at least eleven bytes (indexes 0 to 10).
				mDevice.Conn_Device.Result.MeasStatus = mDevice.Conn_Device.RecData[0];
				mDevice.Conn_Device.Result.clockDayCount = mDevice.Conn_Device.RecData[1];
				
				mDevice.Conn_Device.Result.clockHour = mDevice.Conn_Device.RecData[2];					
				mDevice.Conn_Device.Result.clockMin = mDevice.Conn_Device.RecData[3];
	
				mDevice.Conn_Device.Result.clockSec = mDevice.Conn_Device.RecData[4];
 
				
				for(i=0;i<2;i++)
	    		   temp[i] = mDevice.Conn_Device.RecData[5 + i];
				// Dividing by 100 gives two decimal places: a raw 1234 becomes 12.34.
				mDevice.Conn_Device.Result.measValue_h = Utils.int2_To_Int(temp) / 100f;
				
				for(i=0;i<2;i++)
	    		   temp[i] = mDevice.Conn_Device.RecData[7 + i];
				
				mDevice.Conn_Device.Result.measValue_1min = Utils.int2_To_Int(temp) / 100f;
				
				for(i=0;i<2;i++)
	    		   temp[i] = mDevice.Conn_Device.RecData[9 + i];
				
				mDevice.Conn_Device.Result.battery_ADC = Utils.int2_To_Int(temp);
				
	            if (D) Log.w(TAG,"MeasStatus : " + mDevice.Conn_Device.Result.MeasStatus + ",    clockDayCount : " + mDevice.Conn_Device.Result.clockDayCount + 
	            		",    clockHour : " + mDevice.Conn_Device.Result.clockHour + ",    clockMin : "+ mDevice.Conn_Device.Result.clockMin + 
	                    ",    clockSec : "+ mDevice.Conn_Device.Result.clockSec +",    measValue_h : " + mDevice.Conn_Device.Result.measValue_h + 
	                    ",    measValue_1min : " + mDevice.Conn_Device.Result.measValue_1min + ",    battery : " + mDevice.Conn_Device.Result.battery_ADC + "     flag : " + mDevice.Conn_Device.InitFlag);
	     		
				int battery = mDevice.Conn_Device.Result.battery_ADC;
				
				// Maps the battery reading to a level in bands: 211 or more gives 100, 205 to 210
				// gives 80, 200 to 204 gives 60, 196 to 199 gives 40, 194 to 195 gives 20, 191 to
				// 193 gives 10. For example 202 gives 60.
				if (battery >= 0xD3) {
					mDevice.Conn_Device.Result.battery = 100;
				}

				else if (battery >= 0xCD && battery <= 0xD2) {
					mDevice.Conn_Device.Result.battery = 80;
				}

				else if (battery >= 0xC8 && battery <= 0xCC) {
					mDevice.Conn_Device.Result.battery = 60;
				}

				else if (battery >= 0xC4 && battery <= 0xC7) {
					mDevice.Conn_Device.Result.battery = 40;
				}

				else if (battery >= 0xC2 && battery <= 0xC3) {
					mDevice.Conn_Device.Result.battery = 20;
				}

				else if (battery >= 0xBF && battery <= 0xC1) {
					mDevice.Conn_Device.Result.battery = 10;
				}

				else
				{
					// Any reading below 191 falls through to the lowest level, 1.
					mDevice.Conn_Device.Result.battery = 1;
				}
				
				// LOG_INFO during initialisation, otherwise RESULT_DATA_UPDATE.
				if (mDevice.Conn_Device.InitFlag)
				{
					mDevice.Conn_Device.InitRecCMDFlag[0] = true;
					mlistener.MainCallBack(Struct.MainCallBackFactor.LOG_INFO);
				}
					
				else
					mlistener.MainCallBack(Struct.MainCallBackFactor.RESULT_DATA_UPDATE);
	        }   
			
			break;
		
		}
		
		
	}

}
