/*
 * Builds the camera and device lists from the local SQLite device table and reports the result to
 * MainActivity. run takes one of two paths based on the local-mode flag. In local mode it appends
 * a MyCamera and a DeviceInfo for each 'localmode' row, in the same order, so both lists stay
 * index-aligned. Otherwise it treats the given camera list as the reference, brings the 'admin'
 * rows into line with it, and fills the matching DeviceInfo entries. The chosen path's int result
 * is sent as an empty message to MainActivity's UiHandler.
 */
package com.tutk.Http;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.st_LanSearchInfo;
import com.tutk.P2PCam264.DatabaseManager;
import com.tutk.P2PCam264.DeviceInfo;
import com.tutk.P2PCam264.MyCamera;
import com.tutk.Ui.MainActivity;
import com.tutk.Ui.Toolkit.SafeThread;
import com.tutk.Ui.Toolkit.Utils;

import java.util.List;

/**
 * 根据本地数据库同步设备列表
 */
public class InitAllCameraListThread extends SafeThread {

	private MainActivity mMainAc;
	/**
	 * Both lists belong to the caller and are changed in place. The admin path reads CameraList
	 * and writes DeviceList at the same index, so DeviceList must have at least as many entries as
	 * CameraList.
	 */
	private List<MyCamera> CameraList;
	private List<DeviceInfo> DeviceList;
	/**
	 * When true, the 'localmode' rows are loaded; when false, the 'admin' rows are synced against
	 * CameraList.
	 */
	private boolean mIsLocalMode;

	public InitAllCameraListThread(MainActivity mainAc, List<MyCamera> camera, List<DeviceInfo> device, boolean isLocalMode) {
		this.mMainAc = mainAc;
		this.CameraList = camera;
		this.DeviceList = device;
		this.mIsLocalMode = isLocalMode;
	}

