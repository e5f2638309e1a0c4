/*
 * Lists a collection's detail images with their descriptions, binding each CollectionDetailBean to
 * a recycled row. Each image is loaded through Universal Image Loader, and a tap opens
 * PhotoviewActivity with that single image path and the row position. A null description or image
 * path, or the literal text null, hides the text or clears the image.
 */
package com.evterel.fragment.shoppingmall.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.tyjcustom.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evterel.fragment.artcircle.activity.PhotoviewActivity;
import com.evterel.fragment.shoppingmall.activity.buy.bean.CollectionDetailBean;
import com.evterel.utils.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏详情
 */

public class CollDetaileAdapter extends BaseAdapter {

    /**
     * Kept as passed in; getCount and getView read it directly, so it must not be null.
     */
    private List<CollectionDetailBean> list;
    private Context context;
    private LayoutInflater layoutInflater;
    public static final String PHOTO_POSITION = "photo_position";
    private DisplayImageOptions displayImageOptions;

    public CollDetaileAdapter(Context context, List<CollectionDetailBean> list) {
        // The inflater is created once from the context and reused for every new row.
        this.layoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.list = list;
        // Initializes the image loader at construction so getView can use
        // ImageLoader.getInstance().
        ImageLoaderUtils.initBigImageLoader(context);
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
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflated with a null parent, so the item root's layout attributes are not turned
            // into layout parameters from a parent.
            convertView = layoutInflater.inflate(R.layout.item_coll_detaile, null);
            viewHolder = new ViewHolder();
            // The image id comes from the com.yongchun.library R class, while the text id comes
            // from the app's own R.
            viewHolder.ivIndexItemimg = (ImageView) convertView.findViewById(com.yongchun.library.R.id.image);
            viewHolder.wenzi = (TextView) convertView.findViewById(R.id.wenzi);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Captured as final so the click listener opens the image of the row bound at that time.
        final CollectionDetailBean bean = list.get(position);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> arrayPath = new ArrayList<String>();
                arrayPath.add(bean.getImgPath());
                Intent it = new Intent();
                it.setClass(context, PhotoviewActivity.class);
                it.putExtra(PHOTO_POSITION, position);
                it.putStringArrayListExtra("url", arrayPath);
                context.startActivity(it);
            }
        });
        // Both visibility states are set because a recycled row may have been hidden by an earlier
        // bean.
        if (bean.getDes() != null && !bean.getDes().equals("null")) {
            viewHolder.wenzi.setText(bean.getDes());
            viewHolder.wenzi.setVisibility(View.VISIBLE);
        } else {
            viewHolder.wenzi.setVisibility(View.GONE);
        }
        if (bean.getImgPath()!=null && !bean.getImgPath().equals("null")){
            ImageLoader.getInstance().displayImage(bean.getImgPath(),viewHolder.ivIndexItemimg,displayImageOptions);
        } else {
            // Cancelling the pending task keeps an earlier row's load from finishing into this
            // reused view, and clearing the drawable removes its picture.
            ImageLoader.getInstance().cancelDisplayTask(viewHolder.ivIndexItemimg);
            viewHolder.ivIndexItemimg.setImageDrawable(null);
        }
        return convertView;
    }

    public static class ViewHolder {
        ImageView ivIndexItemimg;
        TextView wenzi;
    }
}
