/*
 * Shows one album as swipeable pages: a cover page followed by the album's pictures, with
 * background music and a seek bar. getDataFromServer posts one page of 20 pictures at a time. On
 * page 1 it plays the music and builds the cover entry and the first pictures into pagerlist, then
 * creates the adapter. Later pages are appended to the same pagerlist and the adapter is notified.
 * ViewPagerAdapter.getItem starts the next request when the last position is built. Failures
 * replace the layout with StaticData.exceptionPage, and click() then wires a retry that restarts
 * the activity.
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
import com.evterel.activity.MainActivity;
import com.evterel.fragment.artcircle.utils.HackyViewPager;
import com.evterel.fragment.me.myalbums.entity.OneAlbumDetailEntity;
import com.evterel.fragment.me.myalbums.entity.ShowPicturesEntity;
import com.evterel.fragment.me.myalbums.fragment.PictureFragment;
import com.evterel.fragment.me.myalbums.utils.TyjActivityManager;
import com.evterel.fragment.me.myhuace.Player;
import com.evterel.fragment.me.myhuace.dragview.ChoosePic;
import com.evterel.utils.NoDoubleClickListener;
import com.evterel.utils.StaticData;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowPagerPicturesActivity extends FragmentActivity {

	private static final String TAG = "ShowPagerPicturesActivity";
	private HackyViewPager vp_viewPager;
	/**
	 * Page number sent to the server. Only page 1 builds the cover and the adapter; higher pages
	 * only append. It is incremented only in ViewPagerAdapter.getItem.
	 */
	private int currentPage = 1;
	private String albumId;
	private FragmentManager manager;
	/**
	 * Raw picture infos of page 1; replaced by the server's list on each page 1 response.
	 */
	private ArrayList<OneAlbumDetailEntity.Data.ArtPictureInfo> listAll = new ArrayList<OneAlbumDetailEntity.Data.ArtPictureInfo>();
	/**
	 * Backing list shared with the adapter: index 0 is the cover entry, then pictures in server
	 * order across all loaded pages.
	 */
	private ArrayList<ShowPicturesEntity> pagerlist = new ArrayList<ShowPicturesEntity>();
	/**
	 * Pictures of page 1 only, copied into pagerlist after the cover.
	 */
	private ArrayList<ShowPicturesEntity> picturelist = new ArrayList<ShowPicturesEntity>();

	private String serverError = "服务器异常";
	private String serverOver = "网络异常";

	private FrameLayout flcover;

	/**
	 * Latest page beyond 1; null until a second page arrives. An empty list here tells getItem to
	 * stop requesting further pages.
	 */
	private ArrayList<OneAlbumDetailEntity.Data.ArtPictureInfo> newlist;
	private RelativeLayout index;
	private ImageView iv_load;
	public static Player player;
	private SeekBar music_progresss;//声明SeekBar
	public static ImageView iv_play;//声明停止按钮
	/**
	 * Reset to 0 in initview, toggled by the iv_play click handler, and set to 1 by onPause and
	 * onStop so the next tap resumes playback.
	 */
	public static int playstate = 0;////如果处于播放状态为0    ；暂停状态为1

	private ImageView back;
	public static String logintype = "0";

	private Dialog loadbar = null;
	/**
	 * This instance's own player, so onDestroy clears the static fields only if no newer instance
	 * has replaced them.
	 */
	private Player ownPlayer;
	/**
	 * Size of pagerlist when the last page request was made; getItem won't request again until the
	 * size changes.
	 */
	private int requestedSize;
	private ViewPagerAdapter adapter;
	private SharedPreferences sharedata;
	private String userPhone, password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initview();
	}

	/**
	 * 控件初始化
	 */
	private void initview() {
		// Must run before setContentView; Android throws if a window feature is requested after
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); //无标题
		setContentView(R.layout.act_me_showpagerpictures);
		TyjActivityManager.addActivity(ShowPagerPicturesActivity.this, TAG);
		sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
		// Credentials used only by reLogin; null if never stored.
		userPhone = sharedata.getString("userPhone", null);
		password = sharedata.getString("password", null);
		// These statics outlive an instance, so each new instance resets them to playing and "0".
		playstate =0;
		logintype = "0";
		
		albumId = getIntent().getStringExtra("albumId");

		manager = getSupportFragmentManager();
		vp_viewPager = (HackyViewPager) findViewById(R.id.vp_viewPager);
		flcover = (FrameLayout) findViewById(R.id.flcover);
		index = (RelativeLayout) findViewById(R.id.index);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (loadbar != null) {
					loadbar.dismiss();
				}
				// If ChoosePic.Logintype is true, the activity just closes. Otherwise the flag is
				// set to true and MainActivity opens with tab 1 before closing. onKeyDown repeats
				// this logic for the hardware back key.
				if (ChoosePic.Logintype) {
					finish();
				}else{
					ChoosePic.Logintype = true;
					Intent intent = new Intent(ShowPagerPicturesActivity.this, MainActivity.class);
					intent.putExtra("tab", 1);
					startActivity(intent);
					finish();
				}
				

			}
		});
		iv_load = (ImageView) findViewById(R.id.iv_load);
		iv_play = (ImageView) findViewById(R.id.iv_play);//获取停止按钮
		music_progresss = (SeekBar) findViewById(R.id.music_progresss);  //获得SeekBar
		// Each new instance replaces the static player, so code that reads
		// ShowPagerPicturesActivity.player always sees the newest one.
		player = new Player(music_progresss);  //创建音乐播放工具类
		ownPlayer = player;
		music_progresss.setOnSeekBarChangeListener(new SeekBarChangeEvent());  //进度变更事件
		flcover.setVisibility(View.GONE);
		index.setVisibility(View.GONE);
		iv_load.setVisibility(View.GONE);
		// Starts with currentPage 1, which builds the cover page and the adapter.
		getDataFromServer(albumId);
	}

	/**
	 * 获取网络数据
	 * @param id 专辑id
	 */
	private void getDataFromServer(String id) {
		// A new non-cancelable dialog for each request; it is dismissed by the callbacks below or
		// when getItem builds a fragment.
		initProgressDialog();
		OkHttpUtils.post().url(URLTOServer.lookForAlbumPictures)
		.addParams("albumId", albumId)
		.addParams("page", String.valueOf(currentPage))
		.addParams("pageSize", "20")
		.build()
		.execute(new StringCallback() {
			@Override
			public void onError(Call arg0, Exception arg1) {
				if (loadbar != null) {
					loadbar.dismiss();
				}
				// Replaces the whole layout, so the pager and player views are gone from the
				// screen; click() then binds the retry and back views of the error layout.
				setContentView(StaticData.exceptionPage);
				click();
				Toast.makeText(getApplicationContext(), serverOver, Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onResponse(String response) {
				if (response != null) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						// "success" builds pages, "error" and a null response show the error page,
						// and "noLogin" re-logs in. Any other state only dismisses the dialog at
						// the end.
						String result = jsonObject.getString("state");
						if ("success".equals(result)) {
							Gson gson = new Gson();
							OneAlbumDetailEntity entity = gson.fromJson(response,
									OneAlbumDetailEntity.class);
							if (currentPage == 1) {
								if (listAll != null) {
									listAll.clear();
								}

								//获取背景音乐
								String musicUrl = entity.data.ArtPictureAlbum.musicUrl;
								// Non-short-circuit &: both null checks are evaluated, which has
								// no side effect here.
								if (player != null & musicUrl != null) {
									player.playUrl(musicUrl);     //根据URL播放声音
									Animation anim = AnimationUtils.loadAnimation(
											ShowPagerPicturesActivity.this,
											R.anim.loading_musicbutton); // 加载动画	
									anim.setInterpolator(new LinearInterpolator());	
									iv_play.startAnimation(anim);// 启动动画
								}
								// 停止按钮监听器
								iv_play.setOnClickListener(new OnClickListener() {

									public void onClick(View v) {
										if (player != null) {
											if (playstate == 0) {
												playstate = 1;
												player.pause();    //暂停
												iv_play.clearAnimation(); // 停止动画
											} else {
												playstate = 0;
												player.play();    //播放
												Animation anim = AnimationUtils
														.loadAnimation(
																ShowPagerPicturesActivity.this,
																R.anim.loading_musicbutton); // 加载动画	
												anim.setInterpolator(new LinearInterpolator());	
												iv_play.startAnimation(anim);// 启动动画
											}
										}
									}
								});

								// The cover entry goes in first, so the pictures start at pager
								// position 1.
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
								// If the server sends no ArtPictureInfos list, size() below throws
								// and the catch shows the error page.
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
								int pictureSize = picturelist.size();
								if (picturelist != null) {
									for (ShowPicturesEntity ar: picturelist) {
										pagerlist.add(ar);
									}
								}
								int size = pagerlist.size();
								// The adapter is created only here; later pages reuse it through
								// notifyDataSetChanged.
								adapter = new ViewPagerAdapter(manager, pagerlist);
								vp_viewPager.setAdapter(adapter);
							} else if (currentPage > 1) {
								if (newlist != null) {
									newlist.clear();

								}
								// The previous page's list is cleared above before being replaced;
								// that list was only a source for copying, so pagerlist keeps its
								// entries.
								newlist = entity.data.ArtPictureInfos;
								if (newlist != null) {
									if (newlist.size() != 0) {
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
								}
								// getCount reads pagerlist's new size, so the appended pictures
								// become swipeable.
								adapter.notifyDataSetChanged();
							}
						} else if ("error".equals(result)) {
							setContentView(StaticData.exceptionPage);
							click();
							if (loadbar != null) {
								loadbar.dismiss();
							}
							Toast.makeText(getApplicationContext(), serverError,
									Toast.LENGTH_SHORT).show();
						} else if ("noLogin".equals(result)) {
							// On success, reLogin repeats the same request with the unchanged
							// currentPage.
							reLogin();
						}
					} catch (Exception e) {
						setContentView(StaticData.exceptionPage);
						click();
						e.printStackTrace();
						if (loadbar != null) {
							loadbar.dismiss();
						}
					}
				} else {
					setContentView(StaticData.exceptionPage);
					click();
					if (loadbar != null) {
						loadbar.dismiss();
					}
					Toast.makeText(getApplicationContext(), serverError,
							Toast.LENGTH_SHORT).show();
				}
				// Also covers the success path, which dismisses the dialog nowhere else.
				if (loadbar != null) {
					loadbar.dismiss();
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// The back key stops the music before leaving; other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (loadbar != null) {
				loadbar.dismiss();
			}
			if (player != null) {
				player.stop();
			}
			if (ChoosePic.Logintype) {
				finish();
			}else{
				ChoosePic.Logintype = true;
				Intent intent = new Intent(ShowPagerPicturesActivity.this, MainActivity.class);
				intent.putExtra("tab", 1);
				startActivity(intent);
				finish();
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Marking the state as paused makes the next tap on iv_play resume playback rather than
		// pause it.
		if (player != null) {
			player.pause();
			playstate = 1;
			iv_play.clearAnimation(); // 停止动画
		}
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (ownPlayer != null) {
			ownPlayer.stop();
			// The retry in click() starts a new instance before this one finishes. That instance
			// has already replaced player and iv_play, so they are cleared only while they still
			// belong to this instance.
			if (player == ownPlayer) {
				player = null;
				iv_play = null;
			}
			ownPlayer = null;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (player != null) {
			player.pause();
			playstate = 1;
			iv_play.clearAnimation(); // 停止动画
		}
	}

	/**
	 * 重登陆
	 */
	protected void reLogin() {
		// Sends the credentials from SharedPreferences; a "success" state reloads the album, and
		// any other state shows the error page.
		OkHttpUtils.post().url(URLTOServer.reLoginUrl)
		.addParams("phone", userPhone).addParams("password", password)
		.build().execute(new StringCallback() {

			// A failed re-login shows the error page, from which the user can reload.
			@Override
			public void onError(Call arg0, Exception arg1) {
				setContentView(StaticData.exceptionPage);
				click();
				Toast.makeText(getApplicationContext(), serverOver, Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onResponse(String response) {
				if (response != null) {
					try {
						JSONObject json = new JSONObject(response);
						String info = json.getString("state");
						if (info.equals("success")) {
							getDataFromServer(albumId);
						} else {
							setContentView(StaticData.exceptionPage);
							click();
							Toast.makeText(getApplicationContext(), serverError,
									Toast.LENGTH_SHORT).show();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * 加载动画
	 */
	public void initProgressDialog() {
		// Overwrites the previous dialog reference, so only the latest dialog can be dismissed
		// through loadbar.
		loadbar = new Dialog(this, R.style.load_dialog);

		View contentView = getLayoutInflater().inflate(
				R.layout.album_anim_load, null);
		loadbar.setContentView(contentView);
		loadbar.setCancelable(false);
		loadbar.show();

	}

	/**
	 * 重新加载
	 */

	public void click() {
		// loading_again exists in the error layout, so this is called only after
		// setContentView(StaticData.exceptionPage).
		RelativeLayout loading = (RelativeLayout) findViewById(R.id.loading_again);
		loading.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// NoDoubleClickListener.isFastClick blocks a burst of taps from starting several
				// new activities.
				if(!NoDoubleClickListener.isFastClick()){
					if (albumId != null) {
						Intent intent = new Intent(ShowPagerPicturesActivity.this,
								ShowPagerPicturesActivity.class);
						intent.putExtra("albumId", albumId);
						startActivity(intent);
						finish();
						// Zero animations make the restart look like an in-place reload.
						overridePendingTransition(0, 0);
					} else {
						Toast.makeText(getApplicationContext(), "请检查网络",
								Toast.LENGTH_SHORT).show();
					}
				}

			}
		});

		// On the error page, back only closes the activity, without the MainActivity navigation of
		// the main back button.
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
		/**
		 * Target position in milliseconds, computed while dragging and applied on release.
		 */
		int progress;  

		@Override
		//SeekBar进度发生改变时
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if (player != null) {
				// Scales the bar to the track length, e.g. duration 200000 ms, max 100, progress
				// 25 gives 200000*25/100 = 50000 ms.
				this.progress = player.mediaPlayer.getDuration() * progress / seekBar.getMax();      
			}
		}

		@Override
		//拖动条开始拖动的时候
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		//拖动条停止拖动的时候
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (player != null) {
				//当音符停止滑动，音乐播放器跳转
				player.mediaPlayer.seekTo(progress);                           
			}
		}
	}

	/**
	 * viewPager的适配器
	 */
	private class ViewPagerAdapter extends FragmentStatePagerAdapter {
		public ArrayList<ShowPicturesEntity> pageList = new ArrayList<ShowPicturesEntity>();

		public ViewPagerAdapter(FragmentManager fm, ArrayList<ShowPicturesEntity> list) {
			super(fm);
			pageList = list;

		}

		@Override
		public Fragment getItem(final int position) {
			// The check skips paging while only the cover exists (size 1) or when a request was
			// already made at this size. For example, page 1 gives 1 + 20 = 21 entries, and
			// building position 20 sets requestedSize to 21 and loads page 2. If page 2 comes back
			// empty, newlist is empty and no page 3 is requested. A non-empty page 2 makes the
			// size 41, and building position 40 asks for page 3.
			if (pagerlist.size() != 1 && pagerlist.size() != requestedSize) {
				if (newlist != null) {
					if (newlist.size() != 0) {
						if (position == pagerlist.size() - 1) {
							requestedSize = pagerlist.size();
							currentPage = currentPage + 1;
							getDataFromServer(albumId);
						}
					}
				} else {
					if (position == pagerlist.size() - 1) {
						requestedSize = pagerlist.size();
						currentPage = currentPage + 1;
						getDataFromServer(albumId);
					}
				}
			}
			// pageList is the same list object as pagerlist, so the fragment sees pages
			// appended later.
			Fragment lastFragment = new PictureFragment(pageList, position);
			// Building any fragment also closes a dialog still open from a page request.
			if (loadbar != null) {
				loadbar.dismiss();
			}
			return lastFragment;
		}

		@Override
		public int getCount() {

			// Follows the shared pagerlist, so new pages are counted after notifyDataSetChanged.
			return pageList.size();
		}
	}

}
