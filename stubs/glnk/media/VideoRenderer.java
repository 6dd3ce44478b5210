// Stand-in for the P2P SDK's video renderer interface: where the player puts its frames.
package glnk.media;

import android.graphics.Bitmap;

public interface VideoRenderer {
	interface OnVideoSizeChangedListener {
		void onVideoSizeChanged(VideoRenderer render, int width, int height);
	}

	void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

	int getVideoWidth();

	int getVideoHeight();

	void clearScreen();

	void release();

	/** A copy of the frame on screen, or null. */
	Bitmap getFrame();

	/** Shows a frame (called by the player). */
	void renderFrame(Bitmap frame);
}
