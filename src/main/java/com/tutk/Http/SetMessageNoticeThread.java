/*
 * Thread that sends empty messages 1 and then 2 to the given Handler, in that order, and then runs
 * SafeThread.run.
 */
package com.tutk.Http;

import android.os.Handler;

import com.tutk.Ui.Toolkit.SafeThread;

public class SetMessageNoticeThread extends SafeThread{
    private Handler handler;
    private int select;

    public SetMessageNoticeThread(Handler handler, int select) {
        this.handler = handler;
        this.select = select;
    }

    @Override
    public void run() {
        handler.sendEmptyMessage(1);
        handler.sendEmptyMessage(2);
        super.run();
    }
}
