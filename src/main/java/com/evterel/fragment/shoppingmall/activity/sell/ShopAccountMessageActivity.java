/*
 * Shows the seller's account messages as a paged list that loads 20 entries per request, reloads
 * from page 1 on pull-down and fetches the next page when the list is scrolled to its last row.
 * Every load goes through getDataFromServer, whose reply state leads to re-login or seller-session
 * recovery (each retrying the same page on success), to parsing and display, or to failure
 * handling. currentPage, messList and newMessList are shared by these paths and by the adapter.
 */
package com.evterel.fragment.shoppingmall.activity.sell;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.evterel.activity.BaseActivity;
import com.evterel.fragment.shoppingmall.activity.sell.JsonParseShopMessage.JsonParseShopMessage;
import com.evterel.fragment.shoppingmall.activity.sell.adapter.ShopAccountMessageAdapter;
import com.evterel.fragment.shoppingmall.activity.sell.bean.ShopAccountMessBean;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopAccountMessageActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener {
	private static String TAG = "卖家账户消息";
	private ShopAccountMessageAdapter adapter;
	private ListView lv_listview;
	private SwipeRefreshLayout mSwipeRefreshLayout;

	/**
	 * One-based page number sent with each request; it is raised before a load-more request and
	 * lowered again when that request fails.
	 */
	private int currentPage = 1;
	/**
	 * Holds only the page parsed last; updateUi checks its size to decide whether a later page
	 * changed anything.
	 */
	ArrayList<ShopAccountMessBean> newMessList =new ArrayList<ShopAccountMessBean>();

	/**
	 * Accumulates every loaded page and is the list given to the adapter, so appending to this
	 * same instance is what notifyDataSetChanged shows.
	 */
	private ArrayList<ShopAccountMessBean> messList = new ArrayList<ShopAccountMessBean>();

	private String userPhone;
	private String password;

	@Override
	protected void initVariables() {
		// Stored login credentials, null when absent, used only by reLogin to restore the session.
		SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
		userPhone = sharedata.getString("userPhone", null);
		password = sharedata.getString("password", null);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.act_shop_account_message);
		ImageView iv_back = (ImageView) findViewById(R.id.back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lv_listview = (ListView) findViewById(R.id.lv_listview);
		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.mSwipeRefreshLayout);
		mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor("#e60000"));
		mSwipeRefreshLayout.setOnRefreshListener(this);
		// Installs the scroll listener that triggers loading the next page.
		initRefresh();
	}

	@Override
	protected void loadData() {
		getDataFromServer();

	}

	/**
	 * 请求数据
	 */
	private void getDataFromServer() {
		//网络请求
		OkHttpUtils.post().url(URLTOServer.appQueryAcctMess)
				.addParams("page", String.valueOf(currentPage))
				.addParams("pageSize", "20").build()
				.execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {
						// Undo the page increment so the next scroll asks for the same page again,
						// e.g. a failed page 3 sets currentPage back to 2; page 1 is never
						// lowered.
						if (currentPage > 1) {
							currentPage--;
						}
						mSwipeRefreshLayout.setRefreshing(false);
						Toast.makeText(ShopAccountMessageActivity.this,
								R.string.net_error, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response) {
						Log.d(TAG,"onResponse:zhanghu "+response);
						if (response != null) {
							try {
								JSONObject obj = new JSONObject(response);
								String state = obj.getString("state");
								// Both recovery paths call getDataFromServer again with the
								// unchanged currentPage once they report success.
								if (state.equals("noLogin")) {
									reLogin();
								}else if(state.equals("noSeller")){
									getSellerInfoByWeb();
								}else if (state.equals("success")) {
									JsonParseShopAccountMess(response);
									mSwipeRefreshLayout.setRefreshing(false);
								} else {
									onLoadFailed();
								}
							} catch (JSONException e) {e.printStackTrace(); onLoadFailed(); }
						}
					}
				});

	}

	/**
	 * Shared failure path for unknown states and unparsable replies, with the same page rollback
	 * as the network error callback.
	 */
	private void onLoadFailed() {
		if (currentPage > 1) {
			currentPage--;
		}
		mSwipeRefreshLayout.setRefreshing(false);
		Toast.makeText(ShopAccountMessageActivity.this,
				R.string.net_error, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 卖家再次会话
	 */
	public void getSellerInfoByWeb(){
		// Asks the server to re-establish the seller session; only a success state repeats the
		// message request, and other outcomes are ignored.
		OkHttpUtils.post().url(URLTOServer.sellerSession).build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
			}

			@Override
			public void onResponse(String response) {
				Log.d(TAG,"onResponse:"+response);
				if(response!=null){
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
			}
		});
	}

	/**
	 * 解析json
	 * @param response
	 */
	private void JsonParseShopAccountMess(String response) {
		if (newMessList != null) {
			newMessList.clear();
		}
		// A first-page load replaces the list instead of appending to it.
		if (currentPage == 1 && messList != null) {
			messList.clear();
		}
		newMessList = JsonParseShopMessage.parseShopMessages(response);
		// A null parse result adds nothing but still reaches updateUi.
		if (newMessList != null)
			for (ShopAccountMessBean sm : newMessList) {
				messList.add(sm);
			}
		updateUi();
	}

	/**
	 * 显示数据
	 */
	private void updateUi() {
		// Page 1 always binds a fresh adapter over messList; a later page only refreshes the
		// existing adapter when it returned items, e.g. an empty page 4 leaves the list unchanged.
		if (currentPage == 1) {
			adapter = new ShopAccountMessageAdapter(this, messList);
			lv_listview.setAdapter(adapter);

		} else if (currentPage > 1 && newMessList != null && newMessList.size()!=0) {
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// After a one-second delay, both lists are emptied and the adapter notified so the old
		// rows disappear before page 1 is requested again.
		mSwipeRefreshLayout.postDelayed(new Runnable() {
			public void run() {
				if (newMessList != null) {
					newMessList.clear();
				}
				if (messList != null) {
					messList.clear();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				currentPage = 1;
				getDataFromServer();
	
			}
		}, 1000);
	}

	/**
	 * 上拉加载更多
	 */
	private void initRefresh() {
		lv_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				// 当不滚动时
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// 判断是否滚动到底部
					if (!mSwipeRefreshLayout.isRefreshing() && view.getLastVisiblePosition() == view.getCount() - 1) {
						// Showing the spinner first makes isRefreshing true, which blocks further
						// triggers until a reply or failure clears it.
						mSwipeRefreshLayout.setRefreshing(true);
						mSwipeRefreshLayout.postDelayed(new Runnable() {
							public void run() {
								currentPage++;
								getDataFromServer();
							}
						}, 1000);

					}
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * 重新登陆
	 */
	protected void reLogin() {
		// Logs in again with the stored phone and password; success repeats the current page
		// request, a network error goes through onLoadFailed.
		OkHttpUtils.post().url(URLTOServer.reLoginUrl)
				.addParams("phone", userPhone)
				.addParams("password", password).build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {

						onLoadFailed();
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
}
