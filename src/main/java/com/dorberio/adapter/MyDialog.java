/*
 * Shows a titled dialog with a progress bar, a list and a cancel button, and reports user actions
 * through a DialogCallBack. onCreate inflates the layout and wires list item clicks and the button
 * to the callback. The setters act on the views found in onCreate, so they only work once it has
 * run, for example after show(); before that the view fields are null.
 */
package com.dorberio.adapter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pritevo.mobileeyedoor.humovi.R;

public class MyDialog extends Dialog implements android.view.View.OnClickListener{
    
    Context context;
    TextView titleText;
    DialogCallBack listener;
    Button cancelButton;
    ProgressBar proBar;
    ListView listView;

    /**
     * l must be non-null, because both the item listener and onClick call it without a check.
     */
    public MyDialog(Context context,DialogCallBack l) {
        super(context);
            
        this.context = context;
        listener = l;

    }

    public MyDialog(Context context, int theme,DialogCallBack l) {
        super(context, theme);
        this.context = context;
        listener = l;
        
    }
    
    //定义回调接口

    public interface DialogCallBack {
        public void OnClickItem(int position);// 点击某item处理
        public void OnStopClick(); //点击“取消”按钮
    }
    
    
        
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.mydialog);
        
        titleText = (TextView)findViewById(R.id.title_text);
    
        cancelButton = (Button)findViewById(R.id.dialog_button_cancel);
        cancelButton.setOnClickListener(this);
        
        proBar = (ProgressBar)findViewById(R.id.progressBar1);
        
        listView = (ListView)findViewById(R.id.listView1);
                
        
        listView.setOnItemClickListener(new popItemClick());
                
        
        
        DisplayMetrics dm=new DisplayMetrics();      
        this.getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        
    }

    public void setTitle1(String str){
        titleText.setText(str);
    }
    
    /**
     * Only the field is replaced: the given ListView is not added to the layout and gets no item
     * listener, but later setAdapter calls go to it.
     */
    public void setList(ListView ls){
        listView = ls;
    }
    
    
    public void setAdapter(ListAdapter adapter){//设置适配器
        listView.setAdapter(adapter);
    }
    
    public void setBarVisibility(int isVisibility){
        proBar.setVisibility(isVisibility);
    }
    
    public void setButtonText(String str){//给cancelButton设置文字
        cancelButton.setText(str);
    }
    
    class popItemClick implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> arg0, View v, int position,
                long id) {
            listener.OnClickItem(position);
        }
        
    }

    @Override
    public void onClick(View v) {
        // Only the cancel button is registered with this listener.
        if (v==cancelButton) {
            listener.OnStopClick();
        }
        
    }
}
