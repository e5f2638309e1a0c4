/*
 * Shows a payment-password screen for one order, takes the order id, amount, purchase state and
 * work id from Intent extras, and submits the order as soon as six characters have been typed. A
 * zero-price success then leads either to the work player, to a tag check that opens a store goods
 * screen, or to a page shown when author info is missing. Every server call is an OkHttpUtils
 * request whose callback reads a "state" field from JSON. On "noLogin", sessionFlag records which
 * request was pending, the stored phone and password are posted to log in again, and a request
 * picked by that flag is run again. The "forgot password" link first checks real-name status, then
 * opens the reset screen, shows a real-name prompt popup or shows a toast.
 */
package com.evterel.fragment.homepage.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.evterel.fragment.homepage.activity.help.NoInfoACT;
import com.evterel.fragment.homepage.utils.TyjActivityManager;
import com.evterel.fragment.me.account.SetPayPassWordActivity;
import com.evterel.fragment.me.account.ValidatePayPassword;
import com.evterel.fragment.me.data.activity.RealNameActivity;
import com.evterel.fragment.me.wallet.WalletForgetPWAct;
import com.evterel.fragment.shoppingmall.activity.SellorSetPayPassWordActivity;
import com.evterel.fragment.shoppingmall.activity.SellorValidatePayPassword;
import com.evterel.fragment.shoppingmall.activity.buy.activity.Arith;
import com.evterel.fragment.shoppingmall.activity.sell.StoreGoodsShowN;
import com.evterel.utils.TyjApplication;
import com.evterel.utils.URLTOServer;
import com.evterel.utils.granter.PermissionListener;
import com.evterel.utils.granter.PermissionsUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 购买作品支付密码界面
 * */
