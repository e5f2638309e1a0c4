/*
 * Lets the user pick background music for an album and returns to ShowMBActivity.
 * getDataFromServer loads the full music list, files each item into a category list by musicClass,
 * and shows it through ListAdapter; the tab TextViews only swap which list the adapter wraps. The
 * current choice is shared through ChoosePic.choosemusic at index 0, while Playpath and the Player
 * (bound to the SeekBar) handle preview playback. Pressing tv_use either returns at once or first
 * sends the new id with UploadMusic, logging in again on noLogin and retrying. Every exit path
 * removes and destroys ShowMBActivity's static WebView, finishes the registered ShowMBActivity and
 * starts a fresh one with albumId and number.
 */
package com.evterel.fragment.me.myhuace.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.google.gson.Gson;
import com.evterel.activity.BaseActivity;
import com.evterel.fragment.me.myalbums.utils.TyjActivityManager;
import com.evterel.fragment.me.myhuace.Player;
import com.evterel.fragment.me.myhuace.dragview.ChoosePic;
import com.evterel.fragment.me.myhuace.entity.MyMusicEntity;
import com.evterel.utils.InsertStartAndEndUtils;
import com.evterel.utils.NoDoubleClickListener;
import com.evterel.utils.StaticData;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectMusicActivity extends BaseActivity {

	/**
	 * Music id passed in by the intent. tv_use compares it with index 0 of ChoosePic.choosemusic
	 * to decide whether anything changed.
	 */
	private String musicId;
	private String userPhone;
	private String password;
	private String albumId;
	private int currentPage = 1;
	private String serverError = "服务器异常";
	private String serverOver = "网络异常";
	/**
	 * On a successful load this is replaced by the server's list. The category lists below hold
	 * the same Data objects, so an isSelected flag set through any list shows in all of them.
	 */
	private ArrayList<MyMusicEntity.Data> allMusicList = new ArrayList<MyMusicEntity.Data>();
	private ArrayList<MyMusicEntity.Data> dianyaList = new ArrayList<MyMusicEntity.Data>();
	private ArrayList<MyMusicEntity.Data> gudianList = new ArrayList<MyMusicEntity.Data>();
	private ArrayList<MyMusicEntity.Data> liuxingList = new ArrayList<MyMusicEntity.Data>();
	private ArrayList<MyMusicEntity.Data> anjingList = new ArrayList<MyMusicEntity.Data>();
	private ArrayList<MyMusicEntity.Data> huankuaiList = new ArrayList<MyMusicEntity.Data>();
	/**
	 * Both maps are keyed by musicId and filled in server order. If an id repeats, the later
	 * entry's value wins.
	 */
	private Map<String,String> allmusicpath = new LinkedHashMap<String,String>();//音乐地址
	private Map<String,String> allmusicname = new LinkedHashMap<String,String>();//音乐名字
	private ImageView iv_back;
	private TextView tv_all;
	private TextView tv_dianya;
	private TextView tv_gudian;
	private TextView tv_liuxing;
	private TextView tv_anjing;
	private TextView tv_huankuai;
	private ListView lv_listview; 
	private SeekBar music_progress;
	/**
	 * Public static, so each initview call points these at the newest activity's views.
	 */
	public static TextView tv_musicname;
	public static ImageView iv_play;
	private TextView tv_use;
	private Player player;
	/**
	 * URL that the first press of iv_play loads. It is set from the incoming musicId's entry on
	 * load, or from a tapped row.
	 */
	public String Playpath;
	/**
	 * 1 means nothing has been loaded into player yet, so the play button calls playUrl. 2 means a
	 * track is loaded, so play() resumes it. A row tap sets 2 after starting its own URL.
	 */
	public int playtime = 1;
	public String number;
	
	
	@Override
	protected void initVariables() {
		// Registers this activity under a string key. ShowMBActivity is found and finished through
		// the same registry.
		TyjActivityManager.addActivity(this, "SelectMusicActivity");
		// A missing key leaves the credential null, and that null is sent as-is by reLogin and
		// reLoginMusic.
		SharedPreferences sharedata = this.getSharedPreferences("data", Context.MODE_PRIVATE);
		userPhone = sharedata.getString("userPhone", null);
		password = sharedata.getString("password", null);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		initview();
	}

	@Override
	protected void loadData() {
		getDataFromServer();
		
	}
	/**
	 * Also run by the retry button on the exception page. The lists and maps are cleared because
	 * onResponse appends to them, so a reload without clearing would duplicate every item.
	 */
	private void initview(){
		setContentView(R.layout.act_me_select_music);
		//获取相册id
		Intent intent = getIntent();
		albumId = intent.getStringExtra("albumId");
		musicId = intent.getStringExtra("musicId");
		number = intent.getStringExtra("number");
		if(allMusicList!=null){
			allMusicList.clear();
		}
		if(dianyaList!=null){
			dianyaList.clear();
		}
		if(gudianList!=null){
			gudianList.clear();
		}
		if(liuxingList!=null){
			liuxingList.clear();
		}
		if(anjingList!=null){
			anjingList.clear();
		}
		if(huankuaiList!=null){
			huankuaiList.clear();
		}
		if(allmusicpath!=null){
			allmusicpath.clear();
		}
		if(allmusicname!=null){
			allmusicname.clear();
		}
		// Resets the shared choice so index 0 starts equal to musicId. If the intent had no
		// musicId, index 0 holds null.
		if(ChoosePic.choosemusic!=null){
			ChoosePic.choosemusic.clear();
		}
		ChoosePic.choosemusic.add(musicId);
		// Forces the next play press to load Playpath with playUrl instead of resuming.
		playtime = 1;
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(player!=null){
					player.stop();
				}
				// The WebView is detached from its parent before removeAllViews and destroy run,
				// the same order used on every exit path.
				ShowMBActivity.total.removeView(ShowMBActivity.showWebView);
				ShowMBActivity.showWebView.removeAllViews();
				ShowMBActivity.showWebView.destroy();
				if(TyjActivityManager.activitys.containsKey("ShowMBActivity")){
					TyjActivityManager.getActivity("ShowMBActivity").finish();
				}
				Intent intent = new Intent(SelectMusicActivity.this,ShowMBActivity.class);
				intent.putExtra("albumId", albumId);
				intent.putExtra("number", number);
				startActivity(intent);
				finish();
				overridePendingTransition(0, 0);
			}
		});
		tv_all = (TextView) findViewById(R.id.tv_all);
		tv_dianya = (TextView) findViewById(R.id.tv_dianya);
		tv_gudian = (TextView) findViewById(R.id.tv_gudian);
		tv_liuxing = (TextView) findViewById(R.id.tv_liuxing);
		tv_anjing = (TextView) findViewById(R.id.tv_anjing);
		tv_huankuai = (TextView) findViewById(R.id.tv_huankuai);
		tv_huankuai.setSelected(false);
		tv_anjing.setSelected(false);
		tv_liuxing.setSelected(false);
		tv_gudian.setSelected(false);
		tv_dianya.setSelected(false);
		// All starts highlighted, matching the adapter that getDataFromServer installs on success.
		tv_all.setSelected(true);
		tv_all.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tv_huankuai.setSelected(false);
				tv_anjing.setSelected(false);
				tv_liuxing.setSelected(false);
				tv_gudian.setSelected(false);
				tv_dianya.setSelected(false);
				tv_all.setSelected(true);
				// Each tab press builds a new adapter around the list reference, not a copy. Items
				// a later load appends still show once the tab is pressed again.
				ListAdapter adapter = new ListAdapter(SelectMusicActivity.this, allMusicList);
				lv_listview.setAdapter(adapter);
			}
		});
		tv_dianya.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tv_huankuai.setSelected(false);
				tv_anjing.setSelected(false);
				tv_liuxing.setSelected(false);
				tv_gudian.setSelected(false);
				tv_dianya.setSelected(true);
				tv_all.setSelected(false);
				ListAdapter adapter = new ListAdapter(SelectMusicActivity.this, dianyaList);
				lv_listview.setAdapter(adapter);
			}
		});
		tv_gudian.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tv_huankuai.setSelected(false);
				tv_anjing.setSelected(false);
				tv_liuxing.setSelected(false);
				tv_gudian.setSelected(true);
				tv_dianya.setSelected(false);
				tv_all.setSelected(false);
				ListAdapter adapter = new ListAdapter(SelectMusicActivity.this, gudianList);
				lv_listview.setAdapter(adapter);
			}
		});
		tv_liuxing.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tv_huankuai.setSelected(false);
				tv_anjing.setSelected(false);
				tv_liuxing.setSelected(true);
				tv_gudian.setSelected(false);
				tv_dianya.setSelected(false);
				tv_all.setSelected(false);
				ListAdapter adapter = new ListAdapter(SelectMusicActivity.this, liuxingList);
				lv_listview.setAdapter(adapter);
			}
		});
		tv_anjing.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tv_huankuai.setSelected(false);
				tv_anjing.setSelected(true);
				tv_liuxing.setSelected(false);
				tv_gudian.setSelected(false);
				tv_dianya.setSelected(false);
				tv_all.setSelected(false);
				ListAdapter adapter = new ListAdapter(SelectMusicActivity.this, anjingList);
				lv_listview.setAdapter(adapter);
			}
		});
		tv_huankuai.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tv_huankuai.setSelected(true);
				tv_anjing.setSelected(false);
				tv_liuxing.setSelected(false);
				tv_gudian.setSelected(false);
				tv_dianya.setSelected(false);
				tv_all.setSelected(false);
				ListAdapter adapter = new ListAdapter(SelectMusicActivity.this, huankuaiList);
				lv_listview.setAdapter(adapter);
			}
		});
			// Assigned after the tab listeners exist; those listeners only read it when clicked.
			lv_listview = (ListView) findViewById(R.id.lv_listview);
		music_progress = (SeekBar) findViewById(R.id.music_progress);
		// Row taps replace this instance with a new Player bound to the same SeekBar.
		player = new Player(music_progress);
		music_progress.setOnSeekBarChangeListener(new SeekBarChangeEvent());  
		tv_musicname = (TextView) findViewById(R.id.tv_musicname);
		iv_play = (ImageView) findViewById(R.id.iv_play);
		// The selected state picks what the next press does: selected pauses and clears it,
		// unselected starts and sets it. Because the page starts unselected, the first press takes
		// the start branch.
		iv_play.setSelected(false);//默认页面进来不是播放状态
		iv_play.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) { 
				// With no network, nothing is torn down and only a toast appears.
				if(InsertStartAndEndUtils.isNetworkAvailable(SelectMusicActivity.this)){
					ShowMBActivity.total.removeView(ShowMBActivity.showWebView);
					ShowMBActivity.showWebView.removeAllViews();
					ShowMBActivity.showWebView.destroy();
					if(TyjActivityManager.activitys.containsKey("ShowMBActivity")){
						TyjActivityManager.getActivity("ShowMBActivity").finish();
					}
					if(iv_play.isSelected()){
						if(player!=null){
							iv_play.setSelected(false);
							player.pause();
						}
					}else{
						if(player!=null){
							//播放已暂停的音乐
							if(playtime==1){
								// Trace with Playpath set: first press turns playtime from 1 to 2
								// and loads the URL, second press pauses, third press takes the
								// else branch and resumes with play().
								playtime=2;
								iv_play.setSelected(true);
								if(Playpath!=null){
									player.playUrl(Playpath);
								}
							}else{
								iv_play.setSelected(true);
								player.play();
							}
						}
					}
				}else{
					Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
				}
			}
		});	
		tv_use = (TextView) findViewById(R.id.tv_use);
		tv_use.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(InsertStartAndEndUtils.isNetworkAvailable(SelectMusicActivity.this)){
					if(player!=null){
						player.stop();
						// Index 0 of ChoosePic.choosemusic is the current choice. If it still
						// equals the incoming musicId, nothing changed, so ShowMBActivity is
						// reopened without a server call. Otherwise the new id is uploaded first.
						// When there is neither an incoming musicId nor a choice, this press only
						// stops playback.
						if(ChoosePic.choosemusic.size()>0){
							if(musicId!=null || ChoosePic.choosemusic.get(0)!=null){
								if(musicId!=null && musicId.equals(ChoosePic.choosemusic.get(0))){
									ShowMBActivity.total.removeView(ShowMBActivity.showWebView);
									ShowMBActivity.showWebView.removeAllViews();
									ShowMBActivity.showWebView.destroy();
									if(TyjActivityManager.activitys.containsKey("ShowMBActivity")){
										TyjActivityManager.getActivity("ShowMBActivity").finish();
									}
									Intent intent = new Intent(SelectMusicActivity.this,ShowMBActivity.class);
									intent.putExtra("albumId", albumId);
									intent.putExtra("number", number);
									startActivity(intent);
									finish();
									overridePendingTransition(0, 0);
								}else{
									// Navigation for this branch happens in UploadMusic's success
									// callback, not here.
									UploadMusic(ChoosePic.choosemusic.get(0));
								}
							}
						}else{
							// The choice list is empty, so there is nothing to send and
							// ShowMBActivity is reopened directly.
							ShowMBActivity.total.removeView(ShowMBActivity.showWebView);
							ShowMBActivity.showWebView.removeAllViews();
							ShowMBActivity.showWebView.destroy();
							if(TyjActivityManager.activitys.containsKey("ShowMBActivity")){
								TyjActivityManager.getActivity("ShowMBActivity").finish();
							}
							Intent intent = new Intent(SelectMusicActivity.this,ShowMBActivity.class);
							intent.putExtra("albumId", albumId);
							intent.putExtra("number", number);
							startActivity(intent);
							finish();
							overridePendingTransition(0, 0);
						}
					}
				}else{
					Toast.makeText(SelectMusicActivity.this, "网络存在异常", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Posts with no parameters and expects JSON with a "state" field. "success" fills the lists,
	 * "error" shows the exception page, and "noLogin" triggers reLogin.
	 */
	private void getDataFromServer() {
		OkHttpUtils
		.post()
		.url(URLTOServer.getAllMusic)
		.build()
		.execute(new StringCallback() {
			
			@Override
			public void onError(Call call, Exception e) {
				// Swaps the whole layout for the exception page. click() must run after
				// setContentView, because it looks up views from that page.
				setContentView(StaticData.exceptionPage);
				click();
				Toast.makeText(SelectMusicActivity.this, serverOver, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response) {
				if (response != null) {
					try {
						JSONObject json=new JSONObject(response);
						String result = json.getString("state");
						if ("success".equals(result)) {
							Gson gson = new Gson();
							// The same response text is parsed a second time by Gson into
							// MyMusicEntity; the JSONObject above only reads "state".
							MyMusicEntity entity = gson.fromJson(response, MyMusicEntity.class);
							allMusicList = entity.data != null ? entity.data : new ArrayList<MyMusicEntity.Data>();
							if (allMusicList != null) {
								// Example: an item with musicClass "流行" goes into liuxingList and
								// stays in allMusicList. An item whose class matches none of the
								// five strings appears only under All.
								for (int i = 0; i < allMusicList.size(); i++) {
									allmusicpath.put(allMusicList.get(i).musicId, allMusicList.get(i).musicUrl);
									allmusicname.put(allMusicList.get(i).musicId, allMusicList.get(i).musicName);
									if("典雅".equals(allMusicList.get(i).musicClass)){
										dianyaList.add(allMusicList.get(i));
									}else if("古典".equals(allMusicList.get(i).musicClass)){
										gudianList.add(allMusicList.get(i));
									}else if("流行".equals(allMusicList.get(i).musicClass)){
										liuxingList.add(allMusicList.get(i));
									}else if("安静".equals(allMusicList.get(i).musicClass)){
										anjingList.add(allMusicList.get(i));
									}else if("欢快".equals(allMusicList.get(i).musicClass)){
										huankuaiList.add(allMusicList.get(i));
									}
									//设置默认音乐
									if(musicId!=null){
										if(musicId.equals(allMusicList.get(i).musicId)){
											// Takes the URL and name from the maps just filled for
											// this index, so the match always finds an entry.
											Playpath = allmusicpath.get(musicId);
											tv_musicname.setText(allmusicname.get(musicId));
										}
									}
								}
							}
							// A new adapter over allMusicList, consistent with tv_all being the
							// selected tab.
							ListAdapter adapter = new ListAdapter(SelectMusicActivity.this, allMusicList);
							lv_listview.setAdapter(adapter);
						} else if ("error".equals(result)) {
							setContentView(StaticData.exceptionPage);
							click();
							Toast.makeText(SelectMusicActivity.this, serverError, Toast.LENGTH_SHORT).show();
						} else if ("noLogin".equals(result)) {
							// On noLogin the stored phone and password are sent again, and a
							// successful login refetches the music list. A login that cannot
							// reach the server shows the error page.
							reLogin();
						}
					} catch (JSONException e) {
						setContentView(StaticData.exceptionPage);
						click();
						e.printStackTrace();
					}
				} else {
					setContentView(StaticData.exceptionPage);
					click();
					Toast.makeText(SelectMusicActivity.this, serverError, Toast.LENGTH_SHORT).show();
				}
				
			}
		});
	}
	/**
	 * Sends albumId and the chosen id. On "success" the same teardown and reopen as the back arrow
	 * runs; on "noLogin" reLoginMusic logs in again and retries.
	 */
	private void UploadMusic(String id){
		OkHttpUtils
		.post()
		.url(URLTOServer.UpdateMusic)
		.addParams("albumId", albumId)
		.addParams("musicId", id)
		.build()
		.execute(new StringCallback() {
			
			@Override
			public void onError(Call call, Exception e) {
				Toast.makeText(SelectMusicActivity.this, serverOver, Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onResponse(String result) {
				if(result!=null){
					try {
						JSONObject json =new JSONObject(result);
						String resultcodestate = json.getString("state");
						if ("success".equals(resultcodestate)){
							ShowMBActivity.total.removeView(ShowMBActivity.showWebView);
							ShowMBActivity.showWebView.removeAllViews();
							ShowMBActivity.showWebView.destroy();
							if(TyjActivityManager.activitys.containsKey("ShowMBActivity")){
								TyjActivityManager.getActivity("ShowMBActivity").finish();
							}
							Intent intent = new Intent(SelectMusicActivity.this,ShowMBActivity.class);
							intent.putExtra("albumId", albumId);
							intent.putExtra("number", number);
							startActivity(intent);
							finish();
							overridePendingTransition(0, 0);
						} else if ("error".equals(resultcodestate)) {
							Toast.makeText(SelectMusicActivity.this, serverError, Toast.LENGTH_SHORT).show();
						}else if ("noLogin".equals(resultcodestate)) {
							reLoginMusic();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					Toast.makeText(SelectMusicActivity.this, serverError, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	//更新音乐，重新登录
	protected void reLoginMusic() {
		OkHttpUtils.post()
		.url(URLTOServer.reLoginUrl)
		.addParams("phone", userPhone)
		.addParams("password", password)
		.build()
		.execute(new StringCallback() {
			
			@Override
			public void onError(Call call, Exception e) {
				Toast.makeText(SelectMusicActivity.this, serverOver, Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onResponse(String result) {
				if(result!=null){
					try {
						JSONObject json = new JSONObject(result);
						String resultcodestate = json.getString("state");
						if (resultcodestate.equals("success")) {
							UploadMusic(ChoosePic.choosemusic.get(0));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key reopens ShowMBActivity the same way the back arrow does, and the
			// WebView is removed from ShowMBActivity.total before it is destroyed.
			ShowMBActivity.total.removeView(ShowMBActivity.showWebView);
			ShowMBActivity.showWebView.removeAllViews();
			ShowMBActivity.showWebView.destroy();
			if(TyjActivityManager.activitys.containsKey("ShowMBActivity")){
				TyjActivityManager.getActivity("ShowMBActivity").finish();
			}
			// Stops preview playback before the new ShowMBActivity starts, as the back arrow does.
			player.stop();
			Intent intent = new Intent(SelectMusicActivity.this,ShowMBActivity.class);
			intent.putExtra("albumId", albumId);
			intent.putExtra("number", number);
			startActivity(intent);
			finish();
			overridePendingTransition(0, 0);
		}else{
			flag=super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	// 重新登录
	protected void reLogin() {
		OkHttpUtils.post()
		.url(URLTOServer.reLoginUrl)
		.addParams("phone", userPhone)
		.addParams("password", password)
		.build()
		.execute(new StringCallback() {
			
			@Override
			public void onResponse(String result) {
				if(result!=null){
					try {
						JSONObject json = new JSONObject(result);
						String resultcodestate = json.getString("state");
						if (resultcodestate.equals("success")) {
							getDataFromServer();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onError(Call call, Exception e) {
				setContentView(StaticData.exceptionPage);
				click();
				Toast.makeText(SelectMusicActivity.this, serverOver, Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * Wires the exception page's two buttons; it must run after that page is set as the content
	 * view.
	 */
	public void click() {
		RelativeLayout loadAgain = (RelativeLayout) findViewById(R.id.loading_again);
		loadAgain.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retry rebuilds the original layout and clears all lists through initview, then
				// fetches again. isFastClick suppresses rapid repeat taps.
				if (!NoDoubleClickListener.isFastClick()) {
					initview();
					getDataFromServer();
				}
			}
		});
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	// 数据展示页面ListView
		class ListAdapter extends BaseAdapter {
			private ArrayList<MyMusicEntity.Data> theList = new ArrayList<MyMusicEntity.Data>();
			private Context context;
			public ListAdapter(Context context,ArrayList<MyMusicEntity.Data> allList) {
				this.context = context;
				this.theList = allList;
			}

			@Override
			public int getCount() {
				return theList.size();
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				ViewHolder viewHolder;
				
				if (convertView != null) {
					viewHolder = (ViewHolder) convertView.getTag();
				} else {
					convertView = View.inflate(context, R.layout.item_xiangce_musiclist, null);
					viewHolder = new ViewHolder();
					viewHolder.listplay = (ImageView) convertView
							.findViewById(R.id.iv_play);
					viewHolder.listname = (TextView) convertView
							.findViewById(R.id.tv_name);
					
					convertView.setTag(viewHolder);
				}
				if (theList.size() > 0) {
					if (theList.get(position).musicName != null) {
						viewHolder.listname.setText(theList.get(position).musicName);
					}
				}
				// The icon state comes from the Data flag rather than the recycled view, so a
				// reused view never keeps another row's playing state.
				if(theList.get(position).isSelected){
					viewHolder.listplay.setSelected(true);
				}else{
					viewHolder.listplay.setSelected(false);
				}
				final ViewHolder holder = viewHolder;
				// The listener is set again on every bind, so it captures this bind's position and
				// holder.
				convertView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if(InsertStartAndEndUtils.isNetworkAvailable(SelectMusicActivity.this)){
							ShowMBActivity.total.removeView(ShowMBActivity.showWebView);
							ShowMBActivity.showWebView.removeAllViews();
							ShowMBActivity.showWebView.destroy();
							if(TyjActivityManager.activitys.containsKey("ShowMBActivity")){
								TyjActivityManager.getActivity("ShowMBActivity").finish();
							}
							// Any tap makes this row the only choice: the list is emptied and then
							// given this row's id.
							if(ChoosePic.choosemusic!=null){
								ChoosePic.choosemusic.clear();
							}
							// Rows are cleared through allMusicList, which holds the same Data
							// objects as every category list.
							for (int i = 0; i < allMusicList.size(); i++) {
								allMusicList.get(i).isSelected=false;
							}
							Playpath = theList.get(position).musicUrl;
							tv_musicname.setText(theList.get(position).musicName);
							ChoosePic.choosemusic.add(theList.get(position).musicId);
							// holder's icon was set from isSelected when the row was bound, before
							// the loop above cleared the flags. Tapping the playing row therefore
							// pauses it, and tapping any other row starts that row.
							if(holder.listplay.isSelected()){
								if(player!=null){
									theList.get(position).isSelected=false;
									holder.listplay.setSelected(false);
									iv_play.setSelected(false);
									player.pause();
								}
							}else{
								if(player!=null){
									theList.get(position).isSelected=true;
									holder.listplay.setSelected(true);
									iv_play.setSelected(true);
									// Redraws every row, so rows whose flags the loop cleared lose
									// their selected icon.
									notifyDataSetChanged();
									if(Playpath!=null){
										// The old player is stopped and a new one created on the
										// same SeekBar before the new URL starts.
										player.stop();
										player = new Player(music_progress);
										player.playUrl(Playpath);
										playtime=2;
									}
								}
							}
						}else{
							Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
						}
					}
				});
				
				
				return convertView;
			}

			public class ViewHolder {
				private ImageView listplay;
				private TextView listname;
			}
		}
		/**
		 * Turns SeekBar positions into milliseconds. The position is stored while dragging, and
		 * the seek is applied only when the touch ends.
		 */
		class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
	        int progress;  
	        @Override  
	        public void onProgressChanged(SeekBar seekBar, int progress,  
	                boolean fromUser) { 
	        	// Multiplying before dividing keeps integer precision. Example: duration 200000
	        	// ms, max 100, progress 25 gives 200000 * 25 / 100 = 50000 ms.
	        	this.progress = player.mediaPlayer.getDuration() * progress / seekBar.getMax();
	        }  
	        @Override  
	        public void onStartTrackingTouch(SeekBar seekBar) {  
	        }  
	        @Override  
	        public void onStopTrackingTouch(SeekBar seekBar) {  
	        	// Seeks the current player's MediaPlayer once, to the last value computed in
	        	// onProgressChanged.
	        	player.mediaPlayer.seekTo(this.progress);
	        }  
	    }  
		
}
