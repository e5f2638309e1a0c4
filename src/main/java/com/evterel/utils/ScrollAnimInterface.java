package com.evterel.utils;

import android.widget.AbsListView;

/**
 * Both onScroll overloads must be implemented.
 */
public interface ScrollAnimInterface{  
    //下拉到某位置  
    public void onScroll(int y);
    /** 
     * 监听滚动状态改变 
     * view: 界面
     * firstVisibleItem: 第一个可见条目位置，
     * visibleItemCount: 一个有多少条目可见，可见条目个数 
     */  
    public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount);  
  
  
}
