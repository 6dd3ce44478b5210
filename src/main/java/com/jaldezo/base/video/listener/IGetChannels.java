package com.jaldezo.base.video.listener;

import com.jaldezo.base.video.playstate.PlayArguments;

/**
 * Told the channel count of the device a video window plays.
 */
public interface IGetChannels {
	void onUpdateChannels(PlayArguments indet, int number);

	void onFailed(String gid, int errorCause);
}
