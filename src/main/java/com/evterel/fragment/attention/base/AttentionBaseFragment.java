/*
 * Template base for fragments. onCreateView runs initSetting and then initViews to build the root
 * view, and onActivityCreated runs initData, so subclasses always get settings, then views, then
 * data in that order.
 */
package com.evterel.fragment.attention.base;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 关注模块的Fragment基类
 */
public abstract class AttentionBaseFragment extends Fragment {

	public Activity mActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cached here so subclasses can use it from initViews onward; this class never clears it.
		mActivity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// initSetting runs before initViews, so it must not touch views that don't exist yet.
		initSetting();
		return initViews();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after the host activity is created, so initData can rely on the views initViews
		// returned.
		initData();
	}

	/**
	 * 初始化设置
	 */
	protected abstract void initSetting();

	/**
	 * 初始化控件，返回根布局
	 */
	public abstract View initViews();

	/**
	 * 初始化数据
	 */
	public void initData() {

	}

	/**
	 * 从服务器获取数据
	 */
	protected void getDataFromServer() {

	}

	/**
	 * 解析数据
	 */
	protected void parseData() {

	}
}
