/*
 * ListView adapter that renders ShoppingCartBean goods as rows showing a cover image, the name, a
 * detail line and the price. The list is stored by reference, so edits to it show up once the
 * adapter is told to refresh. getView recycles rows through a ViewHolder kept in each row's tag,
 * so findViewById runs only when a new row is inflated.
 */
package com.evterel.fragment.shoppingmall.shoppingcarts;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.tyjcustom.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evterel.fragment.shoppingmall.management.activity.ShoppingCartBean;

import java.util.ArrayList;

public class InvalidAdapter extends BaseAdapter {

	private ArrayList<ShoppingCartBean.Data.GoodsInfo> mInvalidList;
	private Activity mActivity;

	public InvalidAdapter(
			Activity activity,
			ArrayList<ShoppingCartBean.Data.GoodsInfo> invalidList) {
		mActivity = activity;
		mInvalidList = invalidList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, but getItem and getView index the list directly, so they
		// are only valid for positions below this count.
		return mInvalidList == null ? 0 : mInvalidList.size();
	}

	@Override
	public Object getItem(int position) {
		return mInvalidList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no row to recycle, so the layout is inflated and its
		// child views are cached in the holder tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mActivity,R.layout.act_shopping_catr_footer, null);
			holder.tv_goodsPrice = (TextView) convertView
					.findViewById(R.id.tv_goodsPrice);
			holder.tv_goodsDetail = (TextView) convertView
					.findViewById(R.id.tv_goodsDetail);
			holder.tv_goodsName = (TextView) convertView
					.findViewById(R.id.tv_goodsName);
			holder.iv_cover = (ImageView) convertView.findViewById(R.id.iv_cover);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		//图片加载选项
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		
		//最后将封面图设置上来
		ImageLoader.getInstance().displayImage(
				mInvalidList.get(position).getImagePath(),
				holder.iv_cover, options);
		
		// Example: first class 01, material ink and size 50x60 give 01/ink/50x60; a null part is
		// concatenated as the text null.
		String details = mInvalidList.get(position).firstClass+"/"+mInvalidList.get(position).getMaterial()+"/"+mInvalidList.get(position).getGoodsSize();
		
		holder.tv_goodsName.setText(mInvalidList.get(position).getGoodsName());
		holder.tv_goodsDetail.setText(details);
		String newPrice = mInvalidList.get(position).getNewPrice();
		// The price text is the currency sign, a space, then the raw string, e.g. ¥ 128.00.
		holder.tv_goodsPrice.setText("¥ " + newPrice);

		return convertView;
	}
	static class ViewHolder{
		public TextView tv_goodsPrice;
		public TextView tv_goodsDetail;
		public TextView tv_goodsName;
		public ImageView iv_cover;
	
	}
}
