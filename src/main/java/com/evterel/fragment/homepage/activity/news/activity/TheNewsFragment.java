/*
 * Displays one news item's picture: it pulls an image src out of the item's newsContent HTML with
 * getImg, replaces "orgImg" with "bigAbbrImg" in that URL, and loads the result into the my_pic
 * view through Universal Image Loader with a placeholder shown while loading and on failure. The
 * item comes from the list and index given to the constructor.
 */
package com.evterel.fragment.homepage.activity.news.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.example.tyjcustom.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evterel.utils.ImageLoaderUtils;
import com.evterel.fragment.homepage.activity.news.bean.ArtInterviewBean;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * 图了然界面图片信息展示
 *
 */
@SuppressLint("ValidFragment")
public class TheNewsFragment extends Fragment {
	// webView
	private WebView my_webview;
	private ImageView iv_back;
	// 选项配置
	private DisplayImageOptions options, displayImageOptions;


	//获取到传递过来的集合数据
	private ArrayList<ArtInterviewBean.Data.News> pagerList = new ArrayList<ArtInterviewBean.Data.News>();
	private String newsContent1;

	private String userPhone;
	private String password;
	private String userId;
	private String login_sate;
	
	private ImageView iv_share;
	private String serverError = "服务器异常";
	private String serverOver = "网络异常";

	private int position;

	
	/**
	 * Created this way the list is empty and position is 0, so onCreateView returns the layout
	 * without loading an image.
	 */
	public TheNewsFragment() {
	}

	@SuppressLint("ValidFragment")
	public TheNewsFragment(ArrayList<ArtInterviewBean.Data.News> pagerList,int positions) {
		this.pagerList = pagerList;
		this.position = positions;
	}

	@SuppressLint("ValidFragment")
	public int getCount() {
		pagerList.size();

		return pagerList.size() > 0 ? pagerList.size() : 0;
	}


	@Override
	@SuppressLint("ValidFragment")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		/*
		 * 网络图片
		 */
		// BigImage
		ImageLoaderUtils.initBigImageLoader(getActivity());
//		声明图片设置
		displayImageOptions = ImageLoaderUtils.getDisplayOptions();


		// 获取控件
		View view = LayoutInflater.from(getActivity())
				.inflate(R.layout.item_webview, null);
		getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
		SharedPreferences sharedata = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
		 userPhone = sharedata.getString("userPhone", null);
		 password = sharedata.getString("password", null);
		 userId = sharedata.getString("userId", null);
		ImageView img_iv = (ImageView) view.findViewById(R.id.my_pic);

		// 设置图片加载设置项
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnFail(R.drawable.load_new_tyj)
				.showImageOnLoading(R.drawable.load_new_tyj).build();
		
		// Guards against an index past the end of the list, returning the bare layout.
		if (position >= pagerList.size()) {
			return view;
		}

		//获取Url
		String newsContent = pagerList.get(position).newsContent;
		
		//加载图片
		ImageLoader.getInstance().displayImage(getImg(newsContent).replace("orgImg", "bigAbbrImg"), img_iv, options);
		
		return view;
	}
	
	
	// 获取网页内容的图片地址
	public static String getImg(String html) {
		// Matches src attributes delimited by a double quote, single quote or comma, spaces
		// allowed around "="; DOTALL lets the value span lines. Each match overwrites res, so the
		// last one wins: for <img src="a.jpg"><img src='b.jpg'> the result is b.jpg.
		Pattern pa = Pattern.compile("src *= *[\",'](.*?)[\",']",
				Pattern.DOTALL);
		Matcher ma = pa.matcher(html);
		String res = "";
		while (ma.find()) {
			// Strips the "src =" prefix and every quote or comma left in the match, leaving only
			// the address.
			res = ma.group().replaceAll("src *= *", "").replaceAll("[\",']", "");
		}

		return res;
	}
}
