/*
 * Base for order fragments. onCreate stores the host activity in mActivity, and onCreateView
 * returns whatever the subclass builds in initView.
 */
package com.evterel.fragment.shoppingmall.orders.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 订单 Fragment 的基类：子类在 initView 中返回根布局
 */
public abstract class OrdeBaserFragment extends Fragment {

	/**
	 * Stays null until onCreate has run.
	 */
	public Activity mActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflater and container are not passed on, so initView inflates its layout on its own.
		return initView();
	}

	/**
	 * 初始化控件，返回根布局
	 */
	public abstract View initView();
}
