/*
 * Shows a paged list of goods fetched from the server in a pull-to-refresh, load-more list, and
 * checks a tapped item's state before opening its details. initVariables reads stored credentials,
 * initViews builds the layout and listeners, and loadData requests the first page.
 * getDataFromServer posts the current page, and parseData either replaces the list (page 1) or
 * appends to it (later pages), sharing currentPage, pageCount, goodsList and the adapter. A
 * "noLogin" reply calls reLogin, which signs in again and repeats the request. Failures swap in an
 * exception page whose retry button rebuilds the views and reloads.
 */
package com.evterel.fragment.shoppingmall.activity.buy.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evterel.activity.BaseActivity;
import com.evterel.fragment.shoppingmall.activity.buy.bean.BuyerCollectionEntity;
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
 * initVariables, initViews and loadData override hooks declared by BaseActivity.
 */
public class CollectionProducts extends BaseActivity{
	private ImageView iv_back;
	private RefreshAndLoadMoreView mSwipeRefreshLayout;
	private LoadMoreListView lv_listview;
	private String serverError = "服务器异常";
	private String serverOver = "网络异常";
	/**
	 * Total pages reported by the last successful parse, raised to 1 when items exist; it stays 0
	 * until then, so load-more stops at once because currentPage 1 is not below 0.
	 */
	private int pageCount;
	/**
	 * Rows on screen; page 1 swaps in the parsed list and the adapter holds that same list, so
	 * later pages appended here appear after notifyDataSetChanged.
	 */
	private ArrayList<BuyerCollectionEntity.Data.Good> goodsList = new ArrayList<BuyerCollectionEntity.Data.Good>();
	private ArrayList<BuyerCollectionEntity.Data.Good> newGoodsList;
	/**
	 * 1-based page number sent as "page"; it is raised only inside the delayed load-more task and
	 * reset to 1 by refresh and by initview.
	 */
	private int currentPage = 1;
	private Dialog loadbar;
	private String userPhone;
	private String password;
	private String userId;
	private XCListAdapter adapter;
	@Override
	protected void initVariables() {
		TyjApplication.addDestoryActivity(this,"CollectionProducts");
		// Values are null when never stored; reLogin sends them as they are.
		SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);
		userPhone=sp.getString("userPhone", null);
		password=sp.getString("password", null);
		userId =sp.getString("userId", null);
	}
	@Override
	protected void initViews(Bundle savedInstanceState) {
		initview();
	}
	/**
	 * Also called by the exception page's retry, so it first resets paging state because the list
	 * layout and its views are created anew here.
	 */
	public void initview() {
		setContentView(R.layout.act_shopping_collection_products);
		if(newGoodsList!=null){
			newGoodsList=null;
		}
		if(goodsList!=null){
			goodsList.clear();
		}
		if(currentPage!=1)
		{
			currentPage=1;
		}
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mSwipeRefreshLayout = (RefreshAndLoadMoreView) findViewById(R.id.mSwipeRefreshLayout);
		lv_listview =(LoadMoreListView)findViewById(R.id.lv_listview);
		mSwipeRefreshLayout.setLoadMoreListView(lv_listview);
		lv_listview.setRefreshAndLoadMoreView(mSwipeRefreshLayout);
		// 设置下拉刷新监听器
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// After a 1000 ms delay, load-more is re-enabled because the last page may have
				// disabled it, and the page goes back to 1 so parseData replaces rather than
				// appends.
				mSwipeRefreshLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(newGoodsList!=null){
							newGoodsList.clear();
						}
						lv_listview.setHaveMoreData(true);
						currentPage=1;
						getDataFromServer();
					}
				}, 1000);
			}
		});
		// 设置加载更多监听器
		lv_listview.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// 是否滑动到底部
				if (lv_listview.getAdapter() != null && lv_listview.getAdapter().getCount() > 0
						&& lv_listview.getLastVisiblePosition() == lv_listview.getAdapter().getCount() - 1
						&& lv_listview.getChildAt(lv_listview.getChildCount() - 1).getBottom() <= lv_listview.getHeight()) {
					// On page 2 of 3 this requests page 3; on page 3 of 3 it marks no more data
					// and clears both spinners instead.
					if (currentPage < pageCount) {
						mSwipeRefreshLayout.postDelayed(new Runnable() {
							@Override
							public void run() {
								currentPage+=1;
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
		getDataFromServer();
	}
	private void getDataFromServer() {
		// Sends the current page as "page" and the fixed string "12" as "pageIndex".
		OkHttpUtils.post().url(URLTOServer.GetBuyerCollections).addParams("page",String.valueOf(currentPage))
		.addParams("pageIndex","12")
		.build().execute(new StringCallback() {
			@Override
			public void onError(Call arg0, Exception e) {
				// The whole layout is replaced by the exception page and click() wires its
				// buttons; the spinner calls below still act on the list views captured earlier.
				setContentView(StaticData.exceptionPage);
				click();
				Toast.makeText(CollectionProducts.this,serverOver,Toast.LENGTH_SHORT).show();
				mSwipeRefreshLayout.setRefreshing(false);
				lv_listview.onLoadComplete();
			}
			@Override
			public void onResponse(String response) {
				// The reply is parsed here only to branch on "state"; a missing "state" lands in
				// the JSONException path, and an unknown state changes nothing but the spinners.
				if(response!=null){
					try {
						JSONObject jsondata= new JSONObject(response);
						String state=jsondata.getString("state");
						if("success".equals(state)){
							parseData(response);
						}else if("error".equals(state)){
							setContentView(StaticData.exceptionPage);
							click();
							Toast.makeText(CollectionProducts.this,serverError,Toast.LENGTH_SHORT).show();
						}else if("noLogin".equals(state)){
							reLogin();
						}
					} catch (JSONException e) {
						setContentView(StaticData.exceptionPage);
						click();
						e.printStackTrace();
					}
				}else{
					setContentView(StaticData.exceptionPage);
					click();
					Toast.makeText(CollectionProducts.this,serverError,Toast.LENGTH_SHORT).show();
				}
				// Runs after every response branch, including noLogin, so the refresh spinner and
				// footer always stop.
				mSwipeRefreshLayout.setRefreshing(false);
				lv_listview.onLoadComplete();
			}
		});
	}
	/**
	 * A count of 0 only shows a toast and leaves the list untouched; with items, page 1 rebuilds
	 * the list and adapter, and later pages append to the existing list.
	 */
	private void parseData(String datamessage) {
		if(datamessage!=null){
			Gson gson= new Gson();
			BuyerCollectionEntity content =gson.fromJson(datamessage,BuyerCollectionEntity.class);
			if("success".equals(content.state)){
				int count=content.data.count;
				if(count>0){
					pageCount=content.data.pageCount;
					// A pageCount of 0 while count is above 0 is treated as a single page.
					if(pageCount==0){
						pageCount=1;
					}
					// A page beyond pageCount adds nothing and just reports that everything is
					// loaded.
					if(currentPage<=pageCount){
						if(currentPage==1){
							if(goodsList!=null){
								goodsList.clear();
							}
							// clear() above empties the old list object; the field then points at
							// the freshly parsed one.
							goodsList=content.data.goods;
							// With one page there is nothing to load further, so the footer is
							// finished here.
							if(pageCount==1){
								lv_listview.setHaveMoreData(false);
								mSwipeRefreshLayout.setRefreshing(false);
								lv_listview.onLoadComplete();
							}
							if(goodsList!=null){
								if(goodsList.size()>0){
									adapter = new XCListAdapter(CollectionProducts.this,goodsList);
									lv_listview.setAdapter(adapter);
								}else{
									lv_listview.setAdapter(null);
									lv_listview.getTipContext().setText("暂无数据");
								}
							}else{
								lv_listview.setAdapter(null);
								lv_listview.getTipContext().setText("暂无数据");
							}
						}
						// The append path uses the adapter built on page 1, and it is reached only
						// after load-more, which needs a non-empty adapter.
						if(currentPage>1){
							if(newGoodsList!=null){
								newGoodsList.clear();
							}
							// An empty later page shows "all loaded" and leaves the list as it
							// was.
							newGoodsList=content.data.goods;
							if(goodsList!=null){
								if(newGoodsList!=null){
									if(newGoodsList.size()==0){
										Toast.makeText(CollectionProducts.this,"数据已全部加载",Toast.LENGTH_SHORT).show();
									}else{
										goodsList.addAll(newGoodsList);
										adapter.notifyDataSetChanged();
									}
								}
							}else{
								Toast.makeText(CollectionProducts.this,serverOver,Toast.LENGTH_SHORT).show();
							}
						}
					}else{
						Toast.makeText(CollectionProducts.this,"数据已全部加载",Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(CollectionProducts.this,"暂无收藏",Toast.LENGTH_SHORT).show();
				}
			}else if("error".equals(content.state)){
				Toast.makeText(CollectionProducts.this,serverError,Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * Binds each Good to a recycled row; the list is held by reference, so parseData's appends
	 * appear after notifyDataSetChanged.
	 */
	class XCListAdapter extends BaseAdapter{
		private Context context;
		private ArrayList<BuyerCollectionEntity.Data.Good> Alllist = new ArrayList<BuyerCollectionEntity.Data.Good>();
		private String deleteid;
		private int deleteposition;
		private String showMoban;
		public class ViewHolder {
			private ImageView productpic;
			private TextView productname;
			private TextView oldprice;
			private TextView newprice;
			private TextView browercount;
			private View cover;
			private TextView showstate;
			private View line;
		}
		public XCListAdapter(Context context, ArrayList<BuyerCollectionEntity.Data.Good> alllist) {
			this.context = context;
			this.Alllist=alllist;
		}
		@Override
		public int getCount() {
			return Alllist.size();
		}
		@Override
		public Object getItem(int position) {
			// Row data is read from Alllist by position rather than through getItem.
			return null;
		}
		@Override
		public long getItemId(int position) {
			// The row id is simply its position.
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A recycled row brings its ViewHolder in its tag, so findViewById runs only when a
			// row is first inflated.
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = View.inflate(context, R.layout.item_buyer_collecproduct,null);
				viewHolder = new ViewHolder();
				viewHolder.productpic = (ImageView) convertView.findViewById(R.id.iv_product);
				viewHolder.productname = (TextView) convertView.findViewById(R.id.tv_productname);
				viewHolder.cover = convertView.findViewById(R.id.cover);
				viewHolder.showstate = (TextView) convertView.findViewById(R.id.tv_state);
				viewHolder.oldprice = (TextView) convertView.findViewById(R.id.tv_oldprice);
				viewHolder.newprice = (TextView) convertView.findViewById(R.id.tv_newprice);
				viewHolder.browercount = (TextView) convertView.findViewById(R.id.tv_browercount);
				convertView.setTag(viewHolder);
			}
			// Images are cached in memory and on disk and decoded as RGB_565, which uses 2 bytes
			// per pixel instead of 4.
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
                    .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
			if(Alllist.size()>0){
				if(Alllist.get(position).mainImage!=null){
					ImageLoader.getInstance().displayImage(Alllist.get(position).mainImage,viewHolder.productpic,options);
				}
				if(Alllist.get(position).goodsName!=null){
					viewHolder.productname.setText(Alllist.get(position).goodsName);
				}else{
					viewHolder.productname.setText("");
				}
				// setFlags replaces every paint flag with the strike-through flag, so
				// anti-aliasing is turned back on in the next step.
				viewHolder.oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 设置中划线并加清晰
				viewHolder.oldprice.getPaint().setAntiAlias(true);// 设置中划线并加清晰
				if(Alllist.get(position).price!=null){
		        	viewHolder.oldprice.setText("￥"+Alllist.get(position).price);
	        	}else{
	        		viewHolder.oldprice.setText("");
	        	}
	        	if(Alllist.get(position).newPrice!=null){
		        	viewHolder.newprice.setText("￥"+Alllist.get(position).newPrice);
	        	}else{
	        		viewHolder.newprice.setText("");
	        	}
	        	if(Alllist.get(position).browserCount!=null){
		        	viewHolder.browercount.setText("浏览量  "+Alllist.get(position).browserCount);
	        	}else{
	        		viewHolder.browercount.setText("");
	        	}
				// States "3", "4", "5" and "6" show the cover and a label; any other or null state
				// hides both, so a recycled row never keeps an old overlay.
				if(Alllist.get(position).state!=null){
					// 3为已售，4、5、6为下架
					if("3".equals(Alllist.get(position).state)||"4".equals(Alllist.get(position).state)||
							"5".equals(Alllist.get(position).state)||"6".equals(Alllist.get(position).state)){
						viewHolder.cover.setVisibility(View.VISIBLE);
						viewHolder.showstate.setVisibility(View.VISIBLE);
						if("3".equals(Alllist.get(position).state)){
							viewHolder.showstate.setText("已售");
						}else if("4".equals(Alllist.get(position).state)||"5".equals(Alllist.get(position).state)
								||"6".equals(Alllist.get(position).state)){
							viewHolder.showstate.setText("下架");
						}
					}else{
						viewHolder.cover.setVisibility(View.GONE);
						viewHolder.showstate.setVisibility(View.GONE);
					}
				}else{
					viewHolder.cover.setVisibility(View.GONE);
					viewHolder.showstate.setVisibility(View.GONE);
				}
				// The listener is set on each bind so it captures the current position, not the
				// one this recycled view first showed.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						findGoodsState(Alllist,position);
					}
				});
			}
			return convertView;
		}
	}
	/**
	 * Signs in again with the stored phone and password; on success it repeats getDataFromServer
	 * with the same currentPage, while other states or malformed JSON do nothing.
	 */
	protected void reLogin()
	{
		OkHttpUtils.post().url(URLTOServer.reLoginUrl).addParams("phone",userPhone)
		.addParams("password",password).build().execute(new StringCallback() {
			@Override
			public void onError(Call arg0, Exception arg1) {
				setContentView(StaticData.exceptionPage);
				click();
				Toast.makeText(CollectionProducts.this,serverOver,Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onResponse(String respon) {
				if(respon!=null){
					try {
						JSONObject statedata= new JSONObject(respon);
						String state=statedata.getString("state");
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag =false;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			overridePendingTransition(0, 0);
		}else{
			flag =super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	/**
	 * Shows the progress dialog and asks the server for the item's state; "1" or "2" opens
	 * CollectionDetailsActivity with the id under "goodsid", any other state shows DownDialog.
	 */
	public void findGoodsState(final ArrayList<BuyerCollectionEntity.Data.Good> Alllist,final int mPosition) {
		initProgressDialog();
		OkHttpUtils.post().url(URLTOServer.findGoodsState).addParams("goodsId", Alllist.get(mPosition).goodsId)
				.build().execute(new StringCallback() {
					@Override
					public void onError(Call arg0, Exception e) {
						Toast.makeText(CollectionProducts.this, R.string.net_error, Toast.LENGTH_SHORT).show();
						loadbar.dismiss();
					}
					@Override
					public void onResponse(String respon) {
						try {
							if (respon != null) {
								JSONObject obj = new JSONObject(respon);
								String state = obj.getString("state");
								if (state.equals("success")) {
									// Item details are read from the "date" object of the reply.
									JSONObject data = obj.getJSONObject("date");
									String goodstate = data.getString("state");
									if (goodstate.equals("1")|| goodstate.equals("2")) {
										Intent intent = new Intent();
										intent.setClass(CollectionProducts.this, CollectionDetailsActivity.class);
										intent.putExtra("goodsid", Alllist.get(mPosition).goodsId);
										startActivity(intent);
									} else {
										DownDialog();
									}
									// The progress dialog is dismissed in each state branch, on
									// network error and on a JSON error.
									loadbar.dismiss();
								} else if (state.equals("error")) {
									Toast.makeText(CollectionProducts.this,"服务器异常！", Toast.LENGTH_SHORT).show();
									loadbar.dismiss();
								} else {
									loadbar.dismiss();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							loadbar.dismiss();
						}
					}
				});
	}
	/**
	 * A notice dialog that only its ll_ok button closes.
	 */
	public void DownDialog() {
		final Dialog dialog = new Dialog(CollectionProducts.this, R.style.load_dialog);
		View view = View.inflate(getApplicationContext(),R.layout.goods_down_dialog, null);
		dialog.setContentView(view);
		LinearLayout ll_ok = (LinearLayout)view.findViewById(R.id.ll_ok);
		ll_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	/**
	 * The dialog is built once, lazily, and reused on later calls; a touch outside it does not
	 * cancel it.
	 */
	public void initProgressDialog(){
		if(loadbar==null){
			loadbar = new Dialog(this,R.style.load_dialog);
			loadbar.setCanceledOnTouchOutside(false);
			View v = this.getLayoutInflater().inflate(R.layout.anim_load, null);
			loadbar.setContentView(v);
			loadbar.show();
		}else {
			loadbar.show();
		}
	}
	/**
	 * 异常网络点击
	 */
	public void click() {
		RelativeLayout exceptionPage = (RelativeLayout) findViewById(R.id.loading_again);
		exceptionPage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!NoDoubleClickListener.isFastClick()) {
					initview();
					getDataFromServer();
				}
			}
		});
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
