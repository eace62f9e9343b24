/*
 * Sends the chosen Wi-Fi settings through sendWifiInfo and then shows a timed, three-stage
 * progress display. onCreateView sets the starting state and posts the first delayed message. Each
 * handler case hides one progress bar, shows its check image and posts the next message: after 3
 * s, then 18 s, then 3 s, so the yes and no buttons become enabled about 24 s after the view is
 * created. Yes opens a confirmation dialog that leads back to the main screen, and no moves on to
 * step 7.
 */
package com.tutk.Ui.Device;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.aoni.ipc.p2picamera.R;

public class NewWifiStep6 extends Fragment implements OnClickListener {
	ImageView iv1;
	ImageView iv2;
	ImageView iv3;
	ProgressBar pb0;
	ProgressBar pb1;
	ProgressBar pb2;
	ProgressBar pb3;
	TextView status;
	TextView completeview;
	TextView yesBtn;
	TextView noBtn;

	/**
	 * These values are only used as msg.what codes for the handler, so they just need to be
	 * distinct.
	 */
	private final int MSG_WRITE_WIFI_COMPLETE = 0;
	private final int MSG_CONNECT_WIFI_COMPLETE = 1;
	private final int MSG_WAIT_INDICATOR_COMPLETE = 2;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_WRITE_WIFI_COMPLETE:
				pb1.setVisibility(View.GONE);
				iv1.setVisibility(View.VISIBLE);
				pb2.setVisibility(View.VISIBLE);
				// Stage 2 gets the longest wait, 18 s, before its check image appears.
				handler.sendEmptyMessageDelayed(MSG_CONNECT_WIFI_COMPLETE,
						18 * 1000);
				break;
			case MSG_CONNECT_WIFI_COMPLETE:
				pb2.setVisibility(View.GONE);
				iv2.setVisibility(View.VISIBLE);
				pb3.setVisibility(View.VISIBLE);
				handler.sendEmptyMessageDelayed(MSG_WAIT_INDICATOR_COMPLETE,
						3 * 1000);
				break;
			case MSG_WAIT_INDICATOR_COMPLETE:
				pb3.setVisibility(View.GONE);
				iv3.setVisibility(View.VISIBLE);
				// pb0 stays visible for the whole sequence and is hidden only when the last stage
				// finishes.
				pb0.setVisibility(View.GONE);
				completeview.setVisibility(View.VISIBLE);
				status.setVisibility(View.INVISIBLE);
				// The answer buttons are enabled only here, once the final stage is reached.
				yesBtn.setEnabled(true);
				noBtn.setEnabled(true);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_addwifi_step6,
				container, false);

		ImageView closeBtn = (ImageView) view.findViewById(R.id.righticon);
		closeBtn.setOnClickListener(this);
		ImageView backBtn = (ImageView) view.findViewById(R.id.lefticon);
		backBtn.setOnClickListener(this);

		pb0 = (ProgressBar) view.findViewById(R.id.pb0);
		pb1 = (ProgressBar) view.findViewById(R.id.pb1);
		pb2 = (ProgressBar) view.findViewById(R.id.pb2);
		pb3 = (ProgressBar) view.findViewById(R.id.pb3);

		iv1 = (ImageView) view.findViewById(R.id.iv1);
		iv2 = (ImageView) view.findViewById(R.id.iv2);
		iv3 = (ImageView) view.findViewById(R.id.iv3);

		completeview = (TextView) view.findViewById(R.id.complete_view);
		status = (TextView) view.findViewById(R.id.status);

		yesBtn = (TextView) view.findViewById(R.id.btn_yes);
		yesBtn.setOnClickListener(this);
		noBtn = (TextView) view.findViewById(R.id.btn_no);
		noBtn.setOnClickListener(this);
		// Both buttons start disabled so the user cannot answer before the timed sequence ends.
		yesBtn.setEnabled(false);
		noBtn.setEnabled(false);

		iv1.setVisibility(View.GONE);
		iv2.setVisibility(View.GONE);
		iv3.setVisibility(View.GONE);
		pb1.setVisibility(View.VISIBLE);
		pb2.setVisibility(View.GONE);
		pb3.setVisibility(View.GONE);

		// This starts the chain; stage 1 finishes 3 s after the view is created.
		handler.sendEmptyMessageDelayed(MSG_WRITE_WIFI_COMPLETE, 3000);

		// These are the values that step 5 stored through newAP just before this fragment replaced
		// it.
		String ssid = ((NewAddWifiCameraActivity) getActivity()).getAP_ssid();
		String pwd = ((NewAddWifiCameraActivity) getActivity()).getAP_pwd();
		int mode = ((NewAddWifiCameraActivity) getActivity()).getAP_mode();
		int enctype = ((NewAddWifiCameraActivity) getActivity()).getAP_enctype();

		// Send the Wi-Fi settings
		((NewAddWifiCameraActivity) getActivity()).sendWifiInfo(ssid, pwd,
				mode, enctype);
		return view;
	}

	@Override
	public void onDestroyView() {

		// Removing all three message types stops handleMessage from touching views that no longer
		// exist. If the view is created again, for example by going back from step 7, the chain
		// restarts and the settings are sent again.
		handler.removeMessages(MSG_WRITE_WIFI_COMPLETE);
		handler.removeMessages(MSG_CONNECT_WIFI_COMPLETE);
		handler.removeMessages(MSG_WAIT_INDICATOR_COMPLETE);
		super.onDestroyView();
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
		case R.id.btn_yes:
			showTipsDialog();
			break;
		case R.id.btn_no:
			gotoStep7();
			break;
		}
	}

	void showTipsDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setIcon(R.drawable.icon);
		// The dialog has only an OK button; dismissing it another way leaves the user on this
		// step.
		builder.setMessage(R.string.string_wifi_config_ok_tips);
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						((NewAddWifiCameraActivity) getActivity())
								.gobackToMain();
					}
				});
		builder.show();
	}

	void gotoStep7() {

		FragmentManager fm = getActivity().getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		NewWifiStep7 step7 = new NewWifiStep7();
		transaction.replace(R.id.main, step7);
		// Adding to the back stack lets step 7 return here with popBackStack.
		transaction.addToBackStack(null);
		transaction.commit();
	}
}
