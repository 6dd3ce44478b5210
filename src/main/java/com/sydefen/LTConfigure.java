package com.sydefen;

import com.sydefen.entity.CompanyVersion;

/** The push SDK's version and the company and module it runs for (set by LTPushSevices.setCompany). */
public class LTConfigure {
	public static final String SDK_VERSION = "1.0";
	public static CompanyVersion CURRENT_COMPANY = CompanyVersion.JALDEZO_PUSH_V1;
	/** Sent as the certificate name (pem) with each alarm switch. */
	public static String MODULE_NAME = "";
}
