/*
 * Success screen shown once the new camera has been saved. Close and complete both end the flow
 * through the activity's gobackToMain, and next moves on to step 5.
 */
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

public class NewLanStep3 extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e("llcTest", "-----------------NewLanStep3-:");
		View view = inflater.inflate(R.layout.fragment_addlan_step3, container, false);
		
		ImageView closeBtn = (ImageView) view.findViewById(R.id.righticon);
		closeBtn.setOnClickListener(this);
		TextView completeBtn = (TextView) view.findViewById(R.id.complete);
		TextView nextBtn = (TextView) view.findViewById(R.id.next);
		completeBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		
		return view;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.righticon:
			((NewAddLanCameraActivity)getActivity()).gobackToMain();
			break;
		case R.id.next:
			gotoStep5();
			break;
		case R.id.complete:
			((NewAddLanCameraActivity)getActivity()).gobackToMain();
			break;
		}
	}
	
	/**
	 * Replaces this screen in the same container and keeps it on the back stack, so back from step
	 * 5 returns to this success screen.
	 */
	void gotoStep5(){
		FragmentManager fm = getActivity().getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        NewLanStep5 step5 = new NewLanStep5();
        transaction.replace(R.id.main, step5);
        transaction.addToBackStack(null);
        transaction.commit();
	}

}
