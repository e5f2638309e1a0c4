/*
 * Shows another user's works set as a paged list, with a title popup menu for sharing the set and
 * for adding or removing it as a favourite. Launch extras give the set id, its title and a
 * navigation code in lookset. initVariables reads those extras and the stored login data, then
 * initWeb fetches the owner's nickname and cover to fill the share text and image. initView must
 * build the views and the popup before getWork's callback arrives, because parseData writes into
 * them and rebuilds the menu from the server's favourite flag. Pull to refresh and load more both
 * go through getWork and parseData, with currentPage reset or advanced. The static share fields
 * are written here and read by the static showShare, which passes them to the OnekeyShare dialog.
 */
package com.evterel.fragment.me.worksset.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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

import com.canyinghao.canrecyclerview.CanRecyclerViewHeaderFooter;
import com.example.tyjcustom.R;
import com.google.gson.Gson;
import com.evterel.activity.BaseActivity;
import com.evterel.activity.LoginActivity;
import com.evterel.activity.MainActivity;
import com.evterel.fragment.artcircle.utils.CheckNetConnect;
import com.evterel.fragment.find.utils.MyGridView;
import com.evterel.fragment.me.collect.MeCollectActivity;
import com.evterel.fragment.me.myalbums.utils.TyjActivityManager;
import com.evterel.fragment.me.worksset.adapter.OtherWorkAdapter;
import com.evterel.fragment.me.worksset.bean.WorkBean;
import com.evterel.fragment.me.worksset.utils.ActionItem;
import com.evterel.fragment.me.worksset.utils.TitlePopup;
import com.evterel.utils.GetLoginStateUtils;
import com.evterel.utils.NoDoubleClickListener;
import com.evterel.utils.StaticData;
import com.evterel.utils.URLTOServer;
import com.evterel.utils.canrefresh.CanRefreshLayout;
import com.evterel.utils.canrefresh.google.GoogleCircleHookRefreshView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both listeners for its own refresh layout and footer. onRefresh and onLoadMore each
 * return to getWork with a changed currentPage.
 */
