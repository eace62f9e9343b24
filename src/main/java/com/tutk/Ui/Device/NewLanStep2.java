/*
 * Second step of adding a LAN camera: a form with the nickname, the read-only UID passed in as an
 * argument, and the password, which the user submits to try a connection. connect() checks the
 * input, shows a loading dialog, starts a ten-second timeout and asks the host activity to create,
 * listen to and reconnect the camera. Channel results come back through receiveChannelInfo, which
 * forwards them to handler. handler either saves the camera and shows step 3, or disconnects and
 * shows step 4. Whichever of the result or the timeout comes first cancels or ends the attempt.
 */
package com.tutk.Ui.Device;

import java.util.List;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cc.aoni.ipc.p2picamera.R;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.P2PCam264.MyCamera;
import com.tutk.System.AoNiApplication;
import com.tutk.Ui.MainActivity;
import com.tutk.Ui.Toolkit.Utils;

public class NewLanStep2 extends Fragment implements View.OnClickListener, IRegisterIOTCListener{
	/**
	 * Taken from the fragment arguments; connect() uses this value rather than whatever the uid
	 * field on screen shows.
	 */
	private String uid;
	private EditText Nickname, uidText, Password;
	private Dialog loadingDialog;
	
	/**
	 * Ten seconds after connect() starts, this fires if no channel result has removed it, and
	 * treats the attempt as failed. Once the fragment is detached it does nothing.
	 */
	private final int MSG_TIME_OUT = 0;
	private Handler uiHandler = new Handler(){
		public void handleMessage(Message msg){
			if(getActivity() == null)
				return;
			switch(msg.what){
			case MSG_TIME_OUT:
				// The dialog can't be cancelled by the user, so it must be dismissed here or it
				// would stay over the failure screen.
				loadingDialog.dismiss();
				((NewAddLanCameraActivity)getActivity()).disconnect();
				gotoStep4();
				System.out.println("connect fail, timeout");
				break;
			default:
				break;
			}
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(getActivity() == null){
                return;
            }
            
            Bundle bundle = msg.getData();
            String requestDevice = bundle.getString("requestDevice");
            System.out.println("receive what:" + msg.what + ",request:" + requestDevice + ",currentuuid:" + 
            ((NewAddLanCameraActivity)getActivity()).camera.getUUID());
            // Results that lack a UUID or come from a camera other than the activity's current one
            // are dropped, so they can't end this attempt.
            if(requestDevice == null || !requestDevice.equals(((NewAddLanCameraActivity)getActivity()).camera.getUUID())){
            	return;
            }
           
            // Channel result codes: 2 means connected, the listed ones mean failure
            switch(msg.what) {
            case -20016:
            case -20015:
            case 4:
            case 5:
            case 6:
            case 8:
            case 9:
            {
            	// Removing the pending timeout first keeps it from firing later and navigating a
            	// second time; any code not listed here leaves the timeout running, so the timeout
            	// ends the attempt.
            	uiHandler.removeMessages(MSG_TIME_OUT);
				loadingDialog.dismiss();
            	((NewAddLanCameraActivity)getActivity()).disconnect();
            	gotoStep4();
            	System.out.println("connect fail, error code:" + msg.what);
                break;
            }
            case 2: 
            {
            	uiHandler.removeMessages(MSG_TIME_OUT);
				loadingDialog.dismiss();
            	System.out.println("connect success");
				((NewAddLanCameraActivity)getActivity()).addCameraToDB();
            	gotoStep3();
                break;
            }
            
            }
            super.handleMessage(msg);
        }
    };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e("llcTest", "-----------------NewLanStep2-:");
		View view = inflater.inflate(R.layout.fragment_addlan_step2, container, false);

