/*
 * Shows a paged list of cancelled seller orders in a lazily loaded fragment and lets the user open
 * an order's details. onCreateView inflates the layout once and calls loadData, which continues
 * only when both isPrepared and isVisible are set; initData then reads stored credentials and
 * wires pull-to-refresh and load-more, and getDataFromServer posts the page request. Each response
 * is routed by its "state" field: success goes to parseData, which replaces or appends to
 * albumlist, while noSeller and noLogin send a session or login request that fetches the same page
 * again on success. currentPage, pageCount, albumlist and adapter are shared by all these
 * callbacks, and failures swap the activity's content for an exception page whose buttons click()
 * wires.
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
 * 功    能：已取消订单
 */

public class CancleOrderFragment extends BaseFragment {
	private View view;
	private int pagelayout = R.layout.fragment_shopping_cancle_order;
	private RefreshAndLoadMoreView mSwipeRefreshLayout;
	private LoadMoreListView lv_listview;
	private CancleHereOrderAdapter adapter;
	private String userPhone;// 用户手机号
	private String password;//密码	
	private String userId;	
	

	/**
	 * 1-based page index sent with each request; refresh resets it to 1 and load-more increments
	 * it just before fetching.
	 */
	private int currentPage = 1;
	private String serverError = "服务器异常";
	private String serverOver = "网络异常";
	private String fun = "R";

