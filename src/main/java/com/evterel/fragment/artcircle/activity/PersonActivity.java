/*
 * Renders a user's profile page: a header with the user's info and follow state, a horizontally
 * scrolling, paged strip of work sets, and a paged vertical list of posts. initVariables reads the
 * logged-in user from the "data" preferences and the viewed user from the intent extra "id".
 * initViews builds the layout and then calls initWeb, which fires independent POST requests whose
 * callbacks fill the header, the follow label and the post list; onResume loads the work sets.
 * When a request is answered with state "noLogin", the code logs in again with the stored phone
 * and password and then repeats that request. The static shownPage field lets static like and
 * unlike updaters reach the visible instance.
 */
package com.evterel.fragment.artcircle.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.canyinghao.canrecyclerview.CanRecyclerViewHeaderFooter;
import com.example.tyjcustom.R;
import com.example.tyjcustom.wxapi.WXEntryActivity;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evterel.activity.BaseActivity;
import com.evterel.activity.LoginActivity;
import com.evterel.fragment.artcircle.adapter.PersonAdapter;
import com.evterel.fragment.artcircle.adapter.PersonWorkAdapter;
import com.evterel.fragment.artcircle.bean.ArtCirclePersonBean;
import com.evterel.fragment.artcircle.bean.PersonBean;
import com.evterel.fragment.artcircle.utils.CheckNetConnect;
import com.evterel.fragment.artcircle.utils.EmojiParser;
import com.evterel.fragment.artcircle.utils.ParseEmojiMsgUtil;
import com.evterel.fragment.artcircle.utils.SharePopWindow;
import com.evterel.fragment.artcircle.utils.UserBehaviorUtils;
import com.evterel.fragment.find.fragment.FindAuthorFragment;
import com.evterel.fragment.me.artfriend.activity.ConcernActivity;
import com.evterel.fragment.me.artfriend.activity.FansActivity;
import com.evterel.fragment.me.data.activity.PersonDataActivity;
import com.evterel.fragment.me.data.badge.MyBadge;
import com.evterel.fragment.me.data.persondata.PeopleInstruction;
import com.evterel.fragment.me.message.MessageActivity;
import com.evterel.fragment.me.myalbums.activity.LookUserAlbumsActivity;
import com.evterel.fragment.me.myalbums.utils.TyjActivityManager;
import com.evterel.fragment.me.myhuace.activity.LookOtherXCs;
import com.evterel.fragment.me.worksset.activity.NewWorkSet;
import com.evterel.fragment.me.worksset.activity.OtherWorkActivity;
import com.evterel.fragment.me.worksset.activity.PublicWorkSet;
import com.evterel.fragment.me.worksset.activity.WorkActivity;
import com.evterel.utils.ACache;
import com.evterel.utils.CircleImageView;
import com.evterel.utils.CustomTitleBar;
import com.evterel.utils.GetLoginStateUtils;
import com.evterel.utils.ImageLoaderUtils;
import com.evterel.utils.NoDoubleClickListener;
import com.evterel.utils.StaticData;
import com.evterel.utils.TyjApplication;
import com.evterel.utils.URLTOServer;
import com.evterel.utils.UserDoUtil;
import com.evterel.utils.canrefresh.CanRefreshLayout;
import com.evterel.utils.canrefresh.google.GoogleCircleHookRefreshView;
import com.evterel.utils.granter.PermissionListener;
import com.evterel.utils.granter.PermissionsUtil;
import com.evterel.utils.refresh.RefreshAndLoadMoreView;
import com.evterel.utils.refresh.SimpleLoadMoreListView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both library callbacks it implements, onRefresh and onLoadMore at the end, drive only the
 * horizontal work-set strip. The vertical post list gets its own refresh and load-more listeners
 * in initView and pages with currentPage and pageCount, while the strip pages with
 * drawcurrentPage.
 */
