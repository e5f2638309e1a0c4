package com.evterel.fragment.homepage.adapter;

import android.widget.BaseAdapter;

/**
 * 首页头条资讯的适配器
 */
public abstract class HomeTopNewsAdapter extends BaseAdapter {
}
