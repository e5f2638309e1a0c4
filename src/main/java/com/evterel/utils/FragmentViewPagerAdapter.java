/*
 * Serves pages straight from a caller-owned list of fragments by index; the page count is the list
 * size.
 */
package com.evterel.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;

/**
 * 以一组 Fragment 为页面的 ViewPager 适配器。翻页监听由调用方自己设置在 ViewPager 上，这里不动它。
 */
public class FragmentViewPagerAdapter extends FragmentPagerAdapter {

    /**
     * Held by reference, not copied, so changes to the caller's list change the pages the adapter
     * reports.
     */
    private final ArrayList<Fragment> mFragments;

    public FragmentViewPagerAdapter(FragmentManager fm, ViewPager viewPager, ArrayList<Fragment> fragments) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
