/*
 * Starts the splash screen, grants every permission it asks for and runs three seconds of the main
 * looper. It then builds whichever activity the splash started and prints the visible texts of
 * both screens to standard output. It asserts nothing; the printed screens are its output.
 */
package com.tutk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tutk.Ui.Splash.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Starts the app as its launcher does (README: the start command): the splash, the permissions
 * granted, its 3 s, then the screen the user sees, printed as the activity's name and the texts of its visible views.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		print(splash);
		// the user grants what the splash asks
		String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
		shadowOf(splash.getApplication()).grantPermissions(asked);
		// A new int array is all zeros, which equals PackageManager.PERMISSION_GRANTED, so every
		// requested permission is answered as granted.
		splash.onRequestPermissionsResult(10000, asked, new int[asked.length]);
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		// Waits half a second of real time before draining the looper, giving work from other
		// threads time to be queued.
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		print(screen);
	}

	private static void print(Activity activity) {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		StringBuilder screen = new StringBuilder("\n===== screen: " + activity.getClass().getName() + "\n");
		texts(root, screen);
		System.out.println(screen + "=====");
	}

	private static void texts(View view, StringBuilder screen) {
		// INVISIBLE and GONE views are skipped with their whole subtree, so only what a user could
		// see is printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// Line breaks inside a text become " / ", so each view prints on one line.
			screen.append("  ").append(((TextView) view).getText().toString().replace("\n", " / ")).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), screen);
			}
		}
	}
}
