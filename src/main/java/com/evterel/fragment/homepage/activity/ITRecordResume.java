/*
 * Records a visit on an NFC-V tag, then routes the user to a screen chosen by the server's answer
 * about the work on that tag. onCreate reads the tag contents and server command strings from the
 * launching intent and picks which of seven visit-record slots to overwrite. It builds the write
 * payload through CodeAndCMD and uploads the new visit record. Only after that upload succeeds
 * (upState) does a later tag tap, delivered to onNewIntent, send the chain of write commands. When
 * every write response reports success, the work info is fetched and the user goes to the show,
 * verify, no-info or pay screen. A "noLogin" reply from any of the three requests sets
 * sessionFlag, and reLogin replays that request.
 */
package com.evterel.fragment.homepage.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcV;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.evterel.fragment.homepage.activity.help.NoInfoACT;
import com.evterel.fragment.homepage.utils.CodeAndCMD;
import com.evterel.fragment.shoppingmall.activity.sell.StoreGoodsShowN;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.math.BigInteger;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 读取标签二流程
 * 类说明 
 *  onCreate()中计算写入数据并向服务器上传访问记录uploadVisitRecord()，成功则更改图标
 *  	-》onNewIntent()读取到UID，向标签写入数据additionalWriteConnect()
 *			-》向展示页面发送数据sendToWorksShow()
 *				-》读取到作品信息展示作品getWrtInfo
 */
public class ITRecordResume extends Activity{	
	/**
	 * Stays null when the device has no NFC; initNfc then finishes the activity.
	 */
	private NfcAdapter mAdapter; //nfc适配器
	/**
	 * Relaunches this same activity with FLAG_ACTIVITY_SINGLE_TOP, so a tapped tag arrives in
	 * onNewIntent instead of starting a new instance.
	 */
	private PendingIntent mPendingIntent;   // 当parg到来时执行当前页面
	private IntentFilter[] mFilters;   //允许读取标签的类型
	private String[][] mTechLists;   //允许标签技术
	private StringBuilder mStringBuilder;   //构造标签使用类型并且打印 
	private NfcV nfcv= null; //apacs标签
	/**
	 * onCreate replaces this with the "readResponse" extra. writeAddress reads its hex form up to
	 * character 336, so the replacement must hold at least 168 bytes.
	 */
	private byte[] readResponse={0x0B,0x16};
	private ImageView iv_readtwo ,iv_back;//读取前标识变量 
	private LinearLayout ll_help;
	/**
	 * onCreate replaces exactly one of the seven records with a fresh one before MD51 is computed
	 * over all seven.
	 */
	private String visitone,visittwo,visitthree,visitfour,visitfive,visitsix,visitseven,MD51;//7个访问地址
	private String worksId,currentDate,uidFlag,loginId;//作品编号
	private String persist1;//持久库数据
	/**
	 * Filled from the "data" object of the "json" extra only when its state is "success";
	 * otherwise they stay null when passed to cac.additionalWrite.
	 */
	private String writecmd1,writecmd2,writemd51,writemd52,lockstatecmd,readcmd,address,CMDCode;
	/**
	 * Raw tag id from Tag.getId; copied into every write command at offset 2 before sending.
	 */
	private byte[] UID; //标签UID
	private byte[] uidShow;//反转之后的uid
	private byte[] UID_zan;
	private SharedPreferences sharedata;
	private String userPhone,password,useridfromserver;
	private String worksId10;
	private String loginId10;
	private int showType;
	private String ShowTypeS ="0";
	/**
	 * Gates tag writing: onNewIntent only writes once uploadVisitRecord has seen "success".
	 */
	private boolean upState=false;//上传服务器状态，默认为false；成功为true
	
