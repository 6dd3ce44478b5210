/*
 * A LinearLayout that reports a finger lift to a listener and keeps a pressed flag. An ACTION_UP
 * calls onActionUp and clears the flag, and any other action sets the flag. Every event still goes
 * on to the LinearLayout's own handling.
 */
package view.ui.maintab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class SmoothHorizontalScrollView extends LinearLayout {
    private boolean isPressed = false;

    public SmoothHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmoothHorizontalScrollView(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (null != onSmoothHorizontalScrollViewListener) {
                onSmoothHorizontalScrollViewListener.onActionUp();
                // The flag is cleared only when a listener is set; with none, it stays true after
                // an ACTION_UP.
                isPressed = false;
            }
        }else
		{
        	isPressed = true;
		}
        // The superclass result decides whether later events of the same gesture reach this view.
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * Package-private and null until set, which onTouchEvent checks before calling it.
     */
    OnSmoothHorizontalScrollViewListener onSmoothHorizontalScrollViewListener;

    public void setOnSmoothHorizontalScrollViewListener(OnSmoothHorizontalScrollViewListener onSmoothHorizontalScrollViewListener) {
        this.onSmoothHorizontalScrollViewListener = onSmoothHorizontalScrollViewListener;
    }

    public interface OnSmoothHorizontalScrollViewListener {

        /**
         * finger action up
         */
        void onActionUp();

    }

}
