/*
 * Shows the signed-in user's bill records in a list grouped by day, loaded from the server 20 at a
 * time. onCreate reads the stored phone and password and the intent "type". initviews then builds
 * the list layout and fixes the filter code. getDataFromServer posts the filter and page number
 * and passes a successful reply to parseData, which groups every record loaded so far into
 * finalMap by day key. Pull-to-refresh, the filter popup and the retry button on the exception
 * layout each reset paging to page 1 before fetching again, while scrolling to the end fetches the
 * next page until currentPage reaches pageCount. A "noLogin" reply calls reLogin, which repeats
 * the same request after a successful login.
 */
package com.evterel.fragment.shoppingmall.activity.buy.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.google.gson.Gson;
import com.evterel.fragment.homepage.base.HomeBaseFragment;
import com.evterel.fragment.me.myalbums.utils.MyWorkTimeUtils;
import com.evterel.fragment.me.wallet.BillListBean;
import com.evterel.fragment.shoppingmall.activity.buy.adapter.QueryAcctRecordAdapter;
import com.evterel.utils.NoDoubleClickListener;
import com.evterel.utils.StaticData;
import com.evterel.utils.URLTOServer;
import com.evterel.utils.refresh.LoadMoreListView;
import com.evterel.utils.refresh.RefreshAndLoadMoreView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps one paging session in fields shared by the request callbacks, the refresh and load-more
 * listeners and the filter popup. Any path that starts over resets currentPage, arrlist, dateList
 * and finalMap together.
 */
