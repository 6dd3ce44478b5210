/*
 * Static tables from numeric codes to string resource ids, filled once when the class loads;
 * callers look a code up with get, and SparseIntArray returns 0 for a missing key.
 */
package com.jaldezo.base.video.playstate;

import android.util.SparseIntArray;

import com.pritevo.mobileeyedoor.humovi.R;

/**
 * The text a video window shows for the SDK's disconnect codes and for its PTZ actions.
 */
public class StatusCollections {
	public static final SparseIntArray errcodeStatus = new SparseIntArray();
	public static final SparseIntArray ptzStatus = new SparseIntArray();

	static {
		// Disconnect codes 0 through 7 each map to their own message.
		errcodeStatus.put(0, R.string.basic_disconnected);
		errcodeStatus.put(1, R.string.basic_status_offline);
		errcodeStatus.put(2, R.string.basic_user_pwd_wrong);
		errcodeStatus.put(3, R.string.basic_err_max_user);
		errcodeStatus.put(4, R.string.basic_err_channel);
		errcodeStatus.put(5, R.string.basic_err_channel_video);
		errcodeStatus.put(6, R.string.basic_err_device);
		errcodeStatus.put(7, R.string.basic_no_network);

		// PTZ codes start at 9, so codes below 9 have no entry in this table.
		ptzStatus.put(9, R.string.basic_ptz_down);
		ptzStatus.put(10, R.string.basic_ptz_up);
		ptzStatus.put(11, R.string.basic_ptz_right);
		ptzStatus.put(12, R.string.basic_ptz_left);
	}
}
