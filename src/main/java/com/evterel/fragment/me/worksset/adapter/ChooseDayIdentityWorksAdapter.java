/*
 * Works like ChooseDaySignWorksAdapter, but the selection bar it updates is the set of static
 * views in ChooseDayIdentityWork.
 */
package com.evterel.fragment.me.worksset.adapter;

import android.app.Activity;

import com.evterel.fragment.me.worksset.activity.ChooseDayIdentityWork;
import com.evterel.fragment.me.worksset.bean.DaySignworkentity;

import java.util.ArrayList;

/**
 * 选择某一天的鉴证作品，选中状态显示到 ChooseDayIdentityWork 的底部栏
 */
public class ChooseDayIdentityWorksAdapter extends ChooseDaySignWorksAdapter {
    public ChooseDayIdentityWorksAdapter(ArrayList<DaySignworkentity.Data.GroupInfo> list, Activity activity) {
        super(list, activity);
    }

    /**
     * Overrides the hook that the parent's click handler calls after each toggle, so the
     * all-selected state and count go to ChooseDayIdentityWork instead of ChooseDaySignWork.
     */
    @Override
    protected void showSelection(boolean all) {
        showSelection(ChooseDayIdentityWork.select_all, ChooseDayIdentityWork.selectcounts, ChooseDayIdentityWork.rl_addto, all);
        ChooseDayIdentityWork.allchoose = all;
    }
}
