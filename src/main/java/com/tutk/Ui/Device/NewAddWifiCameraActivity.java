/*
 * Runs the add-Wi-Fi-camera wizard. On creation it records the phone's current Wi-Fi network and
 * shows the first step fragment; when destroyed it switches back to that network. Step fragments
 * call setHandler and registerRecv before startScan. The scan receiver looks for an access point
 * named "wificamera", ignoring case, and passes its SSID to the handler once; if the batch has no
 * match, it leaves the wizard. connectCamera joins that open network, and sendWifiInfo sends the
 * home network chosen through newAP to the camera as a set-Wi-Fi request.
 */
package com.tutk.Ui.Device;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import cc.aoni.ipc.p2picamera.R;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.Ui.MyActivity;
import com.tutk.Ui.Toolkit.Utils;

import java.util.List;

public class NewAddWifiCameraActivity extends MyActivity{

	 /**
	  * Holds the access point chosen during the wizard and stays null until newAP runs, so the
	  * getAP_ getters below must not be called before it.
	  */
	 public APInfo apinfo = null;
	 private class APInfo
	 {
		 String ssid;
		 String pwd;
		 int mode;
		 int enctype;
		 
	 }

	public String getAP_ssid() {
		return apinfo.ssid;
	
	}

	public String getAP_pwd() {
		return apinfo.pwd;
	}

	public int getAP_mode() {
		return apinfo.mode;
	}

	public int getAP_enctype() {
		return apinfo.enctype;
	}

	/**
	 * Reuses an existing APInfo, so a later call overwrites the earlier choice instead of creating
	 * a second holder.
	 */
	public void newAP(String ssid, String pwd, int mode, int enctype) {
		if (apinfo == null)
			apinfo = new APInfo();
		apinfo.ssid = ssid;
		apinfo.pwd = pwd;
		apinfo.mode = mode;
		apinfo.enctype = enctype;
	}
	
	/**
	 * Runs addCameraToDB before the base-class navigation, so it happens on every return to the
	 * main screen through this method.
	 */
	public void gobackToMain() {
		addCameraToDB();
		super.gobackToMain();
	}

	/**
	 * Does nothing when there is no camera object. mode and enctype are narrowed to one byte each,
	 * and ssid and pwd are sent as their default-charset bytes.
	 */
	public void sendWifiInfo(String ssid, String pwd, int mode, int enctype) {
		if (camera != null)
		{
			// open networks send "0" as the password
			if(enctype == 0){
				pwd = "0";
			}
			
			System.out.println("send wifi info to device");
			// Sent on channel 0 as a set-Wi-Fi request; no reply is awaited here.
			camera.sendIOCtrl(
					0,
					AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_REQ,
					AVIOCTRLDEFs.SMsgAVIoctrlSetWifiReq.parseContent(ssid.getBytes(),
							pwd.getBytes(), (byte) mode, (byte) enctype));

		}
	}

	/**
	 * Added without addToBackStack, so popping the back stack never removes this first step.
	 */
	public void setStep0()
	{
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		NewWifiStep0 fragment = new NewWifiStep0();
		fragmentTransaction.add(R.id.main, fragment);
		fragmentTransaction.commit();
	}
	
	/**
	 * Pops all but the oldest back stack entry. With 3 entries the loop runs twice and leaves the
	 * first pushed step showing; with 0 or 1 entries nothing is popped.
	 */
	public void gobackToStep1()
	{
		int count = getFragmentManager().getBackStackEntryCount();
		for (int i=0; i<count-1; ++i)
		{
			// Each call queues one asynchronous pop, so the count read above is not changed while
			// the loop runs.
			getFragmentManager().popBackStack();
		}
	}


    private WifiManager mWifiManager;
    private WifiInfo mWifiInfo;
	WifiReceiver receiver;
	private final String TAG = "wifitool";

	/**
	 * Guards registerRecv and unRegisterRecv so the receiver is registered at most once and never
	 * unregistered twice, which Android rejects with an exception.
	 */
	private boolean isRegisteredWifiScanReceiver = false;
	
    @Override
    @SuppressLint("WifiManagerLeak")
	protected void onCreate(Bundle savedInstanceState) {
		 Log.e("---", "---------------------NewAddWifiCameraActivity");
        super.onCreate(savedInstanceState);   
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_new_addwificamera);   
        
        isRegisteredWifiScanReceiver = false;

        mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        mWifiInfo = mWifiManager.getConnectionInfo();
        // Captured before any step can switch networks, so restoreSavedWifi can return to the
        // network the user started on.
        saveCurrentWifi();
        
        setStep0();
        
	}
    
    public void registerRecv() {
    	if (!isRegisteredWifiScanReceiver) {
    		isRegisteredWifiScanReceiver = true;
    		
    		// A new receiver is made on each registration, so the field always refers to the one
    		// currently registered.
    		receiver = new WifiReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // Connectivity broadcasts are registered too, but onReceive acts only on scan results.
            registerReceiver(receiver, filter);
    	}
    }
    
    public void unRegisterRecv() {
    	if (isRegisteredWifiScanReceiver) {
    		isRegisteredWifiScanReceiver = false;
    		
    		unregisterReceiver(receiver);
    	}
    }
    
    @Override
	protected void onDestroy()
	{
    	disconnect();
    	restoreSavedWifi();
		super.onDestroy();
	}
	
	/**
	 * Set by a step fragment and cleared after the first matching scan, so at most one
	 * MSG_GET_CAMERA_SSID is sent per setHandler call.
	 */
	private Handler handler;
    /**
     * The handler receives NewWifiStep2.MSG_GET_CAMERA_SSID with the raw SSID when the camera's
     * access point is seen. It is cleared after the first hit.
     */
    public void setHandler(Handler handler) {
    	this.handler = handler;
    }
	
    public void startScan() {
    	Utils.log("startScan");
    	// Results arrive later through WifiReceiver, which only sees them if registerRecv was
    	// called first.
    	mWifiManager.startScan();
    }
    
	/**
	 * Joins the given SSID as an open network. Any saved configuration with the same SSID is
	 * removed first so the new open settings take effect.
	 */
	public void connectCamera(String SSID) {
		Utils.log("connectCamera "+SSID);
		
        WifiConfiguration wcgID = isExists(SSID);
        if (wcgID != null) {
        	mWifiManager.removeNetwork(wcgID.networkId);
        }
        addNetwork(CreateWifiInfo(SSID, "", 1));
	}
	
	/**
	 * Stays -1 until saveCurrentWifi runs in onCreate.
	 */
	private int saved_network_id = -1;
	public void restoreSavedWifi() {
		Utils.log("restoreSavedWifi saved="+saved_network_id);
		// Switches back only when the phone is on a different network, which avoids a needless
		// reconnection.
		if (mWifiManager.getConnectionInfo().getNetworkId() != saved_network_id) {
			Utils.log(mWifiManager.getConnectionInfo().getNetworkId()+"!="+saved_network_id);
			// Passing true disables the other configured networks, and reassociate makes the phone
			// reconnect now rather than later.
			mWifiManager.enableNetwork(saved_network_id, true);
	        mWifiManager.reassociate();
		}
	}
	
	public void saveCurrentWifi() {
		saved_network_id = getNetworkId();
	}
	
	/**
	 * Returns 0 when the connection info is null; the platform itself reports -1 when no network
	 * is connected.
	 */
	public int getNetworkId(){
        return (mWifiManager.getConnectionInfo() == null) ? 0 : mWifiManager
        .getConnectionInfo().getNetworkId();
	}
	
	/**
	 * Returns the first saved configuration whose SSID matches, or null. Saved SSIDs are stored
	 * wrapped in double quotes, so the name is quoted before comparing.
	 */
	private WifiConfiguration isExists(String SSID) {
		List<WifiConfiguration> existingConfigs = mWifiManager.getConfiguredNetworks();
		
		for (WifiConfiguration existingConfig : existingConfigs) {
			if (existingConfig.SSID.equals("\"" + SSID + "\"")) {
				System.out.println("found:" + existingConfig.networkId);
				return existingConfig;
			}
		}
		return null;
	}
	
	public void addNetwork(WifiConfiguration wcg) {

        // Returns the new network id, or -1 if the platform rejects the configuration.
        int netId  = mWifiManager.addNetwork(wcg);
        // Passing true disables all other configured networks, so the phone does not fall back to
        // them while joining this one.
        boolean enable = mWifiManager.enableNetwork(netId, true);
        mWifiManager.reassociate();

		System.out.println("addNetwork--" + netId);
		System.out.println("enableNetwork--" + enable);
    }
	
	/**
	 * Any Type other than 1, 2 or 3 leaves only the quoted SSID set. As a side effect, an existing
	 * saved network with this SSID is removed.
	 */
	public WifiConfiguration CreateWifiInfo(String SSID, String Password, int Type) {
		Log.e(TAG, "SSID:" + SSID);
		WifiConfiguration config = new WifiConfiguration();
		// Starts from empty allowed-sets so only the bits chosen below apply.
		config.allowedAuthAlgorithms.clear();
		config.allowedGroupCiphers.clear();
		config.allowedKeyManagement.clear();
		config.allowedPairwiseCiphers.clear();
		config.allowedProtocols.clear();
		// Plain-text SSIDs must be quoted for the platform to read them as names.
		config.SSID = "\"" + SSID + "\"";

		WifiConfiguration tempConfig = this.isExists(SSID);
		if (tempConfig != null) {
			mWifiManager.removeNetwork(tempConfig.networkId);
		} else {
			Log.i(TAG, "IsExists is null.");
		}
		/**
		 * Type == 1：无密码 Type == 2：WEP加密方式 Type == 3：WPA加密方式
		 */
		if (Type == 1) // WIFICIPHER_NOPASS
		{
			Log.i(TAG, "Type =1.");
			// An empty quoted WEP key together with KeyMgmt NONE describes an open network.
			config.wepKeys[0] = "\"" + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.wepTxKeyIndex = 0;
		}

		if (Type == 2) // WIFICIPHER_WEP
		{
			Log.i(TAG, "Type =2.");
			config.hiddenSSID = true;
			config.wepKeys[0] = "\"" + Password + "\"";
			config.allowedAuthAlgorithms
					.set(WifiConfiguration.AuthAlgorithm.SHARED);
			config.allowedGroupCiphers
					.set(WifiConfiguration.GroupCipher.CCMP);
			config.allowedGroupCiphers
					.set(WifiConfiguration.GroupCipher.TKIP);
			config.allowedGroupCiphers
					.set(WifiConfiguration.GroupCipher.WEP40);
			config.allowedGroupCiphers
					.set(WifiConfiguration.GroupCipher.WEP104);
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.wepTxKeyIndex = 0;
		}

		if (Type == 3) // WIFICIPHER_WPA
		{
			Log.i(TAG, "Type =3.");
			// The quotes make the platform read the key as a passphrase rather than a hex key.
			config.preSharedKey = "\"" + Password + "\"";
			config.hiddenSSID = true;
			config.allowedAuthAlgorithms
					.set(WifiConfiguration.AuthAlgorithm.OPEN);
			// Both TKIP and CCMP are allowed as group and pairwise ciphers, so access points using
			// either can be joined.
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			config.allowedKeyManagement
					.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			config.allowedPairwiseCiphers
					.set(WifiConfiguration.PairwiseCipher.TKIP);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			config.allowedPairwiseCiphers
					.set(WifiConfiguration.PairwiseCipher.CCMP);

			config.status = WifiConfiguration.Status.ENABLED;
		}
		return config;

	}
	
	class WifiReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Only scan-result broadcasts are handled; connectivity broadcasts fall through with
			// no effect.
			if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
				Utils.log("SCAN_RESULTS_AVAILABLE_ACTION");
				List<ScanResult> tempList = mWifiManager.getScanResults();
				for(int i=0;i<tempList.size();i++){
					String ssid = tempList.get(i).SSID;
					// Quotes are stripped only for the comparison; the message below carries the
					// SSID exactly as it was reported.
					ssid = ssid.replace("\"", "");
					Log.e(TAG, "----------我的ssid---------:"+ssid);

						// Stops at the first matching entry; later entries in the list are not
						// examined.
						if(ssid.equalsIgnoreCase("wificamera")){
							Utils.log("equalsIgnoreCase");
							if (handler != null) {
								Message msg = new Message();
								msg.what = NewWifiStep2.MSG_GET_CAMERA_SSID;
								msg.obj = tempList.get(i).SSID;
								handler.sendMessage(msg);
								
								// Unregistering and clearing the handler make sure the step
								// receives the SSID only once, even if more scan results arrive.
								unRegisterRecv();
								handler = null;
							}
							// Returns even when no handler is set, so a match never reaches the
							// no-result path below.
							return;
						}
					}
					
					// Reached when a scan batch has no matching access point; the wizard then
					// leaves for the add-device screen.
					Toast.makeText(NewAddWifiCameraActivity.this, R.string.string_wifi_no_result, Toast.LENGTH_SHORT).show();
					gotoNewAddDeviceActivity();
				
			}
		}
		
	}



}
