/*
 * Collects a new payment password on the shared act_wallet_change layout, retitled for first-time
 * setup and with the rule text made visible. When the PayPwdEditText reports a finished entry,
 * isRepeat checks it against a fixed list of weak codes. A rejected entry is cleared so the user
 * can type again. An accepted entry goes to MakesureSpAct in the "password" extra for the
 * confirmation step.
 */
package com.evterel.fragment.me.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.evterel.fragment.me.wallet.widget.PayPwdEditText;

public class SetPasswordAct extends Activity {

    private TextView tv_title;
    private TextView tv_tip;
    private TextView tv_pwd_rule;
    private ImageView iv_back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_wallet_change);
        init();
    }

    private PayPwdEditText payPwdEditText;
    protected void init(){
        // The widget and text views must be found before they are styled or given listeners below,
        // or those calls would hit null fields.
        payPwdEditText = (PayPwdEditText) findViewById(R.id.ppe_pwd);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("设置支付密码");
        tv_tip = (TextView) findViewById(R.id.textView18);
        tv_tip.setText("设置支付密码,用于支付验证");
        tv_pwd_rule = (TextView) findViewById(R.id.textView15);
        // The rule text starts hidden in the shared layout, so it is shown here; WalletChangeAct
        // reuses the layout and leaves it as it is.
        tv_pwd_rule.setVisibility(View.VISIBLE);
        iv_back = (ImageView) findViewById(R.id.imageView);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //完成监听,自定义样式
        payPwdEditText.initStyle(R.drawable.edit_num_bg,6,0.33f,R.color.color999999,R.color.color999999,40);
        payPwdEditText.setOnTextFinishListener(new PayPwdEditText.OnTextFinishListener() {
            @Override
            public void onFinish(String str) {
                // A rejected code is cleared so entry restarts at the first position; the screen
                // stays open.
                if(isRepeat(str)){
                    Toast.makeText(SetPasswordAct.this, "支付密码不能是重复、连续的数字", Toast.LENGTH_SHORT).show();
                    payPwdEditText.clearText();
                }else{
                    Intent intent = new Intent();
                    intent.setClass(SetPasswordAct.this,MakesureSpAct.class);
                    intent.putExtra("password",str);
                    startActivity(intent);
                    // Finishing here means backing out of the confirmation screen does not return
                    // to this entry screen.
                    finish();
                }
            }
        });
    }

    /**
     * Returns true only on an exact match with one of 20 strings: the ten six-digit runs of a
     * single digit, and the ten ascending runs that start at each digit and wrap from 9 to 0, such
     * as "789012" or "901234". Any other input, such as "135790" or a string of another length,
     * returns false.
     */
    protected boolean isRepeat(String str){
        if(str.equals("000000") || str.equals("111111") || str.equals("222222")
                || str.equals("333333") || str.equals("444444") || str.equals("555555")
                || str.equals("666666")|| str.equals("777777")|| str.equals("888888")
                || str.equals("999999")|| str.equals("012345") || str.equals("123456")
                || str.equals("234567") || str.equals("345678") || str.equals("456789")
                || str.equals("567890") || str.equals("678901") || str.equals("789012")
                || str.equals("890123") || str.equals("901234") ){
            return true;
        }
        return false;
    }
}
