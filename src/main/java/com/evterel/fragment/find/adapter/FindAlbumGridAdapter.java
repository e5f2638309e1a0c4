package com.evterel.fragment.find.adapter;

import android.widget.BaseAdapter;

/**
 * 精选画册网格的适配器
 */
public abstract class FindAlbumGridAdapter extends BaseAdapter {
}
