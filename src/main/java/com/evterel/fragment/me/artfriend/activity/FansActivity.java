/*
 * Shows the signed-in user's fans as a paged list, ten per request, with pull-to-refresh and
 * load-more on scroll. initVariables reads stored credentials, initViews builds and wires the list
 * views, and loadData shows a progress dialog and sends the first request. getDataFromServer posts
 * currentPage, and processData either replaces the list for page 1 or appends later pages, using
 * pageCount to stop further loads. Failures swap in an exception layout whose retry button
 * rebuilds the list views and fetches page 1 again, while a "noLogin" state calls reLogin, which
 * repeats the fetch on success.
 */
package com.evterel.fragment.me.artfriend.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.evterel.activity.BaseActivity;
import com.evterel.fragment.artcircle.activity.PersonActivity;
import com.evterel.fragment.artcircle.utils.CheckNetConnect;
import com.evterel.fragment.artcircle.adapter.PersonFansAdapter;
import com.evterel.fragment.me.artfriend.bean.FansBean;
import com.evterel.utils.ACache;
import com.evterel.utils.ImageLoaderUtils;
import com.evterel.utils.NoDoubleClickListener;
import com.evterel.utils.StaticData;
import com.evterel.utils.URLTOServer;
import com.evterel.utils.refresh.LoadMoreListView;
import com.evterel.utils.refresh.RefreshAndLoadMoreView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class FansActivity extends BaseActivity {
	private static final String TAG = "FansActivity";
	private LoadMoreListView listview_fans;
	private RefreshAndLoadMoreView lv_concern;
	private FansBean fansBean;
	/**
	 * Total pages reported by the server, forced to at least 1; load-more advances only while
	 * currentPage is below it.
	 */
	private int pageCount;
	/**
	 * Backing list for the adapter: page 1 replaces it and later pages are appended, and item
	 * clicks index into it by position.
	 */
	private ArrayList<FansBean.Data.Fans> listFans;
	private DisplayImageOptions displayImageOptions;
	private PersonFansAdapter adapter;
	private String iUserId = null;
	/**
	 * 1-based page sent with each request; reset to 1 on refresh and retry, raised before a
	 * load-more fetch and lowered again if there is no network.
	 */
	private int currentPage = 1;
	private String userPhone;
	private String password;
	private String userId;
	/**
	 * Passed to setContentView whenever the list views are rebuilt, including on retry from the
	 * exception page.
	 */
	private int pageLayout = R.layout.act_my_fans;
	private ACache mAcache;
	private Dialog loadbar;

	/**
	 * Starts with an empty list so listFans is not null before the first response.
	 */
	public FansActivity() {
		listFans = new ArrayList<FansBean.Data.Fans>();
	}

	@Override
	protected void initVariables() {
		mAcache = ACache.get(this);
		// 界面显示加载
		ImageLoaderUtils.initBigImageLoader(this);
		// 默认头像配置
		displayImageOptions = ImageLoaderUtils.getDisplayOptions();
		// 获取SP中的数据
		SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
		// Missing keys give null, which the login checks in initView and reLogin test for.
		userPhone = sharedata.getString("userPhone", null);
		password = sharedata.getString("password", null);
		userId = sharedata.getString("userId", null);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		// 页面初始化
		initView();
	}

	/**
	 * Sets the content view and looks up every view again, so it can run again after the exception
	 * layout has replaced the list; it also links the refresh container and the list to each
	 * other.
	 */
	public void initView() {
		setContentView(pageLayout);
		ImageView iv_fans_back = (ImageView) findViewById(R.id.iv_fans_back);
		iv_fans_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		lv_concern = (RefreshAndLoadMoreView) findViewById(R.id.lv_concern);
		listview_fans = (LoadMoreListView) findViewById(R.id.listview_fans);
		lv_concern.setLoadMoreListView(listview_fans);
		listview_fans.setRefreshAndLoadMoreView(lv_concern);
		listview_fans.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked position maps directly into listFans, and that fan's userId goes to
				// PersonActivity as the extra "id".
				iUserId = listFans.get(position).userId;
				Intent intent = new Intent();
				intent.putExtra("id", iUserId);
				intent.setClass(FansActivity.this, PersonActivity.class);
				startActivity(intent);
			}
		});

		/*** 登录初始化 ***/
		if (userPhone == null && password == null) {
			Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
		}

		/*** 下拉刷新监听器 ***/
		lv_concern.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// 刷新
				lv_concern.postDelayed(new Runnable() {
					@Override
					public void run() {
						currentPage = 1;
						if (CheckNetConnect
								.isNetworkAvailable(FansActivity.this)) {
							/***** 设置滚动到最上面的时候，加载下一页会检测滚动事件 ******/
							listview_fans.setHaveMoreData(true);
							getDataFromServer();
						} else {
							Toast.makeText(FansActivity.this, "请检查网络！",
									Toast.LENGTH_SHORT).show();
							lv_concern.setRefreshing(false);
							listview_fans.onLoadComplete();
						}
					}
				}, 1000);
			}
		});

		/*** 加载更多监听器 ***/
		listview_fans.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				// Load-more goes ahead only when an adapter is set and the last item's row is
				// visible with its bottom inside the list, e.g. with 10 items the last visible
				// position must be 9.
				boolean toLoadMoreData = false;
				if (adapter != null && listview_fans.getAdapter() != null) {
					if (listview_fans.getLastVisiblePosition() == listview_fans
							.getAdapter().getCount() - 1
							&& listview_fans.getChildAt(
									listview_fans.getChildCount() - 1)
									.getBottom() <= listview_fans.getHeight()) {
						toLoadMoreData = true;
					}
				}
				if (toLoadMoreData) {
					// E.g. with pageCount 3, pages 2 and 3 are fetched; once currentPage is 3, the
					// else branch marks that there is no more data.
					if (currentPage < pageCount) {
						lv_concern.postDelayed(new Runnable() {
							@Override
							public void run() {
								currentPage = currentPage + 1;
								if (CheckNetConnect
										.isNetworkAvailable(FansActivity.this)) {
									getDataFromServer();
								} else {
									// Undoes the increment so the next attempt asks for the same
									// page.
									currentPage = currentPage - 1;
									Toast.makeText(FansActivity.this, "请检查网络！",
											Toast.LENGTH_SHORT).show();
									lv_concern.setRefreshing(false);
									listview_fans.onLoadComplete();
								}
							}
						}, 1000);
					} else {
						listview_fans.setHaveMoreData(false);
						lv_concern.setRefreshing(false);
						listview_fans.onLoadComplete();
					}
				}
			}
		});
	}

	@Override
	protected void loadData() {
		// 数据加载
		// 进度条初始化
		initProgressDialog();
		// 数据初始化
		getDataFromServer();
	}

	// 弹出进度条dialog
	public void initProgressDialog() {
		// Creates one dialog on the first call; later calls only show it again.
		if (loadbar == null) {
			loadbar = new Dialog(this, R.style.load_dialog);
			loadbar.setCanceledOnTouchOutside(false);
			View v = getLayoutInflater().inflate(R.layout.anim_load, null);
			loadbar.setContentView(v);
			loadbar.show();
		} else {
			loadbar.show();
		}
	}

	/**
	 * Posts the page number and a fixed page size of 10 to the fans endpoint; each callback path
	 * stops the refresh spinner and the load-more footer.
	 */
	private void getDataFromServer() {
		OkHttpUtils.post().url(URLTOServer.myFans)
				.addParams("page", String.valueOf(currentPage))
				.addParams("pageSize", "10").build().execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {
						Log.d(TAG, "onError: " + e.getMessage());
						// The exception layout replaces the list, and click() must run after this
						// so its findViewById calls find the retry and back views.
						setContentView(StaticData.exceptionPage);
						// 重新加载
						click();
						lv_concern.setRefreshing(false);
						listview_fans.onLoadComplete();
						Toast.makeText(FansActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
						loadbar.dismiss();
					}

					@Override
					public void onResponse(String response) {
						Log.d(TAG, "response: " + response);
						if (response == null) {
							setContentView(StaticData.exceptionPage);
							// 重新加载
							click();
							lv_concern.setRefreshing(false);
							listview_fans.onLoadComplete();
							Toast.makeText(FansActivity.this, "服务器返回为空！", Toast.LENGTH_SHORT).show();
						} else {
							// 数据处理
							processData(response);
							loadbar.dismiss();
							lv_concern.setRefreshing(false);
							listview_fans.onLoadComplete();
						}
					}
				});
	}
	
	private void processData(String response) {
		Log.d(TAG, "processData: " + response);
		try {
			Gson gson = new Gson();
			// A parse failure, or a response without a state (state.equals then throws), falls
			// into the catch below and shows the exception page.
			fansBean = gson.fromJson(response, FansBean.class);
			String state = fansBean.state;
			if (state.equals("success")) {
				// 成功获取数据
				mAcache.remove("FansAcitvity");
				mAcache.put("FansAcitvity", response);
				pageCount = fansBean.data.pageCount;
				// A pageCount of 0 (no fans) is treated as one page, so page 1 still renders and
				// load-more stops.
				if (pageCount == 0) {
					pageCount = 1;
				}
				// 加载到最底页如果还点击加载更多时不会再加载
				if (currentPage <= pageCount) {
					// 加载第一页
					if (currentPage == 1) {
						// Page 1 replaces the list reference, so the adapter created below wraps
						// the new list.
						listFans = (ArrayList<FansBean.Data.Fans>) fansBean.data.focus;
						if (pageCount == 1) {
							listview_fans.setHaveMoreData(false);
							lv_concern.setRefreshing(false);
							listview_fans.onLoadComplete();
						}
						if (listFans != null) {
							if (listFans.size() > 0) {
								/** 初始化ListView数据 **/
								adapter = new PersonFansAdapter(listFans, this);
								if (adapter != null) {
									listview_fans.setAdapter(adapter);
								}
							} else {
								// An empty or missing first page clears the adapter and sets the
								// footer tip text instead.
								listview_fans.setAdapter(null);
								listview_fans.getTipContext().setText("暂无更多数据");
							}
						} else {
							listview_fans.setAdapter(null);
							listview_fans.getTipContext().setText("暂无更多数据");
						}
					} else {
						ArrayList<FansBean.Data.Fans> morelist = (ArrayList<FansBean.Data.Fans>) fansBean.data.focus;
						if (listFans != null && morelist != null) {
							if (morelist.size() == 0) {
								Toast.makeText(FansActivity.this, "数据已全部加载",
										Toast.LENGTH_SHORT).show();
							} else {
								// 将当前页的数据补充到原来的关注集合中
								listFans.addAll(morelist);
								adapter.notifyDataSetChanged();
							}
						}
					}
				}
			} else if (state.equals("error")) {
				// 获取数据失败
				setContentView(StaticData.exceptionPage);
				// 重新加载
				click();
				lv_concern.setRefreshing(false);
				listview_fans.onLoadComplete();
				String message = fansBean.message;
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			} else if (state.equals("noLogin")) {
				// 没登录
				reLogin();
			}
		} catch (Exception e) {
			setContentView(StaticData.exceptionPage);
			// 重新加载
			click();
			lv_concern.setRefreshing(false);
			listview_fans.onLoadComplete();
			e.printStackTrace();
			Toast.makeText(FansActivity.this, "服务不可用！", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Posts the stored phone and password; only a "success" state repeats the fans request, and
	 * other states are ignored while JSON errors are only printed. If either credential is
	 * missing, it shows a prompt and sends nothing.
	 */
	protected void reLogin() {
		if (userPhone == null || password == null) {
			Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
			return;
		}
		OkHttpUtils.post().url(URLTOServer.reLoginUrl)
				.addParams("phone", userPhone).addParams("password", password)
				.build().execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {
						setContentView(StaticData.exceptionPage);
						// 重新加载
						click();
						lv_concern.setRefreshing(false);
						listview_fans.onLoadComplete();
						Toast.makeText(FansActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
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
	 * Looks up the retry and back views in the current content view, so it has to run after
	 * setContentView(StaticData.exceptionPage).
	 */
	public void click() {
		RelativeLayout exceptionPage = (RelativeLayout) findViewById(R.id.loading_again);
		exceptionPage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 防连续点击
				if (!NoDoubleClickListener.isFastClick()) {
					currentPage = 1;
					initView();
					getDataFromServer();
				}
			}
		});
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