	/**
	 * Holds every loaded order; on page 1 it is replaced by the server's list, and the adapter is
	 * built on that same object, so later addAll calls show up after notifyDataSetChanged.
	 */
	private ArrayList<SellorEntity.Data.OneOrder> albumlist = new ArrayList<SellorEntity.Data.OneOrder>();
	private ArrayList<SellorEntity.Data.OneOrder> newalbumlist;
	/**
	 * Taken from each successful response, with 0 mapped to 1 in parseData.
	 */
	private int pageCount;//总页数

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The inflated view is cached in the field, so inflating, setting isPrepared and calling
		// loadData happen only on the first call.
		if (view == null) {// 页面未创建时才创建并加载
			view = View.inflate(getActivity(), pagelayout, null);
			isPrepared = true;
			loadData();
		}
		return view;
	}

	@Override
	public void loadData() {
		// Both flags must be true; if the fragment is not yet visible, nothing is read or
		// requested here.
		if (isPrepared && isVisible) {
			initData();
			getDataFromServer();
		}
	}

	public void initData() {
		SharedPreferences sharedata = getActivity().getSharedPreferences(
				"data", Context.MODE_PRIVATE);
		userPhone = sharedata.getString("userPhone", null);
		password = sharedata.getString("password", null);
		userId= sharedata.getString("userId", null);
		
		mSwipeRefreshLayout = (RefreshAndLoadMoreView) view.findViewById(R.id.mSwipeRefreshLayout);
		lv_listview =(LoadMoreListView)view.findViewById(R.id.lv_listview);
		mSwipeRefreshLayout.setLoadMoreListView(lv_listview);
		lv_listview.setRefreshAndLoadMoreView(mSwipeRefreshLayout);
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// After a one-second delay the loaded orders are dropped and the adapter notified,
				// so the list empties before page 1 is requested again.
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

		lv_listview.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {			
			@Override
			public void onLoadMore() {
				if (adapter == null) {
					return;
				}
				// Loads more only when the last item is visible and its bottom lies within the
				// list's height, meaning the user has scrolled to the real end.
				if (lv_listview.getAdapter() != null
						&& lv_listview.getLastVisiblePosition() == lv_listview.getAdapter().getCount() - 1
								&& (lv_listview.getChildAt(lv_listview.getChildCount() - 1).getBottom() <= lv_listview
								.getHeight())) {
					// With pageCount 3 and currentPage 2 the next page, 3, is fetched; at
					// currentPage 3 load-more is turned off and the indicators are reset instead.
					if (currentPage < pageCount) {
						lv_listview.postDelayed(new Runnable() {
							@Override
							public void run() {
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
	}
	
	
	private void getDataFromServer() {
		// Every request asks for 8 orders per page for the current page number.
		OkHttpUtils.post()//
				.url(URLTOServer.GetSellorOrders)//
				.addParams("page", String.valueOf(currentPage))//
				.addParams("pageSize", "8")//
				.addParams("key", "")//
				.addParams("type", "0")//
				.build()//
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
					// getActivity() is null once the fragment is detached; returning early avoids
					// touching a missing activity.
					if (getActivity() == null) {
						return;
					}
					// Replaces the whole activity's content, so click() must run afterwards for
					// findViewById to find the exception page's views.
					getActivity().setContentView(StaticData.exceptionPage);
					click();
					mSwipeRefreshLayout.setRefreshing(false);
					lv_listview.onLoadComplete();
					Toast.makeText(getActivity(), serverOver,
							Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onResponse(String response) {
					if (getActivity() == null) {
						return;
					}
					if (response != null) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							// A missing "state" key throws JSONException and leads to the
							// exception page; any state other than the four handled below only
							// resets the indicators.
							String result = jsonObject.getString("state");
							if ("success".equals(result)) {
								parseData(response);
							} else if ("noSeller".equals(result)) {
								getSeller_getDataFromServer();
							} else if ("error".equals(result)) {
								getActivity().setContentView(StaticData.exceptionPage);
								click();								
								Toast.makeText(getActivity(), serverError,
										Toast.LENGTH_SHORT).show();
							} else if ("noLogin".equals(result)) {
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
						Toast.makeText(getActivity(), serverError,
								Toast.LENGTH_SHORT).show();
					}

					// Runs after every path that did not return early, including the JSON failure,
					// so the refresh and load-more indicators always stop.
					mSwipeRefreshLayout.setRefreshing(false);
					lv_listview.onLoadComplete();
				}
			});
	}
	
	private void parseData(String response) {
		if (response != null) {
			Gson gson = new Gson();
			// The body was already parsed once as JSONObject for routing; Gson parses it again
			// into the typed entity.
			SellorEntity entity= gson.fromJson(response, SellorEntity.class);
			if ("success".equals(entity.state)) {

				pageCount = entity.data.pageCount;
				// A pageCount of 0 (no orders) is treated as 1 so page 1 still renders and
				// load-more stops.
				if (pageCount == 0) {
					pageCount = 1;
				}
				if (currentPage > pageCount) {
					Toast.makeText(getActivity(), "数据已全部加载",
							Toast.LENGTH_SHORT).show();
				} else {
					if (currentPage == 1) {
						// The server's list object becomes albumlist itself rather than being
						// copied into it.
						albumlist = entity.data.orders;
						// With a single page, load-more is disabled right after the first page
						// arrives.
						if (pageCount == 1) {
							lv_listview.setHaveMoreData(false);
							mSwipeRefreshLayout.setRefreshing(false);
							lv_listview.onLoadComplete();
						}
						if (albumlist != null) {
							if (albumlist.size() > 0) {
								adapter = new CancleHereOrderAdapter(getActivity(), albumlist);
								lv_listview.setAdapter(adapter);
							} else {
								// An empty or missing list removes the adapter and shows the
								// no-more-data tip in the list footer.
								lv_listview.setAdapter(null);
								lv_listview.getTipContext().setText("暂无更多数据");
							}
						} else {
							lv_listview.setAdapter(null);
							lv_listview.getTipContext().setText("暂无更多数据");
						}
					}

					// Later pages are appended: the previous page's list is cleared (its items
					// were already copied by addAll) and replaced by the new page.
					if (currentPage > 1) {
						if (newalbumlist != null) {
							newalbumlist.clear();
						}
						newalbumlist =entity.data.orders;
						// If page 1 left albumlist null, nothing is appended and the network
						// message is shown.
						if (albumlist != null) {
							if (newalbumlist != null) {
								if (newalbumlist.size() == 0) {
									Toast.makeText(getActivity(), "数据已全部加载", Toast.LENGTH_SHORT).show();
								} else {
									albumlist.addAll(newalbumlist);
									adapter.notifyDataSetChanged();
								}
							}
						}else{
							Toast.makeText(getActivity(), serverOver,
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			} else if ("error".equals(entity.state)) {
				getActivity().setContentView(StaticData.exceptionPage);
				click();
				Toast.makeText(getActivity(), serverError,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Posts the stored phone and password; on success the current page is requested again, while a
	 * failure only shows a toast.
	 */
	protected void reLogin() {
		OkHttpUtils.post()//
				.url(URLTOServer.reLoginUrl)//
				// 重新登录接口
				.addParams("phone", userPhone)
				.addParams("password", password)
				.build()//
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
								JSONObject jsonObject = new JSONObject(response);
								String state = jsonObject.getString("state");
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

	@Override
	public void onDestroy() {
		super.onDestroy();
	}    
    
    
    
    /**
     * Renders one row per order, each with buyer info, a fixed cancelled status, the goods count,
     * the total price and a nested grid of goods.
     */
    class CancleHereOrderAdapter extends BaseAdapter {
		private Context context;
		public  ArrayList<SellorEntity.Data.OneOrder> listAll;
		private int state=0;
		private String serverError = "服务器异常";
		private String serverOver = "网络异常";
		public CancleHereOrderAdapter(Context context,ArrayList<SellorEntity.Data.OneOrder> listAll) {
			super();
			this.context = context;
			this.listAll = listAll;

		}

		@Override
		public int getCount() {
			return listAll.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A recycled row already carries its ViewHolder in the tag, so the child lookups are
			// skipped.
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();

			} else {// 为转换试图
				convertView = View.inflate(context,R.layout.item_sellororders_canclelist, null);
				viewHolder = new ViewHolder();

				viewHolder.buyer_pic = (CircleImageView)convertView.findViewById(R.id.buyer_pic);
				viewHolder.buyer_name=(TextView)convertView.findViewById(R.id.buyer_name);
				viewHolder.totalworksCount=(TextView)convertView.findViewById(R.id.tv_workscount);
				viewHolder.totalworksPrice=(TextView)convertView.findViewById(R.id.tv_totalprice);
				viewHolder.orderTime=(TextView)convertView.findViewById(R.id.order_time);
				
				viewHolder.gridLisview=(MyGridView)convertView.findViewById(R.id.gv_lisview);				
				convertView.setTag(viewHolder);

			}
			
			// The listener is set on each bind because the row's position changes when views are
			// recycled; it reads albumlist, which is the same list given to this adapter on page
			// 1, and finishes the host activity after opening the details.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent =new Intent();
					intent.putExtra("orderId", albumlist.get(position).orderId);
					intent.putExtra("type", "seller");
					intent.putExtra("bands", "sellercancle");
					intent.setClass(getActivity(),OrderDetailsActivity.class);
					startActivity(intent);
					getActivity().finish();
				}
			});

			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.showImageOnLoading(R.drawable.load_new_tyj)
			.showImageOnFail(R.drawable.load_new_tyj).build();
			// The size check stops get(position) from running on an empty list.
			if (listAll.size() > 0) {
				if (listAll.get(position).portrait != null) {
					ImageLoader.getInstance().displayImage(listAll.get(position).portrait,
							viewHolder.buyer_pic, options);
				}
				if (listAll.get(position).nickName != null) {
					viewHolder.buyer_name.setText(listAll.get(position).nickName);
				}
				
				// The status text and its red color are the same for every row.
				viewHolder.orderTime.setText("交易已取消");
				viewHolder.orderTime.setTextColor(Color.parseColor("#e60000"));
				// For an order with 3 goods the label reads "共3幅藏品", and a new grid adapter is
				// built for that order's goods on each bind.
				if (listAll.get(position).goods!=null) {
					viewHolder.totalworksCount.setText("共"+listAll.get(position).goods.size()+"幅藏品");
					ArrayList<SellorEntity.Data.OneOrder.Good> goods =listAll.get(position).goods;
				    viewHolder.gridLisview.setAdapter(new GridAdapter(position,goods));
				}
				// Only a nonzero price is written to the total price view.
				if (listAll.get(position).price!=0) {
					viewHolder.totalworksPrice.setText(String.valueOf(listAll.get(position).price));
				}	
			}

			return convertView;
		}
		
		
	

		// 订单内商品grid的适配器
		class GridAdapter extends BaseAdapter {
			/**
			 * Row index of the owning order, used by clicks on a good to look up that order's
			 * orderId in albumlist.
			 */
			public int listPosition;
			public int topposition;
			public  String id;
			public  ArrayList<SellorEntity.Data.OneOrder.Good> goodList;

			public GridAdapter(int listPosition,ArrayList<SellorEntity.Data.OneOrder.Good> goodList) {
				this.goodList=goodList;
				this.listPosition=listPosition;
			}

			@Override
			public int getCount() {
				return goodList.size();
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {

				return 0;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				Holder holder;
				if (convertView != null) {
					holder = (Holder) convertView.getTag();

				} else {// 为转换试图
					convertView = View.inflate(context,R.layout.item_buyerorder_sendlist_list, null);
					holder = new Holder();		
					holder.workPicture=(ImageView)convertView.findViewById(R.id.work_pic);
					holder.workName=(TextView)convertView.findViewById(R.id.work_name);
					convertView.setTag(holder);
				}
				// Clicking any good opens the same order details screen as clicking its row.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent =new Intent();
						intent.putExtra("orderId", albumlist.get(listPosition).orderId);
						intent.putExtra("type", "seller");
						intent.putExtra("bands", "sellercancle");
						intent.setClass(getActivity(),OrderDetailsActivity.class);
						startActivity(intent);
						getActivity().finish();

					}
				});
				DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.load_new_tyj)
				.showImageOnFail(R.drawable.load_new_tyj).build();			
				// A null image or name leaves the recycled view's previous content in place.
				if (goodList.get(position).image !=null) {
					ImageLoader.getInstance().displayImage(goodList.get(position).image,
							holder.workPicture, options);
				}
				if (goodList.get(position).goodsName !=null) {
					holder.workName.setText(goodList.get(position).goodsName);
				}

				return convertView;
			}

		}

		/**
		 * Caches one order row's child views in the row's tag so each bind avoids findViewById.
		 */
		public class ViewHolder {

			private CircleImageView buyer_pic;
			private TextView totalworksCount;//共几幅藏品
			private TextView totalworksPrice;// 合计的总价格
			private TextView buyer_name;
			private TextView orderTime;
			private MyGridView gridLisview;
		}

		/**
		 * Caches one grid cell's picture and name views.
		 */
		public class Holder {
			private ImageView workPicture;
			private TextView workName;		

		}

	}
    
    
    
	/**
	 * Requests a seller session with no parameters; on success the current page is fetched again,
	 * and failures only show a toast.
	 */
	public void getSeller_getDataFromServer() {
		OkHttpUtils.post()//
				.url(URLTOServer.sellerSession)//
				.build()//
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
								JSONObject jsonObject;
								jsonObject = new JSONObject(response);
								String state = jsonObject.getString("state");
								if (state.equals("success")) {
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
	 * 网络异常时，为异常页面设置重新加载和返回的点击事件
	 */
	public  void click(){
		// Looked up on the activity because the exception page has replaced the fragment's
		// content; tapping it reopens SellorOrders with item "5" and finishes the current activity
		// with no transition animation.
		RelativeLayout exceptionPage=(RelativeLayout)getActivity().findViewById(R.id.loading_again);
		exceptionPage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isFastClick filters rapid repeat taps so the reload does not start several
				// activities.
				if (!NoDoubleClickListener.isFastClick()) {
					Intent intent =new Intent(getActivity(),SellorOrders.class);
					intent.putExtra("item", "5");
					startActivity(intent);
					getActivity().finish();	
					getActivity().overridePendingTransition(0, 0);
				}
			}
		});
		// The back button on the exception page simply closes the activity.
		ImageView back=(ImageView)getActivity().findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();				
			}
		});

	}
    
    
    
    
}
