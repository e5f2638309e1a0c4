/*
 * Shows a paged list of a seller's orders of type "4", each row labelled as completed, with
 * pull-to-refresh and load-more. onCreateView inflates the layout once and calls loadData. When
 * the fragment is prepared and visible, loadData reads the stored login, wires the two gestures
 * and requests the current page. getDataFromServer routes on the JSON "state": success goes to
 * parseData, while noSeller and noLogin run a session or login request that repeats the page
 * request on success. Failures replace the activity's layout with an exception page that click
 * wires up. currentPage, pageCount, albumlist and adapter are shared between the gesture handlers,
 * the callbacks and the nested adapters.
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

public class SuccessOrderFragment extends BaseFragment {
	
	

	/**
	 * Orders on screen. Page 1 replaces this reference and later pages append to it. The adapter
	 * is built with this same object, so row clicks can index it by position.
	 */
	private ArrayList<SellorEntity.Data.OneOrder> albumlist;
	/**
	 * Holds the orders of the latest page after the first, only until they are appended to
	 * albumlist.
	 */
	private ArrayList<SellorEntity.Data.OneOrder> newalbumlist;
	private View view;
	/**
	 * 1-based page number sent as "page". A refresh resets it to 1, and load-more raises it only
	 * while it is below pageCount.
	 */
	private int currentPage=1;
	private int pagelayout = R.layout.fragment_shopping_success_order;
	private LoadMoreListView lv_listview;
	private RefreshAndLoadMoreView mSwipeRefreshLayout;
	private String serverError="服务器异常";
	private String serverOver="网络异常";
	/**
	 * Page total from the last successful response. A reported 0 is raised to 1, so load-more
	 * stops after one page.
	 */
	private int pageCount;
	private String fun="R";
	private String userPhone;
	private String password;
	private String userId;
	private SuccessHereOrderAdapter adapter;
	
	/**
	 * Starts with an empty list so the refresh handler has something to clear before any response
	 * arrives.
	 */
	public SuccessOrderFragment(){
		 albumlist = new ArrayList<SellorEntity.Data.OneOrder>();
	}	

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		 // The inflated view is cached. If the view is created again, the same view is returned
		 // and nothing is reloaded here. isPrepared is set before loadData so its guard can pass.
		 if(view==null){
			view=View.inflate(getActivity(), pagelayout, null);
			 isPrepared=true;
	         loadData();
		 }
		return view;
	}

	@Override
	public void loadData() {
		 // isPrepared and isVisible are inherited from BaseFragment. Loading goes ahead only when
		 // both are true.
		 if (!isPrepared || !isVisible) {  
	            return;  
	     }  
		 // initData must run before the request, because the callbacks use lv_listview and
		 // mSwipeRefreshLayout, which it looks up.
		 initData();
		 getDataFromServer();
	}
	
	public void initData(){	
		// 实例化SharedPreferences对象（参数1：存储文件名称，参数2：存储方式）
		SharedPreferences sharedata= getActivity().getSharedPreferences(
				"data", Context.MODE_PRIVATE);
		// 使用getString方法读取登录信息
		userPhone = sharedata.getString("userPhone", null);
		// Each stored value defaults to null if it was never saved. reLogin sends phone and
		// password as read here.
		password = sharedata.getString("password", null);
		userId = sharedata.getString("userId", null);
		
		mSwipeRefreshLayout=(RefreshAndLoadMoreView) view.findViewById(R.id.mSwipeRefreshLayout);
		lv_listview=(LoadMoreListView) view.findViewById(R.id.lv_listview);
		
		// The refresh layout and the list are linked both ways, so either one can stop the other's
		// loading indicator.
		mSwipeRefreshLayout.setLoadMoreListView(lv_listview);
		lv_listview.setRefreshAndLoadMoreView(mSwipeRefreshLayout);
		
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
			@Override
			public void onRefresh() {
					  //下拉刷新
						mSwipeRefreshLayout.postDelayed(new Runnable() {
							@Override
							public void run() {
								// After a 1000 ms delay the list is emptied and the adapter
								// notified, so old rows vanish before page 1 is requested again
								// from currentPage 1.
								if(albumlist!=null){
								 albumlist.clear();
								 if(adapter!=null){
									 adapter.notifyDataSetChanged();
								 }
								}
								if(newalbumlist!=null){
								 newalbumlist.clear();
								}
								 currentPage=1;
								 getDataFromServer();
							}
						}, 1000);
					}
			});
		
		//加载更多
			lv_listview.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
					
					// Load-more runs only when the last adapter row is the last visible one and
					// its bottom fits inside the list. For example, with 8 rows the last visible
					// position must be 7.
					@Override
					public void onLoadMore() {
						//最后一项已完整显示时，加载下一页数据
						if (adapter != null
								&& lv_listview.getAdapter() != null
								&& lv_listview.getLastVisiblePosition() == lv_listview.getAdapter()
										.getCount() - 1
								&& lv_listview.getChildAt(
										lv_listview.getChildCount() - 1)
										.getBottom() <= lv_listview.getHeight()) {
							// With pageCount 3 and currentPage 3 nothing is requested. The list is
							// marked as having no more data and both indicators stop.
							if(currentPage<pageCount){
							lv_listview.postDelayed(new Runnable() {	
									@Override
									public void run() {
										// The page number rises only when the delayed request
										// actually fires.
										currentPage++;
										getDataFromServer();
									}
								}, 1000);
								}else{
									lv_listview.setHaveMoreData(false);
									mSwipeRefreshLayout.setRefreshing(false);
									lv_listview.onLoadComplete();
								}
							}
						}
					});			
				}
			
