/*
 * Shows a buyer's orders as six swipeable pages, each backed by its own order-list fragment, with
 * a scrolling tab strip above them. onCreate reads stored login values and an optional starting
 * page index from the launching intent. initview then wires the back and search buttons, styles
 * the tab strip and joins it to the ViewPager through IndicatorViewPager. The private MyAdapter
 * supplies both the tab views and the page fragments, and it keeps each fragment in a field of the
 * activity so that a page position always maps to the same instance. The back key closes the
 * screen without a transition animation.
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
import com.evterel.fragment.shoppingmall.activity.SelectOrderActivity;
import com.evterel.fragment.shoppingmall.orders.fragment.BuyersAllOrderFragment;
import com.evterel.fragment.shoppingmall.orders.fragment.BuyersCancleOrderFragment;
import com.evterel.fragment.shoppingmall.orders.fragment.BuyersFinishOrderFragment;
import com.evterel.fragment.shoppingmall.orders.fragment.BuyersPayOrderFragment;
import com.evterel.fragment.shoppingmall.orders.fragment.BuyersReceiveOrderFragment;
import com.evterel.fragment.shoppingmall.orders.fragment.BuyersSendOrderFragment;
import com.evterel.fragment.shoppingmall.orders.utils.DisplayUtil;
import com.evterel.utils.TyjApplication;

public class BuyersOrderActivity extends FragmentActivity {

    private ImageView iv_back;
    private ImageView iv_search;
    private ScrollIndicatorView scrollIndicatorView;
    private ViewPager viewPager;
    private IndicatorViewPager indicatorViewPager;
    /**
     * One cached fragment per page. Each starts null, is created on first request in
     * MyAdapter.getFragmentForPage and is reused on later requests.
     */
    private BuyersAllOrderFragment buyersAllOrderFragment;
    private BuyersPayOrderFragment buyersPayOrderFragment;
    private BuyersReceiveOrderFragment buyersReceiveOrderFragment;
    private BuyersSendOrderFragment buyersSendOrderFragment;
    private BuyersFinishOrderFragment buyersFinishOrderFragment;
    private BuyersCancleOrderFragment cancleOrderFragment;
    /**
     * Page index passed as text in the intent extra "item". It is null when the extra is absent,
     * and the pager then opens on its default page.
     */
    private String item;
    private String userPhone;
    private String password;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_shopping_buyerorder);
        // Login values come from the private "data" preferences, and each is null when its key was
        // never written.
        SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
        userPhone = sharedata.getString("userPhone", null);
        password = sharedata.getString("password", null);
        userId = sharedata.getString("userId", null);
        item = getIntent().getStringExtra("item");
        // Hands this instance and its key to TyjApplication before the views are built.
        TyjApplication.addDestoryActivity( this,"BuyersOrderActivity");
        initview();
    }

    private void initview() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //搜索按钮
        iv_search=(ImageView)findViewById(R.id.iv_search);
        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(BuyersOrderActivity.this, SelectOrderActivity.class);
                startActivity(intent);
            }
        });
        viewPager = (ViewPager) findViewById(R.id.moretab_viewPager);
        scrollIndicatorView = (ScrollIndicatorView) findViewById(R.id.moretab_indicator);
        // Selected and unselected tab text both use size 14, since 14 * 1.0f is 14, so moving
        // between tabs changes only the text color.
        float unSelectSize = 14;
        float selectSize = unSelectSize * 1.0f;
        scrollIndicatorView
                .setOnTransitionListener(new OnTransitionTextListener().setColor(Color.parseColor("#e60000"), Color.parseColor("#333333")).setSize(selectSize, unSelectSize));
        // The slide bar under the selected tab uses the same color as the selected text, with 3
        // passed as its size.
        scrollIndicatorView
                .setScrollBar(new ColorBar(this, Color.parseColor("#e60000"), 3));
        //设置viewPager保留界面不重新加载的页面数量
        viewPager.setOffscreenPageLimit(1);
        // With the offscreen limit of 1 set just before, the pager keeps the page on each side of
        // the current one alive. This wrapper binds the tab strip to the pager, so the adapter
        // below serves both the tab views and the pages.
        indicatorViewPager = new IndicatorViewPager(scrollIndicatorView, viewPager);
        indicatorViewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
        // The extra must hold a decimal integer, because anything else makes Integer.parseInt
        // throw NumberFormatException. The value is a page index, so "2" opens the third page, the
        // one backed by BuyersSendOrderFragment.
        if (item!=null){
            indicatorViewPager.setCurrentItem(Integer.parseInt(item),true);
        }
    }

    /**
     * Adapter for both the tab strip and the pages. Positions follow tabNames, so index 0 is the
     * first label and page 0 is BuyersAllOrderFragment.
     */
    private class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
        private String[] tabNames = new String[]{"全部", "待付款", "待发货", "待收货", "已收货","已取消"};

        public MyAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            // Six pages, and getFragmentForPage handles exactly positions 0 to 5.
            return tabNames.length;
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // Tab views are reused when the indicator passes one back, so the layout is inflated
            // only for a fresh slot. The layout's root must be a TextView for the cast below to
            // work.
            if (convertView == null) {
                convertView = getLayoutInflater()
                        .inflate(R.layout.shopping_sellorprder_tab_top, container, false);
            }
            TextView textView = (TextView) convertView;
            textView.setText(tabNames[position]);
            int witdh=getTextWidth(textView);
            int padding = DisplayUtil.dipToPix(getApplicationContext(), 40);
            // Tab width is the measured text width plus 10%, plus 40 dp of padding converted to
            // pixels. For example, text 60 px wide and padding of 80 px give (int)(66.0) + 80 =
            // 146 px.
            textView.setWidth((int)(witdh*1.1f)+padding);
            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            // This blank Fragment is returned only for a position outside 0 to 5, which getCount
            // never yields.
            Fragment fragment = new Fragment();
            // Each branch returns the cached fragment for its page, or creates and stores it
            // first. Repeated calls for one position therefore give the same instance.
            if (position == 0) {
                if (buyersAllOrderFragment != null) {
                    fragment = buyersAllOrderFragment;
                } else {
                    buyersAllOrderFragment = new BuyersAllOrderFragment();
                    fragment = buyersAllOrderFragment;
                }
            } else if (position == 1) {
                if (buyersPayOrderFragment != null) {
                    fragment = buyersPayOrderFragment;
                } else {
                    buyersPayOrderFragment = new BuyersPayOrderFragment();
                    fragment = buyersPayOrderFragment;
                }
            } else if (position == 2) {
                if (buyersSendOrderFragment != null) {
                    fragment = buyersSendOrderFragment;
                } else {
                    buyersSendOrderFragment = new BuyersSendOrderFragment();
                    fragment = buyersSendOrderFragment;
                }
            } else if (position == 3) {
                if (buyersReceiveOrderFragment != null) {
                    fragment = buyersReceiveOrderFragment;
                } else {
                    buyersReceiveOrderFragment = new BuyersReceiveOrderFragment();
                    fragment = buyersReceiveOrderFragment;
                }
            }else if (position == 4){
                if (buyersFinishOrderFragment != null) {
                    fragment = buyersFinishOrderFragment;
                } else {
                    buyersFinishOrderFragment = new BuyersFinishOrderFragment();
                    fragment = buyersFinishOrderFragment;
                }
            }else if (position == 5){
                // Same caching as the branches above, written as create-if-null followed by a
                // single assignment.
                if (cancleOrderFragment==null){
                    cancleOrderFragment = new BuyersCancleOrderFragment();
                }
                fragment=cancleOrderFragment;
            }
            return fragment;
        }
    }

    /**
     * Measures the text currently set on the view with the view's own Paint, so it must be called
     * after setText. It returns 0 for a null view.
     */
    private int getTextWidth(TextView textView) {
        if (textView == null)
            return 0;
        Rect bounds = new Rect();
        String text = textView.getText().toString();
        Paint paint = textView.getPaint();
        paint.getTextBounds(text, 0, text.length(), bounds);
        // left + width equals the right edge of the text bounds, so any leading offset of the
        // first glyph is counted. For example, left 2 and width 58 give 60.
        return bounds.left + bounds.width();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity with both transition animations set to 0, so the
        // screen closes without animation, and the method returns false. Every other key goes to
        // the default handling.
        boolean monKeyDown = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, 0);
        } else {
            monKeyDown = super.onKeyDown(keyCode, event);
        }
        return monKeyDown;
    }
}
