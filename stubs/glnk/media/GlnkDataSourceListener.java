// Stand-in for the P2P SDK's data source listener interface: the events of a video connection.
package glnk.media;

public interface GlnkDataSourceListener {
	void onConnecting();

	void onAuthorized(int result);

	void onPermision(int permision);

	void onConnected(int mode, String ip, int port);

	void onModeChanged(int mode, String ip, int port);

	void onReConnecting();

	void onDataRate(int rate);

	void onDisconnected(int errcode);

	void onLocalFileOpenResp(int retCode, int totalTime);

	void onLocalFilePlayingStamp(int timeStamp);

	void onLocalFileEOF();

	void onIOCtrl(int type, byte[] payload);

	void onIOCtrlByManu(byte[] data);

	void onOpenVideoProcess(int process);

	void onVideoFrameRate(int fps);

	void onAppVideoFrameRate(int fps);

	void onRemoteFileResp(int version, int result, int fileDuration);

	void onRemoteFileEOF();

	void onEndOfFileCtrl(int videoCacheLen);

	void onTalkingResp(int errcode);
}
