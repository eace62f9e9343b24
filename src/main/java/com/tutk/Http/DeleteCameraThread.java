/*
 * Worker thread that holds a device UID and a UI Handler and, when started, hands control from run
 * to deleteCamera.
 */
package com.tutk.Http;

import android.os.Handler;

import com.tutk.Ui.Toolkit.SafeThread;

public class DeleteCameraThread extends SafeThread {

	private String mUid;
	private Handler uihandler;

	public DeleteCameraThread(String uid, Handler handler) {
		mUid = uid;
		uihandler = handler;
	}

	@Override
	public void run() {
		deleteCamera();
	}

	private void deleteCamera() {
	}

}
