/*
 * Shows another user's album in a WebView and offers sharing it to WeChat friends or the friends
 * circle. initview builds the screen, reads the album id from the launching intent, configures the
 * WebView and the share popup, then calls getDataFromServer. That request's callback fills the
 * album fields, picks the template URL and loads it, and those same fields are later read by the
 * share buttons. On any failure the layout is swapped for the shared exception page and click
 * wires its retry and back buttons, where retry runs initview again.
 */
package com.evterel.fragment.me.myhuace.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.example.tyjcustom.wxapi.WXEntryActivity;
import com.google.gson.Gson;
import com.evterel.activity.BaseActivity;
import com.evterel.fragment.artcircle.utils.CheckNetConnect;
import com.evterel.fragment.artcircle.utils.SharePopWindow;
import com.evterel.fragment.me.myhuace.entity.OneXiangCeEntity;
import com.evterel.utils.NoDoubleClickListener;
import com.evterel.utils.StaticData;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowOtherActivity extends BaseActivity {
    private ImageView iv_share, iv_back;
    private TextView tv_username;
    private RelativeLayout rl_show_other;
    private SharePopWindow menuWindow;

    /**
     * Static so the page can be reached from outside the activity; onDestroy clears it only when
     * it still belongs to this instance.
     */
    public static WebView showWebView;
    /**
     * xccoverUrl becomes the share icon, albumId keys both the request and the template URL, and
     * mobanId holds the layout id returned by the server.
     */
    private String xccoverUrl, albumId, mobanId;

    private String userPhone, password, phoneIMEI;
    /**
     * MoBan is the chosen template base URL; it stays null until a successful response matches one
     * of the known layout ids.
     */
    private String nickName, sendalbumName, sendalbumDetail, MoBan, sendshowState;
    public static final String SHARE_TO_FRIENDS_CIRCLE = "shareTOFriendsCircle";
    public static final String SHARE_TO_FRIENDS = "shareTOFriends";
    private String serverError = "服务器异常", serverOver = "网络异常";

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

    /**
     * Also used as the retry action from click, so every run reinflates the layout, rebuilds all
     * listeners and fetches the album again.
     */
    private void initview() {
        setContentView(R.layout.act_me_show_other);
        SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
        userPhone = sharedata.getString("userPhone", null);
        password = sharedata.getString("password", null);

        TelephonyManager telephonemanage = (TelephonyManager) getWindow().getContext().getSystemService(TELEPHONY_SERVICE);
        phoneIMEI = telephonemanage.getDeviceId();

        // The album id arrives under the "photoId" extra; if it is absent, the request is sent
        // without it and no page is loaded.
        albumId = getIntent().getStringExtra("photoId");

        iv_back = (ImageView) findViewById(R.id.iv_back);

        // Detaching the WebView from its parent before destroy() means a destroyed view is never
        // left in the layout; finish then closes the screen.
        iv_back.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                rl_show_other.removeView(showWebView);
                showWebView.removeAllViews();
                showWebView.destroy();
                finish();
            }
        });
        tv_username = (TextView) findViewById(R.id.tv_username);

        showWebView = (WebView) findViewById(R.id.showWebView);
        WebSettings settings = showWebView.getSettings();
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setJavaScriptEnabled(true);
        showWebView.requestFocus();
        // setMediaPlaybackRequiresUserGesture exists only from API 17, so older devices skip it
        // and keep their default.
        if (Build.VERSION.SDK_INT >= 17) {
            showWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }

        showWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after every finished page load, including pages reached by links, and calls
                // the page's javacall function with three fixed arguments.
                showWebView.loadUrl("javascript:javacall('123321','123321','123321')");
            }

            // Loading each link into the same view and returning true keeps navigation inside this
            // WebView rather than handing it to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                                                    String url) {
                view.loadUrl(url);
                return true;
            }

        });
        showWebView.setWebChromeClient(new WebChromeClient());
        rl_show_other = (RelativeLayout) findViewById(R.id.rl_show_other);
        iv_share = (ImageView) findViewById(R.id.iv_share);
        iv_share.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                //为弹出窗口实现监听类
                menuWindow = new SharePopWindow(ShowOtherActivity.this, new View.OnClickListener(){

                    @Override
                    public void onClick(View view) {
                        // Dismissing before the network check means the popup closes even when
                        // only the toast is shown.
                        menuWindow.dismiss();
                        switch (view.getId()) {
                            case R.id.iv_friend_icon: //点击分享到朋友圈
                                if(CheckNetConnect.isNetworkAvailable(ShowOtherActivity.this)){
                                    Intent intent = new Intent();
                                    String mobanUrl = MoBan;
                                    intent.setClass(ShowOtherActivity.this, WXEntryActivity.class);
                                    // The shared link is the template URL plus the album id and a
                                    // share flag, for example template "T" and album "42" give
                                    // "T?albumId=42&share".
                                    intent.putExtra("contentStr", mobanUrl + "?albumId=" + albumId + "&share");
                                    intent.putExtra("shareType", "blogShare");
                                    intent.putExtra("shareToWhere", SHARE_TO_FRIENDS_CIRCLE);
                                    intent.putExtra("nickName", sendalbumName);
                                    // A missing album description is sent as an empty string so
                                    // the share screen always gets a content value.
                                    if(sendalbumDetail != null){
                                        intent.putExtra("content", sendalbumDetail);
                                    }else{
                                        intent.putExtra("content", "");
                                    }
                                    intent.putExtra("iconUrl", xccoverUrl);
                                    startActivity(intent);
                                    ShowOtherActivity.this.overridePendingTransition(0, 0);//取消后台动画
                                }else{
                                    Toast.makeText(ShowOtherActivity.this, "请检查网络！", Toast.LENGTH_SHORT).show();
                                }
                                break;

                            // Same extras as the friends-circle case; only shareToWhere differs.
                            case R.id.iv_friends_icon: //点击分享到朋友
                                if(CheckNetConnect.isNetworkAvailable(ShowOtherActivity.this)){
                                    Intent intent = new Intent();
                                    String mobanUrl = MoBan;
                                    intent.setClass(ShowOtherActivity.this, WXEntryActivity.class);
                                    intent.putExtra("contentStr", mobanUrl + "?albumId=" + albumId + "&share");
                                    intent.putExtra("shareType", "blogShare");
                                    intent.putExtra("shareToWhere", SHARE_TO_FRIENDS);
                                    intent.putExtra("nickName", sendalbumName);
                                    if(sendalbumDetail != null){
                                        intent.putExtra("content", sendalbumDetail);
                                    }else{
                                        intent.putExtra("content", "");
                                    }
                                    intent.putExtra("iconUrl", xccoverUrl);
                                    startActivity(intent);
                                    ShowOtherActivity.this.overridePendingTransition(0, 0);//取消后台动画
                                }else{
                                    Toast.makeText(ShowOtherActivity.this, "请检查网络！", Toast.LENGTH_SHORT).show();
                                }
                                break;

                            default:
                                break;
                        }
                    }

                });
                //显示窗口
                menuWindow.showAtLocation((View) ShowOtherActivity.this.findViewById(R.id.rl_show_other),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置
            }
        });

        // Called last so every view the callback touches has already been looked up.
        getDataFromServer(albumId);
    }

    /**
     * Asks for page 1 with page size 100 of the album scoped to "oth"; the callback then updates
     * views directly.
     */
    private void getDataFromServer(String id) {
        OkHttpUtils.post().url(URLTOServer.GetOneXiangCe)
                .addParams("range", "oth")
                .addParams("pageSize", "100")
                .addParams("albumId", id)
                .addParams("page", "1")
                .build()
                .execute(new StringCallback(){

                    @Override
                    public void onError(Call call, Exception e) {
                        //获取数据失败方法
                        setContentView(StaticData.exceptionPage);
                        // click must follow setContentView, because the retry and back views it
                        // looks up only exist in the exception layout.
                        click();
                        Toast.makeText(ShowOtherActivity.this, serverOver, Toast.LENGTH_SHORT).show();

                    }


                    @Override
                    public void onResponse(String s) {
                        // A null body is treated like a server error: exception page plus the
                        // server error toast.
                        if(s != null){
                            //获取数据成功方法
                            try {
                                JSONObject jsonobject = new JSONObject(s);
                                // getString throws JSONException when "state" is missing, which
                                // the catch below turns into the exception page with no toast.
                                String result = jsonobject.getString("state");
                                if ("success".equals(result)) {
                                    Gson gson = new Gson();
                                    // The whole body is parsed a second time into the entity; its
                                    // data object supplies every album field kept for sharing.
                                    OneXiangCeEntity entity = gson.fromJson(s, OneXiangCeEntity.class);
                                    mobanId = entity.data.layoutId;
                                    xccoverUrl = entity.data.coverUrl;
                                    sendalbumName = entity.data.albumName;
                                    sendalbumDetail = entity.data.albumDetail;
                                    nickName = entity.data.userCoreInfo.nickName;
                                    sendshowState = entity.data.showState;
                                    // The title keeps its layout text when the album has no name.
                                    if (sendalbumName != null) {
                                        tv_username.setText(sendalbumName);
                                    }
                                    if (albumId != null && showWebView != null) {
                                        // Each of the three known layout ids maps to one template;
                                        // for "20160001" MoBan becomes ShowMoban2 and the view
                                        // loads ShowMoban2 + "?albumId=" + albumId. Any other id
                                        // loads nothing and leaves MoBan unchanged.
                                        if ("20160000".equals(mobanId)) {
                                            MoBan = URLTOServer.ShowMoban1;
                                            showWebView.loadUrl(URLTOServer.ShowMoban1 + "?albumId=" + albumId);
                                        } else if ("20160001".equals(mobanId)) {
                                            MoBan = URLTOServer.ShowMoban2;
                                            showWebView.loadUrl(URLTOServer.ShowMoban2 + "?albumId=" + albumId);
                                        } else if ("20160002".equals(mobanId)) {
                                            MoBan = URLTOServer.ShowMoban3;
                                            showWebView.loadUrl(URLTOServer.ShowMoban3 + "?albumId=" + albumId);
                                        }
                                    }

                                } else if ("error".equals(result)) {
                                    // A server-reported error replaces the album screen with the
                                    // exception page and a server error toast.
                                    setContentView(StaticData.exceptionPage);
                                    click();
                                    Toast.makeText(ShowOtherActivity.this, serverError, Toast.LENGTH_SHORT).show();
                                } else if ("noLogin".equals(result)) {
                                    //未登录状态待定
                                }

                            } catch (JSONException e) {
                                // Malformed JSON also shows the exception page, but only logs the
                                // stack trace instead of showing a toast.
                                setContentView(StaticData.exceptionPage);
                                click();
                                e.printStackTrace();
                            }
                        }else{
                            setContentView(StaticData.exceptionPage);
                            click();
                            Toast.makeText(ShowOtherActivity.this, serverError, Toast.LENGTH_SHORT).show();
                        }
                    }


                });
    }


    @Override
    protected void onDestroy() {
        // The static field is cleared only if it still holds this activity's view, so a view owned
        // by another instance is left alone.
        if (showWebView != null && showWebView.getContext() == this) {
            showWebView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key tears the WebView down in the same order as the back button, then returns
        // false after finish; every other key goes to the default handling.
        boolean goon = true;
        if(keyCode == KeyEvent.KEYCODE_BACK){
            rl_show_other.removeView(showWebView);
            showWebView.removeAllViews();
            showWebView.destroy();
            finish();
            goon = false;
        }else{
            return super.onKeyDown(keyCode, event);
        }
        return goon;
    }

    /**
     * Only works while the exception layout is shown, since both views are looked up by id in the
     * current content view.
     */
    public void click(){
        RelativeLayout rl_loading_again = (RelativeLayout) findViewById(R.id.loading_again);
        rl_loading_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isFastClick filters repeated taps so a double tap does not start two reloads and
                // two requests.
                if(!NoDoubleClickListener.isFastClick()){
                    initview();
                }
            }
        });
        //返回按钮
        ImageView img_back = (ImageView) findViewById(R.id.back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen directly; there is no WebView to tear down on this layout.
                finish();
            }
        });
    }

}
