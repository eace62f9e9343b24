/*
 * Stores cameras in one SQLite table through SQLiteOpenHelper, which runs onCreate to make the
 * table the first time the database is opened. addDevice and updateDeviceInfoByDBID both build
 * their row with deviceValues, so they encode the nickname and security code the same way.
 * getDeviceNickNameByUID and LiveViewActivity read those columns back through DecodeUTF8. Lookups
 * and deletion key rows by the pair of camera UID and account, and updates key them by the
 * autoincrement _id that addDevice returns.
 */
package com.tutk.P2PCam264;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * The local database of cameras: table "device", one row a camera and account (view_acc). Nickname
 * and security code are stored URL-encoded in UTF-8; DecodeUTF8 undoes it. The writes leave the
 * database open, as a caller may be reading it through the same manager.
 */
public class DatabaseManager extends SQLiteOpenHelper {

	private static final String DB_NAME = "device.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade for databases created under the
	 * older one.
	 */
	private static final int DB_VERSION = 1;
	private static final String TABLE_DEVICE = "device";

	public DatabaseManager(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// ask_format_sdcard falls back to its default of 0, and snapshot stays null, because
		// deviceValues writes neither column.
		db.execSQL("CREATE TABLE " + TABLE_DEVICE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, dev_nickname TEXT, "
				+ "dev_uid TEXT, dev_name TEXT, dev_pwd TEXT, view_acc TEXT, view_pwd TEXT, "
				+ "event_notification INTEGER, camera_channel INTEGER, snapshot BLOB, "
				+ "ask_format_sdcard INTEGER DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Insert and update both use this, so they store the same columns. Only the nickname and
	 * view_pwd go through EncodeUTF8, so a nickname "My Cam" is stored as "My+Cam".
	 */
	private static ContentValues deviceValues(String dev_nickname, String dev_uid, String dev_name, String dev_pwd,
			String view_acc, String view_pwd, int event_notification, int channel) {
		ContentValues values = new ContentValues();
		values.put("dev_nickname", EncodeUTF8(dev_nickname));
		values.put("dev_uid", dev_uid);
		values.put("dev_name", dev_name);
		values.put("dev_pwd", dev_pwd);
		values.put("view_acc", view_acc);
		values.put("view_pwd", EncodeUTF8(view_pwd));
		values.put("event_notification", event_notification);
		values.put("camera_channel", channel);
		return values;
	}

	/**
	 * Returns the new row's id, or -1 when it could not be stored.
	 */
	public long addDevice(String dev_nickname, String dev_uid, String dev_name, String dev_pwd, String view_acc,
			String view_pwd, int event_notification, int channel) {
		SQLiteDatabase db = getWritableDatabase();
		// SQLiteDatabase.insert returns the new _id, which MyActivity keeps as db_id for its
		// result bundle.
		return db.insert(TABLE_DEVICE, null, deviceValues(dev_nickname, dev_uid, dev_name, dev_pwd, view_acc,
				view_pwd, event_notification, channel));
	}

	public void updateDeviceInfoByDBID(long db_id, String dev_uid, String dev_nickname, String dev_name,
			String dev_pwd, String view_acc, String view_pwd, int event_notification, int channel) {
		SQLiteDatabase db = getWritableDatabase();
		// Every column from deviceValues is overwritten, so callers must pass all fields, not only
		// the changed ones; an id with no row updates nothing.
		db.update(TABLE_DEVICE, deviceValues(dev_nickname, dev_uid, dev_name, dev_pwd, view_acc, view_pwd,
				event_notification, channel), "_id = ?", new String[] { String.valueOf(db_id) });
	}

	public void removeDeviceByUID(String dev_uid, String view_acc) {
		SQLiteDatabase db = getWritableDatabase();
		// Removes every row that matches both UID and account, so duplicates under one account all
		// go, while the same UID under another account stays.
		db.delete(TABLE_DEVICE, "dev_uid = ? AND view_acc = ?", new String[] { dev_uid, view_acc });
	}

	/**
	 * Returns the decoded nickname of the camera under that account, or null when it is not stored.
	 */
	public String getDeviceNickNameByUID(String dev_uid, String view_acc) {
		String nickname = null;
		if (dev_uid == null) {
			return nickname;
		}
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_DEVICE, new String[] { "dev_nickname" }, "dev_uid = ? AND view_acc = ?",
				new String[] { dev_uid, view_acc }, null, null, "_id LIMIT 1");
		if (cursor.moveToFirst()) {
			nickname = DecodeUTF8(cursor.getString(0));
		}
		cursor.close();
		db.close();
		return nickname;
	}

	public static Bitmap getBitmapFromByteArray(byte[] bytes) {
		// Decodes the whole array, such as a snapshot BLOB; BitmapFactory returns null when the
		// bytes are not an image it can read.
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	private static String EncodeUTF8(String text) {
		try {
			// Form encoding: spaces become + and non-ASCII characters become %XX escapes of their
			// UTF-8 bytes.
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Java requires every platform to support UTF-8, so this branch, which keeps the text
			// unchanged, is reached only if that lookup fails.
			return text;
		}
	}

	public static String DecodeUTF8(String text) {
		try {
			// Reverses EncodeUTF8, so "My+Cam" becomes "My Cam" again.
			return URLDecoder.decode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}
}
