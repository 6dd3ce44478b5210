// Stand-in for the P2P SDK's channel listener: the events a GlnkChannel reports (empty by default).
package glnk.client;

public class DataSourceListener2 {
	public void onConnected(int mode, String ip, int port) {
	}

	/** 1: logged in; 2: wrong account or password. */
	public void onAuthorized(int result) {
	}

	public void onPermision(int permision) {
	}

	public void onDisconnected(int errcode) {
	}

	public void onIOCtrl(int type, byte[] data) {
	}

	public void onIOCtrlByManu(byte[] data) {
	}

	public void onRemoteFileSearchItem(String fileName, int recordType, int startYear, int startMonth, int startDay,
			int startHour, int startMinute, int startSecond, int startMs, int endYear, int endMonth, int endDay,
			int endHour, int endMinute, int endSecond, int endMs) {
	}

	public void onRemoteFileSearchResp(int result, int count) {
	}
}
