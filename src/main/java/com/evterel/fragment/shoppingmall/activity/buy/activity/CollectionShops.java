/*
 * Shows the user's collected shops in a paged list with pull-to-refresh and load-more, fetching
 * each page from the server by page number. onResume and the refresh listener reset currentPage to
 * 1 before calling getDataFromServer, and load-more raises currentPage while it is below
 * pageCount. A "success" state goes to parseData, which replaces the list on page 1 and appends
 * later pages through the shared shopList and adapter. A "noLogin" state runs reLogin, which
 * reposts the stored credentials and retries the fetch. Failures swap in an exception layout, and
 * its retry button, wired by click(), rebuilds the views and fetches page 1 again.
 */
package com.evterel.fragment.shoppingmall.activity.buy.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.evterel.activity.BaseActivity;
import com.evterel.fragment.shoppingmall.activity.OtherStoreHomeActivity;
import com.evterel.fragment.shoppingmall.activity.buy.bean.BuyerCollecShopEntity;
import com.evterel.fragment.shoppingmall.activity.buy.bean.BuyerCollecShopEntity.Data.Shop;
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

/**
 * 我收藏的店铺
 */
public class CollectionShops extends BaseActivity {
	/**
	 * Read from the "data" preferences in initVariables; reLogin sends phone and password.
	 */
	private String userPhone, password, userId;
	private ImageView iv_back;
	private RefreshAndLoadMoreView mSwipeRefreshLayout;
	private LoadMoreListView lv_listview;
	private String serverError = "服务器异常";
	private String serverOver = "网络异常";
	/**
	 * Total pages reported by the server; parseData never leaves it below 1, and load-more
	 * compares currentPage to it.
	 */
	private int pageCount;
	/**
	 * Rows shown by the adapter. Page 1 replaces this reference with the parsed list and later
	 * pages append to it, so the adapter must hold this same instance.
	 */
	private ArrayList<Shop> shopList = new ArrayList<Shop>();
	/**
	 * Holds the latest page after the first until its rows are appended to shopList.
	 */
	private ArrayList<Shop> newShopList;
	private XCListAdapter adapter;
	/**
	 * 1-based page number posted as nowPage.
	 */
	private int currentPage = 1;

	@Override
	protected void initVariables() {

		TyjApplication.addDestoryActivity(this, "CollectionShops");
		// Missing keys in the private "data" preferences come back as null.
		SharedPreferences sharedata = getSharedPreferences("data",
				Context.MODE_PRIVATE);
		userPhone = sharedata.getString("userPhone", null);
		password = sharedata.getString("password", null);
		userId = sharedata.getString("userId", null);

	}

	@Override
	protected void initViews(Bundle savedInstanceState) {

		initview();
	}

