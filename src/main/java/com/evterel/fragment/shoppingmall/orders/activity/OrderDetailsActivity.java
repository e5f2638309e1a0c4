/*
 * Shows one order's details for either the buyer or the seller side and offers the next step,
 * shipping or tracking. initVariables reads the stored login and the intent extras, initViews
 * binds the widgets, and loadData posts the order id to one of two endpoints chosen by the seller
 * flag. A success reply is parsed into the matching bean, and both sides pass through showOrder,
 * showPay and showDelivery. A noLogin or noSeller reply renews the session and repeats the
 * request. Back, by key or by the on-screen button, reopens the list tab named by bands before
 * finishing.
 */
package com.evterel.fragment.shoppingmall.orders.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evterel.activity.BaseActivity;
import com.evterel.fragment.find.utils.MyGridView;
import com.evterel.fragment.shoppingmall.activity.buy.activity.ViewLogisticsActivity;
import com.evterel.fragment.shoppingmall.activity.EditSendGoodsActivity;
import com.evterel.fragment.shoppingmall.activity.sell.SendGoodsActivity;
import com.evterel.fragment.shoppingmall.orders.adapter.BuyerAdapter;
import com.evterel.fragment.shoppingmall.orders.adapter.SellerAdapter;
import com.evterel.fragment.shoppingmall.orders.entity.OrderDetailsBean;
import com.evterel.fragment.shoppingmall.orders.entity.SellerOrderDetailsBean;
import com.evterel.utils.ImageLoaderUtils;
import com.evterel.utils.TyjApplication;
import com.evterel.fragment.shoppingmall.utils.SellerSession;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情。extra：orderId；type 为 "seller" 时是卖家订单（findSellerInfo），否则是买家订单（finBuyerInfo）；
 * bands 为打开本页前关闭掉的订单列表页签，返回时重新打开它
 */
public class OrderDetailsActivity extends BaseActivity {
	private static final String TAG = "OrderDetailsActivity";
	private String orderId;
	/**
	 * Chooses the endpoint, the bean type, the wording for state 3 and which actions appear.
	 */
	private boolean seller;
	private String bands;
	/**
	 * Stored credentials, kept only to renew the session when the server replies noLogin or
	 * noSeller.
	 */
	private String userPhone;
	private String password;
	private TextView tv_orderstate, tv_orderid, tv_createdate, tv_paydate, tv_name, tv_tel, tv_address, tv_note,
			tv_shopname, tv_originalcost, tv_expressfare, tv_discount, tv_amount, tv_tianbao, tv_express, tv_action;
	private ImageView iv_logo;
	private MyGridView gv_goods;

