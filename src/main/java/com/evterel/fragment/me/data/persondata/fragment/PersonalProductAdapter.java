/*
 * Adapts a list of works to list rows, each showing the work's picture through Universal Image
 * Loader plus its name and year. Recycled rows keep their views in a holder stored as the tag. The
 * list is used by reference, so its owner must call notifyDataSetChanged after changing it.
 */
package com.evterel.fragment.me.data.persondata.fragment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.tyjcustom.R;
import com.evterel.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 个人作品列表
 */
public class PersonalProductAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<PersonalProductsEntity.Data.Work> mWorks;

	public PersonalProductAdapter(Context context, ArrayList<PersonalProductsEntity.Data.Work> works) {
		mContext = context;
		mWorks = works;
	}

	@Override
	public int getCount() {
		return mWorks.size();
	}

	@Override
	public Object getItem(int position) {
		return mWorks.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated without a parent, so the layout params on the row's root are not applied.
			convertView = View.inflate(mContext, R.layout.item_personal_product, null);
			holder = new ViewHolder();
			holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_year = (TextView) convertView.findViewById(R.id.tv_year);
			convertView.setTag(holder);
		} else {
			// A recycled row already carries its holder from the branch above.
			holder = (ViewHolder) convertView.getTag();
		}
		PersonalProductsEntity.Data.Work work = mWorks.get(position);
		// Each field is set on every bind, so a reused row shows the current work rather than the
		// previous one.
		ImageLoader.getInstance().displayImage(work.showPicture, holder.iv_pic, ImageLoaderUtils.getDisplayOptions());
		holder.tv_name.setText(work.worksName);
		holder.tv_year.setText(work.worksYear);
		return convertView;
	}

	static class ViewHolder {
		ImageView iv_pic;
		TextView tv_name;
		TextView tv_year;
	}
}
