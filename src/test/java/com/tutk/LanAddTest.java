/*
 * Robolectric tests of adding a camera found by a LAN search. Two cameras are served on the
 * loopback address, one already stored as Door. The flow runs from the camera list through the
 * chooser into NewAddLanCameraActivity's steps, whose current view is read through
 * TestSupport.step. The helpers search, choose the unstored camera and submit a code. The tests
 * then check storing, going back, a late connection result, a wrong code and an empty search.
 */
package com.tutk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cc.aoni.ipc.p2picamera.R;

import com.tutk.P2PCam264.DatabaseManager;
import com.tutk.Ui.MainActivity;
import com.tutk.Ui.Device.NewAddDeviceActivity;
import com.tutk.Ui.Device.NewAddLanCameraActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LanAddTest {

	/**
	 * ADDED is stored during setup; NEW is only reachable on the LAN until a test adds it.
	 */
	private static final String ADDED = "HKQ7ZB3N9XWD2MTF4RC1";
	private static final String NEW = "TGL5VW8PY6RJ3NKD9AE2";

	private ActivityController<MainActivity> main;

	@Before
	public void twoCamerasOnTheLanOneAdded() throws Exception {
		TestSupport.useDevices("camera.1.uid=" + ADDED, "camera.1.code=123456", "camera.1.ip=127.0.0.1",
				"camera.1.port=32761", "camera.2.uid=" + NEW, "camera.2.code=654321", "camera.2.ip=127.0.0.1",
				"camera.2.port=32762");
		TestSupport.storeCamera("Door", ADDED, "123456");
		main = Robolectric.buildActivity(MainActivity.class).setup();
		TestSupport.waitFor("the list", () -> ((ListView) main.get().findViewById(R.id.camera_list)).getCount() == 1);
	}

	/** From the camera list to step 1, the LAN search. */
	private NewAddLanCameraActivity search() {
		main.get().findViewById(R.id.add).performClick();
		NewAddDeviceActivity chooser = Robolectric
				.buildActivity(NewAddDeviceActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
		chooser.findViewById(R.id.add_lan).performClick();
		NewAddLanCameraActivity lan = Robolectric
				.buildActivity(NewAddLanCameraActivity.class, shadowOf(chooser).getNextStartedActivity()).setup().get();
		// Next on the first step starts the search; its results arrive later, and chooseNewCamera
		// waits for them.
		TestSupport.step(lan).findViewById(R.id.next).performClick();
		return lan;
	}

	/** Step 1 lists both cameras, the added one grey; the new one is chosen and its form opens. */
	private View chooseNewCamera(final NewAddLanCameraActivity lan) throws Exception {
		TestSupport.waitFor("search results",
				() -> TestSupport.step(lan).findViewById(R.id.devicelist).getVisibility() == View.VISIBLE);
		// Laying the activity out creates the list rows, so getChildAt below returns views.
		TestSupport.layout(lan);
		ListView found = (ListView) TestSupport.step(lan).findViewById(R.id.lanlist);
		assertEquals(2, found.getCount());
		TextView added = (TextView) found.getChildAt(0);
		assertEquals(ADDED, added.getText().toString());
		// A camera that is already stored is drawn in the gray color.
		assertEquals(lan.getResources().getColor(R.color.gray), added.getCurrentTextColor());

		// the added camera can't be chosen
		found.performItemClick(added, 0, 0);
		TestSupport.step(lan).findViewById(R.id.next).performClick();
		// The list is still there, so next did not leave the search step while the stored camera
		// was selected.
		assertNotNull(TestSupport.step(lan).findViewById(R.id.lanlist));

		found.performItemClick(found.getChildAt(1), 1, 0);
		TestSupport.step(lan).findViewById(R.id.next).performClick();
		View form = TestSupport.step(lan);
		assertEquals(NEW, ((EditText) form.findViewById(R.id.uid)).getText().toString());
		// The default nickname is the UID's last six characters: KD9AE2 from TGL5VW8PY6RJ3NKD9AE2.
		assertEquals("KD9AE2", ((EditText) form.findViewById(R.id.nickname)).getText().toString());
		return form;
	}

	/**
	 * Enters the code, submits, and waits until the step holding resultView appears. The tests
	 * pass R.id.complete for a stored camera and R.id.cancel for a failed connection.
	 */
	private static void connect(final NewAddLanCameraActivity lan, View form, String code, final int resultView)
			throws Exception {
		((EditText) form.findViewById(R.id.pwd)).setText(code);
		form.findViewById(R.id.next).performClick();
		TestSupport.waitFor("the result step", () -> TestSupport.step(lan).findViewById(resultView) != null);
	}

	@Test
	public void searchToStoredCamera() throws Exception {
		final NewAddLanCameraActivity lan = search();
		connect(lan, chooseNewCamera(lan), "654321", R.id.complete);
		// A successful connection stores the camera under the localmode key with its default
		// nickname.
		assertEquals("KD9AE2", new DatabaseManager(lan).getDeviceNickNameByUID(NEW, "localmode"));

		// 3 → 5 → 8; retry there goes back two steps, to 3
		TestSupport.step(lan).findViewById(R.id.next).performClick();
		TestSupport.step(lan).findViewById(R.id.next).performClick();
		assertNotNull(TestSupport.step(lan).findViewById(R.id.retry));
		TestSupport.step(lan).findViewById(R.id.retry).performClick();

		// Complete finishes the flow with RESULT_OK and NEW under dev_uid. MainActivity's pause
		// and resume then reload its list to two cameras.
		TestSupport.step(lan).findViewById(R.id.complete).performClick();
		assertTrue(lan.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(lan).getResultCode());
		assertEquals(NEW, shadowOf(lan).getResultIntent().getStringExtra("dev_uid"));

		main.pause().resume();
		TestSupport.waitFor("the new camera listed",
				() -> ((ListView) main.get().findViewById(R.id.camera_list)).getCount() == 2);
	}

	@Test
	public void backFromTheStoredStepAndNextAgainStoresNothing() throws Exception {
		NewAddLanCameraActivity lan = search();
		connect(lan, chooseNewCamera(lan), "654321", R.id.complete);
		// Back from the complete step returns to the form. Submitting again with another nickname
		// is refused as a duplicate, and the device table still holds one row for NEW.
		lan.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		View form = TestSupport.step(lan);
		((EditText) form.findViewById(R.id.nickname)).setText("Garage");
		form.findViewById(R.id.next).performClick();
		assertEquals("This camera is already in the list",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(1, DatabaseUtils.queryNumEntries(new DatabaseManager(lan).getReadableDatabase(), "device",
				"dev_uid = ?", new String[] { NEW }));
	}

	@Test
	public void backFromTheFormWhileItConnectsEndsNothingLater() throws Exception {
		NewAddLanCameraActivity lan = search();
		View form = chooseNewCamera(lan);
		((EditText) form.findViewById(R.id.pwd)).setText("654321");
		form.findViewById(R.id.next).performClick();
		// Back is pressed while the connection is still running. executePendingTransactions
		// applies the fragment change at once, and ten seconds of main-looper time let any delayed
		// result arrive; the flow must still be on the search list.
		lan.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		lan.getFragmentManager().executePendingTransactions();
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		assertNotNull(TestSupport.step(lan).findViewById(R.id.lanlist));
	}

	@Test
	public void wrongCodeEndsOnTheFailureStep() throws Exception {
		NewAddLanCameraActivity lan = search();
		// A wrong code ends on the step with a cancel control and stores nothing, so the nickname
		// lookup returns null.
		connect(lan, chooseNewCamera(lan), "000000", R.id.cancel);
		assertEquals(null, new DatabaseManager(lan).getDeviceNickNameByUID(NEW, "localmode"));

		// retry returns to the form
		TestSupport.step(lan).findViewById(R.id.retry).performClick();
		assertEquals(NEW, ((EditText) TestSupport.step(lan).findViewById(R.id.uid)).getText().toString());
	}

	@Test
	public void noCameraFoundShowsNoResultAndRetrySearchesAgain() throws Exception {
		// With no devices set, the search finds nothing.
		TestSupport.useDevices();
		final NewAddLanCameraActivity lan = search();
		TestSupport.waitFor("no result",
				() -> TestSupport.step(lan).findViewById(R.id.noresultview).getVisibility() == View.VISIBLE);

		// The device set is changed before retry so the new search finds one camera. The search
		// view is visible at once, before any results arrive.
		TestSupport.useDevices("camera.1.uid=" + NEW, "camera.1.code=654321");
		TestSupport.step(lan).findViewById(R.id.retry).performClick();
		assertEquals(View.VISIBLE, TestSupport.step(lan).findViewById(R.id.searchview).getVisibility());
		TestSupport.waitFor("the camera found",
				() -> ((ListView) TestSupport.step(lan).findViewById(R.id.lanlist)).getCount() == 1);
	}
}
