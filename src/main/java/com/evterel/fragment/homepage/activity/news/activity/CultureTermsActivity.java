/*
 * Shows one news article in a WebView built at runtime, with its view count, like count and a like
 * toggle, and shares a link to it through WXEntryActivity to friends or friends' circle. loadData
 * posts the news id and parseData turns the JSON reply into newsDetails. parseData fills the page
 * and counters and, when no banner extra was given, pushes the counts back to
 * CultureAndArtColumnActivity. The like requests answer "noLogin" when the server session is gone.
 * The code then posts the phone and password saved in the "data" preferences and repeats the
 * request if that succeeds. The network callbacks write into views that initViews creates, so
 * those views must exist before loadData's replies arrive.
 */
package com.evterel.fragment.homepage.activity.news.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.example.tyjcustom.wxapi.WXEntryActivity;
import com.google.gson.Gson;
import com.evterel.activity.BaseActivity;
import com.evterel.activity.LoginActivity;
import com.evterel.fragment.artcircle.utils.CheckNetConnect;
import com.evterel.fragment.artcircle.utils.SharePopWindow;
import com.evterel.fragment.homepage.bean.HomeNewsDetailsBean;
import com.evterel.utils.GetLoginStateUtils;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class CultureTermsActivity extends BaseActivity {


    private WebView webView;
    /**
     * Parsed detail reply. It stays null until parseData gets a reply that has both data and news,
     * and it is set back to null when either is missing. The share handler checks it before
     * reading anything.
     */
    private HomeNewsDetailsBean newsDetails;
    private LinearLayout ll_webview;
    /**
     * Sent as the only parameter of the detail, like-state and like requests, and appended to the
     * shared link.
     */
    private String newsId;
    private TextView look_num;
    private TextView zan_num;
    private ImageView zan_image;
    private  String userId;
    /**
     * Filled from the "data" preferences only when the user is logged in at start or after a
     * successful login result. The re-login posts send these two values as phone and password.
     */
    private   String userPhone;
    private   String password;
    /**
     * Passed as the shareToWhere extra to WXEntryActivity to choose the share target.
     */
    public  static final String SHARE_TO_FRIENDS = "shareTOFriends";
    public static final String SHARE_TO_FRIENDS_CIRCLE = "shareTOFriendsCircle";
    private String shareContent=null;
    private String iconUrl=null;
    /**
     * Created on first use by initProgressDialog and reused after that. The detail and like
     * callbacks dismiss it.
     */
    public Dialog loadbar;
    /**
     * Null unless the opener passed a banner extra. When null, this screen writes its view and
     * like counts back into the list row at item_position.
     */
    private String banner = null;
    private String lable;
    private int item_position;
    private TextView title;
    @Override
    protected void initVariables() {
        Intent intent = getIntent();
        banner = intent.getStringExtra("banner");
        newsId = intent.getStringExtra("newsId");
        lable = intent.getStringExtra("titleLable");
        // Defaults to 0 when the extra is absent, so an opener that omits it updates the first row
        // when banner is null.
        item_position = intent.getIntExtra("item_position", 0);
        //判断是否登录
        if (GetLoginStateUtils.getLoginState(this).equals("true")) {
            SharedPreferences sharedata = getSharedPreferences("data", MODE_PRIVATE);
            userPhone = sharedata.getString("userPhone", null);
            password = sharedata.getString("password", null);
            userId = sharedata.getString("userId", null);
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.act_culture_terms);

        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the WebView database files before closing the page.
                deleteDatabase("webview.db");
                deleteDatabase("webviewCache.db");
                CultureTermsActivity.this.finish();
            }
        });
        ImageView news_culture_share = (ImageView) findViewById(R.id.news_culture_share);
        news_culture_share.setOnClickListener(new View.OnClickListener() {
            // Kept as a field so itemsOnClick can dismiss the same popup this click showed.
            public SharePopWindow menuWindow;

            @Override
            public void onClick(View v) {
                // A new popup is built on every tap, replacing the previous reference.
                menuWindow = new SharePopWindow(CultureTermsActivity.this, itemsOnClick);
                //显示窗口
                menuWindow.showAtLocation((View) CultureTermsActivity.this.findViewById(R.id.ll_culture), Gravity.BOTTOM
                        | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置
            }

            //分享点击事件
            private View.OnClickListener itemsOnClick = new View.OnClickListener() {

                public void onClick(View v) {
                    menuWindow.dismiss();
                    // Sharing needs the parsed title, profile and image, so a tap before a
                    // successful load only closes the popup.
                    if (newsDetails == null) {
                        return;
                    }
                    switch (v.getId()) {
                        //分享给朋友
                        case R.id.iv_friends_icon:

                            // Without a network the share is not started and only a toast is
                            // shown.
                            boolean bo = CheckNetConnect.isNetworkAvailable(CultureTermsActivity.this);
                            if (bo) {


                                Intent intent = new Intent();


                                String shareUrl = URLTOServer.CultureItemsInfoUrl;

                                intent.setClass(CultureTermsActivity.this, WXEntryActivity.class);

                                // The shared link is the culture item URL with the id as a query,
                                // for example newsId 42 gives CultureItemsInfoUrl + "?newsId=42".
                                intent.putExtra("contentStr", shareUrl + "?newsId=" + newsId);
                                intent.putExtra("shareType", "blogShare");
                                intent.putExtra("shareToWhere", SHARE_TO_FRIENDS); //shareTOFriends or shareTOFriendsCircle
                                // The plate name goes inside 【】 brackets, followed by the title
                                // with entities undone by prewrite. For example, plate "Art" and
                                // title "A &amp; B" give "【Art】A & B".
                                intent.putExtra("nickName","\u3010" + newsDetails.getData().getNews().getPlateName() + "\u3011" +  prewrite(newsDetails.getData().getNews().
                                        getNewsTitle()));
                                // A missing profile is sent as an empty string, so WXEntryActivity
                                // always receives a content extra.
                                if (newsDetails.getData().getNews().getNewsProfile() != null) {

                                    shareContent = newsDetails.getData().getNews().getNewsProfile();

                                }else{
                                    shareContent ="";
                                }
                                intent.putExtra("content", shareContent);
                                if(newsDetails.getData().getNews().getNewsImage()!=null){

                                    // Every occurrence of bigAbbrImg in the image URL becomes
                                    // samAbbrImg. A missing image sends an empty iconUrl.
                                    iconUrl = newsDetails.getData().getNews().getNewsImage().replace("bigAbbrImg","samAbbrImg");
                                    intent.putExtra("iconUrl", iconUrl);
                                }else{
                                    intent.putExtra("iconUrl", "");

                                }

                              
                                //开启微信事件处理页面
                                startActivity(intent);
                            } else {
                                Toast.makeText(CultureTermsActivity.this, "请检查网络！", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        // Same steps as the friends case; only the shareToWhere value differs.
                        case R.id.iv_friend_icon:

                            boolean bo1 = CheckNetConnect.isNetworkAvailable(CultureTermsActivity.this);
                            if (bo1) {
                                Intent intent = new Intent();

                                String shareUrl = URLTOServer.CultureItemsInfoUrl;

                                intent.setClass(CultureTermsActivity.this, WXEntryActivity.class);

                                intent.putExtra("contentStr", shareUrl + "?newsId=" + newsId);
                                intent.putExtra("shareType", "blogShare");
                                intent.putExtra("shareToWhere", SHARE_TO_FRIENDS_CIRCLE); //shareTOFriends or shareTOFriendsCircle

                                intent.putExtra("nickName","\u3010" + newsDetails.getData().getNews().getPlateName() + "\u3011" +  prewrite(newsDetails.getData().getNews().
                                        getNewsTitle()));
                                if (newsDetails.getData().getNews().getNewsProfile() != null) {

                                    shareContent = newsDetails.getData().getNews().getNewsProfile();

                                }else{
                                    shareContent ="";
                                }
                                intent.putExtra("content", shareContent);
                                if(newsDetails.getData().getNews().getNewsImage()!=null){

                                    iconUrl = newsDetails.getData().getNews().getNewsImage().replace("bigAbbrImg","samAbbrImg");
                                    intent.putExtra("iconUrl", iconUrl);
                                }else{
                                    intent.putExtra("iconUrl", "");

                                }
                                //开启微信事件处理页面
                                startActivity(intent);
                            } else {
                                Toast.makeText(CultureTermsActivity.this, "请检查网络！", Toast.LENGTH_SHORT).show();
                            }


                            break;
                        default:
                            break;
                    }

                }
            };
        });
        // This id comes from the R class of com.yongchun.library, not from the app's R.
        title = (TextView) findViewById(com.yongchun.library.R.id.title);
        ll_webview = (LinearLayout) findViewById(R.id.ll_webview);
        look_num = (TextView) findViewById(R.id.look_num);
        zan_num = (TextView) findViewById(R.id.zan_num);
        zan_image = (ImageView) findViewById(R.id.zan_image);
        // Starts grey. getLikeState or zan switch it to heart_p when the article is liked.
        zan_image.setBackgroundResource(R.mipmap.heart_grey);
        LinearLayout do_zan = (LinearLayout) findViewById(R.id.do_zan);
        do_zan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-in user toggles the like at once. Anyone else is sent to LoginActivity
                // with needCallback and request code 1, which onActivityResult handles.
                if (GetLoginStateUtils.getLoginState(CultureTermsActivity.this).equals("true")) {
                    zan();
                } else {
                    Intent intent = new Intent(CultureTermsActivity.this, LoginActivity.class);
                    intent.putExtra("needCallback", true);
                    startActivityForResult(intent, 1);
                }
            }
        });
        // The WebView is created in code and added to ll_webview rather than inflated from the
        // layout.
        webView = new WebView(this);
        ll_webview.addView(webView);
    }


    @Override
    protected void loadData() {

        // The like state is fetched only for a logged-in user, but the detail request goes out in
        // every case.
        if (GetLoginStateUtils.getLoginState(this).equals("true")) {
            getLikeState();

        }
        getDataFromServer();
    }
    //登录返回后刷新点赞状态和登录信息
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the login started from the like button. On RESULT_OK the heart is
        // refreshed and the saved credentials are read again, so later re-login posts use the new
        // account.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    getLikeState();
                    SharedPreferences sharedata = getSharedPreferences("data", MODE_PRIVATE);
                    userPhone = sharedata.getString("userPhone", null);
                    password = sharedata.getString("password", null);
                    userId = sharedata.getString("userId", null);
                }
                break;
        }
    }
    /**
     * Replaces a fixed list of HTML entities in order. Because &amp; is handled after &gt;,
     * "&amp;gt;" becomes "&gt;" rather than ">". A null, empty or blank string is returned as it
     * came in.
     */
    public static String  prewrite(String str){
        if(str!="" && str!=null && !str.trim().equals("")) {
            str = str.replaceAll("&gt;", ">").replaceAll("&lt;", "<").replaceAll("&#39;", "'").replaceAll("&quot;", "\"").replaceAll("&amp;", "&").replaceAll("&#47;", "/").replaceAll("&#63;", "?").replaceAll("&#35;", "#");
        }
        return str;
    }

    /**
     * 展示进度
     */
    public void initProgressDialog() {

        // The dialog is built once with the load_dialog style and anim_load layout, and a touch
        // outside it does not close it. Later calls only show the same instance again.
        if (loadbar == null) {
            loadbar = new Dialog(this, R.style.load_dialog);
            loadbar.setCanceledOnTouchOutside(false);
            View v = getLayoutInflater().inflate(R.layout.anim_load, null);
            loadbar.setContentView(v);
            loadbar.show();
        } else {
            loadbar.show();
        }
    }


    /**
     * Toggles the like on the server. The new count is derived from the text on screen, not taken
     * from the reply.
     */
    private void zan() {
        initProgressDialog();
        OkHttpUtils
                .get()
                .url(URLTOServer.likeNews)
                .addParams("newsId", newsId)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e) {
                        loadbar.dismiss();
                        Toast.makeText(CultureTermsActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        loadbar.dismiss();
                        if (response != null) {
                            JSONObject obj = null;
                            try {
                                obj = new JSONObject(response);
                                String state = obj.getString("state");
                                // A lost session leads to one re-login post. zan runs again only
                                // if that post reports success.
                                if (state.equals("noLogin")) {
                                    reLoginZan();

                                } else if (state.equals("success")) {
                                    JSONObject data = obj.getJSONObject("data");
                                    String like = data.getString("like");
                                    // "likeEnter" means the like was added. Any other value is
                                    // treated as a removal and decrements the count.
                                    if (like.equals("likeEnter")) {
                                        zan_image.setBackgroundResource(R.mipmap.heart_p);
                                        // The count is read back by stripping the " · 赞" prefix
                                        // that parseData wrote and parsing the rest. For example,
                                        // " · 赞12" becomes 12 and is shown as " · 赞13".
                                        zan_num.setText(" \u00B7 赞"+String.valueOf(Integer.valueOf(zan_num.getText().toString().replace(" \u00B7 赞", "")) + 1));
                                        if(banner==null) {
                                            // Reparses the updated text so the list row shows the
                                            // same number as this screen.
                                            CultureAndArtColumnActivity.onUpDataItemZanCulture(item_position, Integer.valueOf(zan_num.getText().toString().replace(" \u00B7 赞", "")));
                                        }
                                    } else {
                                        zan_image.setBackgroundResource(R.mipmap.heart_grey);
                                        zan_num.setText(" \u00B7 赞"+String.valueOf(Integer.valueOf(zan_num.getText().toString().replace(" \u00B7 赞", "")) - 1));
                                        if(banner==null) {
                                            CultureAndArtColumnActivity.onUpDataItemZanCulture(item_position,Integer.valueOf(zan_num.getText().toString().replace(" \u00B7 赞", "")));
                                        }
                                    }
                                } else {
                                    Toast.makeText(CultureTermsActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Only sets the heart from the server's likeState, where "like" means liked. The count text is
     * not touched.
     */
    private void getLikeState() {
        OkHttpUtils
                .get()
                .url(URLTOServer.getLikeState)
                .addParams("newsId", newsId)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(CultureTermsActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            JSONObject obj = null;
                            try {
                                obj = new JSONObject(response);
                                String state = obj.getString("state");
                                // Same re-login path as zan, but a successful login repeats this
                                // query instead.
                                if (state.equals("noLogin")) {
                                    reLoginGetLikeState();
                                } else if (state.equals("success")) {
                                    JSONObject data = obj.getJSONObject("data");
                                    String likeState = data.getString("likeState");
                                    if (likeState.equals("like")) {
                                        zan_image.setBackgroundResource(R.mipmap.heart_p);
                                    } else {
                                        zan_image.setBackgroundResource(R.mipmap.heart_grey);
                                    }
                                } else {
                                    Toast.makeText(CultureTermsActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Posts the saved phone and password. On "success" it calls zan again; any other state or a
     * parse failure stops without feedback.
     */
    protected void reLoginZan() {
        OkHttpUtils
                .post()
                .url(URLTOServer.reLoginUrl)
                .addParams("phone", userPhone)
                .addParams("password", password)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(CultureTermsActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        JSONObject obj = null;
                        try {
                            obj = new JSONObject(response);
                            String state = obj.getString("state");
                            if (state.equals("success")) {
                                zan();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * Same login post as reLoginZan, followed by a fresh getLikeState on success.
     */
    protected void reLoginGetLikeState() {
        OkHttpUtils
                .post()
                .url(URLTOServer.reLoginUrl)
                .addParams("phone", userPhone)
                .addParams("password", password)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(CultureTermsActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        JSONObject obj = null;
                        try {
                            obj = new JSONObject(response);
                            String state = obj.getString("state");
                            if (state.equals("success")) {
                                getLikeState();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }



    /**
     * Shows the progress dialog, posts newsId, and hands any non-null reply to parseData. Either
     * callback dismisses the dialog first.
     */
    private void getDataFromServer() {
        initProgressDialog();
        OkHttpUtils
                .post()
                .url(URLTOServer.getHomeZiXunXiangQing)
                .addParams("newsId", newsId)
                .build()
                .execute(new StringCallback() {


                    @Override
                    public void onError(Call call, Exception e) {
                        loadbar.dismiss();
                        Toast.makeText(CultureTermsActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        loadbar.dismiss();
                        if(response!=null){

                            parseData(response);
                        }
                    }
                });
    }

    /**
     * Gson maps the reply onto HomeNewsDetailsBean. Only a reply with data and news goes on to
     * fill the page.
     */
    private void parseData(String response) {
        Gson gson = new Gson();
        newsDetails = gson.fromJson(response, HomeNewsDetailsBean.class);
        if (newsDetails == null || newsDetails.getData() == null || newsDetails.getData().getNews() == null) {
            // Clearing the field keeps the share buttons inert after a bad reply.
            newsDetails = null;
            Toast.makeText(CultureTermsActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
            return;
        }

        String newsContent = newsDetails.getData().getNews().getNewsContent();
        // Wraps the stored HTML body in a page that turns off wap font scaling and limits images
        // to the screen width. It also loads jQuery, whose ready handler clears image heights so
        // images scale with their width.
        String newsHtml = "<!doctype html><html><head><meta name='wap-font-scale' content='no'><style type=\"text/css\">  img{max-width:100%;}</style><script type='text/javascript' src='https://apps.bdimg.com/libs/jquery/2.1.1/jquery.min.js'></script><script type='text/javascript'>\t$(function(){$('img').attr('height','');$('img').css('height','auto');$('img').css('max-width', '100%').css('box-sizing', 'border-box').css('vertical-align', 'middle');});</script></head><body>" + newsContent + "</body></html>";

        // With a null base URL the markup is loaded as data, so relative links in the content have
        // no base to resolve against.
        webView.loadDataWithBaseURL(null, newsHtml, "text/html", "utf-8", null);

        // JavaScript must be enabled for the page's image-sizing script to run. Zoom is off and
        // the cache is not used.
        webView.getSettings().setDefaultFontSize(17);
        //支持js
        webView.getSettings().setJavaScriptEnabled(true);
        //禁止缩放
        webView.getSettings().setSupportZoom(false);
        //不使用缓存
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The view label is "浏览" followed by the server's count. The like label uses the " · 赞"
        // prefix that zan later strips when parsing.
        look_num.setText("浏览" + newsDetails.getData().getNews().getViewedNum());

        zan_num.setText(" \u00B7 赞"+newsDetails.getData().getNews().getAgreeNum());
        if(banner==null) {
            // The list row gets the server's view count plus one, counting this visit. For
            // example, 99 from the server shows 100 in the row.
            CultureAndArtColumnActivity.onUpDataItemLookNumCulture(item_position, Integer.valueOf(newsDetails.getData().getNews().getViewedNum()) + 1);
        }

    }

}
