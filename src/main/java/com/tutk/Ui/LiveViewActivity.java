/*
 * Looks for the camera with the UID extra first among the app's loaded cameras and then in the
 * local database, and closes at once if neither has it. It then registers as the camera's
 * listener, connects, and starts channel 0 with the camera's account and security code. Status and
 * frame callbacks pass through a Handler that updates the views. onDestroy undoes listener,
 * channel and connection in reverse order, and the static isRunning flag is true only between
 * onResume and onPause.
 */
package com.tutk.Ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cc.aoni.ipc.p2picamera.R;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.P2PCam264.DatabaseManager;
import com.tutk.P2PCam264.MyCamera;
import com.tutk.System.AoNiApplication;

/**
 * Live view of the camera whose UID is the extra "uid", from the app's list or else the local
 * database: connects channel 0, shows the connection state and the frames the camera sends, and
 * disconnects when it closes.
 */
public class LiveViewActivity extends Activity implements IRegisterIOTCListener {

	/** True while live view is in front; alarms then open no dialog. */
	public static boolean isRunning = false;

	/**
	 * Message kinds for the handler: a channel result carries its code in arg1, and a frame
	 * carries its Bitmap in obj.
	 */
	private static final int MSG_CHANNEL_INFO = 1;
	private static final int MSG_FRAME = 2;

	private MyCamera mCamera;
	private TextView mStatus;
	private ImageView mMonitor;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CHANNEL_INFO:
				// 2: connected, 5: wrong security code, others: failed
				if (msg.arg1 == 2) {
					mStatus.setText(R.string.connstus_connected);
				} else if (msg.arg1 == 5) {
					mStatus.setText(R.string.connstus_wrong_password);
				} else {
					mStatus.setText(R.string.connstus_connection_failed);
				}
				break;
			case MSG_FRAME:
				mMonitor.setImageBitmap((Bitmap) msg.obj);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_live_view);

		String uid = getIntent().getStringExtra("uid");
		// A null uid matches no listed camera, because equals is called on the listed camera's
		// UID.
		for (MyCamera camera : AoNiApplication.getInstance().getMyCameraList()) {
			if (camera.getUID().equals(uid)) {
				mCamera = camera;
				break;
			}
		}
		// a camera not in the list (the app started by an alarm) is taken from the local database
		if (mCamera == null) {
			DatabaseManager manager = new DatabaseManager(this);
			SQLiteDatabase db = manager.getReadableDatabase();
			// Looks under the current account and takes the earliest row by _id when there are
			// several, the same query that DatabaseManager.getDeviceNickNameByUID uses.
			Cursor cursor = db.query("device", new String[] { "dev_nickname", "view_pwd" }, "dev_uid = ? AND view_acc = ?",
					new String[] { uid, AoNiApplication.getInstance().getCurrentAcc() }, null, null, "_id LIMIT 1");
			if (cursor.moveToFirst()) {
				// Both columns are stored URL-encoded and are decoded here; the camera built from
				// them logs in with the account "admin".
				mCamera = new MyCamera(DatabaseManager.DecodeUTF8(cursor.getString(0)), uid, "admin",
						DatabaseManager.DecodeUTF8(cursor.getString(1)));
			}
			cursor.close();
			db.close();
		}
		// Still null when the UID is in neither place; finishing before the views are set up
		// leaves mCamera null, so onDestroy skips the camera.
		if (mCamera == null) {
			finish();
			return;
		}

		findViewById(R.id.lefticon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.tv_title)).setText(mCamera.getName());
		mStatus = (TextView) findViewById(R.id.status);
		mStatus.setText(R.string.connstus_connecting);
		mMonitor = (ImageView) findViewById(R.id.monitor);

		// The listener is registered before connecting, so the channel result reaches this
		// activity.
		mCamera.registerIOTCListener(this);
		mCamera.connect(mCamera.getUID());
		mCamera.start(0, mCamera.getAcc(), mCamera.getPwd());
	}

	@Override
	protected void onResume() {
		super.onResume();
		isRunning = true;
	}

	@Override
	protected void onPause() {
		isRunning = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (mCamera != null) {
			mCamera.unregisterIOTCListener(this);
			// Reverses onCreate: unregistering first means this activity gets no more callbacks,
			// then channel 0 is stopped, then the connection is closed.
			mCamera.stop(0);
			mCamera.disconnect();
		}
		super.onDestroy();
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		// resultCode goes in arg1, which the handler's status check reads; avChannel goes in arg2
		// and is not read.
		handler.obtainMessage(MSG_CHANNEL_INFO, resultCode, avChannel).sendToTarget();
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
		handler.obtainMessage(MSG_FRAME, bmp).sendToTarget();
	}

	@Override
	public void receiveFrameYuvData(Camera camera, int avChannel, byte[] yuvdata, int width, int height) {
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm,
			int frameCount, int incompleteFrameCount) {
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
	}
}
