/*
 * First step of changing the payment password, done without any network call. The user types a new
 * code into PayPwdEditText, and its finish callback checks the code in turn against a fixed list
 * of repeated or consecutive codes, then against the old password passed in the intent. A rejected
 * code either shows a toast and clears the field, or shows a popup whose OK button clears it. An
 * accepted code is forwarded with the old password to MakesureCpAct, and this screen finishes.
 */
package com.evterel.fragment.me.wallet;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.evterel.fragment.me.wallet.widget.PayPwdEditText;

public class ChangePasswordAct extends Activity{

	private PayPwdEditText payPwdEditText;
	private TextView tv_title;
	private TextView tv_tip;
	private TextView tv_pwd_rule;
	private ImageView iv_back;
	private String oldpassword;
	private String oldpaypassword;
    private TextView tv_ok;
    private PopupWindow photoMenuWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_wallet_change);

		// If the extra is missing this is null; pwd.equals(null) is then false, so any code that
		// passes isRepeat moves on.
		oldpassword = getIntent().getStringExtra("oldpassword");

        init();
	}

	protected void init() {

		payPwdEditText = (PayPwdEditText) findViewById(R.id.ppe_pwd);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("修改支付密码");
		tv_tip = (TextView) findViewById(R.id.textView18);
		tv_tip.setText("设置新的支付密码,用于支付验证");
		tv_pwd_rule = (TextView) findViewById(R.id.textView15);
		tv_pwd_rule.setVisibility(View.VISIBLE);
		iv_back = (ImageView) findViewById(R.id.imageView);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

		payPwdEditText.initStyle(R.drawable.edit_num_bg, 6, 0.33f,
                R.color.color999999, R.color.point, 40);
		payPwdEditText.setOnTextFinishListener(new PayPwdEditText.OnTextFinishListener() {
			@Override
			public void onFinish(String pwd) {
				// The list check runs first, so a code such as "111111" is rejected by the toast
				// even when it matches the old password.
				if(isRepeat(pwd)){
					Toast.makeText(ChangePasswordAct.this,"支付密码不能是重复、连续的数字",Toast.LENGTH_SHORT).show();
					payPwdEditText.clearText();
				}else{
					if(pwd.equals(oldpassword)){
						samePwdTip();
					}else{
						Intent intent = new Intent();
						intent.setClass(ChangePasswordAct.this, MakesureCpAct.class);
						intent.putExtra("oldpassword",oldpassword);
						intent.putExtra("newpassword",pwd);
						startActivity(intent);
						// Finishing here means backing out of the confirmation screen skips this
						// step.
						finish();
					}
				}
			}
		});
	}
	/**
	 * Exact match against 20 fixed strings: the ten codes of one repeated digit, and ten ascending
	 * runs that wrap from 9 to 0, such as "789012". A descending run like "654321" is not listed,
	 * so it returns false.
	 */
	protected boolean isRepeat(String pwd) {
		if(pwd.equals("000000")||pwd.equals("111111")||pwd.equals("222222")||pwd.equals("333333")||pwd.equals("444444")||pwd.equals("555555")||pwd.equals("666666")||pwd.equals("777777")
				||pwd.equals("888888")||pwd.equals("999999")||pwd.equals("012345")||pwd.equals("123456")||pwd.equals("234567") ||pwd.equals("345678") ||pwd.equals("456789")||pwd.equals("567890")
				|| pwd.equals("678901")|| pwd.equals("789012")|| pwd.equals("890123")|| pwd.equals("901234"))
			return true;
		return false;
	}

	/**
	 * Popup shown when the new code equals the old one. Its OK button clears the field and closes
	 * it; a tap above bind_layout closes it without clearing the field.
	 */
	protected void samePwdTip() {
		View popupWindowView =  getLayoutInflater().inflate(R.layout.password_tips_poup, null);
		photoMenuWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		photoMenuWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		photoMenuWindow.showAtLocation(getLayoutInflater().inflate(R.layout.act_wallet_change, null),
				Gravity.CENTER, 0, 0);
		photoMenuWindow.setContentView(popupWindowView);
		photoMenuWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		photoMenuWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		photoMenuWindow.setFocusable(true);
		photoMenuWindow.setAnimationStyle(R.style.PopupWindowAnimation);
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		photoMenuWindow.setBackgroundDrawable(dw);
		// 点击弹窗内容上方的区域时关闭弹窗
		popupWindowView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height = popupWindowView.findViewById(R.id.bind_layout)
						.getTop();

				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						photoMenuWindow.dismiss();
					}
				}
				return true;
			}
		});
		// Dims the window while the popup shows; onDismiss restores it whichever way the popup
		// closes.
		backgroundAlpha(0.8f);
		photoMenuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			// 在dismiss中恢复透明度
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});

		tv_ok = (TextView) popupWindowView.findViewById(R.id.tv_ok);
		tv_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				payPwdEditText.clearText();
				photoMenuWindow.dismiss();
			}
		});

	}

	/**
	 * 设置添加屏幕的背景透明度
	 *
	 * @param bgAlpha
	 */
	public void backgroundAlpha(float bgAlpha) {
		// Changes the alpha of the whole activity window: 0.8 while the popup is open, 1 after it
		// closes.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}
}
