/*
 * Runs the third step of adding a Wi-Fi camera. While a progress dialog is shown, a background
 * SearchThread waits two seconds and scans the LAN, and Searching() posts a code to SearchHandler
 * on the fragment's thread. Only a single responding device is accepted, and its UID, IP and port
 * are kept in result, which gotoStep4 later reads as the camera UID. A failed scan is repeated
 * until retryCount reaches 3, so at most four scans run before the flow returns to the add-device
 * screen. After the user enters a nickname and password, gotoStep4 validates them, hands the
 * camera to the hosting activity and replaces this fragment with NewWifiStep4.
 */
package com.tutk.Ui.Device;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cc.aoni.ipc.p2picamera.R;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.st_LanSearchInfo;
import com.tutk.P2PCam264.MyCamera;
import com.tutk.P2PCam264.SearchResult;
import com.tutk.System.AoNiApplication;
import com.tutk.Ui.MainActivity;
import com.tutk.Ui.Toolkit.SafeThread;
import com.tutk.Ui.Toolkit.Utils;

public class NewWifiStep3 extends Fragment implements View.OnClickListener {
    /**
     * Set on the search thread by Searching() and read by SearchHandler and gotoStep4; it stays
     * null until a scan finds exactly one device that is not yet in the camera list.
     */
    private SearchResult result;
    private SearchThread searchThd;
    private EditText Nickname;
    private EditText Password;
    private ProgressDialog dialog;

