/*
 * Handles JPush message broadcasts whose extra JSON carries a camera uid, event type and event
 * time. Those values go into fields, the uid is passed to UnhandledAlarmPreferences.addAlarm, and
 * an app broadcast is sent. If the msgnotice setting is not 0, a status-bar notification follows.
 * When the screen is locked and the live view isn't running, an alarm dialog activity is also
 * started. The fields carry values from onReceive to showAlarmNotification and isScreenLocked, so
 * both need onReceive to have stored the context first.
 */
package com.tutk.Ui.Event;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.PowerManager;

import cc.aoni.ipc.p2picamera.R;

import cn.jpush.android.api.JPushInterface;

import com.tutk.P2PCam264.DatabaseManager;
import com.tutk.System.AoNiApplication;
import com.tutk.Ui.LiveViewActivity;
import com.tutk.Ui.Toolkit.Utils;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JPushReceiver extends BroadcastReceiver {
	Location location = null;
	String mProviderName = "";
	private String nick_name = null;
	private Context context;
	private int count = 0;
	private String uid;
	private int event_type;
	private long event_time;
	private PowerManager.WakeLock m_wakeLockObj = null;

	public void onReceive(Context context, Intent intent) {
		Utils.log(intent.getAction());
		// Other actions are only logged. The context is kept so the helper methods called
		// afterwards can reach system services.
		if (intent.getAction().equals(JPushInterface.ACTION_MESSAGE_RECEIVED)) {
			this.context = context;
			Bundle bundle = intent.getExtras();
			String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);

			try {
				JSONTokener jsonParser = new JSONTokener(extra);
				// 此时还未读取任何json文本，直接读取就是一个JSONObject对象。
				JSONObject event = (JSONObject) jsonParser.nextValue();
				uid = event.getString("uid");
				event_type = event.getInt("event_type");
				event_time = event.getLong("event_time");
				UnhandledAlarmPreferences unhandled = new UnhandledAlarmPreferences(
						context);
				count = unhandled.addAlarm(uid);

				// The broadcast carries no extras, so listeners learn only that a new alarm
				// arrived.
				Intent it = new Intent("com.tutk.Ui.new_alarm");
				context.sendBroadcast(it);
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
			// A msgnotice of 0 turns notifications off; 1, 2 and 3 pick sound, vibration or both
			// in showAlarmNotification.
			int msgnotice = AoNiApplication
					.getInstance()
					.getPreference()
					.getPreferenceIntValue("msgnotice", 0);
			if (msgnotice != 0) {
				showAlarmNotification();
			}

		}
	}

	private void showAlarmNotification() {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		DatabaseManager mDataManager = new DatabaseManager(context);
		nick_name = mDataManager.getDeviceNickNameByUID(uid, AoNiApplication
				.getInstance().getCurrentAcc());

		// A uid without a nickname in the current account gets neither a notification nor a
		// dialog.
		if (nick_name == null || nick_name.equals(""))
			return;

		CharSequence notificationTitle = String.format(
				context.getText(R.string.ntfIncomingEvent).toString(),
				nick_name);
		@SuppressWarnings("deprecation")
		Notification notification = new Notification();
		notification.icon = R.drawable.icon;
		notification.tickerText = notificationTitle;
		// The notification shows the event_time from the push rather than the time it arrived.
		notification.when = event_time;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		int selMsgNotice = AoNiApplication
				.getInstance()
				.getPreference()
				.getPreferenceIntValue("msgnotice", 0);
		switch (selMsgNotice) {
		case 1:
			notification.defaults = Notification.DEFAULT_SOUND;
			break;
		case 2:
			notification.defaults = Notification.DEFAULT_VIBRATE;
			break;
		case 3:
			notification.defaults = Notification.DEFAULT_SOUND
					| Notification.DEFAULT_VIBRATE;
			break;
		default:
			break;
		}
		// Every alarm uses the same notification id, so a new alarm replaces the previous
		// notification instead of stacking.
		notificationManager.notify(Utils.NTF_TYPE_ALARM, notification);
		int showdialog = AoNiApplication
				.getInstance()
				.getPreference()
				.getPreferenceIntValue("dialog", 1);
		// The "dialog" preference defaults to 1, meaning on. The dialog opens only on a locked
		// screen while the live view is not running.
		if (showdialog == 1 && isScreenLocked()) {
			if(!LiveViewActivity.isRunning){
			Intent notifyIntent = new Intent(context,
					EmptyDialogActivity.class);

			notifyIntent.putExtra("nick_name", nick_name);
			notifyIntent.putExtra("event_type", event_type);
			notifyIntent.putExtra("uid", uid);
			notifyIntent.putExtra("time", event_time);
			notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(notifyIntent);
		}
	}

	}

	public void AcquireWakeLock(Context context, long ActiveTime) {
		if (m_wakeLockObj == null) {
			PowerManager pManager = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
			m_wakeLockObj = pManager.newWakeLock(
					PowerManager.SCREEN_DIM_WAKE_LOCK
							| PowerManager.ON_AFTER_RELEASE
							| PowerManager.ACQUIRE_CAUSES_WAKEUP, "");

			// The lock releases itself after ActiveTime milliseconds, and once the field is set,
			// later calls do not acquire again.
			m_wakeLockObj.acquire(ActiveTime);
		}
	}

	public boolean isScreenLocked() {
		KeyguardManager mKeyguardManager = (KeyguardManager) context
				.getSystemService(Context.KEYGUARD_SERVICE);
		return mKeyguardManager.inKeyguardRestrictedInputMode();
	}

}
