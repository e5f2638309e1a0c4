/*
 * Pop-up menu for the works library with two entries; a tapped entry stores its label and closes
 * with RESULT_OK.
 */
package com.evterel.fragment.me.myalbums.activity;

import android.os.Bundle;

import com.example.tyjcustom.R;

/**
 * 作品库的菜单：筛选、管理作品；选中项由getSelect()取得
 */
public class WorksLibraryMenuActivity extends PopMenuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showMenu(R.layout.act_me_workslibrarymenu);
        choose(R.id.tv_choose, "筛选");
        choose(R.id.tv_control, "管理作品");
    }
}
