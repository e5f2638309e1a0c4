package com.evterel.fragment.me.myalbums.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evterel.fragment.find.utils.MyGridView;
import com.evterel.fragment.me.myalbums.activity.RemoveWorksActivity;
import com.evterel.fragment.me.myalbums.entity.OneAlbumDetailEntity;
import com.evterel.fragment.me.myalbums.utils.ChooseListener;
import com.example.tyjcustom.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 移出作品：按日期分组显示画册中的作品，点击选中或取消；选中的pictureId(键值相同)存在choosemap中
 */
public class RemoveWorkAdapter extends BaseAdapter {
	private RemoveWorksActivity context;
	private LinkedHashMap<String, ArrayList<OneAlbumDetailEntity.Data.ArtPictureInfo>> map;
	public Map<String, String> choosemap = new LinkedHashMap<String, String>();
	private ChooseListener listener;

	public RemoveWorkAdapter(RemoveWorksActivity context, LinkedHashMap<String, ArrayList<OneAlbumDetailEntity.Data.ArtPictureInfo>> map) {
		this.context = context;
		this.map = map;
	}

	public void setOnClickListener(ChooseListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return map.size();
	}

	@Override
	public Object getItem(int position) {
		return new ArrayList<String>(map.keySet()).get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_me_albumgroup, null);
		}
		String key = (String) getItem(position);
		((TextView) convertView.findViewById(R.id.tv_time)).setText(key);
		convertView.findViewById(R.id.tv_chooseall).setVisibility(View.GONE);
		final ArrayList<OneAlbumDetailEntity.Data.ArtPictureInfo> pictures = map.get(key);
		MyGridView gridView = (MyGridView) convertView.findViewById(R.id.gv_pictures);
		gridView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return pictures.size();
			}

			@Override
			public Object getItem(int i) {
				return pictures.get(i);
			}

			@Override
			public long getItemId(int i) {
				return i;
			}

			@Override
			public View getView(int i, View view, ViewGroup viewGroup) {
				if (view == null) {
					view = View.inflate(context, R.layout.item_me_albumpicture, null);
				}
				WorksLibraryAdapter.showPicture(context, pictures.get(i).worksCoreInfo.viewPicture, (ImageView) view.findViewById(R.id.iv_pic));
				view.findViewById(R.id.iv_check).setVisibility(pictures.get(i).isChecked ? View.VISIBLE : View.GONE);
				return view;
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				OneAlbumDetailEntity.Data.ArtPictureInfo picture = pictures.get(i);
				picture.isChecked = !picture.isChecked;
				if (picture.isChecked) {
					choosemap.put(picture.pictureId, picture.pictureId);
				} else {
					choosemap.remove(picture.pictureId);
				}
				notifyDataSetChanged();
				if (listener != null) {
					listener.ChooseIds(choosemap);
				}
			}
		});
		return convertView;
	}
}
