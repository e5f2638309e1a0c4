/*
 * Grid adapter over the decoded bitmaps chosen for a new post, drawing each into an item_add_image
 * cell that is inflated once and then reused. It shows exactly the bitmaps in the list, so any
 * add-image cell has to be an entry the caller puts into that list.
 */
package com.evterel.fragment.artcircle.photochoose.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.example.tyjcustom.R;

import java.util.ArrayList;

/**
 * 发表动态时已选图片的缩略图（最后一格是“添加图片”）
 */
public class AddImageGridAdapter extends BaseAdapter {

	private final Activity mActivity;
	private final ArrayList<Bitmap> mBitmaps;

	public AddImageGridAdapter(Activity activity, ArrayList<Bitmap> bitmaps) {
		mActivity = activity;
		mBitmaps = bitmaps;
	}

	@Override
	public int getCount() {
		// A null list gives no cells.
		return mBitmaps == null ? 0 : mBitmaps.size();
	}

	@Override
	public Object getItem(int position) {
		return mBitmaps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mActivity, R.layout.item_add_image, null);
		}
		ImageView iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
		iv_image.setImageBitmap(mBitmaps.get(position));
		return convertView;
	}
}
