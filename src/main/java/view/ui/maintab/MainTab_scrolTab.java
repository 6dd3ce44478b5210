/*
 * A horizontal strip of tab views inflated from a layout, where each tab reports its position in
 * tabIds rather than its view id. prepare, called by both constructors, attaches one shared touch
 * listener to every real tab and caches the tab4, tab5 and tab6 checkboxes for the record, sound
 * and talk setters. A touch press highlights the tab, and a horizontal drift of more than 20
 * pixels clears all highlights. On release the highlight is cleared and the index goes to the
 * click listener. The touched view id is shared state between the touch listener and
 * getTouchTabIndex.
 */
package view.ui.maintab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.pritevo.mobileeyedoor.humovi.R;

/**
 * scrollView tab 
 *
 */
public class MainTab_scrolTab extends LinearLayout {
	private Context context;
	/**
	 * The array index is the value reported to the listener, and tabN sits at index N (tab1 at 1,
	 * tab10 at 10). Slots holding -1 have no view and are skipped everywhere.
	 */
	private int[] tabIds = {
			-1,
			R.id.cb_maintab_fliptab_tab1,
			-1,
			R.id.cb_maintab_fliptab_tab3,
			R.id.cb_maintab_fliptab_tab4,
			R.id.cb_maintab_fliptab_tab5,
			R.id.cb_maintab_fliptab_tab6,
			-1,
			-1,
			-1,
			R.id.cb_maintab_fliptab_tab10,
			-1,
			-1
		};
	
	private CheckBox talkCkb,trackCkb,recordedCkb;
	
	
	
	private TabsStyle[] tabsStyles_vip = {
			TabsStyle.Button,
			TabsStyle.Button,
			TabsStyle.Button,
			TabsStyle.Button,
			TabsStyle.CheckBox,
			TabsStyle.CheckBox,
			TabsStyle.CheckBox,
			TabsStyle.Button,
			TabsStyle.Button,
			TabsStyle.Button,
			TabsStyle.CheckBox
		};
	
	private TabsStyle[] getTabsStyles()
	{
		return tabsStyles_vip;
	}
	
	
	private SmoothHorizontalScrollView horizontalScrollView;
	private OnMainTab_FlipTabTabClickListener onMainTab_FlipTabTabClickListener;

	public void setOnMainTab_FlipTabTabClickListener(OnMainTab_FlipTabTabClickListener onMainTab_FlipTabTabClickListener) {
		this.onMainTab_FlipTabTabClickListener = onMainTab_FlipTabTabClickListener;
	}

	public interface OnMainTab_FlipTabTabClickListener {
		public void onTabClick(int viewId);
	}

	/**
	 * Written by the touch listener before getTouchTabIndex reads it, since that method searches
	 * tabIds for this id.
	 */
	private int touchViewId;

