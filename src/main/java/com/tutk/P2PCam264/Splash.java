package com.tutk.P2PCam264;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import cc.aoni.ipc.p2picamera.R;

/**
 * The splash screen's view: the app's name and its version.
 */
public class Splash extends TextView {

	public Splash(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setVersion(String version) {
		setText(getContext().getString(R.string.app_name) + "\n" + getContext().getString(R.string.version, version));
	}
}
