/*
 * Shows a paged, pull-to-refresh list of goods fetched from the manaGoods endpoint, and opens a
 * preview screen when a row is tapped. onCreateView inflates the layout once and calls loadData;
 * loadData and onResume each run initData (view lookup and listeners) and then getDataFromServer.
 * processData reads the server's state field. Page 1 replaces the goods list, and later pages are
 * appended to it. The states noLogin and noSeller first restore a session through reLogin or
 * getSellerFromManaGoods, and then fetch the page again. Failures replace the activity content
 * with the exception layout, and click() then wires its retry and back buttons.
 */
package com.evterel.fragment.shoppingmall.management.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.google.gson.Gson;
import com.evterel.fragment.artcircle.utils.CheckNetConnect;
import com.evterel.fragment.shoppingmall.activity.PreviewActivity;
import com.evterel.fragment.shoppingmall.management.activity.CollectionManagement;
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

/**
 * 我的藏品：下架
 */
public class OffShlvesFragment extends BaseFragment {

	private static final String TAG = "OffShlvesFragment";
	private View view;
	private LayoutInflater inflater;
	private ViewGroup container;
	private Bundle savedInstanceState;
	private RefreshAndLoadMoreView mSwipeRefreshLayout;
	private LoadMoreListView lv_art_information;
	/**
	 * 1-based page number sent as "page". A refresh resets it to 1 and load-more increments it
	 * before the request, so processData can use it to choose between replacing and appending.
	 */
	private int pageIndex = 1; // 当前页
	/**
	 * Taken from the last successful response and forced to at least 1. Load-more only advances
	 * while pageIndex is below it.
	 */
	private int pageCount; // 总页数
	private int pageSize = 20; // 每页20条
	private int pageLayout = R.layout.fragment_shopping_shelves;
	/**
	 * Backs both the adapter and the item-click lookup. It is replaced on page 1 and extended on
	 * later pages.
	 */
	private ArrayList<ShelvesBean.Data.Goods> goods;
	private ShelvesAdapter shelvesAdapter;
	private SharedPreferences shareData;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		this.inflater = inflater;
		this.container = container;
		this.savedInstanceState = savedInstanceState;
		// The view is kept across onCreateView calls, so the layout is inflated once. isPrepared
		// is set before loadData so that the readiness check can pass.
		if (view == null) {
			view = inflater.inflate(pageLayout, container, false);
			isPrepared = true;
			loadData();
		}

