package com.tutk.Ui.Device;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.aoni.ipc.p2picamera.R;

/**
 * Step after the success screen. Next opens NewLanStep8, the left icon goes back and the right
 * icon leaves the flow through gobackToMain.
 */
public class NewLanStep5 extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e("llcTest", "-----------------NewLanStep5-:");
		View view = inflater.inflate(R.layout.fragment_addlan_step5, container, false);

		ImageView closeBtn = (ImageView) view.findViewById(R.id.righticon);
		closeBtn.setOnClickListener(this);
		ImageView backBtn = (ImageView) view.findViewById(R.id.lefticon);
		backBtn.setOnClickListener(this);
		TextView nextBtn = (TextView) view.findViewById(R.id.next);
		nextBtn.setOnClickListener(this);

		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lefticon:
			getActivity().getFragmentManager().popBackStack();
			break;
		case R.id.righticon:
			((NewAddLanCameraActivity) getActivity()).gobackToMain();
			break;
		case R.id.next:
			gotoStep8();
			break;
		}
	}

	/**
	 * Step 8 goes on the back stack; its retry pops back past this step.
	 */
	void gotoStep8() {
		FragmentManager fm = getActivity().getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		NewLanStep8 step8 = new NewLanStep8();
		transaction.replace(R.id.main, step8);
		transaction.addToBackStack(null);
		transaction.commit();
	}
}
