/*
 * Builds a screen of five fragment pages under a scrolling tab strip, with a back button, an add
 * button that opens TagIdentifyActivity and a search button that opens SearchCollectionsActivity.
 * onCreate inflates the layout, registers the activity with TyjActivityManager, reads the optional
 * "type" extra and then calls initView, which wires the views and sets the adapter. MyAdapter
 * supplies each tab's label and page fragment by position. getTextWidth sizes the tab labels so
 * the tabs come out about equally wide. The back key finishes the activity with no exit animation.
 */
package com.evterel.fragment.shoppingmall.management.activity;

import android.content.Intent;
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
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.tyjcustom.R;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;
import com.evterel.fragment.homepage.activity.TagIdentifyActivity;
import com.evterel.fragment.me.myalbums.utils.TyjActivityManager;
import com.evterel.fragment.shoppingmall.management.fragment.AllFragment;
import com.evterel.fragment.shoppingmall.management.fragment.OffShlvesFragment;
import com.evterel.fragment.shoppingmall.management.fragment.SaleFragment;
import com.evterel.fragment.shoppingmall.management.fragment.ScheduledFragment;
import com.evterel.fragment.shoppingmall.management.fragment.SoldFragment;
import com.evterel.fragment.shoppingmall.orders.utils.DisplayUtil;

public class CollectionManagement extends FragmentActivity implements View.OnClickListener{
	private int pageLayout = R.layout.act_shopping_management;
	private ViewPager viewPager;  
	private TextView pop_management,pop_add,pop_cancel,tv_addCol;
	private IndicatorViewPager indicatorViewPager;  
	private View inflate;
	private ImageView iv_back;
	private String type;
	private int currentItem;
	private WindowManager.LayoutParams lp ;
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(pageLayout);
        TyjActivityManager.addActivity(this, "CollectionManagement");
    	// Optional tab index as a string. When it is present, initView parses it and selects that
    	// page, so "2" opens the third tab.
    	type  = getIntent().getStringExtra("type");
        initView();  
    }  
    @Override
	protected void onRestart() {
		super.onRestart();
	}
    private ScrollIndicatorView scrollIndicatorView; 
    private void initView() {
    	tv_addCol = (TextView)findViewById(R.id.tv_addCol);
    	tv_addCol.setOnClickListener(this);
    	findViewById(R.id.iv_search).setOnClickListener(this);
    	iv_back = (ImageView)findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});  
        viewPager = (ViewPager) findViewById(R.id.more_tab_viewPager);  
        scrollIndicatorView = (ScrollIndicatorView) findViewById(R.id.more_tab_indicator); 
        // The selected size is 14 × 1.0 = 14, so a tab's text only changes colour, red when
        // selected and dark grey otherwise, and never changes size.
        float unSelectSize = 14;
        float selectSize = unSelectSize * 1.0f;
        scrollIndicatorView.setOnTransitionListener(new OnTransitionTextListener().setColor(Color.parseColor("#e60000"), Color.parseColor("#333333")).setSize(selectSize, unSelectSize));  
        // A slider bar in the same red as the selected text marks the current tab.
        scrollIndicatorView.setScrollBar(new ColorBar(this, Color.parseColor("#e60000"), 4));
        // Keeps one page on each side of the visible one alive, so swiping to a neighbour reuses
        // its fragment instead of building it again.
        viewPager.setOffscreenPageLimit(1); 
        // The IndicatorViewPager links the tab strip and the pager, so tapping a tab moves the
        // pager and swiping moves the tab highlight.
        indicatorViewPager = new IndicatorViewPager(scrollIndicatorView, viewPager);  
        indicatorViewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));  
        // Integer.parseInt throws NumberFormatException for a non-numeric extra, and the value
        // must lie in 0 to 4 to match a tab. The true argument animates the jump.
        if(type != null){
              indicatorViewPager.setCurrentItem(Integer.parseInt(type),true);
        }
    }  
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_addCol://新增作品
				Intent intent = new Intent();
				intent.setClass(CollectionManagement.this, TagIdentifyActivity.class);
				intent.putExtra("ShowTypeS", "1");//用于识标
				// FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing
				// TagIdentifyActivity in the task before it is shown.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			break;
		case R.id.iv_search://搜索藏品
				startActivity(new Intent(CollectionManagement.this, SearchCollectionsActivity.class));
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Supplies the five tabs: position n gets the label tabNames[n] from getViewForTab and its
	 * page from getFragmentForPage, so both must keep the same order.
	 */
	private class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {  
        private String[] tabNames = { "在售","预定", "已下架", "已出售", "全部" };
        public MyAdapter(FragmentManager fragmentManager) {  
            super(fragmentManager);  
        }  
        @Override  
        public int getCount() {  
            return tabNames.length;  
        }  
        @Override  
        public View getViewForTab(int position, View convertView, ViewGroup container) {  
            // Inflates the tab layout only when no recycled view is given. The cast below requires
            // that layout's root to be a TextView.
            if (convertView == null) {  
                convertView = getLayoutInflater().inflate(R.layout.shopping_sellorprder_tab_top, container, false);  
            }  
            TextView textView = (TextView) convertView;  
            textView.setText(tabNames[position]) ;  
              
            // Every label is measured as three characters (see getTextWidth) and then widened by
            // 10 dp converted to pixels, so two- and three-character tab names get the same width.
            int witdh = getTextWidth(textView);  
            int padding = DisplayUtil.dipToPix(getApplicationContext(),10);  
            textView.setWidth((int) (witdh * 1.0f) + padding);  
            return convertView;  
        }  
        @Override  
        public Fragment getFragmentForPage(int position) {  
        	// Positions outside 0 to 4 fall through to a plain empty Fragment.
        	Fragment fg = new Fragment();
        	if(position == 0){//在售
                fg = new SaleFragment();
            }else if(position == 1){//预定
                fg = new ScheduledFragment();
            }else if(position == 2){
                fg = new OffShlvesFragment();
            }else if(position == 3){
                fg = new SoldFragment();
            }else if(position == 4){//全部
                fg = new AllFragment();
            }
            return fg;
        }  
    }  
    
    //计算字体长度用于设置Tab均分长度
    private int getTextWidth(TextView textView) {  
        int witdh = 0;  
        // A null TextView yields a width of 0.
        if (textView != null) {  
            Rect bounds = new Rect();  
            String text = textView.getText().toString();  
            Paint paint = textView.getPaint();  
            // Labels shorter than three characters, such as the two-character tab names, are
            // measured with a fixed three-character string instead. Longer ones are measured only
            // by their first three characters, so every tab measures about the same.
            if (text.length() < 3) {  
                text = "添一境";  
            }  
            // getTextBounds with end index 3 needs at least three characters, which the
            // substitution above guarantees. The width adds bounds.left so that any left offset of
            // the glyphs is counted.
            paint.getTextBounds(text, 0, 3, bounds);  
            witdh = bounds.left + bounds.width();  
        }  
        return witdh;  
    }  
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back finishes the activity, suppresses the exit animation with
    	// overridePendingTransition(0, 0) and returns false. Every other key goes to the default
    	// handling.
    	if (keyCode == KeyEvent.KEYCODE_BACK) { //监控/拦截/屏蔽返回键  
    		finish();  
    		overridePendingTransition(0, 0);
    	} else {  
    		return super.onKeyDown(keyCode, event);  
    	}  
    	return false;  
    }  
    
}
