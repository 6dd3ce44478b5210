/*
 * First step of the device Wi-Fi setup wizard: Back closes it, and Next opens WifiStep2Activity
 * and finishes this one, so returning from step 2 does not land here again.
 */
package com.pritevo.mobileeyedoor.plus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.AppApplication;
import com.pritevo.BaseActivity;
import com.pritevo.mobileeyedoor.humovi.R;

public class WifiStep1Activity extends BaseActivity {
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppApplication.getAppInstance().addActivity(this);
        //去除title标题
       requestWindowFeature(Window.FEATURE_NO_TITLE);
       setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        setContentView(R.layout.wifi_step1);
        Button back=(Button)findViewById(R.id.cancle_dele);
        back.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
                WifiStep1Activity.this.finish();
			}
		});
        Button next=(Button)findViewById(R.id.nextstep_button);
        next.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				Intent itent=new Intent(WifiStep1Activity.this,WifiStep2Activity.class);		   
				
			    WifiStep1Activity.this.startActivity(itent);
			    WifiStep1Activity.this.finish();			
			}
		});
    }
	
}