	public MainTab_scrolTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		prepare();
	}

	public MainTab_scrolTab(Context context) {
		super(context);
		this.context = context;
		prepare();
	}
	
	/**
	 * Targets tab4's checkbox; prepare runs in both constructors, so these setters work right
	 * after construction.
	 */
	public void setRecorded(boolean isRecord)
	{
		recordedCkb.setChecked(isRecord);
	}

	public void setSounded(boolean isSound)
	{
		trackCkb.setChecked(isSound);
	}
	
	public void setTalked(boolean isTalk)
	{
		talkCkb.setChecked(isTalk);
	}


	private void prepare() {
		/*
		 * add layout
		 */
		View v = LayoutInflater.from(context).inflate(R.layout.maintab_scrolltab, null);
		// Full width and wrapped height are set here because the layout was inflated without a
		// parent.
		LinearLayout.LayoutParams params_cal = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		addView(v,params_cal);
		/*
		 * horizontalScrollView
		 */
		horizontalScrollView = (SmoothHorizontalScrollView) findViewById(R.id.hsv_maintab_scrolltab);
		horizontalScrollView.setOnSmoothHorizontalScrollViewListener(onSmoothHorizontalScrollViewListener);
		/*
		 * tab listener
		 */
		for(int tabid:tabIds)
		{
			// -1 is View.NO_ID, which has no matching view, so only real tabs get the listener.
			if(tabid!=-1)
			{
				findViewById(tabid).setOnTouchListener(onTouchListener);
			}				
		}
		
		talkCkb = (CheckBox)findViewById(R.id.cb_maintab_fliptab_tab6);//talkck
		trackCkb = (CheckBox)findViewById(R.id.cb_maintab_fliptab_tab5);//track ckb
		recordedCkb = (CheckBox)findViewById(R.id.cb_maintab_fliptab_tab4);//record ckb
	}

	private OnTouchListener onTouchListener = new OnTouchListener() {
		// Shared by all tabs, because a single listener instance serves every tab view.
		float 	oldPressPointX = -1;
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch(event.getAction()){
				case MotionEvent.ACTION_DOWN: // press
					touchViewId = v.getId();
					pressIndex(getTouchTabIndex());
					oldPressPointX = event.getX();
					break;

				case MotionEvent.ACTION_UP: // release
					// Without a click listener, the press highlight is cleared via releaseAll and
					// no index is reported.
					if (null != onMainTab_FlipTabTabClickListener) {
						touchViewId = v.getId();
						int index = getTouchTabIndex();
						selectIndex(index);
						// Passes the tabIds position, not the view id, despite the parameter name;
						// a release on tab4 reports 4.
						onMainTab_FlipTabTabClickListener.onTabClick(index);
					} else {
						releaseAll();
					}
					break;
				case MotionEvent.ACTION_MOVE: // release once the finger moves away
					// A window of 20 pixels either side: pressed at x=100, moving to 121 or 79
					// clears all highlights.
					if( (event.getX()<oldPressPointX-20) || (event.getX()>oldPressPointX+20))
					{
						releaseAll();
					}
						
					break;
				default:
					break;
			}
			touchViewId = v.getId();
			// Consuming every event keeps the tab views' own touch handling from running, so
			// checkboxes change only through setChecked.
			return true;

		}

	};

	private int getTouchTabIndex() {
		int i = 0;
		for (i = 0; i < tabIds.length; i++) {
			if (-1 != tabIds[i] && tabIds[i] == touchViewId) {
				break;
			}
		}
		// The loop ran to the end without a match, so -1 signals an untracked view.
		if (i == tabIds.length) {
			i = -1;
		}
		return i;
	}

	private void selectIndex(int index) {
	    if(index != -1)
	    {
	    	// A completed tap only removes the press highlight.
	    	findViewById(tabIds[index]).setPressed(false);
	    }
			
		
	}

	private void pressIndex(int index) {
    	if(index != -1)
    	{
    		findViewById(tabIds[index]).setPressed(true);
    	}
			
	}

	private void releaseAll() {
		// length-2 is 11, so the loop stops at index 10 and still covers tab10; the two skipped
		// slots hold -1.
		for (int i = 0; i < tabIds.length-2; i++) {
			if (-1 != tabIds[i]) {
				findViewById(tabIds[i]).setPressed(false);
			}

		}
	}

	private SmoothHorizontalScrollView.OnSmoothHorizontalScrollViewListener onSmoothHorizontalScrollViewListener = new SmoothHorizontalScrollView.OnSmoothHorizontalScrollViewListener() {

		@Override
		public void onActionUp() {
		}
	};

	/**
	 * Takes a tabIds position, not a view id, and unchecks that checkbox only if it is checked.
	 */
	public void goneView(int id) {
		if(((CheckBox)findViewById(tabIds[id])).isChecked())
		{
			((CheckBox)findViewById(tabIds[id])).setChecked(false);
		}
	}
	
	// picks the function tab icon for the device type
	public void updateFunctionIcon(int deviceType)
	{
	   // Unknown device types keep the lock background, the same as types 0 and 3.
	   int drawableRes = R.drawable.maintab_fliptab_lock_bg;
       switch(deviceType)
       {
       case 0:
    	   drawableRes = R.drawable.maintab_fliptab_lock_bg;
    	   break;
       case 1:
    	   drawableRes = R.drawable.maintab_fliptab_eye_bg;
    	   break;
       case 2:
    	   drawableRes = R.drawable.maintab_fliptab_gutou_bg;
    	   break;
       case 3:
    	   drawableRes = R.drawable.maintab_fliptab_lock_bg;
    	   break;
       default:
    	   break;
       }
       
       findViewById(R.id.cb_maintab_fliptab_tab1).setBackgroundResource(drawableRes);
	}
	 
	private enum TabsStyle {
		CheckBox, RadioButton, Button
	}

}
