package com.evterel.fragment.shoppingmall.management.fragment;

import android.support.v4.app.Fragment;

/**
 * ViewPager 中延迟加载的 Fragment：布局已创建（isPrepared）且对用户可见（isVisible）时才加载数据。
 * 子类在 onCreateView 中置 isPrepared = true 并调用 loadData，loadData 中先判断这两个标志。
 */
public abstract class BaseFragment extends Fragment {

	protected boolean isVisible;
	protected boolean isPrepared;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		isVisible = isVisibleToUser;
		if (isVisibleToUser) {
			loadData();
		}
	}

	protected abstract void loadData();
}
