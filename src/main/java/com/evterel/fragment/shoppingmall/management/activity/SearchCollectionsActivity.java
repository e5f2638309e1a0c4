/*
 * Lets the user type a collection search and keeps past queries in the SharedPreferences file
 * managment_search_history under the key myhistory, as one comma-separated string. initdata wires
 * the views and calls initHistory, which splits that string into the history list. Submitting
 * through the keyboard's search or Enter action, or through the tv_cancel button, rejects blank
 * text. Otherwise it calls save, finishes this screen and opens SearchResultActivity with the text
 * as the "search" extra. Tapping a history entry opens the results the same way without saving.
 * cleanHistory wipes the stored history and hides the list.
 */
package com.evterel.fragment.shoppingmall.management.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.evterel.fragment.attention.adapter.MyArrayAdapter;

public class SearchCollectionsActivity extends Activity {
	private TextView tv_cancel,tv_clear_history, tv_null;//清除历史手动搜索历史
	private ImageView iv_back;
	private AutoCompleteTextView auto_search;
	private ListView listview_history_search;//手动搜索历史
	private MyArrayAdapter arrayAdapter;
	private ImageView iv_del;
	private Dialog loadbar;
	private static final String TAG = "SearchCollections";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_shopping_search);
		initdata();
	}

	private View view_clear_history;
	private void initdata() {
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SearchCollectionsActivity.this.finish();
			}
		});
		auto_search = (AutoCompleteTextView) findViewById(R.id.auto_search);
		listview_history_search = (ListView) findViewById(R.id.listview_history_search);
		tv_clear_history = (TextView) findViewById(R.id.tv_clear_history);
		view_clear_history = findViewById(R.id.view_clear_history);
		tv_clear_history.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cleanHistory();
			}
		});
		initHistory();//初始化历史记录
		auto_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH){
					return true;
				}
				return false;
			}
		});
		auto_search.requestFocus();
		iv_del = (ImageView) findViewById(R.id.iv_del);
		iv_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the field also reloads the history, which makes the list visible again
				// after cleanHistory hid it.
				auto_search.setText("");
				v.setVisibility(View.GONE);
				initHistory();
			}
		});
		auto_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// The clear button shows only while the field holds text.
				if(s.length() == 0){
					iv_del.setVisibility(View.GONE);
				}else{
					iv_del.setVisibility(View.VISIBLE);
				}
			}
		});
		auto_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning true consumes the action, so the keyboard's default handling does not
				// also run.
				boolean isSearch = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH ) {
					//搜索功能
					if(auto_search.getText().toString().trim().equals("")){
						Toast.makeText(SearchCollectionsActivity.this, "请输入要查询的文字！", Toast.LENGTH_SHORT).show();
					} else {
						if (auto_search.getText().length() > 0) {
							save();
						}
						// finish() only marks this screen to close, so the startActivity below
						// still runs from it, and this screen is not left in the back stack.
						finish();
						Intent mIntent = new Intent();
						mIntent.putExtra("search", auto_search.getText().toString());
						mIntent.setClass(SearchCollectionsActivity.this, SearchResultActivity.class);
						startActivity(mIntent);
					}
					isSearch = true;
				}else if(actionId == EditorInfo.IME_ACTION_SEARCH||(actionId == EditorInfo.IME_NULL && (event == null || event.getAction() == KeyEvent.ACTION_DOWN))){
					//搜索功能
					if(auto_search.getText().toString().trim().equals("")){
						Toast.makeText(SearchCollectionsActivity.this, "请输入要查询的文字！", Toast.LENGTH_SHORT).show();
					} else {
						if (auto_search.getText().length() > 0) {
							save();
						}
						finish();
						Intent mIntent = new Intent();
						mIntent.putExtra("search", auto_search.getText().toString());
						mIntent.setClass(SearchCollectionsActivity.this, SearchResultActivity.class);
						startActivity(mIntent);
					}
					isSearch = true;
				}
				return isSearch;
			}
		});
		// tv_cancel submits the search with the same steps as the keyboard action.
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//搜索功能
				if (auto_search.getText().toString().trim().equals("")) {
					Toast.makeText(SearchCollectionsActivity.this, "请输入要查询的文字！", Toast.LENGTH_SHORT).show();
				} else {
					if (auto_search.getText().length() > 0) {
						save();
					}
					SearchCollectionsActivity.this.finish();
					Intent mIntent = new Intent();
					mIntent.putExtra("search", auto_search.getText().toString());
					mIntent.setClass(SearchCollectionsActivity.this, SearchResultActivity.class);
					startActivity(mIntent);
				}
			}
		});
		tv_null = (TextView) findViewById(R.id.tv_null);
	}
	public void initHistory() {
		tv_null = (TextView) findViewById(R.id.tv_null);
		listview_history_search.setVisibility(View.VISIBLE);
		SharedPreferences mysp = getSharedPreferences("managment_search_history", Context.MODE_PRIVATE);
		String str_history = mysp.getString("myhistory", "");
		// split drops trailing empty strings: a stored "a,b," gives [a, b], while an empty store
		// gives [""], which the loop below treats as no history.
		final String history_arr[] = str_history.split(",");
		arrayAdapter = new MyArrayAdapter(history_arr, this);
		// With over 50 entries the adapter shows only the first 50, which are the oldest because
		// save appends. The click handler still indexes the full array, and positions 0 to 49 line
		// up with it.
		if (history_arr.length > 50) {
			String[] newArrays = new String[50];
			System.arraycopy(history_arr, 0, newArrays, 0, 50);
			arrayAdapter = new MyArrayAdapter(newArrays, this);
		}
		// The adapter is attached only if some entry is non-empty, so an empty history leaves the
		// list without an adapter.
		listview_history_search.setAdapter(null);
		for (int i = 0; i < history_arr.length; i++) {
			if (!history_arr[i].equals("")) {
				listview_history_search.setAdapter(arrayAdapter);
			}  
			//当不存在历史记录时，不显示清空历史记录和分割线
			if(history_arr.length>0&&!history_arr[i].equals("")){
				tv_clear_history.setVisibility(View.VISIBLE);
				view_clear_history.setVisibility(View.VISIBLE);
				tv_null.setVisibility(View.GONE);
			}else{
				tv_clear_history.setVisibility(View.GONE);
				view_clear_history.setVisibility(View.GONE);
			}
		}
		listview_history_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions index the history_arr captured when this listener was made, so
				// initHistory must rebuild the list after each change to the store.
				auto_search.setText(history_arr[position]);
				SearchCollectionsActivity.this.finish();
				Intent mIntent = new Intent();
				mIntent.putExtra("search", auto_search.getText().toString());
				mIntent.setClass(SearchCollectionsActivity.this, SearchResultActivity.class);
				startActivity(mIntent);
			}
		});
	}
	/**
	 * Appends the query plus a trailing comma unless the query is already stored as a whole entry.
	 * For example, with "cab," stored, "ab" is still added. A query containing commas comes back as
	 * several entries on reload.
	 */
	public void save() {
		String text = auto_search.getText().toString();
		SharedPreferences mysp = getSharedPreferences("managment_search_history",
				Context.MODE_PRIVATE);
		String oldText = mysp.getString("myhistory", "");
		StringBuilder builder = new StringBuilder(oldText);
		builder.append(text + ",");
		// Prefixing oldText with a comma lets the first entry match as well: with "ab,cd," stored,
		// the text "ab" finds ",ab," and nothing is written.
		if (!("," + oldText).contains("," + text + ",")) {
			SharedPreferences.Editor myeditor = mysp.edit();
			myeditor.putString("myhistory", builder.toString());
			// commit writes synchronously before returning.
			myeditor.commit();
		}
	}
	public void cleanHistory() {
		SharedPreferences sp = getSharedPreferences("managment_search_history", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// clear removes every key in this preferences file, not only myhistory.
		editor.clear();
		editor.commit();
		//当清空历史时，不显示清空历史记录和分割线
		tv_clear_history.setVisibility(View.GONE);
		view_clear_history.setVisibility(View.GONE);
		// Hides the list itself. initHistory makes it visible again.
		listview_history_search.setVisibility(View.GONE);
		Toast.makeText(this, "清除搜索历史成功", Toast.LENGTH_SHORT).show();
	}
	public void initProgressDialog() {
		// The dialog is built once and cannot be cancelled by a touch outside it. Later calls show
		// the same instance again.
		if (loadbar == null) {
			loadbar = new Dialog(this, R.style.load_dialog);
			loadbar.setCanceledOnTouchOutside(false);
			View v = getLayoutInflater().inflate(R.layout.anim_load, null);
			loadbar.setContentView(v);
			loadbar.show();
		} else {
			loadbar.show();
		}
	}
}
