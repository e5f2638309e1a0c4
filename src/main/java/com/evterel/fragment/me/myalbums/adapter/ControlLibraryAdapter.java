package com.evterel.fragment.me.myalbums.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evterel.fragment.find.utils.MyGridView;
import com.evterel.fragment.me.myalbums.activity.ControlLibraryWorksActivity;
import com.evterel.fragment.me.myalbums.entity.LibraryWorkEntity2;
import com.evterel.fragment.me.myalbums.utils.ChooseListener;
import com.example.tyjcustom.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 管理作品：按日期(或年份)分组的作品，可逐个选中或整组全选；选中的作品id(键值相同)存在choosemap中
 */
public class ControlLibraryAdapter extends BaseAdapter {
	private ControlLibraryWorksActivity context;
	/** 分组 -> 是否整组全选 */
	private Map<String, Boolean> checkmap;
	private LinkedHashMap<String, ArrayList<LibraryWorkEntity2.Data.Work>> map;
	public Map<String, String> choosemap = new LinkedHashMap<String, String>();
	private ChooseListener listener;

	public ControlLibraryAdapter(ControlLibraryWorksActivity context, Map<String, Boolean> checkmap,
								 LinkedHashMap<String, ArrayList<LibraryWorkEntity2.Data.Work>> map) {
		this.context = context;
		this.checkmap = checkmap;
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

	/** 选中或取消一个作品 */
	void check(LibraryWorkEntity2.Data.Work work, boolean checked) {
		work.isChecked = checked;
		if (checked) {
			choosemap.put(work.worksId, work.worksId);
		} else {
			choosemap.remove(work.worksId);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_me_albumgroup, null);
		}
		final String key = (String) getItem(position);
		final ArrayList<LibraryWorkEntity2.Data.Work> works = map.get(key);
		((TextView) convertView.findViewById(R.id.tv_time)).setText(key);
		TextView tv_chooseall = (TextView) convertView.findViewById(R.id.tv_chooseall);
		tv_chooseall.setVisibility(View.VISIBLE);
		tv_chooseall.setText(Boolean.TRUE.equals(checkmap.get(key)) ? "取消全选" : "全选");
		tv_chooseall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean all = !Boolean.TRUE.equals(checkmap.get(key));
				checkmap.put(key, all);
				for (LibraryWorkEntity2.Data.Work work : works) {
					check(work, all);
				}
				changed();
			}
		});
		MyGridView gridView = (MyGridView) convertView.findViewById(R.id.gv_pictures);
		gridView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return works.size();
			}

			@Override
			public Object getItem(int i) {
				return works.get(i);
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
				WorksLibraryAdapter.showPicture(context, works.get(i).viewPicture, (ImageView) view.findViewById(R.id.iv_pic));
				view.findViewById(R.id.iv_check).setVisibility(works.get(i).isChecked ? View.VISIBLE : View.GONE);
				return view;
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				check(works.get(i), !works.get(i).isChecked);
				boolean all = true;
				for (LibraryWorkEntity2.Data.Work work : works) {
					all &= work.isChecked;
				}
				checkmap.put(key, all);
				changed();
			}
		});
		return convertView;
	}

	private void changed() {
		notifyDataSetChanged();
		if (listener != null) {
			listener.ChooseIds(choosemap);
		}
	}
}
