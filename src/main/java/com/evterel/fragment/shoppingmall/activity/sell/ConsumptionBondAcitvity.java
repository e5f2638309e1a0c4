/*
 * Screen with a back button that closes it and a button that opens PayConsumptionBondAcitvity; all
 * of its work happens in initViews.
 */
package com.evterel.fragment.shoppingmall.activity.sell;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.example.tyjcustom.R;
import com.evterel.activity.BaseActivity;

public class ConsumptionBondAcitvity extends BaseActivity {

	/**
	 * Nothing needs to be set up before the views are built.
	 */
	@Override
	protected void initVariables() {
		
	}
	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.act_consumption_bond);
		ImageView iv_back = (ImageView) findViewById(R.id.back);
		// The view with id login_button serves as the button that opens the payment screen.
		RelativeLayout rl_ConsumptionBond = (RelativeLayout) findViewById(R.id.login_button);
		iv_back.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rl_ConsumptionBond.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ConsumptionBondAcitvity.this,PayConsumptionBondAcitvity.class);
				startActivity(intent);
			}
		});
	}
	/**
	 * No data is loaded; the screen shows only its layout.
	 */
	@Override
	protected void loadData() {
		
	}
	
	
}
