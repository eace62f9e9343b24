/*
 * The second Wi-Fi add step. The left icon pops the back-stack entry pushed by NewWifiStep0,
 * restoring that screen. The right icon leaves through the host activity's
 * gotoNewAddDeviceActivity. Next shows NewWifiStep2 in R.id.main and records that transaction on
 * the back stack the same way.
 */
package com.tutk.Ui.Device;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.aoni.ipc.p2picamera.R;

public class NewWifiStep1 extends Fragment implements View.OnClickListener {
    public NewWifiStep1() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_addwifi_step1, container, false);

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
                // Relies on NewWifiStep0.gotoStep1 having added its transaction to the back stack.
                getActivity().getFragmentManager().popBackStack();
            }
            break;
            case R.id.righticon: {
                ((NewAddWifiCameraActivity) getActivity()).gotoNewAddDeviceActivity();
            }
            break;
            case R.id.next:
                gotoStep2();
                break;
        }
    }

    void gotoStep2()
    {
        FragmentManager fm = getActivity().getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        NewWifiStep2 newStep = new NewWifiStep2();
        // Swaps this step out of R.id.main; the back-stack entry added next lets step two pop back
        // to this screen.
        transaction.replace(R.id.main, newStep);
        //回退按钮标识，返回
        transaction.addToBackStack(null);
        transaction.commit();

    }
}
