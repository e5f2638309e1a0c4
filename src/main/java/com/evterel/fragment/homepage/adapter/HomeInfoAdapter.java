/*
 * Binds news items to a list row showing the title, an optional label, the view, comment and like
 * counts, and a thumbnail. The constructor sets up the shared image loader and keeps its display
 * options. getView reuses recycled rows through a ViewHolder kept in the row's tag, fills the
 * texts, and hands the picture to the image loader. Titles pass through prewrite so that HTML
 * entities from the server show as plain characters.
 */
package com.evterel.fragment.homepage.adapter;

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

public class HomeInfoAdapter extends BaseAdapter {

	private Context context;
	private List<ArtInterviewBean.Data.News> newsList;

	private DisplayImageOptions displayImageOptions;
	private String plateId;

	public HomeInfoAdapter(Context context, List<ArtInterviewBean.Data.News> newsList, String plateId) {
		this.context = context;
		this.newsList = newsList;
		this.plateId = plateId;
		ImageLoaderUtils.initBigImageLoader(context);
		displayImageOptions = ImageLoaderUtils.getDisplayOptions();
	}

	@Override
	public int getCount() {
		// A null list is shown as an empty list.
		return newsList == null ? 0 : newsList.size();
	}

	@Override
	public Object getItem(int position) {
		return newsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids are only stable while the list is unchanged.
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {

		ViewHolder viewHolder = null;
		// A recycled row already carries its holder in the tag; only a new row is inflated, and
		// its child lookups are done once here.
		if (v != null) {
			viewHolder = (ViewHolder) v.getTag();
		} else {
			v = View.inflate(context, R.layout.list_home_news_main, null);
			viewHolder = new ViewHolder();

			viewHolder.newspic = (ImageView) v.findViewById(R.id.newspic);
			viewHolder.news_name = (TextView) v.findViewById(R.id.news_name);
			viewHolder.newsfrom = (TextView) v.findViewById(R.id.newsfrom);
			viewHolder.newscomment = (TextView) v.findViewById(R.id.newscomment);
			viewHolder.newszan = (TextView) v.findViewById(R.id.newszan);
			viewHolder.type = (TextView) v.findViewById(R.id.type);
			v.setTag(viewHolder);
		}
		
		viewHolder.news_name.setText(prewrite(newsList.get(position).newsTitle));
		
		// With no label, the label view is hidden and the title may wrap; with a label, the title
		// is kept to one line beside it.
		if (newsList.get(position).getNewsLable()==null||newsList.get(position).getNewsLable().equals("")) {
			viewHolder.type.setVisibility(View.GONE);
			viewHolder.news_name.setSingleLine(false); 
		}else{
			viewHolder.type.setText(newsList.get(position).getNewsLable());
			viewHolder.type.setVisibility(View.VISIBLE);
			viewHolder.news_name.setSingleLine(true); 
		}
		// The counts are appended as they come, e.g. a viewedNum of 12 gives "浏览 12"; the comment
		// and like parts start with " · " so the three read as one line.
		viewHolder.newsfrom.setText("浏览 " + newsList.get(position).viewedNum);
		viewHolder.newscomment.setText(" · 评论 " + newsList.get(position).getCommentNum());
		viewHolder.newszan.setText(" · 赞 " + newsList.get(position).agreeNum);
		// A recycled ImageView gets a new load request here, so the thumbnail follows the current
		// position.
		ImageLoader.getInstance().displayImage(newsList.get(position).newsImage,
				viewHolder.newspic, displayImageOptions);

		return v;
	}

	/**
	 * Caches the row's child views so that getView avoids repeated findViewById calls.
	 */
	public class ViewHolder {
		public ImageView newspic;
		public TextView news_name;
		public TextView newsfrom;
		public TextView newscomment;
		public TextView newszan;
		public TextView type;
	}

	// 对特殊字符处理
	public static String prewrite(String string) {
		// Null, empty or whitespace-only titles come back unchanged. Each entity is replaced once,
		// in this order, so "a &amp;lt; b" becomes "a &lt; b", not "a < b". The patterns hold no
		// regex metacharacters, so replaceAll matches them literally.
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
