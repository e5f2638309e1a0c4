/*
 * Full-screen image browser: a ViewPager pages through the URLs in list_image, starting at the
 * passed index. A counter shows the current position, and tapping any image closes the screen.
 */
package com.evterel.fragment.homepage.activity.news.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.evterel.utils.ImageLoaderUtils;
import com.example.tyjcustom.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 资讯详情中图片的全屏浏览，点击图片返回
 */
public class ViewPagerActivity extends Activity {

	private ArrayList<String> list_image;
	private TextView tv_index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_news_viewpager);
		ImageLoaderUtils.initBigImageLoader(this);
		// The caller must pass a "bundle" extra that contains list_image; index defaults to 0 when
		// absent.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		list_image = bundle.getStringArrayList("list_image");
		int index = bundle.getInt("index", 0);
		tv_index = (TextView) findViewById(R.id.tv_index);
		ViewPager vp_images = (ViewPager) findViewById(R.id.vp_images);
		vp_images.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return list_image.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Each page gets a new ImageView that instantiateItem adds and destroyItem
				// removes, so the view itself is the page key checked by isViewFromObject.
				ImageView imageView = new ImageView(ViewPagerActivity.this);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				ImageLoader.getInstance().displayImage(list_image.get(position), imageView, ImageLoaderUtils.getDisplayOptions());
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		vp_images.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		// onPageSelected does not fire for the page that is already current, such as index 0 on a
		// new pager, so the counter is set explicitly afterwards.
		vp_images.setCurrentItem(index);
		showIndex(index);
	}

	private void showIndex(int position) {
		// One-based counter, e.g. position 2 in a list of 5 shows 3/5.
		tv_index.setText((position + 1) + "/" + list_image.size());
	}
}
