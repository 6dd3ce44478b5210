package com.sydefen.comm;

/**
 * The PTZ commands of the main screen's buttons, each with the action number that
 * SingleVideoView.ptz sends to the device (9 to 12 are the directions its own drag sends).
 */
public enum EyeRemoteCommand {
	DirectUp(10), DirectDown(9), DirectLeft(12), DirectRight(11),
	ZoomIn(13), ZoomOut(14), FocusInc(15), FocusDec(16), ApertureInc(17), ApertureDec(18);

	public final int action;

	EyeRemoteCommand(int action) {
		this.action = action;
	}
}