	/**
	 * mRet is 0 from the start and is set to 0 again in the catch block, so this path reports
	 * message 0 whether it finishes or an exception is caught and printed.
	 */
	private int getCameraListByXML() {
		int mRet = 0;
		
		if (mRet == -1)	{
			return mRet;
		}
		
		/* begin, 从本地数据库读取局部数据并刷新 */
		try {
			Utils.log("server camera list size " + CameraList.size());

			/* begin, 检查本地数据库和设备列表是否一致, 以设备列表为基准 */
			{
				Utils.log("total camera list size " + CameraList.size());
				DatabaseManager manager = new DatabaseManager(mMainAc);
				SQLiteDatabase db = manager.getReadableDatabase();

				// The orderBy argument carries 'LIMIT 100', so only the first 100 admin rows by
				// _id are read and matched; each column is fetched by the index noted beside it.
				Cursor cursor = db.query("device", new String[] {
						"_id", // 0
						"dev_nickname", // 1
						"dev_uid", // 2
						"dev_name", // 3
						"dev_pwd", // 4
						"view_acc", // 5
						"view_pwd", // 6
						"event_notification", // 7
						"camera_channel", // 8
						"snapshot", // 9
						"ask_format_sdcard" // 10
				}, "view_acc = 'admin'", null, null, null, "_id LIMIT 100");
				Utils.log("admin total in database " + cursor.getCount());
				// Each camera is matched by UID against a full rescan of the cursor from its first
				// row, so the work grows as cameras times rows.
				for (int i = 0; i < CameraList.size(); i++) {
					String dev_uid = CameraList.get(i).getUID();
					String dev_nickname = CameraList.get(i).getName();
					String view_pwd = CameraList.get(i).getPwd();
					int event_notification = 0;
					int channel = 0;
					boolean flag = false;
					// With no rows in the cursor, flag stays false and the camera is treated as
					// not found.
					if (cursor.moveToFirst()) {
						do {
							if (dev_uid.equals(cursor.getString(2))) {
								// Only a changed nickname or viewing password causes a rewrite.
								// The stored event notification and channel are passed back
								// unchanged, while dev_name and dev_pwd are written as empty
								// strings.
								if (!dev_nickname.equals(cursor.getString(1)) || !view_pwd.equals(cursor.getString(6))) {
									manager.updateDeviceInfoByDBID(cursor.getInt(0), dev_uid, dev_nickname, "", "", "admin", view_pwd, cursor.getInt(7), cursor.getInt(8));
								}

								event_notification = cursor.getInt(7);
								channel = cursor.getInt(8);
								byte[] bytsSnapshot = cursor.getBlob(9);
								int ask_format_sdcard = cursor.getInt(10);
								Bitmap snapshot = null;
								if (bytsSnapshot != null && bytsSnapshot.length > 0) {
									snapshot = DatabaseManager.getBitmapFromByteArray(bytsSnapshot);
								}

								// The row's snapshot, channel, notification setting, format-SD
								// prompt (true only when the column is 1) and database id are
								// copied onto the DeviceInfo at the camera's index.
								DeviceList.get(i).Snapshot = snapshot;
								DeviceList.get(i).ChannelIndex = channel;
								DeviceList.get(i).EventNotification = event_notification;
								DeviceList.get(i).ShowTipsForFormatSDCard = ask_format_sdcard == 1;
								DeviceList.get(i).DBID = cursor.getInt(0);
								Utils.log(cursor.getString(1));

								flag = true;
								break;
							}
						} while (cursor.moveToNext());
					}

					// UID:dev_uid not found in database, add to database
					if (!flag) {
						Utils.log(dev_uid + " not found in database, add to database");
						// A new row gets event notification 3 and channel 0, which is still the
						// default because no row matched. The returned id becomes the DeviceInfo's
						// DBID.
						DeviceList.get(i).DBID = manager.addDevice(dev_nickname, dev_uid, "", "", "admin", view_pwd, 3,
								channel);
					}
				}

				// remove database entries whose uid is no longer in the camera list
				if (cursor.moveToFirst()) {
					do {
						// Example: with rows for UIDs A, B and C and cameras A and C, B stays
						// non-null after the inner loop, so its admin row is removed.
						String need_delete_uid = cursor.getString(2);
						for (int j = 0; j < CameraList.size(); j++) {
							if (CameraList.get(j).getUID().equals(need_delete_uid)) {
								need_delete_uid = null;
								break;
							}
						}

						if (need_delete_uid != null) {
							Utils.log("delete uid " + need_delete_uid);
							manager.removeDeviceByUID(need_delete_uid, "admin");
						}
					} while (cursor.moveToNext());
				}

				cursor.close();
				db.close();
			}
			/* end */
		} catch (Exception e) {
			e.printStackTrace();
			mRet = 0;
		}
		/* end */
		return mRet;
	}

	/**
	 * The returned value becomes the message 'what' sent to UiHandler.
	 */
	private void initCameraList() {
		// Local mode reports message 1; the admin path reports message 0.
		if (mIsLocalMode) {
			mMainAc.UiHandler.sendEmptyMessage(getLocalCameraList());
		} else {
			mMainAc.UiHandler.sendEmptyMessage(getCameraListByXML());
		}
	}

