package com.jaldezo.base.video.playstate;

/**
 * What a video window plays: a device by GID (connectType 0) or by IP and port (1), its login,
 * channel and stream; fileType 0 plays playFile from the device's card.
 */
public class PlayArguments {
	public String gid;
	public String ip;
	public int port;
	public String user;
	public String pwd;
	public String name;
	public int channel;
	public int steamMode;
	public int dataType;
	public int connectType;
	public int fileType;
	public String playFile;

	public PlayArguments(String gid, String user, String pwd) {
		this.gid = gid;
		this.user = user;
		this.pwd = pwd;
	}

	public PlayArguments(String ip, int port, String user, String pwd) {
		this.ip = ip;
		this.port = port;
		this.user = user;
		this.pwd = pwd;
	}
}
