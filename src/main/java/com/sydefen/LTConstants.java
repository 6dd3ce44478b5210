package com.sydefen;

import com.sydefen.entity.CompanyVersion;

/**
 * The push SDK's switches and addresses. The addresses are settings (system properties) so that
 * runs and tests point them at this machine.
 */
public class LTConstants {
	/** Set by LTPushSevices.setDebugMode: the detailed log lines are also broadcast as status. */
	public static boolean DEBUG_MODE = false;
	/** Whether the push service pings an outside address before it connects on a network change. */
	public static final boolean NEED_PING = false;
	/** Host of each company's alarm server (by CompanyVersion ordinal). */
	public static final String[] ALARM_BASIC = { System.getProperty("door.push.alarm", "alarm.push-service.example") };
	/** Host that tells the phone its outside IP and country. */
	public static final String CHECK_IP_HOST = System.getProperty("door.push.checkip", "v12.push-service.example");
	/** Address that PushServices pings to tell whether the outside network can be reached. */
	public static final String PING_IP = System.getProperty("door.push.ping", "114.114.114.114");
	/** Each company's key, sent as authkey with each alarm switch. */
	private static final String[] SDK_KEY = { "YOUR_SDK_KEY" };

	/** The V1 SDK connects to its company's own MQTT broker only. */
	public static boolean IsVersionV1() {
		return LTConfigure.CURRENT_COMPANY == CompanyVersion.JALDEZO_PUSH_V1;
	}

	/** host:port of the company's MQTT broker. */
	public static String getCustomizePushUrl() {
		return System.getProperty("door.push.broker", "push.push-service.example:1883");
	}

	public static String getCurrentSdkKey() {
		return SDK_KEY[LTConfigure.CURRENT_COMPANY.ordinal()];
	}
}
