/*
 * Shows one works set as a two-column grid of works, loaded ten per page from the server, with
 * pull-to-refresh, load-more, and a title menu to share, edit or delete the set. initVariables
 * reads the login data and launch extras, registers the screen and starts initWeb, whose reply
 * fills the share description, cover image and public flag. onResume then resets paging and calls
 * getWork, and parseData turns each reply into a new adapter or appended rows. A failed or
 * unparsable page swaps in the exception layout, and click wires its retry to rebuild the views.
 * The persontype, movetype, find and type extras decide which screen is reopened on back or after
 * deletion.
 */
package com.evterel.fragment.me.worksset.activity;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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

import com.canyinghao.canrecyclerview.CanRecyclerViewHeaderFooter;
import com.example.tyjcustom.R;
import com.google.gson.Gson;
import com.evterel.activity.BaseActivity;
import com.evterel.activity.MainActivity;
import com.evterel.fragment.artcircle.activity.PersonActivity;
import com.evterel.fragment.artcircle.utils.CheckNetConnect;
import com.evterel.fragment.find.utils.MyGridView;
import com.evterel.fragment.me.myalbums.utils.TyjActivityManager;
import com.evterel.fragment.me.worksset.adapter.WorkAdapter;
import com.evterel.fragment.me.worksset.bean.WorkBean;
import com.evterel.fragment.me.worksset.utils.ActionItem;
import com.evterel.fragment.me.worksset.utils.TitlePopup;
import com.evterel.fragment.shoppingmall.homepage.decoration.SpaceItemDecoration;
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
 * Acts as both the refresh listener for the pull-down layout and the load-more listener for the
 * footer. Besides onRefresh and onLoadMore, only onResume and the retry button change currentPage.
 */
public class WorkActivity extends BaseActivity implements CanRefreshLayout.OnRefreshListener, CanRecyclerViewHeaderFooter.OnLoadMoreListener {

    /**
     * Log tag for the request and response traces in getWork.
     */
    private final static String TAG = "WorkActivity";
    private ImageView back;
    private GoogleCircleHookRefreshView can_refresh_header;
    private RecyclerView can_content_view;
    private CanRefreshLayout refresh;
    private CanRecyclerViewHeaderFooter footer;
    private TextView publish_work;
    private TextView worksname;
    private String worksName;
    private String worksId;
    private WorkAdapter mAdapter;
    /**
     * 1-based page number sent to the server. onResume, onRefresh and the retry button reset it to
     * 1, and onLoadMore adds one before each fetch. parseData reads it to tell a first page, which
     * replaces the grid, from a later page, which is appended.
     */
    private int currentPage = 1;
    /**
     * Last parsed page reply, overwritten by every getWork response.
     */
    private WorkBean workBean;
    private PopupWindow photoMenuWindow;
    /**
     * Rows of the first page. parseData replaces it with the page-1 list, and the item click
     * listener reads it to get the clicked work's id.
     */
    private ArrayList<WorkBean.Data.Works> workList = new ArrayList<WorkBean.Data.Works>();
    private ProgressBar pb;
    private TextView tv_loadmore;
    private TextView more;
    /**
     * Owner kind and id of the set, passed on to the publish and edit screens. After a successful
     * delete, a type of "person" sends the user to that person's page using typeId.
     */
    private String type, typeId;
    private TitlePopup titlePopup;
    /**
     * Stored login phone and password. reLogin sends them again when the server answers a delete
     * with noLogin.
     */
    private String userPhone;
    private String password;
    /**
     * Own user id from preferences. It is the id passed to the person screen when persontype is
     * "1".
     */
    private String userId = null;
    private String loginstate;
    /**
     * Indexes into titlePopup's actions. They match only because initView adds share, edit and
     * delete in that order, so adding or reordering menu items must change these too.
     */
    private int SHARE_POSITION = 0;
    private int EDIT_POSITION = 1;
    private int DEL_POSITION = 2;
    /**
     * Layout that initView installs. The retry path installs it again after the exception page has
     * replaced it.
     */
    private int pageLayout = R.layout.work_activity;
    /**
     * Share platform names for grid cells 0 to 4. The item click passes names[position] to
     * ShareSDK, so this order must match the first five entries of types and drables.
     */
    private String[] names = new String[]{Wechat.NAME, WechatMoments.NAME, QQ.NAME, QZone.NAME, SinaWeibo.NAME};
    /**
     * Labels for the seven cells of the share grid. GridAdapter sizes itself from this array.
     * Cells 5 (copy link) and 6 (more) are handled by index in the click listener instead of
     * through names.
     */
    private String[] types = new String[]{"微信好友", "朋友圈", "QQ好友", "QQ空间", "新浪微博", "复制链接", "更多"};
    /**
     * Icons for the same seven cells, indexed in step with types, so both arrays must keep the
     * same length and order.
     */
    private int[] drables = new int[]{R.mipmap.share_wechat, R.mipmap.share_wechatmoments, R.mipmap.share_qq, R.mipmap.share_qzone, R.mipmap.share_sinaweibo, R.mipmap.share_copyurl, R.mipmap.share_more};
    /**
     * Static, so it is shared by every instance and overwritten by the latest initVariables. The
     * back handlers therefore also check this screen's own launching extra.
     */
    public static String movetype = "";
    private String persontype = "";
    /**
     * Picks the list screen to reopen on back or after delete: "1" restarts the works-set list,
     * "2" restarts the main screen on tab 1, and any other value just closes.
     */
    private String find;

