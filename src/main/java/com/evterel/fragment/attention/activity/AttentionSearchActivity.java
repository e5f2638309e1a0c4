/*
 * Search screen that looks up either people or artwork sets by keyword, with two radio buttons
 * choosing the mode, and shows paged results in a list that supports pull-to-refresh and
 * load-more. A search can start from the cancel text, the keyboard search action, a radio click or
 * a history entry. Each of these runs page 1 through findPerson or findDraw; all but the history
 * entry first clear both result lists, save the keyword to a comma-separated history in
 * SharedPreferences and show a loading dialog. The find methods post the keyword and page number
 * with OkHttp and parse the JSON with Gson. Page 1 installs a new adapter, and later pages append
 * to the existing list, with separate page counters per mode driving the load-more check.
 */
package com.evterel.fragment.attention.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.google.gson.Gson;
import com.evterel.fragment.artcircle.activity.PersonActivity;
import com.evterel.fragment.artcircle.utils.CheckNetConnect;
import com.evterel.fragment.attention.adapter.AttentionSearchDrawAdapter;
import com.evterel.fragment.attention.adapter.AttentionSearchPersonAdapter;
import com.evterel.fragment.attention.adapter.MyArrayAdapter;
import com.evterel.fragment.attention.base.AttentionBaseActivity;
import com.evterel.fragment.attention.bean.AttentionSearchPersonBean;
import com.evterel.fragment.find.Entity.FindAllworksetEntity;
import com.evterel.fragment.me.worksset.activity.OtherWorkActivity;
import com.evterel.fragment.me.worksset.activity.WorkActivity;
import com.evterel.utils.URLTOServer;
import com.evterel.utils.refresh.LoadMoreListView;
import com.evterel.utils.refresh.RefreshAndLoadMoreView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

/**
 * Holds the state of both modes side by side; which mode is live is read from find.isChecked() and
 * draw.isChecked() at each event rather than kept in a field.
 */
public class AttentionSearchActivity extends AttentionBaseActivity{
	private ImageView iv_back,iv_del,iv_search;
	private AutoCompleteTextView auto_search;
	private LoadMoreListView listview_search;
	private RadioButton find,draw;
	/**
	 * pageCount and pageCountDraw hold the server's page totals for the person and set modes.
	 * currentPage and currentPageDraw are the last requested 1-based page, and each new search
	 * resets the counter for its mode to 1.
	 */
	private int pageCount,pageCountDraw,currentPage = 1,currentPageDraw=1,drawId;
	private AttentionSearchPersonAdapter adapter;
	private AttentionSearchDrawAdapter drawAdapter;
	private RefreshAndLoadMoreView ral_search;	
	/**
	 * Backing lists for the two adapters. After the first page arrives, the field points at the
	 * response's own list, which the new adapter also holds, so later clear() and addAll() calls
	 * act on exactly what the adapter shows.
	 */
	private ArrayList<AttentionSearchPersonBean.Data.Users> listPerson = new ArrayList<AttentionSearchPersonBean.Data.Users>();
	private ArrayList<FindAllworksetEntity.Data.SetInfo> listDraw = new ArrayList<FindAllworksetEntity.Data.SetInfo>();
	private static final String TAG = "AttentionSearchActivity";
	private SharedPreferences sharedata;
	/**
	 * share_userid is the stored user id from the "data" preferences, and set clicks compare
	 * owners against it. isAll is read from the launching intent each time findDraw runs.
	 */
	private String share_userid,userPhone,password,iUserId,isAll,changetype;
	private TextView tv_cancel,tv_clear_history,tv_null;
	private View view_clear_history;
	private ListView listview_history_search;
	/**
	 * Loading dialog, created once by initProgressDialog and reused across searches.
	 */
	private Dialog loadbar;
	private MyArrayAdapter arrayAdapter;
	/**
	 * Last parsed replies; each response overwrites them.
	 */
	private AttentionSearchPersonBean searchBean;
	private FindAllworksetEntity searchDrawBean;

