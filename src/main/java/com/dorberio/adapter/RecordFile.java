package com.dorberio.adapter;

import java.io.Serializable;

/** A recording on the device's card. */
public class RecordFile implements Serializable {
	public String fileName;
	public OWSP_DateTime startTime;
	public OWSP_DateTime endTime;
}
