/*
 * Builds request payloads and hands them to a playing SingleVideoView, which sends them over its
 * own connection; each method returns what sendDataToDevice returns. Stopping and starting the
 * stream share sendVideo and differ only in one flag byte.
 */
package com.jaldezo.base.video;

import com.jaldezo.base.video.bean.DeviceInfo;
import com.jaldezo.base.video.playstate.PlayArguments;
import com.jaldezo.base.video.protocol.Lock;
import com.jaldezo.base.video.protocol._TLV_V_SendVideoRequest;
import com.jaldezo.base.video.view.SingleVideoView;

/**
 * Requests sent over a playing window's connection: unlock (425, answered by 426) and the video
 * stream off and on (475, answered by 476).
 */
public class LTVideoProtocol {
	private static final int TLV_T_SEND_VIDEO_REQ = 475;

	public static boolean unLock(SingleVideoView view, String pwd) {
		PlayArguments pa = view.getPlayInfo();
		DeviceInfo device = new DeviceInfo();
		device.did = "0";
		// Uses the window's channel, or channel 0 when the window has no play arguments yet.
		device.devChannel = pa != null ? pa.channel : 0;
		return view.sendDataToDevice(Lock.TLV_T_LOCK_REQ, Lock.unLock(device, pwd));
	}

	public static boolean stoptVideoStream(SingleVideoView view) {
		return sendVideo(view, (byte) 0);
	}

	public static boolean startVideoStream(SingleVideoView view) {
		return sendVideo(view, (byte) 1);
	}

	/**
	 * Serializes a request whose bvideo flag is on: 0 stops the stream and 1 starts it.
	 */
	private static boolean sendVideo(SingleVideoView view, byte on) {
		_TLV_V_SendVideoRequest request = new _TLV_V_SendVideoRequest();
		request.bvideo = on;
		return view.sendDataToDevice(TLV_T_SEND_VIDEO_REQ, request.serialize());
	}
}
