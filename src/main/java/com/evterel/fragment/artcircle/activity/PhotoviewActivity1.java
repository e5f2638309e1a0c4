/*
 * Shows local image files full screen in a swipeable pager, lets the user delete them one at a
 * time, and reports which original positions were deleted. The intent supplies the file paths
 * under "url" and the starting page under PHOTO_POSITION. remainIndexs runs parallel to mImgUrls,
 * holding each shown image's original index, and remainToDelete turns what is left into its
 * complement in deleteIndexs. Each of the four exits (back button, back key, photo tap, deleting
 * the last image) fills that list and returns it with RESULT_OK under "deleteIndexs".
 */
package com.evterel.fragment.artcircle.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.example.tyjcustom.R;
import com.evterel.fragment.artcircle.utils.HackyViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoviewActivity1 extends Activity {

    private HackyViewPager mViewPager;
    public static final String PHOTO_POSITION = "photo_position";
    private int mCurrentPosition;
    private ArrayList<String> mImgUrls;
    //缓存bitmap图片
    private Map<String, BitmapDrawable> cacheBitmap = new HashMap<String, BitmapDrawable>();
    private ImageView btnBack;
    /**
     * Filled only by remainToDelete, right before the activity finishes.
     */
    private ArrayList<Integer> deleteIndexs = new ArrayList<Integer>();
    /**
     * Original index of each image still shown, in the same order as mImgUrls.
     */
    private ArrayList<Integer> remainIndexs = new ArrayList<Integer>();
    private ImageView btnDelete;
    /**
     * Image count at start; remainToDelete checks every original index below it.
     */
    private int iniSize;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.art_preview_view_pager);

        mViewPager = (HackyViewPager) findViewById(R.id.view_pager);

        btnBack = (ImageView) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                remainToDelete();
                intent.putIntegerArrayListExtra("deleteIndexs", deleteIndexs);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        btnDelete = (ImageView) findViewById(R.id.btnDelete);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = mViewPager.getCurrentItem();
                // The size check only matters for a single remaining image, where position is
                // already 0.
                if (mImgUrls.size() > 1) {
                    mImgUrls.remove(position);
                    // The int argument selects remove by index, so the entry at this pager
                    // position goes, keeping remainIndexs aligned with mImgUrls.
                    remainIndexs.remove(position);
                } else {
                    mImgUrls.remove(0);
                    remainIndexs.remove(0);
                }
                // A new adapter makes every page rebuild from the shortened list.
                mViewPager.setAdapter(new SamplePagerAdapter());
                if (mImgUrls.size() > 0) {

                    // Deleting the last page moves back one; otherwise the next image slides into
                    // the same position. Example: with 3 images, deleting position 2 leaves 2
                    // images, so page 1 is shown.
                    if (position == mImgUrls.size()) {
                        mViewPager.setCurrentItem(position - 1);
                    } else {
                        mViewPager.setCurrentItem(position);
                    }
                } else {
                    // With no images left, the activity closes and every original index is
                    // reported as deleted.
                    Intent intent = new Intent();
                    remainToDelete();
                    intent.putIntegerArrayListExtra("deleteIndexs", deleteIndexs);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });

        initdata();
        mViewPager.setAdapter(new SamplePagerAdapter());
        mViewPager.setCurrentItem(mCurrentPosition);
    }

    private void initdata() {
        mCurrentPosition = getIntent().getIntExtra(PHOTO_POSITION, 0);
        // Requires the "url" extra, since size() is read from it right away.
        mImgUrls = getIntent().getStringArrayListExtra("url");
        iniSize = mImgUrls.size();
        for (int i = 0; i < iniSize; i++) {
            remainIndexs.add(i);
        }
    }

    /**
     * Adds to deleteIndexs, in ascending order, every original index from 0 to iniSize - 1 that is
     * absent from remainIndexs. Example: with 4 images, deleting pager position 1 twice leaves
     * remainIndexs [0, 3], so deleteIndexs becomes [1, 2].
     */
    public void remainToDelete() {
        for (int i = 0; i < iniSize; i++) {
            boolean flag = false;
            if (remainIndexs.size() > 0) {
                for (int j = 0; j < remainIndexs.size(); j++) {
                    if (i==(remainIndexs.get(j))) {
                        flag = true;
                    }
                }
                if (!flag)
                    deleteIndexs.add(i);
            } else {
                deleteIndexs.add(i);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            remainToDelete();
            intent.putIntegerArrayListExtra("deleteIndexs", deleteIndexs);
            setResult(Activity.RESULT_OK, intent);
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    class SamplePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mImgUrls == null ? 0 : mImgUrls.size(); //图片为空返回0
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final PhotoView photoView = new PhotoView(container.getContext());   //photoview对象
            // Entries are loaded as files, so they must be local paths; a half-size thumbnail
            // shows first, and the placeholder stands in while loading and on error.
            Glide.with(getApplication()).load(new File(mImgUrls.get(position))).thumbnail(0.5f).placeholder(R.drawable.image_placeholder).error(R.drawable.image_placeholder).dontAnimate().into(photoView);
            container.addView(photoView, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
            //photoview点击事件，点击关闭activity
            photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    // This exit returns the delete list like the others. overridePendingTransition(0,0)
                    // turns off the closing animation.
                    Intent intent = new Intent();
                    remainToDelete();
                    intent.putIntegerArrayListExtra("deleteIndexs", deleteIndexs);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    overridePendingTransition(0,0);
                }

                @Override
                public void onOutsidePhotoTap() {

                }
            });
            // The PhotoView itself is the page key, which isViewFromObject compares by identity
            // and destroyItem removes from the container.
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
