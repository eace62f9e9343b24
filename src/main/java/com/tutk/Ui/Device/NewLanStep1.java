/*
 * Lets the user find cameras on the local network and pick one to add. Opening the view starts a
 * background search that waits two seconds, queries the LAN and appends each answer to the host
 * activity's result list, flagging UIDs that are already saved. It then signals SearchHandler,
 * which shows the list or starts another search. Rows flagged as existing cannot be chosen, and
 * next passes the chosen UID to NewLanStep2. The thread, the handler and the adapter share the
 * host's result list, choosed and isSearch.
 */
package com.tutk.Ui.Device;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cc.aoni.ipc.p2picamera.R;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.st_LanSearchInfo;
import com.tutk.P2PCam264.MyCamera;
import com.tutk.P2PCam264.SearchResult;
import com.tutk.System.AoNiApplication;
import com.tutk.Ui.Toolkit.SafeThread;

public class NewLanStep1 extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener
{

	private class SearchThread extends SafeThread 
	{
		@Override
		public void run() {
			try
			{
				// The two-second wait runs before every search, retries included.
				sleep(2000);
			} catch (InterruptedException e)
			{
				// An interrupt during the wait ends up here, and Searching still runs afterwards.
				e.printStackTrace();
			}
			Searching();
		}
	};
							
	private SearchThread searchThd;
	
	RelativeLayout	devicesView;
	ListView deviceList;
	DeviceAdapter adapter;
	ScrollView searchView;
	ScrollView noresultView;
	
	
	/**
	 * Index of the selected row in the host's result list, or -1 when no valid row is selected.
	 */
	int choosed;
	TextView nextBtn;
	TextView retryBtn;
	

	/**
	 * True while a search thread is pending; the handler clears it before it may start a retry.
	 */
	private boolean isSearch = false;
	
	/**
	 * Counts retries after the first search. When it reaches 3 and there are still no results, the
	 * no-result view appears, so at most four searches run per start.
	 */
	private int retryCount = 0;
	
	/**
	 * Created along with the fragment, so messages are handled on the looper of that thread;
	 * message 1 means a search has finished.
	 */
	@SuppressLint("HandlerLeak")
	public Handler SearchHandler = new Handler() {

		
		@Override
		public void handleMessage(Message msg) {
			// The search can finish after the fragment is detached, in which case the message is
			// dropped.
			if (getActivity() == null)
				return;

			switch (msg.what)
			{
			
			case 1:{
				// Cleared first so that startSearch below is not blocked by its guard.
				isSearch = false;
				
				Log.e("llcTest", "-----retryCount-------:"+retryCount);
				Log.e("llcTest", "-----retryCount--size-----:"+((NewAddLanCameraActivity) getActivity()).getResultList().size());
				// Trace: after the first empty search, retryCount goes from 0 to 1 and a second
				// search runs; after the third retry retryCount is 3, and an empty list then shows
				// the no-result view.
				if(getActivity() != null && ((NewAddLanCameraActivity) getActivity()).getResultList().size() == 0)
				{
					// 重新搜索 3次还不行 则提示没有找多到设备
					if(retryCount == 3)
					{
						searchView.setVisibility(View.GONE);
						noresultView.setVisibility(View.VISIBLE);
						devicesView.setVisibility(View.GONE);
					}else
					{
						retryCount++;
						startSearch();
					}
				}else
				{
					searchView.setVisibility(View.GONE);
					noresultView.setVisibility(View.GONE);
					devicesView.setVisibility(View.VISIBLE);
					
					 System.out.println("SIZE " + ((NewAddLanCameraActivity) getActivity()).getResultList().size());
					
					// Redraws the rows from the updated result list.
					adapter.notifyDataSetChanged();
				}
				
				
				
			}
			break;
			default:
				break;
		} 
			super.handleMessage(msg);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.e("llcTest", "-----------------NewLanStep1-:");
		View view = inflater.inflate(R.layout.fragment_addlan_step1, container,
				false);

		ImageView rightBtn = (ImageView) view.findViewById(R.id.righticon);
		rightBtn.setOnClickListener(this);

		ImageView leftBtn = (ImageView) view.findViewById(R.id.lefticon);
		leftBtn.setOnClickListener(this);

		nextBtn = (TextView) view.findViewById(R.id.next);
		nextBtn.setOnClickListener(this);
		
		
		retryBtn = (TextView) view.findViewById(R.id.retry);
		retryBtn.setOnClickListener(this);

		//添加 搜索不到 页面， 
		searchView = ((ScrollView) view.findViewById(R.id.searchview));
		noresultView = ((ScrollView) view.findViewById(R.id.noresultview));
		
		devicesView = (RelativeLayout) view.findViewById(R.id.devicelist);
		deviceList = (ListView) view.findViewById(R.id.lanlist);
		adapter = new DeviceAdapter();
		deviceList.setAdapter(adapter);
		deviceList.setOnItemClickListener(this);
		
		//初始化 重试次数 
		retryCount = 0;
		// -1 keeps next inactive until a row is picked.
		choosed = -1;
		
		startSearch();
		return view;
	}

	@Override
	public void onDestroyView()
	{
		
		// searchThd is always set by this point, because onCreateView calls startSearch.
		searchThd.interrupt();
		super.onDestroyView();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.lefticon: {
			getActivity().getFragmentManager().popBackStack();
		}
			break;
		case R.id.righticon: {
			((NewAddLanCameraActivity) getActivity()).gotoNewAddDeviceActivity();
		}
			break;
		case R.id.next:
			// Next does nothing until a row that is not already saved has been picked.
			if (choosed >= 0) {
				gotoStep2();
			}
			break;
		//重新搜索
		case R.id.retry:
			noresultView.setVisibility(View.GONE);
			searchView.setVisibility(View.VISIBLE);
			// A manual retry gets the full retry budget again.
			retryCount = 0;
			startSearch();
			break;
		default:
			break;
		}
	}
	
