// Stand-in for the P2P SDK's video view: draws its renderer's current frame through the renderer's matrix.
package glnk.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class AView extends View {
	private AViewRenderer renderer;

	public AView(Context context) {
		super(context);
	}

	void setRenderer(AViewRenderer renderer) {
		this.renderer = renderer;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		AViewRenderer r = renderer;
		Bitmap frame = r == null ? null : r.current();
		if (frame != null) {
			canvas.drawBitmap(frame, r.getMatrix(), null);
		}
	}
}
