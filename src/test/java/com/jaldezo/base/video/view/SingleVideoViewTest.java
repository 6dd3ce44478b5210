/*
 * Robolectric tests of SingleVideoView. window() puts window 0 into a bare activity and records
 * the connection status it reports. play starts a device and waits for that status and, when
 * connected, for a first frame. The tests then check the label text, the offline text, and the
 * pinch zoom, which is read from the matrix the picture is drawn with.
 */
package com.jaldezo.base.video.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldezo.base.video.listener.IOnGetDeviceResponse;
import com.jaldezo.base.video.playstate.PlayArguments;
import com.pritevo.mobileeyedoor.humovi.R;

import doordevice.DoorDevices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/** A video window plays a served device's channel and tells an offline one. */
@RunWith(RobolectricTestRunner.class)
public class SingleVideoViewTest {
	private Activity activity;
	private SingleVideoView view;
	/**
	 * Stays null until onConnectedStatus reports, then holds the reported status.
	 */
	private final AtomicReference<Boolean> connected = new AtomicReference<Boolean>();

	@Before
	public void window() {
		// Only HU0001SVV is served, with password 888888.
		System.setProperty("door.devices", "HU0001SVV:888888");
		DoorDevices.reset();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		view = new SingleVideoView(activity, 0);
		activity.setContentView(view);
		view.setOnGetDeviceResponse(new IOnGetDeviceResponse() {
			public void onConnectedStatus(String gid, boolean status) { connected.set(status); }
			public void onVideoIOCtrlByManu(byte[] dataraw) { }
			public void onVideoIoCtrl(int tlv, byte[] data) { }
			public void onVideoRemoteFileEOF() { }
			public void onVideoRemoteFileResp(int result, int duration, int count) { }
			public void onVideoTalkResponse(int status) { }
			public void onVideoAuthed(int result) { }
		});
	}

	private void play(String gid) throws InterruptedException {
		PlayArguments pa = new PlayArguments(gid, "admin", "888888");
		pa.name = "Door";
		view.play(pa, true);
		// Stops when the status is false, or when it is true and a frame exists. Otherwise it
		// gives up after 300 × 10 ms, about 3 s.
		for (int i = 0; i < 300 && (connected.get() == null || (connected.get() && view.getFrame() == null)); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	private static boolean shows(View v, String text) {
		// Depth-first search that compares only TextViews, by exact text. It returns true at the
		// first match.
		if (v instanceof TextView) return text.equals(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
			}
		}
		return false;
	}

	@Test
	public void servedDeviceConnectsAndShowsVideo() throws Exception {
		play("HU0001SVV");
		assertEquals(Boolean.TRUE, connected.get());
		assertNotNull(view.getFrame());
		// The label is the name set in play, "Door", followed by the channel label for 1.
		assertEquals(true, shows(view, "Door " + activity.getString(R.string.basic_label_channel, 1)));
		view.stopPlaying();
	}

	@Test
	public void unknownDeviceIsShownOffline() throws Exception {
		// HU0009NONE is not served, so the status comes back false and the window shows the
		// offline text.
		play("HU0009NONE");
		assertEquals(Boolean.FALSE, connected.get());
		assertEquals(true, shows(view, activity.getString(R.string.basic_status_offline)));
		view.stopPlaying();
	}

	private static MotionEvent touch(int action, float... xy) {
		// One pointer per x,y pair, with ids 0, 1 and so on. An odd trailing value is dropped by
		// the integer division. Example: touch(ACTION_DOWN, 10, 20) gives one pointer at (10, 20).
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xy.length / 2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
		for (int i = 0; i < props.length; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Event and down times 0, no meta or button state, precision 1, and device, edge flags,
		// source and flags all 0.
		return MotionEvent.obtain(0, 0, action, props.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** The matrix the window's picture is drawn with when the whole screen is drawn. */
	private Matrix drawn() {
		// Draws the whole decor view onto a Canvas that records a copy of the matrix from each
		// drawBitmap(Bitmap, Matrix, Paint) call. The last call wins, and the result is null if
		// nothing is drawn through that overload.
		final Matrix[] seen = new Matrix[1];
		View decor = activity.getWindow().getDecorView();
		decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
				// The matrix is copied because the caller may change the one it passed after the
				// call.
				seen[0] = new Matrix(matrix);
			}
		});
		return seen[0];
	}

	@Test
	public void pinchZoomsAroundTheFingers() throws Exception {
		play("HU0001SVV");
		shadowOf(Looper.getMainLooper()).idle();
		float[] fit = new float[9];
		drawn().getValues(fit);
		// Both fingers stay centred on the view's middle (x, y) at every step.
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x - 50, y));
		// The second pointer's index, 1, is packed into the action bits. The fingers start 100 px
		// apart.
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 50, y, x + 50, y));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x - 100, y, x + 100, y));
		// Draws once at the 200 px spread, twice the start, before the final move.
		drawn();
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x - 150, y, x + 150, y));
		Matrix zoomed = drawn();
		float[] values = new float[9];
		zoomed.getValues(values);
		// The fingers end 300 px apart against 100 at the start, so the scale must be 3 × the
		// fitted scale, within 0.01.
		assertEquals(3 * fit[Matrix.MSCALE_X], values[Matrix.MSCALE_X], 0.01f);
		// the middle of the 320x240 picture stays between the fingers
		float[] middle = {160, 120};
		// Maps the picture's centre through the zoomed matrix. It must land within 1 px of the
		// fingers' midpoint.
		zoomed.mapPoints(middle);
		assertEquals(x, middle[0], 1f);
		assertEquals(y, middle[1], 1f);
		view.stopPlaying();
	}
}
