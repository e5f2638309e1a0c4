/*
 * Same toggling grid as the edit screen's adapter, except that the chosen hobbies go into
 * StoreGoodsShowN.map, a static map keyed and valued by hobby text. getView sets each cell's
 * selected look from that map. It then attaches a listener that removes a tapped hobby, or adds it
 * while fewer than five are chosen.
 */
package com.evterel.fragment.shoppingmall.activity.sell;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

/**
 * @ClassName: HobbyAdapter 
 * @Description: 作品上传界面gridview适配器
 */
public class HobbyAdapter extends BaseAdapter {

	/**
	 * May be null; getCount then reports zero items.
	 */
	private List<JSONEntity> list;
	private Activity mActivity = null;
	private int selected;
	private int selectionLimit = 0;
	public HobbyAdapter(List<JSONEntity> list, Activity activity) {
		super();
		this.list = list;
		this.mActivity = activity;

		// Each new adapter initialises the ImageLoader singleton with a default configuration.
		ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(mActivity);
		ImageLoader.getInstance().init(config);

	}

	/**
	 * 记录选中位置并刷新列表
	 * @param position
	 */
	public void setSelected(int position) {
		selected = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mActivity, R.layout.upload_hobby_item1, null);
			
			holder.tv_dahao = (TextView) convertView.findViewById(R.id.tv_dahao);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Hobbies with the same text share one map key, so selecting one marks every cell showing
		// that text on its next bind.
		final JSONEntity bean = list.get(position);
		holder.tv_dahao.setText(bean.getHobby());

		// Each bind resets the selected look from the shared map. Taps change only the view and the
		// map, never the bean.
		if (StoreGoodsShowN.map.containsKey(bean.getHobby())) {
			// 选中状态
			holder.tv_dahao.setSelected(true);
		} else {
			holder.tv_dahao.setSelected(false);
		}
		// Captured for the listener, which every bind replaces so that recycled cells act on their
		// current bean.
		final ViewHolder clickHolder = holder;
		holder.tv_dahao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickHolder.tv_dahao.isSelected() == true) {
					clickHolder.tv_dahao.setSelected(false);
					StoreGoodsShowN.map.remove(bean.getHobby());
				} else {
					// 限制
					if(StoreGoodsShowN.map.size() < 5){
						clickHolder.tv_dahao.setSelected(true);
						StoreGoodsShowN.map.put(bean.getHobby(), bean.getHobby());
					}else {
						Toast.makeText(mActivity, "最多只能选五个！", Toast.LENGTH_SHORT).show();
						clickHolder.tv_dahao.setSelected(false);
					}
					
					
				}
			}
		});

		return convertView;
	}

	public static class ViewHolder {
		public TextView tv_dahao;
	}
	

}
