package com.evterel.fragment.attention.base;

import com.evterel.fragment.homepage.base.HomeBaseActivity;

/**
 * 关注模块的Activity基类：模板（initSetting、initViews、initData）与首页相同
 */
public abstract class AttentionBaseActivity extends HomeBaseActivity {
}
