package com.evterel.fragment.me.message.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.tyjcustom.R;
import com.evterel.fragment.me.message.bean.InviteBean;
import com.evterel.fragment.me.myalbums.utils.MyWorkTimeUtils;
import com.evterel.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 邀请消息列表
 */
public class MessageAdapter extends BaseAdapter {
	private ArrayList<InviteBean.Data.Lists> mList;
	private Activity mActivity;

	public MessageAdapter(ArrayList<InviteBean.Data.Lists> list, Activity activity) {
		mList = list;
		mActivity = activity;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mActivity, R.layout.item_message, null);
			holder = new ViewHolder();
			holder.iv_portrait = (ImageView) convertView.findViewById(R.id.iv_portrait);
			holder.tv_nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
			holder.tv_action = (TextView) convertView.findViewById(R.id.tv_action);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		InviteBean.Data.Lists item = mList.get(position);
		ImageLoader.getInstance().displayImage(item.portrait, holder.iv_portrait, ImageLoaderUtils.getDisplayOptions());
		holder.tv_nickname.setText(item.nickName);
		holder.tv_action.setText(item.action);
		holder.tv_time.setText(item.createDate == null || item.createDate.time == null ? ""
				: MyWorkTimeUtils.GetTimeNosecondsss(Long.parseLong(item.createDate.time)));
		holder.tv_content.setVisibility(View.GONE);
		holder.iv_pic.setVisibility(View.GONE);
		return convertView;
	}

	static class ViewHolder {
		ImageView iv_portrait;
		TextView tv_nickname;
		TextView tv_action;
		TextView tv_time;
		TextView tv_content;
		ImageView iv_pic;
	}
}
