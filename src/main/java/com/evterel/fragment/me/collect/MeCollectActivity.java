/*
 * Hosts the album and works fragments in one container and switches by showing one and hiding the
 * other, so each keeps its state. It registers itself with the myalbums TyjActivityManager under
 * MeCollectActivity.
 */
package com.evterel.fragment.me.collect;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.example.tyjcustom.R;
import com.evterel.fragment.me.myalbums.utils.TyjActivityManager;

/**
 * 我的收藏：作品集 / 作品 两页
 */
public class MeCollectActivity extends FragmentActivity implements View.OnClickListener {
	private TextView tv_album;
	private TextView tv_opus;
	private Fragment albumFrag;
	private Fragment opusFrag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_me_collect);
		TyjActivityManager.addActivity(this, "MeCollectActivity");
		findViewById(R.id.back).setOnClickListener(this);
		tv_album = (TextView) findViewById(R.id.tv_album);
		tv_opus = (TextView) findViewById(R.id.tv_opus);
		tv_album.setOnClickListener(this);
		tv_opus.setOnClickListener(this);
		// After recreation the manager already holds the tagged fragments; reusing them avoids
		// adding a second copy of each to fl_content.
		albumFrag = getSupportFragmentManager().findFragmentByTag("album");
		opusFrag = getSupportFragmentManager().findFragmentByTag("opus");
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (albumFrag == null) {
			albumFrag = new MeCollectAlbumFrag();
			ft.add(R.id.fl_content, albumFrag, "album");
		}
		if (opusFrag == null) {
			opusFrag = new MeCollectOpusFrag();
			ft.add(R.id.fl_content, opusFrag, "opus");
		}
		ft.commit();
		// Always starts on the album tab, also after recreation.
		select(true);
	}

	private void select(boolean album) {
		// The selected tab gets the highlight colour and the other gets the plain one.
		tv_album.setTextColor(album ? Color.parseColor("#E60000") : Color.parseColor("#333333"));
		tv_opus.setTextColor(album ? Color.parseColor("#333333") : Color.parseColor("#E60000"));
		// Queued after the add transaction, so both fragments exist by the time they are shown or
		// hidden.
		getSupportFragmentManager().beginTransaction()
				.show(album ? albumFrag : opusFrag).hide(album ? opusFrag : albumFrag).commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.tv_album:
				select(true);
				break;
			case R.id.tv_opus:
				select(false);
				break;
			default:
				break;
		}
	}
}
