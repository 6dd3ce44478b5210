package com.dorberio.adapter;

import android.widget.ImageView;

/** The views of one cell of the file grid. */
public class GridViewHolder {
	public ImageView image;
	public ImageView deleted;
}
