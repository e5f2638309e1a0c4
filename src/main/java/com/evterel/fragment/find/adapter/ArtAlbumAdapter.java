/*
 * Shows the signed-in user's albums as a grid nested inside a list adapter that always has a
 * single row. Each call to the outer getView builds a fresh GridAdapter over the same album list
 * and gives it to that row's MyGridView. The grid draws position 0 as a fixed create-album tile
 * and every later position as an album cover with its name and page count. Taps are routed by
 * position and content: the tile opens album creation after a storage-write permission check, an
 * album whose page count is "0" opens the empty-album screen, and any other album opens the album
 * viewer.
 */
package com.evterel.fragment.find.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evterel.fragment.find.Entity.ArtAlbum;
import com.evterel.fragment.find.activity.CreateArtAlbum;
import com.evterel.fragment.find.utils.MyGridView;
import com.evterel.fragment.me.myalbums.activity.LookOneAlbumActivity;
import com.evterel.fragment.me.myalbums.activity.LookOneAlbumEmptyActivity;
import com.evterel.utils.granter.PermissionListener;
import com.evterel.utils.granter.PermissionsUtil;

import java.util.ArrayList;
import java.util.List;

/*My album grid:专辑界面的Adapter */

public class ArtAlbumAdapter extends BaseAdapter {

	/**
	 * The outer adapter always reports one row, and that row hosts a MyGridView whose GridAdapter
	 * draws one cell per album in albumList.
	 */
	private Activity context;
	private int points;
	private SharedPreferences sharedata;
	private String temphone;
	private String password;
	private String data;
	private LayoutInflater layoutInflater;
	ArrayList<String> allString;
	private List<ArtAlbum> albumList;
	private static final String TAG = "ArtAlbumAdapter";
	private Handler handler;
	private String artAlbumIds;
	private String artAlbumIdss;

	public ArtAlbumAdapter(Activity context, List<ArtAlbum> albumList) {
		super();
		this.layoutInflater = LayoutInflater.from(context);
		this.context = context;
		this.albumList = albumList;
		this.handler = handler;

		// Login values are read once from the private "data" preferences file here, so later
		// changes to those keys are not seen by an existing adapter.
		sharedata = context.getSharedPreferences("data",
				Context.MODE_PRIVATE);
		data = sharedata.getString("server_current_userid", null);
		temphone = sharedata.getString("usertel", null);
		password = sharedata.getString("password", null);

	}

