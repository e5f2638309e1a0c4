/*
 * Builds its view in initView by inflating the back-order layout with no parent and setting the
 * tv_name title to 退货订单.
 */
package com.evterel.fragment.shoppingmall.orders.fragment;

import android.view.View;
import android.widget.TextView;

import com.example.tyjcustom.R;

public class BackOrderFragment extends OrdeBaserFragment{
	
	@Override
	public View initView() {
		View view = View.inflate(mActivity, R.layout.fragment_shopping_back_order, null);
		
		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
		tv_name.setText("退货订单");
		return view;
	}

}
