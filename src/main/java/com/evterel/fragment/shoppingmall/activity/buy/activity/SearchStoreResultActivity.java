/*
 * Shows paged shop search results for the keyword passed in the "search_content" extra, and lets
 * the user open a shop, the cart or a new search. Each onResume and each pull-to-refresh set
 * currentPage to 1 and call getDataFromServer. Scrolling to the bottom increments currentPage
 * while it is below pageCount and calls it again. parseData replaces shopList on page 1 and
 * appends to it on later pages; XCListAdapter renders that same list object, so
 * notifyDataSetChanged is enough after an append. A failed request swaps the whole layout for the
 * shared exception page, whose retry button rebuilds the views with initview.
 */
package com.evterel.fragment.shoppingmall.activity.buy.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evterel.activity.LoginActivity;
import com.evterel.fragment.shoppingmall.activity.OtherStoreHomeActivity;
import com.evterel.fragment.shoppingmall.activity.StoreHomeActivity;
import com.evterel.fragment.shoppingmall.activity.buy.bean.BuyerCollecShopEntity;
import com.evterel.fragment.shoppingmall.shoppingcarts.MyShoppingCart;
import com.evterel.utils.GetLoginStateUtils;
import com.evterel.utils.NoDoubleClickListener;
import com.evterel.utils.StaticData;
import com.evterel.utils.TyjApplication;
import com.evterel.utils.URLTOServer;
import com.evterel.utils.refresh.LoadMoreListView;
import com.evterel.utils.refresh.RefreshAndLoadMoreView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchStoreResultActivity extends Activity {
	private String serverError = "服务器异常";
	private String serverOver = "网络异常";
	private ImageView iv_back;
	/**
	 * Rows currently shown; the adapter holds this same list object, so items appended here appear
	 * after notifyDataSetChanged.
	 */
	private ArrayList<BuyerCollecShopEntity.Data.Shop> shopList = new ArrayList<BuyerCollecShopEntity.Data.Shop>();

	/**
	 * Items of the most recent page after the first, kept here before they are appended to
	 * shopList.
	 */
	private ArrayList<BuyerCollecShopEntity.Data.Shop> newShopList;

	private XCListAdapter adapter;

	/**
	 * 1-based page number sent to the server; it is set back to 1 on resume, on refresh and on
	 * retry.
	 */
	private int currentPage = 1;
	private String myUserId;

	/**
	 * 上拉加载更多的ListView
	 */
	private LoadMoreListView lv_listview;

	/**
	 * 数据一共有多少页
	 */
	private int pageCount;
	private RefreshAndLoadMoreView mSwipeRefreshLayout;
	/**
	 * Keyword from the launching intent, sent unchanged with every page request; it is null when
	 * the extra is absent.
	 */
	private String search_content;
	private int pageLayout = R.layout.act_search_store_result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stored user id, or null when none is saved; it is compared with each shop's owner to
		// choose which store home page to open.
		myUserId=getSharedPreferences("data", MODE_PRIVATE)
				.getString("userId", null);
		search_content = getIntent().getStringExtra("search_content");
		initview();
	}

	/**
	 * Inflates the result layout and wires every listener. The exception page's retry button calls
	 * this again, because setContentView there replaced these views.
	 */
	private void initview() {
		setContentView(pageLayout);
		iv_back = (ImageView) findViewById(R.id.back);// 返回键
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SearchStoreResultActivity.this.finish();

			}
		});

		// 搜索
		RelativeLayout ll_search = (RelativeLayout) findViewById(R.id.ll_search);
		ll_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both the search bar and the search text register this activity under the name
				// "SearchStoreResultActivity" with TyjApplication.addDestoryActivity, then open
				// SearchShopActivity.
				TyjApplication.addDestoryActivity(SearchStoreResultActivity.this,
						"SearchStoreResultActivity");
				Intent intent = new Intent(SearchStoreResultActivity.this,
						SearchShopActivity.class);
				startActivity(intent);
			}
		});
		TextView auto_search = (TextView) findViewById(R.id.auto_search);
		auto_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TyjApplication.addDestoryActivity(SearchStoreResultActivity.this,
						"SearchStoreResultActivity");
				Intent intent = new Intent(SearchStoreResultActivity.this,
						SearchShopActivity.class);
				startActivity(intent);
			}
		});
		
		// 上拉加载下拉刷新ListView控件
		mSwipeRefreshLayout = (RefreshAndLoadMoreView) findViewById(R.id.mSwipeRefreshLayout);
		lv_listview = (LoadMoreListView) findViewById(R.id.lv_listview);
		lv_listview.setRefreshAndLoadMoreView(mSwipeRefreshLayout);
		mSwipeRefreshLayout.setLoadMoreListView(lv_listview);
		// 购物车
		ImageView iv_shop_car = (ImageView) findViewById(R.id.iv_shop_car);
		iv_shop_car.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 请求跳转到到购物车界面
				String isLogin = GetLoginStateUtils
						.getLoginState(SearchStoreResultActivity.this);// 获取登录状态
				// Only the exact string "true" counts as logged in; any other value opens
				// LoginActivity with needCallback set and shows a toast asking the user to log in.
				if (isLogin.equals("true")) {
					// 已经登陆过
					Intent intent = new Intent(
							SearchStoreResultActivity.this,
							MyShoppingCart.class);
					startActivity(intent);
				} else {
					// 还没有登录
					Intent intent = new Intent(SearchStoreResultActivity.this,
							LoginActivity.class);
					intent.putExtra("needCallback", true);
					// onActivityResult does nothing for request code 1, so the cart is not opened
					// after login; onResume reloads page 1 when the login screen closes.
					startActivityForResult(intent, 1);
					Toast.makeText(SearchStoreResultActivity.this, "请先登录！",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		// 下拉刷新
		mSwipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// After a 500 ms delay, this clears the buffered later-page items, returns
						// to page 1 and re-enables load-more before fetching, so parseData
						// replaces the list instead of appending to it.
						mSwipeRefreshLayout.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (newShopList != null) {
									newShopList.clear();
								}
								currentPage = 1;
								// 重新设置成还有加载数据的标志
								lv_listview.setHaveMoreData(true);
								getDataFromServer();
							}
						}, 500);
					}
				});
		// 加载更多
		lv_listview
				.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
					@Override
					public void onLoadMore() {
						if ((adapter != null)
								&& (lv_listview.getAdapter() != null)) {
							// Acts only when the last adapter row is visible and the bottom of the
							// last child view lies within the list height, that is, when the list
							// is scrolled fully to its end.
							if ((lv_listview.getLastVisiblePosition() == lv_listview
									.getAdapter().getCount() - 1)
									&& (lv_listview.getChildAt(lv_listview
											.getChildCount() - 1).getBottom() <= lv_listview
											.getHeight())) {
								// Example: with pageCount 3, the next two scrolls to the bottom
								// fetch pages 2 and 3; at currentPage 3 the else branch marks that
								// no more data exists and ends the loading indicators.
								if (currentPage < pageCount) {
									mSwipeRefreshLayout.postDelayed(
											new Runnable() {
												@Override
												public void run() {
													// currentPage is increased inside the delayed task,
													// so it changes only when the request is actually
													// sent.
													currentPage++;
													getDataFromServer();
												}
											}, 1000);
								} else {
									// 显示加载更多数据完成并没有数据了
									lv_listview.setHaveMoreData(false);
									mSwipeRefreshLayout.setRefreshing(false);
									lv_listview.onLoadComplete();
								}
							}
						}
					}
				});

	}
	@Override
	protected void onResume() {
		super.onResume();
		// Every return to this screen, from the search, cart, login or a shop page, reloads from
		// the first page.
		currentPage = 1;
		lv_listview.setHaveMoreData(true);
		getDataFromServer();// 获取网络数据
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			break;

		default:
			break;
		}

	}

	/**
	 * Posts the page number as "firstResult" and the keyword as "sercheInfo". The callback hands a
	 * "success" response to parseData; an "error" state, a network error or unreadable JSON
	 * replaces the layout with the exception page.
	 */
	private void getDataFromServer() {
		OkHttpUtils.post().url(URLTOServer.appSearchShop)
		.addParams("firstResult", String.valueOf(currentPage))
		.addParams("sercheInfo", search_content)
		.build().execute(new StringCallback() {
			
			@Override
			public void onError(Call call, Exception e) {
				Toast.makeText(SearchStoreResultActivity.this, serverOver, Toast.LENGTH_SHORT).show();
				mSwipeRefreshLayout.setRefreshing(false);
				lv_listview.onLoadComplete();
				// setContentView swaps the whole screen for the exception layout, so click has to
				// run afterwards to find the retry and back views there.
				setContentView(StaticData.exceptionPage);
				click();
				
			}
			
			@Override
			public void onResponse(String response) {
				if(response!=null){
					String state;
					try {
						// Only the top-level "state" is read here; parseData parses the full body
						// again with Gson.
						state = new JSONObject(response).getString("state");
						if("success".equals(state)){
							parseData(response);
						}else if("error".equals(state)){
							setContentView(StaticData.exceptionPage);
							click();
							Toast.makeText(SearchStoreResultActivity.this, serverError, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						setContentView(StaticData.exceptionPage);
						click();
						e.printStackTrace();
					}
					mSwipeRefreshLayout.setRefreshing(false);
					lv_listview.onLoadComplete();
				}else{
					setContentView(StaticData.exceptionPage);
					click();
					Toast.makeText(SearchStoreResultActivity.this, serverError, Toast.LENGTH_SHORT).show();
				}
				mSwipeRefreshLayout.setRefreshing(false);
				lv_listview.onLoadComplete();
				
			}
		});
	}


    /**
     * Looks up views by id in the current content view, so it has to run after the exception page
     * has been set. It wires the retry and back actions of that page.
     */
    public void click(){
        RelativeLayout exceptionPage=(RelativeLayout)findViewById(R.id.loading_again);
        exceptionPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// NoDoubleClickListener.isFastClick filters repeated taps. A retry rebuilds the
            	// result views with initview before requesting page 1 again.
            	if (!NoDoubleClickListener.isFastClick()) {
            		  	initview();
                    currentPage = 1;
                    getDataFromServer();
            	}
            }
        });
        ImageView back=(ImageView)findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchStoreResultActivity.this.finish();
            }
        });
    }

	
	
	/**
	 * Turns a successful response into list contents, using currentPage to decide between
	 * replacing and appending.
	 */
	private void parseData(String response) {
		if (response != null) {
			Gson gson = new Gson();
			BuyerCollecShopEntity shopdatalist = gson.fromJson(response,
					BuyerCollecShopEntity.class);
			if ("success".equals(shopdatalist.state)) {
				// totalPage arrives as a string, and Integer.parseInt throws NumberFormatException
				// if it is not a number. A total of 0 is treated as one page, so an empty search
				// still counts as one loaded page.
				pageCount = Integer.parseInt(shopdatalist.data.totalPage);
				if (pageCount == 0) {
					pageCount = 1;
				}
				// Example: totalPage "3" with currentPage 2 appends the second page. A currentPage
				// above pageCount only shows the all-loaded toast.
				if (currentPage <= pageCount) {
					if (currentPage == 1) {
						if (shopList != null) {
							// Clears the old list object, which the previous adapter also holds,
							// before the field is pointed at the newly parsed list.
							shopList.clear();// 当他等于第一页的时候需要清空下集合
						}
						shopList = shopdatalist.data.list;
						// With a single page there is nothing more to load, so the load-more
						// footer is switched off at once.
						if (pageCount == 1) {
							lv_listview.setHaveMoreData(false);
							mSwipeRefreshLayout.setRefreshing(false);
							lv_listview.onLoadComplete();
						}
						if (shopList != null) {
							if (shopList.size() > 0) {
								adapter = new XCListAdapter(this, shopList);
								lv_listview.setAdapter(adapter);
							} else {
								// An empty or missing first page removes the adapter and shows the
								// "暂无数据" tip text instead.
								lv_listview.setAdapter(null);
								lv_listview.getTipContext().setText("暂无数据");
							}
						} else {
							lv_listview.setAdapter(null);
							lv_listview.getTipContext().setText("暂无数据");
						}
					}

					if (currentPage > 1) {// 当他大于第一页的时候清空newalbumlist集合，用于存刷新的数据
						if (newShopList != null) {
							newShopList.clear();
						}
						newShopList = shopdatalist.data.list;
						if (shopList != null) {
							if (newShopList != null) {
								// An empty later page only shows the all-loaded toast. Otherwise
								// the items are appended to shopList, which the existing adapter
								// shares, and the list is told to redraw.
								if (newShopList.size() == 0) {
									Toast.makeText(SearchStoreResultActivity.this,
											"数据已全部加载", Toast.LENGTH_SHORT).show();
								} else {
									shopList.addAll(newShopList);
									adapter.notifyDataSetChanged();
								}
							}
						} else {
							Toast.makeText(SearchStoreResultActivity.this, serverOver,
									Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					Toast.makeText(SearchStoreResultActivity.this, "数据已全部加载",
							Toast.LENGTH_SHORT).show();
				}
			} else if ("error".equals(shopdatalist.state)) {
				Toast.makeText(SearchStoreResultActivity.this, serverError,
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back finishes at once with no exit animation, and the result stays false for this key;
		// other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			overridePendingTransition(0, 0);
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	/**
	 * Renders each shop row from the list it is given and opens that shop's home page on tap.
	 */
	class XCListAdapter extends BaseAdapter {
		private ArrayList<BuyerCollecShopEntity.Data.Shop> Alllist = new ArrayList<BuyerCollecShopEntity.Data.Shop>();
		private Context context;
		private String deleteid;
		private String showMoban;
		private int deleteposition;

		public XCListAdapter(
				Context context,
				ArrayList<BuyerCollecShopEntity.Data.Shop> list) {
			this.context = context;
			// Keeps the caller's list reference, so later addAll calls on shopList change what
			// getCount returns.
			Alllist = list;
		}

		@Override
		public int getCount() {
			return Alllist.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {

			ViewHolder viewHolder;
			// A recycled row reuses the holder stored in its tag; a new row is inflated and gets a
			// fresh holder.
			if (view != null) {
				viewHolder = (ViewHolder) view.getTag();
			} else {
				view = View.inflate(context, R.layout.item_shop_collectshop,
						null);
				viewHolder = new ViewHolder();
				viewHolder.shoppic = (ImageView) view
						.findViewById(R.id.iv_picture);
				viewHolder.shopname = (TextView) view
						.findViewById(R.id.tv_shopname);
				viewHolder.zaishoucount = (TextView) view
						.findViewById(R.id.zaishou_count);
				viewHolder.chengjiaocount = (TextView) view
						.findViewById(R.id.chengjiao_count);
				viewHolder.liulancount = (TextView) view
						.findViewById(R.id.liulan_count);
				viewHolder.shoucangcount = (TextView) view
						.findViewById(R.id.shoucang_count);
				// 将holder与view进行绑定
				view.setTag(viewHolder);
			}
			// A new listener is set on every bind, so the captured position matches the row
			// currently shown.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("shopId",
							shopList.get(position).shopId);
					// With no stored user id, or with a shop owned by someone else,
					// OtherStoreHomeActivity opens; only a shop whose userId equals myUserId opens
					// StoreHomeActivity.
					if (myUserId == null) {
						intent.setClass(SearchStoreResultActivity.this,
								OtherStoreHomeActivity.class);
					} else if (myUserId.equals(shopList
							.get(position).userId)) {
						// 店铺主页
						intent.setClass(SearchStoreResultActivity.this,
								StoreHomeActivity.class);
					} else {
						intent.setClass(SearchStoreResultActivity.this,
								OtherStoreHomeActivity.class);
					}
					startActivity(intent);
				}
			});

			// imageload参数配置
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			if (Alllist.size() > 0) {
				if (Alllist.get(position).logoUrl != null) {
					ImageLoader.getInstance().displayImage(
							Alllist.get(position).logoUrl,
							viewHolder.shoppic,
							options);
				} else {
					// Cancels any pending load on this recycled ImageView and clears it, so an
					// earlier row's logo does not stay visible.
					ImageLoader.getInstance().cancelDisplayTask(viewHolder.shoppic);
					viewHolder.shoppic.setImageDrawable(null);
				}
				// Each null text field is set to an empty string, so a recycled row never keeps
				// the previous shop's text.
				if (Alllist.get(position).name != null) {
					viewHolder.shopname
							.setText(Alllist.get(position).name);
				} else {
					viewHolder.shopname.setText("");
				}
				if (Alllist.get(position).sellingCount != null) {
					viewHolder.zaishoucount
							.setText(Alllist.get(position).sellingCount);
				} else {
					viewHolder.zaishoucount.setText("");
				}
				if (Alllist.get(position).tradedCount != null) {
					viewHolder.chengjiaocount
							.setText(Alllist.get(position).tradedCount);
				} else {
					viewHolder.chengjiaocount.setText("");
				}
				if (Alllist.get(position).browseCount != null) {
					viewHolder.liulancount.setText(Alllist.get(position).browseCount);
				} else {
					viewHolder.liulancount.setText("");
				}
				if (Alllist.get(position).collectCount != null) {
					viewHolder.shoucangcount.setText(Alllist.get(position).collectCount);
				} else {
					viewHolder.shoucangcount.setText("");
				}
			}
			return view;
		}

		public class ViewHolder {

			private ImageView shoppic;
			private TextView shopname;
			private TextView zaishoucount;
			private TextView chengjiaocount;
			private TextView liulancount;
			private TextView shoucangcount;
		}
	}

}
