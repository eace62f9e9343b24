package com.tutk.P2PCam264;

import android.graphics.Bitmap;

/**
 * What the app keeps of a camera beside its MyCamera: the database row and its settings.
 */
public class DeviceInfo {

	public long DBID;
	public String UUID;
	public String NickName;
	public String UID;
	public String View_Account;
	public String View_Password;
	public String Mac;
	public int EventNotification;
	public int ChannelIndex;
	public Bitmap Snapshot;
	public boolean ShowTipsForFormatSDCard;

	public DeviceInfo(long db_id, String uuid, String nickname, String uid, String view_acc, String view_pwd,
			String mac, int event_notification, int channel, Bitmap snapshot) {
		DBID = db_id;
		UUID = uuid;
		NickName = nickname;
		UID = uid;
		View_Account = view_acc;
		View_Password = view_pwd;
		Mac = mac;
		EventNotification = event_notification;
		ChannelIndex = channel;
		Snapshot = snapshot;
	}
}
