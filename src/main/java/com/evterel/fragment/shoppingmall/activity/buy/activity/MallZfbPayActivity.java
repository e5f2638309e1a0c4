/*
 * Runs an Alipay payment with the "payInfo" extra on a background thread, then returns to the UI
 * thread to route by the result. The routing reads a worksId from the "worksId" preferences to
 * decide which path applies. This activity has no layout and always finishes after routing.
 */
package com.evterel.fragment.shoppingmall.activity.buy.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.evterel.fragment.homepage.activity.IdentifyPaySuccess;
import com.evterel.fragment.homepage.utils.TyjActivityManager;
import com.evterel.fragment.me.account.PaySuccess;

import java.util.Map;

/**
 * 支付宝支付：把收到的已签名 payInfo 交给支付宝（PayTask），结果的去向与微信支付（WXPayEntryActivity）相同：
 * 作品支付（ITPay 写入的 worksId 有值）成功后由 IdentifyPaySuccess 跳转，未成功则清掉记录并关闭已记录的页面；
 * 其余转到 PaySuccess 显示支付结果。
 */
public class MallZfbPayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String payInfo = getIntent().getStringExtra("payInfo");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// payV2 blocks until the payment flow ends, which is why it runs off the main
				// thread.
				final Map<String, String> result = new PayTask(MallZfbPayActivity.this).payV2(payInfo, true);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Only resultStatus "9000" counts as paid; any other status, or a missing
						// one, is routed as unpaid.
						showResult("9000".equals(result.get("resultStatus")));
					}
				});
			}
		}).start();
	}

	private void showResult(boolean paid) {
		SharedPreferences works = getSharedPreferences("worksId", 0);
		String worksId = works.getString("worksId", null);
		// A missing or empty worksId sends both outcomes to PaySuccess, with zfbPayFlag set to "1"
		// or "0".
		if (worksId == null || worksId.length() == 0) {
			Intent intent = new Intent(this, PaySuccess.class);
			intent.putExtra("type", "appAli");
			intent.putExtra("zfbPayFlag", paid ? "1" : "0");
			startActivity(intent);
		} else if (paid) {
			startActivity(new Intent(this, IdentifyPaySuccess.class));
		} else {
			Toast.makeText(this, "支付失败，请稍后重试", Toast.LENGTH_SHORT).show();
			// Both preference stores are cleared, so the next payment does not see this attempt's
			// worksId.
			getSharedPreferences("isSignal", 0).edit().clear().commit();
			works.edit().clear().commit();
			TyjActivityManager.removeAllActivity();
		}
		// Finishing in every branch keeps this screen off the back stack.
		finish();
	}
}
