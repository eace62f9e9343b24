package com.tutk.Ui;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import cc.aoni.ipc.p2picamera.R;

import com.tutk.Http.AddCameraThread;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.P2PCam264.DatabaseManager;
import com.tutk.P2PCam264.MyCamera;
import com.tutk.System.AoNiApplication;
import com.tutk.Ui.Device.NewAddDeviceActivity;
import com.tutk.Ui.Toolkit.Utils;

/**
 * Base of the add-camera activities, which host their steps as fragments of android.app: the
 * camera being added, its connection, storing it, going back and leaving for NewAddDeviceActivity.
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

	/** The row addCameraToDB stored, or -1. */
	private long db_id = -1;

	/**
	 * Stores the camera under the current account and adds it to the app's list, which the steps'
	 * duplicate checks read; outside local mode the server gets it too.
	 */
	public void addCameraToDB() {
		DatabaseManager dbManager = new DatabaseManager(this);
		String view_acc = AoNiApplication.getInstance().getCurrentAcc();
		db_id = dbManager.addDevice(camera.getName(), camera.getUID(), "",
				"", view_acc, camera.getPwd(),3,0);
		AoNiApplication.getInstance().getMyCameraList().add(camera);
		if (!AoNiApplication.getInstance().getIsLocalMode()){
			new AddCameraThread(camera.getUID(), camera.getName(), camera.getPwd()).SafeStart();
		}
		
		Utils.toast(this, R.string.tips_add_camera_ok);
	}

	/**
	 * Returns the stored camera to the caller and closes the flow. The result bundle always
	 * reports view_acc as "admin", while the database row uses the current account.
	 */
	public void gobackToMain() {
		Bundle bundle = new Bundle();
		bundle.putLong("db_id", db_id);
		bundle.putString("dev_nickname", camera.getName());
		bundle.putString("dev_uid", camera.getUID());
		bundle.putString("dev_name", "");
		bundle.putString("dev_pwd", "");
		bundle.putString("view_acc", "admin");
		bundle.putString("view_pwd", camera.getPwd());
		bundle.putInt("video_quality", 0);
		bundle.putInt("camera_channel", 0);

		Intent intent = new Intent();
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);

		// overridePendingTransition takes effect only when called right after finish or
		// startActivity.
		finish();
		Utils.overridePendingTransitionExit(this);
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
