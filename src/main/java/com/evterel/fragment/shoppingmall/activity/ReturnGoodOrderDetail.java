/*
 * Shows one order's details for the return flow. Stored login values and an order id from the
 * launching intent feed a server request, and views bound in initViews are filled from the JSON
 * reply. A "noLogin" reply makes reLogin post the stored phone and password and, on success,
 * repeat the order request. Each goods row in the grid has a button that opens ReturnBackActivity2
 * with that item's gorderId.
 */
package com.evterel.fragment.shoppingmall.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evterel.activity.BaseActivity;
import com.evterel.fragment.find.utils.MyGridView;
import com.evterel.fragment.me.myalbums.utils.TyjActivityManager;
import com.evterel.fragment.shoppingmall.orders.entity.ReturnOrderDetailsBean;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ReturnGoodOrderDetail extends BaseActivity {
	private ImageView iv_back;
	private TextView tv_xiadantime;
	private TextView tv_fukuantime;
	private MyGridView gv_lisviews;
	private String userId;
	/**
	 * Comes from the launching intent's "orderId" extra. When it is null, loadData sends no
	 * request and the screen keeps its layout defaults.
	 */
	private String orderId;
	private TextView tv_orderstate;
	private TextView tv_orderid;
	private TextView shop_name;
	private String userPhone;
	private String password;
	@Override
	protected void initVariables() {
		// Each stored value is null if the "data" preferences lack that key. reLogin sends
		// userPhone and password as they are.
		SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
		userPhone = sharedata.getString("userPhone", null);
		password = sharedata.getString("password", null);
		userId = sharedata.getString("userId", null);
		orderId = getIntent().getStringExtra("orderId");
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_shop_returngoodorder_detail);
		// Registers this screen with TyjActivityManager under the key "ReturnGoodOrderDetail".
		TyjActivityManager.addActivity(this, "ReturnGoodOrderDetail");
		iv_back = (ImageView)findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_orderstate = (TextView)findViewById(R.id.tv_orderstate);
		tv_orderid = (TextView)findViewById(R.id.tv_orderid);
		tv_xiadantime = (TextView)findViewById(R.id.tv_xiadantime);
		tv_fukuantime = (TextView)findViewById(R.id.tv_fukuantime);
		shop_name = (TextView)findViewById(R.id.shop_name);
		gv_lisviews = (MyGridView)findViewById(R.id.gv_lisviews);

		}

	@Override
	protected void loadData() {
		// Guards the request, since addParams would otherwise carry a null order id.
		if(orderId!=null){
			findBuyerInfo();

		}
		}
	
	public void findBuyerInfo(){
		  // Posts the order id and updates the UI from the StringCallback. A JSONException, for
		  // example from a reply with no "state" field, is only logged, and the views stay as they
		  // were.
		  OkHttpUtils
	        .post()
	        .url(URLTOServer.finBuyerInfo)
	        .addParams("orderId", orderId)
	        .build()
	        .execute(new StringCallback() {
				
				@Override
				public void onError(Call call, Exception e) {
					// Network or transport failure: only a toast is shown, and there is no retry.
					Toast toast = Toast.makeText(ReturnGoodOrderDetail.this, R.string.net_error, Toast.LENGTH_SHORT);
					toast.show();
				}
				
				@Override
				public void onResponse(String response) {
					try {
						if (response!=null) {
							JSONObject jsonObject = new JSONObject(response);
							String state = jsonObject.getString("state");
							// Only four state values are handled. Any other value is ignored
							// silently.
							if(state.equals("noLogin")){
								reLogin();
							}else if(state.equals("illegal")){
								Toast toast = Toast.makeText(ReturnGoodOrderDetail.this, "\u53c2\u6570\u9519\u8bef!", Toast.LENGTH_SHORT);
								toast.show();
							}else if(state.equals("error")){
								Toast toast = Toast.makeText(ReturnGoodOrderDetail.this, "\u670d\u52a1\u5668\u9519\u8bef!", Toast.LENGTH_SHORT);
								toast.show();
							}else if(state.equals("success")){
								Gson gson = new Gson();
								// The whole reply is parsed a second time, this time into the
								// bean, to read the nested data.order and data.goodes fields.
								ReturnOrderDetailsBean orderDetailsBean = gson.fromJson(response, ReturnOrderDetailsBean.class);
								if (orderId!=null) {
									// The id shown is the one from the intent, not a value from
									// the reply.
									tv_orderid.setText(orderId);
								}
								if (orderDetailsBean.data.order.createDate!=null) {
									tv_xiadantime.setText(orderDetailsBean.data.order.createDate);
								}
								String payDate = orderDetailsBean.data.order.payInfo.payDate;

								if (payDate!=null) {
									tv_fukuantime.setText(payDate);
								}


								if (orderDetailsBean.data.order.shopName!=null) {
									shop_name.setText(orderDetailsBean.data.order.shopName);
								}

								// Only the codes "2", "3" and "4" change the label, each to its
								// own fixed text. Any other code leaves the label as the layout
								// set it.
								if (orderDetailsBean.data.order.state!=null) {
									if("2".equals(orderDetailsBean.data.order.state)){
										tv_orderstate.setText("\u5f85\u53d1\u8d27");
									}else if("3".equals(orderDetailsBean.data.order.state)){
										tv_orderstate.setText("\u5f85\u6536\u8d27");
									}else if("4".equals(orderDetailsBean.data.order.state)){
										tv_orderstate.setText("\u5df2\u6536\u8d27");
									}
								}
								ArrayList<ReturnOrderDetailsBean.Data.Goodes> goodesList = orderDetailsBean.data.goodes;
								
								// An empty or missing goods list sets no adapter, so the grid
								// stays empty.
								if (goodesList!=null && goodesList.size()>0) {
									gv_lisviews.setAdapter(new GridAdapter(ReturnGoodOrderDetail.this, goodesList));
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
			});
		}

	/**
	 * Logs in again with the stored credentials. Only a "success" state triggers another
	 * findBuyerInfo, so any other state ends the flow with no message.
	 */
	protected void reLogin() {
		OkHttpUtils
		.post()
		.url(URLTOServer.reLoginUrl)
		.addParams("phone", userPhone)
		.addParams("password", password)
		.build()
		.execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				Toast toast = Toast.makeText(ReturnGoodOrderDetail.this, R.string.net_error, Toast.LENGTH_SHORT);
				toast.show();
				
			}
			@Override
			public void onResponse(String response) {
				if (response!=null) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						String state = jsonObject.getString("state");
						if(state.equals("success")){
							findBuyerInfo();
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
		// 退出
		boolean ret = false;
		// Back finishes without a transition animation and returns false. Every other key goes to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0,0);
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	
	/**
	 * Adapts the goods list to grid rows. getItem and getItemId return fixed values, so rows are
	 * located by position only.
	 */
	class GridAdapter extends BaseAdapter{
		private Context context;
		public ArrayList<ReturnOrderDetailsBean.Data.Goodes> goodList;
		public String id;
        public GridAdapter(Context context,ArrayList<ReturnOrderDetailsBean.Data.Goodes> goodList){
        	this.context = context;
        	this.goodList = goodList;
        }

	    @Override
		public int getCount() {
			// Row count is the list size. The list must not be null, and loadData only creates
			// this adapter for a non-empty list.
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
			// A recycled row reuses the Holder stored in its tag. A new row is inflated once, and
			// its child views are looked up and cached.
			if (convertView != null) {
				holder = (Holder) convertView.getTag();
			} else {
				convertView = View.inflate(context,R.layout.listitem_shop_goodsdetail,null);
				holder = new Holder();
				holder.workPicture = (ImageView) convertView.findViewById(R.id.work_pic);
				holder.workName = (TextView) convertView.findViewById(R.id.work_name);
				holder.workprice = (TextView) convertView.findViewById(R.id.tv_price);
				holder.backtbuttton = (TextView) convertView.findViewById(R.id.tv_backgood);
				convertView.setTag(holder);
			}
			DisplayImageOptions options;
			ImageLoader imageLoader = ImageLoader.getInstance();
			// The options are rebuilt on every bind. RGB_565 uses two bytes per pixel instead of
			// the four that ARGB_8888 uses, which halves the cache cost of each image.
			options = new DisplayImageOptions.Builder().cacheInMemory(true)
					.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
					.showImageOnLoading(R.drawable.load_new_tyj)
					.showImageOnFail(R.drawable.load_new_tyj).build();
			// On a recycled row, a null field leaves whatever the previous row showed in that
			// view.
			if(goodList.get(position).imagePath!=null){
				imageLoader.displayImage(goodList.get(position).imagePath,holder.workPicture,options);
			}
			if(goodList.get(position).name!=null){
				holder.workName.setText(goodList.get(position).name);
			}
			if(goodList.get(position).newPrice!=null){
				// The price is shown after a fixed one-character prefix. For example, newPrice
				// "25" is shown as that prefix followed by "25".
				holder.workprice.setText("\uffe5"+goodList.get(position).newPrice);
			}
            // A new listener is set on every bind so the click uses this row's position, not the
            // position of the row that last used the view.
            holder.backtbuttton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(ReturnGoodOrderDetail.this,ReturnBackActivity2.class);
					// The chosen item's gorderId and the caller name are passed so the next screen
					// can identify the item and this origin.
					intent.putExtra("theId",goodList.get(position).gorderId);
					intent.putExtra("act","ReturnGoodOrderDetail");
					startActivity(intent);
				}
			});

			return convertView;

		}
	}
	
	/**
	 * Caches one row's child views so that getView skips repeated findViewById lookups.
	 */
	public class Holder {
		private ImageView workPicture;
		private TextView workName;
		private TextView workprice;
		private TextView backtbuttton;
		private TextView returntianbao;
		private TextView returnmoney;
		}
	


}