	@Override
	public int getCount() {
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

	public static class Holder {
		private MyGridView gridview;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//GridView 复用
		Holder holder;
		// A recycled row already carries its Holder as a tag, so only a fresh row pays for
		// inflation and the grid lookup.
		if (convertView != null) {
			holder = (Holder) convertView.getTag();
		} else {
			convertView = View.inflate(context, R.layout.item_myalbum_grid,
					null);
			holder = new Holder();

			holder.gridview = (MyGridView) convertView
					.findViewById(R.id.gv_gridview);

			convertView.setTag(holder);
		}
		//加载GridAdapter数据
		GridAdapter adapter = new GridAdapter(albumList);
		// A new GridAdapter is set on every call, but it keeps a reference to albumList rather
		// than a copy, so edits to that list show up the next time this row is bound.
		holder.gridview.setAdapter(adapter);

		return convertView;
	}

	/**
	 * Position 0 of this adapter's list is reserved for the create-album tile, so the entry stored
	 * there is counted but never displayed.
	 */
	class GridAdapter extends BaseAdapter {

		private List<ArtAlbum> all;

		public GridAdapter(List<ArtAlbum> list) {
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			//GridView 复用
			ViewHolder viewHolder = null;
			// The grid recycles cells, which is why every field set below, including visibility
			// and scale type, is set again on each bind instead of only at inflation.
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.index_grid_item,
						null);
				viewHolder = new ViewHolder();
				viewHolder.tvIndexItemValue = (TextView) convertView
						.findViewById(R.id.tvIndexItemValue);
				viewHolder.ivIndexItemimg = (ImageView) convertView
						.findViewById(R.id.ivIndexItemimg);

				viewHolder.tv_browse = (TextView) convertView
						.findViewById(R.id.tv_browse);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Filled only when the list holds at least two entries; position 0 never reads it, and
			// any position above 0 implies at least two entries, so the null case is never
			// dereferenced.
			ArtAlbum artAlbumEntity = null;
			if (all.size() > 1)
				artAlbumEntity = all.get(position);

			// 渲染数据
			ImageLoader imageLoader = ImageLoader.getInstance();
			// 缓存配置
			@SuppressWarnings("deprecation")
			final DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.showImageOnLoading(R.drawable.load_new_tyj)
					.showImageOnFail(R.drawable.load_new_tyj).build();

			// Tile branch: the fixed icon is drawn unscaled with CENTER and both text views are
			// hidden; the else branch shows them again and crops covers with CENTER_CROP to fill
			// the cell.
			if (position == 0) {
				// 加载新创建专辑图片
				viewHolder.tv_browse.setVisibility(View.GONE);
				viewHolder.tvIndexItemValue.setVisibility(View.GONE);

				String artAlbumCoverPath = "http://img.example/app_img/new_album.png";
				viewHolder.ivIndexItemimg
						.setScaleType(ImageView.ScaleType.CENTER);
				imageLoader.displayImage(artAlbumCoverPath,
						viewHolder.ivIndexItemimg, options);
			} else {
				// 同步用户原创专辑图片
				viewHolder.tv_browse.setVisibility(View.VISIBLE);
				viewHolder.tvIndexItemValue.setVisibility(View.VISIBLE);

				viewHolder.ivIndexItemimg
						.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// RGB_565 in the options drops alpha and halves bitmap memory compared with
				// ARGB_8888, and the same placeholder shows while loading and on failure.
				imageLoader.displayImage(
						artAlbumEntity.getArtAlbumCoverPath(),
						viewHolder.ivIndexItemimg, options);

				viewHolder.tv_browse
						.setText(artAlbumEntity.getArtAlbumName());
				viewHolder.tvIndexItemValue.setText(artAlbumEntity
						.getPicturePage());
			}

			//监听GridView Item事件
			viewHolder.ivIndexItemimg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The listener captures the final position, and each bind replaces the
					// previous listener, so a recycled cell always opens the album it currently
					// shows.
					if (position == 0) {
						//新建专辑
						if (PermissionsUtil.hasPermission(ArtAlbumAdapter.this.context,
								new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})) {
							// 跳转到创建专辑的界面
							Intent intent = new Intent(
									ArtAlbumAdapter.this.context, CreateArtAlbum.class);
							context.startActivity(intent);
						} else {
							// Without the storage-write permission the request is made first; a
							// grant opens the same creation screen as the direct path, and a
							// denial only shows a short toast.
							PermissionsUtil.requestPermission(ArtAlbumAdapter.this.context,
									new PermissionListener() {
										@Override
										public void permissionGranted(@NonNull String[] permissions) {

											Intent intent = new Intent(
													ArtAlbumAdapter.this.context, CreateArtAlbum.class);
											context.startActivity(intent);
										}

										@Override
										public void permissionDenied(@NonNull String[] permissions) {

											Toast.makeText(ArtAlbumAdapter.this.context, "有必要权限未授权", Toast.LENGTH_SHORT).show();
										}
									}, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
						}

					} else {
						// Calling equals on the literal "0" means a null page count falls through
						// to the viewer branch, as does any other text; for example "0" opens the
						// empty screen with title and id, while "12" opens the viewer with only
						// the id.
						if ("0".equals(all.get(position).getPicturePage())) {
							// 无内容的空专辑界面
							Intent intent = new Intent(
									ArtAlbumAdapter.this.context,
									LookOneAlbumEmptyActivity.class);
							intent.putExtra("title", all.get(position)
									.getArtAlbumName());
							intent.putExtra("albumId", all.get(position)
									.getArtAlbumId());
							context.startActivity(intent);
						} else {
							// 有内容的一级展示专辑界面
							Intent intent = new Intent(
									ArtAlbumAdapter.this.context,
									LookOneAlbumActivity.class);
							String albumId = all.get(position)
									.getArtAlbumId();
							intent.putExtra("albumId", albumId);
							context.startActivity(intent);
						}
					}
				}
			});
			return convertView;
		}
	}

	public static class ViewHolder {
		ImageView ivIndexItemimg;
		TextView tvIndexItemValue;
		TextView tv_browse;
	}
}
