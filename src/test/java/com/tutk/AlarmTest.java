/*
 * Robolectric tests of the alarm path. A JPush message broadcast carrying a JSON event is handled
 * by the app. The app counts the event per camera UID, sends a "com.tutk.Ui.new_alarm" broadcast
 * and posts a notification shaped by the "msgnotice" setting. On a locked screen the push opens
 * EmptyDialogActivity, whose event list leads to LiveViewActivity for the chosen camera. Every
 * test starts with the Door camera stored under UID, and the helpers write settings, send pushes
 * and read back the counter and broadcasts. The last test checks when Utils.initJPush stops or
 * resumes push.
 */
package com.tutk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cc.aoni.ipc.p2picamera.R;

import cn.jpush.android.api.JPushInterface;

import com.tutk.System.AoNiApplication;
import com.tutk.Ui.LiveViewActivity;
import com.tutk.Ui.MainActivity;
import com.tutk.Ui.Event.EmptyDialogActivity;
import com.tutk.Ui.Toolkit.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

	/**
	 * Two fixed 20-character UIDs: UID is stored before every test, while YARD is stored only in
	 * the test that adds it.
	 */
	private static final String UID = "HKQ7ZB3N9XWD2MTF4RC1";
	private static final String YARD = "TGL5VW8PY6RJ3NKD9AE2";

	private Application app;

	/**
	 * Runs before each test, so every test finds the Door camera stored under UID with code
	 * 123456.
	 */
	@Before
	public void oneStoredCamera() throws Exception {
		TestSupport.useDevices("camera.1.uid=" + UID, "camera.1.code=123456");
		TestSupport.storeCamera("Door", UID, "123456");
		app = AoNiApplication.getInstance();
	}

	/**
	 * Resets the keyguard shadow after each test, clearing the locked-screen state that two of the
	 * tests set.
	 */
	@After
	public void unlock() {
		ShadowKeyguardManager.reset();
	}

	/**
	 * commit writes synchronously, so the receiver run by the next push already reads the new
	 * value.
	 */
	private void setting(String key, int value) {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt(key, value).commit();
	}

	/**
	 * Broadcasts JPushInterface.ACTION_MESSAGE_RECEIVED with the JSON under EXTRA_EXTRA, then
	 * idles the main looper so the app's receiver has handled it before the caller asserts.
	 */
	private void push(String json) {
		app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_EXTRA, json));
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Builds the push body by concatenation: event(UID, 1, 1000) gives
	 * {"uid":"<UID>","event_type":1,"event_time":1000}, with nothing escaped.
	 */
	private static String event(String uid, int type, long time) {
		return "{\"uid\":\"" + uid + "\",\"event_type\":" + type + ",\"event_time\":" + time + "}";
	}

	/**
	 * The app's count of unhandled alarms for UID, kept in the "unhandled_alarm" preferences file;
	 * it reads 0 while nothing is stored.
	 */
	private int unhandled() {
		return app.getSharedPreferences("unhandled_alarm", Context.MODE_PRIVATE).getInt(UID, 0);
	}

	/**
	 * Counts only the new_alarm broadcasts, because the pushes sent by push() are recorded in the
	 * same list of broadcast intents.
	 */
	private int newAlarmBroadcasts() {
		int count = 0;
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			if ("com.tutk.Ui.new_alarm".equals(sent.getAction())) {
				count++;
			}
		}
		return count;
	}

	/**
	 * With no msgnotice setting, two pushes are counted and broadcast but post no notification,
	 * and a malformed body changes neither count.
	 */
	@Test
	public void receiverCountsBroadcastsAndNotifiesByTheSetting() {
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		push(event(UID, 1, 1000));
		push(event(UID, 2, 2000));
		assertEquals(2, unhandled());
		assertEquals(2, newAlarmBroadcasts());
		assertEquals(0, shadowOf(notifications).size());

		push("{\"uid\":");
		assertEquals(2, unhandled());
		assertEquals(2, newAlarmBroadcasts());

		// Expected defaults indexed by msgnotice: 1 gives sound, 2 vibrate and 3 both; index 0
		// only lines the array up with the setting.
		int[] defaults = { 0, Notification.DEFAULT_SOUND, Notification.DEFAULT_VIBRATE,
				Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE };
		for (int msgnotice = 1; msgnotice <= 3; msgnotice++) {
			setting("msgnotice", msgnotice);
			push(event(UID, 1, 3000 + msgnotice));
			// Every alarm uses the id Utils.NTF_TYPE_ALARM, so this reads the notification from
			// the push just sent. Its when equals the event_time, for example 3002 for msgnotice
			// 2.
			Notification posted = shadowOf(notifications).getNotification(Utils.NTF_TYPE_ALARM);
			assertEquals("Alarm from Door", posted.tickerText.toString());
			assertEquals(defaults[msgnotice], posted.defaults);
			assertEquals(3000 + msgnotice, posted.when);
		}

		// Cancelling first brings size() to zero, so any notification after this push could only
		// come from the unstored UID.
		notifications.cancelAll();
		push(event("NOTSTORED00000000000", 1, 5000));
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void pushWithoutUidCountsAndPostsNothing() {
		setting("msgnotice", 1);
		push("{\"event_type\":1,\"event_time\":1000}");
		assertEquals(0, newAlarmBroadcasts());
		assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}

	/**
	 * No MainActivity is built here, so the push leads to the dialog and live view without the
	 * camera list ever loading.
	 */
	@Test
	public void alarmBeforeTheAppRanOpensLiveViewOfTheStoredCamera() throws Exception {
		TestSupport.useDevices("camera.1.uid=" + UID, "camera.1.code=123456", "camera.2.uid=" + YARD, "camera.2.code=654321");
		TestSupport.storeCamera("Yard", YARD, "654321");
		setting("msgnotice", 1);
		// Restricted input mode is how the test locks the screen; it makes the push start
		// EmptyDialogActivity.
		shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setInRestrictedInputMode(true);
		push(event(YARD, 1, 1000));
		EmptyDialogActivity dialog = Robolectric.buildActivity(EmptyDialogActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		ListView events = (ListView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.event_list);
		// Measure and layout make the ListView create its rows, so getChildAt(0) has a row to
		// click.
		events.measure(0, 0);
		events.layout(0, 0, 480, 800);
		events.performItemClick(events.getChildAt(0), 0, 0);

		// The row click started LiveViewActivity from the dialog. The test checks that the title
		// shows Yard and waits until the status reads Online.
		final ActivityController<LiveViewActivity> liveView = Robolectric
				.buildActivity(LiveViewActivity.class, shadowOf(dialog).getNextStartedActivity()).setup();
		assertEquals("Yard", ((TextView) liveView.get().findViewById(R.id.tv_title)).getText().toString());
		TestSupport.waitFor("connected", () -> "Online".equals(
				((TextView) liveView.get().findViewById(R.id.status)).getText().toString()));
		liveView.pause().stop().destroy();

		// a UID stored nowhere closes it
		Intent unknown = new Intent(app, LiveViewActivity.class).putExtra("uid", "NOTSTORED00000000000");
		// create() alone is enough: an intent whose uid matches no stored camera finishes the
		// activity during onCreate.
		assertTrue(Robolectric.buildActivity(LiveViewActivity.class, unknown).create().get().isFinishing());
	}

	@Test
	public void lockedScreenOpensTheAlarmDialogWhichOpensLiveView() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.waitFor("the list", () -> ((ListView) main.findViewById(R.id.camera_list)).getCount() == 1);
		setting("msgnotice", 1);
		shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setInRestrictedInputMode(true);

		push(event(UID, 1, 1000));
		// The first push records EmptyDialogActivity as the application's next started activity.
		Intent first = shadowOf(app).getNextStartedActivity();
		assertEquals(EmptyDialogActivity.class.getName(), first.getComponent().getClassName());
		ActivityController<EmptyDialogActivity> dialog = Robolectric.buildActivity(EmptyDialogActivity.class, first).setup();

		push(event(UID, 3, 2000));
		// The second push starts the dialog again. Delivering that intent through newIntent adds
		// the type 3 event to the dialog already shown.
		dialog.newIntent(shadowOf(app).getNextStartedActivity());
		ListView events = (ListView) ((android.app.Dialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
				.findViewById(R.id.event_list);
		events.measure(0, 0);
		events.layout(0, 0, 480, 800);
		// Two rows, newest first. Type 3 shows as I/O alarm and type 1 as Motion detected, each
		// labelled with the source camera's name.
		assertEquals(2, events.getCount());
		View newest = events.getChildAt(0);
		assertEquals("I/O alarm", ((TextView) newest.findViewById(R.id.event)).getText().toString());
		assertEquals("Source: Door", ((TextView) newest.findViewById(R.id.name)).getText().toString());
		// The row's time is event_time 2000 ms formatted in the default time zone with this
		// pattern.
		assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(2000L),
				((TextView) newest.findViewById(R.id.time)).getText().toString());
		assertEquals("Motion detected", ((TextView) events.getChildAt(1).findViewById(R.id.event)).getText().toString());

		// close finishes the dialog
		EmptyDialogActivity closed = Robolectric.buildActivity(EmptyDialogActivity.class, first).setup().get();
		((android.app.Dialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).findViewById(R.id.close).performClick();
		assertTrue(closed.isFinishing());

		// events still holds the first dialog's list, captured before the second instance replaced
		// the latest dialog. This click on Door's row therefore finishes the first dialog and
		// starts live view with UID.
		events.performItemClick(events.getChildAt(1), 1, 0);
		assertTrue(dialog.get().isFinishing());
		Intent live = shadowOf(dialog.get()).getNextStartedActivity();
		assertEquals(LiveViewActivity.class.getName(), live.getComponent().getClassName());
		assertEquals(UID, live.getStringExtra("uid"));

		final ActivityController<LiveViewActivity> liveView = Robolectric.buildActivity(LiveViewActivity.class, live).setup();
		assertEquals("Door", ((TextView) liveView.get().findViewById(R.id.tv_title)).getText().toString());
		TestSupport.waitFor("connected", () -> "Online".equals(
				((TextView) liveView.get().findViewById(R.id.status)).getText().toString()));
		// isRunning is a static flag that is true while the live view is set up and false after
		// destroy.
		assertTrue(LiveViewActivity.isRunning);

		// no dialog while live view is open
		push(event(UID, 1, 3000));
		// The earlier starts were already taken from the queue, so null means this push started no
		// dialog.
		assertNull(shadowOf(app).getNextStartedActivity());

		liveView.pause().stop().destroy();
		assertFalse(LiveViewActivity.isRunning);
	}

	/**
	 * initJPush is called three times. Without an email push stays stopped; with an email and
	 * msgnotice 3 it resumes and prints the alias it set; with msgnotice 4 it stops again.
	 */
	@Test
	public void pushIsOnOnlyWithAnEmailAndANoticeSetting() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is replaced by an autoflushing stream over a buffer so the alias line can be
		// read; the finally block restores it for later tests.
		System.setOut(new PrintStream(printed, true));
		try {
			Utils.initJPush();
			assertTrue(JPushInterface.isPushStopped(app));

			PreferenceManager.getDefaultSharedPreferences(app).edit().putString("email", "me@example.com").commit();
			setting("msgnotice", 3);
			Utils.initJPush();
			assertFalse(JPushInterface.isPushStopped(app));
			// The whole captured output is the assertion's message, so a missing alias line shows
			// what was printed instead.
			assertTrue(printed.toString(), printed.toString().contains("set Jpush Alias OK:bWVAZXhhbXBsZS5jb20\n"));

			setting("msgnotice", 4);
			Utils.initJPush();
			assertTrue(JPushInterface.isPushStopped(app));
		} finally {
			System.setOut(out);
		}
	}
}
