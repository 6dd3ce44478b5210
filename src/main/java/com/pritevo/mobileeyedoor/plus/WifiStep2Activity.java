/*
 * Waits for the phone to join the door device's own access point, whose SSID starts with "IPDoor_"
 * or "IPDevice_" followed by the device GID. A connectivity receiver, active between onResume and
 * onPause, checks each network change: off the device AP it starts searchDevice, which scans on a
 * timer and joins any found device AP, and on it the receiver stops that timer. Next reads the GID
 * from the current SSID and opens WifiConfigActivity with the GID and the id of the network saved
 * before switching.
 */
package com.pritevo.mobileeyedoor.plus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.AppApplication;
import com.pritevo.BaseActivity;
import com.pritevo.mobileeyedoor.humovi.R;
import com.dorberio.adapter.SoftSettingDB;
import com.sydefen.comm.WifiConnect;

import common.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class WifiStep2Activity extends BaseActivity {

    private TextView tipText;
    private WifiBroadcast broadcast;
    private WifiConnect wifiCon;
    /**
     * Connection info from before the device AP was joined; searchDevice sets it each time it
     * starts, and the receiver fills it only while it is still null.
     */
    private WifiInfo myWifiInfo;
    /**
     * Non-null while a search is running; searchDevice checks it so only one timer runs at a time.
     */
    private Timer timer = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppApplication.getAppInstance().addActivity(this);
        //去除title标题
       requestWindowFeature(Window.FEATURE_NO_TITLE);
       setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        setContentView(R.layout.wifi_step2);
        
        Button back=(Button)findViewById(R.id.cancle_dele);
        back.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
                WifiStep2Activity.this.finish();
			}
		});
        tipText = (TextView) findViewById(R.id.title);
        
        Button manualSet=(Button)findViewById(R.id.setwifi_button);
        manualSet.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// API levels 11 and up open the general settings screen, older ones open the
				// wireless settings screen.
				if (Build.VERSION.SDK_INT > 10 ) {
		            startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
		        } else {
		            startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
		        }
				// Stops the automatic search so it no longer joins a found device AP while the
				// user picks a network by hand.
				if(timer != null)
				{
					timer.cancel();
					timer = null;
				}
			}
		});
        Button next=(Button)findViewById(R.id.nextstep_button);
        next.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {   
				String GID = getWifiGID();
				Log.i("GID","GID = " + GID);
				
				// Not on a device AP: after the toast, a search starts unless one is already
				// running.
				if(GID == null)
				{
					Toast.makeText(getApplicationContext(), R.string.connect_ap_err, Toast.LENGTH_SHORT).show();
					searchDevice();	
					
				}else
				{
					Intent itent=new Intent(WifiStep2Activity.this,WifiConfigActivity.class);		   
					
					itent.putExtra("GID", GID);
					// Passes the id of the connection stored in myWifiInfo before the device AP was
					// joined (by searchDevice, or by the receiver if the phone was already on the
					// AP). WifiConfigActivity reconnects to it when destroyed.
					itent.putExtra("networdId",myWifiInfo.getNetworkId());
				    WifiStep2Activity.this.startActivity(itent);
				    WifiStep2Activity.this.finish();	
				}
				
			}
		});

    }
    
    // Extracts the device GID from the SSID of the connected device AP, or null if not connected to one
    private String getWifiGID(){
		String resultGid = null;
		
        // Only a Wi-Fi connection is inspected; any other network type gives null.
        if(SoftSettingDB.getCurrentNetType() == ConnectivityManager.TYPE_WIFI){
        	WifiManager mWifi=(WifiManager)this.getSystemService(Context.WIFI_SERVICE);
         	WifiInfo wifiInfo = mWifi.getConnectionInfo();
         	String ssid = wifiInfo.getSSID();
         	ssid = getRealSSID(ssid);
         	if(ssid != null)
         	{
         		// The SSID must be longer than the prefix, so "IPDoor_X7" gives "X7" while a bare
         		// "IPDoor_" gives null rather than an empty GID.
         		if((ssid.length() > "IPDoor_".length()) && (ssid.startsWith("IPDoor_")))
         		{
             		resultGid = ssid.substring("IPDoor_".length());
         		}else if((ssid.length() > "IPDevice_".length()) && (ssid.startsWith("IPDevice_")))
         		{
             		resultGid = ssid.substring("IPDevice_".length());
         		}

         		Log.i("resultGid", "resultGid = " + resultGid);
         	}
        }
        
       return resultGid;
	}
    
    // Strips the surrounding quotes that getSSID() may add
    private String getRealSSID(String ssid)
	{
		String resultStr = null;
		if(ssid == null)
		{
			resultStr = ssid;
		}else
		{
			int ssidlen = ssid.length();
			if(ssid.substring(0, 1).equals("\"") && ssid.substring(ssidlen - 1, ssidlen).equals("\""))
			{
				resultStr = ssid.substring(1, ssidlen - 1);
			}else
			{
				resultStr = ssid;
			}
		}
		
		return resultStr;
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// A new receiver is registered on every resume and unregistered in onPause, so network
		// changes are only handled while the screen is in front.
		registerBroadCast();
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		unregisterReceiver(broadcast);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Cancels a search still running, so the timer thread does not keep scanning and
		// connecting after the screen is gone.
		if(timer != null)
		{
			timer.cancel();
			timer = null;
		}
		
	}
	
    private void registerBroadCast(){
    	broadcast = new WifiBroadcast();
    	
		IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(broadcast, filter);
    }
    
    // Periodically scans for a device AP and connects to it once found
    private void searchDevice(){
    	
    	// Does nothing while a timer exists, so repeated network changes do not stack searches.
    	if(timer == null)
		{
    		tipText.setText(this.getResources().getString(R.string.connecting_device));
    		if(wifiCon == null)
        	{
        		WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
            	wifiCon = new WifiConnect(wifiManager);
        	}
        	// Captured before any connect call, so it still describes the phone's earlier network.
        	myWifiInfo = wifiCon.getNowWifiConnect();
        	wifiCon.startScan();
        	
			timer = new Timer();
			// The task first runs after 500 ms and then every 4000 ms on the timer's own thread
			// until the timer is cancelled.
			timer.schedule(new TimerTask()
			{

				@Override
				public void run() {
					Log.i("searchTask","搜索设备中...");
					String findSSID = wifiCon.findDevice();
					if(findSSID != null)
					{
						Log.i("searchTask","发现设备:" + findSSID);
						// Device APs are joined as open networks with an empty password.
						wifiCon.Connect(findSSID,"", WifiConnect.WifiCipherType.WIFICIPHER_NOPASS);
					}
					
				}
				
			}, 500,4000);
		}
        
}
    
    
    public class WifiBroadcast extends BroadcastReceiver{
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
	        	Log.i("searchDevice","网络状态改变");
	        	
	        	
	        	// The GID is read again on each change, since a change may be the device AP
	        	// connecting or dropping.
	        	String GID = getWifiGID();
	        	
	        	
	        	if(GID == null)
	        	{
	        		searchDevice();
	        	}else
	        	{
	        		WifiManager mWifi=(WifiManager)WifiStep2Activity.this.getSystemService(Context.WIFI_SERVICE);
		        	// Keeps info captured by searchDevice; it is only read here when the phone was
		        	// already on the device AP before any search began.
		        	if(myWifiInfo == null)
		        		myWifiInfo = mWifi.getConnectionInfo();
	        		Log.i("searchDevice","已经连上设备AP");
	        		tipText.setText(R.string.connect_device_succ);
	        		if(timer != null)
					{
	        			timer.cancel();
	        			timer = null;
					}
	        	}        	
	        }
			
		}
	}
}
