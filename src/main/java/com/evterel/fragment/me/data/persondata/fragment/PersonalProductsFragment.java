/*
 * Shows one user's works as a paged list that supports pull-to-refresh and loading more at the
 * bottom. initView reads the stored login data, resets the paging state and requests page 1. The
 * refresh listener starts again from page 1, and the load-more listener moves currentPage forward
 * while it is below pageCount. getDataFromServer posts the request for a page; parseData replaces
 * the list for page 1 and appends to it for later pages. A "noLogin" reply calls reLogin, which
 * repeats the request once the login succeeds, and all these callbacks share currentPage,
 * pageCount and the two lists.
 */
package com.evterel.fragment.me.data.persondata.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.evterel.fragment.find.fragment.BaseDiscoverFragment;
import com.evterel.fragment.me.data.persondata.PeopleInstruction;
import com.evterel.utils.ACache;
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
 * @Description 本人作品
 */
public class PersonalProductsFragment extends BaseDiscoverFragment {
	private LoadMoreListView lv_listview;
	// 下拉刷新
	private RefreshAndLoadMoreView mSwipeRefreshLayout;
	/**
	 * 1-based page number sent as "page". Load-more raises it before its request, and the failure
	 * paths lower it again so the same page is asked for next time.
	 */
	private int currentPage = 1;
	/**
	 * Total page count from the last parsed reply; load-more only sends a request while
	 * currentPage is below it.
	 */
	private int pageCount;// 总页数

	// 用于保存数据
	private ArrayList<PersonalProductsEntity.Data.Work> worksList = new ArrayList<PersonalProductsEntity.Data.Work>();
	private String serverError = "服务器异常";
	private String serverOver = "网络异常";
	private String userId;
	private SharedPreferences sharedata;
	// 短期内分页保存数据
	private ArrayList<PersonalProductsEntity.Data.Work> newWorksList = new ArrayList<PersonalProductsEntity.Data.Work>();
	private PersonalProductAdapter adapter;
	private ACache mAcache;
	private String localuserId;
	private String password;
	private String userPhone;

