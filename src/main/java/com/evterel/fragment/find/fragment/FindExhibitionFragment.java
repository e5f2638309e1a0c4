/*
 * Static placeholder screen: it inflates one layout with the cached activity and loads no data.
 */
package com.evterel.fragment.find.fragment;

import android.view.View;

import com.example.tyjcustom.R;

/**
 * 发现-展览（展览功能未开放，只显示提示）
 */
public class FindExhibitionFragment extends BaseDiscoverFragment {

    @Override
    public View initView() {
        return View.inflate(mActivity, R.layout.fragment_find_exhibition, null);
    }

    @Override
    public void initData() {
    }
}
