/*
 * Shows one album rendered by a server-side template page in a WebView, and lets the user save it,
 * share it, or move to screens that change its template, music, pictures or info. initview reads
 * stored login data and intent extras, wires the click handlers, configures the WebView and calls
 * getDataFromServer, whose response fills the album fields and picks the template base URL kept in
 * MoBan before loading that page with the album id. Once a page on the same origin as MoBan
 * finishes, the stored phone, password and device id are handed to the page function javacall. A
 * "noLogin" reply runs reLogin, which fetches again on success, while sharing from the save dialog
 * runs getIcon, then processInfoData, then ShareThumbThread. The WebView and root layout are
 * static fields, and most paths that leave the screen detach and destroy the WebView first.
 */
package com.evterel.fragment.me.myhuace.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.example.tyjcustom.wxapi.GetIconBean;
import com.example.tyjcustom.wxapi.WXEntryActivity;
import com.google.gson.Gson;
import com.evterel.activity.BaseActivity;
import com.evterel.fragment.artcircle.utils.CheckNetConnect;
import com.evterel.fragment.artcircle.utils.SharePopWindow;
import com.evterel.fragment.me.myalbums.utils.TyjActivityManager;
import com.evterel.fragment.me.myhuace.dragview.ChoosePic;
import com.evterel.fragment.me.myhuace.entity.OneXiangCeEntity;
import com.evterel.utils.GetLoginStateUtils;
import com.evterel.utils.InsertStartAndEndUtils;
import com.evterel.utils.NoDoubleClickListener;
import com.evterel.utils.StaticData;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 展示模板界面
 */
public class ShowMBActivity extends BaseActivity {
    private RelativeLayout rl_keep;
    private RelativeLayout rl_moban;
    private RelativeLayout rl_music;
    private RelativeLayout rl_picture;
    private RelativeLayout rl_info;
    /**
     * Static, so it is shared by every instance of this screen; callers below detach it from total
     * and then destroy it.
     */
    public static WebView showWebView;
    private ImageView iv_back;
    private ImageView iv_share;//分享
    private SharePopWindow menuWindow;// 自定义的弹出框
    private String serverError = "服务器异常";
    private String serverOver = "网络异常";
    private String phoneIMEI;
    private String userPhone;
    private String password;
    private String nickname;
    /**
     * Template id from the server; getDataFromServer matches it against three fixed ids, and the
     * template-choice screen receives it.
     */
    private String mobanId;
    private String albumId;
    private TextView tv_username;
    private String sendalbumDetail;
    private String sendalbumName;
    private String musicId;
    /**
     * Album show state; only "0" allows sharing. It is null until the album data arrives, so
     * sharing is refused before then.
     */
    private String sendshowState;
    private String xccoverUrl;
    /**
     * Base URL of the chosen template, set in getDataFromServer. While it is null, isTemplatePage
     * rejects every URL, and share links are built by appending to it.
     */
    private String MoBan;
    /**
     * Static bitmap filled by ShareThumbThread just before the share screen starts; it is null if
     * the download failed.
     */
    public static Bitmap thumb;
    /**
     * Image URL returned by the getIcon request and downloaded by ShareThumbThread.
     */
    private String newImgUrl;
    /**
     * Passed as the shareToWhere extra to tell the share screen where to post.
     */
    public static final String SHARE_TO_FRIENDS_CIRCLE = "shareTOFriendsCircle";// 分享到朋友圈标识符
    public static final String SHARE_TO_FRIENDS = "shareTOFriends";// 分享到好友圈标识符
    /**
     * Caller-supplied extra. "0" makes back simply finish, and any other value restarts
     * MyPictureStoreActivity with the same number.
     */
    private String number;
    /**
     * Root layout of the screen; the WebView is removed from it before destroy().
     */
    public static  RelativeLayout total;

    @Override
    protected void initVariables() {

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        initview();
    }

    @Override
    protected void loadData() {

    }

