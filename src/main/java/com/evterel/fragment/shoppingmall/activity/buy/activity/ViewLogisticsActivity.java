/*
 * Shows a parcel-tracking web page for the courier code and tracking number passed in the
 * launching Intent. initVariables reads both extras, initViews inflates the layout, wires the back
 * button and looks up the WebView, and loadData builds the query URL and loads it. loadData uses
 * the WebView found in initViews, so it needs initViews to have run first.
 */
package com.evterel.fragment.shoppingmall.activity.buy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.example.tyjcustom.R;
import com.evterel.activity.BaseActivity;

public class ViewLogisticsActivity extends BaseActivity {
    private WebView text_news;
    private String LogisticsNum,LogisticsType;

    @Override
    protected void initVariables() {
        Intent intent = getIntent();
        LogisticsNum = intent.getStringExtra("LogisticsNum");
        LogisticsType = intent.getStringExtra("LogisticsType");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        setContentView(R.layout.act_logistics);
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        text_news = (WebView)findViewById(R.id.text_news);
    }

    @Override
    protected void loadData() {

        // The host comes from the system property "tyj.server" and falls back to the built-in host
        // when the property is unset; a missing extra becomes the text "null" in the query.
        text_news.loadUrl(System.getProperty("tyj.server", "http://m.kuaidi100.com") + "/index_all.html?" + "type=" + LogisticsType + "&postid=" + LogisticsNum);
        text_news.getSettings().setDefaultFontSize(17);
        text_news.getSettings().setJavaScriptEnabled(true);
        text_news.getSettings().setSupportZoom(false);
    }








}
