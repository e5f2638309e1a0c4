/*
 * Shows a swipeable, paged set of news items for the plate id passed in the launch intent, loading
 * them from the server ten at a time and rendering each item in a TheNewsFragment. onCreate wires
 * the share, back and pager listeners, then calls getDataFromServer, whose response either builds
 * the adapter (first page) or appends to pagerlist and notifies it. The adapter's getItem asks for
 * the next page when the last item is requested, using currentPage, pageCount and requestedSize as
 * shared state. A "noLogin" reply calls reLogin, which posts the stored credentials and fetches
 * again on success.
 */
package com.evterel.fragment.homepage.activity.news.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.example.tyjcustom.wxapi.WXEntryActivity;
import com.google.gson.Gson;
import com.evterel.fragment.artcircle.utils.CheckNetConnect;
import com.evterel.fragment.artcircle.utils.HackyViewPager;
import com.evterel.fragment.artcircle.utils.SharePopWindow;
import com.evterel.fragment.homepage.activity.news.bean.ArtInterviewBean;
import com.evterel.fragment.homepage.utils.ScalePagerTransformer;
import com.evterel.fragment.me.myalbums.utils.TyjActivityManager;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 图了然
 *
 */

public class PictureClearActivity extends FragmentActivity {
	
	private HackyViewPager mViewPager;
	
	private String plateId;
	
	/**
	 * After the first page loads, this is the same list object the adapter holds, so items
	 * appended here appear in the pager once notifyDataSetChanged is called.
	 */
	private ArrayList<ArtInterviewBean.Data.News> pagerlist = new ArrayList<ArtInterviewBean.Data.News>();
	private ArrayList<ArtInterviewBean.Data.News> newlist;
	
	/**
	 * 1-based page number sent with each request; raised before a next-page request and lowered
	 * again if that request fails.
	 */
	private int currentPage = 1;
	/**
	 * Total pages from the latest successful response, raised to 1 when the server reports 0.
	 */
	private int pageCount;
	/**
	 * Size of pagerlist when the next page was last requested, so repeated getItem calls for the
	 * same last position do not request again.
	 */
	private int requestedSize;
	
	private SharedPreferences sharedata;
	private String userPhone;
	private String password;
	private String serverError = "服务器异常";
	private String serverOver = "网络异常";
	public Dialog loadbar;
	
	private FragmentManager manager;
	private ViewPagerAdapter adapter;
	/**
	 * Index of the selected page, set by onPageSelected and read by the share button; starts at 0.
	 */
	public int positionIndex;
	
