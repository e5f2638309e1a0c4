/*
 * Adapts a list of cart goods entries to list rows, filling each row's detail, name and price text
 * from one GoodsInfo. getCount treats a null list as empty, and getView reuses recycled rows
 * through ViewHolder tags.
 */
package com.evterel.fragment.shoppingmall.management.activity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.example.tyjcustom.R;

import java.util.List;

/**
 * 
* @Description: 购物车详情页面
 */
public class MyCartsDetailAdapter extends BaseAdapter {

	private final Activity mActivity;
	private final List<ShoppingCartBean.Data.GoodsInfo> mGoodsInfo;

	public MyCartsDetailAdapter(Activity activity, List<ShoppingCartBean.Data.GoodsInfo> goodsInfo) {
		mActivity = activity;
		mGoodsInfo = goodsInfo;
	}
	
	@Override
	public int getCount() {
		return mGoodsInfo==null?0:mGoodsInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return mGoodsInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		// A new row inflates the layout once and caches its child views in a ViewHolder tag.
		// Recycled rows read them back, so findViewById runs only for new rows.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mActivity, R.layout.act_shopping_catrdetail1, null);
			holder.tv_goodsdetail = (TextView)convertView.findViewById(R.id.tv_goodsdetail);
			holder.tv_goodsname = (TextView)convertView.findViewById(R.id.tv_goodsname);
			holder.tv_goodsprice = (TextView)convertView.findViewById(R.id.tv_goodsprice);
			holder.cb_select1 = (CheckBox)convertView.findViewById(R.id.cb_select1);
			convertView.setTag(holder);
		}else{
			holder =(ViewHolder)convertView.getTag();
		}
		// Width and length stay empty, so the detail text is just the size between slashes: a
		// goods size of "60" shows "//60cm".
		String width = "";
		String flength = "";
		String fheight = mGoodsInfo.get(position).getGoodsSize();
		String goodsName = mGoodsInfo.get(position).getGoodsName();
		String goodsPrice = mGoodsInfo.get(position).getPrice();
		// String.valueOf turns a null price into "null", so such a row reads "¥ null".
		String goodprice = String.valueOf(goodsPrice);
		String goodDetail = width+ "/" + flength + "/" + fheight + "cm";
		holder.tv_goodsdetail.setText(goodDetail);
		holder.tv_goodsname.setText(goodsName);
		holder.tv_goodsprice.setText("¥ " + goodprice);
		return convertView;
	}

	/**
	 * Per-row cache of the inflated child views, stored as the row's tag.
	 */
	public class ViewHolder {
		public TextView tv_goodsdetail;
		public TextView tv_goodsname;
		public TextView tv_goodsprice;
		public CheckBox cb_select1;
	}

}
