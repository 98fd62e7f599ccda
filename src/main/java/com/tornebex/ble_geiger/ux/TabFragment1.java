/*
 * Shows live measurement data inside IntegrationActivity: the dose value, start time, data count,
 * logging interval, countdown and device name. The host drives it through the public Set methods,
 * and the fragment exposes itself through the static dataView_fragment_01 reference set in
 * onCreate. The m_MeasureStarted flag, set by SetStarted, decides whether those setters show
 * values or blanks. onCreateView loads four wireless drawables and starts a Timer that ticks every
 * 500 ms. Each tick posts to a Handler, which advances the image on the thread that created it.
 * onDestroyView cancels the timer.
 */
package com.tornebex.ble_geiger.ux;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tornebex.ble_geiger.R;

import java.util.Timer;
import java.util.TimerTask;

public class TabFragment1 extends Fragment{
	protected View dataView;

	//DataView Control
	TextView m_tvDataCounter;
	TextView m_tvStartTime;
	TextView m_tvMeasureValue;
	TextView m_tvDeviceName;
	TextView m_tvADC;
	TextView m_tvDataLoggingInterval;
	TextView m_tvCountdown;
	ImageView m_ivWireless;

	/**
	 * Disabled until SetStarted is first called, which re-enables it.
	 */
	Button m_btnStartMeasure;

	//Measure
	public int m_MeasureStarted = 0;

	private TimerTask m_tmMainThread;
	private Handler m_hWirelessAnimation;
	Timer m_tmWirelessAnimation;
	/**
	 * Drawable ids of the four animation frames in order, filled by SetWirelessAnimationData.
	 */
	int[] m_nWirelessImage = new int[4];

	//Data
	int m_nSetImageID = 0;		

	//UX Control
	protected IntegrationActivity m_activity = null;

	/**
	 * Points at the most recently created instance so other code can reach the fragment without a
	 * lookup.
	 */
	public static TabFragment1  dataView_fragment_01;
	private static final boolean D = true;
	private static final String TAG="TabFragment1(DATA VIEW)";

	@Override
	public void onAttach(Activity activity) {
		if(D) Log.e(TAG, "DATA VIEW - onAttach 01");

		// The fragment needs the concrete host type because onViewCreated uses its
		// mMain_Handler_withdataView.
		if (!(activity instanceof IntegrationActivity)) {
			throw new IllegalStateException(getClass().getSimpleName() +
					" must be attached to a IntegrationActivity.");
		}

		m_activity = (IntegrationActivity) activity;

		super.onAttach(activity);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(D) Log.e(TAG, "DATA VIEW - onCreateView 01");	

		dataView = inflater.inflate(R.layout.activity_dataview, container, false);	

		m_tvMeasureValue = dataView.findViewById(R.id.tv_measure_value);
		m_tvDataLoggingInterval = dataView.findViewById(R.id.tv_data_logging_interval);
		m_tvDataCounter = dataView.findViewById(R.id.tv_data_counter);
		m_tvStartTime = dataView.findViewById(R.id.tv_start_time);
		m_tvDeviceName = dataView.findViewById(R.id.tvDeviceName);
		m_tvCountdown =	dataView.findViewById(R.id.tv_Countdown);
		m_btnStartMeasure = dataView.findViewById(R.id.btn_start_measure);
		m_btnStartMeasure.setEnabled(false);

		m_ivWireless = dataView.findViewById(R.id.ImageWireless);
		m_ivWireless.setVisibility(View.GONE);	

		// Starts the animation only if all four frames resolved. Otherwise the icon stays static,
		// and onDestroyView skips the cancel because no Timer exists.
		if(SetWirelessAnimationData())
		{
			StartWirelessAnimation();
		}

		return dataView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if(D) Log.e(TAG, "DATA VIEW - onCreate 01");	

		super.onCreate(savedInstanceState);	
		TabFragment1.dataView_fragment_01= this;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		if(D) Log.e(TAG, "DATA VIEW - onActivityCreated 01");	

		super.onActivityCreated(savedInstanceState);		
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		if(D) Log.e(TAG, "DATA VIEW - onViewCreated 01");	  

		// Sends message 0 to the host once the views exist, so the host can fill them using the
		// setters below.
		m_activity.mMain_Handler_withdataView.sendEmptyMessage(0);
	}

	@Override
	public void onDestroyView() {
		// onCreateView starts a new timer for each view, so this view's timer stops with it.
		if (m_tmWirelessAnimation != null)
			StopWirelessAnimation();
		super.onDestroyView();
	}

	public void SetCountdownText(int second, boolean isVisible)
	{
		if(m_tvCountdown != null)
		{
			if(isVisible == true)
			{
				m_tvCountdown.setVisibility(View.VISIBLE);

				// Shows the seconds remaining in a 60-second window, so second = 15 displays "(45
				// sec)".
				m_tvCountdown.setText(("(" + (60-second) + " sec)"));
			}
			else
			{
				m_tvCountdown.setVisibility(View.INVISIBLE);
			}
		}
	}

	public void SetADC(int nADCvalue)
	{
		if(m_tvADC != null)
		{	  
			m_tvADC.setText("ADC : " + String.valueOf(nADCvalue));
		}
	}

