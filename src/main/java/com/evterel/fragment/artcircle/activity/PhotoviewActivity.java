/*
 * Shows a list of image addresses full screen in a swipeable pager with pinch zoom, starting at a
 * chosen page. onCreate reads the "url" list and the PHOTO_POSITION index from the Intent into
 * mImgUrls, which PhotoPagerAdapter then reads, so the field is set before the adapter is
 * attached. Each page is built on demand, loads its image with Glide, and closes the screen on a
 * tap on or beside the picture.
 */
package com.evterel.fragment.artcircle.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.bumptech.glide.Glide;
import com.example.tyjcustom.R;
import com.evterel.fragment.artcircle.utils.HackyViewPager;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 全屏查看网络图片，可左右翻页、缩放，点图片关闭。
 * 传入 "url"（图片地址列表）和 "photo_position"（先显示第几张）。
 * 本地待发布图片的预览和删除见 PhotoviewActivity1。
 */
public class PhotoviewActivity extends Activity {

    /**
     * Intent extra key for the first page to show; when the extra is missing, page 0 is shown.
     */
    public static final String PHOTO_POSITION = "photo_position";
    private ArrayList<String> mImgUrls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.act_photoview);
        // May be null when no "url" extra was passed, in which case getCount reports zero pages.
        mImgUrls = getIntent().getStringArrayListExtra("url");
        HackyViewPager viewPager = (HackyViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new PhotoPagerAdapter());
        // Runs after setAdapter so the pager has pages to move to.
        viewPager.setCurrentItem(getIntent().getIntExtra(PHOTO_POSITION, 0));
    }

    class PhotoPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mImgUrls == null ? 0 : mImgUrls.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            // Glide first shows a half-size copy as a quick preview while the full image loads,
            // and shows the same placeholder during loading and on failure.
            Glide.with(getApplicationContext()).load(mImgUrls.get(position)).thumbnail(0.5f)
                    .placeholder(R.drawable.image_placeholder).error(R.drawable.image_placeholder)
                    .dontAnimate().into(photoView);
            container.addView(photoView, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
            // Both tap callbacks finish with a zero exit animation, so the viewer closes
            // instantly.
            photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    finish();
                    overridePendingTransition(0, 0);
                }

                @Override
                public void onOutsidePhotoTap() {
                    finish();
                    overridePendingTransition(0, 0);
                }
            });
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are not reused: a page that leaves is removed, and a new PhotoView is created
            // when it comes back.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so identity comparison is
            // enough.
            return view == object;
        }
    }
}
