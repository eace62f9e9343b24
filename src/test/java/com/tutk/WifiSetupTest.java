/*
 * Drives the add flow for a Wi-Fi camera from the camera list: a chooser screen, then
 * NewAddWifiCameraActivity, whose steps are fragments in R.id.main. The @Before method writes a
 * devices file for one camera and builds the main screen. openStep2 sets the phone's scan results
 * and clicks through to step 2, and join puts the phone on the "wificamera" access point. The
 * tests then check the networks the camera reports, the settings sent, whether the camera is
 * stored, the case with no camera access point, and how step 2 reads a network list.
 */
package com.tutk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cc.aoni.ipc.p2picamera.R;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.P2PCam264.DatabaseManager;
import com.tutk.Ui.MainActivity;
import com.tutk.Ui.Device.NewAddDeviceActivity;
import com.tutk.Ui.Device.NewAddWifiCameraActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.WifiScanResultBuilder;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WifiSetupTest {

	/**
	 * UID of the one camera in the devices file.
	 */
	private static final String UID = "TGL5VW8PY6RJ3NKD9AE2";

	/**
	 * Kept as a controller so a test can pause and resume the main screen to make it reload.
	 */
	private ActivityController<MainActivity> main;

	@Before
	public void oneNewCameraOnItsAccessPoint() throws Exception {
		// Gives the camera's UID, code, address and port and two networks, Café and GuestOpen; the
		// string holds a backslash-u escape that the test expects back as é.
		TestSupport.useDevices("camera.1.uid=" + UID, "camera.1.code=888888", "camera.1.ip=127.0.0.1",
				"camera.1.port=32761", "camera.1.wifi=Caf\\u00e9,1,4,90;GuestOpen,1,1,40");
		main = Robolectric.buildActivity(MainActivity.class).setup();
	}

	private static ScanResult accessPoint(String ssid) {
		// Wraps each SSID in double quotes and gives every access point the same BSSID.
		return new WifiScanResultBuilder().setSsid("\"" + ssid + "\"").setBssid("00:11:22:33:44:55").build();
	}

	/** From the camera list to step 2, with these access points in the phone's scan. */
	private NewAddWifiCameraActivity openStep2(ScanResult... seen) {
		main.get().findViewById(R.id.add).performClick();
		NewAddDeviceActivity chooser = Robolectric
				.buildActivity(NewAddDeviceActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
		chooser.findViewById(R.id.add_wifi).performClick();
		NewAddWifiCameraActivity wifi = Robolectric
				.buildActivity(NewAddWifiCameraActivity.class, shadowOf(chooser).getNextStartedActivity()).setup().get();
		// The scan is set on the activity's WifiManager before the two clicks on next, so both
		// steps run with these access points present.
		shadowOf((WifiManager) wifi.getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(seen));
		// Each click acts on the step shown at that moment; two clicks lead from step 1 to step 2.
		TestSupport.step(wifi).findViewById(R.id.next).performClick();
		TestSupport.step(wifi).findViewById(R.id.next).performClick();
		return wifi;
	}

	/** The phone joins the camera's access point. */
	private static void join(NewAddWifiCameraActivity wifi) {
		WifiInfo joined = ShadowWifiInfo.newInstance();
		// The phone reports "wificamera" as its current network.
		shadowOf(joined).setSSID("wificamera");
		shadowOf((WifiManager) wifi.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
				.setConnectionInfo(joined);
	}

	/** Step 2 then lists the networks the camera sees. */
	private static ListView networksOfTheCamera(final NewAddWifiCameraActivity wifi) throws Exception {
		join(wifi);
		// Step 2 shows its device view once it has the camera's networks; the layout after it
		// gives the list its rows.
		TestSupport.waitFor("the camera's networks",
				() -> TestSupport.step(wifi).findViewById(R.id.deviceview).getVisibility() == View.VISIBLE);
		TestSupport.layout(wifi);
		return (ListView) TestSupport.step(wifi).findViewById(R.id.wifilist);
	}

	@Test
	public void wholeFlowSendsTheSettingsAndStoresTheCamera() throws Exception {
		final NewAddWifiCameraActivity wifi = openStep2(accessPoint("HomeNet"), accessPoint("wificamera"));
		ListView networks = networksOfTheCamera(wifi);
		// The two networks from the devices file: Café shows the encrypt icon and GuestOpen does
		// not.
		assertEquals(2, networks.getCount());
		View home = networks.getChildAt(0);
		assertEquals("Café", ((TextView) home.findViewById(R.id.name)).getText().toString());
		assertEquals(View.VISIBLE, home.findViewById(R.id.encrypt).getVisibility());
		assertEquals(View.GONE, networks.getChildAt(1).findViewById(R.id.encrypt).getVisibility());

		// an encrypted network opens its password field
		networks.performItemClick(home, 0, 0);
		// The click rebuilds the row, so the view is laid out and the row fetched again before its
		// password field is checked.
		TestSupport.layout(wifi);
		home = networks.getChildAt(0);
		assertEquals(View.VISIBLE, home.findViewById(R.id.pwdview).getVisibility());
		((EditText) home.findViewById(R.id.pwd)).setText("secret99");
		home.findViewById(R.id.ok).performClick();

		View confirm = TestSupport.step(wifi);
		// Step 5 fills the nickname with the chosen network's name and the password with the one
		// just typed.
		assertEquals("Café", ((EditText) confirm.findViewById(R.id.nickname)).getText().toString());
		assertEquals("secret99", ((EditText) confirm.findViewById(R.id.pwd)).getText().toString());
		// the password corrected on step 5 is the one sent
		((EditText) confirm.findViewById(R.id.pwd)).setText("secret77");

		// Standard output is captured so the test can wait for the "set Wi-Fi" line. It is
		// restored in finally, even if the wait times out.
		PrintStream out = System.out;
		final ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			confirm.findViewById(R.id.next).performClick();
			TestSupport.waitFor("the camera's answer", () -> printed.toString().contains("set Wi-Fi"));
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString(), printed.toString().contains(
				"IOTC camera " + UID + ": set Wi-Fi ssid=Café mode=1 enctype=4"));
		assertEquals("secret77", wifi.getAP_pwd());

		// 25 seconds of looper time let the progress step enable its yes button.
		ShadowLooper.idleMainLooper(25, TimeUnit.SECONDS);
		View progress = TestSupport.step(wifi);
		assertTrue(progress.findViewById(R.id.btn_yes).isEnabled());
		progress.findViewById(R.id.btn_yes).performClick();
		AlertDialog ok = ShadowAlertDialog.getLatestAlertDialog();
		ok.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		assertTrue(wifi.isFinishing());
		// The camera is stored under the local account with the nickname KD9AE2, the last six
		// characters of its UID.
		assertEquals("KD9AE2", new DatabaseManager(wifi).getDeviceNickNameByUID(UID, "localmode"));
		// After a pause and resume, the main screen is expected to list the one camera.
		main.pause().resume();
		TestSupport.waitFor("the camera listed",
				() -> ((ListView) main.get().findViewById(R.id.camera_list)).getCount() == 1);
	}

	@Test
	public void leavingStep2WhileTheFoundCameraIsJoinedDoesNotCrash() throws Exception {
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		final Throwable[] crash = new Throwable[1];
		// Uncaught exceptions on any thread go to crash[0] instead of ending the run; the previous
		// handler is restored in finally.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
		try {
			NewAddWifiCameraActivity wifi = openStep2(accessPoint("wificamera"));
			join(wifi);
			ShadowLooper.idleMainLooper();
			ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
			// the search's answer, the one camera, is the next message; back is pressed just after it
			for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
				Thread.sleep(20);
			}
			assertTrue(!shadowOf(Looper.getMainLooper()).isIdle());
			// Runs only that one message, then presses back on the step before anything else
			// queued can run.
			shadowOf(Looper.getMainLooper()).runOneTask();
			TestSupport.step(wifi).findViewById(R.id.lefticon).performClick();
			ShadowLooper.idleMainLooper();
			// Gives other threads 2.5 s of real time to throw, which would land in crash[0].
			Thread.sleep(2500);
			assertEquals(null, crash[0]);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	@Test
	public void answeringNoOffersToSetUpAgainFromStep1() throws Exception {
		final NewAddWifiCameraActivity wifi = openStep2(accessPoint("wificamera"));
		ListView networks = networksOfTheCamera(wifi);
		// an open network goes straight to step 5, which hides the password
		networks.performItemClick(networks.getChildAt(1), 1, 0);
		// GuestOpen is open, so its click skips the password row and step 5 hides the password
		// field.
		View confirm = TestSupport.step(wifi);
		assertEquals("GuestOpen", ((EditText) confirm.findViewById(R.id.nickname)).getText().toString());
		assertEquals(View.GONE, confirm.findViewById(R.id.pwd).getVisibility());
		confirm.findViewById(R.id.next).performClick();

		ShadowLooper.idleMainLooper(25, TimeUnit.SECONDS);
		// After 25 seconds of looper time, answering no and then choosing reconfigure returns to
		// step 1, whose second child shows the step 1 tip.
		TestSupport.step(wifi).findViewById(R.id.btn_no).performClick();
		TestSupport.step(wifi).findViewById(R.id.reconfig).performClick();
		View step = TestSupport.step(wifi);
		assertEquals(wifi.getString(R.string.wifi_step1_tips), ((TextView) ((android.view.ViewGroup) step).getChildAt(1)).getText().toString());
		// Nothing is stored for the UID after a no.
		assertEquals(null, new DatabaseManager(wifi).getDeviceNickNameByUID(UID, "localmode"));
	}

	@Test
	public void noCameraAccessPointGoesBackToTheChoice() throws Exception {
		// With only HomeNet in the scan, step 2 finds no camera access point: it shows a toast,
		// finishes and starts the chooser again.
		NewAddWifiCameraActivity wifi = openStep2(accessPoint("HomeNet"));
		ShadowLooper.idleMainLooper();
		assertEquals(wifi.getString(R.string.string_wifi_no_result), ShadowToast.getTextOfLatestToast());
		assertTrue(wifi.isFinishing());
		assertEquals(NewAddDeviceActivity.class.getName(),
				shadowOf(wifi).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void wifiListKeepsOnlyTheNetworksTheAnswerHolds() throws Exception {
		NewAddWifiCameraActivity wifi = openStep2();
		// No scan results are needed here; newCamera gives the activity the camera that answers
		// are compared against.
		wifi.newCamera("KD9AE2", UID, "admin", "888888");
		ListView networks = (ListView) TestSupport.step(wifi).findViewById(R.id.wifilist);
		// The fragment now in R.id.main is step 2, and answers are fed straight to its listener
		// method.
		IRegisterIOTCListener step2 = (IRegisterIOTCListener) wifi.getFragmentManager().findFragmentById(R.id.main);

		// a count of 5 with room for two networks
		byte[] two = new byte[4 + 2 * 36 + 10];
		// Only the first byte of the four-byte count is set, to 5. The name A goes at offset 4 and
		// B at offset 40, 36 bytes later. The list then shows 2 networks, not the 5 the count
		// claims.
		two[0] = 5;
		System.arraycopy("A".getBytes(), 0, two, 4, 1);
		System.arraycopy("B".getBytes(), 0, two, 40, 1);
		step2.receiveIOCtrlData(wifi.camera, 0, 833, two);
		ShadowLooper.idleMainLooper();
		assertEquals(2, networks.getCount());

		// a count with no network after it
		step2.receiveIOCtrlData(wifi.camera, 0, 833, new byte[] { 1, 0, 0, 0 });
		ShadowLooper.idleMainLooper();
		// A count of 1 with no bytes after it empties the list rather than keeping the two earlier
		// names.
		assertEquals(0, networks.getCount());

		// another camera's answer is not taken
		Camera other = new com.tutk.P2PCam264.MyCamera("x", "y", "admin", "1");
		// The answer comes from a different Camera object, so it is ignored and the list stays
		// empty.
		step2.receiveIOCtrlData(other, 0, 833, two);
		ShadowLooper.idleMainLooper();
		assertEquals(0, networks.getCount());
	}
}
