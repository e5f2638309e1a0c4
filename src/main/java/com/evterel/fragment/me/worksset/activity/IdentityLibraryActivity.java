/*
 * Shows a works-collection screen whose body is an IdentityWorksFragment placed in the
 * fl_worklibrary container. initVariables reads the stored phone, password and user id from the
 * "data" preferences, and the "type" extra from the launching intent. initViews inflates the
 * layout, registers the activity with TyjActivityManager and wires the buttons. loadData then
 * swaps the fragment into the container that this layout provides. The add button opens
 * ChooseIdentityWorksActivity, and both the back icon and the hardware back key close the screen.
 */
package com.evterel.fragment.me.worksset.activity;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.tyjcustom.R;
import com.evterel.activity.BaseActivity;
import com.evterel.fragment.me.myalbums.utils.TyjActivityManager;
import com.evterel.fragment.me.worksset.fragment.IdentityWorksFragment;
import com.evterel.fragment.me.worksset.fragment.SignWorksFragment;
import com.evterel.fragment.shoppingmall.fragment.DetaileFragment;

public class IdentityLibraryActivity extends BaseActivity implements View.OnClickListener {
    //作品集Fragment的容器
    private FrameLayout fl_worklibrary;
    //返回键
    private ImageView iv_back;
    //当前用户的手机号和密码
    private String userPhone, password;
    //当前用户的ID
    private String userId;
    //作品集的类型
    private String type;
    private DetaileFragment xiangQingFragment;
    private IdentityWorksFragment identityWorksFragment;
    private SignWorksFragment signWorksFragment;
    //切换Fragment
    private FragmentTransaction transaction;
    private TextView tv_add, tv_jianzhen;
    private RelativeLayout rl_jianzhen;

    @Override
    protected void initVariables() {
        SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
        //读取用户手机号和密码（持久签名要用）
        userPhone = sharedata.getString("userPhone", null);
        password = sharedata.getString("password", null);
        //获取当前用户的信息
        userId = sharedata.getString("userId", null);
        type = getIntent().getStringExtra("type");

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.act_me_identitylibrary);
        // The key passed here is "NewWorksLibraryActivity" rather than this class's own name.
        TyjActivityManager.addActivity(this,"NewWorksLibraryActivity");
        //获取返回键
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        //添加
        tv_add = (TextView) findViewById(R.id.tv_add);
        tv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(IdentityLibraryActivity.this, ChooseIdentityWorksActivity.class);
                startActivity(intent);
            }
        });
        tv_jianzhen = (TextView) findViewById(R.id.tv_jianzhen);
        rl_jianzhen = (RelativeLayout) findViewById(R.id.rl_jianzhen);
        rl_jianzhen.setOnClickListener(this);
        //作品集Fragment
        fl_worklibrary = (FrameLayout) findViewById(R.id.fl_worklibrary);
    }

    @Override
    protected void loadData() {
        // The fragment is reused if loadData runs again, so a later call puts the same instance
        // back in the container instead of building a new one.
        if (identityWorksFragment == null) {
            //加载默认Fragment
            identityWorksFragment = new IdentityWorksFragment();
        }
        Bundle bundle = new Bundle();
        identityWorksFragment.setArguments(bundle);
        //获取一个事务管理者
        transaction = getFragmentManager().beginTransaction();
        //Fragment的替换
        transaction.replace(R.id.fl_worklibrary, identityWorksFragment);
        //事务的提交
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        // Only iv_back has a case here; rl_jianzhen is also routed to this method, and its id
        // falls through the switch with no action.
        switch (v.getId()) {
            case R.id.iv_back://关闭作品集
                finish();
                break;
        }
    }

    /**
     * 重写onKeyDown(int i, KeyEvent keyEvent）方法，并在方法中返回false屏蔽返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with overridePendingTransition(0, 0), so the screen closes with no exit
        // animation, and the method returns false for that key; every other key goes to the
        // superclass and its result is returned.
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {//点击返回键
            finish();
            overridePendingTransition(0, 0);
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
