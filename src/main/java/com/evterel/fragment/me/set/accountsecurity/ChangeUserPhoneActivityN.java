/*
 * Second step of changing the account phone number: the user enters a new number, requests a
 * six-digit code for it, and submits the code. A code request checks the number, starts a
 * 60-second countdown that locks the request button, then posts the number to the server;
 * meanwhile an SMS receiver registered in initViews pulls a six-digit run out of incoming messages
 * and a Handler writes it into the code field. Six characters in the code field arm the next
 * button, which posts the code for checking, and a "noLogin" reply triggers a login with the
 * stored phone and password followed by a fresh check. A successful check opens
 * ChangeUserPhoneActivityF with the new code, the earlier code received as the "receiveCodeO"
 * extra, and the new number.
 */
package com.evterel.fragment.me.set.accountsecurity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.evterel.activity.BaseActivity;
import com.evterel.utils.ACache;
import com.evterel.utils.InputTxtFilter;
import com.evterel.utils.IsPhoneNumUtils;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeUserPhoneActivityN extends BaseActivity {

	private static final String TAG = "ChangeUserPhoneN";
	
	public static final int INPUT_TYPE_EN = 0X1;
	private Dialog loadbar = null;
	
	// 最大输入长度
    public static final int INPUT_LIMIT = 20;

    private static final int USER_NICKNAME_MAX_LENGTH = 7;
    
    private static final int USER_NICKNAME_LENGTH = 1;

    private static final int USER_PASSWORD_MAX_LENGTH = 20;
    private static final int USER_PHONE_LENGTH = 11;
    private static final int USER_VALIDATE_LENGTH = 6;

    private static final int validate_LENGTH = 6;
    
    // 原手机号
    private TextView text_originalphonenumber;
    private TextView original_Phone;
    private ImageView check_icon;
    /**
     * Code from the previous step, read from the "receiveCodeO" extra in initViews and forwarded
     * unchanged to ChangeUserPhoneActivityF; null if the extra was absent.
     */
    public String ValidateNumO;
    
    // 下一步
    private RelativeLayout next_button;
    /**
     * True only while the trimmed code field holds exactly six characters; checkIsSure reads it to
     * decide whether to call the server.
     */
    private boolean isSure = false;
    
    // 输入新手机号、和验证码
    private EditText newphonenumber;
    private EditText validate;
    
    // 获取验证码
    private RelativeLayout get_validate_num;
    private TextView text_getvalidate;
    
    private ACache mAcache;
	private String cacheJson;

    /**
     * userPhone and password are read once from the "data" preferences in initVariables and sent
     * by reLogin; either is null if its key was never saved.
     */
    private String userPhone;
    private String password;
	private EditText nickName;

	private EditText userphone;
	private boolean isCheck = true;

    /**
     *
     * 验证码获取
     */
    private TimeCount time;
	private String phoneGetValidateNum;
	/**
	 * Created in initViews; the SMS receiver stores the extracted code in strContent and sends an
	 * empty message here, and handleMessage copies strContent into the code field whatever the
	 * message's what value.
	 */
	private Handler handler;
	private String strContent;
	private String reciveCode="0";
	 private IntentFilter smsFilter;
	 

	    // 正则表达式规则
	    private String patternCoder = "(?<!\\d)\\d{6}(?!\\d)";

	    private BroadcastReceiver smsReceiver;


    @Override
	protected void initVariables() {
        mAcache = ACache.get(this);
        SharedPreferences sharedata = getSharedPreferences("data",	Context.MODE_PRIVATE);
        userPhone = sharedata.getString("userPhone", null);

        password = sharedata.getString("password", null);

	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.act_me_account_security_changeuserphonenew);
    	
    	ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


    	
    	// 获取原来验证码
        ValidateNumO = getIntent().getStringExtra("receiveCodeO");
        
        // 输入新手机号、和验证码
        newphonenumber = (EditText) findViewById(R.id.tx_new_phonenumber);
        validate = (EditText) findViewById(R.id.tx_validate_num);
        
    	// 下一步
        next_button = (RelativeLayout) findViewById(R.id.next_button);
        
        // 获取验证码
        get_validate_num = (RelativeLayout) findViewById(R.id.get_validate_num);
        text_getvalidate = (TextView) findViewById(R.id.text_getvalidate);


        // The click first requires exactly 11 characters and getValidateNum then checks the number
        // format, so both must pass before a code is requested; during the countdown onTick keeps
        // this button unclickable.
        get_validate_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				String tx_new_Phone = newphonenumber.getText().toString().trim();
            	if(tx_new_Phone.length()==11){
            		getValidateNum();
            	}else{
            		Toast.makeText(ChangeUserPhoneActivityN.this, R.string.account_security_long_userphonenumber, Toast.LENGTH_SHORT).show();
            	}
            }

        });
      //输入限制
   		InputTxtFilter.inputFilter(ChangeUserPhoneActivityN.this, validate, INPUT_TYPE_EN, INPUT_LIMIT);
   		

   		// Only warns once the number passes 11 characters; it does not cut the text or block
   		// typing, and the toast repeats on each edit while the text stays too long.
   		newphonenumber.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String tx_new_Phone = newphonenumber.getText().toString().trim();
           	      if(tx_new_Phone.length()>11){
           	    	  Toast.makeText(ChangeUserPhoneActivityN.this, R.string.account_security_long_userphonenumber, Toast.LENGTH_SHORT).show();
           	      }
			}
		});
   		
    	// EditText监听 - 验证码
    	validate.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String tx_validata = validate.getText().toString().trim();
            	
            	// Exactly six trimmed characters switch on the pressed style and isSure; for
            	// example "12345" or "1234567" switches both off again.
            	if (tx_validata.length() == 6) {
            		next_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_login_press_button));
            		isSure = true;

            	}else {
            		next_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_corners_login_button));
            		isSure = false;
            	}
			}
		});


    	
    	// 下一步的点击事件
    	next_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
            	checkIsSure();
			}
		
		});
    	handler=new Handler()
    	{
			@Override
			public void handleMessage(Message msg) {
				// Setting the text fires the code field's watcher, so a six-digit code taken from
				// an SMS also arms the next button.
				validate.setText(strContent);//输入框等于短信验证码内容
			}
    	};
    	
    	// 短信拦截广播
    	 smsFilter = new IntentFilter();
         // Listens for the platform's incoming-SMS broadcast while this activity is registered.
         smsFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
         // Highest possible priority, so this receiver is ordered ahead of lower-priority ones.
         smsFilter.setPriority(Integer.MAX_VALUE);
         smsReceiver=new BroadcastReceiver()
     	{
  			@Override
  			public void onReceive(Context context, Intent intent)
  			{
  				// Each pdu is parsed and matched on its own, and a later match in the same
  				// broadcast overwrites strContent.
  				Object[]objs=(Object[])intent.getExtras().get("pdus");						//短信以 pdus 数组的形式放在 extras 中
  				for (Object object : objs)
  				{																										//每个对象就是一条短信的 pdu 数据
  	                byte[] pdu =(byte[])object;
  	                SmsMessage sms = SmsMessage.createFromPdu(pdu);															//由 pdu 解析出短信
  	                String message = sms.getMessageBody();
  	                String from = sms.getOriginatingAddress(); 	  				
  	                Log.d("logo","from     "+from);
  	                //接收短信
  	                if(!TextUtils.isEmpty(from)){
  	                	// Any sender with a non-empty address is accepted; the first six-digit run
  	                	// in the body becomes the code.
  	                	String code=patternCode(message);
  	                    if(!TextUtils.isEmpty(code)){
  	                    	strContent=code;
  	                    	handler.sendEmptyMessage(1);
  	                    }
  	                }
  	            }
            }
    };
    // Registered here and released in onDestroy, so messages are handled only while this screen
    // exists.
    registerReceiver(smsReceiver,smsFilter);
	}
	@Override
	protected void loadData() {

	}
	
	
	// 验证验证码
	private void VerifyValidateNum() {
		String ValidateNum = validate.getText().toString().trim();
		
		
		// Posts only the typed code as "receiveCodeN"; the reply's state picks the branch:
		// noLogin, success, fail, or any other value.
		OkHttpUtils
				.post()
				.url(URLTOServer.VerifyNewPhoneValidateNum)
				.addParams("receiveCodeN",ValidateNum)
				.build()
				.execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {
						Toast.makeText(ChangeUserPhoneActivityN.this, R.string.net_error,
								Toast.LENGTH_SHORT).show();
						
					}

					@Override
					public void onResponse(String response) {
						Log.d(TAG, "onResponse: "+response);
                        if (response != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String state = jsonObject.getString("state");
                                
                                // noLogin shows nothing yet: reLogin logs in again and, on
                                // success, calls this method a second time.
                                if (state.equals("noLogin")) {
            					    reLogin();
            					}else if (state.equals("success")) {
            		                Toast.makeText(ChangeUserPhoneActivityN.this, R.string.validate_success,
            		                        Toast.LENGTH_SHORT).show();
            					    Intent intent = new Intent();
            					    intent.setClass(ChangeUserPhoneActivityN.this, ChangeUserPhoneActivityF.class);
            					    
            					    // 传递新验证码、原来验证码、新手机号
            					    String ValidateNumN = validate.getText().toString().trim();
            					    String newPhonenumber = newphonenumber.getText().toString().trim();
            					    // The next screen gets both codes and the new number;
            					    // ValidateNumO is forwarded as received, null if the earlier
            					    // screen sent none.
            					    intent.putExtra("receiveCodeN", ValidateNumN);
            					    intent.putExtra("receiveCodeO", ValidateNumO);
            					    intent.putExtra("newPhonenumber", newPhonenumber);
            					    
            					    
            					    // This screen is not finished here, so it stays under the next
            					    // step in the back stack.
            					    startActivity(intent);
            					}else if (state.equals("fail")) {
            		                Toast.makeText(ChangeUserPhoneActivityN.this, R.string.validate_fail,
            		                        Toast.LENGTH_SHORT).show();
            					}else{
                                    Toast.makeText(ChangeUserPhoneActivityN.this, R.string.account_security_validate_error,
                                            Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
					}

				});
	}
	// 连接重登录
    protected void reLogin() {
		// Posts the stored phone and password; only a "success" state retries the code check, and
		// any other state or a parse error ends without a message.
		OkHttpUtils
				.post()
				.url(URLTOServer.reLoginUrl)
				.addParams("phone",userPhone)
				.addParams("password", password)
				.build()
				.execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {
						Toast.makeText(ChangeUserPhoneActivityN.this, R.string.net_error,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String state = jsonObject.getString("state");
                                if (state.equals("success")) {
                                    // 重新登录后再次验证验证码
                                	 VerifyValidateNum();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
					}

				});
    	
    }
	// 传输到后台的数据处理
	private void checkIsSure() {
		// isSure is set only by the code field's watcher, so a click before six characters just
		// shows a prompt.
		if (isSure) {
			VerifyValidateNum();
		} else {
			Toast.makeText(this, R.string.regist_correct_validatenum,
					Toast.LENGTH_SHORT).show();
		}
	}
	   /**
	    * The countdown starts before the request is sent, so the button stays locked for the full
	    * 60 seconds even if the request then fails.
	    */
	   private void getValidateNum() {
	        String userphone = newphonenumber.getText().toString().trim();
	        // 如果手机号码有误，就给出提示，结束
	        if (!IsPhoneNumUtils.isMobileNO(userphone)) {
	            Toast.makeText(this,
	                    R.string.error_phone,
	                    Toast.LENGTH_SHORT).show();
	            return;
	        }
	        // 当手机号输入无误后，连接服务器获取信息
	        // 当手机号码无误，同时倒计时开始
	        time = new TimeCount(60000, 1000);
	        // 60000 ms in total with 1000 ms ticks gives about sixty onTick calls, each showing
	        // the whole seconds left.
	        time.start();
	        getValidateNumThread();
	    }
	   
	   
	    @Override
	    protected void onDestroy() {
	    	super.onDestroy();
	    	// time is set only once a code has been requested; cancelling it keeps onTick and
	    	// onFinish from touching the views of a destroyed screen.
	    	if (time != null) {
	    		time.cancel();
	    	}
	    	//一定要记得取消注册广播
	    	unregisterReceiver(smsReceiver);
	    }
	    /**
	     * 正则表达式匹配验证码
	     *
	     * @param patternContent，要匹配的内容
	     * @return Code，匹到的内容，也就是截取后得到的信息
	     */
	    private String patternCode(String patternContent) {
	        // Null or empty text gives null. The pattern takes six digits with no digit directly
	        // before or after, so "code 123456." yields "123456" while "1234567" has no match and
	        // gives null; only the first match is kept.
	        if (TextUtils.isEmpty(patternContent)) {
	            return null;
	        }
	        String Code = null;
	        // Compiled again on every call from the unchanging patternCoder string.
	        Pattern p = Pattern.compile(patternCoder);
	        Matcher matcher = p.matcher(patternContent);
	        if (matcher.find()) {
	            Code = matcher.group();
	        }
	        return Code;
	    }

	// 获取验证码
    private void getValidateNumThread() {
        final String phoneGetValidateNum = newphonenumber.getText().toString().trim();
        
		OkHttpUtils
				.post()
				.url(URLTOServer.SendVerifyNewPhone)
				.addParams("newPhone",phoneGetValidateNum)
				.build()
				.execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {
						Toast.makeText(ChangeUserPhoneActivityN.this, R.string.net_error,
								Toast.LENGTH_SHORT).show();
						
					}

					@Override
					public void onResponse(String response) {
						Log.d(TAG, "regist+++"+response);
                        if (response != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String state = jsonObject.getString("state");
                                // success and fail each show a message, and fail prefers the
                                // server's desc text when it is present; a state other than the
                                // three handled here shows nothing while the countdown keeps
                                // running.
                                if (state.equals("success")) {
                                    Toast.makeText(ChangeUserPhoneActivityN.this, R.string.
                                                    account_security_original_userphonenumber_sendvalidatenum,
                                            Toast.LENGTH_SHORT).show();
                                } else if (state.equals("fail")) {
                                	if (jsonObject.has("desc")) {
            							String desc = jsonObject.getString("desc");
            							Toast.makeText(ChangeUserPhoneActivityN.this,
												desc,Toast.LENGTH_SHORT).show();
									}else {
										Toast.makeText(ChangeUserPhoneActivityN.this, R.string.
												account_security_original_userphonenumber_sendvalidatenum_fail,
												Toast.LENGTH_SHORT).show();
									}
                                    
                                }else if(state.equals("error")){
                                	Toast.makeText(ChangeUserPhoneActivityN.this, R.string.account_security_error,
                                            Toast.LENGTH_SHORT).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Unlike the other requests in this class, a reply that cannot be
                                // parsed here also shows a toast.
                                Toast.makeText(ChangeUserPhoneActivityN.this, R.string.internet_error,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
					}

				});
    }

	    /**
	     * Drives the request button during the countdown: each tick greys it, locks it and shows
	     * the seconds left, and the finish restores its text, background and clickability.
	     */
	    class TimeCount extends CountDownTimer {
	        public TimeCount(long millisInFuture, long countDownInterval) {
	            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
	        }

	        @Override
	        public void onFinish() {// 计时完毕时触发
	            text_getvalidate.setText(getString(R.string.get_validate_num));
	            get_validate_num.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_validate_bac));
	            get_validate_num.setClickable(true);
	        }

	        @Override
	        public void onTick(long millisUntilFinished) {// 计时过程显示
	            get_validate_num.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_validate_bac_grey));
	            get_validate_num.setClickable(false);
	            // Integer division drops the fraction: 42300 ms left shows "42s".
	            text_getvalidate.setText(millisUntilFinished / 1000 + "s");
	        }
	    }
}
