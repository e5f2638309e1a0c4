/*
 * Reuses WorkAdapter unchanged: only the constructor is declared, so binding, picture sizing and
 * click handling all come from the parent.
 */
package com.evterel.fragment.me.worksset.adapter;

import android.app.Activity;

import com.evterel.fragment.me.worksset.bean.WorkBean;

import java.util.ArrayList;

/**
 * 选择封面：与作品集网格相同（作品图 + 作品名），点击某项即选该作品图为封面
 */
public class ChooseCoverAdapter extends WorkAdapter {
    public ChooseCoverAdapter(ArrayList<WorkBean.Data.Works> list, Activity activity) {
        super(list, activity);
    }
}
