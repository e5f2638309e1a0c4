/*
 * Buyer-center message menu with a back button and two rows. The account row opens
 * BuyerAccoutMessActivity, and the logistics row opens ViewLogisticsActivity. The screen keeps no
 * state and loads no remote data, so the variable and data hooks are empty.
 */
package com.evterel.fragment.shoppingmall.activity.buy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.example.tyjcustom.R;
import com.evterel.activity.BaseActivity;

/**
 * Description:买家中心消息界面
 */

public class BuyerMessageActivity extends BaseActivity {

    /**
     * Nothing to set up: the screen reads no preferences or intent extras.
     */
    @Override
    protected void initVariables() {

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.act_buyer_message);
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //账户信息
        RelativeLayout shop_account_message = (RelativeLayout) findViewById(R.id.shop_account_message);
        shop_account_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts the account message list with no extras; that screen reads its
                // own login data from preferences.
                Intent intent = new Intent(BuyerMessageActivity.this,
                        BuyerAccoutMessActivity.class);
                startActivity(intent);
            }
        });


        //物流信息
        RelativeLayout logistics_mess = (RelativeLayout) findViewById(R.id.logistics_mess);
        logistics_mess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the logistics screen with no extras attached.
                Intent intent = new Intent(BuyerMessageActivity.this,
                        ViewLogisticsActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void loadData() {

    }
}
