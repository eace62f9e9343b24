/*
 * Shows four storage-size strings passed in the launching intent in a title-less screen. The exit
 * icon and the back key both close it through the same quit method.
 */
package com.tutk.Ui.DropBox;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cc.aoni.ipc.p2picamera.R;

import com.tutk.Ui.Toolkit.Utils;

public class DropboxSpaceInfoActivity extends Activity {
	private TextView mTotalSize;
	private TextView mNormalSize;
	private TextView mSharedSize;
	private TextView mFreeSize;

	private ImageView mExit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupView();

		// Each size arrives already formatted as a string under TotalSize, NormalSize, SharedSize
		// or FreeSize. The text views are looked up in setupView, so setupView has to run before
		// these lines.
		Bundle b = getIntent().getExtras();

		mTotalSize.setText(b.getString("TotalSize"));
		mNormalSize.setText(b.getString("NormalSize"));
		mSharedSize.setText(b.getString("SharedSize"));
		mFreeSize.setText(b.getString("FreeSize"));
	}

	private void setupView() {
		// requestWindowFeature must come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dropbox_space);

		mTotalSize = (TextView) findViewById(R.id.TVSpaceQuota);
		mNormalSize = (TextView) findViewById(R.id.TVSpaceNormal);
		mSharedSize = (TextView) findViewById(R.id.TVSpaceShared);
		mFreeSize = (TextView) findViewById(R.id.TVSpaceFree);

		mExit = (ImageView) findViewById(R.id.lefticon);
		mExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				quit();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back runs quit and still passes the key on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			quit();
		}
		return super.onKeyDown(keyCode, event);
	}

	void quit() {
		finish();
		Utils.overridePendingTransitionExit(this);
	}
}
