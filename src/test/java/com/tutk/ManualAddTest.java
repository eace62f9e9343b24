/*
 * Robolectric tests of adding a camera by hand, from MainActivity's add control through
 * NewAddDeviceActivity to NewAddManualCameraActivity, whose form takes a UID and a security code.
 * They check that valid input is stored and listed, and that each invalid input gets its own alert
 * and stores nothing. They also check that the barcode button asks for the camera permission, runs
 * MipcaActivityCapture, and fills the UID field from a code decoded from a generated preview
 * frame.
 */
package com.tutk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cc.aoni.ipc.p2picamera.R;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tutk.P2PCam264.DatabaseManager;
import com.tutk.System.AoNiApplication;
import com.tutk.Ui.MainActivity;
import com.tutk.Ui.Device.NewAddDeviceActivity;
import com.tutk.Ui.Device.NewAddManualCameraActivity;
import com.tutk.Ui.Scan.MipcaActivityCapture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ManualAddTest {

	private static final String UID = "HKQ7ZB3N9XWD2MTF4RC1";

	/**
	 * Counts all rows of the device table through a new DatabaseManager on the application
	 * context.
	 */
	private static int storedRows() {
		return (int) android.database.DatabaseUtils.queryNumEntries(
				new DatabaseManager(AoNiApplication.getInstance()).getReadableDatabase(), "device");
	}

	/** From the camera list's add control to the form of the add-by-hand flow. */
	private static NewAddManualCameraActivity openForm(MainActivity main) {
		main.findViewById(R.id.add).performClick();
		Intent chooserIntent = shadowOf(main).getNextStartedActivity();
		NewAddDeviceActivity chooser = Robolectric.buildActivity(NewAddDeviceActivity.class, chooserIntent).setup().get();
		chooser.findViewById(R.id.add_manual).performClick();
		// Choosing the manual flow finishes the chooser as it starts the form.
		assertTrue(chooser.isFinishing());
		Intent formIntent = shadowOf(chooser).getNextStartedActivity();
		return Robolectric.buildActivity(NewAddManualCameraActivity.class, formIntent).setup().get();
	}

	private static void submit(Activity form, String uid, String code) {
		((EditText) form.findViewById(R.id.uid)).setText(uid);
		((EditText) form.findViewById(R.id.pwd)).setText(code);
		form.findViewById(R.id.next).performClick();
	}

	/**
	 * Pausing and resuming MainActivity makes it reload its list. The wait covers a load that
	 * finishes later, and measure plus layout create the rows that getChildAt returns.
	 */
	private static ListView listShown(ActivityController<MainActivity> main, final int count) throws Exception {
		main.pause().resume();
		final ListView list = (ListView) main.get().findViewById(R.id.camera_list);
		TestSupport.waitFor(count + " cameras", () -> list.getAdapter().getCount() == count);
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		return list;
	}

	@Test
	public void goodInputIsStoredAndListed() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();

		NewAddManualCameraActivity form = openForm(main.get());
		submit(form, UID, "123456");
		// A valid entry finishes the form with RESULT_OK and shows a toast. The camera is stored
		// with the UID's last six characters, TF4RC1, as its nickname.
		assertTrue(form.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		assertEquals("Camera added", ShadowToast.getTextOfLatestToast());
		assertEquals("TF4RC1", new DatabaseManager(form).getDeviceNickNameByUID(UID, "localmode"));

		ListView list = listShown(main, 1);
		assertEquals("TF4RC1", ((TextView) list.getChildAt(0).findViewById(R.id.nickname)).getText().toString());
		assertEquals(UID, ((TextView) list.getChildAt(0).findViewById(R.id.uid)).getText().toString());

		submit(openForm(main.get()), "TGL5VW8PY6RJ3NKD9AE2", "654321");
		list = listShown(main, 2);
		// The second camera is listed after the first, at position 1, with nickname KD9AE2.
		assertEquals("KD9AE2", ((TextView) list.getChildAt(1).findViewById(R.id.nickname)).getText().toString());
	}

	@Test
	public void eachCheckShowsItsAlertAndStoresNothing() throws Exception {
		// Two cameras are stored first: one whose nickname equals the default nickname UID would
		// get, and one holding the UID used in the duplicate case.
		TestSupport.storeCamera("TF4RC1", "OTHER000000000TF4RC1", "1");
		TestSupport.storeCamera("Garden", "TGL5VW8PY6RJ3NKD9AE2", "1");
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		listShown(main, 2);
		NewAddManualCameraActivity form = openForm(main.get());

		// Each row is a UID, a code and the expected alert. UID itself is not stored, but its last
		// six characters, TF4RC1, match a stored nickname, so the name check fires. A code of one
		// space counts as no code.
		String[][] cases = {
				{ "", "1", "Please enter the UID" },
				{ "SHORT123", "1", "The UID must be 20 characters long" },
				{ UID, "1", "A camera with this name is already in the list" },
				{ "ABCDEFGHIJKLMN@#$%^&", "1", "The name must not contain special symbols" },
				{ "ABCDEFGHIJKLMNOPQRST", " ", "Please enter the security code" },
				{ "TGL5VW8PY6RJ3NKD9AE2", "1", "This camera is already in the list" }, };
		for (String[] input : cases) {
			submit(form, input[0], input[1]);
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			// The UID is the assertion's message, so a failure names its case. Dismissing the
			// alert keeps the next case's alert the latest one.
			assertEquals(input[0], input[2], shadowOf(alert).getMessage().toString());
			alert.dismiss();
		}
		// After all six alerts nothing has been stored and the form is still open.
		assertEquals(2, storedRows());
		assertTrue(!form.isFinishing());

		// cancel goes back to the choice of flows, whose back closes it
		form.findViewById(R.id.cancel).performClick();
		Intent choice = shadowOf(form).getNextStartedActivity();
		assertEquals(NewAddDeviceActivity.class.getName(), choice.getComponent().getClassName());
		NewAddDeviceActivity chooser = Robolectric.buildActivity(NewAddDeviceActivity.class, choice).setup().get();
		// Both down and up are sent, making a full back press through dispatchKeyEvent. The
		// chooser then finishes without starting anything.
		chooser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		chooser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(chooser.isFinishing());
		assertEquals(null, shadowOf(chooser).getNextStartedActivity());
	}

	@Test
	public void scannedQrCodeFillsTheUid() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		NewAddManualCameraActivity form = openForm(main);
		EditText uid = (EditText) form.findViewById(R.id.uid);
		uid.setText("typed");

		form.findViewById(R.id.barcode).performClick();
		// The barcode button first asks for the camera permission.
		String[] asked = shadowOf(form).getLastRequestedPermission().requestedPermissions;
		assertEquals(Manifest.permission.CAMERA, asked[0]);
		// a request cut short answers with empty arrays: no scanner, the request is the last start
		form.onRequestPermissionsResult(10000, new String[0], new int[0]);
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(form).getNextStartedActivity().getAction());
		// After the shadow grants the permission and request 10000 is answered with
		// PERMISSION_GRANTED, the form starts MipcaActivityCapture.
		shadowOf(form.getApplication()).grantPermissions(asked);
		form.onRequestPermissionsResult(10000, asked, new int[] { PackageManager.PERMISSION_GRANTED });
		Intent scan = shadowOf(form).getNextStartedActivity();
		assertEquals(MipcaActivityCapture.class.getName(), scan.getComponent().getClassName());

		// back from the scanner: the field stays
		shadowOf(form).receiveResult(scan, Activity.RESULT_CANCELED, null);
		// Idling the main looper for one second lets any posted handling of the result run before
		// the field is read.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("typed", uid.getText().toString());

		ActivityController<MipcaActivityCapture> scanner = Robolectric.buildActivity(MipcaActivityCapture.class, scan).setup();
		MipcaActivityCapture capture = scanner.get();
		ShadowSurfaceView.FakeSurfaceHolder surface = shadowOf((SurfaceView) capture.findViewById(R.id.preview_view))
				.getFakeSurfaceHolder();
		// surfaceCreated is called on every registered callback, the activity among them, so the
		// activity holds the surface before the pause.
		for (SurfaceHolder.Callback callback : surface.getCallbacks()) {
			callback.surfaceCreated(surface);
		}
		// a pause that keeps the surface, as under a dialog: the new camera previews on it
		scanner.pause().resume();
		// mCamera is private, so reflection reads the Camera opened by the resume.
		Camera camera = ReflectionHelpers.getField(capture, "mCamera");
		assertTrue(shadowOf(camera).isPreviewing());
		Camera.Size size = camera.getParameters().getPreviewSize();
		// A preview frame is w*h luminance bytes followed by half as many chroma bytes, hence
		// w*h*3/2. Filled with 128 it is flat gray with no code, so the scanner stays open.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		java.util.Arrays.fill(frame, (byte) 128);
		shadowOf(camera).invokePreviewCallback(frame);
		assertTrue(!capture.isFinishing());

		// A QR code of UID, scaled to h by h pixels, is drawn into the luminance plane and centred
		// across the width. For a 640 by 480 preview, left is (640-480)/2 = 80, so columns 80 to
		// 559 carry the code with dark pixels as 0 and the rest 255. The chroma bytes stay at 128.
		BitMatrix code = new QRCodeWriter().encode(UID, BarcodeFormat.QR_CODE, size.height, size.height);
		int left = (size.width - size.height) / 2;
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				boolean dark = x >= left && x < left + size.height && code.get(x - left, y);
				frame[y * size.width + x] = (byte) (dark ? 0 : 255);
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		// The frame with the code finishes the scanner with RESULT_OK. Its result intent, handed
		// back to the form, replaces the typed text with UID.
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());

		shadowOf(form).receiveResult(scan, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(UID, uid.getText().toString());
	}
}
