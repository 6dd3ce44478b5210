package com.dorberio.adapter;

/** Keys of the app's "sharefile" preferences. */
public class EditorKey {
	/** Whether the push service shows its notification while it runs. */
	public static final String NOTI_SHOW = "noti_show";
	/** The phone's id that the push server knows it by. */
	public static final String PREF_DEVICE_ID = "pref_device_id";
}
