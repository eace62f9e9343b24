/*
 * Worker thread that keeps a device UID, name and password from its constructor and calls
 * editCamera from run when started.
 */
package com.tutk.Http;

import com.tutk.Ui.Toolkit.SafeThread;

public class EditCameraThread extends SafeThread {

	private String mDeviceUID;
	private String mDeviceName;
	private String mDevicePwd;

	public EditCameraThread(String uid, String name, String pwd) {
		mDeviceUID = uid;
		mDeviceName = name;
		mDevicePwd = pwd;
	}

	@Override
	public void run() {
		editCamera();
	}

	private void editCamera() {
	}

}
