package com.tutk.P2PCam264;

import com.tutk.IOTC.Camera;

import java.util.UUID;

/**
 * A camera of the list: its nickname, UID and the account it logs in with. Each instance has its
 * own UUID, which tells the callbacks of two instances of one camera apart.
 */
public class MyCamera extends Camera {

	public int LastAudioMode;

	private String mName;
	private String mUID;
	private String mAcc;
	private String mPwd;
	private String mUUID = UUID.randomUUID().toString();

	public MyCamera(String name, String uid, String acc, String pwd) {
		mName = name;
		mUID = uid;
		mAcc = acc;
		mPwd = pwd;
	}

	public String getName() {
		return mName;
	}

	public String getUID() {
		return mUID;
	}

	public String getAcc() {
		return mAcc;
	}

	public String getPwd() {
		return mPwd;
	}

	public String getUUID() {
		return mUUID;
	}
}
