/*
 * Shows the first LAN-add screen and moves on to the search step. The left icon acts as a Back key
 * press on the host activity, the right icon leaves for the add-device screen, and next replaces
 * this fragment with NewLanStep1.
 */
package com.tutk.Ui.Device;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.aoni.ipc.p2picamera.R;

public class NewLanStep0 extends Fragment implements View.OnClickListener
{

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e("llcTest", "-----------------NewLanStep0-:");
		View view = inflater.inflate(R.layout.fragment_addlan_step0, container, false);
		
		ImageView rightBtn = (ImageView) view.findViewById(R.id.righticon);
		rightBtn.setOnClickListener(this);
		
		ImageView leftBtn = (ImageView) view.findViewById(R.id.lefticon);
		leftBtn.setOnClickListener(this);
		
		TextView nextBtn = (TextView) view.findViewById(R.id.next);
		nextBtn.setOnClickListener(this);
		
		return view;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.lefticon:
			// Passed straight to onKeyDown, so the host activity handles it as it would the
			// hardware Back key.
			KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
			getActivity().onKeyDown(KeyEvent.KEYCODE_BACK, event);
			break;
		// Assumes the host is NewAddLanCameraActivity; the cast fails with any other host.
		case R.id.righticon:
			((NewAddLanCameraActivity)getActivity()).gotoNewAddDeviceActivity();
			break;
		case R.id.next:
			gotoStep1();
			break;

		default:
			break;
		}
	}
	
	void gotoStep1()
	{
		FragmentManager fragmentManager = getActivity().getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		NewLanStep1 fragment = new NewLanStep1();
		fragmentTransaction.replace(R.id.main, fragment);
		// Pushed on the back stack so that Back returns to this screen.
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

}
