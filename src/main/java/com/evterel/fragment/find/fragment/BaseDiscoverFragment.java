/*
 * Base for discovery fragments. onCreateView returns the layout from initView, and
 * onActivityCreated then calls initData, which does nothing unless a subclass overrides it.
 */
package com.evterel.fragment.find.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 发现、商城等页面 Fragment 的基类：initView 创建布局，initData 在 Activity 创建后加载数据
 */
public abstract class BaseDiscoverFragment extends Fragment {

	public Activity mActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set in onCreate, before onCreateView, so it is ready when initView runs, as
		// FindExhibitionFragment requires.
		mActivity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return initView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
	}

	/**
	 * 初始化布局
	 */
	public abstract View initView();

	/**
	 * 初始化数据
	 */
	public void initData() {

	}
}
