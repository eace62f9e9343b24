/*
 * Checks start-up and the camera list. The splash must show a version, leave push off and open the
 * main screen after three seconds, whether permissions are granted or denied. The main screen must
 * list only cameras stored under the local account, or none at all.
 */
package com.tutk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ListView;
import android.widget.TextView;

import cc.aoni.ipc.p2picamera.R;

import cn.jpush.android.api.JPushInterface;

import com.tutk.System.AoNiApplication;
import com.tutk.Ui.MainActivity;
import com.tutk.Ui.Splash.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashShowsVersionAndOpensMainAfterThreeSeconds() {
		shadowOf(AoNiApplication.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO);
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();

		String version = ((TextView) splash.findViewById(R.id.splash)).getText().toString();
		// The version only has to contain 1.0, so a longer version string also passes.
		assertTrue(version, version.contains("1.0"));
		assertTrue(AoNiApplication.getInstance().getIsLocalMode());
		// no email stored: push is off
		assertTrue(JPushInterface.isPushStopped(splash));

		// At two seconds nothing has started; one more second brings the start of MainActivity,
		// and the splash finishes.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertNull(shadowOf(splash).getNextStartedActivity());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void deniedPermissionsStillOpenMain() {
		ActivityController<SplashScreenActivity> controller = Robolectric.buildActivity(SplashScreenActivity.class).setup();
		SplashScreenActivity splash = controller.get();
		String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
		// Without granted permissions, the splash asks for four.
		assertEquals(4, asked.length);

		int[] denied = new int[asked.length];
		// A plain new int array would read as granted, so every entry is set to PERMISSION_DENIED.
		java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
		splash.onRequestPermissionsResult(10000, asked, denied);
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void mainListsTheCamerasStoredUnderTheLocalAccount() throws Exception {
		TestSupport.storeCamera("Front door", "HKQ7ZB3N9XWD2MTF4RC1", "123456");
		TestSupport.storeCamera("Garden 花园", "TGL5VW8PY6RJ3NKD9AE2", "654321");
		// This third row is stored under the "admin" account rather than "localmode", which is why
		// the list expects only 2 cameras.
		new com.tutk.P2PCam264.DatabaseManager(AoNiApplication.getInstance()).addDevice("Server cam",
				"SRVR0000000000000001", "", "", "admin", "1", 3, 0);

		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView list = (ListView) main.findViewById(R.id.camera_list);
		TestSupport.waitFor("the list", () -> list.getAdapter().getCount() == 2);

		// measure(0, 0) passes two UNSPECIFIED specs, which is enough for the layout after it to
		// create both rows.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		assertEquals("Front door", ((TextView) list.getChildAt(0).findViewById(R.id.nickname)).getText().toString());
		assertEquals("HKQ7ZB3N9XWD2MTF4RC1", ((TextView) list.getChildAt(0).findViewById(R.id.uid)).getText().toString());
		assertEquals("Garden 花园", ((TextView) list.getChildAt(1).findViewById(R.id.nickname)).getText().toString());
		// The application's camera list holds the same two cameras in the same order, the second
		// with 654321 as its password.
		assertEquals("654321", AoNiApplication.getInstance().getMyCameraList().get(1).getPwd());
	}

	@Test
	public void mainShowsAnEmptyListWithoutCameras() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Gives any background load 200 ms of real time and then runs the looper, so a count of 0
		// means nothing was loaded, not that loading was still under way.
		Thread.sleep(200);
		ShadowLooper.idleMainLooper();
		assertEquals(0, ((ListView) main.findViewById(R.id.camera_list)).getAdapter().getCount());
	}
}
