// Stand-in for the P2P SDK's player: pulls its data source's frames (5 a second) onto its display.
package glnk.media;

import android.graphics.Bitmap;

public class GlnkPlayer {
	private BaseDataSource source;
	private VideoRenderer display;
	private volatile boolean playing;

	public void prepare() {
	}

	public void setDataSource(BaseDataSource source) {
		this.source = source;
	}

	public BaseDataSource getDataSource() {
		return source;
	}

	public void setDisplay(VideoRenderer display) {
		this.display = display;
	}

	public synchronized void start() {
		if (playing) return;
		playing = true;
		final BaseDataSource s = source;
		final VideoRenderer d = display;
		s.start();
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				while (playing) {
					Bitmap frame = s.nextFrame();
					if (frame != null && d != null) d.renderFrame(frame);
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}, "glnk-player");
		t.setDaemon(true);
		t.start();
	}

	public void stop() {
		playing = false;
	}

	public void release() {
		stop();
	}

	public boolean isPlaying() {
		return playing;
	}
}
