/*
 * Alternative wizard step in which the user joins the device access point by hand through the
 * system settings. Next reads the GID from the current SSID in the same way as step 2 and opens
 * WifiConfigActivity with only the GID, so no earlier network id is passed on for restoring.
 */
package com.pritevo.mobileeyedoor.plus;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.AppApplication;
import com.pritevo.BaseActivity;
import com.pritevo.mobileeyedoor.humovi.R;
import com.dorberio.adapter.SoftSettingDB;

public class WifiStep3Activity extends BaseActivity {
    /**
     * Prefix of a door device's SSID; the GID is the text after it.
     */
    private final String wifiMark = "IPDoor_";
    /**
     * Matched case-sensitively at the start of the SSID, as step 2 does. The GID is whatever
     * follows, so "IPDevice_42" gives "42".
     */
    private final String wifiMarkIpdevice = "IPDevice_";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppApplication.getAppInstance().addActivity(this);
        //去除title标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        setContentView(R.layout.wifi_step3);
        
        Button back=(Button)findViewById(R.id.cancle_dele);
        back.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
                WifiStep3Activity.this.finish();
			}
		});
        
        Button set=(Button)findViewById(R.id.setwifi_button);
        set.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// API levels 11 and up open the general settings screen, older ones open the
				// wireless settings screen.
				if (Build.VERSION.SDK_INT > 10 ) {
		            startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
		        } else {
		            startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
		        }
			}
		});
        
        
        Button next=(Button)findViewById(R.id.nextstep_button);
        next.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {   
				String GID = DeviceGID();
				// Without a GID the user stays on this screen with a toast; otherwise this step
				// finishes after starting the configuration screen.
				if(GID == null)
					Toast.makeText(getApplicationContext(),R.string.connect_ap_err, Toast.LENGTH_SHORT).show();
				else
				{
					Intent itent=new Intent(WifiStep3Activity.this,WifiConfigActivity.class);			
				    itent.putExtra("GID", GID);
				    WifiStep3Activity.this.startActivity(itent);
				    WifiStep3Activity.this.finish();	
				}	     
			}
		});
        
     
    }
	// Extracts the device GID from the SSID of the connected device AP, or null if not connected to one
	private String DeviceGID(){
		// 0 3g-------1 wifi
		String resultGid = null;

        // Only a Wi-Fi connection is inspected; any other network type gives null.
        if(SoftSettingDB.getCurrentNetType() == ConnectivityManager.TYPE_WIFI){
        	WifiManager mWifi=(WifiManager)this.getSystemService(Context.WIFI_SERVICE);
         	WifiInfo wifiInfo = mWifi.getConnectionInfo();
         	String ssid = wifiInfo.getSSID();

         	ssid=getRealSSID(ssid);
         	if(ssid != null)
         	{
         		// indexOf returning 0 is a case-sensitive prefix match, and the length test means
         		// a bare "IPDoor_" gives null.
         		if((ssid.length() > wifiMark.length()) && (ssid.indexOf(wifiMark)==0))
         		{
             		resultGid = ssid.substring(wifiMark.length());
         		}else if((ssid.length() > wifiMarkIpdevice.length()) && (ssid.indexOf(wifiMarkIpdevice)==0))
         		{
             		resultGid = ssid.substring(wifiMarkIpdevice.length());
         		}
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
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}

	

}
