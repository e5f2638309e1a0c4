/*
 * Shows a buyer's orders that await receipt, one row per order with a nested grid of its goods,
 * and wires each row's controls to server requests. Tapping a row or a grid cell opens the order's
 * details, and tapping the shop area opens the shop's page. The extend, confirm and logistics
 * buttons each POST the order id, and the reply's "state" field chooses between a toast, a
 * follow-up action and a re-login. On "noLogin", a re-login with the phone and password read from
 * preferences repeats the request. The repeat uses the order context that the click handler stored
 * in fields, so that context always reflects the most recent action.
 */
package com.evterel.fragment.shoppingmall.orders.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evterel.fragment.find.utils.MyGridView;
import com.evterel.fragment.shoppingmall.activity.OtherStoreHomeActivity;
import com.evterel.fragment.shoppingmall.activity.buy.activity.ViewLogisticsActivity;
import com.evterel.fragment.shoppingmall.orders.activity.OrderDetailsActivity;
import com.evterel.fragment.shoppingmall.orders.entity.BuyerEntity;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyersReceiveOrderAdapter extends BaseAdapter {

	public static Map<String, Boolean> chosemap = new HashMap<String, Boolean>();
	private Activity mActivity;

	private ArrayList<BuyerEntity.Data.OneOrder> albumlist = new ArrayList<BuyerEntity.Data.OneOrder>();
	private int state = 0;
	private String serverError = "服务器异常";
	private String serverOver = "网络异常";

	private String kdName = "";
	private String id = "";

	/**
	 * Static, so each constructor call replaces the list that getCount, getView and every click
	 * handler read; the reference is shared, not copied.
	 */
	public static ArrayList<BuyerEntity.Data.OneOrder> listAll;
	/**
	 * Holds the shop id of the last row whose shop area was tapped; it is written just before the
	 * shop page opens.
	 */
	public static String shopId;

	private Boolean isYanChang;

	/**
	 * Order id of the last extend or confirm click; the re-login callbacks repeat their request
	 * with this field rather than with a parameter.
	 */
	private String orderid;
	/**
	 * List captured at the confirm click, so that reLoginConfirmReceived can call confirmReceived
	 * again with the same list.
	 */
	private ArrayList<BuyerEntity.Data.OneOrder> mlistAll;

	private String userId, userPhone, password;

	/**
	 * Row index that confirmReceivedDialog reads to find the order's goods; the confirm click sets
	 * it before the dialog opens.
	 */
	private int mPosition;

	/**
	 * Keeps the caller's list by reference, so later removals in confirmReceived also change the
	 * caller's list. Login details come from the "data" preferences, and a missing key leaves its
	 * field null.
	 */
	public BuyersReceiveOrderAdapter(Activity mActivity, ArrayList<BuyerEntity.Data.OneOrder> listAll) {
		this.mActivity = mActivity;
		this.listAll = listAll;

		SharedPreferences sharedata = mActivity.getSharedPreferences("data", Context.MODE_PRIVATE);
		userId = sharedata.getString("userId", null);
		userPhone = sharedata.getString("userPhone", null);
		password = sharedata.getString("password", null);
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
		// The row position doubles as the id, so ids are only stable while the list is unchanged.
		return position;
	}

	/**
	 * A recycled convertView supplies its holder from its tag. The listeners are still set on
	 * every call, because each one captures the current position; a reused row must not keep the
	 * previous row's handlers.
	 */
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			convertView = View.inflate(mActivity, R.layout.item_buyerorders_receivelist, null);
			viewHolder = new ViewHolder();
			viewHolder.shopPicture = (ImageView) convertView.findViewById(R.id.shop_pic);
			viewHolder.shopName = (TextView) convertView.findViewById(R.id.shop_name);
			viewHolder.totalworksCount = (TextView) convertView.findViewById(R.id.tv_workscount);
			viewHolder.totalworksPrice = (TextView) convertView.findViewById(R.id.tv_totalprice);
			viewHolder.sure_receive = (TextView) convertView.findViewById(R.id.sure_receive);
			viewHolder.look_transport = (TextView) convertView.findViewById(R.id.look_transport);
			viewHolder.gridLisview = (MyGridView) convertView.findViewById(R.id.gv_lisview);
			viewHolder.tv_yanchang = (TextView) convertView.findViewById(R.id.tv_yanchang);
			viewHolder.shop_homepage = (LinearLayout) convertView.findViewById(R.id.shop_homepage);
			convertView.setTag(viewHolder);
		}
		// Opens the details screen for this order in buyer mode with the "buyrec" band, the same
		// extras the grid cells send.
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("orderId", listAll.get(position).orderId);
				intent.putExtra("type", "buyer");
				intent.putExtra("bands", "buyrec");
				intent.setClass(mActivity, OrderDetailsActivity.class);
				mActivity.startActivity(intent);
			}
		});
		// 店铺主页
		viewHolder.shop_homepage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				shopId = listAll.get(position).shopId;
				Intent intent = new Intent();
				intent.putExtra("mUserId", userId);
				intent.putExtra("shopId", shopId);
				intent.setClass(mActivity, OtherStoreHomeActivity.class);
				mActivity.startActivity(intent);
			}
		});

		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.load_new_tyj)
				.showImageOnFail(R.drawable.load_new_tyj).build();
		// Binding only happens while the list holds entries; an empty list leaves the inflated
		// views as they are.
		if (listAll.size() > 0) {
			// 店铺名称
			if (listAll.get(position).shopName != null) {
				viewHolder.shopName.setText(listAll.get(position).shopName);
			} else {
				viewHolder.shopName.setText("");
			}
			// 藏品数量
			if (listAll.get(position).goods != null) {
				// The count text is built from the goods list size; for example, three goods
				// produce "共3幅藏品".
				viewHolder.totalworksCount.setText("共" + listAll.get(position).goods.size() + "幅藏品");
				ArrayList<BuyerEntity.Data.OneOrder.Good> list = listAll.get(position).goods;
				// A new grid adapter is created on each bind, and it keeps this row's position so
				// that a tap on a cell opens this order.
				viewHolder.gridLisview.setAdapter(new GridAdapter(position, list));
			} else {
				viewHolder.totalworksCount.setText("");
				viewHolder.gridLisview.setAdapter(null);
			}
			// 合计字段
			if (listAll.get(position).price != 0.0F) {
				viewHolder.totalworksPrice.setText(String.valueOf(listAll.get(position).price));
			} else {
				viewHolder.totalworksPrice.setText("");
			}
			viewHolder.tv_yanchang.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The order id is stored in a field so that longReceived's success handler and
					// reLoginLongReceived work on the same order.
					orderid = listAll.get(position).orderId;

					SharedPreferences Dyanchangevent = mActivity.getSharedPreferences("Dyanchangevent", Context.MODE_PRIVATE);
					// Each order id keys a counter in the "Dyanchangevent" preferences. An absent
					// key reads as 0, which allows the dialog, while a value of 1 or more shows
					// the once-only toast and sends no request.
					event_yanchang = Dyanchangevent.getInt(orderid.toString(), 0);

					if (event_yanchang < 1) {
						longReceivedDialog(orderid);
					} else {
						Toast.makeText(mActivity, "只能延长收货一次!", Toast.LENGTH_SHORT).show();
					}
				}
			});
			// 确认收货
			viewHolder.sure_receive.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// All three fields are set before the dialog opens: the dialog reads
					// mPosition, and the re-login path reads orderid and mlistAll.
					orderid = listAll.get(position).orderId;
					mPosition = position;
					mlistAll = listAll;
					confirmReceivedDialog(listAll, orderid);
				}
			});
			// 查看物流
			viewHolder.look_transport.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The lookup is asynchronous; the logistics screen opens only after the server
					// replies with success.
					getKDdata(listAll.get(position).orderId);
				}
			});
		}
		return convertView;
	}

	/**
	 * Posts the given id to the attention endpoint. Only failures are reported, as a toast on a
	 * transport error or on a null body, and a reply body is never parsed.
	 */
	private void getAttentionDataFromServer(ImageView imageView, String id, final int mPosition) {
		OkHttpUtils.post().url(URLTOServer.AttentionAuthor).addParams("userId", id).build().execute(new StringCallback() {
			@Override
			public void onError(Call arg0, Exception arg1) {
				Toast.makeText(mActivity, serverOver, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response) {
				if (response == null) {
					Toast.makeText(mActivity, serverError, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 确认延长收货
	 * 
	 * @param orderid
	 */
	public void longReceivedDialog(final String orderid) {
		// Cancel only dismisses the dialog. Confirm sends the request and dismisses immediately,
		// without waiting for the reply.
		final Dialog dialog = new Dialog(mActivity, R.style.load_dialog);
		View view = View.inflate(mActivity, R.layout.go_art_dialog, null);
		dialog.setContentView(view);
		TextView title = (TextView) view.findViewById(com.yongchun.library.R.id.title);
		title.setText("延长收货");
		TextView message = (TextView) view.findViewById(R.id.message);
		message.setText("只允许延长一次，共计15天");
		TextView tv_save_cancel = (TextView) view.findViewById(R.id.tv_save_cancel);
		TextView tv_save = (TextView) view.findViewById(R.id.tv_save);
		tv_save.setTextColor(Color.parseColor("#333333"));
		tv_save_cancel.setTextColor(Color.parseColor("#333333"));

		tv_save_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		tv_save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				longReceived(orderid);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Holds the counter last read for a clicked order; the success handler stores this value plus
	 * one, so a first extension writes 1.
	 */
	private int event_yanchang = 0;

	/**
	 * 延长收货
	 * 
	 * @param orderid
	 */
	public void longReceived(final String orderid) {

		// Posts the order id, and the "state" field decides the outcome. Success records the
		// extension and refreshes the list, "fail" and "error" show toasts, and "noLogin" logs in
		// again and retries. Any other value does nothing.
		OkHttpUtils.post().url(URLTOServer.longReceived).addParams("orderId", orderid).build().execute(new StringCallback() {
			@Override
			public void onError(Call arg0, Exception arg1) {
				Toast.makeText(mActivity, "网络异常！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String str) {
				if (str != null) {
					try {
						String state = new JSONObject(str).getString("state");
						if ("success".equals(state)) {
							SharedPreferences longreceived = mActivity.getSharedPreferences("Dyanchangevent", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = longreceived.edit();
							// Writing the counter under the order id is what makes the button
							// handler refuse a second extension. Because preferences persist, this
							// still holds after the app restarts.
							editor.putInt(orderid.toString(), event_yanchang + 1);
							editor.commit();

							Toast.makeText(mActivity, "延长收货成功", Toast.LENGTH_SHORT).show();
							// The refresh redraws the rows; the order stays in the list because it
							// has only been extended, not received.
							notifyDataSetChanged();
						} else if ("fail".equals(state)) {
							Toast.makeText(mActivity, "只能延长收货一次", Toast.LENGTH_SHORT).show();

						} else if ("error".equals(state)) {
							Toast.makeText(mActivity, "服务器异常", Toast.LENGTH_SHORT).show();
						} else if ("noLogin".equals(state)) {
							reLoginLongReceived();
						}
					} catch (JSONException e) {
						// An unparsable reply is only logged, and the user sees no message.
						e.printStackTrace();
					}
				} else {
					Toast.makeText(mActivity, "服务器异常", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	protected void reLoginLongReceived() {
		// Logs in again with the phone and password cached at construction. On success it retries
		// the extension for the orderid field, which is the most recent extend click; any other
		// state stops there.
		OkHttpUtils.post().url(URLTOServer.reLoginUrl).addParams("phone", userPhone).addParams("password", password).build().execute(new StringCallback() {
			@Override
			public void onError(Call arg0, Exception arg1) {
				Toast.makeText(mActivity, serverOver, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response) {
				if (response != null) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						String str = jsonObject.getString("state");
						if (str.equals("success")) {
							longReceived(orderid);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * 显示确认收货弹窗
	 * 
	 * @param orderList
	 * @param orderid
	 */
	public void confirmReceivedDialog(final ArrayList<BuyerEntity.Data.OneOrder> orderList, final String orderid) {

		final Dialog dialog = new Dialog(mActivity, R.style.load_dialog);
		View view = View.inflate(mActivity, R.layout.confirm_received_dialog, null);
		dialog.setContentView(view);

		TextView textNum = (TextView) view.findViewById(R.id.textNum);
		TextView name = (TextView) view.findViewById(R.id.name);
		// Needs the order at mPosition to have at least one good, since it reads index 0. For
		// example, an order with two goods shows the first good's name and "等2幅作品".
		name.setText(orderList.get(mPosition).goods.get(0).goodsName);
		textNum.setText("等" + orderList.get(mPosition).goods.size() + "幅作品");

		TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancel);
		TextView tv_save = (TextView) view.findViewById(R.id.tv_save);
		tv_save.setTextColor(Color.parseColor("#333333"));
		tv_cancle.setTextColor(Color.parseColor("#333333"));
		tv_cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		tv_save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same list and id that were passed in go to the request, so the success
				// handler removes the order from this adapter's list.
				confirmReceived(orderList, orderid);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 确认收货
	 * 
	 * @param orderList
	 * @param orderid
	 */
	public void confirmReceived(final ArrayList<BuyerEntity.Data.OneOrder> orderList, final String orderid) {
		// On success, removes the order whose id matches from orderList and refreshes, so the row
		// disappears. "error" shows a toast, "noLogin" re-logs in and retries, and other states do
		// nothing.
		OkHttpUtils.post().url(URLTOServer.confirmReceived).addParams("orderId", orderid).build().execute(new StringCallback() {
			@Override
			public void onError(Call arg0, Exception arg1) {
				Toast.makeText(mActivity, "网络异常！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response) {
				if (response != null) {
					try {
						JSONObject obj = new JSONObject(response);
						String state = obj.getString("state");
						if ("success".equals(state)) {
							Toast.makeText(mActivity, "确认收货成功", Toast.LENGTH_SHORT).show();
							// Matching by id instead of by the clicked position finds the right
							// entry even if the list shifted while the request was pending. The
							// break stops after the first match, so only one entry is removed.
							for (int i = 0; i < orderList.size(); i++) {
								if (orderid.equals(orderList.get(i).orderId)) {
									orderList.remove(i);
									break;
								}
							}
							notifyDataSetChanged();
						} else if ("error".equals(state)) {
							Toast.makeText(mActivity, "服务器异常", Toast.LENGTH_SHORT).show();
						} else if ("noLogin".equals(state)) {
							reLoginConfirmReceived();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(mActivity, "服务器异常", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	protected void reLoginConfirmReceived() {
		// Repeats the login and, on success, calls confirmReceived with mlistAll and orderid as
		// captured at the most recent confirm click.
		OkHttpUtils.post().url(URLTOServer.reLoginUrl).addParams("phone", userPhone).addParams("password", password).build().execute(new StringCallback() {
			@Override
			public void onError(Call arg0, Exception arg1) {
				Toast.makeText(mActivity, serverOver, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response) {
				if (response != null) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						String str = jsonObject.getString("state");
						if (str.equals("success")) {
							confirmReceived(mlistAll, orderid);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * 订单内商品的网格适配器
	 */
	class GridAdapter extends BaseAdapter {
		public ArrayList<BuyerEntity.Data.OneOrder.Good> goodList;
		/**
		 * Index of the owning order in listAll, used by cell taps to open that order's details.
		 */
		public int listPosition;
		public String id;
		public int topposition;

		public GridAdapter(int listPosition, ArrayList<BuyerEntity.Data.OneOrder.Good> goodList) {
			super();
			this.goodList = goodList;
			this.listPosition = listPosition;
		}

		@Override
		public int getCount() {
			// goodList is non-null here, because getView only builds this adapter when the order's
			// goods are non-null.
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
			Holder holder = null;
			if (convertView != null) {
				holder = (Holder) convertView.getTag();
			} else {
				// Cells reuse their holder through the view tag, in the same way as the outer
				// rows.
				convertView = View.inflate(mActivity, R.layout.item_buyerorder_sendlist_list, null);
				holder = new Holder();
				holder.workPicture = (ImageView) convertView.findViewById(R.id.work_pic);
				holder.workName = (TextView) convertView.findViewById(R.id.work_name);
				convertView.setTag(holder);
			}

			// A cell tap opens the whole order's details rather than a single good, using the row
			// index captured at construction.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("orderId", listAll.get(listPosition).orderId);
					intent.putExtra("type", "buyer");
					intent.putExtra("bands", "buyrec");
					intent.setClass(mActivity, OrderDetailsActivity.class);
					mActivity.startActivity(intent);
				}
			});

			// The image options cache in memory and on disk, decode as RGB_565, and show the same
			// placeholder while loading and on failure.
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.load_new_tyj)
					.showImageOnFail(R.drawable.load_new_tyj).build();
			// 配置图片
			if (goodList.get(position).image != null) {
				// ImageLoader fetches the image asynchronously into the cell's view, showing the
				// placeholder until the image arrives.
				ImageLoader.getInstance().displayImage(goodList.get(position).image, holder.workPicture, options);
			}
			// 配置图片名称
			if (goodList.get(position).goodsName != null) {
				holder.workName.setText(goodList.get(position).goodsName);
			}

			return convertView;
		}

	}

	/**
	 * Caches a row's child views in the row tag, so findViewById runs only when a row is first
	 * inflated.
	 */
	public static class ViewHolder {
		private ImageView shopPicture;
		private TextView shopName;
		private TextView totalworksCount;
		private TextView totalworksPrice;
		private MyGridView gridLisview;
		private LinearLayout shop_homepage;
		private TextView sure_receive, look_transport, tv_yanchang;
	}

	/**
	 * Holds a grid cell's image and name views; it is stored in the cell's tag the first time the
	 * cell is inflated.
	 */
	public static class Holder {
		private ImageView workPicture;
		private TextView workName;
	}

	/***
	 * 物流
	 */
	private String orderId, LogisticsNum, LogisticsType; // 物流单号,快递类型 (shunfeng / ems)

	/**
	 * 查看物流
	 */
	public void getKDdata(String orderid) {
		// Stored in a field so that reLoginInfo can repeat the lookup for the same order.
		orderId = orderid;
		OkHttpUtils.post().url(URLTOServer.getSendInfo).addParams("orderId", orderId).build().execute(new StringCallback() {
			@Override
			public void onError(Call arg0, Exception arg1) {
				Toast.makeText(mActivity, R.string.net_error, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String str) {
				try {
					if (str != null) {
						JSONObject obj = new JSONObject(str);
						String state = obj.getString("state");
						// "noLogin" re-logs in, "illegal" and "error" show toasts, and "success"
						// opens the logistics screen; any other state is ignored.
						if (state.equals("noLogin")) {
							reLoginInfo();
						} else if (state.equals("illegal")) {
							Toast.makeText(mActivity, "参数错误!", Toast.LENGTH_SHORT).show();
						} else if (state.equals("error")) {
							Toast.makeText(mActivity, "服务器异常!", Toast.LENGTH_SHORT).show();
						} else if (state.equals("success")) {
							// Reads the tracking number and the courier name. Two known courier
							// names map to the short codes given in the field comment, and any
							// other name leaves LogisticsType unchanged.
							JSONObject obj_data = obj.getJSONObject("data");
							LogisticsNum = obj_data.getString("expressId");
							String type = obj_data.getString("expressName");
							if (type.equals("顺丰快递")) {
								LogisticsType = "shunfeng";
							} else if (type.equals("EMS")) {
								LogisticsType = "ems";
							}

							Intent intent = new Intent();
							intent.setClass(mActivity, ViewLogisticsActivity.class);
							intent.putExtra("LogisticsNum", LogisticsNum);
							intent.putExtra("LogisticsType", LogisticsType);
							// The tracking number and courier code travel as extras, and the new
							// screen does its own tracking with them.
							mActivity.startActivity(intent);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	protected void reLoginInfo() {
		// Logs in again with the cached credentials and, on success, repeats getKDdata for the
		// orderId field stored by the last lookup.
		OkHttpUtils.post().url(URLTOServer.reLoginUrl).addParams("phone", userPhone).addParams("password", password).build().execute(new StringCallback() {
			@Override
			public void onError(Call arg0, Exception arg1) {
				Toast.makeText(mActivity, serverOver, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					String str = jsonObject.getString("state");
					if (str.equals("success")) {
						getKDdata(orderId);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
