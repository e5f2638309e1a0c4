/*
 * Builds the home screen: a news list whose header holds an image banner, a four-entry function
 * grid and a news link, with search, scan and login/avatar controls above it. Banner data and the
 * first news page are shown first from their ACache copies and then from the server, and each
 * fresh response replaces its cached copy. Pull-to-refresh reloads page 1, and reaching the end of
 * the list fetches the next ten items while the server count allows. When the notification,
 * user-info or pay-password query answers "noLogin", it posts the stored phone and password to the
 * re-login URL and repeats itself on success. The list view, the news rows and the last built
 * instance are static, so static helpers can scroll, reload or patch visible rows.
 */
package com.evterel.fragment.homepage.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.nfc.NfcAdapter;
import android.nfc.tech.NfcV;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.flyco.banner.widget.Banner.base.BaseBanner;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evterel.activity.LoginActivity;
import com.evterel.fragment.artcircle.utils.CheckNetConnect;
import com.evterel.fragment.attention.activity.AttentionSearchActivity;
import com.evterel.fragment.homepage.activity.HelpActivity;
import com.evterel.fragment.homepage.activity.NewsActivity;
import com.evterel.fragment.homepage.activity.NewsDetailsActivity;
import com.evterel.fragment.homepage.activity.ScanCodeActivity;
import com.evterel.fragment.homepage.activity.Signatureone;
import com.evterel.fragment.homepage.activity.TagIdentifyActivity;
import com.evterel.fragment.homepage.adapter.HomeGridViewAdapter;
import com.evterel.fragment.homepage.adapter.HomeNewsAdapter;
import com.evterel.fragment.homepage.adapter.HomeTopNewsAdapter;
import com.evterel.fragment.homepage.base.HomeBaseFragment;
import com.evterel.fragment.homepage.bean.BannersEntity;
import com.evterel.fragment.homepage.bean.HomeNewsBean;
import com.evterel.fragment.homepage.bean.HomeTopnewsBean;
import com.evterel.fragment.homepage.bean.UserInfoBean;
import com.evterel.fragment.me.MeActivity;
import com.evterel.fragment.me.oldnew.activity.OldNewActivity;
import com.evterel.fragment.me.wallet.SetPasswordAct;
import com.evterel.fragment.shoppingmall.entity.BannerItem;
import com.evterel.fragment.shoppingmall.utils.SimpleImageBanner;
import com.evterel.utils.ACache;
import com.evterel.utils.GetLoginStateUtils;
import com.evterel.utils.ImageLoaderUtils;
import com.evterel.utils.URLTOServer;
import com.evterel.utils.granter.PermissionListener;
import com.evterel.utils.granter.PermissionsUtil;
import com.evterel.utils.refresh.LoadMoreListView;
import com.evterel.utils.refresh.RefreshAndLoadMoreView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends HomeBaseFragment {
    private static final String TAG = "HomeFragment";
    private RefreshAndLoadMoreView mSwipeRefreshLayout;
    private View headView;
    private TextView home_login, home_denglu;
    private ImageView homesearch, home_touxiang, home_saoyisao;
    private GridView gv_home;
    /**
     * Static so that changeSelect, refreshPage and the onUpDataItem helpers can reach the list
     * without an instance; it is assigned in initView, so those helpers need a view to have been
     * built first.
     */
    private static LoadMoreListView lv_newscenters;
    private HomeTopNewsAdapter adapter;
    /**
     * Rows backing the news adapter. Page 1 replaces the list and later pages are appended to it.
     * Because of the header view, list position p maps to index p - 1 here.
     */
    private static List<HomeNewsBean.DataBean.NewsBean> newsList;
    private HomeNewsAdapter newsAdapter;
    private String cacheJson, newsCacheJson;
    private ArrayList<BannersEntity.Data.banner> banners;
    private List<HomeNewsBean> news;
    private List<HomeTopnewsBean.DataBean.BannersBean> lunBoTuNews;
    private String sendId;
    private String password;
    private String userPhone, touXiangCacheJson;
    private DisplayImageOptions displayImageOptions;
    /**
     * Grid icons in display order. The item click switch in myClick handles positions 0 to 3 in
     * this same order.
     */
    private static final int[] ICONS = new int[]{
            R.mipmap.certification_icon, R.mipmap.signature_icon,
            R.mipmap.information_icon,
            R.mipmap.help_icon,
    };
    private StringBuilder mStringBuilder;
    private int preRedPointIndex = 0;
    private ACache mAcache;
    /**
     * Item count reported by the server, held as a Double. parseNewsData raises 0 to 1, and
     * onLoadMore divides it by 10 to decide whether another page exists.
     */
    private Double pageCount;
    private String recType;
    /**
     * Becomes true once a logged-in state is seen or the login screen returns RESULT_OK. It gates
     * grid entries 0 and 1, which otherwise open the login screen.
     */
    private boolean allow = false;
    private String sendType;
    private NfcAdapter mAdapter;
    private PendingIntent mPendingIntent;
    private IntentFilter[] mFilters;
    private String[][] mTechLists;
    private NfcV nfcv = null;
    /**
     * Set by initNfc: 1 when an NFC adapter exists and is enabled, otherwise 0. Grid entries 0 and
     * 1 only proceed when it is 1.
     */
    private int signal;
    private SimpleImageBanner sbanner;
    /**
     * Banner source, rebuilt on each parseTopData call with one entry per server banner followed
     * by one fixed trailing entry.
     */
    private ArrayList<BannerItem> topbannerlist = new ArrayList<>();
    /**
     * One-based page number sent as "page". Page 1 means the response replaces the list and the
     * cache; larger pages are appended.
     */
    private int currentPage = 1;
    /**
     * The instance whose initView ran last; refreshPage does nothing until this is set.
     */
    private static HomeFragment shown;

    @Override
    protected void initSetting() {
        mAcache = ACache.get(mActivity);
        //初始化图片打开声明
        ImageLoaderUtils.initBigImageLoader(mActivity);
        //得到初始化异步加载图片的对象
        displayImageOptions = ImageLoaderUtils.getDisplayOptions();
        // When no login state can be read, "false" is written under "login_state" in the private
        // "data" preferences, giving later checks a stored value.
        String loginstate = GetLoginStateUtils.getLoginState(mActivity);
        if (loginstate == null) {
            SharedPreferences.Editor sharedata = mActivity.getSharedPreferences("data", Context.MODE_PRIVATE).edit();
            sharedata.putString("login_state", "false");
            sharedata.commit();
        }
    }

    @Override
    public View initViews() {
        View view = initView();

        return view;
    }

    public View initView() {
        shown = this;
        // Recording the instance here lets the static refreshPage reach the instance fields
        // currentPage and getNewData.
        View view = View.inflate(mActivity, R.layout.home_fragment, null);
        // The header is inflated on its own and later added to the list as a header view, so it
        // takes list position 0 and every news row is shifted by one.
        headView = View.inflate(mActivity, R.layout.act_apphome_head, null);
        mSwipeRefreshLayout = (RefreshAndLoadMoreView) view.findViewById(R.id.mSwipeRefreshLayout);
        TextView tv_artInfomation = (TextView) headView.findViewById(R.id.tv_artInfomation);
        tv_artInfomation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mActivity, NewsActivity.class);
                startActivity(intent);
            }
        });
        // 前往搜索页
        homesearch = (ImageView) view.findViewById(R.id.homesearch);
        // 跳转到主页面的个人信息中心
        home_touxiang = (ImageView) view.findViewById(R.id.home_touxiang);
        home_login = (TextView) view.findViewById(R.id.home_login);
        //轮播图
        sbanner = (SimpleImageBanner) headView.findViewById(R.id.sib_simple_usage);
        //扫一扫
        home_saoyisao = (ImageView) view.findViewById(R.id.home_saoyisao);
        gv_home = (GridView) headView.findViewById(R.id.gv_home);
        lv_newscenters = (LoadMoreListView) view.findViewById(R.id.lv_newscenters);
        // 把listview和swipeLayout绑定
        mSwipeRefreshLayout.setLoadMoreListView(lv_newscenters);

        //设置了listview添加滑动事件
        lv_newscenters.setRefreshAndLoadMoreView(mSwipeRefreshLayout);

        // 动态设置轮播图的参数
        WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int screenWidth = display.getWidth();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) sbanner.getLayoutParams();
        lp.width = screenWidth;
        // Width-based 16:9 banner height, in integer math: a 1080 px wide screen gives 1080 * 9 /
        // 16 = 607 px.
        lp.height = screenWidth * 9 / 16;
        sbanner.setLayoutParams(lp);
        //    设置登录后头像的显示
        if (GetLoginStateUtils.getLoginState(mActivity).equals("true")) {
            home_touxiang.setVisibility(View.VISIBLE);
            home_login.setVisibility(View.GONE);
            SharedPreferences sharedata = mActivity.getSharedPreferences("data", Context.MODE_PRIVATE);
            userPhone = sharedata.getString("userPhone", null);
            password = sharedata.getString("password", null);
            allow = true;
            initTouXiangData();
        }
        ViewUtils.inject(this, view);
        // 设置首页center区域的数据展示
        HomeGridViewAdapter gridViewAdapter = new HomeGridViewAdapter(mActivity, ICONS);
        gv_home.setAdapter(gridViewAdapter);
        //搜索功能
        homesearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                String str = "all";
                intent.putExtra("isAll", str);
                intent.setClass(mActivity, AttentionSearchActivity.class);
                startActivity(intent);
            }
        });
        //将头部添加进去
        lv_newscenters.addHeaderView(headView);
        //刷新与加载更多
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload runs 1000 ms after the pull. It resets to page 1 and re-enables
                // loading more so a list that had reached its end can page again.
                mSwipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentPage = 1;
                        // 检测网络是否可用
                        if (CheckNetConnect.isNetworkAvailable(mActivity)) {
                            //      重新将true赋值
                            lv_newscenters.setHaveMoreData(true);
                            // 刷新数据
                            getNewData();
                        } else {
                            // Without a network both the refresh spinner and the load-more footer
                            // are stopped, otherwise they would keep showing.
                            Toast.makeText(mActivity, "请检查网络！", Toast.LENGTH_SHORT).show();
                            mSwipeRefreshLayout.setRefreshing(false);
                            // 完成加载更多
                            lv_newscenters.onLoadComplete();
                        }
                    }
                }, 1000); // 延时1s
            }
        });//end 刷新
        // ListView滑动到底部后监听
        lv_newscenters.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Nothing happens until parseNewsData has created an adapter and attached it to
                // the list.
                if (newsAdapter != null && lv_newscenters.getAdapter() != null) {
                    // Loads only when the last adapter item is the last visible position and its
                    // bottom edge fits inside the list, that is, the list is scrolled fully to the
                    // end.
                    if (lv_newscenters.getLastVisiblePosition() == (lv_newscenters.getAdapter().getCount() - 1) && lv_newscenters.getChildAt(
                            lv_newscenters.getChildCount() - 1).getBottom() <= lv_newscenters.getHeight()) {
                        // Worked example: with a count of 35, pageCount / 10 is 3.5, so pages 2, 3
                        // and 4 are requested from currentPage 1, 2 and 3, and at currentPage 4
                        // the else branch marks no more data.
                        if (currentPage < pageCount / 10) {
                            mSwipeRefreshLayout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    currentPage++;
                                    // 加载下一页
                                    if (CheckNetConnect.isNetworkAvailable(mActivity)) {
                                        getNewData();
                                    } else {
                                        // Undoing the increment keeps currentPage on the last
                                        // loaded page, so the next attempt asks for the same page
                                        // again.
                                        currentPage--;
                                        Toast.makeText(mActivity, "请检查网络！", Toast.LENGTH_SHORT).show();
                                        mSwipeRefreshLayout.setRefreshing(false);
                                        // 完成加载更多
                                        lv_newscenters.onLoadComplete();
                                    }

                                }
                            }, 1000); // 延时1s
                        } else {
                            // Marks the list as exhausted and stops both progress indicators; only
                            // a refresh or refreshPage sets the flag back to true.
                            lv_newscenters.setHaveMoreData(false);
                            mSwipeRefreshLayout.setRefreshing(false);
                            lv_newscenters.onLoadComplete();
                        }

                    }
                }
            }
        });
        return view;
    }

    // 列表滚动回顶部
    public static void changeSelect() {
        // Scrolls to the header row; relies on initView having assigned the static list.
        lv_newscenters.setSelection(0);
    }

    public static void refreshPage() {
        // Reloads page 1 from outside the fragment: the page counter is reset and loading more is
        // re-enabled before the request, whose response replaces the rows.
        if (shown != null) {
            shown.currentPage = 1;
            lv_newscenters.setHaveMoreData(true);
            shown.getNewData();
        }
    }

    /**
     * Asks the server for the notification count. A "success" reply is accepted without reading
     * its body; "noLogin" triggers reLogin_pullNotify, which calls this method again once the
     * re-login succeeds.
     */
    public void pullNotify() {
        //  拉取消息数量
        OkHttpUtils.post()
                .url(URLTOServer.pullNotify)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(getActivity(), R.string.net_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d("HomeFragment", "pullNotify response: " + response);
                        if (response != null) {
                            try {
                                JSONObject object = new JSONObject(response);
                                String state = object.getString("state");
                                if (state.equals("noLogin")) {
                                    reLogin_pullNotify();
                                } else if (state.equals("success")) {

                                } else if (state.equals("error")) {
                                    Toast.makeText(getActivity(), "服务器异常！", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    protected void reLogin_pullNotify() {
        // Posts the phone and password read from preferences; only a "success" state retries
        // pullNotify, and any other state or unparsable reply ends the chain silently.
        OkHttpUtils.post()
                .url(URLTOServer.reLoginUrl)
                .addParams("phone", userPhone)
                .addParams("password", password)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(mActivity, R.string.net_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject job = new JSONObject(response);
                            String state = job.getString("state");
                            if (state.equals("success")) {
                                pullNotify();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeats the logged-in setup from initView on every resume, adding the notification
        // query, so the header reflects a login made on another screen.
        if (GetLoginStateUtils.getLoginState(mActivity).equals("true")) {
            home_touxiang.setVisibility(View.VISIBLE);
            home_login.setVisibility(View.GONE);
            SharedPreferences sharedata = mActivity.getSharedPreferences("data", Context.MODE_PRIVATE);
            userPhone = sharedata.getString("userPhone", null);
            password = sharedata.getString("password", null);
            allow = true;
            pullNotify();
            initTouXiangData();
        }
    }

    // 用户信息的获取
    public void initTouXiangData() {
        //    先从本地取出信息
        touXiangCacheJson = mAcache.getAsString("HomeFragment");
        // A cached user-info response under the key "HomeFragment" shows the portrait at once;
        // getUserInfo then fetches the current data regardless.
        if(!TextUtils.isEmpty(touXiangCacheJson)){
            Gson gson = new Gson();
            UserInfoBean uerinfo = gson.fromJson(touXiangCacheJson, UserInfoBean.class);
            ImageLoader.getInstance().displayImage(uerinfo.getData().getPortrait(), home_touxiang, displayImageOptions);
        }
        getUserInfo();
    }

    // 用户信息的获取
    private void getUserInfo() {
        // Fetches the user's details. On "success" the portrait URL is shown and the full response
        // is cached under "HomeFragment" for initTouXiangData; on "noLogin" reLogin runs and then
        // calls this method again.
        OkHttpUtils.get().url(URLTOServer.getUserMess)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(mActivity, R.string.net_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d("HomeFragment", "onResponse: " + response);
                        if (response != null) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                String state = obj.getString("state");
                                if (state.equals("noLogin")) {
                                    reLogin();
                                } else if (state.equals("success")) {
                                    JSONObject data = obj.getJSONObject("data");
                                    String portrait = data.getString("portrait");
                                    ImageLoader.getInstance().displayImage(portrait, home_touxiang, displayImageOptions);
                                    // Removing before putting replaces the previous cached
                                    // response under the same key.
                                    mAcache.remove("HomeFragment");
                                    mAcache.put("HomeFragment", response);
                                } else {
                                    Toast.makeText(mActivity, "服务器异常", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    @Override
    public void initData() {
        // 先从缓存中拿去数据
        cacheJson = mAcache.getAsString(URLTOServer.getHomeBanner);
        newsCacheJson = mAcache.getAsString(URLTOServer.getHomeNews);
        if (!TextUtils.isEmpty(cacheJson)) {
            parseTopData(cacheJson);
        }
        if (!TextUtils.isEmpty(newsCacheJson)) {
            parseNewsData(newsCacheJson);
        }
        // The server is always queried after the cached copies are shown, so the screen fills
        // quickly and is then corrected.
        getDataFromServer();
    }

    @Override
    protected void getDataFromServer() {
        // 请求首页轮播图数据
        OkHttpUtils.get().url(URLTOServer.getHomeBanner)
                .addParams("bannerClass", "1")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(mActivity, "网络异常", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                if (response != null) {
                    // Any non-null response is parsed and cached, whatever its state; parseTopData
                    // itself rejects states other than "success".
                    parseTopData(response);
                    mAcache.remove(URLTOServer.getHomeBanner);
                    mAcache.put(URLTOServer.getHomeBanner, response);
                }
            }
        });
        // The news request is sent with whatever currentPage holds at this moment.
        getNewData();
    }

    private void parseTopData(String response) {
        try {
            Gson gson = new Gson();
            BannersEntity entity = gson.fromJson(response, BannersEntity.class);
            if ("success".equals(entity.state)) {
                banners = entity.data.banners;
                if (topbannerlist != null) {
                    // parseTopData runs once for the cache and again for the server reply, so the
                    // list is emptied first to avoid duplicated slides.
                    topbannerlist.clear();
                }
                for (int i = 0; i < banners.size(); i++) {
                    BannerItem bannerItem = new BannerItem();
                    bannerItem.imgUrl = banners.get(i).imageUrl;
                    bannerItem.title = banners.get(i).text;
                    topbannerlist.add(bannerItem);
                }
                // A fixed slide is always appended last, so its index equals banners.size(); the
                // click handler uses that to tell it apart from server banners.
                BannerItem bannerItem = new BannerItem();
                bannerItem.albumId = "11111111";
                bannerItem.imgUrl = "http://www.gallery.example/app_img/nfo_bg1.jpg";
                bannerItem.target = "";
                bannerItem.title = "";
                topbannerlist.add(bannerItem);
                sbanner.clearDisappearingChildren();
                // Styles the page indicator, hands over the rebuilt list and restarts automatic
                // scrolling.
                SimpleImageBanner bannerbanner = sbanner.setIndicatorCornerRadius(4).setIndicatorHeight(8)
                        .setIndicatorWidth(8).setIndicatorSelectColor(Color.parseColor("#e60000")).setSource(topbannerlist);
                bannerbanner.startScroll();
                sbanner.setOnItemClickL(new BaseBanner.OnItemClickL() {
                    @Override
                    public void onItemClick(int position) {
                        // Click dispatch example: with 3 server banners, positions 0 to 2 are
                        // server slides and position 3 is the appended one. A server slide opens a
                        // news detail only when its target is "news"; other targets do nothing.
                        if (banners != null) {
                            if (banners.size() > 0) {
                                if (position == banners.size()) {  //最后一张是追加的固定轮播图
                                    // The appended slide opens its screen for logged-in users and
                                    // otherwise sends the user to the login screen with a prompt.
                                    if ("true".equals(GetLoginStateUtils.getLoginState(mActivity))) {
                                        Intent intent = new Intent();
                                        intent.setClass(mActivity, OldNewActivity.class);
                                        startActivity(intent);
                                    } else {
                                        Intent intent = new Intent();
                                        intent.setClass(mActivity, LoginActivity.class);
                                        startActivity(intent);
                                        Toast.makeText(mActivity, "请先登录！", Toast.LENGTH_SHORT).show();
                                    }
                                } else if ("news".equals(banners.get(position).target)) {
                                    Intent intent = new Intent();
                                    intent.setClass(mActivity, NewsDetailsActivity.class);
                                    intent.putExtra("banner", "Y");
                                    intent.putExtra("newsId", String.valueOf(banners.get(position).targetId));
                                    mActivity.startActivity(intent);
                                }
                            } else {//服务器未返回轮播图
                                if ("true".equals(GetLoginStateUtils.getLoginState(mActivity))) {
                                    Intent intent = new Intent();
                                    intent.setClass(mActivity, OldNewActivity.class);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent();
                                    intent.setClass(mActivity, LoginActivity.class);
                                    startActivity(intent);
                                    Toast.makeText(mActivity, "请先登录！", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            // banners is null only if no banner response has been parsed, so the
                            // click is again treated as the appended slide.
                            if ("true".equals(GetLoginStateUtils.getLoginState(mActivity))) {
                                Intent intent = new Intent();
                                intent.setClass(mActivity, OldNewActivity.class);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent();
                                intent.setClass(mActivity, LoginActivity.class);
                                startActivity(intent);
                                Toast.makeText(mActivity, "请先登录！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            } else {
                Toast.makeText(mActivity, "服务器异常", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //请求数据 新闻栏目数据
    public void getNewData() {
        // Requests ten news items for the page in currentPage; both refresh and load-more come
        // through here.
        OkHttpUtils.get().url(URLTOServer.getHomeNews)
                .addParams("pageSize", "10")
                .addParams("page", String.valueOf(currentPage))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                mSwipeRefreshLayout.setRefreshing(false);
                // 完成加载更多
                lv_newscenters.onLoadComplete();
                Toast.makeText(mActivity, "网络异常！", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onResponse(String response) {
                Log.d("HomeFragment", "onResponse: 返回的新闻数据2是" + response);
                if (response != null) {
                    try {
                        // The JSONObject is built only so that a non-JSON reply raises
                        // JSONException, which stops the indicators and shows the server error
                        // message.
                        JSONObject object = new JSONObject(response);
                        parseNewsData(response);
                        // Only page 1 is cached, so the cached copy always holds the first page
                        // that initData shows on the next start.
                        if (currentPage == 1) {
                            mAcache.remove(URLTOServer.getHomeNews);
                            mAcache.put(URLTOServer.getHomeNews, response);
                        }
                        mSwipeRefreshLayout.setRefreshing(false);
                        // 完成加载更多
                        lv_newscenters.onLoadComplete();
                    } catch (JSONException e) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        // 完成加载更多
                        lv_newscenters.onLoadComplete();
                        e.printStackTrace();
                        Toast.makeText(mActivity, R.string.server_error, Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
    }

    private void parseNewsData(String response) {
        try {
            Gson gson = new Gson();
            HomeNewsBean newsBean = gson.fromJson(response, HomeNewsBean.class);
            if (newsBean.getState().equals("success")) {
                // The server count becomes pageCount, which onLoadMore divides by 10.
                pageCount = Double.valueOf(newsBean.getData().getCount());
                // A count of 0 is treated as 1, so the page 1 branch below ends loading more
                // instead of leaving the footer active.
                if(pageCount == 0.0){
                    pageCount = 1.0;
                }
                // A page beyond the count is ignored; after the zero clamp pageCount is never 0
                // here.
                if (currentPage > pageCount && pageCount != 0) {
                } else {
                    // Page 1 replaces the rows with a new adapter. An empty or missing first page
                    // keeps whatever adapter the list already had.
                    if (currentPage == 1) {
                        newsList = newsBean.getData().getNews();
                        // When pageCount is 1 (counts of 0 or 1), loading more is switched off
                        // right away.
                        if (pageCount == 1) {
                            lv_newscenters.setHaveMoreData(false);
                            mSwipeRefreshLayout.setRefreshing(false);
                            lv_newscenters.onLoadComplete();
                        }
                        if (newsList != null) {
                            if (newsList.size() > 0) {
                                newsAdapter = new HomeNewsAdapter(mActivity, newsList);
                                lv_newscenters.setAdapter(newsAdapter);
                            }
                        }
                    } else {
                        // Later pages are appended to the existing rows and the adapter is
                        // notified. Nothing is appended if page 1 never produced a list.
                        List<HomeNewsBean.DataBean.NewsBean> morelist = (ArrayList) newsBean.getData().getNews();
                        if (newsList != null&&morelist!=null){
                            if (morelist.size() != 0) {
                                newsList.addAll(morelist);
                                newsAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            } else {
                // A state other than "success" stops both indicators and shows a server error
                // message.
                mSwipeRefreshLayout.setRefreshing(false);
                // 完成加载更多
                lv_newscenters.onLoadComplete();
                Toast.makeText(mActivity, "服务器异常", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            mSwipeRefreshLayout.setRefreshing(false);
            // 完成加载更多
            lv_newscenters.onLoadComplete();
        }
    }

    /**
     * Updates the comment count of one news row in place, and only if that row is on screen.
     * Example: with the first visible position 3 and position 5, child 2 is updated and newsList
     * index 4 gets the new count.
     */
    public static void onUpDataItemFirstPage(int position, int count) {
        int firstVisiblePosition = lv_newscenters.getFirstVisiblePosition();
        int lastVisiblePosition = lv_newscenters.getLastVisiblePosition();
        if (position - firstVisiblePosition >= 0 && position <= lastVisiblePosition) {
            View view = lv_newscenters.getChildAt(position - firstVisiblePosition);
            if (view != null) {
                // Rebinding the visible row through the adapter before editing its holder keeps
                // the view consistent with the current row data.
                lv_newscenters.getAdapter().getView(position, view, lv_newscenters);
                HomeNewsAdapter.ViewHolder holder = (HomeNewsAdapter.ViewHolder) view.getTag();
                // 设置对应的评论数据展示，除去header布局的条目，所以减去一
                newsList.get(position - 1).setCommentNum(String.valueOf(count));
                holder.newscomment.setText(" · 评论" + count);
            }
        }
    }

    /**
     * Same visible-row patch as onUpDataItemFirstPage, applied to the like count.
     */
    public static void onUpDataItemZanFirstPage(int position, int count) {
        int firstVisiblePosition = lv_newscenters.getFirstVisiblePosition();
        int lastVisiblePosition = lv_newscenters.getLastVisiblePosition();
        if (position - firstVisiblePosition >= 0 && position <= lastVisiblePosition) {
            View view = lv_newscenters.getChildAt(position - firstVisiblePosition);
            if (view != null) {
                lv_newscenters.getAdapter().getView(position, view, lv_newscenters);
                HomeNewsAdapter.ViewHolder holder = (HomeNewsAdapter.ViewHolder) view.getTag();
                // 设置对应的点赞数据展示，除去header布局的条目，所以减去一
                newsList.get(position - 1).setAgreeNum(String.valueOf(count));
                holder.newszan.setText(" · 赞" + count);
            }
        }
    }

    /**
     * Same visible-row patch as onUpDataItemFirstPage, applied to the view count, which is written
     * into the source text view.
     */
    public static void onUpDataItemLookNumFirstPage(int position, int count) {
        int firstVisiblePosition = lv_newscenters.getFirstVisiblePosition();
        int lastVisiblePosition = lv_newscenters.getLastVisiblePosition();
        if (position - firstVisiblePosition >= 0 && position <= lastVisiblePosition) {
            View view = lv_newscenters.getChildAt(position - firstVisiblePosition);
            if (view != null) {
                lv_newscenters.getAdapter().getView(position, view, lv_newscenters);
                HomeNewsAdapter.ViewHolder holder = (HomeNewsAdapter.ViewHolder) view.getTag();
                // 除去header布局的条目，所以减去一
                newsList.get(position - 1).setViewedNum(String.valueOf(count));
                holder.newsfrom.setText("浏览" + count);
            }
        }
    }

    // 界面的点击
    @Override
    protected void myClick() {
        // 登录之后，点击头像跳转到个人信息页
        home_touxiang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, MeActivity.class);
                startActivity(intent);
            }
        });
        // 没登陆这里点击登陆跳转到登陆页
        home_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, LoginActivity.class);
                startActivity(intent);
            }
        });

        // 扫一扫的点击处理,跳转到扫一扫界面
        home_saoyisao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the scanner straight away when camera permission is granted; otherwise it
                // asks for the permission and opens the scanner only from the granted callback.
                if (PermissionsUtil.hasPermission(mActivity, new String[]{"android.permission.CAMERA"})) {
                    Intent intent = new Intent();
                    intent.setClass(mActivity, ScanCodeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    //权限没有被授权，进行授权申请
                    PermissionsUtil.requestPermission(mActivity, new PermissionListener() {
                        @Override
                        public void permissionGranted(@NonNull String[] permission) {
                            Intent intent = new Intent();
                            intent.setClass(mActivity, ScanCodeActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }

                        @Override
                        public void permissionDenied(@NonNull String[] permission) {
                            Toast.makeText(mActivity, "有必要权限未授权，无法进入应用", Toast.LENGTH_SHORT).show();
                        }
                    }, new String[]{"android.permission.CAMERA"});
                }
            }
        });
        // 对相关功能的点击处理
        gv_home.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                switch (position) {
                    case 0:
                        // initNfc runs first so that signal reflects the device state; when NFC is
                        // missing or off, the user sees a toast or the settings dialog and nothing
                        // else opens.
                        initNfc();
                        if (allow) {
                            if (signal == 1) {
                                // Goes on to the pay-password check, which then decides between
                                // the tag screen and the password setup screen.
                                selectUserIsSetPayPassword();
                            }
                        } else {
                            Intent loginIntent = new Intent(mActivity, LoginActivity.class);
                            loginIntent.putExtra("needCallback", true);
                            // Request code 1 is handled in onActivityResult, which applies the
                            // logged-in state when login returns RESULT_OK.
                            startActivityForResult(loginIntent, 1);
                            Toast.makeText(mActivity, "请登录！", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 1:
                        initNfc();
                        if (allow) {
                            if (signal == 1) {
                                intent.setClass(mActivity, Signatureone.class);
                                startActivity(intent);
                            }
                        } else {
                            Intent loginIntent = new Intent(mActivity, LoginActivity.class);
                            loginIntent.putExtra("needCallback", true);
                            startActivityForResult(loginIntent, 1);
                            Toast.makeText(mActivity, "请登录！", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 2:
                        intent.setClass(mActivity, NewsActivity.class);
                        startActivity(intent);
                        break;
                    case 3:
                        intent.setClass(mActivity, HelpActivity.class);
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
            }
        });


        // ListView条目的点击处理，跳转到详情页查看详情
        lv_newscenters.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores the header (position 0) and any position without a matching row.
                if (newsList == null || position < 1 || position - 1 >= newsList.size()) {
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(mActivity, NewsDetailsActivity.class);
                // The news id is taken from index position - 1, which skips the header.
                intent.putExtra("newsId", String.valueOf(newsList.get(position - 1).getNewsId()));//新闻id
                intent.putExtra("plateId", "20170007");//板块id
                intent.putExtra("shouye", "shouye");//标记来自首页
                // The header-inclusive list position is passed on, the same numbering the static
                // onUpDataItem helpers take.
                intent.putExtra("item_position", position);//被点击的item的下标
                startActivity(intent);
            }
        });
    }

    /**
     * Re-login used by getUserInfo: a "success" reply repeats getUserInfo, and other states end
     * the chain.
     */
    protected void reLogin() {
        OkHttpUtils.post()
                .url(URLTOServer.reLoginUrl)
                .addParams("phone", userPhone)
                .addParams("password", password)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(mActivity, R.string.net_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject job = new JSONObject(response);
                            String state = job.getString("state");
                            if (state.equals("success")) {
                                getUserInfo();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Re-login used by the pay-password check: a "success" reply repeats
     * selectUserIsSetPayPassword.
     */
    protected void reLogin_select() {
        OkHttpUtils.post()
                .url(URLTOServer.reLoginUrl)
                .addParams("phone", userPhone)
                .addParams("password", password)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(mActivity, R.string.net_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject job = new JSONObject(response);
                            String state = job.getString("state");
                            if (state.equals("success")) {
                                selectUserIsSetPayPassword();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    //标签识别
    private void initNfc() {
        // Starts at 1 and drops to 0 when the device has no adapter or NFC is off.
        signal = 1;
        mAdapter = NfcAdapter.getDefaultAdapter(mActivity);
        if (mAdapter == null) {
            signal = 0;
            Toast.makeText(mActivity, "该设备不支持nfc功能", Toast.LENGTH_LONG).show();
        } else if (!mAdapter.isEnabled()) {
            signal = 0;
            // The dialog's confirm button opens the system NFC settings; its cancel button only
            // closes the dialog.
            final Dialog dialog = new Dialog(mActivity, R.style.load_dialog);
            View contentView = LayoutInflater.from(mActivity).inflate(R.layout.tag_opernnfc, null);
            dialog.setContentView(contentView);
            TextView closeBtn = (TextView) contentView.findViewById(R.id.negativeButton);
            closeBtn.setClickable(true);
            closeBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            TextView sureBtn = (TextView) contentView.findViewById(R.id.positiveButton);
            sureBtn.setClickable(true);
            sureBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    dialog.dismiss();
                    // 打开系统NFC设置
                    Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);
                    // Request code 0 reaches onActivityResult's default branch, so returning from
                    // settings changes nothing until the grid entry is tapped again.
                    startActivityForResult(intent, 0);
                }
            });

            dialog.show();
        }

        // The pending intent and the NfcV tech list are built on every call, including when the
        // device has no adapter.
        mPendingIntent = PendingIntent.getActivity(mActivity, 0, new Intent(mActivity, this.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        IntentFilter techDetected = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
        mTechLists = new String[][]{new String[]{NfcV.class.getName()}};
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1, the login launched from the grid, is handled.
        switch (requestCode) {
            case 1:
                // A successful login repeats the logged-in setup that onResume performs, including
                // the notification query and the avatar load.
                if (resultCode == Activity.RESULT_OK) {
                    home_touxiang.setVisibility(View.VISIBLE);
                    home_login.setVisibility(View.GONE);
                    SharedPreferences sharedata = mActivity.getSharedPreferences("data", Context.MODE_PRIVATE);
                    userPhone = sharedata.getString("userPhone", null);
                    password = sharedata.getString("password", null);
                    allow = true;
                    pullNotify();
                    initTouXiangData();
                }
                break;
            default:
                break;
        }
    }

    // 查询用户是否已经设置交易密码
    private void selectUserIsSetPayPassword() {

        // Checks whether a transaction password exists: "success" opens the tag identification
        // screen, "fail" opens password setup, "noLogin" re-logs in and retries, and any other
        // state shows a server error.
        OkHttpUtils.post().url(URLTOServer.existsAcctPwd)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(mActivity, R.string.net_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d("HomeFragment", "onResponse: " + response);
                        if (response != null) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                String state = obj.getString("state");
                                if (state.equals("noLogin")) {
                                    reLogin_select();
                                } else if ("success".equals(state)) {
                                    Intent intent = new Intent(mActivity, TagIdentifyActivity.class);
                                    startActivity(intent);
                                } else if ("fail".equals(state)) {
                                    //跳转到设置交易密码页面
                                    Intent intent = new Intent(mActivity, SetPasswordAct.class);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(mActivity, R.string.server_error, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // A null response is reported as a network error.
                            Toast.makeText(mActivity, R.string.net_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
