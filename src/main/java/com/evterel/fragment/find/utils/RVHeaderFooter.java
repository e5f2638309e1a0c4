/*
 * Subclass of CanRecyclerViewHeaderFooter that only forwards the code and XML constructors. This
 * gives the package its own type to declare in layouts and to extend.
 */
package com.evterel.fragment.find.utils;

import android.content.Context;
import android.util.AttributeSet;

import com.canyinghao.canrecyclerview.CanRecyclerViewHeaderFooter;

/**
 * RecyclerView 的头部/尾部加载更多视图（attachTo、setLoadMoreListener、loadMoreComplete、setLoadEnable
 * 及 OnLoadMoreListener 都来自 CanRecyclerViewHeaderFooter）。商城首页的 MallRecyclerViewHeaderFooter
 * 是同一控件加上商城页“回到顶部”按钮的滚动处理，不能用在别的页面。
 */
public class RVHeaderFooter extends CanRecyclerViewHeaderFooter {

    public RVHeaderFooter(Context context) {
        super(context);
    }

    public RVHeaderFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
