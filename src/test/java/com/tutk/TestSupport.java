package com.tutk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import cc.aoni.ipc.p2picamera.R;

import com.tutk.P2PCam264.DatabaseManager;
import com.tutk.System.AoNiApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;

/** What the tests share: waiting on the app's threads, the camera stand-in's file, stored rows. */
public final class TestSupport {

	private TestSupport() {
	}

	/**
	 * Runs the main looper until done is true, its clock moving on as the real time that the app's
	 * threads sleep.
	 */
	public static void waitFor(String what, Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (done.call()) {
				return;
			}
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Lays the activity's views out on a phone-sized screen, so lists have their rows. */
	public static void layout(Activity activity) {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
	}

	/** The view of the step an add activity shows now. */
	public static View step(Activity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		return activity.getFragmentManager().findFragmentById(R.id.main).getView();
	}

	/** Points the camera stand-in at a devices file with these lines. */
	public static void useDevices(String... lines) throws IOException {
		File file = File.createTempFile("devices", ".properties");
		file.deleteOnExit();
		try (FileWriter writer = new FileWriter(file)) {
			for (String line : lines) {
				writer.write(line + "\n");
			}
		}
		System.setProperty("iotc.devices", file.getPath());
	}

	/** A camera row as the add flows store it, under the local account. */
	public static long storeCamera(String nickname, String uid, String code) {
		DatabaseManager manager = new DatabaseManager(AoNiApplication.getInstance());
		long id = manager.addDevice(nickname, uid, "", "", "localmode", code, 3, 0);
		manager.close();
		return id;
	}
}
