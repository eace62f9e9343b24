/*
 * A Wi-Fi camera setup step that first finds the camera and then chooses the home network it
 * should join. On creation it asks the hosting activity to scan, hands it SearchHandler and arms a
 * 20 s timeout, which MSG_GET_CAMERA_SSID cancels by telling the activity to connect to that SSID.
 * A 2 s ticker polls until the phone is on a network named wificamera, then a background LAN
 * search looks for exactly one camera; a new, valid UID becomes a new camera that is connected
 * with this fragment as its IOTC listener. IOTC callbacks are reposted to handler, which asks the
 * camera for its access point list and shows it in WiFiListAdapter. Choosing an access point
 * passes its SSID and password to the activity's newAP and moves on to NewWifiStep5.
 */
package com.tutk.Ui.Device;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cc.aoni.ipc.p2picamera.R;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlListWifiApReq;
import com.tutk.IOTC.AVIOCTRLDEFs.SWifiAp;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.st_LanSearchInfo;
import com.tutk.P2PCam264.MyCamera;
import com.tutk.P2PCam264.SearchResult;
import com.tutk.System.AoNiApplication;
import com.tutk.Ui.MainActivity;
import com.tutk.Ui.Toolkit.SafeThread;
import com.tutk.Ui.Toolkit.Utils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class NewWifiStep2 extends Fragment implements OnClickListener, OnItemClickListener,OnItemSelectedListener,IRegisterIOTCListener{
	/**
	 * Rebuilt from each list response in handler and read by the adapter, the OK button and
	 * onItemClick by position.
	 */
	private List<SWifiAp> m_wifiList=new ArrayList<SWifiAp>();
	LinearLayout deviceView;
	ListView listView;
	WiFiListAdapter adapter;
	ScrollView searchView;
	/**
	 * One password shared by every row: each row's TextWatcher overwrites it on every keystroke,
	 * and the OK button reads it.
	 */
	String ap_password;
    
    /**
     * Static, so it is shared by every instance of this step; onCreateView resets it. Each empty
     * search raises it until it reaches 3, so after the first search up to three more run before
     * the step gives up.
     */
    private static int retryCount_searchTutk = 0;
    
    /**
     * Static, as are isSearch and result, so a search started by one instance can still post to
     * that instance's SearchHandler after a new one is created.
     */
    private static SearchThread searchThd;
    
    /**
     * Keeps startSearch from running two searches at once; Searching clears it once SearchLAN
     * returns.
     */
    private static boolean isSearch = false;
    
    public static final  int MSG_DUPLICATE = 1;
    public static final int MSG_RESULT_OK = 2;
    public static final int MSG_NO_RESULT = 3;
    public static final int MSG_GET_CAMERA_SSID = 4;
    
    /**
     * Written on the search thread just before MSG_RESULT_OK is posted, then read by SearchHandler
     * and by the connect thread it starts.
     */
    private static SearchResult result;
    private static final int MSG_TICKER = 0;
    private static final int MSG_SEARCH_AP_TIME_OUT = 5;
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_addwifi_step4, container, false);
		
		ImageView close=(ImageView)view.findViewById(R.id.righticon);
		close.setOnClickListener(this);
		ImageView back=(ImageView)view.findViewById(R.id.lefticon);
		back.setOnClickListener(this);
		
		searchView=(ScrollView)view.findViewById(R.id.searchview);
		deviceView=(LinearLayout)view.findViewById(R.id.deviceview);
		
		adapter=new WiFiListAdapter(getActivity());
		listView=(ListView)view.findViewById(R.id.wifilist);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemSelectedListener(this);
		// Reset so a new visit to this step gets the full set of retries.
		retryCount_searchTutk = 0;
		deviceView.setVisibility(View.GONE);
		((NewAddWifiCameraActivity)getActivity()).registerRecv();
		((NewAddWifiCameraActivity) getActivity()).setHandler(SearchHandler);
		((NewAddWifiCameraActivity)getActivity()).startScan();
		// Unless MSG_GET_CAMERA_SSID removes it within 20000 ms, this message shows the no-result
		// toast and leaves the flow.
		SearchHandler.sendEmptyMessageDelayed(MSG_SEARCH_AP_TIME_OUT,20000);
		return view;
	}
    
    @SuppressLint("HandlerLeak")
	private Handler SearchHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Messages can arrive after the fragment is detached; without this check every
			// getActivity() cast below would fail.
			if(getActivity()==null)
				return ;
			switch (msg.what) {
			case MSG_RESULT_OK:
				isSearch = false;
				Utils.log("uid:" + result.UID);
			    // checkUid shows its own alert on failure, so a rejected UID simply stops the flow
			    // here.
			    if (checkUid(result.UID)){
					// Runs off the handler thread because it sleeps 2 s after disconnect before
					// building and connecting the new camera.
					new Thread(new Runnable() {
            		    @Override
            		    public void run() {
            		    	try {
            		    		((NewAddWifiCameraActivity)getActivity()).disconnect();
            		    		Thread.sleep(2000);
            		    		// The step may have been left during the sleep.
            		    		NewAddWifiCameraActivity activity = (NewAddWifiCameraActivity)getActivity();
            		    		if (activity == null)
            		    			return;
            		    		// The camera's name is the last six characters of the UID;
            		    		// checkUid has already required 20 characters, so for a
            		    		// 20-character UID this takes characters 14 to 19.
            		    		activity.newCamera(result.UID.substring(result.UID.length() - 6), result.UID, "admin", "888888");
			    				// Registered before connect so the channel and IOCtrl callbacks
			    				// for this camera reach receiveChannelInfo and receiveIOCtrlData.
			    				activity.registerIOTCListener(NewWifiStep2.this);
            		    		activity.connect();
            		    	} catch (InterruptedException e) {
            		    		e.printStackTrace();
            		    	}
            		    }
					}).start();
			    }
				break;
			case MSG_NO_RESULT:
				Utils.log("no tutk device found");
				// Counts 0, 1 and 2 each trigger one more search; at 3 the user is told nothing
				// was found and sent back.
				if(retryCount_searchTutk ==3){
					Utils.toast(getActivity(), R.string.string_wifi_no_result);
					((NewAddWifiCameraActivity) getActivity()).gotoNewAddDeviceActivity();
				}else{
					retryCount_searchTutk ++;
					startSearch();
				}
				break;
			case MSG_DUPLICATE:
				Utils.toast(getActivity(), R.string.tips_add_camera_duplicated);
				((NewAddWifiCameraActivity) getActivity()).gotoNewAddDeviceActivity();
				break;
			// Polls every 2 s and stops rescheduling once the phone is on the camera's network;
			// the search then takes over.
			case MSG_TICKER:
				Utils.log("ticker");
				if(checkConnection())
				{
					Utils.log("connected to wificamera!!!!!!!!!!!!!!!!!!!!!!!!");
					startSearch();
				}else{
					SearchHandler.sendEmptyMessageDelayed(MSG_TICKER, 2000);
				}
				break;
			case MSG_GET_CAMERA_SSID:
				// The camera's SSID has arrived, so the 20 s no-result timeout must not fire.
				SearchHandler.removeMessages(MSG_SEARCH_AP_TIME_OUT);
				Log.e("------", "MSG_GET_CAMERA_SSID " + msg.obj.toString());
				((NewAddWifiCameraActivity)getActivity()).connectCamera(msg.obj.toString());
				break;
			
			case MSG_SEARCH_AP_TIME_OUT:
				Toast.makeText(getActivity(), R.string.string_wifi_no_result, Toast.LENGTH_SHORT).show();
				((NewAddWifiCameraActivity) getActivity()).gotoNewAddDeviceActivity();
				break;
	
			}
			super.handleMessage(msg);
		};
	};
	
	/**
	 * Stops the ticker and detaches the receiver and the IOTC listener, so no more callbacks
	 * arrive for a destroyed view.
	 */
	public void onDestroyView(){
		SearchHandler.removeMessages(MSG_TICKER);
		((NewAddWifiCameraActivity)getActivity()).unRegisterRecv();
        ((NewAddWifiCameraActivity) getActivity()).unregisterIOTCListener(this);
		super.onDestroyView();
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.lefticon:
			hideInputMethod();
			getActivity().getFragmentManager().popBackStack();
			break;
		case R.id.righticon:
			Utils.log("11111");
			hideInputMethod();
			((NewAddWifiCameraActivity) getActivity()).gotoNewAddDeviceActivity();
			Utils.log("22222");
			break;
		}
		
	}
	
	@Override
	public void onPause(){
		Utils.log("onPause");
		SearchHandler.removeMessages(MSG_TICKER);
		super.onPause();
	}
	
	@Override
	public  void onResume(){
		Utils.log("onResume");
		// The first connection check runs 2 s after the fragment becomes visible.
		SearchHandler.sendEmptyMessageDelayed(MSG_TICKER, 2 * 1000);
		super.onResume();
	}
	
	/**
	 * Returns true only when the current SSID, with its quotes removed, equals wificamera ignoring
	 * case; for example "\"WIFICamera\"" gives true, and a null connection info or SSID gives
	 * false.
	 */
	boolean checkConnection()
	{
		boolean isConnected = false;
		WifiManager manager = (WifiManager)getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if(manager.getConnectionInfo() == null ||  ((manager.getConnectionInfo() != null) && ( manager.getConnectionInfo().getSSID() == null))){
			if(manager.getConnectionInfo() == null){
				Log.e("------","getConnectionInfo is null");
			}else if (manager.getConnectionInfo().getSSID() == null){
				Log.e("------","manager.getConnectionInfo().getSSID() is null");
			}else{
				Log.e("------","ssid = " + manager.getConnectionInfo().getSSID());
			}
			isConnected = false;
		}
		else if(((manager.getConnectionInfo() != null) && (manager.getConnectionInfo().getSSID()!= null))) {
			Log.e("------", "manager.getConnectionInfo().getSSID()=" +  manager.getConnectionInfo().getSSID());
			// Android reports SSIDs wrapped in double quotes, so these are stripped before
			// comparing.
			if (manager.getConnectionInfo().getSSID().replace("\"", "").equalsIgnoreCase("wificamera"))
			{
				isConnected = true;
			}
		}
		return isConnected;
    }
	
    /**
     * A call made while a search is running is dropped, so the ticker and the retries cannot run
     * searches side by side.
     */
    private void startSearch(){
    	if(!isSearch){
    		isSearch = true;
			Log.e("------", "search tutk device...");
    		searchThd = new SearchThread();
    		searchThd.SafeStart();
    	}
    }
    
    /**
     * Waits 2 s before searching, then runs Searching on this background thread.
     */
    private class SearchThread extends SafeThread{

        @Override
        public void run() {
        	try {
				sleep(2 * 1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
        	Searching();
        }
    }
    
	/**
	 * Blocks on Camera.SearchLAN, so it must stay off the UI thread; it reports only through
	 * SearchHandler messages. Exactly one device counts as a hit: none, two or more all give
	 * MSG_NO_RESULT.
	 */
	private void Searching() {
		st_LanSearchInfo[] arrResp = Camera.SearchLAN();
		isSearch = false;
		if (arrResp == null || arrResp.length != 1) {
			SearchHandler.sendEmptyMessage(MSG_NO_RESULT);
			return ;
		}
		
		st_LanSearchInfo resp = arrResp[0];
		// The raw UID bytes are turned into a String and trimmed before being compared with the
		// UIDs already saved.
		for (MyCamera camera : AoNiApplication.getInstance().getMyCameraList()) {
			if (camera.getUID().equals(new String(resp.UID).trim())) {
				SearchHandler.sendEmptyMessage(MSG_DUPLICATE);
				return;
			}
		}

		// UID and IP are trimmed the same way; the last argument to SearchResult is false.
		result = new SearchResult(new String(resp.UID).trim(), new String(resp.IP).trim(), resp.port, false);
		SearchHandler.sendEmptyMessage(MSG_RESULT_OK);
	}
	

    /**
     * Runs its checks in order and shows an alert for the first that fails: UID equal to an
     * existing camera's name, special symbols, empty, length other than 20, or UID equal to an
     * existing camera's UID.
     */
    private boolean checkUid(String uid){
		for (MyCamera camera : AoNiApplication.getInstance().getMyCameraList()) {
			if (uid.equals(camera.getName())) {
				MainActivity.showAlert(getActivity(), getText(R.string.tips_warning), getText(R.string.tips_add_camera_name_duplicated), getText(R.string.ok));
				return false;
			}
		}
		
		if(Utils.checkContainSpecialSymbols(uid)){
			MainActivity.showAlert(getActivity(), getText(R.string.tips_warning), getText(R.string.tips_camera_name_special_symbols), getText(R.string.ok));
			return false;
		}
		
		// Check UID
		if (uid.length() == 0) {
			MainActivity.showAlert(getActivity(), getText(R.string.tips_warning), getText(R.string.tips_dev_uid), getText(R.string.ok));
			return false;
		}
		// Exactly 20 characters; substring(length - 6) in MSG_RESULT_OK depends on this.
		if (uid.length() != 20) {
			MainActivity.showAlert(getActivity(), getText(R.string.tips_warning), getText(R.string.tips_dev_uid_character), getText(R.string.ok));
			return false;
		}
		
		for (MyCamera camera : AoNiApplication.getInstance().getMyCameraList()) {
			if (uid.equals(camera.getUID())) {
				MainActivity.showAlert(getActivity(), getText(R.string.tips_warning), getText(R.string.tips_add_camera_duplicated), getText(R.string.ok));
				return false;
			}
		}
		return true;

	}
	
    
    
	/**
	 * Decodes the bytes as UTF-8, stopping at the first zero byte. If the buffer has no zero byte,
	 * the whole buffer is used.
	 */
	private static String getString(byte[] buffer) {
		// For example, the bytes 'A', 'B', 0, 'C' give "AB"; an empty buffer gives "".
		int length = 0;
		for (int i = 0; i < buffer.length; i++) {
			if (buffer[i] != 0)
				length++;
			else
				break;
		}
		return new String(buffer, 0, length, Charset.forName("UTF-8"));
	}
	
	/**
	 * Caches one row's views in the row's tag so a recycled row skips the findViewById calls.
	 */
	public final class ViewHolder{
        public TextView name;
        public ImageView signal;
        public ImageView lock;
        public EditText pwdEdit;
        public TextView okBtn;
        public RelativeLayout pwdView;
    }
	
	void hideInputMethod(){
		InputMethodManager imm=(InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm.isActive())
		{
			// The token of deviceView is used because it holds the list and the password fields.
			imm.hideSoftInputFromWindow(deviceView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	
	/**
	 * Shows m_wifiList as rows; at most one row, currentEditIndex, has its password field open.
	 */
	private class WiFiListAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        /**
         * -1 means no row is open for a password.
         */
        private int currentEditIndex=-1;
        /**
         * Set when a different row is opened, so that row's field is cleared once on its next bind
         * instead of showing the shared password.
         */
        private boolean needtoclearpwd=false;
		
        public WiFiListAdapter(Context context) {
            
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            Utils.log("getcount:"+m_wifiList.size());
            return m_wifiList.size();
        }

        @Override
        public Object getItem(int pos) {
            return m_wifiList.get(pos);
        }

        @Override
        public long getItemId(int id) {
            return id;
        }
        @Override
        public View getView(final int pos, View convertView, ViewGroup parent) {
        	Utils.log("getView "+pos);
            ViewHolder holder = null;
            if (convertView == null) {
                convertView= mInflater.inflate(R.layout.wifi_item_with_signal_encrypt, null);
                holder =new ViewHolder();
                
                holder.name=(TextView)convertView.findViewById(R.id.name);
                holder.signal = (ImageView) convertView.findViewById(R.id.signal);
                holder.lock = (ImageView) convertView.findViewById(R.id.encrypt);
                holder.pwdEdit=(EditText)convertView.findViewById(R.id.pwd);
                holder.okBtn=(TextView)convertView.findViewById(R.id.ok);
                holder.pwdView=(RelativeLayout)convertView.findViewById(R.id.pwdview);
                // One watcher per row, added when the row is made, as rows are reused.
                holder.pwdEdit.addTextChangedListener(new TextWatcher() {
        			@Override
        			public void afterTextChanged(Editable s) {

        			}
        			@Override
        			public void beforeTextChanged(CharSequence s, int start,
        					int count, int after) {
    				
        			}
        			@Override
        			public void onTextChanged(CharSequence s, int start, int before,
        					int count) {
        	            // Every row writes to the same field, so the last field edited wins.
        	            ap_password=s.toString();
        			}
        		});
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            SWifiAp ap= m_wifiList.get(pos);
            holder.name.setText(getString(ap.ssid));

            Utils.log("ssid=" + getString(m_wifiList.get(pos).ssid) + ",enctype=" + m_wifiList.get(pos).enctype + ",signal=" + m_wifiList.get(pos).signal);
            
    		// Buckets the signal: 1–25 level1, 26–50 level2, 51–75 level3; zero, negative and
    		// values above 75 all get level4.
    		if(ap.signal>0&&ap.signal<=25){
    			holder.signal.setImageResource(R.drawable.level1);
    		}else if(ap.signal>25&&ap.signal<=50)
    		{
    			holder.signal.setImageResource(R.drawable.level2);
    		}else if(ap.signal>50&&ap.signal<=75)
    		{
    			holder.signal.setImageResource(R.drawable.level3);
    		}else
    		{
    			holder.signal.setImageResource(R.drawable.level4);
    		}
    		
    		// enctype 1 is the value onItemClick sends without asking for a password, so no lock
    		// icon is shown for it.
    		if(ap.enctype==1)
    		{
    			holder.lock.setVisibility(View.GONE);
    		}else
    		{
    			holder.lock.setVisibility(View.VISIBLE);
    		}
    		
    		if(currentEditIndex==pos)
    		{
    			holder.pwdView.setVisibility(View.VISIBLE);
    			// Each rebind of the open row takes focus back into its password field.
    			holder.pwdEdit.requestFocus();
    			if(needtoclearpwd)
    			{
    				needtoclearpwd=false;
    				// setText also fires the row's TextWatcher, which resets ap_password to the
    				// empty string.
    				holder.pwdEdit.setText("");
    			}
                else
                {
                    // Refills the open row after a rebind from the shared password; the watcher
                    // writes the same value straight back.
                    holder.pwdEdit.setText(ap_password);
                }
    		}else
    		{
    			holder.pwdView.setVisibility(View.GONE);
    		}
            // Set again on every bind; it reads the open row through currentEditIndex, not pos, so
            // it acts on whichever row is open.
            holder.okBtn.setOnClickListener(new OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				hideInputMethod();
                    // An empty or unset password does nothing, leaving the field open.
                    if(ap_password==null||ap_password.isEmpty())
                    {
                        return;
                    }
    				SWifiAp wifi=m_wifiList.get(currentEditIndex);
    			
    				((NewAddWifiCameraActivity) getActivity()).newAP(getString(wifi.ssid), ap_password, wifi.mode, wifi.enctype);
    				gotoStep5();
    			}
    		});
            
            return convertView;
        }
        /**
         * Tapping the row that is already open does nothing, so text typed there is kept.
         */
        public void showPwdInput(int index)
        {
        	if(index!=currentEditIndex)
        	{
        		currentEditIndex=index;
        		needtoclearpwd=true;
        		notifyDataSetChanged();
        	}
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	SWifiAp ap=m_wifiList.get(position);
    	if(ap.enctype==1)
    	{
    		((NewAddWifiCameraActivity) getActivity()).newAP(getString(ap.ssid), "a", ap.mode, ap.enctype);
    		gotoStep5();
    	}else
    	{
    		adapter.showPwdInput(position);
    	}
    }
    
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    	listView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);   
    	EditText editText = (EditText) view.findViewById(R.id.pwd);
        editText.requestFocus();
    }
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        listView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);   
    }
    
    /**
     * Replaces whatever is in R.id.main with step 5 and adds the change to the back stack, so Back
     * returns to this list.
     */
    void gotoStep5()
    {
		FragmentManager fm=getActivity().getFragmentManager();
		FragmentTransaction transaction=fm.beginTransaction();
		NewWifiStep5 step5=new NewWifiStep5();
		transaction.replace(R.id.main, step5);
		transaction.addToBackStack(null);
		transaction.commit();
    }
    /**
     * Same as gotoStep5 but shows NewWifiStep7.
     */
    void gotoStep7()
    {
		FragmentManager fm=getActivity().getFragmentManager();
		FragmentTransaction transaction=fm.beginTransaction();
		NewWifiStep7 step7=new NewWifiStep7();
		transaction.replace(R.id.main, step7);
		transaction.addToBackStack(null);
		transaction.commit();
    }
    
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
		    if(getActivity()!=null) {
				Bundle bundle = msg.getData();
				byte[] data = bundle.getByteArray("data");

				String requestDevice = bundle.getString("requestDevice");
				System.out.println("receive what:" + msg.what + ",request:" + requestDevice + ",currentuuid:" + ((NewAddWifiCameraActivity) getActivity()).camera.getUUID());
		    	if(requestDevice.equals(((NewAddWifiCameraActivity) getActivity()).camera.getUUID()))
		    	{
			    	// msg.what carries either a channel result code from receiveChannelInfo or an
			    	// IOCtrl type from receiveIOCtrlData, so both kinds share this switch.
			    	switch(msg.what)
			    	{
			    	// connection failure states
			    	case -20016:
			    	case -20015:
			    	case 4:
			    	case 5:
			    	case 6:
			    	case 8:
			    	case 9:
			    		System.out.println("connect fail");
			    		break;
			    	// connected: ask the camera for its wifi list
                	case 2:
                		System.out.println("connect success");
                		((NewAddWifiCameraActivity) getActivity()).camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_REQ, SMsgAVIoctrlListWifiApReq.parseContent());
                		break;
		            case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_RESP:
		                // The first 4 bytes hold the entry count in little-endian order; null or
		                // shorter data gives a count of 0 and an empty list.
		                int apCount = (data != null && data.length >= 4) ? Packet.byteArrayToInt_Little(data, 0) : 0;
		                int apSize=SWifiAp.getTotalSize();
		                Utils.log("count="+apCount);
		                m_wifiList.clear();
		                // 40 bytes is the 4-byte count plus one 36-byte entry.
		                if(apCount>0&&data.length>=40){
		                    int offset=4;
		                    for (int i = 0; i < apCount; i++) {
		                        // Entry i reads 36 bytes from 4 + i * apSize; for example i = 2
		                        // needs data.length of at least 2 * apSize + 40. The long cast
		                        // keeps the product from overflowing int.
		                        if ((long) i * apSize + offset + 36 > data.length) {
		                            break;
		                        }
		                        // Each entry is 32 SSID bytes followed by one byte each for mode,
		                        // enctype, signal and status.
		                        byte[] ssid = new byte[32];
		                        System.arraycopy(data, i*apSize+offset, ssid, 0, ssid.length);
		                        byte mode = data[i*apSize+offset+32];
		                        byte encrypt = data[i*apSize+offset+33];
		                        byte signal = data[i*apSize+offset+34];
		                        byte status = data[i*apSize+offset+35];
		                        m_wifiList.add(new SWifiAp(ssid, mode, encrypt, signal, status));
		                    }
		                }
		                Log.e("----------","------------wifilist size:"+m_wifiList.size());
		                Utils.log("wifilist size:"+m_wifiList.size());
		                adapter.notifyDataSetChanged();
		                // Swaps the searching view for the list once the first response arrives,
		                // even an empty one.
		                searchView.setVisibility(View.GONE);
		                deviceView.setVisibility(View.VISIBLE);
		               break;
		            case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_RESP:
		            	Utils.toast(getActivity(), R.string.toast_wifi_connected);
		            	break;

			    	}
			    	super.handleMessage(msg);
		    	}
		    }
		};
	};
	
	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		Bundle bundle = new Bundle();
		bundle.putString("requestDevice", ((MyCamera) camera).getUUID());
		bundle.putInt("sessionChannel", avChannel);

		Message msg = handler.obtainMessage();
		msg.what = resultCode;
		msg.setData(bundle);
		handler.sendMessage(msg);		
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
		
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
		
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		Utils.log("receiveIOCtrl:"+avIOCtrlMsgType);
		Bundle bundle = new Bundle();
		bundle.putString("requestDevice", ((MyCamera) camera).getUUID());
		bundle.putInt("sessionChannel", avChannel);
		bundle.putByteArray("data", data);

		Message msg = new Message();
		msg.what = avIOCtrlMsgType;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	
	@Override
	public void receiveFrameYuvData(Camera camera, int avChannel, byte[] yuvdata, int width, int height) {
		
	}

}
