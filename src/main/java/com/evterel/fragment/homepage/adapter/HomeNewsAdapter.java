/*
 * Feeds HomeNewsBean news items into home_listview_item rows with the title, the view, comment and
 * like counts, and a thumbnail. It follows the same pattern as HomeInfoAdapter: the constructor
 * prepares the shared image loader and its options, getView recycles rows through a tagged
 * ViewHolder, and titles are decoded by prewrite.
 */
package com.evterel.fragment.homepage.adapter;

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
import com.evterel.fragment.homepage.bean.HomeNewsBean;
import com.evterel.utils.ImageLoaderUtils;

import java.util.List;

public class HomeNewsAdapter extends BaseAdapter {
	
	private  Context context;
	private List<HomeNewsBean.DataBean.NewsBean> newsList;
	
	private DisplayImageOptions displayImageOptions;
	
	public HomeNewsAdapter(Context context,List<HomeNewsBean.DataBean.NewsBean> newsList){
		this.context=context;
		this.newsList=newsList;
		ImageLoaderUtils.initBigImageLoader(context);
		displayImageOptions = ImageLoaderUtils.getDisplayOptions();
	}

	@Override
	public int getCount() {
		// A null list yields zero rows instead of failing.
		return newsList==null? 0: newsList.size();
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
	public View getView(int position, View v, ViewGroup arg2) {

		ViewHolder viewHolder =null;
		// New rows are inflated and their children looked up once; recycled rows reuse the holder
		// stored in their tag.
		if(v!=null){
			viewHolder=(ViewHolder) v.getTag();
		}else{
			v=View. inflate(context, R.layout.home_listview_item, null);
			viewHolder=new ViewHolder();
			
			viewHolder.newspic=(ImageView) v.findViewById(R.id.newspic);
			viewHolder.news_name=(TextView) v.findViewById(R.id.news_name);
			viewHolder.newsfrom=(TextView) v.findViewById(R.id.newsfrom);
			viewHolder.newscomment=(TextView) v.findViewById(R.id.newscomment);
			viewHolder.newszan=(TextView) v.findViewById(R.id.newszan);
			v.setTag(viewHolder);
		}
		// Titles are entity-decoded before display; the counts below go through the bean getters,
		// with no " · " separator.
		viewHolder.news_name.setText(prewrite(newsList.get(position).getNewsTitle()));
		viewHolder.newsfrom.setText("浏览 "+newsList.get(position).getViewedNum());
		viewHolder.newscomment.setText("评论 "+newsList.get(position).getCommentNum());
		viewHolder.newszan.setText("赞 "+newsList.get(position).getAgreeNum());
		
		new DisplayImageOptions.Builder()
		.cacheInMemory(true).cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		// The thumbnail is loaded with the options taken in the constructor.
		ImageLoader.getInstance().displayImage(newsList.get(position).getNewsImage(),
				viewHolder.newspic, displayImageOptions);
		
		return v;
	}
	
	
	/**
	 * Holds a row's child views so that rebinding skips findViewById.
	 */
	public class ViewHolder{
		public ImageView newspic;
		public TextView news_name;
		public TextView newsfrom;
		public TextView newscomment;
		public TextView newszan;
	}
	
	//对特殊字符处理
		public static String  prewrite(String string) {
			// Null or blank input is returned as is; otherwise each listed entity is replaced in a
			// single ordered pass, with &amp; decoded after &lt;, so "&amp;lt;" ends as "&lt;".
			if (string != ""&& string != null && !string.trim().equals("")) {
				return  string.replaceAll("&gt;", ">")
						.replaceAll("&lt;", "<").replaceAll("&#39;", "'")
						.replaceAll("&quot;", "\"").replaceAll("&amp;", "&")
						.replaceAll("&#47;", "/").replaceAll("&#63;", "?")
						.replaceAll("&#35;", "#");
			} else {
				return string;
			}
		}

}