		ImageView closeBtn = (ImageView) view.findViewById(R.id.righticon);
		closeBtn.setOnClickListener(this);
		ImageView backBtn = (ImageView) view.findViewById(R.id.lefticon);
		backBtn.setOnClickListener(this);
		TextView nextBtn = (TextView) view.findViewById(R.id.next);
		nextBtn.setOnClickListener(this);
		Nickname = (EditText) view.findViewById(R.id.nickname);
		uidText = (EditText) view.findViewById(R.id.uid);
		Password = (EditText) view.findViewById(R.id.pwd);
		Password.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down half counts, so one Enter press starts a single connect rather
				// than one on press and one on release.
				if(KeyEvent.KEYCODE_ENTER == keyCode  && event.getAction() == KeyEvent.ACTION_DOWN){
					hideInputMethod();
					connect();
					return true;
				}
				return false;
			}
		});
		Password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				System.out.println("id=" + actionId);
				// IME_NULL is what a hardware Enter key reports, so it counts like Done; returning
				// true consumes every editor action, including ones that don't connect.
				if(actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL){
					hideInputMethod();
					connect();
				}
				return true;
			}
		});
		// Requires a "uid" argument at least six characters long.
		uid = getArguments().getString("uid");
		uidText.setText(uid);
		// The default nickname is the UID's last six characters; for a 20-character UID that is
		// characters 14 to 19.
		Nickname.setText(uid.substring(uid.length() - 6));
		loadingDialog = new Dialog(getActivity());
		loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_addlan, null);  
        // Not cancellable, so the back key can't hide it while a connection is in progress; only
        // the timeout or a channel result dismisses it.
        loadingDialog.setCancelable(false);
		loadingDialog.setContentView(v);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.lefticon:
			hideInputMethod();
			// Pops this step's back-stack entry and returns to the previous step.
			getActivity().getFragmentManager().popBackStack();
			break;
		case R.id.righticon:
			hideInputMethod();
			((NewAddLanCameraActivity)getActivity()).gotoNewAddDeviceActivity();
			break;
		case R.id.next:
			hideInputMethod();
			connect();
			break;
		}
	}
	
	void hideInputMethod(){
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only when an input method is active, using the password field's
        // window token.
        if (imm.isActive()) {
        	imm.hideSoftInputFromWindow(Password.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
        }
	}
	
	/**
	 * Checks run in order: nickname empty, already used, or with special symbols; UID empty or not
	 * exactly 20 characters; password empty after trimming; UID already added. The first check
	 * that fails shows an alert and returns before anything is started. The account is always
	 * "admin".
	 */
	void connect(){
		String dev_nickname = Nickname.getText().toString();
		String dev_uid = uid;
		String view_pwd = Password.getText().toString().trim();
		String view_acc = "admin";
		if (dev_nickname.length() == 0) {
			MainActivity.showAlert(getActivity(), getText(R.string.tips_warning), getText(R.string.tips_camera_name), getText(R.string.ok));
			return;
		}else{
			// Execute duplicated name check
			boolean isNameDuplicate = false;
			// The name match is exact and case-sensitive, so "Cam" and "cam" count as different
			// names.
			List<MyCamera> cameraList = AoNiApplication.getInstance().getMyCameraList();
			for (MyCamera myCamera : cameraList) {
				if (dev_nickname.equals(myCamera.getName())) {
					isNameDuplicate = true;
					break;
				}
			}
			if (isNameDuplicate == true) {
				MainActivity.showAlert(getActivity(), getText(R.string.tips_warning), getText(R.string.tips_add_camera_name_duplicated), getText(R.string.ok));
				return;
			}
			
			if (Utils.checkContainSpecialSymbols(dev_nickname) == true){
				MainActivity.showAlert(getActivity(), getText(R.string.tips_warning), getText(R.string.tips_camera_name_special_symbols), getText(R.string.ok));
				return;
			}
		}
		if (dev_uid.length() == 0) {
			MainActivity.showAlert(getActivity(), getText(R.string.tips_warning), getText(R.string.tips_dev_uid), getText(R.string.ok));
			return;
		}
		if (dev_uid.length() != 20) {
			MainActivity.showAlert(getActivity(), getText(R.string.tips_warning), getText(R.string.tips_dev_uid_character), getText(R.string.ok));
			return;
		}
		if (view_pwd.length() == 0) {
			MainActivity.showAlert(getActivity(), getText(R.string.tips_warning), getText(R.string.tips_dev_security_code), getText(R.string.ok));
			return;
		}
		
		// Execute duplicated UID check
		boolean isDuplicate = false;
		List<MyCamera> cameraList = AoNiApplication.getInstance().getMyCameraList();
		for (MyCamera myCamera : cameraList) {
			if (dev_uid.equals(myCamera.getUID())) {
				isDuplicate = true;
				break;
			}
		}
		if (isDuplicate == true) {
			MainActivity.showAlert(getActivity(), getText(R.string.tips_warning), getText(R.string.tips_add_camera_duplicated), getText(R.string.ok));
			return;
		}
		// The timeout is posted before the camera is created, so an attempt that never reports
		// back still ends after 10000 ms. The listener is registered before gotoReconnect, so this
		// fragment is already listening when the reconnect starts.
		loadingDialog.show();
		uiHandler.sendEmptyMessageDelayed(MSG_TIME_OUT, 10000);
		((NewAddLanCameraActivity)getActivity()).newCamera(dev_nickname, dev_uid, view_acc, view_pwd);
		((NewAddLanCameraActivity)getActivity()).registerIOTCListener(this);
		((NewAddLanCameraActivity)getActivity()).gotoReconnect();
	}
	
	void gotoStep3(){
		FragmentManager fm = getActivity().getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        NewLanStep3 step3 = new NewLanStep3();
        // Added to the back stack, so back from the next screen returns to this form.
        transaction.replace(R.id.main, step3);
        transaction.addToBackStack(null);
        transaction.commit();
	}
	
	void gotoStep4(){
		FragmentManager fm = getActivity().getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        NewLanStep4 step4 = new NewLanStep4();
        transaction.replace(R.id.main, step4);
        transaction.addToBackStack(null);
        transaction.commit();
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {}

	@Override
	public void receiveFrameYuvData(Camera camera, int avChannel, byte[] yuvdata, int width, int height) {}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount,
			int incompleteFrameCount) {}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		Bundle bundle = new Bundle();
		// The cast requires every camera reporting to this listener to be a MyCamera; its UUID is
		// what handler compares with the activity's current camera.
		bundle.putString("requestDevice", ((MyCamera) camera).getUUID());
        bundle.putInt("sessionChannel", avChannel);
        Message msg = handler.obtainMessage();
        msg.what = resultCode;
        msg.setData(bundle);
        handler.sendMessage(msg);
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {}

}
