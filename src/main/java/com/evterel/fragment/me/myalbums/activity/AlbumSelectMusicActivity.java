/*
 * Lets the user pick a background music track for an album and hands the choice back to the
 * calling screen. onCreate reads the stored phone and password and the incoming track extras, then
 * seeds the static ChoosePic.musicselect with the incoming id and starts playing the incoming URL.
 * It then posts for the track catalog and splits it by musicClass into five category lists beside
 * the full list. Tabs swap a ListAdapter over one of those lists, and tapping a row replaces the
 * shared selection and toggles or restarts playback. The use button returns the selection as the
 * activity result, and back or destroy stops the player.
 */
package com.evterel.fragment.me.myalbums.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.google.gson.Gson;
import com.evterel.fragment.me.myalbums.entity.AlbumMusicEntity;
import com.evterel.fragment.me.myalbums.utils.TyjActivityManager;
import com.evterel.fragment.me.myhuace.Player;
import com.evterel.fragment.me.myhuace.dragview.ChoosePic;
import com.evterel.utils.InsertStartAndEndUtils;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class AlbumSelectMusicActivity extends Activity {

	private TextView tv_dianya;
	private TextView tv_gudian;
	private TextView tv_liuxing;
	private TextView tv_anjing;
	private TextView tv_huankuai;
	private TextView tv_all;
	private ListView lv_listview;
	/**
	 * URL of the track last chosen, set from the catalog for the incoming id or from a tapped row,
	 * and read when a row builds a new Player.
	 */
	public  String Playpath;
	/**
	 * Static so the adapter's row clicks can set the shown track name and play icon.
	 */
	public static TextView tv_musicname;
	private ImageView iv_back;
	public static ImageView iv_play;
	private TextView tv_use;
	private SeekBar music_progress;
	private Player player;
	private String userPhone;
	private String password;
	private int currentPage = 1;
	private Dialog loadbar = null;
	private String serverError = "服务器异常";
	private String serverOver = "网络异常";
	/**
	 * Holds every catalog entry; the five category lists below hold the same Data objects, so a
	 * flag cleared here is cleared in them too.
	 */
	private ArrayList<AlbumMusicEntity.Data> allMusicList = new ArrayList<AlbumMusicEntity.Data>();
	private ArrayList<AlbumMusicEntity.Data> dianyaList = new ArrayList<AlbumMusicEntity.Data>();
	private ArrayList<AlbumMusicEntity.Data> gudianList = new ArrayList<AlbumMusicEntity.Data>();
	private ArrayList<AlbumMusicEntity.Data> liuxingList = new ArrayList<AlbumMusicEntity.Data>();
	private ArrayList<AlbumMusicEntity.Data> anjingList = new ArrayList<AlbumMusicEntity.Data>();
	private ArrayList<AlbumMusicEntity.Data> huankuaiList = new ArrayList<AlbumMusicEntity.Data>();
    //播放的音乐的路径
	private Map<String, String> allmusicpath = new LinkedHashMap<String, String>();
	/**
	 * Maps musicId to track name in server order; like allmusicpath, a repeated id keeps its last
	 * value.
	 */
	private Map<String, String> allmusicname = new LinkedHashMap<String, String>();
	//接收的音乐信息
	private String ReceivemusicId, ReceivemusicName, ReceivemusicUrl;
	//发送音乐信息
	private String sendmusicName, sendmusicUrl;
	public String number;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The loading dialog is shown first and closed by a timer 3000 ms later, whether or not
		// the catalog has arrived.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_me_select_music);
		TyjActivityManager.addActivity(this, "SelectMusicActivity");
		SharedPreferences sharedata = this.getSharedPreferences("data", Context.MODE_PRIVATE);
		userPhone = sharedata.getString("userPhone", null);
		password = sharedata.getString("password", null);
		Intent intent = getIntent();
		ReceivemusicId = intent.getStringExtra("musicId");
		ReceivemusicName = intent.getStringExtra("musicName");
		ReceivemusicUrl = intent.getStringExtra("musicUrl");
		initProgressDialog();
		dismissLoadbarLater();
		number = intent.getStringExtra("number");
		if (allMusicList != null) {
			allMusicList.clear();
		}
		if (dianyaList != null) {
			dianyaList.clear();
		}
		if (gudianList != null) {
			gudianList.clear();
		}
		if (liuxingList != null) {
			liuxingList.clear();
		}
		if (anjingList != null) {
			anjingList.clear();
		}
		if (huankuaiList != null) {
			huankuaiList.clear();
		}
		if (allmusicpath != null) {
			allmusicpath.clear();
		}
		if (allmusicname != null) {
			allmusicname.clear();
		}
		// ChoosePic.musicselect is shared static state: it is emptied and then seeded with the
		// incoming id. This way, pressing use without tapping a row still returns the track the
		// caller passed in.
		if (ChoosePic.musicselect != null) {
			ChoosePic.musicselect.clear();
		}
		// The result name and URL start as the incoming values and are replaced only when a row is
		// tapped.
		sendmusicName = ReceivemusicName;
		sendmusicUrl = ReceivemusicUrl;
		ChoosePic.musicselect.add(ReceivemusicId);
		initview();
	}

	/**
	 * Wires the back button, the six category tabs, the seek bar, the play toggle and the use
	 * button, then starts the catalog request last, once every view field it writes to is set.
	 */
	private void initview() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (player != null) {
					player.stop();
				}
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
		tv_all.setSelected(true);

		// Each tab marks itself selected, unmarks the other five and sets a new adapter over its
		// list. Because the field is read at click time, the list that the server response stored
		// is the one shown.
		tv_all.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_huankuai.setSelected(false);
				tv_anjing.setSelected(false);
				tv_liuxing.setSelected(false);
				tv_gudian.setSelected(false);
				tv_dianya.setSelected(false);
				tv_all.setSelected(true);
				ListAdapter adapter = new ListAdapter(AlbumSelectMusicActivity.this, allMusicList);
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
				ListAdapter adapter = new ListAdapter(AlbumSelectMusicActivity.this, dianyaList);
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
				ListAdapter adapter = new ListAdapter(AlbumSelectMusicActivity.this, gudianList);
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
				ListAdapter adapter = new ListAdapter(AlbumSelectMusicActivity.this, liuxingList);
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
				ListAdapter adapter = new ListAdapter(AlbumSelectMusicActivity.this, anjingList);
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
				ListAdapter adapter = new ListAdapter(AlbumSelectMusicActivity.this, huankuaiList);
				lv_listview.setAdapter(adapter);
			}
		});

		lv_listview = (ListView) findViewById(R.id.lv_listview);
		music_progress = (SeekBar) findViewById(R.id.music_progress);
		// The Player is bound to the seek bar; a row tap later replaces it with a fresh Player on
		// the same bar.
		player = new Player(music_progress);
		music_progress.setOnSeekBarChangeListener(new SeekBarChangeEvent());
		if (ReceivemusicUrl != null) {
			player.playUrl(ReceivemusicUrl);
		}
		tv_musicname = (TextView) findViewById(R.id.tv_musicname);
		if (ReceivemusicName != null) {
			tv_musicname.setText(ReceivemusicName);
		}
		iv_play = (ImageView) findViewById(R.id.iv_play);
		// The play icon's selected state stands for playing, and starts selected because the
		// incoming URL began playing above.
		iv_play.setSelected(true);
		iv_play.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (InsertStartAndEndUtils.isNetworkAvailable(AlbumSelectMusicActivity.this)) {
					if (player != null) {
						// Toggles between pause and resume of the current Player; it does nothing
						// without a network connection.
						if (iv_play.isSelected()) {
							iv_play.setSelected(false);
							player.pause();
						} else {
							iv_play.setSelected(true);
							player.play();
						}
					}
				} else {
					Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
				}
			}
		});
		tv_use = (TextView) findViewById(R.id.tv_use);
		tv_use.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (InsertStartAndEndUtils.isNetworkAvailable(AlbumSelectMusicActivity.this)) {
					if (player != null) {
						player.stop();
						// The result id is the first element of the shared selection, which a row
						// tap always resets to a single id. The name and URL come from the last
						// tapped row, or from the intent if no row was tapped.
						if (ChoosePic.musicselect.size() > 0) {
							Intent intent = new Intent();
							intent.putExtra("sendmusicId", ChoosePic.musicselect.get(0));
							intent.putExtra("sendmusicName", sendmusicName);
							intent.putExtra("sendmusicUrl", sendmusicUrl);
							setResult(RESULT_OK, intent);
							finish();
						} else {
							finish();
							overridePendingTransition(0, 0);
						}

					}
				}else{
					Toast.makeText(AlbumSelectMusicActivity.this, "网络存在异常", Toast.LENGTH_SHORT).show();
				}
			}
		});
		getDataFromServer();
	}
	/**
	 * The response is parsed twice: once with JSONObject to read state, then with Gson into
	 * AlbumMusicEntity for the data list. On noLogin it hands off to reLogin, which calls this
	 * method again after a successful login.
	 */
	private void getDataFromServer() {
		OkHttpUtils.post().url(URLTOServer.GetAlbumMusic).build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				Toast.makeText(AlbumSelectMusicActivity.this, serverOver, Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onResponse(String response) {
				if (response != null) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(response);
						String result = jsonObject.getString("state");
						if ("success".equals(result)) {
							Gson gson = new Gson();
							AlbumMusicEntity entity = gson.fromJson(response, AlbumMusicEntity.class);
							// Replaces the field's list with the server's list; the category lists
							// are filled with the same objects in the loop below.
							allMusicList = entity.data;
							if (allMusicList != null) {
								for (int i = 0; i < allMusicList.size(); i++) {
									allmusicpath.put(allMusicList.get(i).musicId,allMusicList.get(i).url);
									allmusicname.put(allMusicList.get(i).musicId,allMusicList.get(i).name);
									// Entries whose musicClass matches none of the five labels
									// appear only in the full list.
									if ("典雅".equals(allMusicList.get(i).musicClass)) {
										dianyaList.add(allMusicList.get(i));
									} else if ("古典".equals(allMusicList.get(i).musicClass)) {
										gudianList.add(allMusicList.get(i));
									} else if ("流行".equals(allMusicList.get(i).musicClass)) {
										liuxingList.add(allMusicList.get(i));
									} else if ("安静".equals(allMusicList.get(i).musicClass)) {
										anjingList.add(allMusicList.get(i));
									} else if ("欢快".equals(allMusicList.get(i).musicClass)) {
										huankuaiList.add(allMusicList.get(i));
									}
									// When the catalog holds the incoming id, the server's URL and
									// name for it take over Playpath and the shown name.
									if (ReceivemusicId!=null &&ReceivemusicId.equals(allMusicList.get(i).musicId)) {
										Playpath = allmusicpath.get(ReceivemusicId);
										tv_musicname.setText(allmusicname.get(ReceivemusicId));
									}
								}
							}
							// After a successful load the full list is always shown, whichever tab
							// is marked.
							ListAdapter adapter = new ListAdapter(AlbumSelectMusicActivity.this, allMusicList);
							lv_listview.setAdapter(adapter);
						} else if ("error".equals(result)) {
							Toast.makeText(AlbumSelectMusicActivity.this, serverError, Toast.LENGTH_SHORT).show();

						} else if ("noLogin".equals(result)) {
							reLogin();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(AlbumSelectMusicActivity.this, serverError, Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(AlbumSelectMusicActivity.this, serverError, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (player != null) {
			player.stop();
		}
	}

	/**
	 * Back stops playback and closes without a transition animation; all other keys go to the
	 * default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean status = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (player != null) {
				player.stop();
			}
			finish();
			overridePendingTransition(0, 0);
		} else {
			status = super.onKeyDown(keyCode, event);
		}
		return status;
	}

	/**
	 * Posts the stored phone and password; failures and non-success states are ignored. A success
	 * response repeats the catalog request, so the call only makes progress if the login succeeds.
	 */
	protected void reLogin() {
		OkHttpUtils.post().url(URLTOServer.reLoginUrl)
				.addParams("phone", userPhone).addParams("password", password)
				.build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {

			}
			@Override
			public void onResponse(String response) {
				if (response != null) {
					try {
						JSONObject obj = new JSONObject(response);
						if (obj.getString("state").equals("success")) {
							getDataFromServer();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Posts to the handler of the calling thread's looper. After 3000 ms it dismisses whatever
	 * dialog loadbar refers to at that moment.
	 */
	private void dismissLoadbarLater() {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (loadbar != null) {
					loadbar.dismiss();
				}
			}
		}, 3000);
	}
	/**
	 * Builds a non-cancelable dialog, so back cannot close it; it closes only through the timer or
	 * the pause branch of a row tap.
	 */
	public void initProgressDialog() {
		loadbar = new Dialog(this, R.style.load_dialog);
		View contentView = getLayoutInflater().inflate(R.layout.anim_load, null);
		loadbar.setContentView(contentView);
		loadbar.setCancelable(false);
		loadbar.show();
	}
	/**
	 * Adapter over a category list held by reference, not copied. Each row's play icon mirrors its
	 * entry's isSelected flag, and a row tap selects, pauses or starts that track.
	 */
	class ListAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<AlbumMusicEntity.Data> theList = new  ArrayList<AlbumMusicEntity.Data>();

		public ListAdapter(Context context, ArrayList<AlbumMusicEntity.Data> alllist) {
			this.context = context;
			theList = alllist;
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
			final ViewHolder viewHolder;
			// Recycled rows reuse the ViewHolder stored in their tag, which skips the inflate and
			// lookups.
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = View.inflate(context, R.layout.item_xiangce_musiclist, null);
				viewHolder = new ViewHolder();
				viewHolder.listplay = (ImageView) convertView.findViewById(R.id.iv_play);
				viewHolder.listname = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(viewHolder);
			}
			if (theList.size() > 0 && theList.get(position).name != null) {
				viewHolder.listname.setText(theList.get(position).name);
			}
			// Both branches are set every time because a recycled view may still carry another
			// row's state.
			if (theList.get(position).isSelected) {
				viewHolder.listplay.setSelected(true);
			} else {
				viewHolder.listplay.setSelected(false);
			}
			final ViewHolder holder = viewHolder;
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (InsertStartAndEndUtils.isNetworkAvailable(AlbumSelectMusicActivity.this)) {
						if (ChoosePic.musicselect != null) {
							ChoosePic.musicselect.clear();
						}
						// Clears every mark in the full list, which holds every entry, so that at
						// most one entry is marked as playing.
						for (int i = 0; i < allMusicList.size(); i++) {
							allMusicList.get(i).isSelected = false;
						}
						// The tapped row becomes the selection and the result even when the tap
						// only pauses it.
						Playpath = theList.get(position).url;
						tv_musicname.setText(theList.get(position).name);
						ChoosePic.musicselect.add(theList.get(position).musicId);
						sendmusicName = theList.get(position).name;
						sendmusicUrl = theList.get(position).url;
						// This reads the view's icon, not the entity flag. Entity flags were just
						// cleared without a redraw, so the icon still shows whether this row was
						// playing.
						if (holder.listplay.isSelected()) {
							if (player != null) {
								theList.get(position).isSelected = false;
								holder.listplay.setSelected(false);
								iv_play.setSelected(false);
								player.pause();
								if (loadbar != null) {
									loadbar.dismiss();
								}
							}
						} else {
							if (player != null) {
								// Starting a track shows the loading dialog again and stops the
								// old Player. It then marks this row, and notifyDataSetChanged
								// redraws the other rows with their cleared flags.
								initProgressDialog();
								dismissLoadbarLater();
								player.stop();
								theList.get(position).isSelected = true;
								holder.listplay.setSelected(true);
								iv_play.setSelected(true);
								notifyDataSetChanged();
								if (Playpath != null) {
									// A new Player is built for each newly started track rather
									// than reusing the stopped one.
									player = new Player(music_progress);
									player.playUrl(Playpath);
								}
							}
						}
					} else {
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
	 * Converts the bar position to a time within the current track and seeks only when the drag
	 * ends, not at every step.
	 */
	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
		int progress;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Example: a duration of 200000 ms, a max of 100 and a position of 25 gives 200000 *
			// 25 / 100 = 50000 ms. The value is updated on every change, including non-user ones,
			// because fromUser is not checked.
			this.progress = player.mediaPlayer.getDuration() * progress / seekBar.getMax();
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
			// The player field is read at release time, so after a row tap the seek goes to the
			// newest Player.
			player.mediaPlayer.seekTo(progress);
		}
	}
}
