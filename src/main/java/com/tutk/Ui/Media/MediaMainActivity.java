/*
 * Rebuilds its rows in onResume by scanning the snapshot and video folders of each listed camera,
 * in list order, photos before videos. For each folder it counts the matching files per day of
 * their last-modified time and adds one Group per day. The adapter shows these groups, and a tap
 * passes the day, UID and type to MediaGroupActivity. Because the rows are rebuilt on each resume,
 * a group emptied on that screen is gone on return.
 */
package com.tutk.Ui.Media;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cc.aoni.ipc.p2picamera.R;

import com.tutk.P2PCam264.MyCamera;
import com.tutk.System.AoNiApplication;
import com.tutk.Ui.Toolkit.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The media of the listed cameras: a row for each camera, day and kind (photos, videos) with the
 * number of files, newest day first. A row opens MediaGroupActivity for that day.
 */
public class MediaMainActivity extends Activity implements AdapterView.OnItemClickListener {

	public static class FileInfo {
		public String name;
		public String path;
		public long lastModified;
	}

	/**
	 * One row: type is 1 for photos and 2 for videos, date is the day as yyyy-MM-dd, and count is
	 * the number of files from that day.
	 */
	private class Group {
		String nickname;
		String uid;
		String date;
		int type;
		int count;
	}

	private List<Group> mGroups = new ArrayList<Group>();
	private GroupAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_media_main);

		findViewById(R.id.lefticon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				Utils.overridePendingTransitionExit(MediaMainActivity.this);
			}
		});
		ListView listView = (ListView) findViewById(R.id.media_list);
		adapter = new GroupAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		// Files may have been deleted in a group meanwhile.
		super.onResume();
		mGroups.clear();
		for (MyCamera camera : AoNiApplication.getInstance().getMyCameraList()) {
			addGroups(camera, 1, "/Snapshot/", ".jpg");
			addGroups(camera, 2, "/Snapvideo/", ".mp4");
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Groups the camera's files of one kind by the day they were last modified, as
	 * MediaGroupActivity does.
	 */
	private void addGroups(MyCamera camera, int type, String folder, String suffix) {
		// The folder is the system path, then the kind's folder, then the UID. listFiles returns
		// null when the folder does not exist or cannot be read, and the camera then adds no row
		// for that kind.
		File[] files = new File(Utils.getSystemPath() + folder + camera.getUID()).listFiles();
		if (files == null)
			return;
		// Formats in the device's default time zone, so a file saved near midnight falls on the
		// local day.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		// Reverse order puts the newest day first, because zero-padded year-month-day strings sort
		// in the same order as the days.
		TreeMap<String, Integer> counts = new TreeMap<String, Integer>(Collections.<String>reverseOrder());
		for (File file : files) {
			// The name is lower-cased first, so .JPG or .MP4 files count as well; other files in
			// the folder are ignored.
			if (file.getName().toLowerCase().endsWith(suffix)) {
				String date = dateFormat.format(new Date(file.lastModified()));
				Integer count = counts.get(date);
				counts.put(date, count == null ? 1 : count + 1);
			}
		}
		// Example: three photos from one day and one from the day before give two rows, with
		// counts 3 then 1.
		for (Map.Entry<String, Integer> entry : counts.entrySet()) {
			Group group = new Group();
			group.nickname = camera.getName();
			group.uid = camera.getUID();
			group.date = entry.getKey();
			group.type = type;
			group.count = entry.getValue();
			mGroups.add(group);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Group group = mGroups.get(position);
		Intent intent = new Intent(this, MediaGroupActivity.class);
		// The day goes in the extra "name", together with the camera's uid and the type of the
		// group.
		intent.putExtra("name", group.date);
		intent.putExtra("uid", group.uid);
		intent.putExtra("type", group.type);
		startActivity(intent);
		Utils.overridePendingTransitionEnter(this);
	}

	private class GroupAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mGroups.size();
		}

		@Override
		public Object getItem(int position) {
			return mGroups.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(MediaMainActivity.this).inflate(R.layout.item_media_date, parent, false);
			}
			// Photos and videos from the same day are separate rows; the count fills the
			// media_photos or media_videos string.
			Group group = mGroups.get(position);
			((TextView) convertView.findViewById(R.id.name)).setText(group.nickname);
			((TextView) convertView.findViewById(R.id.time)).setText(group.date);
			((TextView) convertView.findViewById(R.id.count)).setText(
					getString(group.type == 1 ? R.string.media_photos : R.string.media_videos, group.count));
			return convertView;
		}
	}
}
