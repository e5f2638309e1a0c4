/*
 * Template for home-page fragments. onCreate records the host activity and calls initSetting, and
 * onCreateView returns whatever initViews builds. onActivityCreated then runs initData and
 * myClick, so the views exist before data loading and click setup. This class never calls
 * getDataFromServer; subclasses must call it themselves.
 */
package com.evterel.fragment.homepage.base;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 首页 Fragment 的基类，流程与 HomeBaseActivity 相同：initSetting、initViews、initData、myClick
 */
public abstract class HomeBaseFragment extends Fragment {

	/** 最近创建的首页 Fragment 所在的 Activity */
	public static Activity mActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Static, and overwritten by each fragment's onCreate, so it holds the activity of the
		// latest fragment and stays referenced after that fragment is gone.
		mActivity = getActivity();
		initSetting();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return initViews();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
		myClick();
	}

	/**
	 * 初始化设置（缓存、图片加载等）
	 */
	protected abstract void initSetting();

	/**
	 * 初始化该 Fragment 中的所有控件
	 */
	public abstract View initViews();

	public void initData() {

	}

	/**
	 * 从服务器获取数据
	 */
	protected void getDataFromServer() {

	}

	/**
	 * 控件、布局依附的点击事件
	 */
	protected void myClick() {

	}
}
