/*
 * Holds the integer type codes for the device protocol's TLV records, plus two result codes. The
 * class and its fields are package-private, so only code in com.video.h264 can refer to them.
 * Requests and responses use separate codes. EyeDoorConfigManager compares the code passed to its
 * response callback with the expected _RSP constant before parsing, and EyeProtocolPacker writes a
 * _REQ code into a TLV header. Each value is either sent in packet data or compared with it, so
 * changing one changes what is sent or recognised.
 */
package com.video.h264;

// 协议命令字
class Command {
	static final int _RESPONSECODE_PERMISSION_DENIED = 0x00000023; // 权限不足
	static final int _RESPONSECODE_SUCC = 0x00000001;
	/**
	 * Here the response code, 0x27, is one below the request, 0x28. In most pairs the response is
	 * the request plus one, so code must look up each pair by name rather than by arithmetic.
	 */
	static final int TLV_T_VERSION_INFO = 0x00000028;
	static final int TLV_T_VERSION_INFO_RSP = 0x00000027;

	static final int TLV_T_LOGIN_REQ = 0x00000029;
	static final int TLV_T_LOGIN_RSP = 0x0000002A;

	static final int TLV_T_STREAM_DATA_REQ = 0x0000002C;
	static final int TLV_T_STREAM_DATA_RSP = 0x0000002D;

	static final int TLV_T_STOP_STREAM_DATA_REQ = 0x0000002F;
	static final int TLV_T_STOP_STREAM_DATA_RSP = 0x00000030;

	/**
	 * Keep-alive breaks the plus-one pattern too: 0x31 is answered by 0x39.
	 */
	static final int TLV_T_KEEP_ALIVE_REQ = 0x00000031;
	static final int TLV_T_KEEP_ALIVE_RSP = 0x00000039;

	static final int TLV_T_CONTROL_REQ = 0x00000033;
	static final int TLV_T_CONTROL_RSP = 0x00000034;

	static final int TLV_T_SWITCH_CHANNEL_REQ = 0x00000040;
	static final int TLV_T_SWITCH_CHANNEL_RSP = 0x00000041;

	static final int TLV_T_SUSPEND_CHANNEL_REQ = 0x00000042;
	static final int TLV_T_SUSPEND_CHANNEL_RSP = 0x00000043;

	static final int TLV_T_DEVICE_INFO = 0x00000046;
	static final int TLV_T_DEVICE_INFO_RSP = 0x00000047;

	static final int TLV_T_MOBILE_INFO_REQ = 0x00000048;
	static final int TLV_T_MOBILE_INFO_RSP = 0x00000049;

	static final int TLV_T_TALK_REQ = 0x0000014B;
	static final int TLV_T_TALK_RSP = 0x0000014C;

	static final int TLV_T_SEARCH_FILE_REQ = 0x0000014D;
	static final int TLV_T_SEARCH_FILE_RSP = 0x0000014E;

	static final int TLV_T_PLAY_RECORD_REQ = 0x00000150;
	static final int TLV_T_PLAY_RECORD_RSP = 0x00000151;

	static final int TLV_T_DOWNLOAD_RECORD_REQ = 0x00000152;
	static final int TLV_T_DOWNLOAD_RECORD_RSP = 0x00000153;

	static final int TLV_T_FILE_INFO = 0x0000014F;

	/**
	 * The preset and tour codes count down from 0x15D to 0x157 in this listing, so declaration
	 * order does not follow numeric order.
	 */
	static final int TLV_T_PTZ_TOUR_POINT_INFO = 0x0000015D;
	static final int TLV_T_PTZ_TOUR_INFO = 0x0000015C;
	static final int TLV_T_PTZ_TOURS_RSP = 0x0000015B;
	static final int TLV_T_PTZ_TOURS_REQ = 0x0000015A;
	static final int TLV_T_PTZ_PRESET_INFO = 0x00000159;
	static final int TLV_T_PTZ_PRESETS_RSP = 0x00000158;
	static final int TLV_T_PTZ_PRESETS_REQ = 0x00000157;
	static final int TLV_T_CONFIG_SET_RSP = 0x00000138; // 设置成功
	static final int TLV_T_ALARM_PUSH_SET_REQ = 0x00000139;
	static final int TLV_T_NOTRECOGNIZE = 0x000003EE;
	static final int TLV_T_RECORD_EOF = 0x00000162;
	static final int TLV_T_SWITCH_CHANNEL_GROUP_REQ = 0x0000015E;
	static final int TLV_T_SWITCH_CHANNEL_GROUP_RSP = 0x0000015F;
	static final int TLV_T_CHANNEL_VIDEO_REQ = 0x00000160;
	static final int TLV_T_CHANNEL_VIDEO_RSP = 0x00000161;
	/**
	 * The audio and video frame codes run consecutively from 0x61 to 0x65, and the extended
	 * frame-info code 0x66 is declared separately below.
	 */
	static final int TLV_T_AUDIO_INFO = 0x00000061;
	static final int TLV_T_AUDIO_DATA = 0x00000062;
	static final int TLV_T_VIDEO_FRAME_INFO = 0x00000063;
	static final int TLV_T_VIDEO_IFRAME_DATA = 0x00000064;
	static final int TLV_T_VIDEO_PFRAME_DATA = 0x00000065;

	static final int TLV_T_VIDEO_FRAME_INFO_EX = 0x00000066;

