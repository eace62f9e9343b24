package com.tutk.Ui.Device;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Window;

import cc.aoni.ipc.p2picamera.R;

import com.tutk.Ui.MyActivity;

/**
 * Hosts NewManualStep0, the add-by-hand form. Back returns to NewAddDeviceActivity.
 */
public class NewAddManualCameraActivity extends MyActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_new_addwificamera);

		getFragmentManager().beginTransaction().add(R.id.main, new NewManualStep0()).commit();
	}

	/**
	 * The form asks the camera permission through this activity, so the answer goes on to it.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		Fragment step = getFragmentManager().findFragmentById(R.id.main);
		if (step != null) {
			step.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
}
