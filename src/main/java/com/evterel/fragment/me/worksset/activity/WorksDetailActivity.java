/*
 * Shows one works set, identified by the "worksId" intent extra: a header with an image pager,
 * details, liker avatars and author card, above a comment list that pages on pull-to-refresh and
 * load-more. initViews binds the views through initView and then starts initData, which sends the
 * comment, works-info and liker requests side by side, plus the user-profile request when logged
 * in. Every server action posts with OkHttpUtils and branches on the JSON "state" field; a
 * "noLogin" state calls a matching reLogin* method, which re-posts the stored phone and password
 * and repeats the action on "success". Callbacks share state through fields: workUserId (set by
 * getWorksInfo) decides owner-only menu items, listPinglun backs the comment adapter, and the
 * static share fields feed the static showShare.
 */
package com.evterel.fragment.me.worksset.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.canyinghao.canrecyclerview.CanRecyclerViewHeaderFooter;
import com.example.tyjcustom.R;
import com.google.gson.Gson;
import com.evterel.activity.BaseActivity;
import com.evterel.activity.LoginActivity;
import com.evterel.activity.MainActivity;
import com.evterel.face.view.JazzyViewPager;
import com.evterel.fragment.artcircle.activity.PersonActivity;
import com.evterel.fragment.artcircle.activity.PhotoviewActivity;
import com.evterel.fragment.artcircle.utils.CheckNetConnect;
import com.evterel.fragment.artcircle.utils.HackyViewPager;
import com.evterel.fragment.artcircle.utils.ParseEmojiMsgUtil;
import com.evterel.fragment.artcircle.utils.SelectFaceHelper;
import com.evterel.fragment.find.utils.MyGridView;
import com.evterel.fragment.me.myalbums.utils.MyWorkTimeUtils;
import com.evterel.fragment.me.myalbums.utils.TyjActivityManager;
import com.evterel.fragment.me.worksset.adapter.LikesUserPortailAdapter;
import com.evterel.fragment.me.worksset.adapter.WorksPingLunAdapter;
import com.evterel.fragment.me.worksset.bean.WorkLikedUsersBean;
import com.evterel.fragment.me.worksset.bean.WorksPingLunBean;
import com.evterel.fragment.me.worksset.jsonparse.JsonParseWorks;
import com.evterel.fragment.me.worksset.utils.ActionItem;
import com.evterel.fragment.me.worksset.utils.TitlePopup;
import com.evterel.fragment.shoppingmall.adapter.UpWallListAdapter;
import com.evterel.fragment.shoppingmall.entity.HoritainalListItem;
import com.evterel.fragment.shoppingmall.homepage.decoration.SpaceItemDecoration;
import com.evterel.fragment.shoppingmall.utils.HorizontalListView1;
import com.evterel.utils.CircleImageView;
import com.evterel.utils.GetLoginStateUtils;
import com.evterel.utils.URLTOServer;
import com.evterel.utils.canrefresh.CanRefreshLayout;
import com.evterel.utils.canrefresh.google.GoogleCircleHookRefreshView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Date;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作品集详情
 */
public class WorksDetailActivity extends BaseActivity implements CanRefreshLayout.OnRefreshListener, CanRecyclerViewHeaderFooter.OnLoadMoreListener {
    //    title
    private TextView title_name;
    /**
     * 判断作品是否被当前用户收藏过
     */
    private boolean isCollect;

    /**
     * 菜单项：分享
     */
    private int SHARE_POSITION = 0;
    /**
     * 菜单项：收藏（自己的作品为编辑）
     */
    private int COLLECTION_POSITION = 1;
    /**
     * 菜单项：删除（只可删除自己的作品）
     */
    private int DEL_POSITION = 2;
    /**
     * Top-right menu. Its item index is compared with SHARE_POSITION, COLLECTION_POSITION and
     * DEL_POSITION, so items must always be added in the order share, then edit or collect, then
     * delete. getWorksInfo and collWork rebuild the menu this way.
     */
    private TitlePopup titlePopup;
    /**
     * 进度对话框
     */
    public Dialog loadbar;
    /**
     * Shown when the server answers "error" or the body is null. serverOver below is shown from
     * onError, when the request itself fails.
     */
    private String serverError = "服务器异常";
    private String serverOver = "网络异常";

    //        footer
    /**
     * 评论总页数
     */
    private int pageCount;
    /**
     * 当前页
     */
    private int currentPage = 1;
    /**
     * 数据集合
     */
    private ArrayList<WorksPingLunBean> listPinglun = new ArrayList<WorksPingLunBean>();
    //    top
    /**
     * 当前的url位置
     */
    private int mCurrentUrl = 0;
    /**
     * The image pager in the header. It is filled with mImgUrls through SamplePagerAdapter, and
     * current/count show the 1-based page and the total.
     */
    private HackyViewPager mViewPager;
    /**
     * Pager image list. The first entry is the works main image and the rest are the "detailImg"
     * entries in server order. getWorksInfo replaces the whole list on each success, and the same
     * list is passed to PhotoviewActivity.
     */
    private ArrayList<String> mImgUrls;
    /**
     * current holds the selected page as a 1-based number. count holds the number of images, set
     * once the list is built.
     */
    private TextView current, count;
    //    内容
    /**
     * 标题
     */
    private TextView coll_name;
    /**
     * 认证
     */
    private ImageView icon_validate;
    /**
     * 浏览
     */
    private TextView look_number;
    /**
     * 作者
     */
    private TextView author;
    /**
     * 分类
     */
    private TextView fenlei;
    /**
     * 点赞
     */
    private ImageView iv_detail_star;
    //	点赞人头像
    private GridView lv_touxiang;
    /**
     * 点赞人数
     */
    private TextView tv_iconnum;
    /**
     * 点赞列表
     */
    private ImageView iv_detail_more;
    /**
     * 介绍
     */
    private TextView des;
    //    设计师信息
    private CircleImageView dianou_logo;
    /**
     * Author card: the author nickname goes here, and coll_nun/store_fensi show the author's works
     * count and fans count as text with units.
     */
    private TextView store_name;
    private TextView coll_nun;
    private TextView store_fensi;
    /**
     * Follow button. getWorksInfo hides it when the user already follows the author or owns the
     * work, and a "sucFoc" answer from focusUser hides it too.
     */
    private TextView focus;
    //    评论
    private LinearLayout send_tool_layout;
    /**
     * Container of the emoji picker. isVisbilityFace tracks its visibility, and getOnTouchListener
     * hides it on any touch outside.
     */
    private View addFaceToolView;
    /**
     * Comment input inside the header view. It posts top-level comments through btn_pinlun.
     * et_comment below is the bottom-bar input used for replies.
     */
    private EditText pinlun;
    private EditText et_comment;
    private Button btn_pinlun;
    private LinearLayout face_ll;
    private JazzyViewPager faceViewPager;
    /**
     * Created on the first tap of rl_post, so it is null until the emoji panel is opened once.
     */
    private SelectFaceHelper mFaceHelper;
    private ImageView iv_post;
    /**
     * rl_post toggles between the emoji panel and the keyboard. rl_send sends the reply typed in
     * et_comment.
     */
    private RelativeLayout rl_post;
    private RelativeLayout rl_send;
    private RelativeLayout rl_zan;
    /**
     * Reply text after ParseEmojiMsgUtil conversion. rl_send sets it; hfPinglun sends it and also
     * copies it into the locally inserted reply row.
     */
    @SuppressWarnings("unused")
    private String hfContent;
    /**
     * True while the emoji panel is shown. iv_post shows the keyboard icon in that state and the
     * emoji icon otherwise, and every code path that changes one also changes the other.
     */
    private boolean isVisbilityFace;
    /**
     * 回复者的昵称
     */
    @SuppressWarnings("unused")
    private String fatherNick;
    /**
     * 被回复者的id
     */
    @SuppressWarnings("unused")
    private String fatherUserId;
    /**
     * 竖屏手机软键盘操作类
     */
    private InputMethodManager imm;
    /**
     * 当前用户id
     */
    private String userId;
    /**
     * 用户
     */
    private String nickName;
    /**
     * Current user's avatar. It comes with nickName from getUserData and stays null when that
     * request was never made. Both are written into comment rows that are added locally after
     * posting.
     */
    private String portrait;
    /**
     * Works set id from the intent. It is sent with almost every request and is part of the share
     * link.
     */
    private String worksId;
    /**
     * Stored phone and password from the "data" preferences. They are reused by every reLogin*
     * request and reread after a successful login.
     */
    private String userPhone;
    /**
     * 当前用户的密码（用于重新登录）
     */
    private String password;
    /**
     * 作品所上传者id
     */
    private String workUserId;
    /**
     * Footer widgets. When no more pages exist, tv_loadmore is shown with empty text, pb is hidden
     * and the footer's load-more is turned off. onRefresh and a login result reverse this.
     */
    private TextView tv_loadmore;
    private ProgressBar pb;
    /**
     * Comment list. topView is attached as the adapter's header, so the works details appear only
     * once an adapter has been set.
     */
    private RecyclerView can_content_view;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Stays null until the first comment response, whether it has comments, is "none", or fails to
     * parse. Then a new adapter is built over listPinglun.
     */
    private WorksPingLunAdapter mAdapter;
    private CanRecyclerViewHeaderFooter footer;
    /**
     * Pull-to-refresh wrapper. This activity is its OnRefreshListener and the footer's
     * OnLoadMoreListener; both wait one second before loading.
     */
    private CanRefreshLayout refresh;
    private GoogleCircleHookRefreshView can_refresh_header;
    /**
     * Id of the comment being replied to. It is set when a comment row is tapped and sent as
     * "fathCommId" by hfPinglun.
     */
    private String faCommentId;
    /**
     * 删除评论的评论id
     */
    private String deleteCommentId;
    private WorksPingLunBean pingingLunBean;
    /**
     * 延迟显示表情面板用
     */
    private Handler handler;

