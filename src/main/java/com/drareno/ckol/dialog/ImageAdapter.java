package com.drareno.ckol.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.drareno.ckol.R;

/**
 * Background pictures for the grid of ImageChoseDialog. The position picked is stored as config
 * "bg", and MainActivity indexes the same order, so bg must stay first and logbg second.
 */
public class ImageAdapter extends BaseAdapter {
	Context mcontext;
	Integer[] mImageIds = { R.drawable.bg, R.drawable.logbg, };

	public ImageAdapter(Context context) {
		mcontext = context;
	}

	public int getCount() {
		return mImageIds.length;
	}

	public Object getItem(int position) {
		return mImageIds[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(mcontext);
			imageView.setLayoutParams(new AbsListView.LayoutParams(150, 200));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} else {
			imageView = (ImageView) convertView;
		}
		imageView.setImageResource(mImageIds[position]);
		return imageView;
	}
}
