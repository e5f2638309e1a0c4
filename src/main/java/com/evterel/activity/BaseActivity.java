/*
 * Gives screens a fixed three-step setup, category wheel fields filled by initPublishedDatas, and
 * a 500 ms click throttle that subclasses call from their own click handlers.
 */
package com.evterel.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * 大部分页面的基类：onCreate 中依次调用 initVariables、initViews、loadData。
 * 本类不设置布局，子类在 initViews 中自己 requestWindowFeature / setContentView。
 */
public abstract class BaseActivity extends Activity {

	/** 两次点击之间的最短间隔（毫秒） */
	private static final long LOCK_TIME = 500;
	/**
	 * -1 means no click has passed yet, so the first call always passes.
	 */
	private long lastClickTime = -1;

	/** 作品分类滚轮：一级分类 */
	protected String[] mProvinceDatas;
	/** 一级分类 -> 二级分类 */
	protected Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
	/** 二级分类 -> 三级分类（目前没有三级分类） */
	protected Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();
	/** 当前选中的一级分类 */
	protected String mCurrentProviceName;
	/** 当前选中的二级分类 */
	protected String mCurrentCityName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inputs are read before views are built, and views are built before data loads, so each
		// step may rely on the previous one.
		initVariables();
		initViews(savedInstanceState);
		loadData();
	}

	/**
	 * 初始化变量（读取 Intent 传值、SharedPreferences 等）
	 */
	protected abstract void initVariables();

	/**
	 * 加载布局，初始化控件
	 */
	protected abstract void initViews(Bundle savedInstanceState);

	/**
	 * 请求数据
	 */
	protected abstract void loadData();

	/**
	 * 加载作品分类数据（国画、书法及其下的分类，“其他”没有下级）
	 */
	protected void initPublishedDatas() {
		mProvinceDatas = new String[]{"国画", "书法", "其他"};
		mCitisDatasMap.put("国画", new String[]{"山水", "花鸟", "人物"});
		mCitisDatasMap.put("书法", new String[]{"楷书", "行书", "草书", "隶书", "篆书"});
		mCitisDatasMap.put("其他", new String[]{""});
	}

	/**
	 * 防止重复点击：距上一次被放行的点击不足 500 毫秒时返回 true（本次点击应忽略）
	 */
	protected boolean isWindowLocked() {
		long now = SystemClock.elapsedRealtime();
		// Only clicks that pass move lastClickTime, so clicks at 0, 300 and 600 ms return false,
		// true, false: 300 is measured from 0, and so is 600.
		if (lastClickTime >= 0 && now - lastClickTime < LOCK_TIME) {
			return true;
		}
		lastClickTime = now;
		return false;
	}
}