    // 评论中的点赞id
    private String zanId;
    // 评论中的位置
    private int zanPosition;
    /**
     * Index into listPinglun of the comment confirmed for deletion. deletePinglun removes that
     * index on success.
     */
    private int deletePosition;
    /**
     * 来源标志，为"wel"时返回后跳转主页
     */
    private String isWel;
    /**
     * Horizontal scene list in the header. It is built once from places and placepics, two
     * parallel arrays that must keep the same length (five here).
     */
    private HorizontalListView1 effect_listview;
    private UpWallListAdapter uwAdapter;
    /**
     * Scene items built from places[i] and placepics[i]. Adding a place without a picture would
     * throw in the loop of initView.
     */
    private ArrayList<HoritainalListItem> placelist = new ArrayList<>();
    private String[] places = {"客厅", "卧室", "餐厅",
            "书房", "办公室"};
    //			评论列表的头部视图
    private View topView;
    // 分享链接
    private static String shareUrl;
    // 分享标题
    private static String shareTitle = "";
    /**
     * 作品的主图
     */
    private static String shareimageurl = "";
    /**
     * 作品的文字描述
     */
    private static String sharedescribe = "";
    // 本页作品的分享内容
    private String workShareTitle = "";
    /**
     * Share content of this screen, saved by getWorksInfo. The static share fields are shared by
     * every instance of the class, so the share menu copies these instance values into them just
     * before sharing.
     */
    private String workShareImageUrl = "";
    private String workShareDescribe = "";
    // 底部popupwindow菜单项叫啥名称，顺序要和下面的一致
    private String[] names = {Wechat.NAME, WechatMoments.NAME, QQ.NAME,
            QZone.NAME, SinaWeibo.NAME};
    /**
     * Bottom share sheet. A new one is built every time share is chosen, and dismissing it
     * restores the window alpha.
     */
    private PopupWindow photoMenuWindow;

    //	图标和名称
    private String[] types = {"微信好友", "朋友圈", "QQ好友", "QQ空间", "新浪微博", "复制链接",
            "更多"};
    // 图标
    private int[] drables = {R.mipmap.share_wechat, R.mipmap.share_wechatmoments,
            R.mipmap.share_qq, R.mipmap.share_qzone, R.mipmap.share_sinaweibo,
            R.mipmap.share_copyurl, R.mipmap.share_more};

    /**
     * Scene pictures, matched by index to places.
     */
    private int[] placepics = {R.drawable.staypeopleplace,
            R.drawable.sleeproom, R.drawable.eatingplace,
            R.drawable.bookroom, R.drawable.officeback};

    /**
     * Loads the stored credentials. All three stay null when nothing was saved, so later
     * userId.equals calls depend on the login checks that come before them.
     */
    @Override
    protected void initVariables() {
        SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
        // 用户名
        userPhone = sharedata.getString("userPhone", null);
        password = sharedata.getString("password", null);
        userId = sharedata.getString("userId", null);
        /** 竖屏手机软键盘操作 */
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Keeps the keyboard closed when the screen opens. show() compares the window's
        // softInputMode with this same value before it opens the emoji panel.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        /**
         * 接收作品集id
         */
        Intent intent = getIntent();
        worksId = intent.getStringExtra("worksId");
        isWel = intent.getStringExtra("isWel");
        // Share link is the detail share base URL plus the works id as a query parameter. The
        // share menu rebuilds it in the same way.
        shareUrl = URLTOServer.Shareworksetdetail + "?worksId=" + worksId;
        TyjActivityManager.addActivity(this, "WorksDetailActivity");

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.act_works_details);
        title_name = (TextView) findViewById(R.id.title_name);