public class PersonActivity extends BaseActivity implements CanRefreshLayout.OnRefreshListener, CanRecyclerViewHeaderFooter.OnLoadMoreListener{
    private DisplayImageOptions displayImageOptions;
    private Dialog loadbar;
    /**
     * Wraps listview for pull-to-refresh. initView links the two in both directions, and the
     * refresh state is cleared through this view after every post request ends.
     */
    private RefreshAndLoadMoreView lv_trends;
    private SimpleLoadMoreListView listview;
    /**
     * Posts backing the vertical list. Page 1 replaces this reference with the parsed bean's list,
     * which the adapter then holds too, and later pages append to that same list. Data index =
     * list position - 1, because the inflated header view occupies list position 0.
     */
    private ArrayList<ArtCirclePersonBean.Data.Blogs> listTrends = new ArrayList<>();
    //显示中的主页，PersonAdapter点赞后更新它的列表；销毁时释放
    private static PersonActivity shownPage;
    private PersonAdapter adapter;
    private ImageView iv_back,iv_bar_back,iv_cover,iv_share,iv_bar_share;
    private CircleImageView user_icon;
    private TextView tv_username,tv_user_signature,tv_concern,tv_fans,tv_per_head, tv_per_address,tv_records,tv_none_tag,tv_none_trends,tv_applyConcern,tv_index;
    private TextView isTui;
    private TextView tv;
    private RelativeLayout ll_show_draw, rl_draw_more,tui,noTui,rl_huizhang;
    private LinearLayout ll_none_draw, ll_app;
    private ImageView iv_realname_authentication,iv_art_authentication;
    private RelativeLayout apply_button;
    private String loginstate;
    private String className;
    /**
     * Logged-in user's id from the "data" preferences, null when absent. It is static, so every
     * instance and every class reading it sees the last value written. Comparing it with iUserId
     * decides whether the page shows the viewer's own profile.
     */
    public static String userId = null;
    /**
     * iUserId is the viewed user's id from the intent extra "id" and is sent with every profile
     * request. name mirrors nickName once the header response arrives, and stays null until then.
     */
    private String name,iUserId;
    private String realNameState,nickName,portrait,fansCount;
    /**
     * positions is the raw "position" extra, and selectposition is its parsed int. addAttention
     * uses it to update that row of the author list. type "yaoqing" switches the bottom bar to the
     * recommend / don't recommend buttons driven by recdState and messageId.
     */
    private String positions,type,messageId,recdState;
    private int selectposition;
    private String userPhone, password;
    private long startTime, endTime;
    private String content;
    public static final String PHOTO_POSITION = "photo_position";
    public static final String SHARE_TO_FRIENDS = "shareTOFriends";
    public static final String SHARE_TO_FRIENDS_CIRCLE = "shareTOFriendsCircle";
    private static final String TAG = "PersonActivity";
    private ACache mAcache;
    private ArrayList<String> list = new ArrayList<String>();
    private ArtCirclePersonBean artCircleBean;
    private PersonBean personBean;
    /**
     * Total post pages from the last successful processData, never below 1. Load-more compares it
     * with currentPage.
     */
    private int pageCount;
    private String albumId1, albumId2, albumId3, drawId1, drawId2, drawId3;
    /**
     * Last "Y" or "N" sent by the recommend buttons, kept so reLoginSendMes can resend the same
     * choice after logging in again.
     */
    private String sendType;
    private JSONArray array = new JSONArray();
    private ImageView delete_head_sign;
    private TextView tv_head_ok,tv_head_cancel;
    private PopupWindow headPopwindow;
    private EditText et_head_message;
    private String newImgUrl;
    CustomTitleBar bar;
    private GoogleCircleHookRefreshView can_refresh_header ;
    private CanRecyclerViewHeaderFooter footer ;
    private RecyclerView can_content_view ;
    private CanRefreshLayout refresh ;
    /**
     * 1-based page of the post list. It is reset to 1 by pull-to-refresh and incremented by the
     * list's load-more listener.
     */
    private int currentPage =1;
    /**
     * 1-based page of the work-set strip. It is reset to 1 by onRefresh and incremented by
     * onLoadMore.
     */
    private int drawcurrentPage =1;
    /**
     * Set by getAttention when the relation is "friend". After a successful follow it chooses the
     * mutual label instead of the unfollow label.
     */
    private Boolean isFriend=false;
    private Boolean flag_state = false;
    private ProgressBar pb;
    private TextView tv_loadmore;
    private ArrayList<PersonBean.Data.Sets> workList;
    private PersonWorkAdapter personWorkAdapter;
    /**
     * Layout passed to setContentView. initView runs again from the exception page, so the whole
     * activity layout is rebuilt from this id each time.
     */
    private int pageLayout =R.layout.person_home;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A profile opened with type "yaoqing" starts MessageActivity on back before finishing.
        // The next check then finishes the page for every back press, whatever the type.
        if (keyCode == KeyEvent.KEYCODE_BACK && "yaoqing".equals(type)){
            Intent intent = new Intent();
            intent.setClass(this,MessageActivity.class);
            startActivity(intent);
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void initVariables() {
        // The class name is the page identifier that onStop passes with the viewing duration.
        className = this.getClass().getName();
        mAcache = ACache.get(this);
        ImageLoaderUtils.initBigImageLoader(this);
        // 获取图片显示配置
        displayImageOptions = ImageLoaderUtils.getDisplayOptions();
        //获取用户手机号、密码、UserId
        SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
        userPhone = sharedata.getString("userPhone", null);
        password = sharedata.getString("password", null);
        // userPhone and password are kept for the re-login requests. Each re-login method posts
        // them as "phone" and "password".
        userId = sharedata.getString("userId", null);
        //判断是否登陆
        loginstate = GetLoginStateUtils.getLoginState(PersonActivity.this);
        //从另一个页面获取传过来的用户ID
        Intent intent = getIntent();
        iUserId = intent.getStringExtra("id");
        positions = intent.getStringExtra("position");
        type = intent.getStringExtra("type");
        messageId = intent.getStringExtra("messageId");
        recdState = intent.getStringExtra("recdState");
        // The "position" extra must be a decimal string when present, e.g. "3" gives
        // selectposition 3. A non-numeric value makes Integer.parseInt throw here.
        if (positions != null){
            selectposition = Integer.parseInt(positions);
        }
        // The visit report needs the viewer's id as "sessionId", so it is sent only when a
        // logged-in id was found.
        if (userId!=null){
            sendUserId();
        }

        UserDoUtil.sendBehavior(this,"进入个人主页");
        TyjActivityManager.addActivity(this,"PersonActivity");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        //初始化数据
        initView();
        // initView must come first: initWeb's callbacks write into the views that initView looks
        // up, and would hit null fields otherwise.
        initWeb();
    }

    /**
     * Starts four or five independent requests at once, so their responses can arrive in any
     * order. Each callback touches only its own part of the page.
     */
    public void initWeb(){
        getPerson();
        // The follow state is fetched only when GetLoginStateUtils reported the string "true".
        // Otherwise the follow label keeps its layout text.
        if (loginstate.equals("true")){
            getAttention();
        }
        getDataFromServer();
        getUserMessage();
    }

    //初始化布局
    public void initView() {
        // Replaces any exception page that getDataFromServer or processData set earlier, so all
        // views are looked up again below.
        setContentView(pageLayout);
        TyjApplication.addDestoryActivity(this,"PersonActivity");
        bar = (CustomTitleBar) findViewById(R.id.person_title_bar);
        //绑定控件id

        iv_bar_back = (ImageView) bar.findViewById(R.id.iv_back);
        iv_bar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors onKeyDown: a "yaoqing" profile returns through MessageActivity.
                if ("yaoqing".equals(type)){
                    Intent intent = new Intent();
                    intent.setClass(PersonActivity.this,MessageActivity.class);
                    startActivity(intent);
                }
              finish();
            }
        });

        iv_bar_share = (ImageView) bar.findViewById(R.id.iv_share);
        tv_index = (TextView) bar.findViewById(R.id.tv_index);

        // Each share tap creates a new SharePopWindow. The two icon cases build the same extras
        // except shareToWhere, which selects SHARE_TO_FRIENDS or SHARE_TO_FRIENDS_CIRCLE.
        iv_bar_share.setOnClickListener(new View.OnClickListener() {
            public SharePopWindow menuWindow;
            @Override
            public void onClick(View view) {
                menuWindow = new SharePopWindow(PersonActivity.this, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        menuWindow.dismiss();
                        switch (v.getId()) {
                            case R.id.iv_friends_icon://
                                if (CheckNetConnect.isNetworkAvailable(PersonActivity.this)) {
                                    //调用微信分享接口
                                    Intent intent = new Intent();
                                    String str = URLTOServer.WXPersonalInfoUrl;
                                    intent.setClass(PersonActivity.this, WXEntryActivity.class);
                                    // The shared link is the public profile URL with the viewed
                                    // user's id as a query parameter, e.g. base + "?userId=42".
                                    intent.putExtra("contentStr", str + "?userId=" + iUserId);
                                    intent.putExtra("shareType", "blogShare");
                                    intent.putExtra("shareToWhere", SHARE_TO_FRIENDS);
                                    intent.putExtra("nickName", nickName + "的官方主页");
                                    // content comes from getPerson. org.json's getString returns
                                    // the text "null" for a JSON null, so that text, an empty
                                    // value and a still-null field (response not yet arrived) all
                                    // become "".
                                    if ("null".equals(content)) {
                                        intent.putExtra("content", "");
                                    } else if (!TextUtils.isEmpty(content)) {
                                        intent.putExtra("content", content);
                                    } else {
                                        intent.putExtra("content", "");
                                    }
                                    // portrait is set only by getUserMessage. Before that response
                                    // arrives an empty icon URL is sent.
                                    if (portrait != null){
                                        intent.putExtra("iconUrl", portrait);
                                    }else {
                                        intent.putExtra("iconUrl","");
                                    }
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(PersonActivity.this, "请检查网络！", Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case R.id.iv_friend_icon://
                                if (CheckNetConnect.isNetworkAvailable(PersonActivity.this)) {
                                    //调用微信分享接口
                                    Intent intent = new Intent();
                                    String str = URLTOServer.WXPersonalInfoUrl;
                                    intent.setClass(PersonActivity.this, WXEntryActivity.class);
                                    intent.putExtra("contentStr", str + "?userId=" + iUserId);
                                    intent.putExtra("shareType", "blogShare");
                                    intent.putExtra("shareToWhere", SHARE_TO_FRIENDS_CIRCLE);
                                    intent.putExtra("nickName", nickName + "的官方主页");
                                    if ("null".equals(content)) {
                                        intent.putExtra("content", "");
                                    } else if (!TextUtils.isEmpty(content)) {
                                        intent.putExtra("content", content);
                                    } else {
                                        intent.putExtra("content", "");
                                    }
                                    // Same fallback as the first share target: an empty icon URL
                                    // until the header response has filled portrait.
                                    if (portrait != null){
                                        intent.putExtra("iconUrl", portrait);
                                    }else {
                                        intent.putExtra("iconUrl","");
                                    }
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(PersonActivity.this, "请检查网络！", Toast.LENGTH_SHORT).show();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
                // The popup is anchored to the activity's root layout, at the bottom, centred
                // horizontally.
                menuWindow.showAtLocation((View) PersonActivity.this.findViewById(R.id.ll_personal_homepage), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });

        // These views are looked up on the activity rather than on the bar, so the ids must exist
        // once in the activity layout.
        bar.addViewToFadeList(findViewById(R.id.iv_back));
        bar.addViewToFadeList(findViewById(R.id.iv_share));

        // The header is a separate layout, added to listview as its header view further down. Its
        // views must therefore be found through view.findViewById, while the title bar and bottom
        // bar use the activity's findViewById.
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.person_home_head,null,false);

        can_refresh_header = (GoogleCircleHookRefreshView) view.findViewById(R.id.can_refresh_header);
        footer = (CanRecyclerViewHeaderFooter) view.findViewById(R.id.footer);
        can_content_view = (RecyclerView) view.findViewById(R.id.can_content_view);

        refresh = (CanRefreshLayout) view.findViewById(R.id.refresh);
        pb = (ProgressBar) view.findViewById(R.id.pb);
        tv_loadmore = (TextView) view.findViewById(R.id.tv_loadmore);

        //设置刷新插件样式
        refresh.setOnRefreshListener(PersonActivity.this);
        // Caps the pull-up footer height at a dimension resource, converted to pixels by
        // getDimension.
        refresh.setMaxFooterHeight((int) getResources().getDimension(R.dimen.dimen_super_super));
        // hook功能
        refresh.setStyle(1, 0);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // The work-set strip scrolls horizontally, so loading more is triggered by scrolling it
        // sideways through footer.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        can_content_view.setLayoutManager(linearLayoutManager);

        // The footer reports reaching the strip's end to this activity's onLoadMore.
        footer.attachTo(can_content_view, false);
        footer.setLoadMoreListener(this);

        //设置个人主页头像，用户名，个性签名
        iv_cover = (ImageView) view.findViewById(R.id.iv_cover);
        user_icon = (CircleImageView) view.findViewById(R.id.user_icon);
        tv_username = (TextView) view.findViewById(R.id.tv_username);
        tv_user_signature = (TextView) view.findViewById(R.id.tv_user_signature);
        //设置关注和粉丝数
        tv_concern = (TextView) view.findViewById(R.id.tv_concern);
        // Own page: opens ConcernActivity with no extras. Someone else's page, or no login: opens
        // PersonConcernActivity with the viewed id and name. name is null if the header has not
        // loaded yet.
        tv_concern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginstate.equals("true")) {
                    // Reached only when logged in, where userId is expected to be non-null because
                    // equals is called on it.
                    if (userId.equals(iUserId)) {
                        Intent intent_me = new Intent();
                        intent_me.setClass(PersonActivity.this, ConcernActivity.class);
                        startActivity(intent_me);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("userId", iUserId);
                        intent.putExtra("userName", name);
                        intent.setClass(PersonActivity.this, com.evterel.fragment.artcircle.activity.PersonConcernActivity.class);
                        startActivity(intent);
                    }
                }else{
                    Intent intent = new Intent();
                    intent.putExtra("userId", iUserId);
                    intent.putExtra("userName", name);
                    intent.setClass(PersonActivity.this, com.evterel.fragment.artcircle.activity.PersonConcernActivity.class);
                    startActivity(intent);
                }
            }
        });
        tv_fans = (TextView) view.findViewById(R.id.tv_fans);
        // Same routing as the follow count: FansActivity for one's own page, PersonFansActivity
        // with id and name for anyone else or when logged out.
        tv_fans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginstate.equals("true")) {
                    if (userId.equals(iUserId)) {
                        Intent intent = new Intent();
                        intent.setClass(PersonActivity.this, FansActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("userId", iUserId);
                        intent.putExtra("userName", name);
                        intent.setClass(PersonActivity.this, com.evterel.fragment.artcircle.activity.PersonFansActivity.class);
                        startActivity(intent);
                    }
                }else{
                    Intent intent = new Intent();
                    intent.putExtra("userId", iUserId);
                    intent.putExtra("userName", name);
                    intent.setClass(PersonActivity.this, com.evterel.fragment.artcircle.activity.PersonFansActivity.class);
                    startActivity(intent);
                }
            }
        });
        //个性头衔
        tv_per_head = (TextView) view.findViewById(R.id.tv_per_head);
        // Chooses by userId being null rather than by loginstate: without a stored id it always
        // opens SomeOneDataActivity for the viewed user.
        tv_per_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userId == null) {
                    Intent intent = new Intent();
                    intent.putExtra("userId", iUserId);
                    intent.putExtra("userName", name);
                    intent.setClass(PersonActivity.this, SomeOneDataActivity.class);
                    startActivity(intent);
                } else {
                    if (userId.equals(iUserId)) {
                        Intent intent = new Intent();
                        intent.setClass(PersonActivity.this, PersonDataActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("userId", iUserId);
                        intent.putExtra("userName", name);
                        intent.setClass(PersonActivity.this, SomeOneDataActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });
        //地址
        tv_per_address = (TextView) view.findViewById(R.id.tv_per_address);
        // Same routing as the title view: one's own page opens PersonDataActivity, any other page
        // opens SomeOneDataActivity.
        tv_per_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

               if (userId==null){
                    Intent intent = new Intent();
                    intent.putExtra("userId", iUserId);
                    intent.putExtra("userName", name);
                    intent.setClass(PersonActivity.this, SomeOneDataActivity.class);
                    startActivity(intent);
                } else {
                    if (userId.equals(iUserId)) {

                        Intent intent = new Intent();
                        intent.setClass(PersonActivity.this, PersonDataActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("userId", iUserId);
                        intent.putExtra("userName", name);
                        intent.setClass(PersonActivity.this, SomeOneDataActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });

        rl_huizhang = (RelativeLayout) view.findViewById(R.id.rl_huizhang);
        // Opens the badge page for the viewed user, whoever is logged in.
        rl_huizhang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PersonActivity.this, MyBadge.class);
                intent.putExtra("userId",iUserId);
                startActivity(intent);
            }
        });

        iv_realname_authentication = (ImageView) view.findViewById(R.id.iv_realname_authentication);
        iv_art_authentication = (ImageView) view.findViewById(R.id.iv_art_authentication);
        //画作履历
        tv_records = (TextView) view.findViewById(R.id.tv_records);
        // This view is made visible only by getUserMessage for certified users. The null check
        // stops a launch without an id.
        tv_records.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iUserId!=null){
                    Intent intent = new Intent(PersonActivity.this, PeopleInstruction.class);
                    intent.putExtra("userId",iUserId);
                    startActivity(intent);
                }
            }
        });
        //画册、相册
        view.findViewById(R.id.tv_user_albums).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PersonActivity.this, LookUserAlbumsActivity.class);
                intent.putExtra("userId", iUserId);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.tv_user_xiangce).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PersonActivity.this, LookOtherXCs.class);
                intent.putExtra("userId", iUserId);
                intent.putExtra("nickName", nickName);
                startActivity(intent);
            }
        });
        //作品集
        //画集（无）
        ll_none_draw = (LinearLayout) view.findViewById(R.id.ll_none_draw);
        tv_none_tag = (TextView) view.findViewById(R.id.tv_none_tag);
        //动态（无）
        tv_none_trends = (TextView) view.findViewById(R.id.tv_none_trends);
        //画集（有）
        ll_show_draw = (RelativeLayout) view.findViewById(R.id.ll_show_draw);
        rl_draw_more = (RelativeLayout) view.findViewById(R.id.rl_draw_more);
        //未关注
        //未关注时申请关注按钮显示，已关注则显示取消关注
        tv_applyConcern = (TextView) findViewById(R.id.tv_applyConcern);
        apply_button = (RelativeLayout) findViewById(R.id.apply_button);
        ll_app = (LinearLayout) findViewById(R.id.ll_app);

        //推荐好友接口
        noTui = (RelativeLayout) findViewById(R.id.noTui);
        tui = (RelativeLayout) findViewById(R.id.tui);
        isTui = (TextView) findViewById(R.id.isTui);

        // For "yaoqing", recdState must be non-null because equals is called on it. "1", "2" and
        // "3" each hide both bars and show a fixed status text. Any other value shows the Y/N bar.
        // Other types show only the follow button.
        if ("yaoqing".equals(type)){
            if (recdState.equals("1")){
                apply_button.setVisibility(View.GONE);
                ll_app.setVisibility(View.GONE);
                isTui.setText("已推荐");
                isTui.setVisibility(View.VISIBLE);
            }else if (recdState.equals("2")){
                apply_button.setVisibility(View.GONE);
                ll_app.setVisibility(View.GONE);
                isTui.setText("不推荐");
                isTui.setVisibility(View.VISIBLE);
            }else if (recdState.equals("3")){
                apply_button.setVisibility(View.GONE);
                ll_app.setVisibility(View.GONE);
                isTui.setText("该消息已过期");
                isTui.setVisibility(View.VISIBLE);
            }else {
                apply_button.setVisibility(View.GONE);
                ll_app.setVisibility(View.VISIBLE);
            }
        }else {
            apply_button.setVisibility(View.VISIBLE);
            ll_app.setVisibility(View.GONE);
        }

        // Tapping follow toggles the relation through addAttention. Without a login it opens
        // LoginActivity instead.
        apply_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //添加关注
                if (loginstate.equals("true")) {
                    addAttention();
                } else {
                    Intent intent = new Intent(PersonActivity.this, LoginActivity.class);
                    startActivity(intent);
                    Toast.makeText(PersonActivity.this, "请先登录！", Toast.LENGTH_SHORT).show();
                }
            }
        });

        noTui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // sendType is stored before the request so that a "noLogin" reply can resend the
               // same choice.
               sendType="N";
                sendBudgeMessage(messageId,"N");
            }
        });

        tui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendType="Y";
                sendBudgeMessage(messageId,"Y");
            }
        });


        //动态列表(自定义)
        lv_trends = (RefreshAndLoadMoreView) findViewById(R.id.lv_trends);
        listview = (SimpleLoadMoreListView) findViewById(R.id.listview);
        //点击每条动态进入动态详情
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (i - 1 < 0 || i - 1 >= listTrends.size()) {
                    return;
                }
                // blogId is passed as an int extra, and enterType "normal" goes with it.
                int blogId = listTrends.get(i - 1).blogId;

                Intent detailIntent = new Intent(PersonActivity.this, ArtCircleDetailActivity.class);
                detailIntent.putExtra("enterType", "normal");
                detailIntent.putExtra("blogId", blogId);
                startActivity(detailIntent);
            }
        });
        // The header is added here, before processData calls setAdapter. The list positions used
        // by the click handler and the like updaters already include this header.
        listview.addHeaderView(view);
        lv_trends.setSimpleLoadMoreListView(listview);
        listview.setRefreshAndLoadMoreView(lv_trends);
        //自定义tab渐变
        listview.setOnScroll(bar,tv_index);
        bar.setTransparentEnabled(true,250,250);

        //判断当前用户登录账号自己
        if (userId!=null&&userId.equals(iUserId)) {
            showUserHome();
        }

        //自定义动态下拉刷新
        lv_trends.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Runs after a 1000 ms delay. It resets the post page to 1, re-enables paging only
                // when online, and reloads the header, the work-set strip and the posts.
                lv_trends.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentPage = 1;
                        if (CheckNetConnect.isNetworkAvailable(PersonActivity.this)) {
                            listview.setHaveMoreData(true);
                            getDataFromServer();
                        } else {
                            Toast.makeText(PersonActivity.this, "请检查网络！", Toast.LENGTH_SHORT).show();
                            lv_trends.setRefreshing(false);
                        }
                        getUserMessage();
                        getDraw();
                        getDataFromServer();
                    }
                }, 1000);
            }
        });
        //自定义动态滚动加载
        listview.setOnLoadMoreListener(new SimpleLoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (adapter != null) {
                    if (listview.getAdapter() != null &&
                            listview.getLastVisiblePosition() == (listview.getAdapter().getCount() - 1)) {
                        // getChildAt(getChildCount() - 1) is the last attached row. Its bottom
                        // edge is compared in the list's own coordinates.
                        if (listview.getChildAt(listview.getChildCount() - 1).getBottom() <= listview.getHeight()) {
                            if (currentPage < pageCount) {
                                lv_trends.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        currentPage = currentPage + 1;
                                        getDataFromServer();
                                    }
                                }, 1000);
                            } else {
                                listview.setHaveMoreData(false);
                                lv_trends.setRefreshing(false);
                                listview.onLoadComplete();
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void loadData() {
        // Starts from an empty JSON array, then shows the loading dialog, which getUserMessage's
        // callbacks dismiss.
        array = new JSONArray();
        //自定义进度对话框
        initProgressDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks this instance as the one the static like updaters change. onDestroy clears it only
        // if it still points here.
        shownPage = this;
        // 重新获取画集数据
        getDraw();
    }

    /**
     *发送标记消息接口
     *
     */
    private void sendBudgeMessage(String recUserId,final String recType) {
        // recUserId is sent as "recomMessId" and recType ("Y" or "N") as "recType". "success"
        // hides both bars and shows the matching status. "timeout", "fail" and "error" show
        // toasts. "noLogin" logs in again and resends. Any other state changes nothing.
        OkHttpUtils.post()
                .url(URLTOServer.sendBudgeMessage)
                .addParams("recomMessId",recUserId)
                .addParams("recType",recType)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(PersonActivity.this, "网络异常",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        // A null body is reported like a server error. Malformed JSON is only
                        // printed.
                        if (response != null) {
                            try {
                                JSONObject json = new JSONObject(response);
                                String result = json.getString("state");
                                if ("success".equals(result)) {
                                    Toast.makeText(PersonActivity.this, "操作成功！", Toast.LENGTH_SHORT).show();
                                    if (recType.equals("Y")){
                                        apply_button.setVisibility(View.GONE);
                                        ll_app.setVisibility(View.GONE);
                                        isTui.setText("已推荐");
                                        isTui.setVisibility(View.VISIBLE);
                                    }else if (recType.equals("N")){
                                        apply_button.setVisibility(View.GONE);
                                        ll_app.setVisibility(View.GONE);
                                        isTui.setText("不推荐");
                                        isTui.setVisibility(View.VISIBLE);
                                    }
                                }else if ("timeout".equals(result)){
                                    Toast.makeText(PersonActivity.this, "该消息已过期", Toast.LENGTH_SHORT).show();
                                }else if ("fail".equals(result)){
                                    Toast.makeText(PersonActivity.this, "消息处理失败", Toast.LENGTH_SHORT).show();
                                }else if("noLogin".equals(result)){
                                    reLoginSendMes();
                                }else if ("error".equals(result)){
                                    Toast.makeText(PersonActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else {
                            Toast.makeText(PersonActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * 重新登录
     */
    protected void reLoginSendMes() {

        // Logs in again with the stored phone and password. Only a "success" state replays
        // sendBudgeMessage, with messageId and the stored sendType. Failures and errors end
        // silently.
        OkHttpUtils.post()
                .url(URLTOServer.reLoginUrl)
                .addParams("phone",userPhone)
                .addParams("password",password)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            String state = obj.getString("state");
                            if (state.equals("success")) {
                                //获取信息
                                sendBudgeMessage(messageId,sendType);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    /**
     * Posts with no parameters. "noLogin" starts reLogin_pullNotify, which calls this method again
     * after a successful login. "success" does nothing, and "error" shows a toast.
     */
    public void pullNotify(){

        OkHttpUtils.post()
                .url(URLTOServer.pullNotify)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(PersonActivity.this,R.string.net_error,Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "pullNotify response: "+response);
                        if (response!=null){
                            try {
                                JSONObject obj = new JSONObject(response);
                                String state = obj.getString("state");
                                if (state.equals("noLogin")){//未登录的情况才会进行重新登录
                                    reLogin_pullNotify();
                                }else if (state.equals("success")){

                                }else if (state.equals("error")){
                                    Toast.makeText(PersonActivity.this,"服务器异常！",Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

    }

    /**
     * 重新登录再拉取通知
     */
    protected void reLogin_pullNotify() {

        // Same re-login request as the others. A "success" state repeats pullNotify, and every
        // other outcome ends silently.
        OkHttpUtils.post()
                .url(URLTOServer.reLoginUrl)
                .addParams("phone",userPhone)
                .addParams("password",password)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                    }

                    @Override
                    public void onResponse(String response) {
                        JSONObject obj = null;
                        try {
                            obj = new JSONObject(response);
                            String state = obj.getString("state");
                            if (state.equals("success")) {
                                //获取信息
                                pullNotify();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 踩一踩接口
     */
    public void sendUserId(){
        // Reports the visit with the viewer as "sessionId" and the viewed user as "visitUserId".
        // The response is only logged, and no branch changes the page.
        OkHttpUtils.post()
                .url(URLTOServer.sendId)
                .addParams("sessionId",userId)
                .addParams("visitUserId", iUserId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(PersonActivity.this,R.string.net_error,Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse:" + response);
                        if (response != null) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                String state = obj.getString("state");
                                if (state.equals("success")) {

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    //个人主页顶部用户信息（接口）
    public void getUserMessage() {
        // Fills the header from the "data" object. The loading dialog is dismissed on network
        // error, on parse error and on any state other than "noLogin"; for "noLogin", reLogin
        // repeats this request, whose response then handles the dialog.
        OkHttpUtils.post()
                .url(URLTOServer.getMessage)
                .addParams("userId", iUserId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.d(TAG, "onResponse555555555555:" + e);
                        Toast.makeText(PersonActivity.this,R.string.net_error,Toast.LENGTH_SHORT).show();
                        loadbar.dismiss();
                    }

                    @Override
                    public void onResponse(String response) {
                        JSONObject obj = null;
                        JSONObject obj_iden = null;
                        Log.d(TAG, "onResponse66666666666666666:" + response);
                        try {
                            if (response != null) {
                                obj = new JSONObject(response);
                                String state = obj.getString("state");
                                if (state.equals("noLogin")) {
                                    //重新登录后再获取用户信息
                                    reLogin();
                                } else if (state.equals("success")) {
                                    //获取信息
                                    JSONObject obj_user = obj.getJSONObject("data");
                                    /**
                                     * 实名制和艺术家认证
                                     */
                                    String identState = obj_user.getString("identState");
                                    // identState arrives as a JSON string inside data, so it is
                                    // read with getString and parsed a second time to reach
                                    // realNameState and artistState.
                                    obj_iden = new JSONObject(identState);
                                    String artistState = String.valueOf(obj_iden.getString("artistState"));

                                    //名字
                                    nickName = obj_user.getString("nickName");
                                    name = nickName;
                                    // A JSON null comes back from getString as the text "null". In
                                    // that case the layout's default name text stays.
                                    if (!nickName.equals("null")) {
                                        tv_username.setText(nickName);
                                    }
                                    //头像
                                    portrait = obj_user.getString("portrait");
                                    ImageLoader.getInstance().displayImage(portrait, user_icon, displayImageOptions);

                                    // The avatar listener is set only after a successful response.
                                    // It opens PhotoviewActivity with a one-item URL list starting
                                    // at index 0.
                                    user_icon.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ArrayList<String> arrayPath = new ArrayList<>();
                                            arrayPath.add(portrait);
                                            Intent intent = new Intent();
                                            intent.setClass(PersonActivity.this, PhotoviewActivity.class);
                                            intent.putExtra(PHOTO_POSITION, 0);
                                            intent.putStringArrayListExtra("url", arrayPath);
                                            startActivity(intent);
                                        }
                                    });

                                    //个性签名
                                    String signature = obj_user.getString("signature");
                                    // The signature goes through two steps: EmojiParser converts
                                    // its escaped emoji codes, and ParseEmojiMsgUtil turns the
                                    // result into a SpannableString with expression images.
                                    if (!signature.equals("null")) {
                                        // 对个性签名进行unicode转码
                                        String unicode = EmojiParser.getInstance(PersonActivity.this).parseEmoji(signature);
                                        // 对个性签名表情进行处理
                                        SpannableString spannableString = ParseEmojiMsgUtil.getExpressionString(PersonActivity.this, unicode);
                                        tv_user_signature.setText(spannableString);
                                    }
                                    //头衔
                                    String rank = obj_user.getString("rank");
                                    // rank is itself a JSON array in string form. When it has
                                    // items, the title shown is element 0, converted the same way
                                    // as the signature. An empty array shows a fixed placeholder
                                    // text. A "null" rank leaves the view untouched.
                                    if (!rank.equals("null")) {
                                        JSONArray jsonRank = new JSONArray(rank);
                                        if (jsonRank.length() > 0) {
                                            String r = "";
                                            for (int i = 0; i < jsonRank.length(); i++) {
                                                r = jsonRank.get(0).toString();
                                            }
                                            // 对头衔进行unicode转码
                                            String unicode = EmojiParser.getInstance(PersonActivity.this).parseEmoji(r);
                                            // 对头衔表情进行处理
                                            SpannableString spannableString = ParseEmojiMsgUtil.getExpressionString(PersonActivity.this, unicode);
                                            tv_per_head.setText(spannableString);

                                        } else {
                                            tv_per_head.setText("未设置");
                                            tv_per_head.setVisibility(View.VISIBLE);

                                        }
                                    }
                                    //地址
                                    String address = obj_user.getString("address");
                                    if (!address.equals("null")) {
                                        tv_per_address.setText(address + "  ");
                                    }

                                    //实名认证状态，为3时显示实名图标并判断艺术家认证
                                    realNameState = obj_iden.getString("realNameState");
                                    // Only realNameState "3" shows the real-name icon, and only
                                    // inside that case does artistState "1" reveal the artist
                                    // icon, the share button and the records entry. "1", "2" and
                                    // other values change nothing.
                                    if (realNameState.equals("1")) {

                                    } else if (realNameState.equals("2")) {

                                    } else if (realNameState.equals("3")) {
                                        iv_realname_authentication.setBackgroundResource(R.mipmap.real_person_red_icon);
                                        //艺术家认证
                                        if (artistState.equals("0")) {

                                        } else if (artistState.equals("1")) {
                                            // flag_state records that the artist branch was
                                            // reached. The share button becomes visible only here.
                                            flag_state=true;
                                            iv_bar_share.setVisibility(View.VISIBLE);
                                            iv_art_authentication.setVisibility(View.VISIBLE);
                                            iv_art_authentication.setBackgroundResource(R.mipmap.artist_person_red_icon);
                                            tv_records.setSelected(true);
                                            tv_records.setVisibility(View.VISIBLE);

                                        }
                                    }

                                    //关注
                                    String focusCount = obj_user.getString("focusCount");
                                    // Counts arrive as strings and are shown with a fixed suffix,
                                    // e.g. "12" becomes "12   关注". fansCount is kept because
                                    // addAttention adjusts it locally.
                                    if (!focusCount.equals("null")) {
                                        tv_concern.setText(focusCount + "   关注");
                                    }
                                    //粉丝
                                    fansCount = obj_user.getString("fansCount");
                                    if (!fansCount.equals("null")) {
                                        tv_fans.setText(fansCount + "   粉丝");
                                    }
                                    //缓存数据
                                    mAcache.remove("PersonActivity");
                                    mAcache.put("PersonActivity", response);
                                    //关闭进度对话框
                                    loadbar.dismiss();
                                } else {
                                    loadbar.dismiss();
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            loadbar.dismiss();
                        }
                    }
                });
    }

    /**
     * 获取人物志
     */
    public void getPerson() {
        // Fetches the self-introduction only to keep it in content for the share intents. Nothing
        // on the page is updated, and every state except "success" is ignored.
        OkHttpUtils.post()
                .url(URLTOServer.getPerson)
                .addParams("userId", iUserId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(PersonActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        JSONObject obj = null;
                        Log.d(TAG, "onResponse: 人物志" + response);
                        if (response!=null) {
                            try {
                                obj = new JSONObject(response);
                                String state  =  obj.getString("state");
                                if (state.equals("success")) {
                                    JSONObject obj_user = obj.getJSONObject("data");
                                    content = obj_user.getString("content");//自我介绍数据
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * 获取关注状态
     */
    public void getAttention() {
        // Maps the relation to the follow label: "focus" gives the unfollow text, "friend" gives
        // the mutual text and sets isFriend, "fans" and "noRelation" give the follow text. Other
        // values leave the label as it is. "noLogin" re-logs in and fetches again.
        OkHttpUtils.post().url(URLTOServer.getAttention)
                .addParams("userId", iUserId)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(PersonActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                JSONObject obj = null;
                Log.d(TAG, "onResponse: 获取关注状态" + response);
                if (response!=null) {
                    try {
                        obj = new JSONObject(response);
                        String state = obj.getString("state");
                        if (state.equals("noLogin")) {
                            reLogin_getgz();
                        } else if (state.equals("success")) {
                            JSONObject obj_user = obj.getJSONObject("data");
                            String relation = obj_user.getString("relation");
                            if (relation.equals("focus")) {
                                //已互相关注
                                if (relation.equals("friend")) {
                                    tv_applyConcern.setText("已互相关注");
                                   isFriend=true;
                                } else {
                                    tv_applyConcern.setText("取消关注");
                                }
                            } else if (relation.equals("friend")) {
                                //已互相关注
                                tv_applyConcern.setText("已互相关注");
                                isFriend=true;
                            } else if (relation.equals("fans")) {
                                //没关注且是粉丝
                                tv_applyConcern.setText("关注");
                            } else if (relation.equals("noRelation")) {
                                tv_applyConcern.setText("关注");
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
     * 添加关注
     */
    public void addAttention() {
        // One endpoint toggles the relation, and the reply says which way it went: "sucFoc" means
        // now following, "sucFocCancle" means unfollowed. The fan count is adjusted locally
        // instead of being refetched, e.g. "12" becomes "13".
        OkHttpUtils.post()
                .url(URLTOServer.addAttention)
                .addParams("userId", iUserId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(PersonActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onResponse(String response) {
                        JSONObject obj = null;
                        Log.d(TAG, "onResponse:" + response);
                        if (response!=null) {
                            try {
                                obj = new JSONObject(response);
                                String state = obj.getString("state");
                                if (state.equals("noLogin")) {
                                    reLogin_addgz();
                                } else if (state.equals("sucFoc")) {
                                    // When opened with a "position" extra, the matching row of
                                    // FindAuthorFragment's static adapter is updated too, so that
                                    // list shows the new state on return. selectposition must be
                                    // inside its data list.
                                    if (positions!=null){
                                        FindAuthorFragment.adapter.mDatas.get(selectposition).isSelected = true;
                                        FindAuthorFragment.adapter.mDatas.get(selectposition).isAttened = true;
                                        FindAuthorFragment.adapter.mDatas.get(selectposition).iscancleAttened = false;
                                        FindAuthorFragment.adapter.notifyDataSetChanged();
                                    }

                                    Toast.makeText(PersonActivity.this, "关注成功！", Toast.LENGTH_SHORT).show();
                                    // If fansCount is not numeric, e.g. the text "null" or still
                                    // null before the header loads, parseInt throws
                                    // NumberFormatException. The catch below then skips the count
                                    // and label update, after the toast.
                                    fansCount = String.valueOf(Integer.parseInt(fansCount) + 1);
                                    tv_fans.setText(fansCount + "   粉丝");
                                    // A mutual relation seen earlier by getAttention keeps the
                                    // mutual label after following again.
                                    if (isFriend==true){
                                        tv_applyConcern.setText("已互相关注");
                                    }else {
                                        tv_applyConcern.setText("取消关注");
                                    }

                                } else if (state.equals("sucFocCancle")) {

                                    if (positions!=null){
                                        FindAuthorFragment.adapter.mDatas.get(selectposition).isSelected = false;
                                        FindAuthorFragment.adapter.mDatas.get(selectposition).isAttened = false;
                                        FindAuthorFragment.adapter.mDatas.get(selectposition).iscancleAttened = true;
                                        FindAuthorFragment.adapter.notifyDataSetChanged();

                                    }
                                    Toast.makeText(PersonActivity.this, "取消关注！", Toast.LENGTH_SHORT).show();
                                    // The local count drops by one, e.g. "13" becomes "12", and
                                    // the label returns to the follow text.
                                    fansCount = String.valueOf(Integer.parseInt(fansCount) - 1);
                                    tv_fans.setText(fansCount + "   粉丝");
                                    tv_applyConcern.setText("关注");

                                } else if (state.equals("fail")) {
                                    Toast.makeText(PersonActivity.this, "关注失败！", Toast.LENGTH_SHORT).show();

                                } else if (state.equals("none")) {
                                    Toast.makeText(PersonActivity.this, "用户不存在！", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(PersonActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(PersonActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * 自己的个人主页添加作品集和动态点击事件
     */
    public void showUserHome() {
        // Own page only: the follow button is hidden and both empty-state texts become red,
        // clickable buttons. setPadding takes pixels, while setTextSize(12) is in scaled pixels.
        apply_button.setVisibility(View.GONE);
        tv_none_tag.setBackgroundResource(R.drawable.selector_me_bg_workmenu);
        tv_none_tag.setText("去添加作品集");
        tv_none_tag.setTextSize(12);
        tv_none_tag.setPadding(65, 20, 65, 20);
        tv_none_tag.setTextColor(Color.parseColor("#e60000"));
        tv_none_tag.setSelected(true);
        tv_none_tag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty work-set strip leads to NewWorkSet, and an empty post list leads to
                // PicActivity.
                Intent intent = new Intent(PersonActivity.this, NewWorkSet.class);
                startActivity(intent);
            }
        });

        tv_none_trends.setBackgroundResource(R.drawable.selector_me_bg_workmenu);
        tv_none_trends.setText("去发表动态");
        tv_none_trends.setTextSize(12);
        tv_none_trends.setPadding(65, 20, 65, 20);
        tv_none_trends.setTextColor(Color.parseColor("#e60000"));
        tv_none_trends.setSelected(true);
        tv_none_trends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PersonActivity.this, PicActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 点赞
     *
     * @param position
     */
    public static void onUpDataItemZan(int position) {
        // position is a ListView position that includes the header, so the data index is position
        // - 1. Only a row currently on screen is changed. For example, with rows 4 to 9 visible,
        // position 6 is child 2 and listTrends[5].
        if (shownPage == null) {
            return;
        }
        SimpleLoadMoreListView mListView = shownPage.listview;
        ArrayList<ArtCirclePersonBean.Data.Blogs> listTrends = shownPage.listTrends;
        //1.第一个可见的条目
        int firstVisiblePosition = mListView.getFirstVisiblePosition();
        int lastVisiblePosition = mListView.getLastVisiblePosition();
        if (position - firstVisiblePosition >= 0 && position <= lastVisiblePosition) {
            //position位置的view对象
            View view = mListView.getChildAt(position - firstVisiblePosition);

            if (view != null) {
                // With a header, getAdapter returns the header-wrapping adapter, so the unshifted
                // position is passed. Rebinding the recycled row first makes the holder tag
                // current before the count and icon are overwritten.
                mListView.getAdapter().getView(position, view, mListView);

                PersonAdapter.ViewHolder holder = (PersonAdapter.ViewHolder) view.getTag();
                //更新控件
                int likes = listTrends.get(position - 1).getLikes();
                listTrends.get(position - 1).setLikes(likes+1);
                holder.tv_likes.setText(String.valueOf(likes+1));
                listTrends.get(position - 1).setLike("yes");
                holder.iv_likes.setBackgroundResource(R.mipmap.artcircle_heart_red);

            }
        }
    }

    /**
     * 取消点赞
     *
     * @param position
     */
    public static void onUpDataItemCancelZan(int position) {
        // Mirror of the like updater, with the same position rules: data index position - 1, and
        // only a visible row is changed.
        if (shownPage == null) {
            return;
        }
        SimpleLoadMoreListView mListView = shownPage.listview;
        ArrayList<ArtCirclePersonBean.Data.Blogs> listTrends = shownPage.listTrends;
        //1.第一个可见的条目
        int firstVisiblePosition = mListView.getFirstVisiblePosition();
        int lastVisiblePosition = mListView.getLastVisiblePosition();
        if (position - firstVisiblePosition >= 0 && position <= lastVisiblePosition) {
            //position位置的view对象
            View view = mListView.getChildAt(position - firstVisiblePosition);

            if (view != null) {
                mListView.getAdapter().getView(position, view, mListView);

                PersonAdapter.ViewHolder holder = (PersonAdapter.ViewHolder) view.getTag();
                //更新控件
                int likes = listTrends.get(position - 1).getLikes();
                listTrends.get(position - 1).setLikes(likes-1);
                holder.tv_likes.setText(String.valueOf(likes-1));
                listTrends.get(position - 1).setLike("no");
                holder.iv_likes.setBackgroundResource(R.mipmap.artcircle_detail_heart_grey);

            }
        }
    }

    /**
     * 重新登录
     */
    protected void reLogin() {
        // Re-login for the header request. A "success" state repeats getUserMessage. Other states
        // and network errors end silently, and the loading dialog stays open.
        OkHttpUtils.post()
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
                        JSONObject obj = null;
                        try {
                            obj = new JSONObject(response);
                            String state = obj.getString("state");
                            if (state.equals("success")) {
                                //获取信息
                                getUserMessage();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * 重新登录再获取关注
     */
    protected void reLogin_getgz() {
        // Re-login for the follow state. A "success" state repeats getAttention, and any other
        // outcome ends silently.
        OkHttpUtils.post()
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
                        JSONObject obj = null;
                        try {
                            obj = new JSONObject(response);
                            String state = obj.getString("state");
                            if (state.equals("success")) {
                                //获取信息
                                getAttention();

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 重新登录再添加关注
     */
    protected void reLogin_addgz() {
        // Re-login for the follow toggle. A "success" state sends addAttention again, which
        // toggles the relation from the server's current state.
        OkHttpUtils.post()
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
                        JSONObject obj = null;
                        try {
                            obj = new JSONObject(response);
                            String state = obj.getString("state");
                            if (state.equals("success")) {
                                //获取信息
                                addAttention();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 重新登录再获取动态
     */
    private void reLogin_getTrends() {
        // Re-login for the post list. Unlike the other re-login methods, every failure path ends
        // the refresh spinner and the load-more footer, so the list does not stay in a loading
        // state.
        OkHttpUtils.post()
                .url(URLTOServer.reLoginUrl)
                .addParams("phone", userPhone)
                .addParams("password", password)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        lv_trends.setRefreshing(false);
                        listview.onLoadComplete();
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            String state = obj.getString("state");
                            if (state.equals("success")) {
                                getDataFromServer();
                            } else {
                                lv_trends.setRefreshing(false);
                                listview.onLoadComplete();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            lv_trends.setRefreshing(false);
                            listview.onLoadComplete();
                        }
                    }
                });
    }

    /**
     * 获取画集
     */
    public void getDraw() {
        // Requests the work-set page drawcurrentPage with pageSize 10. After any response, null or
        // not, the pull refresh and footer states are ended. onResume calls this with whatever
        // page is current.
        OkHttpUtils.post().url(URLTOServer.getWorkForId)
                .addParams("userId",iUserId)
                .addParams("page",String.valueOf(drawcurrentPage))
                .addParams("pageSize","10")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Log.d(TAG, "onError: "+e.getMessage());
                Toast.makeText(PersonActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
                if (refresh != null) {
                    refresh.refreshComplete();
                    footer.loadMoreComplete();
                }
            }

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "response: "+response);
                if (response != null) {
                    parseData(response);
                } else {
                    Toast.makeText(PersonActivity.this, "服务器异常!", Toast.LENGTH_SHORT).show();
                }
                if (refresh != null) {
                    refresh.refreshComplete();
                    footer.loadMoreComplete();
                }
            }
        });
    }

    /**
     * 解析数据
     */
    private void parseData(String response) {
        // count 0 shows the empty panel. Otherwise page 1 creates a new adapter, a page past
        // pageCount ends paging, and any other page appends. This local pageCount is separate from
        // the field used by the post list.
        if (response!=null){
            try {
                Gson gson = new Gson();
                personBean = gson.fromJson(response, PersonBean.class);
                String state = personBean.state;
                if ("success".equals(state)) {
                    int count = personBean.data.count;
                    if (count==0){
                        ll_none_draw.setVisibility(View.VISIBLE);
                        ll_show_draw.setVisibility(View.GONE);

                    }else {
                        ll_none_draw.setVisibility(View.GONE);
                        ll_show_draw.setVisibility(View.VISIBLE);
                        // Integer.valueOf turns the page count into an int. A non-numeric value
                        // throws and lands in the catch below, which ends the refresh states.
                        int pageCount = Integer.valueOf(personBean.data.pageCount);
                        if (pageCount == 0) {
                            pageCount = 1;
                        }

                        // For example, pageCount 2 and drawcurrentPage 3: the footer shows an
                        // empty end text, the spinner hides and further loading is disabled.
                        if (drawcurrentPage > pageCount && pageCount != 0) {
                            tv_loadmore.setVisibility(View.VISIBLE);
                            tv_loadmore.setText("");
                            pb.setVisibility(View.GONE);
                            footer.setLoadEnable(false);

                        } else if (drawcurrentPage ==1) {
                            workList = personBean.data.sets;
                            personWorkAdapter = new PersonWorkAdapter(workList, this, iUserId);

                            can_content_view.setAdapter(personWorkAdapter);

                            // On one's own page, a set with works opens WorkActivity and an empty
                            // set opens PublicWorkSet, both with the set id as a String. For
                            // another user's page, OtherWorkActivity gets the raw setId value.
                            personWorkAdapter.setOnItemClickListener(new PersonWorkAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(int position) {
                                    if (iUserId.equals(userId)) {
                                        if ( workList.get(position).worksNum > 0) {
                                            Intent intent = new Intent();
                                            intent.setClass(PersonActivity.this, WorkActivity.class);
                                            intent.putExtra("worksName", workList.get(position).name);
                                            intent.putExtra("worksId", String.valueOf(workList.get(position).setId));
                                            intent.putExtra("type", "person");
                                            intent.putExtra("persontype", "1");
                                            intent.putExtra("typeId", iUserId);
                                            startActivity(intent);
                                        } else {
                                            Intent intent = new Intent();
                                            intent.setClass(PersonActivity.this, PublicWorkSet.class);
                                            intent.putExtra("workname", workList.get(position).name);
                                            intent.putExtra("worksId", String.valueOf(workList.get(position).setId));
                                            intent.putExtra("persontype", "1");
                                            intent.putExtra("typeId", iUserId);
                                            startActivity(intent);
                                        }
                                    } else {
                                        Intent intent = new Intent();
                                        intent.setClass(PersonActivity.this, OtherWorkActivity.class);
                                        intent.putExtra("worksName", workList.get(position).name);
                                        intent.putExtra("worksId", workList.get(position).setId);
                                        startActivity(intent);
                                    }
                                }
                            });
                        }else {
                            ArrayList<PersonBean.Data.Sets> morelist = personBean.data.sets;
                            if (workList != null && morelist != null) {
                                // An empty later page ends paging the same way as going past
                                // pageCount. A non-empty page is appended to the adapter.
                                if (morelist.size()==0){
                                    tv_loadmore.setVisibility(View.VISIBLE);
                                    tv_loadmore.setText("");
                                    pb.setVisibility(View.GONE);
                                    footer.setLoadEnable(false);
                                } else {
                                    personWorkAdapter.addMoreList(morelist);
                                    refresh.loadMoreComplete();
                                }
                            }
                        }
                    }

                } else if ("error".equals(state)) {
                    //关闭刷新
                    if (refresh != null) {
                        refresh.refreshComplete();
                        footer.loadMoreComplete();
                    }
                    Toast.makeText(PersonActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (refresh != null) {
                    refresh.refreshComplete();
                    footer.loadMoreComplete();
                }
            }
        }
    }

    /**
     * 获取动态
     */
    public void getDataFromServer(){

        // Requests post page currentPage with pageSize 10. A network error or a null body replaces
        // the whole content with the exception page, whose reload button click wires.
        OkHttpUtils.post()
                .url(URLTOServer.getArtOne)
                .addParams("userId", iUserId)
                .addParams("page", String.valueOf(currentPage))
                .addParams("pageSize", "10")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.d(TAG, "onError: "+e.getMessage());
                        setContentView(StaticData.exceptionPage);
                        click();
                        //关闭刷新状态
                        lv_trends.setRefreshing(false);
                        listview.onLoadComplete();
                        Toast.makeText(PersonActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "response: "+response);
                        if (response!=null){
                            //解析数据
                            processData(response);
                            //关闭刷新的状态
                            lv_trends.setRefreshing(false);
                            listview.onLoadComplete();

                        }else {
                            setContentView(StaticData.exceptionPage);
                            click();
                            //关闭刷新状态
                            lv_trends.setRefreshing(false);
                            listview.onLoadComplete();
                            Toast.makeText(PersonActivity.this, "服务器返回为空！", Toast.LENGTH_SHORT).show();
                        }

                    }
                });
    }

    /**
     * 解析数据
     *
     * @param response
     */
    private void processData(String response) {
        // Only "success", "error" and "noLogin" states are handled. Any other state ends without
        // touching the list. Any exception switches to the exception page.
        try {
            Log.d(TAG, "processData: "+response);
            Gson gson = new Gson();
            artCircleBean = gson.fromJson(response, ArtCirclePersonBean.class);
            String state = artCircleBean.state;
            if (state.equals("success")){
                //先要清除缓存
                mAcache.remove("personActivity");
                mAcache.put("personActivity",response);
                pageCount = artCircleBean.data.pageCount;
                if (pageCount==0){
                    pageCount=1;
                }
                // A page past the last one, e.g. currentPage 4 with pageCount 3, changes nothing.
                if (currentPage > pageCount&&pageCount!=0){

                }else if (currentPage == 1){
                    // The bean's list becomes listTrends itself, so the adapter, later appends and
                    // the static like updaters all work on this one list.
                    listTrends = (ArrayList<ArtCirclePersonBean.Data.Blogs>) artCircleBean.data.blogs;
                    if (listTrends!=null){
                        tv_none_trends.setVisibility(View.GONE);
                        lv_trends.setVisibility(View.VISIBLE);

                        adapter = new PersonAdapter(listTrends,this);
                        if (adapter!=null){
                            listview.setAdapter(adapter);
                        }
                        // An empty first page still sets the adapter but shows the empty-posts
                        // text as well.
                        if (listTrends.size()==0){
                           tv_none_trends.setVisibility(View.VISIBLE);
                        }
                    }
                    // With a single page, paging stops at once, so load-more never asks for page
                    // 2.
                    if (pageCount == 1) {
                        listview.setHaveMoreData(false);
                        lv_trends.setRefreshing(false);
                        listview.onLoadComplete();
                    }
                }else {
                    ArrayList<ArtCirclePersonBean.Data.Blogs> morelist = (ArrayList<ArtCirclePersonBean.Data.Blogs>) artCircleBean.data.blogs;
                    if (listTrends!=null&&morelist!=null) {

                        if (morelist.size()==0){
                            Toast.makeText(this,"数据已全部加载",Toast.LENGTH_SHORT).show();
                        }else {
                            // Appending to the shared list and notifying is enough, because the
                            // adapter holds this same list.
                            listTrends.addAll(morelist);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }else if (state.equals("error")){
                // A server "error" state swaps in the exception page and shows the server's
                // message text.
                setContentView(StaticData.exceptionPage);
                click();
                String message =  artCircleBean.message;
                lv_trends.setRefreshing(false);
                listview.onLoadComplete();
                Toast.makeText(this,message,Toast.LENGTH_SHORT).show();
            } else if(state.equals("noLogin")){
                 reLogin_getTrends();
            }
        } catch (Exception e) {
            setContentView(StaticData.exceptionPage);
            click();
            lv_trends.setRefreshing(false);
            listview.onLoadComplete();
            e.printStackTrace();
            Toast.makeText(this,"服务不可用！",Toast.LENGTH_SHORT).show();
        }
    }

    //进入加载动画
    public void initProgressDialog() {
        // The dialog is built once and reused. Later calls only show it again. Dismissing it is
        // left to getUserMessage's callbacks.
        if (loadbar == null) {
            loadbar = new Dialog(this, R.style.load_dialog);
            loadbar.setCanceledOnTouchOutside(false);
            View v = getLayoutInflater().inflate(R.layout.anim_load, null);

            loadbar.setContentView(v);
            loadbar.show();//创建后显示对话框
        } else {
            loadbar.show();
        }
    }

    @Override
    protected void onDestroy() {
        // Another instance may have become the shown page in its own onResume, so the field is
        // cleared only if it still points here.
        if (shownPage == this) {
            shownPage = null;
        }
        super.onDestroy();
    }

    /**
     * 生命周期统计时长调用（分别在onStart和onStop）
     */
    @Override
    protected void onStart() {
        // The time between onStart and onStop is the viewing duration reported in onStop.
        super.onStart();
        startTime = System.currentTimeMillis();
    }

    @Override
    protected void onStop() {
        super.onStop();
        endTime = System.currentTimeMillis();
        //上报用户浏览时长，缺少权限时先申请
        if (PermissionsUtil.hasPermission(PersonActivity.this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE})){
            UserBehaviorUtils.sendUserBehavior(PersonActivity.this,className,startTime,endTime,iUserId);
        }else {
            PermissionsUtil.requestPermission(PersonActivity.this, new PermissionListener() {
                @Override
                public void permissionGranted(@NonNull String[] permissions) {
                    UserBehaviorUtils.sendUserBehavior(PersonActivity.this,className,startTime,endTime,iUserId);
                }

                @Override
                public void permissionDenied(@NonNull String[] permissions) {

                }
            }, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE});
        }

    }

    //异常页面的重新加载与返回
    public void click(){
        // These views exist only while StaticData.exceptionPage is the content view, so this must
        // run right after that setContentView.
        RelativeLayout exceptionPage = (RelativeLayout) findViewById(R.id.loading_again);
        exceptionPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reload rebuilds the full layout with initView and refetches with initWeb.
                // isFastClick drops repeated taps.
                if(!NoDoubleClickListener.isFastClick()) {
                    initView();
                    initWeb();
                }
            }
        });
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onLoadMore() {
        // After a 1000 ms delay the next work-set page is requested. parseData decides whether it
        // is appended or ends paging.
        refresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                drawcurrentPage = drawcurrentPage + 1;
                getDraw();
            }
        }, 1000);
    }

    @Override
    public void onRefresh() {
        // 延迟1秒后重新获取画集
        refresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Resets to the first work-set page and restores the footer's spinner and loading,
                // which parseData may have switched off at the end of the last pass.
                drawcurrentPage = 1;
                tv_loadmore.setVisibility(View.GONE);
                pb.setVisibility(View.VISIBLE);
                footer.setLoadEnable(true);
                getDraw();
            }
        }, 1000);
    }
}
