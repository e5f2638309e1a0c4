package com.evterel.fragment.shoppingmall.activity.buy.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.evterel.fragment.homepage.utils.TyjActivityManager;
import com.evterel.fragment.me.account.PaySuccess;

/**
 * 支付宝支付（收到已签名的 payInfo）。本版本没有支付宝 SDK，支付无法发起：提示用户后按未支付处理，
 * 去向与微信支付失败时（WXPayEntryActivity）相同：作品支付（ITPay 写入的 worksId 有值）清掉记录并关闭
 * 已记录的页面，其余转到 PaySuccess 显示支付失败。
 */
public class MallZfbPayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Toast.makeText(this, "支付宝支付暂不可用", Toast.LENGTH_SHORT).show();
		SharedPreferences works = getSharedPreferences("worksId", 0);
		String worksId = works.getString("worksId", null);
		if (worksId == null || worksId.length() == 0) {
			Intent intent = new Intent(this, PaySuccess.class);
			intent.putExtra("type", "appAli");
			intent.putExtra("zfbPayFlag", "0");
			startActivity(intent);
		} else {
			getSharedPreferences("isSignal", 0).edit().clear().commit();
			works.edit().clear().commit();
			TyjActivityManager.removeAllActivity();
		}
		finish();
	}
}