    /**
     * Reads the login values from the private "data" preferences and all launch extras before any
     * view exists. Missing extras stay null, which the "1".equals(x) style checks below tolerate.
     */
    @Override
    protected void initVariables() {
        SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
        userPhone = sharedata.getString("userPhone", null);
        password = sharedata.getString("password", null);
        userId = sharedata.getString("userId", null);
        loginstate = GetLoginStateUtils.getLoginState(this);
        Intent intent = getIntent();
        movetype = intent.getStringExtra("movetype");
        persontype = intent.getStringExtra("persontype");
        worksName = intent.getStringExtra("worksName");
        worksId = intent.getStringExtra("worksId");
        type = intent.getStringExtra("type");
        typeId = intent.getStringExtra("typeId");
        find = intent.getStringExtra("find");
        // Share title and link are set here from the extras, so they exist before initWeb answers.
        // The description and image come only from that reply.
        shareTitle = worksName;
        shareUrl = URLTOServer.Shareworkset + "?setId=" + worksId;
        // Registers this screen under the key "WorkActivity" in the shared activity map. The back
        // and delete paths also use that map to finish other screens.
        TyjActivityManager.addActivity(this, "WorkActivity");
        // Fetches the set's info asynchronously. Until the reply arrives, showstate stays null and
        // the share menu item only reports that the set is not public.
        initWeb();
    }

    /**
     * Empty because the page data is fetched in onResume, so it reloads every time the screen
     * returns to the foreground.
     */
    @Override
    protected void loadData() {
    }

    /**
     * Delegates to initView, which click also calls to rebuild the layout after the exception
     * page.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        initView();
    }

    /**
     * Restarts the list from page 1 on every resume: it hides the end-of-list text, shows the
     * spinner, re-enables load-more and fetches. It uses views that initView sets, so initView
     * must have run first.
     */
    @Override
    protected void onResume() {
        super.onResume();
        currentPage = 1;
        tv_loadmore.setVisibility(View.GONE);
        pb.setVisibility(View.VISIBLE);
        footer.setLoadEnable(true);
        getWork();
    }