	public void SetDataLoggingInterval(int interval, int remain_count)
	{
		if(m_tvDataLoggingInterval != null)
		{
			if(m_MeasureStarted == 0)
			{
				m_tvDataLoggingInterval.setText("");
			}
			else
			{	  
				if(interval > 0)
				{
					// Two lines, for example interval 3 and remain_count 20 give "3 <days>" and
					// "20 <min>" with the localized words.
					m_tvDataLoggingInterval.setText(String.format("%d %s\n%d %s", interval, getString(R.string.days), remain_count, getString(R.string.min)));
				}
				else
				{
					// Shows the cancel text after its first colon. If there is no colon, indexOf
					// returns -1 and substring(0) keeps the whole string.
					int position = getString(R.string.log_save_cancel).indexOf(":");
					String message = getString(R.string.log_save_cancel);
					message = message.substring(position+1, message.length());
					m_tvDataLoggingInterval.setText(message);
				}
			}
		}	  
	}

	public void SetDeviceName(String deviceName)
	{
		if(deviceName != null)
		{
			if(!deviceName.equals(""))
			{
				// Expects a name of at least 10 characters and drops the first 10. An empty string
				// is ignored.
				String newName = deviceName.substring(10, deviceName.length());
				m_tvDeviceName.setText(newName);
			}			
		}
	}

	public void SetStartTime(String startTime)
	{
		if(m_tvStartTime != null)
		{
			if(m_MeasureStarted == 0)
			{
				m_tvStartTime.setText("");
			}
			else
			{		  
				m_tvStartTime.setText(String.format(startTime) );
			}
		}
	}

	public void SetDataCounter(int dataCount)
	{
		if(m_tvDataCounter != null)
		{
			if(m_MeasureStarted == 0)
			{
				m_tvDataCounter.setText("");
			}
			else
			{		  
				m_tvDataCounter.setText(Integer.toString(dataCount));
			}
		}
	}

	public void SetStarted(int m_state)
	{    	
		m_MeasureStarted = m_state;

		if(m_MeasureStarted == 0)
		{
			m_btnStartMeasure.setBackgroundResource(R.drawable.power_off);
			m_ivWireless.setVisibility(View.GONE);
		}
		else
		{
			m_btnStartMeasure.setBackgroundResource(R.drawable.power_on);
			m_ivWireless.setVisibility(View.VISIBLE);
		}

		m_btnStartMeasure.setEnabled(true);	
	}

	public void SetMeasureValue(float newValue)
	{
		if(m_MeasureStarted == 0)
		{
			m_tvMeasureValue.setText(String.format("-- %s", getString(R.string.unit_msv)));
		}			
		else
		{
			// Rounds to two decimals, so 0.1234 shows as "0.12" followed by the unit.
			m_tvMeasureValue.setText(String.format("%1.2f %s", newValue, getString(R.string.unit_msv)));
		}
	}

	public void DisableStartBtn()
	{
		m_btnStartMeasure.setEnabled(false);
	}

	public boolean SetWirelessAnimationData()
	{
		String strResourceName;
		int nResID;

		for(int i=0; i<m_nWirelessImage.length; i++)
		{
			strResourceName = "@drawable/main_wireless_" + (i+1);

			// Resolves each frame by name. An id of 0 means the resource was not found, and the
			// method gives up with false.
			nResID = getResources().getIdentifier(strResourceName, "drawable", "com.tornebex.ble_geiger");

			if(nResID == 0)
			{
				return false;
			}
			else
			{
				m_nWirelessImage[i] = nResID;
			}

		}

		m_nSetImageID = m_nWirelessImage[0];		

		m_ivWireless.setImageResource(m_nSetImageID);

		m_hWirelessAnimation = new Handler();

		// A new TimerTask is built on every call because a TimerTask can be scheduled only once.
		// This call must therefore come before each StartWirelessAnimation.
		m_tmMainThread = new TimerTask() 
		{        	
			@Override
			public void run() 
			{                
				Update();   
			}
		};  

		return true;
	}

	public boolean ReleaseWirelessAnimationData()
	{
		// Update reads this array, so this may only run after the timer is cancelled.
		m_nWirelessImage = null;
		return true;
	}

	public void StartWirelessAnimation()
	{
		m_tmWirelessAnimation = new Timer();

		// First tick after 500 ms, then every 500 ms, on the Timer's own background thread.
		m_tmWirelessAnimation.schedule(m_tmMainThread, 500, 500);
	}

	public boolean StopWirelessAnimation()
	{
		m_tmWirelessAnimation.cancel();
		return true;
	}

	/**
	 * Runs on the Timer thread and only posts the real work, because the ImageView must be changed
	 * on the Handler's thread.
	 */
	protected void Update()
	{	
		Runnable updater = new Runnable() 
		{
			public void run() 
			{				
				int nNextID = 0;

				for(int i=0; i<m_nWirelessImage.length; i++)
				{
					if(m_nSetImageID == m_nWirelessImage[i])
					{
						// Wraps from the last frame to the first: at index 3, i becomes -1, so i+1
						// selects index 0.
						if(i == (m_nWirelessImage.length-1))
						{
							i = -1;
						}

						nNextID = m_nWirelessImage[i+1];		

						break;						
					}
				}

				// If the current id is not in the array, the loop leaves nNextID at 0 and the last
				// frame is shown instead.
				if(nNextID == 0)
				{
					nNextID = m_nWirelessImage[3];
				}

				m_nSetImageID = nNextID;

				m_ivWireless.setImageResource(m_nSetImageID);									

			}
		};

		m_hWirelessAnimation.post(updater);		
	}	
}
