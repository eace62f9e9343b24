/*
 * Thread that waits 500 ms, sends MainActivity's UiHandler an empty message whose what is the
 * result of getCameraListByXML (0), and then clears its SafeThread run flag. The constructor
 * stores the activity and both lists in fields.
 */
package com.tutk.Http;

import com.tutk.P2PCam264.DeviceInfo;
import com.tutk.P2PCam264.MyCamera;
import com.tutk.Ui.MainActivity;
import com.tutk.Ui.Toolkit.SafeThread;

import java.util.List;

public class InitCameraListThread extends SafeThread {
	
	private MainActivity mMainAc;
	private List<MyCamera> CameraList;
	private List<DeviceInfo> DeviceList;

	public InitCameraListThread(MainActivity main_ac,
			List<MyCamera> server_Camera_list, List<DeviceInfo> total_Device_list) {
		this.mMainAc = main_ac;
		this.CameraList = server_Camera_list;
		this.DeviceList = total_Device_list;
	}
	
	/**
	 * Returns 0, which becomes the message 'what' sent to UiHandler.
	 */
	private int getCameraListByXML() {
		return 0;
	}
	
	private void initCameraList(){
		try{
			Thread.sleep(500);
		}catch(InterruptedException e){
			e.printStackTrace();
		}
		mMainAc.UiHandler.sendEmptyMessage(getCameraListByXML());
	}

	@Override
	public void run() {
		initCameraList();
		setRunFlg(false);
	}
}
