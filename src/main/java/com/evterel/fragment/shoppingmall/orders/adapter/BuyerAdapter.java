/*
 * Lists the goods of one order, one ListView row each, loading each picture through the shared
 * Universal Image Loader and filling in name, skill, material, size and price. Tapping a row posts
 * that good's id to the server to ask for its current state. A state of "1", "2" or "3" opens the
 * collection details screen with the id, and any other state shows a small dialog with one OK
 * button. One loading dialog is created on first use and reused: it is shown before each request
 * and dismissed by the network error, success, "error" state and parse failure paths.
 */
package com.evterel.fragment.shoppingmall.orders.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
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
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.evterel.fragment.shoppingmall.activity.buy.activity.CollectionDetailsActivity;
import com.evterel.fragment.shoppingmall.orders.entity.OrderDetailsBean;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyerAdapter extends BaseAdapter {
	private static final String TAG = "BuyerAdapter";
	private Activity mActivity;
	/**
	 * Held by reference, and rows and later click requests both index into it. The caller's list
	 * must still hold the same items at the same positions when a tap's response arrives.
	 */
	private ArrayList<OrderDetailsBean.Data.Goodes> listGoodes;

	/**
	 * Null until the first findGoodsState call, which builds it; later calls show the same
	 * instance again.
	 */
	private Dialog loadbar;

	public BuyerAdapter(ArrayList<OrderDetailsBean.Data.Goodes> listGoodes,
			Activity activity) {
		this.listGoodes = listGoodes;
		this.mActivity=activity;
		// 初始化图片获取
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(mActivity));
	}

	@Override
	public int getCount() {
		// A null list throws here, so the constructor must get a real list, possibly empty.
		return listGoodes.size();
	}

	@Override
	public Object getItem(int position) {
		return listGoodes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so they change when the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A fresh view is inflated only when the ListView has none to recycle; otherwise the
		// holder stored in the tag avoids repeated findViewById calls.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(mActivity, R.layout.orders_details_item, null);
			viewHolder.work_pic = (ImageView) convertView.findViewById(R.id.work_pic);
			viewHolder.work_name = (TextView) convertView.findViewById(R.id.work_name);
			viewHolder.work_price = (TextView) convertView.findViewById(R.id.work_price);
			viewHolder.work_wclass = (TextView) convertView.findViewById(R.id.work_wclass);
			viewHolder.work_s_f_class = (TextView) convertView.findViewById(R.id.work_s_f_class);
			viewHolder.work_size = (TextView) convertView.findViewById(R.id.work_size);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Set again on every bind so that a recycled row requests the state of the good now at
		// this position, not the one it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 请求服务器查看作品状态
				findGoodsState(position);
			}
		});
		// RGB_565 uses two bytes per pixel instead of four, and memory and disk caching let rows
		// that scroll back into view reuse the picture.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoader.getInstance().displayImage(listGoodes.get(position).imagePath, viewHolder.work_pic,options);//设置作品图片
		viewHolder.work_name.setText(listGoodes.get(position).name);//设置品名
		viewHolder.work_wclass.setText(listGoodes.get(position).skill);//设置技法
		viewHolder.work_s_f_class.setText(listGoodes.get(position).material);//设置纸种
		// A goodsSize of 50 is shown as "50cm".
		viewHolder.work_size.setText(listGoodes.get(position).goodsSize+"cm");//设置尺寸

		// Prefixes the yen or yuan sign, so a newPrice of 120 shows as "¥120".
		viewHolder.work_price.setText("\u00A5" + listGoodes.get(position).newPrice);//设置价格
		return convertView;
	}

	/**
	 * 获取作品的状态
	 * @param mPosition
	 */
	public void findGoodsState(final int mPosition) {
		// The dialog must exist before the request, because every callback below dismisses it
		// through the loadbar field.
		initProgressDialog();
		OkHttpUtils.post().url(URLTOServer.findGoodsState)
				.addParams("goodsId", listGoodes.get(mPosition).goodsId)
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						// Network failure only shows a toast; no navigation happens.
						Toast.makeText(mActivity, R.string.net_error, Toast.LENGTH_SHORT).show();
						loadbar.dismiss();
					}

					@Override
					public void onResponse(String response) {
						Log.d(TAG, "onResponse:"+response);
						try {
							if (response != null) {
								JSONObject obj = new JSONObject(response);
								String state = obj.getString("state");
								if (state.equals("success")) {
									JSONObject date = obj.getJSONObject("date");
									String goodstate = date.getString("state");
									// Only these three state strings open the details screen, and
									// any other value falls through to the dialog.
									if (goodstate.equals("1")||goodstate.equals("2")||goodstate.equals("3")) {
										Intent intent = new Intent();
										intent.setClass(mActivity, CollectionDetailsActivity.class);
										intent.putExtra("goodsid",
												listGoodes.get(mPosition).goodsId);
										mActivity.startActivity(intent);
									}else{//已下架
										DownDialog();
									}
									// Dismissed after startActivity or DownDialog, so the loading
									// dialog does not stay over the new screen or the notice.
									loadbar.dismiss();
								}else if(state.equals("error")){
									Toast.makeText(mActivity, "服务器异常！", Toast.LENGTH_SHORT).show();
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
	 *已下架的弹出框
	 */
	public void DownDialog() {
		final Dialog dialog = new Dialog(mActivity, R.style.load_dialog);
		// The layout is inflated with the application context, while the Dialog itself is bound to
		// the activity.
		View view = View.inflate(mActivity.getApplicationContext(),
				R.layout.goods_down_dialog, null);
		dialog.setContentView(view);
		LinearLayout ll_ok = (LinearLayout) view.findViewById(R.id.ll_ok);
		ll_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 显示dialog pop
	 */
	public void initProgressDialog() {
		// 加载进度条
		if (loadbar == null) {
			loadbar = new Dialog(mActivity, R.style.load_dialog);
			// Touching outside cannot close it, so it stays up until a request callback dismisses
			// it.
			loadbar.setCanceledOnTouchOutside(false);
			View v = mActivity.getLayoutInflater().inflate(R.layout.anim_load,
					null);
			loadbar.setContentView(v);
			loadbar.show();
		} else {
			loadbar.show();
		}
	}

	/**
	 * Caches the six views of a row, and is stored in the row's tag by getView.
	 */
	class ViewHolder {
		public ImageView work_pic;
		public TextView work_name;
		public TextView work_wclass;
		public TextView work_s_f_class;
		public TextView work_size;
		public TextView work_price;
	}
}