/**
 * 从网络中获取数据
 */
	private void getDataFromServer() {
		// Posts the page number with a page size of 8, so each response holds at most 8 orders.
		OkHttpUtils.post().
		url(URLTOServer.GetSellorOrders).
		addParams("page", String.valueOf(currentPage)).
		addParams("pageSize", "8").
		addParams("key", "").
		addParams("type", "4")
		.build().
		execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				// getActivity() is null once the fragment is detached, so the callback returns
				// without touching any views.
				if(getActivity()==null){
					return;
				}
				// This replaces the whole activity's layout, not just the fragment's. click() then
				// wires the retry and back views, which exist only after this call.
				getActivity().setContentView(StaticData.exceptionPage);
				click();
				mSwipeRefreshLayout.setRefreshing(false);
				lv_listview.onLoadComplete();
				Toast.makeText(getActivity(),  serverOver, Toast.LENGTH_SHORT).show();
			}	
			@Override
			public void onResponse(String response) {
				if(getActivity()==null){
					return;
				}
				if (response != null) {
					try {
						// Only "state" is read here; the full body is parsed by Gson later, and
						// only on success. An unknown state just stops the indicators. A body that
						// is not JSON, or has no "state", goes to the catch block.
						JSONObject wzjson = new JSONObject(response);
						String result = wzjson.getString("state");
						if ("success".equals(result)) {
						   parseData(response);								   							                 							
						} else if("noSeller".equals(result)){
							getSeller_getDataFromServer();
						}else if("error".equals(result)){
							getActivity().setContentView(StaticData.exceptionPage);
							click();
							Toast.makeText(getActivity(),  serverError, Toast.LENGTH_SHORT).show();
						}else if("noLogin".equals(result)){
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
					Toast.makeText(getActivity(),  serverError, Toast.LENGTH_SHORT).show();
				}
				// Runs after every handled response, including the success path and the noSeller
				// and noLogin branches, whose follow-up requests are still pending.
				mSwipeRefreshLayout.setRefreshing(false);
				lv_listview.onLoadComplete();
			}
		});
	} 

	/**
	 * Parses the whole body into SellorEntity and checks its state again. On success it either
	 * starts a fresh list (page 1) or appends to the current one (later pages).
	 */
	private void parseData(String result) {
		
		if (result != null) {
			Gson gson = new Gson();
			SellorEntity entity =gson.fromJson(result,SellorEntity.class);
			if("success".equals(entity.state)){ 
				pageCount = entity.data.pageCount ;
				// Treating a page total of 0 as 1 means an empty result still ends paging at page
				// 1.
				if(pageCount==0){
					pageCount=1;
				}
				// A currentPage past pageCount skips parsing and only shows the "all data loaded"
				// toast.
				if(currentPage<=pageCount){
					if(currentPage==1){
						// A new adapter is built on this list, so later pages appended to
						// albumlist show up through notifyDataSetChanged.
						albumlist = entity.data.orders;
						// A single page means there is nothing more to load, so the load-more
						// footer is switched off right away.
						if(pageCount==1){
							lv_listview.setHaveMoreData(false);
							mSwipeRefreshLayout.setRefreshing(false);
							lv_listview.onLoadComplete();
						}
						if(albumlist!=null){
							// With an empty or missing order list, the adapter is removed and the
							// list's tip text reads "no more data".
							if(albumlist.size()>0){
								adapter = new SuccessHereOrderAdapter(
										getActivity(), albumlist); 
								lv_listview.setAdapter(adapter);
							}else{
								//显示无数据
								lv_listview.setAdapter(null);
								lv_listview.getTipContext().setText("暂无更多数据");
							}
						}else{
							//显示无数据
							lv_listview.setAdapter(null);
							lv_listview.getTipContext().setText("暂无更多数据");
							}
						}
						// This is a separate check, not an else. Page 1 never reaches it, and
						// pages 2 and above always do.
						if(currentPage>1){
							if(newalbumlist!=null){
							 // Clearing the old page is harmless, because its items were already
							 // copied into albumlist by addAll.
							 newalbumlist.clear();							
							}
							newalbumlist = entity.data.orders;
							// If albumlist is null because page 1 had no orders, later pages are
							// not appended and a network-error toast is shown.
							if(albumlist!=null){
							if(newalbumlist!=null){
								if(newalbumlist.size()==0){
									Toast.makeText(getActivity(), "数据已全部加载", Toast.LENGTH_SHORT).show();
								}else{
								albumlist.addAll(newalbumlist);
								adapter.notifyDataSetChanged(); 
								}
							}
							}else{
							Toast.makeText(getActivity(), serverOver, Toast.LENGTH_SHORT).show();
							}
						}
				}else{
					Toast.makeText(getActivity(), "数据已全部加载", Toast.LENGTH_SHORT).show();		
				}
			}else if("error".equals(entity.state)){
				getActivity().setContentView(StaticData.exceptionPage);
				click();
				Toast.makeText(getActivity(),  serverError, Toast.LENGTH_SHORT).show();  
			  }
			}
		}

	 /**
	  * Posts the stored phone and password. On "success" it repeats the request for the same
	  * currentPage; any other state, or unparseable JSON, is ignored.
	  */
	 protected void reLogin() {
		   //当发现用户未登录时调用此方法
		   OkHttpUtils
			.post()
			.url(URLTOServer.reLoginUrl)
			.addParams("phone",userPhone)
			.addParams("password",password)
			.build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {	
				if(getActivity()==null){
					return;
				}
				getActivity().setContentView(StaticData.exceptionPage);
				click();
				Toast.makeText(getActivity(),  serverOver, Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onResponse(String response) {
				if(response != null) {
					try {
						JSONObject ntifyJson = new JSONObject(response);
						String ntifyState = ntifyJson.getString("state");
						if (ntifyState.equals("success")) {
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
	  * Only delegates to the superclass; no requests are cancelled here.
	  */
	 @Override
	    public void onDestroy() {
	        super.onDestroy();
	    }

	/**
	 * Renders one order per row. listAll is the same list object as albumlist when the adapter is
	 * created.
	 */
	class SuccessHereOrderAdapter extends BaseAdapter {

		private Context context;
		private int state=0;
		public ArrayList<SellorEntity.Data.OneOrder> listAll;
		private String serverError="服务器异常";
		private String serverOver="网络异常";

		public SuccessHereOrderAdapter(Context context,
				ArrayList<SellorEntity.Data.OneOrder> listAll) {

			super();
			this.context = context;
			this.listAll = listAll;
		
		}
		@Override
		public int getCount() {
			// The row count follows listAll, which grows in place as pages are appended.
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
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				ViewHolder holder ;
			
				// A reused row already carries its ViewHolder in its tag, so findViewById runs
				// only for newly inflated rows.
				if (convertView != null) {
					holder = (ViewHolder) convertView.getTag();
				} else {
					convertView = View.inflate(context, R.layout.item_sellororders_successlist, null);
					holder = new ViewHolder();
					holder.buyer_pic = (CircleImageView) convertView.findViewById(R.id.buyer_pic);
					holder.buyer_name = (TextView) convertView.findViewById(R.id.buyer_name);
					holder.totalworksCount = (TextView) convertView.findViewById(R.id.tv_workscount);
					holder.totalworksPrice = (TextView) convertView.findViewById(R.id.tv_totalprice);
					holder.orderTime = (TextView) convertView.findViewById(R.id.order_time);
					holder.gridLisview = (MyGridView) convertView.findViewById(R.id.gv_lisview);
					convertView.setTag(holder);
				}
				//点击条目进入订单详情
				convertView.setOnClickListener( new View.OnClickListener () {
					//注意这里的内部类是View.OnClickListener () 接口，所以这里调用的onClick(View v)方法
					@Override
						public void onClick(View v) {
							// The listener is set again on every bind, so a reused row opens the
							// order at its current position. The order is looked up in albumlist,
							// the list this adapter shows.
							Intent intent = new Intent();
							intent.putExtra("orderId",albumlist.get(position).orderId);
							intent.putExtra("type", "seller");
							intent.setClass(getActivity(), OrderDetailsActivity.class);
							startActivity(intent);
							} 
						} );
			// Images are cached in memory and on disk and decoded as RGB_565 (2 bytes per pixel
			// instead of 4). The same placeholder shows while loading and on failure.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisk(true)
				    .bitmapConfig(Bitmap.Config.RGB_565)
					.showImageOnLoading(R.drawable.load_new_tyj)
				    .showImageOnFail(R.drawable.load_new_tyj)
				    .build();
			if(listAll.size()>0){
				// Each field is written only when the order has a value for it.
				if(listAll.get(position).portrait!=null){
					 ImageLoader.getInstance().displayImage(listAll.get(position).portrait, holder.buyer_pic, options);
					}
				if(listAll.get(position).nickName!=null){
				holder.buyer_name.setText(listAll.get(position).nickName);
				}
				// Every row gets the same fixed "completed" status text in red #e60000.
				holder.orderTime.setText("已完成");
				holder.orderTime.setTextColor(Color.parseColor("#e60000"));
				if(listAll.get(position).goods!=null){
					// With 3 goods the text reads "共3幅藏品". The nested grid gets a new GridAdapter
					// that carries this row's position.
					holder.totalworksCount.setText("共"+listAll.get(position).goods.size()+"幅藏品");
					ArrayList<SellorEntity.Data.OneOrder.Good> goods = listAll.get(position).goods;
					holder.gridLisview.setAdapter(new GridAdapter(position,goods));
				}
				// A price of 0 is skipped. Other prices are shown through String.valueOf with no
				// formatting.
				if(listAll.get(position).price!=0){
					holder.totalworksPrice.setText(String.valueOf(listAll.get(position).price));
				}
				}
			return convertView;
			}


			/**
			 * Caches the picture and name views of one grid cell.
			 */
			public class Holder {
		         private ImageView workPicture;
		         private TextView workName;
		         
		    }		
			
		/**
		 * Shows the goods of one order. listPosition keeps the parent row, so tapping any cell
		 * opens that order.
		 */
		class GridAdapter extends BaseAdapter{
				public ArrayList<SellorEntity.Data.OneOrder.Good> goodList;
				public int topposition;
				public String id;
				public int listPosition;
				
					public GridAdapter(int position, ArrayList<SellorEntity.Data.OneOrder.Good> goodList) {			
					this.goodList = goodList;
					listPosition = position;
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
					Holder viewHolder ;
						// Cell views are reused through the tag in the same way as the rows.
						if (convertView != null) {
							viewHolder = (Holder) convertView.getTag();
						} else {
							convertView = View.inflate(context, R.layout.item_buyerorder_sendlist_list, null);
							viewHolder = new Holder();
							viewHolder.workPicture = (ImageView) convertView.findViewById(R.id.work_pic);
							viewHolder.workName = (TextView) convertView.findViewById(R.id.work_name);
							convertView.setTag(viewHolder);
						}
						//点击藏品进入所属订单详情
						convertView.setOnClickListener( new View.OnClickListener () {
							//注意这里的内部类是View.OnClickListener () 接口，所以这里调用的onClick(View v)方法
							@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									// Uses the parent row's position, not the cell's, to choose
									// the order.
									intent.putExtra("orderId",albumlist.get(listPosition).orderId);
									intent.putExtra("type", "seller");
									intent.setClass(getActivity(), OrderDetailsActivity.class);
									startActivity(intent);
									} 
								} );
					DisplayImageOptions options = new DisplayImageOptions.Builder()
							.cacheInMemory(true)
							.cacheOnDisk(true)
						    .bitmapConfig(Bitmap.Config.RGB_565)
							.showImageOnLoading(R.drawable.load_new_tyj)
						    .showImageOnFail(R.drawable.load_new_tyj)
						    .build();
					// A good's image and name are set only when they are present.
					if(goodList.get(position).image!=null){
						  ImageLoader.getInstance().displayImage(goodList.get(position).image, viewHolder.workPicture, options);
						}
						if(goodList.get(position).goodsName!=null){
							viewHolder.workName.setText(goodList.get(position).goodsName);
					    }
					return convertView;
				}
						
			}
			
			/**
			 * Caches the views of one order row so binding skips repeated lookups.
			 */
			public class ViewHolder {
				    private  CircleImageView buyer_pic;
			        private  TextView buyer_name;
			        private  TextView totalworksCount;
			        private  TextView totalworksPrice;
			        private  TextView orderTime;
			        private  MyGridView gridLisview;
		    	}

	 
			}
		
			
			/**
			 * Posts to the seller-session URL with no parameters. On "success" it repeats the
			 * current page request; other states and parse errors are ignored.
			 */
			public void getSeller_getDataFromServer() {
				OkHttpUtils
				.post()
				.url(URLTOServer.sellerSession)
				.build()
				.execute(new StringCallback() {
							@Override
							public void onError(Call call, Exception e) {
								if(getActivity()==null){
									return;
								}
								getActivity().setContentView(StaticData.exceptionPage);
								click();
								Toast.makeText(getActivity(),  serverOver, Toast.LENGTH_SHORT).show();
							}
							@Override
							public void onResponse(String response) {
								try {
									if (response != null) {
									JSONObject jsonObject = new JSONObject(response);
									String result = jsonObject
											.getString("state");
										
									if (result.equals("success")) {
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
			 * Must run after the activity's layout has been set to the exception page, because it
			 * finds loading_again and back in that layout.
			 */
			public void click(){
				//点击重新刷新
				RelativeLayout exceptionPage=(RelativeLayout) getActivity().
						findViewById(R.id.loading_again);
				 exceptionPage.setOnClickListener( new View.OnClickListener () {
						//注意这里的内部类是View.OnClickListener () 接口，所以这里调用的onClick(View v)方法
						@Override
							public void onClick(View v) {
							   // isFastClick filters out quick repeat taps. A retry restarts
							   // SellorOrders with item "4" and finishes this activity, and
							   // overridePendingTransition(0,0) removes the animation so the swap
							   // looks like a reload.
							   if(!NoDoubleClickListener.isFastClick()){
								Intent intent=new Intent(getActivity(),SellorOrders.class);
								intent.putExtra("item", "4");
								startActivity(intent);
								getActivity().finish();
								getActivity().overridePendingTransition(0,0);
								}
							} 
					} );
					// The back arrow on the exception page closes the activity.
					ImageView back=(ImageView)getActivity().findViewById(R.id.back);
					 back.setOnClickListener( new View.OnClickListener () {
							@Override
								public void onClick(View v) {
								getActivity().finish();
								} 
						} );
			}

	
	
	
}