		return view;
	}

	@Override
	protected void loadData() {
		// Both flags must hold. The view must exist and the fragment must be marked visible before
		// the list is wired and fetched.
		if (isPrepared && isVisible) {
			initData();
			getDataFromServer();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume. It wires the list again and reloads the page at the current
		// pageIndex without resetting it.
		initData();
		getDataFromServer();
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		// May run many times. Each call looks the same views up again in the cached root view and
		// sets their listeners anew.
		mSwipeRefreshLayout = (RefreshAndLoadMoreView) view
				.findViewById(R.id.mSwipeRefreshLayout);
		lv_art_information = (LoadMoreListView) view
				.findViewById(R.id.lv_art_information);
		mSwipeRefreshLayout.setLoadMoreListView(lv_art_information);
		lv_art_information.setRefreshAndLoadMoreView(mSwipeRefreshLayout);
		lv_art_information
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView,
											View view, int position, long l) {
						// The row position indexes goods directly, so rows map one-to-one onto
						// goods entries.
						String goodsId = goods.get(position).getGoodsId();
						Intent intent = new Intent();
						intent.putExtra("addoredit", "xia");
						intent.putExtra("goodsId", goodsId);
						intent.setClass(getActivity(), PreviewActivity.class);
						startActivity(intent);
					}

				});
		// 下拉刷新
		mSwipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Waits 1000 ms, then resets to page 1, so the response takes the replace
						// branch in processData.
						mSwipeRefreshLayout.postDelayed(new Runnable() {
							@Override
							public void run() {
								pageIndex = 1;
								if (CheckNetConnect
										.isNetworkAvailable(getActivity())) {
									getDataFromServer();
								} else {
									Toast.makeText(getActivity(), "请检查网络！",
											Toast.LENGTH_SHORT).show();
									// When offline, the whole activity content becomes the
									// exception layout. click() must follow so its buttons work,
									// and both indicators are stopped so neither keeps spinning.
									getActivity().setContentView(
											StaticData.exceptionPage);
									click();
									mSwipeRefreshLayout.setRefreshing(false);
									lv_art_information.onLoadComplete();
								}
							}
						}, 1000);
					}
				});
		// 使listView可以加载更多数据
		lv_art_information
				.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
					@Override
					public void onLoadMore() {
						// Fires only when an adapter exists and the last row is fully on screen.
						// For example, with 20 rows, the last visible position must be 19 and that
						// row's bottom must be no lower than the list height.
						if (shelvesAdapter != null
								&& lv_art_information.getAdapter() != null
								&& lv_art_information.getLastVisiblePosition() == (lv_art_information
										.getAdapter().getCount() - 1)
								&& lv_art_information.getChildAt(lv_art_information
										.getChildCount() - 1).getBottom() <= lv_art_information
										.getHeight()) {
							// 还有下一页时加载
							if (pageIndex < pageCount) {
								lv_art_information.postDelayed(new Runnable() {
									@Override
									public void run() {
										pageIndex += 1;
										if (CheckNetConnect
												.isNetworkAvailable(getActivity())) {
											getDataFromServer();
										} else {
											Toast.makeText(getActivity(),
													"请检查网络！", Toast.LENGTH_SHORT)
													.show();
											getActivity()
													.setContentView(
															StaticData.exceptionPage);
											click();
											mSwipeRefreshLayout
													.setRefreshing(false);
											lv_art_information
													.onLoadComplete();
										}
									}
								}, 1000);
							} else { // 没有更多数据
								lv_art_information.setHaveMoreData(false);
								mSwipeRefreshLayout.setRefreshing(false);
								lv_art_information.onLoadComplete();
							}
						}
					}
				});
	}

	/**
	 * 使用okhttp请求服务器获取数据
	 */

	private void getDataFromServer() {
		// Turns load-more back on before each request. processData turns it off again when only
		// one page exists.
		lv_art_information.setHaveMoreData(true);
		String url = URLTOServer.manaGoods;
		// Posts the page number, the page size of 20 and a fixed state of "4".
		OkHttpUtils.post().url(url)
				.addParams("page", String.valueOf(pageIndex))
				.addParams("pageSize", String.valueOf(pageSize))
				.addParams("state", "4").build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				Log.d(TAG, "onError: " + e.getMessage());
				showLoadError();
			}

			@Override
			public void onResponse(String response) {
				Log.d(TAG, "onResponse: " + response);
				// The callback can arrive after the fragment has left its activity. In that case
				// there is no activity to update, so the result is dropped.
				if (getActivity() == null) {
					return;
				}
				// A null body is treated as a server failure, and the exception page is shown.
				if (response != null) {
					processData(response);
					mSwipeRefreshLayout.setRefreshing(false);
					lv_art_information.onLoadComplete();
				} else {
					getActivity().setContentView(
							StaticData.exceptionPage);
					click();
					mSwipeRefreshLayout.setRefreshing(false);
					lv_art_information.onLoadComplete();
					Toast.makeText(getActivity(), "服务器异常！",
							Toast.LENGTH_SHORT).show();

				}
			}

		});
	}

	/**
	 * 处理获取的json数据
	 *
	 * @param json
	 */
	private void processData(String json) {
		try {
			Gson gson = new Gson();
			// Malformed JSON, a missing state or missing data all throw here. Each of these lands
			// in the catch block, which shows the exception page.
			ShelvesBean shelvesBean = gson.fromJson(json,
					ShelvesBean.class);
			String state = shelvesBean.state;
			if (state.equals("success")) {
				pageCount = shelvesBean.data.pageCount;
				// An empty result reports 0 pages. Clamping it to 1 keeps page 1 on the replace
				// path and stops load-more.
				if (pageCount == 0) {
					pageCount = 1;
				}
				// If the list shrank, for example pageIndex 3 with pageCount 2, pageIndex is
				// pulled back to 2 and this response is not shown.
				if (pageIndex > pageCount) {
					if (pageCount == 0) {
						pageIndex = 1;
						lv_art_information.setAdapter(null);
					} else {
						pageIndex = pageCount;
					}
				} else if (pageIndex == 1) {
					// The old list is emptied before the reference moves to the new page's list.
					if (goods != null) {
						goods.clear();
					}
					goods = shelvesBean.data.goods;
					// A single page means there is nothing more to load, so load-more and both
					// indicators are stopped.
					if (pageCount == 1) {
						lv_art_information.setHaveMoreData(false);
						mSwipeRefreshLayout.setRefreshing(false);
						lv_art_information.onLoadComplete();
					}
					if (goods != null) {
						// A non-empty page gets a fresh adapter. An empty or null page removes the
						// adapter and shows the no-more-data tip instead.
						if (goods.size() > 0) {
							shelvesAdapter = new ShelvesAdapter(getActivity(),
									goods);
							lv_art_information.setAdapter(shelvesAdapter);
						} else {
							lv_art_information.setAdapter(null);
							lv_art_information.getTipContext().setText("暂无更多数据");
						}
					} else {
						lv_art_information.setAdapter(null);
						lv_art_information.getTipContext().setText("暂无更多数据");
					}
				} else {
					// Appends to the same list the adapter wraps, so notifyDataSetChanged is
					// enough. This depends on page 1 having already set goods and shelvesAdapter.
					ArrayList<ShelvesBean.Data.Goods> goodsNew = shelvesBean.data.goods;
					goods.addAll(goodsNew);
					shelvesAdapter.notifyDataSetChanged();
				}
			} else if (state.equals("error")) {
				// "error" shows the exception page and a toast. "Illegal" shows the exception page
				// without a toast.
				getActivity().setContentView(
						StaticData.exceptionPage);
				click();
				mSwipeRefreshLayout.setRefreshing(false);
				lv_art_information.onLoadComplete();
				Toast.makeText(getActivity(), "服务器异常", Toast.LENGTH_SHORT).show();
			} else if (state.equals("noLogin")) { // session过期
				// After a successful re-login, the same pageIndex is fetched again.
				reLogin();
			} else if (state.equals("noSeller")) { // 无卖家会话
				getSellerFromManaGoods();
			} else if (state.equals("Illegal")) {
				getActivity().setContentView(
						StaticData.exceptionPage);
				click();
				mSwipeRefreshLayout.setRefreshing(false);
				lv_art_information.onLoadComplete();
			}

		} catch (Exception e) {
			e.printStackTrace();
			getActivity().setContentView(
					StaticData.exceptionPage);
			click();
			mSwipeRefreshLayout.setRefreshing(false);
			lv_art_information.onLoadComplete();
		}

	}

	/**
	 * 当状态为noLogin时，自动进行登录
	 */
	protected void reLogin() {
		// Reads the saved phone and password from the "data" preferences. On success it fetches
		// again; any other state, a parse failure or a network error shows the exception page.
		shareData = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
		String userPhone = shareData.getString("userPhone", null);
		String password = shareData.getString("password", null);
		String url = URLTOServer.reLoginUrl;
		OkHttpUtils.post().url(url)
				.addParams("phone", String.valueOf(userPhone))
				.addParams("password", String.valueOf(password))
				.build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				Log.e(TAG, "onError: " + e.getMessage());
				showLoadError();
			}

			@Override
			public void onResponse(String json) {
				try {
					JSONObject jsonObject = new JSONObject(json);
					String state = jsonObject.getString("state");
					if (state.equals("success")) {
						getDataFromServer();
					} else {
						showLoadError();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showLoadError();
				}
			}
		});
	}
	/**
	 * 状态为noSeller时，自动获取卖家会话
	 */
	public void getSellerFromManaGoods() {
		// Posts to sellerSession with no parameters. Only a success state triggers the fetch
		// again, and a JSON failure shows the exception page.
		String sellerSession = URLTOServer.sellerSession;
		OkHttpUtils.post().url(sellerSession).build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						Log.e("OffShlvesFragment", "onError: " + e.getMessage());
						showLoadError();
					}
					@Override
					public void onResponse(String s) {
						Log.d("OffShlvesFragment", "onResponse:" + s);
						if (s != null) {
							try {
								JSONObject jsonObject = new JSONObject(s);
								String state = jsonObject.getString("state");
								if (state.equals("success")) {
									getDataFromServer();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								showLoadError();
							}
						}
					}
				});
	}

	private void showLoadError() {
		// This is a shared failure path for every callback, so it first returns if the fragment is
		// no longer attached.
		if (getActivity() == null) {
			return;
		}
		getActivity().setContentView(StaticData.exceptionPage);
		click();
		mSwipeRefreshLayout.setRefreshing(false);
		lv_art_information.onLoadComplete();
	}
	/**
	 * 异常时处理
	 *
	 */
	public void click() {
		// Looks up loading_again and back in the activity's current content, so this must run
		// after setContentView(exceptionPage).
		RelativeLayout exceptionPage = (RelativeLayout) getActivity()
				.findViewById(R.id.loading_again);
		exceptionPage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Repeated fast taps are ignored. A retry restarts CollectionManagement with type
				// "2" and finishes this activity with no animation.
				if (!NoDoubleClickListener.isFastClick()) {
					Intent intent = new Intent(getActivity(),
							CollectionManagement.class);
					intent.putExtra("type", "2");
					startActivity(intent);
					getActivity().finish();
					getActivity().overridePendingTransition(0, 0);

				}
			}
		});
		ImageView back = (ImageView) getActivity().findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getActivity().finish();
			}
		});

	}
}
