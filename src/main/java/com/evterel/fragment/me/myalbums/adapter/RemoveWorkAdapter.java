/*
 * Grouped adapter for picking album pictures to remove. A grid tap flips the picture's isChecked
 * flag, mirrors it into choosemap keyed by pictureId, redraws and notifies the listener. The
 * choose-all button stays hidden because that hook keeps its default.
 */
package com.evterel.fragment.me.myalbums.adapter;

import android.view.View;
import android.widget.AdapterView;

import com.evterel.fragment.me.myalbums.activity.RemoveWorksActivity;
import com.evterel.fragment.me.myalbums.entity.OneAlbumDetailEntity;
import com.evterel.fragment.me.myalbums.utils.ChooseListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 移出作品：按日期分组显示画册中的作品，点击选中或取消；选中的pictureId(键值相同)存在choosemap中
 */
public class RemoveWorkAdapter extends GroupPicturesAdapter<OneAlbumDetailEntity.Data.ArtPictureInfo> {
	/**
	 * Public and live: the listener receives this same instance, ordered by when the ids were
	 * picked.
	 */
	public Map<String, String> choosemap = new LinkedHashMap<String, String>();
	private ChooseListener listener;

	public RemoveWorkAdapter(RemoveWorksActivity context, LinkedHashMap<String, ArrayList<OneAlbumDetailEntity.Data.ArtPictureInfo>> map) {
		super(context, map);
	}

	public void setOnClickListener(ChooseListener listener) {
		this.listener = listener;
	}

	@Override
	String picture(OneAlbumDetailEntity.Data.ArtPictureInfo item) {
		return item.worksCoreInfo.viewPicture;
	}

	@Override
	boolean isChecked(OneAlbumDetailEntity.Data.ArtPictureInfo item) {
		return item.isChecked;
	}

	@Override
	AdapterView.OnItemClickListener clickListener(String key, final ArrayList<OneAlbumDetailEntity.Data.ArtPictureInfo> pictures) {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				OneAlbumDetailEntity.Data.ArtPictureInfo picture = pictures.get(i);
				picture.isChecked = !picture.isChecked;
				if (picture.isChecked) {
					choosemap.put(picture.pictureId, picture.pictureId);
				} else {
					choosemap.remove(picture.pictureId);
				}
				// Redraws all groups so the check mark on the tapped picture appears.
				notifyDataSetChanged();
				if (listener != null) {
					listener.ChooseIds(choosemap);
				}
			}
		};
	}
}
