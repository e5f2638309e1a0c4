package com.evterel.fragment.me.myalbums.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evterel.fragment.find.utils.MyGridView;
import com.evterel.fragment.me.myalbums.activity.AlbumPagerPicturesActivity;
import com.evterel.fragment.me.myalbums.activity.LookOneAlbumActivity;
import com.evterel.fragment.me.myalbums.entity.OneAlbumDetailEntity;
import com.example.tyjcustom.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 画册详情：按日期分组显示画册中的作品，点击作品进入全屏翻页浏览
 */
public class LookOneAlbumAdapter extends BaseAdapter {
	private LookOneAlbumActivity context;
	/** pictureId -> 在全部作品中的位置 */
	private HashMap<String, String> positionmap;
	private LinkedHashMap<String, ArrayList<OneAlbumDetailEntity.Data.ArtPictureInfo>> map;

	public LookOneAlbumAdapter(LookOneAlbumActivity context, HashMap<String, String> positionmap,
							   LinkedHashMap<String, ArrayList<OneAlbumDetailEntity.Data.ArtPictureInfo>> map) {
		this.context = context;
		this.positionmap = positionmap;
		this.map = map;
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
				view.findViewById(R.id.iv_check).setVisibility(View.GONE);
				return view;
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				Intent intent = new Intent(context, AlbumPagerPicturesActivity.class);
				intent.putExtra("position", positionmap.get(pictures.get(i).pictureId));
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
