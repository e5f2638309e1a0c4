/*
 * Sets no layout and finishes right after starting PaySuccess, so it never shows and back from
 * PaySuccess skips it.
 */
package com.evterel.fragment.me.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

/**
 * 支付宝充值。本版本没有支付宝 SDK，支付无法发起：提示用户后以未支付的结果转到 PaySuccess，
 * 由它按订单号向服务器查询（结果为未支付）。
 */
public class ZfbPayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Toast.makeText(this, "支付宝支付暂不可用", Toast.LENGTH_SHORT).show();
		Intent intent = new Intent(this, PaySuccess.class);
		intent.putExtra("type", "appAli");
		intent.putExtra("zfbPayFlag", "0");
		startActivity(intent);
		finish();
	}
}
