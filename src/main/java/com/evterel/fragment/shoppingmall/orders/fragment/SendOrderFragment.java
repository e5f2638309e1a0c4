/*
 * Shows a seller's order list that the server pages in sets of 8. It supports pull-to-refresh and
 * load-more, and each row holds a grid of that order's goods. onCreateView inflates the layout
 * once, and loadData runs only when the fragment is both prepared and visible. initData then reads
 * stored credentials and wires the refresh and load-more listeners, and getDataFromServer posts
 * the current page. The response state picks the next step: parse the list, restore a seller
 * session, re-login, or show an error page. The session and re-login calls fetch the same page
 * again if they succeed. currentPage, pageCount and albumlist are shared by the listeners, the
 * network callbacks and the row adapter.
 */
package com.evterel.fragment.shoppingmall.orders.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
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
import com.evterel.utils.CircleImageView;
import com.evterel.fragment.find.utils.MyGridView;
import com.evterel.fragment.shoppingmall.activity.sell.SendGoodsActivity;
import com.evterel.fragment.shoppingmall.management.fragment.BaseFragment;
import com.evterel.fragment.shoppingmall.orders.activity.OrderDetailsActivity;
import com.evterel.fragment.shoppingmall.orders.activity.SellorOrders;
import com.evterel.fragment.shoppingmall.orders.entity.SellorEntity;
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
 * Fragment that keeps one cached view and fills its list from paged server responses.
 */
public class SendOrderFragment extends BaseFragment {
	private String userId;
	private String userPhone;
	private String password;
	private RefreshAndLoadMoreView mSwipeRefreshLayout;
	private LoadMoreListView lv_listview;
	/**
	 * Total page count reported by the server, raised to at least 1 in parseData; load-more
	 * compares currentPage against it.
	 */
	private int pageCount;
	/**
	 * One-based page to request next; refresh resets it to 1 and load-more increments it before
	 * each fetch.
	 */
	private int currentPage = 1;
	/**
	 * Orders from the latest page after the first, appended into albumlist.
	 */
	private ArrayList<SellorEntity.Data.OneOrder> newalbumlist;
	/**
	 * Rows shown by the adapter; page 1 replaces this reference with the parsed list, so the empty
	 * list from the constructor only stands until the first successful load.
	 */
	private ArrayList<SellorEntity.Data.OneOrder> albumlist;
	private SendHereOrderAdapter adapter;
	private String serverError = "服务器异常";
	private String serverOver = "网络异常";
	/**
	 * Cached root view, so repeated onCreateView calls return the same inflated layout instead of
	 * inflating again.
	 */
	private View view;
	private String fun = "R";
	private int pagelayout = R.layout.fragment_shopping_send_order;

