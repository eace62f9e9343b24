/*
 * Worker thread that stores a device UID, name and password passed to its constructor and, when
 * started, hands control from run to addCamera.
 */
package com.tutk.Http;

import com.tutk.Ui.Toolkit.SafeThread;

public class AddCameraThread extends SafeThread {

	private static String Tag = "AddCameraThread";
	
	private String mDeviceUID;
	private String mDeviceName;
	private String mDevicePwd;
	
	/**
	 * 传入设备的UID、Name、Pwd
	 * @param uid
	 * @param name
	 * @param pwd
	 */
	public AddCameraThread(String uid, String name, String pwd){
		mDeviceUID = uid;
		mDeviceName = name;
		mDevicePwd = pwd;
	}
	
	@Override
	public void run() {
		addCamera();
	}
	
	private void addCamera() {
	}
	
}