    /**
     * Installs the main layout and binds every view and listener. On retry it runs again,
     * recreating the listeners, the title menu and its three actions from scratch.
     */
    public void initView() {
        setContentView(pageLayout);
        // Initialises the sharing library before showShare can be reached from the menu.
        ShareSDK.initSDK(WorkActivity.this);
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back from a person's set finishes the registered person screen, if there is one,
                // and starts it fresh with the own user id.
                if ("1".equals(persontype)) {
                    if (TyjActivityManager.activitys.containsKey("PersonActivity")) {
                        TyjActivityManager.getActivity("PersonActivity").finish();
                    }
                    Intent intent = new Intent();
                    intent.setClass(WorkActivity.this, PersonActivity.class);
                    intent.putExtra("id", userId);
                    startActivity(intent);
                } else if ("1".equals(getIntent().getStringExtra("movetype")) || "1".equals(movetype)) {
                    if ("1".equals(find)) {
                        if (TyjActivityManager.activitys.containsKey("MyWorksSetActivity")) {
                            TyjActivityManager.activitys.get("MyWorksSetActivity").finish();
                        }
                        Intent intent = new Intent();
                        intent.setClass(WorkActivity.this, MyWorksSetActivity.class);
                        startActivity(intent);
                    } else if ("2".equals(find)) {
                        if (TyjActivityManager.activitys.containsKey("MainActivity")) {
                            TyjActivityManager.activitys.get("MainActivity").finish();
                        }
                        Intent intent = new Intent(WorkActivity.this, MainActivity.class);
                        intent.putExtra("tab", 1);
                        startActivity(intent);
                    }
                }
                WorkActivity.this.finish();
            }
        });
        publish_work = (TextView) findViewById(R.id.publish_work);
        publish_work.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the publish screen for this set and forwards the set and owner extras.
                // find is always sent there as "1".
                Intent intent = new Intent();
                intent.setClass(WorkActivity.this, PublishedWorks.class);
                intent.putExtra("worksName", worksName);
                intent.putExtra("worksId", worksId);
                intent.putExtra("type", type);
                intent.putExtra("typeId", typeId);
                intent.putExtra("find", "1");
                intent.putExtra("persontype", persontype);
                startActivity(intent);
            }
        });
        more = (TextView) findViewById(R.id.more);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the share/edit/delete menu anchored to the tapped view.
                titlePopup.show(view);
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
        refresh.setOnRefreshListener(this);
        // Footer height comes from a dimension resource. The style arguments on the next line are
        // passed as they stand to the refresh layout.
        refresh.setMaxFooterHeight((int) getResources().getDimension(R.dimen.dimen_super_super));
        refresh.setStyle(1, 0);
        // Two columns per row in the works grid.
        GridLayoutManager mGridLayoutManager = new GridLayoutManager(WorkActivity.this, 2);
        can_content_view.setLayoutManager(mGridLayoutManager);
        // Hooks the load-more footer onto the grid, and this activity receives its onLoadMore
        // calls.
        footer.attachTo(can_content_view, false);
        footer.setLoadMoreListener(this);
        can_content_view.addItemDecoration(new SpaceItemDecoration(8, false));
        titlePopup = new TitlePopup(WorkActivity.this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
            @Override
            public void onItemClick(ActionItem item, int position) {
                // Sharing needs the set to be public. showstate is the "state" field from
                // initWeb's reply, and only "1" passes. Before that reply arrives, or for any
                // other value, the user only gets a toast.
                if (position == SHARE_POSITION) {
                    if ("1".equals(showstate)) {
                        // Copies this instance's own values into the static share fields, because
                        // another instance may have overwritten them since initWeb ran.
                        shareTitle = worksName;
                        shareUrl = URLTOServer.Shareworkset + "?setId=" + worksId;
                        sharedescribe = setDescribe;
                        shareimageurl = setImageUrl;
                        if (CheckNetConnect.isNetworkAvailable(WorkActivity.this)) {
                            final LayoutInflater layoutInflater = getLayoutInflater();
                            final View popupWindowView = layoutInflater.inflate(R.layout.share_save_dialog,
                                    null);
                            // Builds the bottom share sheet as a focusable, full-width popup with
                            // a transparent background.
                            photoMenuWindow = new PopupWindow(popupWindowView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
                            photoMenuWindow.setBackgroundDrawable(new ColorDrawable(0));
                            photoMenuWindow.showAtLocation(getLayoutInflater().inflate(R.layout.work_activity,
                                    null), Gravity.BOTTOM, 0, 0);
                            photoMenuWindow.setContentView(popupWindowView);
                            photoMenuWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
                            photoMenuWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
                            photoMenuWindow.setFocusable(true);
                            photoMenuWindow.setAnimationStyle(R.style.PopupWindowAnimation);
                            final ColorDrawable dw = new ColorDrawable(0);
                            photoMenuWindow.setBackgroundDrawable(dw);
                            popupWindowView.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    // Consumes every touch on the sheet and dismisses it on a
                                    // release above the top of pop_layout. For example, with
                                    // pop_layout's top at 600 px, a release at y 320 closes the
                                    // sheet and a release at y 700 does not.
                                    int height = popupWindowView.findViewById(R.id.pop_layout).getTop();
                                    int y = (int) event.getY();
                                    if (event.getAction() == MotionEvent.ACTION_UP) {
                                        if (y < height) {
                                            photoMenuWindow.dismiss();
                                        }
                                    }
                                    return true;
                                }
                            });
                            // 设置popupwindow以外的界面变暗
                            backgroundAlpha(0.8f);
                            photoMenuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                // 在dismiss中恢复透明度
                                public void onDismiss() {
                                    backgroundAlpha(1f);
                                }
                            });
                            /**
                             * 底部GrideView
                             */
                            MyGridView gv_foot = (MyGridView) popupWindowView.findViewById(R.id.gv_foot);
                            // The grid shows the seven share options that GridAdapter builds from
                            // types and drables.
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
                                    // Long presses are not consumed, so they fall through to the
                                    // default handling.
                                    return false;
                                }
                            });
                            //设置每个item的点击监听
                            gv_foot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // The sheet closes before any action runs. Cell 5 copies
                                    // "description：link" to the clipboard. Cell 6 opens the system
                                    // chooser with the same text. Cells 0 to 4 go to showShare
                                    // with the platform named by names[position]; for example,
                                    // cell 2 uses names[2].
                                    photoMenuWindow.dismiss();
                                    if (position == 5) {
                                        ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                        clip.setText(sharedescribe + "：" + shareUrl);
                                        Toast.makeText(WorkActivity.this, "已复制到粘贴板", Toast.LENGTH_SHORT).show();
                                    } else if (position == 6) {
                                        Intent intent = new Intent(Intent.ACTION_SEND);
                                        intent.setType("text/plain");
                                        intent.putExtra(Intent.EXTRA_SUBJECT, sharedescribe);
                                        intent.putExtra(Intent.EXTRA_TEXT, sharedescribe + "：" + shareUrl);
                                        // The send intent carries the new-task flag, and the
                                        // chooser wrapping it is started from this activity.
                                        intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(Intent.createChooser(intent, "分享到"));
                                    } else {
                                        showShare(WorkActivity.this, ShareSDK.getPlatform(names[position]).getName(), true);
                                    }
                                }
                            });
                        } else {
                            // With no network, no sheet is built and a toast asks the user to
                            // check the connection.
                            Toast.makeText(WorkActivity.this, "请检查网络！", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(WorkActivity.this, "该作品集未公开！", Toast.LENGTH_SHORT).show();
                    }
                } else if (position == EDIT_POSITION) {
                    // Edit opens the edit screen with the set and owner extras, then closes this
                    // screen.
                    Intent intent = new Intent();
                    intent.setClass(WorkActivity.this, WorkEdit.class);
                    intent.putExtra("worksName", worksName);
                    intent.putExtra("worksId", worksId);
                    intent.putExtra("type", type);
                    intent.putExtra("typeId", typeId);
                    intent.putExtra("persontype", persontype);
                    startActivity(intent);
                    WorkActivity.this.finish();
                } else if (position == DEL_POSITION) {
                    // Delete asks for confirmation first. The request is sent only from the
                    // dialog's delete button.
                    delWorksDialog();
                }
            }
        });
        // This order sets the positions 0, 1 and 2 that are checked against SHARE_POSITION,
        // EDIT_POSITION and DEL_POSITION.
        titlePopup.addAction(new ActionItem(WorkActivity.this, "分享"));
        titlePopup.addAction(new ActionItem(WorkActivity.this, "编辑"));
        titlePopup.addAction(new ActionItem(WorkActivity.this, "删除"));
    }

    /**
     * Posts setId, the current page and a fixed page size of 10. Both callbacks end the refresh
     * and load-more spinners whatever the outcome, and a successful body goes to parseData.
     */
    public void getWork() {
        OkHttpUtils
                .post()
                .url(URLTOServer.getWorks)
                .addParams("setId", worksId)
                .addParams("page", String.valueOf(currentPage))
                .addParams("pageSize", "10")
                .build()
                .execute(
                        new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e) {
                                Log.d(TAG, "onError: " + e.getMessage());
                                // A transport error replaces the whole screen with the exception
                                // layout, and click wires its retry and back buttons. refresh and
                                // footer still hold the views set by initView, so the null check
                                // only matters if getWork runs before initView.
                                setContentView(StaticData.exceptionPage);
                                click();
                                Toast.makeText(WorkActivity.this, "网络异常！",
                                        Toast.LENGTH_SHORT).show();
                                if (refresh != null) {
                                    refresh.refreshComplete();
                                    footer.loadMoreComplete();
                                }
                            }

                            @Override
                            public void onResponse(String response) {
                                Log.d(TAG, "response: " + response);
                                // A null body is handled like a server fault: the exception layout
                                // is shown with a toast.
                                if (response != null) {
                                    parseData(response);
                                } else {
                                    setContentView(StaticData.exceptionPage);
                                    click();
                                    Toast.makeText(WorkActivity.this, "服务器异常!",
                                            Toast.LENGTH_SHORT).show();
                                }
                                if (refresh != null) {
                                    refresh.refreshComplete();
                                    footer.loadMoreComplete();
                                }
                            }
                        }
                );
    }

    /**
     * Parses the page with Gson and picks one of four outcomes: no works at all, a page past the
     * end, the first page, or a later page. Any exception, including bad JSON or a missing data
     * object, shows the exception layout and ends the spinners.
     */
    private void parseData(String response) {
        if (response != null) {
            try {
                Gson gson = new Gson();
                workBean = gson.fromJson(response, WorkBean.class);
                String state = workBean.state;
                if ("success".equals(state)) {
                    // count is the total number of works in the set. Zero clears the grid and
                    // shows the end state.
                    int count = workBean.data.count;
                    if (count != 0) {
                        // pageCount arrives as text and is parsed, and a value of 0 is raised to
                        // 1. For example, with pageCount 3, a fetch for page 4 disables load-more
                        // and shows the end text instead of appending.
                        int pageCount = Integer.valueOf(workBean.data.pageCount);
                        if (pageCount == 0) {
                            pageCount = 1;
                        }
                        if (currentPage > pageCount && pageCount != 0) {
                            tv_loadmore.setVisibility(View.VISIBLE);
                            tv_loadmore.setText("");
                            pb.setVisibility(View.GONE);
                            footer.setLoadEnable(false);
                        } else if (currentPage == 1) {
                            workList = workBean.data.works;
                            mAdapter = new WorkAdapter(workList, this);
                            can_content_view.setAdapter(mAdapter);
                            mAdapter.setOnItemClickListener(new WorkAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(int position) {
                                    Intent intent = new Intent();
                                    intent.setClass(WorkActivity.this, WorksDetailActivity.class);
                                    // The clicked work's id is read from workList, the list handed
                                    // to the adapter on page 1.
                                    intent.putExtra("worksId", String.valueOf(workList.get(position).id));
                                    startActivity(intent);
                                }
                            });
                        } else {
                            // A later page is appended through the adapter. An empty page means
                            // the end, so load-more is switched off and the spinner is hidden.
                            ArrayList<WorkBean.Data.Works> morelist = workBean.data.works;
                            if (workList != null && morelist != null) {
                                if (morelist.size() == 0) {
                                    tv_loadmore.setVisibility(View.VISIBLE);
                                    tv_loadmore.setText("");
                                    pb.setVisibility(View.GONE);
                                    footer.setLoadEnable(false);
                                } else {
                                    mAdapter.addMoreList(morelist);
                                    // Ends the layout's own load-more state after the rows are
                                    // appended.
                                    refresh.loadMoreComplete();
                                }
                            }
                        }
                    } else {
                        // With no works in the set, the grid is emptied by removing its adapter.
                        can_content_view.setAdapter(null);
                        tv_loadmore.setVisibility(View.VISIBLE);
                        tv_loadmore.setText("");
                        pb.setVisibility(View.GONE);
                        footer.setLoadEnable(false);
                    }
                } else if ("error".equals(state)) {
                    if (refresh != null) {
                        refresh.refreshComplete();
                        footer.loadMoreComplete();
                    }
                    Toast.makeText(this, "服务器异常！", Toast.LENGTH_SHORT)
                            .show();
                }
            } catch (Exception e) {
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
     * Sends the delete request for this set. On success it starts the screen to return to, then
     * closes this one: the owner's person screen when type is "person", otherwise the screen
     * chosen by find. noLogin triggers reLogin, which calls this method again once the login
     * succeeds. error, illegal and fail each show their own toast.
     */
    public void delWorks() {
        OkHttpUtils
                .post()
                .url(URLTOServer.delWorks)
                .addParams("setId", worksId)
                .build()
                .execute(
                        new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e) {
                                Toast.makeText(WorkActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onResponse(String response) {
                                try {
                                    if (response != null) {
                                        JSONObject obj = new JSONObject(response);
                                        String state = obj.getString("state");
                                        if (state.equals("success")) {
                                            Toast.makeText(WorkActivity.this, "删除成功！", Toast.LENGTH_SHORT).show();
                                            if ("person".equals(type)) {
                                                Intent intent = new Intent();
                                                intent.setClass(WorkActivity.this, PersonActivity.class);
                                                intent.putExtra("id", typeId);
                                                startActivity(intent);
                                            } else {
                                                if ("1".equals(find)) {
                                                    if (TyjActivityManager.activitys.containsKey("MyWorksSetActivity")) {
                                                        TyjActivityManager.activitys.get("MyWorksSetActivity").finish();
                                                    }
                                                    Intent intent = new Intent();
                                                    intent.setClass(WorkActivity.this, MyWorksSetActivity.class);
                                                    startActivity(intent);
                                                } else if ("2".equals(find)) {
                                                    if (TyjActivityManager.activitys.containsKey("MainActivity")) {
                                                        TyjActivityManager.activitys.get("MainActivity").finish();
                                                    }
                                                    Intent intent = new Intent(WorkActivity.this,
                                                            MainActivity.class);
                                                    intent.putExtra("tab", 1);
                                                    startActivity(intent);
                                                    WorkActivity.this.finish();
                                                }
                                            }
                                            WorkActivity.this.finish();
                                        } else if (state.equals("error")) {
                                            Toast.makeText(WorkActivity.this, "服务器异常！", Toast.LENGTH_SHORT)
                                                    .show();
                                        } else if (state.equals("noLogin")) {
                                            reLogin();
                                        } else if (state.equals("illegal")) {
                                            Toast.makeText(WorkActivity.this, "参数异常！", Toast.LENGTH_SHORT)
                                                    .show();
                                        } else if (state.equals("fail")) {
                                            Toast.makeText(WorkActivity.this, "删除失败！", Toast.LENGTH_SHORT)
                                                    .show();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
    }

    /**
     * Logs in again with the stored phone and password. Only a success reply continues, by
     * repeating delWorks; any other state is dropped silently, and a JSON parse error is only
     * printed.
     */
    protected void reLogin() {
        OkHttpUtils
                .post()
                .url(URLTOServer.reLoginUrl)
                .addParams("phone", userPhone)
                .addParams("password", password)
                .build()
                .execute(
                        new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e) {
                                Toast.makeText(WorkActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject obj = new JSONObject(response);
                                    String state = obj.getString("state");
                                    if (state.equals("success")) {
                                        delWorks();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
    }

    /**
     * Builds the confirmation dialog from the go_art_dialog layout, relabelling its title, message
     * and confirm button for deleting a set. Cancel only dismisses it.
     */
    public void delWorksDialog() {
        final Dialog dialog = new Dialog(this, R.style.load_dialog);
        View view = View.inflate(getApplicationContext(), R.layout.go_art_dialog, null);
        dialog.setContentView(view);
        // The title view's id comes from the com.yongchun.library R class, while the other ids
        // come from the app's own R.
        TextView title = (TextView) view.findViewById(com.yongchun.library.R.id.title);
        title.setText("删除作品集");
        TextView message = (TextView) view.findViewById(R.id.message);
        message.setText("删除后无法恢复！");
        TextView tv_save_cancel = (TextView) view.findViewById(R.id.tv_save_cancel);
        TextView tv_save = (TextView) view.findViewById(R.id.tv_save);
        tv_save.setText("删除");
        tv_save_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // delWorks only starts the request, so the dialog closes at once and the outcome
                // arrives later as a toast and a screen change.
                delWorks();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onLoadMore() {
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
        // After a one-second delay, restarts from page 1 and resets the footer state the same way
        // onResume does.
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

    /**
     * Wires the buttons of the exception layout, so it must run after
     * setContentView(StaticData.exceptionPage). It looks up loading_again and back in whichever
     * layout is current.
     */
    public void click() {
        RelativeLayout rl_loading_again = (RelativeLayout) findViewById(R.id.loading_again);
        rl_loading_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps that NoDoubleClickListener reports as too fast. Otherwise it
                // rebuilds the main layout through initView and reloads from page 1.
                if (!NoDoubleClickListener.isFastClick()) {
                    WorkActivity.this.initView();
                    currentPage = 1;
                    getWork();
                }
            }
        });
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back on the exception page only closes this screen, without the navigation the
                // main back button does.
                WorkActivity.this.finish();
            }
        });
    }

    /**
     * The hardware back key repeats the back button's navigation, then closes with no transition
     * animation. Other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ("1".equals(persontype)) {
                if (TyjActivityManager.activitys.containsKey("PersonActivity")) {
                    TyjActivityManager.getActivity("PersonActivity").finish();
                }
                Intent intent = new Intent();
                intent.setClass(WorkActivity.this, PersonActivity.class);
                intent.putExtra("id", userId);
                startActivity(intent);
            } else if ("1".equals(getIntent().getStringExtra("movetype")) || "1".equals(movetype)) {
                if ("1".equals(find)) {
                    if (TyjActivityManager.activitys.containsKey("MyWorksSetActivity")) {
                        TyjActivityManager.activitys.get("MyWorksSetActivity").finish();
                    }
                    Intent intent = new Intent();
                    intent.setClass(WorkActivity.this, MyWorksSetActivity.class);
                    startActivity(intent);
                } else if ("2".equals(find)) {
                    if (TyjActivityManager.activitys.containsKey("MainActivity")) {
                        TyjActivityManager.activitys.get("MainActivity").finish();
                    }
                    Intent intent = new Intent(WorkActivity.this, MainActivity.class);
                    intent.putExtra("tab", 1);
                    startActivity(intent);
                }
            }
            WorkActivity.this.finish();
            overridePendingTransition(0, 0);
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * 分享功能
     *
     * @param platformToShare 指定直接分享平台名称，一旦设置了平台名称，将不出现九宫格，直接调用平台的API
     * @param showContentEdit true 显示编辑页，false 不显示编辑页
     */
    public static void showShare(Context context, String platformToShare, boolean showContentEdit) {
        // Static so it can read the static share fields; whichever instance wrote them last
        // decides the title, link, text and image. Silent mode is the inverse of showContentEdit.
        OnekeyShare oks = new OnekeyShare();
        oks.setSilent(!showContentEdit);
        if (platformToShare != null) {
            oks.setPlatform(platformToShare);
        }
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        oks.setDialogMode();
        oks.disableSSOWhenAuthorize();
        // These values come from the static fields that initVariables, initWeb and the share
        // action fill.
        oks.setTitle(shareTitle);
        oks.setTitleUrl(shareUrl);
        oks.setText(sharedescribe);
        oks.setImageUrl(shareimageurl);
        oks.setUrl(shareUrl);
        oks.setSite("示例站");
        oks.setSiteUrl("http://www.example-site.example/");
        oks.setVenueName("示例站");
        oks.show(context);
    }

    /**
     * Adapter for the share sheet. Cell count, icons and labels all come from types and drables by
     * position.
     */
    class GridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Seven cells, one per entry in types.
            return types.length;
        }

        @Override
        public Object getItem(int position) {
            // There are no item objects; clicks are handled by position alone.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // When a row is recycled, reuses the holder stored in the view's tag. Otherwise it
            // inflates a new row and tags it with a new holder.
            Holder holder;
            if (convertView != null) {
                holder = (Holder) convertView.getTag();
            } else {
                convertView = View.inflate(WorkActivity.this, R.layout.share_item_grid, null);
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
     * Holds one grid cell's icon and label, so recycled cells skip the view lookups.
     */
    public class Holder {
        private ImageView Picture;
        private TextView Name;
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        // Sets the alpha of the whole window: 0.8 dims the screen while the share sheet is up, and
        // 1 restores it on dismiss.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * These share fields are static because the static showShare reads them. Every instance writes
     * to the same values, so the share action copies this screen's own values back into them
     * first. If initWeb fails, the title and URL still change, but the description and image stay
     * from the previous set.
     */
    private static String shareUrl;
    private static String shareTitle = "";
    private static String shareimageurl = "";
    private static String sharedescribe = "";
    /**
     * Public flag of the set from initWeb's reply. It is null until that reply arrives.
     */
    private String showstate;
    /**
     * This instance's own description and cover, kept so the share action can restore them into
     * the static fields.
     */
    private String setDescribe = "";
    private String setImageUrl = "";

    /**
     * Fetches the set's info and reads the owner's nick name, cover path and state. The
     * description becomes the nick name + "的作品集". The cover path has orgImg replaced by
     * samAbbrImg; for example, ".../orgImg/a.jpg" becomes ".../samAbbrImg/a.jpg". error and
     * illegal show toasts, while other states and parse errors change nothing.
     */
    public void initWeb() {
        OkHttpUtils.post()
                .url(URLTOServer.workInfo)
                .addParams("setId", worksId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(WorkActivity.this, "网络异常！",
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                String state = obj.getString("state");
                                if (state.equals("success")) {
                                    JSONObject data = obj.getJSONObject("data");
                                    String nickName = data.getString("nickName");
                                    String coverPath = data.getString("coverPath");
                                    // showstate is stored before the description and cover are
                                    // set, and only "1" enables sharing.
                                    showstate = data.getString("state");
                                    if (nickName != null) {
                                        sharedescribe = nickName + "的作品集";
                                        setDescribe = sharedescribe;
                                    }
                                    if (coverPath != null) {
                                        String cover = coverPath.replace("orgImg", "samAbbrImg");
                                        shareimageurl = cover;
                                        setImageUrl = cover;
                                    }
                                } else if (state.equals("error")) {
                                    Toast.makeText(WorkActivity.this, "服务器异常！", Toast.LENGTH_SHORT)
                                            .show();
                                } else if (state.equals("illegal")) {
                                    Toast.makeText(WorkActivity.this, "参数异常！", Toast.LENGTH_SHORT)
                                            .show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }
}
