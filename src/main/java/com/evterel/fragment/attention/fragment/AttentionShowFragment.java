/*
 * Placeholder fragment: it needs no settings and loads no data, and its whole view is one inflated
 * layout.
 */
package com.evterel.fragment.attention.fragment;

import android.view.View;

import com.example.tyjcustom.R;
import com.evterel.fragment.attention.base.AttentionBaseFragment;

/**
 * 关注的展览（展览功能未开放，只显示提示）
 */
public class AttentionShowFragment extends AttentionBaseFragment {

    @Override
    protected void initSetting() {

    }

    @Override
    public View initViews() {
        // Inflated without a parent; the base class returns it directly from onCreateView.
        return View.inflate(getActivity(), R.layout.fragment_attention_show, null);
    }
}
