/*
 * Shows the pictures (.jpg, type 1) or recordings (.mp4, type 2) of one date group for a device
 * uid in a grid, and lets the user pick items to share or delete. onCreate reads the intent extras
 * and sets the folder. onResume refills the static mediaList through getMediaList, MyFileFilter
 * and FileComparator, then remaps the picks. The adapter draws each cell from mediaList and
 * pickedItemList. The edit button toggles edit mode and drops all picks on leaving it; delete and
 * share act on picked positions, so those must match mediaList when they run.
 */
package com.tutk.Ui.Media;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.aoni.ipc.p2picamera.R;

import com.tutk.Ui.Control.RoundImageView;
import com.tutk.Ui.Loader.MyPhotoVideoThumbLoader;
import com.tutk.Ui.Photo.GalleryViewerActivity;
import com.tutk.Ui.Toolkit.Utils;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class MediaGroupActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	
	/**
	 * Set from the "name" extra; MyFileFilter keeps a file only when its yyyy-MM-dd modification
	 * date starts with this value, so a value such as 2019-01 would match a whole month.
	 */
	String groupname; //group: the date, e.g. 2019-01-02
	/**
	 * Folder scanned by getMediaList: Snapshot/<uid> for type 1 or Snapvideo/<uid> for type 2
	 * under Utils.getSystemPath().
	 */
	String directory;
	String uid;
	/**
	 * 1 selects .jpg and 2 selects .mp4 for the folder, the filter, thumbnail loading, the tap
	 * action and the share MIME type; the extra defaults to -1.
	 */
	int type;
	GridView mGridView;
	Dialog mDeleteDialog;
	MyAdapter adapter;

	/**
	 * Static, so every instance of this class shares it; getMediaList clears and refills it, and
	 * the adapter, delete and share all index into it.
	 */
	public static ArrayList<MediaMainActivity.FileInfo> mediaList = new ArrayList<>();
	private MyPhotoVideoThumbLoader myLoader;
	
	private RelativeLayout editbar;
	private ImageView bt_del; //delete
	private ImageView bt_share;
	/**
	 * Tracks the select-all state itself, so each tap on cb_all flips between picking every
	 * position and picking none.
	 */
	private boolean bAllChoosed = false;
	private CheckBox cb_all;
	/**
	 * While true, grid taps toggle picks instead of opening the file, and cells show their picker
	 * mark.
	 */
	private boolean isEditMode=false;
	private ImageView mEdit;

	/**
	 * Holds positions into mediaList, not files; onResume maps them onto the reloaded list. It is
	 * cleared whenever edit mode is left.
	 */
	private List<Integer> pickedItemList = new ArrayList<>();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_media_group);
		
		myLoader = new MyPhotoVideoThumbLoader();
		groupname = getIntent().getStringExtra("name");
		uid = getIntent().getStringExtra("uid");
		type = getIntent().getIntExtra("type", -1);
		if (type == 1) //jpg
			directory = Utils.getSystemPath() + "/Snapshot/" + uid;
		else if (type == 2) //mp4
			directory = Utils.getSystemPath() + "/Snapvideo/" + uid;
		
		TextView title = findViewById(R.id.tv_title);
		title.setText(groupname);
		ImageView mExit = findViewById(R.id.lefticon);
		mExit.setOnClickListener(this);
		
		mEdit = findViewById(R.id.id_edit);
		mEdit.setOnClickListener(this);
		
		editbar = findViewById(R.id.editbar);
		
		cb_all=(CheckBox) findViewById(R.id.all);
		cb_all.setOnClickListener(this);
		
		bt_del=(ImageView) findViewById(R.id.del);
		bt_del.setOnClickListener(this);

		bt_share=(ImageView) findViewById(R.id.share);
		bt_share.setOnClickListener(this);

		mGridView = findViewById(R.id.gridview);
		mGridView.setOnItemClickListener(this);
		adapter = new MyAdapter();
		mGridView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		// Reloads on every return, so files changed while another screen was open show up. The
		// picks follow their files to their new positions, and a removed file's pick is dropped.
		List<String> pickedPaths = new ArrayList<>();
		// Positions are turned into paths before the reload, because getMediaList clears the list
		// these indexes point into.
		for (int index : pickedItemList)
			pickedPaths.add(mediaList.get(index).path);
		getMediaList();
		pickedItemList.clear();
		// Example: a path at index 2 before the reload, with one newer file now sorted first, is
		// found at index 3, so 3 is stored.
		for (int i = 0; i < mediaList.size(); i++)
			if (pickedPaths.contains(mediaList.get(i).path))
				pickedItemList.add(i);
		adapter.notifyDataSetChanged();
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.lefticon: {
				onBackPressed();
				break;
			}
			case R.id.share: {
				// With no picks, share and delete do nothing, so shareFiles never reaches
				// uris.get(0) on an empty list.
				if (pickedItemList.size() != 0) {
					shareFiles();
				}
				break;
			}
			case R.id.del: {
				if (pickedItemList.size() != 0) {
					showDeleteDialog();
				}
				break;
			}
			case R.id.id_edit: {
				// Besides the button itself, onBackPressed and both delete-dialog buttons reach
				// this toggle through callOnClick.
				isEditMode=!isEditMode;
				if (isEditMode) {
					editbar.setVisibility(View.VISIBLE);
					mEdit.setImageResource(R.drawable.cancel_normal);
				}
				else {
					editbar.setVisibility(View.GONE);
					mEdit.setImageResource(R.drawable.write);
					pickedItemList.clear();

					bAllChoosed=false;
					cb_all.setChecked(false);
				}
				adapter.notifyDataSetChanged();
				break;
			}
			case R.id.all: {

				// Select-all rebuilds the list from scratch so positions picked one by one are not
				// added twice; with adapter.getCount() of 5 it holds 0 through 4.
				if (bAllChoosed) {
					pickedItemList.clear();
					bAllChoosed=false;
				} else {
					pickedItemList.clear();
					for (int i=0; i < adapter.getCount(); i++)
						pickedItemList.add(i);
					bAllChoosed=true;
				}
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (isEditMode) {
			// Only the tapped cell's mark changes here, without notifyDataSetChanged; getView sets
			// marks again from pickedItemList whenever cells are bound.
			ImageView pick = (ImageView) view.findViewById(R.id.picker);
			if (pick != null) {
				if (pickedItemList.contains(position)) {
					pick.setVisibility(View.GONE);
					Utils.log("remove " + position);
					// The Integer cast makes remove drop the matching value; an int argument would
					// remove the element at that index instead.
					pickedItemList.remove((Integer) position);
				} else {
					pick.setVisibility(View.VISIBLE);
					Utils.log("add " + position);
					pickedItemList.add(position);
				}
			}
		} else {
			if (type == 1) { //jpg
				// The viewer receives the folder and this grid position, not the file path.
				Intent intent = new Intent(this, GalleryViewerActivity.class);
				intent.putExtra("dir", directory);
				intent.putExtra("start", position);
				startActivity(intent);
				Utils.overridePendingTransitionEnter(this);
			} else if (type == 2) { //mp4
				MyAdapter adapter = (MyAdapter)parent.getAdapter();
				MediaMainActivity.FileInfo info = (MediaMainActivity.FileInfo) adapter.getItem(position);
				Intent it = new Intent();
				it.setAction(Intent.ACTION_VIEW);
				File file = new File(info.path);
				if (Build.VERSION.SDK_INT >= 24) {
					it.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					Uri contentUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".FileProvider", file);
					it.setDataAndType(contentUri, "video/*");
				} else {
					Uri uri = Uri.fromFile(file);
					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					it.setDataAndType(uri, "video/*");
				}

				startActivity(it);
			}
		}
	}
	
	/**
	 * Cached in the convertView tag so a recycled cell skips the findViewById lookups.
	 */
	final class ViewHolder {
		public TextView name;
		public RoundImageView snap;
		public ImageView picker;
	}
	
	public class MyAdapter extends BaseAdapter {

		public int getCount() {
			return mediaList.size();
		}

		public Object getItem(int position) {
			return mediaList.get(position);
		}

		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(MediaGroupActivity.this).inflate(R.layout.item_media_group, null);
				holder = new ViewHolder();
				holder.name =(TextView)convertView.findViewById(R.id.name);
				holder.snap = (RoundImageView)convertView.findViewById(R.id.snap);
				holder.picker = (ImageView)convertView.findViewById(R.id.picker);

				DisplayMetrics dm = Utils.getDisplayMetrics(MediaGroupActivity.this);
				
				// Cell height is a third of the screen width, e.g. 360 pixels on a 1080-pixel-wide
				// screen.
				convertView.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.FILL_PARENT, dm.widthPixels / 3));
				convertView.setTag(holder);
			} else
				holder = (ViewHolder)convertView.getTag();

			// The mark is set on every bind because a recycled view keeps whatever state its
			// previous position left.
			if (isEditMode) {
				if (pickedItemList.contains(position)) {
					holder.picker.setVisibility(View.VISIBLE);
				} else {
					holder.picker.setVisibility(View.GONE);
				}
			} else {
				holder.picker.setVisibility(View.GONE);
			}

			MediaMainActivity.FileInfo info = (MediaMainActivity.FileInfo) getItem(position);
			java.util.Calendar c = java.util.Calendar.getInstance();
			c.setTimeInMillis(info.lastModified);
			// Labels show date and time with hyphens between the time fields too, e.g. 2019-01-02
			// 14-05-09.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
			String modified_date = dateFormat.format(c.getTime());
			holder.name.setText(modified_date);
			myLoader.loadBitmap(info.path, holder.snap, type);
			return convertView;
		}
	}

	/**
	 * Deletes the files at the picked positions, read from mediaList through the adapter, and
	 * ignores each delete result; mediaList is left as is, so the caller must reload it.
	 */
	void deleteFiles() {
		for (int i = 0; i < pickedItemList.size(); i++) {
			int index = pickedItemList.get(i);
			MediaMainActivity.FileInfo info = (MediaMainActivity.FileInfo) adapter.getItem(index);
			String path = info.path;
			Utils.log(path);
			File f = new File(path);
			f.delete();
		}
	}

	void shareFiles() {
		ArrayList<Uri> uris = new ArrayList<>();
		for (int i = 0; i < pickedItemList.size(); i++) {
			String path = ((MediaMainActivity.FileInfo)adapter.getItem(pickedItemList.get(i))).path;
			File file = new File(path);
			Uri u;
			if (Build.VERSION.SDK_INT >= 24) {
				u = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".FileProvider", file);
			} else {
				u = Uri.fromFile(file);
			}
			uris.add(u);
		}

		// One Uri goes out as ACTION_SEND with a single stream extra; two or more go as
		// ACTION_SEND_MULTIPLE carrying the whole list.
		boolean multiple = uris.size() > 1;
		Intent intent = new Intent(multiple ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);

		// The MIME type follows type, so one share never mixes images and videos.
		if (type == 1) {
			intent.setType("image/*");
		} else if (type == 2) {
			intent.setType("video/*");
		}

		if (multiple) {
			intent.putExtra(Intent.EXTRA_STREAM, uris);
		} else {
			intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
		}
		startActivity(Intent.createChooser(intent, getString(R.string.choose_share_app)));
	}

	/**
	 * callOnClick needs API 15; in edit mode Back leaves edit mode through the edit button's
	 * handler instead of closing the screen.
	 */
	@TargetApi(15)
	@Override
	public void onBackPressed() {
		if (isEditMode)
			mEdit.callOnClick();
		else
			super.onBackPressed();
	}

	public class FileComparator implements Comparator<MediaMainActivity.FileInfo> {
		public int compare(MediaMainActivity.FileInfo file1, MediaMainActivity.FileInfo file2) {
			// Newer files sort first: an older file1 gives 1, and equal times give 0.
			return Long.compare(file2.lastModified, file1.lastModified);
		}
	}

	public class MyFileFilter implements FileFilter {
		public boolean accept(File file) {
			// Lowercasing first lets names ending in .JPG or .MP4 match as well.
			String name = file.getName().toLowerCase();
			String suffix = "";
			if (type == 1)
				suffix = ".jpg";
			else if (type == 2)
				suffix = ".mp4";

			if (name.endsWith(suffix)) {
				// date of last modification, e.g. 2019-01-08
				long time = file.lastModified();
				java.util.Calendar c = java.util.Calendar.getInstance();
				c.setTimeInMillis(time);
				// Only the day is formatted, in the device's default time zone, so a file joins
				// the group of its local modification day.
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				String modified_date = dateFormat.format(c.getTime());
				// compare this date to the group name
				if (modified_date.startsWith(groupname)) {
					return true;
				}
			}
			return false;
		}
	}
	
	private void getMediaList() {
		File dir = new File(directory);
		// listFiles gives null when the folder is missing or unreadable; an empty array makes the
		// list come out empty.
		File[] files = dir.listFiles(new MyFileFilter());
		if (files == null)
			files = new File[0];
		mediaList.clear();
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			MediaMainActivity.FileInfo fileInfo = new MediaMainActivity.FileInfo();

			fileInfo.name = file.getName();
			fileInfo.path = file.getPath();
			fileInfo.lastModified = file.lastModified();

			mediaList.add(fileInfo);
		}
		// Sorted newest first, so grid positions, picks and the viewer's start position all refer
		// to this order.
		java.util.Collections.sort(mediaList, new FileComparator());
	}

	/**
	 * Builds the confirm dialog; the count in brackets is the number of picks, so three picks show
	 * (3).
	 */
	public void showDeleteDialog() {
		View dialogView=LayoutInflater.from(this).inflate(R.layout.dialog_delete_media, null);
		TextView tips = (TextView) dialogView.findViewById(R.id.tip);
		TextView cancel = (TextView) dialogView.findViewById(R.id.cancel);
		if (type == 1)
			tips.setText(getString(R.string.delete_selected_photo) + "(" + pickedItemList.size() + ")");
		else
			tips.setText(getString(R.string.delete_selected_video) + "(" + pickedItemList.size() + ")");

		// Confirm dismisses the dialog, deletes, reloads mediaList and redraws, then toggles edit
		// mode off, which also clears the stale picks.
		tips.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mDeleteDialog.dismiss();
				deleteFiles();
				getMediaList();
				adapter.notifyDataSetChanged();
				mEdit.callOnClick();
			}
		});
		// Cancel also leaves edit mode, so the picks are dropped rather than kept.
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mDeleteDialog.dismiss();
				mEdit.callOnClick();
			}
		});
		// The listeners read mDeleteDialog only when tapped, so assigning it after they are set is
		// enough.
		mDeleteDialog=Utils.getDialog(this, dialogView);
	}
}
