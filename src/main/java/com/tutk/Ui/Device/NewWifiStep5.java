/*
 * Lets the user check the access point name and password, records them with the hosting activity
 * through newAP, and then replaces itself with step 6. The Enter key, the keyboard Done action and
 * the next button all send the same arguments. When enctype is 1 the password field is hidden, so
 * the stored pwd is sent instead of the field text. The fields ssid, pwd, mode and enctype are
 * filled in onCreateView, so they only hold the activity's values once the view has been built.
 */
package com.tutk.Ui.Device;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import cc.aoni.ipc.p2picamera.R;

/**
 * Fifth Wi-Fi setup step. It shows the access point values held by NewAddWifiCameraActivity,
 * passes them back through newAP and opens NewWifiStep6. It must be hosted by
 * NewAddWifiCameraActivity, because it casts getActivity() to it.
 */
public class NewWifiStep5 extends Fragment implements OnClickListener {
	private EditText ApName;
	private EditText Password;
	private String ssid;
	private String pwd;
	/**
	 * mode and enctype stay 0 until onCreateView reads them from the activity.
	 */
	private int mode = 0;
	private int enctype = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_addwifi_step5,
				container, false);
		ImageView closeBtn = (ImageView) view.findViewById(R.id.righticon);
		closeBtn.setOnClickListener(this);
		
		ImageView backBtn = (ImageView) view.findViewById(R.id.lefticon);
		backBtn.setOnClickListener(this);

		TextView nextTV = (TextView) view.findViewById(R.id.next);
		nextTV.setOnClickListener(this);
		TextView pwdTitleTV = (TextView) view.findViewById(R.id.pwdtitle);

		ApName = (EditText) view.findViewById(R.id.nickname);
		Password = (EditText) view.findViewById(R.id.pwd);
		Password.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only ACTION_DOWN is handled, so one Enter press calls newAP once instead of once
				// for the down event and once for the up event.
				if (KeyEvent.KEYCODE_ENTER == keyCode
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					((NewAddWifiCameraActivity) getActivity()).newAP(ssid,
							enctype == 1 ? pwd : Password.getText().toString(), mode, enctype);
					hideInputMethod();
					gotoStep6();
					return true;
				}
				return false;
			}
		});
		// 监听键盘的“Done”事
		Password.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Prints each action id to standard output.
				System.out.println("id=" + actionId);
				// IME_NULL is accepted as well as Done. This path does not hide the keyboard, and
				// it returns true for every action id, which consumes them all.
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| actionId == EditorInfo.IME_NULL) {
					((NewAddWifiCameraActivity) getActivity()).newAP(ssid,
							enctype == 1 ? pwd : Password.getText().toString(), mode, enctype);
					gotoStep6();
				}
				return true;
			}
		});

		// newAP receives these stored values, except the password as it stands in Password, which
		// the user may correct. The network name field is not editable.
		ssid = ((NewAddWifiCameraActivity) getActivity()).getAP_ssid();
		pwd = ((NewAddWifiCameraActivity) getActivity()).getAP_pwd();
		mode = ((NewAddWifiCameraActivity) getActivity()).getAP_mode();
		enctype = ((NewAddWifiCameraActivity) getActivity()).getAP_enctype();
		ApName.setText(ssid);

		// hide the password field when enctype is 1
		if (enctype == 1) {
			Password.setVisibility(View.GONE);
			pwdTitleTV.setVisibility(View.GONE);
		} else {
			// The field starts with the stored password, so pressing next without editing sends
			// the same value back.
			Password.setText(pwd);
		}

		return view;
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.lefticon:
			hideInputMethod();
			// This returns to the previous step, because each step transaction is added to the
			// back stack.
			getActivity().getFragmentManager().popBackStack();
			break;
		case R.id.righticon:
			hideInputMethod();
			((NewAddWifiCameraActivity) getActivity()).gotoNewAddDeviceActivity();
			break;
		case R.id.next:
			((NewAddWifiCameraActivity) getActivity()).newAP(ssid,
					enctype == 1 ? pwd : Password.getText().toString(), mode, enctype);
			// The keyboard is hidden before the fragment is replaced, while the Password view
			// still has its window token.
			hideInputMethod();
			gotoStep6();
			break;
		}
	}

	void gotoStep6() {
		FragmentManager fm = getActivity().getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		NewWifiStep6 step6 = new NewWifiStep6();
		transaction.replace(R.id.main, step6);
		// Adding to the back stack lets the back icon in step 6 pop back to this step.
		transaction.addToBackStack(null);
		transaction.commit();
	}

	void hideInputMethod() {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// hideSoftInputFromWindow is only called when the input method manager reports that it is
		// active.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(Password.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
		}

	}
}
