/*
 * Checks the storage space screen: the four size strings passed as intent extras appear unchanged
 * in their TextViews, and the back key finishes the activity.
 */
package com.tutk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import cc.aoni.ipc.p2picamera.R;

import com.tutk.Ui.DropBox.DropboxSpaceInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DropboxSpaceTest {

	@Test
	public void showsTheFourSizesAndBackCloses() {
		// The sizes are ready-made strings, and each must appear exactly as given, with no
		// reformatting.
		Intent intent = new Intent().putExtra("TotalSize", "2.0 GB").putExtra("NormalSize", "1.2 GB")
				.putExtra("SharedSize", "0.3 GB").putExtra("FreeSize", "0.5 GB");
		DropboxSpaceInfoActivity space = Robolectric.buildActivity(DropboxSpaceInfoActivity.class, intent).setup().get();
		assertEquals("2.0 GB", ((TextView) space.findViewById(R.id.TVSpaceQuota)).getText().toString());
		assertEquals("1.2 GB", ((TextView) space.findViewById(R.id.TVSpaceNormal)).getText().toString());
		assertEquals("0.3 GB", ((TextView) space.findViewById(R.id.TVSpaceShared)).getText().toString());
		assertEquals("0.5 GB", ((TextView) space.findViewById(R.id.TVSpaceFree)).getText().toString());

		// The back key is passed straight to onKeyDown rather than dispatched through the window.
		space.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(space.isFinishing());
	}
}
