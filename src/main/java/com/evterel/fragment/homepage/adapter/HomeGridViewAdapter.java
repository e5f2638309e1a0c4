/*
 * Feeds the home grid. Each position pairs an icon resource from the constructor array with the
 * label at the same index in NAMES, and getView reuses convertView when one is given.
 */
package com.evterel.fragment.homepage.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.tyjcustom.R;

/**
 * 首页中部的功能入口：认证、签名、资讯、帮助
 */
public class HomeGridViewAdapter extends BaseAdapter {

	/**
	 * Indexed by grid position alongside icons; an icons array longer than four entries makes
	 * getView throw ArrayIndexOutOfBoundsException.
	 */
	private static final String[] NAMES = {"认证", "签名", "资讯", "帮助"};
	private Context context;
	private int[] icons;

	public HomeGridViewAdapter(Context context, int[] icons) {
		this.context = context;
		this.icons = icons;
	}

	@Override
	public int getCount() {
		// The count comes from icons, not from NAMES, so the caller's array decides how many cells
		// appear.
		return icons.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the icon's drawable resource id, boxed as an Integer.
		return icons[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_home_grid, null);
		}
		((ImageView) convertView.findViewById(R.id.iv_home_icon)).setImageResource(icons[position]);
		((TextView) convertView.findViewById(R.id.tv_home_name)).setText(NAMES[position]);
		return convertView;
	}
}
