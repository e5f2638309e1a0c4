package com.evterel.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.evterel.bean.UpdateApp;
import com.evterel.fragment.artcircle.ArtCircleFragment;
import com.evterel.fragment.attention.fragment.AttentionFragment;
import com.evterel.fragment.find.Entity.ArtNewsEntity;
import com.evterel.fragment.find.fragment.DiscoverFragment;
import com.evterel.fragment.homepage.fragment.HomeFragment;
import com.evterel.fragment.me.myalbums.utils.TyjActivityManager;
import com.evterel.fragment.shoppingmall.MallFragment;
import com.evterel.utils.FileUtils;
import com.evterel.utils.GetLoginStateUtils;
import com.evterel.utils.InsertStartAndEndUtils;
import com.evterel.utils.NetWorkUtil;
import com.evterel.utils.URLTOServer;
import com.umeng.message.IUmengCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
public class MainActivity extends FragmentActivity implements OnClickListener {
	private final static String TAG = "MainActivity";
	private String loginState = "";
	private Button btn_attention, btn_discover, btn_home, btn_art_circle,
			btn_mall, btn_update;

	private RelativeLayout rl_discover, rl_art, rl_attention, rl_home, rl_mall,
			rl_pro;
	private FragmentManager fm;
	private HomeFragment home;
	private ArtCircleFragment artCircle;
	private MallFragment mall;
	private long exitTime = 0;
	private boolean isBackGround = false;
	private String serverError = "服务器异常";
	private String serverOver = "网络异常";
	public static ImageView artred;
	private long doubleClickTime = 0;
	public Handler handler = new Handler();
	private boolean isclick = false;

	private String deviceToken, userPhone, userId,sendId,sendType;
	private String password;