public class OtherWorkActivity extends BaseActivity implements CanRefreshLayout.OnRefreshListener,
        CanRecyclerViewHeaderFooter.OnLoadMoreListener {

    private static final String TAG = "WorkActivity";
    /**
     * The stored phone and password are read in initVariables and posted by reLogincoll to renew
     * the session when a favourite request answers noLogin.
     */
    private String userPhone;
    private String password;
    private String userId = null;
    private CanRefreshLayout refresh;
    private TextView worksname;
    private String worksName;
    /**
     * Id of the works set from the launch intent, or 0 if the extra is absent. It keys the list,
     * info and favourite requests and the share link.
     */
    private int worksId;
    private GoogleCircleHookRefreshView can_refresh_header;// 头部加载
    private CanRecyclerViewHeaderFooter footer;// 尾部加载更多的layout
    private RecyclerView can_content_view;
    private TextView tv_loadmore;
    /**
     * One-based page sent to the server. onRefresh sets it to 1 and onLoadMore adds one before
     * each fetch, so page 1 rebuilds the adapter and higher pages append.
     */
    private int currentPage = 1;
    /**
     * Total number of works from the last successful response. When it is 0, parseData switches to
     * the empty layout.
     */
    private int count;
    private ProgressBar pb;
    private TextView more;
    private String loginstate;
    private PopupWindow photoMenuWindow; // 分享弹窗
    /**
     * Static, like the three share texts below, so that the static showShare can read them. They
     * hold whatever the most recent writer set, in this instance or another instance of this
     * activity.
     */
    private static String shareUrl; // 分享链接
    private TitlePopup titlePopup;
    private RelativeLayout noHavezuo;
    private RelativeLayout haveZuo;
    private ImageView back;
    private WorkBean workBean;
    private OtherWorkAdapter mAdapter;
    private ArrayList<WorkBean.Data.Works> workList;
    /**
     * Written only from collWork's responses. parseData keeps its own local flag and does not
     * update this field.
     */
    private boolean isCollect;
    private static String shareTitle = "", shareimageurl = "", sharedescribe = "";
    /**
     * Instance copies of the share description and image, filled by initWeb. They are copied into
     * the static share fields each time the share item is picked.
     */
    private String workDescribe = "", workImageUrl = "";
    /**
     * These indexes match the order in which items are added to titlePopup, share first and the
     * favourite toggle second, each time the menu is rebuilt.
     */
    private int SHARE_POSITION = 0; // 分享
    private int COLLECTION_POSITION = 1; // 收藏
    private int pageLayout = R.layout.otherwork_activity;
    /**
     * Platform names for grid positions 0 to 4. types and drables have seven entries each, and
     * positions 5 and 6 are handled without ShareSDK.
     */
    private String[] names = new String[]{Wechat.NAME, WechatMoments.NAME,
            QQ.NAME, QZone.NAME, SinaWeibo.NAME};
    private String[] types = new String[]{"微信好友", "朋友圈", "QQ好友", "QQ空间", "新浪微博", "复制链接",
            "更多"};
    private int[] drables = new int[]{R.mipmap.share_wechat,
            R.mipmap.share_wechatmoments, R.mipmap.share_qq,
            R.mipmap.share_qzone, R.mipmap.share_sinaweibo,
            R.mipmap.share_copyurl, R.mipmap.share_more};

    /**
     * The default is replaced in initVariables by the launch extra, which is null if the extra is
     * missing. With null, both back handlers take the plain finish branch.
     */
    public String lookset = "1011";

    @Override
    protected void initVariables() {
        // 获取存储的登录信息
        SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
        userPhone = sharedata.getString("userPhone", null);
        password = sharedata.getString("password", null);
        userId = sharedata.getString("userId", null);
        // Read once here. The favourite menu item reads the login state again at click time
        // instead of using this copy.
        loginstate = GetLoginStateUtils.getLoginState(OtherWorkActivity.this);
        Intent intent = getIntent();
        worksName = intent.getStringExtra("worksName");
        worksId = intent.getIntExtra("worksId", 0);
        lookset = intent.getStringExtra("lookset");
        OtherWorkActivity.shareTitle = worksName;
        // For example, worksId 25 gives Shareworkset followed by ?setId=25.
        OtherWorkActivity.shareUrl = URLTOServer.Shareworkset + "?setId=" + worksId;
        // Sent before the views exist. Its callback writes only string fields, so it can complete
        // before or after initView.
        initWeb();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Views and the title popup are built before getWork is sent, because its callback fills
        // the list and rebuilds the popup menu.
        initView();
        // 获取数据
        getWork();
    }

    public void initView() {
        // Also runs again from the reload tap on the exception page, which puts this layout back
        // and rebinds every view field and listener below.
        setContentView(pageLayout);
        // ShareSDK is initialised here, before the share grid looks up any platform by name.
        ShareSDK.initSDK(this);
        noHavezuo = (RelativeLayout) findViewById(R.id.noHavezuo);
        haveZuo = (RelativeLayout) findViewById(R.id.haveZuo);

        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 3 relaunches MainActivity on tab 2 and code 4 relaunches MeCollectActivity;
                // any other value, including null, only finishes. onKeyDown repeats this logic.
                if ("3".equals(lookset)) {
                    // 获得MainActivity的Activity
                    if (TyjActivityManager.activitys.containsKey("MainActivity")) {
                        // Any registered instance is finished before a new one is started, so the
                        // new one takes its place.
                        TyjActivityManager.activitys.get("MainActivity").finish();
                    }
                    Intent intent = new Intent(OtherWorkActivity.this, MainActivity.class);
                    intent.putExtra("tab", 2);
                    startActivity(intent);
                    finish();
                } else if ("4".equals(lookset)) {
                    // 获得MeCollectActivity的Activity
                    if (TyjActivityManager.activitys.containsKey("MeCollectActivity")) {
                        TyjActivityManager.activitys.get("MeCollectActivity").finish();
                    }
                    Intent intent = new Intent(OtherWorkActivity.this, MeCollectActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    finish();
                }
            }
        });
        more = (TextView) findViewById(R.id.more);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // titlePopup is created further down in this method, before any click can arrive
                // here.
                titlePopup.show(v);
            }
        });
        worksname = (TextView) findViewById(R.id.worksName);
        worksname.setText(worksName);
        can_refresh_header = (GoogleCircleHookRefreshView) findViewById(R.id.can_refresh_header);
        footer = (CanRecyclerViewHeaderFooter) findViewById(R.id.footer);
        can_content_view = (RecyclerView) findViewById(R.id.can_content_view);
        refresh = (CanRefreshLayout) findViewById(R.id.refresh);
        pb = (ProgressBar) findViewById(R.id.pb);
        tv_loadmore = (TextView) findViewById(R.id.tv_loadmore);
        // 设置下拉刷新事件
        refresh.setOnRefreshListener(this);
        refresh.setMaxFooterHeight((int) getResources().getDimension(R.dimen.dimen_super_super));
        refresh.setStyle(1, 0);
        // A single-column grid, so the works appear as one vertical list.
        can_content_view.setLayoutManager(new GridLayoutManager(this, 1));
        // The footer follows the list and calls onLoadMore when more is needed.
        footer.attachTo(can_content_view, false);
        footer.setLoadMoreListener(this);

        // 弹出框的初始化
        titlePopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // position is the index of the tapped menu item and is compared with SHARE_POSITION and
        // COLLECTION_POSITION.
        titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
            @Override
            public void onItemClick(ActionItem item, int position) {
                if (position == SHARE_POSITION) {
                    // The static share fields are set from this instance just before the sheet is
                    // shown, since another instance of this activity may have written them.
                    shareTitle = worksName;
                    shareUrl = URLTOServer.Shareworkset + "?setId=" + worksId;
                    sharedescribe = workDescribe;
                    shareimageurl = workImageUrl;
                    // Without a network, only a toast is shown and no sheet is created.
                    if (CheckNetConnect.isNetworkAvailable(OtherWorkActivity.this)) {
                        final View popupWindowView = getLayoutInflater().inflate(
                                R.layout.share_save_dialog, null);
                        photoMenuWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                        photoMenuWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        // The sheet sits at the bottom of the screen. Content, size, focus,
                        // animation and background are then set on the window that is already
                        // showing.
                        photoMenuWindow.showAtLocation(getLayoutInflater().inflate(
                                R.layout.otherwork_activity, null), Gravity.BOTTOM, 0, 0); // 设置layout在PopupWindow中显示的位置
                        photoMenuWindow.setContentView(popupWindowView);
                        photoMenuWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                        photoMenuWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                        photoMenuWindow.setFocusable(true);
                        photoMenuWindow.setAnimationStyle(R.style.PopupWindowAnimation);
                        ColorDrawable dw = new ColorDrawable(0x00000000);
                        photoMenuWindow.setBackgroundDrawable(dw);
                        popupWindowView.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                // The top of pop_layout marks where the visible sheet begins, and
                                // a touch released above it dismisses the sheet. For example, with
                                // a top of 400, releasing at y 250 closes the sheet and releasing
                                // at 500 does not.
                                int height = popupWindowView.findViewById(R.id.pop_layout).getTop();
                                int y = (int) event.getY();
                                if (event.getAction() == MotionEvent.ACTION_UP) {
                                    if (y < height) {
                                        photoMenuWindow.dismiss();
                                    }
                                }
                                // Returning true consumes every touch on the root view, including
                                // presses and moves that do not dismiss.
                                return true;
                            }
                        });


                        // 设置背景变暗
                        backgroundAlpha(0.8f);
                        // Restores full window opacity whichever way the sheet closes: cancel, a
                        // grid tap or a touch above the panel.
                        photoMenuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                backgroundAlpha(1f);
                            }
                        });

                        MyGridView gv_foot = (MyGridView) popupWindowView.findViewById(R.id.gv_foot);
                        // The adapter draws seven cells, one per entry in types and drables.
                        gv_foot.setAdapter(new GridAdapter());
                        TextView tv_cancel = (TextView) popupWindowView.findViewById(R.id.tv_cancel);
                        tv_cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                photoMenuWindow.dismiss();
                            }
                        });
                        gv_foot.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                            @Override
                            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                                // Returning false leaves long presses unhandled, so they trigger
                                // nothing here.
                                return false;
                            }
                        });
                        gv_foot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The sheet is closed before the choice is acted on.
                                photoMenuWindow.dismiss();
                                // Position 5 copies the description and link as one string, for
                                // example "nick的作品集：" followed by shareUrl. Position 6 sends the
                                // same text through the system chooser. Positions 0 to 4 go to
                                // ShareSDK.
                                if (position == 5) {
                                    ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                    clip.setText(sharedescribe + "：" + shareUrl);
                                    Toast.makeText(OtherWorkActivity.this, "已复制到粘贴板", Toast.LENGTH_SHORT).show();
                                } else if (position == 6) {
                                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                    sendIntent.setType("text/plain");
                                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, sharedescribe);
                                    sendIntent.putExtra(Intent.EXTRA_TEXT, sharedescribe + "：" + shareUrl);
                                    sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(Intent.createChooser(sendIntent, "分享到"));

                                } else {
                                    // Only positions 0 to 4 reach this line, which stays within
                                    // the five entries of names. Passing true keeps the edit page,
                                    // because showShare sets silent to the opposite.
                                    showShare(OtherWorkActivity.this, ShareSDK.getPlatform(names[position]).getName(), true);
                                }
                            }
                        });
                    } else {
                        Toast.makeText(OtherWorkActivity.this, "请检查网络！", Toast.LENGTH_SHORT).show();
                    }
                } else if (position == COLLECTION_POSITION) {
                    // 收藏
                    if ((GetLoginStateUtils.getLoginState(OtherWorkActivity.this)).equals("true")) {
                        collWork();
                    } else {
                        Intent intent = new Intent(OtherWorkActivity.this, LoginActivity.class);
                        intent.putExtra("needCallback", true);
                        startActivityForResult(intent, 1);
                    }
                }
            }
        });
        titlePopup.addAction(new ActionItem(OtherWorkActivity.this, "分享"));
        titlePopup.addAction(new ActionItem(OtherWorkActivity.this, "收藏"));
    }

    @Override
    protected void loadData() {

    }

    private void collWork() {
        // The same request, carrying only the set id, answers either sucColl or sucCollCancle, so
        // it serves both the 收藏 and 取消收藏 menu items. A noLogin answer triggers reLogincoll, which
        // calls this method again.
        OkHttpUtils.post().url(URLTOServer.collForWorks)
                .addParams("id", String.valueOf(worksId))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(OtherWorkActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        String result = obj.getString("state");
                        if ("sucColl".equals(result)) { // 成功收藏
                            // isCollect has just been set to true, so the menu becomes 分享 then
                            // 取消收藏, which keeps the toggle at COLLECTION_POSITION.
                            isCollect = true;
                            titlePopup.cleanAction();
                            titlePopup.addAction(new ActionItem(OtherWorkActivity.this, "分享"));
                            if (isCollect) {
                                titlePopup.addAction(new ActionItem(OtherWorkActivity.this,
                                        "取消收藏"));
                            } else {
                                titlePopup.addAction(new ActionItem(OtherWorkActivity.this, "收藏"));
                            }
                            Toast.makeText(OtherWorkActivity.this, "收藏成功",
                                    Toast.LENGTH_SHORT).show();
                        } else if ("sucCollCancle".equals(result)) { // 取消收藏
                            isCollect = false;
                            titlePopup.cleanAction();
                            titlePopup.addAction(new ActionItem(OtherWorkActivity.this, "分享"));

                            if (isCollect) {
                                titlePopup.addAction(new ActionItem(OtherWorkActivity.this,
                                        "取消收藏"));
                            } else {
                                titlePopup.addAction(new ActionItem(OtherWorkActivity.this, "收藏"));
                            }
                            // After a cancel, code 1 becomes 3 and code 2 becomes 4. Leaving this
                            // screen then relaunches MainActivity or MeCollectActivity instead of
                            // only finishing.
                            if ("1".equals(lookset)) {
                                lookset = "3";
                            } else if ("2".equals(lookset)) {
                                lookset = "4";
                            }
                            Toast.makeText(OtherWorkActivity.this, "取消收藏成功",
                                    Toast.LENGTH_SHORT).show();
                        } else if ("error"
                                .equals(result)) { // 失败
                            Toast.makeText(OtherWorkActivity.this, "服务器异常！",
                                    Toast.LENGTH_SHORT).show();
                        } else if ("illegal"
                                .equals(result)) { // 失败
                            Toast.makeText(OtherWorkActivity.this,
                                    R.string.param_error, Toast.LENGTH_SHORT).show();
                        } else if ("fail"
                                .equals(result)) { // 失败
                            Toast.makeText(OtherWorkActivity.this, "参数异常！",
                                    Toast.LENGTH_SHORT).show();
                        } else if (result.equals("noLogin")) {
                            // 请求重新登录
                            reLogincoll();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(OtherWorkActivity.this, "服务器异常！", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
    }

    /**
     * Fetches one page of ten works at currentPage. Every outcome completes the refresh and
     * load-more indicators, and a transport error or null body switches to the shared exception
     * page with its reload tap.
     */
    public void getWork() {
        // 作品集的作品
        OkHttpUtils.post()
                .url(URLTOServer.getWorks)
                .addParams("setId", String.valueOf(worksId))
                .addParams("page", String.valueOf(currentPage))
                .addParams("pageSize", "10")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.d(TAG, "onError: " + e.getMessage());
                        // setContentView replaces the whole layout, and click then wires the
                        // reload and back views of the new page.
                        setContentView(StaticData.exceptionPage);
                        click();
                        Toast.makeText(OtherWorkActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
                        if (refresh != null) {
                            refresh.refreshComplete();
                            footer.loadMoreComplete();
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "response: " + response);
                        if (response != null) {
                            // parseData runs before the indicators are completed below, so its
                            // end-of-list changes to the footer are already in place.
                            parseData(response);
                        } else {
                            setContentView(StaticData.exceptionPage);
                            click();
                            Toast.makeText(OtherWorkActivity.this, "服务器异常!",
                                    Toast.LENGTH_SHORT).show();
                        }
                        if (refresh != null) {
                            refresh.refreshComplete();
                            footer.loadMoreComplete();
                        }
                    }


                });

    }

    /**
     * Parses the response with Gson into WorkBean. On success it rebuilds the menu from
     * data.isCollect. It then shows the empty layout when count is 0, or places the page: past the
     * last page it marks the end, page 1 replaces the adapter, and later pages append.
     */
    private void parseData(String response) {
        if (response != null) {
            try {
                Gson gson = new Gson();
                workBean = gson.fromJson(response,
                        WorkBean.class);
                String state = workBean.state;
                if ("success".equals(state)) {
                    count = workBean.data.count;
                    // Local flag, separate from the isCollect field. It only chooses the label of
                    // the second menu item.
                    Boolean isCollect = workBean.data.isCollect;
                    titlePopup.cleanAction();
                    titlePopup.addAction(new ActionItem(OtherWorkActivity.this, "分享"));
                    if (isCollect) {
                        titlePopup.addAction(new ActionItem(OtherWorkActivity.this,
                                "取消收藏"));
                    } else {
                        titlePopup.addAction(new ActionItem(OtherWorkActivity.this, "收藏"));
                    }
                    if (count != 0) {
                        haveZuo.setVisibility(View.VISIBLE);
                        noHavezuo.setVisibility(View.GONE);
                        // pageCount arrives as a string, and a value of 0 is raised to 1, so the
                        // comparison below uses at least one page.
                        int pageCount = Integer
                                .valueOf(workBean.data.pageCount);
                        if (pageCount == 0) {
                            pageCount = 1;
                        }
                        // 判断currentPage是否大于总页数
                        if (currentPage > pageCount && pageCount != 0) {
                            tv_loadmore.setVisibility(View.VISIBLE);
                            tv_loadmore.setText("");
                            pb.setVisibility(View.GONE);
                            footer.setLoadEnable(false);
                        } else if (currentPage == 1) { // 第一页

                            // workList keeps the first page's list, and the click listener below
                            // indexes it by adapter position.
                            workList = workBean.data.works;
                            mAdapter = new OtherWorkAdapter(workList, OtherWorkActivity.this);
                            can_content_view.setAdapter(mAdapter);
                            mAdapter.setOnItemClickListener(new OtherWorkAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(int position) {
                                    Intent intent = new Intent();
                                    intent.setClass(OtherWorkActivity.this, WorksDetailActivity.class);
                                    intent.putExtra("lookset", lookset);
                                    // The id is sent as a string, and the current lookset is
                                    // passed on to the detail screen.
                                    intent.putExtra("worksId", String.valueOf(workList.get(position).id));
                                    startActivity(intent);
                                }
                            });
                        } else { // 直接添加
                            ArrayList<WorkBean.Data.Works> morelist = workBean.data.works;
                            if (workList != null && morelist != null) {
                                // An empty later page is treated as the end of the list, the same
                                // as going past the last page above.
                                if (morelist.size() == 0) {
                                    tv_loadmore.setVisibility(View.VISIBLE);
                                    tv_loadmore.setText("");
                                    pb.setVisibility(View.GONE);
                                    footer.setLoadEnable(false);
                                } else {
                                    // Later pages are appended to the existing adapter rather than
                                    // replacing it.
                                    mAdapter.addMoreList(morelist);
                                    refresh.loadMoreComplete();
                                }
                            }
                        }

                    } else {
                        // A count of 0 hides the list area and shows the empty-set layout.
                        haveZuo.setVisibility(View.GONE);
                        noHavezuo.setVisibility(View.VISIBLE);
                    }
                } else if ("error".equals(state)) {
                    // For an error state, the indicators are completed here and again in getWork's
                    // callback.
                    if (refresh != null) {
                        refresh.refreshComplete();
                        footer.loadMoreComplete();
                    }
                    Toast.makeText(this, "服务器异常！", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // Any exception while parsing lands here, including a missing field, not only
                // malformed JSON, and the exception page replaces the list.
                setContentView(StaticData.exceptionPage);
                click();
                e.printStackTrace();
                if (refresh != null) {
                    refresh.refreshComplete();
                    footer.loadMoreComplete();
                }
            }
        }

    }

    /**
     * Logs in again with the stored phone and password and, on success, repeats collWork. Any
     * other state is dropped without a message, and a body that is not JSON is only printed.
     */
    protected void reLogincoll() {
        OkHttpUtils.post().url(URLTOServer.reLoginUrl)
                .addParams("phone", userPhone)
                .addParams("password", password)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(OtherWorkActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    String state = obj.getString("state");
                    if (state.equals("success")) {
                        // 重新登录成功后再次收藏
                        collWork();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });

    }

    @Override
    public void onLoadMore() {
        // After one second, advances the page number and requests it. parseData then decides
        // whether the page is appended or ends the list.
        refresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                currentPage++;
                getWork();
            }
        }, 1000);

    }

    @Override
    public void onRefresh() {
        // After one second, resets to page 1, shows the spinner again and re-enables load more,
        // which end-of-list handling may have turned off.
        refresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                currentPage = 1;
                tv_loadmore.setVisibility(View.GONE);
                pb.setVisibility(View.VISIBLE);
                footer.setLoadEnable(true);
                getWork();
            }
        }, 1000);
    }

    // 重新加载点击加载
    public void click() {
        // 重新加载
        RelativeLayout rl_loading_again = (RelativeLayout) findViewById(R.id.loading_again);
        // These views belong to StaticData.exceptionPage and are looked up after that layout has
        // replaced the content.
        rl_loading_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fast repeat tap is ignored. Otherwise the normal layout is rebuilt and page 1
                // is requested again.
                if (NoDoubleClickListener.isFastClick()) {
                } else {
                    initView();

                    currentPage = 1;
                    getWork();  // 重新获取数据
                }
            }
        });
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the exception page, back only finishes, without the lookset navigation.
                finish();
            }
        });
    }

    /**
     * Fetches the set's owner nickname and cover path. A nickname X gives the share description
     * "X的作品集", and the cover path gives the share image.
     */
    public void initWeb() {
        OkHttpUtils
                .post()
                .url(URLTOServer.workInfo)
                .addParams("setId", String.valueOf(worksId))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(OtherWorkActivity.this, "网络异常！", Toast.LENGTH_SHORT)
                                .show();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                String state = obj.getString("state");
                                if (state.equals("success")) {
                                    obj = obj.getJSONObject("data");
                                    String nickName = obj.getString("nickName");
                                    String coverPath = obj.getString("coverPath");
                                    if (nickName != null) {
                                        workDescribe = nickName + "的作品集";
                                        sharedescribe = workDescribe;
                                    }
                                    if (coverPath != null) {
                                        // Every "orgImg" substring in the cover path is replaced
                                        // with "samAbbrImg". A path without that substring stays
                                        // unchanged.
                                        workImageUrl = coverPath.replace("orgImg", "samAbbrImg");
                                        shareimageurl = workImageUrl;
                                    }
                                } else if (state.equals("error")) {
                                    Toast.makeText(OtherWorkActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                                } else if (state.equals("illegal")) {
                                    Toast.makeText(OtherWorkActivity.this, "参数异常！", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                });
    }

    /**
     * 关于分享
     */
    public static void showShare(Context context, String platformToShare, boolean showContentEdit) {
        // Reads only the static share fields, so callers must set them first. Silent mode is the
        // inverse of showContentEdit, and a null platform leaves the platform unset.
        final OnekeyShare oks = new OnekeyShare();
        oks.setSilent(!showContentEdit);
        if (platformToShare != null) {
            oks.setPlatform(platformToShare);
        }
        oks.setTheme(OnekeyShareTheme.CLASSIC);

        // 编辑页面以Dialog模式显示
        oks.setDialogMode();
        // 在自动授权时可以禁用SSO方式
        oks.disableSSOWhenAuthorize();

        // 标题
        oks.setTitle(shareTitle);
        // 标题的网络链接
        oks.setTitleUrl(shareUrl);
        // 分享文本
        oks.setText(sharedescribe);
        // 设置一个网络图片
        oks.setImageUrl(shareimageurl);
        oks.setUrl(shareUrl);
        oks.setSite("样例站点");
        oks.setSiteUrl("http://www.sample-site.example/");
        oks.setVenueName("样例站点");
        // 启动分享GUI
        oks.show(context);
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha 透明度
     */
    public void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole activity window: 0.8 while the share sheet is open, and 1
        // again on dismiss.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        getWindow().setAttributes(lp);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Mirrors the back button handler in initView and then cancels the exit transition. The
        // key is reported with false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ("3".equals(lookset)) {
                // 获得MainActivity的Activity
                if (TyjActivityManager.activitys.containsKey("MainActivity")) {
                    TyjActivityManager.activitys.get("MainActivity").finish();
                }
                Intent intent = new Intent(OtherWorkActivity.this, MainActivity.class);
                intent.putExtra("tab", 2);
                startActivity(intent);
                finish();
            } else if ("4".equals(lookset)) {
                // 获得MeCollectActivity的Activity
                if (TyjActivityManager.activitys.containsKey("MeCollectActivity")) {
                    TyjActivityManager.activitys.get("MeCollectActivity").finish();
                }
                Intent intent = new Intent(OtherWorkActivity.this, MeCollectActivity.class);
                startActivity(intent);
                finish();
            } else {
                finish();
            }

            // 取消该Activity从栈中弹出时的动画效果
            overridePendingTransition(0, 0);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Supplies seven cells, one per entry of types. A cell's position also indexes drables and,
     * for 0 to 4, names, which the grid click handler relies on.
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
            // A recycled cell already carries its Holder as a tag, so only the icon and label are
            // reset.
            if (convertView != null) {
                holder = (Holder) convertView.getTag();
            } else {
                convertView = View.inflate(OtherWorkActivity.this, R.layout.share_item_grid, null);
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
     * Caches the icon and label views of one grid cell. Its private fields are still reachable
     * from the enclosing class.
     */
    public class Holder {
        private ImageView Picture;
        private TextView Name;
    }
}
