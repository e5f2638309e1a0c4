/*
 * Fills the order-confirmation screen with one row per store, taken from a nested map. Each row
 * shows the store's name, logo, item count, summed price and a grid of its goods. The nested
 * ListAdapter builds each goods cell from ProductInfo values. Tapping a cell calls findGoodsState,
 * which shows the shared loading dialog, asks the server for the goods' state, and then either
 * opens CollectionDetailsActivity or shows DownDialog. The loading dialog is created once and
 * reused, and every response path dismisses it.
 */
package com.evterel.fragment.shoppingmall.activity.buy.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evterel.fragment.shoppingmall.activity.buy.activity.CollectionDetailsActivity;
import com.evterel.fragment.shoppingmall.activity.buy.bean.BeSureProductBean;
import com.evterel.fragment.shoppingmall.activity.buy.bean.BeSureStoreBean;
import com.evterel.fragment.shoppingmall.shoppingcarts.ProductInfo;
import com.evterel.utils.StaticData;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认提交订单页面适配器
 */
public class StoreAdapter extends BaseAdapter{
	private static String TAG = "StoreAdapter";
	private LayoutInflater layoutInflater;
	/**
	 * Keyed by store; each value is a Map<String, Object> read for "logopath", "name" and "list",
	 * where "list" is an ArrayList of maps whose values are ProductInfo objects.
	 */
	private Map<String, Object> map;
	private Activity context;
	/**
	 * Rebuilt from map on every getView call, so its indexes follow map's key iteration order.
	 */
	private ArrayList<BeSureStoreBean> store = new ArrayList<BeSureStoreBean>();
	private ArrayList<BeSureProductBean> product = new ArrayList<BeSureProductBean>();
	/**
	 * Created lazily by initProgressDialog and shared by every findGoodsState request.
	 */
	private Dialog loadbar;
	public StoreAdapter(Activity context,Map<String, Object> map){
		layoutInflater = LayoutInflater.from(context);
		this.context = context;
		this.map = map;
	}
	@Override
	public int getCount() {
		// One row per store key in map.
		return map.size();
	}
	@Override
	public Object getItem(int i) {
		return null;
	}
	@Override
	public long getItemId(int i) {
		return i;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// A recycled row already carries its Holder in the tag; only new rows inflate the layout
		// and look up their views.
		if (convertView != null) {
			holder = (Holder) convertView.getTag();
		} else {
			convertView = View.inflate(context, R.layout.item_besure_store, null);
			holder = new Holder();
			holder.store_name = (TextView) convertView.findViewById(R.id.store_name);
			holder.store_logo = (ImageView) convertView.findViewById(R.id.store_logo);
			holder.product_listview = (GridView) convertView.findViewById(R.id.product_list);
			holder.shop_coll_size = (TextView) convertView.findViewById(R.id.shop_coll_size);
			holder.shop_price= (TextView) convertView.findViewById(R.id.shop_price);
			convertView.setTag(holder);
		}

		// Clearing first keeps store from growing across calls; the loop then adds one bean per
		// key, so position selects the position-th key in iteration order.
		store.clear();
		Set<String> set = map.keySet();
		for (String key : set) {
			BeSureStoreBean sBean = new BeSureStoreBean();
			Map<String, Object> shopMap = (Map<String, Object>) map.get(key);
			String logoPath = (String) shopMap.get("logopath");
			String name = (String) shopMap.get("name");
			sBean.setStoreName(name);
			sBean.setStoreLogo(logoPath);
			// Each entry of this list is a map of ProductInfo values, so one entry can hold
			// several goods.
			ArrayList<Map<String, Object>> goodsList = (ArrayList<Map<String, Object>>) shopMap.get("list");
			sBean.setGoodsList(goodsList);
			store.add(sBean);
		}
		holder.store_name.setText(store.get(position).getStoreName());
		// Counts the maps in the goods list, not the ProductInfo values inside them.
		holder.shop_coll_size.setText("共"+store.get(position).getGoodsList().size() +"幅藏品");
		// Sums newPrice over every ProductInfo in every goods map; two items priced "12.5" and
		// "30" give "¥42.5". A price Double.valueOf cannot parse throws NumberFormatException.
		double shopPrice = 0.0;
		for (Map<String, Object> goodsDetail : store.get(position).getGoodsList()) {
			Set<String> goodsSet = goodsDetail.keySet();
			for (String goods : goodsSet) {
				// Each value must be a ProductInfo, or this cast throws ClassCastException.
				ProductInfo productInfo = (ProductInfo) goodsDetail.get(goods);
				shopPrice +=  Double.valueOf(productInfo.getNewPrice());
			}
		}
		holder.shop_price.setText("¥"+String.valueOf(shopPrice));
		
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.load_new_tyj)
				.showImageOnFail(R.drawable.load_new_tyj).build();
		// The logo loads asynchronously, showing the placeholder while loading and on failure;
		// memory and disk caching avoid refetching when rows are rebound.
		ImageLoader.getInstance().displayImage(store.get(position).getStoreLogo(), holder.store_logo, options);
		// A new grid adapter on every bind, backed by this store's own goods list.
		ListAdapter adapter = new ListAdapter(store.get(position).getGoodsList());
		holder.product_listview.setAdapter(adapter);
		return convertView;
	}

	/**
	 * Cached views of one goods cell in the grid.
	 */
	public class PHolder {
		LinearLayout my_product;
		ImageView product_img;
		TextView product_name, product_fenlei,product_price,product_orgprice;
	}

	/**
	 * Cached views of one store row, stored in the row's tag.
	 */
	public class Holder{
		TextView store_name;
		ImageView store_logo;
		TextView shop_coll_size,shop_price;
		GridView product_listview;
	}

	/**
	 * Grid adapter for one store's goods; getCount uses the number of goods maps, while getView
	 * flattens every ProductInfo value into product and shows the i-th one.
	 */
	class ListAdapter extends BaseAdapter {
		public ArrayList<Map<String, Object>> goodsList;

		public ListAdapter(ArrayList<Map<String, Object>> goodsList) {
			this.goodsList = goodsList;
		}

		@Override
		public int getCount() {
			return goodsList.size();
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int i, View convertView, ViewGroup viewGroup) {
			PHolder holder = null;
			if (convertView != null) {
				holder = (PHolder) convertView.getTag();
			} else {
				convertView = View.inflate(context, R.layout.item_besure_product, null);
				holder = new PHolder();
				holder.product_img = (ImageView) convertView.findViewById(R.id.product_img);
				holder.product_name = (TextView) convertView.findViewById(R.id.product_name);
				holder.product_fenlei= (TextView) convertView.findViewById(R.id.product_fenlei);
				holder.product_price= (TextView) convertView.findViewById(R.id.product_price);
				holder.my_product = (LinearLayout) convertView.findViewById(R.id.my_product);
				holder.product_orgprice= (TextView) convertView.findViewById(R.id.org_price);
				convertView.setTag(holder);
			}
			// Draws the original price struck through; set on each bind so recycled and new cells
			// look the same.
			holder.product_orgprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			holder.product_orgprice.getPaint().setAntiAlias(true);
			
			// Rebuilds the flattened product list and replaces StaticData.list with this store's
			// goods ids, in the same order, on every cell bind.
			product = new ArrayList<BeSureProductBean>();
			StaticData.list = new ArrayList<String>();
			for (Map<String, Object> goodsDetail : goodsList) {
				Set<String> goodsSet = goodsDetail.keySet();
				for (String goods : goodsSet) {
					BeSureProductBean pBean = new BeSureProductBean();
					ProductInfo productInfo = (ProductInfo) goodsDetail.get(goods);
					pBean.setProductImg(productInfo.getImageUrl());
					pBean.setProductName(productInfo.getName());
					pBean.setfClass(productInfo.getDetail());
					pBean.setPrice(productInfo.getNewPrice());
					pBean.setOrgPrice(productInfo.getOrgPrice());
					
					pBean.setCollectionId(productInfo.getId());
					productInfo.getId();
					StaticData.list.add(productInfo.getId());
					product.add(pBean);
				}
			}
			
			holder.product_name.setText(product.get(i).getProductName());
			holder.product_fenlei.setText(product.get(i).getfClass());
			holder.product_price.setText("￥ " + product.get(i).getPrice());
			holder.product_orgprice.setText("￥ " + product.get(i).getOrgPrice());
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.load_new_tyj)
					.showImageOnFail(R.drawable.load_new_tyj).build();
			ImageLoader.getInstance().displayImage(product.get(i).getProductImg(), holder.product_img, options);
			
			// Captured per bind; the listener set below replaces any earlier one on a recycled
			// cell, so a tap always uses the goods shown now.
			final String collectionId = product.get(i).getCollectionId();
			holder.my_product.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					findGoodsState(collectionId);
				}
			});
			return convertView;
		}

	}
	
	/**
	 * Builds the dialog only on first use, ignoring taps outside it, then shows that same instance
	 * on later calls.
	 */
	public void initProgressDialog(){
		if (loadbar == null) {
			loadbar = new Dialog(context, R.style.load_dialog);
			loadbar.setCanceledOnTouchOutside(false);
			View v = context.getLayoutInflater().inflate(
					R.layout.anim_load, null);// 得到加载view
			loadbar.setContentView(v);// 设置布局
			loadbar.show();
		}else {
			loadbar.show();
		}

	}
	
	/**
	 * Posts the goods id after showing the loading dialog. A "success" state reads the "date"
	 * object's state: "1" or "2" opens the details screen and any other value shows DownDialog. An
	 * "error" state, another state, a null body, unparsable JSON or a network failure each dismiss
	 * the dialog, most of them with a toast.
	 */
	public void findGoodsState(final String collectionId){
		initProgressDialog();
		OkHttpUtils.post().url(URLTOServer.findGoodsState).addParams("goodsId", collectionId)
				.build().execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						loadbar.dismiss();
						Toast.makeText(context, R.string.net_error,Toast.LENGTH_SHORT).show();
					}
					@Override
					public void onResponse(String response) {
						Log.d(TAG, "onResponse:" + response);// 打印服务器返回信息
						if (response!=null) {
							try {
								JSONObject obj = new JSONObject(response);
								// A missing "state" key throws JSONException, which the catch
								// below turns into the server-error toast.
								String state = obj.getString("state");
								if (state.equals("success")) {
									loadbar.dismiss();
									JSONObject dateObj = obj.getJSONObject("date");
									String goodstate = dateObj.getString("state");
									if (goodstate.equals("1")||goodstate.equals("2")) {//已上架
										Intent intent = new Intent(context, CollectionDetailsActivity.class);
										intent.putExtra("goodsid", collectionId);
										intent.putExtra("pageInto","b");
										context.startActivity(intent);
									}else {//已下架
										DownDialog();
									}
								}else if (state.equals("error")) {
									loadbar.dismiss();
									Toast.makeText(context, R.string.server_error,Toast.LENGTH_SHORT).show();
								}else {
									loadbar.dismiss();
								}
							} catch (JSONException e) {
								loadbar.dismiss();
								e.printStackTrace();
								Toast.makeText(context, R.string.server_error,Toast.LENGTH_SHORT).show();
							}
						}else {
							loadbar.dismiss();
							Toast.makeText(context, R.string.server_error,Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
	
	
	/**
	 * Builds a new dialog on each call; its only handler is on ll_ok, which just dismisses it.
	 */
	public void DownDialog(){
		final Dialog dialog = new Dialog(context, R.style.load_dialog);
		View view = View.inflate(context, R.layout.goods_down_dialog, null);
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

}
