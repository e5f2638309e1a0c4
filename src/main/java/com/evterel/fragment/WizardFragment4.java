/*
 * Last guide page: same layout as the others, but it also shows the enter button, and a tap on it
 * calls goMainActivity on the hosting WizardActivity.
 */
package com.evterel.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.tyjcustom.R;
import com.evterel.activity.WizardActivity;

/**
 * 引导页最后一页，点击进入首页
 */
public class WizardFragment4 extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_wizard, container, false);
		((ImageView) view.findViewById(R.id.iv_wizard)).setImageResource(R.drawable.wizard_page4);
		View enter = view.findViewById(R.id.btn_wizard_enter);
		// Shown only here; the first three pages never touch this button.
		enter.setVisibility(View.VISIBLE);
		// The cast requires the host to be WizardActivity; any other host throws
		// ClassCastException on tap.
		enter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((WizardActivity) getActivity()).goMainActivity();
			}
		});
		return view;
	}
}