	/**
	 * Reads the stored login values. getString returns null when a key is absent, so share_userid
	 * can be null; then the owner check on a set click is false and the other-user screen opens.
	 */
	@Override
	protected void initSetting() {
		sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
		share_userid = sharedata.getString("userId", null);
		userPhone = sharedata.getString("userPhone", null);
		password = sharedata.getString("password", null);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		// The no-title feature has to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_search);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		// The cancel text acts as the search button. With non-blank input, it runs the same steps
		// as the keyboard search action for whichever radio button is checked.
		tv_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (auto_search.getText().toString().trim().equals("")) {
					Toast.makeText(AttentionSearchActivity.this, "请输入要查询的文字！", Toast.LENGTH_SHORT)
							.show();
				}else if (find.isChecked()) {
					// Both lists are cleared and the adapters notified before the request, so old
					// rows vanish while the new page loads. Because the list fields share their
					// instance with the adapters, clearing empties what is on screen.
					listDraw.clear();
					listPerson.clear();
					notifyResults();
					// The input already passed the blank check, so this length test holds and the
					// raw, untrimmed text is saved.
					if (auto_search.getText().length()>0) {
						save();
					}
					tv_clear_history.setVisibility(View.GONE);
					view_clear_history.setVisibility(View.GONE);
					initProgressDialog();
					// Resetting to page 1 makes findPerson replace the list rather than append to
					// it.
					currentPage = 1;
					findPerson();
				}else if (draw.isChecked()) {
					listDraw.clear();
					listPerson.clear();
					notifyResults();
					if (auto_search.getText().length()>0) {
						save();
					}
					tv_clear_history.setVisibility(View.GONE);
					view_clear_history.setVisibility(View.GONE);
					initProgressDialog();
					currentPageDraw = 1;
					findDraw();
				}
			}
		});
		auto_search = (AutoCompleteTextView) findViewById(R.id.auto_search);
		ral_search = (RefreshAndLoadMoreView) findViewById(R.id.ral_search);
		listview_search = (LoadMoreListView) findViewById(R.id.listview_search);
		listview_history_search = (ListView) findViewById(R.id.listview_history_search);
				
		ral_search.setColorSchemeColors(Color.parseColor("#e60000"));
		// The refresh container and the list each keep a reference to the other.
		ral_search.setLoadMoreListView(listview_search);
		listview_search.setRefreshAndLoadMoreView(ral_search);
		tv_clear_history = (TextView) findViewById(R.id.tv_clear_history);
		view_clear_history = findViewById(R.id.view_clear_history);
		tv_clear_history.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cleanHistory();
			}
		});
		// Shows the saved history when the screen opens, before any search runs.
		initHistory();
		auto_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) { 
            	return actionId==EditorInfo.IME_ACTION_SEARCH;
            }  
        });
		auto_search.requestFocus();
		iv_del = (ImageView) findViewById(R.id.iv_del);
		// Clearing the input hides the results list and rebuilds the history view, returning the
		// screen to its start state.
		iv_del.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				auto_search.setText("");
				v.setVisibility(View.GONE);
				listview_search.setVisibility(View.GONE);
				initHistory();
			}
		});
		auto_search.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon is shown only while the field has text.
				if (s.length()==0) {
					iv_del.setVisibility(View.GONE);
				}else {
					iv_del.setVisibility(View.VISIBLE);
				}
			}
		});
		auto_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) { 
	        	//搜索键或回车键都触发搜索
	        	boolean isEnter = actionId==EditorInfo.IME_ACTION_SEARCH || actionId==EditorInfo.IME_ACTION_UNSPECIFIED;
	        	// Soft keyboards usually send the action with a null event. A hardware Enter sends
	        	// both down and up, so only ACTION_DOWN searches and one press triggers one
	        	// search.
	        	if (isEnter && (event == null || event.getAction() == KeyEvent.ACTION_DOWN)) {
					if (auto_search.getText().toString().trim().equals("")) {
						Toast.makeText(AttentionSearchActivity.this, "请输入要查询的文字！", Toast.LENGTH_SHORT)
								.show();
					}else if (find.isChecked()) {
						listDraw.clear();
						listPerson.clear();
						notifyResults();
						if (auto_search.getText().length()>0) {
							save();
						}
						tv_clear_history.setVisibility(View.GONE);
						view_clear_history.setVisibility(View.GONE);
						initProgressDialog();
						currentPage = 1;
						findPerson();
					}else if (draw.isChecked()) {
						listDraw.clear();
						listPerson.clear();
						notifyResults();
						if (auto_search.getText().length()>0) {
							save();
						}
						tv_clear_history.setVisibility(View.GONE);
						view_clear_history.setVisibility(View.GONE);
						initProgressDialog();
						currentPageDraw = 1;
						findDraw();
					}
				}
	            // Returning true for search or unspecified actions consumes them, so the
	            // keyboard's default handling does not also run.
	            return isEnter;  
	        }  
        });
		find =(RadioButton) findViewById(R.id.rb_one);
		find.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (auto_search.getText().toString().trim().equals("")) {
					Toast.makeText(AttentionSearchActivity.this, "请输入要查询的文字！", Toast.LENGTH_SHORT)
							.show();
				}else {
					// Switching mode with text present re-runs the search in the new mode.
					// setHaveMoreData(true) re-arms load-more, which the other mode may have
					// turned off on its last page.
					listview_search.setHaveMoreData(true);
					listDraw.clear();
					listPerson.clear();
					notifyResults();
					if (auto_search.getText().length()>0) {
						save();
					}
					tv_clear_history.setVisibility(View.GONE);
					view_clear_history.setVisibility(View.GONE);
					initProgressDialog();
					currentPage = 1;
					findPerson();
				}
			}
		});
		draw =(RadioButton) findViewById(R.id.rb_two);
		draw.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (auto_search.getText().toString().trim().equals("")) {
					Toast.makeText(AttentionSearchActivity.this, "请输入要查询的文字！", Toast.LENGTH_SHORT)
							.show();
				}else {
					listview_search.setHaveMoreData(true);
					listDraw.clear();
					listPerson.clear();
					notifyResults();
					if (auto_search.getText().length()>0) {
						save();
					}
					tv_clear_history.setVisibility(View.GONE);
					view_clear_history.setVisibility(View.GONE);
					initProgressDialog();
					currentPageDraw = 1;
					findDraw();
				}
			}
		});
		iv_search = (ImageView) findViewById(R.id.iv_search);

		listview_search.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The radio state is read at click time, so position indexes listPerson or
				// listDraw to match the mode whose adapter is shown.
				if (find.isChecked()) {
					iUserId=listPerson.get(position).userId;
					Intent showUserInfo = new Intent();
					showUserInfo.putExtra("id", iUserId);
					showUserInfo.setClass(AttentionSearchActivity.this,
							PersonActivity.class);
					startActivity(showUserInfo);
				}else if (draw.isChecked()) {
					Intent showInfo;
					// A set owned by the stored user opens WorkActivity with the id as a String.
					// Any other owner opens OtherWorkActivity with the id parsed to int, so a
					// non-numeric setId throws NumberFormatException there.
					if (listDraw.get(position).userId.equals(share_userid)) {
						showInfo = new Intent(AttentionSearchActivity.this,
								WorkActivity.class);
						showInfo.putExtra("worksId", listDraw.get(position).setId);
					} else {
						showInfo = new Intent(AttentionSearchActivity.this,
								OtherWorkActivity.class);
						showInfo.putExtra("worksId",Integer.parseInt(listDraw.get(position).setId));
					}
					showInfo.putExtra("worksName",
							listDraw.get(position).setName);
					startActivity(showInfo);
				}	
			}
		});
		tv_null = (TextView) findViewById(R.id.tv_null);
		ral_search.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// The refresh waits 1000 ms, then reloads page 1 of the current mode. Without a
				// network it toasts and stops the spinner itself, because no request callback
				// will.
				ral_search.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if (find.isChecked()) {
							currentPage=1;
							if (CheckNetConnect.isNetworkAvailable(AttentionSearchActivity.this)) {
								listview_search.setHaveMoreData(true);
								findPerson();
							} else {
								Toast.makeText(AttentionSearchActivity.this, "请检查网络！",
										Toast.LENGTH_SHORT).show();		
								ral_search.setRefreshing(false);
							}
						}else if (draw.isChecked()) {
							currentPageDraw = 1;
							if (CheckNetConnect.isNetworkAvailable(AttentionSearchActivity.this)) {
								listview_search.setHaveMoreData(true);
								findDraw();
							} else {
								Toast.makeText(AttentionSearchActivity.this, "请检查网络！",
										Toast.LENGTH_SHORT).show();		
								ral_search.setRefreshing(false);
							}
						}
					}
				}, 1000);
			}
		});
		listview_search.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				if (find.isChecked()) {
					if (adapter != null) {
						if (listview_search.getAdapter() != null) {
							// A fetch happens only when the last adapter row is visible and its
							// bottom edge lies inside the list, meaning the user has scrolled to
							// the very end.
							if (listview_search.getLastVisiblePosition() == (listview_search.getAdapter().getCount() - 1)) {
								if (listview_search.getChildAt(listview_search.getChildCount() - 1).getBottom() <= listview_search.getHeight()) {
									// Example: with pageCount 3 and currentPage 2, page 3 is
									// fetched after 1000 ms; at currentPage 3 the else branch
									// marks no more data. The increment sits inside the delayed
									// task and is undone when offline, so the counter only moves
									// for a request actually sent.
									if (currentPage < pageCount) {
										ral_search.postDelayed(new Runnable() {
											@Override
											public void run() {
												currentPage++;
												if (CheckNetConnect.isNetworkAvailable(AttentionSearchActivity.this)) {
													findPerson();
												} else {
													currentPage--;
													Toast.makeText(AttentionSearchActivity.this, "请检查网络！",
															Toast.LENGTH_SHORT).show();		
													ral_search.setRefreshing(false);
													listview_search.onLoadComplete();
												}
											}

										}, 1000);
									} else {
										listview_search.setHaveMoreData(false);
										ral_search.setRefreshing(false);
										listview_search.onLoadComplete();
									}
								}
							}
						}

					}
				}else if (draw.isChecked()) {
					if (drawAdapter != null) {
						if (listview_search.getAdapter() != null) {
							if (listview_search.getLastVisiblePosition() == (listview_search.getAdapter().getCount() - 1)) {
								if (listview_search.getChildAt(listview_search.getChildCount() - 1).getBottom() <= listview_search.getHeight()) {
									// Same rule as the person mode, using the set counters; for
									// example, pageCountDraw 1 goes straight to the no-more-data
									// branch.
									if (currentPageDraw < pageCountDraw) {
										ral_search.postDelayed(new Runnable() {
											@Override
											public void run() {
												currentPageDraw++;
												if (CheckNetConnect.isNetworkAvailable(AttentionSearchActivity.this)) {
													findDraw();
												} else {
													currentPageDraw--;
													Toast.makeText(AttentionSearchActivity.this, "请检查网络！",
															Toast.LENGTH_SHORT).show();		
													ral_search.setRefreshing(false);
													listview_search.onLoadComplete();
												}
											}

										}, 1000);
									} else {
										listview_search.setHaveMoreData(false);
										ral_search.setRefreshing(false);
										listview_search.onLoadComplete();
									}
								}
							}
						}

					}
				}			
			}
		});
	}
	
	/**
	 * Rebuilds the history list from the comma-joined string under "history". String.split drops
	 * trailing empty tokens, so "a,b," gives two entries, while an empty store gives a single
	 * empty string.
	 */
	public void initHistory() {
		tv_null = (TextView) findViewById(R.id.tv_null);
		listview_history_search.setVisibility(View.VISIBLE);
		//要输入的是context.MODE
		SharedPreferences sp = getSharedPreferences("search_history", Context.MODE_PRIVATE);
		final String[] history_arr =sp.getString("history", "").split(",");
		arrayAdapter = new MyArrayAdapter(history_arr,this);
		// save() appends new keywords at the end, so this cap keeps the 50 oldest ones.
		if (history_arr.length > 50) {//最多显示50条
			String[] newArrays = new String[50];
			System.arraycopy(history_arr, 0, newArrays, 0, 50);
			arrayAdapter = new MyArrayAdapter(newArrays,this);
		}
		listview_history_search.setAdapter(null);
		// The adapter is attached if any entry is non-empty. The clear-history controls end up
		// following the last entry checked, which for a non-empty store is a real keyword because
		// trailing empties are gone.
		for (int i = 0; i < history_arr.length; i++) {
			if (!history_arr[i].equals("")) {
				listview_history_search.setAdapter(arrayAdapter);
			}
			if (history_arr.length>0&&!history_arr[i].equals("")) {
				tv_clear_history.setVisibility(View.VISIBLE);
				view_clear_history.setVisibility(View.VISIBLE);
				tv_null.setVisibility(View.GONE);
			}else{
				tv_clear_history.setVisibility(View.GONE);
				view_clear_history.setVisibility(View.GONE);
			}
		}
		listview_history_search.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Picking an entry fills the input and searches page 1 of the current mode. Unlike
				// the other triggers, it neither clears the lists nor saves again; page 1 replaces
				// the list anyway.
				auto_search.setText(history_arr[position]);
				tv_clear_history.setVisibility(View.GONE);
				view_clear_history.setVisibility(View.GONE);
				if (find.isChecked()) {
					initProgressDialog();
					currentPage = 1;
					findPerson();
				}else if (draw.isChecked()) {
					initProgressDialog();
					currentPageDraw = 1;
					findDraw();
				}
				
			}
		});
	}

	/**
	 * Appends the raw input plus a comma to the stored history, but writes only when the keyword
	 * is new. Prefixing the old string with a comma lets each entry match as ",text,". With
	 * "a,b,", saving "b" tests ",a,b," for ",b," and skips, while saving "c" stores "a,b,c,".
	 */
	public void save() {
		String text = auto_search.getText().toString();
		//要输入的是context.MODE
		SharedPreferences mysp= getSharedPreferences("search_history", Context.MODE_PRIVATE);
		//取出字符串  原始数据
		String old_text=mysp.getString("history", "");
		//StringBuilder  ：　用来操作字符串
		StringBuilder builder = new StringBuilder(old_text);
		//将内容添加进去  每次添加之后 手动添加一个  “，”
		builder.append(text+",");  
		//判断  必须 是 不包含 内容 才 添加
		if (!(","+old_text).contains(","+text+",")) {
			SharedPreferences.Editor myeditor = mysp.edit();
			myeditor.putString("history", builder.toString());
			myeditor.commit();
		}
	}
	/**
	 * Removes every key in the search_history preferences and commits synchronously. The list is
	 * hidden rather than emptied, and initHistory makes it visible again.
	 */
	public void cleanHistory() {
		//清除所有数据   也就是 清空
		SharedPreferences sp = getSharedPreferences("search_history", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.clear();
		editor.commit();
		tv_clear_history.setVisibility(View.GONE);
		view_clear_history.setVisibility(View.GONE);
		listview_history_search.setVisibility(View.GONE);
		Toast.makeText(this, "清除搜索历史成功", Toast.LENGTH_SHORT).show();
	}
	
	//查找人物
	public void findPerson() {
		String str = auto_search.getText().toString().trim();
		if(str == null)
		{
			Toast.makeText(this, "请输入要查询的文字！", Toast.LENGTH_SHORT).show();
		}
		// Posts key, page and a fixed page length of 10 to the person search endpoint.
		OkHttpUtils
        .post()
        .url(URLTOServer.findPerson)
        .addParams("key", str)
        .addParams("page", String.valueOf(currentPage))
        .addParams("pageLength", "10")
        .build()
        .execute(new StringCallback() {
                     // On a network failure, the refresh and load-more indicators stop and the
                     // dialog closes.
                     @Override
                     public void onError(Call call, Exception e) {
                         Log.d(TAG, "onError: " + e.getMessage());
                        ral_search.setRefreshing(false);
	          			listview_search.onLoadComplete();
                 		Toast.makeText(AttentionSearchActivity.this, "网络异常！",
							Toast.LENGTH_SHORT).show();
                 		if (loadbar != null) loadbar.dismiss();
                     }

                     @Override
                     public void onResponse(String response) {
                         Log.d(TAG, "response: " + response);
                         // The indicators stop before parsing, so they end even if parsing throws.
                         ral_search.setRefreshing(false);
						 listview_search.onLoadComplete();
						 if (response == null) {
							 Toast.makeText(AttentionSearchActivity.this, "服务器返回为空！",
									 Toast.LENGTH_SHORT).show();
						 }else {
							 Log.d(TAG, "processData: " + response);
							 Gson gson = new Gson();
							 try {
								 searchBean = gson.fromJson(response, AttentionSearchPersonBean.class);
								 if (searchBean.data != null) {
									 // A data.count of 0 means no match, and the empty message
									 // replaces both lists.
									 if (searchBean.data.count == 0) {
										 tv_null.setText("抱歉，没有找到符合条件的人物！");
										 tv_null.setVisibility(View.VISIBLE);
										 listview_history_search.setVisibility(View.GONE);
										 listview_search.setVisibility(View.GONE);
									 }else{
										 tv_null.setVisibility(View.GONE);
										 listview_search.setVisibility(View.VISIBLE);
										 try {
											 String state = searchBean.state;
											 if (state.equals("success")) {
												 // A reported pageCount of 0 is treated as one page.
												 pageCount = searchBean.data.pageCount;
												 if (pageCount == 0) {
													 pageCount = 1;
												 }
												 if (currentPage <= pageCount || pageCount == 0) {
													 // Page 1 replaces listPerson with the response list
													 // and builds a new adapter over it. Later pages
													 // append to that same list and notify the existing
													 // adapter, so the adapter and listPerson must stay
													 // the same instance.
													 if (currentPage == 1) {
														 listPerson = (ArrayList<AttentionSearchPersonBean.Data.Users>) searchBean.data.users;
														 // With only one page, load-more is turned off
														 // straight away.
														 if (pageCount == 1) {
															 listview_search.setHaveMoreData(false);
															 ral_search.setRefreshing(false);
															 listview_search.onLoadComplete();
														 }
														 if (listPerson != null) {
															 if (listPerson.size() > 0) {
																 adapter = new AttentionSearchPersonAdapter(
																		 listPerson, AttentionSearchActivity.this);
																 if (adapter != null) {
																	 listview_history_search.setVisibility(View.GONE);
																	 listview_search.setAdapter(adapter);
																 }

															 } else {
																 listview_search.setAdapter(null);
																 listview_search.getTipContext().setText("暂无更多数据");
															 }
														 } else {
															 listview_search.setAdapter(null);
															 listview_search.getTipContext().setText("暂无更多数据");
														 }
													 } else {
														 // On later pages, an empty page only toasts that all
														 // data is loaded. Otherwise rows are appended to the
														 // shared list and the existing adapter redraws.
														 ArrayList<AttentionSearchPersonBean.Data.Users> morelist = (ArrayList<AttentionSearchPersonBean.Data.Users>) searchBean.data.users;

														 if (listPerson != null && morelist != null) {
															 if (morelist.size() == 0) {
																 Toast.makeText(
																		 AttentionSearchActivity.this,
																		 "数据已全部加载", Toast.LENGTH_SHORT)
																		 .show();

															 } else {
																 listPerson.addAll(morelist);
																 adapter.notifyDataSetChanged();
															 }
														 }

													 }
												 }
											 } else if (state.equals("error")) {
												 String message = searchBean.message;
												 ral_search.setRefreshing(false);
												 listview_search.onLoadComplete();
												 Toast.makeText(AttentionSearchActivity.this,
														 message,
														 Toast.LENGTH_SHORT).show();
											 }
										 } catch (Exception e) {
											 e.printStackTrace();
											 ral_search.setRefreshing(false);
											 listview_search.onLoadComplete();
											 Toast.makeText(AttentionSearchActivity.this, "服务不可用！",
													 Toast.LENGTH_SHORT).show();
										 }
									 }
								 }else {
									 ral_search.setRefreshing(false);
									 listview_search.onLoadComplete();
									 Toast.makeText(AttentionSearchActivity.this, "服务器异常！",
											 Toast.LENGTH_SHORT).show();
								 }
							 }catch (Exception e) {
								 e.printStackTrace();
								 ral_search.setRefreshing(false);
								 listview_search.onLoadComplete();
								 Toast.makeText(AttentionSearchActivity.this, "服务不可用！",
										 Toast.LENGTH_SHORT).show();
							 }
							 // Runs after any parse outcome of a non-null response, closing the
							 // dialog and stopping the indicators once more.
							 if (loadbar != null) loadbar.dismiss();
							 ral_search.setRefreshing(false);
							 listview_search.onLoadComplete();
						 }
                     }
                 });
	}
	public void findDraw() {
		// The set search runs only when the launching intent carries an "isAll" extra. Without it,
		// the else branch shows a service-unavailable toast and ends loading, and no request is
		// sent.
		isAll = getIntent().getStringExtra("isAll");
		String str = auto_search.getText().toString().trim();
		if(str == null)
		{
			Toast.makeText(this, "请输入要查询的文字！", Toast.LENGTH_SHORT).show();
		}
		if(isAll!=null){
			// Posts search, page and pageSize 10 to the all-sets endpoint.
			OkHttpUtils
			.post()
			.url(URLTOServer.RequestallSets)
			.addParams("search", str)
			.addParams("page", String.valueOf(currentPageDraw))
			.addParams("pageSize", "10")
			.build()
			.execute(new StringCallback() {
				@Override
				public void onError(Call call, Exception e) {
					Log.d(TAG, "onError: " + e.getMessage());
					ral_search.setRefreshing(false);
	          			listview_search.onLoadComplete();
					Toast.makeText(AttentionSearchActivity.this, "网络异常！",
							Toast.LENGTH_SHORT).show();
					if (loadbar != null) loadbar.dismiss();
				}

				@Override
				public void onResponse(String response) {
					Log.d(TAG, "response: " + response);
					ral_search.setRefreshing(false);
					listview_search.onLoadComplete();
					if (response == null) {
						Toast.makeText(AttentionSearchActivity.this, "服务器返回为空！",
								Toast.LENGTH_SHORT).show();
					}else {
						Log.d(TAG, "processData: " + response);
						Gson gson = new Gson();
						try {
							searchDrawBean = gson.fromJson(response, FindAllworksetEntity.class);
							if (searchDrawBean.data != null) {
								// Unlike the person search, emptiness is judged by the setInfos
								// list itself, and either null or size 0 shows the no-works
								// message.
								if (searchDrawBean.data.setInfos != null) {
									if (searchDrawBean.data.setInfos.size() == 0) {
										tv_null.setText("抱歉，没有找到符合条件的作品！");
										tv_null.setVisibility(View.VISIBLE);
										listview_history_search.setVisibility(View.GONE); 
										listview_search.setVisibility(View.GONE);
									}else{
										tv_null.setVisibility(View.GONE);
										listview_search.setVisibility(View.VISIBLE);
										try {
											String state = searchDrawBean.state;
											if (state.equals("success")) {
												// Same page rule as the person search: a total of 0
												// counts as one page, so a single short result turns
												// load-more off below.
												pageCountDraw = searchDrawBean.data.pageCount;
												if (pageCountDraw == 0) {
													pageCountDraw = 1;
												}
												if (currentPageDraw <= pageCountDraw || pageCountDraw == 0) {
													if (currentPageDraw == 1) {
														// Page 1 takes the response list as listDraw and
														// wraps it in a new adapter. Later pages append to
														// it and notify drawAdapter, relying on the same
														// shared instance.
														listDraw = searchDrawBean.data.setInfos;
														if (pageCountDraw == 1) {
															listview_search.setHaveMoreData(false);
															ral_search.setRefreshing(false);
															listview_search.onLoadComplete();
														}
														if (listDraw != null) {
															if (listDraw.size() > 0) {
																drawAdapter = new AttentionSearchDrawAdapter(listDraw,
																		AttentionSearchActivity.this);
																if (drawAdapter != null) {
																	listview_history_search.setVisibility(View.GONE);
																	listview_search.setAdapter(drawAdapter);
																}

														} else {
															listview_search.setAdapter(null);
															listview_search.getTipContext().setText("暂无更多数据");
														}
													} else {
														listview_search.setAdapter(null);
														listview_search.getTipContext().setText("暂无更多数据");
													}
												} else {
														// An empty later page only toasts; a non-empty one
														// is added to the list the adapter already holds.
														ArrayList<FindAllworksetEntity.Data.SetInfo> morelist = searchDrawBean.data.setInfos;
														if (listDraw != null && morelist != null) {
															if (morelist.size() == 0) {
																Toast.makeText(
																		AttentionSearchActivity.this,
																		"数据已全部加载", Toast.LENGTH_SHORT)
																		.show();

															} else {
																listDraw.addAll(morelist);
																drawAdapter.notifyDataSetChanged();
															}
														}

													}
												}
											} else if (state.equals("error")) {
												String message = searchDrawBean.message;
												ral_search.setRefreshing(false);
												listview_search.onLoadComplete();
												Toast.makeText(AttentionSearchActivity.this,
														message,
														Toast.LENGTH_SHORT).show();
											}
										} catch (Exception e) {
											e.printStackTrace();
											ral_search.setRefreshing(false);
											listview_search.onLoadComplete();
											Toast.makeText(AttentionSearchActivity.this, "服务不可用！",
													Toast.LENGTH_SHORT).show();
										}
									}
								}else {
									tv_null.setText("抱歉，没有找到符合条件的作品！");
									tv_null.setVisibility(View.VISIBLE);
									listview_history_search.setVisibility(View.GONE); 
									listview_search.setVisibility(View.GONE);
								}
							}else {
								ral_search.setRefreshing(false);
								listview_search.onLoadComplete();
								Toast.makeText(AttentionSearchActivity.this, "服务器异常！",
										Toast.LENGTH_SHORT).show();
							}
						}catch (Exception e) {
							e.printStackTrace();
							ral_search.setRefreshing(false);
							listview_search.onLoadComplete();
							Toast.makeText(AttentionSearchActivity.this, "服务不可用！",
									Toast.LENGTH_SHORT).show();
						}
						// Closes the dialog after any parse outcome of a non-null response.
						if (loadbar != null) loadbar.dismiss();
					}
				}
			});
		} else {
			ral_search.setRefreshing(false);
			listview_search.onLoadComplete();
			Toast.makeText(AttentionSearchActivity.this, "服务不可用！",
					Toast.LENGTH_SHORT).show();
			if (loadbar != null) loadbar.dismiss();
		}
		
	}
	//初始化加载框
	public void initProgressDialog() {
		// The dialog is built on first use and reused. Touches outside it do not close it.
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

	/**
	 * 结果列表清空后告知已有的适配器，新结果到来前不再显示（也点不到）旧的行
	 */
	private void notifyResults() {
		// Either adapter may still be null when its mode has not yet shown a first page.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		if (drawAdapter != null) {
			drawAdapter.notifyDataSetChanged();
		}
	}
}
