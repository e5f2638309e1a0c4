/*
 * Runs the splash screen: it picks a startup path from a saved first-launch flag and the network
 * type, shows a default image or a server banner, and counts down before moving on. Returning
 * users who are online fetch one banner (class 3). First-time users must grant storage and
 * phone-state permission, after which guide images (class 4) are downloaded to external storage.
 * startCountdown schedules MyTimerTask, which posts the remaining seconds to handler on the main
 * thread. The handler, the skip area, a banner tap and the back key each cancel timer and set it
 * to null, and that null is the shared sign that the screen is being left.
 */
package com.evterel.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.nineoldandroids.animation.ValueAnimator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evterel.fragment.artcircle.utils.UserBehaviorUtils;
import com.evterel.fragment.me.worksset.activity.WorksDetailActivity;
import com.evterel.utils.ACache;
import com.evterel.utils.CustomTimingCircle;
import com.evterel.utils.GetLoginStateUtils;
import com.evterel.utils.ImageLoaderUtils;
import com.evterel.utils.InsertStartAndEndUtils;
import com.evterel.utils.NetWorkUtil;
import com.evterel.utils.URLTOServer;
import com.evterel.utils.granter.PermissionListener;
import com.evterel.utils.granter.PermissionsUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class WelComeActivity extends BaseActivity{
	
	private static final String TAG = "WelComeActivity";
	private TextView tv_time;
	private CustomTimingCircle dialog_tv_cc;
	private ImageView iv_welcome,iv_workimg;
	private FrameLayout fl_work;
	private RelativeLayout rl_time,rl_workinfo;
	/**
	 * Disk cache whose "ActivityImg" entry holds the last banner image URL; parseData compares it
	 * with the new URL and then replaces it.
	 */
	private ACache mAcache;
	private int recLen = 4; 
	private TextView tv_workname,tv_classify1,tv_classify2,tv_worksize;
	private SharedPreferences mSp;
	private DisplayImageOptions displayImageOptions;
	/**
	 * Filled by getLunboFromServer: imgUrls holds each guide image URL, and imgNames holds the
	 * file name at the same index, which openNextScreen passes to WizardActivity.
	 */
	private ArrayList<String> imgUrls;
	private ArrayList<String> imgNames;
	/**
	 * Set to null once the countdown ends or is abandoned. startCountdown, the click handlers and
	 * handler check for null, so a cancelled Timer is not scheduled again and the next screen
	 * opens only once.
	 */
	Timer timer = new Timer();
	private String userPhone,password;
	/**
	 * Seconds left in the countdown, set per path in initViews. MyTimerTask sends it and then
	 * decrements it on the timer thread, so handler sees each value through msg.what.
	 */
	private int second;

	@Override
	protected void initVariables() {
		ImageLoaderUtils.initBigImageLoader(this);
		displayImageOptions = ImageLoaderUtils.getDisplayOptions();
		mAcache = ACache.get(this);
		//获取登陆状态
		String loginstate = GetLoginStateUtils.getLoginState(this);
		// A missing login state is stored as the string "false" in the "data" preferences, so
		// later reads find a value.
		if(loginstate==null){
			SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = sharedata.edit();
			edit.putString("login_state", "false");
			edit.commit();
		}
		SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
		userPhone = sharedata.getString("userPhone", null);
		password = sharedata.getString("password", null);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.act_welcome);
		rl_workinfo = (RelativeLayout) findViewById(R.id.rl_workinfo);
		iv_welcome = (ImageView) findViewById(R.id.iv_welcome);
		fl_work = (FrameLayout) findViewById(R.id.fl_work);
		iv_workimg = (ImageView) findViewById(R.id.iv_workimg);
		tv_workname = (TextView) findViewById(R.id.tv_workname);
		tv_classify1 = (TextView) findViewById(R.id.tv_classify1);
		tv_classify2 = (TextView) findViewById(R.id.tv_classify2);
		tv_worksize = (TextView) findViewById(R.id.tv_worksize);
		rl_time = (RelativeLayout) findViewById(R.id.rl_time);
		tv_time = (TextView) findViewById(R.id.tv_time);
		dialog_tv_cc = (CustomTimingCircle) findViewById(R.id.dialog_tv_cc);
		// A maximum of 100 fits the 100-to-0 ring animation that startCountdown runs.
		dialog_tv_cc.setMax(100);
		//读取是否已经进入过应用
		mSp = getSharedPreferences("config", Context.MODE_PRIVATE);
		String enteredFlag = mSp.getString("abc", "no");
		// Null when no network is active or available; see checkNetworkState.
		String checkNetworkState = checkNetworkState(this);
		// "abc" holds "value" once openNextScreen has run, so this branch covers every launch after the
		// first. Only 3G, 4G or WIFI count as online. Null (no usable network) and any other type
		// take the offline branch with a five-second default image.
		if(enteredFlag.equals("value")){
			if("3G".equals(checkNetworkState)||"4G".equals(checkNetworkState)||"WIFI".equals(checkNetworkState)){
				// Example: an online returning user has second 3, so the ticks send 3, 2, 1 and 0,
				// and the next screen opens about three seconds after the banner response.
				second = 3;
				iv_welcome.setVisibility(View.GONE);
				getDataFromServer();
			}else{
				second = 5;
				iv_welcome.setVisibility(View.VISIBLE);
				fl_work.setVisibility(View.GONE);
				iv_welcome.setImageResource(R.drawable.img_default_wel);
				startCountdown();
			}
		}else{
			// On the first launch the banner fetch waits for permissions in checkPermissionsAndStart, and the
			// countdown is only two seconds.
			second = 2;
			iv_welcome.setVisibility(View.VISIBLE);
			fl_work.setVisibility(View.GONE);
			checkPermissionsAndStart();
		}
	}

	@Override
	protected void loadData() {
	}
	
	/**
	 * Both permissions are checked together. Whether they were granted already or just now, the
	 * same four steps run. On denial the activity finishes before openNextScreen has written the
	 * first-launch flag, so the next start is again a first launch.
	 */
	private void checkPermissionsAndStart() {
		if (PermissionsUtil.hasPermission(this,
				new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE})) {
			//发送记录
			InsertStartAndEndUtils.sendRecord(WelComeActivity.this,"1");
			UserBehaviorUtils.sendDeviceInfo(this);
			getLunboFromServer();
			startCountdown();
        } else {
        	//使用权限申请
        	PermissionsUtil.requestPermission(WelComeActivity.this, new PermissionListener() {
                @Override
                public void permissionGranted(@NonNull String[] permissions) {
                	InsertStartAndEndUtils.sendRecord(WelComeActivity.this,"1");
					UserBehaviorUtils.sendDeviceInfo(WelComeActivity.this);
					getLunboFromServer();
					startCountdown();
                }

                @Override
                public void permissionDenied(@NonNull String[] permissions) {
                    finish();
                    Toast.makeText(WelComeActivity.this, "有必要权限未授权，无法进入应用", Toast.LENGTH_SHORT).show();
                }
            }, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE});
		}
	}

	/**
	 * Reached from handler or the skip click, after timer has been nulled. The "abc" flag is
	 * written here and nowhere earlier, so a launch left by back or by a denied permission stays a
	 * first launch. mAcache_state in the "mAcache" preferences records "yes" for returning users
	 * and "no" for first ones.
	 */
	private void openNextScreen() {
		Intent intent = new Intent();
		mSp = getSharedPreferences("config", Context.MODE_PRIVATE);
		System.out.println("首次获取共享数据块为"+mSp);
		//判断是否首次运行程序
		if(mSp.getString("abc", "no").equals("value")){
			intent.setClass(this, MainActivity.class);
			SharedPreferences sharedata = getSharedPreferences("mAcache", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = sharedata.edit();
			//状态已经有data
			edit.putString("mAcache_state", "yes");
			edit.commit();
		}else{
			mSp.edit().putString("abc","value").commit();
			// imgNames is null when the guide fetch failed, returned no banners, threw while
			// parsing or has not answered yet; in that case WizardActivity shows its four fragment
			// pages.
			if(imgNames!=null){
				//首次进入的图片名称
				intent.putExtra("imgName", imgNames);
			}
			intent.setClass(this, WizardActivity.class);
			SharedPreferences sharedata = getSharedPreferences("mAcache", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = sharedata.edit();
			edit.putString("mAcache_state", "no");
			edit.commit();
		}
		//跳转到指定的activity
		startActivity(intent);
		//设置跳转动画
		overridePendingTransition(R.anim.in_right, R.anim.out_left);
		//销毁欢迎加载页面
		finish();
	}
	
	/**
	 * Posts for banner class 3. Every outcome starts the countdown: onError and a null response
	 * fall back to the default image, and any other response lets parseData set up the view first.
	 */
	private void getDataFromServer() {
		OkHttpUtils.post().url(URLTOServer.getHomeBanner).addParams("bannerClass", "3").build().execute(new StringCallback() {
			
			@Override
			public void onError(Call call, Exception e) {
				iv_welcome.setVisibility(View.VISIBLE);
				fl_work.setVisibility(View.GONE);
				iv_welcome.setImageResource(R.drawable.img_default_wel);
				Toast.makeText(WelComeActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
				startCountdown();
			}
			
			@Override
			public void onResponse(String response) {
				Log.d(TAG, "onResponse: "+response);
				if(response!=null){
					parseData(response);
				}else{
					iv_welcome.setVisibility(View.VISIBLE);
					fl_work.setVisibility(View.GONE);
					iv_welcome.setImageResource(R.drawable.img_default_wel);
				}
				startCountdown();
			}
		});
	}
	
	/**
	 * Only the first banner is used. A JSON error, a missing field or a classify value without a
	 * "/" lands in the catch, which restores the default image and hides fl_work again after it
	 * was made visible.
	 */
	private void parseData(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			String state = obj.getString("state");
			if(state.equals("success")){
				fl_work.setVisibility(View.VISIBLE);
				JSONObject obj_user = obj.getJSONObject("data");
				JSONArray banners = obj_user.getJSONArray("banners");
				if(banners.length()>0){
					JSONObject obj_img = banners.getJSONObject(0);
					String bannerClass = obj_img.getString("bannerClass");
					final String acImg = obj_img.getString("imageUrl");
					String acacheUrl = mAcache.getAsString("ActivityImg");
					// Class "5" shows the work's name, size and two-part category, and tapping the
					// image opens that work's detail page.
					if("5".equals(bannerClass)){
						rl_workinfo.setVisibility(View.VISIBLE);
						JSONObject text = obj_img.getJSONObject("text");
						String classify = text.getString("classify");
						String height = text.getString("height");
						String name = text.getString("name");
						String width = text.getString("width");
						final String targetId = obj_img.getString("targetId");
						tv_workname.setText(name);
						// Example: height "60" and width "40" display as "60×40cm".
						tv_worksize.setText(height+"×"+width+"cm");
						String[] classifys = classify.split("/");
						tv_classify1.setText(classifys[0]);
						tv_classify2.setText(classifys[1]);
						iv_workimg.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if(timer==null){
									return;
								}
								Intent intent = new Intent();
								intent.setClass(WelComeActivity.this, WorksDetailActivity.class);
								intent.putExtra("worksId", targetId);
								intent.putExtra("isWel", "wel");
								startActivity(intent);
								// Stops the countdown first so the handler does not also call
								// openNextScreen and open a second screen.
								timer.cancel();
								timer = null;
								mTimerTask = null;
								finish();
							}
						});
					}else{
						rl_workinfo.setVisibility(View.GONE);
						// Any other class gets an empty listener, so tapping the image does
						// nothing.
						iv_workimg.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
							}
						});
					}
					// Whichever branch runs, the URL displayed is acImg, because the cached URL is
					// used only when it equals acImg.
					if(!TextUtils.isEmpty(acacheUrl)){
						if(acImg.equals(acacheUrl)){
							DisplayImageOptions options = new DisplayImageOptions.Builder()
							.cacheInMemory(true)
							.cacheOnDisk(true)
							.bitmapConfig(Bitmap.Config.RGB_565)
							.build();
							ImageLoader.getInstance().displayImage(acacheUrl,iv_workimg,options);
						}else{
							DisplayImageOptions options = new DisplayImageOptions.Builder()
							.cacheInMemory(true)
							.cacheOnDisk(true)
							.bitmapConfig(Bitmap.Config.RGB_565)
							.build();
							ImageLoader.getInstance().displayImage(acImg,iv_workimg,options);
						}
					}else{
						DisplayImageOptions options = new DisplayImageOptions.Builder()
						.cacheInMemory(true)
						.cacheOnDisk(true)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.build();
						ImageLoader.getInstance().displayImage(acImg,iv_workimg,options);
					}
					iv_welcome.setVisibility(View.GONE);
					fl_work.setVisibility(View.VISIBLE);
					// Replacing the stored URL means the next launch compares against this banner.
					mAcache.remove("ActivityImg");
					mAcache.put("ActivityImg", acImg);
				}else{
					// An empty banner list shows the default image.
					iv_welcome.setVisibility(View.VISIBLE);
					fl_work.setVisibility(View.GONE);
					iv_welcome.setImageResource(R.drawable.img_default_wel);
				}
			}else{
				// A state other than "success" shows the default image and a server error toast.
				iv_welcome.setVisibility(View.VISIBLE);
				fl_work.setVisibility(View.GONE);
				iv_welcome.setImageResource(R.drawable.img_default_wel);
				Toast.makeText(this, "服务器异常", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			iv_welcome.setVisibility(View.VISIBLE);
			fl_work.setVisibility(View.GONE);
			iv_welcome.setImageResource(R.drawable.img_default_wel);
			e.printStackTrace();
		}
	}
	
	/**
	 * Posts for banner class 4, the guide images for the first launch. The countdown is already
	 * running, so the success path does not start it again, while each failure branch restarts it.
	 */
	private void getLunboFromServer() {
		OkHttpUtils.post().url(URLTOServer.getHomeBanner).addParams("bannerClass", "4").build().execute(new StringCallback() {
			
			@Override
			public void onError(Call call, Exception e) {
				// checkPermissionsAndStart has already started the countdown. Calling startCountdown again cancels
				// that task and restarts from the current value of second.
				startCountdown();
				Toast.makeText(WelComeActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onResponse(String response) {
				Log.d(TAG, "onResponse: "+response);
				if(response!=null){
					try {
						JSONObject obj = new JSONObject(response);
						String state = obj.getString("state");
						if(state.equals("success")){
							JSONObject object = obj.getJSONObject("data");
							JSONArray banners_lunbo = object.getJSONArray("banners");
							if(banners_lunbo.length()>0){
								imgUrls = new ArrayList<String>();
								for(int i=0;i<banners_lunbo.length();i++){
									JSONObject obj_img = banners_lunbo.getJSONObject(i);
									String imageUrl = obj_img.getString("imageUrl");
									imgUrls.add(imageUrl);
								}
								if(imgUrls.size()>0){
									imgNames = new ArrayList<String>();
									for(int i=0;i<imgUrls.size();i++){
										String imgUrl = imgUrls.get(i);
										String[] split = imgUrl.split("/");
										String imgName = split[5];
										imgNames.add(imgName);
									}
									Log.d(TAG, "imgNames: "+imgNames);
									// Downloads run asynchronously and are not awaited, so the
									// countdown keeps running meanwhile.
									for(int i=0;i<imgUrls.size();i++){
										downLoadImg(imgUrls.get(i), imgNames.get(i));
									}
								}
							}
							Log.d(TAG, "imgUrls: "+imgUrls);
							Log.d(TAG, "imgNames: "+imgNames);
						}else{
							startCountdown();
							Toast.makeText(WelComeActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						startCountdown();
						e.printStackTrace();
					}
				}else{
					startCountdown();
					Toast.makeText(WelComeActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	
	/**
	 * Starts the countdown with a timer tick every second from now and a ring animation. Any
	 * earlier task is cancelled so only one task decrements second. A cancelled Timer cannot
	 * schedule again, so this returns at once after timer has been set to null.
	 */
	public void startCountdown(){
		if(timer==null){
			return;
		}
		if(mTimerTask!=null){
			mTimerTask.cancel();
		}
		//开启任务定时器
		mTimerTask = new MyTimerTask();
		// A delay of 0 makes the first tick run at once and send the current value of second.
		timer.schedule(mTimerTask, 0,1000);
		//倒计时圆环进度从100递减到0
		ValueAnimator tc = ValueAnimator.ofInt(100,0);
		// Example: second 2 gives a 3000 ms ring, while the ticks at 0, 1 and 2 s send 2, 1 and 0.
		tc.setDuration((second+1)*1000);
		tc.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int scanProgess = (Integer) animation.getAnimatedValue();
				dialog_tv_cc.setProgress(scanProgess);
			}
		});
		tc.start();
	}
	
	//定时任务
	private MyTimerTask mTimerTask;
	
	/**
	 * Runs on the Timer's own thread. Each tick reattaches the skip listener on rl_time, posts the
	 * current second to handler and decrements it; the zero check and navigation happen on the
	 * main thread.
	 */
	class MyTimerTask extends TimerTask {
		
		@Override
		public void run() {
			rl_time.setOnClickListener(new View.OnClickListener() {
				

				@Override
				public void onClick(View v) {
					// A tap on the skip area ends the countdown early. A null timer means the
					// screen is already being left.
					if(timer==null){
						return;
					}
					timer.cancel();
					timer = null;
					mTimerTask = null;
					openNextScreen();
				}
			});
			
			Message msg = new Message();
			// The value is sent before the decrement, so the last tick that matters carries 0.
			msg.what = second;
			handler.sendMessage(msg);
			second--;
		}
	}
	// UI Handler
	@SuppressLint("HandlerLeak") 
	Handler handler = new Handler(){
	
     @Override
	 public void handleMessage(Message msg) {
        Log.e("second", second+"");

        // Zero ends the countdown. The timer is cancelled before openNextScreen so no later tick can
        // open the next screen again; a tick already queued when the countdown ended (or the work
        // was tapped) finds it null and does nothing.
        if(msg.what <= 0 && timer != null){
        	timer.cancel();  
        	timer = null;
			mTimerTask = null;
			openNextScreen();
        }
	 }
	};
	//下载图片
	public void downLoadImg(String download,String imgName) {
		OkHttpUtils.get().url(download).tag(this).build().execute(new FileCallBack(Environment.getExternalStorageDirectory() + "/Android/data/com.photo.choosephotos", imgName) {

			@Override
			public void inProgress(float progress, long total) {
			}

			@Override
			public void onError(Call call, Exception e) {

			}

			@Override
			public void onResponse(File response) {
				
			}
		});
		
	}
	 /**
	  * Cancelling first means a tick or queued message arriving after back finds timer null and
	  * cannot open the next screen. The first-launch flag also stays unset.
	  */
	 @Override
	 public void onBackPressed() {
		 if(timer!=null){
			 timer.cancel();
			 timer = null;
			 mTimerTask = null;
		 }
		 super.onBackPressed();
		 //退出动画
	     overridePendingTransition(R.anim.in_left, R.anim.out_right);
	 }
	 
	//判断网络类型
		public static String checkNetworkState(Activity activity){
			boolean flag = false;
			//得到网络连接信息
			ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
			//去进行判断网络是否连接
			if (manager.getActiveNetworkInfo() != null) {
				flag = manager.getActiveNetworkInfo().isAvailable();
			}
			String netWorkType = null;
			if (flag) {
				netWorkType = NetWorkUtil.getNetworkType(activity);
			}
			return netWorkType;
		}
	 
}
