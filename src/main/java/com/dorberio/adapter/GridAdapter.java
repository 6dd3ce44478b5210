/*
 * Feeds a grid of files to an Android adapter view and binds each cell to a thumbnail and an
 * edit-mode marker. getView reuses cells through a GridViewHolder kept as the view tag. It picks a
 * decoded picture, a video thumbnail file or a generic icon by file kind. It reads the hosting
 * FileManagerActivity's editing flag on every bind, so toggling edit mode only needs a redraw.
 */
package com.dorberio.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pritevo.mobileeyedoor.humovi.R;
import com.pritevo.mobileeyedoor.plus.FileManagerActivity;
import com.video.h264.GlobalUtil;

import common.file.FileManager;

import java.io.File;

public class GridAdapter extends BaseAdapter {
	
	private int thumbnailDefaultSrcId = R.drawable.default_thumbnail;
	private LayoutInflater mInflater; // 得到一个LayoutInfalter对象用来导入布局
	private FileManagerActivity fileManager;
	private Context context;
	private File[] mFiles;

	/**
	 * The context must be a FileManagerActivity, because it is cast here and asked for its editing
	 * state on each bind; any other context throws ClassCastException.
	 */
	public GridAdapter(File[] files, Context context) { // 构造函数
		
		mInflater = LayoutInflater.from(context);
		this.context = context;
		fileManager = (FileManagerActivity)context;
		this.mFiles = files;
	}
	

	@Override
	public boolean isEnabled(int position) {//是否可用
		File file = getItem(position);
		if(FileManager.isVideo(file)){
			String path = mFiles[position].getPath();
			// Only slots 0 to 8 are compared, so each of those nine entries must be non-null, and
			// a matching path in a later slot stays enabled.
			for(int i=0;i<9;i++){
				if(GlobalUtil.luxiangFile[i].equals(path)){
					return false;
				}
			}
			return true;
		}
		
		return true;
	}

	public int getCount() {
		// The files array must be non-null, because its length is read directly.
		return mFiles.length;
	}

	public File getItem(int i) {
		return mFiles[i];
	}

	public long getItemId(int i) {
		return i;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final GridViewHolder holder;
		if (convertView == null) {
			holder = new GridViewHolder();
			convertView = mInflater.inflate(R.layout.item_gridview, null);
			// 得到各个控件的对象
			holder.image = (ImageView) convertView.findViewById(R.id.item_grid_image);
			holder.deleted = (ImageView) convertView.findViewById(R.id.item_grid_delected);
			convertView.setTag(holder);
		} else {
			holder = (GridViewHolder) convertView.getTag();
		}
		final File file = getItem(position);
		if(file != null){
			if(FileManager.isPicture(file)){
				Bitmap bm = BitmapFactory.decodeFile(file.getPath());
				holder.image.setImageBitmap(bm);
				// The tag is reset for pictures and videos because a recycled cell may still carry
				// a file name from an earlier generic-file row.
				holder.image.setTag(null);
			}
			else if(FileManager.isVideo(file)){
				File thumbnail = FileManager.getVideoThumbnail(file);
				if(thumbnail != null && thumbnail.exists()){
					Bitmap bm = BitmapFactory.decodeFile(thumbnail.getPath());
					holder.image.setImageBitmap(bm);
					holder.image.setTag(null);
				}
				else{
					holder.image.setImageResource(thumbnailDefaultSrcId);
					holder.image.setTag(null);
				}
			}
			else{
				holder.image.setImageResource(R.drawable.file_icon);
				// Only non-media cells carry the file name as the image tag.
				holder.image.setTag(file.getName());
			}
		}
		if(fileManager.isEditing() == true){//当fileManager正处于编辑状态，显示提示标识
			holder.deleted.setVisibility(View.VISIBLE);
		}
		else{
			holder.deleted.setVisibility(View.GONE);
		}

		return convertView;
	}

}
