/*
 * Binds a list of collected albums to ListView rows. Each row shows the collection day, title,
 * author, collect and view counts, the cover image and the author's portrait. Image loading is
 * configured once in the constructor through ImageLoaderUtils, and getView reuses rows through the
 * holder pattern.
 */
package com.evterel.fragment.me.collect;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.tyjcustom.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evterel.fragment.homepage.utils.DateUtil;
import com.evterel.utils.ImageLoaderUtils;

import java.util.List;

public class MeCollectAlbumAdapter extends BaseAdapter {

    private final DisplayImageOptions albumDisplayOptions;
    private Context context;
    private List<MeCollectAlbumBean.DataBean> huaCeData;
    private DisplayImageOptions displayImageOptions;
    private DisplayImageOptions portraitDisplayOptions;

    public MeCollectAlbumAdapter(Context context, List<MeCollectAlbumBean.DataBean> huaCeData) {
        this.context=context;
        this.huaCeData=huaCeData;

        // The loader has to be initialised before the option getters are used and before getView
        // calls ImageLoader.getInstance().
        ImageLoaderUtils.initBigImageLoader(context);
        displayImageOptions = ImageLoaderUtils.getDisplayOptions();
        portraitDisplayOptions = ImageLoaderUtils.getPortraitDisplayOptions();
        albumDisplayOptions = ImageLoaderUtils.getAlbumDisplayOptions();
    }

    @Override
    public int getCount() {
        // A null list is reported as an empty adapter.
        return huaCeData == null ?0:huaCeData.size();
    }

    @Override
    public Object getItem(int position) {
        return huaCeData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // A recycled row already carries its holder in the tag; only a new row is inflated and has
        // its views looked up.
        if(null != convertView){
            viewHolder = (ViewHolder) convertView.getTag();
        }else{
            convertView = View.inflate(context, R.layout.item_me_collect_album_list,null);
            viewHolder= new ViewHolder();
            viewHolder.iv_me_collect_album = (ImageView) convertView.findViewById(R.id.iv_me_collect_album);
            viewHolder.iv_me_album_touxiang = (ImageView) convertView.findViewById(R.id.iv_me_album_touxiang);

            viewHolder.tv_me_album_time = (TextView) convertView.findViewById(R.id.tv_me_album_time);
            viewHolder.tv_me_album_title = (TextView) convertView.findViewById(R.id.tv_me_album_title);
            viewHolder.tv_me_album_author = (TextView) convertView.findViewById(R.id.tv_me_album_author);
            viewHolder.tv_me_album_liulan = (TextView) convertView.findViewById(R.id.tv_me_album_liulan);
            viewHolder.tv_me_album_guanzhu = (TextView) convertView.findViewById(R.id.tv_me_album_guanzhu);

            convertView.setTag(viewHolder);
        }
        // The collection time is turned into a day string by DateUtil.getDay; a null
        // getCollectionTime() would throw here.
        viewHolder.tv_me_album_time.setText(DateUtil.getDay(huaCeData.get(position).getCollectionTime().getTime()));
        viewHolder.tv_me_album_title.setText(huaCeData.get(position).getTitle());
        viewHolder.tv_me_album_author.setText(huaCeData.get(position).getNickName());
        viewHolder.tv_me_album_guanzhu.setText("收藏量 "+huaCeData.get(position).getFocusCount());
        viewHolder.tv_me_album_liulan.setText("浏览量 "+huaCeData.get(position).getBrowseCount());

        // Cover and portrait use separate option sets, so they can have different placeholders or
        // shapes.
        ImageLoader.getInstance().displayImage(huaCeData.get(position).getCoverPath(), viewHolder.iv_me_collect_album,displayImageOptions);
        ImageLoader.getInstance().displayImage(huaCeData.get(position).getPortrait(), viewHolder.iv_me_album_touxiang,portraitDisplayOptions);

        return convertView;
    }








    public static class ViewHolder {
        private ImageView iv_me_collect_album,iv_me_album_touxiang;
        private TextView tv_me_album_time,tv_me_album_title,tv_me_album_author,tv_me_album_liulan,tv_me_album_guanzhu;


    }
}
