/*
 * Shows another user's albums as a grid nested in a one-row list adapter, whose getView puts a
 * fresh GridAdapter over the shared album list into the row's MyGridView. Each grid cell loads a
 * reduced cover image and shows the album title and page count. Tapping a cell closes any
 * registered ShowPagerPicturesActivity and opens ShowPagerPicturesActivity2 for that album's id.
 */
package com.evterel.fragment.find.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.tyjcustom.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evterel.fragment.find.Entity.FindAlbumNewEntity;
import com.evterel.fragment.find.utils.MyGridView;
import com.evterel.fragment.me.myalbums.activity.ShowPagerPicturesActivity2;
import com.evterel.fragment.me.myalbums.utils.TyjActivityManager;

import java.util.ArrayList;
import java.util.List;

/*Look user album grid:发现界面：查看用户专辑Adapter*/
public class LookUserAlbumAdapter extends BaseAdapter{

	private Context context;
	private int points;
	private SharedPreferences sharedata;
	private String temphone;
	private String password;
	private String data;
	private LayoutInflater layoutInflater;
	ArrayList<String> allString;
	private List<FindAlbumNewEntity.Data> albumList;
	private static final String TAG = "ArtAlbumAdapter";
	private Handler handler;
	private String artAlbumIds;
	private String artAlbumIdss;


	public LookUserAlbumAdapter(Context context, List<FindAlbumNewEntity.Data> albumList) {
		super();
		this.layoutInflater = LayoutInflater.from(context);
		this.context = context;
		this.albumList = albumList;
		sharedata = context.getSharedPreferences("data",
				Context.MODE_PRIVATE);
		data = sharedata.getString("server_current_userid", null);
		temphone = sharedata.getString("usertel", null);
		password = sharedata.getString("password", null);

	}

	@Override
	public int getCount() {
		// Always one row, which hosts the whole grid; the album count is reported by the inner
		// GridAdapter instead.
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public static class Holder{
		private MyGridView gridview;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		//GridView 复用
		Holder holder;
		// A recycled row keeps its Holder as its tag, so inflation and the grid lookup happen only
		// for a new row.
		if (convertView != null) {
			holder = (Holder) convertView.getTag();
		} else {
			convertView = View.inflate(context, R.layout.item_myalbum_grid, null);
			holder = new Holder();

			holder.gridview = (MyGridView) convertView.findViewById(R.id.gv_gridview);
			convertView.setTag(holder);
		}
		//加载GridAdapter数据
		GridAdapter adapter = new GridAdapter(albumList);
		// The GridAdapter keeps a reference to albumList, not a copy, so changes to the list
		// appear the next time this row is bound.
		holder.gridview.setAdapter(adapter);
		return convertView;
	}

	class GridAdapter extends BaseAdapter {

		private List<FindAlbumNewEntity.Data> all;

		public GridAdapter(List<FindAlbumNewEntity.Data> list) {
			all = list;
		}

		@Override
		public int getCount() {
			return all.size();
		}

		@Override
		public Object getItem(int position) {
			return all.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			//GridView 复用
			ViewHolder viewHolder = null;
			// The lookuseralbum_grid_item layout is inflated only when the grid has no cell to
			// recycle; otherwise the tag holds the views found earlier.
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.lookuseralbum_grid_item, null);
				viewHolder = new ViewHolder();
				viewHolder.tvIndexItemValue = (TextView) convertView.findViewById(R.id.tvIndexItemValue);
				viewHolder.ivIndexItemimg = (ImageView) convertView.findViewById(R.id.ivIndexItemimg);
				viewHolder.tv_browse = (TextView) convertView.findViewById(R.id.tv_browse);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// 渲染数据
			ImageLoader imageLoader = ImageLoader.getInstance();

			@SuppressWarnings("deprecation")
			//缓存配置
			final DisplayImageOptions options=new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.showImageOnLoading(R.drawable.load_new_tyj)
					.showImageOnFail(R.drawable.load_new_tyj)
					.build();

			// coverPath must not be null, since replace is called on it; every occurrence of
			// "orgImg" is swapped for "samAbbrImg" before loading, so ".../orgImg/a.jpg" becomes
			// ".../samAbbrImg/a.jpg", and a path without "orgImg" loads unchanged.
			String  artAlbumCoverPath=all.get(position).coverPath;
			imageLoader.displayImage(artAlbumCoverPath.replace("orgImg", "samAbbrImg"),
					viewHolder.ivIndexItemimg, options);

			viewHolder.tv_browse.setText(all.get(position).title);
			viewHolder.tvIndexItemValue.setText(all.get(position).picturePages);
			// The listener covers the whole cell, not just the image, and captures the final
			// position, so a recycled cell opens the album it currently shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//查看专辑
					if (TyjActivityManager.activitys
							.containsKey("ShowPagerPicturesActivity")) {
						// Reached only when TyjActivityManager holds an entry under
						// "ShowPagerPicturesActivity"; that screen is finished before the new
						// viewer is started below.
						TyjActivityManager
								.getActivity("ShowPagerPicturesActivity").finish();
					}
					Intent intent = new Intent(
							LookUserAlbumAdapter.this.context,
							ShowPagerPicturesActivity2.class);
					intent.putExtra("albumId", all.get(position).albumId);
					context.startActivity(intent);
				}
			});
			return convertView;
		}
	}

	/**
	 * Cell views are cached in this tag object so findViewById runs once per inflated cell.
	 */
	public static class ViewHolder {
		ImageView ivIndexItemimg;
		TextView tvIndexItemValue;
		TextView tv_browse;
	}

}
