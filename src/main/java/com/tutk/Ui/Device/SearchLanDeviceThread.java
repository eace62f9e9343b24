/*
 * On its single run, sends empty message 6 to MainActivity's UiHandler and then calls
 * setRunFlg(false).
 */
package com.tutk.Ui.Device;

import com.tutk.P2PCam264.MyCamera;
import com.tutk.P2PCam264.SearchResult;
import com.tutk.Ui.Toolkit.SafeThread;
import com.tutk.Ui.MainActivity;

import java.util.List;

public class SearchLanDeviceThread extends SafeThread {
	private MainActivity mMainAc;
	private List<SearchResult> results;
	private List<MyCamera> cameras;
	
	/**
	 * Keeps references to the given activity and lists as they are passed in; nothing is copied.
	 */
	public SearchLanDeviceThread(MainActivity ac, List<MyCamera> cams, List<SearchResult> result){
		mMainAc = ac;
		results = result;
		cameras = cams;
	}

	@Override
	public void run() {
		mMainAc.UiHandler.sendEmptyMessage(6);
		setRunFlg(false);
	}
}
