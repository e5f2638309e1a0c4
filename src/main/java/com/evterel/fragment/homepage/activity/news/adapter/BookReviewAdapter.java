/*
 * Feeds a list view with book review rows built from ArtInterviewBean news items. Each row shows
 * the decoded title, the recommendation reason, a five-star rating and an image loaded through
 * Universal Image Loader. The constructor sets up the big-image loader and keeps its display
 * options, which getView passes to every image request. getView reuses recycled rows through a
 * ViewHolder kept in the view's tag and reads each row from the list passed to the constructor,
 * which the adapter holds by reference.
 */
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

public class BookReviewAdapter extends BaseAdapter {
    private Context context;
    private DisplayImageOptions displayImageOptions;
    private List<ArtInterviewBean.Data.News> newsList;

    /**
     * The list may be null, in which case getCount reports zero rows, so the list view asks
     * getView and getItem for no item.
     */
    public BookReviewAdapter(Context context, List<ArtInterviewBean.Data.News> news) {
        this.context = context;
        this.newsList = news;
        ImageLoaderUtils.initBigImageLoader(context);
        displayImageOptions = ImageLoaderUtils.getDisplayOptions();
    }

    @Override
    public int getCount() {
        if (newsList == null) {
            return 0;
        } else {
            return newsList.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return newsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row ID, so IDs follow list order rather than identifying a
        // news item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;

        // A recycled row already carries the ViewHolder stored by setTag when it was first
        // inflated, so the four child views are not looked up again.
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = View.inflate(context, R.layout.item_book_review, null);
            viewHolder = new ViewHolder();
            viewHolder.newspic = (ImageView) convertView.findViewById(R.id.newspic);
            viewHolder.news_name = (TextView) convertView.findViewById(R.id.news_name);
            viewHolder.newsfrom = (TextView) convertView.findViewById(R.id.newsfrom);
            viewHolder.type = (TextView) convertView.findViewById(R.id.type);
            convertView.setTag(viewHolder);
        }
        viewHolder.news_name.setText(prewrite(newsList.get(position).newsTitle));
        viewHolder.newsfrom.setText("推荐语："+newsList.get(position).recommendedReason);

        // The rating text is cleared first because a recycled row would otherwise keep the
        // previous item's stars when this item's index is null or not one of "0" to "5".
        viewHolder.type.setText("");
        if (newsList.get(position).recommendedIndex!=null){
            // The index string picks how many of the five stars are filled, e.g. "3" gives three
            // filled and two empty stars.
            if (newsList.get(position).recommendedIndex.equals("0")){
                viewHolder.type.setText("推荐等级：☆☆☆☆☆");
            }else if (newsList.get(position).recommendedIndex.equals("1")){
                viewHolder.type.setText("推荐等级：★☆☆☆☆");
            }else if (newsList.get(position).recommendedIndex.equals("2")){
                viewHolder.type.setText("推荐等级：★★☆☆☆");
            }
            else if (newsList.get(position).recommendedIndex.equals("3")){
                viewHolder.type.setText("推荐等级：★★★☆☆");
            }
            else if (newsList.get(position).recommendedIndex.equals("4")){
                viewHolder.type.setText("推荐等级：★★★★☆");
            }
            else if (newsList.get(position).recommendedIndex.equals("5")){
                viewHolder.type.setText("推荐等级：★★★★★");
            }

        }
        // Every row uses the same display options, read once in the constructor.
        ImageLoader.getInstance().displayImage(newsList.get(position).newsImage, viewHolder.newspic, displayImageOptions);
        return convertView;
    }

    public static class ViewHolder {
        private ImageView newspic;
        private TextView news_name;
        private TextView newsfrom;
        private TextView type;
    }

    /**
     * Decodes eight HTML entities in sequence, e.g. "Tom &amp; Jerry &gt; all" becomes "Tom &
     * Jerry > all".
     */
    public static String prewrite(String str) {
        // Blank means only whitespace remains after trimming, so "   " is returned unchanged, like
        // null.
        if (str != "" && str != null && !str.trim().equals("")) {
            str = str.replaceAll("&gt;", ">");
            str = str.replaceAll("&lt;", "<");
            str = str.replaceAll("&#39;", "'");
            str = str.replaceAll("&quot;", "\"");
            // &amp; is decoded after the four entities above, so "&amp;gt;" becomes "&gt;" rather
            // than ">".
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
