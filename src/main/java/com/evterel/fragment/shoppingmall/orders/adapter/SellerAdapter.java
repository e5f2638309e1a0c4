/*
 * Lists the goods of a seller's order detail, with picture, name, skill, material, size and price.
 * Tapping a row shows a loading dialog and asks the server for the goods' current state. States 1,
 * 2 and 3 open CollectionDetailsActivity with the goods id, and any other state shows the
 * taken-down dialog. One loading dialog is created lazily and reused across taps.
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
import com.evterel.fragment.shoppingmall.orders.entity.SellerOrderDetailsBean;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 卖家中心详情订单列表
 */
public class SellerAdapter extends BaseAdapter {
	private ArrayList<SellerOrderDetailsBean.Data.Goodes> listGoodes;
	private Activity mActivity;
	private Dialog loadbar;
	/**
	 * Tag for the debug log of raw responses in findGoodsState.
	 */
	private static final String TAG = "SellerAdapter";

	public SellerAdapter(ArrayList<SellerOrderDetailsBean.Data.Goodes> listGoodes, Activity mActivity) {
		super();
		this.listGoodes = listGoodes;
		this.mActivity = mActivity;
		// Initialises the shared ImageLoader, which getView relies on for the work picture.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(mActivity));
	}

	@Override
	public int getCount() {
		return listGoodes.size();
	}

	@Override
	public Object getItem(int position) {
		return listGoodes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mActivity, R.layout.orders_details_item, null);
			holder.work_pic = (ImageView) convertView.findViewById(R.id.work_pic);
			holder.work_name = (TextView) convertView.findViewById(R.id.work_name);
			holder.work_price = (TextView) convertView.findViewById(R.id.work_price);
			holder.work_wclass = (TextView) convertView.findViewById(R.id.work_wclass);
			holder.work_s_f_class = (TextView) convertView.findViewById(R.id.work_s_f_class);
			holder.work_size = (TextView) convertView.findViewById(R.id.work_size);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Set on every bind so that a recycled row queries the goods at its current position.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				findGoodsState(position);
			}
		});
		// 作品图片
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoader.getInstance().displayImage(listGoodes.get(position).imagePath, holder.work_pic, options);

		// 作品名
		holder.work_name.setText(listGoodes.get(position).name);
		// 品类
		holder.work_wclass.setText(listGoodes.get(position).skill);
		// 材质
		holder.work_s_f_class.setText(listGoodes.get(position).material);
		// 尺寸
		holder.work_size.setText(listGoodes.get(position).goodsSize + "cm");
		// 价格
		holder.work_price.setText("¥" + listGoodes.get(position).newPrice);

		return convertView;
	}

	class ViewHolder {

		public ImageView work_pic; // 作品图片
		public TextView work_name; // 作品名称
		public TextView work_price; // 价格
		public TextView work_wclass; // 品类
		public TextView work_s_f_class; // 材质
		public TextView work_size; // 尺寸
	}

	// 查询商品状态
	public void findGoodsState(final int mPosition) {
		// Must run before the request, because every callback path that closes the dialog calls
		// loadbar.dismiss(), and loadbar is only created here.
		initProgressDialog();
		// The dialog is dismissed in onError, after a "success" or "error" state, and on
		// JSONException.
		OkHttpUtils.post().url(URLTOServer.findGoodsState).addParams("goodsId", listGoodes.get(mPosition).goodsId).build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				Toast.makeText(mActivity, R.string.net_error, Toast.LENGTH_SHORT).show(); // 网络异常
				loadbar.dismiss();
			}

			@Override
			public void onResponse(String response) {
				Log.d(TAG, "onResponse:" + response);
				try {
					if (response != null) {
						JSONObject obj = new JSONObject(response);
						String state = obj.getString("state");

						if (state.equals("success")) {
							// 商品状态为 1、2、3 时进入详情，否则视为已下架
							JSONObject date = obj.getJSONObject("date");
							String goodstate = date.getString("state");

							// For example, "2" opens the details screen and "4" shows the
							// taken-down dialog.
							if (goodstate.equals("1") || goodstate.equals("2") || goodstate.equals("3")) {
								// 详情
								Intent intent = new Intent();
								intent.setClass(mActivity, CollectionDetailsActivity.class);
								intent.putExtra("goodsid",listGoodes.get(mPosition).goodsId);
								mActivity.startActivity(intent);
							} else {
								// 商品已下架
								DownDialog();
							}
							loadbar.dismiss();
						} else if (state.equals("error")) {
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
	 * 已下架 dialog
	 */
	public void DownDialog() {
		final Dialog dialog = new Dialog(mActivity, R.style.load_dialog);
		// Inflated with the application context, while the dialog itself uses the activity.
		View view = View.inflate(mActivity.getApplicationContext(), R.layout.goods_down_dialog, null);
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
	 * Creates the dialog on the first call only, with touches outside it not cancelling it. Each
	 * later call shows the same instance again.
	 */
	public void initProgressDialog() {
		if (loadbar == null) {
			loadbar = new Dialog(mActivity, R.style.load_dialog);
			loadbar.setCanceledOnTouchOutside(false);
			View v = mActivity.getLayoutInflater().inflate(R.layout.anim_load, null);
			loadbar.setContentView(v);
			loadbar.show();
		} else {
			loadbar.show();
		}
	}

}
