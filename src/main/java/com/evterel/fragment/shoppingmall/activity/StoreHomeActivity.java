/*
 * Seller store home screen. Each time it resumes, it shows a loading dialog, then fetches the shop
 * profile and the order counts from the server in two independent requests. The shop name, logo,
 * banner, description and badges are filled from those results. When the server answers "noLogin",
 * the phone and password saved in preferences are posted to the re-login URL, and the first
 * request is sent again if that login succeeds. A "noSeller" answer goes through
 * getSellerInfoByWeb, which either fetches the profile again or opens NoHaveShopActivity and
 * closes this screen. Each clickable row opens a related seller screen by view id.
 */
package com.evterel.fragment.shoppingmall.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evterel.activity.BaseActivity;
import com.evterel.utils.CircleImageView;
import com.evterel.fragment.shoppingmall.activity.sell.ConsumptionBondAcitvity;
import com.evterel.fragment.shoppingmall.activity.sell.StoreAssetsActivity;
import com.evterel.fragment.shoppingmall.activity.sell.StoreManagementActivity;
import com.evterel.fragment.shoppingmall.activity.sell.StoreMessageActivity;
import com.evterel.fragment.shoppingmall.activity.sell.StoreStatisticsActivity;
import com.evterel.fragment.shoppingmall.activity.sell.activity.InsertStoreAddressActivity;
import com.evterel.fragment.shoppingmall.management.activity.CollectionManagement;
import com.evterel.fragment.shoppingmall.orders.activity.CustomerServiceActivity;
import com.evterel.fragment.shoppingmall.orders.activity.SellorOrders;
import com.evterel.utils.ACache;
import com.evterel.utils.GetLoginStateUtils;
import com.evterel.utils.ImageLoaderUtils;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every row that initViews registers, so onClick must get a case
 * for any new clickable view.
 */
