package com.dorberio.adapter;

import java.io.Serializable;

/** A date and time as the device's protocol gives it. */
public class OWSP_DateTime implements Serializable {
	public int m_year;
	public int m_month;
	public int m_day;
	public int m_hour;
	public int m_minute;
	public int m_second;
	public int m_microsecond;
}
