/*
 * First guide page: inflates the shared wizard layout and puts the page-one image into it, with no
 * click handling.
 */
package com.evterel.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.tyjcustom.R;

/**
 * 引导页第1页
 */
public class WizardFragment1 extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// false leaves attaching to the fragment manager, which adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_wizard, container, false);
		((ImageView) view.findViewById(R.id.iv_wizard)).setImageResource(R.drawable.wizard_page1);
		return view;
	}
}
