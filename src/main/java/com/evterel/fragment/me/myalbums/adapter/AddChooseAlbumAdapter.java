/*
 * List adapter for picking an album. Each row binds cover, title and picture count from a list the
 * caller owns, and loads the cover with the grouped adapter's thumbnail loader.
 */
package com.evterel.fragment.me.myalbums.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evterel.fragment.me.myalbums.activity.AddChooseAlbumActivity;
import com.evterel.fragment.me.myalbums.entity.OneAlbumEntity;
import com.example.tyjcustom.R;

import java.util.ArrayList;

/**
 * 选择要加入的画册：每行显示画册封面、名称和作品数
 */
public class AddChooseAlbumAdapter extends BaseAdapter {
	private AddChooseAlbumActivity context;
	private ArrayList<OneAlbumEntity.Data> list;

	public AddChooseAlbumAdapter(AddChooseAlbumActivity context, ArrayList<OneAlbumEntity.Data> list) {
		this.context = context;
		// Kept by reference, so the owner must call notifyDataSetChanged after changing the list.
		this.list = list;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when no recycled view is offered; every field is rebound either
		// way.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_me_addchoosealbum, null);
		}
		// A count of "12" shows as 12张, and a null count shows an empty label.
		OneAlbumEntity.Data album = list.get(position);
		// A null or empty cover falls back to the placeholder drawable.
		GroupPicturesAdapter.showPicture(context, album.coverPath, (ImageView) convertView.findViewById(R.id.iv_cover));
		((TextView) convertView.findViewById(R.id.tv_title)).setText(album.title);
		((TextView) convertView.findViewById(R.id.tv_count)).setText(album.picturePages == null ? "" : album.picturePages + "张");
		return convertView;
	}
}
