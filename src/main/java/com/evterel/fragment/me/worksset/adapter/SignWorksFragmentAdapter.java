/*
 * Supplies WorksGroupAdapter with one row per timelist entry, keyed by that entry's foundTime, and
 * passes DaySignWorksActivity.class to the parent constructor. pictures looks that time up in
 * mDatas and collects each work's viewPicture in order.
 */
package com.evterel.fragment.me.worksset.adapter;

import android.app.Activity;

import com.evterel.fragment.me.worksset.activity.DaySignWorksActivity;
import com.evterel.fragment.me.worksset.bean.Signworkentity;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 作品库（签章）：按日期分组，每行是日期和当天作品缩略图的网格；点日期进入当天的作品
 */
public class SignWorksFragmentAdapter extends WorksGroupAdapter {
    private LinkedHashMap<String, ArrayList<Signworkentity.Data.Info>> mDatas;
    /** 行的顺序：第 i 行显示 foundTime 为该项的分组 */
    private ArrayList<Signworkentity.Data.GroupInfo> timelist;

    public SignWorksFragmentAdapter(LinkedHashMap<String, ArrayList<Signworkentity.Data.Info>> list,
                                    ArrayList<Signworkentity.Data.GroupInfo> tmlist, Activity activity) {
        super(activity, DaySignWorksActivity.class);
        this.mDatas = list;
        this.timelist = tmlist;
    }

    @Override
    String time(int position) {
        return timelist.get(position).foundTime;
    }

    @Override
    ArrayList<String> pictures(String time) {
        // A missing key yields an empty list rather than null, so a date without works still
        // binds, with no thumbnails.
        ArrayList<Signworkentity.Data.Info> infos = mDatas.get(time);
        ArrayList<String> pics = new ArrayList<String>();
        if (infos != null) {
            for (Signworkentity.Data.Info info : infos) {
                pics.add(info.viewPicture);
            }
        }
        return pics;
    }

    @Override
    public int getItemCount() {
        // Rows follow timelist; map keys that appear in no timelist entry are never shown.
        return timelist == null ? 0 : timelist.size();
    }
}
