/*
 * Lists a buyer's orders that are waiting to ship, with one row per order showing the shop name,
 * item count, total price and a nested grid of that order's goods. Tapping a row or any grid cell
 * opens OrderDetailsActivity for the order, and tapping the shop area opens
 * OtherStoreHomeActivity. The remind button opens a confirmation dialog and then posts a remind
 * request. On success the order id is kept in tiXingOrders, so later taps on that order only show
 * a toast. On a noLogin answer the adapter logs in again with credentials read in the constructor,
 * then retries using the order id stored in orderid.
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

public class BuyersSendOrderAdapter extends BaseAdapter {
	private Activity mActivity;
	private ArrayList<BuyerEntity.Data.OneOrder> albumlist = new ArrayList<BuyerEntity.Data.OneOrder>();
	/**
	 * Static, so every instance shares the list most recently passed to a constructor. The
	 * constructor stores the caller's list reference, so rows change when that list changes and
	 * notifyDataSetChanged is called.
	 */
	public static ArrayList<BuyerEntity.Data.OneOrder> listAll;
	private int state = 0;
	private String serverError = "服务器异常";
	private String serverOver = "网络异常";
	private String userId,userPhone,password;
	private Boolean isTiXing=false;
	/**
	 * Order ids whose remind request succeeded in this adapter instance. It lives in memory only,
	 * so a new adapter starts empty.
	 */
	private ArrayList<String> tiXingOrders = new ArrayList<String>();
	/**
	 * Static and overwritten on each shop-area tap with that row's shop id, just before the shop
	 * home page is opened.
	 */
	public static String shopId;
	/**
	 * Set by the remind button's click listener. reLoginRemindDelivery retries with this field,
	 * not with the id that RemindDelivery received.
	 */
	private String orderid;

	public static Map<String, Boolean> chosemap = new HashMap<String, Boolean>();

	public BuyersSendOrderAdapter(Activity activity, ArrayList<BuyerEntity.Data.OneOrder> listAll) {
		super();
		this.mActivity = activity;
		this.listAll=listAll;


		// Credentials are read once here and are null when the key is absent. They are only sent
		// by reLoginRemindDelivery.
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

		// Always null, so callers must read listAll directly instead of using getItem.
		return null;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already carries its ViewHolder as its tag, so only a new row inflates the
		// layout and looks up its views.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = View.inflate(mActivity, R.layout.item_buyerorders_sendlist, null);
			holder = new ViewHolder();
			holder.shopPicture = (ImageView) convertView.findViewById(R.id.shop_pic);
			holder.shopName = (TextView) convertView.findViewById(R.id.shop_name);
			holder.totalworksCount = (TextView) convertView.findViewById(R.id.tv_workscount);
			holder.totalworksPrice = (TextView) convertView.findViewById(R.id.tv_totalprice);
			holder.getorder = (TextView) convertView.findViewById(R.id.tv_getorder);
			holder.gridLisview = (MyGridView) convertView.findViewById(R.id.gv_lisview);

			holder.shop_homepage = (LinearLayout) convertView.findViewById(R.id.shop_homepage);

			convertView.setTag(holder);
		}

		// Listeners are set again on every bind because a recycled row may have served another
		// position. Each closure captures the final position of this bind.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.putExtra("orderId", listAll.get(position).orderId);
				i.putExtra("type", "buyer");
				i.putExtra("bands", "buysend");
				i.setClass(mActivity, OrderDetailsActivity.class);
				mActivity.startActivity(i);
			}
		});

		holder.shop_homepage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shopId=listAll.get(position).shopId;
				Intent intent = new Intent();
				intent.putExtra("mUserId", userId);
				intent.putExtra("shopId", shopId);
				intent.setClass(mActivity, OtherStoreHomeActivity.class);
				mActivity.startActivity(intent);
			}
		});

		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.load_new_tyj).showImageOnFail(R.drawable.load_new_tyj).build();

		if (listAll.size()>0) {
			if (listAll.get(position).shopName != null) {
				holder.shopName.setText(listAll.get(position).shopName);
			} else {
				holder.shopName.setText("");
			}

			if (listAll.get(position).goods!=null) {
				// For example, an order with 3 goods shows "共3幅藏品".
				holder.totalworksCount.setText("共"+listAll.get(position).goods.size()+"幅藏品");
				ArrayList<BuyerEntity.Data.OneOrder.Good> goods=listAll.get(position).goods;
				// A new grid adapter is built on every bind. It takes the outer position so that
				// taps on grid cells open this row's order.
				GridAdapter gridAdapter=new GridAdapter(position,goods);
				holder.gridLisview.setAdapter(gridAdapter);
			} else {
				holder.totalworksCount.setText("");
				// Clearing the adapter keeps a recycled row from showing the previous order's
				// goods when this order has none.
				holder.gridLisview.setAdapter(null);
			}

			// A price of 0 is shown as blank text, not "0".
			if (listAll.get(position).price != 0) {
				holder.totalworksPrice.setText(String.valueOf(listAll.get(position).price));
			} else {
				holder.totalworksPrice.setText("");
			}

			holder.getorder.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					orderid=listAll.get(position).orderId;
					// Orders already reminded successfully get only a toast, so the dialog and
					// request appear at most once per order for this adapter instance.
					if (tiXingOrders.contains(listAll.get(position).orderId)) {
						Toast.makeText(mActivity, "提醒次数过多!", Toast.LENGTH_SHORT).show();
					}
					else {
						RemindDeliveryDialog(listAll.get(position).orderId);
					}
				}
			});
		}

		return convertView;
	}


	public static class ViewHolder {
		private ImageView shopPicture;
		private TextView shopName;
		private TextView totalworksCount;
		private TextView totalworksPrice;
		private TextView getorder;
		private MyGridView gridLisview;
		private LinearLayout shop_homepage;
	}
	/**
	 * Holds the views of one grid cell inside an order row.
	 */
	public static class Holder {
		private ImageView workPicture;
		private TextView workName;

	}
	/**
	 * Posts authorId to the AttentionAuthor endpoint. A non-null response body is not inspected,
	 * and only a null body or a network error shows a toast.
	 */
	private void getAttentionDataFromServer(ImageView avator, String authorId, final int position) {
		OkHttpUtils.post().url(URLTOServer.AttentionAuthor).addParams("userId", authorId).build().execute(new StringCallback() {

			@Override
			public void onResponse(String response) {
				if (response != null) {
				} else {
					Toast.makeText(mActivity, serverError, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(Call call, Exception e) {
				Toast.makeText(mActivity, serverOver, Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * Inner, non-static class, so it reads the outer mActivity and the static listAll for its
	 * click handling.
	 */
	class GridAdapter extends BaseAdapter {

		public String id;
		public int topposition;
		public int listPosition;                //外层listview当前位置
		public ArrayList<BuyerEntity.Data.OneOrder.Good > goodList;
		public GridAdapter(int listPosition,ArrayList<BuyerEntity.Data.OneOrder.Good> goodList) {
			super();
			this.goodList = goodList;
			this.listPosition = listPosition;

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
			// Returns 0 for every cell, so item ids cannot tell cells apart.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Holder mHolder;

			if (convertView != null) {
				mHolder = (Holder) convertView.getTag();

			} else {
				convertView = View.inflate(mActivity, R.layout.item_buyerorder_sendlist_list, null);
				mHolder = new Holder();
				mHolder.workPicture = (ImageView) convertView.findViewById(R.id.work_pic);

				mHolder.workName = (TextView) convertView.findViewById(R.id.work_name);

				convertView.setTag(mHolder);
			}

			// Every cell opens the details of the outer order at listPosition, not of the single
			// good.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.putExtra("orderId", listAll.get(listPosition).orderId);
					i.putExtra("type", "buyer");
					i.putExtra("bands", "buysend");
					i.setClass(mActivity, OrderDetailsActivity.class);
					mActivity.startActivity(i);
				}
			});


			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.load_new_tyj).showImageOnFail(R.drawable.load_new_tyj).build();


			// A null image or name skips that field's update, so no load is started and no text is
			// set for it.
			if (goodList.get(position).image != null) {

				ImageLoader.getInstance().displayImage(goodList.get(position).image, mHolder.workPicture, options);
			}
			if (goodList.get(position).goodsName != null) {

				mHolder.workName.setText(goodList.get(position).goodsName);
			}

			return convertView;
		}
	}


	/**
	 * The cancel button only dismisses the dialog. The confirm button starts RemindDelivery and
	 * dismisses at once, without waiting for the server's answer.
	 */
	public void RemindDeliveryDialog(final String orderId) {
		final Dialog   dialog = new Dialog(mActivity, R.style.load_dialog);
		View view = View.inflate(mActivity, R.layout.go_art_dialog, null);
		dialog.setContentView(view);

		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText("提醒卖家发货");
		TextView message = (TextView) view.findViewById(R.id.message);
		// This text is only displayed. The one client-side limit is the tiXingOrders check in
		// getView.
		message.setText("6小时内只能催单一次");
		TextView tv_save_cancel = (TextView) view.findViewById(R.id.tv_save_cancel);
		TextView tv_save = (TextView) view.findViewById(R.id.tv_save);
		tv_save.setTextColor(Color.parseColor("#333333"));
		tv_save_cancel.setTextColor(Color.parseColor("#333333"));
		tv_save_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		tv_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RemindDelivery(orderId);
				dialog.dismiss();
			}
		});


		dialog.show();
	}

	/**
	 * Posts the order id and branches on the JSON "state" field: success, error or noLogin. Any
	 * other state value does nothing.
	 */
	public void RemindDelivery(final String orderId) {

		OkHttpUtils.post().url(URLTOServer.RemindDelivery).addParams

				("orderId",orderId).build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				Toast.makeText(mActivity, "网络异常！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response) {
				if (response != null) {
					try {
						JSONObject obj = new JSONObject(response);
						final String result = obj.getString("state");

						if ("success".equals(result)) {
							// The id is recorded before notifyDataSetChanged rebinds the rows, so
							// the next tap on this order hits the tiXingOrders check.
							tiXingOrders.add(orderId);
							Toast.makeText(mActivity, "催单成功", Toast.LENGTH_SHORT).show();
							notifyDataSetChanged();
						} else if ("error".equals(result)) {
							Toast.makeText(mActivity, "服务器异常", Toast.LENGTH_SHORT).show();
						}
						else if ("noLogin".equals(result)){
							// Logs in again and, if that succeeds, repeats the request through
							// reLoginRemindDelivery.
							reLoginRemindDelivery();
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
	/**
	 * Posts the stored phone and password. Only a "success" state triggers a retry of
	 * RemindDelivery with the orderid field, and other states are ignored silently.
	 */
	protected void reLoginRemindDelivery() {

		OkHttpUtils.post().url(URLTOServer.reLoginUrl).addParams

				("phone", userPhone).addParams("password",password).build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				Toast.makeText(mActivity, "网络异常！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response) {
				if (response != null) {
					try {
						JSONObject obj = new JSONObject(response);
						final String result = obj.getString("state");

						if (result.equals("success")) {
							RemindDelivery(orderid);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
}
