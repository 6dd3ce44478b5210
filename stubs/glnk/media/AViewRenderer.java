// Stand-in for the P2P SDK's renderer onto an AView: keeps the current frame and the matrix the view draws it with.
package glnk.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;

public class AViewRenderer implements VideoRenderer {
	private final AView view;
	private final Matrix matrix = new Matrix();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnVideoSizeChangedListener sizeListener;
	private volatile Bitmap frame;
	private volatile int width;
	private volatile int height;
	private volatile boolean released;

	public AViewRenderer(Context context, AView view) {
		this.view = view;
		view.setRenderer(this);
	}

	public Matrix getMatrix() {
		return matrix;
	}

	@Override
	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
		sizeListener = listener;
	}

	@Override
	public int getVideoWidth() {
		return width;
	}

	@Override
	public int getVideoHeight() {
		return height;
	}

	@Override
	public void clearScreen() {
		frame = null;
		view.postInvalidate();
	}

	@Override
	public void release() {
		released = true;
		frame = null;
		view.setRenderer(null);
	}

	@Override
	public synchronized Bitmap getFrame() {
		Bitmap f = frame;
		return f == null ? null : f.copy(Bitmap.Config.ARGB_8888, false);
	}

	Bitmap current() {
		return frame;
	}

	@Override
	public synchronized void renderFrame(Bitmap f) {
		if (released) return;
		frame = f;
		if (f.getWidth() != width || f.getHeight() != height) {
			width = f.getWidth();
			height = f.getHeight();
			final int w = width, h = height;
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (sizeListener != null && !released) sizeListener.onVideoSizeChanged(AViewRenderer.this, w, h);
				}
			});
		}
		view.postInvalidate();
	}
}
