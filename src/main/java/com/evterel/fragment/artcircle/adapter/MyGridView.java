/*
 * Adapter for a grid of image addresses. Each cell is a square ImageView, cropped to fill, whose
 * height follows its width, loaded through Universal Image Loader's shared instance.
 */
package com.evterel.fragment.artcircle.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 动态里的图片九宫格适配器：每格一张按地址加载的方图。
 */
public class MyGridView extends BaseAdapter {

    private final Activity mActivity;
    /**
     * The caller's list is kept by reference, so its changes show after notifyDataSetChanged; null
     * means an empty grid.
     */
    private final List<String> mPaths;

    public MyGridView(Activity activity, List<String> blogPath) {
        mActivity = activity;
        mPaths = blogPath;
    }

    @Override
    public int getCount() {
        return mPaths == null ? 0 : mPaths.size();
    }

    @Override
    public Object getItem(int position) {
        return mPaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused cell is kept as it is, and the loader is called on every bind so that the cell
        // switches to the new address.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new SquareImageView(mActivity);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        ImageLoader.getInstance().displayImage(mPaths.get(position), imageView);
        return imageView;
    }

    private static class SquareImageView extends ImageView {
        SquareImageView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The width spec is passed as the height spec too, so the cell measures as a square as
            // wide as its column.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }
}