	public SendOrderFragment() {
		super();
		albumlist = new ArrayList<SellorEntity.Data.OneOrder>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
							 @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		//界面未被创建时创建
		if(view == null) {
			view = View.inflate(getActivity(), pagelayout, null);
			// isPrepared must be set before loadData, because loadData returns early without it.
			isPrepared = true;
			loadData();
		}
		return view;
	}
	@Override
	public void loadData() {

		// Both flags are needed; if either is false nothing is wired or fetched by this call.
		if(!isPrepared || !isVisible) {
			return;
		}

		// initData must run first, since the network callbacks use mSwipeRefreshLayout and
		// lv_listview, which it looks up.
		initData();
		getDataFromServer();

	}
	public void initData() {
		// These values are null if never stored, and reLogin later sends them as they are.
		SharedPreferences sharedata = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
		userPhone = sharedata.getString("userPhone", null);
		password = sharedata.getString("password", null);
		userId = sharedata.getString("userId", null);

		mSwipeRefreshLayout = (RefreshAndLoadMoreView) view.findViewById(R.id.mSwipeRefreshLayout);
		lv_listview = (LoadMoreListView) view.findViewById(R.id.lv_listview);
		// The refresh view and the load-more list hold references to each other so each can end
		// the other's loading state.
		mSwipeRefreshLayout.setLoadMoreListView(lv_listview);
		lv_listview.setRefreshAndLoadMoreView(mSwipeRefreshLayout);
		//下拉刷新
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// After a 1000 ms delay, clears both lists and redraws the empty adapter before
				// asking for page 1 again.
				mSwipeRefreshLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (albumlist != null)
							albumlist.clear();
						if (adapter != null)
							adapter.notifyDataSetChanged();
						if (newalbumlist != null)
							newalbumlist.clear();
						currentPage = 1;
						getDataFromServer();
					}
				}, 1000);
			}

		});
		//上拉加载
		lv_listview
				.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
					@Override
					public void onLoadMore() {
						// Fires only when the last item is visible and its bottom edge sits within
						// the list's height, so the list has been scrolled fully to the end.
						if (adapter != null&&lv_listview.getAdapter()!=null&&lv_listview.getLastVisiblePosition() == lv_listview.getAdapter().getCount() - 1
								&& (lv_listview.getChildAt(
								lv_listview.getChildCount() - 1)
								.getBottom() <= lv_listview.getHeight())) {
							// With pageCount 3 and currentPage 2, page 3 is fetched; at
							// currentPage 3 the else branch hides the load-more footer instead.
							if (currentPage < pageCount) {
								lv_listview.postDelayed(
										new Runnable() {
											@Override
											public void run() {
												currentPage = currentPage + 1;
												getDataFromServer();
											}
										}, 1000
								);
							} else {
								// 隐藏上拉加载
								lv_listview
										.setHaveMoreData(false);
								mSwipeRefreshLayout
										.setRefreshing(false);
								lv_listview.onLoadComplete();
							}
						}
					}
				});
	}

	private void getDataFromServer() {
		// Posts the page number with a fixed page size of 8; the outcome arrives asynchronously in
		// one of the callbacks below.
		OkHttpUtils
				.post()
				.url(URLTOServer.GetSellorOrders)
				.addParams("page", String.valueOf(currentPage))
				.addParams("pageSize", "8")
				.addParams("key", "")
				.addParams("type", "2")
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						// The callback may arrive after the fragment is detached, and every step
						// below needs the activity.
						if (getActivity() == null) {
							return;
						}
						// Replaces the whole activity's content with the error page; click() must
						// come afterwards because it looks up that page's views.
						getActivity().setContentView(StaticData.exceptionPage);
						click();
						mSwipeRefreshLayout.setRefreshing(false);
						lv_listview.onLoadComplete();
						Toast.makeText(getActivity(), serverOver, Toast.LENGTH_SHORT).show();
					}
					@Override
					public void onResponse(String response) {
						if (getActivity() == null) {
							return;
						}
						if (response != null) {
							try {
								JSONObject jsonobj = new JSONObject(response);
								String result = jsonobj.getString("state");
								// success is parsed; noSeller and noLogin each trigger a follow-up
								// request that refetches on success; any other state only stops
								// the indicators below.
								if ("success".equals(result)) {
									parseData(response);
								}else if("noSeller".equals(result)){
									getSeller_getDataFromServer();
								}else if ("error".equals(result)) {
									getActivity().setContentView(StaticData.exceptionPage);
									click();
									Toast.makeText(getActivity(), serverError, Toast.LENGTH_SHORT).show();
								}else if ("noLogin".equals(result)) {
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
						// Runs after every path that did not throw, so the refresh spinner and
						// load-more footer are always stopped here.
						mSwipeRefreshLayout.setRefreshing(false);
						lv_listview.onLoadComplete();
					}
				});
	}

	/**
	 * Parses the same response text again with Gson into the typed entity.
	 */
	private void parseData(String response) {
		if (response != null) {
			Gson gson = new Gson();
			SellorEntity entity = gson.fromJson(response, SellorEntity.class);
			if ("success".equals(entity.state)) {
				pageCount = entity.data.pageCount;
				// A count of 0 becomes 1, so an empty result counts as a single page with no
				// load-more.
				if (pageCount == 0) {
					pageCount = 1;
				}
				// A page past the last one loads nothing and only shows a toast.
				if (currentPage <= pageCount) {
					if (currentPage == 1) {
						// The adapter is built on this same list object, so later addAll calls on
						// albumlist show up after notifyDataSetChanged.
						albumlist = entity.data.orders;
						if (pageCount == 1) {
							// With only one page, the footer is turned off at once.
							lv_listview.setHaveMoreData(false);
							mSwipeRefreshLayout.setRefreshing(false);
							lv_listview.onLoadComplete();
						}
						if (albumlist != null) {
							if (albumlist.size() > 0) {
								adapter = new SendHereOrderAdapter(getActivity(), albumlist);
								lv_listview.setAdapter(adapter);
							} else {
								// An empty or missing first page removes the adapter and shows the
								// empty-list tip text.
								lv_listview.setAdapter(null);
								lv_listview.getTipContext().setText("暂无更多数据");
							}
						} else {
							lv_listview.setAdapter(null);
							lv_listview.getTipContext().setText("暂无更多数据");
						}
					}
					if (currentPage > 1) {
						// The previous page's list is cleared before being replaced; its items
						// were already copied into albumlist by addAll.
						if (newalbumlist != null)
							newalbumlist.clear();
						newalbumlist = entity.data.orders;
						if (albumlist != null) {
							if (newalbumlist != null) {
								if (newalbumlist.size() == 0) {
									Toast.makeText(getActivity(), "数据已全部加载", Toast.LENGTH_SHORT).show();
								} else {
									// For example, 8 rows plus a second page of 8 gives 16 rows in
									// the same list.
									albumlist.addAll(newalbumlist);
									adapter.notifyDataSetChanged();
								}
							}
						} else {
							Toast.makeText(getActivity(), serverOver, Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					Toast.makeText(getActivity(), "数据已全部加载", Toast.LENGTH_SHORT).show();
				}
			} else if ("error".equals(entity.state)) {
				getActivity().setContentView(StaticData.exceptionPage);
				click();
				Toast.makeText(getActivity(), serverError, Toast.LENGTH_SHORT).show();
			}
		}
	}

	//重新登录
	protected void reLogin() {
		// Logs in again with the stored phone and password; on success it refetches the current
		// page, and any other state or parse failure only prints or is ignored.
		OkHttpUtils
				.post()
				.url(URLTOServer.reLoginUrl)
				.addParams("phone",userPhone)
				.addParams("password",password)
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						if (getActivity() != null) {
							Toast.makeText(getActivity(), serverOver, Toast.LENGTH_SHORT).show();
						}
					}
					@Override
					public void onResponse(String response) {
						if (response != null) {
							try {
								JSONObject jsonobj = new JSONObject(response);
								if (jsonobj.getString("state").equals("success")) {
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
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Requests a seller session with no parameters; a success state leads to a refetch of the
	 * current page.
	 */
	public void getSeller_getDataFromServer() {
		OkHttpUtils
				.post()
				.url(URLTOServer.sellerSession)
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						if (getActivity() != null) {
							Toast.makeText(getActivity(), serverOver, Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onResponse(String response) {
						try {
							if (response != null) {

								JSONObject jsonobj = new JSONObject(response);
								if (jsonobj.getString("state").equals("success")) {
									getDataFromServer();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	/**
	 * Wires the error page's buttons. Retry restarts SellorOrders with item "2" and closes this
	 * activity with no transition animation. isFastClick filters out rapid repeat taps.
	 */
	public void click() {
		RelativeLayout exceptionPage = (RelativeLayout) getActivity().findViewById(R.id.loading_again);
		exceptionPage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!NoDoubleClickListener.isFastClick()){
					Intent intent = new Intent(getActivity(),SellorOrders.class);
					intent.putExtra("item", "2");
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

	/**
	 * Row adapter over the order list; each row shows the buyer, goods count, price, a goods grid
	 * and a send button.
	 */
	class SendHereOrderAdapter extends BaseAdapter
	{
		private Context context;
		public ArrayList<SellorEntity.Data.OneOrder> listAll;
		private int state = 0;
		private String serverError = "服务器异常";
		private String serverOver = "网络异常";
		public SendHereOrderAdapter(final Context context, ArrayList<SellorEntity.Data.OneOrder> list)
		{
			this.context = context;
			this.listAll = list;
		}
		@Override
		public int getCount()
		{
			// listAll must not be null; parseData creates this adapter only for a non-empty list.
			return listAll.size();
		}
		@Override
		public Object getItem(int position)
		{
			// Rows read listAll directly, so no item object is returned.
			return null;
		}
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A reused row carries the ViewHolder that was stored as its tag when it was first
			// inflated.
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = View.inflate(context, R.layout.item_sellororders_sendlist, null);
				viewHolder = new ViewHolder();
				// 运用ViewHolder来实现优化。
				viewHolder.buyer_pic = (CircleImageView) convertView.findViewById(R.id.buyer_pic);
				viewHolder.buyer_name = (TextView) convertView.findViewById(R.id.buyer_name);
				viewHolder.totalworksCount = (TextView) convertView.findViewById(R.id.tv_workscount);
				viewHolder.totalworksPrice = (TextView) convertView.findViewById(R.id.tv_totalprice);
				viewHolder.orderTime = (TextView) convertView.findViewById(R.id.order_time);
				viewHolder.sendorder = (TextView) convertView.findViewById(R.id.send_order);
				viewHolder.gridLisview = (MyGridView) convertView.findViewById(R.id.gv_lisview);
				convertView.setTag(viewHolder);
			}
			// Reassigned on every bind because the listener captures this row's position.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("orderId", albumlist.get(position).orderId);
					intent.putExtra("type", "seller");
					intent.setClass(getActivity(), OrderDetailsActivity.class);
					startActivity(intent);
				}
			});

			//位图的设置
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true)//设置下载的图片是否缓存在内存中
					.cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
					.bitmapConfig(Bitmap.Config.RGB_565)
					.showImageOnLoading(R.drawable.load_new_tyj)
					.showImageOnFail(R.drawable.load_new_tyj).build();
			// Display options are rebuilt on each bind; the placeholder shows while loading and on
			// failure.
			if (listAll.size() > 0) {
				if (listAll.get(position).portrait != null)
					ImageLoader.getInstance().displayImage(listAll.get(position).portrait,
							viewHolder.buyer_pic, options);
				else {
					// Cancels any pending load on this recycled view so an earlier row's portrait
					// cannot arrive later, then shows the placeholder.
					ImageLoader.getInstance().cancelDisplayTask(viewHolder.buyer_pic);
					viewHolder.buyer_pic.setImageResource(R.drawable.load_new_tyj);
				}
				if (listAll.get(position).nickName != null)
					viewHolder.buyer_name.setText(listAll.get(position).nickName);
				else
					viewHolder.buyer_name.setText("");
				viewHolder.orderTime.setText("待发货");
				viewHolder.orderTime.setTextColor(Color.parseColor("#e60000"));
				if (listAll.get(position).goods != null) {
					// For example, an order with 3 goods shows its count as 3 here.
					viewHolder.totalworksCount.setText("共" + listAll.get(position).goods.size() + "幅藏品");
					ArrayList<SellorEntity.Data.OneOrder.Good> goods = listAll.get(position).goods;
					// A fresh grid adapter per bind keeps the row position so taps on goods open
					// this row's order.
					viewHolder.gridLisview.setAdapter(new GridAdapter(position, goods));
				} else {
					viewHolder.totalworksCount.setText("");
					viewHolder.gridLisview.setAdapter(null);
				}
				// A price of 0 is shown as blank rather than as 0.0.
				if (listAll.get(position).price != 0) {
					viewHolder.totalworksPrice.setText(String.valueOf(listAll.get(position).price));
				} else {
					viewHolder.totalworksPrice.setText("");
				}
				// Opens the send-goods screen for this order, passing item "2" and type
				// "dingsend".
				viewHolder.sendorder.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("orderId", listAll.get(position).orderId);
						intent.putExtra("item", "2");
						intent.putExtra("type", "dingsend");
						intent.setClass(getActivity(), SendGoodsActivity.class);
						startActivity(intent);
					}

				});
			}

			return convertView;

		}

		/**
		 * Caches the name and picture views of one grid cell.
		 */
		public class Holder
		{
			private TextView workName;
			private ImageView workPicture;

		}

		/**
		 * Lists one order's goods; listPosition links every cell back to its parent row.
		 */
		class GridAdapter extends BaseAdapter {

			public String id;
			public int topposition;
			public ArrayList<SellorEntity.Data.OneOrder.Good> goodList;
			public int listPosition;


			public GridAdapter(int position, ArrayList<SellorEntity.Data.OneOrder.Good> goodList) {
				this.goodList = goodList;
				this.listPosition = position;
			}

			@Override
			public int getCount() {
				// goodList is non-null here because getView creates this adapter only when goods
				// exist.
				return goodList.size();
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				// Every cell reports the same id of 0.
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				Holder holder;
				if (convertView != null) {
					// A reused cell carries its Holder as its tag.
					holder = (Holder) convertView.getTag();

				} else {
					convertView = View.inflate(context,
							R.layout.item_buyerorder_sendlist_list,
							null);
					holder = new Holder();
					holder.workPicture = (ImageView) convertView.findViewById(R.id.work_pic);
					holder.workName = (TextView) convertView.findViewById(R.id.work_name);
					convertView.setTag(holder);

				}
				// Tapping any goods cell opens the details of the order that owns the grid.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("orderId", albumlist.get(listPosition).orderId);
						intent.putExtra("type", "seller");
						intent.setClass(getActivity(), OrderDetailsActivity.class);
						startActivity(intent);
					}
				});
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.cacheInMemory(true)//设置下载的图片是否缓存在内存中
						.cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
						.bitmapConfig(Bitmap.Config.RGB_565)
						.showImageOnLoading(R.drawable.load_new_tyj)
						.showImageOnFail(R.drawable.load_new_tyj).build();
				// The picture is requested only when the goods entry has an image address.
				if (goodList.get(position).image != null)
					ImageLoader.getInstance().displayImage(goodList.get(position).image,
							holder.workPicture, options);
				if (goodList.get(position).goodsName != null)
					holder.workName.setText(goodList.get(position).goodsName);
				return convertView;
			}

		}

		/**
		 * Caches a row's child views so rebinding skips the findViewById lookups.
		 */
		public class ViewHolder {// 运用ViewHolder来实现优化。
			private CircleImageView buyer_pic;
			private TextView buyer_name;
			private TextView totalworksCount;
			private TextView totalworksPrice;
			private TextView orderTime;
			private TextView sendorder;
			private MyGridView gridLisview;
		}
	}
}
