/*
 * Read-only grouped view of an album's pictures. Tapping one opens the pager at that picture's
 * index in the whole album, found through a pictureId map the caller supplies.
 */
package com.evterel.fragment.me.myalbums.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.evterel.fragment.me.myalbums.activity.AlbumPagerPicturesActivity;
import com.evterel.fragment.me.myalbums.activity.LookOneAlbumActivity;
import com.evterel.fragment.me.myalbums.entity.OneAlbumDetailEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 画册详情：按日期分组显示画册中的作品，点击作品进入全屏翻页浏览
 */
public class LookOneAlbumAdapter extends GroupPicturesAdapter<OneAlbumDetailEntity.Data.ArtPictureInfo> {
	/** pictureId -> 在全部作品中的位置 */
	private HashMap<String, String> positionmap;

	public LookOneAlbumAdapter(LookOneAlbumActivity context, HashMap<String, String> positionmap,
							   LinkedHashMap<String, ArrayList<OneAlbumDetailEntity.Data.ArtPictureInfo>> map) {
		super(context, map);
		this.positionmap = positionmap;
	}

	@Override
	String picture(OneAlbumDetailEntity.Data.ArtPictureInfo item) {
		// Reads through worksCoreInfo, so each picture needs that nested record to be non-null.
		return item.worksCoreInfo.viewPicture;
	}

	@Override
	AdapterView.OnItemClickListener clickListener(String key, final ArrayList<OneAlbumDetailEntity.Data.ArtPictureInfo> pictures) {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				Intent intent = new Intent(context, AlbumPagerPicturesActivity.class);
				// The position is sent as a String; a pictureId that is not in the map sends null.
				intent.putExtra("position", positionmap.get(pictures.get(i).pictureId));
				context.startActivity(intent);
			}
		};
	}
}
