/*
 * Shows return and after-sale requests as rows with order number, apply time, state label, avatar,
 * user name, work picture and name, amount and tianbao. Tapping a row opens
 * CustomerDetailsActivity with that item's id. The constructor initialises the shared ImageLoader
 * before getView calls displayImage on it.
 */
package com.evterel.fragment.shoppingmall.orders.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.tyjcustom.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.evterel.utils.CircleImageView;
import com.evterel.fragment.shoppingmall.orders.activity.CustomerDetailsActivity;
import com.evterel.fragment.shoppingmall.orders.entity.CustomerServiceBean;

import java.util.ArrayList;

// 客服Adapter
public class CustomerServiceAdapter extends BaseAdapter {
	private ArrayList<CustomerServiceBean.Data.Goods> list;
	private Activity mActivity;

	public CustomerServiceAdapter(ArrayList<CustomerServiceBean.Data.Goods> list, Activity mActivity) {
		super();

		this.list = list;
		this.mActivity = mActivity;
		// Configures the ImageLoader singleton with default settings, which getView's displayImage
		// calls depend on.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(mActivity));
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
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
			convertView = View.inflate(mActivity, R.layout.art_customer_item, null);
			holder.tv_orderNum = (TextView) convertView.findViewById(R.id.tv_orderNum);
			holder.tv_applyTime = (TextView) convertView.findViewById(R.id.tv_applyTime);
			holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
			holder.icon = (CircleImageView) convertView.findViewById(R.id.icon);
			holder.userName = (TextView) convertView.findViewById(R.id.userName);
			holder.work_pic = (ImageView) convertView.findViewById(R.id.work_pic);
			holder.work_name = (TextView) convertView.findViewById(R.id.work_name);
			holder.money = (TextView) convertView.findViewById(R.id.money);
			holder.tianbao = (TextView) convertView.findViewById(R.id.tianbao);



			convertView.setTag(holder);

		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Set on every bind so that a recycled row opens the item at its current position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("id",list.get(position).id);
				intent.setClass(mActivity, CustomerDetailsActivity.class);
				mActivity.startActivity(intent);
			}
		});

		// 订单编号，申请时间，状态，头像，用户名，
		// 作品图片，作品名称，金额，填报单价

		// 订单编号
		holder.tv_orderNum.setText(list.get(position).orderGoodsId);
		// 申请时间，去掉小数秒部分
		String backDate =list.get(position).backDate;
		// Keeps the text before the first dot. For example, "10:05:33.0" becomes "10:05:33", and
		// text without a dot is left unchanged. backDate must not be null.
		int dot = backDate.indexOf(".");
		String time = dot >= 0 ? backDate.substring(0, dot) : backDate;
		holder.tv_applyTime.setText(time);
		// 状态 1 已申请退货 2 买家已发货 3 已完成
		String state = list.get(position).state;
		// state must not be null. Values other than "1", "2" and "3" set no text, so the label
		// keeps whatever it showed before.
		if (state.equals("1")) {
			holder.tv_state.setText("已申请退货");
		} else if(state.equals("2")){
			holder.tv_state.setText("买家已发货");
		} else if (state.equals("3")) {
			holder.tv_state.setText("已完成");
		}

		// 头像
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		// These options have no placeholder images, unlike the buyer adapter's options.
		ImageLoader.getInstance().displayImage(list.get(position).portrait, holder.icon, options);
		// 作品图片
		ImageLoader.getInstance().displayImage(list.get(position).showPicture, holder.work_pic, options);
		// 用户名
		holder.userName.setText(list.get(position).nickName);
		// 作品名称
		holder.work_name.setText(list.get(position).goodsName);
		// 金额
		holder.money.setText(list.get(position).amount);
		// 填报单价
		holder.tianbao.setText(list.get(position).tianbao);

		return convertView;
	}

	class ViewHolder {
		public TextView tv_orderNum; // 订单编号
		public TextView tv_applyTime; // 申请时间
		public TextView tv_state; // 状态
		public CircleImageView icon; // 头像
		public TextView userName; // 用户名
		public ImageView work_pic; // 作品图片
		public TextView work_name; // 作品名称
		public TextView money; // 金额
		public TextView tianbao; // 填报单价
	}
}
