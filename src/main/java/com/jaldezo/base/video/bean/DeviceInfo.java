package com.jaldezo.base.video.bean;

/**
 * The device a protocol request goes to: its GID, login and channel. did is the device's message
 * id, sent in the unlock request.
 */
public class DeviceInfo {
	public String did;
	public int devChannel;
	public String devGid;
	public String devAccount;
	public String devPassword;
}
