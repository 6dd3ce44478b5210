package com.jaldezo.base.video.listener;

/**
 * What a video window hears from its device: connection, login, TLV replies, playback and talk.
 */
public interface IOnGetDeviceResponse {
	void onConnectedStatus(String gid, boolean status);

	void onVideoIOCtrlByManu(byte[] dataraw);

	void onVideoIoCtrl(int tlv, byte[] data);

	void onVideoRemoteFileEOF();

	void onVideoRemoteFileResp(int result, int duration, int video_resulution_count);

	void onVideoTalkResponse(int status);

	void onVideoAuthed(int result);
}
