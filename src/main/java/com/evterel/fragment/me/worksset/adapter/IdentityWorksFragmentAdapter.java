/*
 * Supplies WorksGroupAdapter with rows of identity works and passes DayIdentityWorksActivity.class
 * to the parent constructor. Row i takes the visitTime of timelist entry i. Its pictures are the
 * viewPicture values stored in mDatas under that time, in list order.
 */
package com.evterel.fragment.me.worksset.adapter;

import android.app.Activity;

import com.evterel.fragment.me.worksset.activity.DayIdentityWorksActivity;
import com.evterel.fragment.me.worksset.bean.Identityworkentity;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 作品库（鉴证）：按日期（visitTime）分组，每行是日期和当天作品缩略图的网格；点日期进入当天的作品
 */
public class IdentityWorksFragmentAdapter extends WorksGroupAdapter {
    private LinkedHashMap<String, ArrayList<Identityworkentity.Data.Info>> mDatas;
    private ArrayList<Identityworkentity.Data.GroupInfo> timelist;

    public IdentityWorksFragmentAdapter(LinkedHashMap<String, ArrayList<Identityworkentity.Data.Info>> list,
                                        ArrayList<Identityworkentity.Data.GroupInfo> tmlist, Activity activity) {
        super(activity, DayIdentityWorksActivity.class);
        this.mDatas = list;
        this.timelist = tmlist;
    }

    @Override
    String time(int position) {
        return timelist.get(position).visitTime;
    }

    @Override
    ArrayList<String> pictures(String time) {
        // A time with no entry in the map gives an empty list rather than null, so the row still
        // binds, with no thumbnails.
        ArrayList<Identityworkentity.Data.Info> infos = mDatas.get(time);
        ArrayList<String> pics = new ArrayList<String>();
        if (infos != null) {
            for (Identityworkentity.Data.Info info : infos) {
                pics.add(info.viewPicture);
            }
        }
        return pics;
    }

    @Override
    public int getItemCount() {
        // The row count follows timelist, not the map; map keys that appear in no timelist entry
        // are never shown.
        return timelist == null ? 0 : timelist.size();
    }
}