	private void initview() {

		// Because initview sets the content view itself, the retry handler calls it to restore the
		// list layout after an exception page replaced it.
		setContentView(R.layout.activity_shop_collectshops);

		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CollectionShops.this.finish();

			}
		});

		mSwipeRefreshLayout = (RefreshAndLoadMoreView) findViewById(R.id.mSwipeRefreshLayout);
		lv_listview = (LoadMoreListView) findViewById(R.id.lv_listview);
		mSwipeRefreshLayout.setLoadMoreListView(lv_listview);
		lv_listview.setRefreshAndLoadMoreView(mSwipeRefreshLayout);
		mSwipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// 模拟延迟1秒刷新
						mSwipeRefreshLayout.postDelayed(new Runnable() {

							@Override
							public void run() {

								// Clearing the previous extra page does not remove rows from
								// shopList, since addAll copied them there.
								if (newShopList != null) {
									newShopList.clear();
								}
								// Re-enables load-more in case an earlier load had marked the last
								// page.
								lv_listview.setHaveMoreData(true);
								currentPage = 1;
								getDataFromServer();

							}
						}, 1000);

					}
				});

		lv_listview
				.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

					@Override
					public void onLoadMore() {
						// 模拟延迟1秒刷新
						if (null != lv_listview.getAdapter()
								&& lv_listview.getAdapter().getCount() > 0
								&& lv_listview.getLastVisiblePosition() == lv_listview
										.getAdapter().getCount() - 1
								&& lv_listview.getChildAt(
										lv_listview.getChildCount() - 1)
										.getBottom() <= lv_listview.getHeight()) {// 数据到最低处
							// With pageCount 3, pages 2 and 3 are fetched. At currentPage 3 the
							// else branch marks no more data and stops both indicators.
							if (currentPage < pageCount) {
								mSwipeRefreshLayout.postDelayed(new Runnable() {

									@Override
									public void run() {

										// The increment runs inside the delayed runnable, so
										// currentPage keeps its old value during the one-second
										// wait.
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
				});

	}

	@Override
	protected void loadData() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs on first show and again on return from a shop page, so the list reloads
		// from page 1 each time.
		lv_listview.setHaveMoreData(true);
		currentPage = 1;
		getDataFromServer();
	}

	/**
	 * Posts currentPage as nowPage and branches on the response's state. Both callbacks end by
	 * stopping the refresh and load-more indicators.
	 */
	private void getDataFromServer() {
		// 获取我收藏的店铺
		OkHttpUtils.post().url(URLTOServer.GetBuyerCollecShops)
				.addParams("nowPage", String.valueOf(currentPage)).build()
				.execute(new StringCallback() {

					@Override
					public void onError(Call arg0, Exception arg1) {
						// Replaces the whole layout with the exception page; click() must follow
						// so its retry and back views are found in that layout.
						setContentView(StaticData.exceptionPage);
						click();
						Toast.makeText(CollectionShops.this, serverOver, Toast.LENGTH_SHORT)
								.show();
						mSwipeRefreshLayout.setRefreshing(false);
						lv_listview.onLoadComplete();
					}

					@Override
					public void onResponse(String arg0) {

						if (arg0 != null) {
							JSONObject object;
							try {
								object = new JSONObject(arg0);
								// getString throws JSONException when "state" is absent, which
								// lands in the catch below.
								String result = object.getString("state");
								if ("success".equals(result)) {
									parseData(arg0);

								} else if ("error".equals(result)) {
									setContentView(StaticData.exceptionPage);
									click();
									Toast.makeText(CollectionShops.this,
											serverError, Toast.LENGTH_SHORT).show();

								} else if ("noLogin".equals(result)) {
									// reLogin refetches the current page only if the login
									// succeeds; any other state leaves the screen unchanged.
									reLogin();

								}
							} catch (JSONException e) {
								setContentView(StaticData.exceptionPage);
								click();

								e.printStackTrace();
							}

						} else {
							setContentView(StaticData.exceptionPage);
							click();
							Toast.makeText(CollectionShops.this, serverError, Toast.LENGTH_SHORT)
									.show();
						}
						mSwipeRefreshLayout.setRefreshing(false);
						lv_listview.onLoadComplete();
					}
				});
	}

	/**
	 * Parses the full response again with Gson. totalPage is a string, and parseInt throws
	 * NumberFormatException on a non-numeric value.
	 */
	private void parseData(String response) {
		if (response != null) {
			Gson gson = new Gson();
			BuyerCollecShopEntity entity = gson.fromJson(response,
					BuyerCollecShopEntity.class);
			if ("success".equals(entity.state)) {
				pageCount = Integer.parseInt(entity.data.totalPage);
				// A totalPage of 0 becomes 1, so an empty collection counts as a single, final
				// page.
				if (pageCount == 0) {
					pageCount = 1;
				}

				// With pageCount 2 and currentPage 3, this goes to the all-loaded toast instead.
				if (currentPage <= pageCount) {
					if (currentPage == 1) {
						if (shopList != null) {
							// The old adapter shares this list object, so it is emptied before the
							// reference is replaced.
							shopList.clear();
						}
						shopList = entity.data.list;
						// With only one page, no more data is marked so load-more stops at once.
						if (pageCount == 1) {
							lv_listview.setHaveMoreData(false);
							mSwipeRefreshLayout.setRefreshing(false);
							lv_listview.onLoadComplete();

						}
						if (shopList != null) {
							if (shopList.size() > 0) {
								// A fresh adapter is built for page 1 because shopList is now a
								// new object from the parser.
								adapter = new XCListAdapter(this, shopList);
								lv_listview.setAdapter(adapter);

							} else {
								// An empty or missing list gets no adapter; the list's tip text
								// shows the empty-data message instead.
								lv_listview.setAdapter(null);
								lv_listview.getTipContext().setText("暂无数据");
							}
						} else {
							lv_listview.setAdapter(null);
							lv_listview.getTipContext().setText("暂无数据");
						}

					}
					// Later pages append to shopList, which the page-1 adapter holds, so
					// notifyDataSetChanged redraws them. This path needs that adapter to exist
					// already.
					if (currentPage > 1) {

						if (newShopList != null) {
							newShopList.clear();
						}
						newShopList = entity.data.list;

						if (shopList != null) {

							if (newShopList != null) {

								// An empty later page shows the all-loaded toast instead of
								// appending.
								if (newShopList.size() == 0) {
									Toast.makeText(this, "数据已全部加载", Toast.LENGTH_SHORT).show();
								} else {
									shopList.addAll(newShopList);
									adapter.notifyDataSetChanged();
								}
							}
						} else {
							Toast.makeText(this, serverOver, Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					Toast.makeText(this, "数据已全部加载", Toast.LENGTH_SHORT).show();
				}

			} else if ("error".equals(entity.state)) {
				Toast.makeText(this, serverError, Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * Binds each Shop to a recycled row through a ViewHolder; the list passed in is held by
	 * reference.
	 */
	class XCListAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<Shop> Alllist = new ArrayList<Shop>();
		private String showMoban;
		private int deleteposition;
		private String deleteid;

		public XCListAdapter(Context context, ArrayList<Shop> alllist) {
			this.context = context;
			Alllist = alllist;
		}

		@Override
		public int getCount() {
			// Reads the shared list, so rows appended in parseData appear after
			// notifyDataSetChanged.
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Reuses a recycled row's holder from its tag; a new row is inflated and tagged with a
			// holder once.
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = View.inflate(context,
						R.layout.item_shop_collectshop, null);
				viewHolder = new ViewHolder();
				viewHolder.shoppic = (ImageView) convertView
						.findViewById(R.id.iv_picture);
				viewHolder.shopname = (TextView) convertView
						.findViewById(R.id.tv_shopname);
				viewHolder.zaishoucount = (TextView) convertView
						.findViewById(R.id.zaishou_count);
				viewHolder.chengjiaocount = (TextView) convertView
						.findViewById(R.id.chengjiao_count);
				viewHolder.liulancount = (TextView) convertView
						.findViewById(R.id.liulan_count);
				viewHolder.shoucangcount = (TextView) convertView
						.findViewById(R.id.shoucang_count);

				convertView.setTag(viewHolder);
			}
			// Options are built on every bind: memory and disk caching, with RGB_565 bitmaps at
			// two bytes per pixel.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			if (Alllist.size() > 0) {
				if (Alllist.get(position).logoUrl != null) {
					ImageLoader.getInstance().displayImage(
							Alllist.get(position).logoUrl, viewHolder.shoppic,
							options);

				} else {
					// Cancels any pending load for this recycled ImageView so an earlier row's
					// image cannot land here, then clears it.
					ImageLoader.getInstance().cancelDisplayTask(viewHolder.shoppic);
					viewHolder.shoppic.setImageDrawable(null);
				}
				if (Alllist.get(position).name != null) {
					viewHolder.shopname.setText(Alllist.get(position).name);
				} else {
					// Null fields become empty text so recycled rows do not keep an earlier shop's
					// values.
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
					viewHolder.liulancount
							.setText(Alllist.get(position).browseCount);
				} else {
					viewHolder.liulancount.setText("");
				}
				if (Alllist.get(position).collectCount != null) {
					viewHolder.shoucangcount
							.setText(Alllist.get(position).collectCount);
				} else {
					viewHolder.shoucangcount.setText("");
				}

				// The listener is replaced on every bind; the final position makes it open the
				// shop of this row by its shopId.
				convertView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intent = new Intent(context,
								OtherStoreHomeActivity.class);
						intent.putExtra("shopId", Alllist.get(position).shopId);
						startActivity(intent);

					}

				});

			}
			return convertView;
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

	/**
	 * Posts the stored phone and password. On success it retries the fetch with the unchanged
	 * currentPage; a non-success state or a parse error does nothing visible.
	 */
	protected void reLogin() {
		OkHttpUtils.post().url(URLTOServer.reLoginUrl).addParams("phone", userPhone).addParams("password", password).build()
				.execute(new StringCallback() {

					@Override
					public void onError(Call arg0, Exception arg1) {
						setContentView(StaticData.exceptionPage);
						click();
						Toast.makeText(CollectionShops.this, serverOver, Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onResponse(String arg0) {
						if (arg0 != null) {
							try {
								JSONObject obj = new JSONObject(arg0);
								if (obj.getString("state").equals("success")) {
									getDataFromServer();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back finishes the activity with no transition animation and returns false without
		// calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, 0);
			result = false;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Must run after the exception layout is set, since it looks up the retry and back views
	 * there.
	 */
	public void click() {
		RelativeLayout exceptionPage = (RelativeLayout) findViewById(R.id.loading_again);
		exceptionPage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// isFastClick filters repeated taps. initview restores the list layout and its
				// listeners before page 1 is fetched.
				if (!NoDoubleClickListener.isFastClick()) {
					initview();
					currentPage = 1;
					getDataFromServer();
				}

			}
		});
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CollectionShops.this.finish();
			}
		});
	}

}