	private void startSearch() {
		// Prevents a second thread from starting while one is still pending.
		if(!isSearch)
		{
			isSearch = true;
			
			((NewAddLanCameraActivity) getActivity()).getResultList().clear();
			// The list was cleared just above, so each search starts from empty results.
			searchThd = new SearchThread();
			searchThd.SafeStart();
		}
	}
	private void Searching() {
		// Blocks this background thread until the LAN query returns; null or empty means nothing
		// answered.
		st_LanSearchInfo[] arrResp = Camera.SearchLAN();

		if (arrResp != null && arrResp.length > 0) {
			 Log.e("llcTest", "-----retryCount-------:"+"arrResp != null && arrResp.length > 0");
			 Log.e("llcTest", "-----arrResp----length---:"+arrResp.length);
			boolean Exist = false;
			for (st_LanSearchInfo resp : arrResp) {
				// Reset for each response so every entry is flagged only by its own UID.
				Exist = false;
				for (MyCamera camera: AoNiApplication.getInstance().getMyCameraList()) {
					// The UID bytes are turned into a String and trimmed, which also drops
					// trailing NUL padding, since trim removes every char up to the space
					// character.
					if (camera.getUID().equals(new String(resp.UID).trim())) {
						Exist = true;
						break;
					}
				}
				
				// Results are added only while the fragment is still attached to its activity.
				if(getActivity() != null)
				{
					((NewAddLanCameraActivity) getActivity()).getResultList().add(new SearchResult(new String(resp.UID).trim(), new String(
							resp.IP).trim(), resp.port, Exist));
				}
				
			}
		}

		// Sent in every case, including when nothing answered, so the handler always decides
		// between showing the list and retrying.
		SearchHandler.sendEmptyMessage(1);
	}
	
	void gotoStep2()
	{
		// Relies on choosed being a valid index, which onClick checks before calling.
		String dev_uid =  ((NewAddLanCameraActivity) getActivity()).getResultList().get(choosed).UID;
		
		FragmentManager fragmentManager = getActivity().getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		NewLanStep2 fragment = new NewLanStep2();
		Bundle bundle = new Bundle();
		bundle.putString("uid", dev_uid);
		fragment.setArguments(bundle);
		fragmentTransaction.replace(R.id.main, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Tapping a camera that is already saved clears the selection and grays next; any other
		// row becomes the selection.
		if (((NewAddLanCameraActivity) getActivity()).getResultList().get(position).Exist) {
			choosed = -1;
			adapter.notifyDataSetChanged();
			nextBtn.setBackgroundColor(getResources().getColor(R.color.gray));
		} else {
			choosed = position;
			adapter.notifyDataSetChanged();
			nextBtn.setBackgroundColor(getResources().getColor(R.color.theme_color));
		}
	}

	/**
	 * Reads the host activity's result list directly, so the rows reflect it whenever
	 * notifyDataSetChanged is called.
	 */
	public class DeviceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return ((NewAddLanCameraActivity) getActivity()).getResultList().size();
		}

		@Override
		public Object getItem(int position) {
			return ((NewAddLanCameraActivity) getActivity()).getResultList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SearchResult result = (SearchResult) getItem(position);

			// The root of the row layout is used as a TextView, so a recycled row is reused as it
			// is.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.search_lan_item, null);
			}

			((TextView) convertView).setText(result.UID);

			// Saved cameras are drawn gray to show that they cannot be picked.
			if (result.Exist) {
				((TextView) convertView).setTextColor(getResources().getColor(R.color.gray));
			} else {
				((TextView) convertView).setTextColor(getResources().getColor(R.color.black));
			}

			// The selected row gets the theme color; all other rows are reset to white because
			// rows are recycled.
			if (position == choosed) {
				((TextView) convertView).setBackgroundColor(getResources().getColor(R.color.theme_color));
			} else {
				((TextView) convertView).setBackgroundColor(getResources().getColor(android.R.color.white));
			}

			return convertView;
		}
	}

}
