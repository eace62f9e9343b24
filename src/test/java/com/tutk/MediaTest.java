/*
 * Creates a camera named "Door" plus dated snapshot and video files on disk, then drives the media
 * screens over them: the day list, the per-day grid of photos (type 1) or videos (type 2), and the
 * full-screen gallery. The @Before method sets up the files that every test relies on. Today has
 * three photos, newest to oldest b, c and a. Yesterday has one photo. There is also a text file
 * that no screen counts, and two videos. Tests name files by grid position in that newest-first
 * order, so changing a timestamp changes which file each position means.
 */
package com.tutk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.aoni.ipc.p2picamera.R;

import com.tutk.Ui.MainActivity;
import com.tutk.Ui.Media.MediaGroupActivity;
import com.tutk.Ui.Media.MediaMainActivity;
import com.tutk.Ui.Photo.GalleryViewerActivity;
import com.tutk.Ui.Toolkit.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {

	private static final String UID = "HKQ7ZB3N9XWD2MTF4RC1";
	/**
	 * One day in milliseconds, 86,400,000. It is used both to round the clock down to a day and to
	 * step back exactly one day.
	 */
	private static final long DAY = 24 * 3600 * 1000L;

	private long today;
	private String todayName;
	private String yesterdayName;
	private File photos;

	/**
	 * Makes the directory if needed, creates an empty file and sets its last-modified time, which
	 * is the time the screens group and order the files by.
	 */
	private static File file(File dir, String name, long modified) throws Exception {
		dir.mkdirs();
		File file = new File(dir, name);
		new FileOutputStream(file).close();
		file.setLastModified(modified);
		return file;
	}

	@Before
	public void threePhotosTodayOneYesterdayTwoVideos() throws Exception {
		TestSupport.storeCamera("Door", UID, "123456");
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits until the main list shows the stored camera, so it is loaded before the media
		// screens, whose rows show its name.
		TestSupport.waitFor("the list", () -> ((ListView) main.findViewById(R.id.camera_list)).getCount() == 1);

		// Rounds the current time down to a day boundary of the epoch and adds 12 hours, so today
		// falls at UTC noon and offsets of a few seconds never cross midnight.
		today = (System.currentTimeMillis() / DAY) * DAY + 12 * 3600 * 1000L;
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		todayName = day.format(today);
		yesterdayName = day.format(today - DAY);
		photos = new File(Utils.getSystemPath() + "/Snapshot/" + UID);
		// a.jpg is the only real image: after it is created it is overwritten with a 64×48 JPEG,
		// and its time is set again because writing the bytes moves the last-modified time.
		File photo = file(photos, "a.jpg", today - 3000);
		FileOutputStream jpeg = new FileOutputStream(photo);
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		jpeg.close();
		photo.setLastModified(today - 3000);
		file(photos, "b.JPG", today - 1000);
		file(photos, "c.jpg", today - 2000);
		file(photos, "old.jpg", today - DAY);
		// notes.txt has today's time but is not an image, so today's photo count stays at 3.
		file(photos, "notes.txt", today);
		File videos = new File(Utils.getSystemPath() + "/Snapvideo/" + UID);
		file(videos, "v1.mp4", today - 5000);
		file(videos, "v2.mp4", today - 4000);
	}

	/**
	 * Opens today's group of the given type and lays it out, so the grid has child views to click.
	 */
	private MediaGroupActivity openGroup(int type) {
		Intent intent = new Intent().putExtra("name", todayName).putExtra("uid", UID).putExtra("type", type);
		MediaGroupActivity group = Robolectric.buildActivity(MediaGroupActivity.class, intent).setup().get();
		TestSupport.layout(group);
		return group;
	}

	@Test
	public void mediaScreenGroupsTheFilesByDay() {
		MediaMainActivity media = Robolectric.buildActivity(MediaMainActivity.class).setup().get();
		TestSupport.layout(media);
		ListView rows = (ListView) media.findViewById(R.id.media_list);
		// Three rows in this order: today's photos, yesterday's photo, today's videos.
		assertEquals(3, rows.getCount());
		String[][] expected = { { todayName, "Photos: 3" }, { yesterdayName, "Photos: 1" }, { todayName, "Videos: 2" } };
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i][0], ((TextView) rows.getChildAt(i).findViewById(R.id.time)).getText().toString());
			assertEquals(expected[i][1], ((TextView) rows.getChildAt(i).findViewById(R.id.count)).getText().toString());
			assertEquals("Door", ((TextView) rows.getChildAt(i).findViewById(R.id.name)).getText().toString());
		}

		// Clicking the video row must start the group screen with today's date, the UID and type
		// 2.
		rows.performItemClick(rows.getChildAt(2), 2, 0);
		Intent group = shadowOf(media).getNextStartedActivity();
		assertEquals(MediaGroupActivity.class.getName(), group.getComponent().getClassName());
		assertEquals(todayName, group.getStringExtra("name"));
		assertEquals(UID, group.getStringExtra("uid"));
		assertEquals(2, group.getIntExtra("type", 0));
	}

	@Test
	public void groupListsNewestFirstAndDeletesAndSharesPickedFiles() throws Exception {
		MediaGroupActivity group = openGroup(1);
		final GridView grid = (GridView) group.findViewById(R.id.gridview);
		// The grid is newest first: position 0 is b.JPG (today − 1000 ms), 1 is c.jpg and 2 is
		// a.jpg (today − 3000 ms), so the upper-case extension counts too.
		assertEquals(3, grid.getCount());
		// Waits for the thumbnail of a.jpg, the one real JPEG, to load at its width of 64.
		TestSupport.waitFor("the thumbnail",
				() -> ((ImageView) grid.getChildAt(2).findViewById(R.id.snap)).getDrawable().getIntrinsicWidth() == 64);
		SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
		assertEquals(time.format(today - 1000), ((TextView) grid.getChildAt(0).findViewById(R.id.name)).getText().toString());
		assertEquals(time.format(today - 3000), ((TextView) grid.getChildAt(2).findViewById(R.id.name)).getText().toString());

		group.findViewById(R.id.id_edit).performClick();
		assertEquals(View.VISIBLE, group.findViewById(R.id.editbar).getVisibility());
		// In edit mode a click picks a file; positions 0 and 2 pick b.JPG and a.jpg, leaving only
		// c.jpg after the delete.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		grid.performItemClick(grid.getChildAt(2), 2, 0);
		group.findViewById(R.id.del).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.tip).performClick();
		assertFalse(new File(photos, "b.JPG").exists());
		assertFalse(new File(photos, "a.jpg").exists());
		assertTrue(new File(photos, "c.jpg").exists());
		assertEquals(1, grid.getCount());
		assertEquals(View.GONE, group.findViewById(R.id.editbar).getVisibility());

		group = openGroup(2);
		group.findViewById(R.id.id_edit).performClick();
		group.findViewById(R.id.all).performClick();
		// With all picked, share starts a chooser wrapping ACTION_SEND_MULTIPLE with two content
		// URIs from the app's FileProvider.
		group.findViewById(R.id.share).performClick();
		Intent chooser = shadowOf(group).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
		ArrayList<Uri> shared = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(2, shared.size());
		assertEquals("content", shared.get(0).getScheme());
		assertEquals("cc.aoni.ipc.p2picamera.FileProvider", shared.get(0).getAuthority());

		// a video opens in the player through the FileProvider
		group.findViewById(R.id.id_edit).performClick();
		// Position 0 is v2.mp4, at today − 4000 ms the newer video, which is why the played URI
		// must end with its name.
		GridView videos = (GridView) group.findViewById(R.id.gridview);
		videos.performItemClick(videos.getChildAt(0), 0, 0);
		Intent play = shadowOf(group).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertTrue(play.getData().toString(), play.getData().toString().endsWith("v2.mp4"));
		assertEquals("content", play.getData().getScheme());
	}

	@Test
	public void picksStayOnTheirFilesWhenTheGroupReloads() throws Exception {
		Intent intent = new Intent().putExtra("name", todayName).putExtra("uid", UID).putExtra("type", 1);
		ActivityController<MediaGroupActivity> controller = Robolectric.buildActivity(MediaGroupActivity.class, intent).setup();
		MediaGroupActivity group = controller.get();
		TestSupport.layout(group);
		GridView grid = (GridView) group.findViewById(R.id.gridview);
		group.findViewById(R.id.id_edit).performClick();
		// Picks position 1, c.jpg.
		grid.performItemClick(grid.getChildAt(1), 1, 0);

		// while another screen is in front, a burst of 200 newer photos over three tenths of a second
		controller.pause();
		// Each burst file gets today − 900, − 800 or − 700 ms by i % 3, all newer than b.JPG at
		// today − 1000. After the reload all 200 sort ahead of c.jpg, moving it from position 1 to
		// 201.
		for (int i = 0; i < 200; i++) {
			file(photos, "burst" + i + ".jpg", today - 900 + (i % 3) * 100);
		}
		controller.resume();
		// 200 burst files plus b, c and a; old.jpg belongs to yesterday's group.
		assertEquals(203, grid.getCount());
		group.findViewById(R.id.del).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tip).performClick();
		// The delete must remove c.jpg, the file picked before the reload, not whatever now sits
		// at position 1; 202 remain.
		assertFalse(new File(photos, "c.jpg").exists());
		assertEquals(202, grid.getCount());
	}

	/**
	 * Sends a down and, 50 ms later, an up at (10, 10) in the view, then drains the main looper so
	 * click handling posted by the view is done before the caller asserts.
	 */
	private static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Presses delete, confirms with the positive button of the newest alert dialog and drains the
	 * main looper before the caller checks the result.
	 */
	private static void deleteShownPhoto(GalleryViewerActivity gallery) {
		gallery.findViewById(R.id.del).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Opens today's photo group and, outside edit mode, clicks the item at position. It then
	 * builds the gallery from the intent that the click started.
	 */
	private GalleryViewerActivity openGallery(int position) {
		MediaGroupActivity group = openGroup(1);
		GridView grid = (GridView) group.findViewById(R.id.gridview);
		grid.performItemClick(grid.getChildAt(position), position, 0);
		Intent open = shadowOf(group).getNextStartedActivity();
		GalleryViewerActivity gallery = Robolectric.buildActivity(GalleryViewerActivity.class, open).setup().get();
		TestSupport.layout(gallery);
		return gallery;
	}

	/** Two fingers on a vertical line through x 240, centred on y 400, this far apart. */
	private static void pinch(ViewGroup parent, int action, float span) {
		MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		for (int i = 0; i < 2; i++) {
			ids[i].id = i;
			at[i].x = 240;
			// Finger 0 sits span/2 above y 400 and finger 1 span/2 below: a span of 200 places
			// them at y 300 and 500.
			at[i].y = 400 + (i == 0 ? -span : span) / 2;
		}
		long now = SystemClock.uptimeMillis();
		parent.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void galleryZoomFollowsThePinch() {
		View zoom = openGallery(0).findViewById(R.id.zoom_image_view);
		ViewGroup page = (ViewGroup) zoom.getParent();
		long now = SystemClock.uptimeMillis();
		// The first finger goes down at (240, 300), where pinch with span 200 puts pointer 0, so
		// the next event only adds the second finger.
		page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 240, 300, 0));
		// Pointer index 1 shifted into the action marks the second finger going down, at y 500.
		pinch(page, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200);
		for (float span : new float[] { 240, 320, 400, 480 }) {
			pinch(page, MotionEvent.ACTION_MOVE, span);
		}
		// Widening the span from 200 to 480 is expected to leave the image at scale 2.
		assertEquals(2f, zoom.getScaleX(), 0.01f);
		for (float span : new float[] { 400, 320, 240 }) {
			pinch(page, MotionEvent.ACTION_MOVE, span);
		}
		// Narrowing back to a span of 240 is expected to return the scale to 1.
		assertEquals(1f, zoom.getScaleX(), 0.01f);
	}

	@Test
	public void galleryPagesTogglesBarsAndClosesAfterTheLastDelete() {
		// Position 1 is c.jpg, so the title reads 2/3.
		GalleryViewerActivity gallery = openGallery(1);
		TextView title = (TextView) gallery.findViewById(R.id.main_title);
		assertEquals("2/3", title.getText().toString());

		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) gallery.findViewById(R.id.viewPager);
		// Page 3 is a.jpg, the oldest of today's photos.
		pager.setCurrentItem(2);
		assertEquals("3/3", title.getText().toString());

		// One tap hides the title and bottom bars as INVISIBLE; a second tap shows the title bar
		// again.
		tap(gallery.findViewById(R.id.zoom_image_view));
		assertEquals(View.INVISIBLE, gallery.findViewById(R.id.titleLL).getVisibility());
		assertEquals(View.INVISIBLE, gallery.findViewById(R.id.BottomLL).getVisibility());
		tap(gallery.findViewById(R.id.zoom_image_view));
		assertEquals(View.VISIBLE, gallery.findViewById(R.id.titleLL).getVisibility());

		// The first delete removes a.jpg from the last page and leaves 2/2. The gallery stays open
		// until the third delete removes its last photo.
		deleteShownPhoto(gallery);
		assertFalse(new File(photos, "a.jpg").exists());
		assertEquals("2/2", title.getText().toString());
		deleteShownPhoto(gallery);
		assertFalse(gallery.isFinishing());
		deleteShownPhoto(gallery);
		assertTrue(gallery.isFinishing());
		// No a, b or c file remains; old.jpg and notes.txt do not match the filter.
		assertEquals(0, photos.list((dir, name) -> name.startsWith("a") || name.startsWith("b") || name.startsWith("c")).length);
	}
}
