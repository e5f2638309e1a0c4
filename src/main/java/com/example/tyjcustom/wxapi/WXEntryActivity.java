/*
 * Runs as the WeChat SDK entry activity in one of two modes: handling the reply to a login
 * authorization, or sending a web-page share to a chat or the timeline. onCreate picks the mode
 * from the static StaticData.wxState. For a share it copies intent extras into fields, may resolve
 * and download a thumbnail (server lookup, then a worker thread and the handler), and then wxWeb
 * sends the request. The SDK later calls onResp. After a login it exchanges the code for a token,
 * fetches the profile and checks the account with the app server, which either stores a session in
 * SharedPreferences or hands over to LianHeLogin. After a share it shows a toast and moves to
 * another screen. The static flags in ChoosePic and StaticData are shared with other screens and
 * are reset here.
 */
package com.example.tyjcustom.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.google.gson.Gson;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.evterel.activity.LianHeLogin;
import com.evterel.activity.MainActivity;
import com.evterel.fragment.me.myalbums.utils.TyjActivityManager;
import com.evterel.fragment.me.myhuace.activity.MyPictureStoreActivity;
import com.evterel.fragment.me.myhuace.activity.ShowMBActivity;
import com.evterel.fragment.me.myhuace.dragview.ChoosePic;
import com.evterel.utils.InsertStartAndEndUtils;
import com.evterel.utils.StaticData;
import com.evterel.utils.TyjApplication;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every path ends in finish(), either directly or from an async callback, so the activity stays on
 * screen only while a network call or the SDK round trip is pending.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXEntryActivity";
    /**
     * The same ID goes to the SDK factory, to registerApp and to the access_token request, so all
     * three must agree.
     */
    private final String APP_ID = "YOUR_WECHAT_APP_ID";
    IWXAPI api;
    Button btn_qx;
    private String strUrl;
    private String shareTitle;
    private String content;
    private String iconUrl;
    private String newImgUrl;//根据url得到的图片的地址
    private String shareToWhere;
    private boolean sendResult;
    ImageView app_version;
    ImageView iv_friends;
    ImageView iv_collection;
    /**
     * wxWeb reads this as 1 for the timeline and 2 for a chat session. The quick-share path never
     * changes it, so that path always posts to the timeline.
     */
    private int shareScene = 1;
    /**
     * Chooses the bundled fallback thumbnail; when both flags are true, the gift image wins
     * because it is checked first.
     */
    private boolean isGiftPicture = false;
    private boolean isInfoPicture = false;
    private int wxTypes;
    public static final String SHARE_NORMAL_PICTURE = "shareNormalPicture";//普通分享
    public static final String SHARE_GIFT_PICTURE = "shareGiftPicture";//禮品详情图片
    public static final String SHARE_INFO_PICTURE = "shareInfoPicture";//资讯详情图片

    public static final String SHARE_TO_FRIENDS = "shareTOFriends";//分享到好友
    public static final String SHARE_TO_FRIENDS_CIRCLE = "shareTOFriendsCircle";//朋友圈

    /**
     * Comes from ShowMBActivity.thumb, a bundled resource or a downloaded image; wxWeb fills in a
     * bundled one if it is still null when sending.
     */
    private Bitmap thumb;
    private String nickname;
    private String headImg;
    private String shareType;//分享的类型：blogShare；giftShare；tlrShare
    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // A non-null wxState selects the login-callback mode. Here the API is only created for the
        // value "login", and handleIntent then delivers the SendAuth reply to onResp.
        if (StaticData.wxState != null){
            if (StaticData.wxState.equals("login")){
                // 通过WXAPIFactory工厂，获取IWXAPI的实例
                api = WXAPIFactory.createWXAPI(this, APP_ID, false);
                api.handleIntent(getIntent(), this);
            }
        }else {
            // 通过WXAPIFactory工厂，获取IWXAPI的实例
            api = WXAPIFactory.createWXAPI(getApplicationContext(), APP_ID, true);
            api.registerApp(APP_ID);

            // Passes any SDK reply carried in the launching intent to onReq or onResp, so a share
            // result that reopens this activity reaches onResp here.
            api.handleIntent(getIntent(), this);


            // Quick share: the flag is cleared only when the network is up. The activity finishes
            // right after sending, whichever branch ran.
            if (ChoosePic.sharequick){
                if (InsertStartAndEndUtils.isNetworkAvailable(this)) {
                    ChoosePic.sharequick = false;
                    if (!isWXAppInstalledAndSupported()) {
                        Toast.makeText(this, "未安装微信客户端", Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = getIntent();
                        // Reads the extra "contentStr2" instead of "contentStr", and takes the
                        // thumbnail from the static ShowMBActivity.thumb instead of loading one.
                        strUrl = intent.getStringExtra("contentStr2");
                        shareTitle = intent.getStringExtra("nickName");
                        content = intent.getStringExtra("content");
                        iconUrl = intent.getStringExtra("iconUrl");
                        thumb = ShowMBActivity.thumb;
                        wxWeb(shareScene);
                    }
                }else {
                    Toast.makeText(this, "网络异常", Toast.LENGTH_LONG).show();
                }
                finish();
            }else{
                Intent it = getIntent();
                // shareType selects one of three branches that differ only in the fallback-image
                // flag they read; any other value sends nothing.
                shareType = it.getStringExtra("shareType");
                // Checked before any extras are read, so a missing or too old client ends with
                // only a toast.
                if (!isWXAppInstalledAndSupported()) {
                    Toast.makeText(this, "未安装微信客户端", Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
                if ("blogShare".equals(shareType)) {
                    strUrl = it.getStringExtra("contentStr");
                    shareTitle = it.getStringExtra("nickName");
                    content = it.getStringExtra("content");
                    iconUrl = it.getStringExtra("iconUrl");
                    shareToWhere = it.getStringExtra("shareToWhere");
                    // SHARE_TO_FRIENDS maps to scene 2 (chat) and SHARE_TO_FRIENDS_CIRCLE to scene
                    // 1 (timeline); any other value sends nothing.
                    if (shareToWhere.equals(SHARE_TO_FRIENDS)) {
                        shareScene = 2;
                        getPicAndShare();
                    } else if (shareToWhere.equals(SHARE_TO_FRIENDS_CIRCLE)) {
                        shareScene = 1;
                        getPicAndShare();
                    }
                } else if ("giftShare".equals(shareType)) {
                    strUrl = it.getStringExtra("contentStr");
                    shareTitle = it.getStringExtra("nickName");
                    content = it.getStringExtra("content");
                    iconUrl = it.getStringExtra("iconUrl");
                    shareToWhere = it.getStringExtra("shareToWhere");
                    // Defaults to true when the extra is absent, so gift shares use the gift
                    // fallback image unless the caller passes false.
                    isGiftPicture = it.getBooleanExtra("shareGiftPicture", true);
                    if (shareToWhere.equals(SHARE_TO_FRIENDS)) {
                        shareScene = 2;
                        getPicAndShare();
                    } else if (shareToWhere.equals(SHARE_TO_FRIENDS_CIRCLE)) {
                        shareScene = 1;
                        getPicAndShare();
                    }
                } else if ("tlrShare".equals(shareType)) {
                    strUrl = it.getStringExtra("contentStr");
                    shareTitle = it.getStringExtra("nickName");
                    content = it.getStringExtra("content");
                    iconUrl = it.getStringExtra("iconUrl");
                    shareToWhere = it.getStringExtra("shareToWhere");
                    // Defaults to true when absent, so information shares fall back to the
                    // information image.
                    isInfoPicture = it.getBooleanExtra("shareInfoPicture", true);
                    if (shareToWhere.equals(SHARE_TO_FRIENDS)) {
                        shareScene = 2;
                        getPicAndShare();
                    } else if (shareToWhere.equals(SHARE_TO_FRIENDS_CIRCLE)) {
                        shareScene = 1;
                        getPicAndShare();
                    }
                }
            }
        }
    }

    /**
     * With no icon URL, the share goes out at once with a bundled image picked by the two flags.
     * Otherwise sending and finish() are left to getIcon's callbacks.
     */
    private void getPicAndShare() {
        if (TextUtils.isEmpty(iconUrl)) {
            if (isGiftPicture) {
                thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.redpacket);
            } else if (isInfoPicture) {
                thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.img_wxtlr);
            } else {
                thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.new_icon);
            }
            wxWeb(shareScene);
            finish();
        } else {
            getIcon();
        }
    }

    private void getIcon() {
        // Posts iconUrl to the server, which answers with a usable image URL. Every failure here
        // uses new_icon, even for gift or information shares, because thumb is set before wxWeb's
        // null check.
        OkHttpUtils.post()
                .url(URLTOServer.getPortrait)
                .addParams("imgUrl", iconUrl)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(okhttp3.Call call, Exception e) {
                        Log.d(TAG, "onError: " + e.getMessage());
                        thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.new_icon);
                        wxWeb(shareScene);
                        finish();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: " + response);
                        if (response != null) {
                            processInfoData(response);
                        } else {
                            thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.new_icon);
                            wxWeb(shareScene);
                            finish();
                        }
                    }
                });
    }

    /**
     * Parses the reply into GetIconBean. "success" stores the image URL and starts the download
     * thread. The four other listed states send with new_icon. Malformed JSON or a missing state
     * throws into the catch, which does the same. A state outside this list sends nothing and does
     * not finish.
     */
    private void processInfoData(String response) {
        try {
            Gson gson = new Gson();
            GetIconBean getIconBean = gson.fromJson(response, GetIconBean.class);
            String state = getIconBean.state;
            if (state.equals("success")) {
                newImgUrl = getIconBean.data.newImgUrl;
                // The download runs off the main thread because Android forbids network I/O on the
                // UI thread.
                new Thread(new ShareThumbThread()).start();
            } else if (state.equals("error")) {
                thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.new_icon);
                wxWeb(shareScene);
                finish();
            } else if (state.equals("noLogin")) {
                thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.new_icon);
                wxWeb(shareScene);
                finish();
            } else if (state.equals("fail")) {
                thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.new_icon);
                wxWeb(shareScene);
                finish();
            } else if (state.equals("illegal")) {
                thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.new_icon);
                wxWeb(shareScene);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.new_icon);
            wxWeb(shareScene);
            finish();
        }
    }

    /**
     * Writes thumb on the worker thread and then posts message 1. Handler message delivery orders
     * the write before the read in handleMessage, so wxWeb sees the downloaded bitmap.
     */
    class ShareThumbThread implements Runnable {
        @Override
        public void run() {
            thumb = downloadImage(newImgUrl);
            Message msg = new Message();
            msg.what = 1;
            handler.sendMessage(msg);
        }
    }


    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, so
     * wxWeb and finish() run on the main thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    wxWeb(shareScene);
                    finish();
                    break;
            }
        }
    };


    //判断是否安装了微信客户端
    private boolean isWXAppInstalledAndSupported() {

        // Both checks must pass: the client is installed and it supports the SDK's API level.
        return api.isWXAppInstalled() && api.isWXAppSupportAPI();
    }

    /**
     * Builds a web-page message from strUrl, shareTitle, content and the thumbnail bytes. A scene
     * value other than 1 or 2 leaves req.scene at its default.
     */
    public void wxWeb(int scene) {
        if (thumb == null) {
            if (isGiftPicture) {
                thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.redpacket);
            } else if (isInfoPicture) {
                thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.img_wxtlr);
            } else {
                thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.new_icon);
            }
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = strUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);

        msg.title = shareTitle;
        msg.description = content;
        msg.thumbData = Util.bmpToByteArray(thumb, true);

        // 构造一个唯一标识
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction identifies the request in the later reply; two sends in the same
        // millisecond would share one value.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        if (scene == 1) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        } else if (scene == 2) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }


        // sendReq only reports whether the request was handed to the client; the share's outcome
        // arrives later in onResp.
        sendResult = api.sendReq(req);

    }

    @Override
    public void onReq(BaseReq req) {
        // Requests that start in the WeChat client are accepted but not acted on.
        switch (req.getType()) {
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
                break;
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                break;
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        int result = 0;
        switch (resp.errCode) {

            case BaseResp.ErrCode.ERR_OK:
                // wxState is cleared before the token exchange, so the next entry into this
                // activity takes the share path. The cast relies on this reply answering a
                // SendAuth request.
                if (StaticData.wxState != null){
                    if (StaticData.wxState.equals("login")){
                        StaticData.wxState = null;
                        String code =  ((SendAuth.Resp) resp).code;
                        getAccessToken(code);
                    }
                }else {
                    setTitle("分享成功");
                    result = R.string.errcode_success;

                    // The static web view is removed from its parent before destroy(). Then both
                    // picture screens are closed, and the store screen is opened again fresh.
                    if (ChoosePic.isShare) {
                        ShowMBActivity.total.removeView(ShowMBActivity.showWebView);
                        ShowMBActivity.showWebView.removeAllViews();
                        ShowMBActivity.showWebView.destroy();
                        if (TyjActivityManager.activitys.containsKey("ShowMBActivity")) {
                            TyjActivityManager.getActivity("ShowMBActivity").finish();
                        }
                        if (TyjActivityManager.activitys.containsKey("MyPictureStoreActivity")) {
                            TyjActivityManager.getActivity("MyPictureStoreActivity").finish();
                        }
                        Intent intent = new Intent(this, MyPictureStoreActivity.class);
                        startActivity(intent);
                        ChoosePic.isShare = false;
                    } else if (ChoosePic.blogShare) {
                        ChoosePic.blogShare = false;
                        if (TyjActivityManager.activitys.containsKey("PicActivity")) {
                            TyjActivityManager.getActivity("PicActivity").finish();
                        }
                        Intent intent = new Intent();
                        intent.setClass(WXEntryActivity.this, MainActivity.class);
                        intent.putExtra("tab", 3);
                        startActivity(intent);
                    }
                    finish();
                    // Passing 0 for both animations closes the activity with no transition.
                    overridePendingTransition(0, 0);
                    Toast.makeText(this, result, Toast.LENGTH_LONG).show();
                }
                break;
            // Cancel also clears wxState, so a cancelled login does not leave the next entry in
            // login mode.
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                StaticData.wxState = null;
                result = R.string.errcode_cancel;
                if (ChoosePic.blogShare) {
                    ChoosePic.blogShare = false;
                    if (TyjActivityManager.activitys.containsKey("PicActivity")) {
                        TyjActivityManager.getActivity("PicActivity").finish();
                    }
                    Intent intent = new Intent();
                    intent.setClass(WXEntryActivity.this, MainActivity.class);
                    intent.putExtra("tab", 3);
                    startActivity(intent);
                }
                finish();
                Toast.makeText(this, result, Toast.LENGTH_LONG).show();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                StaticData.wxState = null;
                result = R.string.errcode_deny;
                if (ChoosePic.blogShare) {
                    ChoosePic.blogShare = false;
                    if (TyjActivityManager.activitys.containsKey("PicActivity")) {
                        TyjActivityManager.getActivity("PicActivity").finish();
                    }
                    Intent intent = new Intent();
                    intent.setClass(WXEntryActivity.this, MainActivity.class);
                    intent.putExtra("tab", 3);
                    startActivity(intent);
                }
                finish();
                Toast.makeText(this, result, Toast.LENGTH_LONG).show();
                break;
            // Covers every other error code with the unknown-error message.
            default:
                result = R.string.errcode_unknown;
                if (ChoosePic.blogShare) {
                    ChoosePic.blogShare = false;
                    if (TyjActivityManager.activitys.containsKey("PicActivity")) {
                        TyjActivityManager.getActivity("PicActivity").finish();
                    }
                    Intent intent = new Intent();
                    intent.setClass(WXEntryActivity.this, MainActivity.class);
                    intent.putExtra("tab", 3);
                    startActivity(intent);
                }
                finish();
                Toast.makeText(this, result, Toast.LENGTH_LONG).show();
                break;
        }
    }

    protected void reLogin() {
        // Reads the credentials stored by lianheValidate. String.valueOf sends the text "null" for
        // a missing key.
        SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
        String userPhone = sharedata.getString("userPhone", null);
        String password = sharedata.getString("password", null);

        String uRL = URLTOServer.reLoginUrl;
        OkHttpUtils.post()
                .url(uRL)
                .addParams("phone", String.valueOf(userPhone))
                .addParams("password", String.valueOf(password))
                .build().execute(new StringCallback() {
            @Override
            public void onError(okhttp3.Call call, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    String state = obj.getString("state");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 根据url获取图片
     *
     * @param imgUrl
     * @return
     */
    public Bitmap downloadImage(String imgUrl) {
        // Returns null on any failure. The caller stores that null in thumb, and wxWeb's fallback
        // then chooses the image.
        Bitmap bitmap = null;
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            URL myImageURL = new URL(imgUrl);
            conn = (HttpURLConnection) myImageURL.openConnection();
            // 60000 ms gives a 60-second connect timeout.
            conn.setConnectTimeout(60000);//设置超时
            conn.setDoInput(true);//设置获取图片
            conn.setUseCaches(false);//不缓存
            is = conn.getInputStream();//获得图片的数据流
            bitmap = BitmapFactory.decodeStream(is);
        } catch (Exception e) {
            e.printStackTrace();
            thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.new_icon);
        } finally {
            // The stream is closed before the connection is disconnected, and each step is guarded
            // on its own so one failure does not skip the other.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return bitmap;
    }

    /**
     * Exchanges the authorization code for access_token and openid via the OAuth endpoint, then
     * hands both to getUserData. A reply without those keys throws, which gives a toast and
     * finish().
     */
    private void getAccessToken(String code){
        OkHttpUtils.get()
                .url("https://api.weixin.qq.com/sns/oauth2/access_token?" +
                        "appid=" + APP_ID.trim() +
                        "&secret=" + "YOUR_WECHAT_APP_SECRET".trim() +
                        "&code=" + code.trim() +
                        "&grant_type=authorization_code")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(okhttp3.Call call, Exception e) {
                        Toast.makeText(WXEntryActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse");
                        if (response != null){
                            try {
                                JSONObject obj = new JSONObject(response);
                                String access_token = obj.getString("access_token");
                                String openid = obj.getString("openid");
                                getUserData(access_token,openid);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(WXEntryActivity.this, "登陆失败", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        }else{
                            Toast.makeText(WXEntryActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Stores nickname and headimgurl in fields, because getUserHeadImg and the LianHeLogin intent
     * read them later, and then checks the openid with the app server.
     */
    private void getUserData(String access_token, final String openid){
        OkHttpUtils.get()
                .url("https://api.weixin.qq.com/sns/userinfo?" +
                        "access_token=" + access_token +
                        "&openid=" + openid)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(okhttp3.Call call, Exception e) {
                        Toast.makeText(WXEntryActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: " + response);
                        if (response != null){
                            try {
                                JSONObject obj = new JSONObject(response);
                                nickname = obj.getString("nickname");
                                headImg = obj.getString("headimgurl");
                                lianheValidate(openid);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }else{
                            Toast.makeText(WXEntryActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Sends the openid with type "1" to the app's third-party login endpoint. "success" saves the
     * account and opens MainActivity. "none" means no linked account yet, so the avatar is
     * downloaded and registration follows. "fail" and "error" show a toast only.
     */
    private void lianheValidate(String openId){
        OkHttpUtils.post()
                .url(URLTOServer.thirdLogin)
                .addParams("openId", openId)
                .addParams("type", "1")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(okhttp3.Call call, Exception e) {
                        Toast.makeText(WXEntryActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: kkkk");
                        if (response != null){
                            try {
                                JSONObject obj = new JSONObject(response);
                                String state = obj.getString("state");
                                if(state.equals("success")){
                                    JSONObject obj_info = obj.getJSONObject("data");
                                    String userId = obj_info.getString("currentuserid");
                                    // This local shadows the nickname field, so the stored name is
                                    // the server's nickName, not the one returned by userinfo.
                                    String nickname = obj_info.getString("nickName");
                                    String gender = obj_info.getString("gender");
                                    String realname = obj_info.getString("realName");
                                    String portrait = obj_info.getString("portrait");
                                    String city = obj_info.getString("city");
                                    String pass = obj_info.getString("pwd");
                                    String phone = obj_info.getString("userPhone");
                                    SharedPreferences.Editor sharedata =  getSharedPreferences("data", Context.MODE_PRIVATE).edit();
                                    sharedata.putString("login_state", "true");
                                    sharedata.putString("userId", userId);
                                    sharedata.putString("userPhone", phone);
                                    sharedata.putString("password", pass);
                                    sharedata.putString("nickname", nickname);
                                    sharedata.putString("gender", gender);
                                    sharedata.putString("realname", realname);
                                    sharedata.putString("portrait", portrait);
                                    sharedata.putString("city", city);
                                    // commit() writes synchronously, so MainActivity, started
                                    // next, already sees login_state and userId.
                                    sharedata.commit();
                                    // Closes any open login screen, so going back from
                                    // MainActivity does not land on it.
                                    TyjApplication.destoryActivity("LoginActivity");
                                    Intent intent = new Intent(WXEntryActivity.this, MainActivity.class);
                                    startActivity(intent);
                                    finish();
                                }else if(state.equals("fail")){
                                    Toast.makeText(WXEntryActivity.this, "登陆失败", Toast.LENGTH_SHORT).show();
                                }else if(state.equals("none")){
                                    getUserHeadImg(openId);
                                }else if(state.equals("error")){
                                    //后台出现故障
                                    Toast.makeText(WXEntryActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }else{
                            Toast.makeText(WXEntryActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Downloads the avatar to a fixed file name in external storage, overwriting any earlier
     * download. Both outcomes open LianHeLogin with type, openid and nickname, but only success
     * adds the headImg file path.
     */
    private void getUserHeadImg(final String openid){
        String fileName = "tyjdisanfang.jpg";
        OkHttpUtils.get()
                .url(headImg)
                .build()
                .execute(new FileCallBack(Environment.getExternalStorageDirectory().getAbsolutePath(), fileName)
                {

                    @Override
                    public void inProgress(float progress, long total)
                    {

                    }

                    @Override
                    public void onError(okhttp3.Call call, Exception e)
                    {
                        Intent intent = new Intent(WXEntryActivity.this, LianHeLogin.class);
                        intent.putExtra("type", "1");
                        intent.putExtra("openid", openid);
                        intent.putExtra("nickname", nickname);
                        startActivity(intent);
                        finish();
                    }
                    @Override
                    public void onResponse(File response)
                    {
                        Log.e(TAG, "onResponse :" + response.getAbsolutePath());
                        String path = response.getAbsolutePath();
                        Intent intent = new Intent(WXEntryActivity.this, LianHeLogin.class);
                        intent.putExtra("headImg", path);
                        intent.putExtra("type", "1");
                        intent.putExtra("openid", openid);
                        intent.putExtra("nickname", nickname);
                        startActivity(intent);
                        finish();
                    }
                });
    }
}
