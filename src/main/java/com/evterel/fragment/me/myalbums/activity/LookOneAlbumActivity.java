/*
 * Shows one album as a list whose header carries the cover, title and view and follow counts, with
 * pictures fetched from the server 40 per page and grouped under their creation date. initView
 * builds the screen and calls getDataFromServer, whose callback fills the header and the share
 * fields, then hands the raw reply to parseData for grouping into finalMap, which the list adapter
 * reads. Scrolling to the bottom requests the next page, pull-to-refresh goes back to page 1, and
 * a "noLogin" reply logs in again with stored credentials and refetches. Static fields hold share,
 * music and picture data for the static share method and other screens. Choices made in a separate
 * menu screen come back through onActivityResult and lead to sharing, editing or managing works.
 */
package com.evterel.fragment.me.myalbums.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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

import com.example.tyjcustom.R;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evterel.activity.BaseActivity;
import com.evterel.fragment.artcircle.utils.CheckNetConnect;
import com.evterel.fragment.find.activity.CreateArtAlbum;
import com.evterel.fragment.find.activity.MyArtAlbum;
import com.evterel.utils.ImageLoaderUtils;
import com.evterel.fragment.find.utils.MyGridView;
import com.evterel.fragment.me.myalbums.adapter.LookOneAlbumAdapter;
import com.evterel.fragment.me.myalbums.entity.OneAlbumDetailEntity;
import com.evterel.fragment.me.myalbums.entity.ShowPicturesEntity;
import com.evterel.fragment.me.myalbums.utils.MyWorkTimeUtils;
import com.evterel.fragment.me.myalbums.utils.TyjActivityManager;
import com.evterel.utils.CustomTitleBar;
import com.evterel.utils.NoDoubleClickListener;
import com.evterel.utils.StaticData;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看画册内容activity
 */
