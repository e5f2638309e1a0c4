/*
 * Lets the user name a new works set and choose whether it is public, creates the set on the
 * server, then adds the works whose ids came in the launching intent to it. Saving posts to
 * workscreate; on "success" the returned set id is stored and sendids posts it together with
 * worksIds. A "noLogin" reply to either request triggers a login with the stored phone and
 * password, then repeats that request. When adding succeeds, a dialog shows for one second, then
 * registered screens are finished and WorkActivity opens on the new set; when adding fails, a
 * dialog offers a retry or a return to the screen chosen by intenttype.
 */
package com.evterel.fragment.me.worksset.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.evterel.fragment.me.myalbums.utils.TyjActivityManager;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class CreatNewWorkSetActivity extends Activity implements OnClickListener {
	private TextView tv_cancle;
	private TextView tv_every;
	private TextView tv_save;
	private TextView tv_me;
	/**
	 * me_flag and every_flag always hold opposite values, 1 marking the highlighted toggle; the
	 * screen starts with tv_me selected.
	 */
	private int me_flag = 1;
	private int every_flag = 0;
	private EditText et_name;
	private String isOpenS;
	private String workname;
	/**
	 * 0 while tv_me is selected and 1 while tv_every is selected; it is copied into isOpenS when
	 * Save is tapped and sent as the "isOpen" parameter.
	 */
	private int isOpen = 0;
	private int setid;
	/**
	 * Guards the create chain: Save starts newWorkSet only while this is false. Response handlers
	 * clear it and set it again only on branches that go on to another request, so after a
	 * successful create further Save taps do nothing.
	 */
	private boolean creating;
	private Dialog loadbar;
	private String serverError = "服务器异常";
	private String serverOver = "网络异常";
	private SharedPreferences sharedata;
	private String share_userid ;
	private String userPhone;
	private String password;
	/**
	 * Static and overwritten on each launch: time goes back to the day screens, intenttype picks
	 * the return screen after a failed add, and worksIds is the value sendids posts.
	 */
	public static String time;
	public static String intenttype;
	public static String worksIds;
	
	private static final String TAG = "NewWorkSet";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_newworkset);
		// Registers this activity under TAG in the same TyjActivityManager registry whose
		// activitys map is used below to finish other screens by name.
		TyjActivityManager.addActivity(this, TAG);
		
		Intent intent = getIntent();
		time = intent.getStringExtra("time");
		worksIds = intent.getStringExtra("worksIds");
		intenttype = intent.getStringExtra("intenttype");
		sharedata = getSharedPreferences("data", Activity.MODE_PRIVATE);
		// Any of these is null when the key was never stored in the "data" preferences. reLogin
		// and reLoginSendids send the phone and password as they are.
		share_userid = sharedata.getString("userId", null);
		userPhone = sharedata.getString("userPhone", null);
		password = sharedata.getString("password", null);
		initViews();
	}
	
	private void initViews() {
		tv_cancle = (TextView) findViewById(R.id.tv_cancle);
		tv_every = (TextView) findViewById(R.id.tv_every);
		tv_save = (TextView) findViewById(R.id.tv_save);
		tv_me = (TextView) findViewById(R.id.tv_me);
		et_name = (EditText) findViewById(R.id.et_name);
		
		tv_cancle.setOnClickListener(this);
		tv_save.setOnClickListener(this);
		tv_every.setOnClickListener(this);
		tv_me.setOnClickListener(this);
		//作品集名称
		et_name.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				s.length();
				// workname changes only here, so it stays null until the user types. Trimming
				// means a name of only spaces becomes empty and the Save check rejects it.
				workname = "" + et_name.getText().toString().trim();
			}
		});

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancle:
			// 点击"取消"
			finish();
			break;
		case R.id.tv_save:
			// 点击"完成"
			isOpenS = String.valueOf(isOpen);
			// Covers both a field never edited (null) and one cleared or left blank (empty); no
			// request is made in either case.
			if (workname == null || workname.isEmpty()) {
				Toast.makeText(CreatNewWorkSetActivity.this, "请输入作品集名称",
						Toast.LENGTH_LONG).show();
			} else if (!creating) {
				creating = true;
				newWorkSet();
			}
			break;
		case R.id.tv_every:
			// Tapping tv_every flips the choice whichever toggle was selected: with tv_me selected
			// it selects tv_every (isOpen 1), and with tv_every already selected it moves back to
			// tv_me (isOpen 0).
			if (every_flag == 0) {
				tv_every.setBackgroundResource(R.drawable.bg_select);
				tv_every.setTextColor(getResources().getColor(
						com.yongchun.library.R.color.white));
				tv_me.setBackgroundResource(R.drawable.bg_orders_detail_select);
				tv_me.setTextColor(getResources().getColor(
						R.color.gray));
				every_flag = 1;
				me_flag = 0;
				isOpen = 1;
			} else if (every_flag == 1) {
				tv_every.setBackgroundResource(R.drawable.bg_orders_detail_select);
				tv_every.setTextColor(getResources().getColor(
						R.color.gray));
				tv_me.setBackgroundResource(R.drawable.bg_select);
				tv_me.setTextColor(getResources().getColor(
						com.yongchun.library.R.color.white));
				every_flag = 0;
				me_flag = 1;
				isOpen = 0;
			}
			break;
		case R.id.tv_me:
			// Mirrors the tv_every case, so tv_me also acts as a toggle: tapping it while it is
			// selected switches to tv_every.
			if (me_flag == 0) {
				tv_every.setBackgroundResource(R.drawable.bg_orders_detail_select);
				tv_every.setTextColor(getResources().getColor(
						R.color.gray));
				tv_me.setBackgroundResource(R.drawable.bg_select);
				tv_me.setTextColor(getResources().getColor(
						com.yongchun.library.R.color.white));
				every_flag = 0;
				me_flag = 1;
				isOpen = 0;
			} else if (me_flag == 1) {
				tv_every.setBackgroundResource(R.drawable.bg_select);
				tv_every.setTextColor(getResources().getColor(
						com.yongchun.library.R.color.white));
				tv_me.setBackgroundResource(R.drawable.bg_orders_detail_select);
				tv_me.setTextColor(getResources().getColor(
						R.color.gray));
				every_flag = 1;
				me_flag = 0;
				isOpen = 1;
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 新建作品集
	 */
	private void newWorkSet() {
		// Sends the name and isOpen value; the reply's "state" decides the next step: noLogin logs
		// in again, success adds the works, and error or illegal shows a toast.
		OkHttpUtils.post().url(URLTOServer.workscreate).
			addParams("isOpen", isOpenS).addParams("name", workname)
			.build().execute(new StringCallback() {
				
				@Override
				public void onError(Call call, Exception e) {
					Log.d(TAG, "异常打印" + e);
					// A network failure re-enables Save so the user can try again.
					creating = false;
					Toast.makeText(CreatNewWorkSetActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
				}
				@Override
				public void onResponse(String response) {
					Log.d(TAG, "response "+response);
					// Cleared before parsing, so a JSON error or any state other than noLogin or
					// success leaves Save usable; the two continuing branches set it back to true.
					creating = false;
					String state;
					if (response != null) {
						try {
							JSONObject obj = new JSONObject(response);
							JSONObject data;
							Log.d(TAG, "data "+obj);
							state = obj.getString("state");
							if (state.equals("noLogin")) {
								// Kept true through the login, since reLogin calls newWorkSet
								// again on success; the cycle repeats for as long as the server
								// keeps answering noLogin after a successful login.
								creating = true;
								reLogin();
							}else if (state.equals("success")) {
								creating = true;
								data = (JSONObject) obj.get("data");
								// Kept in a field because the retry button and reLoginSendids resend
								// this same id without creating another set.
								setid = data.getInt("id");
								String ids = String.valueOf(setid);
								//如果集合id不为空则发送图片的id再次请求
								if (ids != null) {
									sendids(setid);
								}
							}else if (state.equals("error")){
								Toast.makeText(CreatNewWorkSetActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
							}else if (state.equals("illegal")){
								Toast.makeText(CreatNewWorkSetActivity.this, "参数异常", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
	}
	/**
	 * 重新登陆
	 */
	protected void reLogin() {
		// Posts the stored phone and password. Only a "success" state reruns newWorkSet; a network
		// error, another state or a JSON error clears creating so Save can be tapped again.
		OkHttpUtils.post().url(URLTOServer.reLoginUrl).addParams("phone", userPhone)
				.addParams("password", password).build()
				.execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {
						creating = false;
					}
					@Override
					public void onResponse(String response) {
						creating = false;
						String state ;
						if (response != null) {
							try {
								JSONObject jsonObject = new JSONObject(response);
								Log.d(TAG, "onResponse: 重新登陆"+response);
								state = jsonObject.getString("state");
								if (state.equals("success")) {
									 creating = true;
									 newWorkSet();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}
	
	/**
	 * 将照片添加到新建的作品集
	 */
	private void sendids(int id) {
		// Posts the set id with worksIds. The outcomes are: success opens the progress dialog,
		// error opens the retry dialog, noLogin logs in and retries, a null body shows
		// serverError, and a network failure shows serverOver. Any other state does nothing.
		OkHttpUtils
		.post()
		.url(URLTOServer.AddworkIdstoSet).addParams("setId", String.valueOf(id)).addParams("worksIds", worksIds)
		.build().execute(new StringCallback() {
			
			@Override
			public void onError(Call call, Exception e) {
				Toast.makeText(CreatNewWorkSetActivity.this, serverOver, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response) {
				String state;
				if (response != null) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						state = jsonObject.getString("state");
						if ("success".equals(state)) {
							// 调用"发送成功"进度条
							initProgressDialog();
						} else if ("error".equals(state)) {
							// 创建一个dialog提示
							final Dialog dialog = new Dialog(
									CreatNewWorkSetActivity.this,
									R.style.load_dialog);
							View view = View.inflate(
									CreatNewWorkSetActivity.this,
									R.layout.save_dialog, null);
							dialog.setContentView(view);
							// Neither the back key nor a touch outside closes this dialog, so it
							// ends only through one of its two buttons.
							dialog.setCancelable(false);
							dialog.setCanceledOnTouchOutside(false);
							TextView title = (TextView) view
									.findViewById(com.yongchun.library.R.id.title);
							TextView message = (TextView) view
									.findViewById(R.id.message);
							TextView tv_cancel, tv_save;

							title.setText("添加失败");
							message.setText("请保持网络畅通或稍后添加。");
							tv_cancel = (TextView) view
									.findViewById(R.id.tv_save_cancel);
							tv_cancel.setText("稍后添加");
							tv_save = (TextView) view
									.findViewById(R.id.tv_save);
							tv_save.setText("重新添加");
							tv_cancel.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									// The "later" button dismisses the dialog, closes
									// ChooseWorkSetActivity if it is registered, then closes the
									// screens of the flow named by intenttype and opens a fresh
									// list screen for that flow. If intenttype matches none of the
									// four values, this activity stays open.
									dialog.dismiss();
									if (TyjActivityManager.activitys.containsKey("ChooseWorkSetActivity")) {
										TyjActivityManager.activitys.get("ChooseWorkSetActivity").finish();
									}
									if ("sign".equals(intenttype)) {
										if (TyjActivityManager.activitys.containsKey("NewWorksLibraryActivity")) {
											TyjActivityManager.activitys.get("NewWorksLibraryActivity").finish();
										}
										if (TyjActivityManager.activitys.containsKey("ChooseSignWorksActivity")) {
											TyjActivityManager.activitys.get("ChooseSignWorksActivity").finish();
										}
										
										Intent intent = new Intent(CreatNewWorkSetActivity.this,NewWorksLibraryActivity.class);
										startActivity(intent);
										finish();
									}else if ("identity".equals(intenttype)) {
										//身份
										if (TyjActivityManager.activitys.containsKey("NewWorksLibraryActivity")) {
											TyjActivityManager.activitys.get("NewWorksLibraryActivity").finish();
										}
										if (TyjActivityManager.activitys.containsKey("IdentityLibraryActivity")) {
											TyjActivityManager.activitys.get("IdentityLibraryActivity").finish();
										}
										if (TyjActivityManager.activitys.containsKey("ChooseIdentityWorksActivity")) {
											TyjActivityManager.activitys.get("ChooseIdentityWorksActivity").finish();
										}
										Intent intent = null;
										// For the identity flow, an artistState of "1" returns to
										// NewWorksLibraryActivity; any other value returns to
										// IdentityLibraryActivity. Both receive type "2".
										if ("1".equals(ChooseWorkSetActivity.artistState)) {
											intent = new Intent(CreatNewWorkSetActivity.this,NewWorksLibraryActivity.class);
										}else {
											intent = new Intent(CreatNewWorkSetActivity.this,IdentityLibraryActivity.class);
										}
										intent.putExtra("type","2");
										startActivity(intent);
										finish();
									}else if ("daysign".equals(intenttype)) {
										if (TyjActivityManager.activitys.containsKey("ChooseDaySignWork")) {
											TyjActivityManager.activitys.get("ChooseDaySignWork").finish();
										}
										if (TyjActivityManager.activitys.containsKey("DaySignWorksActivity")) {
											TyjActivityManager.activitys.get("DaySignWorksActivity").finish();
										}
										
										Intent intent = new Intent(CreatNewWorkSetActivity.this,DaySignWorksActivity.class);
										// Forwards the time received at launch so the day screen
										// opens with the same value it had.
										intent.putExtra("time",time);
										startActivity(intent);
										finish();
									}else if ("dayidentity".equals(intenttype)) {
										if (TyjActivityManager.activitys.containsKey("ChooseDayIdentityWork")) {
											TyjActivityManager.activitys.get("ChooseDayIdentityWork").finish();
										}
										if (TyjActivityManager.activitys.containsKey("DayIdentityWorksActivity")) {
											TyjActivityManager.activitys.get("DayIdentityWorksActivity").finish();
										}
										Intent intent = new Intent(CreatNewWorkSetActivity.this,DayIdentityWorksActivity.class);
										intent.putExtra("time",time);
										startActivity(intent);
										finish();
									}
								}
							});
							tv_save.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									// The retry resends the stored setid, so it adds the works to
									// the set already created instead of creating another one.
									sendids(setid);
									dialog.dismiss();
								}
							});
							dialog.show();
						} else if ("noLogin".equals(state)) {
							// 重新登陆后重新添加
							reLoginSendids();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(CreatNewWorkSetActivity.this, serverError, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	//重新登陆成功后重新添加作品
	public void reLoginSendids() {
		// Sends the same login request as reLogin but continues with sendids on success. A network
		// error, another state or a JSON error ends the chain silently.
		OkHttpUtils.post().url(URLTOServer.reLoginUrl).addParams("phone", userPhone)
				.addParams("password", password).build()
				.execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {

					}

					@Override
					public void onResponse(String response) {
						String state;
						if (response != null) {
							try {
								JSONObject jsonObject = new JSONObject(response);
								state = jsonObject.getString("state");
								if (state.equals("success")) {
									// 重新添加
									sendids(setid);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}
	/**
	 * 保存进度条
	 */
	public void initProgressDialog() {

		// 创建Dialog对象
		loadbar = new Dialog(CreatNewWorkSetActivity.this, R.style.load_dialog);
		// 设置显示的view
		View view = getLayoutInflater().inflate(R.layout.sendsuccess_dialog,
				null);
		loadbar.setContentView(view);
		// The dialog ignores the back key, so it stays up for the whole delay in openWorkSet.
		loadbar.setCancelable(false);
		loadbar.show();
		// Started right after show, so the dialog is visible for about the 1000 ms delay before
		// the screen changes.
		openWorkSet();
	}
	
	/**
	 * 延迟一秒后关闭对话框并跳转到作品集页面
	 */
	private void openWorkSet() {
		// The runnable runs after 1000 ms on the looper of the thread that created this Handler.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (loadbar != null)
					loadbar.dismiss();
				// Finishes each listed screen that is registered, whatever intenttype was, before
				// opening the new set.
				if (TyjActivityManager.activitys.containsKey("NewWorksLibraryActivity")) {
					TyjActivityManager.activitys.get("NewWorksLibraryActivity").finish();
				}
				if (TyjActivityManager.activitys.containsKey("DaySignWorksActivity")) {
					TyjActivityManager.activitys.get("DaySignWorksActivity").finish();
				}
				if (TyjActivityManager.activitys.containsKey("DayIdentityWorksActivity")) {
					TyjActivityManager.activitys.get("DayIdentityWorksActivity").finish();
				}
				if (TyjActivityManager.activitys.containsKey("ChooseDayIdentityWork")) {
					TyjActivityManager.activitys.get("ChooseDayIdentityWork").finish();
				}
				if (TyjActivityManager.activitys.containsKey("ChooseDaySignWork")) {
					TyjActivityManager.activitys.get("ChooseDaySignWork").finish();
				}
				if (TyjActivityManager.activitys.containsKey("ChooseIdentityWorksActivity")) {
					TyjActivityManager.activitys.get("ChooseIdentityWorksActivity").finish();
				}
				if (TyjActivityManager.activitys.containsKey("ChooseSignWorksActivity")) {
					TyjActivityManager.activitys.get("ChooseSignWorksActivity").finish();
				}
				if (TyjActivityManager.activitys.containsKey("ChooseWorkSetActivity")) {
					TyjActivityManager.activitys.get("ChooseWorkSetActivity").finish();
				}
				if (TyjActivityManager.activitys.containsKey("IdentityLibraryActivity")) {
					TyjActivityManager.activitys.get("IdentityLibraryActivity").finish();
				}
				Intent intent = new Intent(CreatNewWorkSetActivity.this, WorkActivity.class);
				// WorkActivity receives the typed name and the new set id as a string, plus
				// movetype and find both set to "1".
				intent.putExtra("worksName",workname);
				intent.putExtra("worksId", String.valueOf(setid));
				intent.putExtra("movetype", "1");
				intent.putExtra("find", "1");
				startActivity(intent);
				finish();
			}
		}, 1000);
	}

}