	/**
	 * Reads up to 100 'localmode' rows ordered by _id, appends one camera and one device per row,
	 * and returns 1.
	 */
	private int getLocalCameraList() {
		/* begin, 从本地数据库读取局部数据并刷新 */
		DatabaseManager manager = new DatabaseManager(mMainAc);
		SQLiteDatabase db = manager.getReadableDatabase();

		Cursor cursor = db.query(
				"device", 
				new String[] {
						"_id", // 0
						"dev_nickname", // 1
						"dev_uid", // 2
						"dev_name", // 3
						"dev_pwd", // 4
						"view_acc", // 5
						"view_pwd", // 6
						"event_notification", // 7
						"camera_channel", // 8
						"snapshot", // 9
						"ask_format_sdcard" // 10
				}, 
				"view_acc = 'localmode'", 
				null, null, null, "_id LIMIT 100");
		Utils.log("local database size " + cursor.getCount());
		// A freshly returned cursor sits before its first row, so moveToNext visits each row
		// exactly once.
		while (cursor.moveToNext()) {
			// add LocalList to Cameras List
			long db_id = cursor.getLong(0);
			/* begin, 从本地数据库中获取到的字符串需要解码一次 */
			String dev_nickname = DatabaseManager.DecodeUTF8(cursor.getString(1));
			String dev_uid = cursor.getString(2);
			// The camera and the device always use the 'admin' viewing account, whatever the row's
			// view_acc column holds.
			String view_acc = "admin";
			String view_pwd = DatabaseManager.DecodeUTF8(cursor.getString(6));
			int event_notification = cursor.getInt(7);
			int channel = cursor.getInt(8);
			byte[] bytsSnapshot = cursor.getBlob(9);
			int ask_format_sdcard = cursor.getInt(10);
			Bitmap snapshot = null;
			if (bytsSnapshot != null && bytsSnapshot.length > 0) {
				snapshot = DatabaseManager.getBitmapFromByteArray(bytsSnapshot);
			}

			MyCamera camera = new MyCamera(dev_nickname, dev_uid, view_acc, view_pwd);
			// camera.getUUID() links this DeviceInfo to its camera, and the MAC is left empty.
			DeviceInfo dev = new DeviceInfo(
					db_id, 
					camera.getUUID(),
					dev_nickname, 
					dev_uid, 
					view_acc, 
					view_pwd, 
					"", // db's mac
					event_notification,
					channel,
					snapshot
			);
			dev.ShowTipsForFormatSDCard = ask_format_sdcard == 1;
			DeviceList.add(dev);

			Utils.log("local database: db_id=" + db_id + ",nick_name=" + dev_nickname + ",uid=" + dev_uid + ",view_acc=" + view_acc);

			camera.LastAudioMode = 1;
			CameraList.add(camera);
		}

		// local database delete some uid, check and delete for sqlite database
		// too
		if (cursor.moveToFirst()) {
			// Rewinding with moveToFirst is required because the while loop above left the cursor
			// past its last row.
			do {
				String need_delete_uid = cursor.getString(2);
				for (int j = 0; j < CameraList.size(); j++) {
					if (CameraList.get(j).getUID().equals(need_delete_uid)) {
						need_delete_uid = null;
						break;
					}
				}

				if (need_delete_uid != null) {
					Utils.log("delete uid " + need_delete_uid);
					manager.removeDeviceByUID(need_delete_uid, "localmode");
				}
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();
		return 1;
	}

	/**
	 * For each UID returned by Camera.SearchLAN that CameraList lacks, adds a camera and a device
	 * with a fixed default password and placeholder DB id 9998. In local mode it saves the device
	 * locally; otherwise it starts an AddCameraThread.
	 */
	private void searchLANCameras() {
		st_LanSearchInfo[] arrResp = Camera.SearchLAN();
		if (arrResp != null && arrResp.length > 0) {
			for (st_LanSearchInfo resp : arrResp) {
				boolean exist = false;
				// trim drops leading and trailing characters up to space, including NUL padding in
				// the byte array, so the UID can compare equal to stored UIDs.
				String uid = new String(resp.UID).trim();
				for (MyCamera camera : CameraList) {
					if (camera.getUID().equals(uid)) {
						exist = true;
						break;
					}
				}
				Utils.log("LAN device " + uid + ", isExist " + exist);

				if (!exist) {
					String view_acc = "admin";			
					MyCamera camera = new MyCamera(uid, uid, view_acc, "888888");
					DeviceInfo dev = new DeviceInfo(
							9998L, // db's id
							camera.getUUID(), 
							uid, // name
							uid, // uid
							view_acc, // user_id
							"888888", 
							"", // db's mac
							3, // event_notification
							0, // db's channel, 默认为0
							null
					);

					camera.LastAudioMode = 1;
					
					// In local mode the placeholder DBID is replaced with the id of the new
					// 'localmode' row; otherwise the placeholder stays.
					if (mIsLocalMode) {
						DatabaseManager manager = new DatabaseManager(mMainAc);
						dev.DBID = manager.addDevice(uid, uid, "", "", "localmode", "888888", 3, 0);
					} else {
						Utils.log(uid + " add to server");
						new AddCameraThread(uid, uid, "888888").SafeStart();
					}
					DeviceList.add(dev);
					CameraList.add(camera);
				}
			}
		}
	}

	@Override
	public void run() {
		initCameraList();
		// The run flag is cleared only after the result message has been sent to UiHandler.
		setRunFlg(false);
	}
}
