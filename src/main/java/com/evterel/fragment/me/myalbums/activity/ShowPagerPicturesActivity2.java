/*
 * Shows one album as a swipeable pager, with a cover page followed by picture pages fetched from
 * the server 20 at a time, while the album's background music plays with a seek bar. onCreate
 * reads stored credentials and the album id, binds the views and the Player, then calls
 * getDataFromServer. The first page builds the cover entry plus pictures and installs the adapter,
 * and later pages append to the same pagerlist and notify it. The adapter's getItem requests the
 * next page when the last page is built. A "noLogin" reply runs reLogin, which repeats the fetch
 * on success, and failures swap in an error page whose retry relaunches this activity.
 */
package com.evterel.fragment.me.myalbums.activity;

import android.app.Dialog;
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.google.gson.Gson;
import com.evterel.fragment.artcircle.utils.HackyViewPager;
import com.evterel.fragment.me.myalbums.entity.OneAlbumDetailEntity;
import com.evterel.fragment.me.myalbums.entity.ShowPicturesEntity;
import com.evterel.fragment.me.myalbums.fragment.PictureFragment2;
import com.evterel.fragment.me.myalbums.utils.TyjActivityManager;
import com.evterel.fragment.me.myhuace.Player;
import com.evterel.utils.NoDoubleClickListener;
import com.evterel.utils.StaticData;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowPagerPicturesActivity2 extends FragmentActivity {
	private final static String TAG = "ShowPagerPicturesActivity";

	/**
	 * Preferences file "data"; the phone and password read from it in onCreate are only used by
	 * reLogin.
	 */
	private SharedPreferences sharedata;

	private String userPhone, password;

	private HackyViewPager vp_viewPager;

	private FrameLayout flcover;// 封面淡入淡出效果层

	private RelativeLayout index;// 点击后picture状态栏不显示

	private String albumId;

	private ViewPagerAdapter adapter;

	/**
	 * 1-based page number sent to the server; page 1 builds the cover and adapter, and getItem
	 * increments it to page forward.
	 */
	private int currentPage = 1;

	/**
	 * newlist holds the pictures of the most recent later page, and getItem stops paging once it
	 * comes back empty; listAll holds the first page's pictures.
	 */
	private ArrayList<OneAlbumDetailEntity.Data.ArtPictureInfo> newlist, listAll = new ArrayList<OneAlbumDetailEntity.Data.ArtPictureInfo>();

	private ImageView iv_load, back;

	public static ImageView iv_play;

	/**
	 * pagerlist backs the adapter: index 0 is the album cover and the rest are pictures in server
	 * order; picturelist holds only the first page's pictures.
	 */
	private ArrayList<ShowPicturesEntity> pagerlist = new ArrayList<ShowPicturesEntity>(), picturelist = new ArrayList<ShowPicturesEntity>();

	private String serverError = "服务器异常";
	private String serverOver = "网络异常";
	private Dialog loadbar = null;// 加载遮罩层
	private FragmentManager manager;
	/**
	 * 0 while music plays, 1 while paused; static, so onCreate resets it.
	 */
	public static int playstate;
	private SeekBar music_progresss;
	public static Player player;
	/**
	 * pagerlist size at which the last next-page request was made, so rebuilding the last page
	 * before the reply arrives does not request again. Example: 21 entries (cover plus 20) and
	 * position 20 built, so requestedSize becomes 21 and currentPage 2; until the reply grows the
	 * list, getItem sends no further request.
	 */
	private int requestedSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_me_showpagerpictures);
		TyjActivityManager.addActivity(this, "ShowPagerPicturesActivity2");

		sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
		userPhone = sharedata.getString("userPhone", null);
		password = sharedata.getString("password", null);
		// The field is static and may hold the previous instance's value.
		playstate = 0;

		albumId = getIntent().getStringExtra("albumId");

		manager = getSupportFragmentManager();

		vp_viewPager = (HackyViewPager) findViewById(R.id.vp_viewPager);
		flcover = (FrameLayout) findViewById(R.id.flcover);
		index = (RelativeLayout) findViewById(R.id.index);

		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (loadbar != null) {
					loadbar.dismiss();
				}
				finish();
			}
		});
		iv_load = (ImageView) findViewById(R.id.iv_load);
		iv_play = (ImageView) findViewById(R.id.iv_play);
		music_progresss = (SeekBar) findViewById(R.id.music_progresss);
		// The Player drives the seek bar's progress; SeekBarChangeEvent maps user drags back to
		// media positions.
		player = new Player(music_progresss);
		music_progresss.setOnSeekBarChangeListener(new SeekBarChangeEvent());
		// Cover overlay, status bar and loader stay hidden while this activity runs.
		flcover.setVisibility(View.GONE);
		index.setVisibility(View.GONE);
		iv_load.setVisibility(View.GONE);

		getDataFromServer(albumId);
	}

	/**
	 * 获取服务器数据
	 */
	private void getDataFromServer(String id) {
		// Shows the modal loader; it is dismissed in the callbacks below or in getItem.
		initProgressDialog();
		OkHttpUtils
		.post()
		.url(URLTOServer.lookForAlbumPictures)
		.addParams("albumId", albumId)
		.addParams("page", String.valueOf(currentPage))
		.addParams("pageSize", "20")
		.build()
		.execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				// Network failure replaces the whole layout with the error page, so click() must
				// run after it to bind that page's buttons.
				setContentView(StaticData.exceptionPage);
				click();
				if (loadbar != null) {
					loadbar.dismiss();
				}
				Toast.makeText(getApplicationContext(), serverOver, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response) {
				if (response != null) {

					try {
						JSONObject jsonObject = new JSONObject(response);
						String result = jsonObject.getString("state");

						if ("success".equals(result)) {// 返回查询成功

							Gson gson = new Gson();
							OneAlbumDetailEntity entity = gson.fromJson(response, OneAlbumDetailEntity.class);

							// Page 1 builds everything; later pages only append.
							if (currentPage == 1) {

								if (listAll != null) {
									listAll.clear();
								}
								String musicUrl = entity.data.ArtPictureAlbum.musicUrl;
								// Music starts only when the album has a url, with the button
								// spinning while it plays.
								if (player != null && musicUrl != null) {
									player.playUrl(musicUrl);
									Animation mAnimation = AnimationUtils.loadAnimation(ShowPagerPicturesActivity2.this,
											R.anim.loading_musicbutton);
									mAnimation.setInterpolator(new LinearInterpolator());
									iv_play.startAnimation(mAnimation);
								}

								// Toggles pause and play, keeping playstate and the spin animation
								// in step with the player.
								iv_play.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {

										if (player != null) {
											if (playstate == 0) {
												playstate = 1;
												player.pause();
												iv_play.clearAnimation();
											} else {
												playstate = 0;
												player.play();
												Animation mAnimation = AnimationUtils.loadAnimation(ShowPagerPicturesActivity2.this, R.anim.loading_musicbutton);
												mAnimation.setInterpolator(new LinearInterpolator());
												iv_play.startAnimation(mAnimation);
											}
										}
									}
								});
								

								// Album-level info becomes the cover entry at index 0 of
								// pagerlist.
								ShowPicturesEntity coverentity = new ShowPicturesEntity();
								coverentity.setAlbumId(entity.data.ArtPictureAlbum.albumId);
								coverentity.setPortrait(entity.data.ArtPictureAlbum.userCoreInfo.portrait);
								coverentity.setUserId(entity.data.ArtPictureAlbum.userId);
								coverentity.setNickName(entity.data.ArtPictureAlbum.userCoreInfo.nickName);
								coverentity.setCoverPath(entity.data.ArtPictureAlbum.coverPath);
								coverentity.setPicturePages(entity.data.ArtPictureAlbum.picturePages);
								coverentity.setBrowseCount(entity.data.ArtPictureAlbum.browseCount);
								coverentity.setDescribe(entity.data.ArtPictureAlbum.describe);
								coverentity.setCollectCount(entity.data.ArtPictureAlbum.collectCount);
								coverentity.setFocusCount(entity.data.ArtPictureAlbum.focusCount);
								coverentity.setRealName(entity.data.ArtPictureAlbum.userCoreInfo.realName);
								coverentity.setTitle(entity.data.ArtPictureAlbum.title);
								pagerlist.add(coverentity);

								listAll = entity.data.ArtPictureInfos;
								for (int i = 0; i < listAll.size(); i++) {
									ShowPicturesEntity listentity = new ShowPicturesEntity();
									listentity.setViewPath(listAll.get(i).worksCoreInfo.viewPicture);
									listentity.setShowPath(listAll.get(i).worksCoreInfo.showPicture);
									listentity.setPictureId(listAll.get(i).pictureId);
									listentity.setUserId(listAll.get(i).userId);
									listentity.setWorksName(listAll.get(i).worksCoreInfo.worksName);
									listentity.setTextDescription(listAll.get(i).worksCoreInfo.textDescription);
									listentity.setWidth(listAll.get(i).worksCoreInfo.width);
									listentity.setHeight(listAll.get(i).worksCoreInfo.height);
									listentity.setArtbrowseCount(listAll.get(i).browseCount);
									listentity.setArtcollectCount(listAll.get(i).collectCount);
									listentity.setFirstClass(listAll.get(i).worksCoreInfo.firstClass);
									listentity.setThirdClass(listAll.get(i).worksCoreInfo.thirdClass);
									picturelist.add(listentity);
								}

								// Pictures follow the cover, so pagerlist size is one more than
								// the picture count.
								if (picturelist != null) {
									for (ShowPicturesEntity ar : picturelist) {
										pagerlist.add(ar);
									}
								}

								// The adapter keeps a reference to pagerlist itself, so later
								// appends show after notifyDataSetChanged.
								adapter = new ViewPagerAdapter(manager, pagerlist);
								vp_viewPager.setAdapter(adapter);
							} else if (currentPage > 1) {

								if (newlist != null) {
									newlist.clear();
								}
								// Each later page replaces newlist; an empty reply leaves newlist
								// empty, which stops further paging in getItem.
								newlist = entity.data.ArtPictureInfos;
								if (newlist != null && newlist.size() != 0) {
									for (int i = 0; i < newlist.size(); i++) {
										ShowPicturesEntity listentity = new ShowPicturesEntity();
										listentity.setViewPath(newlist.get(i).worksCoreInfo.viewPicture);
										listentity.setShowPath(newlist.get(i).worksCoreInfo.showPicture);
										listentity.setPictureId(newlist.get(i).pictureId);
										listentity.setUserId(newlist.get(i).userId);
										listentity.setWorksName(newlist.get(i).worksCoreInfo.worksName);
										listentity.setTextDescription(newlist.get(i).worksCoreInfo.textDescription);
										listentity.setWidth(newlist.get(i).worksCoreInfo.width);
										listentity.setHeight(newlist.get(i).worksCoreInfo.height);
										listentity.setArtbrowseCount(newlist.get(i).browseCount);
										listentity.setArtcollectCount(newlist.get(i).collectCount);
										listentity.setFirstClass(newlist.get(i).worksCoreInfo.firstClass);
										listentity.setThirdClass(newlist.get(i).worksCoreInfo.thirdClass);
										pagerlist.add(listentity);
									}
								}
								// Called even when the page was empty, so the pager count stays in
								// sync with pagerlist.
								adapter.notifyDataSetChanged();
							}

						} else if ("error".equals(result)) {// 服务器异常
							setContentView(StaticData.exceptionPage);
							click();
							Toast.makeText(getApplicationContext(), serverError, Toast.LENGTH_SHORT).show();
						} else if ("noLogin".equals(result)) {
							reLogin();
						}

					} catch (JSONException e) {
						setContentView(StaticData.exceptionPage);
						click();
						if (loadbar != null) {
							loadbar.dismiss();
						}
						e.printStackTrace();
					}

				} else {
					setContentView(StaticData.exceptionPage);
					click();
					Toast.makeText(getApplicationContext(), serverError, Toast.LENGTH_SHORT).show();
				}
				// Runs for every reply path, including the error and noLogin branches.
				if (loadbar != null) {
					loadbar.dismiss();
				}
			}
		});// 执行请求

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isSuccess;
		// Back stops the music before finishing, unlike the error page's back button, which only
		// finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (loadbar != null) {
				loadbar.dismiss();
			}
			if (player != null) {
				player.stop();
			}
			finish();
			isSuccess = false;
		} else {
			isSuccess = super.onKeyDown(keyCode, event);
		}
		return isSuccess;
	}

	/**
	 * FragmentStatePagerAdapter builds a fresh PictureFragment2 per position and drops off-screen
	 * ones, so getItem runs again whenever a page is revisited.
	 */
	private class ViewPagerAdapter extends FragmentStatePagerAdapter {
		public ArrayList<ShowPicturesEntity> pageList = new ArrayList<ShowPicturesEntity>();

		public ViewPagerAdapter(FragmentManager fm, ArrayList<ShowPicturesEntity> pageList) {
			super(fm);
			this.pageList = pageList;
		}

		@Override
		public Fragment getItem(int position) {
			// Skips paging when there is only the cover or a request was already sent at this
			// size.
			if (pagerlist.size() != 1 && pagerlist.size() != requestedSize) {
				// A null newlist means only page 1 has loaded, so reaching the last entry always
				// asks for page 2; afterwards a request is made only if the last page returned
				// pictures.
				if (newlist != null) {
					if (newlist.size() != 0 && position == pagerlist.size() - 1) {
						requestedSize = pagerlist.size();
						currentPage = currentPage + 1;
						getDataFromServer(albumId);
					}
				} else {
					if (position == pagerlist.size() - 1) {
						requestedSize = pagerlist.size();
						currentPage = currentPage + 1;
						getDataFromServer(albumId);
					}
				}
			}
			// The fragment gets the whole list plus its index, not a single entry.
			PictureFragment2 pictureFragment = new PictureFragment2(pageList, position);
			if (loadbar != null) {
				loadbar.dismiss();
			}
			return pictureFragment;
		}

		@Override
		public int getCount() {
			return pageList.size();
		}
	}

	/**
	 * 重新登陆
	 */
	protected void reLogin() {
		// Posts the stored phone and password; on success getDataFromServer retries with the
		// unchanged currentPage, otherwise the error page is shown.
		OkHttpUtils
		.post()
		.url(URLTOServer.reLoginUrl)
		.addParams("phone", userPhone)
		.addParams("password", password)
		.build()
		.execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				setContentView(StaticData.exceptionPage);
				click();
				Toast.makeText(getApplicationContext(), serverOver, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response) {
				if (response != null) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						String result = jsonObject.getString("state");
						if (result.equals("success")) {
							getDataFromServer(albumId);
						} else {
							setContentView(StaticData.exceptionPage);
							click();
							Toast.makeText(getApplicationContext(), serverError, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						// A malformed login reply is only logged, leaving the screen as it was.
						e.printStackTrace();
					}
				}
			}

		});// 执行请求
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Marks the music paused so the next button tap resumes it.
		if (player != null) {
			player.pause();
			playstate = 1;
			iv_play.clearAnimation();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// player and iv_play are static and the retry relaunch starts a new instance before this
		// one is destroyed, so they are torn down only when iv_play still belongs to this
		// instance.
		if (iv_play != null && iv_play.getContext() == this) {
			if (player != null) {
				player.stop();
				player = null;
			}
			iv_play = null;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Same as onPause: music pauses when the activity is hidden and waits for a tap on the
		// button.
		if (player != null) {
			player.pause();
			playstate = 1;
			iv_play.clearAnimation();
		}
	}

	/**
	 * 加载遮罩层
	 */
	public void initProgressDialog() {
		loadbar = new Dialog(ShowPagerPicturesActivity2.this, R.style.load_dialog);
		View contentView = getLayoutInflater().inflate(R.layout.album_anim_load, null);
		loadbar.setContentView(contentView);
		// Not cancelable by the user; only code dismisses it.
		loadbar.setCancelable(false);
		loadbar.show();
	}

	/**
	 * 请求超时错误界面点击事件
	 */
	public void click() {
		// These views come from StaticData.exceptionPage, so this must run after that layout is
		// set.
		RelativeLayout al = (RelativeLayout) findViewById(R.id.loading_again);
		al.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Fast repeat taps are ignored so only one new instance is started.
				if (!NoDoubleClickListener.isFastClick()) {
					if (albumId != null) {

						// Retry relaunches this activity with the same album id and no transition,
						// starting again from page 1.
						Intent intent = new Intent(ShowPagerPicturesActivity2.this, ShowPagerPicturesActivity2.class);
						intent.putExtra("albumId", albumId);
						startActivity(intent);
						finish();
						overridePendingTransition(0, 0);

					} else {
						Toast.makeText(getApplicationContext(), "请检查网络", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
		int progress;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (player != null) {
				// Converts bar position to milliseconds: with max 100, a 200000 ms track and
				// progress 25, this gives 25 * 200000 / 100 = 50000.
				this.progress = progress * player.mediaPlayer.getDuration() / seekBar.getMax();
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (player != null) {
				// Seeks to the value computed on the last progress change when the drag ends.
				player.mediaPlayer.seekTo(progress);
			}
		}
	}

}
