/*
 * Shows a full-screen menu with a close button, entries that open the help and feedback screens,
 * and the app's version name. onCreate sets the window up and inflates the layout, then prepare
 * finds the three controls, gives them one shared click listener and fills in the version.
 */
package com.pritevo.mobileeyedoor.plus;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.AppApplication;
import com.pritevo.BaseActivity;
import com.pritevo.mobileeyedoor.humovi.R;

public class HelpAndFeedbackActivity extends BaseActivity {

    Button close;
    RelativeLayout help,feedback;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppApplication.getAppInstance().addActivity(this);
        // Window features must be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        setContentView(R.layout.help_and_feedback_activity);
        prepare();
    }

    private OnClickListener onclickListener = new OnClickListener(){
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// Closing finishes only this screen; help and feedback are started on top of it.
		case R.id.help_and_feedback_close:
			finish();
			break;
		case R.id.help_and_feedback_help:
	    	Intent intent=new Intent(HelpAndFeedbackActivity.this,HelpActivity.class);
	    	startActivity(intent);
			break;
		case R.id.help_and_feedback_feedback:
	    	Intent intent2=new Intent(HelpAndFeedbackActivity.this,FeedbackActivity.class);
	    	startActivity(intent2);
			break;
		}
		
	}
    };
    
    private void prepare(){
    	close = (Button)findViewById(R.id.help_and_feedback_close);
    	help = (RelativeLayout)findViewById(R.id.help_and_feedback_help);
    	feedback = (RelativeLayout)findViewById(R.id.help_and_feedback_feedback);
    	close.setOnClickListener(onclickListener);
    	help.setOnClickListener(onclickListener);
    	feedback.setOnClickListener(onclickListener);
    	try {
    		  // The version name comes from the package manager's entry for this package. If the
    		  // lookup throws NameNotFoundException, the version text keeps its layout value.
    		  PackageManager pm = this.getPackageManager();
    		  PackageInfo pinfo = pm.getPackageInfo(this.getPackageName(), PackageManager.GET_CONFIGURATIONS);
    		  String versionName = pinfo.versionName;
			((TextView)findViewById(R.id.help_and_feedback_version)).setText(versionName);
    		} catch (NameNotFoundException e) {
    		}  
    }
}
