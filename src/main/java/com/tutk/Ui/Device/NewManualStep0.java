/*
 * Adds a camera by hand from a typed or scanned UID and a password. Next, the hardware enter key
 * and the keyboard's done action on the password field all lead to checkAndAdd. checkAndAdd
 * validates the input and saves the device to the database. When not in local mode it also starts
 * a server-side add thread, then returns a result bundle to the host activity and finishes it. The
 * barcode icon starts the scanner with request code 4, after a CAMERA permission request on API 23
 * or later. The scanned text goes through the static scanContents and the static handler into the
 * UID field.
 */
package com.tutk.Ui.Device;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cc.aoni.ipc.p2picamera.R;

import com.tutk.Http.AddCameraThread;
import com.tutk.P2PCam264.DatabaseManager;
import com.tutk.P2PCam264.MyCamera;
import com.tutk.System.AoNiApplication;
import com.tutk.Ui.MainActivity;
import com.tutk.Ui.Scan.MipcaActivityCapture;
import com.tutk.Ui.Toolkit.Utils;
import com.tutk.Ui.permission.PermissionHelper;
import com.tutk.Ui.permission.PermissionInterface;

public class NewManualStep0 extends Fragment implements View.OnClickListener,PermissionInterface {
    public NewManualStep0() {
    }
    /**
     * Created only when the barcode icon is tapped on API 23 or later; onRequestPermissionsResult
     * dereferences it, so permission results reach it only after that tap.
     */
    private PermissionHelper mPermissionHelper;
    /**
     * Static so the static handler can write into the UID field; each onCreateView reassigns both,
     * so they point at the most recently inflated view.
     */
    static private EditText uidET , pwdET;
    /**
     * Carries the latest scan text from onActivityResult to the handler, which reads it after the
     * delay.
     */
    private static String scanContents = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_addmanual_step0, container, false);

        ImageView buttonLeft = (ImageView) view.findViewById(R.id.lefticon);
        buttonLeft.setOnClickListener(this);

        ImageView barcode = (ImageView) view.findViewById(R.id.barcode);
        barcode.setOnClickListener(this);

        TextView cancel = (TextView) view.findViewById(R.id.cancel) ;
        cancel.setOnClickListener(this);

        TextView next = (TextView) view.findViewById(R.id.next);
        next.setOnClickListener(this);

        uidET = (EditText) view.findViewById(R.id.uid);
        pwdET = (EditText) view.findViewById(R.id.pwd);
        // Only ACTION_DOWN of enter submits, so one key press runs checkAndAdd once rather than
        // again on key up.
        pwdET.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean consumed = false;
                if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
                    checkAndAdd();
                    consumed = true;
                }
                return consumed;
            }
        });
        // Submits on an unspecified or done action; it returns true for every action, so other IME
        // actions are consumed without doing anything.
        pwdET.setOnEditorActionListener(new TextView.OnEditorActionListener(){

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                System.out.println("id="+actionId);
                switch (actionId) {
                    case EditorInfo.IME_ACTION_UNSPECIFIED:
                    case EditorInfo.IME_ACTION_DONE:
                        checkAndAdd();
                        break;
                }
                return true;
            }
        });
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The helper reports whether the request code was its own and has been handled; any other
        // code falls through to the default handling.
        if (mPermissionHelper.requestPermissionsResult(requestCode, permissions, grantResults)) {
            //权限请求结果，并已经处理了该回调
            Log.e("------------","-----------------------onRequestPermissionsResult:");
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public int getPermissionsRequestCode() {
        //设置权限请求requestCode，只有不跟onRequestPermissionsResult方法中的其他请求码冲突即可。
        Log.e("------------","-----------------10000------getPermissionsRequestCode:");
        // Must differ from the other request codes this fragment handles, such as 4 for the
        // scanner activity.
        return 10000;
    }

    @Override
    public String[] getPermissions() {
        return new String[]{Manifest.permission.CAMERA};
    }

    @Override
    public void requestPermissionsSuccess() {
        Intent openCameraIntent = new Intent();
        openCameraIntent.setClass(getActivity(), MipcaActivityCapture.class);
        openCameraIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Code 4 is what onActivityResult matches to read the scan result.
        startActivityForResult(openCameraIntent, 4);
    }

    /**
     * A denial does nothing, leaving the user on the form to type the UID.
     */
    @Override
    public void requestPermissionsFail(boolean isNeverAskAgain) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.lefticon: {
                // Sends a synthesized back key down to the activity, so the icon behaves the same
                // as the hardware back key handled in its onKeyDown.
                KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                getActivity().onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
            }
            break;
            case R.id.cancel:
                ((NewAddManualCameraActivity) getActivity()).gotoNewAddDeviceActivity();
                break;
            case R.id.next:
                checkAndAdd();
                break;
            case R.id.barcode:{
                // Runtime permissions start at API 23; below that the camera permission comes with
                // installation, so the scanner is opened directly.
                if (Build.VERSION.SDK_INT>= 23) {
                    mPermissionHelper = new PermissionHelper(getActivity(),this);
                    mPermissionHelper.requestPermissions();
                    // Returning here leaves the scanner launch to requestPermissionsSuccess once
                    // the CAMERA permission is granted.
                    return;
                }

                Intent openCameraIntent = new Intent();
                openCameraIntent.setClass(getActivity(), MipcaActivityCapture.class);
                openCameraIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(openCameraIntent, 4);
            }
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode ==4&&resultCode== Activity.RESULT_OK) {
            // The scanner returns its decoded text under the "SCAN_RESULT" extra; other request
            // codes and non-OK results are ignored.
            scanContents = data.getStringExtra("SCAN_RESULT");
            // Writes the UID into the field 500 ms later through the handler, rather than at once;
            // the message code 0 is not inspected.
            handler.sendEmptyMessageDelayed(0, 500);
        }
    }

    /**
     * Checks run in this order, and the first failure shows an alert and returns without saving:
     * empty UID, UID not 20 characters, nickname empty, nickname already used, nickname with
     * special symbols, empty password, UID already in the list.
     */
    void checkAndAdd() {
        // make sure it's not empty
        String dev_uid = uidET.getText().toString().trim();
        String view_pwd = pwdET.getText().toString().trim();
        String dev_name = "";
        String dev_pwd = "";
        int camera_channel = 0 ;
        int video_quality = 0;

        if (dev_uid.length() == 0) {
            MainActivity.showAlert(getActivity(), getText(R.string.tips_warning)
                    , getText(R.string.tips_dev_uid), getText(R.string.ok));
            return;
        }else if(dev_uid.length() != 20) {
            MainActivity.showAlert(getActivity(), getText(R.string.tips_warning)
                    , getText(R.string.tips_dev_uid_character), getText(R.string.ok));
            return;
        }

        boolean isDuplicated = false;
        // The nickname is the UID's last six characters; for the 20-character UID
        // "ABCDEFGHIJKLMNOPQRST" it is "OPQRST".
        String dev_nickname = dev_uid.substring(dev_uid.length()-6);
        // make sure it's not empty
        if (dev_nickname.length() == 0) {
            MainActivity.showAlert(getActivity(), getText(R.string.tips_warning)
                    , getText(R.string.tips_camera_name), getText(R.string.ok));
            return;

        } else {
            // make sure it won't duplicate with any existing one
            for (MyCamera camera : AoNiApplication.getInstance().getMyCameraList()) {
                // Matches on name only, so two different UIDs with the same last six characters
                // are rejected here as a duplicate name.
                if (dev_nickname.equals(camera.getName())) {
                    isDuplicated = true;
                    break;
                }
            }
        }

        if (isDuplicated) {
            MainActivity.showAlert(getActivity(), getText(R.string.tips_warning)
                    , getText(R.string.tips_add_camera_name_duplicated), getText(R.string.ok));
            return;

        }

        if (Utils.checkContainSpecialSymbols(dev_nickname)) {
            MainActivity.showAlert(getActivity(), getText(R.string.tips_warning)
                    , getText(R.string.tips_camera_name_special_symbols), getText(R.string.ok));
            return;
        }


        if (view_pwd.length() == 0) {
            MainActivity.showAlert(getActivity(), getText(R.string.tips_warning)
                    , getText(R.string.tips_dev_security_code), getText(R.string.ok));
            return;
        }

        // If this camera is in current list(no matter online or offline),
        // prompt duplicated message.
        boolean isCameraDuplicated = false;
        // This second pass compares full UIDs, whether or not the stored camera is online.
        for (MyCamera camera : AoNiApplication.getInstance().getMyCameraList()) {
            if (dev_uid.equals(camera.getUID())) {
                isCameraDuplicated = true;
                break;
            }
        }
        if (isCameraDuplicated) {
            MainActivity.showAlert(getActivity(), getText(R.string.tips_warning)
                    , getText(R.string.tips_add_camera_duplicated), getText(R.string.ok));
            return;
        }

        // Add this camera manually and ...
        DatabaseManager dbManager = new DatabaseManager(getActivity());
        String view_acc =  AoNiApplication.getInstance().getCurrentAcc();
        // dev_name and dev_pwd are empty and the channel is 0; the returned row id is passed back
        // below as "db_id".
        long db_dev_id = dbManager.addDevice(dev_nickname, dev_uid, dev_name
                            , dev_pwd, view_acc, view_pwd, 3, camera_channel);
        // The thread is started and not waited on, so the success toast and the finish happen
        // whatever the server-side add does.
        if (!AoNiApplication.getInstance().getIsLocalMode()) {
            AddCameraThread addCameraThread = new AddCameraThread(dev_uid, dev_nickname, view_pwd);
            addCameraThread.SafeStart();
        }
        Utils.toast(getActivity(), R.string.tips_add_camera_ok);

        Bundle bundle = new Bundle();
        bundle.putLong("db_id", db_dev_id);
        bundle.putString("dev_nickname", dev_nickname);
        bundle.putString("dev_uid", dev_uid);
        bundle.putString("dev_name", dev_name);
        bundle.putString("dev_pwd", dev_pwd);
        // The bundle carries the literal "admin", while the database row got the value of
        // getCurrentAcc().
        bundle.putString("view_acc", "admin");
        bundle.putString("view_pwd", view_pwd);
        bundle.putInt("video_quality", video_quality);
        bundle.putInt("camera_channel", camera_channel);

        //返回给调用者
        Intent myIntent = new Intent();
        myIntent.putExtras(bundle);
        // The result bundle goes back to whichever caller started the host activity for a result.
        getActivity().setResult(Activity.RESULT_OK, myIntent);

        //销毁页面
        getActivity().finish();
        // Applies the exit transition after finish() so the closing activity animates out.
        Utils.overridePendingTransitionExit(getActivity());
    }
    //uid 更新
    private static Handler handler = new Handler() {
        // Sets the UID field to the last scan text, reaching the field through the static
        // reference from the latest onCreateView.
        public void handleMessage(Message msg) {
            uidET.setText(scanContents);
        }
    };
}