        // ShareSDK must be set up before showShare starts a ShareSDK share.
        ShareSDK.initSDK(this);
        TextView user_operate = (TextView) findViewById(R.id.user_operate);
        user_operate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // titlePopup is assigned a few lines below. That is enough because the listener
                // only runs on a later click.
                titlePopup.show(view);
            }

        });

        titlePopup = new TitlePopup(WorksDetailActivity.this, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {

            @Override
            public void onItemClick(ActionItem item, int position) {
                // Position 0 is always share. Position 1 is edit for the owner or the collect
                // toggle for others. Position 2 exists only in the owner menu, so non-owners never
                // reach the delete branch.
                if (position == SHARE_POSITION) {
                    // Restores the static share fields from this screen's copies, so the share
                    // shows this work's data.
                    shareUrl = URLTOServer.Shareworksetdetail + "?worksId=" + worksId;
                    shareTitle = workShareTitle;
                    shareimageurl = workShareImageUrl;
                    sharedescribe = workShareDescribe;
                    // With no network the sheet is not built and only a toast is shown.
                    if (CheckNetConnect.isNetworkAvailable(WorksDetailActivity.this)) {
                        final View popupWindowView = getLayoutInflater().inflate(
                                R.layout.share_save_dialog, null);
                        // A focusable PopupWindow takes key and touch input while shown, so the
                        // back key closes the sheet before it reaches the activity.
                        photoMenuWindow = new PopupWindow(popupWindowView,
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT, true);
                        // 设置背景
                        photoMenuWindow.setBackgroundDrawable(new ColorDrawable(0));
                        View rootview = getLayoutInflater().inflate(
                                R.layout.act_works_details, null);
                        photoMenuWindow.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
                        photoMenuWindow.setContentView(popupWindowView);
                        photoMenuWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                        photoMenuWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

                        photoMenuWindow.setFocusable(true);
                        photoMenuWindow.setAnimationStyle(R.style.PopupWindowAnimation);

                        ColorDrawable dw = new ColorDrawable(0);
                        photoMenuWindow.setBackgroundDrawable(dw);

                        // Closes the sheet on a finger-up above the pop_layout panel. Example:
                        // panel top at 600 px and a touch released at y=200 closes it, while y=700
                        // does not. Returning true consumes every touch on the sheet's root.
                        popupWindowView.setOnTouchListener(new View.OnTouchListener() {

                            @Override
                            public boolean onTouch(View v, MotionEvent event) {

                                int height = popupWindowView.findViewById(R.id.pop_layout)
                                        .getTop();
                                int y = (int) event.getY();
                                if (event.getAction() == MotionEvent.ACTION_UP) {
                                    if (y < height) {
                                        photoMenuWindow.dismiss();
                                    }
                                }
                                return true;
                            }
                        });
                        // Dims the activity window to 80% while the sheet is open. The dismiss
                        // listener sets alpha back to 1 on every kind of dismissal.
                        backgroundAlpha(0.8f);
                        photoMenuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                            @Override
                            public void onDismiss() {
                                backgroundAlpha(1f);
                            }
                        });
                        MyGridView gv_foot = (MyGridView) popupWindowView
                                .findViewById(R.id.gv_foot); // 底部分享popupwindow界面gridview点击事件
                        // Seven cells from types and drables. Cells 0–4 map to the ShareSDK
                        // platform names in names, and cells 5 and 6 are handled locally.
                        gv_foot.setAdapter(new GridAdapter());
                        TextView tv_cancel = (TextView) popupWindowView
                                .findViewById(R.id.tv_cancel); // 底部分享popupwindow界面取消按钮点击事件
                        tv_cancel.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                photoMenuWindow.dismiss();
                            }
                        });
                        // Returning false leaves long presses unhandled, so no long-press action
                        // is taken.
                        gv_foot.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                            @Override
                            public boolean onItemLongClick(AdapterView<?> parent, View view, int position,

                                                           long id) {
                                return false;
                            }
                        });
                        gv_foot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                                    int position, long id) {
                                // Closes the sheet before acting on the chosen cell, so the window
                                // alpha is restored before any share screen opens.
                                photoMenuWindow.dismiss();

                                // Cell 5 copies "title：link" to the clipboard. Example: title
                                // "Spring" and the share link give "Spring：" followed by the link.
                                if (position == 5) {
                                    ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); // 复制分享的链接
                                    clip.setText(shareTitle + "：" + shareUrl);

                                    Toast.makeText(WorksDetailActivity.this, "已复制到粘贴板", Toast.LENGTH_SHORT).show();
                                } else if (position == 6) {
                                    // Cell 6 hands the same text to the system chooser as a
                                    // plain-text ACTION_SEND.
                                    Intent intent = new Intent(Intent.ACTION_SEND);
                                    intent.setType("text/plain");
                                    intent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
                                    intent.putExtra(Intent.EXTRA_TEXT, shareTitle + "：" + shareUrl);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(Intent.createChooser(intent, "分享到"));
                                } else {

                                    // Cells 0–4 look up the ShareSDK platform by names[position]
                                    // and open the one-key share with its edit page shown
                                    // (showContentEdit true, so silent mode is off).
                                    showShare(WorksDetailActivity.this,
                                            ShareSDK.getPlatform(names[position])
                                                    .getName(), true);
                                }
                            }
                        });

                    } else {
                        Toast.makeText(WorksDetailActivity.this, "请检查网络！", Toast.LENGTH_SHORT).show();
                    }
                } else if (position == COLLECTION_POSITION) {
                    // Login state is stored as the text "true". Any other value sends the user to
                    // login, and the result comes back to onActivityResult with request code 1.
                    if (GetLoginStateUtils.getLoginState(WorksDetailActivity.this).equals("true")) {
                        // The owner's position-1 item is "编辑", so owners open PublishedWorks with
                        // the id under the extra key "workSId". Others toggle the collection.
                        if (userId.equals(workUserId)) {
                            Intent intent = new Intent(WorksDetailActivity.this, PublishedWorks.class);
                            intent.putExtra("workSId", worksId);
                            startActivity(intent);
                        } else {
                            collWork();
                        }
                    } else {
                        // needCallback asks LoginActivity to return a result. On RESULT_OK,
                        // onActivityResult reloads user data, works info and comments.
                        Intent intent = new Intent(WorksDetailActivity.this, LoginActivity.class);
                        intent.putExtra("needCallback", true);
                        startActivityForResult(intent, 1);
                    }

                } else if (position == DEL_POSITION) {
                    // Deleting a work needs both a login and ownership. A logged-in non-owner gets
                    // no dialog here.
                    if (GetLoginStateUtils.getLoginState(WorksDetailActivity.this).equals("true")) {
                        if (userId.equals(workUserId)) {
                            // Asks for confirmation in a custom dialog. Only the positive button
                            // calls deleWork, after the dialog has been dismissed.
                            final Dialog dialog = new Dialog(WorksDetailActivity.this, R.style.load_dialog);
                            View contentView = LayoutInflater.from(WorksDetailActivity.this).inflate(R.layout.art_pinglun_delectpop, null);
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
                                    deleWork();
                                }
                            });
                        }
                    } else {
                        Intent intent = new Intent(WorksDetailActivity.this, LoginActivity.class);
                        intent.putExtra("needCallback", true);
                        startActivityForResult(intent, 1);
                    }

                }
            }
        });


        // Back arrow: hides the keyboard first. When the screen was opened with isWel "wel", it
        // starts MainActivity on tab 0 before finishing, so the user does not leave the app.
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                imm.hideSoftInputFromWindow(et_comment.getWindowToken(), 0);
                if ("wel".equals(isWel)) {
                    Intent intent = new Intent();
                    intent.setClass(WorksDetailActivity.this, MainActivity.class);
                    intent.putExtra("tab", 0);
                    startActivity(intent);
                }

                finish();
            }
        });

        // initView must run before initData, because initData's callbacks write into the header
        // and list views that initView binds.
        initView();
        initData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            imm.hideSoftInputFromWindow(et_comment.getWindowToken(), 0);
            if ("wel".equals(isWel)) {
                Intent intent = new Intent();
                intent.setClass(WorksDetailActivity.this, MainActivity.class);
                intent.putExtra("tab", 0);
                startActivity(intent);
            }
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 删除作品集
     */
    private void deleWork() {
        // Posts the set id to delForSet. On "success" it sets the static WorkActivity.movetype
        // flag to "1" and closes this screen. "noLogin" signs in again and calls this method once
        // more.
        initProgressDialog();
        OkHttpUtils.post().url(URLTOServer.delForSet).addParams("setId", worksId).build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(WorksDetailActivity.this, serverOver, Toast.LENGTH_SHORT).show();
                loadbar.dismiss();
            }

            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        // The body must be JSON with a "state" string. A parse failure is only
                        // logged, and the loadbar is still dismissed below.
                        JSONObject json = new JSONObject(response);
                        String result = json.getString("state");
                        if ("success".equals(result)) {
                            WorkActivity.movetype = "1";
                            finish();
                            Toast.makeText(WorksDetailActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                        } else if ("error".equals(result)) {
                            Toast.makeText(WorksDetailActivity.this, serverError, Toast.LENGTH_SHORT).show();
                        } else if ("illegal".equals(result)) {
                            Toast.makeText(WorksDetailActivity.this, R.string.param_error, Toast.LENGTH_SHORT).show();
                        } else if ("fail".equals(result)) {
                            Toast.makeText(WorksDetailActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                        } else if (result.equals("noLogin")) {
                            reLogindele();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(WorksDetailActivity.this, serverError, Toast.LENGTH_SHORT).show();
                }
                // Runs after every branch, including JSON errors, so the shared progress dialog
                // never stays open after a response.
                loadbar.dismiss();
            }
        });
    }

    /**
     * 收藏
     */
    private void collWork() {
        initProgressDialog();
        // The server toggles the collection. "sucColl" means the work is now collected and
        // "sucCollCancle" means it was removed, so the same call serves both menu labels.
        OkHttpUtils.post().url(URLTOServer.collForSet).addParams("id", worksId).build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(WorksDetailActivity.this, serverOver, Toast.LENGTH_SHORT).show();
                loadbar.dismiss();
            }

            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject json = new JSONObject(response);
                        String result = json.getString("state");
                        if ("sucColl".equals(result)) {
                            // Saves the new state, then rebuilds the menu in the fixed
                            // share/second/third order. With isCollect just set to true, a
                            // non-owner sees "取消收藏" as item 1.
                            isCollect = true;
                            titlePopup.cleanAction();
                            titlePopup.addAction(new ActionItem(WorksDetailActivity.this, "分享"));
                            if (userId != null) {
                                if (userId.equals(workUserId)) {
                                    titlePopup.addAction(new ActionItem(WorksDetailActivity.this, "编辑"));
                                    titlePopup.addAction(new ActionItem(WorksDetailActivity.this, "删除"));
                                } else {
                                    if (isCollect) {
                                        titlePopup.addAction(new ActionItem(WorksDetailActivity.this, "取消收藏"));
                                    } else {
                                        titlePopup.addAction(new ActionItem(WorksDetailActivity.this, "收藏"));
                                    }
                                }
                            }
                            Toast.makeText(WorksDetailActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
                        } else if ("sucCollCancle".equals(result)) {
                            // Mirror of the branch above: isCollect false puts "收藏" back as item 1
                            // for non-owners.
                            isCollect = false;
                            titlePopup.cleanAction();
                            titlePopup.addAction(new ActionItem(WorksDetailActivity.this, "分享"));
                            if (userId != null) {
                                if (userId.equals(workUserId)) {
                                    titlePopup.addAction(new ActionItem(WorksDetailActivity.this, "编辑"));
                                    titlePopup.addAction(new ActionItem(WorksDetailActivity.this, "删除"));
                                } else {
                                    if (isCollect) {
                                        titlePopup.addAction(new ActionItem(WorksDetailActivity.this, "取消收藏"));
                                    } else {
                                        titlePopup.addAction(new ActionItem(WorksDetailActivity.this, "收藏"));
                                    }
                                }
                            }
                            Toast.makeText(WorksDetailActivity.this, "取消收藏成功", Toast.LENGTH_SHORT).show();
                        } else if ("error".equals(result)) {
                            Toast.makeText(WorksDetailActivity.this, serverError, Toast.LENGTH_SHORT).show();
                        } else if ("illegal".equals(result)) {
                            Toast.makeText(WorksDetailActivity.this, R.string.param_error, Toast.LENGTH_SHORT).show();
                        } else if ("fail".equals(result)) {
                            Toast.makeText(WorksDetailActivity.this, "收藏失败", Toast.LENGTH_SHORT).show();
                        } else if (result.equals("noLogin")) {
                            // Signs in again with the stored credentials. reLogincoll calls
                            // collWork again only when the sign-in state is "success".
                            reLogincoll();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(WorksDetailActivity.this, serverError, Toast.LENGTH_SHORT).show();
                }
                loadbar.dismiss();
            }
        });
    }

    @SuppressLint({"ClickableViewAccessibility", "InflateParams"})
    private void initView() {
        // Binds the bottom reply bar, emoji panel and comment list. It also inflates topView, the
        // header that is handed to each comment adapter later.
        send_tool_layout = (LinearLayout) findViewById(R.id.send_tool_layout);
        addFaceToolView = findViewById(R.id.add_tool);
        et_comment = (EditText) findViewById(R.id.et_pinglun);
        face_ll = (LinearLayout) findViewById(R.id.face_ll);
        faceViewPager = (JazzyViewPager) findViewById(R.id.face_pager);
        iv_post = (ImageView) findViewById(R.id.iv_post);
        rl_post = (RelativeLayout) findViewById(R.id.rl_post);
        rl_send = (RelativeLayout) findViewById(R.id.rl_send);
        // Toggles between the emoji panel and the keyboard. The first tap also creates the
        // SelectFaceHelper that inserts and deletes emoji in et_comment.
        rl_post.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (mFaceHelper == null) {
                    mFaceHelper = new SelectFaceHelper(WorksDetailActivity.this, addFaceToolView);
                    mFaceHelper.setFaceOpreateListener(mOnFaceOprateListener);
                }
                // Panel shown: hide it, force the keyboard open for et_comment and switch the icon
                // back to the emoji glyph.
                if (isVisbilityFace) {
                    addFaceToolView.setVisibility(View.GONE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    imm.showSoftInput(et_comment, InputMethodManager.SHOW_FORCED);
                    iv_post.setBackgroundResource(R.mipmap.facial_expressions);
                    isVisbilityFace = false;
                } else {
                    // 首先判断是否显示键盘
                    if (isOpen()) {
                        imm.hideSoftInputFromWindow(et_comment.getWindowToken(), 0);
                        show();
                    } else {
                        addFaceToolView.setVisibility(View.VISIBLE);
                        iv_post.setBackgroundResource(R.mipmap.artcircle_detail_keyboard);
                        isVisbilityFace = true;
                    }

                }

            }
        });
        // Tapping the reply box always leaves emoji mode: it takes focus, hides the panel and
        // forces the keyboard open.
        et_comment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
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
        // Sends a reply. Not logged in opens login. Otherwise the box is converted to message
        // text, and an empty result only shows a toast.
        rl_send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (GetLoginStateUtils.getLoginState(WorksDetailActivity.this).equals("true")) {
                    // ParseEmojiMsgUtil.convertToMsg turns the Editable, which may hold emoji
                    // spans, into the text that is sent and kept in hfContent.
                    hfContent = ParseEmojiMsgUtil.convertToMsg(et_comment.getText(),
                            WorksDetailActivity.this);
                    if (hfContent.equals("")) {
                        Toast.makeText(WorksDetailActivity.this, "评论不能为空", Toast.LENGTH_SHORT).show();

                    } else {
                        if (isVisbilityFace) {
                            addFaceToolView.setVisibility(View.GONE);
                            iv_post.setBackgroundResource(R.mipmap.facial_expressions);
                            isVisbilityFace = false;
                        }
                        // Closes the emoji panel and keyboard before the request, so the progress
                        // dialog is not hidden behind them.
                        imm.hideSoftInputFromWindow(et_comment.getWindowToken(), 0);

                        hfPinglun();
                    }
                } else {
                    Intent intent = new Intent(WorksDetailActivity.this, LoginActivity.class);
                    intent.putExtra("needCallback", true);
                    startActivityForResult(intent, 1);
                }
            }
        });
        can_refresh_header = (GoogleCircleHookRefreshView) findViewById(R.id.can_refresh_header);
        footer = (CanRecyclerViewHeaderFooter) findViewById(R.id.footer);
        can_content_view = (RecyclerView) findViewById(R.id.can_content_view);
        refresh = (CanRefreshLayout) findViewById(R.id.refresh);
        pb = (ProgressBar) findViewById(R.id.pb);
        tv_loadmore = (TextView) findViewById(R.id.tv_loadmore);
        // Header layout inflated on its own. Its child views are found through topView, not the
        // activity, because it is added to the list only as the adapter header.
        topView = View.inflate(WorksDetailActivity.this, R.layout.works_detail_topview, null);
        coll_name = (TextView) topView.findViewById(R.id.coll_name);
        icon_validate = (ImageView) topView.findViewById(R.id.icon_validate);
        look_number = (TextView) topView.findViewById(R.id.look_number);
        author = (TextView) topView.findViewById(R.id.author);
        fenlei = (TextView) topView.findViewById(R.id.fenlei);
        iv_detail_star = (ImageView) topView.findViewById(R.id.iv_detail_star);
        lv_touxiang = (GridView) topView.findViewById(R.id.lv_touxiang);
        tv_iconnum = (TextView) topView.findViewById(R.id.tv_iconnum);
        iv_detail_more = (ImageView) topView.findViewById(R.id.iv_detail_more);
        des = (TextView) topView.findViewById(R.id.des);
        dianou_logo = (CircleImageView) topView.findViewById(R.id.dianou_logo);
        store_name = (TextView) topView.findViewById(R.id.store_name);
        coll_nun = (TextView) topView.findViewById(R.id.coll_nun);
        store_fensi = (TextView) topView.findViewById(R.id.store_fensi);
        focus = (TextView) topView.findViewById(R.id.focus);
        pinlun = (EditText) topView.findViewById(R.id.pinlun);
        btn_pinlun = (Button) topView.findViewById(R.id.btn_pinlun);
        mViewPager = (HackyViewPager) topView.findViewById(R.id.viewpager);
        current = (TextView) topView.findViewById(R.id.current);
        count = (TextView) topView.findViewById(R.id.count);
        // Grey heart by default. getWorksInfo switches it to red when "isLike" is true.
        iv_detail_star.setBackgroundResource(R.mipmap.artcircle_detail_heart_grey);
        // Liking needs a login. likeWorks toggles the like on the server and updates the heart and
        // liker strip from the answer.
        iv_detail_star.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (GetLoginStateUtils.getLoginState(WorksDetailActivity.this).equals("true")) {
                    likeWorks();
                } else {
                    Intent intent = new Intent(WorksDetailActivity.this, LoginActivity.class);
                    intent.putExtra("needCallback", true);
                    startActivityForResult(intent, 1);
                }
            }
        });

        // Keeps the page counter 1-based: selecting index 2 shows "3". Only onPageSelected matters
        // here.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                current.setText(String.valueOf(i + 1));

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        //	关联场景	
        if (effect_listview == null) {
            effect_listview = (HorizontalListView1) topView.findViewById(
                    R.id.effect_listview);
            for (int i = 0; i < places.length; i++) {
                HoritainalListItem bannerItem = new HoritainalListItem();
                bannerItem.title = places[i];
                bannerItem.imgRes = placepics[i];
                placelist.add(bannerItem);
            }
            uwAdapter = new UpWallListAdapter(WorksDetailActivity.this, placelist);
            effect_listview.setAdapter(uwAdapter);
        }
        // Touching the header, the list or the header input closes the emoji panel, the reply bar
        // and the keyboard. Each listener returns false, so scrolling and typing still get the
        // touch.
        topView.setOnTouchListener(getOnTouchListener());
        can_content_view.setOnTouchListener(getOnTouchListener());
        pinlun.setOnTouchListener(getOnTouchListener());
        refresh.setOnRefreshListener(this);
        // The footer's maximum pull height comes from a dimension resource, so it scales with
        // screen density.
        refresh.setMaxFooterHeight((int) getResources().getDimension(R.dimen.dimen_super_super));
        refresh.setStyle(1, 0);
        // A GridLayoutManager with one span lays the comments out as a single vertical column.
        can_content_view.setLayoutManager(new GridLayoutManager(this, 1));
        //绑定要添加到的CanRecyclerView，以及是否显示Footer，默认不显示
        footer.attachTo(can_content_view, false);
        //载入更多的监听事件
        footer.setLoadMoreListener(this);

        can_content_view.addItemDecoration(new SpaceItemDecoration(0, true));
        // Top-level comment: requires a login and text that is not blank after trimming, then
        // goPinglun posts it.
        btn_pinlun.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (GetLoginStateUtils.getLoginState(WorksDetailActivity.this).equals("true")) {
                    if (pinlun.getText().toString().trim().equals("")) {
                        Toast.makeText(WorksDetailActivity.this, "请输入你想说的话", Toast.LENGTH_SHORT).show();
                    } else {
                        goPinglun();
                    }
                } else {
                    Intent intent = new Intent(WorksDetailActivity.this, LoginActivity.class);
                    intent.putExtra("needCallback", true);
                    startActivityForResult(intent, 1);
                }

            }
        });
        // Following needs a login. focusUser sends workUserId, which is only set after
        // getWorksInfo succeeds.
        focus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (GetLoginStateUtils.getLoginState(WorksDetailActivity.this).equals("true")) {
                    focusUser();
                } else {
                    Intent intent = new Intent(WorksDetailActivity.this, LoginActivity.class);
                    intent.putExtra("needCallback", true);
                    startActivityForResult(intent, 1);
                }

            }
        });
        // Opens the full liker list for this works set. The header strip shows at most six
        // avatars.
        iv_detail_more.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(WorksDetailActivity.this, WorksZanActivity.class);
                intent.putExtra("worksId", worksId);
                startActivity(intent);
            }
        });
    }

    /**
     * 关注
     */
    private void focusUser() {
        // Posts the author id to artAttention without a progress dialog. Only "sucFoc" changes the
        // screen (hiding the button). "sucFocCancle", "fail" and "none" are accepted silently, and
        // "noLogin" signs in again and retries.
        OkHttpUtils.post().url(URLTOServer.artAttention).addParams("userId", workUserId).build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(WorksDetailActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String s) {
                if (s != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        String state = jsonObject.getString("state");
                        if (state.equals("sucFoc")) {
                            focus.setVisibility(View.GONE);
                            Toast.makeText(WorksDetailActivity.this, "关注成功！", Toast.LENGTH_SHORT).show();
                        } else if (state.equals("sucFocCancle") || state.equals("fail")) {

                        } else if (state.equals("error")) {
                            Toast.makeText(WorksDetailActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                        } else if (state.equals("illegal")) {
                            Toast.makeText(WorksDetailActivity.this, R.string.param_error, Toast.LENGTH_SHORT).show();
                        } else if (state.equals("noLogin")) {
                            reLoginFocus();
                        } else if (state.equals("none")) {

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 点赞
     */
    private void likeWorks() {
        initProgressDialog();
        // The server toggles the like. Both success states reload the liker strip through
        // getLikesUser and set the heart to match the new state.
        OkHttpUtils.post().url(URLTOServer.zanForSet).addParams("id", worksId).build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(WorksDetailActivity.this, serverOver, Toast.LENGTH_SHORT).show();
                loadbar.dismiss();
            }

            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject json = new JSONObject(response);
                        String result = json.getString("state");
                        if ("sucLike".equals(result)) {
                            // Reloads the first page of likers so the current user's avatar
                            // appears or disappears with the new like.
                            getLikesUser();
                            iv_detail_star.setBackgroundResource(R.mipmap.artcircle_detail_heart_red);
                            Toast.makeText(WorksDetailActivity.this, "点赞成功", Toast.LENGTH_SHORT).show();
                        } else if ("sucLikeCancle".equals(result)) {
                            getLikesUser();
                            iv_detail_star.setBackgroundResource(R.mipmap.artcircle_detail_heart_grey);
                            Toast.makeText(WorksDetailActivity.this, "取消点赞成功", Toast.LENGTH_SHORT).show();
                        } else if ("error".equals(result)) {
                            Toast.makeText(WorksDetailActivity.this, serverError, Toast.LENGTH_SHORT).show();
                        } else if ("illegal".equals(result)) {
                            Toast.makeText(WorksDetailActivity.this, R.string.param_error, Toast.LENGTH_SHORT).show();
                        } else if ("fail".equals(result)) {
                            Toast.makeText(WorksDetailActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                        } else if (result.equals("noLogin")) {
                            reLoginLikes();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(WorksDetailActivity.this, serverError, Toast.LENGTH_SHORT).show();
                }
                loadbar.dismiss();
            }
        });
    }

    /**
     * 回复评论
     */
    private void hfPinglun() {
        // Posts a reply to the comment held in faCommentId. On success the new row is built
        // locally from the returned "comId" instead of reloading the list.
        initProgressDialog();
        OkHttpUtils.post().url(URLTOServer.rePlyComment).addParams("content", hfContent).addParams("worksForSetId", worksId).addParams("fathCommId", faCommentId).build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(WorksDetailActivity.this, serverOver, Toast.LENGTH_SHORT).show();
                loadbar.dismiss();
            }

            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject json = new JSONObject(response);
                        String result = json.getString("state");
                        if ("success".equals(result)) {
                            JSONObject obj_data = json.getJSONObject("data");
                            String mCommentId = obj_data.getString("comId"); // 回复评论后返回的评论id

                            // Local reply row: level "2" marks a reply, the author is the current
                            // user (nickName/portrait from getUserData), it starts with zero likes
                            // in "noLiked" state, and it is stamped with the device time in
                            // milliseconds.
                            WorksPingLunBean wpl = new WorksPingLunBean();
                            wpl.setcLevel("2");
                            wpl.setcUserId(userId);
                            wpl.setcUserNickName(nickName);
                            wpl.setcUserPortrait(portrait);
                            wpl.setCommentId(mCommentId);
                            wpl.setContent(hfContent);
                            wpl.setLikesNum("0");
                            wpl.setLikeState("noLiked");
                            wpl.setcDate(new Date().getTime());
                            wpl.setFuNickName(fatherNick);
                            wpl.setFnUserId(fatherUserId);
                            ArrayList<WorksPingLunBean> morelist = new ArrayList<WorksPingLunBean>();
                            morelist.add(wpl);
                            // Appends the row through the adapter, then clears the reply box only
                            // after the server has accepted the reply.
                            mAdapter.addMoreList(morelist);
                            et_comment.setText("");
                            Toast.makeText(WorksDetailActivity.this, "回复成功", Toast.LENGTH_SHORT).show();
                        } else if ("error".equals(result)) {
                            Toast.makeText(WorksDetailActivity.this, serverError, Toast.LENGTH_SHORT).show();
                        } else if ("illegal".equals(result)) {
                            Toast.makeText(WorksDetailActivity.this, R.string.param_error, Toast.LENGTH_SHORT).show();
                        } else if ("fail".equals(result)) {
                            Toast.makeText(WorksDetailActivity.this, "回复失败", Toast.LENGTH_SHORT).show();
                        } else if (result.equals("noLogin")) {
                            reLoginHFPinglun();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(WorksDetailActivity.this, serverError, Toast.LENGTH_SHORT).show();
                }
                // Ends any running pull-to-refresh or load-more animation, which may still be
                // active if the reply was sent during a load.
                if (refresh != null) {
                    refresh.refreshComplete();
                    footer.loadMoreComplete();
                }
                loadbar.dismiss();
            }
        });
    }

    /**
     * 评论
     */
    private void goPinglun() {
        initProgressDialog();
        // Text is read and trimmed before the request. The final copy becomes the content of the
        // locally added row, even if the box changes while the request runs.
        final String pinglun = pinlun.getText().toString().trim();
        OkHttpUtils.post().url(URLTOServer.worksetAddComment).addParams("content", pinglun).addParams("worksForSetId", worksId).build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(WorksDetailActivity.this, serverOver, Toast.LENGTH_SHORT).show();
                loadbar.dismiss();
            }

            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject json = new JSONObject(response);
                        String result = json.getString("state");
                        if ("success".equals(result)) {
                            JSONObject obj_data = json.getJSONObject("data");
                            String mCommentId = obj_data.getString("comId");
                            pinlun.setText("");
                            // Local top-level row: level "1", current user as author, zero likes,
                            // device time. The header input is cleared before the row is added.
                            WorksPingLunBean wpl = new WorksPingLunBean();
                            wpl.setcLevel("1");
                            wpl.setcUserId(userId);
                            wpl.setcUserNickName(nickName);
                            wpl.setcUserPortrait(portrait);
                            wpl.setCommentId(mCommentId);
                            wpl.setContent(pinglun);
                            wpl.setLikesNum("0");
                            wpl.setLikeState("noLiked");
                            wpl.setcDate(new Date().getTime());
                            ArrayList<WorksPingLunBean> morelist = new ArrayList<WorksPingLunBean>();
                            morelist.add(wpl);
                            mAdapter.addMoreList(morelist);
                            Toast.makeText(WorksDetailActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
                        } else if ("error".equals(result)) {
                            Toast.makeText(WorksDetailActivity.this, serverError, Toast.LENGTH_SHORT).show();
                        } else if ("illegal".equals(result)) {
                            Toast.makeText(WorksDetailActivity.this, R.string.param_error, Toast.LENGTH_SHORT).show();
                        } else if ("fail".equals(result)) {
                            Toast.makeText(WorksDetailActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
                        } else if (result.equals("noLogin")) {
                            reLoginPinglun();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(WorksDetailActivity.this, serverError, Toast.LENGTH_SHORT).show();
                }
                if (refresh != null) {
                    refresh.refreshComplete();
                    footer.loadMoreComplete();
                }
                loadbar.dismiss();
            }
        });
    }

    /**
     * Sets a provisional menu of share and collect until getWorksInfo rebuilds it with the real
     * ownership and collection state. The requests below run at the same time and can answer in
     * any order.
     */
    private void initData() {
        titlePopup.addAction(new ActionItem(this, "分享"));
        titlePopup.addAction(new ActionItem(this, "收藏"));
        getPinglunData();
        getWorksInfo();
        getLikesUser();
        if (GetLoginStateUtils.getLoginState(WorksDetailActivity.this).equals("true")){
            // The profile gives nickName and portrait for locally added comments. Without a login
            // these stay null.
            getUserData();
        }


    }

    /**
     * 作品集点赞用户
     */
    private void getLikesUser() {
        // Asks for page 1 with page size 6, so the header strip shows at most the first six
        // likers.
        OkHttpUtils.post().url(URLTOServer.wLikedUsers).addParams("worksForSetId", worksId).addParams("page", "1").addParams("pageSize", "6").build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(WorksDetailActivity.this, serverOver, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject json = new JSONObject(response);
                        String result = json.getString("state");
                        if ("success".equals(result)) {
                            // The raw response goes to fillData, which parses it a second time
                            // with Gson into typed beans.
                            fillData(response);
                        } else if ("error".equals(result)) {
                            Toast.makeText(WorksDetailActivity.this, serverError, Toast.LENGTH_SHORT).show();
                        } else if ("illegal".equals(result)) {
                            Toast.makeText(WorksDetailActivity.this, R.string.param_error, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(WorksDetailActivity.this, serverError, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 填充点赞用户数据
     *
     * @param str
     */
    private void fillData(String str) {
        // Fills the avatar grid from the liker list. A missing or empty list clears the grid's
        // adapter, so an old avatar does not stay after the last like is removed.
        if (str != null) {
            Gson gson = new Gson();
            WorkLikedUsersBean bean = gson.fromJson(str, WorkLikedUsersBean.class);
            String state = bean.state;
            if (state.equals("success")) {
                final ArrayList<WorkLikedUsersBean.Data.LikedUsers> likedUsers = bean.data.likedUsers;
                if (likedUsers != null) {
                    if (likedUsers.size() > 0) {
                        LikesUserPortailAdapter portraitAdapter = new LikesUserPortailAdapter(this, likedUsers);
                        lv_touxiang.setAdapter(portraitAdapter);
                        // Tapping an avatar opens PersonActivity with that liker's userId under
                        // "id". The list is captured as a final local so the listener keeps the
                        // list it was built with.
                        lv_touxiang.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                String id = likedUsers.get(i).getUserId();
                                Intent intent = new Intent();
                                intent.putExtra("id", id);
                                intent.setClass(WorksDetailActivity.this,
                                        PersonActivity.class);
                                startActivity(intent);
                            }
                        });
                    } else {
                        lv_touxiang.setAdapter(null);
                    }
                } else {
                    lv_touxiang.setAdapter(null);
                }
            } else if (state.equals("error")) {
                Toast.makeText(this, "服务器异常！", Toast.LENGTH_SHORT).show();
            } else if (state.equals("illegal")) {
                Toast.makeText(this, "参数异常！", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "服务器异常！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获取当前作品集数据
     */
    private void getWorksInfo() {
        // Loads the works details and fills the header, share data and menu. It is the only place
        // that sets workUserId and the isCollect value read from the server.
        initProgressDialog();
        OkHttpUtils.post().url(URLTOServer.worksetDetail).addParams("worksId", worksId).build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(WorksDetailActivity.this, serverOver, Toast.LENGTH_SHORT).show();
                loadbar.dismiss();
            }

            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject json = new JSONObject(response);
                        String result = json.getString("state");
                        if ("success".equals(result)) {
                            // Every getString/getInt/getBoolean here throws JSONException when its
                            // key is missing. A missing field therefore stops the whole update
                            // before title_name is set, and the catch below only logs it.
                            JSONObject obj_data = json.getJSONObject("data");
                            String name = obj_data.getString("name");    // 标题
                            String stampState = obj_data.getString("stampState");
                            int viewedNum = obj_data.getInt("viewedNum");
                            String author = obj_data.getString("author");
                            String classify = obj_data.getString("classify");
                            String height = obj_data.getString("height");
                            String width = obj_data.getString("width");
                            String description = obj_data.getString("description");
                            boolean isLike = obj_data.getBoolean("isLike");
                            String portrait = obj_data.getString("portrait");
                            String nickName = obj_data.getString("nickName");
                            int worksCount = obj_data.getInt("worksCount");
                            int fansNum = obj_data.getInt("fansNum");
                            // Author id of the work. Menu ownership, comment deletion rights and
                            // the follow request all compare against this value.
                            workUserId = obj_data.getString("userId");
                            String isAttention = obj_data.getString("isAttention");

                            String imgUrl = obj_data.getString("imgUrl"); // 大图
                            JSONObject addDate = obj_data.getJSONObject("addDate");
                            String sendtime = addDate.getString("time");
                            // The "time" value of addDate is parsed as a long and formatted by
                            // MyWorkTimeUtils.GetTimeYear for the share description.
                            sendtime = MyWorkTimeUtils.GetTimeYear(Long.parseLong(sendtime));
                            isCollect = obj_data.getBoolean("isCollect");
                            title_name.setText(name);
                            if (name != null) {
                                shareTitle = name;
                            }

                            if (imgUrl != null) {
                                // Share thumbnail: the same image path with "orgImg" replaced by
                                // "samAbbrImg". The pager uses the "bigAbbrImg" variant of the
                                // same URLs.
                                shareimageurl = imgUrl.replace("orgImg", "samAbbrImg");
                            }
                            String sizePart = "";
                            String timePart = "";
                            // Android's org.json getString turns a JSON null into the text "null",
                            // so that text is treated as missing alongside empty.
                            if (height != null && !"".equals(height) && !"null".equals(height)) {
                                sizePart = "/" + height + "×" + width + "cm";

                            }
                            if (sendtime != null && !"".equals(sendtime) && !"null".equals(sendtime)) {

                                timePart = "/" + sendtime;

                            }

                            // Share description. Example: classify "Oil", height "60", width "80"
                            // and formatted time T give "Oil/60×80cm/T". With no classify it
                            // becomes the author nickname followed by "的作品".
                            if (classify != null && !"".equals(classify) && !"null".equals(classify)) {
                                sharedescribe = classify + sizePart + timePart;

                            } else {
                                sharedescribe = nickName + "的作品";
                            }
                            // Keeps this screen's share values. The share menu copies them back
                            // into the shared static fields before each share.
                            workShareTitle = shareTitle;
                            workShareImageUrl = shareimageurl;
                            workShareDescribe = sharedescribe;
                            // Rebuilds the menu: share always; then edit and delete for the owner,
                            // otherwise collect or cancel-collect according to isCollect. With no
                            // stored userId only share remains.
                            titlePopup.cleanAction();
                            titlePopup.addAction(new ActionItem(WorksDetailActivity.this, "分享"));
                            if (userId != null) {
                                if (userId.equals(workUserId)) {
                                    titlePopup.addAction(new ActionItem(WorksDetailActivity.this, "编辑"));
                                    titlePopup.addAction(new ActionItem(WorksDetailActivity.this, "删除"));
                                } else {
                                    if (isCollect) {
                                        titlePopup.addAction(new ActionItem(WorksDetailActivity.this, "取消收藏"));
                                    } else {
                                        titlePopup.addAction(new ActionItem(WorksDetailActivity.this, "收藏"));
                                    }
                                }
                            }

                            // Pager list: the main imgUrl first, followed by each detailImg
                            // entry's "imgUrl".
                            JSONArray array = obj_data.getJSONArray("detailImg");    // 大图
                            mImgUrls = new ArrayList<String>();
                            mImgUrls.add(imgUrl);
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj_img = array.getJSONObject(i);
                                String img = obj_img.getString("imgUrl");
//				                  Url大图的地址	
                                mImgUrls.add(img);
                            }
                            // Total page count text, then a new adapter over the new list, and the
                            // pager is moved to mCurrentUrl, which starts at 0.
                            count.setText(String.valueOf(mImgUrls.size()));
                            mViewPager.setAdapter(new SamplePagerAdapter());
                            mViewPager.setCurrentItem(mCurrentUrl);
                            if (name != null) {
                                coll_name.setText(name);
                            }
                            // A stampState of "1" shows the img_tyj badge. Any other value leaves
                            // the badge unchanged.
                            if (stampState != null && stampState.equals("1")) {
                                icon_validate.setBackgroundResource(R.mipmap.img_tyj);
                            }
                            look_number.setText(String.valueOf(viewedNum)
                                    + " 浏览");
                            if (author != null && !author.equals("null")) {
                                WorksDetailActivity.this.author.setText(author);
                            }
                            // Category line. Example: classify "Oil" with 60×80 gives
                            // "Oil/60×80cm", a missing classify gives "60×80cm", and a missing
                            // size gives just "Oil". Here both height and width must be present
                            // for the size to appear.
                            if (classify != null && !classify.equals("null")) {
                                if (height != null && width != null && !height.equals("null") && !width.equals("null")) {
                                    fenlei.setText(classify + "/" + height + "×" + width + "cm");
                                } else {
                                    fenlei.setText(classify);
                                }
                            } else {
                                if (height != null && width != null && !height.equals("null") && !width.equals("null")) {
                                    fenlei.setText(height + "×" + width + "cm");
                                }
                            }
                            if (description != null && !description.equals("null")) {
                                des.setText(description);
                            } else {
                                // Default text when the work has no description.
                                des.setText("艺术添一境，文化有传承");
                            }
                            if (isLike) {
                                iv_detail_star.setBackgroundResource(R.mipmap.artcircle_detail_heart_red);
                            } else {
                                iv_detail_star.setBackgroundResource(R.mipmap.artcircle_detail_heart_grey);
                            }
                            if (portrait != null) {
                                // Author avatar through Glide with a fallback image on error,
                                // memory cache on, and full disk caching.
                                Glide.with(WorksDetailActivity.this).load(portrait).error(R.drawable.load_new_tyj).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL).into(dianou_logo);
                            }
                            dianou_logo.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent();
                                    intent.putExtra("id", workUserId);
                                    intent.setClass(WorksDetailActivity.this,
                                            PersonActivity.class);
                                    startActivity(intent);
                                }
                            });
                            if (nickName != null) {
                                store_name.setText(nickName);
                            }
                            coll_nun.setText(String.valueOf(worksCount) + "件作品");
                            store_fensi.setText(String.valueOf(fansNum) + "位粉丝");
                            // "friend" or "focus" means the user already follows the author, so
                            // the button is hidden. "fans" or "noRelation" shows it unless the
                            // viewer is the author. Any other value leaves the visibility
                            // unchanged.
                            if (isAttention.equals("friend")
                                    || isAttention.equals("focus")) {
                                // 已关注
                                focus.setVisibility(View.GONE);
                            } else if (isAttention.equals("fans")
                                    || isAttention.equals("noRelation")) {
                                // 未关注
                                if (userId != null) {
                                    if (userId.equals(workUserId)) {
                                        focus.setVisibility(View.GONE);
                                    } else {
                                        focus.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    focus.setVisibility(View.VISIBLE);
                                }
                            }
                        } else if ("error".equals(result)) {
                            Toast.makeText(WorksDetailActivity.this, serverError, Toast.LENGTH_SHORT).show();
                        } else if ("illegal".equals(result)) {
                            Toast.makeText(WorksDetailActivity.this, R.string.param_error, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(WorksDetailActivity.this, serverError, Toast.LENGTH_SHORT).show();
                }
                loadbar.dismiss();
            }
        });
    }

    private void getUserData() {
        // Fetches the signed-in user's nickname and avatar with a GET. "noLogin" signs in again
        // through reLogin, which calls this method once more on success.
        OkHttpUtils.get().url(URLTOServer.getUserMess).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(WorksDetailActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String s) {
                if (s != null) {
                    try {
                        JSONObject object = new JSONObject(s);
                        String state = object.getString("state");
                        if (state.equals("noLogin")) {
                            reLogin();
                        } else if (state.equals("success")) {
                            JSONObject obj_user = object.getJSONObject("data");
                            nickName = obj_user.getString("nickName");
                            portrait = obj_user.getString("portrait");
                        } else {
                            Toast.makeText(WorksDetailActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    protected void reLogin() {
        // Re-posts the stored phone and password to reLoginUrl. A "success" state repeats
        // getUserData, and a failed request is ignored.
        OkHttpUtils.post().url(URLTOServer.reLoginUrl).addParams("phone", userPhone).addParams("password", password).build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e) {

            }

            @Override
            public void onResponse(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    String state = object.getString("state");
                    if (state.equals("success")) {
                        getUserData();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    protected void reLoginFocus() {
        // Same sign-in retry as reLogin, repeating focusUser after a "success" state.
        OkHttpUtils.post().url(URLTOServer.reLoginUrl).addParams("phone", userPhone).addParams("password", password).build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e) {

            }

            @Override
            public void onResponse(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    String state = object.getString("state");
                    if (state.equals("success")) {
                        focusUser();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * 获取评论数据
     */
    private void getPinglunData() {
        // Loads page currentPage of the comments with 20 per page. The same method serves the
        // first load, refresh and load-more; parseFootData decides whether to replace or append.
        OkHttpUtils.post().url(URLTOServer.worksetComment).addParams("page", String.valueOf(currentPage)).addParams("pageSize", "20").addParams("worksForSetId", worksId).build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(WorksDetailActivity.this, serverOver, Toast.LENGTH_SHORT).show();
                if (refresh != null) {
                    refresh.refreshComplete();
                    footer.loadMoreComplete();
                }
            }

            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject json = new JSONObject(response);
                        String result = json.getString("state");
                        if ("success".equals(result)) {
                            JSONObject obj_data = json.getJSONObject("data");
                            // Total page count, used by parseFootData to stop paging. The server
                            // sends it as a string, so it is parsed here.
                            pageCount = Integer.valueOf(obj_data.getString("pageCount"));
                            parseFootData(response);
                        } else if ("error".equals(result)) {
                            if (refresh != null) {
                                refresh.refreshComplete();
                                footer.loadMoreComplete();
                            }
                            Toast.makeText(WorksDetailActivity.this, serverError, Toast.LENGTH_SHORT).show();
                        } else if ("none".equals(result)) {
                            tv_loadmore.setVisibility(View.VISIBLE);
                            tv_loadmore.setText("");
                            pb.setVisibility(View.GONE);
                            footer.setLoadEnable(false);
                            mAdapter = new WorksPingLunAdapter(listPinglun, WorksDetailActivity.this);
                            mAdapter.setHeaderView(topView);
                            can_content_view.setAdapter(mAdapter);
                            // Tapping a comment enters reply mode: the reply bar shows, emoji mode
                            // ends, and the reply target's nickname, user id and comment id are
                            // taken from listPinglun at the tapped position.
                            mAdapter.setOnContentClickListener(new WorksPingLunAdapter.OnContentClickListenner() {

                                @Override
                                public void onContentClick(int position) {
                                    send_tool_layout.setVisibility(View.VISIBLE);
                                    addFaceToolView.setVisibility(View.GONE);
                                    iv_post.setBackgroundResource(R.mipmap.facial_expressions);
                                    isVisbilityFace = false;

                                    et_comment.setFocusable(true);
                                    et_comment.setFocusableInTouchMode(true);
                                    et_comment.requestFocus();
                                    et_comment.requestFocusFromTouch();
                                    // When et_comment gains focus it is cleared and the keyboard
                                    // is forced open, so leftover text is not sent to a new reply
                                    // target.
                                    et_comment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                        @Override
                                        public void onFocusChange(View view, boolean b) {
                                            if (b) {
                                                et_comment.setText("");
                                                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                                imm.showSoftInput(et_comment, InputMethodManager.SHOW_FORCED);
                                            }
                                        }
                                    });
                                    fatherNick = listPinglun.get(position).getcUserNickName();
                                    et_comment.setHint("回复" + fatherNick + ":");
                                    fatherUserId = listPinglun.get(position).getcUserId();
                                    faCommentId = listPinglun.get(position).getCommentId();


                                }

                            });
                            // Long-press deletion is offered only to a logged-in user who wrote
                            // the comment or owns the work. The position is copied into
                            // deleteIndex because the dialog button runs later.
                            mAdapter.setOnContentLongClickListener(new WorksPingLunAdapter.OnContentLongClickListener() {

                                @Override
                                public void onContentLongClick(int position) {
                                    if (GetLoginStateUtils.getLoginState(WorksDetailActivity.this).equals("true")) {
                                        if (userId.equals(listPinglun.get(position).getcUserId()) || userId.equals(workUserId)) {
                                            final Dialog dialog = new Dialog(WorksDetailActivity.this, R.style.load_dialog);
                                            View contentView = LayoutInflater.from(WorksDetailActivity.this).inflate(R.layout.art_pinglun_delectpop, null);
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
                                            final int deleteIndex = position;
                                            positiveButton.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    dialog.dismiss();
                                                    deleteCommentId = listPinglun.get(deleteIndex).getCommentId();
                                                    deletePosition = deleteIndex;
                                                    deletePinglun();
                                                }
                                            });
                                        }
                                    }
                                }

                            });
                            // Saves the tapped row index and its comment id in fields, because
                            // zanPinglun's callback uses zanPosition to update that row.
                            mAdapter.setOnZanClickListener(new WorksPingLunAdapter.OnZanClickListener() {

                                @Override
                                public void onZanClick(int postion) {
                                    if (GetLoginStateUtils.getLoginState(WorksDetailActivity.this).equals("true")) {
                                        zanPosition = postion;
                                        zanId = listPinglun.get(postion).getCommentId();
                                        zanPinglun();
                                    } else {
                                        Intent intent = new Intent(WorksDetailActivity.this, LoginActivity.class);
                                        intent.putExtra("needCallback", true);
                                        startActivityForResult(intent, 1);
                                    }
                                }
                            });
                        }
                    } catch (JSONException e) {
                        // A malformed response is handled like "none": the footer stops loading
                        // more and an empty-state adapter is built, so the header still appears.
                        e.printStackTrace();
                        tv_loadmore.setVisibility(View.VISIBLE);
                        tv_loadmore.setText("");
                        pb.setVisibility(View.GONE);
                        footer.setLoadEnable(false);
                        mAdapter = new WorksPingLunAdapter(listPinglun, WorksDetailActivity.this);
                        mAdapter.setHeaderView(topView);
                        can_content_view.setAdapter(mAdapter);
                        mAdapter.setOnContentClickListener(new WorksPingLunAdapter.OnContentClickListenner() {

                            @Override
                            public void onContentClick(int position) {
                                send_tool_layout.setVisibility(View.VISIBLE);
                                addFaceToolView.setVisibility(View.GONE);
                                iv_post.setBackgroundResource(R.mipmap.facial_expressions);
                                isVisbilityFace = false;

                                et_comment.setFocusable(true);
                                et_comment.setFocusableInTouchMode(true);
                                et_comment.requestFocus();
                                et_comment.requestFocusFromTouch();
                                et_comment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                    @Override
                                    public void onFocusChange(View view, boolean b) {
                                        if (b) {
                                            et_comment.setText("");
                                            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                            imm.showSoftInput(et_comment, 
                                                    InputMethodManager.SHOW_FORCED);
                                        }
                                    }
                                });
                                fatherNick = listPinglun.get(position).getcUserNickName();
                                et_comment.setHint("回复" + fatherNick + ":");
                                fatherUserId = listPinglun.get(position).getcUserId();
                                faCommentId = listPinglun.get(position).getCommentId();


                            }

                        });
                        mAdapter.setOnContentLongClickListener(new WorksPingLunAdapter.OnContentLongClickListener() {

                            @Override
                            public void onContentLongClick(int position) {
                                if (GetLoginStateUtils.getLoginState(WorksDetailActivity.this).equals("true")) {
                                    if (userId.equals(listPinglun.get(position).getcUserId()) || userId.equals(workUserId)) {
                                        final Dialog dialog = new Dialog(WorksDetailActivity.this, R.style.load_dialog);
                                        View contentView = LayoutInflater.from(WorksDetailActivity.this).inflate(R.layout.art_pinglun_delectpop, null);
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
                                        final int deleteIndex = position;
                                        positiveButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                dialog.dismiss();
                                                deleteCommentId = listPinglun.get(deleteIndex).getCommentId();
                                                deletePosition = deleteIndex;
                                                deletePinglun();
                                            }
                                        });
                                    }
                                }
                            }

                        });
                        mAdapter.setOnZanClickListener(new WorksPingLunAdapter.OnZanClickListener() {

                            @Override
                            public void onZanClick(int postion) {
                                if (GetLoginStateUtils.getLoginState(WorksDetailActivity.this).equals("true")) {
                                    zanPosition = postion;
                                    zanId = listPinglun.get(postion).getCommentId();
                                    zanPinglun();
                                } else {
                                    Intent intent = new Intent(WorksDetailActivity.this, LoginActivity.class);
                                    intent.putExtra("needCallback", true);
                                    startActivityForResult(intent, 1);
                                }
                            }
                        });
                    }

                } else {
                    Toast.makeText(WorksDetailActivity.this, serverError, Toast.LENGTH_SHORT).show();
                }

                // Runs after every response, so the refresh spinner and load-more footer always
                // stop.
                if (refresh != null) {
                    refresh.refreshComplete();
                    footer.loadMoreComplete();
                }
            }
        });
    }

    /**
     * 填充评论数据
     *
     * @param response
     */
    private void parseFootData(String response) {
        // Chooses between end-of-list, first page and later pages. Example with pageCount 3: page
        // 1 builds a new adapter, pages 2 and 3 are appended, and a fourth request ends paging
        // because currentPage 4 is greater than 3.
        if (response != null) {
            try {
                // A pageCount of 0 is treated as one page, so an empty result still goes through
                // the first-page path.
                if (pageCount == 0) {
                    // 至少有1页
                    pageCount = 1;
                }
                if (currentPage > pageCount && pageCount != 0) {
                    tv_loadmore.setVisibility(View.VISIBLE);
                    tv_loadmore.setText("");
                    pb.setVisibility(View.GONE);
                    footer.setLoadEnable(false);
                } else {
                    if (currentPage == 1) {
                        // The first page replaces listPinglun entirely, and the new adapter is
                        // built over that same list, so the row listeners below read the list the
                        // adapter was built from.
                        listPinglun = JsonParseWorks.parseComments(response);
                        // With a single page, loading more is turned off right away.
                        if (pageCount == 1) {
                            // 只有一页
                            tv_loadmore.setVisibility(View.VISIBLE);
                            tv_loadmore.setText("");
                            pb.setVisibility(View.GONE);
                            footer.setLoadEnable(false);
                        }
                        if (listPinglun != null) {
                            if (listPinglun.size() > 0) {
                                mAdapter = new WorksPingLunAdapter(listPinglun, this);
                                mAdapter.setHeaderView(topView);
                                can_content_view.setAdapter(mAdapter);
                                mAdapter.setOnContentClickListener(new WorksPingLunAdapter.OnContentClickListenner() {

                                    @Override
                                    public void onContentClick(int position) {
                                        send_tool_layout.setVisibility(View.VISIBLE);
                                        addFaceToolView.setVisibility(View.GONE);
                                        iv_post.setBackgroundResource(R.mipmap.facial_expressions);
                                        isVisbilityFace = false;

                                        et_comment.setFocusable(true);
                                        et_comment.setFocusableInTouchMode(true);
                                        et_comment.requestFocus();
                                        et_comment.requestFocusFromTouch();
                                        et_comment.setOnFocusChangeListener(new View.OnFocusChangeListener() {


                                            @Override
                                            public void onFocusChange(View view, boolean b) {
                                                if (b) {
                                                    et_comment.setText("");
                                                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                                    imm.showSoftInput(et_comment, 
                                                            InputMethodManager.SHOW_FORCED);
                                                }
                                            }
                                        });
                                        fatherNick = listPinglun.get(position).getcUserNickName();
                                        et_comment.setHint("回复" + fatherNick + ":");
                                        fatherUserId = listPinglun.get(position).getcUserId();
                                        faCommentId = listPinglun.get(position).getCommentId();


                                    }

                                });
                                mAdapter.setOnContentLongClickListener(new WorksPingLunAdapter.OnContentLongClickListener() {

                                    @Override
                                    public void onContentLongClick(int position) {
                                        if (GetLoginStateUtils.getLoginState(WorksDetailActivity.this).equals("true")) {
                                            if (userId.equals(listPinglun.get(position).getcUserId()) || userId.equals(workUserId)) {
                                                final Dialog dialog = new Dialog(WorksDetailActivity.this, R.style.load_dialog);
                                                View contentView = LayoutInflater.from(WorksDetailActivity.this).inflate(R.layout.art_pinglun_delectpop, null);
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
                                                final int deleteIndex = position;
                                                positiveButton.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        dialog.dismiss();
                                                        deleteCommentId = listPinglun.get(deleteIndex).getCommentId();
                                                        deletePosition = deleteIndex;
                                                        deletePinglun();
                                                    }
                                                });
                                            }
                                        }
                                    }

                                });
                                mAdapter.setOnZanClickListener(new WorksPingLunAdapter.OnZanClickListener() {

                                    @Override
                                    public void onZanClick(int postion) {
                                        if (GetLoginStateUtils.getLoginState(WorksDetailActivity.this).equals("true")) {
                                            zanPosition = postion;
                                            zanId = listPinglun.get(postion).getCommentId();
                                            zanPinglun();
                                        } else {
                                            Intent intent = new Intent(WorksDetailActivity.this, LoginActivity.class);
                                            intent.putExtra("needCallback", true);
                                            startActivityForResult(intent, 1);
                                        }
                                    }
                                });
                            } else {
                                // An empty first page turns off loading more.
                                tv_loadmore.setVisibility(View.VISIBLE);
                                tv_loadmore.setText("");
                                pb.setVisibility(View.GONE);
                                footer.setLoadEnable(false);
                            }
                        }
                    } else {
                        // 不是第一次加载
                        ArrayList<WorksPingLunBean> morelist = JsonParseWorks.parseComments(response);
                        if (listPinglun != null && morelist != null) {
                            // A later page with no rows ends paging, even when pageCount says
                            // there should be more.
                            if (morelist.size() == 0) {
                                tv_loadmore.setVisibility(View.VISIBLE);
                                tv_loadmore.setText("");
                                pb.setVisibility(View.GONE);
                                footer.setLoadEnable(false);
                            } else {
                                // Appends the page to the adapter and ends the refresh layout's
                                // load-more state.
                                mAdapter.addMoreList(morelist);

                                refresh.loadMoreComplete();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure during parsing still stops the refresh and load-more animations.
                e.printStackTrace();
                if (refresh != null) {
                    refresh.refreshComplete();
                    footer.loadMoreComplete();
                }
            }
        }
    }

    /**
     * 点赞,取消点赞的方法
     */
    private void zanPinglun() {
        initProgressDialog();
        // The server toggles the comment like. The answer updates the row at zanPosition in place
        // rather than reloading the page.
        OkHttpUtils.post().url(URLTOServer.zanComment).addParams("id", zanId).build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(WorksDetailActivity.this, serverOver, Toast.LENGTH_SHORT).show();
                loadbar.dismiss();
            }

            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject json = new JSONObject(response);
                        String result = json.getString("state");
                        if ("sucLike".equals(result)) {
                            WorksPingLunBean bean = listPinglun.get(zanPosition);
                            bean.setLikeState("liked");
                            // Likes are stored as text. Example: "4" becomes "5" after a like, and
                            // the cancel branch turns "5" back into "4".
                            bean.setLikesNum(String.valueOf(Integer.valueOf(bean.getLikesNum()) + 1));
                            mAdapter.notifyDataSetChanged();
                            Toast.makeText(WorksDetailActivity.this, "点赞成功", Toast.LENGTH_SHORT).show();
                        } else if ("sucLikeCancle".equals(result)) {
                            WorksPingLunBean bean = listPinglun.get(zanPosition);
                            bean.setLikeState("noLiked");
                            bean.setLikesNum(String.valueOf(Integer.valueOf(bean.getLikesNum()) - 1));
                            mAdapter.notifyDataSetChanged();
                            Toast.makeText(WorksDetailActivity.this, "取消点赞成功", Toast.LENGTH_SHORT).show();
                        } else if ("error".equals(result)) {
                            Toast.makeText(WorksDetailActivity.this, serverError, Toast.LENGTH_SHORT).show();
                        } else if ("illegal".equals(result)) {
                            Toast.makeText(WorksDetailActivity.this, R.string.param_error, Toast.LENGTH_SHORT).show();
                        } else if ("fail".equals(result)) {
                            Toast.makeText(WorksDetailActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                        } else if (result.equals("noLogin")) {
                            reLoginZanPinglun();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(WorksDetailActivity.this, serverError, Toast.LENGTH_SHORT).show();
                }
                loadbar.dismiss();
            }
        });
    }

    /**
     * 删除评论
     */
    private void deletePinglun() {
        initProgressDialog();
        // Deletes the comment in deleteCommentId. On success the row at deletePosition is removed
        // from listPinglun and the adapter is notified.
        OkHttpUtils.post().url(URLTOServer.worksetDelComment).addParams("commId", deleteCommentId).build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(WorksDetailActivity.this, serverOver, Toast.LENGTH_SHORT).show();
                loadbar.dismiss();
            }

            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject json = new JSONObject(response);
                        String result = json.getString("state");
                        if ("success".equals(result)) {
                            listPinglun.remove(deletePosition);
                            mAdapter.notifyDataSetChanged();
                            Toast.makeText(WorksDetailActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                        } else if ("error".equals(result)) {
                            Toast.makeText(WorksDetailActivity.this, serverError, Toast.LENGTH_SHORT).show();
                        } else if ("illegal".equals(result)) {
                            Toast.makeText(WorksDetailActivity.this, R.string.param_error, Toast.LENGTH_SHORT).show();
                        } else if ("fail".equals(result)) {
                            Toast.makeText(WorksDetailActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                        } else if (result.equals("noLogin")) {
                            reLoginDelPinglun();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(WorksDetailActivity.this, serverError, Toast.LENGTH_SHORT).show();
                }
                loadbar.dismiss();
            }
        });
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onRefresh() {
        // After a one-second delay: clears the comments, resets paging to page 1, turns load-more
        // back on, and reloads comments, works info and likers. The user profile is not reloaded.
        refresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listPinglun != null) {
                    listPinglun.clear();
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
                currentPage = 1;
                tv_loadmore.setVisibility(View.GONE);
                pb.setVisibility(View.VISIBLE);
                footer.setLoadEnable(true);

                getPinglunData();
                getWorksInfo();
                getLikesUser();

            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        // After a one-second delay, requests the next page. parseFootData then appends it or turns
        // off loading when the page is past pageCount or empty.
        refresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                currentPage++;

                getPinglunData();
            }
        }, 1000);
    }

    /**
     * 重新评论登录
     */
    protected void reLoginPinglun() {
        // Sign-in retry for goPinglun. It re-reads the header input, so the comment is sent with
        // whatever text is there now.
        OkHttpUtils.post().url(URLTOServer.reLoginUrl).addParams("phone", userPhone).addParams("password", password).build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e) {

            }

            @Override
            public void onResponse(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    String state = object.getString("state");
                    if (state.equals("success")) {
                        goPinglun();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * 重新删除评论登录
     */
    protected void reLoginDelPinglun() {
        // Sign-in retry for deletePinglun, which reuses the deleteCommentId and deletePosition
        // already stored.
        OkHttpUtils.post().url(URLTOServer.reLoginUrl).addParams("phone", userPhone).addParams("password", password).build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e) {

            }

            @Override
            public void onResponse(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    String state = object.getString("state");
                    if (state.equals("success")) {
                        deletePinglun();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    protected void reLoginLikes() {
        // Sign-in retry for likeWorks. The second call toggles the like once more on the server.
        OkHttpUtils.post().url(URLTOServer.reLoginUrl).addParams("phone", userPhone).addParams("password", password).build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e) {

            }

            @Override
            public void onResponse(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    String state = object.getString("state");
                    if (state.equals("success")) {
                        likeWorks();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    protected void reLogincoll() {
        // Sign-in retry for collWork. Unlike the other retries, a failed request shows the network
        // toast.
        OkHttpUtils.post().url(URLTOServer.reLoginUrl).addParams("phone", userPhone).addParams("password", password).build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(WorksDetailActivity.this, serverOver, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    String state = object.getString("state");
                    if (state.equals("success")) {
                        collWork();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    protected void reLogindele() {
        // Sign-in retry for deleWork. A failed sign-in leaves the work in place and shows nothing.
        OkHttpUtils.post().url(URLTOServer.reLoginUrl).addParams("phone", userPhone).addParams("password", password).build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e) {

            }

            @Override
            public void onResponse(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    String state = object.getString("state");
                    if (state.equals("success")) {
                        deleWork();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * 重新点赞评论登录
     */
    protected void reLoginZanPinglun() {
        // Sign-in retry for zanPinglun, using the zanId and zanPosition already stored.
        OkHttpUtils.post().url(URLTOServer.reLoginUrl).addParams("phone", userPhone).addParams("password", password).build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e) {

            }

            @Override
            public void onResponse(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    String state = object.getString("state");
                    if (state.equals("success")) {
                        zanPinglun();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * 重新回复评论登录
     */
    protected void reLoginHFPinglun() {
        // Sign-in retry for hfPinglun, resending the hfContent and faCommentId already stored.
        OkHttpUtils.post().url(URLTOServer.reLoginUrl).addParams("phone", userPhone).addParams("password", password).build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e) {

            }

            @Override
            public void onResponse(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    String state = object.getString("state");
                    if (state.equals("success")) {
                        hfPinglun();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * 初始化进度对话框
     */
    public void initProgressDialog() {
        // Creates the loading dialog once and reuses it. Outside taps do not close it, and each
        // request dismisses it in its callbacks. Because one dialog is shared, the first request
        // to finish hides it for all.
        if (loadbar == null) {
            loadbar = new Dialog(this, R.style.load_dialog);
            loadbar.setCanceledOnTouchOutside(false);
            View v = getLayoutInflater().inflate(R.layout.anim_load, null);
            //为确认框设置内容
            loadbar.setContentView(v);
            //显示对话框
            loadbar.show();
        } else {
            loadbar.show();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private View.OnTouchListener getOnTouchListener() {

        // Returns a new listener on each call. It collapses the whole input area (emoji panel,
        // reply bar, keyboard) and returns false so the touched view still handles the event.
        return new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                addFaceToolView.setVisibility(View.GONE);
                send_tool_layout.setVisibility(View.GONE);
                isVisbilityFace = false;
                iv_post.setBackgroundResource(R.mipmap.facial_expressions);

                imm.hideSoftInputFromWindow(et_comment.getWindowToken(), 0);
                return false;
            }
        };
    }

    //	键盘是否打开
    public boolean isOpen() {
        // Returns true only when the input method is active and hideSoftInputFromWindow reports it
        // hid the keyboard. Calling this therefore also closes the keyboard.
        boolean flag = false;
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean isOpen = imm.isActive();// isOpen若返回true，则表示输入法打开
        if (isOpen) {

            if (imm.hideSoftInputFromWindow(et_comment.getWindowToken(), 0)) {
                flag = true;
            }
        }
        return flag;

    }

    public void show() {
        // Opens the emoji panel 300 ms later, and only if the window's softInputMode is still
        // SOFT_INPUT_STATE_HIDDEN, the mode set in initVariables.
        handler = new Handler();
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is used by every login prompt on this screen. Only RESULT_OK refreshes
        // anything.
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1: // 登录
                if (resultCode == RESULT_OK) {
                    // Reloads the profile and works info, rereads the stored credentials, then
                    // restarts comment paging from page 1 so ownership and like states match the
                    // new user.
                    getUserData();
                    getWorksInfo();
                    SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
                    // 用户名
                    userPhone = sharedata.getString("userPhone", null);
                    password = sharedata.getString("password", null);
                    userId = sharedata.getString("userId", null);

                    if (listPinglun != null) {
                        listPinglun.clear();
                    }
                    currentPage = 1;
                    tv_loadmore.setVisibility(View.GONE);
                    pb.setVisibility(View.VISIBLE);
                    footer.setLoadEnable(true);

                    // 完整的评论数据
                    getPinglunData();

                }

                break;

            default:
                break;
        }
    }

    @SuppressWarnings("deprecation")
    public static void showShare(Context context, String platformToShare,
                                 boolean showContentEdit) {
        final OnekeyShare oks = new OnekeyShare();
        oks.setSilent(!showContentEdit);
        if (platformToShare != null) {
            oks.setPlatform(platformToShare);
        }
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        // 令编辑页面显示为Dialog模式
        oks.setDialogMode();

        // 在自动授权时可以禁用SSO方式
        oks.disableSSOWhenAuthorize();

        // Title, link, text and image come from the static fields, which the share menu filled
        // just before this call. The title link and the main link are the same URL.
        oks.setTitle(shareTitle);

        oks.setTitleUrl(shareUrl);
        oks.setText(sharedescribe);

        oks.setImageUrl(shareimageurl);

        oks.setUrl(shareUrl);

        oks.setSite("示例艺术馆");
        oks.setSiteUrl("http://www.sample-gallery.example/");
        oks.setVenueName("示例艺术馆");

        // 启动分享GUI
        oks.show(context);
    }

    /**
     * 选择表情后插入输入框，删除时整体删除表情
     */
    SelectFaceHelper.OnFaceOprateListener mOnFaceOprateListener = new SelectFaceHelper.OnFaceOprateListener() {
        @Override
        public void onFaceSelected(SpannableString spanEmojiStr) {
            if (spanEmojiStr != null) {
                int index = et_comment.getSelectionStart();
                Editable edit = et_comment.getEditableText();
                edit.insert(index, spanEmojiStr);
            }

        }


        @Override
        public void onFaceDeleted() {

            int selection = et_comment.getSelectionStart();
            String text = et_comment.getText().toString();
            if (selection > 0) {
                String lastChar = text.substring(selection - 1, selection);
                if ("]".equals(lastChar)) {
                    int start = text.lastIndexOf("[", selection - 1);
                    int end = selection;
                    et_comment.getText().delete(start, end);

                } else {

                    et_comment.getText().delete(selection - 1, selection);
                }

            }

        }
    };

    @SuppressWarnings("unused")
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * Feeds the share grid. Its size is types.length (7), and types and drables must stay parallel
     * because position indexes both arrays.
     */
    class GridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return types.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Reuses recycled cells through the Holder stored in the view tag, and inflates
            // share_item_grid only for new cells.
            if (convertView != null) {
                holder = (Holder) convertView.getTag();
            } else {
                convertView = View.inflate(WorksDetailActivity.this, R.layout.share_item_grid, null);
                holder = new Holder();
                holder.Picture = (ImageView) convertView.findViewById(R.id.iv_pic);
                holder.Name = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(holder);
            }
            holder.Picture.setImageResource(drables[position]);
            holder.Name.setText(types[position]);
            return convertView;
        }
    }

    /**
     * Holds a cell's icon and label views so getView does not look them up again.
     */
    public class Holder {
        private ImageView Picture;
        private TextView Name;
    }

    /**
     * Pager over mImgUrls that makes one ImageView per page. It reports zero pages while the list
     * is null, before getWorksInfo has succeeded.
     */
    class SamplePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return (mImgUrls == null) ? 0 : mImgUrls.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView photoView = new ImageView(container.getContext());
            photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Loads the "bigAbbrImg" variant of each URL. The click handler still passes the
            // unchanged list to PhotoviewActivity together with the tapped position.
            String Url = mImgUrls.get(position).replace("orgImg", "bigAbbrImg");
            Glide.with(WorksDetailActivity.this).load(Url).error(R.drawable.load_new_tyj).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL).into(photoView);

            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setClass(WorksDetailActivity.this, PhotoviewActivity.class);
                    intent.putExtra("photo_position", position);
                    intent.putStringArrayListExtra("url", mImgUrls);
                    startActivity(intent);
                }
            });

            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view passed back from instantiateItem. isViewFromObject relies on
            // that page and its key being the same ImageView.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
