/*
 * Shows a buyer's finished orders as a list, one row per order with shop name, item count, total
 * price and a nested grid of that order's goods. Tapping a row or a grid cell opens the order
 * details screen for that order and finishes the current activity, and tapping the shop area opens
 * that shop's home page. Deleting goes through a confirmation dialog and then a POST to the delete
 * endpoint. On success the order is removed from the list and the list redraws; a "noLogin" reply
 * triggers a re-login with the stored phone and password, followed by another delete call using
 * the order id and list saved on the adapter.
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
import com.evterel.fragment.shoppingmall.orders.activity.OrderDetailsActivity;
import com.evterel.fragment.shoppingmall.orders.entity.BuyerEntity.Data.OneOrder;
import com.evterel.fragment.shoppingmall.orders.entity.BuyerEntity.Data.OneOrder.Good;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 买家已经完成订单适配器
 *
 */
public class BuyersFinishOrderAdapter extends BaseAdapter {

	/**
	 * Static, so it holds the list passed to the most recently constructed adapter; getView, every
	 * click handler and GridAdapter index into this same object at click or draw time.
	 */
	public static ArrayList<OneOrder> listAll;

	public static Map<String, Boolean> chosemap = new HashMap<String, Boolean>();
	/**
	 * Saved with orderid when the delete button is tapped, so reLoginDeleteOrder can repeat the
	 * delete on the same list after logging in again.
	 */
	private ArrayList<OneOrder> mlistAll;

	private Activity mActivity;

	private ArrayList<OneOrder> albumlist = new ArrayList<OneOrder>();

	private int state = 0;

	/**
	 * Overwritten each time a shop header is tapped, so it holds the last tapped shop's id.
	 */
	public static String shopId;

	private String serverError = "服务器异常";
	private String serverOver = "网络异常";
	private int mPosition;
	/**
	 * Id of the order whose deletion was last confirmed or requested; reLoginDeleteOrder reads it
	 * for the retry.
	 */
	private String orderid;
	private String userId;
	private String userPhone;
	private String password;

