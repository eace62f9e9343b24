/*
 * Built only from its layout and two pairs of handlers; it holds no state of its own.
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

/**
 * Failure screen after a connection error or timeout. Retry and back return to the form; cancel
 * and close leave the add flow.
 */
public class NewLanStep4 extends Fragment implements View.OnClickListener{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e("llcTest", "-----------------NewLanStep4-:");
		View view = inflater.inflate(R.layout.fragment_addlan_step4, container, false);
		
		ImageView closeBtn = (ImageView) view.findViewById(R.id.righticon);
		closeBtn.setOnClickListener(this);
		ImageView backBtn = (ImageView) view.findViewById(R.id.lefticon);
		backBtn.setOnClickListener(this);
		TextView retryBtn = (TextView) view.findViewById(R.id.retry);
		TextView cancelBtn = (TextView) view.findViewById(R.id.cancel);
		retryBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.cancel:
			((NewAddLanCameraActivity)getActivity()).gotoNewAddDeviceActivity();
			break;
		case R.id.righticon:
			((NewAddLanCameraActivity)getActivity()).gotoNewAddDeviceActivity();
			break;
		case R.id.lefticon:
		// Popping removes the entry that step 2 added when it showed this screen, which brings the
		// step 2 form back so the connection can be tried again.
		case R.id.retry:
			getActivity().getFragmentManager().popBackStack();
			break;
		}
	}

}