	Vibrator vibrator;
	/**
	 * Slot index 0-6 returned by writeAddress. It picks both the visit field replaced in onCreate
	 * and the parameter name uploaded in uploadVisitRecord.
	 */
	private int i=1; //用于判断写入哪个存取库
	private int sessionFlag = 0;//session过期后的处理 ：uploadVisitRecord（！） -->1;sendToWorksShow（2）-->2;verifyTag验证后进入选作品页面（3）-->3
	/**
	 * Shared by additionalWriteConnect, which fills its writeresponse arrays, and onNewIntent,
	 * which checks their first bytes.
	 */
	CodeAndCMD cac = new CodeAndCMD();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_itwriterecorde);
		
		// Phone and password cached here are what reLogin posts when a session has expired.
		sharedata = getSharedPreferences("data", Context.MODE_PRIVATE); 
		userPhone = sharedata.getString("userPhone", null);
		password = sharedata.getString("password", null);
		useridfromserver = sharedata.getString("userId", null);
		
		initViews();
		/**
		 * 震动设备
		 */
		vibrator= (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		ll_help.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ITRecordResume.this, ITQuest.class);
				startActivity(intent);
			}
		});
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
				
		// initNfc may call finish, but onCreate still runs to the end.
		initNfc();// 初始化nfc
		//从intent获得传递过来的参数，标识当前到了那一项必要的服务器地址
		Intent intent=getIntent();
	
	 	// Replaces the field's initial value; writeAddress uses the tag contents read in the
	 	// previous step.
	 	readResponse = intent.getByteArrayExtra("readResponse");
	 	ShowTypeS = (intent.getStringExtra("ShowTypeS"));            //判断去购买还详情页面
	 	// Selects the route in sendToWorksShow: 0 opens WorksShowActivity, 1 calls verifyTag.
	 	// parseInt throws if the extra is not an integer string.
	 	showType = Integer.parseInt(ShowTypeS);
	 	System.out.print(showType);
	 	currentDate = intent.getStringExtra("currentDate");
		uidFlag =intent.getStringExtra("uidflag");
		worksId=intent.getStringExtra("worksid");          //服务器上的worksId
		persist1=intent.getStringExtra("persist1");        //持久化存储库数据		
		visitone=intent.getStringExtra("visitone");
		visittwo=intent.getStringExtra("visittwo");
		visitthree=intent.getStringExtra("visitthree");    
		visitfour=intent.getStringExtra("visitfour");
		visitfive=intent.getStringExtra("visitfive");
		visitsix=intent.getStringExtra("visitsix");
		visitseven=intent.getStringExtra("visitseven");
		loginId10 = intent.getStringExtra("loginid");
		
		// Expected shape: {"state":..., "data":{readcmd, writemd51, writemd52, lockstatecmd,
		// writecmd1, writecmd2, address}}. A parse error is only printed.
		CMDCode=intent.getStringExtra("json");
		try {
			JSONObject jsonObject = new JSONObject(CMDCode);
			String state =jsonObject.getString("state");
			CMDCode =  jsonObject.toString();
			if(state.equals("success")){
				 JSONObject js = (JSONObject) jsonObject.get("data");
				 readcmd=js.get("readcmd").toString();                  //获取读指令
				 writemd51=js.get("writemd51").toString();              //文本库移动 
				 writemd52=js.get("writemd52").toString();
				 lockstatecmd=js.get("lockstatecmd").toString();        //锁定指令
				 writecmd1=js.get("writecmd1").toString();              //转文本库
				 writecmd2=js.get("writecmd2").toString();
				 address=js.get("address").toString();                  //转入文本库地址
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		// Converts the decimal login id to a 16-character hex string, the form used inside each
		// visit record.
		loginId = loginIdDeal(loginId10);
		/**
		 * 判断writeAddress中可写的地址为1-7，判断在当前写第i次数据，字片段赋值
		 */
		i = writeAddress(readResponse);
		// Each record is "00000000" + currentDate + loginId. Index 6, and any other value, falls
		// to the default branch and overwrites visitseven.
		switch (i) {
		case 0:
			visitone = "00000000"+currentDate+loginId;
			break;
		case 1:
			visittwo = "00000000"+currentDate+loginId;
			break;
		case 2:
			visitthree = "00000000"+currentDate+loginId;
			break;
		case 3:
			visitfour = "00000000"+currentDate+loginId;
			break;
		case 4:
			visitfive = "00000000"+currentDate+loginId;
			break;
		case 5:
			visitsix = "00000000"+currentDate+loginId;
			break;
		default:
			visitseven ="00000000"+currentDate+loginId;
			break;
		}
		// 加密数据
		MD51=    cac.additionalWrite(persist1,visitone,visittwo, visitthree, visitfour, visitfive, visitsix, visitseven, writecmd1, writemd51, writemd52, address);
		// Must succeed before any tap writes to the tag, because its success handler is what sets
		// upState.
		uploadVisitRecord();
	}
	
	/**
	 * 初始化View
	 */
	private void initViews() {
		iv_readtwo = (ImageView) findViewById(R.id.iv_readtwo);
		ll_help = (LinearLayout) findViewById(R.id.ll_help);
		iv_back = (ImageView) findViewById(R.id.imageView);
	}
	
	/**
	 *	初始化NFC 
	 */
	private void initNfc(){
		mAdapter=NfcAdapter.getDefaultAdapter(this);
		if(mAdapter ==null){
			// A duration of 1 equals Toast.LENGTH_LONG.
			Toast.makeText(this, "此设备不觉又NFC功能", 1).show();
			finish();
		}
		else if(!mAdapter.isEnabled()){
			Toast.makeText(this, "请开启NFC功能", 1).show();
			finish();
		}else{
			mPendingIntent=PendingIntent.getActivity(this, 0, 
					new Intent(this, getClass()).
					addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
			// This local filter shadows the nfcv field; the field stays null until a tag is
			// tapped.
			IntentFilter nfcv = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
			//只接受 android.nfc.technology.NfcV 的tag所发出的Intent
			mFilters =new IntentFilter[]{
					nfcv
			};
			// Limits dispatch to tags exposing NfcV, matching the single ACTION_TECH_DISCOVERED
			// filter.
			mTechLists=new String[][] {new String[]{NfcV.class.getName()}};
		}
			
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		//这里开始执行读写操作，通知震动
		vibrator.vibrate(new long[] { 500,500}, -1);
		
		//获取读取的内容，存储到Tag封装起来的对象
		if(intent.getAction().trim().equals(NfcAdapter.ACTION_TECH_DISCOVERED)){
			//获取标签对象
			Tag tagFromIntent = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			nfcv=NfcV.get(tagFromIntent);
			//uid
			UID=tagFromIntent.getId();
			// Collects the tag's technology names, one per line, into mStringBuilder.
			String[] techlist = tagFromIntent.getTechList();
			//将数据转换为string打印输出
			mStringBuilder = new StringBuilder(); 
				for (int i=0;i <techlist.length;i++){
					mStringBuilder.append(techlist[i] + "\n");
				}
		}
		
		//反转数据
		circleUid();
		//写操作
		try {
			// Closes any connection left from an earlier tap before connecting again, since
			// connect fails on an already connected tag.
			if(nfcv.isConnected()){//标签是否已经连接
				nfcv.close();//断开标签
			}
			nfcv.connect();//于标签连接
			//upState的状态设置为上传服务器成功之后
			if(upState){
				additionalWriteConnect();//写入操作
				// Checks the first byte of each of the 17 responses that additionalWriteConnect
				// sets; in ISO 15693 a zero flags byte means no error. If any is nonzero, the user
				// is asked to tap again.
				if(cac.writeresponse2[0]==(byte)0x00&&cac.writeresponse11[0]==(byte)0x00&&cac.writeresponse12[0]==(byte)0x00&&
				   cac.writeresponse13[0]==(byte)0x00&&cac.writeresponse14[0]==(byte)0x00&&cac.writeresponse15[0]==(byte)0x00&&
				   cac.writeresponse16[0]==(byte)0x00&&cac.writeresponse17[0]==(byte)0x00&&cac.writeresponse18[0]==(byte)0x00&&
				   cac.writeresponse19[0]==(byte)0x00&&cac.writeresponse20[0]==(byte)0x00&&cac.writeresponse21[0]==(byte)0x00&&
				   cac.writeresponse22[0]==(byte)0x00&&cac.writeresponse23[0]==(byte)0x00&&cac.writeresponse24[0]==(byte)0x00&&
				   cac.writeresponse26[0]==(byte)0x00&&cac.writeresponse27[0]==(byte)0x00){

					//写入成功，跳转下一活动 
					sendToWorksShow();
				}else{
					Toast.makeText(this,"请重刷标签" , 1).show();
				}
			}else{
				// Shown when the upload has not yet succeeded; the user must tap again after the
				// icon changes.
				Toast.makeText(this, "数据初始化中，请稍后... ...", 1).show();
			}
			
			
		}catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 上传访问记录
	 */
	private void uploadVisitRecord() {
		// Maps slot index i to the server field name, using the same index-to-slot mapping as
		// onCreate, so index 6 or more gives "visitSeven".
		String visitrecord = "visitOne";
		switch (i) {
		case 0:
			visitrecord = "visitOne";
			break;
		case 1:
			visitrecord = "visitTwo";
			break;
		case 2:
			visitrecord= "visitThree";
			break;
		case 3:
			visitrecord = "visitFour";
			break;
		case 4:
			visitrecord= "visitFive";
			break;
		case 5:
			visitrecord = "visitSix";
			break;
		default:
			visitrecord = "visitSeven";
			break;
		}
		// Sends the same record string that onCreate stored in the chosen visit field, together
		// with the tag flag and the MD51 check value.
		OkHttpUtils.post().url(URLTOServer.updateTagVisitInfo_url)
						.addParams("UIDFlag", uidFlag)	
						.addParams(visitrecord, "00000000"+currentDate+loginId)
						.addParams("checkOne", MD51)
						.build().execute(new StringCallback() {
							
							@Override
							public void onResponse(String response) {
								Log.d("TagIdentifyActivity", "onResponse: "+response);
								if(response != null)
								{
									try {
										JSONObject obj = new JSONObject(response);
										Log.d("TagIdentifyActivity", "data "+obj);
										String state =obj.getString("state");
										if(state.equals("noLogin"))
										{
											// Marks the upload as the request to replay after a
											// successful reLogin.
											sessionFlag=1;
											reLogin();
										}
										else if(state.equals("success")){
											// Switching the icon tells the user the tag can now be
											// tapped for writing.
											iv_readtwo.setImageResource(R.mipmap.common_readone);
											upState=true;
										}else if(state.equals("fail")){
											
										}else if(state.equals("illegal")){
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								
							}
							
							@Override
							public void onError(Call call, Exception e) {
								Log.d("TagIdentifyActivity", "异常打印"+e);
								// On a network error upState stays false, so taps keep showing the
								// "please wait" toast.
								Toast.makeText(ITRecordResume.this, R.string.net_error, Toast.LENGTH_SHORT).show();
								
							}
						});
	}
	
	/**
	 *跳转展示页面
	 * */
	private void sendToWorksShow() {
		// Converts the 32-hex-digit works id to its 38-digit decimal form, used for this request
		// and every later extra.
		worksId10 = workIdDeal16To10(worksId);		
		OkHttpUtils.post().url(URLTOServer.getWrtInfo)
			.addParams("worksId", worksId10)
			.build().execute(new StringCallback() {
				
				@Override
				public void onResponse(String response) {
					Log.d("TagIdentifyActivity", "onResponse: "+response);
					if(response!=null){
						try {
							JSONObject obj = new JSONObject(response);
							Log.d("TagIdentifyActivity", "data "+obj);
							String state =obj.getString("state");
							
							if(state.equals("noLogin")){
								// Marks this request for replay after reLogin succeeds.
								sessionFlag = 2;
								reLogin();
							}
							else if(state.equals("success")){
									// The data object carries worksInfo, isAuthor, isPay and
									// hasAuthorInfo; the flags are compared as the strings "true".
									JSONObject data = (JSONObject) obj.get("data");
									JSONObject worksInfo = (JSONObject) data.get("worksInfo");
									String isAuthor =  data.get("isAuthor").toString();
									Log.d("TagIdentifyActivity", "是否为作者本人"+isAuthor);
									String paidAuthor =  data.get("isPay").toString();
			
									// An author, or a non-author with isPay "true", goes to
									// showType routing when hasAuthorInfo is "true", otherwise to
									// NoInfoACT. A non-author without isPay goes to ITPay.
									if(isAuthor.equals("true")){
										String authorInfo = data.get("hasAuthorInfo").toString();
										if(authorInfo.equals("true"))
										{
											//关系到是展示页面还是创建页面
											switch (showType) {
											// With a showType other than 0 or 1, nothing happens
											// and the activity stays open.
											case 0:
												Intent intent2 = new Intent();
												intent2 .setClass(ITRecordResume.this, WorksShowActivity.class);
												Log.d("TagIdentifyActivity", "userId10为为" + loginId10);
												Log.d("TagIdentifyActivity", "worksId为为" + worksId10);
												intent2.putExtra("loginid10", loginId10);
												intent2.putExtra("worksid", worksId10);
												intent2.putExtra("json", worksInfo.toString());
												// FLAG_ACTIVITY_CLEAR_TOP removes activities above
												// an existing WorksShowActivity instead of stacking
												// another one.
												intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												startActivity(intent2);
												finish();
												break;
											case 1:
												//仅仅用于作品详情界面，验证是否是商户确定，暂时先这样写
												verifyTag();
												break;
											default:
												break;
											}
										}
										else{
											Intent intent22= new Intent();
											intent22.setClass(ITRecordResume.this,NoInfoACT.class);
											intent22.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(intent22);
											finish();
										}
									   
									}else{
										if(paidAuthor.equals("true")){
											String authorInfo = data.get("hasAuthorInfo").toString();
											if(authorInfo.equals("true"))
											{
												switch (showType) {
												case 0:
													Intent intent2 = new Intent();
													intent2 .setClass(ITRecordResume.this, WorksShowActivity.class);
													intent2.putExtra("loginid10", loginId10);
													intent2.putExtra("worksid", worksId10);
													intent2.putExtra("json", worksInfo.toString());
													intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
													startActivity(intent2);
													finish();
													break;
												case 1:
													verifyTag();
													break;
												default:
													break;
												}
											}
											else{
												Intent intent2= new Intent();
												intent2.setClass(ITRecordResume.this,NoInfoACT.class);
												intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												startActivity(intent2);
												finish();
											}					
											
										}
										else{
											// Unpaid visitor: opens ITPay with ShowTypeS passed
											// through and signal "1", so the same routing choice
											// travels with the payment flow.
											Toast.makeText(ITRecordResume.this, "读取成功", Toast.LENGTH_SHORT).show();
											Intent intent = new Intent();
											intent.setClass(ITRecordResume.this, ITPay.class);
											intent.putExtra("ShowTypeS", ShowTypeS);
											System.out.print(ShowTypeS);
											intent.putExtra("signal", "1");
											intent.putExtra("loginid10", loginId10);
											intent.putExtra("worksid", worksId10);
											intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(intent);
											finish();
										}
									}
	
							}else if(state.equals("fail")){
								// Failure states leave the activity open, so the user can tap the
								// tag again.
								Toast.makeText(ITRecordResume.this, "服务器异常，请稍后再试", Toast.LENGTH_SHORT).show();
							}else if(state.equals("illegal")){
								Toast.makeText(ITRecordResume.this, "你没有权限使用认证功能", Toast.LENGTH_SHORT).show();

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
				}
				
				@Override
				public void onError(Call call, Exception e) {
					Log.d("TagIdentifyActivity", "异常打印"+e);
					Toast.makeText(ITRecordResume.this, R.string.net_error, Toast.LENGTH_SHORT).show();
					
				}
			});
	}
	
	/**
	 * 验证作品标签，通过后跳转到商品展示界面
	 */
	protected void verifyTag(){
		// Uses worksId10, which sendToWorksShow sets before it calls this method.
		OkHttpUtils.post().url(URLTOServer.verifyTag)
			.addParams("worksId", worksId10)
			.build().execute(new StringCallback() {
				
				@Override
				public void onResponse(String response) {
					Log.d("TagIdentifyActivity", "onResponse: +7777"+response);
					if(response!=null){
						try {
							JSONObject obj = new JSONObject(response);
							Log.d("TagIdentifyActivity", "data "+obj);
							String state =obj.getString("state");
							
							if(state.equals("noLogin")){
								//未登录，重新登录
								sessionFlag = 3;
								reLogin();
							}
							else if(state.equals("noSeller")){
								//为商户强制登录
								getSellerInfoByWeb();
							}
							else if(state.equals("success")){
								//获取数据，进一步处理
								JSONObject data = obj.getJSONObject("data");
								String goodsState = data.getString("goodsState");
								// "OYT", "ILL" and "NOY" each end the activity with a message; any
								// other goodsState opens StoreGoodsShowN for this work.
								if(goodsState.equals("OYT")){
									Toast.makeText(ITRecordResume.this, "该作品处于在售/预定/下架状态，不可上新", Toast.LENGTH_SHORT).show();
									finish();
								}
								else if(goodsState.equals("ILL"))
								{
									Toast.makeText(ITRecordResume.this, "标签信息不完整，不可上新", Toast.LENGTH_SHORT).show();
									finish();
								}
								else if(goodsState.equals("NOY")){
									Toast.makeText(ITRecordResume.this, "此作品已在另外店铺中处于上架编辑状态！！", Toast.LENGTH_SHORT).show();
									finish();
								}
								else{
										Intent intent3 = new Intent();
										intent3.setClass(ITRecordResume.this, StoreGoodsShowN.class);
										intent3.putExtra("worksid", worksId10);
										startActivity(intent3);
										finish();
								}

							}else if(state.equals("error")){
								Toast.makeText(ITRecordResume.this, "服务器异常，请稍后再试", Toast.LENGTH_SHORT).show();
							}else if(state.equals("Illegal")){
								Toast.makeText(ITRecordResume.this, "作品标签信息验证验证异常", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				
				@Override
				public void onError(Call call, Exception e) {
					Log.d("TagIdentifyActivity", "异常打印"+e);
					Toast.makeText(ITRecordResume.this, R.string.net_error, Toast.LENGTH_SHORT).show();
					
				}
			});
	}
	
	
	/**
	 *重登录,根据数据加载项处理
	 */
	protected void reLogin() {
		// Posts the cached phone and password. On success, it replays the request marked by
		// sessionFlag: 1 upload, 2 works info, 3 verify. Other states and network errors do
		// nothing.
		OkHttpUtils.post().url(URLTOServer.reLoginUrl)
			.addParams("phone", userPhone)
			.addParams("password", password)
			.build().execute(new StringCallback() {
				
				@Override
				public void onResponse(String response) {
					if(response!=null){
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(response);
							Log.d("TagIdentifyActivity", "onResponse: "+response);
							String state = jsonObject.getString("state");
							// With sessionFlag still 0, a successful login replays nothing.
							if (state.equals("success")) {
								if(sessionFlag == 1)
								{
									uploadVisitRecord();	
								}
								else if(sessionFlag == 2 )
								{
									sendToWorksShow();
								}
								else if(sessionFlag == 3)
								{
									verifyTag();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				}
				
				@Override
				public void onError(Call call, Exception e) {
					
				}
			});
	}
	
	/**
	 * 商户重登录
	 */
	public void getSellerInfoByWeb(){
		// Posts with no parameters. Only a "success" state triggers verifyTag again; other states
		// and errors are ignored.
		OkHttpUtils.post().url(URLTOServer.sellerSession)
				.build().execute(new StringCallback() {

					@Override
					public void onResponse(String response) {
						Log.d("TagIdentifyActivity", "onResponse:" + response);
						if (response != null) {
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(response);
								String state = jsonObject.getString("state");
								if (state.equals("success")) {
									verifyTag();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}

					@Override
					public void onError(Call call, Exception e) {

					}
				});
	}
	
	/**
	 * 16进制的workid转换成10进制的workid方法
	 */
	private String workIdDeal16To10(String workId){
		 //用户id
		String bcode1 =workId.substring(0, 2);
		// The input needs at least 32 hex digits. They are cut into seven fields of 2, 2, 4, 6, 4,
		// 4 and 10 digits, each parsed in base 16. Each is then left-padded with zeros to 3, 3, 4,
		// 8, 5, 5 and 10 decimal digits, which gives 38 digits in total.
		String bcode2 =workId.substring(2, 4);//作品序号
	
		String bcode3 =workId.substring(4, 8);//播放模式
	
		String bcode4 =workId.substring(8, 14);//分区
		
		String bcode5 =workId.substring(14, 18);//激活日期
		
		String bcode6 =workId.substring(18, 22);//总章节数
		
		String bcode7 =workId.substring(22, 32);//激活时间
		String code1 = ""+Integer.parseInt(bcode1, 16);
		int length=code1.length();
		if (length <3){
			// The padding overwrites the tail of a zero string: "7" has length 1, so
			// replace(2,3,"7") turns "000" into "007". Values already at or over the width are
			// kept as they are.
			StringBuilder bulider = new StringBuilder("000");
			bulider.replace(3-length, 3, code1);
			code1 = String.valueOf(bulider);
		}
		String code2 = ""+Integer.parseInt(bcode2, 16);
		 length=code2.length();
		if (length <3){
			StringBuilder bulider = new StringBuilder("000");
			bulider.replace(3-length, 3, code2);
			code2 = String.valueOf(bulider);
		}
		String code3 =""+Integer.parseInt(bcode3, 16);
		 length=code3.length();
		if (length <4){
			StringBuilder bulider = new StringBuilder("0000");
			bulider.replace(4-length, 4, code3);
			code3 = String.valueOf(bulider);
		}
		String code4 =""+Integer.parseInt(bcode4, 16);
		 length=code4.length();
		if (length <8){
			StringBuilder bulider = new StringBuilder("00000000");
			bulider.replace(8-length, 8, code4);
			code4 = String.valueOf(bulider);
		}
		String code5 =""+Integer.parseInt(bcode5, 16);
		 length=code5.length();
		if (length <5){
			StringBuilder bulider = new StringBuilder("00000");
			bulider.replace(5-length, 5, code5);
			code5 = String.valueOf(bulider);
		}
		String code6 =""+Integer.parseInt(bcode6, 16);
		 length=code6.length();
		if (length <5){
			StringBuilder bulider = new StringBuilder("00000");
			bulider.replace(5-length, 5, code6);
			code6 = String.valueOf(bulider);
		}
		String code7 =""+Integer.parseInt(bcode7, 16);
		 length=code7.length();
		if (length <10){
			StringBuilder bulider = new StringBuilder("0000000000");
			bulider.replace(10-length, 10, code7);
			code7 = String.valueOf(bulider);
		}

		StringBuilder builder = new StringBuilder();  
		// Joins the padded decimal fields in their hex order; for example, a first field of "0A"
		// becomes "010".
		String worksIdStr = builder.append(code1).append(code2).append(code3).append(code4).append(code5).append(code6).append(code7).toString();
		return worksIdStr;
	}
	
	/**
	 * 比较7个访问记录的编号，返回编号最小的访问记录位置（0-6），即本次要写入的存取块
	 * */
	public int writeAddress(byte[] readResponse) {
		// The hex string has two characters per byte. Each record number is 16 characters long,
		// and records start 32 characters apart, beginning at character 128. The numbers are
		// parsed in base 10, so those characters must be decimal digits.
		String data = CodeAndCMD.bytesToHexString(readResponse);
		int i=0,min;
		int[] visitNumbers = new int[7];
		// Logs visitone, which at this point still holds the value from the intent.
		Log.d("TagIdentifyActivity", "判断访问写入地址" + visitone);
		visitNumbers[0] = Integer.parseInt(data.substring(128, 144));  //访问记录1的编号
		visitNumbers[1] = Integer.parseInt(data.substring(160, 176));  //访问记录2的编号
		visitNumbers[2] = Integer.parseInt(data.substring(192, 208));  //访问记录3的编号
		visitNumbers[3] = Integer.parseInt(data.substring(224, 240));  //访问记录4的编号
		visitNumbers[4] = Integer.parseInt(data.substring(256, 272));  //访问记录5的编号
		visitNumbers[5] = Integer.parseInt(data.substring(288, 304));  //访问记录6的编号
		visitNumbers[6] = Integer.parseInt(data.substring(320, 336));  //访问记录7的编号
		min = visitNumbers[0];
		// The strict comparison keeps the earliest slot on ties: for numbers {5,3,3,...} the
		// result is 1. If slot 0 is smallest, i stays 0.
		for (int j = 0; j <= 6; j++) {
			if (min > visitNumbers[j]) {
				min = visitNumbers[j];
				i = j;
			}
		}
		return i;

	}
	//写标签连接
	private void additionalWriteConnect(){
		//写标签操作：每条指令先填入标签UID再发送
		try {
			// Commands are sent in a fixed order: 2, 11 to 24, 26, 27. Each array must have at
			// least UID.length + 2 bytes to take the UID at offset 2.
			System.arraycopy(UID, 0, cac.writecommand2, 2, (UID).length);
			cac.writeresponse2 = nfcv.transceive(cac.writecommand2);
			
			System.arraycopy(UID, 0, cac.writecommand11, 2, (UID).length);
			cac.writeresponse11 = nfcv.transceive(cac.writecommand11);
			
			System.arraycopy(UID, 0, cac.writecommand12, 2, (UID).length);
			cac.writeresponse12 = nfcv.transceive(cac.writecommand12);
			
			System.arraycopy(UID, 0, cac.writecommand13, 2, (UID).length);
			cac.writeresponse13 = nfcv.transceive(cac.writecommand13);
			
			System.arraycopy(UID, 0, cac.writecommand14, 2, (UID).length);
			cac.writeresponse14 = nfcv.transceive(cac.writecommand14);
			
			System.arraycopy(UID, 0, cac.writecommand15, 2, (UID).length);
			cac.writeresponse15 = nfcv.transceive(cac.writecommand15);
			
			System.arraycopy(UID, 0, cac.writecommand16, 2, (UID).length);
			cac.writeresponse16 = nfcv.transceive(cac.writecommand16);
			
			System.arraycopy(UID, 0, cac.writecommand17, 2, (UID).length);
			cac.writeresponse17 = nfcv.transceive(cac.writecommand17);
			
			System.arraycopy(UID, 0, cac.writecommand18, 2, (UID).length);
			cac.writeresponse18 = nfcv.transceive(cac.writecommand18);
			
			System.arraycopy(UID, 0, cac.writecommand19, 2, (UID).length);
			cac.writeresponse19 = nfcv.transceive(cac.writecommand19);
			
			System.arraycopy(UID, 0, cac.writecommand20, 2, (UID).length);
			cac.writeresponse20 = nfcv.transceive(cac.writecommand20);
			
			System.arraycopy(UID, 0, cac.writecommand21, 2, (UID).length);
			cac.writeresponse21 = nfcv.transceive(cac.writecommand21);
			
			System.arraycopy(UID, 0, cac.writecommand22, 2, (UID).length);
			cac.writeresponse22 = nfcv.transceive(cac.writecommand22);
			
			System.arraycopy(UID, 0, cac.writecommand23, 2, (UID).length);
			cac.writeresponse23 = nfcv.transceive(cac.writecommand23);
			
			System.arraycopy(UID, 0, cac.writecommand24, 2, (UID).length);
			cac.writeresponse24 = nfcv.transceive(cac.writecommand24);
			
			System.arraycopy(UID, 0, cac.writecommand26, 2, (UID).length);
			cac.writeresponse26 = nfcv.transceive(cac.writecommand26);
			
			System.arraycopy(UID, 0, cac.writecommand27, 2, (UID).length);
			cac.writeresponse27 = nfcv.transceive(cac.writecommand27);
			
			
				
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 10进制的用户id转换成16进制的方法
	 */
	private String loginIdDeal(String  loginId){
		
		 // BigInteger accepts ids longer than a long; a non-numeric string throws
		 // NumberFormatException.
		 BigInteger b = new BigInteger(loginId);
		 String code1 = b.toString(16);
		 int length=code1.length();
		// Pads to 15 hex digits, then prefixes "0" to give 16. Example: "255" gives "ff", then
		// "0000000000000ff", then "00000000000000ff". Ids above 15 hex digits skip padding and
		// return a longer string.
		if (length <15){
			StringBuilder bulider = new StringBuilder("000000000000000");
			bulider.replace(15-length, 15, code1);
			code1 = String.valueOf(bulider);
		}
		code1 = "0"+code1;
		return code1;
	}
	
	//通过读到的UID反转+ uid打印部分
	private void circleUid() {
		// Copies UID into an 8-byte buffer, then stores it reversed in uidShow. With an 8-byte
		// NfcV UID, uidShow[7 - i] = UID[i].
		int index=UID.length;  
		UID_zan = new byte[8];
		uidShow = new byte[8];
		for (int i = 0; i < UID.length; i++) {
			UID_zan[i] = UID[i];
		}
		for (int i = 0; i < UID_zan.length; i++) {
			uidShow[index - i - 1] = UID_zan[i];
		}
	}
	
	//状态改变
	@Override
	protected void onResume() {
		super.onResume();
		// While resumed, this activity takes NfcV tags ahead of other apps, using the filters
		// built in initNfc.
		mAdapter.enableForegroundDispatch(this, mPendingIntent, mFilters, mTechLists);
	}
	//状态改变
	@Override
	public void onPause() {
		super.onPause();
	// Android requires foreground dispatch to be disabled before the activity leaves the
	// foreground.
	mAdapter.disableForegroundDispatch(this);
	}
	
	/**
	 * 返回后的状态
	 */
	@Override
	protected void onDestroy() {
		// Releases the tag connection opened in onNewIntent, if it is still open.
		if(nfcv != null){
			if(nfcv.isConnected()){
				try {
					nfcv.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		super.onDestroy();
	}
	/**
	 * 制定返回方式
	 *  */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes without a transition animation and returns false; other keys go to
		// the default handling.
		boolean flag=false;
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
				finish();
				overridePendingTransition(0, 0);	
		}else
		{
			flag=super.onKeyDown(keyCode, event);
		}
		return	flag;
	}
}
