/*
 * Fills a Gallery with one full-size ImageView per path from the launching intent, decoding each
 * file from disk when the Gallery asks for its view. The array is read once in onCreate, and the
 * inner adapter reads it from then on.
 */
package com.pritevo.mobileeyedoor.plus;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.AppApplication;
import com.pritevo.BaseActivity;
import com.pritevo.mobileeyedoor.humovi.R;

/**
 * Shows the snapshots of one folder one by one, starting at the one picked in the file manager
 * ("pathArray" holds the paths, "select" the picked index).
 */
public class CaptureGalleryActivity extends BaseActivity {

	private String[] pathArray;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered so that AppApplication.finishAllActivity also closes this screen.
		AppApplication.getAppInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.capturelist);
		pathArray = getIntent().getStringArrayExtra("pathArray");
		Gallery gallery = (Gallery) findViewById(R.id.gallery);
		gallery.setAdapter(new ImageAdapter());
		// Opens at the picked index, or at 0 when the intent has no select extra.
		gallery.setSelection(getIntent().getIntExtra("select", 0));
	}

	class ImageAdapter extends BaseAdapter {

		public int getCount() {
			// A missing pathArray extra gives an empty gallery instead of a crash.
			return pathArray == null ? 0 : pathArray.length;
		}

		public String getItem(int position) {
			return pathArray[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled ImageView when the Gallery passes one; layout and scaling are set
			// only on a new one.
			ImageView image = (ImageView) convertView;
			if (image == null) {
				image = new ImageView(CaptureGalleryActivity.this);
				image.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}
			// Decodes the file on every call; the tag records which path the view now shows.
			image.setImageBitmap(BitmapFactory.decodeFile(getItem(position)));
			image.setTag(getItem(position));
			return image;
		}
	}
}
