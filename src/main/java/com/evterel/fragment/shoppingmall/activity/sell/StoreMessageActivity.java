/*
 * Shows the seller message screen: tapping the shop account message row opens
 * ShopAccountMessageActivity, and the back arrow closes this screen.
 */
package com.evterel.fragment.shoppingmall.activity.sell;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.example.tyjcustom.R;
import com.evterel.activity.BaseActivity;

/**
 * 店铺消息--》卖家消息界面
 */
public class StoreMessageActivity extends BaseActivity {

    @BindView(R.id.back)
    ImageView back;
    @Override
    protected void initVariables() {

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.act_store_message);
        // This row is not a bound field, so it is looked up by hand, which only works after
        // setContentView above.
        RelativeLayout shop_account_message = (RelativeLayout) findViewById(R.id.shop_account_message);
        shop_account_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StoreMessageActivity.this, ShopAccountMessageActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ButterKnife resolves the back view from the current content view, so binding only works
        // once the layout is set.
        ButterKnife.bind(this);
    }

    @OnClick(R.id.back)
    public void onClick() {
        finish();
    }
}
