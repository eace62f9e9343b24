/*
 * A final screen in the LAN add flow whose four controls all go through onClick. The left icon
 * pops one back-stack entry. Retry pops two entries, to go back two steps in the flow. The right
 * icon and cancel hand control to the host activity's gobackToMain.
 */
package com.tutk.Ui.Device;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.aoni.ipc.p2picamera.R;

public class NewLanStep8 extends Fragment implements View.OnClickListener {
    public NewLanStep8() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("llcTest", "-----------------NewLanStep8-:");
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_addlan_step8, container, false);


        ImageView close = (ImageView) view.findViewById(R.id.righticon);
        close.setOnClickListener(this);

        ImageView left = (ImageView) view.findViewById(R.id.lefticon);
        left.setOnClickListener(this);

        TextView retry = (TextView) view.findViewById(R.id.retry);
        retry.setOnClickListener(this);

        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        cancel.setOnClickListener(this);
        return view;
    }

    /**
     * The right icon and cancel cast getActivity() to NewAddLanCameraActivity, so this fragment
     * must only be hosted in that activity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lefticon: {
                // Undoes only the transaction that showed this screen, so the previous step comes
                // back.
                getActivity().getFragmentManager().popBackStack();
            }
            break;
            case R.id.cancel:{
                ((NewAddLanCameraActivity) getActivity()).gobackToMain();

            }
            break;
            case R.id.righticon: {
                ((NewAddLanCameraActivity) getActivity()).gobackToMain();
            }
            break;
            case R.id.retry:{


                getActivity().getFragmentManager().popBackStack();
                // The second pop removes the step before that as well, because each call pops the
                // current top entry.
                getActivity().getFragmentManager().popBackStack();

            }
            break;
        }
    }
}
