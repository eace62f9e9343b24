/*
 * The first step of adding a camera over Wi-Fi. The left icon sends a synthesized back key to the
 * host activity, and the right icon asks the host to go to the add-device screen. Next replaces
 * the R.id.main container with NewWifiStep1 and records the transaction on the back stack, so
 * popping from step one brings this screen back.
 */
package com.tutk.Ui.Device;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.aoni.ipc.p2picamera.R;

/**
 * First Wi-Fi add step. The right icon casts the activity to NewAddWifiCameraActivity, so this
 * fragment must be hosted there.
 */
public class NewWifiStep0 extends Fragment implements View.OnClickListener {
    public NewWifiStep0() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_addwifi_step0, container, false);


        ImageView close = (ImageView) view.findViewById(R.id.righticon);
        close.setOnClickListener(this);

        ImageView left = (ImageView) view.findViewById(R.id.lefticon);
        left.setOnClickListener(this);

        TextView next = (TextView) view.findViewById(R.id.next);
        next.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lefticon: {
                // Lets the host activity's onKeyDown decide what back means at the start of the
                // flow, rather than popping a fragment.
                KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                getActivity().onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
            }
                break;
            case R.id.righticon: {
                ((NewAddWifiCameraActivity) getActivity()).gotoNewAddDeviceActivity();
            }
            break;
            case R.id.next:
                gotoStep1();
                break;
        }
    }

    void gotoStep1()
    {
        FragmentManager fm = getActivity().getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        NewWifiStep1 newStep = new NewWifiStep1();
        // replace removes this fragment from R.id.main.
        transaction.replace(R.id.main, newStep);
        //回退按钮标识，返回
        transaction.addToBackStack(null);
        // The back-stack entry added before this commit is what NewWifiStep1's left icon pops to
        // return here; without it there would be nothing to undo.
        transaction.commit();
    }

}
