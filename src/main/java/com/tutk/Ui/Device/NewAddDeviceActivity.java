/*
 * Offers three ways to add a camera and starts the matching add activity, or closes with the exit
 * animation.
 */
package com.tutk.Ui.Device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import cc.aoni.ipc.p2picamera.R;

import com.tutk.Ui.Toolkit.Utils;

/**
 * Chooses how to add a camera: Wi-Fi setup, LAN search or by hand. The chosen flow takes this
 * screen's place; its cancel opens this screen again.
 */
public class NewAddDeviceActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_new_adddevice);

		// The left icon closes this screen; each of the other three opens one add flow.
		findViewById(R.id.lefticon).setOnClickListener(this);
		findViewById(R.id.add_wifi).setOnClickListener(this);
		findViewById(R.id.add_lan).setOnClickListener(this);
		findViewById(R.id.add_manual).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lefticon:
			finish();
			Utils.overridePendingTransitionExit(this);
			break;
		case R.id.add_wifi:
			gotoAddFlow(NewAddWifiCameraActivity.class);
			break;
		case R.id.add_lan:
			gotoAddFlow(NewAddLanCameraActivity.class);
			break;
		case R.id.add_manual:
			gotoAddFlow(NewAddManualCameraActivity.class);
			break;
		}
	}

	/**
	 * Starting the flow and then finishing keeps this screen off the back stack, so the flow's
	 * Back or cancel must start it anew, as MyActivity.gotoNewAddDeviceActivity does. The enter
	 * animation is set after both calls.
	 */
	private void gotoAddFlow(Class<?> flow) {
		startActivity(new Intent(this, flow));
		finish();
		Utils.overridePendingTransitionEnter(this);
	}
}