    /**
     * True from startSearch until the scan returns. It is cleared on the search thread before the
     * result is posted, so a retry started from SearchHandler can create a new thread.
     */
    private boolean isSearch = false;
    /**
     * Counts failed scans that were retried; SearchHandler compares it with 3.
     */
    private int retryCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_addwifi_step3, container, false);

        ImageView closeBtn = view.findViewById(R.id.righticon);
        closeBtn.setOnClickListener(this);
        ImageView backBtn = view.findViewById(R.id.lefticon);
        backBtn.setOnClickListener(this);
        TextView nextTV = view.findViewById(R.id.next);
        nextTV.setOnClickListener(this);

        Nickname = (EditText) view.findViewById(R.id.nickname);
        Password = (EditText) view.findViewById(R.id.pwd);

        // Hardware Enter on the password field submits on key-down only, so the matching key-up is
        // not consumed and does not submit a second time.
        Password.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                if (KeyEvent.KEYCODE_ENTER == keyCode) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        gotoStep4();
                        handled = true;
                    }
                }
                return handled;
            }

        });

        Password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                System.out.println("id=" + actionId);
                // Both Done and IME_NULL submit the form. The listener returns true for every
                // action id, so no editor action is passed on.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
                    gotoStep4();
                }
                return true;
            }

        });

        // The dialog stays up for the whole search and is dismissed only by SearchHandler.
        // Cancelling it, for example with Back, leaves the add flow instead of continuing without
        // a device.
        dialog = new ProgressDialog(getActivity());
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialogInterface) {
                ((NewAddWifiCameraActivity) getActivity()).gotoNewAddDeviceActivity();
            }
        });
        dialog.show();

        // Reset on every view creation, so coming back to this step starts with the full set of
        // retries.
        retryCount = 0;
        startSearch();
        return view;
    }

    private void startSearch() {
        // Guards against two search threads: a call while a scan is pending does nothing.
        if (!isSearch) {
            isSearch = true;
            searchThd = new SearchThread();
            searchThd.SafeStart();
        }
    }

    /**
     * Runs on the search thread. The UI is never touched here; the outcome is posted to
     * SearchHandler as 0 (already added), 1 (found) or 2 (nothing usable).
     */
    private void Searching() {
        st_LanSearchInfo[] arrResp = Camera.SearchLAN();
        isSearch = false;
        // Zero responses, several responses or a null array all count as failure (code 2); the
        // code never picks one device out of several.
        if (arrResp != null && arrResp.length == 1) {
            st_LanSearchInfo resp = arrResp[0];
            for (MyCamera camera : AoNiApplication.getInstance().getMyCameraList()) {
                // The UID bytes are decoded and trimmed, which strips trailing NULs and spaces,
                // before being compared with the cameras already in the list.
                if (camera.getUID().equals(new String(resp.UID).trim())) {
                    SearchHandler.sendEmptyMessage(0);
                    return;
                }
            }
            result = new SearchResult(new String(resp.UID).trim(), new String(resp.IP).trim(), resp.port, false);
            SearchHandler.sendEmptyMessage(1);
        } else {
            SearchHandler.sendEmptyMessage(2);
        }
    }

    private class SearchThread extends SafeThread {
        public void run() {
            try {
                // The two-second wait comes before every scan, retries included, so four scans
                // take at least eight seconds in total.
                sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Searching();
        }
    }

    /**
     * Runs on the thread that created the fragment, so the dialog and toasts are handled there.
     * The message codes are the ones set in Searching(). Results that arrive after the fragment is
     * detached are dropped, and no retry follows.
     */
    @SuppressLint("HandlerLeak")
    public Handler SearchHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (getActivity() == null)
                return;
            switch (msg.what) {
                case 1:
                    // The dialog is dismissed and the form becomes usable; nothing moves on until
                    // the user submits through gotoStep4.
                    isSearch = false;
                    dialog.dismiss();
                    Utils.log("uid:" + result.UID);
                    break;
                case 0:
                    Utils.toast(getActivity(), R.string.tips_add_camera_duplicated);
                    dialog.dismiss();
                    ((NewAddWifiCameraActivity) getActivity()).gotoNewAddDeviceActivity();
                    break;
                case 2:
                    // Example: the first scan fails with retryCount 0, so it becomes 1 and a
                    // second scan starts. After the fourth failure retryCount is 3, and the flow
                    // gives up.
                    if (retryCount == 3) {
                        Utils.toast(getActivity(), R.string.string_wifi_no_result);
                        dialog.dismiss();
                        ((NewAddWifiCameraActivity) getActivity()).gotoNewAddDeviceActivity();
                    } else {
                        retryCount++;
                        startSearch();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lefticon:
                // Back pops this step off the back stack, while the close icon leaves the add flow
                // entirely.
                getActivity().getFragmentManager().popBackStack();
                break;
            case R.id.righticon:
                ((NewAddWifiCameraActivity) getActivity()).gotoNewAddDeviceActivity();
                break;
            case R.id.next:
                gotoStep4();
                break;
        }
    }

    void gotoStep4() {
        // Unlike the password, the nickname is not trimmed, so surrounding spaces are kept and
        // counted.
        String dev_nickname = Nickname.getText().toString();
        // The UID always comes from the search result, never from a field the user edits.
        String dev_uid = result.UID;
        String view_pwd = Password.getText().toString().trim();
        // The account name is fixed; only the password is entered.
        String view_acc = "admin";
        // Checks run in this order, and the first failure shows an alert and returns: empty name,
        // name already used, special symbols, empty UID, UID not 20 characters, empty password,
        // UID already added.
        if (dev_nickname.length() == 0) {
            MainActivity.showAlert(getActivity(), getText(R.string.tips_warning), getText(R.string.tips_camera_name), getText(R.string.ok));
            return;
        }
        boolean duplicated = false;
        for (MyCamera camera : AoNiApplication.getInstance().getMyCameraList()) {
            if (dev_nickname.equals(camera.getName())) {
                duplicated = true;
                break;
            }
        }
        if (duplicated) {
            MainActivity.showAlert(getActivity(), getText(R.string.tips_warning), getText(R.string.tips_add_camera_name_duplicated), getText(R.string.ok));
            return;
        }
        if (Utils.checkContainSpecialSymbols(dev_nickname)) {
            MainActivity.showAlert(getActivity(), getText(R.string.tips_warning), getText(R.string.tips_camera_name_special_symbols), getText(R.string.ok));
            return;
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

        // Repeats the UID check made in Searching(), this time against the camera list as it is
        // when the user submits.
        duplicated = false;
        for (MyCamera camera : AoNiApplication.getInstance().getMyCameraList()) {
            if (dev_uid.equals(camera.getUID())) {
                duplicated = true;
                break;
            }
        }
        if (duplicated) {
            MainActivity.showAlert(getActivity(), getText(R.string.tips_warning), getText(R.string.tips_add_camera_duplicated), getText(R.string.ok));
            return;
        }
        ((NewAddWifiCameraActivity) getActivity()).newCamera(dev_nickname, dev_uid, view_acc, view_pwd);
        FragmentManager fm = getActivity().getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        NewWifiStep4 step4 = new NewWifiStep4();
        transaction.replace(R.id.main, step4);
        // Adding this transaction to the back stack lets the back icon in step 4 return to this
        // form.
        transaction.addToBackStack(null);
        transaction.commit();
    }
}