public class ITPayingLoad extends Activity {
    private static final String TAG = "ITPayingLoad";
    private RelativeLayout rl_Layout1;
    private ImageView iv_back;
    /**
     * Raw string extra read in onCreate. It is null when the extra is absent, and then showType
     * keeps its default of 0.
     */
    private String ShowTypeS = "0";
    /**
     * sendToWorksShow reads this value: 0 opens the player, 1 runs verifyTag, and any other number
     * does nothing after a successful info lookup.
     */
    private int showType;//标签验证跳转
    /**
     * orderAuthPay compares this with equals on a zero-price success, so the extra must be present
     * whenever that path can be reached.
     */
    private String signal;//表示是否已购买  0代表未购买   1代表已购买
    private String worksId;
    private String userId10;
    private String expendableFund;//可用余额
    private String yuanBaoCount;//用于签名参数
    private String realYuanBao;//抵用钱数
    private String realPay;//实际支付
    /**
     * Integer form of realPay, built in onCreate and sent as the "tianbao" parameter of every
     * orderAuthPay request.
     */
    private String tianbao;//实际支付
    private String orderId;
    private EditText et_password;
    private TextView tv_forgetpassword;
    private SharedPreferences sharedata;
    private String userPhone;
    /**
     * Saved login password, posted with userPhone by reLogin and both reLoginISSetPayPassword
     * variants. It is null when nothing was stored under that key.
     */
    private String password;
    /**
     * Loading dialog built lazily by initProgressDialog and reused, so repeated calls show the
     * same instance again.
     */
    private Dialog loadbar;
    /**
     * Replaced on each realName call. Its dismiss listener restores full window opacity.
     */
    private PopupWindow photoMenuWindow;
    private TextView tv_ok;
    private TextView tv_tip;
    private TextView tv_cancle;
    /**
     * Written just before a re-login so reLogin knows which request to repeat. The shown code
     * assigns 1 in orderAuthPay, 2 in isBindAli and sendToWorksShow, and 4 in verifyTag.
     */
    private int sessionFlag = 0;//0 为初始值，1为購買作品，2為查詢認證 3為支付，4為標籤驗證
    /**
     * Counts layout passes in which the root view is at most 100 px taller than relativeLayout1.
     * The third such pass closes the screen.
     */
    private int layoutChangeCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android rejects window feature requests once content
        // has been set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_payload);
        Intent intent = getIntent();
        ShowTypeS = intent.getStringExtra("ShowTypeS");//获取标签跳转
        if (ShowTypeS != null) {
            // Throws NumberFormatException for anything but a plain integer string: "1" gives 1,
            // while "1.0" or "" fails.
            showType = Integer.parseInt(ShowTypeS);
        }
        System.out.print(showType);
        //业务处理，支付宝，微信支付，余额支付
        signal = intent.getStringExtra("signal");//获取是否已购买
        userId10 = intent.getStringExtra("userId10");//获取登录者id
        worksId = intent.getStringExtra("worksid");//获取跳转的id
        expendableFund = intent.getStringExtra("expendableFund");//获取可用余额
        yuanBaoCount = intent.getStringExtra("yuanBaoCount");//抵用钱数
        realPay = intent.getStringExtra("realPay");//实际支付
        Arith arith = new Arith();
        // The realPay extra is required, because Double.parseDouble throws on null or non-numeric
        // text. For example, "12.5" is parsed to the double 12.5, handed to Arith.convertsToInt,
        // and the returned value is turned back into a string for the request.
        tianbao = String.valueOf(arith.convertsToInt(Double.parseDouble(realPay)));//实际支付
        orderId = intent.getStringExtra("orderId");//订单编号
        // Private preferences file named "data". The phone and password read from it are the only
        // credentials the re-login requests send.
        sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
        userPhone = sharedata.getString("userPhone", null);
        password = sharedata.getString("password", null);
        // Must run before the listeners below, because iv_back and the other views are assigned
        // inside initViews.
        initViews();
        final View mCommLay = findViewById(R.id.relativeLayout1);
        // Registered once and not removed in this class, so it keeps counting on every layout pass
        // until the activity finishes.
        mCommLay.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int heightDifference = mCommLay.getRootView().getHeight() - mCommLay.getHeight();
                    // Passes with a larger height difference neither count nor reset the counter.
                    // Three small-difference passes therefore finish the screen even if larger
                    // ones come between them.
                    if (heightDifference <= 100) {
                        layoutChangeCount++;
                        if (layoutChangeCount >= 3) {
                            // The counter is cleared after finish so that later passes during
                            // teardown start again from zero.
                            finish();
                            layoutChangeCount = 0;
                        }
                    }
                }
            });
        // The back arrow only closes the screen; no request is sent.
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * rl_Layout1 binds the same relativeLayout1 id that onCreate looks up again for the layout
     * listener.
     */
    private void initViews() {
        rl_Layout1 = (RelativeLayout) findViewById(R.id.relativeLayout1);
        iv_back = (ImageView) findViewById(R.id.imageView);
        et_password = (EditText) findViewById(R.id.et_password);
        tv_forgetpassword = (TextView) findViewById(R.id.tv_forgetpassword);
        tv_forgetpassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The binding and real-name state are checked before any reset screen is opened.
                isBindAli();//跳转忘记密码
            }
        });
        et_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires after every edit, but only the length of the trimmed text decides. Typing
                // the sixth character submits; deleting one and retyping submits again; seven or
                // more characters never submit. Leading or trailing spaces are not counted.
                int len = s.length();
                String stwidth =et_password.getText().toString().trim()+"";
                int width = stwidth.length();
                //调用接口，密码
                if(width==6){
                    orderAuthPay();
                }
            }
        });
    }

    /**
     * Loads binding and real-name state with a GET and routes the forgot-password tap. The loading
     * dialog is shown first and hidden by the response branches.
     */
    private void isBindAli(){
        //初始化进度条
        initProgressDialog();
        OkHttpUtils.get()
                .url(URLTOServer.isBindAli)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {

                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: " + response);
                        if (response != null){
                            try {
                                JSONObject obj = new JSONObject(response);
                                String state = obj.getString("state");
                                if (state.equals("noLogin")) {
                                    // Flag 2 is set here, but this path re-logs in through
                                    // reLoginISSetPayPassword, which afterwards calls
                                    // selectUserIsSetPayPassword instead of repeating this
                                    // request.
                                    sessionFlag = 2;
                                    reLoginISSetPayPassword();
                                } else if (state.equals("success")) {
                                    //判断是否已经实名认证
                                    JSONObject userData =obj.getJSONObject("data");
                                    // isRealName "3" opens the reset screen. "0", "1" and "6" show
                                    // the real-name prompt, and "2" shows a processing toast. Any
                                    // other value only hides the dialog.
                                    if(userData.getString("isRealName").equals("3")){
                                            // Both SMS permissions are checked together. If either
                                            // is missing, a request is made, and the reset screen
                                            // opens whether the user grants or denies it.
                                            if (PermissionsUtil.hasPermission(ITPayingLoad.this, new String[]{Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS})) {
                                                Intent intent = new Intent();
                                                intent.setClass(ITPayingLoad.this, WalletForgetPWAct.class);
                                                startActivity(intent);
                                            } else {
                                                PermissionsUtil.requestPermission(ITPayingLoad.this, new PermissionListener() {
                                                    @Override
                                                    public void permissionGranted(@NonNull String[] permission) {
                                                        Intent intent = new Intent();
                                                        intent.setClass(ITPayingLoad.this, WalletForgetPWAct.class);
                                                        startActivity(intent);
                                                    }

                                                    @Override
                                                    public void permissionDenied(@NonNull String[] permission) {
                                                        Intent intent = new Intent();
                                                        intent.setClass(ITPayingLoad.this, WalletForgetPWAct.class);
                                                        startActivity(intent);
                                                    }
                                                }, new String[]{Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS});
                                            }
                                            // The screen closes right after the reset screen
                                            // starts or the permission request is issued, without
                                            // waiting for the permission result.
                                            finish();
                                    }else if(userData.getString("isRealName").equals("0") || userData.getString("isRealName").equals("1")
                                            || userData.getString("isRealName").equals("6")){
                                        realName();
                                    }else if(userData.getString("isRealName").equals("2")){
                                        //认证处理中
                                        Toast.makeText(ITPayingLoad.this, "认证正在处理中，请稍后重试", Toast.LENGTH_SHORT).show();
                                    }
                                    // Reached after every success sub-case, including unrecognised
                                    // isRealName values.
                                    loadbar.dismiss();
                                } else if (state.equals("fail")) {
                                    loadbar.dismiss();
                                    Toast.makeText(ITPayingLoad.this, "服务器异常，请重试！", Toast.LENGTH_SHORT).show();
                                } else if (state.equals("illegal")) {
                                    loadbar.dismiss();
                                    Toast.makeText(ITPayingLoad.this, "参数非法！", Toast.LENGTH_SHORT).show();
                                } else if (state.equals("error")) {
                                    loadbar.dismiss();
                                    Toast.makeText(ITPayingLoad.this, "错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                                } else {
                                    loadbar.dismiss();
                                    Toast.makeText(ITPayingLoad.this, "服务器异常", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                loadbar.dismiss();
                                Toast.makeText(ITPayingLoad.this, "服务器异常", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    //进度条设置
    public void initProgressDialog() {
        // setCanceledOnTouchOutside(false) stops a tap outside the dialog from closing it while a
        // request is still running.
        if (loadbar == null) {
            loadbar = new Dialog(ITPayingLoad.this, R.style.load_dialog);
            loadbar.setCanceledOnTouchOutside(false);
            View v = getLayoutInflater().inflate(R.layout.anim_load, null);
            loadbar.setContentView(v);
            loadbar.show();
        } else {
            loadbar.show();
        }
    }

    /**
     * Changes the alpha of this activity's own window. realName passes 0.8f to dim it while the
     * popup shows, and the dismiss listener passes 1f to restore it.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }
    //未实名认证
    protected void realName() {
        // Shows a centred yes/no popup asking the user to complete real-name verification. On
        // "yes" it opens RealNameActivity.
        View popupWindowView = getLayoutInflater().inflate(R.layout.boundal_poup, null);
        //内容，高度，宽度
        photoMenuWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        photoMenuWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        photoMenuWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        photoMenuWindow.setContentView(popupWindowView);
        photoMenuWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        photoMenuWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置弹框popupwindow外部可点击
        photoMenuWindow.setFocusable(true);
        photoMenuWindow.setAnimationStyle(R.style.PopupWindowAnimation);
        ColorDrawable dw = new ColorDrawable(0000000000);
        photoMenuWindow.setBackgroundDrawable(dw);
        popupWindowView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch released above the top edge of bind_layout closes the popup. Returning
                // true consumes every touch on the popup view, so touches inside the content area
                // are not passed on from here.
                int height = popupWindowView.findViewById(R.id.bind_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        photoMenuWindow.dismiss();
                    }
                }
                return true;
            }
        });
        backgroundAlpha(0.8f);
        // Restoring opacity in the dismiss listener covers every way the popup closes: the "no"
        // button, the tap above the content, and the "yes" button.
        photoMenuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
        // The popup layout's own texts are overwritten with the verification prompt and the yes/no
        // labels.
        tv_tip = (TextView) popupWindowView.findViewById(R.id.tv_take_photo);
        tv_tip.setText("您还没有进行实名认证，是否先进行实名认证");
        tv_cancle = (TextView) popupWindowView.findViewById(R.id.tv_cancle);
        tv_cancle.setText("否");
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoMenuWindow.dismiss();
            }
        });
        tv_ok = (TextView) popupWindowView.findViewById(R.id.tv_ok);
        tv_ok.setText("是");
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转实名认证
                Intent intent= new Intent();
                intent.setClass(ITPayingLoad.this,RealNameActivity.class);
                String jumpFlag="4";
                // The string extra "4" is what RealNameActivity receives under jumpFlag when it is
                // opened from this screen.
                intent.putExtra("jumpFlag",jumpFlag);
                startActivity(intent);
                photoMenuWindow.dismiss();
            }
        });
    }

    //确认下单
    private void orderAuthPay() {
        // The same trimmed text the watcher measured, so exactly six characters are sent.
        String pwd = et_password.getText().toString().trim()+"";
        // orderId and tianbao are fixed in onCreate, so every repeated submission on this screen
        // refers to the same order and amount.
        OkHttpUtils
                .post()
                .url(URLTOServer.orderAuthPay)
                .addParams("password", pwd)
                .addParams("orderId", orderId)
                .addParams("type", "1")//1表示密码支付
                .addParams("money", "0")//默认为0
                .addParams("tianbao", tianbao)//表示实际支付金额
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.d(TAG, "异常打印"+e);
                        // A network failure only shows a toast. The typed password stays in the
                        // field, and editing it back to six characters tries again.
                        Toast.makeText(ITPayingLoad.this,R.string.net_error,Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: " + response);
                        if (response != null) {
                            JSONObject obj = null;
                            try {
                                obj = new JSONObject(response);
                                Log.d(TAG, "data " + obj);
                                String state = obj.getString("state");
                                if (state.equals("noLogin")) {
                                    // Flag 1 makes reLogin call orderAuthPay again after a
                                    // successful login.
                                    sessionFlag = 1;
                                    reLogin();
                                }else if (state.equals("success")) {
                                    JSONObject objData = obj.getJSONObject("data");
                                    String price = objData.getString("price");
                                    // Only a price that parses to exactly zero moves on: "0" or
                                    // "0.00" both give 0.0. Any other success price leaves the
                                    // screen unchanged. A missing "price" goes to the
                                    // JSONException handler.
                                    if (Double.parseDouble(price)==0) {
                                        //判断来源进行跳转
                                        if(signal.equals("1")){
                                            //已购买时进入播放界面
                                            sendToWorksShow();
                                        }else {
                                            Intent intent = new Intent();
                                            intent.setClass(ITPayingLoad.this, WorksFalse.class);
                                            intent.putExtra("loginid10", userId10);
                                            intent.putExtra("worksid", worksId);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//end all activity until intmain
                                            startActivity(intent);
                                            finish();//关闭当前页面
                                            // This runs after WorksFalse has been started and this
                                            // screen has been finished, so the newly started
                                            // activity is already on its way when the tracked
                                            // activities are removed.
                                            TyjActivityManager.removeAllActivity();//清除所有activity
                                        }
                                    }
                                } else if (state.equals("errorPwd")) {
                                    Toast.makeText(ITPayingLoad.this, "密码错误！", Toast.LENGTH_SHORT).show();
                                } else if (state.equals("fail")) {
                                    Toast.makeText(ITPayingLoad.this, "支付失败！", Toast.LENGTH_SHORT).show();
                                } else if (state.equals("error")) {
                                    Toast.makeText(ITPayingLoad.this, "错误！", Toast.LENGTH_SHORT).show();
                                } else if (state.equals("illegal")) {
                                    Toast.makeText(ITPayingLoad.this, "参数非法！", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * 发送到作品播放界面
     */
    private void sendToWorksShow() {
        // Fetches work info by worksId and decides where a viewer who has already paid goes next.
        OkHttpUtils
                .post()
                .url(URLTOServer.getWrtInfo)
                .addParams("worksId", worksId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.d(TAG, "异常打印"+e);
                        Toast.makeText(ITPayingLoad.this,R.string.net_error,Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: +6666" + response);
                        if (response != null) {
                            JSONObject obj;
                            try {
                                obj = new JSONObject(response);
                                Log.d(TAG, "data " + obj);
                                String state = obj.getString("state");
                                if (state.equals("noLogin")) {
                                    // Flag 2 is how reLogin links a re-login back to this request.
                                    sessionFlag = 2;
                                    reLogin();
                                }else if (state.equals("success")) {
                                    JSONObject data = (JSONObject) obj.get("data");
                                    JSONObject worksInfo = (JSONObject) data.get("worksInfo");
                                    String isAuthor = data.get("isAuthor").toString();
                                    Log.d(TAG, "是否为作者本人" + isAuthor);
                                    String paidAuthor = data.get("isPay").toString();

                                    // Nothing happens when the viewer is the author or isPay is
                                    // not "true". Both values go through toString, so a JSON
                                    // boolean true and the string "true" are treated alike.
                                    if (!isAuthor.equals("true") && paidAuthor.equals("true")) {
                                        String hasAuthorInfo = data.get("hasAuthorInfo").toString();
                                        if (hasAuthorInfo.equals("true")) {
                                            //跳转到播放界面
                                            switch (showType) {
                                                case 0:
                                                    Intent intent2 = new Intent();
                                                    intent2.setClass(ITPayingLoad.this, WorksShowActivity.class);
                                                    intent2.putExtra("worksid", worksId);
                                                    // The worksInfo object is passed on as its JSON text
                                                    // under "json", next to the work id.
                                                    intent2.putExtra("json", worksInfo.toString());
                                                    intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// end 本界面和主页面之间的所有activity
                                                    startActivity(intent2);
                                                    finish();
                                                    break;
                                                case 1:
                                                    // showType 1 goes on to the tag check instead of the
                                                    // player. This screen stays open until one of
                                                    // verifyTag's outcomes finishes it.
                                                    verifyTag();
                                                    break;
                                                default:
                                                    break;
                                            }
                                        } else {
                                            // Without author info, the user is sent to NoInfoACT
                                            // and this screen closes.
                                            Intent intent2 = new Intent();
                                            intent2.setClass(ITPayingLoad.this, NoInfoACT.class);
                                            intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// end 本界面和主页面之间的所有activity
                                            startActivity(intent2);
                                            finish();
                                        }
                                    }
                                } else if (state.equals("fail")) {
                                    Toast.makeText(ITPayingLoad.this, "服务器异常，请稍后再试", Toast.LENGTH_SHORT).show();
                                } else if (state.equals("illegal")) {
                                    Toast.makeText(ITPayingLoad.this, "你没有权限使用认证功能", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * 验证作品标签
     */
    protected void verifyTag() {
        // Checks whether the work's tag state allows listing it as store goods, and opens
        // StoreGoodsShowN when it does.
        OkHttpUtils
                .post()
                .url(URLTOServer.verifyTag)
                .addParams("worksId", worksId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.d(TAG, "异常打印"+e);
                        Toast.makeText(ITPayingLoad.this,R.string.net_error,Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: +7777" + response);
                        if (response != null) {
                            JSONObject obj = null;
                            try {
                                obj = new JSONObject(response);
                                Log.d(TAG, "data " + obj);
                                String state = obj.getString("state");
                                if (state.equals("noLogin")) {
                                    // Flag 4 is how reLogin links a re-login back to this request.
                                    sessionFlag = 4;
                                    reLogin();
                                }else if (state.equals("noSeller")) {
                                    // getSellerInfoByWeb calls verifyTag again on success, so the
                                    // tag check repeats once the seller step has gone through.
                                    getSellerInfoByWeb();

                                }else if(state.equals("success")){
                                    JSONObject data = obj.getJSONObject("data");
                                    String goodsState = data.getString("goodsState");
                                    // The three goodsState codes handled here each show their own
                                    // message and close the screen. Any other value, including an
                                    // empty string, counts as passing.
                                    if (goodsState.equals("OYT")){
                                        Toast.makeText(ITPayingLoad.this, "该作品处于在售/预定/下架状态，不可上新", Toast.LENGTH_SHORT).show();
                                        finish();
                                    }else if (goodsState.equals("ILL")){
                                        Toast.makeText(ITPayingLoad.this, "标签信息不完整，不可上新", Toast.LENGTH_SHORT).show();
                                        finish();
                                    }else if (goodsState.equals("NOY")){
                                        Toast.makeText(ITPayingLoad.this, "此作品已在另外店铺中处于上架编辑状态！！", Toast.LENGTH_SHORT).show();
                                        finish();
                                    }else{
                                        // Activities tracked by TyjActivityManager are cleared
                                        // before StoreGoodsShowN starts, and this screen then
                                        // finishes.
                                        TyjActivityManager.removeAllActivity();
                                        Intent intent3 = new Intent();
                                        intent3.setClass(ITPayingLoad.this, StoreGoodsShowN.class);
                                        intent3.putExtra("worksid", worksId);
                                        startActivity(intent3);
                                        finish();
                                    }
                                }else if (state.equals("error")) {
                                    Toast.makeText(ITPayingLoad.this, "服务器异常，请稍后再试", Toast.LENGTH_SHORT).show();
                                }else if (state.equals("Illegal")) {
                                    Toast.makeText(ITPayingLoad.this, "作品标签信息验证验证异常", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }


    /**
     * 如果session失效重新登录
     */
    protected void reLogin() {
        // Logs in again with the stored phone and password, then uses sessionFlag to choose a
        // request to repeat.
        OkHttpUtils
                .post()
                .url(URLTOServer.reLoginUrl)
                .addParams("phone", userPhone)
                .addParams("password", password)
                .build()
                .execute(new StringCallback() {
                    // Network failures are ignored here, so the pending request is not repeated
                    // and the user is not told.
                    @Override
                    public void onError(Call call, Exception e) {

                    }

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(response);
                                Log.d(TAG, "onResponse: " + response);
                                String state = jsonObject.getString("state");
                                if (state.equals("success")) {
                                    // After a successful login, only flag 1 repeats a request,
                                    // namely orderAuthPay. Flags 2 and 4 do nothing on this
                                    // branch.
                                    switch (sessionFlag) {
                                        case 1:
                                            orderAuthPay();
                                            break;
                                        default:
                                            break;
                                    }
                                } else {
                                    // When the login state is anything other than "success", flag
                                    // 2 runs sendToWorksShow again and flag 4 runs verifyTag
                                    // again. Flags 0, 1 and 3 do nothing.
                                    switch (sessionFlag) {
                                        case 0:
                                            break;
                                        case 1:
                                            break;
                                        case 2:
                                            sendToWorksShow();
                                            break;
                                        case 3:
                                            break;
                                        case 4:
                                            verifyTag();
                                            break;
                                        default:
                                            break;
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
     * 查询店铺信息
     */
    public void getSellerInfoByWeb() {
        // Posts to the seller-session URL with no parameters. Only a "success" state leads
        // anywhere, back into verifyTag; errors and other states are silent.
        OkHttpUtils
                .post()
                .url(URLTOServer.sellerSession)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {

                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse:" + response);
                        if (response != null) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                String state = obj.getString("state");
                                if (state.equals("success")) {
                                    verifyTag();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * 查询卖家有没有设置支付密码
     */
    private void selectUserIsSetPayPassword() {
        // Asks whether a seller payment password exists. "success" opens the validation screen,
        // "fail" opens the screen that sets one, and both pass shop "2".
        String url = URLTOServer.SearchSellorPPwd;
        OkHttpUtils
                .post()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(ITPayingLoad.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            JSONObject personal_info;
                            try {
                                personal_info = new JSONObject(response);
                                String state = personal_info.getString("state");
                                if (state.equals("noLogin")) {
                                    // After a successful re-login this method is called again, so
                                    // an expired session costs one extra round trip.
                                    reLoginISSetPayPassword();
                                } else if ("success".equals(state)) {
                                    //跳转到校验支付密码界面
                                    TyjApplication.addDestoryActivity(ITPayingLoad.this, "SellorAccountMangerActivity");
                                    Intent intent = new Intent(ITPayingLoad.this, SellorValidatePayPassword.class);
                                    intent.putExtra("shop","2");
                                    startActivity(intent);
                                } else if ("fail".equals(state)) {
                                    //跳转设置支付密码
                                    TyjApplication.addDestoryActivity(ITPayingLoad.this, "SellorAccountMangerActivity");
                                    Intent intent = new Intent(ITPayingLoad.this, SellorSetPayPassWordActivity.class);
                                    intent.putExtra("shop","2");
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(ITPayingLoad.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // An empty (null) response body is reported as a network error, the
                            // same as onError.
                            Toast.makeText(ITPayingLoad.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * 查询用户有没有设置支付密码
     */
    private void selectBuyerIsSetPayPassword() {
        // Buyer version of selectUserIsSetPayPassword. It handles states the same way, but uses
        // the existsPaymentPassword URL, the "PassWordActivity" key, and the buyer validation and
        // setup screens.
        String url = URLTOServer.existsPaymentPassword;
        OkHttpUtils
                .post()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(ITPayingLoad.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            JSONObject personal_info;
                            try {
                                personal_info = new JSONObject(response);
                                String state = personal_info.getString("state");
                                if (state.equals("noLogin")) {
                                    // reLoginISSetPayPassword1 calls this method again once the
                                    // login succeeds.
                                    reLoginISSetPayPassword1();
                                } else if ("success".equals(state)) {
                                    //跳转到校验支付密码界面
                                    TyjApplication.addDestoryActivity(ITPayingLoad.this, "PassWordActivity");
                                    Intent intent = new Intent(ITPayingLoad.this, ValidatePayPassword.class);
                                    intent.putExtra("shop","2");
                                    startActivity(intent);
                                } else if ("fail".equals(state)) {
                                    //跳转设置支付密码
                                    TyjApplication.addDestoryActivity(ITPayingLoad.this, "PassWordActivity");
                                    Intent intent = new Intent(ITPayingLoad.this, SetPayPassWordActivity.class);
                                    intent.putExtra("shop","2");
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(ITPayingLoad.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(ITPayingLoad.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    //session过期的时候重新登陆
    protected void reLoginISSetPayPassword1() {
        // Re-logs in with the stored credentials and, only on "success", repeats the buyer
        // password query. Network errors and other states end the flow without a message.
        OkHttpUtils
                .post()
                .url(URLTOServer.reLoginUrl)
                .addParams("phone", userPhone)
                .addParams("password", password)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {

                    }

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(response);
                                String state = jsonObject.getString("state");
                                if (state.equals("success")) {
                                    selectBuyerIsSetPayPassword();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                });
    }

    //session过期的时候重新登陆
    protected void reLoginISSetPayPassword() {
        // Same re-login as reLoginISSetPayPassword1, but it then runs the seller query
        // selectUserIsSetPayPassword. isBindAli also arrives here on "noLogin".
        OkHttpUtils
                .post()
                .url(URLTOServer.reLoginUrl)
                .addParams("phone", userPhone)
                .addParams("password", password)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {

                    }

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(response);
                                String state = jsonObject.getString("state");
                                if (state.equals("success")) {
                                    selectUserIsSetPayPassword();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                });
    }
    /*
 * 返回键直接关闭当前页面
 */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen directly, and returning false reports the key as not consumed.
        // Every other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
