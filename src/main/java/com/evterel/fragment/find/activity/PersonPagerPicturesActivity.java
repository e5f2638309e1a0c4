/*
 * Shows a swipeable full-screen gallery of one author's works, with one PersonPicturesFragment per
 * work. The "topposition" extra picks the author from the static FindAuthorFragment.pagerlist, and
 * the "position" extra chooses the first page shown. Both extras arrive as strings and go through
 * Integer.parseInt, so a missing or non-numeric value throws NumberFormatException.
 */
package com.evterel.fragment.find.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.example.tyjcustom.R;
import com.evterel.fragment.artcircle.utils.HackyViewPager;
import com.evterel.fragment.find.Entity.FindAuthorEntity;
import com.evterel.fragment.find.fragment.FindAuthorFragment;
import com.evterel.fragment.find.fragment.PersonPicturesFragment;

import java.util.ArrayList;

/**
 * 名称：人物图集
 * 功能：人物作品图片浏览
 *
 */
public class PersonPagerPicturesActivity extends FragmentActivity {
    //    viewPager
    private HackyViewPager vp_viewPager;
    //   储存返回数据
    private ArrayList<FindAuthorEntity.Data.Character.WrtWorksCore> pagerLists = new ArrayList<>();
    /**
     * Index of the work to show first, kept as the string from the intent.
     */
    private String positions;
    /**
     * Index of the author within FindAuthorFragment.pagerlist.
     */
    private String topposition;
    private SharedPreferences sharedata;
    private String userPhone;
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_me_albumpagerpictures);
        sharedata = getSharedPreferences("data", MODE_PRIVATE);
        //读取手机号码
        userPhone = sharedata.getString("userPhone", null);
        //读取密码
        password = sharedata.getString("password", null);
        Intent intent = getIntent();
        pagerLists.clear();
        positions = intent.getStringExtra("position");
        topposition = intent.getStringExtra("topposition");
        // The field now refers to the author's own wrtWorksCore list, so the adapter reads that
        // list directly.
        pagerLists = FindAuthorFragment.
                pagerlist.
                get(Integer.parseInt(topposition)).
                wrtWorksCore;
        initview();
    }
    /**
     * 功能：得到图集
     * */
    private void initview() {
        ImageView iv_play = (ImageView) findViewById(R.id.iv_play);
        // The play icon is hidden because this gallery shows still pictures.
        iv_play.setVisibility(View.GONE);
        //viewPager控件
        vp_viewPager = (HackyViewPager) findViewById(R.id.vp_viewPager);
        //viewPager适配器
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        //initViewPager默认显示图片;
        vp_viewPager.setAdapter(adapter);

        // Called after setAdapter so that the requested page exists when it is selected.
        vp_viewPager.setCurrentItem(Integer.parseInt(positions));
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back finishes the activity and returns false without calling the superclass.
            this.finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * 功能：圖片adapter
     */
    private class ViewPagerAdapter extends FragmentStatePagerAdapter {


        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public Fragment getItem(int position) {

            // Each page gets the whole works list plus its own position to pick its picture.
            return   new PersonPicturesFragment(pagerLists, position);

    }
        @Override
        public int getCount() {
            // One page per work in the author's list.
            return pagerLists.size();
        }
    }

}
