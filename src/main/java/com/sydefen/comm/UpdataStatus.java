package com.sydefen.comm;

/**
 * The LAN search that runs in the background (WlanSearchDevice): while isWlanSearch is set, its
 * first UID_NUM device ids are in UIDArray, and AddDeviceDialog shows those instead of searching
 * itself.
 */
public class UpdataStatus {
	public static boolean isWlanSearch = false;
	public static int UID_NUM = 0;
	public static String[] UIDArray = new String[32];
}