	@TargetApi(11)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		TyjActivityManager.addActivity(this, "MainActivity");
		// 获取登录状态
		loginState = GetLoginStateUtils.getLoginState(this);
		// 获取用户编号
		SharedPreferences sharedata = MainActivity.this
				.getSharedPreferences("data", Context.MODE_PRIVATE);
		sharedata.getInt("JGartNum", 0);
		userId = sharedata.getString("userId", null);
		deviceToken = sharedata.getString("deviceToken", null);
		userPhone = sharedata.getString("userPhone", null);
		password = sharedata.getString("password", null);
		final PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		mPushAgent.enable(new IUmengCallback() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onFailure(String s, String s1) {
			}
		});
		artred = (ImageView) findViewById(R.id.artred);
		mPushAgent.addAlias(userId, "tyj", new UTrack.ICallBack() {
			@Override
			public void onMessage(boolean isSuccess, String message) {
				handler.post(new Runnable() {
					public void run() {
					}
				});
			}
		});
		if ("true".equals(loginState)) {
			getArtNewsFromServer();
		} else {
			artred.setVisibility(View.INVISIBLE);
		}
		btn_home = (Button) findViewById(R.id.btn_home);
		rl_home = (RelativeLayout) findViewById(R.id.home);
		btn_discover = (Button) findViewById(R.id.btn_discover);
		rl_discover = (RelativeLayout) findViewById(R.id.discover);
		btn_attention = (Button) findViewById(R.id.btn_attention);
		rl_attention = (RelativeLayout) findViewById(R.id.attention);
		btn_art_circle = (Button) findViewById(R.id.btn_art_circle);
		rl_art = (RelativeLayout) findViewById(R.id.art);
		btn_mall = (Button) findViewById(R.id.btn_mall);
		rl_mall = (RelativeLayout) findViewById(R.id.mall);
		btn_home.setOnClickListener(this);
		rl_home.setOnClickListener(this);
		btn_discover.setOnClickListener(this);
		rl_discover.setOnClickListener(this);
		btn_attention.setOnClickListener(this);
		rl_attention.setOnClickListener(this);
		btn_art_circle.setOnClickListener(this);
		rl_art.setOnClickListener(this);
		btn_mall.setOnClickListener(this);
		rl_mall.setOnClickListener(this);
		int tab = getIntent().getIntExtra("tab", 0);
		if(tab == 3){
			artCircle = new ArtCircleFragment();
			fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.fl_container, artCircle);
			ft.commit();
			btn_art_circle.setSelected(true);
		} else if(tab == 4){
			mall = new MallFragment();
			fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.fl_container, mall);
			ft.commit();
			btn_home.setSelected(false);
			btn_discover.setSelected(false);
			btn_attention.setSelected(false);
			btn_art_circle.setSelected(false);
			btn_mall.setSelected(true);
		} else if(tab == 1){
			DiscoverFragment discoverFragment = new DiscoverFragment();
			fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.fl_container, discoverFragment);
			ft.commit();
			btn_discover.setSelected(true);
		}else if(tab == 2){
			AttentionFragment attentionFragment = new AttentionFragment();
			fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.fl_container, attentionFragment);
			ft.commit();
			btn_attention.setSelected(true);
		} else {
			home = new HomeFragment();
			fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.fl_container, home);
			ft.commit();
			btn_home.setSelected(true);
		}
		String netState = checkNetworkState(MainActivity.this);
		if ("3G".equals(netState) || "4G".equals(netState)
				|| "WIFI".equals(netState)) {
			getData();
		}

	}

	@TargetApi(11)
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_home:
		case R.id.home:
			isclick = false;
			if (btn_home.isSelected()) {
				HomeFragment.changeSelect();
				// 一秒内再次点击则刷新首页
				if ((System.currentTimeMillis() - doubleClickTime) > 1000) {
					doubleClickTime = System.currentTimeMillis();
				} else {
					HomeFragment.refreshPage();
				}
			} else {
				FragmentTransaction homeTransaction = fm.beginTransaction();
				HomeFragment home = new HomeFragment();
				homeTransaction.replace(R.id.fl_container, home);
				homeTransaction.commit();
				btn_home.setSelected(true);
				btn_discover.setSelected(false);
				btn_attention.setSelected(false);
				btn_art_circle.setSelected(false);
				btn_mall.setSelected(false);
			}
			break;
		case R.id.btn_discover:
		case R.id.discover:
			isclick = false;
			FragmentTransaction discoverTransaction = fm.beginTransaction();
			DiscoverFragment discoverFragment = new DiscoverFragment();
			discoverTransaction.replace(R.id.fl_container, discoverFragment);
			discoverTransaction.commit();
			btn_home.setSelected(false);
			btn_discover.setSelected(true);
			btn_attention.setSelected(false);
			btn_art_circle.setSelected(false);
			btn_mall.setSelected(false);
			break;
		case R.id.btn_attention:
		case R.id.attention:
			if (GetLoginStateUtils.getLoginState(this)
					.equals("true")) {
				isclick = false;
				FragmentTransaction attentionTransaction = fm.beginTransaction();
				AttentionFragment attention = new AttentionFragment();
				attentionTransaction.replace(R.id.fl_container, attention);
				attentionTransaction.commit();
				btn_home.setSelected(false);
				btn_discover.setSelected(false);
				btn_attention.setSelected(true);
				btn_art_circle.setSelected(false);
				btn_mall.setSelected(false);
				break;
			} else {
				Intent intent = new Intent(MainActivity.this,
						LoginActivity.class);
				startActivity(intent);
				Toast.makeText(MainActivity.this, "请先登录!", Toast.LENGTH_SHORT)
						.show();
				break;
			}
		case R.id.btn_art_circle:
		case R.id.art:
			isclick = false;
			FragmentTransaction artCircleTransaction = fm.beginTransaction();
			ArtCircleFragment artCircleFragment = new ArtCircleFragment();
			artCircleTransaction.replace(R.id.fl_container, artCircleFragment);
			artCircleTransaction.commit();
			artred.setVisibility(View.INVISIBLE);
			btn_home.setSelected(false);
			btn_discover.setSelected(false);
			btn_attention.setSelected(false);
			btn_art_circle.setSelected(true);
			btn_mall.setSelected(false);
			break;
		case R.id.btn_mall:
		case R.id.mall:
			if (!isclick) {
				isclick = true;
				FragmentTransaction mallTransaction = fm.beginTransaction();
				MallFragment mall = new MallFragment();
				mallTransaction.replace(R.id.fl_container, mall);
				mallTransaction.commit();
			}
			btn_home.setSelected(false);
			btn_discover.setSelected(false);
			btn_attention.setSelected(false);
			btn_art_circle.setSelected(false);
			btn_mall.setSelected(true);
			break;
		default:
			break;

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 按下的如果是BACK
			exit();
			return false;
		} else
			return super.onKeyDown(keyCode, event);

	}

	public void exit() {
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(MainActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT)
					.show();
			exitTime = System.currentTimeMillis();
		} else {
			InsertStartAndEndUtils.sendRecord(MainActivity.this, "2");
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
		InsertStartAndEndUtils.sendRecord(MainActivity.this, "2");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (isBackGround == true) {
			Log.d(TAG, "启动");
			InsertStartAndEndUtils.sendRecord(MainActivity.this, "1");
			isBackGround = false;
		}
		Log.d(TAG, "onRestart");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "onPause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (isAppForeground(MainActivity.this)) {
			Log.d(TAG, "在前台");

		} else {
			InsertStartAndEndUtils.sendRecord(MainActivity.this, "2");
			Log.d(TAG, "在后台");
			isBackGround = true;
		}
		Log.d(TAG, "onStop");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d(TAG, "onStart");
	}

	/**
	 * 程序是否在前台运行
	 */
	public static boolean isAppForeground(Context context) {
		boolean on = false;
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(ACTIVITY_SERVICE);// 匹配进程
		List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = activityManager
				.getRunningAppProcesses();
		if (runningAppProcessInfoList != null) {
			for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcessInfoList) {
				if (processInfo.processName.equals(context.getPackageName())
						&& processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					on = true;
					break;
				}
			}
		}
		return on;
	}

	/**
	 * 获取艺圈消息信息
	 */
	private void getArtNewsFromServer() {
		OkHttpUtils.post().url(URLTOServer.GetArtNewMess).build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						Toast.makeText(MainActivity.this, serverOver,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response) {
						if (null != response) {
							try {
								JSONObject jsonObject = new JSONObject(response);
								String state = jsonObject.getString("state");
								if ("success".equals(state)) {
									Gson gson = new Gson();
									ArtNewsEntity artNewsEntity = gson
											.fromJson(response,
													ArtNewsEntity.class);
									String portrait = artNewsEntity.data.portrait;
									String unReadNum = artNewsEntity.data.unReadNum;
									if (unReadNum != null) {
										if (Integer.parseInt(unReadNum) > 0) {
											artred.setVisibility(View.VISIBLE);
										} else {
											artred.setVisibility(View.INVISIBLE);
										}
										SharedPreferences.Editor sharedata = MainActivity.this
												.getSharedPreferences("data", Context.MODE_PRIVATE)
												.edit();
										sharedata.putInt("JGartNum",
												Integer.parseInt(unReadNum));
										if (portrait != null) {
											sharedata.putString("JGartPic",
													portrait);
										}
										sharedata.commit();
									}
								} else if ("error".equals(state)) {
									Toast.makeText(MainActivity.this,
											serverError, Toast.LENGTH_SHORT)
											.show();
								} else if ("noLogin".equals(state)) {
									reLogin();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(MainActivity.this, serverError,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	protected void reLogin() {
		OkHttpUtils.post().url(URLTOServer.reLoginUrl)
				.addParams("phone", userPhone)
				.addParams("password", password).build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
					}

					@Override
					public void onResponse(String response) {
						if (null != response) {
							try {
								JSONObject jsonObject = new JSONObject(response);
								String state = jsonObject.getString("state");
								if (state.equals("success")) {
									getArtNewsFromServer();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	public void getData() {
		int code = getVersionCode(MainActivity.this);
		OkHttpUtils.post().url(URLTOServer.checkAppUpdate)
				.addParams("version", String.valueOf(code)).build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						Toast.makeText(MainActivity.this, R.string.net_error,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response) {
						Log.d(TAG, "onResponse: " + response);
						if (response != null) {
							try {
								JSONObject obj = new JSONObject(response);
								String state = obj.getString("state");
								if (state.equals("success")) {
									UpdateApp update = new UpdateApp();
									JSONObject data = obj.getJSONObject("data");
									update = getupdate(data.toString());
									update_name = update.getName();
									update_url = update.getUrl();
									update_version = update.getVersion();
									update_force = update.getForce();
									update_content = update.getContent();
									if (update_name != null
											&& update_url != null
											&& update_version != null) {
										checkAppUpdate(update_name, update_url,
												update_version, update_force);
									} else {
										systemExit();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(MainActivity.this,
										R.string.server_error,
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(MainActivity.this, R.string.net_error,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	private UpdateApp getupdate(String response) {
		UpdateApp update = new UpdateApp();
		try {
			JSONObject object = new JSONObject(response);
			update.setName(object.getString("name"));
			update.setUrl(object.getString("url"));
			update.setVersion(object.getString("version"));
			update.setForce(object.getString("force"));
			update.setContent(object.getString("content"));
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(MainActivity.this, R.string.server_error,
					Toast.LENGTH_SHORT).show();
		}
		return update;
	}

	private void systemExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("服务器繁忙，请稍后再试");
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				MainActivity.this.finish();
				if (Build.VERSION.SDK_INT > 7) {
					Intent startMain = new Intent(Intent.ACTION_MAIN);
					startMain.addCategory(Intent.CATEGORY_HOME);
					startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					MainActivity.this.startActivity(startMain);
					System.exit(0);
				} else {// android2.1
					ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
					am.restartPackage(getPackageName());
				}
			}
		});
		builder.create().show();
	}

	private String update_name, update_url, update_version, update_content,
			update_force;

	private void checkAppUpdate(String update_name, String update_url,
			String update_version, String update_force) {

		if (isUpdate()) {
			if (update_force.equals("N")) {
				SharedPreferences sharedata_times = this.getSharedPreferences(
						"is_update", Context.MODE_PRIVATE);
				sShow = sharedata_times.getBoolean("app_update", true);
				String serverVersion = sharedata_times.getString("current",
						null);
				if (serverVersion != null) {
					if (Integer.valueOf(serverVersion) < Integer
							.valueOf(update_version)) {
						sShow = true;
						this.showNoticeDialog();
					} else {
						if (sShow) {
							this.showNoticeDialog();
						}
					}
				} else {
					if (sShow) {
						this.showNoticeDialog();
					}
				}

			} else {
				this.showNoticeDialogForce();
			}
		}
	}

	private boolean sShow = true;

	/**
	 * 提示更新对话框
	 */
	private void showNoticeDialog() {
		final Dialog dialog = new Dialog(this, R.style.load_dialog);
		LayoutInflater factory = LayoutInflater.from(this);
		View contentView = factory.inflate(R.layout.app_update_dia_n, null);
		dialog.getWindow().setGravity(Gravity.CENTER); // 此处可以设置dialog显示的位置
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(contentView);
		dialog.setCancelable(false);

		TextView content = (TextView) contentView
				.findViewById(R.id.update_content);
		if (update_content != null) {
			content.setText(update_content.replace("\\n", "\n"));
		}
		final ImageView select_bg = (ImageView) contentView
				.findViewById(R.id.select_bg);
		RelativeLayout is_select_update = (RelativeLayout) contentView
				.findViewById(R.id.is_select_update);
		is_select_update.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sShow) {
					sShow = false;
					select_bg.setBackgroundColor(Color.parseColor("#e94339"));
				} else {
					sShow = true;
					select_bg.setBackgroundColor(Color.parseColor("#ffffff"));
				}
			}
		});

		Button up_no = (Button) contentView.findViewById(R.id.i_know_n);
		up_no.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences.Editor sharedata = MainActivity.this
						.getSharedPreferences("is_update", Context.MODE_PRIVATE).edit();
				sharedata.putBoolean("app_update", sShow);
				sharedata.putString("current", update_version);
				sharedata.commit();
				dialog.dismiss();
			}
		});

		Button up_yes = (Button) contentView.findViewById(R.id.i_know);
		up_yes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Toast.makeText(MainActivity.this, "开始下载", Toast.LENGTH_SHORT)
						.show();
				Intent updateIntent = new Intent(MainActivity.this,
						UpdateService.class);
				updateIntent.putExtra("app_name", "示例应用");
				updateIntent.putExtra("downurl",
						System.getProperty("tyj.server", "http://download.example") + "/appdownload/app.apk");
				MainActivity.this.startService(updateIntent);
			}
		});
		dialog.show();
	}

	/**
	 * 提示更新对话框强制升级
	 */
	private void showNoticeDialogForce() {
		final Dialog dialog = new Dialog(this, R.style.load_dialog);
		LayoutInflater factory = LayoutInflater.from(this);
		View contentView = factory.inflate(R.layout.app_update_dia, null);
		dialog.getWindow().setGravity(Gravity.CENTER); // 此处可以设置dialog显示的位置
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(contentView);
		dialog.setCancelable(false);
		TextView content = (TextView) contentView.findViewById(R.id.y_content);
		if (update_content != null) {
			content.setText(update_content.replace("\\n", "\n"));
		}
		btn_update = (Button) contentView.findViewById(R.id.i_know);
		notificationProgress = (ProgressBar) contentView
				.findViewById(R.id.notificationProgress);
		notificationPercent = (TextView) contentView
				.findViewById(R.id.notificationPercent);
		rl_pro = (RelativeLayout) contentView.findViewById(R.id.rl_pro);
		btn_update.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isHaveApk) {
					installApk(new File(apkPath), MainActivity.this);
				} else {
					Toast.makeText(MainActivity.this, "开始下载", Toast.LENGTH_SHORT)
							.show();
					btn_update.setVisibility(View.GONE);
					rl_pro.setVisibility(View.VISIBLE);
					downloadUpdateFile();
				}
			}
		});
		dialog.show();
	}

	private TextView notificationPercent;
	private ProgressBar notificationProgress;
	private String apkPath;
	private Boolean isHaveApk = false;

	private void downloadUpdateFile() {
		try {
			File updateFile = FileUtils.getDiskCacheDir(
					getApplicationContext(), "xxxx.apk");
			if (updateFile.exists() == false)
				try {
					updateFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			downloadFile(
					System.getProperty("tyj.server", "http://download.example") + "/appdownload/app.apk",
					updateFile.getAbsolutePath());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从服务器下载新版本文件
	 * 
	 * @param url
	 *            下载地址
	 * @param file
	 *            下载保存文件
	 */
	public void downloadFile(String url, final String file) throws Exception {
		apkPath = file;
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.download(url, file, new RequestCallBack<File>() {
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				Message message = handler.obtainMessage();
				message.what = DOWN_OK;
				handler.sendMessage(message);
				isHaveApk = true;
				installApk(new File(file), MainActivity.this);
				btn_update.setVisibility(View.VISIBLE);
				rl_pro.setVisibility(View.GONE);
				btn_update.setText("已下载完成，点击安装");
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Message message = handler.obtainMessage();
				message.what = DOWN_ERROR;
				handler.sendMessage(message);
				Toast.makeText(MainActivity.this, R.string.net_error,
						Toast.LENGTH_SHORT).show();
				btn_update.setVisibility(View.VISIBLE);
				rl_pro.setVisibility(View.GONE);
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
				double x_double = current * 1.0;
				double tempresult = total > 0 ? x_double / total : 0;
				DecimalFormat df1 = new DecimalFormat("0.00",
						new DecimalFormatSymbols(Locale.US));
				String result = df1.format(tempresult);
				notificationPercent.setText((int) (Float.parseFloat(result) * 100)
						+ "%");
				notificationProgress.setMax(100);
				notificationProgress.setProgress((int) (Float
						.parseFloat(result) * 100));
			}
		});
	}

	private static final int DOWN_ERROR = 0;
	private static final int DOWN_OK = 1;

	/**
	 * 安装aPK文件
	 */
	public static void installApk(File file, Context context) {
		if (!isSignedAsThisApp(file, context)) {
			Log.w(TAG, "apk signature does not match: " + file.getAbsolutePath());
			return;
		}
		Intent openFile = getFileIntent(file);
		context.startActivity(openFile);
	}

	/**
	 * 校验安装包与当前应用包名及签名一致
	 */
	private static boolean isSignedAsThisApp(File file, Context context) {
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			return context.getPackageName().equals(archive.packageName)
					&& Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 获取File文件的Intent
	 */
	public static Intent getFileIntent(File file) {
		Uri uri = Uri.fromFile(file);
		String type = getMIMEType(file);
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(uri, type);
		return intent;
	}
	public static String getMIMEType(File f) {
		String type = "";
		String fName = f.getName();
		// 取得扩展名
		String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length());
		if (end.equals("apk")) {
			type = "application/vnd.android.package-archive";
		} else {
			type = "*/*";
		}
		return type;
	}
	private boolean isUpdate() {
		int versionCode = getVersionCode(this);
		int serviceCode = Integer.valueOf(update_version);
		if (serviceCode > versionCode) {
			return true;
		}
		return false;
	}
	private int getVersionCode(Context context) {
		int versionCode = 0;
		try {
			versionCode = getPackageManager().getPackageInfo(
					"com.example.tyjcustom", 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * 检测网络状态
	 */
	public static String checkNetworkState(Activity activity) {
		boolean flag = false;
		ConnectivityManager manager = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager.getActiveNetworkInfo() != null) {
			flag = manager.getActiveNetworkInfo().isAvailable();
		}
		String netType = null;
		if (flag) {
			netType = NetWorkUtil.getNetworkType(activity);
		}
		return netType;
	}
}
