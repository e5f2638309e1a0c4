/*
 * Shows the first-launch guide pager. When WelComeActivity passed image names, each saved image is
 * decoded from the download folder and its file deleted. The bitmaps are then shown as pages, and
 * tapping the last one opens MainActivity. Otherwise four fixed fragment pages are shown. The
 * radio group and the pager mirror each other through onCheckedChanged and onPageSelected for
 * positions 0 to 3.
 */
package com.evterel.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.EdgeEffectCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.example.tyjcustom.R;
import com.evterel.fragment.WizardFragment1;
import com.evterel.fragment.WizardFragment2;
import com.evterel.fragment.WizardFragment3;
import com.evterel.fragment.WizardFragment4;
import com.evterel.utils.FragmentViewPagerAdapter;

import java.io.File;
import java.util.ArrayList;

public class WizardActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {
	
	private static final String TAG = "WizardActivity";
	private ViewPager vp_wizard;
	private RadioGroup rg_wizard;
	private ArrayList<Fragment> list_frag;
	private Fragment frag1,frag2,frag3,frag4;
	private FragmentViewPagerAdapter viewpagerAdapter;
	private ArrayList<Bitmap> img;
	private ArrayList<String> imgNames;
	private ImageView imageView;
	private String imgPath;
	private File imgFile;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_wizard);
		//获取图片名字
		imgNames = (ArrayList<String>) getIntent().getSerializableExtra("imgName");
		Log.d(TAG, "imgNamesimgNamesimgNamesimgNames: "+imgNames);
		//初始化视图
		initViews();
		//初始化数据
		initDatas();
	}

	private void initViews() {
		vp_wizard = (ViewPager) findViewById(R.id.vp_wizard);
		rg_wizard = (RadioGroup) findViewById(R.id.rg_wizard);
		vp_wizard.setCurrentItem(0);
		rg_wizard.check(R.id.radio0);
		vp_wizard.setOnPageChangeListener(this);
		rg_wizard.setOnCheckedChangeListener(this);
	}

	private void initDatas() {
		if(imgNames!=null){
			img = new ArrayList<Bitmap>();
			try {
				// decodeFile returns null for a missing or undecodable file, and that null is
				// still added, so page positions follow imgNames. Each file is deleted after it is
				// read, and an exception stops the loop with only the earlier bitmaps kept.
				for(int i=0;i<imgNames.size();i++){
					imgPath = Environment.getExternalStorageDirectory() + "/Android/data/com.photo.choosephotos/"+imgNames.get(i);
					imgFile = new File(imgPath);
					Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
					Log.d(TAG, "bitmapbitmapbitmapbitmapbitmap: "+bitmap);
					img.add(bitmap);
					imgFile.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			showDownloadedImages();
		}else{
			//定义并初始化fragment
			list_frag = new ArrayList<Fragment>();
			frag1 = new WizardFragment1();
			frag2 = new WizardFragment2();
			frag3 = new WizardFragment3();
			frag4 = new WizardFragment4();
			list_frag.add(frag1);
			list_frag.add(frag2);
			list_frag.add(frag3);
			list_frag.add(frag4);
			
			//获取并设置适配器
			viewpagerAdapter = new FragmentViewPagerAdapter(getSupportFragmentManager(), vp_wizard, list_frag);
			vp_wizard.setAdapter(viewpagerAdapter);
		}
	}
	

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Checking a radio here and in onPageSelected fires the other listener, which then asks
		// for the position that is already current.
		switch (checkedId) {
		case R.id.radio0:
			vp_wizard.setCurrentItem(0);
			break;
		case R.id.radio1:
			vp_wizard.setCurrentItem(1);
			break;
		case R.id.radio2:
			vp_wizard.setCurrentItem(2);
			break;
		case R.id.radio3:
			vp_wizard.setCurrentItem(3);
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		switch (position) {
		case 0:
			rg_wizard.check(R.id.radio0);
			break;
		case 1:
			rg_wizard.check(R.id.radio1);
			break;
		case 2:
			rg_wizard.check(R.id.radio2);
			break;
		case 3:
			rg_wizard.check(R.id.radio3);
			break;
		}
	}
	
	private EdgeEffectCompat leftEdge;
	private EdgeEffectCompat rightEdge;
	
	/**
	 * Uses plain ImageViews rather than fragments. instantiateItem adds each view to the container
	 * and returns it as the page key, isViewFromObject matches by identity, and destroyItem
	 * removes the view.
	 */
	private void showDownloadedImages(){
		vp_wizard.setAdapter(new PagerAdapter() {
			
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view==object;
			}
			
			@Override
			public int getCount() {
				return img.size();
			}
			
			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
			
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				if(img.size()<0){
					goMainActivity();
					return null;
				}else{
					imageView = new ImageView(WizardActivity.this);
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					// Only the last page gets a click listener. Example: with three images, only
					// position 2 opens MainActivity when tapped.
					if(position == img.size()-1){
						imageView.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								goMainActivity();
							}
						});
					}
					Drawable drawable = new BitmapDrawable(getResources(),img.get(position));
					imageView.setImageDrawable(drawable);
					container.addView(imageView, 0);
					return imageView;
				}
			}
		});
	}
	
	/**
	 * Finishes after starting MainActivity so that back does not return to the guide.
	 */
	public void goMainActivity(){
		Intent intent = new Intent();
		intent.setClass(WizardActivity.this, MainActivity.class);
		startActivity(intent);
		//设置跳转动画
		overridePendingTransition(R.anim.in_right, R.anim.out_left);
		finish();
	}
	
}