public class BuyerAccountActivity extends Activity{
	/**
	 * Used only to log the raw response in getDataFromServer.
	 */
	private static String TAG = "QueryAcctRecordActivity";
	private QueryAcctRecordAdapter adapter;
	private BillListBean billListBean;
	/**
	 * Every record loaded so far for the current filter, in server order. Each page-1 reply
	 * replaces it and later pages append to it, and it is regrouped from the start each time.
	 */
	private ArrayList<BillListBean.Data.List> arrlist;
	private RefreshAndLoadMoreView mSwipeRefreshLayout;
	private LoadMoreListView lv_listview;
	/**
	 * Page sent as nowPage on the next request. It starts at 1 and only the delayed load-more task
	 * raises it.
	 */
	private int currentPage = 1;
	/**
	 * Total pages from the last successful reply, never below 1. Load-more stops once currentPage
	 * reaches it.
	 */
	private int pageCount;
	private TextView title;
	private PopupWindow popupWindow;
	private String userPhone;
	private String password;
	private RelativeLayout noHavebill;
	private Dialog loadbar;
	/**
	 * The day group being filled while parseData walks arrlist. After a pass, the last group's
	 * list is also the value stored under the last key in finalMap.
	 */
	private ArrayList<BillListBean.Data.List> dateList = new ArrayList<BillListBean.Data.List>();
	/**
	 * Maps a day key from MyWorkTimeUtils.GetTimeBill to that day's records. LinkedHashMap keeps
	 * keys in the order each day was first put.
	 */
	public LinkedHashMap<String, ArrayList<BillListBean.Data.List>> finalMap = new LinkedHashMap<String, ArrayList<BillListBean.Data.List>>();
	private String timeone="";
	/**
	 * Intent extra "type". "ling" and "tian" fix the filter and hide the filter button; any other
	 * value, null included, shows the full bill with the filter popup.
	 */
	private String tiaoType;
	private int pageLayout = R.layout.act_query_acctrecord;
	private TextView tv_filter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is a static field of MyWorkTimeUtils, so the value stays set for any other code
		// that reads it until it is changed.
		MyWorkTimeUtils.hav="a";
		// Phone and password are null if never stored, and they are used only by reLogin.
		SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
		userPhone = sharedata.getString("userPhone", null);
		password = sharedata.getString("password", null);
		tiaoType = this.getIntent().getStringExtra("type");
		// The retry button also reruns initviews, so it rebuilds the whole content view and all
		// listeners each time.
		initviews();
	}
	
	/**
	 * Popup highlight flags. Each popup option sets its own flag true and all others false,
	 * together with the matching filterType code; "all" is selected at start.
	 */
	private boolean isCleckAll = true;
	private TextView btn_cancel;
	private TextView tv_all;
	private TextView tv_tianbao;
	private TextView tv_lingqian;
	private TextView tv_tuikuan;
	private TextView tv_xiaofei;
	private TextView tv_shouru;
	private TextView tv_daijiesuan;
	private boolean isCleckTianbao = false;
	private boolean isCleckLingqian = false;
	private boolean isCleckTuikuan = false;
	private TextView tv_tixian;
	private boolean isCleckTixian = false;
	private boolean isCleckXiaofei = false;
	private boolean isCleckShouru = false;
	private boolean isCleckDai = false;
	/**
	 * 代表底部弹出框的下标。
	 * all:表示 所有
	 * 1:表示填宝充值
	 * 2：表示零钱充值
	 * 3：表示退款
	 * 4：提现
	 * 5：消费
	 * 6：收入
	 * 7：待结算
	 */
	private String filterType="";
	/** 初始化界面并加载账单数据*/
	private void initviews() {
		// Replaces any exception layout the error paths put up, so every findViewById below
		// returns fresh views and the listeners have to be bound again.
		setContentView(pageLayout);
		noHavebill = (RelativeLayout) findViewById(R.id.noHavebill);
		
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// The title view id comes from another library's R class.
		title = (TextView) findViewById(com.yongchun.library.R.id.title);
		lv_listview = (LoadMoreListView) findViewById(R.id.lv_listview);
		tv_filter = (TextView)findViewById(R.id.tv_filter);
		tv_filter.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				/**
				 * 变成一个底部弹出菜单，让用户选择具体哪个筛选，然后，刷新，加载底部的数据。
				 */
				showFilterList();
			}
		});
		mSwipeRefreshLayout = (RefreshAndLoadMoreView) findViewById(R.id.mSwipeRefreshLayout);
		mSwipeRefreshLayout.setLoadMoreListView(lv_listview);// lv_listview是自定义的能加载更多的ListView
		lv_listview.setRefreshAndLoadMoreView(mSwipeRefreshLayout);// mSwipeRefreshLayout是继承自SwipeRefreshLayout
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// After one second, drops all loaded records and day groups and restarts at page
				// 1. setHaveMoreData(true) turns load-more back on if an earlier last page turned
				// it off.
				mSwipeRefreshLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						// arrlist stays null until the first successful page-1 reply, hence the
						// check.
						if(arrlist!=null){
							arrlist.clear();
						}
						if(finalMap!=null){
							finalMap.clear();
						}
						if(dateList!=null){
							dateList.clear();
						}
						currentPage = 1;
						lv_listview.setHaveMoreData(true);
						getDataFromServer();
					}
				}, 1000);
			}
		});
		lv_listview.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Loads only when the adapter's last row is the last visible row and its bottom
				// lies inside the list, that is, when the list is scrolled fully to the end.
				if (adapter != null && lv_listview.getAdapter() != null
						&& lv_listview.getLastVisiblePosition() == (lv_listview.getAdapter().getCount() - 1)
						&& (lv_listview.getChildAt(lv_listview.getChildCount() - 1)).getBottom() <= lv_listview.getHeight()) {
					// Example: with pageCount 3, reaching the end on pages 1 and 2 schedules the
					// next page after one second. At currentPage 3 the else branch turns load-more
					// off and stops both indicators.
					if (currentPage < pageCount) {
						mSwipeRefreshLayout.postDelayed(new Runnable() {
							@Override
							public void run() {
								// The page is raised inside the delayed task, just before the
								// request that uses it.
								currentPage++;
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
		});
		// "ling" fixes code "2" and "tian" fixes "1" with the filter button hidden. Otherwise
		// filterType keeps its value, so a retry from the exception page keeps the chosen filter,
		// and only the first run turns "" into "all".
		if ("ling".equals(tiaoType)) {//Select type="2"
			tv_filter.setVisibility(View.GONE);
			title.setText("零钱明细");
			filterType="2";
		} else if ("tian".equals(tiaoType)) {
			tv_filter.setVisibility(View.GONE);
			title.setText("收支明细");
			filterType="1";
		} else {
			tv_filter.setVisibility(View.VISIBLE);
			title.setText("账单");
			if ("".equals(filterType)) {
				filterType="all";
			}
		}
		// On the first run currentPage is 1; on a retry the retry handler has already reset it to
		// 1.
		getDataFromServer();
	}
	/**
	 * Shows the loading dialog and posts one page request. "all" goes to billList with no type,
	 * and any other code goes to filterBillList with the type set. Example: code "5" on page 2
	 * posts type=5, nowPage=2, pageSize=20.
	 */
	private void getDataFromServer() {
		initProgressDialog();
		PostFormBuilder builder;
		if(filterType.equals("all")){
			builder = OkHttpUtils.post().url(URLTOServer.billList);
		}else{
			builder = OkHttpUtils.post().url(URLTOServer.filterBillList);
			builder.addParams("type", filterType);
		}
		builder.addParams("nowPage", String.valueOf(currentPage));
		builder.addParams("pageSize", "20");
		builder.build().execute(new StringCallback() {
			// Network failure: stops both indicators, dismisses the dialog, swaps in the exception
			// layout and binds its buttons.
			@Override
			public void onError(Call call, Exception e) {
				mSwipeRefreshLayout.setRefreshing(false);
				lv_listview.onLoadComplete();
				loadbar.dismiss();
				setContentView(StaticData.exceptionPage);//先得把exceptionPage的id设置好。
				// click() comes after setContentView because it looks up the retry and back views
				// in the layout just set.
				click();
				Toast.makeText(BuyerAccountActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onResponse(String response) {
				String result = null;
				Log.d(TAG, "onResponse: "+response);
				if (response != null) {
					try {
						JSONObject object = new JSONObject(response);
						// The reply's "state" picks the path. getString throws if the key is
						// missing, which lands in the catch below and shows the exception layout.
						result = object.getString("state");
						// parseData parses the same text again, this time with Gson into
						// BillListBean.
						if ("success".equals(result)) {
							parseData(response);
							loadbar.dismiss();
						} else if ("error".equals(result)) {
							setContentView(StaticData.exceptionPage);//先得把exceptionPage的id设置好。
							click();
							loadbar.dismiss();
							Toast.makeText(BuyerAccountActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
						} else if ("noLogin".equals(result)) {
							// Login expired: the loading dialog stays up while reLogin runs, and
							// on a successful login reLogin repeats this request with the same
							// page and filter.
							reLogin();
						}
					} catch (Exception e) {
						loadbar.dismiss();
						setContentView(StaticData.exceptionPage);//先得把exceptionPage的id设置好。
						click();
						e.printStackTrace();
					}
					mSwipeRefreshLayout.setRefreshing(false);
					lv_listview.onLoadComplete();
				} else {
					loadbar.dismiss();
					Toast.makeText(BuyerAccountActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
				}
				mSwipeRefreshLayout.setRefreshing(false);
				lv_listview.onLoadComplete();
			}
		});
	}
	/**
	 * Binds the retry and back buttons of the exception layout. It works only right after
	 * setContentView(StaticData.exceptionPage), since findViewById searches the current content
	 * view.
	 */
	public void click() {
		RelativeLayout exceptionPage = (RelativeLayout) findViewById(R.id.loading_again);//点击再试一次触发的点击事件。点击后重新加载该页面
		exceptionPage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!NoDoubleClickListener.isFastClick()) {//不是快速重复点击时才重新加载
					// initviews restores the list layout that the error path replaced and requests
					// page 1 again, so paging and the grouped data start over first.
					if(arrlist!=null){
						arrlist.clear();
					}
					if(finalMap!=null){
						finalMap.clear();
					}
					if(dateList!=null){
						dateList.clear();
					}
					currentPage = 1;
					initviews();
				}
			}
		});
		ImageView back = (ImageView) findViewById(R.id.back);//异常页面中的返回键
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Day key of the group being built during a grouping pass.
	 */
	private String date="";
	/**
	 * Turns one successful reply into list state. Page 1 replaces arrlist and rebuilds finalMap
	 * and the adapter; later pages append to arrlist, regroup all of it into finalMap and notify
	 * the adapter.
	 */
	private void parseData(String response) {
		if (response != null) {
			Gson gson = new Gson();
			billListBean = gson.fromJson(response, BillListBean.class);
			if ("success".equals(billListBean.state)) {
				// A totalPage of 0 becomes 1, so the page-1 branch still runs and an empty result
				// shows the no-bill view.
				pageCount = Integer.valueOf(billListBean.data.totalPage);
				if (pageCount == 0) {
					pageCount = 1;
				}
				
				if (currentPage <= pageCount) {
					if (currentPage == 1) {//第一页时先清空旧数据，避免新数据加到后面
						if(finalMap!=null){
							finalMap.clear();
						}
						// The old list is emptied before the reply's list takes its place.
						if (arrlist != null) {
							arrlist.clear();
						}
						arrlist = billListBean.data.list;
						// With a single page, load-more is turned off at once.
						if (pageCount == 1) {
							lv_listview.setHaveMoreData(false);
							mSwipeRefreshLayout.setRefreshing(false);
							lv_listview.onLoadComplete();
						}
						if (arrlist.size()>0) {
							noHavebill.setVisibility(View.GONE);
							mSwipeRefreshLayout.setVisibility(View.VISIBLE);
							// Grouping pass: consecutive records with the same day key share one
							// list. Each change of key stores the finished list and starts a new
							// one, and the loop's last list is stored after it. Example: keys A,
							// A, B give {A:[r0,r1], B:[r2]}. Since map keys are unique, keys A, B,
							// A leave only [r2] under A, which keeps its first position.
							date=MyWorkTimeUtils.GetTimeBill(Long.parseLong(arrlist.get(0).recordDate.time));
							// The pass adds to dateList as it stands, so the refresh, filter and
							// retry paths clear it before page 1; on the first load it is the
							// empty initial list.
							for (int x = 0; x < arrlist.size(); x++) {
								if (date.equals(MyWorkTimeUtils.GetTimeBill(Long.parseLong(arrlist.get(x).recordDate.time)))) {
									dateList.add(arrlist.get(x));
								} else {
									finalMap.put(date, dateList);
									date = MyWorkTimeUtils.GetTimeBill(Long.parseLong(arrlist.get(x).recordDate.time));
									dateList=new ArrayList<BillListBean.Data.List>();
									dateList.add(arrlist.get(x));//存入临时存放第一条数据。
								}
								
							}
							finalMap.put(date, dateList);
							// A new adapter over finalMap is set on every page-1 reply that has
							// records.
							adapter = new QueryAcctRecordAdapter(finalMap, BuyerAccountActivity.this);
							lv_listview.setAdapter(adapter);
						}else{
							// An empty first page shows the no-bill view instead of the list.
							noHavebill.setVisibility(View.VISIBLE);
							mSwipeRefreshLayout.setVisibility(View.GONE);
						}
					} 
				}
				// Runs whether or not currentPage is within pageCount, and it needs arrlist and
				// the page-1 adapter to exist.
				if(currentPage > 1){
					ArrayList<BillListBean.Data.List> morelist = billListBean.data.list;
					if (arrlist != null) {
						if (morelist != null) {
							if(morelist.size()==0){
								// An empty later page only shows an "all loaded" toast, using
								// HomeBaseFragment.mActivity as its context.
								Toast.makeText(HomeBaseFragment.mActivity, "数据已全部加载", Toast.LENGTH_SHORT).show();
							}else{
								arrlist.addAll(morelist);
								//遍历全部数据，按日期重新分组
								if(dateList!=null){
									dateList.clear();
								}
								// Regrouping starts from the first record of the full list.
								// finalMap is not cleared, so each key is stored again and keeps
								// its first position.
								date=MyWorkTimeUtils.GetTimeBill(Long.parseLong(arrlist.get(0).recordDate.time));
								for (int x = 0; x < arrlist.size(); x++) {
									if (date.equals(MyWorkTimeUtils.GetTimeBill(Long.parseLong(arrlist.get(x).recordDate.time)))) {
										dateList.add(arrlist.get(x));
									} else {
										finalMap.put(date, dateList);
										date = MyWorkTimeUtils.GetTimeBill(Long.parseLong(arrlist.get(x).recordDate.time));
										dateList=new ArrayList<BillListBean.Data.List>();
										dateList.add(arrlist.get(x));//存入临时存放第一条数据。
									}
								}
								finalMap.put(date, dateList);
								adapter.notifyDataSetChanged();
							}
						}
					}
				}
			} else {
				// A parsed state other than "success" gives the "all loaded" toast.
				Toast.makeText(BuyerAccountActivity.this, "数据已全部加载", Toast.LENGTH_SHORT).show();
			}
			loadbar.dismiss();
		} else if ("error".equals(billListBean.state)) {
			loadbar.dismiss();
			Toast.makeText(BuyerAccountActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
		}
	}
	
	protected void reLogin() {
		// Logs in again with the stored phone and password. A network error or a failed login
		// shows the exception page.
		OkHttpUtils.post().url(URLTOServer.reLoginUrl).addParams("phone", userPhone).addParams("password", password).build().execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						showReLoginError();
					}
					@Override
					public void onResponse(String response) {
						if (response != null) {
							try {
								JSONObject object = new JSONObject(response);
								String result = object.getString("state");
								// Success reruns getDataFromServer with currentPage and filterType
								// unchanged.
								if (result.equals("success")) {
									// 重新登录成功后再次执行请求
									getDataFromServer();
								} else {
									showReLoginError();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								showReLoginError();
							}
						}
					}
				});

	}
	/**
	 * Same error display as the request path: dismiss the dialog, show the exception layout, bind
	 * its buttons, then show the server error toast.
	 */
	private void showReLoginError() {
		loadbar.dismiss();
		setContentView(StaticData.exceptionPage);
		click();
		Toast.makeText(BuyerAccountActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
	}
	/** 显示账单的分类*/
	protected void showFilterList() {
		// Builds a new popup each time it opens, so the highlight at the end marks only the
		// current choice and the other options keep the layout's default look.
		View popupWindowView = getLayoutInflater().inflate(R.layout.bill_pop, null);
		// The last argument makes the popup focusable, so it takes input until it is dismissed.
		popupWindow = new PopupWindow(popupWindowView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		popupWindow.setAnimationStyle(R.style.AnimationBottomFade);
		popupWindow.showAtLocation(getLayoutInflater().inflate(R.layout.billlist_activity, null), Gravity.BOTTOM, 0, 0);
		// Dims the whole window to 0.8 while the popup shows. The dismiss listener restores 1
		// however the popup closes, by cancel, by an option or otherwise.
		backgroundAlpha(0.8f);
		popupWindow.setOnDismissListener(new OnDismissListener() {
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
		btn_cancel = (TextView)popupWindowView.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		tv_all = (TextView)popupWindowView.findViewById(R.id.tv_all);
		// Every option follows the same steps: set its code and its own flag alone, close the
		// popup, show the list, clear all loaded data, return to page 1 with load-more on, then
		// fetch.
		tv_all.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				filterType="all";
				isCleckAll = true;
				isCleckTianbao = false;
				isCleckLingqian = false;
				isCleckTuikuan = false;
				isCleckTixian = false;
				isCleckXiaofei = false;
				isCleckShouru = false;
				isCleckDai = false;
				popupWindow.dismiss();
				noHavebill.setVisibility(View.GONE);
				mSwipeRefreshLayout.setVisibility(View.VISIBLE);
				if (finalMap != null) {
					finalMap.clear();
				}
				if (arrlist != null) {
					arrlist.clear();
				}
				if (dateList != null) {
					dateList.clear();
				}
				currentPage = 1;
				lv_listview.setHaveMoreData(true);
				getDataFromServer();
			}

		});
		
		// Code "1" follows the same steps as the option above.
		tv_tianbao = (TextView)popupWindowView.findViewById(R.id.tv_tianbao);
		tv_tianbao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				filterType="1";
				isCleckAll = false;
				isCleckTianbao = true;
				isCleckLingqian = false;
				isCleckTuikuan = false;
				isCleckTixian = false;
				isCleckXiaofei = false;
				isCleckShouru = false;
				isCleckDai = false;
				popupWindow.dismiss();
				noHavebill.setVisibility(View.GONE);
				mSwipeRefreshLayout.setVisibility(View.VISIBLE);
				if (finalMap != null) {
					finalMap.clear();
				}
				if (arrlist != null) {
					arrlist.clear();
				}
				if (dateList != null) {
					dateList.clear();
				}
				currentPage = 1;
				lv_listview.setHaveMoreData(true);
				getDataFromServer();
			}

		});
		
		tv_lingqian = (TextView)popupWindowView.findViewById(R.id.tv_lingqian);
		tv_lingqian.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				filterType="2";
				isCleckAll = false;
				isCleckTianbao = false;
				isCleckLingqian = true;
				isCleckTuikuan = false;
				isCleckTixian = false;
				isCleckXiaofei = false;
				isCleckShouru = false;
				isCleckDai = false;
				popupWindow.dismiss();
				noHavebill.setVisibility(View.GONE);
				mSwipeRefreshLayout.setVisibility(View.VISIBLE);
				if (finalMap != null) {
					finalMap.clear();
				}
				if (arrlist != null) {
					arrlist.clear();
				}
				if (dateList != null) {
					dateList.clear();
				}
				currentPage = 1;
				lv_listview.setHaveMoreData(true);
				getDataFromServer();
			}

		});
		
		// Example: tv_tuikuan sets code "3", so the next request goes to filterBillList with
		// type=3 and nowPage=1.
		tv_tuikuan = (TextView)popupWindowView.findViewById(R.id.tv_tuikuan);
		tv_tuikuan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				filterType="3";
				isCleckAll = false;
				isCleckTianbao = false;
				isCleckLingqian = false;
				isCleckTuikuan = true;
				isCleckTixian = false;
				isCleckXiaofei = false;
				isCleckShouru = false;
				isCleckDai = false;
				popupWindow.dismiss();
				noHavebill.setVisibility(View.GONE);
				mSwipeRefreshLayout.setVisibility(View.VISIBLE);
				if (finalMap != null) {
					finalMap.clear();
				}
				if (arrlist != null) {
					arrlist.clear();
				}
				if (dateList != null) {
					dateList.clear();
				}
				currentPage = 1;
				lv_listview.setHaveMoreData(true);
				getDataFromServer();
			}

		});
		
		tv_tixian = (TextView)popupWindowView.findViewById(R.id.tv_tixian);
		tv_tixian.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				filterType="4";
				isCleckAll = false;
				isCleckTianbao = false;
				isCleckLingqian = false;
				isCleckTuikuan = false;
				isCleckTixian = true;
				isCleckXiaofei = false;
				isCleckShouru = false;
				isCleckDai = false;
				popupWindow.dismiss();
				noHavebill.setVisibility(View.GONE);
				mSwipeRefreshLayout.setVisibility(View.VISIBLE);
				if (finalMap != null) {
					finalMap.clear();
				}
				if (arrlist != null) {
					arrlist.clear();
				}
				if (dateList != null) {
					dateList.clear();
				}
				currentPage = 1;
				lv_listview.setHaveMoreData(true);
				getDataFromServer();
			}

		});
		
		tv_xiaofei = (TextView)popupWindowView.findViewById(R.id.tv_xiaofei);
		tv_xiaofei.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				filterType="5";
				isCleckAll = false;
				isCleckTianbao = false;
				isCleckLingqian = false;
				isCleckTuikuan = false;
				isCleckTixian = false;
				isCleckXiaofei = true;
				isCleckShouru = false;
				isCleckDai = false;
				popupWindow.dismiss();
				noHavebill.setVisibility(View.GONE);
				mSwipeRefreshLayout.setVisibility(View.VISIBLE);
				if (finalMap != null) {
					finalMap.clear();
				}
				if (arrlist != null) {
					arrlist.clear();
				}
				if (dateList != null) {
					dateList.clear();
				}
				currentPage = 1;
				lv_listview.setHaveMoreData(true);
				getDataFromServer();
			}

		});
		
		tv_shouru = (TextView)popupWindowView.findViewById(R.id.tv_shouru);
		tv_shouru.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				filterType="6";
				isCleckAll = false;
				isCleckTianbao = false;
				isCleckLingqian = false;
				isCleckTuikuan = false;
				isCleckTixian = false;
				isCleckXiaofei = false;
				isCleckShouru = true;
				isCleckDai = false;
				popupWindow.dismiss();
				noHavebill.setVisibility(View.GONE);
				mSwipeRefreshLayout.setVisibility(View.VISIBLE);
				if (finalMap != null) {
					finalMap.clear();
				}
				if (arrlist != null) {
					arrlist.clear();
				}
				if (dateList != null) {
					dateList.clear();
				}
				currentPage = 1;
				lv_listview.setHaveMoreData(true);
				getDataFromServer();
			}

		});
		
		// Code "7", the last option, follows the same steps.
		tv_daijiesuan = (TextView)popupWindowView.findViewById(R.id.tv_daijiesuan);
		tv_daijiesuan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				filterType="7";
				isCleckAll = false;
				isCleckTianbao = false;
				isCleckLingqian = false;
				isCleckTuikuan = false;
				isCleckTixian = false;
				isCleckXiaofei = false;
				isCleckShouru = false;
				isCleckDai = true;
				popupWindow.dismiss();
				noHavebill.setVisibility(View.GONE);
				mSwipeRefreshLayout.setVisibility(View.VISIBLE);
				if (finalMap != null) {
					finalMap.clear();
				}
				if (arrlist != null) {
					arrlist.clear();
				}
				if (dateList != null) {
					dateList.clear();
				}
				currentPage = 1;
				lv_listview.setHaveMoreData(true);
				getDataFromServer();
			}
		});
		//弹出弹窗时，高亮当前选中的选项
		if (isCleckAll) {
			tv_all.setTextColor(Color.parseColor("#ffffff"));
			tv_all.setBackgroundResource(R.drawable.bg_bill_red_select);
		}
		if (isCleckTianbao) {
			tv_tianbao.setTextColor(Color.parseColor("#ffffff"));
			tv_tianbao.setBackgroundResource(R.drawable.bg_bill_red_select);
		}

		if (isCleckLingqian) {
			tv_lingqian.setTextColor(Color.parseColor("#ffffff"));
			tv_lingqian.setBackgroundResource(R.drawable.bg_bill_red_select);
		}

		if (isCleckTuikuan) {
			tv_tuikuan.setTextColor(Color.parseColor("#ffffff"));
			tv_tuikuan.setBackgroundResource(R.drawable.bg_bill_red_select);
		}

		if (isCleckTixian) {
			tv_tixian.setTextColor(Color.parseColor("#ffffff"));
			tv_tixian.setBackgroundResource(R.drawable.bg_bill_red_select);
		}

		if (isCleckXiaofei) {
			tv_xiaofei.setTextColor(Color.parseColor("#ffffff"));
			tv_xiaofei.setBackgroundResource(R.drawable.bg_bill_red_select);
		}

		if (isCleckShouru) {
			tv_shouru.setTextColor(Color.parseColor("#ffffff"));
			tv_shouru.setBackgroundResource(R.drawable.bg_bill_red_select);
		}
		if (isCleckDai) {
			tv_daijiesuan.setTextColor(Color.parseColor("#ffffff"));
			tv_daijiesuan.setBackgroundResource(R.drawable.bg_bill_red_select);
		}
	}	


	/**
	 * Sets the alpha of the activity's window. 1f is fully opaque and 0.8f dims the content behind
	 * the popup.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	/* 弹出进度条 */
	public void initProgressDialog() {
		// One dialog is created on first use and reused. Every request shows it again and the
		// reply paths dismiss it, and touches outside it do not close it.
		if (loadbar == null) {
			loadbar = new Dialog(BuyerAccountActivity.this, R.style.load_dialog); // 创建自定义样式dialog
			loadbar.setCanceledOnTouchOutside(false);// 点击加载框以外的区域不消失
			View v = getLayoutInflater().inflate(R.layout.anim_load, null);
			loadbar.setContentView(v); // 设置布局
			loadbar.show();
		} else {
			loadbar.show();
		}
	}
}
