/*
 * Binds files to list rows that show a thumbnail, an ellipsized name, and either a modification
 * date or a device/channel/size line. getView recycles rows through an ItemViewHolder and sets the
 * delete marker from the hosting FileManagerActivity's editing flag. It then branches on file
 * kind: pictures decode the whole file, videos get a thumbnail generated during the bind, and
 * other files show a generic icon with their date. isEnabled disables videos whose path matches
 * one of the first nine GlobalUtil.luxiangFile entries.
 */
package com.dorberio.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore.Video.Thumbnails;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritevo.mobileeyedoor.humovi.R;
import com.pritevo.mobileeyedoor.plus.FileManagerActivity;
import com.video.h264.GlobalUtil;

import common.file.FileManager;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;

public class ItemAdapter extends BaseAdapter {

	private int thumbnailDefaultSrcId = R.drawable.default_thumbnail;
	
	private LayoutInflater mInflater; // 得到一个LayoutInfalter对象用来导入布局

	private FileManagerActivity fileManager;
	private Context context;
	private File[] mFiles;

	/**
	 * The context must be a FileManagerActivity, or the cast throws ClassCastException.
	 */
	public ItemAdapter(Context context, File[] files) { // 构造函数

		mInflater = LayoutInflater.from(context);
		this.context = context;
		fileManager = (FileManagerActivity) context;
		this.mFiles = files;
	}

	@SuppressLint("NewApi")
	private Bitmap getVideoThumbnail(String videoPath, int width, int height, int kind) {
		Bitmap bm = null;  
		try {  
			// Any exception from thumbnail extraction leaves bm null, as does a video
			// ThumbnailUtils cannot read; getView then shows the default thumbnail.
			bm = ThumbnailUtils.createVideoThumbnail(videoPath, kind);//参数：videoPath为视频路径，kind为所得图片质量
		} catch (Exception e) {
		}
		return bm;
	}
	


	@Override
	public boolean isEnabled(int position) {//是否可用

		File file = getItem(position);
		if (FileManager.isVideo(file)) {
			String path = mFiles[position].getPath();
			for (int i = 0; i < 9; i++) {
				if (GlobalUtil.luxiangFile[i].equals(path)) {
					return false;
				}
			}
			return true;
		}

		return true;
	}

	public int getCount() {
		// A null array shows as an empty list.
		return mFiles == null ? 0 : mFiles.length;
	}

	public File getItem(int i) {
		return mFiles[i];
	}

	public long getItemId(int i) {
		return i;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final ItemViewHolder holder;
		if (convertView == null) {
			holder = new ItemViewHolder();
			convertView = mInflater.inflate(R.layout.item_listview, null);
			// 得到各个控件的对象
			holder.deleted = (ImageView) convertView
					.findViewById(R.id.item_delected_image);
			holder.image = (ImageView) convertView.findViewById(R.id.item_image);
			holder.title = (TextView) convertView.findViewById(R.id.item_title);
			holder.date = (TextView) convertView.findViewById(R.id.item_date);
			holder.info = (TextView) convertView.findViewById(R.id.item_info);
			convertView.setTag(holder);
		} else {
			holder = (ItemViewHolder) convertView.getTag();
		}
		if (fileManager.isEditing() == true) {// 当fileManager正处于编辑状态，显示提示标识
			holder.deleted.setVisibility(View.VISIBLE);
		} else {
			holder.deleted.setVisibility(View.GONE);
		}
		// The position is rewritten on every bind because a recycled row would otherwise keep the
		// index of the row it showed before.
		holder.deleted.setTag(Integer.valueOf(position));
		final File file = getItem(position);
		if (file != null) {
			holder.title.setText(StringUtil.ellipsize(file.getName()));
			Date date = new Date(file.lastModified());
			SimpleDateFormat sDate = new SimpleDateFormat("yyyy-MM-dd");
			holder.date.setText(sDate.format(date));

			if (FileManager.isPicture(file)) {//如果是图片
				Bitmap bm = BitmapFactory.decodeFile(file.getPath());
				holder.image.setImageBitmap(bm);
				holder.image.setTag(null);

				// Device and channel come from the directory layout: for .../Door/3/a.jpg the
				// device is "Door" and the channel "3", padded below to "03", giving "Door,
				// channel:03, size:" plus FileManager's size text. The file must sit at least two
				// directories deep, or getParentFile returns null and this line throws.
				String deviceName = file.getParentFile().getParentFile().getName();
				String channel = file.getParentFile().getName();
				String size = FileManager.getFileSize(file);
				if(channel.length()<2){
					channel = "0"+channel;
				}
				String info = deviceName + ", " + "channel:" + channel + ", "
						+ "size:" + size;
				holder.info.setText(info);
				holder.info.setVisibility(View.VISIBLE);
				// Media rows swap the date for the info line, and the last branch restores the
				// opposite; recycled rows depend on both being set every time.
				holder.date.setVisibility(View.GONE);
			} else if (FileManager.isVideo(file)) {//如果是视频
				
				Bitmap bitmap = getVideoThumbnail(file.getPath(), 64, 48,

	            Thumbnails.MINI_KIND);
				if (bitmap == null) {
					holder.image.setImageResource(thumbnailDefaultSrcId);
					holder.image.setTag(null);
				} else {
					holder.image.setImageBitmap(bitmap);
					holder.image.setTag(null);
				}

				String deviceName = file.getParentFile().getParentFile()
						.getName();
				String channel = file.getParentFile().getName();
				if(channel.length()<2){
					channel = "0"+channel;
				}
				String size = FileManager.getFileSize(file);
				String info = deviceName + ", " + "channel:" + channel + ", "
						+ "size:" + size;
				holder.info.setText(info);
				holder.info.setVisibility(View.VISIBLE);
				holder.date.setVisibility(View.GONE);
			} else {//如果以上情况不是，显示file_icon
				holder.image.setImageResource(R.drawable.file_icon);
				// The tag is set here and cleared in the media branches, so a recycled row never
				// keeps a stale name.
				holder.image.setTag(file.getName());

				holder.info.setVisibility(View.GONE);
				holder.date.setVisibility(View.VISIBLE);
			}
		}

		return convertView;
	}
}
