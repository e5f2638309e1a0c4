/*
 * Shows the signed-in buyer's unpaid orders as a paged, pull-to-refresh list. Each row counts down
 * the time left to pay and offers pay and cancel actions. Pages of 12 orders are requested, parsed
 * with Gson, and either replace the list (page 1) or are appended to it; the adapter shares that
 * same ArrayList, so every change is followed by notifyDataSetChanged. Paying first asks the
 * server to check the order, then opens a pay screen or starts a WeChat or Alipay request, while
 * cancelling collects one reason in a dialog before posting. Each request answered with "noLogin"
 * re-posts the saved phone and password and, on success, repeats the original call using ids,
 * amount and reason kept in fields. A Timer in the adapter ticks once a second through the
 * fragment's Handler to shrink every countdown, and is cancelled whenever the adapter is replaced
 * or the fragment is destroyed.
 */
package com.evterel.fragment.shoppingmall.orders.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.pay.demo.SignUtils;
import com.example.tyjcustom.R;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.evterel.fragment.find.utils.MyGridView;
import com.evterel.fragment.shoppingmall.activity.OtherStoreHomeActivity;
import com.evterel.fragment.shoppingmall.activity.buy.activity.MallZfbPayActivity;
import com.evterel.fragment.shoppingmall.activity.buy.activity.PayOrderActivityN;
import com.evterel.fragment.shoppingmall.management.fragment.BaseFragment;
import com.evterel.fragment.shoppingmall.orders.activity.BuyersOrderActivity;
import com.evterel.fragment.shoppingmall.orders.activity.OrderDetailsActivity;
import com.evterel.fragment.shoppingmall.orders.entity.BuyerEntity;
import com.evterel.utils.NoDoubleClickListener;
import com.evterel.utils.StaticData;
import com.evterel.utils.URLTOServer;
import com.evterel.utils.refresh.LoadMoreListView;
import com.evterel.utils.refresh.RefreshAndLoadMoreView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyersPayOrderFragment extends BaseFragment {
	private View view;
	private BuyersPayHereOrderAdapter adapter;
	/**
	 * One-based page index sent to the server; reset to 1 by refresh, raised by one per load-more,
	 * and only raised while it is below pageCount.
	 */
	private int currentPage = 1;

	private String serverError = "服务器异常";
	private String serverOver = "网络异常";

	private LoadMoreListView lv_listview;
	private String userPhone;
	private String password;

	private String fun = "R";
	/**
	 * Rows currently shown; after page 1 loads it is the very list handed to the adapter, so
	 * appending to it or clearing it changes what the adapter shows.
	 */
	private ArrayList<BuyerEntity.Data.OneOrder> albumlist = new ArrayList<>();

	private static final String TAG = "BuyersPayOrderFragment";
	/**
	 * Orders from the latest page beyond the first, held only until they are appended to
	 * albumlist.
	 */
	private ArrayList<BuyerEntity.Data.OneOrder> newalbumlist;
	/**
	 * Page total reported by the server, raised to 1 when it reports 0 so an empty result still
	 * counts as one page.
	 */
	private int pageCount;
	private RefreshAndLoadMoreView mSwipeRefreshLayout;
	/**
	 * Created in initData on the thread that runs it; the adapter's Timer posts each tick through
	 * it so list changes happen on that thread.
	 */
	private Handler handler = null;
	/**
	 * amount and orderid are saved from an "existed" payCheck reply so a WeChat or Alipay retry
	 * after re-login can repeat the same request; orderid is a separate field from orderId.
	 */
	private String amount;
	private String orderid;
	private IWXAPI api;
	private TextView tv_wrong;
	private TextView tv_infoWrong;
	private TextView tv_notWant;
	private PopupWindow photoMenuWindow;
	private boolean isCheckWrong;
	private boolean isCheckWant;
	/**
	 * Static, so it is shared by every instance; set to a row's shop id when that row's shop area
	 * is tapped.
	 */
	public static String shopId;
	/**
	 * Index of the row whose cancel button was tapped; that row is removed from the list once the
	 * server confirms the cancellation.
	 */
	private int mPosition;
	/**
	 * Order id of the last row whose pay or cancel button was tapped; read by cancleOrdersForWeb
	 * and by the pay-check re-login retry.
	 */
	private String orderId;
	private TextView tv_cancel;
	private TextView tv_payWrong;
	private String userId;
	private String reason = "";
	private boolean isCheckProblem;
	private TextView tv_otherReason;
	private boolean isCheckOtherReason;
	/**
	 * Cancel reason chosen in the dialog; empty means none chosen. It survives a re-login attempt
	 * and is cleared only on a successful cancel.
	 */
	private String message = "";
	/**
	 * List passed to the cancel dialog, kept so the re-login retry can remove the row from the
	 * same list.
	 */
	private ArrayList<BuyerEntity.Data.OneOrder> mlistAll;
	/**
	 * Single loading dialog, created on first use and then reused.
	 */
	private Dialog loadbar;
	private int pageLayout = R.layout.fragment_shopping_buyerpay_order;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The inflated view is cached, so inflation and the call to loadData below happen only the
		// first time. isPrepared is inherited; setting it here lets loadData proceed once
		// isVisible is also true.
		if (view == null) {
			view = View.inflate(getActivity(), pageLayout, null);
			isPrepared = true;
			loadData();
		}
		return view;
	}

	/*
	 * 懒加载
	 */
	@Override
	public void loadData() {
		// Both flags are inherited; setup and the first request run only when the view exists and
		// the fragment is visible, so a fragment not yet visible makes no request here.
		if (isPrepared && isVisible) {
			initData();
			getDataFromServer();
		}
	}

	/**
	 * Reads the saved login from the "data" preferences, links the refresh layout and the list to
	 * each other, and installs the refresh and load-more listeners. Must run before
	 * getDataFromServer, which uses these views and, through the adapter, the handler.
	 */
	public void initData() {
		handler = new Handler();
		SharedPreferences sharedata = getActivity().getSharedPreferences(
				"data", Context.MODE_PRIVATE);
		// Each value is null when its key is absent; the re-login calls post userPhone and
		// password.
		userPhone = sharedata.getString("userPhone", null);
		password = sharedata.getString("password", null);
		userId = sharedata.getString("userId", null);

		mSwipeRefreshLayout = (RefreshAndLoadMoreView) view
				.findViewById(R.id.mSwipeRefreshLayout);
		lv_listview = (LoadMoreListView) view.findViewById(R.id.lv_listview);
		mSwipeRefreshLayout.setLoadMoreListView(lv_listview);
		lv_listview.setRefreshAndLoadMoreView(mSwipeRefreshLayout);
		mSwipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// The reload waits one second before running. Clearing albumlist also
						// empties the adapter's list, since both are the same object, which is why
						// the adapter is notified right away; the page index returns to 1 so
						// parseData replaces the list.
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
				// Loads more only when the last row is both the last visible position and fully
				// inside the list's height, so a partly shown last row does not trigger a fetch.
				// Example: with 12 rows shown and pageCount 3, currentPage 1 becomes 2 after one
				// second and the next 12 are requested.
				if (adapter != null
						&& lv_listview.getAdapter() != null
						&& lv_listview.getLastVisiblePosition() == lv_listview
								.getAdapter().getCount() - 1
						&& lv_listview.getChildAt(
								lv_listview.getChildCount() - 1).getBottom() <= lv_listview
								.getHeight()) {
					if (currentPage < pageCount) {
						lv_listview.postDelayed(new Runnable() {
							@Override
							public void run() {
								currentPage += 1;
								getDataFromServer();
							}
						}, 1000);
					} else {
						// Last page already loaded, so the list is told there is nothing more and
						// both indicators stop.
						lv_listview.setHaveMoreData(false);
						mSwipeRefreshLayout.setRefreshing(false);
						lv_listview.onLoadComplete();
					}

				}
			}
		});
	}

	/**
	 * Posts one page request (12 per page, type "1") for currentPage and routes the reply:
	 * "success" goes to parseData, "error", a null body or bad JSON swaps the activity to the
	 * exception page, and "noLogin" re-logs in and calls this again. Refresh and load-more
	 * indicators are stopped in onError and after the reply is handled.
	 */
	private void getDataFromServer() {
		OkHttpUtils.post().url(URLTOServer.GetBuyerOrders)
				.addParams("page", String.valueOf(currentPage))
				.addParams("pageSize", "12").addParams("key", "")
				.addParams("type", "1").build()
				.execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {
						// The reply can arrive after the fragment has detached, when getActivity
						// is null; returning early avoids using a missing activity.
						if (getActivity() == null) {
							return;
						}
						// click must follow setContentView, since it looks up the retry and back
						// views in the exception layout just set.
						getActivity().setContentView(StaticData.exceptionPage);
						click();
						mSwipeRefreshLayout.setRefreshing(false);
						lv_listview.onLoadComplete();
						Toast.makeText(getActivity(), serverOver,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response) {
						if (response != null) {
							try {
								// Only the "state" key is read here; parseData parses the whole
								// body again with Gson.
								JSONObject jsonObject = new JSONObject(response);
								String result = jsonObject.getString("state");
								if ("success".equals(result)) {
									parseData(response);
								} else if ("error".equals(result)) {
									getActivity().setContentView(
											StaticData.exceptionPage);
									click();
									Toast.makeText(getActivity(), serverError,
											Toast.LENGTH_SHORT).show();
								} else if ("noLogin".equals(result)) {
									reLogin();
								}
							} catch (JSONException e) {
								getActivity().setContentView(
										StaticData.exceptionPage);
								click();
								e.printStackTrace();
							}

						} else {
							getActivity()
									.setContentView(StaticData.exceptionPage);
							click();
							Toast.makeText(getActivity(), serverError,
									Toast.LENGTH_SHORT).show();
						}
						mSwipeRefreshLayout.setRefreshing(false);
						lv_listview.onLoadComplete();
					}

				});
	}

	/**
	 * Maps the body to BuyerEntity and branches on currentPage: page 1 replaces the list and
	 * builds a new adapter, and higher pages append to the existing one. A page past pageCount
	 * only shows the all-loaded toast.
	 */
	private void parseData(String response) {
		if (response != null) {
			Gson gson = new Gson();
			BuyerEntity entity = gson.fromJson(response, BuyerEntity.class);
			if ("success".equals(entity.state)) {
				pageCount = entity.data.pageCount;
				// Example: an empty result with pageCount 0 becomes 1, so currentPage 1 still
				// passes the check below and the no-data tip is shown.
				if (pageCount == 0) {
					pageCount = 1;
				}
				if (currentPage <= pageCount) {
					if (currentPage == 1) {
						// The old adapter's Timer must be stopped before a new adapter starts its
						// own, or both would keep posting ticks to the handler.
						if (adapter != null) {
							adapter.timer.cancel();
						}
						albumlist = entity.data.orders;
						// A single page means nothing more to load, so load-more is turned off at
						// once.
						if (pageCount == 1) {
							lv_listview.setHaveMoreData(false);
							mSwipeRefreshLayout.setRefreshing(false);
							lv_listview.onLoadComplete();
						}
						// A null or empty orders list removes the adapter from the list view and
						// shows the no-data tip instead of rows.
						if (albumlist != null) {
							if (albumlist.size() > 0) {
								adapter = new BuyersPayHereOrderAdapter(
										getActivity(), albumlist);
								lv_listview.setAdapter(adapter);
							} else {
								lv_listview.setAdapter(null);
								lv_listview.getTipContext().setText("暂无更多数据");
							}

						} else {
							lv_listview.setAdapter(null);
							lv_listview.getTipContext().setText("暂无更多数据");
						}

					}
					// Clearing the previous page's list does not touch albumlist, because its
					// items were already copied in by addAll.
					if (currentPage > 1) {
						if (newalbumlist != null) {
							newalbumlist.clear();
						}
						newalbumlist = entity.data.orders;
						if (albumlist != null) {
							/* 将新数据newalbumlist添加到albumlist中 */
							if (newalbumlist != null) {
								if (newalbumlist.size() == 0) {
									Toast.makeText(getActivity(), "数据已全部加载",
											Toast.LENGTH_SHORT).show();
								} else {
									// adapter is the one built for page 1 and holds albumlist
									// itself, so addAll plus notifyDataSetChanged shows the new
									// rows below the old ones.
									albumlist.addAll(newalbumlist);
									adapter.notifyDataSetChanged();
								}
							}
						} else {
							Toast.makeText(getActivity(), serverOver,
									Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					Toast.makeText(getActivity(), "数据已全部加载",
							Toast.LENGTH_SHORT).show();
				}
			} else if ("error".equals(entity.state)) {
				getActivity().setContentView(StaticData.exceptionPage);
				click();
				Toast.makeText(getActivity(), serverError, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * Re-posts the saved phone and password and repeats the page request only on a "success"
	 * state; any other reply or onError does nothing more.
	 */
	protected void reLogin() {
		OkHttpUtils.post().url(URLTOServer.reLoginUrl)
				.addParams("phone", userPhone).addParams("password", password)
				.build().execute(new StringCallback() {

			@Override
			public void onError(Call call, Exception e) {

			}

			@Override
			public void onResponse(String response) {
				if (response != null) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						if (jsonObject.getString("state").equals("success")) {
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
		// Stops the countdown Timer so it no longer posts ticks to the handler after the fragment
		// is gone.
		if (adapter != null) {
			adapter.timer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * 设置添加屏幕的背景透明度
	 * 
	 * @param bgAlpha
	 */
	public void backgroundAlpha(float bgAlpha) {
		// Sets the whole window's alpha; 1.0 is opaque and lower values make the window more
		// transparent.
		WindowManager.LayoutParams lp = getActivity().getWindow()
				.getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getActivity().getWindow().setAttributes(lp);
	}

	public void initProgressDialog() {
		// Creates the loading dialog once and afterwards only shows the same instance, so every
		// path that calls this must dismiss loadbar itself.
		if (loadbar == null) {
			loadbar = new Dialog(getActivity(), R.style.load_dialog);
			loadbar.setCanceledOnTouchOutside(false);
			View v = getActivity().getLayoutInflater().inflate(
					R.layout.anim_load, null);
			loadbar.setContentView(v);
			loadbar.show();
		} else {
			loadbar.show();
		}
	}

	/**
	 * Asks the server whether the order can be paid, with the loading dialog shown. "success"
	 * opens PayOrderActivityN with the order id, total price and maxTianbao. An "existed" reply
	 * carries a type that picks the follow-up: "1" shows a toast, "2" starts WeChat and "3" starts
	 * Alipay. "noLogin" leaves the dialog showing while reLogin_payCheck retries.
	 */
	public void payCheck(String orderid) {
		initProgressDialog();
		OkHttpUtils.post().url(URLTOServer.payCheck)
				.addParams("orderId", orderid).build()
				.execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {
						Toast.makeText(getActivity(), "网络异常！",
								Toast.LENGTH_SHORT).show();
						loadbar.dismiss();
					}

					@Override
					public void onResponse(String response) {
						if (response != null) {
							try {
								JSONObject jsonObject = new JSONObject(response);
								String result = jsonObject.getString("state");
								if ("success".equals(result)) {
									loadbar.dismiss();
									JSONObject obj = jsonObject
											.getJSONObject("data");
									Intent intent = new Intent();
									intent.putExtra("orderId",
											obj.getString("orderId"));
									intent.putExtra("price",
											obj.getString("totalPrice"));
									intent.putExtra("maxTianbao",
											obj.getString("maxTianbao"));
									intent.setClass(getActivity(),
											PayOrderActivityN.class);
									startActivity(intent);
								} else if ("existed".equals(result)) {
									JSONObject obj = jsonObject
											.getJSONObject("data");
									String orderid = obj.getString("orderId");
									String amount = obj.getString("amount");
									// 保存下来，重新登录后再次发起支付时使用
									BuyersPayOrderFragment.this.orderid = orderid;
									BuyersPayOrderFragment.this.amount = amount;
									String type = obj.getString("type");
									if (type.equals("1")) {
										Toast.makeText(getActivity(), "已经支付成功！",
												Toast.LENGTH_SHORT).show();
									} else if (type.equals("2")) {
										WxPayReq(orderid, amount);
									} else if (type.equals("3")) {
										AliPayReq(orderid, amount);
									}
									// Dismissed as soon as the WeChat or Alipay request is sent;
									// those calls answer later in their own callbacks.
									loadbar.dismiss();
								} else if ("illegal".equals(result)) {
									Toast.makeText(getActivity(), "参数错误!",
											Toast.LENGTH_SHORT).show();
									loadbar.dismiss();
								} else if ("error".equals(result)) {
									Toast.makeText(getActivity(), "服务器异常",
											Toast.LENGTH_SHORT).show();
									loadbar.dismiss();
								} else if ("noLogin".equals(result)) {
									reLogin_payCheck();
								}
							} catch (JSONException e) {
								loadbar.dismiss();
								e.printStackTrace();
							}
						} else {
							loadbar.dismiss();
							Toast.makeText(getActivity(), "服务器异常",
									Toast.LENGTH_SHORT).show();
						}
					}

				});
	}

	/**
	 * Retries payCheck after re-login using the orderId field, which the pay button set before
	 * calling payCheck. Only a "success" state retries; other replies leave the loading dialog as
	 * it is.
	 */
	protected void reLogin_payCheck() {
		OkHttpUtils.post().url(URLTOServer.reLoginUrl)
				.addParams("phone", userPhone).addParams("password", password)
				.build().execute(new StringCallback() {

			@Override
			public void onError(Call call, Exception e) {
				Toast.makeText(getActivity(), "网络异常！",
						Toast.LENGTH_SHORT).show();
				loadbar.dismiss();
			}

			@Override
			public void onResponse(String response) {
				if (response != null) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						if (jsonObject.getString("state").equals("success")) {
							payCheck(orderId);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		});
	}

	/**
	 * Posts the order id and amount for a WeChat prepay and, on "success", fills a PayReq from the
	 * returned data fields and sends it through the WeChat API. A "noLogin" reply retries through
	 * reLoginWxPayReq with the saved orderid and amount.
	 */
	private void WxPayReq(String id, String price) {
		OkHttpUtils.post().url(URLTOServer.appWxPayReq)
				.addParams("orderId", id).addParams("nowPay", price)
				.addParams("orderType", "1").build()
				.execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {
						Toast.makeText(getActivity(), R.string.net_error,
								Toast.LENGTH_SHORT).show();
						loadbar.dismiss();
					}

					@Override
					public void onResponse(String response) {
						Log.d(TAG, "onResponse:" + response);
						if (response != null) {
							try {
								JSONObject obj = new JSONObject(response);
								String state = obj.getString("state");
								if (state.equals("noLogin")) {
									reLoginWxPayReq();
								} else if (state.equals("success")) {
									JSONObject obj_user = obj
											.getJSONObject("data");
									// The API object is created and registered on each success;
									// isWXAppInstalledAndSupported reads api, so it must only be
									// called after this.
									api = WXAPIFactory
											.createWXAPI(
													getActivity(),
													"YOUR_WX_APP_ID");
									api.registerApp("YOUR_WX_APP_ID");
									if (!isWXAppInstalledAndSupported()) {
										Toast.makeText(getActivity(),
												"未安装微信客户端", Toast.LENGTH_LONG)
												.show();
									} else {
										PayReq req = new PayReq();
										// Each getString throws JSONException when its key is
										// missing, which skips sending the request and lands in
										// the catch.
										req.appId = obj_user.getString("appid");
										req.partnerId = obj_user
												.getString("partnerid");
										req.prepayId = obj_user
												.getString("prepayid");
										req.nonceStr = obj_user
												.getString("noncestr");
										req.timeStamp = obj_user
												.getString("timestamp");
										req.packageValue = obj_user
												.getString("package");
										req.sign = obj_user.getString("sign");
										Toast.makeText(getActivity(),
												"正常调起支付", Toast.LENGTH_SHORT)
												.show();
										api.sendReq(req);
									}
								} else if (state.equals("fail")) {
									Toast.makeText(getActivity(), "支付失败",
											Toast.LENGTH_SHORT).show();
								} else if (state.equals("error")) {
									Toast.makeText(getActivity(), "错误",
											Toast.LENGTH_SHORT).show();
								} else if (state.equals("illegal")) {
									Toast.makeText(getActivity(), "参数非法",
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

				});
	}

	/**
	 * Requires api to be set; the installed check and the supported check must both pass.
	 */
	private boolean isWXAppInstalledAndSupported() {
		return api.isWXAppInstalled() && api.isWXAppSupportAPI();
	}

	/**
	 * Posts the order for Alipay and, on "success", rebuilds the order string from the returned
	 * fields, signs it locally, and opens MallZfbPayActivity with the result as "payInfo".
	 */
	private void AliPayReq(String id, String price) {
		OkHttpUtils.post().url(URLTOServer.appAliPayReq)
				.addParams("orderId", id).addParams("nowPay", price)
				.addParams("orderType", "1").build()
				.execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {
						Toast.makeText(getActivity(), R.string.net_error,
								Toast.LENGTH_SHORT).show();
						loadbar.dismiss();
					}

					@Override
					public void onResponse(String response) {
						Log.d(TAG, "onResponse:" + response);
						try {
							if (response != null) {
								JSONObject obj = new JSONObject(response);
								String state = obj.getString("state");
								if (state.equals("noLogin")) {
									reLoginAliPayReq();
								} else if (state.equals("success")) {
									JSONObject obj_user = obj
											.getJSONObject("data");
									String body = obj_user.getString("body");
									// Values read and discarded still act as presence checks:
									// getString throws JSONException when a key is absent, so no
									// payment is started.
									obj_user.getString("input_charset");
									obj_user.getString("it_b_pay");
									String subject = obj_user
											.getString("subject");
									String total_fee = obj_user
											.getString("total_fee");
									String sign_type = obj_user
											.getString("sign_type");
									String notify_url = obj_user
											.getString("notify_url");
									obj_user.getString("service");
									String partner = obj_user
											.getString("partner");
									String seller_id = obj_user
											.getString("seller_id");
									String out_trade_no = obj_user
											.getString("out_trade_no");
									obj_user.getString("payment_type");

									String PARTNER = partner;
									String SELLER = seller_id;
									String orderNum = out_trade_no;
									String subjects = subject;
									String price = total_fee;

									// Server values are passed through; the fixed keys (service,
									// payment type, charset, timeout, return URL) come from
									// getOrderInfo itself, not from the reply.
									String orderInfo = getOrderInfo(PARTNER,
											SELLER, orderNum, subjects, body,
											price, notify_url);

									// 对订单做RSA 签名
									String sign = sign(orderInfo);
									try {
										// 仅需对sign 做URL编码
										sign = URLEncoder.encode(String.valueOf(sign), "UTF-8");
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}

									// 完整的符合支付宝参数规范的订单信息
									final String payInfo = orderInfo
											+ "&sign=\"" + sign + "\""
											+ "&sign_type=\"" + sign_type
											+ "\"";

									Intent intent = new Intent(getActivity(),
											MallZfbPayActivity.class);
									intent.putExtra("payInfo", payInfo);
									startActivity(intent);

								} else if (state.equals("fail")) {
									Toast.makeText(getActivity(), "支付失败",
											Toast.LENGTH_SHORT).show();
								} else if (state.equals("error")) {
									Toast.makeText(getActivity(), "错误",
											Toast.LENGTH_SHORT).show();
								} else if (state.equals("illegal")) {
									Toast.makeText(getActivity(), "参数非法",
											Toast.LENGTH_SHORT).show();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});
	}

	/**
	 * Same retry pattern as reLogin, but repeats WxPayReq with the orderid and amount saved from
	 * the last "existed" payCheck.
	 */
	protected void reLoginWxPayReq() {
		OkHttpUtils.post().url(URLTOServer.reLoginUrl)
				.addParams("phone", userPhone).addParams("password", password)
				.build().execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {

					}

					@Override
					public void onResponse(String response) {
						if (response != null) {
							try {
								JSONObject jsonObject = new JSONObject(response);
								if (jsonObject.getString("state").equals(
										"success")) {
									WxPayReq(orderid, amount);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

				});
	}

	/**
	 * Repeats AliPayReq with the saved orderid and amount after a successful re-login.
	 */
	protected void reLoginAliPayReq() {
		OkHttpUtils.post().url(URLTOServer.reLoginUrl)
				.addParams("phone", userPhone).addParams("password", password)
				.build().execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {

					}

					@Override
					public void onResponse(String response) {
						if (response != null) {
							try {
								JSONObject jsonObject = new JSONObject(response);
								if (jsonObject.getString("state").equals(
										"success")) {
									AliPayReq(orderid, amount);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

				});
	}

	/**
	 * Delegates to SignUtils.sign; AliPayReq URL-encodes the result before appending it to the
	 * order text.
	 */
	public String sign(String content) {
		return SignUtils.sign(
				content,
				"YOUR_RSA_PRIVATE_KEY");
	}

	/**
	 * create the order info. 创建订单信息
	 * 
	 */
	public String getOrderInfo(String PARTNER, String SELLER, String orderNum,
			String subject, String body, String price, String notify_url) {

		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"" + PARTNER + "\"";
		// 签约卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + SELLER + "\"";
		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + orderNum + "\"";

		// 商品名称
		orderInfo += "&subject=" + "\"" + subject + "\"";
		// 商品详情
		orderInfo += "&body=" + "\"" + body + "\"";

		// 商品金额
		orderInfo += "&total_fee=" + "\"" + price + "\"";

		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + notify_url + "\"";

		// 接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";

		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";

		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";

		// 设置未付款交易的超时时间：30分钟
		orderInfo += "&it_b_pay=\"30m\"";

		// 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
		orderInfo += "&return_url=\"m.alipay.com\"";

		// The result is key="value" pairs joined by &, each value in double quotes, in a fixed key
		// order. Example: partner P and seller S start it as
		// partner="P"&seller_id="S"&out_trade_no="..." and it ends with the fixed return_url pair.
		return orderInfo;

	}

	/**
	 * Opens a reason picker for the row chosen by the cancel button. Flags and message are reset
	 * first so a previous dialog's choice does not carry over. The four rows act as radio buttons:
	 * selecting one checks its icon, unchecks the other three and copies its label into message,
	 * and tapping the checked one again clears message. Save is refused while message is empty.
	 */
	public void cancleOrdersDialog(final ArrayList<BuyerEntity.Data.OneOrder> listAll) {
		isCheckWant = false;
		isCheckWrong = false;
		isCheckProblem = false;
		isCheckOtherReason = false;
		message = "";
		final Dialog dialog = new Dialog(getActivity(), R.style.load_dialog);
		// The local view and tv_otherReason shadow the fields of the same names; only these locals
		// are used in this dialog.
		View view = View.inflate(getActivity(), R.layout.cancle_orders_dialog,
				null);
		dialog.setContentView(view);
		final TextView tv_noWant = (TextView) view
				.findViewById(R.id.tv_noWant);
		final ImageView iv_noWant = (ImageView) view
				.findViewById(R.id.iv_noWant);

		final TextView tv_messageWrong = (TextView) view
				.findViewById(R.id.tv_messageWrong);
		final ImageView iv_messageWrong = (ImageView) view
				.findViewById(R.id.iv_messageWrong);

		final TextView tv_problem = (TextView) view
				.findViewById(R.id.tv_problem);
		final ImageView iv_problem = (ImageView) view
				.findViewById(R.id.iv_problem);
		final TextView tv_otherReason = (TextView) view
				.findViewById(R.id.tv_otherReason);
		final ImageView iv_otherReason = (ImageView) view
				.findViewById(R.id.iv_otherReason);

		TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		TextView tv_save = (TextView) view.findViewById(R.id.tv_save);

		RelativeLayout rl_dontwant = (RelativeLayout) view
				.findViewById(R.id.rl_dontwant);
		RelativeLayout rl_wrong = (RelativeLayout) view
				.findViewById(R.id.rl_wrong);
		RelativeLayout rl_problem = (RelativeLayout) view
				.findViewById(R.id.rl_problem);
		RelativeLayout rl_otherReason = (RelativeLayout) view
				.findViewById(R.id.rl_otherReason);
		rl_dontwant.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isCheckWant) {
					iv_noWant
							.setBackgroundResource(R.mipmap.cart_not_selected);
					isCheckWant = false;
					message = "";
				} else {
					iv_noWant.setBackgroundResource(R.mipmap.cart_check);
					iv_messageWrong
							.setBackgroundResource(R.mipmap.cart_not_selected);
					iv_problem.setBackgroundResource(R.mipmap.cart_not_selected);
					iv_otherReason.setBackgroundResource(R.mipmap.cart_not_selected);
					// The chained assignment sets all three other flags false, keeping at most one
					// reason selected.
					isCheckWrong = isCheckProblem = isCheckOtherReason = false;
					isCheckWant = true;
					message = tv_noWant.getText().toString();
				}
			}
		});
		rl_wrong.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isCheckWrong) {
					iv_messageWrong
							.setBackgroundResource(R.mipmap.cart_not_selected);
					isCheckWrong = false;
					message = "";
				} else {
					iv_messageWrong.setBackgroundResource(R.mipmap.cart_check);
					iv_noWant
							.setBackgroundResource(R.mipmap.cart_not_selected);
					iv_problem.setBackgroundResource(R.mipmap.cart_not_selected);
					iv_otherReason.setBackgroundResource(R.mipmap.cart_not_selected);
					isCheckWant = isCheckProblem = isCheckOtherReason = false;
					isCheckWrong = true;
					message = tv_messageWrong.getText().toString();
				}
			}
		});
		rl_problem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isCheckProblem) {
					iv_problem.setBackgroundResource(R.mipmap.cart_not_selected);
					isCheckProblem = false;
					message = "";
				} else {
					iv_problem.setBackgroundResource(R.mipmap.cart_check);
					iv_messageWrong
							.setBackgroundResource(R.mipmap.cart_not_selected);
					iv_noWant.setBackgroundResource(R.mipmap.cart_not_selected);
					iv_otherReason.setBackgroundResource(R.mipmap.cart_not_selected);
					isCheckWant = isCheckWrong = isCheckOtherReason = false;
					isCheckProblem = true;
					message = tv_problem.getText().toString();
				}
			}
		});
		rl_otherReason.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isCheckOtherReason) {
					iv_otherReason.setBackgroundResource(R.mipmap.cart_not_selected);
					isCheckOtherReason = false;
					message = "";
				} else {
					iv_otherReason.setBackgroundResource(R.mipmap.cart_check);
					iv_messageWrong
							.setBackgroundResource(R.mipmap.cart_not_selected);
					iv_problem.setBackgroundResource(R.mipmap.cart_not_selected);
					iv_noWant.setBackgroundResource(R.mipmap.cart_not_selected);
					isCheckWant = isCheckWrong = isCheckProblem = false;
					isCheckOtherReason = true;
					message = tv_otherReason.getText().toString();
				}
			}
		});
		tv_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		tv_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only a non-empty message reaches the server; the dialog closes right after the
				// request starts, not after it answers.
				if (message.equals("")) {
					Toast.makeText(getActivity(), "您还没有选择理由！",
							Toast.LENGTH_SHORT).show();
				} else {
					cancleOrdersForWeb(listAll,message);
					dialog.dismiss();
				}
				
			}
		});
		dialog.show();
	}
	/**
	 * Posts the orderId field with the reason and, on "success", removes the row at mPosition from
	 * listAll and refreshes. The reason comes from the parameter, but the order id comes from the
	 * orderId field set by the row's cancel button. "noLogin" keeps the loading dialog up while
	 * reLogin_cancle retries.
	 */
	public void cancleOrdersForWeb(final ArrayList<BuyerEntity.Data.OneOrder> listAll,String cancelReason) {
		initProgressDialog();
		OkHttpUtils.post().url(URLTOServer.cancleOrder)
				.addParams("orderId", orderId)
				.addParams("reason", cancelReason).build()
				.execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {
						Toast.makeText(getActivity(), R.string.net_error,
								Toast.LENGTH_SHORT).show();
						loadbar.dismiss();
					}

					@Override
					public void onResponse(String response) {
						Log.d(TAG, "onResponse取消订单:" + response);
						if (response != null) {
							try {
								JSONObject obj = new JSONObject(response);
								String state = obj.getString("state");
								if (state.equals("noLogin")) {
									reLogin_cancle();
								}else if (state.equals("illegal")) {
									Toast.makeText(getActivity(), "参数错误!",
											Toast.LENGTH_SHORT).show();
									loadbar.dismiss();
								}else if (state.equals("error")) {
									Toast.makeText(getActivity(), "服务器错误!",
											Toast.LENGTH_SHORT).show();
									loadbar.dismiss();
								}else if (state.equals("success")) {
									Toast.makeText(getActivity(), "取消订单成功!",
											Toast.LENGTH_SHORT).show();
									// message is cleared only here, so after a re-login the retry
									// still has the chosen reason.
									message = "";
									loadbar.dismiss();
									// Removing by index relies on mPosition still pointing at the
									// tapped row; listAll is the adapter's list, so the row
									// disappears on notify.
									listAll.remove(mPosition);
									adapter.notifyDataSetChanged();
								}
							} catch (JSONException e) {
								Toast.makeText(getActivity(), serverError,
										Toast.LENGTH_SHORT).show();
								loadbar.dismiss();
								e.printStackTrace();
							}
						}
					}

				});
	}

	/**
	 * Retries cancleOrdersForWeb with mlistAll and message, both still holding the values from the
	 * cancel tap.
	 */
	protected void reLogin_cancle() {
		OkHttpUtils.post().url(URLTOServer.reLoginUrl)
				.addParams("phone", userPhone).addParams("password", password)
				.build().execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {
						Toast.makeText(getActivity(), R.string.net_error,
								Toast.LENGTH_SHORT).show();
						loadbar.dismiss();
					}

					@Override
					public void onResponse(String response) {
						if (response != null) {
							try {
								JSONObject jsonObject = new JSONObject(response);
								if (jsonObject.getString("state").equals(
										"success")) {
									cancleOrdersForWeb(mlistAll,message);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

				});
	}

	/**
	 * Binds each order to a row with shop name, goods grid, price and countdown, and owns the
	 * Timer that drives the countdowns. listAll is the list passed in, which for this fragment is
	 * albumlist itself.
	 */
	class BuyersPayHereOrderAdapter extends BaseAdapter {
		public ArrayList<BuyerEntity.Data.OneOrder> listAll;
		private Context context;
		private int state = 0;
		private String serverError = "服务器异常";
		private String serverOver = "网络异常";

		public BuyersPayHereOrderAdapter(Context context,
										 ArrayList<BuyerEntity.Data.OneOrder> listAll) {
			this.context = context;
			this.listAll = listAll;
			// 开启定时器
			startCountdown();
		}

		Timer timer;

		/**
		 * Runs on the handler's thread each second: every order with more than one second left
		 * loses 1000 ms, then the rows are redrawn, which calls setTime and removes orders at one
		 * second or less.
		 */
		Runnable countdownTick = new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < listAll.size(); i++) {
					// Values of 1000 or less are left alone; for example 1500 becomes 500 and
					// stays there, and the next getView removes that order.
					if (listAll.get(i).timeLength > 1000) {
						listAll.get(i).timeLength = listAll.get(i).timeLength - 1000;
					}
				}
				notifyDataSetChanged();
			}
		};

		private void startCountdown() {

			// Fires immediately and then every 1000 ms on the Timer's own thread; posting
			// countdownTick to the handler moves list changes onto the handler's thread. Each new
			// adapter starts its own Timer, which is why parseData and onDestroy cancel it.
			timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					handler.post(countdownTick);
				}

			}, 0, 1000);

		}

		@Override
		public int getCount() {
			return listAll.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are read from listAll directly, so no item object is returned.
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
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = View.inflate(context,
						R.layout.item_buyerorders_paylist, null);
				viewHolder = new ViewHolder();
				viewHolder.shopPicture = (ImageView) convertView
						.findViewById(R.id.shop_pic);
				viewHolder.shopName = (TextView) convertView
						.findViewById(R.id.shop_name);
				viewHolder.totalworksCount = (TextView) convertView
						.findViewById(R.id.tv_workscount);
				viewHolder.totalworksPrice = (TextView) convertView
						.findViewById(R.id.tv_totalprice);
				viewHolder.cancle_order = (TextView) convertView
						.findViewById(R.id.cancle_order);
				viewHolder.buy_order = (TextView) convertView
						.findViewById(R.id.buy_order);
				viewHolder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				viewHolder.gridLisview = (MyGridView) convertView
						.findViewById(R.id.gv_lisview);
				viewHolder.shop_homepage = (LinearLayout) convertView
						.findViewById(R.id.shop_homepage);
				convertView.setTag(viewHolder);
			}
			// Opens OrderDetailsActivity for this row as a buyer order and finishes the current
			// activity. The listener is set again on every bind because a recycled view would
			// otherwise keep the old position.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("orderId",
							albumlist.get(position).orderId);
					intent.putExtra("type",
							"buyer");
					intent.putExtra("bands",
							"buypay");
					intent.setClass(getActivity(),
							OrderDetailsActivity.class);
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
			viewHolder.shop_homepage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Writes the static shopId before launching, then passes it with the saved
					// userId to the store page.
					shopId = listAll.get(position).shopId;
					Intent intent = new Intent();
					intent.putExtra("mUserId", userId);
					intent.putExtra("shopId", shopId);
					intent.setClass(getActivity(),
							OtherStoreHomeActivity.class);
					startActivity(intent);
				}
			});

			if (listAll.size() > 0) {
				if (listAll.get(position).shopName != null) {
					viewHolder.shopName.setText(listAll.get(position).shopName);
				}
				// Shows the goods count and a nested GridAdapter for the goods; both are skipped
				// when goods is null.
				if (listAll.get(position).goods != null) {
					viewHolder.totalworksCount.setText("共"
							+ listAll.get(position).goods.size() + "幅藏品");
					ArrayList<BuyerEntity.Data.OneOrder.Good> goods = listAll.get(position).goods;
					viewHolder.gridLisview.setAdapter(new GridAdapter(position,
							goods));
				}
				// A price of 0 leaves the price view unchanged.
				if (listAll.get(position).price != 0) {
					viewHolder.totalworksPrice
							.setText(String.valueOf(listAll.get(position).price));
				}
				if (listAll.get(position).timeLength != 0) {
				}
				viewHolder.cancle_order.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Saves id, position and list into fields before opening the dialog,
						// because the dialog and the web call read them from there later.
						orderId = listAll.get(position).orderId;
						mPosition = position;
						mlistAll=listAll;
						cancleOrdersDialog(listAll);
					}
				});
				viewHolder.buy_order.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Records orderId so reLogin_payCheck can repeat this check.
						orderId = listAll.get(position).orderId;
						payCheck(listAll.get(position).orderId);
					}
				});

				// Formats the remaining time, or schedules removal of the order once one second or
				// less is left.
				setTime(viewHolder, position);
			}
			return convertView;
		}

		/**
		 * Draws the time as HH:MM:SS after taking one second off, borrowing from minutes and hours
		 * when seconds or minutes drop below zero. Example: hours 1, minutes 0, seconds 0 gives
		 * seconds -1, so minutes become -1 then 59 and hours 0, shown as "00:59:59". setTime
		 * passes at least one whole second, so hours never go negative.
		 */
		public void setTimeShow(long[] times, ViewHolder cache) {

			long l = times[0];
			long mhour = times[1];
			long mmin = times[2];
			long msecond = times[3] - 1;
			if (msecond < 0) {
				mmin -= 1;
				msecond = 59;
				if (mmin < 0) {
					mmin = 59;
					mhour -= 1;
				}
			}

			String mhourtext;
			String mmintext;
			String msecondtext;
			// Each part is zero-padded to two digits; hours of 100 or more print in full.
			if (mhour < 10) {

				mhourtext = "0" + mhour;

			} else {
				mhourtext = mhour + "";
			}
			if (mmin < 10) {

				mmintext = "0" + mmin;

			} else {
				mmintext = mmin + "";
			}
			if (msecond < 10) {

				msecondtext = "0" + msecond;

			} else {
				msecondtext = msecond + "";
			}

			String strTime = mhourtext + ":" + mmintext + ":" + msecondtext;
			cache.tv_time.setText(strTime);
		}

		/**
		 * Converts the remaining milliseconds to whole seconds and splits them. Example: 3661500
		 * ms gives 3661 s, so h 1, m 1, s 1, shown as "01:01:00" after setTimeShow takes off one
		 * second.
		 */
		private void setTime(ViewHolder cache, int position) {
			if (listAll.get(position).timeLength > 1000) {
				long useTime = listAll.get(position).timeLength;
				useTime = useTime / 1000;
				int h = (int) (useTime / 60 / 60);
				int m = (int) (useTime / 60 % 60);
				int s = (int) (useTime % 60);
				long[] times = { 0, h, m, s };
				setTimeShow(times, cache);
			} else if (listAll.get(position).timeLength <= 1000) {
				// The order object is captured, not its index, so the posted removal still targets
				// the right row if positions shift. A false return from remove makes a second post
				// for the same order skip the extra refresh.
				final BuyerEntity.Data.OneOrder expired = listAll.get(position);
				// Removal is posted instead of done inline, so listAll does not shrink while the
				// ListView is still asking getView for rows.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (listAll.remove(expired)) {
							notifyDataSetChanged();
						}
					}
				});
			}
		}

		/**
		 * Lists the goods of one order in a grid. listPosition is the parent row's index, used to
		 * open that order's details when a good is tapped.
		 */
		class GridAdapter extends BaseAdapter {

			public ArrayList<BuyerEntity.Data.OneOrder.Good> goodList;
			public int listPosition;
			public String id;
			public int topposition;

			public GridAdapter(int position,
					ArrayList<BuyerEntity.Data.OneOrder.Good> goodList) {

				this.goodList = goodList;
				this.listPosition = position;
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
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				Holder holder = null;
				if (convertView != null) {
					holder = (Holder) convertView.getTag();
				} else {
					convertView = View.inflate(context,
							R.layout.item_buyerorder_sendlist_list, null);
					holder = new Holder();
					holder.workPicture = (ImageView) convertView
							.findViewById(R.id.work_pic);
					holder.workName = (TextView) convertView
							.findViewById(R.id.work_name);
					convertView.setTag(holder);
				}
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("orderId",
								albumlist.get(listPosition).orderId);
						intent.putExtra("type",
								"buyer");
						intent.putExtra("bands",
								"buypay");
						intent.setClass(getActivity(),
								OrderDetailsActivity.class);
						startActivity(intent);
						getActivity().finish();
					}
				});
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.cacheInMemory(true).cacheOnDisk(true)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.showImageOnLoading(R.drawable.load_new_tyj)
						.showImageOnFail(R.drawable.load_new_tyj).build();
				// Images load through the shared ImageLoader with memory and disk caching, and the
				// placeholder shows while loading or on failure; a null image URL leaves the view
				// as it is.
				if (goodList.get(position).image != null) {
					ImageLoader.getInstance().displayImage(
							goodList.get(position).image, holder.workPicture,
							options);
				}
				if (goodList.get(position).goodsName != null) {
					holder.workName.setText(goodList.get(position).goodsName);
				}
				return convertView;
			}

		}

		/**
		 * Views of one goods cell, stored as the cell's tag.
		 */
		public class Holder {
			private ImageView workPicture;
			private TextView workName;
		}

		/**
		 * Views of one order row, stored as the row's tag so recycled rows skip findViewById.
		 */
		public class ViewHolder {
			private ImageView shopPicture;
			private TextView shopName;
			private TextView totalworksCount;
			private TextView totalworksPrice;
			private TextView cancle_order;
			private TextView buy_order;
			private TextView tv_time;
			private MyGridView gridLisview;
			private LinearLayout shop_homepage;
		}
	}

	/**
	 * Must run after setContentView with the exception layout, since it finds the retry and back
	 * views in the activity's current content. Retry restarts BuyersOrderActivity with item "1"
	 * and no transition animation, ignoring taps that isFastClick reports as too quick. Back just
	 * finishes the activity.
	 */
	public void click() {
		RelativeLayout exceptionPage = (RelativeLayout) getActivity()
				.findViewById(R.id.loading_again);
		exceptionPage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!NoDoubleClickListener.isFastClick()) {
					Intent intent = new Intent(getActivity(),
							BuyersOrderActivity.class);
					intent.putExtra("item", "1");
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
}