	public static final String SHARE_TO_FRIENDS = "shareTOFriends";//分享到朋友圈，还是好友列表
	public static final String SHARE_TO_FRIENDS_CIRCLE = "shareTOFriendsCircle";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_picclear);
		
		
		//分享
		ImageView share = (ImageView) findViewById(R.id.share);
		share.setOnClickListener(new View.OnClickListener() {
			public SharePopWindow menuWindow;
			String title = null;
			String newsId = null;
			String content =null;
			@Override
			public void onClick(View v) {
				try {
					// With nothing loaded yet, get throws IndexOutOfBoundsException, which the
					// catch below turns into a network toast.
					newsId = pagerlist.get(positionIndex).getNewsId();
					title = pagerlist.get(positionIndex).getNewsTitle();
					content = pagerlist.get(positionIndex).getNewsProfile();
					menuWindow = new SharePopWindow(PictureClearActivity.this, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							menuWindow.dismiss();
							// The two cases differ only in shareToWhere: iv_friend_icon sends
							// SHARE_TO_FRIENDS_CIRCLE and iv_friends_icon sends SHARE_TO_FRIENDS.
							switch (v.getId()) {
							case R.id.iv_friend_icon:
								if (CheckNetConnect.isNetworkAvailable(PictureClearActivity.this)) { // 检查网络
									Intent intent = new Intent();
									String str =  URLTOServer.lookAndUnderstand;
									intent.setClass(PictureClearActivity.this,WXEntryActivity.class);
										// The shared link is the lookAndUnderstand URL with this
										// item's newsId appended as a query parameter.
										intent.putExtra("contentStr", str
												+ "?newsId=" + newsId);
									intent.putExtra("shareType", "tlrShare");
									intent.putExtra("shareToWhere", SHARE_TO_FRIENDS_CIRCLE);//判断是分享朋友圈，还是好友列表
									intent.putExtra("nickName", "【图了然】" + title);
									intent.putExtra("shareInfoPicture", true);
									// A null profile is sent as an empty string.
									if (content != null) {
										intent.putExtra("content", content);
									}else{
										intent.putExtra("content", "");
									}
									intent.putExtra("iconUrl", "");
									PictureClearActivity.this.startActivity(intent);
								} else {
									Toast.makeText(PictureClearActivity.this, "请检查网络！", Toast.LENGTH_SHORT).show();
								}
								break;
							case R.id.iv_friends_icon:
								if (CheckNetConnect.isNetworkAvailable(PictureClearActivity.this)) { // 检查网络
									Intent intent = new Intent();
									String str =  URLTOServer.lookAndUnderstand;
									intent.setClass(PictureClearActivity.this,WXEntryActivity.class);
										intent.putExtra("contentStr", str
												+ "?newsId=" + newsId);
									intent.putExtra("shareType", "tlrShare");
									intent.putExtra("shareToWhere", SHARE_TO_FRIENDS);//判断是分享朋友圈，还是好友列表
									intent.putExtra("nickName", "【图了然】" + title);
									intent.putExtra("shareInfoPicture", true);
									if (content != null) {
										intent.putExtra("content", content);
									}else{
										intent.putExtra("content", "");
									}
									intent.putExtra("iconUrl", "");
									PictureClearActivity.this.startActivity(intent);
								} else {
									Toast.makeText(PictureClearActivity.this, "请检查网络！", Toast.LENGTH_SHORT).show();
								}
								break;
							default:
								break;
							}
						}
					});

					// The popup is anchored to the bottom center of the root layout.
					menuWindow.showAtLocation(
							(View) PictureClearActivity.this.findViewById(R.id.rl_picture_clear),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(PictureClearActivity.this, "请确保网络连通性", Toast.LENGTH_SHORT).show();
				}

			
			
			}
		});
		
		
		
		
		
		mViewPager = (HackyViewPager) findViewById(R.id.view_pager);
		
		mViewPager.setPageTransformer(true, new ScalePagerTransformer());
		// Up to three pages on each side of the current one are kept alive, so getItem can run for
		// the last item before the user reaches it.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setPageMargin(5);
		
		
		
	
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				positionIndex=position;
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// Touches on the surrounding root layout are forwarded to the pager, so swipes there also
		// turn its pages.
		findViewById(R.id.rl_picture_clear).setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return mViewPager.dispatchTouchEvent(event);
			}
		});
		
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		TyjActivityManager.addActivity(PictureClearActivity.this, "PictureClearActivity");
		
		manager = getSupportFragmentManager();
		
		//清空集合
		if (pagerlist != null) {
			pagerlist.clear();
		}
		if (newlist != null) {
			newlist.clear();
		}
		
		currentPage = 1;
		plateId = getIntent().getStringExtra("plateId");
		sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
		userPhone = sharedata.getString("userPhone", null);
		password = sharedata.getString("password", null);
		
		// Without a plateId no request is made and the pager stays empty.
		if (plateId != null) {
			getDataFromServer();
		}
	}
	
	//创建进度条
		public void initProgressDialog() {
			// The dialog is built once and reused; each request shows it and each callback
			// dismisses it.
			if (loadbar == null) {
				loadbar = new Dialog(this, R.style.load_dialog);
				loadbar.setCanceledOnTouchOutside(false);
				View v = PictureClearActivity.this.getLayoutInflater()
						.inflate(R.layout.anim_load, null);
				loadbar.setContentView(v);
				loadbar.show();
			} else
				loadbar.show();
		}
	
	/**
	 * 从服务器上获取数据
	 */
	private void getDataFromServer() {
	
		//显示进度条
		initProgressDialog();
		
		// The page size is fixed at 10, and the page number comes from currentPage.
		OkHttpUtils.post().url(URLTOServer.getClearNews).addParams("page", String.valueOf(currentPage))
		.addParams("pageSize", "10").addParams("plateId", plateId).build()
		.execute(new StringCallback() {

			@Override
			public void onError(Call call, Exception e) {
				loadbar.dismiss();
				// A failed next-page request undoes the increment and clears requestedSize so
				// reaching the last item again retries it; e.g. page 3 fails, currentPage returns
				// to 2 and requestedSize to 0.
				if (currentPage > 1) {
					currentPage--;
					requestedSize = 0;
				}
				Toast.makeText(PictureClearActivity.this, serverOver, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response) {
				loadbar.dismiss();
				if (response != null) {
					try {

						JSONObject json = new JSONObject(response);
						String result = json.getString("state");
						if ("success".equals(result)) {
							Gson gson = new Gson();

							ArtInterviewBean entity = gson.fromJson(response,
									ArtInterviewBean.class);
							pageCount = entity.data.pageCount;// 加载总页数

							// Treating 0 as 1 lets an empty first page still pass the check below.
							if (pageCount == 0) { 
								pageCount = 1 ; 
							}
							
							// Only a page within pageCount is used; past it the "all loaded" toast
							// is shown.
							if (currentPage <= pageCount) {
								if (currentPage == 1) {
									if (pagerlist != null) {
										pagerlist.clear();
									}
									// The first page replaces the list with the response's own
									// list, and the adapter is created only when it holds items,
									// so an empty first page leaves the pager without one.
									pagerlist = entity.data.news;
									if (pagerlist != null && pagerlist.size() > 0) {
										// 设置显示图片的适配器
										adapter = new ViewPagerAdapter(manager, pagerlist);
										// 设置图片适配器
										mViewPager.setAdapter(adapter);
									}
								}

								if (currentPage > 1) {
									if (newlist != null) {
										newlist.clear();
									}
									newlist = entity.data.news;
									if (newlist != null && newlist.size() > 0) {
										// Appending to pagerlist grows the adapter's list as well,
										// because both refer to the same object;
										// notifyDataSetChanged makes getCount read the new size.
										pagerlist.addAll(newlist);
										adapter.notifyDataSetChanged();
									}
								}
							} else {
								Toast.makeText(PictureClearActivity.this, "数据已全部加载", Toast.LENGTH_SHORT)
										.show();
							}

						} else if ("error".equals(result)) {
							Toast.makeText(PictureClearActivity.this, serverError,
									Toast.LENGTH_SHORT).show();
						} else if ("noLogin".equals(result)) {
							// After a successful re-login, getDataFromServer repeats the request
							// for the same currentPage.
							reLogin();
						}

					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(PictureClearActivity.this, serverError, Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(PictureClearActivity.this, serverError, Toast.LENGTH_SHORT)
							.show();

				}

			}
		});
	}

	/**
	 * 自动重新登录
	 */
	protected void reLogin() {
		// Posts the phone and password saved in the "data" preferences; only a "success" state
		// leads to a new data request, and other states or JSON errors do nothing visible.
		OkHttpUtils.post().url(URLTOServer.reLoginUrl).addParams("phone", userPhone)
				.addParams("password", password).build().execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {
						// 登录失败
						Toast.makeText(PictureClearActivity.this, serverOver, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response) {
						if (response != null) {
							JSONObject json;
							try {
								json = new JSONObject(response);
								String state = json.getString("state");
								if (state.equals("success")) {
									// 登录成功，重新获取数据
									getDataFromServer();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

					}
				});

	}
	/**
	 * 数据适配器
	 */
	private class ViewPagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Set to the list passed by the activity, which is pagerlist itself.
		 */
		public ArrayList<ArtInterviewBean.Data.News> pageList = new ArrayList<ArtInterviewBean.Data.News>();

		public ViewPagerAdapter(FragmentManager fm,
				ArrayList<ArtInterviewBean.Data.News> pageList) {

			super(fm);
			this.pageList = pageList;
		}

		@Override
		public Fragment getItem(int position) {
			// 滑到最后一页时加载下一页数据
			if (pagerlist != null && pagerlist.size() != 1) {
				if (position == pagerlist.size() - 1 && pagerlist.size() != requestedSize) {
					if (currentPage + 1 <= pageCount) {
						requestedSize = pagerlist.size();
						currentPage++;
						getDataFromServer();
					}
				}
			}

			// Each fragment gets the whole list plus its index and picks its own item.
			return new TheNewsFragment(pageList, position);
		}

		@Override
		public int getCount() {
			return pageList.size();
		}
		
	}
	
	//退出该界面
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		//捕获返回键按下的事件  
		if( keyCode == KeyEvent.KEYCODE_BACK ) {  
		finish();  
		ret = false;  
		} else {  
		ret = super.onKeyDown(keyCode, event);  
		} return ret;  
	}
	
}
