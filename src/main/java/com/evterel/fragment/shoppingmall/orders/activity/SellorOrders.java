/*
 * Shows the seller's orders as six status tabs in a ViewPager driven by a scrolling indicator. It
 * reads the stored login data, registers itself with two activity registries, and switches to the
 * tab whose index arrives in the "item" extra. MyAdapter supplies each tab's label, with a width
 * derived from its text, and creates each tab's fragment once. A search button opens the order
 * search screen, and the back key closes the screen without an exit animation.
 */
package com.evterel.fragment.shoppingmall.orders.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.tyjcustom.R;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;
import com.evterel.fragment.me.myalbums.utils.TyjActivityManager;
import com.evterel.fragment.shoppingmall.activity.SelectOrderActivity;
import com.evterel.fragment.shoppingmall.orders.fragment.AllOrderFragment;
import com.evterel.fragment.shoppingmall.orders.fragment.CancleOrderFragment;
import com.evterel.fragment.shoppingmall.orders.fragment.PayOrderFragment;
import com.evterel.fragment.shoppingmall.orders.fragment.ReceiveOrderFragment;
import com.evterel.fragment.shoppingmall.orders.fragment.SendOrderFragment;
import com.evterel.fragment.shoppingmall.orders.fragment.SuccessOrderFragment;
import com.evterel.fragment.shoppingmall.orders.utils.DisplayUtil;
import com.evterel.utils.TyjApplication;

public class SellorOrders extends FragmentActivity {
	private String userPhone;
	private String password;
	private String userId;
	private ImageView iv_back;
	private ImageView iv_search;
	/**
	 * Tab index passed by the caller as a string; 0 to 5 follow the tab order in MyAdapter.
	 */
	private String item;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_shoppingmall_sellororders);
		//获取登录时保存的用户信息
		SharedPreferences sharedata=getSharedPreferences("data", Context.MODE_PRIVATE);
		// Registers under the same key with both registries, so either can later find and close
		// this screen.
		TyjActivityManager.addActivity(this, "SellorOrders");
		userPhone = sharedata.getString("userPhone", null);
		password = sharedata.getString("password", null);
		userId = sharedata.getString("userId", null);
		//接收传入的选中页参数
		item=getIntent().getStringExtra("item");
		TyjApplication.addDestoryActivity(this, "SellorOrders");
		initview();
	}
	private ScrollIndicatorView scrollIndicatorView;
	private ViewPager viewPager;
	private IndicatorViewPager indicatorViewPager;
	private void initview() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
SellorOrders.this.finish();				
			}
		});
		iv_search=(ImageView)findViewById(R.id.iv_search);
		iv_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(SellorOrders.this, SelectOrderActivity.class);
				startActivity(intent);
			}
		});
		viewPager = (ViewPager)findViewById(R.id.moretab_viewPager);
		scrollIndicatorView = (ScrollIndicatorView) findViewById(R.id.moretab_indicator);
		// 设置滚动监听
		float unSelectSize = 14;
		// Selected and unselected labels get the same size (14), so a selection changes only the
		// color.
		float selectSize = unSelectSize * 1;
		// 选中颜色、未选中颜色、字体大小
		scrollIndicatorView.setOnTransitionListener(new OnTransitionTextListener().setColor(Color.parseColor("#e60000"), Color.parseColor("#333333")).setSize(
				selectSize, unSelectSize));
		// 设置Indicator的颜色和宽度
		scrollIndicatorView.setScrollBar(new ColorBar(this, Color.parseColor("#e60000"), 3));
		// Keeps one page on each side of the current tab alive.
		viewPager.setOffscreenPageLimit(1);
		indicatorViewPager = new IndicatorViewPager(scrollIndicatorView, viewPager);
		// 设置适配器
		indicatorViewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
		//切换到传入的选中页
		if(item!=null){
			// A non-numeric extra makes parseInt throw NumberFormatException during onCreate.
			indicatorViewPager.setCurrentItem(Integer.parseInt(item), true);
		}
	}
	
	
	/**
	 * Provides one tab per entry in tabNames and caches each page's fragment in its own field.
	 */
	private class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
		private String[] tabNames;
		public MyAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
			// 导航栏文字
			tabNames=new String[] {"全部","待付款","待发货","待收货","已收货","已取消"};
		}

		@Override
		public int getCount() {
			return tabNames.length;
		}

		@Override
		public View getViewForTab(int position, View convertView, ViewGroup container) {
			// Inflates only when no recycled view is given; the layout's root is expected to be a
			// TextView.
			if (convertView == null) {
				convertView =getLayoutInflater().inflate(R.layout.shopping_sellorprder_tab_top, container, false);
			}
			TextView textView = (TextView) convertView;
			textView.setText(tabNames[position]);
			int witdh = getTextWidth(textView);
			int padding = DisplayUtil.dipToPix(getApplicationContext(), 20);
			// Width is the text width times 1.2 plus 20 dp. For example, 50 px of text at density
			// 2 gives 60 + 40 = 100 px.
			textView.setWidth((int) (witdh*1.2f) + padding);
			return convertView;
		}

		private AllOrderFragment allOrderFragment;
		private PayOrderFragment payOrderFragment;
		private SendOrderFragment sendOrderFragment;
		private ReceiveOrderFragment receiveOrderFragment;
		private SuccessOrderFragment successOrderFragment;
		private CancleOrderFragment cancleOrderFragment;
		@Override
		public Fragment getFragmentForPage(int position) {
			// Positions outside 0 to 5 fall through and return this empty Fragment.
			Fragment fragment=new Fragment();;
			 if (position == 0) {
				// Each fragment is created on first request and reused afterwards, so a page keeps
				// the same instance while this adapter lives.
				if (allOrderFragment == null) {
					allOrderFragment = new AllOrderFragment();
				}
				fragment = allOrderFragment;
			} else if (position == 1) {
				if (payOrderFragment == null) {
				 payOrderFragment = new PayOrderFragment();
				}
				fragment = payOrderFragment;
			} else if (position == 2) {
				if (sendOrderFragment == null) {
				 sendOrderFragment = new SendOrderFragment();
				}
				fragment = sendOrderFragment;
			} else if (position == 3) {
				if (receiveOrderFragment == null) {
					receiveOrderFragment = new ReceiveOrderFragment();
				}
				fragment = receiveOrderFragment;
			} else if (position == 4) {
				 if (successOrderFragment == null) {
					 successOrderFragment = new SuccessOrderFragment();
				}
				fragment = successOrderFragment;
			} else if (position == 5) {
				if (cancleOrderFragment == null) {
				 cancleOrderFragment = new CancleOrderFragment();
				}
				fragment =cancleOrderFragment ;
			}
			 return fragment;
		}

	}

	/**
	 * Measures the label's glyph bounds with the view's own Paint, so the result follows its
	 * current font size.
	 */
	private int getTextWidth(TextView textView) {
		int iRet = 0;
		if (textView != null) {
			Rect bounds = new Rect();
			String str = textView.getText().toString();
			Paint paint = textView.getPaint();
			paint.getTextBounds(str, 0, str.length(), bounds);
			// Right edge of the drawn text, counting any left bearing; 0 when the view is null.
			iRet = bounds.left + bounds.width();
		}
		return iRet;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen with no exit animation and returns without passing the key to
		// the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, 0);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
}