public class StoreHomeActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = "StoreHomeActivity";
	private String loginstate;
	private ImageView iv_back;
	/**
	 * Read from the "data" preferences and stays null when that key was never stored.
	 */
	private String userId=null;
	private ImageView iv_message;
	private String userPhone;		//用户手机号,用于重新登录用
	private String password;		//用户密码,用于重新登录用
	private DisplayImageOptions  displayImageOptions ;
	private CircleImageView iv_store_icon;
	private TextView store_name;
	private TextView store_describe;
	private ImageView iv_cover;
	private RelativeLayout shop_order;
	private LinearLayout ll_all;
	private TextView tv_all_num;
	private RelativeLayout shop_waitfor_pay;
	private LinearLayout ll_payment;
	private TextView tv_payment_num;
	private RelativeLayout shop_waitfor_send;
	private LinearLayout ll_send;
	private TextView tv_send_num;
	private RelativeLayout shop_waitfor_deliver;
	private LinearLayout ll_goods;
	private TextView tv_goods_num;
	private RelativeLayout rl_deliver;
	private LinearLayout ll_deliver;
	private TextView tv_deliver_num;
	private RelativeLayout shop_goto_refund;
	private LinearLayout ll_refund;
	private TextView tv_refund_num;
	private RelativeLayout rl_store_info;
	private RelativeLayout rl_dianpu_manage;	//店铺管理
	private RelativeLayout rl_account_details;
	private RelativeLayout rl_statistics;
	private RelativeLayout rl_bail;
	private RelativeLayout rl_store_address;
	/**
	 * Built lazily by initProgressDialog and then reused; getDataInfo and reLogin dismiss it from
	 * their network callbacks.
	 */
	private Dialog loadbar;
	private ACache mAcache;
	@Override
	protected void initVariables() {
		mAcache=ACache.get(this);
		// The loader must be set up before getDataInfo calls displayImage with these options.
		ImageLoaderUtils.initBigImageLoader(this);
		displayImageOptions = ImageLoaderUtils.getDisplayOptions();
		SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
		userPhone=sharedata.getString("userPhone", null);
		password=sharedata.getString("password", null);
		userId=sharedata.getString("userId", null);
		loginstate=GetLoginStateUtils.getLoginState(this);
	}
	@Override
	protected void initViews(Bundle savedInstanceState) {
		// Android requires window features to be requested before setContentView adds content, so
		// this line must stay first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.art_store_home_activity);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		iv_message = (ImageView) findViewById(R.id.iv_message);
		iv_message.setOnClickListener(this);
		iv_store_icon = (CircleImageView) findViewById(R.id.iv_store_icon);	//店铺的头像
		store_name = (TextView) findViewById(R.id.store_name);
		store_describe = (TextView)findViewById(R.id.store_describe);
		iv_cover = (ImageView) findViewById(R.id.iv_cover);
		shop_order = (RelativeLayout) findViewById(R.id.shop_order);
		shop_order.setOnClickListener(this);
		ll_all = (LinearLayout) findViewById(R.id.ll_all);
		tv_all_num = (TextView) findViewById(R.id.tv_all_num);
		shop_waitfor_pay = (RelativeLayout) findViewById(R.id.shop_waitfor_pay);
		shop_waitfor_pay.setOnClickListener(this);
		ll_payment = (LinearLayout) findViewById(R.id.ll_payment);
		tv_payment_num = (TextView) findViewById(R.id.tv_payment_num);
		shop_waitfor_send = (RelativeLayout) findViewById(R.id.shop_waitfor_send);
		shop_waitfor_send.setOnClickListener(this);
		ll_send = (LinearLayout) findViewById(R.id.ll_send);
		tv_send_num = (TextView) findViewById(R.id.tv_send_num);
		shop_waitfor_deliver = (RelativeLayout) findViewById(R.id.shop_waitfor_deliver);
		shop_waitfor_deliver.setOnClickListener(this);
		ll_goods = (LinearLayout) findViewById(R.id.ll_goods);
		tv_goods_num = (TextView) findViewById(R.id.tv_goods_num);
		rl_deliver = (RelativeLayout) findViewById(R.id.rl_deliver);	//已发货
		rl_deliver.setOnClickListener(this);
		ll_deliver = (LinearLayout) findViewById(R.id.ll_deliver);
		tv_deliver_num = (TextView) findViewById(R.id.tv_deliver_num);
		shop_goto_refund = (RelativeLayout) findViewById(R.id.shop_goto_refund);//去售后
		shop_goto_refund.setOnClickListener(this);
		ll_refund = (LinearLayout) findViewById(R.id.ll_refund);
		tv_refund_num = (TextView) findViewById(R.id.tv_refund_num);
		rl_store_info = (RelativeLayout) findViewById(R.id.rl_store_info);	//店铺信息
		rl_store_info.setOnClickListener(this);
		rl_dianpu_manage = (RelativeLayout) findViewById(R.id.rl_dianpu_manage);//店铺管理
		rl_dianpu_manage.setOnClickListener(this);
		rl_account_details = (RelativeLayout) findViewById(R.id.rl_account_details);	//账户明细
		rl_account_details.setOnClickListener(this);
		rl_statistics = (RelativeLayout) findViewById(R.id.rl_statistics);
		rl_statistics.setOnClickListener(this);
		rl_bail = (RelativeLayout) findViewById(R.id.rl_bail);	//保证金
		rl_bail.setOnClickListener(this);
		rl_store_address= (RelativeLayout) findViewById(R.id.rl_store_address);	//退货地址
		rl_store_address.setOnClickListener(this);
	}
	@Override
	protected void loadData() {
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so counts and shop details changed in a child screen show up when
		// the user comes back. The two requests are not ordered relative to each other.
		getDataInfo();
		getOrderNum();	
	}
	/**
	 * 从服务器获取卖家各种状态的订单的数量
	 */
	public void getOrderNum() {
		// The body carries no parameters, so the server identifies the seller from the current
		// login session; a lost session comes back as "noLogin".
		OkHttpUtils
		.post()
		.url(URLTOServer.getSellerOrderNum)
		.build()
		.execute(new StringCallback() {
			
			@Override
			public void onResponse(String response) {
				Log.d(TAG, "onResponse:"+response);
				if (response!=null){
					try {
						JSONObject obj = new JSONObject(response);
						String state = obj.getString("state");
						if (state.equals("noLogin")) {
							// Logs in again with the saved credentials, and on success that path
							// calls getOrderNum once more.
							reLogin_getOrderNum();
						}else if(state.equals("success")){
							JSONObject obj_user = obj.getJSONObject("data");
							int all = Integer.valueOf(obj_user.getString("all"));
							// Keys "1", "2" and "3" hold the counts for the pay, send and goods
							// badges, the same codes that onClick passes as the "item" extra.
							int paymentNum = Integer.valueOf(obj_user.getString("1"));
							int sendNum = Integer.valueOf(obj_user.getString("2"));
							int goodsNum = Integer.valueOf(obj_user.getString("3"));
							// A zero count hides the badge instead of showing "0". For example,
							// paymentNum 3 shows "3" and paymentNum 0 sets ll_payment to GONE.
							if (paymentNum != 0) {
								ll_payment.setVisibility(View.VISIBLE);
								tv_payment_num.setText(String.valueOf(paymentNum));
							}else {
								ll_payment.setVisibility(View.GONE);
							}

							if (sendNum != 0) {
								ll_send.setVisibility(View.VISIBLE);
								tv_send_num.setText(String.valueOf(sendNum));
							}else {
								ll_send.setVisibility(View.GONE);
							}
							if (goodsNum != 0) {
								ll_goods.setVisibility(View.VISIBLE);
								tv_goods_num.setText(String.valueOf(goodsNum));
							}else {
								ll_goods.setVisibility(View.GONE);
							}
						}
					} catch (JSONException e) {
						// On a parse failure the badges keep whatever visibility and text they had
						// before.
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onError(Call call, Exception e) {
				Toast.makeText(StoreHomeActivity.this,R.string.net_error, Toast.LENGTH_SHORT).show();
			}
		});

	}
	@Override
	public void onClick(View v) {
		// When the base class reports the window as locked, the click is dropped before any screen
		// opens.
		if (isWindowLocked()) {
			return;
		}
		switch (v.getId()) {
		case R.id.rl_deliver:
			//已发货
			Intent intent_finishdeliver= new Intent(this,SellorOrders.class);
			intent_finishdeliver.putExtra("item", "4");
			startActivity(intent_finishdeliver);
			break;
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_message:
			startActivity(new Intent(this, StoreMessageActivity.class));
			break;
		case R.id.shop_order:
			Intent intent = new Intent(this, SellorOrders.class);
			intent.putExtra("item", "0");
			startActivity(intent);
			break;
		case R.id.shop_waitfor_pay:
			Intent intentPay=new Intent(this,SellorOrders.class);
			intentPay.putExtra("item", "1");
			startActivity(intentPay);
			break;
		case R.id.shop_waitfor_send:
			Intent intentSend=new Intent(this,SellorOrders.class);
			intentSend.putExtra("item", "2");
			startActivity(intentSend);
			break;
		case R.id.shop_waitfor_deliver:
			Intent intentDeliver=new Intent(this,SellorOrders.class);
			intentDeliver.putExtra("item", "3");
			startActivity(intentDeliver);
			break;
		case R.id.shop_goto_refund:
			// The after-sale screen gets no extra, unlike the SellorOrders cases.
			Intent intentRefund = new Intent();
			intentRefund.setClass(this, CustomerServiceActivity.class);
			startActivity(intentRefund);	
			break;
		case R.id.rl_store_info:	//店铺信息
			Intent intentStore=new Intent(this,StoreManagementActivity.class);
			startActivity(intentStore);
			break;
		case R.id.rl_dianpu_manage:	//店铺管理
			Intent intentManage=new Intent();
			intentManage.setClass(this, CollectionManagement.class);
			startActivity(intentManage);	
			break;
		case R.id.rl_account_details:	//账户明细
			Intent intentAccount=new Intent(this,StoreAssetsActivity.class);
			startActivity(intentAccount);
			break;
		case R.id.rl_statistics://统计
			Intent intentStatistics=new Intent(this,StoreStatisticsActivity.class);
			startActivity(intentStatistics);
			break;
		case R.id.rl_bail:	//保证金
			Intent intentBond=new Intent(this,ConsumptionBondAcitvity.class);
			startActivity(intentBond);
			break;
		case R.id.rl_store_address:	//退货地址
			Intent intentStoreAddress=new Intent(this,InsertStoreAddressActivity.class);
			startActivity(intentStoreAddress);
			break;
		default:
			break;
		}
	}
	/**
	 * Posts the saved phone and password. Only a "success" state retries getOrderNum; other states
	 * and network errors end the attempt without any message.
	 */
	protected void reLogin_getOrderNum() {
		OkHttpUtils
		.post()
		.url(URLTOServer.reLoginUrl)
		.addParams("phone", userPhone)
		.addParams("password", password)
		.build()
		.execute(new StringCallback() {
			
			@Override
			public void onResponse(String response) {
				try {
					JSONObject obj_login = new JSONObject(response);
					String state = obj_login.getString("state");
					if (state.equals("success")) {
						getOrderNum();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onError(Call call, Exception e) {

			}
		});

	}
	public void getDataInfo() {
		// Shows the dialog before the request. It is dismissed on success, "noSeller", a JSON
		// error or a network error; on "noLogin", reLogin is left to dismiss it.
		initProgressDialog();
		OkHttpUtils
				.post()
				.url(URLTOServer.getShopInfo)
				.build()
				.execute(new StringCallback() {

					@Override
					public void onResponse(String response) {
						Log.d(TAG, "onResponse:店铺信息" + response);
						if (response != null) {
							try {
								JSONObject obj = new JSONObject(response);
								String state = obj.getString("state");
								if (state.equals("noLogin")) {
									reLogin();
								}else if(state.equals("noSeller")){
									// getSellerInfoByWeb finishes later. If it succeeds it calls
									// getDataInfo again, which reopens the same dialog that is
									// dismissed on the next line.
									getSellerInfoByWeb();
									loadbar.dismiss();
								}else if(state.equals("success")){
									JSONObject obj_shop =obj.getJSONObject("data");
									String shopName = obj_shop.getString("name");
									store_name.setText(shopName);
									String logoPath = obj_shop.getString("logoUrl");
									// The logo is displayed with no "null" check, unlike the
									// banner and description below.
									ImageLoader.getInstance().displayImage(logoPath, iv_store_icon, displayImageOptions);
									String shopPath = obj_shop.getString("bannerUrl");
									// org.json's getString turns a JSON null into the text "null".
									// Comparing with that literal keeps the layout's default
									// banner and description when the server sends null.
									if (!shopPath.equals("null")) {
										ImageLoader.getInstance().displayImage(shopPath, iv_cover, displayImageOptions);
									}
									String describe = obj_shop.getString("description");
									if (!describe.equals("null")) {
										store_describe.setText(describe);
									}
									loadbar.dismiss();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								loadbar.dismiss();
							}
						}
					}

					@Override
					public void onError(Call call, Exception e) {
						Toast.makeText(StoreHomeActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
						loadbar.dismiss();
					}
				});
	}
	/**
	 * Posts to the session URL. "noLogin" triggers reLoginSaveSellerSession, which calls this
	 * method again after a successful login; "success" needs no further action.
	 */
	public void saveSellerSession(){
		OkHttpUtils
		.post()
		.url(URLTOServer.saveSellerSession)
		.build()
		.execute(new StringCallback() {
			
			@Override
			public void onResponse(String response) {
				if (response!=null){
					try {
						JSONObject obj = new JSONObject(response);
						String state = obj.getString("state");
						if (state.equals("noLogin")) {
							reLoginSaveSellerSession();
						}else if(state.equals("success")){
							
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			@Override
			public void onError(Call call, Exception e) {
				Toast.makeText(StoreHomeActivity.this,R.string.net_error, Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * On a successful login it calls getDataInfo again, which reshows the shared dialog and
	 * repeats the whole profile fetch. Any other state, a parse error or a network error closes
	 * the dialog.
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
			public void onResponse(String response) {
				try {
					JSONObject obj = new JSONObject(response);
					String state=obj.getString("state");
					if (state.equals("success")) {
						getDataInfo();
					}else {
						loadbar.dismiss();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					loadbar.dismiss();
				}
			}
			
			@Override
			public void onError(Call call, Exception e) {
				Toast.makeText(StoreHomeActivity.this,R.string.net_error, Toast.LENGTH_SHORT).show();
				loadbar.dismiss();
			}
		});
	}
	/**
	 * Same login post as reLogin, but on success it repeats saveSellerSession. Failures are
	 * swallowed with no toast and no dialog handling.
	 */
	protected void reLoginSaveSellerSession() {
		OkHttpUtils
		.post()
		.url(URLTOServer.reLoginUrl)
		.addParams("phone", userPhone)
		.addParams("password", password)
		.build()
		.execute(new StringCallback() {
			
			@Override
			public void onResponse(String response) {
				try {
					JSONObject obj = new JSONObject(response);
					String state=obj.getString("state");
					if (state.equals("success")) {
						saveSellerSession();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onError(Call call, Exception e) {

			}
		});
	}
	/**
	 * 保存从网页登录进来的用户信息到session
	 */
	public void getSellerInfoByWeb(){
		// "success" means the session now has a seller, so the profile is requested again. "fail"
		// means the user has no shop. Any other state, or a null response, does nothing.
		OkHttpUtils	
		.post()
		.url(URLTOServer.sellerSession)
		.build()
		.execute(new StringCallback() {
			
			@Override
			public void onResponse(String response) {
				Log.d(TAG, "onResponse:"+response);
				if (response!=null){
					try {
						JSONObject obj = new JSONObject(response);
						String state = obj.getString("state");
						if (state.equals("success")) {
							getDataInfo();
						}else if (state.equals("fail")) {
							Intent intentNoShop=new Intent();
							intentNoShop.setClass(StoreHomeActivity.this, NoHaveShopActivity.class);
							startActivity(intentNoShop);
							// Closing this screen keeps the back button from returning to an empty
							// store home after the no-shop screen opens.
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onError(Call call, Exception e) {
				Toast.makeText(StoreHomeActivity.this,R.string.net_error, Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * Creates the dialog on the first call and reuses it afterwards, so nested retries of
	 * getDataInfo share one instance and a single dismiss closes it.
	 */
	public void initProgressDialog() {
		if (loadbar == null) {
			loadbar = new Dialog(this,R.style.load_dialog);
			// Touches outside the dialog cannot close it while loading. The back key can still
			// cancel it, because cancelable is left at its default.
			loadbar.setCanceledOnTouchOutside(false);
			View v = getLayoutInflater().inflate(R.layout.anim_load, null);// 得到加载view
			loadbar.setContentView(v);// 设置布局
			loadbar.show();
		}else {
			loadbar.show();
		}
		
	}
}