	/**
	 * Reads the user id, phone and password once from the "data" preferences; a missing key leaves
	 * the field null, and these values are later sent with the shop page intent and the re-login
	 * request.
	 */
	public BuyersFinishOrderAdapter(Activity activity,
			ArrayList<OneOrder> orderList) {
		mActivity = activity;
		listAll = orderList;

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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			convertView = View.inflate(mActivity,
					R.layout.item_buyerorders_finishlist, null);
			viewHolder = new ViewHolder();
			viewHolder.shopPicture = (ImageView) convertView
					.findViewById(R.id.shop_pic);
			viewHolder.shopName = (TextView) convertView
					.findViewById(R.id.shop_name);
			viewHolder.totalworksCount = (TextView) convertView
					.findViewById(R.id.tv_workscount);
			viewHolder.totalworksPrice = (TextView) convertView
					.findViewById(R.id.tv_totalprice);

			viewHolder.tv_detorder = (TextView) convertView
					.findViewById(R.id.tv_detorder);

			viewHolder.gridLisview = (MyGridView) convertView
					.findViewById(R.id.gv_lisview);
			viewHolder.shop_homepage = (LinearLayout) convertView
					.findViewById(R.id.shop_homepage);

			convertView.setTag(viewHolder);
		}
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("orderId", listAll.get(position).orderId);
				intent.putExtra("type", "buyer");
				intent.putExtra("bands", "buyfinish");
				intent.setClass(mActivity, OrderDetailsActivity.class);
				mActivity.startActivity(intent);
				// Finishing removes this list activity from the back stack, so leaving the details
				// screen does not return to it.
				mActivity.finish();
			}
		});

		viewHolder.shop_homepage.setOnClickListener(new OnClickListener() {// 进入商店首页
			@Override
			public void onClick(View v) {
				// Stored in the static field before being put into the intent.
				shopId = listAll.get(position).shopId;

				Intent intent = new Intent();
				intent.putExtra("mUserId", userId);
				intent.putExtra("shopId", shopId);
				intent.setClass(mActivity,
						OtherStoreHomeActivity.class);
				mActivity.startActivity(intent);
			}
		});

		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.load_new_tyj)
				.showImageOnFail(R.drawable.load_new_tyj)
				.build();
		// getCount is listAll.size(), so this guard only matters if the list is emptied between
		// the count and the draw.
		if (listAll.size() > 0) {
			if (listAll.get(position).shopName != null) {
				viewHolder.shopName.setText(listAll.get(position).shopName);
			} else {
				viewHolder.shopName.setText("");
			}
			// An order with 3 goods shows "共3幅藏品" and gets a new GridAdapter over those 3 goods; a
			// null goods list clears the label and detaches the grid adapter, so a recycled row
			// does not keep the previous order's goods.
			if (listAll.get(position).goods != null) {
				viewHolder.totalworksCount.setText("共"
						+ listAll.get(position).goods.size() + "幅藏品");
				ArrayList<Good> goods = listAll.get(position).goods;
				viewHolder.gridLisview.setAdapter(new GridAdapter(position,goods));
			} else {
				viewHolder.totalworksCount.setText("");
				viewHolder.gridLisview.setAdapter(null);
			}
			// A price of 0 shows an empty label instead of "0"; any other value is shown in its
			// default string form.
			if (listAll.get(position).price != 0) {
				viewHolder.totalworksPrice.setText(""
						+ listAll.get(position).price);
			} else {
				viewHolder.totalworksPrice.setText("");
			}

			viewHolder.tv_detorder.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The id, position and list are stored on the adapter because the later
					// re-login callback has no access to this row's values.
					orderid = listAll.get(position).orderId;
					mPosition = position;
					mlistAll = listAll;
					DelOrdersDialog(listAll, orderid);
				}
			});
		}
		return convertView;
	}

	/**
	 * 添加关注
	 */
	@SuppressWarnings("unused")
	private void getAttentionDataFromServer(final ImageView imageView,
			String attentionID, final int position) {
		// Posts attentionID as the "userId" parameter to the attention endpoint; the callbacks
		// only toast on a network error or a null response, and any other reply is ignored.
		OkHttpUtils.post().url(URLTOServer.AttentionAuthor).addParams("userId", attentionID)
				.build().execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						Toast.makeText(mActivity, serverOver,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response) {

						if (response == null) {
							Toast.makeText(mActivity, serverError,
									Toast.LENGTH_SHORT).show();

						}
					}

				});

	}

	/**
	 * Nothing is sent until the confirm button is tapped; cancel only dismisses the dialog.
	 */
	public void DelOrdersDialog(final ArrayList<OneOrder> listAll,
			final String orderid) {
		final Dialog dialog = new Dialog(mActivity, R.style.load_dialog);
		View view = View.inflate(mActivity, R.layout.go_art_dialog, null);
		dialog.setContentView(view);

		TextView tv_title = (TextView) view.findViewById(com.yongchun.library.R.id.title);
		tv_title.setText("确定删除订单？");

		TextView tv_message = (TextView) view.findViewById(R.id.message);
		tv_message.setText("订单删除后不可恢复！");

		TextView tv_save_cancel = (TextView) view
				.findViewById(R.id.tv_save_cancel);
		TextView tv_save = (TextView) view.findViewById(R.id.tv_save);

		// Both buttons get the same dark gray text colour.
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
				// The request is asynchronous, so the dialog closes at once, before the server has
				// answered.
				DelOrders(listAll, orderid);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Posts the order id and reads the "state" field of the JSON reply. "success" removes the
	 * matching order and refreshes the list, "error" shows a server error, and "noLogin" logs in
	 * again; any other state does nothing. A reply that is not JSON or lacks "state" is only
	 * printed, and a null reply shows a server error.
	 */
	private void DelOrders(final ArrayList<OneOrder> listAll, final String orderid) {
		OkHttpUtils.post()
		.url(URLTOServer.DeleteBuyerOrders)
		.addParams("orderId", orderid)
		.build()
		.execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				Toast.makeText(mActivity, "网络异常！", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onResponse(String response) {
					if (response != null) {
					try {
						JSONObject result = new JSONObject(response);
						String stateString = result.getString("state");
						if ("success".equals(stateString)) {
							Toast.makeText(mActivity, "订单删除成功", Toast.LENGTH_SHORT).show();
							// Linear search that stops at the first match, so one entry is removed
							// at most; if no id matches, the list is unchanged but still redrawn.
							for (int i = 0; i < listAll.size(); i++) {
								if (orderid.equals(listAll.get(i).orderId)) {
									listAll.remove(i);
									break;
								}
							}
							notifyDataSetChanged();
						} else if ("error".equals(stateString)) {
							Toast.makeText(mActivity, "服务器异常", Toast.LENGTH_SHORT).show();
						}else if("noLogin".equals(stateString)){
							reLoginDeleteOrder();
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
	 * Logs in again with the phone and password read in the constructor. On success it calls
	 * DelOrders with the list and order id saved at the last delete tap; if that call answers
	 * "noLogin" again, this cycle repeats.
	 */
	protected void reLoginDeleteOrder() {

		OkHttpUtils
				.post()
				.url(URLTOServer.reLoginUrl)
				.addParams("phone", userPhone)
				.addParams("password", password)
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						Toast.makeText(mActivity, "网络异常！", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response) {
						if (response != null) {
							try {
								JSONObject result = new JSONObject(response);
								String stateString = result.getString("state");
								if (stateString.equals("success")) {
									
									DelOrders(mlistAll,orderid);
								} else {
									Toast.makeText(mActivity, "服务器异常", Toast.LENGTH_SHORT).show();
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
	 * Caches the views of one order row so getView does not look them up again for a recycled row.
	 */
	public static class ViewHolder {
		private ImageView shopPicture;
		private TextView shopName;
		private TextView totalworksCount;
		private TextView totalworksPrice;
		private TextView tv_detorder;
		private MyGridView gridLisview;
		private LinearLayout shop_homepage;
	}

	/**
	 * Caches the picture and name views of one grid cell.
	 */
	public static class Holder {
		private ImageView workPicture;
		private TextView workName;
	}
	
	/**
	 * An inner class, so it uses the outer adapter's mActivity and static listAll; listPosition is
	 * the index of the order row that owns this grid and decides which order a tapped cell opens.
	 */
	class GridAdapter extends BaseAdapter{
		public String id;
		public int topposition;
		public ArrayList<Good> goodList;
		public int listPosition;
		public GridAdapter(int listPosition,ArrayList<Good> goodList){
			this.goodList=goodList;
			this.listPosition=listPosition;
		}

		@Override
		public int getCount() {
			// goodList is not null here because the outer getView only builds a GridAdapter when
			// the order's goods are not null.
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
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView != null) {
				holder = (Holder) convertView.getTag();
			} else {
				convertView = View.inflate(mActivity,
						R.layout.item_buyerorder_sendlist_list, null);
				holder = new Holder();

				holder.workPicture = (ImageView) convertView.findViewById(R.id.work_pic);
				holder.workName = (TextView) convertView.findViewById(R.id.work_name);

				convertView.setTag(holder);
			}
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// Any cell opens the whole order, looked up by the row index captured when
					// this grid adapter was created.
					intent.putExtra("orderId", listAll.get(listPosition).orderId);
					intent.putExtra("type", "buyer");
					intent.putExtra("bands", "buyfinish");
					intent.setClass(mActivity, OrderDetailsActivity.class);
					mActivity.startActivity(intent);
					mActivity.finish();
				}
			});
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
					.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
					.showImageOnLoading(R.drawable.load_new_tyj)
					.showImageOnFail(R.drawable.load_new_tyj)
					.build();		
			// A null image URL or name leaves that view's current content in place.
			if(goodList.get(position).image!=null){
				// Loads through the shared ImageLoader, cached in memory and on disk, decoded as
				// RGB_565, with the placeholder drawable shown while loading and on failure.
				ImageLoader.getInstance().displayImage(goodList.get(position).image, holder.workPicture, options);	
				}
			if(goodList.get(position).goodsName!=null){
				holder.workName.setText(goodList.get(position).goodsName);
				}			
			 return convertView;
		}
		
	}
}
