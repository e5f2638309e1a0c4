/*
 * Lists a goods item's extra images with optional captions. Each image is loaded through Universal
 * Image Loader, and a tap opens PhotoviewActivity with that image's URL and its position. Rows
 * treat a null value or the literal text null as absent, clearing the image or hiding the caption.
 */
package com.evterel.fragment.shoppingmall.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.tyjcustom.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evterel.fragment.artcircle.activity.PhotoviewActivity;
import com.evterel.fragment.shoppingmall.bean.DetaileBean;
import com.evterel.utils.ImageLoaderUtils;

import java.util.ArrayList;

/**
 * 介绍
 */

public class AddDetaileAdapter extends BaseAdapter {
    /**
     * Replaced by the constructor's list, which the adapter reads directly for count, items and
     * binding.
     */
    private ArrayList<DetaileBean.Data.ExtraImages> list = new ArrayList<>();
    private Activity mActivity;
    /**
     * Intent extra key that carries the tapped position to the viewer.
     */
    public static final String PHOTO_POSITION = "photo_position";
    private DisplayImageOptions displayImageOptions;

    public AddDetaileAdapter(ArrayList<DetaileBean.Data.ExtraImages> list, Activity activity) {
        this.list = list;
        this.mActivity = activity;
        // Initializes the image loader before getView calls ImageLoader.getInstance().
        ImageLoaderUtils.initBigImageLoader(mActivity);
        displayImageOptions = ImageLoaderUtils.getDisplayOptions();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mActivity, R.layout.add_xiangqing_item, null);
            // Both ids come from the com.yongchun.library R class, so add_xiangqing_item must
            // contain views with those library ids.
            holder.image = ((ImageView) convertView.findViewById(com.yongchun.library.R.id.image));
            holder.text = ((TextView) convertView.findViewById(com.yongchun.library.R.id.text));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Set on every bind so the click uses this row's position even when the view is recycled.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> arrayPath = new ArrayList<String>();
                // Only this row's URL goes into the list while PHOTO_POSITION holds the adapter
                // position; tapping the third row sends position 2 with a one-element list.
                arrayPath.add(list.get(position).imgUrl);
                Intent it = new Intent();
                it.setClass(mActivity, PhotoviewActivity.class);
                it.putExtra(PHOTO_POSITION, position);
                it.putStringArrayListExtra("url", arrayPath);
                mActivity.startActivity(it);
            }
        });
        final String imagePath = list.get(position).imgUrl;
        if (imagePath != null && !imagePath.equals("null")) {
            ImageLoader.getInstance().displayImage(imagePath, holder.image, displayImageOptions);
        } else {
            // Cancelling the pending load keeps an earlier row's image from landing in a recycled
            // view, and clearing the drawable removes the old picture.
            ImageLoader.getInstance().cancelDisplayTask(holder.image);
            holder.image.setImageDrawable(null);
        }
        String describe = list.get(position).imageDes;

        // Visibility is set in both branches because a recycled view may have been hidden by an
        // earlier row.
        if (describe != null && !describe.equals("null")) {
            holder.text.setText(describe);
            holder.text.setVisibility(View.VISIBLE);
        } else {
            holder.text.setVisibility(View.GONE);
        }

        return convertView;
    }

    class ViewHolder {
        public TextView text;
        public ImageView image;
    }
}
