/*
 * Shows an album's pictures in a swipeable pager opened at a chosen position, while playing the
 * album's music with a spinning play button and a seek bar. onCreate reads the saved phone and
 * password and the "position" extra, takes the picture list from LookOneAlbumActivity.pagerlist,
 * then initview builds the Player, the pager adapter and the listeners. The static player is
 * shared with the seek bar listener, which reads its mediaPlayer; the back key and onDestroy both
 * stop it.
 */
package com.evterel.fragment.me.myalbums.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.example.tyjcustom.R;
import com.evterel.fragment.artcircle.utils.HackyViewPager;
import com.evterel.fragment.me.myalbums.entity.OneAlbumDetailEntity;
import com.evterel.fragment.me.myalbums.fragment.PicturesFragment;
import com.evterel.fragment.me.myhuace.Player;

import java.util.ArrayList;

public class AlbumPagerPicturesActivity extends FragmentActivity{
	private HackyViewPager vp_viewPager;
	private ImageView iv_play;
	private SeekBar music_progresss;
	/**
	 * Static and replaced by a new Player each time initview runs, so the seek bar listener always
	 * works on the latest one.
	 */
	public static Player player;
	private ArrayList<OneAlbumDetailEntity.Data.ArtPictureInfo> pagerList = new ArrayList<OneAlbumDetailEntity.Data.ArtPictureInfo>();
	private String positions;
	private SharedPreferences sharedata;
	private String userPhone;
	private String password;
	/**
	 * 0 is treated as playing and 1 as paused, so the first tap on the button pauses.
	 */
	private int playstate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_me_albumpagerpictures);
		playstate = 0;
		sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
		userPhone = sharedata.getString("userPhone", null);
		password = sharedata.getString("password", null);
		Intent intent = this.getIntent();
		//传过来的数据  
		pagerList = LookOneAlbumActivity.pagerlist;
		positions = intent.getStringExtra("position");
		initview();
	}
	
	
	private void initview(){
		iv_play = (ImageView) findViewById(R.id.iv_play);
		music_progresss = (SeekBar) findViewById(R.id.music_progresss);
		player = new Player(music_progresss);
		music_progresss.setOnSeekBarChangeListener(new SeekBarChangeEvent());
		vp_viewPager = (HackyViewPager) findViewById(R.id.vp_viewPager);
		ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
		vp_viewPager.setAdapter(adapter);
		// The extra is parsed as an int, so a missing or non-numeric value throws; for example "3"
		// opens the fourth picture.
		vp_viewPager.setCurrentItem(Integer.parseInt(positions));
		
		// Playback and the spinning animation start only when a music URL is set.
		if(player != null && LookOneAlbumActivity.musicUrl != null){
			player.playUrl(LookOneAlbumActivity.musicUrl);
			Animation circle_anim = AnimationUtils.loadAnimation(AlbumPagerPicturesActivity.this, R.anim.loading_musicbutton);//获得动画资源 
			LinearInterpolator interpolator = new LinearInterpolator();  //设置匀速旋转  
			circle_anim.setInterpolator(interpolator);
			iv_play.startAnimation(circle_anim);  //开始动画  
		}
		iv_play.setOnClickListener(new View.OnClickListener() {// 点击播放、暂停按钮
					@Override
					public void onClick(View view) {
						if(player != null ){
							if(playstate == 0){
								playstate = 1;
								player.pause();
								iv_play.clearAnimation();
							}else{
								playstate = 0;
								player.play();
								Animation circle_anim = AnimationUtils.loadAnimation(AlbumPagerPicturesActivity.this, R.anim.loading_musicbutton);//获得动画资源 
								LinearInterpolator interpolator = new LinearInterpolator();  //设置匀速旋转  
								circle_anim.setInterpolator(interpolator);
								iv_play.startAnimation(circle_anim);  //开始动画  
							}
						}
					}
				});
	}
	
	private class ViewPagerAdapter extends FragmentStatePagerAdapter {  
        public ViewPagerAdapter(FragmentManager fm) {  
            super(fm);  
        }  
  
		@Override
		public Fragment getItem(int position) {
			// Each page gets the whole list and its own index; the state adapter may destroy and
			// rebuild pages off screen.
			return new PicturesFragment(pagerList,position);
		}  
  
        @Override  
        public int getCount() {  
            return pagerList.size();  
        }
        
        
    }  
	/**
	 * Back stops the music before finishing and returns false without calling the default
	 * handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(player!=null){
				player.stop();//停止播放
			}
			this.finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	} 
	
	@Override
	protected void onDestroy() {
		// Stops again here, so after a back press stop runs twice.
		if(player!=null){
			player.stop();//停止播放
		}
		super.onDestroy();
	}
	
	   class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
	    int progress;
	    @Override
	    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	     // 将进度条位置换算为播放时间
	     this.progress = player.mediaPlayer.getDuration() * progress / seekBar.getMax();
	    }
	    @Override
	    public void onStartTrackingTouch(SeekBar seekBar) {
	    }
	    @Override
	    public void onStopTrackingTouch(SeekBar seekBar) {
	     // Seeking happens only when the thumb is released, using the last value worked out above.
	     player.mediaPlayer.seekTo(progress);
	    }
	}
	
}
