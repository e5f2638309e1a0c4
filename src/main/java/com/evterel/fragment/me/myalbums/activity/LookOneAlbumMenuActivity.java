/*
 * Pop-up menu for an album's detail page with three entries, each mapped to the label the caller
 * reads back.
 */
package com.evterel.fragment.me.myalbums.activity;

import android.os.Bundle;

import com.example.tyjcustom.R;

/**
 * 画册详情的菜单：分享、编辑画册信息、管理作品；选中项由getSelect()取得
 */
public class LookOneAlbumMenuActivity extends PopMenuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before choose(), which looks each entry up by id in this layout.
        showMenu(R.layout.act_me_lookonealbummenu);
        choose(R.id.tv_share, "分享");
        choose(R.id.tv_editinfo, "编辑画册信息");
        choose(R.id.tv_control, "管理作品");
    }
}
