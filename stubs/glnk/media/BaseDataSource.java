// Stand-in for the P2P SDK's base of the player's data sources.
package glnk.media;

import android.graphics.Bitmap;

public abstract class BaseDataSource {
	public abstract int start();

	public abstract void stop();

	public abstract void release();

	abstract int getStreamingType();

	/** The frame to show now, or null when none comes (what the player pulls). */
	Bitmap nextFrame() {
		return null;
	}
}
