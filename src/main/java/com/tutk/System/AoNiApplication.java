package com.tutk.System;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cc.aoni.ipc.p2picamera.R;

import com.tutk.P2PCam264.MyCamera;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: settings, the server URL, local mode and the list of cameras the app shows.
 */
public class AoNiApplication extends Application {

	private static AoNiApplication instance;

	private final List<MyCamera> mCameraList = new ArrayList<MyCamera>();
	private Preference mPreference;
	private String mHttpUrl;
	// 本地模式: 设备只保存在本地数据库
	private boolean mIsLocalMode = true;

	public static AoNiApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		mPreference = new Preference(PreferenceManager.getDefaultSharedPreferences(this));
	}

	public Context getContext() {
		return getApplicationContext();
	}

	public Preference getPreference() {
		return mPreference;
	}

	/**
	 * Chooses the server for the region: the China server when isChina, else the global one.
	 */
	public void setHttpUrl(boolean isChina) {
		mHttpUrl = getString(isChina ? R.string.http_url_china : R.string.http_url_global);
	}

	public void setLocalMode(boolean isLocalMode) {
		mIsLocalMode = isLocalMode;
	}

	public boolean getIsLocalMode() {
		return mIsLocalMode;
	}

	/**
	 * The account the cameras are stored under: "localmode" in local mode, else the server's
	 * "admin" rows.
	 */
	public String getCurrentAcc() {
		return mIsLocalMode ? "localmode" : "admin";
	}

	public List<MyCamera> getMyCameraList() {
		return mCameraList;
	}

	public static class Preference {
		private SharedPreferences mPreferences;

		Preference(SharedPreferences preferences) {
			mPreferences = preferences;
		}

		public int getPreferenceIntValue(String key, int defValue) {
			return mPreferences.getInt(key, defValue);
		}

		public String getPreferenceStringValue(String key, String defValue) {
			return mPreferences.getString(key, defValue);
		}
	}
}
