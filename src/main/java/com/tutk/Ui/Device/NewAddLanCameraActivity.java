package com.tutk.Ui.Device;

import android.os.Bundle;
import android.view.Window;

import cc.aoni.ipc.p2picamera.R;

import com.tutk.P2PCam264.SearchResult;
import com.tutk.Ui.MyActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the LAN add flow (NewLanStep0 to NewLanStep8) and gives its steps the search results and
 * the camera being added.
 */
public class NewAddLanCameraActivity extends MyActivity {

	private List<SearchResult> resultList = new ArrayList<SearchResult>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_new_addwificamera);

		// The first step has no back-stack entry, so Back there leaves the flow.
		getFragmentManager().beginTransaction().add(R.id.main, new NewLanStep0()).commit();
	}

	public List<SearchResult> getResultList() {
		return resultList;
	}

	/**
	 * Connects the camera from newCamera, after a failed try too.
	 */
	public void gotoReconnect() {
		connect();
	}

	@Override
	protected void onDestroy() {
		disconnect();
		super.onDestroy();
	}
}
