/*
 * Shows a seller's total and available balances, which arrive as the intent string extras
 * "totalAmount" and "keyongAmount", and opens SmallMoneyDetails when the details row is tapped.
 * Nothing is requested from the server here; the user id, phone and password are read from
 * SharedPreferences "data" in initVariables.
 */
package com.evterel.fragment.shoppingmall.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.tyjcustom.R;
import com.evterel.activity.BaseActivity;

/**
 * 小金库
 */
public class SmallMoneyActivity extends BaseActivity {

    private ImageView iv_back;
    private String totalAmount;
    private String keyongAmount;
    private String userId;
    private String userPhone;
    private String password;

    @Override
    protected void initVariables() {
        SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
        userPhone = sharedata.getString("userPhone", null);
        password = sharedata.getString("password", null);
        userId = sharedata.getString("userId", null);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mall_smallmoney);
        Intent intent = getIntent();
        // Both amounts are displayed exactly as the launching screen passed them, with no
        // formatting.
        keyongAmount = intent.getStringExtra("keyongAmount");
        totalAmount = intent.getStringExtra("totalAmount");
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView totalmoneys = (TextView) findViewById(R.id.totalmoneys);
        TextView usemoney = (TextView) findViewById(R.id.usemoney);
        // setText is skipped for a missing extra, so the layout's default text stays visible
        // instead of being blanked.
        if (keyongAmount != null) {
            usemoney.setText(keyongAmount);
        }
        if (totalAmount != null) {
            totalmoneys.setText(totalAmount);
        }
        RelativeLayout rl_moneydetails = (RelativeLayout) findViewById(R.id.rl_moneydetails);
        rl_moneydetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No extras are passed; the details screen reads its own preferences and loads its
                // records page by page.
                Intent intent = new Intent(SmallMoneyActivity.this, SmallMoneyDetails.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void loadData() {

    }
}
