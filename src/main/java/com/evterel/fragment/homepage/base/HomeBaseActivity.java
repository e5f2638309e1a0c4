/*
 * Fixes the setup order for home-page activities: onCreate registers the activity with
 * TyjApplication's destroy list, then calls initSetting, initViews, initData and myOnClick in
 * turn. Subclasses must supply initSetting and initViews; the other hooks are empty by default.
 */
package com.evterel.fragment.homepage.base;

import android.app.Activity;
import android.os.Bundle;

import com.evterel.utils.TyjApplication;

public abstract class HomeBaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TyjApplication.addDestoryActivityList(this);
		initSetting();
		initViews(savedInstanceState);
		// initData runs after initViews so that it can fill views that already exist, and
		// myOnClick runs last so that listeners attach to created views.
		initData();
		myOnClick();
		
	}

	/**
	 * 对Activity窗口处理的初始化工作
	 */
	protected abstract void initSetting();

	public void initData() {

	}

	/**
	 * 初始化该Activity中的所有控件
	 * @param savedInstanceState 
	 */
	protected abstract void initViews(Bundle savedInstanceState);

	/**
	 * 从服务器获取数据
	 */
	protected void getDataFromServer() {

	}

	/**
	 * 解析数据
	 * 
	 * @param result
	 */
	protected void parseData(String result) {

	}

	/**
	 * 控件、布局依附的点击事件
	 */
	protected void myOnClick() {

	}
}