	@Override
	public View initView() {
		// 本人作品
		View view = View.inflate(mActivity,
				R.layout.fragment_me_personalproducts, null);
		lv_listview = (LoadMoreListView) view.findViewById(R.id.lv_listview);
		mSwipeRefreshLayout = (RefreshAndLoadMoreView) view
				.findViewById(R.id.mSwipeRefreshLayout);
		// Links the refresh layout and the list in both directions so each can end the other's
		// loading state.
		mSwipeRefreshLayout.setLoadMoreListView(lv_listview);
		lv_listview.setRefreshAndLoadMoreView(mSwipeRefreshLayout);
		getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
		sharedata = getActivity().getSharedPreferences("data",
				Context.MODE_PRIVATE);
		// Stored phone and password are read here only so reLogin can send them.
		userPhone = sharedata.getString("userPhone", null);
		password = sharedata.getString("password", null);
		localuserId = sharedata.getString("userId", null);
		// The works requested belong to PeopleInstruction.userId, not to the stored localuserId.
		userId = PeopleInstruction.userId;
		// Fields live as long as the fragment object, so a repeated initView on the same instance
		// must clear the lists and go back to page 1 before requesting.
		if (worksList != null) {
			worksList.clear();
		}
		if (currentPage != 1) {
			currentPage = 1;
		}
		if (newWorksList != null) {
			newWorksList.clear();
		}
		getDataFromServer();
		mSwipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Waits 1000 ms before reloading. setHaveMoreData(true) turns paging back
						// on after an earlier last page switched it off.
						mSwipeRefreshLayout.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (newWorksList != null) {
									newWorksList.clear(); // 清空分页缓存数据
								}
								lv_listview.setHaveMoreData(true);

								currentPage = 1;
								getDataFromServer();
							}
						}, 1000);
					}
				});
		lv_listview.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// 判断是否滚动到底部
				if (lv_listview.getAdapter() != null) {
					// Loads more only when the last adapter item is visible and the bottom of the
					// last child view lies within the list's height, that is, when the list is
					// scrolled fully to the end.
					if (lv_listview.getAdapter().getCount() > 0
							&& lv_listview.getLastVisiblePosition() == lv_listview
									.getAdapter().getCount() - 1
							&& lv_listview.getChildAt(
									lv_listview.getChildCount() - 1).getBottom() <= lv_listview
									.getHeight()) {
						// Example: with pageCount 3 and currentPage 2, page 3 is requested after
						// 1000 ms; once currentPage is 3, paging is switched off instead.
						if (currentPage < pageCount) {
							mSwipeRefreshLayout.postDelayed(new Runnable() {
								public void run() {
									currentPage = currentPage + 1;
									getDataFromServer();
								}
							}, 1000);
						} else {
							lv_listview.setHaveMoreData(false);
							mSwipeRefreshLayout.setRefreshing(false);
							lv_listview.onLoadComplete();
						}
					}
				}
			}
		});

		return view;
	}

	/**
	 * 获取数据
	 */
	private void getDataFromServer() {
		// Pages hold 11 items. page and userId are read from the fields when this runs, so callers
		// must set currentPage first.
		OkHttpUtils.post().url(URLTOServer.GetPersonalProducts)
				.addParams("page", String.valueOf(currentPage))
				.addParams("pageSize", "11").addParams("userId", userId).build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						Toast.makeText(getActivity(), serverOver,
								Toast.LENGTH_SHORT).show();
						// Undoes the load-more increment so the failed page can be retried; page 1
						// is never lowered.
						if (currentPage > 1) {
							currentPage--;
						}
						mSwipeRefreshLayout.setRefreshing(false);// 隐藏圆圈
						lv_listview.onLoadComplete();
					}

					@Override
					public void onResponse(String response) {
						if (response != null) {
							// 隐藏
							mSwipeRefreshLayout.setRefreshing(false);
							try {
								JSONObject jsonObject = new JSONObject(response);
								// getString throws JSONException if "state" is missing, which
								// sends control to the catch below.
								String state = jsonObject.getString("state");
								if ("success".equals(state)) {
									// parseData parses the same text again, this time with Gson. A
									// state other than the three checked here gets no message.
									parseData(response);
								} else if ("error".equals(state)) {
									Toast.makeText(mActivity, serverError,
											Toast.LENGTH_SHORT).show();
								} else if ("noLogin".equals(state)) {
									reLogin();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(mActivity, serverError,
										Toast.LENGTH_SHORT).show();
								if (currentPage > 1) {
									currentPage--;
								}
							}
						} else {
							Toast.makeText(mActivity, serverError,
									Toast.LENGTH_SHORT).show();
						}
						// Runs after every response, including the error cases, so the loading
						// indicators always end.
						mSwipeRefreshLayout.setRefreshing(false);// 隐藏圆圈
						lv_listview.onLoadComplete();
					}
				});
	}

	/**
	 * 解析数据
	 * 
	 * @param response
	 */
	private void parseData(String response) {
		if (response != null) {
			PersonalProductsEntity entity = null;
			try {
				Gson gson = new Gson();
				entity = gson.fromJson(response, PersonalProductsEntity.class);
			} catch (JsonSyntaxException e1) {
				Toast.makeText(mActivity, "数据异常", Toast.LENGTH_SHORT).show();
				e1.printStackTrace();
				if (currentPage > 1) {
					currentPage--;
				}
				return;
			}
			// A page count of 0 is treated as one page, so the page-1 branch still runs and shows
			// the empty-list tip.
			pageCount = entity.data.pageCount;
			if (pageCount == 0) {
				pageCount = 1;
			}
			if ("success".equals(entity.state)) {
				if (currentPage <= pageCount) {
					// Page 1 replaces worksList and creates a new adapter over it; later pages add
					// to that same list.
					if (currentPage == 1) {
						if (worksList != null) {
							worksList.clear();
						}
						worksList = entity.data.works;
						// When there is only one page, paging is disabled at once and no load-more
						// request follows.
						if (pageCount == 1) {
							// 设置已经全部加载完
							lv_listview.setHaveMoreData(false);
							// 隐藏
							mSwipeRefreshLayout.setRefreshing(false);
							lv_listview.onLoadComplete();
						}
						if (worksList != null) {
							// An empty or null list removes the adapter and shows a tip text in
							// its place.
							if (worksList.size() == 0) {
								lv_listview.setAdapter(null);
								lv_listview.getTipContext().setText("暂无数据");
							} else {
								// 绑定适配器
								adapter = new PersonalProductAdapter(
										getActivity(), worksList);
								lv_listview.setAdapter(adapter);
							}
						} else {
							lv_listview.setAdapter(null);
							lv_listview.getTipContext().setText("暂无数据");
						}

					}
					// Later pages are added to worksList, which the page-1 adapter shows, and that
					// adapter is then told to redraw.
					if (currentPage > 1) {
						if (newWorksList != null) {
							newWorksList.clear();
						}
						newWorksList = entity.data.works;
						if (newWorksList != null) {
							worksList.addAll(newWorksList);
							adapter.notifyDataSetChanged();
						}
					}
				}
			} else if ("error".equals(entity.state)) {
				Toast.makeText(mActivity, serverError, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * 重新登陆
	 * 
	 */
	protected void reLogin() {
		// Logs in again with the stored phone and password. On success it repeats the request with
		// currentPage unchanged; on a network failure it only steps back a page.
		OkHttpUtils.post().url(URLTOServer.reLoginUrl)
				.addParams("phone", userPhone).addParams("password", password)
				.build().execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						Toast.makeText(mActivity, serverOver, Toast.LENGTH_SHORT).show();
						if (currentPage > 1) {
							currentPage--;
						}
					}

					@Override
					public void onResponse(String response) {
						if (response != null) {
							try {
								JSONObject jsonObject = new JSONObject(response);
								String state = jsonObject.getString("state");
								// Any other state, or a reply that cannot be parsed, ends here
								// without a message.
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
}
