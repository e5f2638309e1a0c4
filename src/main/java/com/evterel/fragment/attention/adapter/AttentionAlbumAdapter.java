/*
 * Feeds a list view with one row per album entry. getCount sizes the list from the stored data
 * list, which is kept as passed and not copied. getView recycles row views through a ViewHolder
 * kept as the view tag, fills the title, nickname and two counts as text, and asks the Universal
 * Image Loader singleton to load the cover and the author portrait. The constructor configures
 * that loader before any row can be bound.
 */
package com.evterel.fragment.attention.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.tyjcustom.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evterel.utils.CircleImageView;
import com.evterel.fragment.attention.bean.Attentionalbumbean;
import com.evterel.utils.ImageLoaderUtils;

import java.util.List;

public class AttentionAlbumAdapter extends BaseAdapter {
    private Context context;
    private List<Attentionalbumbean.DataBean> huaCeData;
    private DisplayImageOptions displayImageOptions;
    private DisplayImageOptions portraitDisplayOptions;
    private DisplayImageOptions albumDisplayOptions;

    public AttentionAlbumAdapter(Context context, List<Attentionalbumbean.DataBean> huaCeData) {
        this.context = context;
        this.huaCeData = huaCeData;
        // Configures the shared ImageLoader here, so it is set up before getView first calls
        // displayImage on the singleton.
        ImageLoaderUtils.initBigImageLoader(context);
        //默认的设置
        displayImageOptions = ImageLoaderUtils.getDisplayOptions();
        //设置圆角图片
        portraitDisplayOptions = ImageLoaderUtils.getPortraitDisplayOptions();
        albumDisplayOptions = ImageLoaderUtils.getAlbumDisplayOptions();
    }

    @Override
    public int getCount() {
        // A null list yields zero rows instead of a NullPointerException, so the adapter can be
        // built before data arrives.
        return huaCeData == null ? 0 : huaCeData.size();
    }

    @Override
    public Object getItem(int position) {
        // No null guard here; it relies on the list being non-null whenever getCount reported
        // rows.
        return huaCeData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so they do not stay attached to an item when the list
        // changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // A recycled row already carries its ViewHolder as tag, so the findViewById lookups below
        // run once per inflated row rather than on every bind.
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            // Inflated with a null parent; the list view attaches the returned row itself.
            convertView = View.inflate(context, R.layout.item_attetion_album_list, null);
            viewHolder = new ViewHolder();
            viewHolder.iv_zuopinfengmian = (ImageView) convertView.findViewById(R.id.iv_zuopinfengmian);
            viewHolder.iv_zuozhetouxiang = (CircleImageView) convertView.findViewById(R.id.iv_zuozhetouxiang);
            viewHolder.tv_zuopinji = (TextView) convertView.findViewById(R.id.tv_zuopinji);
            viewHolder.tv_id = (TextView) convertView.findViewById(R.id.tv_id);
            viewHolder.tv_guanzhuliang = (TextView) convertView.findViewById(R.id.tv_guanzhuliang);
            viewHolder.tv_liulanliang = (TextView) convertView.findViewById(R.id.tv_liulanliang);

            // Storing the holder as the tag is what the recycled branch above relies on; without
            // it getTag would return null there.
            convertView.setTag(viewHolder);
        }

        // Every text is reassigned on each bind, because a recycled row still shows the previous
        // item's values until they are overwritten.
        viewHolder.tv_zuopinji.setText(huaCeData.get(position).getTitle());
        viewHolder.tv_id.setText(huaCeData.get(position).getNickName());
        viewHolder.tv_guanzhuliang.setText("收藏量 " + huaCeData.get(position).getFocusCount());
        viewHolder.tv_liulanliang.setText("浏览量 " + huaCeData.get(position).getBrowseCount());
        // The portrait gets its own options, built on each bind: cached in memory and on disk,
        // decoded as RGB_565, with the user icon shown while loading and on failure.
        DisplayImageOptions portraitOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.mipmap.icon_uesr_big)
                .showImageOnFail(R.mipmap.icon_uesr_big).build();

        ImageLoader.getInstance().displayImage(huaCeData.get(position).getCoverPath(), viewHolder.iv_zuopinfengmian, displayImageOptions);
        ImageLoader.getInstance().displayImage(huaCeData.get(position).getPortrait(), viewHolder.iv_zuozhetouxiang, portraitOptions);

        return convertView;
    }

    /**
     * Holds the row's child views; being static it keeps no reference to the adapter.
     */
    public static class ViewHolder {
        private ImageView iv_zuopinfengmian;
        private TextView tv_zuopinji;
        private TextView tv_id;
        private TextView tv_guanzhuliang;
        private TextView tv_liulanliang;
        private CircleImageView iv_zuozhetouxiang;
    }
}