public class LookOneAlbumActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * 返回按钮
     */
    private ImageView iv_back;
    /**
     * 菜单按钮
     */
    private ImageView iv_menu;
    /**
     * 画册详情的内容
     */
    private ListView lv_album;
    /**
     * popupWindow对象
     */
    private PopupWindow photoMenuWindow;
    /**
     * listview详情的适配器
     */
    private LookOneAlbumAdapter adapter;
    /**
     * 跳转的识别码
     */
    private final int ALBUM_SELECT = 1020;
    /**
     * 加载画册封面的imageview控件
     */
    private ImageView iv_coverpic;
    /**
     * 画册主题
     */
    private TextView tv_title;
    /**
     * 画册查看数量
     */
    private TextView tv_lookcount;
    /**
     * 画册关注数量
     */
    private TextView tv_carecount;
    /**
     * 记录画册的ID
     */
    private String albumId;
    /**
     * DisplayImageOptions是用于设置图片显示的类
     */
    private DisplayImageOptions displayImageOptions;
    /**
     * 添加作品的控件
     */
    private RelativeLayout rl_addworks;
    /**
     * 出现错误的提示
     */
    private String serverError = "服务器异常";
    /**
     * 服务器和网络异常
     */
    private String serverOver = "网络异常";
    /**
     * SharedPreferences中的数据
     */
    private SharedPreferences sharedata;
    /**
     * 记录手机电话信息
     */
    private String userPhone;
    /**
     * 记录手机密码信息
     */
    private String password;
    /**
     * 描述
     */
    public static String artAlbumDes;
    /**
     * 封面
     */
    public static String artAlbumCoverPath;
    /**
     * 画册名称
     */
    private String artAlbumName;
    /**
     * 画册标签
     */
    private List<String> artAlbumSign;
    /**
     * 画册的公开/私密标识
     */
    private String artAlbumFlag;
    /**
     * 音乐名称
     */
    private String musicName;
    /**
     * 音乐id
     */
    private String musicId;
    /**
     * 音乐url
     */
    public static String musicUrl;
    /**
     * 当前页码
     */
    private int currentPage = 1;
    /**
     * 是否正在请求数据
     */
    private boolean isLoading = false;
    /**
     * 时间
     */
    private String timeone = "";
    /**
     * 记录创建作者
     */
    private String thenickName;
    /**
     * 存放按日期分类的一组数据
     */
    private ArrayList<OneAlbumDetailEntity.Data.ArtPictureInfo> dateList = new ArrayList<>();
    /**
     * 全部的数据
     */
    private ArrayList<OneAlbumDetailEntity.Data.ArtPictureInfo> listAll = new ArrayList<>();
    /**
     * 按日期分组后的数据
     */
    public LinkedHashMap<String, ArrayList<OneAlbumDetailEntity.Data.ArtPictureInfo>> finalMap = new LinkedHashMap<>();
    /**
     * 全部图片数据
     */
    public static ArrayList<OneAlbumDetailEntity.Data.ArtPictureInfo> pagerlist = new ArrayList<>();
    /**
     * 记录数据集合
     */
    private ArrayList<OneAlbumDetailEntity.Data.ArtPictureInfo> newpicturelist;
    /**
     * Maps each picture ID to its index in listAll, stored as a string, and is passed to the
     * adapter. It is rebuilt from scratch after every page, so indices always follow the full
     * accumulated list and match pagerlist.
     */
    HashMap<String, String> positionmap = new HashMap<>();
    /**
     * SwipeRefreshLayout下拉刷新
     */
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * 画册被操作的数据
     */
    private ShowPicturesEntity showPicturesEntity;

    /**
     * Nothing is set up here; all setup happens in initViews through initView.
     */
    @Override
    protected void initVariables() {

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // initView is also run again by the retry button on the error page, so it has to rebuild
        // the whole screen from nothing.
        initView();
    }

    @Override
    protected void loadData() {

    }

    /**
     * 初始化view
     */
    private void initView() {
        // The layout is set on every run because failed requests replace the content with the
        // error page; without this, a retry would look up views that no longer exist.
        setContentView(R.layout.act_me_lookone_album);
        // The share SDK must be initialised before showShare or ShareSDK.getPlatform is used from
        // the share menu.
        ShareSDK.initSDK(this);
        // Registers this screen under a name in a shared registry, the same way MyArtAlbum is
        // looked up and finished below.
        TyjActivityManager.addActivity(LookOneAlbumActivity.this, "LookOneAlbumActivity");
        sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
        // Either value may be null if nothing was saved; reLogin posts these values as they are.
        userPhone = sharedata.getString("userPhone", null);
        password = sharedata.getString("password", null);
        //清空集合和数据
        if (listAll != null) {
            // A retry runs initView on the same instance, so paging state and groups are reset
            // here to match a fresh page 1 load.
            listAll.clear();
        }
        if (currentPage != 1) {
            currentPage = 1;
        }
        if (finalMap != null) {
            finalMap.clear();
        }
        if (dateList != null) {
            dateList.clear();
        }
        // 获取跳转的传递值
        albumId = getIntent().getStringExtra("albumId");
        // Configures the image loader before the cover is shown through ImageLoader.getInstance in
        // the response callback.
        ImageLoaderUtils.initBigImageLoader(this);
        displayImageOptions = ImageLoaderUtils.getDisplayOptions();
        final CustomTitleBar bar = (CustomTitleBar) findViewById(R.id.me_title_bar);
        // 获得返回按钮
        iv_back = (ImageView) bar.findViewById(R.id.iv_back);
        // 设置返回按钮的监听器
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back opens a fresh MyArtAlbum and finishes any registered older one, so only the
                // new one stays on the stack. The hardware back key in onKeyDown does the same.
                Intent intent = new Intent(LookOneAlbumActivity.this,
                        MyArtAlbum.class);
                startActivity(intent);
                if (TyjActivityManager.activitys.containsKey("MyArtAlbum")) {
                    TyjActivityManager.getActivity("MyArtAlbum").finish();
                }
                finish();
            }
        });
        // 获得菜单的按钮
        iv_menu = (ImageView) bar.findViewById(R.id.iv_menu);
        // 设置菜单按钮的点击事件
        iv_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LookOneAlbumActivity.this,
                        LookOneAlbumMenuActivity.class);
                // The request code lets onActivityResult pick out this menu's result.
                startActivityForResult(intent, ALBUM_SELECT);
                // Zero animations make the menu screen appear without a transition.
                overridePendingTransition(0, 0);
            }
        });
        // 为标题栏的渐变效果添加控件
        bar.addViewToFadeList(findViewById(R.id.iv_back));
        bar.addViewToFadeList(findViewById(R.id.iv_menu));
        // 填写listview的数据详情
        lv_album = (ListView) findViewById(R.id.lv_album);
        /**
         * 下拉刷新
         */
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.mSwipeRefreshLayout);
        //进度条初始颜色
        mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor("#e60000"));
        // 设置刷新监听
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // 初始化添加header头
        View topView = View.inflate(getApplicationContext(),
                R.layout.act_me_lookonealbum_top, null);
        // 初始化头部的文本控件
        iv_coverpic = (ImageView) topView.findViewById(R.id.iv_coverpic);
        tv_title = (TextView) topView.findViewById(R.id.tv_title);
        // 设置查看和关注的数量
        tv_lookcount = (TextView) topView.findViewById(R.id.tv_lookcount);
        tv_carecount = (TextView) topView.findViewById(R.id.tv_carecount);
        rl_addworks = (RelativeLayout) topView.findViewById(R.id.rl_addworks);
        // Adding works opens MoveToAlbumActivity with the current album ID; this list is not
        // reloaded when that screen returns.
        rl_addworks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(),
                        MoveToAlbumActivity.class);
                intent.putExtra("albumId", albumId);
                startActivity(intent);
            }
        });
        // 添加头部
        lv_album.addHeaderView(topView);
        // 启用标题栏背景色渐变
        bar.setTransparentEnabled(true, 0, 530);
        // Pages load only when scrolling stops with the last row visible and no request running.
        // The header counts as a row, so getCount includes it.
        lv_album.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                 /*
                  * 当不滚动时
					 */
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // 判断是否滚动到底部
                        if (view.getLastVisiblePosition() == view.getCount() - 1 && !isLoading) {
                            //加载更多功能的代码
                            if (newpicturelist != null) {
                                // A later page that came back empty means there is nothing more;
                                // paging stops until a refresh sets newpicturelist back to null.
                                if (newpicturelist.size() == 0) {
                                    mSwipeRefreshLayout.setRefreshing(false);
                                    return;
                                }
                                // The flag is set before the one-second delay so more idle events
                                // in that second cannot queue a second request. For example, with
                                // page 1 shown, reaching the bottom fetches page 2 after a second.
                                isLoading = true;
                                mSwipeRefreshLayout.postDelayed(new Runnable() {
                                    public void run() {
                                        currentPage++;
                                        getDataFromServer();
                                    }
                                }, 1000);

                            } else {
                                // A null newpicturelist means no later page has been loaded yet
                                // (first page only, or just refreshed), so paging goes on.
                                isLoading = true;
                                mSwipeRefreshLayout.postDelayed(new Runnable() {
                                    public void run() {
                                        currentPage++;
                                        getDataFromServer();
                                    }
                                }, 1000);
                            }
                        }
                        break;
					/*
					 * 开始滚动
					 */
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        break;

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // 执行滚动时在子类中的监听操作
                bar.onScroll(view, firstVisibleItem, 0);
            }
        });
        // 获取服务器数据
        getDataFromServer();
    }

    /**
     * 从服务器获取数据
     */
    private void getDataFromServer() {
        // Set at the start of each request and cleared in both callbacks, so the scroll and
        // refresh handlers never overlap requests.
        isLoading = true;
        // Posts the album ID, the current page and a fixed page size of 40; currentPage must
        // already hold the page wanted.
        OkHttpUtils.post().url(URLTOServer.lookForAlbumPictures).addParams("albumId", albumId).
                addParams("page", String.valueOf(currentPage)).addParams("pageSize", "40").build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // On a network failure the content is swapped for the error page, and
                        // click() then wires its retry and back buttons, which exist only in that
                        // layout.
                        isLoading = false;
                        setContentView(StaticData.exceptionPage);
                        click();
                        Toast.makeText(getApplicationContext(), serverOver,
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        // The flag is cleared before parsing, so a fault while parsing still lets
                        // a later scroll or refresh start a new request.
                        isLoading = false;
                        if (response != null) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                // getString throws if "state" is missing, which falls to the outer
                                // catch and shows the error page.
                                String state = obj.getString("state");
                                if ("success".equals(state)) {
                                    Gson gson = new Gson();
                                    // The reply is read into the entity model here for header and
                                    // share data, and parseData reads it again for the picture
                                    // list.
                                    OneAlbumDetailEntity entitys = gson.fromJson(response, OneAlbumDetailEntity.class);
                                    //创建作者的名字
                                    thenickName = entitys.data.ArtPictureAlbum.userCoreInfo.nickName;
                                    //音乐的地址获取
                                    musicUrl = entitys.data.ArtPictureAlbum.musicUrl;
                                    // Music name, ID and URL are kept only to be passed on to the
                                    // album edit screen; musicUrl is static so other screens can
                                    // read it.
                                    musicName = entitys.data.ArtPictureAlbum.musicName;
                                    musicId = entitys.data.ArtPictureAlbum.musicId;
                                    // 为头部文本填充数据
                                    if (entitys.data.ArtPictureAlbum.coverPath != null) {
                                        DisplayImageOptions options = new DisplayImageOptions.Builder()
                                                .cacheInMemory(true)
                                                .cacheOnDisk(true)
                                                .bitmapConfig(Bitmap.Config.RGB_565)
                                                .showImageOnLoading(R.mipmap.load_picture)
                                                .showImageOnFail(R.mipmap.load_picture)
                                                .build();

                                        // Shows a smaller image variant by replacing the "orgImg"
                                        // part of the cover path with "samAbbrImg". The same
                                        // rewritten path is used as the share image below.
                                        ImageLoader.getInstance().displayImage(entitys.data.ArtPictureAlbum.coverPath.replace("orgImg","samAbbrImg"), iv_coverpic, options);
                                    }

                                    if (entitys.data.ArtPictureAlbum.title != null) {
                                        // The static sharetitle keeps the album title, while the
                                        // share dialogs use shareTitle, which is built from the
                                        // creator's nickname.
                                        sharetitle = entitys.data.ArtPictureAlbum.title;
                                        tv_title.setText(entitys.data.ArtPictureAlbum.title);
                                    }
                                    if (entitys.data.ArtPictureAlbum.focusCount != null) {
                                        tv_carecount
                                                .setText(entitys.data.ArtPictureAlbum.focusCount);
                                    }
                                    if (entitys.data.ArtPictureAlbum.browseCount != null) {
                                        tv_lookcount
                                                .setText(entitys.data.ArtPictureAlbum.browseCount);
                                    }
                                    // The share link is the web page URL plus this album's ID.
                                    // Copy link, system share and showShare all read it.
                                    shareUrl = URLTOServer.WXHuaCeInfoUrl + "?albumId=" + entitys.data.ArtPictureAlbum.albumId;
                                    if (entitys.data.ArtPictureAlbum.userCoreInfo.nickName != null) {
                                        // When the nickname is null, shareTitle is left as it was,
                                        // so it can still hold a value from an album shown
                                        // earlier.
                                        shareTitle = entitys.data.ArtPictureAlbum.userCoreInfo.nickName + "的画册";
                                    }
                                    if (entitys.data.ArtPictureAlbum.coverPath != null) {
                                        shareimageurl = entitys.data.ArtPictureAlbum.coverPath.replace("orgImg","samAbbrImg");
                                    }
                                    if (entitys.data.ArtPictureAlbum.describe != null) {
                                        sharedescribe = entitys.data.ArtPictureAlbum.describe;
                                    } else {
                                        // The share text falls back to an empty string when there
                                        // is no description, so text-based share platforms never
                                        // get null.
                                        sharedescribe = "";
                                    }
                                    //解析画册详情的数据
                                    parseData(response);
                                    // Stops the pull-to-refresh spinner after the list is rebuilt,
                                    // whether the load came from a refresh, a scroll or the first
                                    // load.
                                    mSwipeRefreshLayout.setRefreshing(false);
                                    //获取画册的信息
                                    try {
                                        // Album fields for the edit screen come from the raw JSON.
                                        // getJSONArray and getString throw if "label",
                                        // "coverPath", "title", "describe" or "showFlag" is
                                        // missing; the error page then replaces a header that is
                                        // already filled.
                                        JSONObject obj_data_album = new JSONObject(response).getJSONObject("data").getJSONObject("ArtPictureAlbum");
                                        JSONArray obj_data_album_label = obj_data_album.getJSONArray("label");
                                        // A new list is built on every load, so the labels always
                                        // match the latest reply, and its ArrayList type keeps the
                                        // cast in onActivityResult valid.
                                        artAlbumSign = new ArrayList<>();
                                        for (int j = 0; j < obj_data_album_label.length(); j++) {
                                            artAlbumSign.add(obj_data_album_label.getString(j));
                                        }
                                        // Cover path and description are static, so other screens
                                        // can read the last loaded album's values.
                                        artAlbumCoverPath = obj_data_album.getString("coverPath");
                                        artAlbumName = obj_data_album.getString("title");
                                        artAlbumDes = obj_data_album.getString("describe");
                                        artAlbumFlag = obj_data_album.getString("showFlag");
                                    } catch (JSONException e) {
                                        setContentView(StaticData.exceptionPage);
                                        click();
                                        e.printStackTrace();
                                    }

                                } else if ("error".equals(state)) {
                                    // A server-side "error" state shows the error page with its
                                    // retry button instead of the list.
                                    setContentView(StaticData.exceptionPage);
                                    click();
                                    Toast.makeText(getApplicationContext(),
                                            serverError, Toast.LENGTH_SHORT).show();
                                } else if ("noLogin".equals(state)) {
                                    // reLogin posts the stored phone and password and, on success,
                                    // calls getDataFromServer again for the same page.
                                    reLogin();
                                }

                            } catch (JSONException e) {
                                setContentView(StaticData.exceptionPage);
                                click();
                                e.printStackTrace();
                            }
                        } else {
                            // A null body is treated like a server error: error page plus toast.
                            setContentView(StaticData.exceptionPage);
                            click();
                            Toast.makeText(getApplicationContext(), serverError,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * 封装用来解析的方法
     */
    private void parseData(String response) {
        // Called only after the state was checked as "success", yet it reads the reply again and
        // checks state itself before grouping.
        if (response != null) {
            Gson gson = new Gson();
            OneAlbumDetailEntity entity = gson.fromJson(response,
                    OneAlbumDetailEntity.class);
            if ("success".equals(entity.state)) {
                // Page 1 replaces everything: the full list, the index map, pagerlist and the date
                // groups, and a new adapter is created.
                if (currentPage == 1) {
                    if (finalMap != null) {
                        finalMap.clear();
                    }
                    if (listAll != null) {
                        listAll.clear();
                    }
                    // listAll now points to the parsed list itself; the clear above only emptied
                    // the list it pointed to before.
                    listAll = entity.data.ArtPictureInfos;
                    if (positionmap != null) {
                        positionmap.clear();
                    }
                    if (pagerlist != null) {
                        pagerlist.clear();
                    }
                    // Example: pictures A, B, C give A→"0", B→"1", C→"2", the same positions they
                    // have in pagerlist.
                    for (int i = 0; i < listAll.size(); i++) {
                        positionmap.put(listAll.get(i).pictureId,
                                String.valueOf(i));
                    }
                    pagerlist.addAll(listAll);
                    //分析数据获取时间归类
                    if (listAll != null) {
                        // An empty first page returns before an adapter is created, so the list
                        // keeps whatever adapter it had before, if any.
                        if (listAll.size() == 0) {
                            return;
                        }
                        if (listAll.size() > 0) {
                            // Groups runs of neighbouring pictures that have the same formatted
                            // creation time; the grouping expects the server to return pictures
                            // sorted by time. Example: times formatting to d1, d1, d2 give {d1:
                            // [A, B], d2: [C]}. dateList must start empty, which initView and
                            // onRefresh make sure of.
                            timeone = MyWorkTimeUtils.GetTime(Long.parseLong(listAll.get(0).createTime.time));
                            for (int x = 0; x < listAll.size(); x++) {
                                if (timeone.equals(MyWorkTimeUtils.GetTime(Long.parseLong(listAll.get(x).createTime.time)))) {
                                    dateList.add(listAll.get(x));
                                } else {
                                    // A change of date closes the current group under its key and
                                    // starts a new list for the next date.
                                    finalMap.put(timeone, dateList);
                                    timeone = MyWorkTimeUtils.GetTime(Long.parseLong(listAll.get(x).createTime.time));
                                    dateList = new ArrayList<>();
                                    dateList.add(listAll.get(x));
                                }
                            }
                            // The last group is never closed inside the loop, so it is stored
                            // here.
                            finalMap.put(timeone, dateList);
                            // The adapter keeps references to positionmap and finalMap, so later
                            // pages can change those objects in place and just call
                            // notifyDataSetChanged.
                            adapter = new LookOneAlbumAdapter(this, positionmap,
                                    finalMap);
                            lv_album.setAdapter(adapter);
                        }
                    } else {
                        Toast.makeText(this, serverOver, Toast.LENGTH_SHORT).show();
                    }
                }
                // Later pages append to listAll and regroup the whole list, so each date group can
                // grow across page borders.
                if (currentPage > 1) {
                    if (newpicturelist != null) {
                        // Empties the previous page's list; its items were already copied into
                        // listAll by addAll, so nothing shown is lost.
                        newpicturelist.clear();
                    }
                    // This reference is what the scroll listener checks: empty means the last page
                    // was reached.
                    newpicturelist = entity.data.ArtPictureInfos;
                    if (listAll != null) {
                        if (newpicturelist != null) {
                            listAll.addAll(newpicturelist);
                            if (positionmap != null) {
                                positionmap.clear();
                            }
                            if (pagerlist != null) {
                                pagerlist.clear();
                            }
                            // Indices cover every loaded picture. Example: 40 from page 1 plus 40
                            // from page 2 give indices "0" to "79".
                            for (int i = 0; i < listAll.size(); i++) {
                                positionmap.put(listAll.get(i).pictureId,
                                        String.valueOf(i));
                            }
                            pagerlist.addAll(listAll);
                            Log.d("LookOneAlbumActivity", "listAll.size(): " + listAll.size());
                            //分析数据获取时间归类
                            if (newpicturelist.size() == 0) {
                                Toast.makeText(this, "数据已全部加载", Toast.LENGTH_SHORT).show();
                            } else {
                                // dateList is still the last group's list stored in finalMap, so
                                // it is emptied and refilled from the start. Earlier group keys
                                // are overwritten with rebuilt lists.
                                if (dateList != null) {
                                    dateList.clear();
                                }
                                // Regrouping starts from the first picture of the first page.
                                // LinkedHashMap keeps the first position of each key, so a date
                                // that already exists keeps its place. Example: page 1 ends with
                                // d2: [C], page 2 starts with D on d2, and d2 becomes [C, D].
                                timeone = MyWorkTimeUtils.GetTime(Long.parseLong(listAll.get(0).createTime.time));

                                for (int x = 0; x < listAll.size(); x++) {
                                    if (timeone.equals(MyWorkTimeUtils.GetTime(Long.parseLong(listAll.get(x).createTime.time)))) {
                                        dateList.add(listAll.get(x));
                                    } else {
                                        Log.d("LookOneAlbumActivity", "parseData:dateList.size() " + dateList.size());
                                        finalMap.put(timeone, dateList);
                                        timeone = MyWorkTimeUtils.GetTime(Long.parseLong(listAll.get(x).createTime.time));
                                        dateList = new ArrayList<>();
                                        dateList.add(listAll.get(x));
                                    }
                                }
                                finalMap.put(timeone, dateList);
                                // Relies on the adapter created for page 1; the map it holds was
                                // changed in place above.
                                adapter.notifyDataSetChanged();
                                Log.d("LookOneAlbumActivity", "最终的数量和页数: " + finalMap + "----------" + String.valueOf(currentPage));
                            }
                        } else {
                            Toast.makeText(this, "数据已全部加载", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, serverOver, Toast.LENGTH_SHORT).show();
                    }
                }
            } else if ("error".equals(entity.state)) {
                // The state checked here is the one read by Gson, so an "error" here gives only a
                // toast, without the error page.
                Toast.makeText(this, serverError, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 重写返回的跳转
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result marked OK is handled; backing out of the menu changes nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ALBUM_SELECT:
                    // The menu screen gives its choice through a static getter, not through the
                    // result intent; an empty or null choice is ignored.
                    String selectitem = LookOneAlbumMenuActivity.getSelect();
                    if (selectitem == null || "".equals(selectitem)) {
                        return;
                    } else {
                        // Sharing needs a network connection; without one only a toast is shown.
                        if ("分享".equals(selectitem)) {
                            // 判断网络状况
                            if (CheckNetConnect
                                    .isNetworkAvailable(LookOneAlbumActivity.this)) {
                                final View popupWindowView = getLayoutInflater().inflate(
                                        R.layout.share_save_dialog, null);
                                // The popup is created focusable so it receives key and touch
                                // events before the screen behind it.
                                photoMenuWindow = new PopupWindow(popupWindowView,
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT, true);
                                photoMenuWindow.setBackgroundDrawable(new ColorDrawable(0));
                                // Shown at the bottom of the window; the size and focus set after
                                // this repeat the values given to the constructor.
                                photoMenuWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                                photoMenuWindow.setContentView(popupWindowView);
                                photoMenuWindow
                                        .setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
                                photoMenuWindow
                                        .setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
                                photoMenuWindow.setFocusable(true);
                                // 包含动画效果
                                photoMenuWindow
                                        .setAnimationStyle(R.style.PopupWindowAnimation);
                                ColorDrawable dw = new ColorDrawable(0);
                                // 设置popupWindow外面的背景色
                                photoMenuWindow.setBackgroundDrawable(dw);
                                // 点击pop窗体以外能关闭窗体
                                popupWindowView.setOnTouchListener(new View.OnTouchListener() {
                                    @Override
                                    public boolean onTouch(View v, MotionEvent event) {
                                        // A touch released above the top of pop_layout, the
                                        // see-through area over the sheet, closes the popup.
                                        // Returning true consumes every touch on the root view.
                                        int height = popupWindowView.findViewById(
                                                R.id.pop_layout).getTop();
                                        int y = (int) event.getY();
                                        if (event.getAction() == MotionEvent.ACTION_UP) {
                                            if (y < height) {
                                                photoMenuWindow.dismiss();
                                            }
                                        }
                                        return true;
                                    }
                                });
                                // Dims the whole window to 0.8 while the sheet is open; the
                                // dismiss listener sets it back to fully opaque.
                                backgroundAlpha(0.8f);
                                // 添加窗体结束的监听
                                photoMenuWindow
                                        .setOnDismissListener(new PopupWindow.OnDismissListener() {
                                            @Override
                                            public void onDismiss() {
                                                backgroundAlpha(1f);
                                            }
                                        });
                                MyGridView gv_foot = (MyGridView) popupWindowView
                                        .findViewById(R.id.gv_foot);
                                // The grid shows seven entries, with labels from types and icons
                                // from drables at the same indices.
                                gv_foot.setAdapter(new GridAdapter());
                                TextView tv_cancel = (TextView) popupWindowView
                                        .findViewById(R.id.tv_cancel);
                                tv_cancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        photoMenuWindow.dismiss();
                                    }
                                });
                                // 设置gridview的长按点击事件
                                gv_foot.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                                    @Override
                                    public boolean onItemLongClick(AdapterView<?> parent,
                                                                   View view, int position, long id) {
                                        // Returning false leaves long presses unhandled, so they
                                        // do nothing special.
                                        return false;
                                    }
                                });
                                // 设置gridview的监听器
                                gv_foot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent,
                                                            View view, int position, long id) {
                                        photoMenuWindow.dismiss();
                                        // Positions follow the types array: 5 copies the link and
                                        // 6 opens the system share chooser. Positions 0 to 4 map
                                        // to the five platforms in names, which has no entry for 5
                                        // or 6.
                                        if (position == 5) {
                                            // Puts the album's share URL on the system clipboard
                                            // as plain text.
                                            ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                            // 将文本内容放到系统剪贴板里。
                                            cmb.setText(shareUrl);
                                            Toast.makeText(LookOneAlbumActivity.this, "已复制到粘贴板", Toast.LENGTH_SHORT).show();
                                        } else if (position == 6) {
                                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                            shareIntent.setType("text/plain");

                                            // 设置分享列表的标题，并且每次都显示分享列表
                                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
                                            shareIntent.putExtra(Intent.EXTRA_TEXT, shareTitle + "：" + shareUrl);
                                            // Adds the new-task flag to the chooser launch; the
                                            // chooser is titled with its own text.
                                            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            LookOneAlbumActivity.this.startActivity(Intent.createChooser(shareIntent, "分享到"));
                                        } else {
                                            // showContentEdit true turns silent mode off, so the
                                            // share editor is shown for the chosen platform before
                                            // posting.
                                            showShare(LookOneAlbumActivity.this, ShareSDK.getPlatform(names[position]).getName(), true);
                                        }
                                    }
                                });
                            } else {
                                Toast.makeText(this, "请检查网络！", Toast.LENGTH_SHORT)
                                        .show();
                            }
                        } else if ("编辑画册信息".equals(selectitem)) {
                            // The edit screen gets the album and music fields from the last
                            // successful load; if that load failed, some of them are null. Type
                            // "1" is passed along with the album ID.
                            Intent intent = new Intent(getApplicationContext(), CreateArtAlbum.class);
                            intent.putExtra("MusicName", musicName);
                            intent.putExtra("MusicId", musicId);
                            intent.putExtra("MusicUrl", musicUrl);
                            intent.putExtra("artAlbumCoverPath", artAlbumCoverPath);
                            intent.putExtra("artAlbumName", artAlbumName);
                            intent.putExtra("artAlbumDes", artAlbumDes);
                            intent.putExtra("artAlbumFlag", artAlbumFlag);
                            intent.putExtra("artalbumId", albumId);
                            intent.putExtra("type", "1");
                            // The cast holds because artAlbumSign is always built as an ArrayList
                            // in the response callback.
                            intent.putStringArrayListExtra("artAlbumSign", (ArrayList<String>) artAlbumSign);
                            startActivity(intent);
                        } else if ("管理作品".equals(selectitem)) {
                            // Opens the works management screen for this album, passing its ID and
                            // its title.
                            Intent intent = new Intent(getApplicationContext(), RemoveWorksActivity.class);
                            intent.putExtra("albumId", albumId);
                            intent.putExtra("title", artAlbumName);
                            startActivity(intent);
                        }
                        // Leaves the switch after any of the known menu choices; unknown texts do
                        // nothing.
                        break;
                    }
            }
        }
    }

    /**
     * Logs in again with the phone and password read in initView, then reloads the current page.
     */
    protected void reLogin() {
        OkHttpUtils.post().url(URLTOServer.reLoginUrl)
                .addParams("phone", userPhone)
                .addParams("password", password)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                setContentView(StaticData.exceptionPage);
                click();
                Toast.makeText(getApplicationContext(), serverOver,
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject jobject = new JSONObject(response);
                        String state = jobject.getString("state");
                        // Only a success reloads; any other state, or a parse failure, leaves the
                        // screen as it is with no message.
                        if (state.equals("success")) {
                            getDataFromServer();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key does what the title bar back button does, opening MyArtAlbum again and
        // finishing this screen, and returns false after it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(LookOneAlbumActivity.this,
                    MyArtAlbum.class);
            startActivity(intent);
            if (TyjActivityManager.activitys.containsKey("MyArtAlbum")) {
                TyjActivityManager.getActivity("MyArtAlbum").finish();
            }
            finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onRefresh() {
        // A refresh during a running request is dropped and its spinner hidden, so two requests
        // never run at once.
        if (isLoading) {
            mSwipeRefreshLayout.setRefreshing(false);
            return;
        }
        // The flag is set before the one-second delay so scroll paging cannot start a request
        // while the refresh waits.
        isLoading = true;
        mSwipeRefreshLayout.postDelayed(new Runnable() {
            public void run() {
                //重置数据
                if (newpicturelist != null) {
                    // Resetting to null lets scroll paging work again after the end of the album
                    // had been reached.
                    newpicturelist = null;
                }
                if (dateList != null) {
                    // Empties the grouping buffer so page 1 regrouping starts clean; parseData
                    // then clears finalMap and listAll itself.
                    dateList.clear();
                }
                //从服务器初始化数据
                currentPage = 1;
                // Runs with currentPage already at 1, which sends parseData down the full-rebuild
                // path.
                getDataFromServer();
            }
        }, 1000);
    }

    // 异常页面重新点击加载
    public void click() {
        // Both views exist only in the error page layout, so this must run right after
        // setContentView(StaticData.exceptionPage).
        final RelativeLayout loading_again = (RelativeLayout) findViewById(R.id.loading_again);
        loading_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fast repeated taps are ignored; otherwise initView rebuilds the full layout and
                // fetches page 1 again.
                if (!NoDoubleClickListener.isFastClick()) {
                    initView();
                }
            }
        });

        final ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the normal back paths, this closes the screen without opening MyArtAlbum.
                LookOneAlbumActivity.this.finish();
            }
        });
    }

    /**
     * 设置灰色背景
     */
    public void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole window: 1.0 is opaque and smaller values dim it, for
        // example 0.8 while the share sheet is open.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * Feeds the share grid from the parallel arrays types and drables, which both hold seven
     * entries.
     */
    class GridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return types.length;
        }

        @Override
        public Object getItem(int position) {
            // No item object is provided; the click handler works only with the position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the cached Holder of a recycled row so its child views are not looked up
            // again.
            Holder holder = null;
            if (convertView != null) {
                holder = (Holder) convertView.getTag();
            } else {
                convertView = View.inflate(LookOneAlbumActivity.this,
                        R.layout.share_item_grid, null);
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
     * Holds one grid cell's icon and label views, attached to the cell as its tag.
     */
    public class Holder {
        private ImageView Picture;
        private TextView Name;
    }

    /**
     * The share fields are static so the static showShare can read them; they hold the last values
     * set by any instance of this screen.
     */
    public static final String SHARE_TO_FRIENDS = "shareTOFriends";
    public static final String SHARE_TO_FRIENDS_CIRCLE = "shareTOFriendsCircle";
    private static final String TAG = "LookOneAlbumActivity";
    private static String shareimageurl;
    private static String shareTitle;
    private static String shareUrl;
    private static String sharedescribe;
    public static String sharetitle;
    private static String sharealbumId;

    // 初始化分享
    public static void showShare(Context context, String platformToShare, boolean showContentEdit) {
        // Sets up a share through the share SDK from the static share fields, so those must be
        // filled by a successful load first.
        OnekeyShare oks = new OnekeyShare();
        // 是否直接分享而不显示编辑页面
        oks.setSilent(!showContentEdit);
        // The target platform is set only when a name is given.
        if (platformToShare != null) {
            oks.setPlatform(platformToShare);
        }
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        // 令编辑页面显示为Dialog模式
        oks.setDialogMode();
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题
        oks.setTitle(shareTitle);
        // titleUrl是标题的网络链接，仅在人人网和QQ空间使用
        oks.setTitleUrl(shareUrl);
        // text是分享文本，所有平台都需要这个字段
        oks.setText(sharedescribe);
        // imageUrl是图片的网络路径，新浪微博、人人网、QQ空间和Linked-In支持此字段
        oks.setImageUrl(shareimageurl);
        // url在微信、Facebook等平台中使用
        oks.setUrl(shareUrl);
        // Site name and site link are fixed values, the same for every album.
        oks.setSite("示例画廊");
        oks.setSiteUrl("http://www.gallery.example/");

        oks.setVenueName("示例画廊");

        // Opens the share editor as a dialog in this context, in the classic theme set above.
        oks.show(context);
    }

    /**
     * The icon order must match types, so an entry's icon and label share the same index.
     */
    private int[] drables = new int[]{R.mipmap.share_wechat, R.mipmap.share_wechatmoments, R.mipmap.share_qq, R.mipmap.share_qzone, R.mipmap.share_sinaweibo, R.mipmap.share_copyurl, R.mipmap.share_more};
    /**
     * Only five platform names, matching positions 0 to 4 of the grid; copy link and more are
     * handled before this array is used.
     */
    private String[] names = {Wechat.NAME, WechatMoments.NAME, QQ.NAME, QZone.NAME, SinaWeibo.NAME};
    /**
     * Grid labels, seven of them, which also set the grid's item count.
     */
    private String[] types = {"微信好友", "朋友圈", "QQ好友", "QQ空间", "新浪微博", "复制链接", "更多"};
}