	static final int TLV_T_ALARM_CONTROL_REQ = 0x00000155;
	static final int TLV_T_ALARM_CONTROL_RSP = 0x00000156;

	static final int TLV_T_MOTION_DETECT_CONFIG_GET_REQ = 0x00000193;
	static final int TLV_T_MOTION_DETECT_CONFIG_GET_RSP = 0x00000194;

	static final int TLV_T_CAMERA_COLOR_CONFIG_GET_REQ = 0x00000191;
	static final int TLV_T_CAMERA_COLOR_CONFIG_GET_RSP = 0x00000192;

	static final int TLV_T_HIDE_DETECT_CONFIG_GET_REQ = 0x00000195;
	static final int TLV_T_HIDE_DETECT_CONFIG_GET_RSP = 0x00000196;

	static final int TLV_T_LOSS_DETECT_CONFIG_GET_REQ = 0x00000197;
	static final int TLV_T_LOSS_DETECT_CONFIG_GET_RSP = 0x00000198;

	static final int TLV_T_SENSOR_ALARM_CONFIG_GET_REQ = 0x00000199;
	static final int TLV_T_SENSOR_ALARM_CONFIG_GET_RSP = 0x0000019A;

	static final int TLV_T_RECORD_CONFIG_GET_REQ = 0x0000019B;
	static final int TLV_T_RECORD_CONFIG_GET_RSP = 0x0000019C;

	static final int TLV_T_VIDEO_ENCODE_CONFIG_GET_REQ = 0x0000019D;
	static final int TLV_T_VIDEO_ENCODE_CONFIG_GET_RSP = 0x0000019E;

	static final int TLV_T_AUDIO_ENCODE_CONFIG_GET_REQ = 0x0000019F;
	static final int TLV_T_AUDIO_ENCODE_CONFIG_GET_RSP = 0x000001A0;

	static final int TLV_T_NETWORK_CONFIG_GET_REQ = 0x000001A1;
	static final int TLV_T_NETWORK_CONFIG_GET_RSP = 0x000001A2;

	static final int TLV_T_EMAIL_CONFIG_GET_REQ = 0x000001A3;
	static final int TLV_T_EMAIL_CONFIG_GET_RSP = 0x000001A4;

	static final int TLV_T_SYSTEM_CONFIG_GET_REQ = 0x000001A5;
	static final int TLV_T_SYSTEM_CONFIG_GET_RSP = 0x000001A6;

	static final int TLV_T_ALARM_PUSH_CONFIG_GET_REQ = 0x000001A7;
	static final int TLV_T_ALARM_PUSH_CONFIG_GET_RSP = 0x000001A8;

	static final int TLV_T_LOCK_REQ = 0x000001A9;
	static final int TLV_T_LOCK_RSP = 0x000001AA;

	static final int TLV_T_AUDIO_SEND_REQ = 0x000001AB;
	static final int TLV_T_AUDIO_SEND_RSP = 0x000001AC;

	static final int TLV_T_ENDAUDIO_REQ = 0x000001AD;
	static final int TLV_T_ENDAUDIO_RSP = 0x000001AE;

	/**
	 * EyeDoorConfigManager.testConfigWifi sends this request and accepts only TLV_T_WIFICONFIG_RSP
	 * in its success callback.
	 */
	static final int TLV_T_WIFICONFIG_REQ = 0x000001B3; // 配置Wifi命令
	static final int TLV_T_WIFICONFIG_RSP = 0x000001B4;

	/**
	 * testGetWifiList sends this and parses the reply only when it arrives tagged
	 * TLV_T_WIFISEARCH_RSP. The search pair, 0x1B1 and 0x1B2, sits below the configure pair
	 * numerically even though it is declared after it.
	 */
	static final int TLV_T_WIFISEARCH_REQ = 0x000001B1; // 搜索Wifi命令
	static final int TLV_T_WIFISEARCH_RSP = 0x000001B2;

	/**
	 * The three stream-format codes are not adjacent: 0xCB, 0xC7 and 0xC8.
	 */
	static final int TLV_T_STREAM_FORMAT_INFO = 0x000000CB;
	static final int TLV_T_STREAM_FORMAT_INFO2 = 0x000000C7;
	static final int TLV_T_STREAM_FORMAT_INFO3 = 0x000000C8;

	// 录像回放
	static final int TLV_T_STREAM_FILE_INFO = 0x000000D6;
	static final int TLV_T_STREAM_FILE_INDEX_INFO = 0x000000D5;
	/**
	 * 0xFFFF is the largest 16-bit value and lies far above every other code here.
	 */
	static final int TLV_T_STREAM_FILE_END_INFO = 0x0000FFFF;

	// IP设备相关协议命令
	static final int TLV_T_RENEW_PASSWORD_REQ = 0x000001C1;
	static final int TLV_T_RENEW_PASSWORD_RSP = 0x000001C2;
	static final int TLV_T_DEVICE_RESTART_REQ = 0x000001D1;
	static final int TLV_T_DEVICE_RESTART_RSP = 0x000001D2;
	/**
	 * EyeProtocolPacker.createDeviceServerGetRequestPacket writes this code into the TLV header of
	 * the packet it builds.
	 */
	static final int TLV_T_DEVICESERVER_GET_REQ = 0x000001D3;
	static final int TLV_T_DEVICESERVER_GET_RSP = 0x000001D4;
	static final int TLV_T_DEVICESERVER_SET_REQ = 0x000001D5;
	static final int TLV_T_DEVICESERVER_SET_RSP = 0x000001D6;
}
