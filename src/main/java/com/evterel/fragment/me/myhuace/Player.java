/*
 * Wraps a MediaPlayer that streams a URL and starts itself once prepared. A once-per-second timer
 * posts progress updates to the main thread for the SeekBar. The prepared flag gates play, pause
 * and stop, so calls made before preparation ends are ignored. After stop() cancels the timer and
 * releases the player, the object cannot be reused.
 */
package com.evterel.fragment.me.myhuace;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.widget.SeekBar;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 相册背景音乐播放器，播放进度显示在传入的SeekBar上
 */
public class Player implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnPreparedListener {
	public MediaPlayer mediaPlayer;
	private SeekBar skbProgress;
	/** 已准备好，可以播放/暂停/停止 */
	private boolean prepared = false;
	private Timer mTimer = new Timer();
	/**
	 * Main-looper handler, so SeekBar updates run on the UI thread rather than the timer thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public Player(SeekBar skbProgress) {
		this.skbProgress = skbProgress;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnPreparedListener(this);
		// 每秒刷新一次进度条
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.post(updateProgress);
			}
		}, 0, 1000);
	}

	private Runnable updateProgress = new Runnable() {
		@Override
		public void run() {
			// Skips while the user presses the bar, so the timer does not fight the drag.
			if (mediaPlayer == null || !prepared || !mediaPlayer.isPlaying() || skbProgress.isPressed()) {
				return;
			}
			int duration = mediaPlayer.getDuration();
			if (duration > 0) {
				// Long arithmetic avoids int overflow: max 100, position 30000 ms and duration
				// 120000 ms give 25.
				skbProgress.setProgress((int) ((long) skbProgress.getMax() * mediaPlayer.getCurrentPosition() / duration));
			}
		}
	};

	/** 继续播放 */
	public void play() {
		if (mediaPlayer != null && prepared) {
			mediaPlayer.start();
		}
	}

	/** 从网络地址加载并播放 */
	public void playUrl(String url) {
		if (mediaPlayer == null) {
			return;
		}
		try {
			// Cleared first so controls wait for the new source; a URL that throws leaves it
			// false.
			prepared = false;
			mediaPlayer.reset();
			mediaPlayer.setDataSource(url);
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void pause() {
		if (mediaPlayer != null && prepared) {
			mediaPlayer.pause();
		}
	}

	/** 停止播放并释放播放器 */
	public void stop() {
		mTimer.cancel();
		if (mediaPlayer != null) {
			if (prepared) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;
			prepared = false;
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		prepared = true;
		mp.start();
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int bufferingProgress) {
		// bufferingProgress is a percentage: 40 with max 1000 gives 400.
		skbProgress.setSecondaryProgress(skbProgress.getMax() * bufferingProgress / 100);
	}
}
