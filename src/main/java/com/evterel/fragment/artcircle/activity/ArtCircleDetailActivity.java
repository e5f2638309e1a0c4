/*
 * Shows one art-circle post, picked by the intent's "blogId", with its author header, pictures,
 * likers' avatars and a paged comment list, and lets the user like, follow, report, delete, share,
 * comment and reply. Two requests start the screen: getDataFromServer feeds FillData, which fills
 * the header and sets data, userId and currentuserid, and getPingLunDataFromServer feeds
 * processPinglunData, which builds or extends the comment adapter. The share buttons, the popup
 * menu and deleting the post all read data and userId, so they rely on a successful detail
 * response having arrived first. The fields pageIndex, pageCount and list hold the paging state,
 * and type and commentId decide whether the send button posts a new comment or a reply. After a
 * comment, like or delete succeeds, static methods on ArtCircleFragment are told the result by
 * artsposition.
 */
package com.evterel.fragment.artcircle.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.example.tyjcustom.wxapi.WXEntryActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evterel.activity.BaseActivity;
import com.evterel.activity.LoginActivity;
import com.evterel.activity.MainActivity;
import com.evterel.face.view.JazzyViewPager;
import com.evterel.face.view.SharePreferenceUtil;
import com.evterel.fragment.artcircle.ArtCircleFragment;
import com.evterel.fragment.artcircle.adapter.ArtdetailPinglunAdapter;
import com.evterel.fragment.artcircle.adapter.MyDetailGridView;
import com.evterel.fragment.artcircle.adapter.TouXiangGridView;
import com.evterel.fragment.artcircle.bean.ArtCircleAttentionBean;
import com.evterel.fragment.artcircle.bean.ArtCircleDelCommentBean;
import com.evterel.fragment.artcircle.bean.ArtCircleDeleteArtsBean;
import com.evterel.fragment.artcircle.bean.ArtCircleDetailBean;
import com.evterel.fragment.artcircle.bean.ArtCircleDetailIconBean;
import com.evterel.fragment.artcircle.bean.ArtCirclePinglunBean;
import com.evterel.fragment.artcircle.bean.ArtCirclePostPinglunBean;
import com.evterel.fragment.artcircle.bean.ArtCircleReportBean;
import com.evterel.fragment.artcircle.bean.ArtCircleZanBean;
import com.evterel.fragment.artcircle.utils.CheckNetConnect;
import com.evterel.utils.CircleImageView;
import com.evterel.fragment.artcircle.utils.EmojiParser;
import com.evterel.fragment.artcircle.utils.NoScrollGridView;
import com.evterel.fragment.artcircle.utils.ParseEmojiMsgUtil;
import com.evterel.fragment.artcircle.utils.RelativeDateFormat;
import com.evterel.fragment.artcircle.utils.SelectFaceHelper;
import com.evterel.fragment.artcircle.utils.SharePopWindow;
import com.evterel.fragment.artcircle.utils.UserBehaviorUtils;
import com.evterel.utils.GetLoginStateUtils;
import com.evterel.utils.NoDoubleClickListener;
import com.evterel.utils.StaticData;
import com.evterel.utils.TyjApplication;
import com.evterel.utils.URLTOServer;
import com.evterel.utils.granter.PermissionListener;
import com.evterel.utils.granter.PermissionsUtil;
import com.evterel.utils.refresh.LoadMoreListView;
import com.evterel.utils.refresh.RefreshAndLoadMoreView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ArtCircleDetailActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ArtCircleDetailActivity";
    private static final String TAG_ONE = "CESHI";
    private WindowManager.LayoutParams mLayoutParams;
    private String userIconId;
    /**
     * Intent extra key for the picture index PhotoviewActivity starts at: 0 for a single picture,
     * or the tapped grid position.
     */
    public static final String PHOTO_POSITION = "photo_position";
    private CircleImageView iv_detail_userIcon;
    private TextView tv_detail_publishTime;
    private TextView tv_detail_username;
    private TextView tv_detail_hobbies;
    private TextView tv_detail_signature;
    private TextView tv_detail_art;
    private TextView tv_detail_content;

    private EditText et_comment;
    private RelativeLayout rl_send;
    private TextView tv_send;
    private PopupWindow popupWindow;
    private Gson gson;
    /**
     * Last parsed detail response; FillData reads its data member, so it must be set before
     * FillData runs.
     */
    private ArtCircleDetailBean artCircleDetailBean;
    /**
     * Payload of the detail response, null until the first successful load; the share handlers and
     * initPopuWindow dereference it.
     */
    private ArtCircleDetailBean.Data data;
    private ArtCircleAttentionBean artAttentionBean;
    private ArtCirclePinglunBean artCirclePinglunBean;
    private ArtCircleDetailIconBean artCircleDetailIconBean;
    private View headView;
    /**
     * Author of the post, taken from data.userId and compared with currentuserid to decide
     * ownership.
     */
    private String userId;
    private LoadMoreListView pinglunListView;
    private ArtdetailPinglunAdapter pinglunAdapter;
    private ImageView iv_detail_more;

    private ImageView iv_post;
    private RelativeLayout rl_post;

    private ImageView iv_zan;
    private RelativeLayout rl_zan;
    private ImageView index_back1;
    private ImageView one_pic;
    /**
     * Comments currently shown. Row i of the ListView maps to list.get(i - 1) because the header
     * takes position 0; page 1 replaces this reference and later pages are appended to it.
     */
    private List<ArtCirclePinglunBean.Data.Comments> list;
    private List<ArtCirclePinglunBean.Data.Comments> moreList;
    /**
     * Page total reported by the server, with 0 raised to 1 so that a post with no comments counts
     * as one page.
     */
    private int pageCount;
    private int count;
    private InputMethodManager imm;
    private RefreshAndLoadMoreView mSwipeRefreshLayout;
    /**
     * One-based page of comments last requested; it is raised before a load-more request and
     * lowered again if that request cannot run or fails.
     */
    private int pageIndex = 1;
    /**
     * Data of the latest comment page; its count is changed locally when a comment is posted or
     * deleted and then passed on to ArtCircleFragment.
     */
    private ArtCirclePinglunBean.Data pinglunData;
    private LinearLayout face_ll;
    private JazzyViewPager faceViewPager;
    private int MsgPagerNum;
    private SharePreferenceUtil mSpUtil;
    private ArrayList<String> mListFaceKeys;
    private boolean isFaceShow = true;
    private int currentPage = 0;
    /**
     * Post id from the intent, 0 if the extra is absent; every request on this screen sends it.
     */
    private int blogId;
    /**
     * Row of this post in the ArtCircleFragment list, passed to that fragment's static update
     * methods so it can refresh just that row.
     */
    private int artsposition;
    private TouXiangGridView touXiangGridView;
    private ImageView iv_detail_pop;
    private ImageView iv_detail_attention;
    private SharedPreferences sharedata;
    /**
     * True while the emoji panel stands in for the keyboard; the rl_post toggle, the send button
     * and the touch listener read or reset it together with the iv_post icon.
     */
    private boolean isVisbilityFace;
    /**
     * Container of the emoji panel, shown or hidden in place of the soft keyboard and given to
     * SelectFaceHelper.
     */
    private View addFaceToolView;
    private RelativeLayout rl_iconnum;

    /**
     * Window attributes captured when the popup menu opens; alpha 0.5 dims the screen behind it,
     * and closing the menu puts alpha back to 1.
     */
    private WindowManager.LayoutParams lp;
    private TextView tv_iconnum;
    private int likes;
    private TyjApplication mApplication;
    private MyDetailGridView gridView;
    /**
     * Picture URLs parsed from the JSON array string in blogPath; the whole list goes to
     * PhotoviewActivity.
     */
    private ArrayList<String> blogPaths;
    private NoScrollGridView myGridView;
    private String blogPath;
    private View v_detail_line;
    private View inflate;
    private TextView pop_cancel;
    private TextView pop_report;
    private TextView pop_delete;
    private View v_1;
    private View v_2;
    /**
     * Id of the signed-in user, read from the "data" preferences by FillData only when the login
     * state is "true"; otherwise it stays null.
     */
    private String currentuserid;
    private String shareContent;
    private ImageView index_detail_share;
    public static final String SHARE_TO_FRIENDS = "shareTOFriends";
    public static final String SHARE_TO_FRIENDS_CIRCLE = "shareTOFriendsCircle";
    private String iconUrl;
    private int pageLayout = R.layout.art_detail_title;
    private GridView lv_touxiang;
    private android.os.Handler handler;
    /**
     * Send mode: 0 posts a comment on the post, 1 replies to the comment in commentId; a comment
     * tap sets 1 and both post methods reset it to 0.
     */
    private int type = 0;
    /**
     * Users who liked the post, null until the avatar request succeeds; the avatar grid's item
     * click indexes into it.
     */
    private ArrayList<ArtCircleDetailIconBean.Data.Liker> liker = null;
    private String className;
    /**
     * Set in onStart; onStop sends it with endTime as the span this screen was visible.
     */
    private long startTime;
    private long endTime;
    /**
     * Screen size in pixels; only width is used, to size a single picture.
     */
    private int height;
    private int width;
    /**
     * Created on the first tap of rl_post and kept for later taps.
     */
    private SelectFaceHelper mFaceHelper;
    /**
     * Edits the comment box from the emoji panel: inserts a picked emoji and deletes one emoji
     * token or one character.
     */
    SelectFaceHelper.OnFaceOprateListener mOnFaceOprateListener = new SelectFaceHelper.OnFaceOprateListener() {

        @Override
        public void onFaceSelected(SpannableString spanEmojiStr) {
            // A picked emoji is inserted at the cursor as a span, not appended at the end.
            if (spanEmojiStr != null) {
                int index = et_comment.getSelectionStart();
                Editable edit = et_comment.getEditableText();
                edit.insert(index, spanEmojiStr);
            }
        }

        @Override
        public void onFaceDeleted() {
            // Backspace from the panel: if the character before the cursor is "]", everything back
            // to the nearest "[" goes in one step, so "hi[smile]" with the cursor at 9 finds "["
            // at 2 and becomes "hi". Otherwise one character is removed, and at position 0 nothing
            // happens.
            int selection = et_comment.getSelectionStart();
            String text = et_comment.getText().toString();
            if (selection > 0) {
                String lastChar = text.substring(selection - 1, selection);
                if ("]".equals(lastChar)) {
                    int start = text.lastIndexOf("[", selection - 1);
                    int end = selection;
                    et_comment.getText().delete(start, end);
                    return;
                }
                et_comment.getText().delete(selection - 1, selection);
            }
        }
    };
    /**
     * Id of the comment last tapped, used both as the reply target and for deleting one's own
     * comment.
     */
    private int commentId;
    private String content;

    @Override
    protected void initVariables() {
        // Class name used as the screen key in the behavior report sent from onStop.
        className = this.getClass().getName();
        WindowManager wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);
        width = wm.getDefaultDisplay().getWidth();
        height = wm.getDefaultDisplay().getHeight();
        // Registers this activity in TyjApplication's list of activities to destroy.
        TyjApplication.addDestoryActivityList(this);
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        Intent intent = getIntent();
        blogId = intent.getIntExtra("blogId", 0);
        artsposition = getIntent().getIntExtra("arts_position", 0);
        String enterType = intent.getStringExtra("enterType");
        // Keeps the keyboard closed on entry; show() later checks the window's softInputMode
        // against this same constant.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.
                SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        initView();
    }

    /**
     * The order matters: initpop inflates the popup view, inithead sets the content view and
     * inflates the header, and initDetail then finds views in that layout and adds the header. The
     * retry on the exception page calls this again to swap the layout back.
     */
    public void initView() {
        initpop();
        inithead();
        initDetail();
        initData();

    }

    @Override
    protected void loadData() {
        // The two requests are independent, and their callbacks may run in either order.
        getDataFromServer();
        getPingLunDataFromServer();

    }

    @Override
    protected void onStart() {
        super.onStart();
        startTime = System.currentTimeMillis();
    }

    /**
     * Copies the emoji keys from the application's face map into a list.
     */
    private void initData() {
        mApplication = TyjApplication.getInstance();
        mSpUtil = new SharePreferenceUtil(this, "message_save");

        Set<String> keySet = TyjApplication.getInstance().getFaceMap().keySet();
        mListFaceKeys = new ArrayList<String>();
        mListFaceKeys.addAll(keySet);
        MsgPagerNum = 0;
    }

    private void inithead() {
        // Must come before initDetail, whose findViewById calls search this layout.
        setContentView(pageLayout);
        // Inflated with no parent, because initDetail adds it to the comment list as a header row.
        headView = LayoutInflater.from(this).inflate(R.layout.art_detail_header, null, false);
        lv_touxiang = (GridView) headView.findViewById(R.id.lv_touxiang);
        tv_iconnum = (TextView) headView.findViewById(R.id.tv_iconnum);
        rl_iconnum = (RelativeLayout) headView.findViewById(R.id.rl_iconnum);
        iv_detail_userIcon = (CircleImageView) headView.findViewById(R.id.iv_detail_userIcon);
        tv_detail_username = (TextView) headView.findViewById(R.id.tv_detail_username);
        tv_detail_hobbies = (TextView) headView.findViewById(R.id.tv_detail_hobbies);
        tv_detail_signature = (TextView) headView.findViewById(R.id.tv_detail_signature);
        iv_detail_attention = (ImageView) headView.findViewById(R.id.iv_detail_attention);
        iv_detail_pop = (ImageView) headView.findViewById(R.id.iv_detail_pop);

        tv_detail_content = (TextView) headView.findViewById(R.id.tv_detail_content);
        tv_detail_art = (TextView) headView.findViewById(R.id.tv_detail_art);
        v_detail_line = headView.findViewById(R.id.v_detail_line);
        myGridView = (NoScrollGridView) headView.findViewById(R.id.myGridView);
        one_pic = (ImageView) headView.findViewById(R.id.one_pic);
        tv_detail_publishTime = (TextView) headView.findViewById(R.id.tv_detail_publishTime);
        iv_detail_more = (ImageView) headView.findViewById(R.id.iv_detail_more);
        // Opens the popup menu; initPopuWindow reads userId and data, so this tap relies on the
        // detail having loaded.
        iv_detail_pop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initPopuWindow(v);

            }

        });


        /**
         * 点击头像跳转
         */
        lv_touxiang.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid positions match liker indices, since TouXiangGridView is built from that
                // same list.
                userIconId = liker.get(position).userId;
                Intent intent = new Intent();
                intent.putExtra("id", userIconId);
                intent.setClass(ArtCircleDetailActivity.this, PersonActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * Inflates the popup content once; every PopupWindow made later in initPopuWindow wraps this
     * same view.
     */
    private void initpop() {
        inflate = LayoutInflater.from(this).inflate(R.layout.art_popupwindow, null);
        pop_cancel = (TextView) inflate.findViewById(R.id.pop_cancel);
        pop_report = (TextView) inflate.findViewById(R.id.pop_report);
        pop_delete = (TextView) inflate.findViewById(R.id.pop_delete);
        v_1 = inflate.findViewById(R.id.v_1);
        v_2 = inflate.findViewById(R.id.v_2);


    }

    private void initDetail() {
        addFaceToolView = findViewById(R.id.add_tool);
        pinglunListView = (LoadMoreListView) findViewById(R.id.pinglunListView);
        // Adding the header shifts every comment down one row, which is why the item click and the
        // delete path subtract 1 from position.
        pinglunListView.addHeaderView(headView);

        et_comment = (EditText) findViewById(R.id.et_pinglun);
        face_ll = (LinearLayout) findViewById(R.id.face_ll);
        faceViewPager = (JazzyViewPager) findViewById(R.id.face_pager);
        iv_post = (ImageView) findViewById(R.id.iv_post);
        rl_post = (RelativeLayout) findViewById(R.id.rl_post);
        rl_post.setOnClickListener(this);
        iv_zan = (ImageView) findViewById(R.id.iv_zan);
        rl_zan = (RelativeLayout) findViewById(R.id.rl_zan);
        index_back1 = (ImageView) findViewById(R.id.index_back1);
        //分享
        index_detail_share = (ImageView) findViewById(R.id.index_detail_share);
        mSwipeRefreshLayout = (RefreshAndLoadMoreView) findViewById(R.id.mSwipeRefreshLayout);
        // Links the refresh layout and the list both ways so that each can end the other's loading
        // state.
        mSwipeRefreshLayout.setLoadMoreListView(pinglunListView);
        pinglunListView.setRefreshAndLoadMoreView(mSwipeRefreshLayout);
        // Opens the share menu; both targets send the post's link, author name, text and first
        // picture to WXEntryActivity.
        index_detail_share.setOnClickListener(new View.OnClickListener() {
            SharePopWindow menuWindow;

            @Override
            public void onClick(View view) {


                // Each tap builds a fresh SharePopWindow, and the menu is dismissed before the
                // picked target is handled.
                menuWindow = new SharePopWindow(ArtCircleDetailActivity.this, new View.OnClickListener() {//分享页面
                    @Override
                    public void onClick(View v) {
                        menuWindow.dismiss();
                        switch (v.getId()) {


                            // This icon sends SHARE_TO_FRIENDS_CIRCLE and iv_friends_icon sends
                            // SHARE_TO_FRIENDS; otherwise the two branches build the same intent.
                            case R.id.iv_friend_icon:
                                if (!CheckNetConnect.isNetworkAvailable(ArtCircleDetailActivity.this)) {
                                    Toast.makeText(ArtCircleDetailActivity.this, "请检查网络！", Toast.LENGTH_SHORT).show();
                                } else {
                                    Intent intent = new Intent();
                                    String contentStr = URLTOServer.WXInfoUrl;
                                    intent.setClass(ArtCircleDetailActivity.this, WXEntryActivity.class);
                                    // The link is WXInfoUrl followed by the post id, for example
                                    // "?blogId=42" for post 42.
                                    intent.putExtra("contentStr", contentStr + "?blogId=" + blogId);//链接URL
                                    intent.putExtra("shareType", "blogShare");
                                    intent.putExtra("shareToWhere", SHARE_TO_FRIENDS_CIRCLE);
                                    intent.putExtra("nickName", data.nickName + "发表了动态");//昵称+发表了动态
                                    // Missing text is sent as an empty string, so WXEntryActivity
                                    // always gets the extra.
                                    if (data.content != null) {
                                        shareContent = data.content;
                                    } else {
                                        shareContent = "";
                                    }
                                    intent.putExtra("content", shareContent);//内容
                                    blogPath = data.blogPath;
                                    // blogPath is a JSON array string; its first URL becomes the
                                    // share icon, and a post without pictures sends an empty icon
                                    // URL.
                                    if (blogPath != null) {
                                        blogPaths = gson.fromJson(blogPath, new TypeToken<ArrayList<String>>() {
                                        }.getType());
                                        iconUrl = blogPaths.get(0);
                                        intent.putExtra("iconUrl", iconUrl);
                                    } else {
                                        intent.putExtra("iconUrl", "");
                                    }
                                    startActivity(intent);
                                }
                                break;
                            case R.id.iv_friends_icon:
                                if (!CheckNetConnect.isNetworkAvailable(ArtCircleDetailActivity.this)) {
                                    Toast.makeText(ArtCircleDetailActivity.this, "请检查网络！", Toast.LENGTH_SHORT).show();
                                } else {
                                    Intent intent = new Intent();
                                    String contentStr = URLTOServer.WXInfoUrl;
                                    intent.setClass(ArtCircleDetailActivity.this, WXEntryActivity.class);
                                    intent.putExtra("contentStr", contentStr + "?blogId=" + blogId);//链接URL
                                    intent.putExtra("shareType", "blogShare");
                                    intent.putExtra("shareToWhere", SHARE_TO_FRIENDS);
                                    intent.putExtra("nickName", data.nickName + "发表了动态");//昵称+发表了动态
                                    if (data.content != null) {
                                        shareContent = data.content;
                                    } else {
                                        shareContent = "";
                                    }
                                    intent.putExtra("content", shareContent);//内容
                                    blogPath = data.blogPath;
                                    if (blogPath != null) {
                                        blogPaths = gson.fromJson(blogPath, new TypeToken<ArrayList<String>>() {
                                        }.getType());
                                        iconUrl = blogPaths.get(0);
                                        intent.putExtra("iconUrl", iconUrl);
                                    } else {
                                        intent.putExtra("iconUrl", "");
                                    }
                                    startActivity(intent);
                                }
                                break;
                        }
                    }
                });

                // Anchored to the bottom centre of the root layout ll_art_detail.
                menuWindow.showAtLocation((View) findViewById(R.id.ll_art_detail),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);


            }
        });


        rl_zan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // zan() checks the login state itself, so this listener just forwards the tap.
                zan();
            }
        });
        iv_detail_more.setOnClickListener(this);
        index_back1.setOnClickListener(this);

        rl_send = (RelativeLayout) findViewById(R.id.rl_send);
        rl_send.setOnClickListener(this);
        tv_send = (TextView) findViewById(R.id.tv_send);
        // Touching the header or the list closes both the emoji panel and the keyboard; the
        // listener returns false so scrolling and item clicks still happen.
        headView.setOnTouchListener(getOnTouchListener());
        pinglunListView.setOnTouchListener(getOnTouchListener());
        //点击输入框，弹出键盘
        et_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the box gives it focus, swaps the emoji panel for the keyboard and
                // resets the toggle icon and flag.
                et_comment.setFocusable(true);
                et_comment.setFocusableInTouchMode(true);
                et_comment.requestFocus();
                et_comment.requestFocusFromTouch();
                addFaceToolView.setVisibility(View.GONE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                imm.showSoftInput(et_comment, InputMethodManager.SHOW_FORCED);
                iv_post.setBackgroundResource(R.mipmap.facial_expressions);
                isVisbilityFace = false;
            }

        });
        //设置进度条的颜色
        mSwipeRefreshLayout.setColorSchemeColors(Color.RED);
        mSwipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        // A pull of 50 is enough to start a refresh.
        mSwipeRefreshLayout.setDistanceToTriggerSync(50);
            /*设置下拉刷新监听*/
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mSwipeRefreshLayout.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // 更新数据
                        pageIndex = 1;
                        if (CheckNetConnect.isNetworkAvailable(ArtCircleDetailActivity.this)) {
                            // Re-enables load-more in case an earlier last page had switched it
                            // off.
                            pinglunListView.setHaveMoreData(true);
                            getPingLunDataFromServer();
                        } else {
                            Toast.makeText(ArtCircleDetailActivity.this, "请检查网络！", Toast.LENGTH_SHORT).show();
                            mSwipeRefreshLayout.setRefreshing(false);
                            pinglunListView.onLoadComplete();
                        }
                    }
                }, 1000);
            }
        });
            /*数据加载监听*/
        pinglunListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Loads the next page only when the last row is fully on screen: the last visible
                // position equals the adapter's last index, header row included, and the bottom of
                // the last child is within the list height.
                if (pinglunAdapter != null && pinglunListView.getAdapter() != null) {
                    if (pinglunListView.getLastVisiblePosition() == pinglunListView
                            .getAdapter().getCount() - 1
                            && pinglunListView.getChildAt(
                            pinglunListView.getChildCount() - 1)
                            .getBottom() <= pinglunListView
                            .getHeight()) {
                        // Loads another page only while pages remain; for example with pageCount 3
                        // and pageIndex 3 load-more is switched off instead.
                        if (pageIndex < pageCount) {
                            mSwipeRefreshLayout.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    // The page number is raised before the request and lowered
                                    // again when offline; getPingLunDataFromServer's error path
                                    // lowers it too.
                                    pageIndex = pageIndex + 1;
                                    if (CheckNetConnect.isNetworkAvailable(ArtCircleDetailActivity.this)) {
                                        pinglunListView.setHaveMoreData(true);
                                        getPingLunDataFromServer();
                                    } else {
                                        pageIndex = pageIndex - 1;
                                        Toast.makeText(ArtCircleDetailActivity.this, "请检查网络！", Toast.LENGTH_SHORT).show();
                                        mSwipeRefreshLayout.setRefreshing(false);
                                        pinglunListView.onLoadComplete();
                                    }
                                }
                            }, 1000);
                        } else {
                            pinglunListView.setHaveMoreData(false);
                            mSwipeRefreshLayout.setRefreshing(false);
                            pinglunListView.onLoadComplete();
                        }
                    }
                }

            }
        });
        //点击评论，删除自己的评论或回复留言
        pinglunListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
                // 头部和底部不对应评论
                if (list == null || position < 1 || position > list.size()) {
                    return;
                }
                String pingLunUserId = list.get(position - 1).userId;
                commentId = list.get(position - 1).commentId;
                final String contentPl = list.get(position - 1).content;


                // A tap on one's own comment asks for confirmation to delete it; any other comment
                // becomes the reply target.
                if (pingLunUserId.equals(currentuserid)) {

                    // Dialog styled with load_dialog, holding art_pinglun_delectpop.
                    final Dialog dialog = new Dialog(ArtCircleDetailActivity.this, R.style.load_dialog);


                    View contentView=LayoutInflater.from(ArtCircleDetailActivity.this).inflate(R.layout.art_pinglun_delectpop, null);
                    dialog.setContentView(contentView);

                    dialog.show();
                    TextView positiveButton = (TextView) contentView.findViewById(R.id.positiveButton);
                    TextView negativeButton = (TextView) contentView.findViewById(R.id.negativeButton);

                    negativeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();


                        }
                    });
                    positiveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // Deletes the comment, passing position on so the row can be removed
                            // from list when the server confirms.
                            delectPinglun(commentId ,contentPl, position);

                        }
                    });


                } else {

                    String replyNickName = list.get(position - 1).nickName;
                    // A missing nickname shows as the text "null" in the reply hint.
                    if (replyNickName==null){
                        replyNickName="null";
                    }

                    // Brings up the keyboard so the reply can be typed at once.
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    SpannableString ss = new SpannableString(replyNickName);
                    SpannableString hf = new SpannableString("回复:");
                    // The nickname is drawn dark grey (51) and the "回复:" prefix lighter grey
                    // (153), and the two are joined into the hint.
                    ForegroundColorSpan nickNameSpan = new ForegroundColorSpan(Color.rgb(51, 51, 51));
                    ForegroundColorSpan hfSpan = new ForegroundColorSpan(Color.rgb(153, 153, 153));
                    hf.setSpan(hfSpan, 0, hf.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss.setSpan(nickNameSpan, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.append(hf);
                    builder.append(ss);
                    et_comment.setHint(builder);
                    // Switches the send button to reply mode for commentId.
                    type = 1;
                }

            }

        });
    }

    /**
     * Sends the comment's id and text to delComment; position only goes to processDelCommentData
     * so the right row can be removed.
     */
    private void delectPinglun(int commentId, String contentPl, final int position) {
        OkHttpUtils.post().url(URLTOServer.delComment)
                .addParams("content", contentPl)
                .addParams("commentId", String.valueOf(commentId))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Log.d(TAG, "onError: " + e.getMessage());
                Toast.makeText(ArtCircleDetailActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: " + response);
                if (response != null) {
                    processDelCommentData(response, position);
                } else {
                    Toast.makeText(ArtCircleDetailActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                }
            }
        });


    }

    /**
     * On "success" it removes row position - 1 from list, lowers the local comment count by one (5
     * becomes 4) and passes the new count to ArtCircleFragment. Other states show a message,
     * "noLogin" calls reLogin, and parse errors are only printed.
     */
    private void processDelCommentData(String response, int position) {
        try {
            Gson gson = new Gson();
            ArtCircleDelCommentBean artCircleDelCommentBean = gson.fromJson(response, ArtCircleDelCommentBean.class);

            String delCommentState = artCircleDelCommentBean.state;
            if (delCommentState.equals("success")) {
                Toast.makeText(ArtCircleDetailActivity.this, "删除成功！", Toast.LENGTH_SHORT).show();
                list.remove(position-1);
                pinglunAdapter.notifyDataSetChanged();
                pinglunData.setCount(pinglunData.getCount()-1);
                ArtCircleFragment.onUpDataItemPinglunDeleted(artsposition,pinglunData.getCount());

            } else if (delCommentState.equals("fail")) {
                Toast.makeText(ArtCircleDetailActivity.this, "删除失败！", Toast.LENGTH_SHORT).show();

            } else if (delCommentState.equals("error")) {
                Toast.makeText(ArtCircleDetailActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();

            } else if (delCommentState.equals("illegal")) {
                Toast.makeText(ArtCircleDetailActivity.this, "参数异常！", Toast.LENGTH_SHORT).show();
            } else if (delCommentState.equals("noLogin")) {
                reLogin();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Clears the box and reply mode before sending, whatever the result. A reply goes to the same
     * postArtPinglun endpoint as a comment, but with commentId in place of blogId.
     */
    private void postPinglunReply(String content) {
        type = 0;
        et_comment.setHint("说点什么吧:");
        et_comment.setText("");
        OkHttpUtils.post().url(URLTOServer.postArtPinglun)
                .addParams("content", content)
                .addParams("commentId", String.valueOf(commentId))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.d(TAG, "onError: " + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: " + response);
                        if (response != null) {
                            processPostData(response);
                        } else {
                            Toast.makeText(ArtCircleDetailActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
                        }
                    }
                });


    }

    /**
     * Posts a top-level comment with blogId to postArtPinglun; the box and send mode are reset
     * before the request.
     */
    private void postPinglun(String content) {
        et_comment.setHint("说点什么吧:");
        et_comment.setText("");
        type = 0;
        OkHttpUtils.post().url(URLTOServer.postArtPinglun)
                .addParams("content", content)
                .addParams("blogId", String.valueOf(blogId))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.d(TAG, "onError: " + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: " + response);
                        if (response != null) {
                            processPostData(response);
                        } else {
                            Toast.makeText(ArtCircleDetailActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
                        }
                    }
                });


    }

    /**
     * After a post succeeds, comments are reloaded from page 1, and the count of the current
     * pinglunData is raised by one at once and sent to ArtCircleFragment; the asynchronous reload
     * later replaces pinglunData with the server's figures.
     */
    private void processPostData(String response) {
        try {
            Gson gson = new Gson();
            ArtCirclePostPinglunBean artCirclePostPinglunBean = gson.fromJson(response, ArtCirclePostPinglunBean.class);
            String state = artCirclePostPinglunBean.state;
            if (state.equals("success")) {
                pageIndex = 1;
                pinglunListView.setHaveMoreData(true);
                getPingLunDataFromServer();
                pinglunData.setCount(pinglunData.getCount() + 1);
                ArtCircleFragment.onUpDataItemPinglunPosted(artsposition, pinglunData.getCount());
            } else if (state.equals("fail")) {
                Toast.makeText(ArtCircleDetailActivity.this, "评论失败！", Toast.LENGTH_SHORT).show();

            } else if (state.equals("error")) {
                Toast.makeText(ArtCircleDetailActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
            } else if (state.equals("illegal")) {
                Toast.makeText(ArtCircleDetailActivity.this, "参数异常", Toast.LENGTH_SHORT).show();
            } else if (state.equals("noLogin")) {
                reLogin();
            } else if (state.equals("none")) {
                Toast.makeText(ArtCircleDetailActivity.this, "记录不存在", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests page pageIndex at 10 comments per page. A network error or a null response swaps
     * the whole layout for StaticData.exceptionPage, and click() wires its retry; a failed page
     * above 1 is rolled back so the next load-more asks for it again.
     */
    private void getPingLunDataFromServer() {
        int pageSize = 10;

        OkHttpUtils.post().url(URLTOServer.getArtPinglun)
                .addParams("blogId", String.valueOf(blogId))
                .addParams("page", String.valueOf(pageIndex))
                .addParams("pageSize", String.valueOf(pageSize))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // Replaces the comment screen with the error page; the retry there
                        // rebuilds every view through initView.
                        setContentView(StaticData.exceptionPage);
                        click();
                        mSwipeRefreshLayout.setRefreshing(false);
                        pinglunListView.onLoadComplete();
                        if (pageIndex > 1) {
                            pageIndex = pageIndex - 1;
                        }
                        Log.d(TAG_ONE, "onError: " + e.getMessage());
                        Toast.makeText(ArtCircleDetailActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG_ONE, "onResponse: " + response);
                        if (response != null) {
                            processPinglunData(response);
                            mSwipeRefreshLayout.setRefreshing(false);
                            pinglunListView.onLoadComplete();
                        } else {
                            setContentView(StaticData.exceptionPage);
                            click();
                            mSwipeRefreshLayout.setRefreshing(false);
                            pinglunListView.onLoadComplete();
                            Toast.makeText(ArtCircleDetailActivity.this, "服务器异常!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }

    /**
     * Parses a comment page. On "success", page 1 replaces list and builds a new adapter, or shows
     * the "暂无更多数据" tip if there are no comments; later pages are appended to list. "error",
     * "illegal" and any parse exception fall back to the error page.
     */
    private void processPinglunData(String response) {
        try {
            gson = new Gson();
            artCirclePinglunBean = gson.fromJson(response, ArtCirclePinglunBean.class);
            String state = artCirclePinglunBean.state;
            if (state.equals("success")) {
                pageCount = artCirclePinglunBean.data.pageCount;
                //页码为0时按1处理
                 if(pageCount==0){
                     pageCount=1;
                 }
                if (pageIndex <= pageCount || pageCount == 0) {
                    pinglunData = artCirclePinglunBean.data;
                    count = pinglunData.count;
                    if (pageIndex == 1) {
                        list = pinglunData.comments;

                        // A single page turns off load-more so the footer does not keep asking for
                        // more.
                        if (pageCount == 1) {
                            pinglunListView.setHaveMoreData(false);
                            mSwipeRefreshLayout.setRefreshing(false);
                            pinglunListView.onLoadComplete();
                        }

                        if (list != null) {
                            if (list.size() > 0) {
                                // A new adapter is built from the whole page data, so a refresh
                                // starts from a fresh adapter.
                                pinglunAdapter = new ArtdetailPinglunAdapter(this, pinglunData);
                                pinglunListView.setAdapter(pinglunAdapter);
                            } else {
                                pinglunListView.setAdapter(null);
                                pinglunListView.getTipContext().setText("暂无更多数据");
                            }
                        }else {
                            pinglunListView.setAdapter(null);
                            pinglunListView.getTipContext().setText("暂无更多数据");
                        }
                    } else {

                        moreList = pinglunData.comments;

                        if (moreList != null) {
                            if (moreList.size() > 0) {
                                // Later pages are added to list and the existing adapter is asked
                                // to redraw; an empty page changes nothing.
                                list.addAll(moreList);

                                pinglunAdapter.notifyDataSetChanged();
                            }
                        }
                    }

                }
            } else if (state.equals("error")) {
                setContentView(StaticData.exceptionPage);
                click();
                mSwipeRefreshLayout.setRefreshing(false);
                pinglunListView.onLoadComplete();
                Toast.makeText(ArtCircleDetailActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();

            } else if (state.equals("illegal")) {
                setContentView(StaticData.exceptionPage);
                click();
                mSwipeRefreshLayout.setRefreshing(false);
                pinglunListView.onLoadComplete();
                Toast.makeText(ArtCircleDetailActivity.this, "参数异常！", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            setContentView(StaticData.exceptionPage);
            click();
            e.printStackTrace();
            mSwipeRefreshLayout.setRefreshing(false);
            pinglunListView.onLoadComplete();

        }
    }

    /**
     * Loads the post itself; a success goes to processData and then FillData. It runs again after
     * a like, an unlike or an unfollow so that counts, relation and listeners match the server.
     */
    private void getDataFromServer() {
        OkHttpUtils.post().url(URLTOServer.ArtsDetail)
                .addParams("blogId", String.valueOf(blogId))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.e(TAG, "onError:" + e.getMessage());
                        Toast.makeText(ArtCircleDetailActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        System.out.println("打印：" + response);
                        Log.d(TAG, "onResponse: " + response);
                        if (response == null) {
                            Toast.makeText(ArtCircleDetailActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
                        } else {
                            processData(response);
                        }
                    }
                });
    }

    /**
     * Only "success" fills the screen; any other known state shows a message, and an exception
     * shows the server error message.
     */
    private void processData(String response) {
        try {
            gson = new Gson();
            artCircleDetailBean = gson.fromJson(response, ArtCircleDetailBean.class);
            String state = artCircleDetailBean.state;
            if (state.equals("success")) {
                FillData();
            } else if (state.equals("fail")) {
                Toast.makeText(ArtCircleDetailActivity.this, "加载失败！", Toast.LENGTH_SHORT).show();
            } else if (state.equals("error")) {
                Toast.makeText(ArtCircleDetailActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
            } else if (state.equals("illegal")) {
                Toast.makeText(ArtCircleDetailActivity.this, "参数异常！", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(ArtCircleDetailActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }

    /**
     * Copies the detail payload into the header views and wires their listeners. It also decides
     * what the follow button does, from the login state and data.relation, and sets currentuserid,
     * which later ownership checks read.
     */
    private void FillData() {
        data = artCircleDetailBean.data;
        userId = data.userId;
        // The portrait is cached in memory and on disk and decoded as RGB_565, which uses 2 bytes
        // per pixel.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ImageLoader.getInstance().displayImage(data.portrait, iv_detail_userIcon, options);
        tv_detail_username.setText(data.nickName);
        //个人签名表情显示
        final String signatureUnicode = EmojiParser.getInstance(ArtCircleDetailActivity.this).parseEmoji(data.signature);
        final SpannableString signatureSpannable = ParseEmojiMsgUtil.getExpressionString(ArtCircleDetailActivity.this, signatureUnicode);
        tv_detail_signature.setText(signatureSpannable);
        //头像点击跳转
        iv_detail_userIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("id", userId);
                intent.setClass(ArtCircleDetailActivity.this, PersonActivity.class);
                ArtCircleDetailActivity.this.startActivity(intent);
            }
        });
        //流派身份
        String identity = data.identity;
        ArrayList<String> identityJson = gson.fromJson(identity, new TypeToken<ArrayList<String>>() {
        }.getType());
        if (identityJson != null) {
            if (identityJson.size() != 0) {
                String sIdentity = identityJson.get(0);
                tv_detail_art.setText(sIdentity);
            }

        }
        //兴趣爱好
        String hobbies = data.hobbies;
        // Only the first hobby is shown; the divider appears only when both identity and hobbies
        // have an entry.
        ArrayList<String> hobbiesJson = gson.fromJson(hobbies, new TypeToken<ArrayList<String>>() {
        }.getType());
        if (hobbiesJson != null) {
            if (hobbiesJson.size() != 0) {
                if (identityJson != null) {
                    if (identityJson.size() != 0) {
                        v_detail_line.setVisibility(View.VISIBLE);
                    }
                }
                String sHobbies = hobbiesJson.get(0);
                tv_detail_hobbies.setText(sHobbies);
            }

        }

        //格式化时间
        String time = RelativeDateFormat.format(new Date(data.publishTime.time));
        tv_detail_publishTime.setText(time);



        if (data.content != null) {
            tv_detail_content.setVisibility(View.VISIBLE);
            /**
             * 正文表情显示
             */
            final String unicode = EmojiParser.getInstance(ArtCircleDetailActivity.this).parseEmoji(data.content);
            final SpannableString spannableString = ParseEmojiMsgUtil.getExpressionString(ArtCircleDetailActivity.this, unicode);
            tv_detail_content.setText(spannableString);
        } else {
            tv_detail_content.setVisibility(View.GONE);
        }


        /**
         * 返回图片路径数组解析
         */
        blogPath = data.blogPath;
        // A post without pictures hides both the single image and the grid.
        if (blogPath != null) {
            blogPaths = gson.fromJson(blogPath, new TypeToken<ArrayList<String>>() {
            }.getType());

            /**
             * 单张图片按尺寸缩放显示，多张图片用网格显示
             */
            if (blogPaths.size() == 1) {
                one_pic.setVisibility(View.VISIBLE);
                myGridView.setVisibility(View.GONE);

                int w = data.samImgSize.get(0).width;
                int h = data.samImgSize.get(0).height;
                // The longer side is capped at two thirds of the screen width, using integer
                // maths. With width 1080 the cap is 720, so a 1600x900 picture shows at 720x405
                // and a 600x1200 one at 360x720. Pictures smaller than the cap use -2,
                // WRAP_CONTENT, on both sides.
                int size = width * 480 / 720;
                if (w >= h) {
                    if (w >= size) {
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) one_pic.getLayoutParams();
                        lp.width = size;
                        lp.height = size * h / w;
                        one_pic.setLayoutParams(lp);
                    } else {
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) one_pic.getLayoutParams();
                        lp.width = -2;
                        lp.height = -2;
                        one_pic.setLayoutParams(lp);
                    }
                } else {
                    if (h >= size) {
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) one_pic.getLayoutParams();
                        lp.width = size * w / h;
                        lp.height = size;
                        one_pic.setLayoutParams(lp);
                    } else {
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) one_pic.getLayoutParams();
                        lp.width = -2;
                        lp.height = -2;
                        one_pic.setLayoutParams(lp);
                    }

                }


                // Loaded with the same cache options as the portrait; tapping the picture opens
                // the viewer at index 0 with the full list.
                ImageLoader.getInstance().displayImage(blogPaths.get(0), one_pic, options);
                one_pic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(ArtCircleDetailActivity.this, PhotoviewActivity.class);
                        intent.putExtra(PHOTO_POSITION, 0);
                        intent.putStringArrayListExtra("url", blogPaths);
                        startActivity(intent);
                    }
                });

            } else {
                one_pic.setVisibility(View.GONE);
                myGridView.setVisibility(View.VISIBLE);
                // The grid adapter gets the full URL list, with 8-pixel gaps, and a tap opens the
                // viewer at the tapped position.
                gridView = new MyDetailGridView(this, blogPaths);
                myGridView.setVerticalSpacing(8);
                myGridView.setHorizontalSpacing(8);
                myGridView.setAdapter(gridView);
                myGridView.setVisibility(View.VISIBLE);
                myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent();
                        intent.setClass(ArtCircleDetailActivity.this, PhotoviewActivity.class);
                        intent.putExtra(PHOTO_POSITION, position);
                        intent.putStringArrayListExtra("url", blogPaths);
                        startActivity(intent);
                    }
                });

            }

        } else {
            one_pic.setVisibility(View.GONE);
            myGridView.setVisibility(View.GONE);
        }


        // With any likes the avatar row is shown; the number appears only above 6, and the likers
        // are then fetched.
        likes = data.likes;
        if (likes != 0) {

            rl_iconnum.setVisibility(View.VISIBLE);
            if (likes > 6) {
                tv_iconnum.setVisibility(View.VISIBLE);
                tv_iconnum.setText(String.valueOf(likes));
            }
            getIconDataFromServer();

            rl_iconnum.setOnClickListener(this);
        }

        // The heart starts red for "yes" and grey for "no"; any other value keeps the layout's
        // default.
        String like = data.like;
        if (like.equals("yes")) {
            iv_zan.setBackgroundResource(R.mipmap.artcircle_detail_heart_red);
        } else if (like.equals("no")) {
            iv_zan.setBackgroundResource(R.mipmap.artcircle_detail_heart_grey);
        }
        // When signed in, the follow button is hidden for one's own post and for "friend" or
        // "focus", and follows the author for "noRelation" or "fans". When signed out, it sends
        // the user to LoginActivity.
        if (GetLoginStateUtils.getLoginState(this).equals("true")) {
            sharedata = getSharedPreferences("data", MODE_PRIVATE);
            currentuserid = sharedata.getString("userId", null);

            if (userId.equals(currentuserid)) {
                iv_detail_attention.setVisibility(View.INVISIBLE);
            } else {
                iv_detail_attention.setVisibility(View.VISIBLE);
                if (data.relation.equals("friend")) {
                    iv_detail_attention.setVisibility(View.INVISIBLE);
                } else if (data.relation.equals("focus")) {
                    iv_detail_attention.setVisibility(View.INVISIBLE);
                } else if (data.relation.equals("noRelation") || data.relation.equals("fans")) {
                    iv_detail_attention.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getAttentionDataFromServer();

                        }
                    });
                }

            }

        } else {
            iv_detail_attention.setVisibility(View.VISIBLE);
            iv_detail_attention.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ArtCircleDetailActivity.this, LoginActivity.class);
                    intent.putExtra("login", "art");
                    startActivity(intent);
                    Toast.makeText(ArtCircleDetailActivity.this, "请先登录！", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Posts the author's userId to artAttention. The same call serves both following and the
     * popup's cancel entry, and the reply says which happened: "sucFoc" or "sucFocCancle".
     */
    private void getAttentionDataFromServer() {
        OkHttpUtils.post().url(URLTOServer.artAttention)
                .addParams("userId", userId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.d(TAG, "onError: " + e.getMessage());
                        Toast.makeText(ArtCircleDetailActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: " + response);
                        if (response != null) {
                            processAttentionData(response);
                        } else {
                            Toast.makeText(ArtCircleDetailActivity.this, "服务器异常!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }

    /**
     * "sucFoc" hides the follow button and shows the popup's cancel entry and its divider.
     * "sucFocCancle" does the reverse and reloads the detail so that relation and the follow
     * listener are set again.
     */
    private void processAttentionData(String response) {
        try {
            Gson gson = new Gson();
            artAttentionBean = gson.fromJson(response, ArtCircleAttentionBean.class);

            String state = artAttentionBean.state;
            if (state.equals("sucFoc")) {
                iv_detail_attention.setVisibility(View.INVISIBLE);
                Toast.makeText(ArtCircleDetailActivity.this, "关注成功！", Toast.LENGTH_SHORT).show();
                pop_cancel.setVisibility(View.VISIBLE);
                v_1.setVisibility(View.VISIBLE);

            } else if (state.equals("sucFocCancle")) {
                iv_detail_attention.setVisibility(View.VISIBLE);
                getDataFromServer();
                Toast.makeText(ArtCircleDetailActivity.this, "取消关注成功！", Toast.LENGTH_SHORT).show();
                pop_cancel.setVisibility(View.GONE);
                v_1.setVisibility(View.GONE);

            } else if (state.equals("fail")) {
                Toast.makeText(ArtCircleDetailActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();


            } else if (state.equals("error")) {

                Toast.makeText(ArtCircleDetailActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();

            } else if (state.equals("illegal")) {

            } else if (state.equals("noLogin")) {
                reLogin();
            } else if (state.equals("none")) {

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Asks for the first 10 users who liked the post.
     */
    private void getIconDataFromServer() {
        OkHttpUtils.post().url(URLTOServer.artDetailTouXiang)
                .addParams("pageSize", String.valueOf(10))
                .addParams("blogId", String.valueOf(blogId))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.d(TAG, "onError: " + e.getMessage());
                        Toast.makeText(ArtCircleDetailActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: " + response);
                        if (response == null) {
                            Toast.makeText(ArtCircleDetailActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                        } else {
                            processIconData(response);
                        }


                    }
                });
    }

    /**
     * On "success" the liker list is kept in the field, for avatar taps, and given to a new
     * TouXiangGridView; other states only show a message.
     */
    private void processIconData(String response) {
        try {
            if (response != null) {
                Gson gson = new Gson();
                artCircleDetailIconBean = gson.fromJson(response, ArtCircleDetailIconBean.class);
                String state = artCircleDetailIconBean.state;
                if (state.equals("success")) {
                    liker = (ArrayList<ArtCircleDetailIconBean.Data.Liker>) artCircleDetailIconBean.data.liker;
                    touXiangGridView = new TouXiangGridView(this, blogId, liker);
                    lv_touxiang.setAdapter(touXiangGridView);


                } else if (state.equals("error")) {
                    Toast.makeText(ArtCircleDetailActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                } else if (state.equals("illegal")) {
                    Toast.makeText(ArtCircleDetailActivity.this, "参数异常！", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(ArtCircleDetailActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the saved phone and password from the "data" preferences and posts them to reLoginUrl,
     * then parses the reply's state.
     */
    protected void reLogin() {
        sharedata = getSharedPreferences("data", MODE_PRIVATE);
        String userPhone = sharedata.getString("userPhone", null);
        String password = sharedata.getString("password", null);
        OkHttpUtils.post().url(URLTOServer.reLoginUrl)
                .addParams("phone", String.valueOf(userPhone))
                .addParams("password", String.valueOf(password))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Log.e(TAG, "onError: " + e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String string = jsonObject.getString("state");
                    if (string.equals("success")) {
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same re-login request as reLogin, but a "success" reply calls zan() again to repeat the like
     * toggle that came back "noLogin".
     */
    protected void reLoginZan() {
        sharedata = getSharedPreferences("data", MODE_PRIVATE);
        String userPhone = sharedata.getString("userPhone", null);
        String password = sharedata.getString("password", null);
        OkHttpUtils.post().url(URLTOServer.reLoginUrl)
                .addParams("phone", String.valueOf(userPhone))
                .addParams("password", String.valueOf(password))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Log.e(TAG, "onError: " + e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String string = jsonObject.getString("state");
                    if (string.equals("success")) {
                        zan();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shared click handler for the views and popup entries registered with this.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the full list of users who liked the post.
            case R.id.iv_detail_more:
                Intent intent = new Intent();
                intent.setClass(this, ArtUserZanActivity.class);
                intent.putExtra("blogId", blogId);

                startActivity(intent);
                break;
            case R.id.index_back1:
                finish();
                break;
            // Needs a login to report. The popup is closed and the dim removed by hand here, using
            // the lp captured when the popup opened.
            case R.id.pop_report:
                if (GetLoginStateUtils.getLoginState(this).equals("true")) {
                    reportArts();

                } else {
                    Intent loginIntent = new Intent(this, LoginActivity.class);
                    loginIntent.putExtra("login", "art");
                    startActivity(loginIntent);
                    Toast.makeText(this, "请先登录！", Toast.LENGTH_SHORT).show();
                }
                popupWindow.dismiss();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);

                break;
            case R.id.pop_delete:

                // delectArts itself checks login and ownership before sending.
                popupWindow.dismiss();
                delectArts();


                break;

            // The comment is turned back into message text with convertToMsg, and an empty result
            // stops the send. Before sending, the emoji panel is collapsed and the keyboard
            // hidden, and type then picks a new comment or a reply.
            case R.id.rl_send:
                if (GetLoginStateUtils.getLoginState(this).equals("true")) {
                    String s = String.valueOf(et_comment.getText());
                    content = ParseEmojiMsgUtil.convertToMsg(et_comment.getText(), this);
                    if (content.equals("")) {
                        Toast.makeText(this, "评论不能为空！", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if (isVisbilityFace) {
                        addFaceToolView.setVisibility(View.GONE);
                        iv_post.setBackgroundResource(R.mipmap.facial_expressions);
                        isVisbilityFace = false;
                    }
                    //隐藏键盘
                    imm.hideSoftInputFromWindow(et_comment.getWindowToken(), 0);
                    if (type == 0) {
                        postPinglun(content);
                    } else if (type == 1) {
                        postPinglunReply(content);
                    }

                } else {
                    Intent loginIntent = new Intent(this, LoginActivity.class);
                    loginIntent.putExtra("login", "art");
                    startActivity(loginIntent);
                    Toast.makeText(this, "请先登录！", Toast.LENGTH_SHORT).show();

                }
                break;
            // Toggles between the keyboard and the emoji panel. An open panel gives way to the
            // keyboard. Otherwise, if isOpen() finds and closes the keyboard, the panel appears
            // after the delay in show(); if no keyboard was open, it appears at once.
            case R.id.rl_post:

                if (mFaceHelper == null) {
                    mFaceHelper = new SelectFaceHelper(this, addFaceToolView);
                    mFaceHelper.setFaceOpreateListener(mOnFaceOprateListener);
                }

                if (isVisbilityFace) {
                    addFaceToolView.setVisibility(View.GONE);
                    imm.showSoftInput(et_comment, InputMethodManager.SHOW_FORCED);
                    iv_post.setBackgroundResource(R.mipmap.facial_expressions);
                    isVisbilityFace = false;
                } else {
                    if (isOpen()) {
                        imm.hideSoftInputFromWindow(et_comment.getWindowToken(), 0);

                        show();
                    } else {
                        addFaceToolView.setVisibility(View.VISIBLE);
                        iv_post.setBackgroundResource(R.mipmap.artcircle_detail_keyboard);
                        isVisbilityFace = true;
                    }

                }
                break;
        }
    }

    //软键盘打开时将其关闭并返回true
    public boolean isOpen() {
        // True only when hideSoftInputFromWindow reports it hid a keyboard, so calling this also
        // closes any open keyboard.
        boolean flag = false;
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        //得到InputMethodManager的实例
        if (imm.isActive()) {
//如果开启
            if (imm.hideSoftInputFromWindow(et_comment.getWindowToken(), 0)) {
//强制关闭键盘
                flag = true;
            }


        }
        return flag;
    }

    /**
     * Toggles the like on the server: the reply is "sucLike" or "sucLikeCancle". When signed out,
     * it opens LoginActivity instead.
     */
    private void zan() {
        if (GetLoginStateUtils.getLoginState(this).equals("true")) {

            OkHttpUtils.post().url(URLTOServer.userlike)
                    .addParams("blogId", String.valueOf(blogId))
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            Log.d(TAG, "onError: e" + e.getMessage());

                        }

                        @Override
                        public void onResponse(String response) {
                            Log.d(TAG, "onResponse: " + response);
                            if (response != null) {
                                processZanData(response);
                            } else {
                                Toast.makeText(ArtCircleDetailActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
        } else {
            Intent loginIntent = new Intent(this, LoginActivity.class);
            loginIntent.putExtra("login", "art");
            startActivity(loginIntent);
            Toast.makeText(this, "请先登录！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reports the post with reportType fixed at 1.
     */
    private void reportArts() {
        OkHttpUtils.post().url(URLTOServer.reportArts)
                .addParams("blogId", String.valueOf(blogId))
                .addParams("reportType", String.valueOf(1))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.d(TAG, "onError: " + e.getMessage());

                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: " + response);
                        if (response != null) {
                            processReportData(response);
                        } else {
                            Toast.makeText(ArtCircleDetailActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                        }

                    }
                });

    }

    /**
     * Turns the report result into a message; "noLogin" starts reLogin instead.
     */
    private void processReportData(String response) {
        try {
            Gson gson = new Gson();
            ArtCircleReportBean artCircleReportBean = gson.fromJson(response, ArtCircleReportBean.class);
            String reportState = artCircleReportBean.state;
            if (reportState.equals("success")) {
                Toast.makeText(this, "举报成功！", Toast.LENGTH_SHORT).show();


            } else if (reportState.equals("fail")) {
                Toast.makeText(this, "举报失败！", Toast.LENGTH_SHORT).show();

            } else if (reportState.equals("noLogin")) {
                reLogin();
            } else if (reportState.equals("error")) {
                Toast.makeText(this, "服务器异常！", Toast.LENGTH_SHORT).show();
            } else if (reportState.equals("illegal")) {
                Toast.makeText(this, "参数非法", Toast.LENGTH_SHORT).show();
            } else if (reportState.equals("none")) {
                Toast.makeText(this, "艺文不存在", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the delete only when the signed-in user wrote the post; for anyone else the tap does
     * nothing. When signed out, it opens LoginActivity.
     */
    private void delectArts() {
        if (GetLoginStateUtils.getLoginState(this).equals("true")) {
            if (currentuserid.equals(userId)) {
                OkHttpUtils.post().url(URLTOServer.delectarts)
                        .addParams("blogId", String.valueOf(blogId))
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e) {
                                Log.d(TAG, "onError: " + e.getMessage());

                            }

                            @Override
                            public void onResponse(String response) {
                                Log.d(TAG, "onResponse: " + response);
                                if (response != null) {
                                    processDeleteData(response);
                                } else {
                                    Toast.makeText(ArtCircleDetailActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

            }

        } else {
            Intent loginIntent = new Intent(this, LoginActivity.class);
            loginIntent.putExtra("login", "art");
            startActivity(loginIntent);
            Toast.makeText(this, "请先登录！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * On "success" it opens MainActivity with tab 3 and closes this screen; other states show a
     * message or call reLogin.
     */
    private void processDeleteData(String response) {
        try {
            Gson gson = new Gson();
            ArtCircleDeleteArtsBean artCircleDeleteArtsBean = gson.fromJson(response, ArtCircleDeleteArtsBean.class);

            String state = artCircleDeleteArtsBean.state;
            if (state.equals("success")) {
                Intent intent = new Intent();
                intent.setClass(ArtCircleDetailActivity.this, MainActivity.class);
                intent.putExtra("tab", 3);
                startActivity(intent);
                finish();

            } else if (state.equals("fail")) {
                Toast.makeText(ArtCircleDetailActivity.this, "删除失败！", Toast.LENGTH_SHORT).show();
            } else if (state.equals("noLogin")) {
                reLogin();
            } else if (state.equals("error")) {
                Toast.makeText(ArtCircleDetailActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
            } else if (state.equals("illegal")) {
                Toast.makeText(ArtCircleDetailActivity.this, "参数非法", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * "sucLike" turns the heart red, reloads the detail to refresh likes and avatars, and tells
     * ArtCircleFragment. "sucLikeCancle" hides the avatar row if likes was 1 before the reload,
     * and otherwise greys the heart. "noLogin" goes through reLoginZan, which retries the toggle.
     */
    private void processZanData(String response) {
        try {
            Gson gson = new Gson();
            ArtCircleZanBean artCircleZanBean = gson.fromJson(response, ArtCircleZanBean.class);

            String zanState = artCircleZanBean.state;
            if (zanState.equals("success")) {

            } else if (zanState.equals("fail")) {

            } else if (zanState.equals("error")) {

            } else if (zanState.equals("illegal")) {

            } else if (zanState.equals("noLogin")) {
                reLoginZan();
            } else if (zanState.equals("sucLike")) {
                iv_zan.setBackgroundResource(R.mipmap.artcircle_detail_heart_red);

                getDataFromServer();
                ArtCircleFragment.onUpDataItemZanFromDetail(artsposition);


            } else if (zanState.equals("sucLikeCancle")) {
                if (likes == 1) {
                    rl_iconnum.setVisibility(View.GONE);
                } else {
                    iv_zan.setBackgroundResource(R.mipmap.artcircle_detail_heart_grey);
                }
                getDataFromServer();
                ArtCircleFragment.onUpDataItemCancelZanFromDetail(artsposition);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets which menu entries show from the login state and data.relation: delete for the author,
     * report for anyone else, and cancel-follow for "friend" or "focus". A new PopupWindow wraps
     * the shared inflated view on each call, and the window is dimmed to 0.5 until a dismiss puts
     * it back to 1.
     */
    private void initPopuWindow(View v) {
        if (GetLoginStateUtils.getLoginState(this).equals("true")) {
            if (userId.equals(currentuserid)) {
                pop_delete.setVisibility(View.VISIBLE);
            } else {
                if (data.relation.equals("friend")) {
                    pop_report.setVisibility(View.VISIBLE);
                    v_1.setVisibility(View.VISIBLE);
                    pop_cancel.setVisibility(View.VISIBLE);
                } else if (data.relation.equals("focus")) {
                    pop_report.setVisibility(View.VISIBLE);
                    v_1.setVisibility(View.VISIBLE);
                    pop_cancel.setVisibility(View.VISIBLE);
                } else if (data.relation.equals("noRelation") || data.relation.equals("fans")) {
                    pop_report.setVisibility(View.VISIBLE);
                }
            }

        } else {
            pop_report.setVisibility(View.VISIBLE);
        }
        pop_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the same follow toggle as the follow button, then closes the menu and
                // removes the dim.
                getAttentionDataFromServer();
                popupWindow.dismiss();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        pop_report.setOnClickListener(this);
        pop_delete.setOnClickListener(this);


        popupWindow = new PopupWindow(inflate, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        ColorDrawable cd = new ColorDrawable(0x000000);
        // The popup gets a transparent background, and together with setOutsideTouchable a touch
        // outside closes it.
        popupWindow.setBackgroundDrawable(cd);
        lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // Centred over the parent of the tapped icon.
        popupWindow.showAtLocation((View) v.getParent(), Gravity.CENTER, 0, 0);
        popupWindow.update();
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);

            }
        });
    }

    /**
     * Reports how long the screen was visible, from startTime to endTime, with the post id.
     * Without the storage and phone-state permissions it asks for them and reports only if they
     * are granted; if they are denied, nothing is sent.
     */
    @Override
    protected void onStop() {
        super.onStop();
        endTime = System.currentTimeMillis();
        if (PermissionsUtil.hasPermission(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE})) {
            UserBehaviorUtils.sendUserBehavior(this, className, startTime, endTime, String.valueOf(blogId));
        } else {
            PermissionsUtil.requestPermission(this, new PermissionListener() {
                @Override
                public void permissionGranted(@NonNull String[] permission) {

                    UserBehaviorUtils.sendUserBehavior(ArtCircleDetailActivity.this, className, startTime, endTime, String.valueOf(blogId));
                }

                @Override
                public void permissionDenied(@NonNull String[] permission) {

                }
            }, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE});
        }

    }

    /**
     * One listener is shared by the header and the list; it closes both input surfaces and resets
     * the toggle icon.
     */
    private View.OnTouchListener getOnTouchListener() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                addFaceToolView.setVisibility(View.GONE);
                isVisbilityFace = false;
                iv_post.setBackgroundResource(R.mipmap.facial_expressions);
                imm.hideSoftInputFromWindow(et_comment.getWindowToken(), 0);
                return false;
            }
        };
    }

    /**
     * Wires the error page: its retry rebuilds the layout and reloads both requests, with
     * isFastClick skipping quick repeat taps, and its back arrow closes the screen.
     */
    public void click() {
        RelativeLayout exceptionPage = (RelativeLayout) findViewById(R.id.loading_again);
        exceptionPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NoDoubleClickListener.isFastClick()) {
                    initView();
                    loadData();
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

    /**
     * Shows the emoji panel 300 ms later, which gives the closing keyboard time to go away. The
     * panel only appears if softInputMode still equals SOFT_INPUT_STATE_HIDDEN, the value set in
     * initVariables.
     */
    public void show() {
        handler = new android.os.Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
                    addFaceToolView.setVisibility(View.VISIBLE);
                    iv_post.setBackgroundResource(R.mipmap.artcircle_detail_keyboard);
                    isVisbilityFace = true;
                }
            }
        }, 300);

    }
}
