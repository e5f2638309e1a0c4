/*
 * First step of the seller payment-password flow: it asks the server to send a verification code,
 * then blocks the resend button for 60 seconds with a countdown. The user types the six-digit
 * code, or it is filled in from an incoming SMS, and the code is checked on the server. An SMS
 * receiver registered in initViews and unregistered in onDestroy pulls a standalone six-digit
 * number from each message segment. It passes that number to the Handler, which writes it into the
 * input field. A successful check opens SellerSelectValidateType with the code as the "recevCode"
 * extra and finishes this screen. Both server calls handle a noLogin reply by re-logging in with
 * stored credentials and then repeating the call.
 */
package com.evterel.fragment.shoppingmall.activity.sell;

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
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家验证手机号码activity
 *
 */
public class SellerValidatePayPw extends BaseActivity{
	private TextView text_getvalidate;
	private RelativeLayout finish_button,get_validate_num;
	private EditText tx_validate_num;
	private boolean isSure = false;//输入验证码完毕是否可以点击下一步
	private TimeCount time;//倒计时对象
	private String userPhone;//登录用的手机号码
	private static final int INPUT_VALIDATE_LENGTH = 6;//验证码输入长度
	/**
	 * Created lazily by initProgressDialog; the send-code calls never show or dismiss it, only the
	 * verification calls do.
	 */
	private Dialog loadbar = null;
	private String password;
	
	/**
	 * The Handler is built in initViews without a Looper argument, so handleMessage runs on the
	 * thread that ran initViews; the message code 1 is never inspected.
	 */
	private Handler handler;
	//实例化过滤器  
    private IntentFilter smsFilter;  
    //实例化自定义的广播  
    private BroadcastReceiver smsReceiver;
    //要解析的字符串  
    private String strContent;  
    //正则表达式规则  
    private String patternCoder = "(?<!\\d)\\d{6}(?!\\d)";
    