	@Override
	protected void initVariables() {
		SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
		userPhone = sharedata.getString("userPhone", null);
		password = sharedata.getString("password", null);
		Intent intent = getIntent();
		orderId = intent.getStringExtra("orderId");
		// True only when the type extra is exactly "seller"; a missing or other value gives the
		// buyer view.
		seller = "seller".equals(intent.getStringExtra("type"));
		bands = intent.getStringExtra("bands");
		// SendGoodsActivity 发货成功后按此名关闭本页
		TyjApplication.addDestoryActivity(this, "OrderDetailsActivity");
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView, because Android throws once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_order_details);
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		tv_orderstate = (TextView) findViewById(R.id.tv_orderstate);
		tv_orderid = (TextView) findViewById(R.id.tv_orderid);
		tv_createdate = (TextView) findViewById(R.id.tv_createdate);
		tv_paydate = (TextView) findViewById(R.id.tv_paydate);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_tel = (TextView) findViewById(R.id.tv_tel);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_note = (TextView) findViewById(R.id.tv_note);
		iv_logo = (ImageView) findViewById(R.id.iv_logo);
		tv_shopname = (TextView) findViewById(R.id.tv_shopname);
		gv_goods = (MyGridView) findViewById(R.id.gv_goods);
		tv_originalcost = (TextView) findViewById(R.id.tv_originalcost);
		tv_expressfare = (TextView) findViewById(R.id.tv_expressfare);
		tv_discount = (TextView) findViewById(R.id.tv_discount);
		tv_amount = (TextView) findViewById(R.id.tv_amount);
		tv_tianbao = (TextView) findViewById(R.id.tv_tianbao);
		tv_express = (TextView) findViewById(R.id.tv_express);
		tv_action = (TextView) findViewById(R.id.tv_action);
		// The action button starts hidden; showSeller or showDelivery reveal it only for states
		// that have an action.
		tv_action.setVisibility(View.GONE);
		ImageLoaderUtils.initBigImageLoader(this);
	}

	@Override
	protected void loadData() {
		// With no orderId extra nothing is requested, and the page keeps its empty layout.
		if (orderId != null) {
			getOrderInfo();
		}
	}

	/**
	 * 订单状态文字：1 待付款，2 待发货，3 卖家看是已发货、买家看是待收货，4 已完成，0 交易已取消
	 */
	public static String stateText(String state, boolean seller) {
		// Example: ("3", true) gives 已发货 and ("3", false) gives 待收货. null or any unknown code
		// falls through to an empty string.
		if ("1".equals(state)) {
			return "待付款";
		} else if ("2".equals(state)) {
			return "待发货";
		} else if ("3".equals(state)) {
			return seller ? "已发货" : "待收货";
		} else if ("4".equals(state)) {
			return "已完成";
		} else if ("0".equals(state)) {
			return "交易已取消";
		}
		return "";
	}

	/**
	 * bands 对应的订单列表页签（与 SellorOrders / BuyersOrderActivity 的页签顺序一致），没有对应时为 null
	 */
	public static String bandsItem(String bands) {
		String[] names = { "all", "pay", "send", "rec", "finish", "cancle" };
		if (bands != null) {
			// Strips a "seller" (6 chars) or "buy" (3 chars) prefix and looks up the rest. So
			// "sellersend" gives "2" and "buycancle" gives "5", while "buyer" (rest "er") and
			// "shopall" (no prefix, name null) both give null.
			String name = bands.startsWith("seller") ? bands.substring(6)
					: bands.startsWith("buy") ? bands.substring(3) : null;
			// A null name never matches, since equals(null) is false.
			for (int i = 0; i < names.length; i++) {
				if (names[i].equals(name)) {
					return String.valueOf(i);
				}
			}
		}
		return null;
	}

	private void goBack() {
		String item = bandsItem(bands);
		if (item != null) {
			// bands is non-null here because bandsItem found a tab; its prefix picks the seller or
			// the buyer list page.
			Intent intent = new Intent(this, bands.startsWith("seller") ? SellorOrders.class : BuyersOrderActivity.class);
			intent.putExtra("item", item);
			startActivity(intent);
		}
		// The page finishes whether or not a list page was reopened.
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed so it goes through goBack instead of the default finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void getOrderInfo() {
		// Each side has its own endpoint; both take only the orderId parameter.
		OkHttpUtils.post().url(seller ? URLTOServer.findSellerInfo : URLTOServer.finBuyerInfo)
				.addParams("orderId", orderId).build().execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						Toast.makeText(OrderDetailsActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response) {
						Log.d(TAG, "onResponse:" + response);
						try {
							// Only the state field is read at first; the full Gson parse into the
							// side's bean happens on success. A reply without state, or one that
							// is not JSON, lands in the JSONException branch.
							String state = new JSONObject(response).getString("state");
							if (state.equals("noLogin") || state.equals("noSeller")) {
								// Both session failures go to renewSession, which requests the
								// order again through its callback.
								renewSession(state);
							} else if (state.equals("success")) {
								if (seller) {
									showSeller(new Gson().fromJson(response, SellerOrderDetailsBean.class).data);
								} else {
									showBuyer(new Gson().fromJson(response, OrderDetailsBean.class).data);
								}
							} else if (state.equals("illegal")) {
								Toast.makeText(OrderDetailsActivity.this, "参数错误!", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(OrderDetailsActivity.this, "服务器错误!", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(OrderDetailsActivity.this, "服务器错误!", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	private void showBuyer(OrderDetailsBean.Data data) {
		OrderDetailsBean.Data.Order order = data.order;
		// The buyer view puts the shop's logo and name into the header views.
		showOrder(order.state, order.createDate, order.name, order.tel, order.province, order.city, order.area,
				order.addr, order.note, order.logoUrl, order.shopName, order.originalCost, order.expressFare,
				order.discount);
		// Pay and delivery parts are optional; when absent, their views keep the layout's
		// defaults.
		if (order.payInfo != null) {
			showPay(order.payInfo.payDate, order.payInfo.amount, order.payInfo.tianbao);
		}
		if (data.deliveryInfo != null) {
			showDelivery(order.state, data.deliveryInfo.expressName, data.deliveryInfo.expressId);
		}
		// The goods grid gets the side-specific adapter only when a list came back.
		if (data.goodes != null) {
			gv_goods.setAdapter(new BuyerAdapter(data.goodes, this));
		}
	}

	private void showSeller(SellerOrderDetailsBean.Data data) {
		SellerOrderDetailsBean.Data.Order order = data.order;
		// The seller bean's portrait and nickName fill the same logo and name views that the buyer
		// view uses for the shop.
		showOrder(order.state, order.createDate, order.name, order.tel, order.province, order.city, order.area,
				order.addr, order.note, order.portrait, order.nickName, order.originalCost, order.expressFare,
				order.discount);
		if (order.payInfo != null) {
			showPay(order.payInfo.payDate, order.payInfo.amount, order.payInfo.tianbao);
		}
		if (data.deliveryInfo != null) {
			showDelivery(order.state, data.deliveryInfo.expressName, data.deliveryInfo.expressId);
		}
		if (data.goodes != null) {
			gv_goods.setAdapter(new SellerAdapter(data.goodes, this));
		}
		// The ship and tracking actions never compete for tv_action: this one needs state 2 and
		// tracking needs state 3.
		if ("2".equals(order.state)) {
			// 待发货：发货成功后 SendGoodsActivity 关闭本页，打开待收货页签
			tv_action.setVisibility(View.VISIBLE);
			tv_action.setText("发货");
			tv_action.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(OrderDetailsActivity.this, SendGoodsActivity.class);
					intent.putExtra("orderId", orderId);
					intent.putExtra("type", "de");
					startActivity(intent);
				}
			});
		}
	}

	private void showOrder(String state, String createDate, String name, String tel, String province, String city,
			String area, String addr, String note, String pic, String shopName, String originalCost,
			String expressFare, String discount) {
		// The seller flag picks the wording for state 3.
		tv_orderstate.setText(stateText(state, seller));
		tv_orderid.setText(orderId);
		tv_createdate.setText(text(createDate));
		tv_name.setText(text(name));
		tv_tel.setText(text(tel));
		// Each part goes through text, so a missing part adds nothing. Example: province "X", city
		// null, area "Y", addr "Z" shows "XYZ".
		tv_address.setText(text(province) + text(city) + text(area) + text(addr));
		tv_note.setText(text(note));
		ImageLoader.getInstance().displayImage(pic, iv_logo, ImageLoaderUtils.getDisplayOptions());
		tv_shopname.setText(text(shopName));
		// The ¥ prefix is added even when the value is empty, so a missing cost shows just ¥.
		tv_originalcost.setText("¥" + text(originalCost));
		tv_expressfare.setText("¥" + text(expressFare));
		tv_discount.setText(text(discount));
	}

	private void showPay(String payDate, String amount, String tianbao) {
		tv_paydate.setText(text(payDate));
		tv_amount.setText("¥" + text(amount));
		tv_tianbao.setText(text(tianbao));
	}

	private void showDelivery(String state, final String expressName, final String expressId) {
		// Company and tracking number are joined by one space; if both are missing, the text is
		// that single space.
		tv_express.setText(text(expressName) + " " + text(expressId));
		if (seller && "3".equals(state)) {
			// 卖家修改已发货订单的物流信息
			tv_express.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(OrderDetailsActivity.this, EditSendGoodsActivity.class).putExtra("orderId", orderId));
				}
			});
		}
		// Tracking needs state 3 and a tracking number; the button is shown for buyer and seller
		// alike.
		if ("3".equals(state) && expressId != null) {
			tv_action.setVisibility(View.VISIBLE);
			tv_action.setText("查看物流");
			tv_action.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(OrderDetailsActivity.this, ViewLogisticsActivity.class);
					intent.putExtra("LogisticsNum", expressId);
					// Only two company names map to a tracking code; any other name sends a null
					// LogisticsType.
					intent.putExtra("LogisticsType", "顺丰快递".equals(expressName) ? "shunfeng" : "EMS".equals(expressName) ? "ems" : null);
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * Example: null and the literal "null" both give "", and anything else passes through
	 * unchanged.
	 */
	private static String text(String s) {
		return s == null || s.equals("null") ? "" : s;
	}

	/**
	 * noLogin 时重新登录，noSeller 时建立卖家会话，成功后再取一次订单
	 */
	private void renewSession(String state) {
		// The Runnable repeats the order request when SellerSession.renew runs it.
		SellerSession.renew(state, userPhone, password, new Runnable() {
			@Override
			public void run() {
				getOrderInfo();
			}
		});
	}
}
