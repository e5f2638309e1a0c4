/*
 * Shows a paged feed of art-circle blog posts in a list that has one header row for message and
 * news entries. On creation it shows any cached first-page response stored in ACache under TAG,
 * then asks the server for page currentPage with ten posts per page. Pull-to-refresh resets to
 * page 1, and load-more moves one page forward while currentPage is below the server's pageCount.
 * processData either replaces the shared static artList or appends to it, and the adapter is built
 * over that list. Static methods let other screens patch the like or comment count shown on a
 * visible row. A "noLogin" reply triggers a silent re-login followed by a retry, and
 * onStart/onStop time the visit for a behaviour report.
 */
package com.evterel.fragment.artcircle;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evterel.activity.LoginActivity;
import com.evterel.activity.MainActivity;
import com.evterel.fragment.artcircle.activity.ArtCircleDetailActivity;
import com.evterel.fragment.artcircle.activity.ArtGetInformation;
import com.evterel.fragment.artcircle.activity.PicActivity;
import com.evterel.fragment.artcircle.adapter.ArtCirleAdapter;
import com.evterel.fragment.artcircle.bean.ArtCircleBean;
import com.evterel.fragment.artcircle.utils.CheckNetConnect;
import com.evterel.fragment.artcircle.utils.UserBehaviorUtils;
import com.evterel.fragment.find.Entity.ArtNewsEntity;
import com.evterel.fragment.me.MeActivity;
import com.evterel.utils.ACache;
import com.evterel.utils.CircleImageView;
import com.evterel.utils.GetLoginStateUtils;
import com.evterel.utils.ImageLoaderUtils;
import com.evterel.utils.TyjApplication;
import com.evterel.utils.URLTOServer;
import com.evterel.utils.granter.PermissionListener;
import com.evterel.utils.granter.PermissionsUtil;
import com.evterel.utils.refresh.ArtCircleLoadMoreListView;
import com.evterel.utils.refresh.RefreshAndLoadMoreView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ArtCircleFragment extends Fragment {

	private Activity mActivity;
	private CircleImageView index_userIcon;
	private ImageView index_comment,index_info;
	private View rootView;
	private LinearLayout ll_art_news;
	/**
	 * Intent extra key carrying the clicked row's list position, header included, so it is one
	 * more than the post's index in artList; the FromDetail update methods below take positions in
	 * this same header-counted form.
	 */
	public static final String ARTS_POSITION = "arts_position";
	/**
	 * These static fields are what the static row-update methods read, so they point at the views
	 * and list of the most recently created view of this fragment.
	 */
	public static ArtCirleAdapter adapter;
	public static RelativeLayout rl_art_message;
	public static TextView art_message_num;
	public static CircleImageView art_user_icon;
	public static ArtCircleLoadMoreListView listView;
	private RefreshAndLoadMoreView mSwipeRefreshLayout;
	private ImageView iv_pic,index_info_num;
	/**
	 * 1-based page number sent to the server; it is raised before a load-more request and lowered
	 * again when that request fails or there is no network.
	 */
	private int currentPage = 1;
	private Intent intent;
	/**
	 * Replaced by the parsed list when page 1 arrives and appended to on later pages; artList
	 * index i is shown at list position i + 1 because of the header row.
	 */
	public static ArrayList<ArtCircleBean.Data.Blogs> artList = new ArrayList<ArtCircleBean.Data.Blogs>();
	private ArrayList<ArtCircleBean.Data.Blogs> moreArtList = new ArrayList<ArtCircleBean.Data.Blogs>();
	private ACache mAcache;
	private ArtCircleBean artCircleBean;
	/**
	 * Total page count reported by the server, forced to at least 1 in processData, and compared
	 * with currentPage to decide whether load-more may fire.
	 */
	private int pageCount;
	private static final String TAG = "ArtCircleFragment";
	private String artCache;
	private TextView home_login;
	private String loginState;
	private String portrait;
	private String nickName;
	private DisplayImageOptions displayImageOptions;
	/**
	 * startTime is set in onStart and endTime in onStop; both are sent with the behaviour report.
	 */
	private long startTime;
	private long endTime;
	private String thisName;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.d("5555555555", "onAttach: "+activity);
		this.mActivity= activity;
		// The class name is the screen name passed to UserBehaviorUtils in onStop.
		thisName = this.getClass().getName();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Marks the start of the visit that onStop measures and reports.
		startTime = System.currentTimeMillis();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		ImageLoaderUtils.initBigImageLoader(mActivity);
		displayImageOptions = ImageLoaderUtils.getDisplayOptions();
		// The root view is inflated once and kept, so a later onCreateView reuses it rather than
		// inflating again; it is inflated with no parent.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.main_frag_artcircle_title, null);
		}
		// Emptying the shared list stops rows from an earlier view being indexed while the cache
		// and the server reload the feed.
		if (null != artList) {
			artList.clear();
		}
		iv_pic = (ImageView) rootView.findViewById(R.id.iv_pic);
		mSwipeRefreshLayout = (RefreshAndLoadMoreView) rootView.findViewById(R.id.mSwipeRefreshLayout);
		mSwipeRefreshLayout.setDistanceToTriggerSync(50);// 设置手指在屏幕下拉多少距离会触发下拉刷新
		loginState = GetLoginStateUtils.getLoginState(mActivity);
		index_userIcon = (CircleImageView) rootView.findViewById(R.id.index_userIcon);
		home_login = (TextView) rootView.findViewById(R.id.home_login);
		listView = (ArtCircleLoadMoreListView) rootView.findViewById(R.id.artcircle);
		// The refresh layout and the list hold references to each other, and the list is given
		// iv_pic, the back-to-top button, to manage while it scrolls.
		mSwipeRefreshLayout.setArtLoadMoreListView(listView);
		listView.setRefreshAndLoadMoreView(mSwipeRefreshLayout);
		listView.setOnScroll(iv_pic);
		// This header becomes list position 0, which shifts every post one position down from its
		// artList index.
		View headView = View.inflate(getActivity(),R.layout.artcircle_message,null);
		ll_art_news = (LinearLayout) headView.findViewById(R.id.ll_artnews);
		rl_art_message = (RelativeLayout) headView.findViewById(R.id.rl_art_message);
		art_message_num = (TextView) headView.findViewById(R.id.art_message_num);
		art_user_icon = (CircleImageView) headView.findViewById(R.id.art_user_icon);
		// Options for the badge avatar: memory and disk caching, RGB_565 to use two bytes per
		// pixel, and the default user icon while loading or when loading fails.
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.mipmap.icon_uesr_big)
				.showImageOnFail(R.mipmap.icon_uesr_big)
				.build();
		// The unread count and the avatar URL are read from the "data" preferences; the badge
		// appears only when the user is logged in and the count is above zero.
		SharedPreferences shareDatas = mActivity.getSharedPreferences("data", Activity.MODE_PRIVATE);
		int JGartNum = shareDatas.getInt("JGartNum",0);
		String jGartPic = shareDatas.getString("JGartPic", null);
		if ("true".equals(loginState)) {
			if(JGartNum >0){
				rl_art_message.setVisibility(View.VISIBLE);
				art_message_num.setText(String.valueOf(JGartNum));
				if (jGartPic !=null) {
					ImageLoader.getInstance().displayImage(jGartPic,art_user_icon,options);
				}
			}
			else {
				rl_art_message.setVisibility(View.GONE);

			}
		} else {
			rl_art_message.setVisibility(View.GONE);
		}
		// loginState was read when the view was created, so a login made later does not enable
		// this click until the view is created again. When logged out the click does nothing.
		ll_art_news.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("true".equals(loginState)) {
					rl_art_message.setVisibility(View.GONE);
					// Hides the badge and the main activity's red dot and resets the stored count
					// to 0 before opening the message screen, so neither indicator reappears on
					// the next view creation.
					MainActivity.artred.setVisibility(View.INVISIBLE);
					SharedPreferences.Editor editor = mActivity.getSharedPreferences("data",
							Activity.MODE_PRIVATE).edit();
					editor.putInt("JGartNum", 0);
					editor.commit();
					Intent intent = new Intent(mActivity, ArtGetInformation.class);
					intent.putExtra("artback", "1");
					mActivity.startActivity(intent);
				}
			}
		});
		listView.addHeaderView(headView);
		// 设置监听
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				mSwipeRefreshLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						currentPage = 1;
						if (CheckNetConnect.isNetworkAvailable(mActivity)) {
							listView.setHaveMoreData(true);
							getDataFromServer();
						} else {
							Toast.makeText(mActivity, "请检查网络！", Toast.LENGTH_SHORT).show();
							mSwipeRefreshLayout.setRefreshing(false);
							listView.onLoadComplete();
						}

					}
				}, 1000);
			}
		});
		listView.setOnLoadMoreListener(new ArtCircleLoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Load-more proceeds only when the last row is the final adapter item and its
				// bottom edge is fully inside the list.
				if (adapter != null && listView.getAdapter() != null) {
					if (listView.getLastVisiblePosition() == (listView.getAdapter().getCount() - 1)
							&& listView.getChildAt(listView.getChildCount() - 1).getBottom() <= listView.getHeight()) {

						// With pageCount 3 the request goes out for pages 2 and 3; once
						// currentPage is 3 the else branch turns load-more off.
						if (currentPage < pageCount) {

							mSwipeRefreshLayout.postDelayed(new Runnable() {
								@Override
								public void run() {
									// 更新数据
									currentPage++;

									if (CheckNetConnect.isNetworkAvailable(mActivity)) {
										getDataFromServer();
									} else {
										Toast.makeText(mActivity, "请检查网络！", Toast.LENGTH_SHORT).show();
										currentPage--;
										mSwipeRefreshLayout.setRefreshing(false);
										listView.onLoadComplete();
									}

								}
							}, 1000);
						}else{
							listView.setHaveMoreData(false);
							mSwipeRefreshLayout.setRefreshing(false);
							listView.onLoadComplete();
						}
					}
				}
			}
		});
		index_comment =(ImageView)rootView.findViewById(R.id.index_comment);
		index_info_num =(ImageView)rootView.findViewById(R.id.index_infonum);
		index_info =(ImageView) rootView.findViewById(R.id.index_info);
		initIndex();
		mAcache = ACache.get(mActivity);
		// When the "mAcache" preference holds "no", the cached feed is removed and the whole
		// ACache is cleared, so onViewCreated finds no cached page to show.
		SharedPreferences sp = mActivity.getSharedPreferences("mAcache", Activity.MODE_PRIVATE);
		String mAcache_state = sp.getString("mAcache_state", null);
		if (mAcache_state.equals("no")) {
			artCache = mAcache.getAsString(TAG);
			if (!TextUtils.isEmpty(artCache)) {
				mAcache.remove(TAG);
				mAcache.clear();
			}
		}
		// The back-to-top button starts hidden; processData makes it visible when page 2 loads,
		// and a tap on it scrolls to the top and hides it again.
		iv_pic.setVisibility(View.GONE);
		iv_pic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != adapter) {
					listView.setSelection(0);
				}
				iv_pic.setVisibility(View.GONE);
			}
		});
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// 根据缓存加载数据
		artCache = mAcache.getAsString(TAG);
		if (!TextUtils.isEmpty(artCache)) {
			processData(artCache);
		}
		getDataFromServer();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the header and opens nothing. Tapping position 3 opens blog
				// artList[2] and passes 3 as ARTS_POSITION.
				if (position > 0) {
					int blogId = artList.get(position - 1).blogId;
					Intent intent = new Intent(mActivity, ArtCircleDetailActivity.class);
					intent.putExtra("enterType", "normal");
					intent.putExtra(ARTS_POSITION, position);
					intent.putExtra("blogId", blogId);
					startActivity(intent);
				}

			}
		});
	}
	/**
	 * Posts to the unread-message endpoint and hands any non-null reply to processInfoData; errors
	 * are ignored.
	 */
	private void getInformCount(){
		OkHttpUtils.post()
				.url(URLTOServer.GetArtNewMess)
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {

					}

					@Override
					public void onResponse(String response) {
						if (null != response) {
							processInfoData(response);
						}
					}
				});
	}
	/**
	 * A "success" reply shows the red dot when unReadNum parses to a non-zero value. "noLogin"
	 * re-logs in and then asks for the count again. A non-numeric count or a malformed reply
	 * throws, and the exception is caught and printed.
	 */
	private void processInfoData(String response) {
		try {
			Gson gson = new Gson();
			ArtNewsEntity artNewsEntity = gson.fromJson(response, ArtNewsEntity.class);
			String state = artNewsEntity.state;
			if (state.equals("success")) {
				String unReadNum = artNewsEntity.data.unReadNum;
				int num = 0;
				if (!TextUtils.isEmpty(unReadNum)) {
					num = Integer.valueOf(unReadNum);
				}
				if (num != 0) {
					index_info_num.setVisibility(View.VISIBLE);
				} else {
					index_info_num.setVisibility(View.INVISIBLE);
				}
			} else if (state.equals("error")) {

			} else if (state.equals("noLogin")) {
				reLoginForInfo();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * position is the post's index in artList. The row is patched only while it is on screen: for
	 * position 4 with visible range 3 to 8, realPosition is 5 and the child index is 2. Off
	 * screen, neither the list nor artList changes.
	 */
	public static void onUpDataItemZan(int position) {
		int realPosition = position + 1;// 需要加一，因为listview多了一个headerView
		int firstVisiblePosition = listView.getFirstVisiblePosition();
		int lastVisiblePosition = listView.getLastVisiblePosition();
		if (realPosition - firstVisiblePosition >= 0 && realPosition <= lastVisiblePosition) {
			View temlate = listView.getChildAt(realPosition - firstVisiblePosition);
			if (temlate != null) {
				// getView rebinds the recycled child from artList with the old values, and the
				// lines below then overwrite the count and the heart icon in its ViewHolder.
				listView.getAdapter().getView(realPosition, temlate, listView);
				ArtCirleAdapter.ViewHolder holder = (ArtCirleAdapter.ViewHolder) temlate.getTag();
				int likes = artList.get(position).getLikes();
				artList.get(position).setLikes(likes + 1);
				holder.tv_likes.setText(String.valueOf(likes + 1));
				artList.get(position).setLike("yes");
				holder.iv_likes.setBackgroundResource(R.mipmap.artcircle_heart_red);
			}
		}
	}

	/**
	 * Works like onUpDataItemZan, with artList positions, but subtracts one like, stores "no" and
	 * shows the grey heart.
	 */
	public static void onUpDataItemCancelZan(int position) {
		int realPosition = position + 1;
		int firstVisiblePosition = listView.getFirstVisiblePosition();
		int lastVisiblePosition = listView.getLastVisiblePosition();
		if (realPosition - firstVisiblePosition >= 0 && realPosition <= lastVisiblePosition) {
			View temlate = listView.getChildAt(realPosition - firstVisiblePosition);
			if (temlate != null) {
				listView.getAdapter().getView(realPosition, temlate, listView);
				ArtCirleAdapter.ViewHolder holder = (ArtCirleAdapter.ViewHolder) temlate.getTag();
				int likes = artList.get(position).getLikes();
				artList.get(position).setLikes(likes - 1);
				holder.tv_likes.setText(String.valueOf(likes - 1));
				artList.get(position).setLike("no");
				holder.iv_likes.setBackgroundResource(R.mipmap.artcircle_detail_heart_grey);
			}
		}
	}

	/**
	 * position is the header-counted list position, as passed in ARTS_POSITION. With position 5
	 * and first visible 2, the child index is 3 and the artList index is 4.
	 */
	public static void onUpDataItemZanFromDetail(int position) {
		int realposition = position -1;
		int firstVisiblePosition = listView.getFirstVisiblePosition();
		int lastVisiblePosition = listView.getLastVisiblePosition();
		if (position - firstVisiblePosition >= 0 && position <= lastVisiblePosition) {
			View temlate = listView.getChildAt(position - firstVisiblePosition);
			if (temlate != null) {
				listView.getAdapter().getView(position, temlate, listView);
				ArtCirleAdapter.ViewHolder holder = (ArtCirleAdapter.ViewHolder) temlate.getTag();
				int likes = artList.get(realposition).getLikes();
				artList.get(realposition).setLikes(likes + 1);
				holder.tv_likes.setText(String.valueOf(likes + 1));
				artList.get(realposition).setLike("yes");
				holder.iv_likes.setBackgroundResource(R.mipmap.artcircle_heart_red);
			}
		}
	}

	/**
	 * Does the reverse of onUpDataItemZanFromDetail using the same header-counted positions: it
	 * subtracts one like, stores "no" and shows the grey heart.
	 */
	public static void onUpDataItemCancelZanFromDetail(int position) {
		int realposition = position -1;
		int firstVisiblePosition = listView.getFirstVisiblePosition();
		int lastVisiblePosition = listView.getLastVisiblePosition();
		if (position - firstVisiblePosition >= 0 && position <= lastVisiblePosition) {
			View temlate = listView.getChildAt(position - firstVisiblePosition);
			if (temlate != null) {
				listView.getAdapter().getView(position, temlate, listView);
				ArtCirleAdapter.ViewHolder holder = (ArtCirleAdapter.ViewHolder) temlate.getTag();
				int likes = artList.get(realposition).getLikes();
				artList.get(realposition).setLikes(likes - 1);
				holder.tv_likes.setText(String.valueOf(likes - 1));
				artList.get(realposition).setLike("no");
				holder.iv_likes.setBackgroundResource(R.mipmap.artcircle_detail_heart_grey);
			}
		}
	}

	/**
	 * comments is the new total, stored as given rather than decremented; position is
	 * header-counted, and rows off screen stay unchanged.
	 */
	public static void onUpDataItemPinglunDeleted(int position,int comments) {
		int realposition = position - 1;// 需要减一，因为listview多了一个headerView
		int firstVisiblePosition = listView.getFirstVisiblePosition();
		int lastVisiblePosition = listView.getLastVisiblePosition();
		if (position - firstVisiblePosition >= 0 && position <= lastVisiblePosition) {
			View temlate = listView.getChildAt(position - firstVisiblePosition);
			if (temlate != null) {
				listView.getAdapter().getView(position, temlate, listView);
				ArtCirleAdapter.ViewHolder holder = (ArtCirleAdapter.ViewHolder) temlate.getTag();
				artList.get(realposition).setComments(comments);
				holder.tv_comments.setText(String.valueOf(comments));
			}
		}
	}

	/**
	 * Same as the deleted case: the given total replaces the stored count and is then read back
	 * for display.
	 */
	public static void onUpDataItemPinglunPosted(int position,int comments) {
		int realposition = position - 1;// 需要减一，因为listview多了一个headerView
		int firstVisiblePosition = listView.getFirstVisiblePosition();
		int lastVisiblePosition = listView.getLastVisiblePosition();
		if (position - firstVisiblePosition >= 0 && position <= lastVisiblePosition) {
			View temlate = listView.getChildAt(position - firstVisiblePosition);
			if (temlate != null) {
				listView.getAdapter().getView(position, temlate, listView);
				ArtCirleAdapter.ViewHolder holder = (ArtCirleAdapter.ViewHolder) temlate.getTag();
				artList.get(realposition).setComments(comments);
				int comms = artList.get(realposition).getComments();
				holder.tv_comments.setText(String.valueOf(comms));
			}
		}
	}

	/**
	 * 访问网络获取数据
	 */
	public void getDataFromServer() {
		// Reads currentPage at call time, so callers set the page first. On a network error, a
		// page above 1 is rolled back so the next load-more asks for it again, and both spinners
		// stop.
		OkHttpUtils.post()
				.url(URLTOServer.ObtainArtBlogUrl)
				.addParams("page", String.valueOf(currentPage))
				.addParams("pageSize", "10")
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						// 做本地的异常处理
						Toast.makeText(mActivity, "网络异常！", Toast.LENGTH_SHORT).show();
						if (currentPage > 1) {
							currentPage--;
						}
						mSwipeRefreshLayout.setRefreshing(false);
						listView.onLoadComplete();
					}

					@Override
					public void onResponse(String response) {
						Log.d(TAG, "onResponse: "+response);
						if (null == response) {
							Toast.makeText(mActivity, "服务器异常！", Toast.LENGTH_SHORT).show();
							mSwipeRefreshLayout.setRefreshing(false);
							listView.onLoadComplete();
						} else {
							processData(response);// 根据获取的json解析数据
							mSwipeRefreshLayout.setRefreshing(false);
							listView.onLoadComplete();
						}
					}

				});
	}

	/**
	 * Parses a feed reply, whether cached or live, and acts on its state. "success" stores or
	 * extends the list, "error" toasts the server message, and "noLogin" re-logs in and retries. A
	 * parse failure only stops the spinners.
	 */
	private void processData(String response) {
		try {
			Log.d(TAG, "processData: "+response);
			Gson gson = new Gson();
			artCircleBean = gson.fromJson(response, ArtCircleBean.class);
			String state = artCircleBean.state;
			if (state.equals("success")) {
				// Only a page-1 reply is cached, so the next launch opens on the first page.
				if (currentPage == 1) {
					mAcache.remove(TAG);
					mAcache.put(TAG, response);
				}
				pageCount = artCircleBean.data.pageCount;
				// A pageCount of 0, such as an empty feed, becomes 1, so page 1 is treated as the
				// last page and load-more is switched off below.
				if (pageCount == 0) {
					pageCount = 1;
				}
				if (currentPage > pageCount) {
					Toast.makeText(mActivity, "没有更多数据了!", Toast.LENGTH_SHORT).show();
				} else {
					if(currentPage == 1){
						// Gson builds a List field as an ArrayList, which this cast relies on; the
						// static field now refers to the new list, and the adapter built below
						// holds that same list.
						artList = (ArrayList<ArtCircleBean.Data.Blogs>) artCircleBean.data.blogs;
						if (pageCount == 1) {
							listView.setHaveMoreData(false);
							mSwipeRefreshLayout.setRefreshing(false);
							listView.onLoadComplete();
						}
						if (artList != null) {
							if(artList.size()>0){
								adapter = new ArtCirleAdapter(artList,mActivity);
								adapter.setListView(listView);
								if (null != adapter) {
									listView.setAdapter(adapter);
								}
							}else {
								// An empty or missing page removes the adapter and shows the
								// list's tip text instead of rows.
								listView.setAdapter(null);
								listView.getTipContext().setText("暂无更多数据");
							}

						}else {
							listView.setAdapter(null);
							listView.getTipContext().setText("暂无更多数据");
						}

					}else{
						if(currentPage == 2){
							iv_pic.setVisibility(View.VISIBLE);
						}
						moreArtList = (ArrayList<ArtCircleBean.Data.Blogs>)artCircleBean.data.blogs;
						// Appending to artList changes the adapter's own list because both refer
						// to the same object set on page 1.
						artList.addAll(moreArtList);
						adapter.notifyDataSetChanged();

					}
				}
			} else if (state.equals("error")) {
				mSwipeRefreshLayout.setRefreshing(false);
				listView.onLoadComplete();
				String message = artCircleBean.message;
				Toast.makeText(mActivity,message,Toast.LENGTH_SHORT).show();
			}else if(state.equals("noLogin")){
				// reLogin calls getDataFromServer again on success with the same currentPage,
				// which retries this page.
				reLogin();
			}
		} catch (Exception e) {

			e.printStackTrace();
			mSwipeRefreshLayout.setRefreshing(false);
			listView.onLoadComplete();
		}
	}

	/**
	 * Sets the avatar or the login link from the current login state and fetches the profile when
	 * logged in. The info and publish click handlers read the login state again at click time and
	 * send logged-out users to login with "login" = "art".
	 */
	private void initIndex() {
		if (GetLoginStateUtils.getLoginState(mActivity).equals("true")) {
			getUserInfo();
			index_userIcon.setVisibility(View.VISIBLE);
			home_login.setVisibility(View.GONE);
		} else {
			index_userIcon.setVisibility(View.GONE);
			home_login.setVisibility(View.VISIBLE);
		}
		index_userIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, MeActivity.class);
				startActivity(intent);
			}
		});
		home_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent();
				intent.setClass(mActivity, LoginActivity.class);
				intent.putExtra("login", "art");
				startActivity(intent);
			}
		});

		index_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				index_info_num.setVisibility(View.INVISIBLE);
				if (GetLoginStateUtils.getLoginState(mActivity).equals("true")) {
					Intent intent = new Intent();
					intent.setClass(mActivity, ArtGetInformation.class);
					startActivity(intent);
				} else {
					Toast.makeText(mActivity, "请先登录！", Toast.LENGTH_SHORT).show();
					intent = new Intent();
					intent.setClass(mActivity, LoginActivity.class);
					intent.putExtra("login", "art");
					startActivity(intent);
				}
			}
		});
		index_comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (GetLoginStateUtils.getLoginState(mActivity).equals("true")) {
					Intent intent = new Intent();
					intent.setClass(mActivity, PicActivity.class);
					startActivity(intent);
					// Registers the host activity with TyjApplication under the "artPub" key after
					// the publish screen starts.
					TyjApplication.addDestoryActivity(mActivity, "artPub");
				} else {
					Toast.makeText(mActivity, "请先登录！", Toast.LENGTH_SHORT).show();
					intent = new Intent();
					intent.setClass(mActivity, LoginActivity.class);
					intent.putExtra("login", "art");
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * On "success" the portrait URL and nickname are kept and the portrait is shown in the header
	 * icon. On "noLogin" the re-login retries the feed, not this profile request.
	 */
	private void getUserInfo() {
		OkHttpUtils.get()
				.url(URLTOServer.getUserMess)
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						Log.d(TAG, "onError: "+e.getMessage());
					}

					@Override
					public void onResponse(String response) {
						Log.d(TAG, "onResponse: "+response);
						if (null == response) {
							Toast.makeText(mActivity, "服务器返回为空！", Toast.LENGTH_SHORT).show();
						} else {
							try {
								JSONObject obj = new JSONObject(response);
								String state = obj.getString("state");
								if (state.equals("noLogin")) {// 重新登录，再次调用接口
									reLogin();
								} else if (state.equals("success")) {
									JSONObject obj_user = obj.getJSONObject("data");
									portrait = obj_user.getString("portrait");
									nickName = obj_user.getString("nickName");
									ImageLoader.getInstance().displayImage(portrait, index_userIcon,displayImageOptions);
								}else{
									Toast.makeText(mActivity, "网络异常！", Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The branches run only when the result is not RESULT_OK. Both reset to page 1 and reload
		// the feed; request 0 shows the stored portrait again, and request 1 fetches the profile
		// first.
		if (resultCode != Activity.RESULT_OK) {
			switch (requestCode) {
				case 0:
					if (null != artList) {
						artList.clear();
					}
					currentPage = 1;
					ImageLoader.getInstance().displayImage(portrait, index_userIcon,displayImageOptions);
					getDataFromServer();
					break;
				case 1:
					if (null != artList) {
						artList.clear();
					}
					currentPage = 1;
					getUserInfo();
					getDataFromServer();
					break;
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Logs in again with the phone and password stored in "data" preferences; String.valueOf turns
	 * a missing value into the text "null". On success it retries getDataFromServer, and failures
	 * are only logged.
	 */
	protected void reLogin() {
		// 通过后台静默登录再次调用
		SharedPreferences shareData = mActivity.getSharedPreferences("data", Activity.MODE_PRIVATE);
		String userPhone = shareData.getString("userPhone", null);
		String password = shareData.getString("password", null);
		OkHttpUtils.post()
				.url(URLTOServer.reLoginUrl)
				.addParams("phone", String.valueOf(userPhone))
				.addParams("password", String.valueOf(password))
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						Log.e(TAG, "onError: ", e);
					}

					@Override
					public void onResponse(String response) {

							try {
								JSONObject obj = new JSONObject(response);
								String state = obj.getString("state");
								if (state.equals("success")) {
									getDataFromServer();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}




					}
				});
	}

	/**
	 * Same login request as reLogin, but on success it retries the unread-count request instead of
	 * the feed.
	 */
	private void reLoginForInfo(){
		SharedPreferences shareData = mActivity.getSharedPreferences("data", Activity.MODE_PRIVATE);
		String userPhone = shareData.getString("userPhone", null);
		String password = shareData.getString("password", null);
		OkHttpUtils.post()
				.url(URLTOServer.reLoginUrl)
				.addParams("phone", String.valueOf(userPhone))
				.addParams("password", String.valueOf(password))
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						Log.e(TAG, "onError: ", e);
					}

					@Override
					public void onResponse(String response) {


							try {
								JSONObject obj = new JSONObject(response);
								String state = obj.getString("state");
								if (state.equals("success")) {
									getInformCount();
								}
							} catch (JSONException e) {
								e.printStackTrace();


						}
					}
				});
	}
	@Override
	public void onStop() {
		super.onStop();
		endTime = System.currentTimeMillis();
		// Sends screen name, start and end times and the current page when both permissions are
		// held; otherwise it asks for them, reports only if they are granted, and drops the report
		// if they are denied.
		if (PermissionsUtil.hasPermission(mActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE})) {
			UserBehaviorUtils.sendUserBehavior(mActivity,thisName,startTime,endTime,String.valueOf(currentPage));
		} else {
			PermissionsUtil.requestPermission(mActivity, new PermissionListener() {
				@Override
				public void permissionGranted(@NonNull String[] permissions) {
					UserBehaviorUtils.sendUserBehavior(mActivity,thisName,startTime,endTime,String.valueOf(currentPage));
				}

				@Override
				public void permissionDenied(@NonNull String[] permissions) {
					return;
				}
			}, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE});

		}
	}
}