	@Override
	protected void initVariables() {
		// Only the two re-login methods use these values.
		SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
		userPhone = sharedata.getString("userPhone", null);
		password = sharedata.getString("password", null);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.act_seller_update_paypw);
		ImageView back=(ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView user_account_number=(TextView)findViewById(R.id.user_account_number);
		user_account_number.setText(userPhone);
		
		text_getvalidate=(TextView)findViewById(R.id.text_getvalidate);//获取验证码提示框
		
		finish_button=(RelativeLayout)findViewById(R.id.finish_button);//下一步按钮
		
		finish_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nextStep();
			}
		});
		
		tx_validate_num=(EditText)findViewById(R.id.tx_validate_num);
		tx_validate_num.addTextChangedListener(new TextWatcher() {
			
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
				// A code of exactly six characters enables the next button and sets isSure; the
				// length here is untrimmed, but validateUser trims before sending.
				if(s.length()==INPUT_VALIDATE_LENGTH){
					finish_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_login_press_button));
					isSure=true;
				}else{
					finish_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_corners_login_button));
					isSure=false;
				}
			}
		});
		
		get_validate_num=(RelativeLayout)findViewById(R.id.get_validate_num);
		get_validate_num.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getValidateNum();
			}
		});
		
		handler = new Handler() {  
			@Override
			public void handleMessage(Message msg) {  
				tx_validate_num.setText(strContent);  
			}  
		};  
		  
		// Listens for the SMS-received broadcast; Integer.MAX_VALUE asks to be placed ahead of
		// lower-priority receivers of that ordered broadcast.
		smsFilter = new IntentFilter();  
		smsFilter.addAction("android.provider.Telephony.SMS_RECEIVED");  
		//设置优先级别  
		smsFilter.setPriority(Integer.MAX_VALUE);  
		  
		smsReceiver = new BroadcastReceiver() {  
			  
			@Override  
			public void onReceive(Context context, Intent intent) {  
				// "pdus" holds one raw PDU per message segment, and each segment is parsed and
				// searched on its own.
				Object messages[] = (Object[]) intent.getExtras().get("pdus");  
				  
				for(Object obj:messages){  
					byte[] pdu = (byte[]) obj;  
					SmsMessage sms = SmsMessage.createFromPdu(pdu);  
					//发短信的地址这里不做判断，有的需要  
					//获得短信的内容  
					String message = sms.getMessageBody();  
					//获得发送人  
					String from = sms.getOriginatingAddress();  
					Log.d("logo","from     "+from);  
					// Only a non-empty sender address is required; which sender sent the message
					// is not checked.
					if(!TextUtils.isEmpty(from)){  
						String code = patternCode(message);  
						if(!TextUtils.isEmpty(code)){  
							strContent = code;  
							// When several segments contain a code, each one overwrites
							// strContent, so the field ends up showing the last one posted.
							handler.sendEmptyMessage(1);   
						}  
					}  
				}  
				  
			}  
		};  
		  
		// The receiver stays registered for the whole activity lifetime; onDestroy unregisters it,
		// which pairs with this single registration.
		registerReceiver(smsReceiver, smsFilter); 
	}
	
	
	/**
	 * 下一步
	 */
	private void nextStep(){
		// A tap while fewer or more than six characters are entered does nothing.
		if(isSure){
			//验证码可以操作
			initProgressDialog();
			validateUser();
		}
	}
	
	/**
	 * 验证用户获取的验证码
	 */
	private void validateUser(){
		// The same trimmed text is later forwarded as "recevCode" when the check succeeds.
		String receiveCode=tx_validate_num.getText().toString().trim();
		OkHttpUtils
		.post()
		.url(URLTOServer.checkSellerSend)
		.addParams("receiveCode", receiveCode)
		.build()
		.execute(new StringCallback() {
			@Override
			public void onError(Call arg0, Exception arg1) {
				loadbar.dismiss();
				Toast.makeText(SellerValidatePayPw.this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response) {
				System.out.println(response);
				if(response!=null){
					try {
						JSONObject js=new JSONObject(response);
						String state=js.getString("state");
						// The dialog stays open; reLogin re-runs validateUser on success, or
						// closes the dialog on failure.
						if(state.equals("noLogin")){
							reLogin();
						}else if(state.equals("success")){
							loadbar.dismiss();
							Toast.makeText(SellerValidatePayPw.this, R.string.validate_success, Toast.LENGTH_SHORT).show();
							// The verified code goes to the next screen, which is expected to pass
							// it along to the password update.
							Intent intent=new Intent(SellerValidatePayPw.this,SellerSelectValidateType.class);
							intent.putExtra("recevCode", tx_validate_num.getText().toString().trim());
							startActivity(intent);
							finish();
						}else if(state.equals("fail")){
							loadbar.dismiss();
							Toast.makeText(SellerValidatePayPw.this, R.string.validate_fail, Toast.LENGTH_SHORT).show();
						}else if(state.equals("error")){
							loadbar.dismiss();
							Toast.makeText(SellerValidatePayPw.this, R.string.server_error, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						loadbar.dismiss();
					}
				}
			}
		});
	}
	/**
	 * Posts the stored phone and password. On "success" it repeats validateUser; any other state,
	 * a parse error or a network error closes the dialog and shows a toast.
	 */
	private void reLogin() {
		OkHttpUtils
		.post()
		.url(URLTOServer.reLoginUrl)
		.addParams("phone", userPhone)
		.addParams("password", password)
		.build()
		.execute(new StringCallback() {
			
			@Override
			public void onError(Call arg0, Exception arg1) {
				loadbar.dismiss();
				Toast.makeText(SellerValidatePayPw.this, R.string.net_error, Toast.LENGTH_SHORT).show();
				
			}
			
			@Override
			public void onResponse(String response) {
				if(response!=null){
					try {
						JSONObject js=new JSONObject(response);
						String state=js.getString("state");
						if(state.equals("success")){
							validateUser();
						}else{
							loadbar.dismiss();
							Toast.makeText(SellerValidatePayPw.this, R.string.server_error, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						loadbar.dismiss();
						Toast.makeText(SellerValidatePayPw.this, R.string.server_error, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}


	@Override
	protected void loadData() {
		
	}
	
	@Override
	protected void onDestroy() {
		// Cancelling the timer stops onTick and onFinish from touching this activity's views after
		// it is destroyed.
		super.onDestroy();
		if (time != null) {
			time.cancel();
		}
		// Pairs with the registerReceiver call in initViews.
		unregisterReceiver(smsReceiver);
	}
	
	/**
	 * 初始化进度条对话框
	 */
	public void initProgressDialog(){
		// A single non-cancelable dialog is reused for every verification attempt.
		if (loadbar == null) { 
			//创建自定义样式dialog
			loadbar = new Dialog(this,R.style.load_dialog);
			//设置布局
			View v = this.getLayoutInflater().inflate(R.layout.anim_load, null);
			loadbar.setContentView(v);
			loadbar.setCancelable(false);// 不可以用“返回键”取消
			loadbar.show();
		}else{
			loadbar.show();//显示对话框
		}
	}
	   //对短信内容按照固定规则筛选  
    private String patternCode(String patternContent) {  
        // Returns null for empty text or when no standalone six-digit run exists; the receiver
        // treats null as no code through TextUtils.isEmpty.
        String patternCode = null;  
        if (!TextUtils.isEmpty(patternContent)) {  
            Pattern p = Pattern.compile(patternCoder);//正则表达式  
            Matcher m = p.matcher(patternContent);  
            if (m.find()) {  
                patternCode = m.group();  
            }  
        }  
        return patternCode;  
    }
    
    /**
	 * 获取验证码操作
	 */
	private void getValidateNum(){
		// The timer runs for 60 seconds total and ticks once per second. The countdown starts
		// before the request, so the button is locked even if sending fails.
		time = new TimeCount(60000, 1000);
		time.start();
		getValidateNumThread();
	}
	
	/**
	 * 获取验证码业务逻辑
	 */
	private void getValidateNumThread(){
		// No parameters are posted, so the server chooses the destination of the code; "success"
		// needs no action because the countdown is already running.
		OkHttpUtils
		.post()
		.url(URLTOServer.forgetSellerAcctPwdSend)
		.build()
		.execute(new StringCallback() {
			@Override
			public void onError(Call arg0, Exception arg1) {
				Toast.makeText(SellerValidatePayPw.this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}
	
			@Override
			public void onResponse(String response) {
				System.out.println(response);
				if(response!=null){
					try {
						JSONObject js=new JSONObject(response);
						String state=js.getString("state");
						if(state.equals("noLogin")){
							// After re-login succeeds, the send request is issued again without
							// restarting the countdown.
							reLoginGetValidateNumThread();
						}else if(state.equals("success")){
							
						}else if(state.equals("fail")){
							Toast.makeText(SellerValidatePayPw.this, R.string.find_password_fail, Toast.LENGTH_SHORT).show();
						}else if(state.equals("error")){
							Toast.makeText(SellerValidatePayPw.this, R.string.find_password_fail, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	/**
	 * Network errors and parse errors are ignored here, and any state other than "success" is
	 * dropped without a message.
	 */
	private void reLoginGetValidateNumThread() {
		OkHttpUtils
		.post()
		.url(URLTOServer.reLoginUrl)
		.addParams("phone", userPhone)
		.addParams("password", password)
		.build()
		.execute(new StringCallback() {
			
			@Override
			public void onError(Call arg0, Exception arg1) {
				
			}
			
			@Override
			public void onResponse(String response) {
				if(response!=null){
					try {
						JSONObject js=new JSONObject(response);
						String state=js.getString("state");
						if(state.equals("success")){
							getValidateNumThread();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
   
	
	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// When the countdown ends, the prompt text and background are restored and taps are
			// accepted again.
			text_getvalidate.setText(getString(R.string.get_validate_num));
			get_validate_num.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_validate_bac));
			get_validate_num.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			get_validate_num.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_validate_bac_grey));
			// Disabling the view on every tick blocks repeated requests while the countdown runs.
			get_validate_num.setClickable(false);
			// Integer division gives whole seconds; for example, 45300 ms left shows "45s".
			text_getvalidate.setText(millisUntilFinished / 1000 + "s");
		}
	}

}
