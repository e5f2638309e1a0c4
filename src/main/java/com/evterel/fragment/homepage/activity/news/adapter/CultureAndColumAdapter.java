package com.evterel.fragment.homepage.activity.news.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.tyjcustom.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evterel.fragment.homepage.activity.news.bean.ArtInterviewBean;
import com.evterel.utils.ImageLoaderUtils;

import java.util.List;

/**
 * Lists culture and column articles with a title, view, comment and like counts, a label and an
 * image. plateId decides whether the comment count is shown.
 */
public class CultureAndColumAdapter extends BaseAdapter{
    private Context context;
    private DisplayImageOptions displayImageOptions;
    private List<ArtInterviewBean.Data.News> newsList;
    private String plateId;
    public CultureAndColumAdapter(Context context, List<ArtInterviewBean.Data.News> news,String plateId){
        this.context=context;
        this.newsList=news;
        // plateId must not be null, because getView calls equals on it for every row.
        this.plateId=plateId;
        // The image loader is set up here so that displayImage in getView finds it configured.
        ImageLoaderUtils.initBigImageLoader(context);
        displayImageOptions= ImageLoaderUtils.getDisplayOptions();
    }
    @Override
    public int getCount() {
        if (newsList==null){
            return 0;
        }
        else {
            return newsList.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return newsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder=null;

        if (convertView!=null){
            viewHolder=(ViewHolder)convertView.getTag();
        }
        else {
            convertView=View.inflate(context, R.layout.item_culture_colnum,null);
            viewHolder=new ViewHolder();
            viewHolder.newspic=(ImageView)convertView.findViewById(R.id.newspic);
            viewHolder.news_name=(TextView)convertView.findViewById(R.id.news_name);
            viewHolder.newsfrom=(TextView)convertView.findViewById(R.id.newsfrom);
            viewHolder.newspinglun=(TextView)convertView.findViewById(R.id.newspinglun);
            viewHolder.newszan=(TextView)convertView.findViewById(R.id.newszan);
            viewHolder.type=(TextView)convertView.findViewById(R.id.type);
            convertView.setTag(viewHolder);
        }

        // plateId is fixed for the adapter's lifetime, so every row, recycled or fresh, gets the
        // same visibility. For "20170006" the comment count is hidden.
        if (plateId.equals("20170006")){
            viewHolder.newspinglun.setVisibility(View.GONE);
        }
        viewHolder.news_name.setText(prewrite(newsList.get(position).newsTitle));
        // The counts are strings from the bean and are shown as sent. A null field prints as the
        // text "null".
        viewHolder.newsfrom.setText("浏览 "+newsList.get(position).viewedNum);
        viewHolder.newspinglun.setText(" · 评论 "+newsList.get(position).commentNum);
        viewHolder.newszan.setText(" · 赞 "+newsList.get(position).agreeNum);
        viewHolder.type.setText(newsList.get(position).newsLable);
        ImageLoader.getInstance().displayImage(newsList.get(position).newsImage,viewHolder.newspic,displayImageOptions);
        return convertView;
    }
    public static class ViewHolder{
        public ImageView newspic;
        public TextView news_name;
        public TextView newsfrom;
        public TextView newspinglun;
        public TextView newszan;
        public  TextView type;
    }

    /**
     * Same decoding as BookReviewAdapter.prewrite. Null or blank input is returned as is. &amp; is
     * handled after &gt;, &lt;, &#39; and &quot;, so those decode only one level.
     */
    public static String prewrite(String str) {
        if (str != "" && str != null && !str.trim().equals("")) {
            str = str.replaceAll("&gt;", ">");
            str = str.replaceAll("&lt;", "<");
            str = str.replaceAll("&#39;", "'");
            str = str.replaceAll("&quot;", "\"");
            str = str.replaceAll("&amp;", "&");
            str = str.replaceAll("&#47;", "/");
            str = str.replaceAll("&#63;", "?");
            str = str.replaceAll("&#35;", "#");
            return str;
        } else {
            return str;
        }

    }

}
