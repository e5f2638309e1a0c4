/*
 * Shows a created recharge order from its Intent extras. When tv_next is tapped, it opens a
 * payment screen chosen by the type string: appWx opens PayActivity and appAli opens
 * ZfbPayActivity. Both screens receive orderId and totalPrice, and only ZfbPayActivity also
 * receives createTime. When no shopRe extra arrived, shopRe is set to "1" for the next screen.
 */
package com.evterel.fragment.me.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.tyjcustom.R;
import com.example.tyjcustom.wxapi.PayActivity;
import com.evterel.utils.TyjApplication;

public class RechargeOrderActivity extends Activity implements View.OnClickListener{

	private TextView tv_zffs,tv_orderId,tv_ordernum,tv_next,tv_hour;
	private ImageView iv_zficon,index_order_back;
	private String type;
	private String totalPrice;
	private String createTime;
	private String orderId;
	private String shopRe;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_user_recharge_detail);
		// type must be non-null because init and onClick call equals on it. An Intent without the
		// zffs extra therefore throws NullPointerException.
		type = getIntent().getStringExtra("zffs");
		totalPrice = getIntent().getStringExtra("totalPrice");
		createTime = getIntent().getStringExtra("createTime");
		orderId = getIntent().getStringExtra("orderId");
		shopRe = getIntent().getStringExtra("shopRe");
		init();
	}
	private void init() {
		index_order_back = (ImageView)findViewById(R.id.index_order_back);
		index_order_back.setOnClickListener(this);
		tv_orderId = (TextView)findViewById(R.id.tv_orderId);
		tv_ordernum = (TextView)findViewById(R.id.tv_ordernum);
		iv_zficon = (ImageView)findViewById(R.id.iv_zficon);
		tv_zffs = (TextView)findViewById(R.id.tv_zffs);
		tv_next = (TextView)findViewById(R.id.tv_next);
		tv_next.setOnClickListener(this);
		tv_hour = (TextView)findViewById(R.id.tv_hour);
		// Only appWx and appAli set the icon and label. Any other value keeps the layout defaults.
		if (type.equals("appWx")) {
			iv_zficon.setBackgroundResource(R.mipmap.weixin_icon);
			tv_zffs.setText("微信支付");
		} else if(type.equals("appAli")) {
			iv_zficon.setBackgroundResource(R.mipmap.zhifubao_icon);
			tv_zffs.setText("支付宝支付");
		}
		
		tv_orderId.setText(orderId);
		tv_ordernum.setText(totalPrice);
		// createTime is null when the shop order path opened this screen, and setText with null
		// shows empty text.
		tv_hour.setText(createTime);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_next:
			//微信跳转
			if (type.equals("appWx")) {
				TyjApplication.addDestoryActivity(this, "RechargeOrderActivity");
				Intent intentt = new Intent(this,PayActivity.class);
				// Adds shopRe "1" only when none was received, which means the order came from
				// createOrder. Orders from the shop path pass no shopRe on.
				if (shopRe == null) {
					intentt.putExtra("shopRe","1");
				}
				intentt.putExtra("orderId", orderId);
				intentt.putExtra("totalPrice", totalPrice);
				startActivity(intentt);
			} else if (type.equals("appAli")) {
				TyjApplication.addDestoryActivity(this, "RechargeOrderActivity");
				Intent intent1 = new Intent(this,ZfbPayActivity.class);
				if (shopRe == null) {
					intent1.putExtra("shopRe","1");
				}
				intent1.putExtra("orderId", orderId);
				intent1.putExtra("totalPrice", totalPrice);
				intent1.putExtra("createTime", createTime);
				startActivity(intent1);
			}
			break;
		case R.id.index_order_back:
			finish();
			break;
		default:
			break;
		}
	}
}
