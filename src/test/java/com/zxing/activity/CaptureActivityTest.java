/*
 * Drives CaptureActivity under Robolectric with the camera permission granted and a fake preview
 * surface. Synthetic NV21 frames are pushed through the shadow camera's preview callback. The
 * tests check that a decoded QR code finishes the activity with the code's text as the result, and
 * that back cancels and releases the camera.
 */
package com.zxing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pritevo.mobileeyedoor.humovi.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {
	/**
	 * Both fields are set afresh in openPreview before every test.
	 */
	private ActivityController<CaptureActivity> controller;
	private Camera camera;

	/**
	 * setup() runs the activity through create, start and resume. surfaceCreated is then called by
	 * hand on each callback registered with the fake holder, and after that the preview must be
	 * running.
	 */
	@Before
	public void openPreview() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		controller = Robolectric.buildActivity(CaptureActivity.class).setup();
		SurfaceView preview = controller.get().findViewById(R.id.preview_view);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		// Looping over a copy means a callback may change the holder's list without breaking the
		// loop.
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
		}
		// The Camera is read by reflection from the activity's field named camera; the tests use
		// it to push frames and to check release.
		camera = ReflectionHelpers.getField(controller.get(), "camera");
		assertTrue(shadowOf(camera).isPreviewing());
	}

	/** An NV21 preview frame: white, with the QR code of text in its left square when text is set. */
	private byte[] frame(String text) throws Exception {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// NV21 holds a full luma plane and then half as many interleaved chroma bytes. At 640x480
		// that is 307200 + 153600 = 460800 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 0xFF);
		// White luma (0xFF) with neutral chroma (0x80) gives a plain white image.
		Arrays.fill(frame, size.width * size.height, frame.length, (byte) 0x80);
		if (text != null) {
			// The code is a square of side height, drawn into columns 0..height-1 of the luma
			// plane, and its set modules are turned black (0).
			BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
			for (int y = 0; y < size.height; y++) {
				for (int x = 0; x < size.height; x++) {
					if (code.get(x, y)) frame[y * size.width + x] = 0;
				}
			}
		}
		return frame;
	}

	@Test
	public void qrCodeInPreviewReturnsUid() throws Exception {
		CaptureActivity activity = controller.get();
		// A frame with no code must leave the activity running.
		shadowOf(camera).invokePreviewCallback(frame(null));
		assertFalse(activity.isFinishing());

		shadowOf(camera).invokePreviewCallback(frame("HU00010203ABCD"));
		assertTrue(activity.isFinishing());
		// A scan answers with RESULT_FIRST_USER and puts the decoded text in the extra UID.
		assertEquals(Activity.RESULT_FIRST_USER, shadowOf(activity).getResultCode());
		assertEquals("HU00010203ABCD", shadowOf(activity).getResultIntent().getStringExtra("UID"));
	}

	@Test
	public void backCancelsAndReleasesCamera() {
		// Back is followed by pause(), and only after that is the camera checked as released.
		controller.get().onBackPressed();
		controller.pause();
		assertTrue(controller.get().isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(controller.get()).getResultCode());
		assertTrue(shadowOf(camera).isReleased());
	}
}
