/*
 * Lists the news plates by name. A tap opens the list screen chosen for that plate's id and passes
 * the id on as the plateId extra. PLATE_NAMES and PLATE_IDS are parallel arrays, and plateActivity
 * maps an id to its activity class.
 */
package com.evterel.fragment.homepage.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evterel.fragment.homepage.activity.news.ArtInterviewActivity;
import com.evterel.fragment.homepage.activity.news.activity.BookReviewActivity;
import com.evterel.fragment.homepage.activity.news.activity.CultureAndArtColumnActivity;
import com.evterel.fragment.homepage.activity.news.activity.PictureClearActivity;
import com.example.tyjcustom.R;

/**
 * 艺术资讯：各资讯板块的入口
 */
public class NewsActivity extends Activity {

	/** 板块名称与板块id */
	static final String[] PLATE_NAMES = {"艺术专访", "观画聊史", "艺术专栏", "书籍评介", "图了然", "文化词条", "资讯报道", "艺坛杂侃"};
	/**
	 * Must stay index-aligned with PLATE_NAMES. The tapped row's position indexes this array
	 * directly, so a shorter array throws and a reordered one opens the wrong plate.
	 */
	static final String[] PLATE_IDS = {"20170001", "20170002", "20170003", "20170004", "20170005", "20170006", "20170007", "20170008"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_news);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView lv_plates = (ListView) findViewById(R.id.lv_plates);
		// An ArrayAdapter built with a plain resource id puts each name's toString into a layout
		// whose root is a TextView, so item_dialog must be one.
		lv_plates.setAdapter(new ArrayAdapter<String>(this, R.layout.item_dialog, PLATE_NAMES));
		lv_plates.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(NewsActivity.this, plateActivity(PLATE_IDS[position]));
				intent.putExtra("plateId", PLATE_IDS[position]);
				startActivity(intent);
			}
		});
	}

	/** 各板块的列表页 */
	static Class<?> plateActivity(String plateId) {
		// Plates 20170003 and 20170006 share one screen and are told apart only by the plateId
		// extra. Any id not listed, e.g. 20170007, falls through to ArtInterviewActivity. The id
		// must not be null, because a switch on a String calls hashCode.
		switch (plateId) {
			case "20170003":
			case "20170006":
				return CultureAndArtColumnActivity.class;
			case "20170004":
				return BookReviewActivity.class;
			case "20170005":
				return PictureClearActivity.class;
			default:
				return ArtInterviewActivity.class;
		}
	}
}
