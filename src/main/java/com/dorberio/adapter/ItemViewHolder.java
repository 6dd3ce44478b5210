package com.dorberio.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/** The views of one row of the file list. */
public class ItemViewHolder {
	public ImageView image;
	public ImageView deleted;
	public TextView title;
	public TextView date;
	public TextView info;
}
