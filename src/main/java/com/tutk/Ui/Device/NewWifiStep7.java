/*
 * Shows the step after the user answers no in step 6, offering to close the flow or to
 * reconfigure. Reconfiguring disconnects the activity's camera and then calls gobackToStep1 on the
 * hosting NewAddWifiCameraActivity.
 */
package com.tutk.Ui.Device;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.aoni.ipc.p2picamera.R;

public class NewWifiStep7 extends Fragment implements OnClickListener {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_addwifi_step7,
				container, false);

		ImageView closeBtn = (ImageView) view.findViewById(R.id.righticon);
		closeBtn.setOnClickListener(this);
		TextView reconfigTV = (TextView) view.findViewById(R.id.reconfig);
		reconfigTV.setOnClickListener(this);

		return view;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.lefticon:
			getActivity().getFragmentManager().popBackStack();
			break;
		case R.id.righticon:
			((NewAddWifiCameraActivity) getActivity()).gotoNewAddDeviceActivity();
			break;
		case R.id.reconfig:
			((NewAddWifiCameraActivity) getActivity()).camera.disconnect();
			gotoStep1();
			break;
		}
	}

	void gotoStep1() {
		((NewAddWifiCameraActivity) getActivity()).gobackToStep1();
	}

}