    @SuppressLint("JavascriptInterface")
    private void initview() {
        // The layout is set here and not in onCreate, so a retry from click() that calls initview
        // again rebuilds the whole screen over the exception page.
        setContentView(R.layout.act_me_showmb);
        // Registers this screen under a fixed key, so other screens can find and finish it through
        // TyjActivityManager, as this class does with "MyPictureStoreActivity".
        TyjActivityManager.addActivity(this, "ShowMBActivity");   //    用于作activity的销毁管理
        //获取用户登录手机号和密码
        SharedPreferences sharedata = getSharedPreferences("data", MODE_PRIVATE);
        // Each value is null when nothing was stored; these values go to the page through javacall
        // and to reLogin as request parameters.
        userPhone = sharedata.getString("userPhone", null);
        password = sharedata.getString("password", null);
        nickname = sharedata.getString("nickname", null);
        TelephonyManager telephonemanage = (TelephonyManager) getWindow().getContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Device identifier handed to the template page together with the credentials.
        phoneIMEI = telephonemanage.getDeviceId();
        Intent intent = getIntent();
        albumId = intent.getStringExtra("albumId");
        number = intent.getStringExtra("number");

        total = (RelativeLayout) findViewById(R.id.rl_show_mb);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The WebView is detached from its parent before destroy(), because a WebView
                // should not be destroyed while it is still attached.
                total.removeView(showWebView);
                showWebView.removeAllViews();
                showWebView.destroy();
                // With "0" the screen just closes; otherwise any registered MyPictureStoreActivity
                // is finished and a new one is started, so one fresh instance receives the same
                // number.
                if("0".equals(number))
                {
                    finish();
                }else
                {
                    if(TyjActivityManager.activitys.containsKey("MyPictureStoreActivity"))
                    {
                        TyjActivityManager.getActivity("MyPictureStoreActivity").finish();
                    }
                    Intent intent = new Intent(ShowMBActivity.this,MyPictureStoreActivity.class);
                    intent.putExtra("number",number);
                    startActivity(intent);

                    finish();
                    // A zero transition suppresses the switch animation.
                    overridePendingTransition(0,0);
                }
            }
        });
        tv_username = (TextView) findViewById(R.id.tv_username);

        iv_share = (ImageView) findViewById(R.id.iv_share);
        iv_share.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing requires show state "0"; a null state, before data loads, counts as not
                // shown.
                if ("0".equals(sendshowState)) {
                    // The login state is a string, so it is compared with "true".
                    if (GetLoginStateUtils.getLoginState(ShowMBActivity.this).equals("true")) {
                        menuWindow = new SharePopWindow(ShowMBActivity.this, new OnClickListener() {
                            public void onClick(View v) {
                                // Dismissing first closes the popup whichever icon was tapped.
                                menuWindow.dismiss();
                                switch (v.getId()) {
                                    // 朋友圈
                                    case R.id.iv_friend_icon:
                                        if (CheckNetConnect.isNetworkAvailable(ShowMBActivity.this)) {
                                            Intent intent = new Intent();
                                            // The share link is the template base, then the album
                                            // id, then a share flag; for example, base B with
                                            // album 42 gives B?albumId=42&share.
                                            String contentStr = MoBan;
                                            intent.setClass(ShowMBActivity.this, WXEntryActivity.class);
                                            intent.putExtra("contentStr", contentStr + "?albumId=" + albumId + "&share");
                                            intent.putExtra("shareType", "blogShare");
                                            intent.putExtra("shareToWhere", SHARE_TO_FRIENDS_CIRCLE);
                                            intent.putExtra("nickName", sendalbumName);
                                            // An album without a detail sends an empty string as
                                            // content.
                                            if(sendalbumDetail != null)
                                            {
                                                intent.putExtra("content", sendalbumDetail);
                                            }else
                                            {
                                                intent.putExtra("content", "");
                                            }
                                            intent.putExtra("iconUrl", xccoverUrl);
                                            startActivity(intent);
                                            overridePendingTransition(0, 0);
                                            // Both branches end with break, so neither case falls
                                            // through into the next one.
                                            break;
                                        } else {
                                            Toast.makeText(ShowMBActivity.this, "请检查网络！", Toast.LENGTH_SHORT).show();
                                            break;
                                        }
                                    // 好友圈
                                    case R.id.iv_friends_icon:
                                        // Same extras as the case above, except that shareToWhere
                                        // is SHARE_TO_FRIENDS.
                                        if (CheckNetConnect.isNetworkAvailable(ShowMBActivity.this)) {
                                            Intent intent = new Intent();
                                            String contentStr = MoBan;
                                            intent.setClass(ShowMBActivity.this, WXEntryActivity.class);
                                            intent.putExtra("contentStr", contentStr + "?albumId=" + albumId + "&share");
                                            intent.putExtra("shareType", "blogShare");
                                            intent.putExtra("shareToWhere", SHARE_TO_FRIENDS);
                                            intent.putExtra("nickName", sendalbumName);
                                            if(sendalbumDetail != null)
                                            {
                                                intent.putExtra("content", sendalbumDetail);
                                            }else
                                            {
                                                intent.putExtra("content", "");
                                            }
                                            intent.putExtra("iconUrl", xccoverUrl);
                                            startActivity(intent);
                                            overridePendingTransition(0, 0);
                                            break;
                                        } else {

                                            Toast.makeText(ShowMBActivity.this, "请检查网络！", Toast.LENGTH_SHORT).show();
                                            break;
                                        }
                                    default:
                                        break;
                                }
                            }
                        });
                        // The popup is anchored at the bottom center of the root layout.
                        menuWindow.showAtLocation((View) findViewById(R.id.rl_show_mb), Gravity.BOTTOM | Gravity.CENTER, 0, 0);
                    } else {
                        Toast.makeText(ShowMBActivity.this, "未登录！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ShowMBActivity.this, "非展示状态的相册不能分享", Toast.LENGTH_SHORT).show();
                }
            }
        });


        rl_keep = (RelativeLayout) findViewById(R.id.rl_keep);
        rl_keep.setOnClickListener(new OnClickListener() { //保存 弹出对话框
            @Override
            public void onClick(View arg0) {
                // Save dialog with a share toggle (iv_choose) that starts out selected.
                final Dialog dialog = new Dialog(ShowMBActivity.this, R.style.load_dialog);
                View view = View.inflate(getApplicationContext(), R.layout.dialog_xiangce_share, null);
                dialog.setContentView(view);
                TextView tv_save = (TextView) view.findViewById(R.id.tv_sure);

                final ImageView iv_choose = (ImageView) view.findViewById(R.id.iv_choose);
                iv_choose.setSelected(true);
                iv_choose.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Flips the toggle; its state is read only when the user confirms.
                        if (iv_choose.isSelected() == true) {
                            iv_choose.setSelected(false);
                        } else {
                            iv_choose.setSelected(true);
                        }
                    }
                });

                tv_save.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog closes before either branch runs, including on the failure
                        // toasts.
                        dialog.dismiss();
                        if (iv_choose.isSelected() == true) { //选中分享

                            if (GetLoginStateUtils.getLoginState(ShowMBActivity.this).equals("true")) {
                                if (InsertStartAndEndUtils.isNetworkAvailable(ShowMBActivity.this)) {     //判断网络是否连接

                                    // On the share path this screen stays open, and getIcon goes
                                    // on asynchronously.
                                    if ("0".equals(sendshowState))     //判断权限
                                    {
                                        getIcon(xccoverUrl);
                                    } else {
                                        Toast.makeText(ShowMBActivity.this, "非展示状态的相册不能分享", Toast.LENGTH_SHORT).show();
                                    }

                                } else {
                                    Toast.makeText(ShowMBActivity.this, "网络异常，分享失败", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(ShowMBActivity.this, "未登录！", Toast.LENGTH_SHORT).show();
                            }
                        } else {  //未选中分享，直接保存退出
                            // The WebView is destroyed only when a network is present, but the
                            // screen finishes either way.
                            if (InsertStartAndEndUtils.isNetworkAvailable(ShowMBActivity.this))     //判断网络是否连接
                            {
                                total.removeView(showWebView);
                                showWebView.removeAllViews();
                                showWebView.destroy();
                            } else {
                                Toast.makeText(ShowMBActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                            }

                            // Unlike the back handlers, this restarts MyPictureStoreActivity only
                            // if one was registered, and without the number extra.
                            if(TyjActivityManager.activitys.containsKey("MyPictureStoreActivity"))
                            {
                                TyjActivityManager.getActivity("MyPictureStoreActivity").finish();
                                Intent intent = new Intent(ShowMBActivity.this,MyPictureStoreActivity.class);
                                startActivity(intent);
                            }

                            finish();
                            overridePendingTransition(0,0);
                        }
                    }
                });

                dialog.show();
            }
        });


        rl_moban = (RelativeLayout) findViewById(R.id.rl_moban);
        rl_moban.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hands the current template id to the chooser, then tears down the WebView and
                // closes this screen.
                Intent intent = new Intent(ShowMBActivity.this, ChooseMBActivity.class);
                intent.putExtra("albumId", albumId);
                intent.putExtra("number", number);
                intent.putExtra("mobanId", mobanId);
                startActivity(intent);
                total.removeView(showWebView);
                showWebView.removeAllViews();
                showWebView.destroy();
                finish();
            }
        });

        rl_music = (RelativeLayout) findViewById(R.id.rl_music);
        rl_music.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The music screen opens on top; this screen and its WebView stay alive.
                Intent intent = new Intent(ShowMBActivity.this, SelectMusicActivity.class);
                intent.putExtra("albumId", albumId);
                intent.putExtra("number", number);
                intent.putExtra("musicId", musicId);
                startActivity(intent);
            }
        });

        rl_picture = (RelativeLayout) findViewById(R.id.rl_picture);
        rl_picture.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes the album id and number, then closes this screen after destroying the
                // WebView.
                Intent intent = new Intent(ShowMBActivity.this, EditPicturesActivity.class);
                intent.putExtra("albumId", albumId);
                intent.putExtra("number", number);
                startActivity(intent);
                total.removeView(showWebView);
                showWebView.removeAllViews();
                showWebView.destroy();
                finish();
            }
        });

        rl_info = (RelativeLayout) findViewById(R.id.rl_info);
        rl_info.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Carries over the current name, detail and show state, so the info editor starts
                // from the loaded values.
                Intent intent = new Intent(ShowMBActivity.this, EditInfoActivity.class);
                intent.putExtra("albumId", albumId);
                intent.putExtra("sendalbumName", sendalbumName);
                intent.putExtra("sendalbumDetail", sendalbumDetail);
                intent.putExtra("sendshowState", sendshowState);
                intent.putExtra("number", number);
                startActivity(intent);
                total.removeView(showWebView);
                showWebView.removeAllViews();
                showWebView.destroy();
                finish();
            }
        });

        showWebView = (WebView) findViewById(R.id.showWebView);//实例化WebView对象
        WebSettings webSettings = showWebView.getSettings();
        //设置此属性，可任意比例缩放
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // JavaScript is needed both for the javacall injection and for the "android" interface
        // added after loading.
        webSettings.setJavaScriptEnabled(true);//如果访问的页面中有JavaScript，则webview必须设置支持JavaScript。
        showWebView.requestFocus();
        // setMediaPlaybackRequiresUserGesture exists from API 17; setting it to false lets the
        // template start media without a tap.
        if (Build.VERSION.SDK_INT >= 17) {//设置自动播放
            showWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        showWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                //页面加载完成后传递用户登录信息
                super.onPageFinished(view, url);
                // Credentials go only to pages on the template's origin. Each value is escaped;
                // for example, the phone O'Neil becomes O\'Neil, so it stays inside its quoted
                // argument.
                if (isTemplatePage(url)) {
                    view.loadUrl("javascript:javacall('" + escapeJs(userPhone) + "','" + escapeJs(password) + "','"
                            + escapeJs(phoneIMEI) + "')");
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                // A load error fetches the album data again when online, and that fetch reloads
                // the template page.
                if (CheckNetConnect.isNetworkAvailable(ShowMBActivity.this)) {     //判断网络是否连接
                    getDataFromServer(albumId);
                } else {
                    Toast.makeText(ShowMBActivity.this, "请检查网络！", Toast.LENGTH_SHORT).show();
                }
            }

            //点击网页里面的同源连接在当前的webview里打开，其他连接交给系统处理
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Same-origin links stay in this WebView, and any other link goes to an external
                // app. If no app can take it, the exception is caught and nothing opens; returning
                // true means the WebView never loads the URL by itself.
                if (isTemplatePage(url)) {
                    view.loadUrl(url);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
        });
        // The default chrome client is needed for page features such as dialogs and progress.
        showWebView.setWebChromeClient(new WebChromeClient());
        // Without an album id nothing is fetched and the WebView stays blank.
        if (albumId != null) {
            getDataFromServer(albumId);
        }
    }

    // 判断页面是否与当前模板同源
    private boolean isTemplatePage(String url) {
        // Scheme and host are compared case-insensitively and the port exactly, while path and
        // query are ignored. getPort() is -1 when no port is written, so a URL on host h and one
        // on h:80 do not match.
        if (url == null || MoBan == null) {
            return false;
        }
        Uri page = Uri.parse(url);
        Uri base = Uri.parse(MoBan);
        return base.getScheme() != null && base.getScheme().equalsIgnoreCase(page.getScheme())
                && base.getHost() != null && base.getHost().equalsIgnoreCase(page.getHost())
                && base.getPort() == page.getPort();
    }

    // 转义单引号字符串中的特殊字符，防止拼接出的JavaScript被篡改
    private static String escapeJs(String value) {
        if (value == null) {
            // A null value stays null and shows up as the text null inside the JavaScript string.
            return null;
        }
        // Backslashes are doubled first, so the ones added before quotes are not doubled again;
        // for example, a\b'c becomes a\\b\'c.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Stays false after back is handled here; other keys take the superclass result.
        boolean flag = false;
        // Mirrors the iv_back handler: destroy the WebView, then finish or restart
        // MyPictureStoreActivity depending on number.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            total.removeView(showWebView);
            showWebView.removeAllViews();
            showWebView.destroy();
            if("0".equals(number))
            {
                finish();
            }else
            {
                if(TyjActivityManager.activitys.containsKey("MyPictureStoreActivity"))
                {
                    TyjActivityManager.getActivity("MyPictureStoreActivity").finish();
                }
                Intent intent = new Intent(this,MyPictureStoreActivity.class);
                intent.putExtra("number",number);
                startActivity(intent);
                finish();
                overridePendingTransition(0,0);
            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }

        return flag;
    }

    //获取网络数据
    private void getDataFromServer(String id) {
        // Requests the album with page 1, a page size of 100 and range "own".
        OkHttpUtils.post()
                .url(URLTOServer.GetOneXiangCe)
                .addParams("pageSize", "100")
                .addParams("range", "own")
                .addParams("albumId", id)
                .addParams("page", "1")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // The layout is swapped for the exception page before click(), because
                        // click() looks up its views in that layout.
                        setContentView(StaticData.exceptionPage);
                        click();
                        Toast.makeText(ShowMBActivity.this, serverOver, Toast.LENGTH_SHORT).show();
                    }

                    @SuppressLint("JavascriptInterface")
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject object = new JSONObject(response);
                                // getString throws JSONException if "state" is missing, and the
                                // catch below then shows the exception page.
                                String state = object.getString("state");
                                if ("success".equals(state)) {
                                    Gson gson = new Gson();
                                    // The reply is parsed twice: once as JSONObject for the state
                                    // and once with Gson into the full entity.
                                    OneXiangCeEntity oneEntity = gson.fromJson(response, OneXiangCeEntity.class);
                                    mobanId = oneEntity.data.layoutId;  // 模板id
                                    musicId = oneEntity.data.musicId;  //音乐id

                                    xccoverUrl = oneEntity.data.coverUrl;  //相册封面

                                    sendalbumName = oneEntity.data.albumName;  //相册名称
                                    sendalbumDetail = oneEntity.data.albumDetail;  //相册详情
                                    sendshowState = oneEntity.data.showState;  //相册展示状态

                                    // The title keeps its layout text when the album has no name.
                                    if (sendalbumName != null) {
                                        tv_username.setText(sendalbumName);
                                    }

                                    if (albumId != null) {
                                        // Exposes this activity to page scripts under the name
                                        // "android"; this runs on each successful response.
                                        showWebView.addJavascriptInterface(ShowMBActivity.this, "android");
                                        // Only these three ids select a template; any other id
                                        // leaves MoBan unchanged and loads no page.
                                        if ("20160000".equals(mobanId)) {
                                            MoBan =URLTOServer.ShowMoban1;
                                            showWebView.loadUrl(URLTOServer.ShowMoban1 + "?albumId=" + albumId);

                                        } else if ("20160001".equals(mobanId)) {
                                            MoBan =URLTOServer.ShowMoban2;
                                            showWebView.loadUrl(URLTOServer.ShowMoban2 + "?albumId=" + albumId);
                                        } else if ("20160002".equals(mobanId)) {
                                            MoBan =URLTOServer.ShowMoban3;
                                            showWebView.loadUrl(URLTOServer.ShowMoban3 + "?albumId=" + albumId);
                                        }

                                    }
                                } else if ("error".equals(state)) {
                                    setContentView(StaticData.exceptionPage);
                                    click();
                                    Toast.makeText(ShowMBActivity.this, serverError, Toast.LENGTH_SHORT).show();
                                } else if ("noLogin".equals(state)) {
                                    // A login timeout triggers a login with the stored
                                    // credentials, which fetches again on success; other states
                                    // are ignored.
                                    reLogin();
                                }
                            } catch (JSONException e) {
                                setContentView(StaticData.exceptionPage);
                                click();
                                e.printStackTrace();
                            }
                        } else {
                            setContentView(StaticData.exceptionPage);
                            click();
                            Toast.makeText(ShowMBActivity.this, serverError, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Posts the cover URL to the portrait service, which answers with the image URL to download
     * for the share thumbnail.
     */
    private void getIcon(String coverurl) {
        //上传用户请求信息
        OkHttpUtils.post()
                .url(URLTOServer.getPortrait)
                .addParams("imgUrl", coverurl)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(ShowMBActivity.this, serverOver, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        // A null reply is dropped without any message.
                        if (response != null) {
                            processInfoData(response);
                        }
                    }
                });
    }

    private void processInfoData(String response) {
        try {
            Gson gson = new Gson();
            GetIconBean getIconBean = gson.fromJson(response, GetIconBean.class);
            String state = getIconBean.state;
            // Only "success" continues to the share; the other listed states do nothing. A null
            // state throws, and the catch below shows the network toast.
            if (state.equals("success")) {
                newImgUrl = getIconBean.data.newImgUrl;
                // The download runs on a new thread, because network access on the main thread
                // throws on Android.
                new Thread(new ShareThumbThread()).start();
            } else if (state.equals("error")) {
            } else if (state.equals("noLogin")) {
            } else if (state.equals("fail")) {
            } else if (state.equals("illegal")) {
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();

        }
    }

    class ShareThumbThread implements Runnable {
        public void run() {
            // Blocks this worker until the download finishes or fails, so thumb is set before the
            // share screen starts.
            thumb = downloadImage(newImgUrl);
            Intent intent = new Intent();
            String contentStr = MoBan;
            intent.setClass(ShowMBActivity.this, WXEntryActivity.class);
            // Unlike the popup path, this uses the key contentStr2 and the share type
            // "xiangceshare".
            intent.putExtra("contentStr2", contentStr + "?albumId=" + albumId + "&share");
            intent.putExtra("nickName", sendalbumName);
            intent.putExtra("iconUrl", xccoverUrl);
            // Sets two static ChoosePic flags before the share screen starts.
            ChoosePic.isShare = true;
            ChoosePic.sharequick = true;
            if(sendalbumDetail != null)
            {
                intent.putExtra("content", sendalbumDetail);

            }else
            {
                intent.putExtra("content", "");
            }
            intent.putExtra("shareType", "xiangceshare");
            // Started from the worker thread through this activity's context.
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
    }


    /**
     * 传入头像url，生成bitmap
     *
     * @param imgUrl
     *
     */
    public Bitmap downloadImage(String imgUrl) {
        Bitmap bmp = null;
        try {
            // Any failure, such as a malformed URL, I/O error or bad data, is swallowed, and the
            // method returns null.
            URL myImageURL = new URL(imgUrl);
            // 返回一个 URLConnection对象，它表示到URL所引用的远程对象的连接
            HttpURLConnection conn = (HttpURLConnection) myImageURL.openConnection();
            // 设置连接超时
            conn.setConnectTimeout(60000);
            // 不使用缓存
            conn.setDoInput(true);
            conn.setUseCaches(false);
            InputStream is = conn.getInputStream();
            // decodeStream returns null when the bytes are not a decodable image.
            bmp = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
        }
        return bmp;
    }

    protected void reLogin() {
        // Posts the stored phone and password; only a "success" state leads to a new album fetch,
        // and other replies change nothing.
        OkHttpUtils.post()
                .url(URLTOServer.reLoginUrl)
                .addParams("phone", userPhone)
                .addParams("password", password)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // A failed login request shows the exception page with retry and back
                        // wired.
                        setContentView(StaticData.exceptionPage);
                        click();
                        Toast.makeText(ShowMBActivity.this, serverOver, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject object = new JSONObject(response);
                                String state = object.getString("state");
                                if (state.equals("success")) {
                                    getDataFromServer(albumId);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();

                            }
                        }
                    }
                });
    }

    /**
     * 加载异常时调用的方法
     */
    public void click() {
        // These views belong to the exception page, so this must run after
        // setContentView(StaticData.exceptionPage).
        RelativeLayout reLoad = (RelativeLayout) findViewById(R.id.loading_again);
        reLoad.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // isFastClick debounces repeated taps. A retry runs initview again, which rebuilds
                // the layout and fetches again.
                if (!NoDoubleClickListener.isFastClick()) {
                    initview();
                }
            }
        });

        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back on the exception page just closes the screen, with no WebView teardown.
                finish();
            }
        });
    }

}
