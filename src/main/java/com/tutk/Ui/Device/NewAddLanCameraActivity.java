package com.tutk.Ui.Device;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import cc.aoni.ipc.p2picamera.R;

import com.tutk.Http.AddCameraThread;
import com.tutk.P2PCam264.DatabaseManager;
import com.tutk.P2PCam264.SearchResult;
import com.tutk.System.AoNiApplication;
import com.tutk.Ui.MyActivity;
import com.tutk.Ui.Toolkit.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the LAN add flow (NewLanStep0 to NewLanStep8) and gives its steps the search results and
 * the camera being added.
 */
public class NewAddLanCameraActivity extends MyActivity {

	private List<SearchResult> resultList = new ArrayList<SearchResult>();
	/** The row addCameraToDB stored, or -1. */
	private long db_id = -1;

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

	/**
	 * Stores the connected camera under the current account; outside local mode the server gets
	 * it too.
	 */
	public void addCameraToDB() {
		DatabaseManager dbManager = new DatabaseManager(this);
		String view_acc = AoNiApplication.getInstance().getCurrentAcc();
		db_id = dbManager.addDevice(camera.getName(), camera.getUID(), "", "", view_acc, camera.getPwd(), 3, 0);
		if (!AoNiApplication.getInstance().getIsLocalMode()) {
			new AddCameraThread(camera.getUID(), camera.getName(), camera.getPwd()).SafeStart();
		}
		Utils.toast(this, R.string.tips_add_camera_ok);
	}

	/**
	 * Returns the stored camera to the caller and closes the flow.
	 */
	public void gobackToMain() {
		Bundle bundle = new Bundle();
		bundle.putLong("db_id", db_id);
		bundle.putString("dev_nickname", camera.getName());
		bundle.putString("dev_uid", camera.getUID());
		bundle.putString("view_acc", "admin");
		bundle.putString("view_pwd", camera.getPwd());
		bundle.putInt("camera_channel", 0);

		Intent intent = new Intent();
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
		Utils.overridePendingTransitionExit(this);
	}

	@Override
	protected void onDestroy() {
		disconnect();
		super.onDestroy();
	}
}
