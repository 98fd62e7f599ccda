/*
 * Change-device screen that edits a model name of up to four ASCII letters or digits. When the
 * action-bar save button is pressed, it sends the name to the device through IntegrationActivity's
 * shared instance. BaseActivity routes that save click here because onCreate registers this
 * activity as its save listener.
 */
package com.tornebex.ble_geiger.ux;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.tornebex.ble_geiger.R;
import com.tornebex.ble_geiger.Utils;

import java.util.regex.Pattern;

public class ChangeDeviceActivity extends BaseActivity implements BaseActivity.OnSaveEventListener {

	EditText etModelName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_device);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setOnSaveEventListener(this);

		etModelName = findViewById(R.id.et_ModelName);
		etModelName.setText(IntegrationActivity.m_activity.getModelName());
		// The length filter runs first, then CustomInputFilter rejects any inserted text that is
		// not entirely letters or digits.
		etModelName.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(4), new CustomInputFilter()}); //최대 글자수 4자 적용
		etModelName.setPrivateImeOptions("defaultInputmode=english;");//Stick English for SoftKeyboard
		
		ImageView btnClear = findViewById(R.id.iv_delete);
		btnClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				etModelName.setText("");				
			}
		});
	}
	
	@Override
	public void saveSettings() {

	}

	@Override
	public void saveDevice() {
		if (etModelName.length() == 0) {
			Toast.makeText(ChangeDeviceActivity.this,
					R.string.error_02, Toast.LENGTH_SHORT).show();

		} else {
			
			// The buffer holds a lead byte of 0x04, one byte per character, and one spare byte.
			// For example, ABCD gives a 6-byte buffer, and i ends at 5, which is the length passed
			// to BLE_DATA_SEND.
			int SEND_LEN = etModelName.length() + 1;
			
			SEND_LEN += 1;
			byte[] SEND_BUFFER = new byte[SEND_LEN];
			byte i=0;
			SEND_BUFFER[i] = 0x04;
			i++;
			for(int idx=0 ; idx< etModelName.length() ; idx++)
			{
				// The input filter only admits ASCII letters and digits, so casting each char to a
				// byte keeps its value.
				SEND_BUFFER[i] = (byte)etModelName.getText().charAt(idx);
				i++;
			}
			IntegrationActivity.m_activity.BLE_DATA_SEND(0x30, i, SEND_BUFFER);
			Utils.ms_delay();
			
			IntegrationActivity.m_activity.mDevice.Conn_Device.Result_Return_Status = true;
			Toast.makeText(ChangeDeviceActivity.this,
					R.string.success_01, Toast.LENGTH_SHORT).show();	
		}
	}
	
	protected class CustomInputFilter implements InputFilter {

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			// source is only the text being inserted. Returning "" drops that whole insertion, so
			// pasting ab-1 inserts nothing and shows the error toast.
			Pattern ps = Pattern.compile("^[a-zA-Z0-9]+$"); //알파벳대소문자,숫자만 허용
			
			if (source.equals("") || ps.matcher(source).matches()) {
				return source;
			}
			Toast.makeText(ChangeDeviceActivity.this, getString(R.string.error_03), Toast.LENGTH_SHORT).show();
			return "";
		}	
	}
}
