/*
 * Runs the fourth step. It registers as IOTC listener on the hosting activity and asks the
 * activity to connect to the camera chosen in step 3. Channel results and IOCtrl responses come in
 * through the listener callbacks and are wrapped in Messages, with the result code or IOCtrl type
 * as what. A single Handler on the fragment's thread processes them. A connected result sends a
 * Wi-Fi AP list request, and the list response is parsed into m_wifiList, which WiFiListAdapter
 * shows with signal and lock icons. Tapping an open network, or confirming a password for an
 * encrypted one, passes the choice to the activity through newAP and moves on to NewWifiStep5.
 */
package com.tutk.Ui.Device;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.aoni.ipc.p2picamera.R;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.AVIOCTRLDEFs.SWifiAp;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.P2PCam264.MyCamera;
import com.tutk.Ui.Toolkit.Utils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class NewWifiStep4 extends Fragment implements View.OnClickListener, IRegisterIOTCListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
    ListView listView;
    /**
     * Holds the text of the password field in whichever row was last edited. Every row's watcher
     * writes this one field, and the OK button reads it.
     */
    String ap_password;
    /**
     * Filled only by the AP list response in the handler; the adapter and onItemClick read it by
     * position.
     */
    private List<SWifiAp> m_wifiList = new ArrayList<SWifiAp>();
    WiFiListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_addwifi_step4, container, false);

        ImageView closeBtn = view.findViewById(R.id.righticon);
        closeBtn.setOnClickListener(this);
        ImageView backBtn = view.findViewById(R.id.lefticon);
        backBtn.setOnClickListener(this);

        adapter = new WiFiListAdapter(getActivity());
        listView = view.findViewById(R.id.wifilist);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemSelectedListener(this);
        ((NewAddWifiCameraActivity) getActivity()).registerIOTCListener(this);
        ((NewAddWifiCameraActivity) getActivity()).connect();
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lefticon:
                hideInputMethod();
                getActivity().getFragmentManager().popBackStack();
                break;
            case R.id.righticon:
                hideInputMethod();
                ((NewAddWifiCameraActivity) getActivity()).gotoNewAddDeviceActivity();
                break;
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            // Only the AP list response carries data. Channel results have none, so data is null
            // for them.
            byte[] data = msg.getData().getByteArray("data");
            // Channel result codes and IOCtrl type constants share this switch, so the code relies
            // on the type constants not equalling 2, 4, 5 or 6.
            switch (msg.what) {
                // connection failure states
                case 4:
                case 5:
                case 6:
                    System.out.println("connect fail");
                    break;
                // connected
                case 2:
                    System.out.println("connect success");
                    // send IOCTRL request for the Wi-Fi AP list
                    ((NewAddWifiCameraActivity) getActivity()).camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_REQ, AVIOCTRLDEFs.SMsgAVIoctrlListWifiApReq.parseContent());
                    break;

                // set Wi-Fi response
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_RESP:
                    Utils.toast(getActivity(), R.string.toast_wifi_connected);
                    break;
                // Wi-Fi AP list response
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_RESP:
                    // The first four bytes hold the AP count as a little-endian int; a null or
                    // shorter payload gives 0 and an empty list.
                    int cnt = (data != null && data.length >= 4) ? Packet.byteArrayToInt_Little(data, 0) : 0;
                    // Entries follow the count back to back, with entry i starting at byte 4 + i *
                    // size: 32 bytes of SSID, then mode, enctype, signal and status at offsets 32
                    // to 35.
                    int size=SWifiAp.getTotalSize();
                    Utils.log("count=" + cnt);
                    // Clearing first makes each response replace the list rather than add to it,
                    // and an empty or short response leaves it empty.
                    m_wifiList.clear();
                    // At least one entry's 36 bytes must follow the count. data is non-null here,
                    // because cnt is 0 whenever data is null.
                    if(cnt > 0 && data.length >= 36 + 4) {
                        // Stops at cnt or at the first entry whose 36 bytes would run past the
                        // array, whichever comes first; the long cast keeps i * size from
                        // overflowing. Example: with a 40-byte payload, cnt 3 and any positive
                        // size, only entry 0 is read.
                        for (int i = 0; i < cnt && (long) i * size + 36 + 4 <= data.length; i++) {
                            byte[] ssid = new byte[32];
                            System.arraycopy(data, i*size+4, ssid, 0, 32);
                            byte mode = data[i*size+32 + 4];
                            byte enctype = data[i*size+33 + 4];
                            byte signal = data[i*size+34 + 4];
                            byte status = data[i*size+35 + 4];

                            m_wifiList.add(new SWifiAp(ssid, mode, enctype, signal, status));
                        }
                    }
                    Utils.log("wifilist size:" + m_wifiList.size());
                    // Redraws the rows from m_wifiList on the handler's thread.
                    adapter.notifyDataSetChanged();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void receiveIOCtrlData(Camera camera, int channel, int type, byte[] data) {
        Utils.log("receiveIOCtrl:" + type);
        // Touches no views. It copies the type, channel and payload into a Message for the
        // handler, which reads back only the payload.
        Bundle bundle = new Bundle();
        bundle.putString("requestDevice", ((MyCamera) camera).getUUID());
        bundle.putInt("sessionChannel", channel);
        bundle.putByteArray("data", data);
        Message msg = new Message();
        msg.what = type;
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * Frames, frame info and session info are not used at this step, so these callbacks do
     * nothing.
     */
    @Override
    public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
    }

    @Override
    public void receiveFrameYuvData(Camera camera, int avChannel, byte[] yuvdata, int width, int height) {
    }

    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
    }

    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {
    }

    @Override
    public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
        Bundle bundle = new Bundle();
        bundle.putString("requestDevice", ((MyCamera) camera).getUUID());
        bundle.putInt("sessionChannel", avChannel);
        // The channel result code becomes the message code, so the handler treats 2 as connected
        // and 4 to 6 as failed.
        Message msg = handler.obtainMessage();
        msg.what = resultCode;
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    void gotoStep5() {
        // Follows the same pattern as the move from step 3: it replaces the container and keeps
        // this step on the back stack.
        FragmentManager fm = getActivity().getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        NewWifiStep5 step5 = new NewWifiStep5();
        transaction.replace(R.id.main, step5);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The list's window token stands for this fragment's window, and nothing is hidden unless
        // the input method is active.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(listView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private class WiFiListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        /**
         * Position of the row that shows the password editor, or -1 while none does; only
         * showPwdInput changes it.
         */
        private int currentEditIndex = -1;
        /**
         * Set when the editor moves to a new row, so getView clears that row's text once. Because
         * rows are reused, the field could otherwise still hold text typed for another network.
         */
        private boolean needtoclearpwd = false;

        public WiFiListAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            Utils.log("getcount:" + m_wifiList.size());
            return m_wifiList.size();
        }

        public Object getItem(int position) {
            return m_wifiList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            Utils.log("getView " + position);
            ViewHolder holder;
            // Rows are inflated once and then reused. The holder keeps the looked-up views, so
            // later binds skip findViewById.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.wifi_item_with_signal_encrypt, null);
                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.signal = (ImageView) convertView.findViewById(R.id.signal);
                holder.lock = (ImageView) convertView.findViewById(R.id.encrypt);
                holder.pwdEdit = (EditText) convertView.findViewById(R.id.pwd);
                holder.okBtn = (TextView) convertView.findViewById(R.id.ok);
                // One watcher per row, added when the row is made, as rows are reused.
                holder.pwdEdit.addTextChangedListener(new TextWatcher() {
                    public void afterTextChanged(Editable s) {
                    }

                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        ap_password = s.toString();
                    }
                });
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            SWifiAp ap = m_wifiList.get(position);
            holder.name.setText(getString(ap.ssid));
            Utils.log("ssid=" + getString(m_wifiList.get(position).ssid) + ",enctype=" + m_wifiList.get(position).enctype + ",signal=" + m_wifiList.get(position).signal);

            // Signal values fall into buckets: 1 to 25 is level1, 26 to 50 level2, 51 to 75
            // level3. Anything else, including 0 and negative bytes, is level4. Example: signal 30
            // gives level2.
            if (ap.signal > 0 && ap.signal <= 25) {
                holder.signal.setImageResource(R.drawable.level1);
            } else if (ap.signal > 25 && ap.signal <= 50) {
                holder.signal.setImageResource(R.drawable.level2);
            } else if (ap.signal > 50 && ap.signal <= 75) {
                holder.signal.setImageResource(R.drawable.level3);
            } else {
                holder.signal.setImageResource(R.drawable.level4);
            }

            // enctype 0 is treated as an open network here and in onItemClick, so the row shows no
            // lock and asks for no password.
            if (ap.enctype == 0) {
                holder.lock.setVisibility(View.GONE);
            } else {
                holder.lock.setVisibility(View.VISIBLE);
            }
            // Both branches set visibility, because a reused row may have shown the editor for
            // another position.
            if (currentEditIndex == position) {
                holder.pwdEdit.setVisibility(View.VISIBLE);
                holder.okBtn.setVisibility(View.VISIBLE);
                holder.pwdEdit.requestFocus();
                if (needtoclearpwd) {
                    needtoclearpwd = false;
                    // setText also fires the row's watcher, so ap_password is reset to empty and
                    // no earlier password is sent from the new row.
                    holder.pwdEdit.setText("");
                }
            } else {
                holder.pwdEdit.setVisibility(View.GONE);
                holder.okBtn.setVisibility(View.GONE);
            }
            // Set on every bind, so a reused row replaces its listener. It reads currentEditIndex
            // rather than position, which is the row with the open editor.
            holder.okBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    hideInputMethod();
                    // An empty password only hides the keyboard.
                    if (ap_password == null || ap_password.isEmpty()) {
                        return;
                    }
                    SWifiAp wifi = m_wifiList.get(currentEditIndex);
                    ((NewAddWifiCameraActivity) getActivity()).newAP(getString(wifi.ssid), ap_password, wifi.mode, wifi.enctype);
                    gotoStep5();
                }
            });
            return convertView;
        }

        public void showPwdInput(int position) {
            // Clicking the row that already shows the editor leaves its text and focus alone.
            if (position != currentEditIndex) {
                currentEditIndex = position;
                needtoclearpwd = true;
                notifyDataSetChanged();
            }
        }

        public final class ViewHolder {
            public TextView name;
            public ImageView signal;
            public ImageView lock;
            public EditText pwdEdit;
            public TextView okBtn;
        }
    }

    /**
     * Reads the string up to the first NUL, or the whole array if there is none, decoded as UTF-8.
     */
    private static String getString(byte[] bs) {
        int length = 0;
        for (int i = 0; i < bs.length; i++) {
            if (bs[i] == 0) {
                break;
            }
            length++;
        }
        return new String(bs, 0, length, Charset.forName("UTF-8"));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Open networks (enctype 0) go straight to step 5, while encrypted ones open the inline
        // password editor in that row.
        SWifiAp ap = m_wifiList.get(position);
        if (ap.enctype == 0) {
            ((NewAddWifiCameraActivity) getActivity()).newAP(getString(ap.ssid), "a", ap.mode, ap.enctype);
            gotoStep5();
        } else {
            adapter.showPwdInput(position);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // When a row is selected by keyboard or D-pad, the list lets its children take focus and
        // moves focus into that row's password field.
        listView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        EditText editText = (EditText) view.findViewById(R.id.pwd);
        editText.requestFocus();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // With nothing selected, the list again takes focus before its children.
        listView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
    }
}
