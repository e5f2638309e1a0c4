/*
 * Shows the user's tianbao balance, a horizontal task list, a five-day sign-in strip and an
 * embedded lottery wheel page. Each onResume starts two independent POSTs. queryAcctInfo fills
 * tv_tianbao and then calls queryisFirst, which sets isZu and installs a WebViewClient that passes
 * the stored phone, password and isFirst into the page's getData function. getSignDayNum colours
 * the strip and wires the sign button; userSign does the same after a sign-in and adds one to the
 * balance. A "noLogin" reply triggers the matching reLogin_* call, which repeats the request on
 * success; draw results come back through JsInterface, and the text of tv_tianbao is the shared
 * balance that several methods parse as an integer.
 */
package com.evterel.fragment.me.wallet.mytianbao;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.evterel.activity.BaseActivity;
import com.evterel.activity.MainActivity;
import com.evterel.fragment.shoppingmall.activity.buy.activity.BuyerAccountActivity;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views, adapter and WebView are built in initViews, and the server data arrives in onResume. The
 * adapter is given userId, which only initVariables assigns, so that hook must already have run
 * for the adapter to get a value.
 */
public class MyTianBaoActivity extends BaseActivity{
    /**
     * The base comes from the "tyj.server" system property, with a built-in default, and a fixed
     * path is appended. The same value is the page loaded in initViews and the reference origin in
     * isWheelOrigin, so changing it also changes which pages receive account data.
     */
    private static final String WHEEL_URL = System.getProperty("tyj.server", "http://192.168.10.232:8080") + "/tyjserver/active/wheel.jsp";
    private ImageView back;
    /**
     * Handle on the private "data" preferences file that initVariables reads the stored login
     * from.
     */
    private SharedPreferences sharedata;
    /**
     * Read once in initVariables. It is sent as the phone parameter by every reLogin variant and
     * as the first argument of the page's getData call.
     */
    private String userPhone;
    /**
     * Read once in initVariables. It is sent with userPhone on every re-login and passed as the
     * second getData argument, so it must be kept escaped for the JavaScript literal.
     */
    private String password;
    /**
     * Comes from preferences and is only handed to the task adapter in initViews; it stays null if
     * nothing was stored.
     */
    private String userId;
    /**
     * Filled from TelephonyManager.getDeviceId in initVariables.
     */
    private String phoneIMEI;
    /**
     * Index-aligned with text and tianbaonum: entry i of each array goes to MyTianBaoRlAdapter
     * together, so all three must keep the same length (six here) and the same order.
     */
    private int[] img= {R.mipmap.registered_icon,R.mipmap.write_article_icon,R.mipmap.rea_name_authentication_icon,R.mipmap.share_icon,R.mipmap.invite_friends_icon,R.mipmap.pay_treasure_icon};
    private String[] text={"新用户注册","发表艺文","实名认证","分享","邀请好友","绑定支付宝"};
    /**
     * Task amounts kept as strings, not ints, and passed straight to the adapter alongside the
     * matching icon and label.
     */
    private String[] tianbaonum={"100","5","20","5","30","20"};
    private TextView tv_mingxi;
    /**
     * Holds the balance as plain integer text. queryisFirst, userSign, addTianbao, minTianbao and
     * JsInterface all parse it back with Integer.valueOf, so anything written here must stay a
     * bare number.
     */
    private TextView tv_tianbao;
    /**
     * Task list, laid out horizontally in initViews.
     */
    private RecyclerView rv_renwu;
    private MyTianBaoRlAdapter myTianBaoRlAdapter;
    private View iv_signline_grey;
    private View iv_signline_red1;
    private View iv_signline_red2;
    private View iv_signline_red3;
    private View iv_signline_red4;
    private ImageView iv_signpoint1;
    private ImageView iv_signpoint2;
    private ImageView iv_signpoint3;
    private ImageView iv_signpoint4;
    private ImageView iv_signpoint_item1;
    private ImageView iv_signpoint_item2;
    private ImageView iv_signpoint_item3;
    private ImageView iv_signpoint_item4;
    private ImageView iv_signbox;
    private TextView tv_signday1;
    private TextView tv_signday2;
    private TextView tv_signday3;
    private TextView tv_signday4;
    private TextView tv_signday5;
    /**
     * Sign button. Its text and click listener are replaced on every sign-state reply, so it has
     * no fixed action.
     */
    private TextView tv_sginBtn;
    /**
     * Hosts the wheel page; queryisFirst installs its WebViewClient and JsInterface receives its
     * results.
     */
    private WebView myWebView;
    private RelativeLayout rl_mall;
    /**
     * The popup most recently shown. Each show* method overwrites this field with a new Dialog,
     * and its button's listener dismisses whatever the field holds when tapped.
     */
    private Dialog dialog;
    /**
     * Last result string the page passed to showInfoFromJsStr; addTianbao reads it to find the
     * amount won.
     */
    private String tianbaostr;
    /**
     * Stays null until queryisFirst succeeds, then holds the server's "true" (never drawn) or
     * "false". JsInterface sets it to "false" after any real draw, and addTianbao and minTianbao
     * use it to decide whether a draw costs one.
     */
    private String isFirst;
    @Override
    protected void initVariables() {
        // MODE_PRIVATE keeps the file readable only by this app's uid.
        sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
        // A missing key gives null. jsEscape passes null through, and string concatenation then
        // writes the text null into the getData call.
        userPhone = sharedata.getString("userPhone", null);
        password= sharedata.getString("password", null);
        userId=sharedata.getString("userId", null);
        //创建管理类
        TelephonyManager telephonemanage = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        //获取设别唯一标识
        phoneIMEI = telephonemanage.getDeviceId();

    }
    @Override
    protected void onResume() {
        // Both requests run on every resume, so returning from GoDrawActivity or
        // BuyerAccountActivity refreshes the balance and the strip. They are independent and
        // asynchronous, so their replies may arrive in either order.
        super.onResume();
        queryAcctInfo();
        getSignDayNum();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The layout must be inflated before any findViewById call below, or every lookup returns
        // null.
        setContentView(R.layout.tianbao_activity);
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tv_mingxi = (TextView) findViewById(R.id.tv_mingxi);
        // Opens BuyerAccountActivity with type "tian" to list the balance entries.
        tv_mingxi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent();
                intent.setClass(MyTianBaoActivity.this, BuyerAccountActivity.class);
                intent.putExtra("type","tian");
                startActivity(intent);
            }
        });
        tv_tianbao = (TextView) findViewById(R.id.tv_tianbao);

        rv_renwu = (RecyclerView) findViewById(R.id.rv_renwu);
        rl_mall = (RelativeLayout)findViewById(R.id.rl_mall);
        // Jumps to MainActivity with tab 4 and closes this screen so that it does not stay on the
        // back stack.
        rl_mall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(MyTianBaoActivity.this, MainActivity.class);
                intent.putExtra("tab",4);
                startActivity(intent);
                finish();
            }
        });
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
        // Horizontal orientation makes the six task tiles scroll sideways in one row.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_renwu.setLayoutManager(linearLayoutManager);
        // The adapter receives the three parallel arrays, this activity as context, and userId as
        // read in initVariables.
        myTianBaoRlAdapter=new MyTianBaoRlAdapter(img,text,tianbaonum,this,userId);
        rv_renwu.setAdapter(myTianBaoRlAdapter);

        iv_signline_grey =findViewById( R.id.iv_signline_grey);
        iv_signline_red1 =findViewById( R.id.iv_signline_red1);
        iv_signline_red2 =findViewById( R.id.iv_signline_red2);
        iv_signline_red3 =findViewById( R.id.iv_signline_red3);
        iv_signline_red4 =findViewById( R.id.iv_signline_red4);

        iv_signpoint1 =(ImageView) findViewById( R.id.iv_signpoint1);
        iv_signpoint2 =(ImageView) findViewById( R.id.iv_signpoint2);
        iv_signpoint3 =(ImageView) findViewById( R.id.iv_signpoint3);
        iv_signpoint4 =(ImageView) findViewById( R.id.iv_signpoint4);

        iv_signpoint_item1 =(ImageView) findViewById( R.id.iv_signpoint_item1);
        iv_signpoint_item2 =(ImageView)findViewById( R.id.iv_signpoint_item2);
        iv_signpoint_item3 =(ImageView)findViewById( R.id.iv_signpoint_item3);
        iv_signpoint_item4 =(ImageView)findViewById( R.id.iv_signpoint_item4);
        iv_signbox =(ImageView)findViewById( R.id.iv_signbox);
        tv_signday1 =(TextView) findViewById( R.id.tv_signday1);
        tv_signday2 =(TextView) findViewById( R.id.tv_signday2);
        tv_signday3 =(TextView) findViewById( R.id.tv_signday3);
        tv_signday4 =(TextView) findViewById( R.id.tv_signday4);
        tv_signday5 =(TextView) findViewById( R.id.tv_signday5);
        tv_sginBtn =(TextView) findViewById( R.id.tv_sginBtn);
        // The wheel page needs JavaScript for getData and the AndroidWebView bridge, and DOM
        // storage for any page-side state.
        myWebView=(WebView) findViewById(R.id.myWebView);

        myWebView.getSettings().setSupportZoom(false);
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setLoadWithOverviewMode(true);
        // Wide viewport with overview mode scales the page to the WebView's width; zoom is turned
        // off so the wheel stays at that scale.
        myWebView.getSettings().setUseWideViewPort(true);
        myWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        myWebView.getSettings().setDomStorageEnabled(true);


        // At this point no WebViewClient is set, so nothing pushes account data when this first
        // load finishes. queryisFirst covers that case by checking progress after it installs its
        // client.
        myWebView.loadUrl(WHEEL_URL);
        // Exposes JsInterface to page scripts as window.AndroidWebView, and through it
        // showInfoFromJsStr.
        myWebView.addJavascriptInterface(new JsInterface(this),"AndroidWebView");
        myWebView.setWebChromeClient(new WebChromeClient());
        myWebView.requestFocus();
        // setMediaPlaybackRequiresUserGesture exists only from API 17 (JELLY_BEAN_MR1). The guard
        // avoids calling it on older devices, where the method does not exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            myWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
    }

    /**
     * Left empty because server data is fetched in onResume, which also runs after the first
     * creation.
     */
    @Override
    protected void loadData() {

    }

    // 转义后放入单引号包裹的 JavaScript 字符串
    private static String jsEscape(String s) {
        // Null is returned unchanged; the caller's concatenation then produces the four characters
        // null inside the quotes.
        if (s == null) {
            return null;
        }
        // Backslashes are doubled before quotes are escaped, so the backslash added in front of a
        // quote is not doubled again. Example: a'b\ becomes a\'b\\.
        return s.replace("\\", "\\\\").replace("'", "\\'");
    }

    // 仅当页面与抽奖页同源时才传入账号信息
    private static boolean isWheelOrigin(String url) {
        // A null URL, such as a WebView with nothing loaded yet, never counts as the wheel origin.
        if (url == null) {
            return false;
        }
        Uri page = Uri.parse(url);
        Uri wheel = Uri.parse(WHEEL_URL);
        // Only scheme, host and port are compared, so any path on the same origin passes.
        // Uri.getPort gives -1 when no port is written, so if WHEEL_URL names a port, the same
        // host without an explicit port fails the check.
        return wheel.getScheme().equalsIgnoreCase(page.getScheme())
                && wheel.getHost().equalsIgnoreCase(page.getHost())
                && wheel.getPort() == page.getPort();
    }

    /**
     * Fetches the balance. On "success" it writes data.tianbao into tv_tianbao and then chains
     * queryisFirst; on "noLogin" it goes through reLogin, which calls this method again after
     * logging in. The other states only show a toast, and a JSONException only prints its stack
     * trace, leaving the screen unchanged.
     */
    private void queryAcctInfo() {
        OkHttpUtils
                .post()
                .url(URLTOServer.queryAcctInfo)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // Only this request shows a network toast on transport failure; the other
                        // requests ignore onError.
                        Toast.makeText(MyTianBaoActivity.this,"请检查网络！",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d("ElectionServiceUtil", "onResponse: "+response);
                        // A null body is skipped without any feedback.
                        if (response != null) {
                            try {
                                JSONObject obj=new JSONObject(response);
                                String state=obj.getString("state");
                                if(state.equals("noLogin")){
                                    reLogin();
                                }else if(state.equals("success")){
                                    JSONObject obj_user=obj.getJSONObject("data");
                                    // The balance text must be set before queryisFirst runs,
                                    // because that method parses tv_tianbao to decide isZu.
                                    tv_tianbao.setText(obj_user.getString("tianbao"));
                                    queryisFirst();
                                }else if(state.equals("fail")){
                                    Toast.makeText(MyTianBaoActivity.this,"服务器异常，请重试！",Toast.LENGTH_SHORT).show();
                                }else if(state.equals("illegal")){
                                    Toast.makeText(MyTianBaoActivity.this,"参数非法！",Toast.LENGTH_SHORT).show();
                                }else if(state.equals("error")){
                                    Toast.makeText(MyTianBaoActivity.this,"服务器异常",Toast.LENGTH_SHORT).show();
                                }else {
                                    Toast.makeText(MyTianBaoActivity.this,"服务器异常",Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }
    /**
     * "1" lets a wheel result be applied, while "0" (or null, before queryisFirst succeeds) makes
     * showInfoFromJsStr show only the no-balance popup.
     */
    private String isZu;
    /**
     * Asks the server whether the user has ever drawn. From that answer and the current balance it
     * decides isZu, then arranges for the page to receive phone, password and isFirst once a
     * wheel-origin page is loaded.
     */
    private void queryisFirst() {
        OkHttpUtils
                .post()
                .url(URLTOServer.queryisFirst)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e) {
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d("ElectionServiceUtil", "onResponse: "+response);
                        try {
                            if (response != null) {
                                JSONObject obj=new JSONObject(response);
                                String state=obj.getString("state");
                                if(state.equals("noLogin")){
                                    reLogin_queryisFirst();
                                }else if(state.equals("success")){
                                    JSONObject obj_user=obj.getJSONObject("data");
                                    // data.state arrives as "true" (never drawn) or "false".
                                    // getString yields the string form, and the "true"/"false"
                                    // comparisons elsewhere rely on exactly these spellings.
                                    isFirst=obj_user.getString("state");//从没抽奖过true，false是抽奖过
                                    String tianbaoText=tv_tianbao.getText().toString().trim();
                                    // The text set by queryAcctInfo must be a plain integer. A
                                    // NumberFormatException here is not a JSONException, so the
                                    // catch below does not cover it.
                                    int tianbaoNum=Integer.valueOf(tianbaoText);
                                    // A first draw is always allowed. After that, a draw needs a
                                    // positive balance: for example, isFirst "false" with balance
                                    // 3 gives "1", and with balance 0 gives "0".
                                    if("true".equals(isFirst)){//从未抽过奖
                                        isZu = "1";
                                    }else{
                                        if(tianbaoNum>0){
                                            isZu = "1";
                                        }else{
                                            isZu = "0";
                                        }
                                    }
                                    // Installed again on every successful reply, so after each
                                    // resume the most recent client is the one the WebView uses.
                                    myWebView.setWebViewClient(new WebViewClient(){
                                        @Override
                                        public void onPageFinished(WebView view, String url) {
                                            super.onPageFinished(view, url); //页面加载完则执行
                                            // The check keeps the credentials from going to a page
                                            // from another origin that was reached by following
                                            // links.
                                            if (isWheelOrigin(url)) {
                                                // All three values are escaped and wrapped in single
                                                // quotes. A password it's becomes 'it\'s', so the
                                                // quote cannot close the literal.
                                                myWebView.loadUrl("javascript:getData('"+jsEscape(userPhone) + "','" + jsEscape(password) + "','"+jsEscape(isFirst)+"')");
                                            }
                                        }

                                        @Override
                                        public void onReceivedError(WebView view, int errorCode,
                                                                    String description, String failingUrl) {
                                            // Shows the network toast for any main-frame load
                                            // error the WebView reports through this callback.
                                            super.onReceivedError(view, errorCode, description,
                                                    failingUrl);
                                            Toast.makeText(MyTianBaoActivity.this,"请检查网络！",Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                            // Every followed link is loaded inside this WebView
                                            // instead of being handed to another app. Returning
                                            // true tells the WebView this method has taken care of
                                            // the navigation.
                                            view.loadUrl(url);
                                            return true;
                                        }
                                    });
                                    // Covers a page that finished loading before this client was
                                    // installed, such as the first load from initViews. If the
                                    // page is still loading, the new client's onPageFinished sends
                                    // getData instead.
                                    if (myWebView.getProgress() == 100 && isWheelOrigin(myWebView.getUrl())) {
                                        myWebView.loadUrl("javascript:getData('"+jsEscape(userPhone) + "','" + jsEscape(password) + "','"+jsEscape(isFirst)+"')");
                                    }
                                }else if(state.equals("fail")){
                                    Toast.makeText(MyTianBaoActivity.this,"服务器异常，请重试！",Toast.LENGTH_SHORT).show();
                                }else if(state.equals("illegal")){
                                    Toast.makeText(MyTianBaoActivity.this,"参数非法！",Toast.LENGTH_SHORT).show();
                                }else if(state.equals("error")){
                                    Toast.makeText(MyTianBaoActivity.this,"服务器异常",Toast.LENGTH_SHORT).show();
                                }else {
                                    Toast.makeText(MyTianBaoActivity.this,"服务器异常",Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
    private void getSignDayNum() {
        OkHttpUtils
                .post()
                .url(URLTOServer.getSignDayNum)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d("ElectionServiceUtil", "onResponse: "+response);
                        if (response != null) {
                            try {
                                JSONObject obj=new JSONObject(response);
                                String state=obj.getString("state");
                                if(state.equals("noLogin")){
                                    reLogin_getSignDayNum();
                                }else if(state.equals("success")){
                                    JSONObject obj_user=obj.getJSONObject("data");
                                    String signState=obj_user.getString("signState");
                                    // getInt throws a JSONException if signSum is missing or not
                                    // numeric, so the reply ends in the catch block with nothing
                                    // updated.
                                    String signSum=String.valueOf(obj_user.getInt("signSum"));
                                    if("1".equals(signSum)){
                                        iv_signpoint1.setBackgroundResource(R.drawable.tianbao_sgin_day_bg_red);
                                        iv_signpoint_item1.setVisibility(View.VISIBLE);
                                        tv_signday1.setTextColor(Color.parseColor("#ff4141"));
                                        // A signState other than "Y" or "N" leaves the button's
                                        // text and listener as they were.
                                        if("Y".equals(signState)){
                                            tv_sginBtn.setText("已签到"+signSum+"天");
                                            tv_sginBtn.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    // signSum is effectively final, so each listener
                                                    // keeps the count from this reply.
                                                    Toast.makeText(MyTianBaoActivity.this,"今日已签到，已累计获得"+signSum+"添宝！",Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }else if("N".equals(signState)){
                                            tv_sginBtn.setText("签到领添宝");
                                            tv_sginBtn.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    userSign();
                                                }
                                            });
                                        }
                                    }else if("2".equals(signSum)){
                                        iv_signpoint1.setBackgroundResource(R.drawable.tianbao_sgin_day_bg_red);
                                        iv_signpoint_item1.setVisibility(View.VISIBLE);
                                        tv_signday1.setTextColor(Color.parseColor("#ff4141"));
                                        iv_signpoint2.setBackgroundResource(R.drawable.tianbao_sgin_day_bg_red);
                                        iv_signpoint_item2.setVisibility(View.VISIBLE);
                                        tv_signday2.setTextColor(Color.parseColor("#ff4141"));
                                        iv_signline_red1.setVisibility(View.VISIBLE);
                                        if("Y".equals(signState)){
                                            tv_sginBtn.setText("已签到"+signSum+"天");
                                            tv_sginBtn.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    Toast.makeText(MyTianBaoActivity.this,"今日已签到，已累计获得"+signSum+"添宝！",Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }else if("N".equals(signState)){
                                            tv_sginBtn.setText("签到领添宝");
                                            tv_sginBtn.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    userSign();
                                                }
                                            });
                                        }
                                    }else if("3".equals(signSum)){
                                        iv_signpoint1.setBackgroundResource(R.drawable.tianbao_sgin_day_bg_red);
                                        iv_signpoint_item1.setVisibility(View.VISIBLE);
                                        tv_signday1.setTextColor(Color.parseColor("#ff4141"));
                                        iv_signpoint2.setBackgroundResource(R.drawable.tianbao_sgin_day_bg_red);
                                        iv_signpoint_item2.setVisibility(View.VISIBLE);
                                        tv_signday2.setTextColor(Color.parseColor("#ff4141"));
                                        iv_signpoint3.setBackgroundResource(R.drawable.tianbao_sgin_day_bg_red);
                                        iv_signpoint_item3.setVisibility(View.VISIBLE);
                                        tv_signday3.setTextColor(Color.parseColor("#ff4141"));
                                        iv_signline_red1.setVisibility(View.VISIBLE);
                                        iv_signline_red2.setVisibility(View.VISIBLE);
                                        if("Y".equals(signState)){
                                            tv_sginBtn.setText("已签到"+signSum+"天");
                                            tv_sginBtn.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    Toast.makeText(MyTianBaoActivity.this,"今日已签到，已累计获得"+signSum+"添宝！",Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }else if("N".equals(signState)){
                                            tv_sginBtn.setText("签到领添宝");
                                            tv_sginBtn.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    userSign();
                                                }
                                            });
                                        }
                                    }else if("4".equals(signSum)){
                                        iv_signpoint1.setBackgroundResource(R.drawable.tianbao_sgin_day_bg_red);
                                        iv_signpoint_item1.setVisibility(View.VISIBLE);
                                        tv_signday1.setTextColor(Color.parseColor("#ff4141"));
                                        iv_signpoint2.setBackgroundResource(R.drawable.tianbao_sgin_day_bg_red);
                                        iv_signpoint_item2.setVisibility(View.VISIBLE);
                                        tv_signday2.setTextColor(Color.parseColor("#ff4141"));
                                        iv_signpoint3.setBackgroundResource(R.drawable.tianbao_sgin_day_bg_red);
                                        iv_signpoint_item3.setVisibility(View.VISIBLE);
                                        tv_signday3.setTextColor(Color.parseColor("#ff4141"));
                                        iv_signpoint4.setBackgroundResource(R.drawable.tianbao_sgin_day_bg_red);
                                        iv_signpoint_item4.setVisibility(View.VISIBLE);
                                        tv_signday4.setTextColor(Color.parseColor("#ff4141"));
                                        iv_signline_red1.setVisibility(View.VISIBLE);
                                        iv_signline_red2.setVisibility(View.VISIBLE);
                                        iv_signline_red3.setVisibility(View.VISIBLE);
                                        if("Y".equals(signState)){
                                            tv_sginBtn.setText("已签到"+signSum+"天");
                                            tv_sginBtn.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    Toast.makeText(MyTianBaoActivity.this,"今日已签到，已累计获得"+signSum+"添宝！",Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }else if("N".equals(signState)){
                                            tv_sginBtn.setText("签到领添宝");
                                            tv_sginBtn.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    userSign();
                                                }
                                            });
                                        }
                                    }else if("5".equals(signSum)){
                                        iv_signpoint1.setBackgroundResource(R.drawable.tianbao_sgin_day_bg_red);
                                        iv_signpoint_item1.setVisibility(View.VISIBLE);
                                        tv_signday1.setTextColor(Color.parseColor("#ff4141"));
                                        iv_signpoint2.setBackgroundResource(R.drawable.tianbao_sgin_day_bg_red);
                                        iv_signpoint_item2.setVisibility(View.VISIBLE);
                                        tv_signday2.setTextColor(Color.parseColor("#ff4141"));
                                        iv_signpoint3.setBackgroundResource(R.drawable.tianbao_sgin_day_bg_red);
                                        iv_signpoint_item3.setVisibility(View.VISIBLE);
                                        tv_signday3.setTextColor(Color.parseColor("#ff4141"));
                                        iv_signpoint4.setBackgroundResource(R.drawable.tianbao_sgin_day_bg_red);
                                        iv_signpoint_item4.setVisibility(View.VISIBLE);
                                        tv_signday4.setTextColor(Color.parseColor("#ff4141"));
                                        iv_signbox.setBackgroundResource(R.mipmap.gift_boxes_red);
                                        tv_signday5.setTextColor(Color.parseColor("#ff4141"));
                                        iv_signline_red1.setVisibility(View.VISIBLE);
                                        iv_signline_red2.setVisibility(View.VISIBLE);
                                        iv_signline_red3.setVisibility(View.VISIBLE);
                                        iv_signline_red4.setVisibility(View.VISIBLE);
                                        // signState is not consulted on this branch, so the button
                                        // goes to GoDrawActivity both before and after today's
                                        // sign-in.
                                        tv_sginBtn.setText("去抽奖");
                                        tv_sginBtn.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {

                                                Intent intent=new Intent();
                                                intent.setClass(MyTianBaoActivity.this,GoDrawActivity.class);
                                                startActivity(intent);

                                            }
                                        });
                                    }else{

                                        // Only read for counts outside 1-5. If the key is absent,
                                        // getString throws and the catch leaves the strip and
                                        // button untouched.
                                        String fanpaiState=obj_user.getString("fanpaiState");
                                        // fanpaiState "Y" takes precedence over signState: the
                                        // full strip is shown and the button reports five days.
                                        if("Y".equals(fanpaiState)){
                                            iv_signpoint1.setBackgroundResource(R.drawable.tianbao_sgin_day_bg_red);
                                            iv_signpoint_item1.setVisibility(View.VISIBLE);
                                            tv_signday1.setTextColor(Color.parseColor("#ff4141"));
                                            iv_signpoint2.setBackgroundResource(R.drawable.tianbao_sgin_day_bg_red);
                                            iv_signpoint_item2.setVisibility(View.VISIBLE);
                                            tv_signday2.setTextColor(Color.parseColor("#ff4141"));
                                            iv_signpoint3.setBackgroundResource(R.drawable.tianbao_sgin_day_bg_red);
                                            iv_signpoint_item3.setVisibility(View.VISIBLE);
                                            tv_signday3.setTextColor(Color.parseColor("#ff4141"));
                                            iv_signpoint4.setBackgroundResource(R.drawable.tianbao_sgin_day_bg_red);
                                            iv_signpoint_item4.setVisibility(View.VISIBLE);
                                            tv_signday4.setTextColor(Color.parseColor("#ff4141"));
                                            iv_signbox.setBackgroundResource(R.mipmap.gift_boxes_red);
                                            tv_signday5.setTextColor(Color.parseColor("#ff4141"));
                                            iv_signline_red1.setVisibility(View.VISIBLE);
                                            iv_signline_red2.setVisibility(View.VISIBLE);
                                            iv_signline_red3.setVisibility(View.VISIBLE);
                                            iv_signline_red4.setVisibility(View.VISIBLE);
                                            tv_sginBtn.setText("已签到5天");
                                            tv_sginBtn.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    Toast.makeText(MyTianBaoActivity.this,"今日已签到，已累计获得5添宝！",Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }else if("Y".equals(signState)){
                                            tv_sginBtn.setText("已签到"+signSum+"天");
                                            tv_sginBtn.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    Toast.makeText(MyTianBaoActivity.this,"今日已签到，已累计获得"+signSum+"添宝！",Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }else if("N".equals(signState)){
                                            tv_sginBtn.setText("签到领添宝");
                                            tv_sginBtn.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    userSign();
                                                }
                                            });
                                        }
                                    }
                                }else if(state.equals("fail")){
                                    Toast.makeText(MyTianBaoActivity.this,"服务器异常，请重试！",Toast.LENGTH_SHORT).show();
                                }else if(state.equals("illegal")){
                                    Toast.makeText(MyTianBaoActivity.this,"参数非法！",Toast.LENGTH_SHORT).show();
                                }else if(state.equals("error")){
                                    Toast.makeText(MyTianBaoActivity.this,"服务器异常",Toast.LENGTH_SHORT).show();
                                }else {
                                    Toast.makeText(MyTianBaoActivity.this,"服务器异常",Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }
    private void userSign() {
        OkHttpUtils
                .post()
                .url(URLTOServer.userSign)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d("ElectionServiceUtil", "onResponse: "+response);
                        if (response != null) {
                            try {
                                JSONObject obj=new JSONObject(response);
                                String state=obj.getString("state");
                                if(state.equals("noLogin")){
                                    reLogin_userSign();
                                }else if(state.equals("success")){
                                    JSONObject obj_user=obj.getJSONObject("data");
                                    // Converted to a string so that the branches below can compare
                                    // against "1" to "5".
                                    String signSum=String.valueOf(obj_user.getInt("signSum"));
                                    // Counts 1-4 only repaint the strip here; their button text
                                    // and listener are set after the popup below.
                                    if("1".equals(signSum)){
                                        iv_signpoint1.setBackgroundResource(R.drawable.tianbao_sgin_day_bg_red);
                                        iv_signpoint_item1.setVisibility(View.VISIBLE);
                                        tv_signday1.setTextColor(Color.parseColor("#ff4141"));
                                        tv_sginBtn.setText("已签到"+signSum+"天");
                                    }else if("2".equals(signSum)){
                                        iv_signpoint1.setBackgroundResource(R.drawable.tianbao_sgin_day_bg_red);
                                        iv_signpoint_item1.setVisibility(View.VISIBLE);
                                        tv_signday1.setTextColor(Color.parseColor("#ff4141"));
                                        iv_signpoint2.setBackgroundResource(R.drawable.tianbao_sgin_day_bg_red);
                                        iv_signpoint_item2.setVisibility(View.VISIBLE);
                                        tv_signday2.setTextColor(Color.parseColor("#ff4141"));
                                        iv_signline_red1.setVisibility(View.VISIBLE);
                                        tv_sginBtn.setText("已签到"+signSum+"天");
                                    }else if("3".equals(signSum)){
                                        iv_signpoint1.setBackgroundResource(R.drawable.tianbao_sgin_day_bg_red);
                                        iv_signpoint_item1.setVisibility(View.VISIBLE);
                                        tv_signday1.setTextColor(Color.parseColor("#ff4141"));
                                        iv_signpoint2.setBackgroundResource(R.drawable.tianbao_sgin_day_bg_red);
                                        iv_signpoint_item2.setVisibility(View.VISIBLE);
                                        tv_signday2.setTextColor(Color.parseColor("#ff4141"));
                                        iv_signpoint3.setBackgroundResource(R.drawable.tianbao_sgin_day_bg_red);
                                        iv_signpoint_item3.setVisibility(View.VISIBLE);
                                        tv_signday3.setTextColor(Color.parseColor("#ff4141"));
                                        iv_signline_red1.setVisibility(View.VISIBLE);
                                        iv_signline_red2.setVisibility(View.VISIBLE);
                                        tv_sginBtn.setText("已签到"+signSum+"天");
                                    }else if("4".equals(signSum)){
                                        iv_signpoint1.setBackgroundResource(R.drawable.tianbao_sgin_day_bg_red);
                                        iv_signpoint_item1.setVisibility(View.VISIBLE);
                                        tv_signday1.setTextColor(Color.parseColor("#ff4141"));
                                        iv_signpoint2.setBackgroundResource(R.drawable.tianbao_sgin_day_bg_red);
                                        iv_signpoint_item2.setVisibility(View.VISIBLE);
                                        tv_signday2.setTextColor(Color.parseColor("#ff4141"));
                                        iv_signpoint3.setBackgroundResource(R.drawable.tianbao_sgin_day_bg_red);
                                        iv_signpoint_item3.setVisibility(View.VISIBLE);
                                        tv_signday3.setTextColor(Color.parseColor("#ff4141"));
                                        iv_signpoint4.setBackgroundResource(R.drawable.tianbao_sgin_day_bg_red);
                                        iv_signpoint_item4.setVisibility(View.VISIBLE);
                                        tv_signday4.setTextColor(Color.parseColor("#ff4141"));
                                        iv_signline_red1.setVisibility(View.VISIBLE);
                                        iv_signline_red2.setVisibility(View.VISIBLE);
                                        iv_signline_red3.setVisibility(View.VISIBLE);
                                        tv_sginBtn.setText("已签到"+signSum+"天");
                                    }else if("5".equals(signSum)){
                                        iv_signpoint1.setBackgroundResource(R.drawable.tianbao_sgin_day_bg_red);
                                        iv_signpoint_item1.setVisibility(View.VISIBLE);
                                        tv_signday1.setTextColor(Color.parseColor("#ff4141"));
                                        iv_signpoint2.setBackgroundResource(R.drawable.tianbao_sgin_day_bg_red);
                                        iv_signpoint_item2.setVisibility(View.VISIBLE);
                                        tv_signday2.setTextColor(Color.parseColor("#ff4141"));
                                        iv_signpoint3.setBackgroundResource(R.drawable.tianbao_sgin_day_bg_red);
                                        iv_signpoint_item3.setVisibility(View.VISIBLE);
                                        tv_signday3.setTextColor(Color.parseColor("#ff4141"));
                                        iv_signpoint4.setBackgroundResource(R.drawable.tianbao_sgin_day_bg_red);
                                        iv_signpoint_item4.setVisibility(View.VISIBLE);
                                        tv_signday4.setTextColor(Color.parseColor("#ff4141"));
                                        iv_signbox.setBackgroundResource(R.mipmap.gift_boxes_red);
                                        tv_signday5.setTextColor(Color.parseColor("#ff4141"));
                                        iv_signline_red1.setVisibility(View.VISIBLE);
                                        iv_signline_red2.setVisibility(View.VISIBLE);
                                        iv_signline_red3.setVisibility(View.VISIBLE);
                                        iv_signline_red4.setVisibility(View.VISIBLE);
                                        tv_sginBtn.setText("去抽奖");
                                        tv_sginBtn.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {

                                                Intent intent=new Intent();
                                                intent.setClass(MyTianBaoActivity.this,GoDrawActivity.class);
                                                startActivity(intent);

                                            }
                                        });
                                    }
                                    // Count 5 shows the go-draw popup. Every other count,
                                    // including values outside 1-5, shows the consecutive-days
                                    // popup and turns the button into a toast that reports the
                                    // count.
                                    if("5".equals(signSum)){
                                        showGoDraw();
                                    }else{
                                        showKnow(signSum);
                                        tv_sginBtn.setText("已签到"+signSum+"天");
                                        tv_sginBtn.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                Toast.makeText(MyTianBaoActivity.this,"今日已签到，已累计获得"+signSum+"添宝！",Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                    // The balance is updated locally by exactly one, without a new
                                    // fetch, whatever signSum is. A non-integer balance text
                                    // throws NumberFormatException, which the JSONException catch
                                    // does not cover.
                                    int oldtianbao=Integer.valueOf(tv_tianbao.getText().toString().trim());
                                    int newtianbao=oldtianbao+1;
                                    tv_tianbao.setText(String.valueOf(newtianbao));
                                }else if(state.equals("fail")){
                                    Toast.makeText(MyTianBaoActivity.this,"服务器异常，请重试！",Toast.LENGTH_SHORT).show();
                                }else if(state.equals("illegal")){
                                    Toast.makeText(MyTianBaoActivity.this,"参数非法！",Toast.LENGTH_SHORT).show();
                                }else if(state.equals("error")){
                                    Toast.makeText(MyTianBaoActivity.this,"服务器异常",Toast.LENGTH_SHORT).show();
                                }else {
                                    Toast.makeText(MyTianBaoActivity.this,"服务器异常",Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }
    /**
     * Posts the stored phone and password. Only a reply whose state is "success" re-runs
     * queryAcctInfo; transport errors, other states and bad JSON end the cycle without telling the
     * user.
     */
    protected void reLogin() {
        OkHttpUtils
                .post().url(URLTOServer.reLoginUrl)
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
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                Log.d("ElectionServiceUtil", "onResponse: 重新登陆" + response);
                                if (jsonObject.getString("state").equals("success")) {
                                    queryAcctInfo();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }
    /**
     * Same login call as reLogin, but a successful login re-runs queryisFirst so that isZu and the
     * WebView client still get set up.
     */
    protected void reLogin_queryisFirst() {
        OkHttpUtils
                .post().url(URLTOServer.reLoginUrl)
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
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                Log.d("ElectionServiceUtil", "onResponse: 重新登陆" + response);
                                if (jsonObject.getString("state").equals("success")) {
                                    queryisFirst();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }
    /**
     * Same login call; on success getSignDayNum runs again to repaint the strip and rewire the
     * sign button.
     */
    protected void reLogin_getSignDayNum() {
        OkHttpUtils
                .post().url(URLTOServer.reLoginUrl)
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
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                Log.d("ElectionServiceUtil", "onResponse: 重新登陆" + response);
                                if (jsonObject.getString("state").equals("success")) {
                                    getSignDayNum();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }
    /**
     * Same login call; on success the sign-in request is posted again, so a single tap can lead to
     * two userSign calls.
     */
    protected void reLogin_userSign() {
        OkHttpUtils
                .post().url(URLTOServer.reLoginUrl)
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
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                Log.d("ElectionServiceUtil", "onResponse: 重新登陆" + response);
                                if (jsonObject.getString("state").equals("success")) {
                                    userSign();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }
    /**
     * Bridge object registered as AndroidWebView. It writes the outer activity's tianbaostr, isZu
     * and isFirst fields, and it keeps the Context it was built with.
     */
    private class JsInterface {
        private Context mContext;
        public JsInterface(Context context) {
            this.mContext = context;
        }
        @JavascriptInterface
        public void showInfoFromJsStr(final String str) {
            runOnUiThread(new Runnable() { public void run() {
            tianbaostr=str;
            // When isZu is "1", the result text 谢谢参与 shows the no-prize popup and may deduct one,
            // and the literal text "null" shows the no-balance popup. Any other text is shown as a
            // prize and applied by addTianbao.
            if("1".equals(isZu)){
                if("谢谢参与".equals(tianbaostr)){
                    showNoDialog();
                    minTianbao();
                }else if("null".equals(tianbaostr)){
                    showNoZuDialog();
                }else{
                    showHaveDialog(tianbaostr);
                    addTianbao();
                }
                // This runs after minTianbao or addTianbao, so the first draw is still treated as
                // free. Example: isFirst "false", balance 1, result 谢谢参与: the balance drops to 0,
                // isZu becomes "0", and the next result only shows the no-balance popup.
                if(!"null".equals(tianbaostr)){
                    isFirst="false";
                    isZu=Integer.valueOf(tv_tianbao.getText().toString().trim())>0?"1":"0";
                }
            }else{
                // isZu "0", or null before queryisFirst has succeeded, ignores the result and
                // shows only the no-balance popup.
                showNoZuDialog();
            }
            }});
        }

    }
    /**
     * Applies a prize whose text contains 添: the part before the first 添 must be an integer
     * amount. New balance = old + amount - 1 when isFirst is "false", and old + amount on a first
     * draw. Examples: first draw 5添宝 on 10 gives 15; later 5添宝 on 15 gives 19; a later 1添宝 is
     * skipped because +1-1 would leave it unchanged.
     */
    private void addTianbao() {
        // Text without 添 changes nothing. Text that starts with 添 leaves an empty arr[0], and
        // Integer.valueOf then throws.
        if(tianbaostr.indexOf("添")!=-1){
            String[] arr=tianbaostr.split("添");
            int oldtianbao=Integer.valueOf(tv_tianbao.getText().toString().trim());
            // The string test on "1" only matches exactly that text, so an amount written as 01
            // would go through the arithmetic instead.
            if(!arr[0].equals("1") || !"false".equals(isFirst)){
                int newtianbao=oldtianbao+Integer.valueOf(arr[0])-("false".equals(isFirst)?1:0);
                tv_tianbao.setText(String.valueOf(newtianbao));
            }
        }

    }
    /**
     * A losing draw costs one only when isFirst is "false"; the first ever draw leaves the balance
     * as it is.
     */
    private void minTianbao() {
        if("false".equals(isFirst)){
            int oldtianbao=Integer.valueOf(tv_tianbao.getText().toString().trim());
            int newtianbao=oldtianbao-1;
            tv_tianbao.setText(String.valueOf(newtianbao));
        }
    }

    /**
     * Creates a new Dialog in load_dialog style that shows str, the page's result text, with a
     * button that dismisses it.
     */
    private void showHaveDialog(String str) {
        dialog = new Dialog(this, R.style.load_dialog);
        View view = View.inflate(getApplicationContext(), R.layout.have_jiang_poup, null);
        dialog.setContentView(view);
        TextView tv_str=(TextView)view.findViewById(R.id.tv_str);
        tv_str.setText(str);
        TextView tv_btn=(TextView)view.findViewById(R.id.tv_btn);
        tv_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Popup for a losing draw; its only action is to dismiss itself.
     */
    private void showNoDialog() {
        dialog = new Dialog(this, R.style.load_dialog);
        View view = View.inflate(getApplicationContext(), R.layout.no_jiang_poup, null);
        dialog.setContentView(view);
        TextView tv_btn=(TextView)view.findViewById(R.id.tv_btn);
        tv_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
    /**
     * Popup shown when a draw cannot be applied: isZu is not "1", or the page reported the text
     * "null".
     */
    private void showNoZuDialog() {
        dialog = new Dialog(this, R.style.load_dialog);
        View view = View.inflate(getApplicationContext(), R.layout.no_tianbao_poup, null);
        dialog.setContentView(view);
        TextView tv_btn=(TextView)view.findViewById(R.id.tv_btn);
        tv_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
    /**
     * Shown when a sign-in reaches day five. Its button opens GoDrawActivity first and then
     * dismisses the popup.
     */
    private void showGoDraw() {
        dialog = new Dialog(this, R.style.load_dialog);
        View view = View.inflate(getApplicationContext(), R.layout.sign_godraw_poup, null);
        dialog.setContentView(view);
        RelativeLayout tv_btn=(RelativeLayout) view.findViewById(R.id.tv_btn);
        tv_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent();
                intent.setClass(MyTianBaoActivity.this,GoDrawActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    /**
     * Tells the user how many consecutive days are signed, using the count from the userSign
     * reply; for example, 3 gives 你已经连续签到3天.
     */
    private void showKnow(String signSum) {
        dialog = new Dialog(this, R.style.load_dialog);
        View view = View.inflate(getApplicationContext(), R.layout.sign_know_poup, null);
        dialog.setContentView(view);
        TextView tv_text=(TextView)view.findViewById(R.id.tv_text);
        tv_text.setText("你已经连续签到"+signSum+"天");
        RelativeLayout tv_btn=(RelativeLayout)view.findViewById(R.id.tv_btn);
        tv_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
