/*
 * Declares only a constructor, so all binding, click handling and item counting come from
 * DaySignWorkAdapter.
 */
package com.evterel.fragment.me.worksset.adapter;

import android.app.Activity;

import com.evterel.fragment.me.worksset.bean.DaySignworkentity;

import java.util.ArrayList;

/**
 * 某一天的鉴证作品网格，数据与显示同 DaySignWorkAdapter
 */
public class DayIdentityWorkAdapter extends DaySignWorkAdapter {
    public DayIdentityWorkAdapter(ArrayList<DaySignworkentity.Data.GroupInfo> list, Activity activity) {
        super(list, activity);
    }
}
