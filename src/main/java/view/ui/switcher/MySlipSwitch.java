package view.ui.switcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch: its on or off background, with the slider at the right end when on and at
 * the left end when off. Its size is that of the background.
 */
public class MySlipSwitch extends View {
	private Bitmap switchOnBkg;
	private Bitmap switchOffBkg;
	private Bitmap slipBtn;
	private boolean isSwitchOn = false;

	public MySlipSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageResource(int switchOnBkg, int switchOffBkg, int slipBtn) {
		this.switchOnBkg = BitmapFactory.decodeResource(getResources(), switchOnBkg);
		this.switchOffBkg = BitmapFactory.decodeResource(getResources(), switchOffBkg);
		this.slipBtn = BitmapFactory.decodeResource(getResources(), slipBtn);
		requestLayout();
		invalidate();
	}

	public void setSwitchState(boolean switchState) {
		isSwitchOn = switchState;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (switchOnBkg == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			setMeasuredDimension(switchOnBkg.getWidth(), switchOnBkg.getHeight());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (switchOnBkg == null) {
			return;
		}
		canvas.drawBitmap(isSwitchOn ? switchOnBkg : switchOffBkg, 0, 0, null);
		int left = isSwitchOn ? switchOnBkg.getWidth() - slipBtn.getWidth() : 0;
		canvas.drawBitmap(slipBtn, left, 0, null);
	}
}
