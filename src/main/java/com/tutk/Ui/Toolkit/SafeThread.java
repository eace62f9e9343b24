package com.tutk.Ui.Toolkit;

/**
 * A Thread that is started at most once: SafeStart starts it only while it is new, and the run
 * flag tells whether its work is still going on.
 */
public class SafeThread extends Thread {

	private volatile boolean mRunFlg = false;

	public void SafeStart() {
		if (getState() == State.NEW) {
			setRunFlg(true);
			start();
		}
	}

	public void setRunFlg(boolean flg) {
		mRunFlg = flg;
	}
}
