/*
 * Shows the buyer's orders as a paged list with pull-to-refresh and load-more. loadData runs only
 * once the fragment is prepared and visible; it calls initData to read stored credentials and wire
 * the list, then getDataFromServer to POST the current page. parseData replaces the list on page 1
 * and appends on later pages, while a noLogin reply goes through reLogin and fetches again.
 * Failures swap the activity content for an exception page that click wires up.
 */
package com.evterel.fragment.shoppingmall.orders.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.google.gson.Gson;
import com.evterel.fragment.shoppingmall.management.fragment.BaseFragment;
import com.evterel.fragment.shoppingmall.orders.activity.BuyersOrderActivity;
import com.evterel.fragment.shoppingmall.orders.adapter.BuyersCancleOrderAdapter;
import com.evterel.fragment.shoppingmall.orders.entity.BuyerEntity;
import com.evterel.fragment.shoppingmall.orders.entity.BuyerEntity.Data.OneOrder;
import com.evterel.utils.NoDoubleClickListener;
import com.evterel.utils.StaticData;
import com.evterel.utils.URLTOServer;
import com.evterel.utils.refresh.LoadMoreListView;
import com.evterel.utils.refresh.LoadMoreListView.OnLoadMoreListener;
import com.evterel.utils.refresh.RefreshAndLoadMoreView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyersCancleOrderFragment extends BaseFragment {
	
	private RefreshAndLoadMoreView mSwipeRefreshLayout;
	private LoadMoreListView lv_listview;

	private View view;
	private int pageLayout = R.layout.fragment_shopping_buyersend_order;
	private BuyersCancleOrderAdapter adapter;
	/**
	 * albumlist holds every order shown so far; page 1 replaces it outright and later pages append
	 * to it.
	 */
	private ArrayList<OneOrder> albumlist = new ArrayList<OneOrder>();
	private ArrayList<OneOrder> newalbumlist;
	/**
	 * currentPage is 1-based and is the page sent to the server; pageCount stays 0 until the first
	 * parsed reply.
	 */
	private int currentPage = 1;
	private int pageCount;
	private String userPhone,password;
	
	private String serverOver = "网络异常";
	private String serverError = "服务器异常";
	private String fun = "R";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated once and reused; isPrepared must be set before loadData, or its
		// guard returns early.
		if(view == null){
			view = View.inflate(getActivity(), pageLayout, null);
			isPrepared = true;
			loadData();
		}
		return view;
	}
	
	@Override
	public void loadData() {
		// Each pass past this guard re-runs initData, re-binding the listeners, and fetches
		// currentPage without resetting it to 1.
		if (!isPrepared || !isVisible) {
			return;
		}
		
		// 将数据填充到布局
		initData();
		
		// initData must come first, because the server callbacks use the widgets it finds and
		// reLogin uses the credentials it reads.
		getDataFromServer();
	}
	
	private void initData() {
		SharedPreferences sharedata = getActivity().getSharedPreferences("data", getActivity().MODE_PRIVATE);
		userPhone = sharedata.getString("userPhone", null);
		password = sharedata.getString("password", null);
		
		mSwipeRefreshLayout= (RefreshAndLoadMoreView) view.findViewById(R.id.mSwipeRefreshLayout);
		lv_listview= (LoadMoreListView) view.findViewById(R.id.lv_listview);
		mSwipeRefreshLayout.setLoadMoreListView(lv_listview);
		lv_listview.setRefreshAndLoadMoreView(mSwipeRefreshLayout);
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
			@Override
			public void onRefresh() {
				// After 1000 ms, refresh empties both lists, notifies the adapter and resets
				// currentPage to 1 so that parseData takes the replace path.
				mSwipeRefreshLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (albumlist != null) {
							albumlist.clear();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
						if (newalbumlist != null) {
							newalbumlist.clear();
						}
						currentPage = 1;
						getDataFromServer();
					}
				}, 1000);
			}

		});

		lv_listview.setOnLoadMoreListener(new OnLoadMoreListener()
		{
			@Override
			public void onLoadMore()
			{
				// Load-more acts only once an adapter exists, which parseData sets only for a
				// non-empty first page, and only when the last row is fully visible.
				if ((adapter != null) && (lv_listview.getAdapter() != null)) {
					if ((lv_listview.getLastVisiblePosition() == lv_listview.getAdapter().getCount() - 1)
							&& (lv_listview.getChildAt(lv_listview.getChildCount() - 1).getBottom() <= lv_listview.getHeight())) {
						// With pageCount 3, pages 1 and 2 each schedule the next page after 1000
						// ms; at page 3 the list is marked as having no more data.
						if (currentPage < pageCount) {
							lv_listview.postDelayed( new Runnable() {
								@Override
								public void run() {
									currentPage += 1;
									getDataFromServer();
								}
							}, 1000);
						} else if ((currentPage >= pageCount)) {
							lv_listview.setHaveMoreData(false);
							mSwipeRefreshLayout.setRefreshing(false);
							lv_listview.onLoadComplete();
							return;
						}
					}
				}

			}
		});
		
	}
	
	private void getDataFromServer() {
		// Posts currentPage with a fixed pageSize of 12, an empty key and type 0.
		OkHttpUtils.post().url(URLTOServer.GetBuyerOrders).addParams("page", String.valueOf(currentPage)).addParams("pageSize", "12").addParams("key","").addParams("type","0").build().execute(new StringCallback() {
			@Override
			public void onError(Call arg0, Exception e) {
				if (getActivity() == null) {
					return;
				}
				// click looks up its views in the activity, so it runs only after setContentView
				// has swapped in the exception page.
				getActivity().setContentView(StaticData.exceptionPage);
				click();
				mSwipeRefreshLayout.setRefreshing(false);
				lv_listview.onLoadComplete();
				Toast.makeText(getActivity(),serverOver,Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response) {
				if (getActivity() == null) {
					return;
				}
				if (response != null) {
					try {
						JSONObject jsonobject = new JSONObject(response);
						// getString throws when state is missing, which lands in the catch below;
						// a state other than success, error or noLogin changes nothing but the
						// indicators.
						String result = jsonobject.getString("state");
						if ("success".equals(result)) {
							parseData(response);
						} else if ("error".equals(result)) {
							getActivity().setContentView(StaticData.exceptionPage);
							click();
							Toast.makeText(getActivity(),serverError,Toast.LENGTH_SHORT).show();
						} else if ("noLogin".equals(result)){
							reLogin();
						}
					} catch (JSONException e) {
						getActivity().setContentView(StaticData.exceptionPage);
						click();
						e.printStackTrace();
					}
				} else {
					getActivity().setContentView(StaticData.exceptionPage);
					click();
					Toast.makeText(getActivity(), serverError, Toast.LENGTH_SHORT).show();
				}
				// Reached on every path except a detached fragment, so both the refresh spinner
				// and the load-more footer stop whatever the reply is.
				mSwipeRefreshLayout.setRefreshing(false);
				lv_listview.onLoadComplete();
			}
		});
	}
	
	/** 解析json */
	private void parseData(String response) {
		if(response != null){
			Gson gson = new Gson();
			BuyerEntity entity = gson.fromJson(response,BuyerEntity.class);
			if ("success".equals(entity.state)) {
				pageCount = entity.data.pageCount;
				// A pageCount of 0 becomes 1, so an empty result still counts as one page and
				// reaches the page-1 branch.
				if (pageCount == 0) {
					pageCount = 1;
				}
				if (currentPage <= pageCount) {
					if (currentPage == 1) {
						if (albumlist != null) {
							albumlist.clear();
						}
						// albumlist takes the reply's list object itself; if orders is absent it
						// becomes null, and later pages then only show the serverOver toast.
						albumlist = entity.data.orders;
						if (pageCount == 1) {
							lv_listview.setHaveMoreData(false);
							mSwipeRefreshLayout.setRefreshing(false);
							lv_listview.onLoadComplete();
						}
						if (albumlist != null ) {
							if(albumlist.size() > 0){
								// Each first page gets a new adapter; an empty or null result
								// leaves the list with no adapter and shows the 暂无更多数据 tip
								// instead.
								adapter = new BuyersCancleOrderAdapter(getActivity(), albumlist);
								lv_listview.setAdapter(adapter);
							}else{
								lv_listview.setAdapter(null);
								lv_listview.getTipContext().setText("暂无更多数据");
							}
						}else{
							lv_listview.setAdapter(null);
							lv_listview.getTipContext().setText("暂无更多数据");
						}
					}
					if (currentPage > 1) {
						if (newalbumlist != null) {
							newalbumlist.clear();
						}
						newalbumlist = entity.data.orders;
						if (albumlist != null) {
							if (newalbumlist != null) {
								if (newalbumlist.size() == 0) {
									Toast.makeText(getActivity(), "数据已全部加载", Toast.LENGTH_SHORT).show();
								} else {
									// For example, 12 orders on page 1 plus 12 on page 2 give 24
									// rows after this addAll.
									albumlist.addAll(newalbumlist);
									adapter.notifyDataSetChanged();
								}
							}
						} else {
							Toast.makeText(getActivity(), serverOver, Toast.LENGTH_SHORT).show();
						}
					}
				}else{
					Toast.makeText(getActivity(), "数据已全部加载", Toast.LENGTH_SHORT).show();
				}
			}else if ("error".equals(entity.state)) {
				getActivity().setContentView(StaticData.exceptionPage);
				click();
				Toast.makeText(getActivity(),serverError, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	protected void reLogin() {
		// Posts the stored phone and password; a success reply reruns getDataFromServer for the
		// same currentPage, and any other reply does nothing further.
		OkHttpUtils.post().url(URLTOServer.reLoginUrl).addParams("phone", userPhone).addParams("password", password).build().execute(new StringCallback(){
			@Override
			public void onError(Call arg0, Exception arg1) {
				if (getActivity() == null) {
					return;
				}
				getActivity().setContentView(StaticData.exceptionPage);
				click();
				Toast.makeText(getActivity(),serverOver,Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response) {
				if(response != null){
					try {
						JSONObject jsonobject = new JSONObject(response);
						String result = jsonobject.getString("state");
						if(result.equals("success")){
							getDataFromServer();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
		});
	}
	
	
	public void click() {
		RelativeLayout exceptionPage = (RelativeLayout) getActivity().findViewById(R.id.loading_again);
		exceptionPage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// A tap that isFastClick flags is ignored; otherwise BuyersOrderActivity restarts
				// with item 5 and this activity finishes with no transition animation.
				if (!NoDoubleClickListener.isFastClick()) {
					Intent intent = new Intent(getActivity(), BuyersOrderActivity.class);
					intent.putExtra("item", "5");
					startActivity(intent);
					getActivity().finish();
					getActivity().overridePendingTransition(0, 0);
				}
			}
		});

		ImageView back = (ImageView) getActivity().findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		
	}
}
