/*
 * Hosts the product list for one user. It publishes that user's id through the static userId field
 * for the fragment to read, and registers itself with TyjActivityManager under
 * "PeopleInstruction". When the viewed user is the signed-in user, an add button opens the screen
 * for moving works into personal products.
 */
package com.evterel.fragment.me.data.persondata;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.example.tyjcustom.R;
import com.evterel.fragment.me.data.persondata.fragment.PersonalProductsFragment;
import com.evterel.fragment.me.myalbums.activity.MoveToPersonalProductActivity;
import com.evterel.fragment.me.myalbums.utils.TyjActivityManager;

/**
 * 画作履历：某个用户的个人作品（extra userId）
 */
public class PeopleInstruction extends Activity {
	/** 当前查看的用户，PersonalProductsFragment 按它取作品 */
	public static String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_people_instruction);
		TyjActivityManager.addActivity(this, "PeopleInstruction");
		// Set before the fragment is added; because the field is static, each new instance
		// overwrites it.
		userId = getIntent().getStringExtra("userId");
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 自己的画作履历：可从作品库添加个人作品
		if (userId != null && userId.equals(getSharedPreferences("data", Context.MODE_PRIVATE).getString("userId", null))) {
			View add = findViewById(R.id.tv_add);
			add.setVisibility(View.VISIBLE);
			add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(PeopleInstruction.this, MoveToPersonalProductActivity.class)
							.putExtra("userId", userId));
				}
			});
		}
		// The fragment is added only on first creation; after recreation the fragment manager
		// restores the existing one, so no second copy is stacked.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.replace(R.id.fl_content, new PersonalProductsFragment()).commit();
		}
	}
}
