package com.tornebex.ble_geiger.ux;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.tornebex.ble_geiger.R;
import com.tornebex.ble_geiger.data.ConfigData;
import com.tornebex.ble_geiger.data.PreferencesManager;

/**
 * Splash screen that loads preferences, then opens MainActivity after 1000 ms and closes itself.
 */
public class IntroActivity extends Activity {
	
	private static final String TAG = "IntroActivity";
	
	ConfigData mPref;
	//Handler 설정 
	Handler introHandler;
	
	Runnable run = new Runnable() {
		
		@Override
		public void run() {
			Intent intent = new Intent(IntroActivity.this, MainActivity.class);
			startActivity(intent);

			finish();
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out); //인트로 액티비티 시작할때 애니메이션 효과
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro);

		// Must run before File_Read. The shared instance keeps the application Context, not this
		// Activity, after it finishes.
		PreferencesManager.INSTANCE.setContext(getApplicationContext());
		mPref = PreferencesManager.INSTANCE.File_Read();
		
		introHandler = new Handler();
		
		
		introHandler.postDelayed(run, 1000); // 1초 Delay
	}

	@Override
	protected void onStart() {
		Log.d(TAG, "onStart()");
		super.onStart();

	}

	@Override
	protected void onResume() {
		Log.d(TAG, "onResume()");
		super.onResume();
	}

	@Override
	protected void onPause() {
		Log.d(TAG, "onPause()");
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		Log.d(TAG, "onStop()");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy()");
		super.onDestroy();
		// A destroyed splash launches nothing; a recreated one posts its own launch.
		introHandler.removeCallbacks(run);
		
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		Log.d(TAG, "onBackPressed()");
		
		// Cancels the pending launch, so MainActivity does not open after the user backs out.
		introHandler.removeCallbacks(run); //Remove callbacks When back button is Pressed
	}
	
}
