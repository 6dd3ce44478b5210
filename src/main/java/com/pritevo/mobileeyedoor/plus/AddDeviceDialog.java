/*
 * Runs a LAN device search on a background thread and shows the results in a dialog list, passing
 * every update through a handler. WlanSearchDevices shows the dialog and takes the GlobalUtil
 * lock. It then starts recvData on a new thread and sets a 15-second timer that closes the socket.
 * recvData either mirrors the UID list of a search already recorded in UpdataStatus, or sends its
 * own request and collects the replies, posting ADDDEVICE messages and then a closing SEARCHSFAIL
 * or SHOWPOPUWINDOW. MyHandler merges the UIDs into rstArray, which PopAdapter reads directly, and
 * releases the lock when a search ends.
 */
package com.pritevo.mobileeyedoor.plus;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pritevo.mobileeyedoor.humovi.R;
import com.dorberio.adapter.MyDialog;
import com.sydefen.comm.SydeFenPack;
import com.sydefen.comm.UpdataStatus;
import com.video.h264.GlobalUtil;

import common.device.EyeDeviceManager;
import common.util.Log;

import java.lang.ref.WeakReference;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Searches the local network for devices over UDP, lists each new UID in a dialog, and opens
 * SydeFenAddActivity for the UID the user taps.
 */
