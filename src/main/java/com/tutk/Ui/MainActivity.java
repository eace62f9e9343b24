package com.tutk.Ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cc.aoni.ipc.p2picamera.R;

import com.tutk.Http.InitAllCameraListThread;
import com.tutk.P2PCam264.DeviceInfo;
import com.tutk.P2PCam264.MyCamera;
import com.tutk.System.AoNiApplication;
import com.tutk.Ui.Device.NewAddDeviceActivity;
import com.tutk.Ui.Media.MediaMainActivity;
import com.tutk.Ui.Toolkit.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of cameras. It is read again from the local database each time the screen comes to the
 * front, so a camera added by any add flow shows on return.
 */
public class MainActivity extends Activity implements View.OnClickListener {

	private List<DeviceInfo> mDeviceList = new ArrayList<DeviceInfo>();
	/**
	 * What the list shows: a copy of the app's camera list, taken on the UI thread once the load
	 * thread is done with it.
	 */
	private List<MyCamera> mShownList = new ArrayList<MyCamera>();
	private CameraListAdapter adapter;
	private InitAllCameraListThread mInitThread;

	@SuppressLint("HandlerLeak")
	public Handler UiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 0 and 1: the camera list is loaded; 6: the LAN search is done
			mShownList.clear();
			mShownList.addAll(AoNiApplication.getInstance().getMyCameraList());
			adapter.notifyDataSetChanged();
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

		findViewById(R.id.add).setOnClickListener(this);
		findViewById(R.id.media).setOnClickListener(this);
		ListView listView = (ListView) findViewById(R.id.camera_list);
		adapter = new CameraListAdapter();
		listView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A load still running fills the list itself.
		if (mInitThread == null || !mInitThread.isAlive()) {
			List<MyCamera> cameraList = AoNiApplication.getInstance().getMyCameraList();
			cameraList.clear();
			mDeviceList.clear();
			mInitThread = new InitAllCameraListThread(this, cameraList, mDeviceList,
					AoNiApplication.getInstance().getIsLocalMode());
			mInitThread.SafeStart();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add:
			startActivity(new Intent(this, NewAddDeviceActivity.class));
			Utils.overridePendingTransitionEnter(this);
			break;
		case R.id.media:
			startActivity(new Intent(this, MediaMainActivity.class));
			Utils.overridePendingTransitionEnter(this);
			break;
		}
	}

	public static void showAlert(Context context, CharSequence title, CharSequence message, CharSequence btnTitle) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(R.drawable.icon);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(btnTitle, null);
		builder.show();
	}

	/**
	 * The text of an event code that a camera sends: 1 motion, 2 video lost, 3 I/O alarm.
	 */
	public static String getEventType(Context context, int eventType, boolean isSearch) {
		int text;
		switch (eventType) {
		case 1:
			text = R.string.evttype_motion_detection;
			break;
		case 2:
			text = R.string.evttype_video_lost;
			break;
		case 3:
			text = R.string.evttype_io_alarm;
			break;
		default:
			text = R.string.evttype_unknown;
			break;
		}
		return context.getText(text).toString();
	}

	private class CameraListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mShownList.size();
		}

		@Override
		public Object getItem(int position) {
			return mShownList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(MainActivity.this).inflate(R.layout.item_camera, parent, false);
			}
			MyCamera camera = mShownList.get(position);
			((TextView) convertView.findViewById(R.id.nickname)).setText(camera.getName());
			((TextView) convertView.findViewById(R.id.uid)).setText(camera.getUID());
			return convertView;
		}
	}
}
