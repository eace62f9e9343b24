/*
 * Pops up a list of alarm events over the lock screen, inside a dialog this activity hosts, and
 * lets the user open a camera's live view from it. Each event arrives as intent extras, both at
 * creation and through onNewIntent. It is appended to a shared list that the adapter shows newest
 * first. Closing the dialog by its icon, by cancel, by back or by picking an event also finishes
 * the activity.
 */
package com.tutk.Ui.Event;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.aoni.ipc.p2picamera.R;

import com.tutk.Ui.LiveViewActivity;
import com.tutk.Ui.MainActivity;
import com.tutk.Ui.Toolkit.Utils;

import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class EmptyDialogActivity extends Activity {

	/**
	 * Events are kept in arrival order, and the adapter reverses the index so that position 0 is
	 * the latest.
	 */
	private List<Event> eventList = new ArrayList<Event>();
	private ListView listView;
	private EventAdapter adapter;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These flags let the window show over the keyguard and turn the screen on, so an alarm
		// that arrives on a locked device is visible at once.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		Utils.log("empty oncreate");
		dialog = new Dialog(this, R.style.Translucent_NoTitle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_listview,
				null);
		view.setBackgroundColor(Color.TRANSPARENT);
		// The dialog takes four fifths of the screen width and half its height; on a 1080 x 1920
		// display that is 864 x 960 pixels.
		ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(
				Utils.getDisplayMetrics(this).widthPixels * 4 / 5,
				Utils.getDisplayMetrics(this).heightPixels / 2);
		dialog.setContentView(view, param);
		ImageView close = (ImageView) view.findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				EmptyDialogActivity.this.finish();
			}
		});
		listView = (ListView) view.findViewById(R.id.event_list);
		adapter = new EventAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped position is mapped through getItem, so it picks the reversed entry
				// the user actually sees, and that entry's uid becomes the live view's "uid"
				// extra.
				String uid = ((Event) adapter.getItem(position)).uid;
				Intent it = new Intent(EmptyDialogActivity.this,
						LiveViewActivity.class);
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				it.putExtra("uid", uid);
				startActivity(it);
				dialog.dismiss();
				EmptyDialogActivity.this.finish();
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				Utils.log("oncancel");
				dialog.dismiss();
				EmptyDialogActivity.this.finish();
			}
		});

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				Utils.log("ondismiss");
			}
		});
		dialog.show();
		// Missing extras fall back to -1 for the event type and 0 for the time, and a type of -1
		// makes the activity finish.
		String nick_name = getIntent().getStringExtra("nick_name");
		int event_type = getIntent().getIntExtra("event_type", -1);
		String uid = getIntent().getStringExtra("uid");
		long time = getIntent().getLongExtra("time", 0);
		if (event_type == -1) {
			EmptyDialogActivity.this.finish();
		}
		Event event = new Event(nick_name, uid, event_type, time);
		eventList.add(event);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		Utils.log("empty onresume");
		super.onResume();
	}

	public class EventAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return eventList.size();
		}

		@Override
		public Object getItem(int position) {
			// Reverses the order: with events stored as A, B, C, position 0 returns C and position
			// 2 returns A.
			return eventList.get(eventList.size() - 1 - position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports 0 as its id, so rows are told apart by position alone.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated, and its three text views cached in a ViewHolder tag, only when no
			// recycled view is offered. Reused rows take their views back from the tag.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(EmptyDialogActivity.this)
						.inflate(R.layout.item_notification, null);
				holder = new ViewHolder();
				holder.time = (TextView) convertView
						.findViewById(R.id.time);
				holder.event = (TextView) convertView
						.findViewById(R.id.event);
				holder.name = (TextView) convertView
						.findViewById(R.id.name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Event event = (Event) getItem(position);
			// The time is read as epoch milliseconds, as java.sql.Date expects, and printed in the
			// device's default time zone.
			Date d = new Date(event.time);
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			holder.time.setText(df.format(d));
			holder.event.setText(MainActivity.getEventType(
					EmptyDialogActivity.this, event.type, false));
			holder.name.setText(getString(R.string.source) + event.nick_name);
			return convertView;
		}

		class ViewHolder {
			TextView time;
			TextView event;
			TextView name;
		}
	}

	private class Event {
		String nick_name;
		String uid;
		int type;
		long time;

		public Event(String name, String uid, int type, long time) {
			this.nick_name = name;
			this.uid = uid;
			this.type = type;
			this.time = time;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Utils.log("empty onNewintent");
		super.onNewIntent(intent);
		String nick_name = intent.getStringExtra("nick_name");
		int event_type = intent.getIntExtra("event_type", -1);
		String uid = intent.getStringExtra("uid");
		long time = intent.getLongExtra("time", 0);
		if (event_type == -1) {
			EmptyDialogActivity.this.finish();
		}
		Event event = new Event(nick_name, uid, event_type, time);
		eventList.add(event);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (dialog != null) {
			dialog.dismiss();
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		Utils.log("onDestroy");
		// Dismissing the dialog and clearing the list and the dialog reference leaves nothing held
		// once the activity is gone.
		if (dialog != null)
			dialog.dismiss();
		dialog = null;
		eventList.clear();
		super.onDestroy();
	}

}
