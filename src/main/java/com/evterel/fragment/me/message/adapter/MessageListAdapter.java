/*
 * Base adapter for message lists. It owns the item list, inflates item_message rows, caches their
 * views in a tagged holder and passes each row and item to the subclass's bind. Subclasses call
 * bindHead for the shared header, then set or hide the content text and picture themselves.
 * Because rows are reused, bind must set both on every call. Item ids are positions.
 */
package com.evterel.fragment.me.message.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.tyjcustom.R;
import com.evterel.fragment.me.myalbums.utils.MyWorkTimeUtils;
import com.evterel.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 各类消息列表的公共部分：列表项item_message，头像、昵称、动作、时间由bindHead填写，其余由子类填写
 */
public abstract class MessageListAdapter<T> extends BaseAdapter {
	private ArrayList<T> mList;
	private Activity mActivity;

	MessageListAdapter(ArrayList<T> list, Activity activity) {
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
		// Runs on every getView, new row or reused, so each subclass's bind overwrites all fields.
		bind(holder, mList.get(position));
		return convertView;
	}

	abstract void bind(ViewHolder holder, T item);

	/** time为毫秒数，null时不显示 */
	static void bindHead(ViewHolder holder, String portrait, String nickName, String action, String time) {
		ImageLoader.getInstance().displayImage(portrait, holder.iv_portrait, ImageLoaderUtils.getDisplayOptions());
		holder.tv_nickname.setText(nickName);
		holder.tv_action.setText(action);
		// time must be a decimal millisecond count; a non-numeric string makes Long.parseLong
		// throw NumberFormatException.
		holder.tv_time.setText(time == null ? "" : MyWorkTimeUtils.GetTimeNoseconds(Long.parseLong(time)));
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