public class AddDeviceDialog implements MyDialog.DialogCallBack{
	/**
	 * Built on rstArray itself rather than a copy, so rebuilding that list and calling
	 * notifyDataSetChanged is enough to refresh the rows.
	 */
	private PopAdapter adapter;
	/**
	 * Collects every UID starting with "hu" from all ADDDEVICE messages, so duplicates collapse;
	 * nothing here clears it, so UIDs from earlier searches stay listed.
	 */
	private Set<String> setArray;
	/**
	 * Static and set by WlanSearchDevices; the static MyHandler and PopAdapter.getView read it, so
	 * a search must have started before either of them runs.
	 */
	private static Context mContext;
	private MyDialog searchDialog;
	/**
	 * startSearch is true while the dialog button means "stop"; stopSearch tells the receive loop
	 * and the handler to discard further results.
	 */
	private boolean startSearch;
	private boolean stopSearch;
	private MyHandler handler = new MyHandler(this);
	/**
	 * Number of filled slots in UIDArray; with 32 slots, a 33rd distinct device found by the
	 * socket search is not recorded.
	 */
	private int UID_NUM = 0;
	private String[] UIDArray = new String[32];
	private DatagramSocket datagramSocket;
	/**
	 * Set by closeDatagramSocket when the timer fires; the receive loop ends once it sees it.
	 */
	private boolean isClose ;
	private static final int ADDDEVICE = 11;
	private static final int SEARCHSFAIL = 10;
	private static final int SHOWPOPUWINDOW = 13;
	private Timer timer;
	private static final int NETWORK_TYPE_WIFI = 0X01;
	private static final int NETWOKR_TYPE_MOBILE = 0X02;
	private static final int  NETWORK_TYPE_NONE = -1;
	public MyDialog getSearchDialog() {
		return searchDialog;
	}
	Runnable WLANSearchThread = new Runnable()
	{
		public void run()
		{
			// Cleared before receiving, so that a stop from an earlier search does not end this
			// one at once.
			stopSearch = false;
			recvData();
		}
	};
	private List<String> rstArray;
	public AddDeviceDialog() {
		rstArray = new ArrayList<String>();
		setArray = new HashSet<String>();
	}
	/** 
	  * wlan搜索设备功能 
	  */
	public void WlanSearchDevices(Context context)
	{
		mContext = context;
		startSearch = true;
		if (adapter == null) {
			adapter = new PopAdapter(mContext);
			adapter.setInfo(rstArray);
		}
		if (searchDialog == null) {
			searchDialog = new MyDialog(mContext, R.style.MyDialog, this);
			searchDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if(timer!=null){
						timer.cancel();
					}
					stopSearch = true;
					Log.e("", "search cancel");
					if(datagramSocket != null){
						datagramSocket.disconnect();
						datagramSocket.close();
						datagramSocket = null;
					}
				}
			});
		}
		searchDialog.show();
		searchDialog.setAdapter(adapter);
		searchDialog.setTitle1(mContext.getText(R.string.is_search).toString());
		searchDialog.setButtonText(mContext.getString(R.string.stop_search));
		searchDialog.setBarVisibility(View.VISIBLE);
		// Cancels the previous timeout, so an old timer cannot close the socket of this new
		// search.
		if(timer != null){
			timer.cancel();;
		}

		// wifi模式锁
		GlobalUtil.lockAcquire();
		// Runs on its own thread because each receive blocks for up to 3 seconds.
		Thread t= new Thread(WLANSearchThread);
		t.start(); 


		// 15秒后主动关闭
		timer = new Timer();
		// Closing the socket ends the loop through isClose, or makes a blocked receive throw,
		// which goes to the generic catch and then to the cleanup at the end of recvData.
		timer.schedule(new TimerTask() {
			public void run() {
				Log.e("", "search timeOut");
				//停止线程接收并搜索完成
				closeDatagramSocket();
			}
		}, 15 * 1000);
	}

	/**
	 * Leaves datagramSocket non-null; recvData clears the field when it sees isClose.
	 */
	private synchronized void closeDatagramSocket(){
		isClose = true;
		if(datagramSocket!=null){
			datagramSocket.disconnect();
			datagramSocket.close();
		}
	}


	/** 获取当前手机网络类型 */
	private int getCurrentNetType(Context mContext) {
		int netType = NETWORK_TYPE_NONE;
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = cm
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (wifi != null
				&& NetworkInfo.State.CONNECTED == wifi.getState()) {
			netType = NETWORK_TYPE_WIFI;
			Log.d("", "Current net type:  WIFI.");
		} else if (mobile != null
				&& NetworkInfo.State.CONNECTED == mobile.getState()) {
			netType = NETWOKR_TYPE_MOBILE;
			Log.d("", "Current net type:  MOBILE.");
		} else {
			Log.e("", "Current net type:  NONE.");
		}
		return netType;
	}
	
	  /**
	 * 接受数据
	 * */
	public void recvData()
	{
		int time = 5000;
		UID_NUM = 0;
		// A search already recorded in UpdataStatus gets no socket of its own; its shared count is
		// polled every 500 ms for 5000 ms, about ten polls, and its shared array is posted
		// whenever the count changes.
		if (UpdataStatus.isWlanSearch) {
			Log.e("", "the wlanSearch is using");

			long before = System.currentTimeMillis();
			while (true) {
				if (UID_NUM != UpdataStatus.UID_NUM) {
					UID_NUM = UpdataStatus.UID_NUM;
					UIDArray = UpdataStatus.UIDArray;
					Message mes = null;
					mes = handler.obtainMessage(ADDDEVICE, 0, UID_NUM, UIDArray);
					handler.sendMessage(mes);

				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (System.currentTimeMillis() - before > time) {

					break;
				}
			}
			if(timer!=null){
				timer.cancel();
			}
			handler.sendEmptyMessage(SHOWPOPUWINDOW);
			return;
		}
		
		int netType = getCurrentNetType(mContext);
		// Mobile data or no network only posts SEARCHSFAIL; the search needs Wi-Fi.
		if (netType != NETWORK_TYPE_WIFI  ) {
			handler.sendEmptyMessage(SEARCHSFAIL);
			
		}else {
		
		

		// Fixed local port: if another socket already holds 23456, the constructor throws
		// BindException, which is handled below.
		int localPort =23456;
		UID_NUM = 0;
		String ip = GlobalUtil.SEARCH_MULTICAST_IP;

		String ip_Broadcast = GlobalUtil.SEARCH_BROADCAST_IP;
		DatagramPacket datagramPacket;
		byte[] message = new byte[1024];
		try
		{
			byte[] searchData = SydeFenPack.GooSearchDeviceRequest("0");

			// A single 1024-byte buffer is reused for every receive; longer datagrams are cut to
			// that length.
			datagramPacket = new DatagramPacket(message, 0, message.length);

			datagramSocket = new DatagramSocket(localPort);
		
			// Each 3000 ms timeout sends the request once more to both addresses, so a quiet
			// network gets about four resends before the 15-second timer.
			datagramSocket.setSoTimeout(3000);

			isClose = false;
			InetAddress serverAddr =InetAddress.getByName(ip); 

			// The request goes to the search multicast group and broadcast address, both on the
			// search port. Each is sent three times because UDP can drop packets.
			DatagramPacket dp = new DatagramPacket(
					searchData, searchData.length, serverAddr, GlobalUtil.SEARCH_PORT);
			datagramSocket.send(dp);
			datagramSocket.send(dp);
			datagramSocket.send(dp);
			InetAddress serverAddr_broad = InetAddress          
					.getByName(ip_Broadcast);      
			DatagramPacket dp_broad = new DatagramPacket(                        
					searchData, searchData.length, serverAddr_broad, GlobalUtil.SEARCH_PORT);        
			datagramSocket.send(dp_broad);
			datagramSocket.send(dp_broad);
			datagramSocket.send(dp_broad);
			while (!isClose) {
				
				try{
					
					datagramSocket.receive(datagramPacket);
				}catch (SocketTimeoutException e) {
					e.printStackTrace();
					datagramSocket.send(dp);
					datagramSocket.send(dp_broad);
					continue;
				}
				
				// Checked only after a packet arrives; when the user stops during a blocked
				// receive, closing the socket makes receive throw instead.
				if(stopSearch ){
					if(datagramSocket!=null){
						datagramSocket.disconnect();
						datagramSocket.close();
					}
					return;
				}

				byte[] data = datagramPacket.getData();

				if (data != null)
				{
					byte[] ResData;
					// The reply is unpacked with the code passed to SydeFenPack.anlyData and then
					// deserialized from offset 0.
					ResData = SydeFenPack.anlyData(data,
						(short)0xA008);
					{
						SydeFenPack._GooSearchDeviceResponse deviceResponse = SydeFenPack._GooSearchDeviceResponse
								.deserialize(ResData, 0);
						String deviceId = new String(deviceResponse.deviceId);
						String addr = new String (deviceResponse.addr);
						int bindport = deviceResponse.bindport;
						// Cuts the field at the first NUL, so "AB12\0\0" becomes "AB12"; an id
						// that comes out empty is skipped.
						int n = deviceId.indexOf(0);
						if (n != -1)
							deviceId = deviceId.substring(0, n);
						n = addr.indexOf(0);
						if (n != -1)
							addr = addr.substring(0, n);
						if (deviceId.length() > 0)
						{
							n = 0;

							boolean bFind = false;
							// Linear duplicate check over the filled slots; each new id is
							// appended and the whole array is posted, so the handler re-filters it
							// every time.
							for (; n < UID_NUM; ++n)
								if (deviceId.equals(UIDArray[n]))
									bFind = true;
							if (!bFind && UID_NUM < UIDArray.length)
							{
								UIDArray[UID_NUM] = deviceId;
								++UID_NUM;
								Message mes = null;

								mes = handler.obtainMessage(ADDDEVICE, 0, UID_NUM,UIDArray);

								mes.obj = UIDArray;
								handler.sendMessage(mes);
							}
						}
						else
						{
							continue;
						}
					}
				}
			}

			// When the loop ends through isClose, the socket is released, a user stop returns
			// without a message, and otherwise the result depends on whether any UID was found.
			if (isClose) {
				if(isClose){
					datagramSocket.disconnect();
					datagramSocket.close();
					datagramSocket=null;
				}
				if (stopSearch) {
					return;
				}
				if (UID_NUM > 0) {
					handler.sendEmptyMessage(SHOWPOPUWINDOW);
				} else {
					handler.sendEmptyMessage(SEARCHSFAIL);
				}
				Log.e("search", "exit");
			}

		}catch(BindException bEx)
		{
			
			 // The port is held elsewhere, so this search falls back to the shared UpdataStatus
			 // list if its count differs.
			 if (bEx.getMessage().contains("Address already in use")) {

				 Log.e("", "Address already in use");
				if (UID_NUM != UpdataStatus.UID_NUM) {
					UID_NUM = UpdataStatus.UID_NUM;
					UIDArray = UpdataStatus.UIDArray;
					Message mes = null;

					mes = handler.obtainMessage(ADDDEVICE, 0, UID_NUM,
							UIDArray);

					handler.sendMessage(mes);
				}
				
			 }
			 
		}catch (Exception e)
		{
			e.printStackTrace();
			System.out.println("Exception");
		}
		// Cleanup for any outcome of the Wi-Fi branch that did not return: closes the socket,
		// cancels the timer and posts SHOWPOPUWINDOW, whose handling releases the lock.
		if(datagramSocket!=null){
			datagramSocket.disconnect();
			datagramSocket.close();
			datagramSocket=null;
		}
		if(timer!=null){
			timer.cancel();
		}
		handler.sendEmptyMessage(SHOWPOPUWINDOW);
		
		
	}		
}

	
	

	/**
	 * Toggles the search. Stopping cancels the timer, marks stopSearch and closes the socket so
	 * that a blocked receive throws; the title shows UID_NUM. Otherwise the search is restarted.
	 */
	@Override
	public void OnStopClick() {
		if (startSearch) {
			if(timer != null){
				timer.cancel();
			}
			stopSearch = true;

			// 停止搜索IP
			searchDialog.setTitle1(mContext.getText(R.string.search_num)
					.toString() + ":" + UID_NUM);
			searchDialog.setBarVisibility(View.GONE);
			searchDialog.setButtonText(mContext
					.getString(R.string.start_search));
			startSearch = false;
			if(datagramSocket != null){
				datagramSocket.disconnect();
				datagramSocket.close();
				datagramSocket = null;
			}
			Log.e("", "stop search");
		} else {
			if(datagramSocket != null){
				datagramSocket.disconnect();
				datagramSocket.close();
				datagramSocket = null;
			}

			// Makes sure GlobalUtil.lock exists before WlanSearchDevices calls
			// GlobalUtil.lockAcquire.
			if (GlobalUtil.lock == null) {
				WifiManager manager = (WifiManager) mContext
						.getSystemService(Context.WIFI_SERVICE);
				GlobalUtil.lock = manager.createMulticastLock("test wifi");
			}

			searchDialog.setButtonText(mContext
					.getString(R.string.stop_search));
			// 开始搜索IP
			WlanSearchDevices(mContext);

			Log.e("", "start search");
		}
	}


	@Override
	public void OnClickItem(final int id) {
		// id is the tapped position in rstArray; the UID is passed to SydeFenAddActivity together
		// with fixed mode extras.
		String WEIYAODIAN_ID = rstArray.get(id);
		
		Intent intent2 = new Intent(mContext,SydeFenAddActivity.class);
		intent2.putExtra("comefrom", 0);
		intent2.putExtra("gengxin", false);
		intent2.putExtra("addMode", 3);
		intent2.putExtra("uid", WEIYAODIAN_ID);
		mContext.startActivity(intent2);

	}

	class PopAdapter extends BaseAdapter {
		List<String> UIDArray;

		Context exlistview;

		public PopAdapter(Context elv) {
			exlistview = elv;

		}

		/**
		 * A UID that EyeDeviceManager already knows is disabled, and getView draws it gray.
		 */
		public boolean isEnabled(int position) {
			EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
			assert deviceMgr.isLoaded();

			String UID = UIDArray.get(position);
			if (deviceMgr.findByUID(UID))
				return false;
			else
				return true;
		}

		public void setInfo(List<String> uidArray) {
			this.UIDArray = uidArray;
		}

		public int getCount() {
			return UIDArray.size();
		}

		public Object getItem(int position) {
			return UIDArray.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		
		/**
		 * Reuses convertView when it is given; the text color is white for selectable UIDs and
		 * gray for ones already added.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				LayoutInflater vi = 
						(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
				view = vi.inflate(R.layout.popupwindow_listview, null);
			} 
			TextView title = (TextView) view.findViewById(R.id.content_001);
			String uid = getItem(position).toString();

			title.setText(uid);

			boolean ena = isEnabled(position);
			if (ena) {
				title.setTextColor(mContext.getResources().getColor(
						R.color.white));
			} else {
				title.setTextColor(mContext.getResources().getColor(
						R.color.gray));
			}
			return view;
		}
		

	}

	public boolean isShowing() {
		// Returns false before the first search, because the dialog is created lazily.
		if(searchDialog == null){
			return false;
		}
		return searchDialog.isShowing();
	}
	
	public void notifyDataSetChanged(){
		// Refreshes only while the dialog is visible; otherwise the adapter updates on the next
		// change to rstArray.
		if (searchDialog != null && searchDialog.isShowing()) {
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Static with a weak reference, so queued messages do not keep the dialog alive. It is created
	 * in a field initializer, so it runs on the looper of the thread that constructs
	 * AddDeviceDialog, which must therefore own a looper.
	 */
	static class MyHandler extends Handler {
	    WeakReference<AddDeviceDialog> addDialog;

	    MyHandler(AddDeviceDialog dialog) {
	    	addDialog = new WeakReference<AddDeviceDialog>(dialog);
	    }
	
	 @Override
	 public void handleMessage(Message msg) {
		 AddDeviceDialog theDialog = addDialog.get(); 
        switch (msg.what) {
            case ADDDEVICE:
            	// Ignored after a stop. For example, ["hu01", "xy02", "hu01", null] adds only
            	// "hu01", so the list size and the title count are 1; the set's iteration order,
            	// not arrival order, sets the row order.
            	if(!theDialog.stopSearch){
            		String[] msgArray = (String[])msg.obj;
            		for(String data : msgArray){
            			if(data!=null && data.startsWith("hu")){
            				theDialog.setArray.add(data);
            			}
            		}
            		theDialog.rstArray.clear();
            		Iterator<String> its = theDialog.setArray.iterator();
            		while(its.hasNext()){
            			theDialog.rstArray.add(its.next());
            		}
            		
					theDialog.adapter.notifyDataSetChanged();
					Log.e("", "search a device");
					theDialog.searchDialog.setTitle1(mContext
							.getText(R.string.is_search).toString()
							+ "("
							+ theDialog.rstArray.size() + ")");
            	}
            	break;
            // SEARCHSFAIL and SHOWPOPUWINDOW are handled the same way: release the lock, show the
            // final list size, hide the progress bar and turn the button back to "start".
            case SEARCHSFAIL:

            	GlobalUtil.lockRelease();

            	theDialog.searchDialog.setTitle1(mContext
            			.getText(R.string.search_num).toString()
            			+ ":" + theDialog.rstArray.size());
            	theDialog.searchDialog.setBarVisibility(View.GONE);
            	theDialog.searchDialog.setButtonText(mContext
            			.getString(R.string.start_search));
            	theDialog.startSearch = false;

            	break;
            case SHOWPOPUWINDOW:
            	GlobalUtil.lockRelease();
            	theDialog.searchDialog.setTitle1(mContext
            			.getText(R.string.search_num).toString()
            			+ ":"
            			+ theDialog.rstArray.size());
            	theDialog.searchDialog.setBarVisibility(View.GONE);
            	theDialog.searchDialog.setButtonText(mContext
            			.getString(R.string.start_search));
            	theDialog.startSearch = false;
            	break;
           
            	
            default:
                break;
        }
    }
	}
}
