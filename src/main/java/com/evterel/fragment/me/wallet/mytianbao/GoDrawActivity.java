/*
 * Shows a page from the server in a WebView with JavaScript enabled; the back button only finishes
 * the activity.
 */
package com.evterel.fragment.me.wallet.mytianbao;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.tyjcustom.R;
import com.evterel.utils.URLTOServer;

/**
 * 连续签到奖励抽奖：打开抽奖转盘页
 */
public class GoDrawActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_go_draw);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing URLs
		// to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(URLTOServer.HEADER + "/tyjserver/active/wheel.jsp");
	}
}
