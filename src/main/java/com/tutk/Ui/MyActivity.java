package com.tutk.Ui;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.view.KeyEvent;

import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.P2PCam264.MyCamera;
import com.tutk.Ui.Device.NewAddDeviceActivity;
import com.tutk.Ui.Toolkit.Utils;

/**
 * Base of the add-camera activities, which host their steps as fragments of android.app: the
 * camera being added, its connection, going back and leaving for NewAddDeviceActivity.
 */
public class MyActivity extends Activity {

	public MyCamera camera = null;

	public void newCamera(String nick_name, String dev_uid, String view_acc,
			String view_pwd) {
		camera = new MyCamera(nick_name, dev_uid, view_acc, view_pwd);
	}

	/**
	 * Does nothing until newCamera has set a camera, so listeners must be registered after
	 * newCamera.
	 */
	public void registerIOTCListener(IRegisterIOTCListener listener) {
		if (camera != null)
			camera.registerIOTCListener(listener);
	}

	public void unregisterIOTCListener(IRegisterIOTCListener listener) {
		if (camera != null)
			camera.unregisterIOTCListener(listener);
	}

	public void gotoNewAddDeviceActivity() {
		Intent intent = new Intent();
		intent.setClass(this, NewAddDeviceActivity.class);
		startActivity(intent);
		finish();
		Utils.overridePendingTransitionExit(this);
	}

	/**
	 * The session on channel 0 is started only after connecting to the UID.
	 */
	public void connect() {
		if (camera != null){
			camera.connect(camera.getUID());
			camera.start(0, camera.getAcc(), camera.getPwd());
		}
			
	}
	
	/**
	 * Stops the channel before disconnecting, which reverses the order used in connect.
	 */
	public void disconnect() {
		if (camera != null){
			camera.stop(0);
			camera.disconnect();
		}
	}

	/**
	 * Back is always consumed. With an empty back stack it leaves for NewAddDeviceActivity;
	 * otherwise it goes back one step.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			FragmentManager fm = getFragmentManager();
			if (fm.getBackStackEntryCount() == 0) {
				gotoNewAddDeviceActivity();
			} else {
				fm.popBackStack();
			}
			result = true;
			break;

		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}

		return result;
	}
}
