/*
 * Shows one artwork's details from the JSON passed in the Intent under "json", plus the view count
 * and the author's portrait and signature, which it fetches from the server. onCreate reads the
 * stored login and uidflag, binds the views, starts the view-count request, and parses the JSON
 * into category, size, name, year, description and images. It then requests the author's details
 * by authorId. When a request is answered noLogin, it sets a bit in sessionFlag and calls reLogin,
 * which repeats the marked requests once login succeeds. Tapping the main image or a grid cell
 * opens PhotoviewActivity on the image list, and tapping the author row opens PersonActivity with
 * authorId.
 */
package com.evterel.fragment.homepage.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evterel.fragment.artcircle.activity.PersonActivity;
import com.evterel.fragment.artcircle.activity.PhotoviewActivity;
import com.evterel.fragment.homepage.utils.MyGridView;
import com.evterel.fragment.homepage.utils.TyjActivityManager;
import com.evterel.utils.ImageLoaderUtils;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class WorksShowActivity extends Activity{
	private static final String TAG = "WorksShowActivity";
	private TextView tv_worksort,tv_workssize,tv_worksname,tv_worksyear,tv_worksdescription,tv_author;//必填
	private ImageView imageView7;  //第一个图

	/**
	 * The four grid images, in the order show, group, label, starmp; viewPicture is shown
	 * separately in imageView7 and is put in front of this list only when the photo viewer is
	 * opened.
	 */
	ArrayList<String> allImageUrl = new ArrayList<String>();//图片地址列表
	private GridView my_grid_view;//显示框架
	private String worksInfo;
	private String worksId,worksName,hasAuthorInfo,authorinfo,hasIdentified,
			userPhone,userId10,password,
			canAddNewIdentification,canAddNewCollection,isAuthor,canShow,
			hasOtherCollect,hasOtherIndentification,
			firstClass, secondClass, thirdClass, size, width, height,
			showPicture,groupPicture,laberPicture,starmpPicture,viewPicture,authorId,  //图
			textDescription, //简介
			count, //浏览量
			lockState;


	private String inum;
	private String cnum;

	/**
	 * Intent extra key telling PhotoviewActivity which index of the "url" list to open first.
	 */
	public static final String PHOTO_POSITION = "photo_position";
	private ImageView iv_back; //返回
	private String  uidflag;

	private String touXiangCacheJson;
	private DisplayImageOptions displayImageOptions;
	private ImageView touxiang;
	private TextView tv_count,tv_homepage,tv_signature;
	private ImageView iv_zhuye;
	private ImageView arrow;
	private RelativeLayout rl;

	/**
	 * Views must be bound by initViews before any listener is set or text is written.
	 * getUserMessage runs last because it sends authorId, which is only filled once the JSON has
	 * been parsed; if parsing stops early, authorId is still null when that request goes out.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_worksshow);
		TyjActivityManager.removeAllActivity();
		displayImageOptions = ImageLoaderUtils.getDisplayOptions();


		//获取本地保存用户信息的SharedPreferences数据
		sharedata = getSharedPreferences("data", MODE_PRIVATE);
		// The phone and password stored under "data" are what reLogin sends when the server
		// answers noLogin; either is null if nothing was stored.
		userPhone = sharedata.getString("userPhone", null);
		password = sharedata.getString("password", null);

		editor = getSharedPreferences("uidflag",MODE_PRIVATE);
		// Sent as the UIDFlag parameter of getAccessCount; that preferences file is cleared after
		// a successful count, so a later read here gets null.
		uidflag = editor.getString("uidflag",null);

		Intent intent = getIntent();   //接收传来的数据
		userId10 = intent.getStringExtra("loginid10");  //用户10位id
		worksId = intent.getStringExtra("worksid");  //作品worksid
		worksInfo = intent.getStringExtra("json");  //作品信息json
		final ScrollView scrollview=(ScrollView) findViewById(R.id.scrollview);
		// Posting defers the scroll until after the first layout pass, so the page opens scrolled
		// to the top.
		scrollview.post(new Runnable() {
			@Override
			public void run() {
				scrollview.fullScroll(ScrollView.FOCUS_UP);
			}
		});
		initViews();  //得到控件
		getAccessCount();//作品浏览量

		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If an activity is registered under "ITPay", it is closed together with this one;
				// the back key does the same in onKeyDown.
				if (TyjActivityManager.activitys.containsKey("ITPay")) {
					TyjActivityManager.getActivity("ITPay").finish();
				}
				finish();
			}
		});
		rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// authorId is filled during the JSON parsing below; if parsing failed before it
				// was read, null is passed.
				intent.putExtra("id",authorId);
				intent.setClass(WorksShowActivity.this, PersonActivity.class);
				startActivity(intent);
			}
		});



		//解析返回的json数据
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(worksInfo);
			firstClass = jsonObject.get("firstClass").toString(); //一级分类
			secondClass = jsonObject.get("secondClass").toString();//二级分类
			width = jsonObject.get("width").toString();  //宽
			height = jsonObject.get("height").toString();  //高
			size = jsonObject.get("size").toString(); //画幅
			// Category "03" has no third level, so thirdClass is not read from the JSON and "00"
			// is passed instead; worksCodeDeal uses no subcategory for that category anyway.
			if("03".equals(firstClass)){
				thirdClass = "00";
			}else {
				thirdClass = jsonObject.get("thirdClass").toString();//三级分类
			}

			//转换信息里关于作品种类的信息
			String dealedCode = worksCodeDeal(firstClass,secondClass,thirdClass);
			// worksCodeDeal returns two two-character parts followed by the size name, so 0–2 is
			// the category and 2–4 the subcategory. Example: codes "01","04","02" give "国画花鸟四尺",
			// shown as "国画/花鸟"; for 油画 only "油画" is shown.
			tv_worksort.setText(dealedCode.substring(0,2));

			if(tv_worksort.getText().equals("国画")){
				tv_worksort.setText(dealedCode.substring(0,2)+"/"+dealedCode.substring(2,4));
			}else if(tv_worksort.getText().equals("书法")){
				tv_worksort.setText(dealedCode.substring(0,2)+"/"+dealedCode.substring(2,4));

			}
			tv_workssize.setText(size);//画幅
			// The final text is built from height and width; height 68 and width 136 show
			// "68cm×136cm", replacing the size set on the previous line.
			tv_workssize.setText(height+"cm"+"×"+width+"cm");
			worksName = jsonObject.get("worksName").toString();  //作品名称
			tv_worksname.setText(worksName);  //作品名称
			hasAuthorInfo = "true";   //是否有作者信息





			// Because hasAuthorInfo is set to "true" just above, this block runs whenever parsing
			// gets this far.
			if("true".equals(hasAuthorInfo)){    //有-解析作品关于作者信息的数据
				String worksYear = jsonObject.get("worksYear").toString(); //创作年份
				// Keeps the four characters at indexes 1 to 4; a worksYear shorter than five
				// characters throws StringIndexOutOfBoundsException.
				tv_worksyear.setText(worksYear.substring(1, 5) );
				String authorName = jsonObject.get("authorName").toString();    //作者姓名

				tv_author.setText(authorName);

				// A missing description is only logged, so parsing continues and textDescription
				// keeps its earlier value, null on first load.
				try {
					textDescription = jsonObject.get("textDescription").toString();  //简介
				} catch (JSONException e) {
					e.printStackTrace();
				}
				tv_worksdescription.setText(textDescription);

				showPicture = jsonObject.getString("showPicture"); //精选图
				groupPicture = jsonObject.getString("groupPicture");  //组图
				laberPicture = jsonObject.getString("labelPicture");  //标签图
				starmpPicture = jsonObject.getString("starmpPicture");
				viewPicture = jsonObject.getString("viewPicture"); //框图
				//图片显示
				allImageUrl.add(showPicture);  //动态加载数据
				allImageUrl.add(groupPicture);
				allImageUrl.add(laberPicture);
				allImageUrl.add(starmpPicture);
				authorId = jsonObject.getString("authorId");
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.cacheInMemory(true) // 缓存至内存
						.cacheOnDisk(true) // 缓存至SD卡
						.bitmapConfig(Bitmap.Config.RGB_565)
						.showImageOnFail(R.mipmap.load_picture)
						.build();
				// The thumbnail uses the URL with "orgImg" replaced by "samAbbrImg", while the
				// viewer gets the unchanged viewPicture.
				ImageLoader.getInstance().displayImage(viewPicture.replace("orgImg", "samAbbrImg"), imageView7, options);
				MyGridView gridView = new MyGridView(WorksShowActivity.this, allImageUrl);   //其余的图片
				my_grid_view.setAdapter(gridView);
				imageView7.setOnClickListener(new View.OnClickListener() {//点击图片跳转至滑动显示界面
					@Override
					public void onClick(View arg0) {

							// The viewer list is viewPicture followed by the four grid URLs, so
							// index 0 is the main image.
							ArrayList<String> arrayPath = new ArrayList<String>();
							arrayPath.add(viewPicture);
							for (String bp : allImageUrl) {
									arrayPath.add(bp);
							}
							Intent intent = new Intent();
							intent.setClass(WorksShowActivity.this,
											PhotoviewActivity.class);
							intent.putExtra(PHOTO_POSITION, 0);
							intent.putStringArrayListExtra("url",(ArrayList<String>) arrayPath);
							startActivity(intent);
							overridePendingTransition(0,0);

					}
				});
				my_grid_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
							ArrayList<String> arrayPath = new ArrayList<String>();
							arrayPath.add(viewPicture);
							for (String bp : allImageUrl) {
									arrayPath.add(bp);
							}
							Intent intent = new Intent();
							intent.setClass(WorksShowActivity.this,
											PhotoviewActivity.class);
							// Grid item i is entry i+1 in the viewer list because viewPicture
							// takes index 0; tapping the third cell (i = 2, labelPicture) opens
							// position 3.
							intent.putExtra(PHOTO_POSITION, i+1);
							intent.putStringArrayListExtra("url",(ArrayList<String>) arrayPath);
							startActivity(intent);
							overridePendingTransition(0,0);

					}
				});
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		getUserMessage();
	}

	/**
	 * Looks up the views the activity writes to; it must run before onCreate attaches the click
	 * listeners, or iv_back and rl would be null.
	 */
	private void initViews() {
		tv_author = (TextView) findViewById(R.id.tv_author);
		tv_worksname = (TextView) findViewById(R.id.tv_worksname);  //作品名称
		tv_worksort = (TextView) findViewById(R.id.tv_workssort);     //作品种类
		tv_workssize = (TextView) findViewById(R.id.tv_wokssize);     //作品画幅
		tv_worksyear = (TextView) findViewById(R.id.tv_worksyear);     //创作年份
		tv_worksdescription = (TextView) findViewById(R.id.tv_worksdescription);  //作品描述

		imageView7 = (ImageView) findViewById(R.id.imageView7);   //展示图片
		my_grid_view = (GridView) findViewById(R.id.my_grid_view); //展示其余图片
		iv_back=(ImageView) findViewById(R.id.imageView);
		rl= (RelativeLayout) findViewById(R.id.relativeLayout1);
		touxiang= (ImageView) findViewById(R.id.iv_touxiang);
		tv_count= (TextView) findViewById(R.id.tv_count1);

		tv_homepage= (TextView) findViewById(R.id.tv_zhuye);
		iv_zhuye= (ImageView) findViewById(R.id.iv_arrow);
		tv_signature= (TextView) findViewById(R.id.tv_signature);
	}

	//根据代码显示文本
	private String worksCodeDeal(String code1, String code2, String code3) {
		// Each branch yields exactly two characters for type and sontype (two spaces when nothing
		// matches), which the substring(0,2) and substring(2,4) calls in onCreate depend on. Codes
		// must be numeric strings, since Integer.parseInt throws NumberFormatException otherwise.
		String type = "  ";
		String sontype = "  ";
		String size ;
		int bcode1 = Integer.parseInt(code1);
		int bcode2 = Integer.parseInt(code2);
		int bcode3 = Integer.parseInt(code3);
		if(1==bcode1){
			type = "国画";
			// For 国画, the third code picks the subject, and any value outside 1–3 gives 其他.
			switch (bcode3) {
			// The literals 01 to 07 are octal in Java but equal their decimal values, so "04"
			// parsed to 4 matches case 04.
			case 01:
				sontype = "山水";
				break;
			case 02:
				sontype = "花鸟";
				break;
			case 03:
				sontype = "人物";
				break;
			default:
				sontype = "其他";
				break;
			}

		}
		if(2==bcode1){
			type = "书法";
			switch(bcode3){
			case 01:
				sontype = "楷书";
				break;
			case 02:
				sontype = "行书";
				break;
			case 03:
				sontype = "草书";
				break;
			case 04:
				sontype = "隶书";
				break;
			case 05:
				sontype = "篆文";
				break;default:
					sontype = "其他";
					break;
			}
		}
		// 油画 has no subcategory, so two spaces keep the size name starting at index 4.
		if(3==bcode1){
			type = "油画";
			sontype = "  ";
		}
		// The second code maps to one of 18 size names, and any other value, including 0, gives
		// 其他. onCreate shows only the first four characters of the result, so this part is not
		// displayed there.
		switch (bcode2) {
		case 01:
			size = "小三尺";
			break;
		case 02:
			size = "三尺";
			break;
		case 03:
			size = "三尺斗方";
			break;
		case 04:
			size = "四尺";
			break;
		case 05:
			size = "四尺条";
			break;
		case 06:
			size = "四尺斗";
			break;
		case 07:
			size = "四尺三开";
			break;
		case 8:
			size = "小六尺";
			break;
		case 9:
			size = "六尺";
			break;
		case 10:
			size = "六尺条";
			break;
		case 11:
			size = "六尺斗";
			break;
		case 12:
			size = "小八尺";
			break;
		case 13:
			size = "八尺";
			break;
		case 14:
			size = "八尺对开";
			break;
		case 15:
			size = "八尺斗方";
			break;
		case 16:
			size = "丈二";
			break;
		case 17:
			size = "丈六";
			break;
		case 18:
			size = "丈八";
			break;
		default:
			size = "其他";
			break;
		}
		return type+sontype + size;

	}

	/**
	 * Posts uidflag to fetch the view count and shows it in tv_count. The request is asynchronous,
	 * so onCreate carries on parsing while it is in flight.
	 */
	private void getAccessCount() {
		OkHttpUtils
			.post()
			.url(URLTOServer.getAccessCount)
			                .addParams("UIDFlag",uidflag)
			                .build()
			                .execute(new StringCallback() {
						                @Override
						                public void onError(Call call, Exception e) {
										Toast.makeText(WorksShowActivity.this,R.string.net_error,Toast.LENGTH_SHORT).show();
						                }

						                @Override
						                public void onResponse(String response) {
										Log.d(TAG, "onResponse: getCMD" + response);

										if(response!=null){
											try {
												JSONObject obj =new JSONObject(response);
												Log.d(TAG, ("data "+obj));

												String state = obj.getString("state");
												if (state.equals("noLogin")) {
													// Tells reLogin which request to retry after a
													// successful login: bit 1 for getAccessCount, bit 2
													// for getUserMessage. Each request sets its own bit,
													// so both pending retries are kept.
													sessionFlag|=1;
													reLogin();
												} else if (state.equals("success")) {
													JSONObject js = (JSONObject) obj.get("data");
													// For example, data {"count":120} shows "120".
													count = js.get("count").toString();
													tv_count.setText(count.toString());
													SharedPreferences.Editor editor1 = editor.edit();
													// After a successful count, the whole "uidflag"
													// preferences file is emptied.
													editor1.clear();
													editor1.commit();

														} else if(state.equals("fail")){
													Toast.makeText(WorksShowActivity.this, "服务器异常，请重试！",
													               Toast.LENGTH_SHORT)
														     .show();
												} else if(state.equals("illegal")){
													Toast.makeText(WorksShowActivity.this, "参数非法！", Toast.LENGTH_SHORT)
													     .show();
												}

											} catch (JSONException e) {
												e.printStackTrace();
											}

										}
						                }
					                });

	}

	private SharedPreferences sharedata;
	/**
	 * Despite the name, this is the "uidflag" SharedPreferences itself; getAccessCount gets an
	 * Editor from it to clear it.
	 */
	private SharedPreferences editor;
	/**
	 * 0 means no retry is pending. Bits 1 and 2 mark which requests reLogin repeats.
	 */
	private int sessionFlag=0;

	private String latitude="未获取";
	private String lontitude="未获取";

	/**
	 * Logs in again with the stored phone and password, then replays the requests marked in
	 * sessionFlag.
	 */
	protected void reLogin() {
		OkHttpUtils.post()
		           .url(URLTOServer.reLoginUrl)
		           .addParams("phone", userPhone)
		           .addParams("password", password)
		           .build()
		           .execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						Toast.makeText(WorksShowActivity.this,R.string.net_error,Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response) {

						if (response != null) {

							try {
								JSONObject jsonObject = new JSONObject(response);

								Log.d(TAG, "onResponse: 重新登陆" + response);

								// A failed re-login, or a network error, leaves the original
								// request without a retry.
								if (jsonObject.getString("state").equals("success")) {

									//重新登录后重试之前的请求
									int pending = sessionFlag;
									sessionFlag = 0;
									if((pending & 1)!=0){
										getAccessCount();
									}
									if((pending & 2)!=0){
										getUserMessage();
									}

								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					}

				});
	}
	/**
	 * Fetches a user's portrait and signature with a GET and no parameters. Network errors are
	 * dropped without notice, and any state besides noLogin and success shows a toast.
	 */
	private void getUserInfo() {
		OkHttpUtils
			.get()
			.url(URLTOServer.getUserMess)
			                .build()
			                .execute(new StringCallback() {
						                @Override
						                public void onError(Call call, Exception e) {
						                }

						                @Override
						                public void onResponse(String response) {
										Log.d(TAG, "onResponse: "+response);
										if (response != null) {
											try {
												JSONObject obj=new JSONObject(response);
												String state=obj.getString("state");
												if(state.equals("noLogin")){
													sessionFlag|=2;
													reLogin();
												}else if(state.equals("success")){
													JSONObject obj_user= obj.getJSONObject("data");
													String portrait=obj_user.getString("portrait");
													ImageLoader.getInstance()
													           .displayImage(portrait, touxiang,
															                       displayImageOptions);
													String signature=obj_user.getString("signature");
													tv_signature.setText(signature);
												}else{
													Toast.makeText(WorksShowActivity.this,"服务器异常",Toast.LENGTH_SHORT).show();
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}

						                }
					                });

	}

	/**
	 * Posts authorId to load the author's portrait into touxiang and signature into tv_signature;
	 * states other than noLogin and success are ignored silently.
	 */
	public void getUserMessage() {
		OkHttpUtils
			.post()
			.url(URLTOServer.getMessage)
			                .addParams("userId",authorId)
			                .build()
			                .execute(new StringCallback() {
						                @Override
						                public void onError(Call call, Exception e) {
										Log.d(TAG, "onResponse555555555555:" + e);
										Toast.makeText(WorksShowActivity.this,R.string.net_error,Toast.LENGTH_SHORT).show();
						                }

						                @Override
						                public void onResponse(String response) {
										Log.d(TAG, "onResponse66666666666666666:" + response);
										if (response != null) {
											try {
												JSONObject obj=new JSONObject(response);
												String state=obj.getString("state");
												if(state.equals("noLogin")){
													sessionFlag|=2;
													reLogin();
												}else if(state.equals("success")){
													JSONObject obj_user= obj.getJSONObject("data");
													String portrait=obj_user.getString("portrait");
													ImageLoader.getInstance()
													           .displayImage(portrait, touxiang,
															                       displayImageOptions);
													String signature=obj_user.getString("signature");
													// A signature holding the literal text "null" is
													// shown as empty.
													if(!signature.equals(null) && !"null".equals(signature)){
														tv_signature.setText(signature);
													}else {
														tv_signature.setText("");
													}
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
						                }
					                });
	}


	/**
	 * The back key does what iv_back does: it closes a registered "ITPay" activity and then this
	 * one. Returning false after finish reports the event as not consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (TyjActivityManager.activitys.containsKey("ITPay")) {
				TyjActivityManager.getActivity("ITPay").finish();
			}
			finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}



}
