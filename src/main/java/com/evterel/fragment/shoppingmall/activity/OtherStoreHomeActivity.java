/*
 * Shows another user's shop page. The page has a header (banner, logo, name and a favourite
 * toggle) above a two-column grid of the shop's goods, with pull-to-refresh and load-more.
 * initViews builds the views and then starts two independent POSTs: getStoreInfo fills the header
 * and the share fields, and getCangPinData fetches goods, which processData parses with Gson into
 * listCangpin and a new adapter. The cpType field switches between a fixed single-page list
 * ("jing") and a paged list ("all"), whose currentPage onLoadMore advances and onRefresh resets. A
 * favourite call answered with noLogin first logs in again with the stored phone and password.
 * Goods failures replace the page with an exception layout whose retry button rebuilds everything.
 */
package com.evterel.fragment.shoppingmall.activity;

import android.app.Dialog;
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evterel.activity.BaseActivity;
import com.evterel.activity.LoginActivity;
import com.evterel.fragment.artcircle.utils.CheckNetConnect;
import com.evterel.fragment.artcircle.utils.SharePopWindow;
import com.evterel.utils.CircleImageView;
import com.evterel.fragment.find.utils.MyGridView;
import com.evterel.fragment.shoppingmall.activity.buy.activity.CollectionDetailsActivity;
import com.evterel.fragment.shoppingmall.activity.buy.activity.SearchShopActivity;
import com.evterel.fragment.shoppingmall.activity.buy.bean.SearchShopResultBean;
import com.evterel.fragment.shoppingmall.adapter.OtherStoreHomeRCAdapter;
import com.evterel.fragment.shoppingmall.homepage.decoration.SpaceItemDecoration;
import com.evterel.fragment.shoppingmall.shoppingcarts.MyShoppingCart;
import com.evterel.utils.ACache;
import com.evterel.utils.GetLoginStateUtils;
import com.evterel.utils.ImageLoaderUtils;
import com.evterel.utils.NoDoubleClickListener;
import com.evterel.utils.StaticData;
import com.evterel.utils.URLTOServer;
import com.evterel.utils.canrefresh.CanRefreshLayout;
import com.evterel.utils.canrefresh.google.GoogleCircleHookRefreshView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherStoreHomeActivity extends BaseActivity implements CanRefreshLayout.OnRefreshListener, CanRecyclerViewHeaderFooter.OnLoadMoreListener {
    private static final String TAG = "OtherStoreHomeActivity";
    private ImageView iv_share, iv_back, iv_cover, iv_shop_car, iv_shop_message;
    /**
     * Total page count from the last goods response. processData raises 0 to 1, so an empty shop
     * is treated as a single finished page.
     */
    private int pageCount;
    private CircleImageView iv_store_icon;
    /**
     * The whole goods response as last parsed by Gson. Each processData call overwrites it.
     */
    private SearchShopResultBean entity;
    private String shopId; // 从上个 Activity 传递过来的商店 id
    /**
     * One-based page number, sent as "page" only in the "all" mode. onLoadMore adds one before
     * requesting, and onRefresh and the all tab set it back to 1.
     */
    private int currentPage = 1;
    private RecyclerView can_content_view;
    private CanRefreshLayout refresh;
    private ProgressBar pb;
    private TextView tv_loadmore;
    private RelativeLayout rl_select, rl_all;
    private TextView tv_select, tv_all;
    private View view_select, view_all;
    private ACache mAcache;
    private GoogleCircleHookRefreshView can_refresh_header;
    private TextView store_name;
    private String loginstate;
    private OtherStoreHomeRCAdapter homeRCAdapter;
    /**
     * Static, so every instance of this activity shares it. It holds the goods list the current
     * adapter was built from. findGoodsState reads goodsId from it by the position the adapter
     * reports. Later "all" pages go to the adapter's addMoreList and are not assigned here.
     */
    private static ArrayList<SearchShopResultBean.Data.Good> listCangpin = new ArrayList<>();
    /**
     * The shop owner's user id, copied from the store-info response.
     */
    private String shop_userId;
    private CanRecyclerViewHeaderFooter footer;
    private MyGridView myGridView;
    private DisplayImageOptions displayImageOptions;
    private String userPhone;
    private String password;
    /**
     * Mirrors the server's favourite state for this shop. It is set by getStoreInfo and by both
     * favourite callbacks, and the favourite button uses it to choose between cancelling and
     * adding.
     */
    private boolean isCollection = false;
    private TextView tv_collection;
    /**
     * Either "jing" or "all". It decides the form parameters in getCangPinData and the branch
     * taken in processData, and onLoadMore pages only when it is "all".
     */
    private String cpType = "jing";
    /**
     * headView is inflated on every initView call and is attached as the header of each new
     * adapter, so the header widgets scroll inside the RecyclerView.
     */
    private View headView, topView;
    private String userId = null;

    /**
     * Main layout id. initView passes it to setContentView, and the retry button on the exception
     * page uses initView to restore this layout.
     */
    private int pageLayout = R.layout.art_other_store_home_activity;
    /**
     * ShareSDK platform names for share-grid positions 0 to 4. Positions 5 and 6 are handled
     * separately, which is why this array is two shorter than types.
     */
    private String[] names = new String[]{Wechat.NAME, WechatMoments.NAME, QQ.NAME, QZone.NAME, SinaWeibo.NAME};
    /**
     * Labels for the seven share-grid cells. GridAdapter takes its count from this length, and
     * drables must line up with it index by index.
     */
    private String[] types = new String[]{"微信好友", "朋友圈", "QQ好友", "QQ空间", "新浪微博", "复制链接", "更多"};
    private int[] drables = new int[]{R.mipmap.share_wechat, R.mipmap.share_wechatmoments,
            R.mipmap.share_qq, R.mipmap.share_qzone, R.mipmap.share_sinaweibo,
            R.mipmap.share_copyurl, R.mipmap.share_more};
    /**
     * The share values are static because the static showShare reads them. getStoreInfo sets the
     * title, description and image, and initVariables sets the URL. Until the store info arrives
     * they hold null or the values from an earlier shop.
     */
    private static String shareTitle;
    private static String shareUrl;
    private static String sharedescribe;
    private static String shareimageurl;

    @Override
    protected void initVariables() {
        // Runs before the views are built. Every later request depends on the shopId read here,
        // and the credentials read here are sent again by the re-login methods.
        mAcache = ACache.get(this);
        ImageLoaderUtils.initBigImageLoader(OtherStoreHomeActivity.this);
        displayImageOptions = ImageLoaderUtils.getDisplayOptions();
        // 读取手机中的用户信息，同时从上个页面获取商店的 id
        SharedPreferences sharedata = getSharedPreferences("data", (MODE_PRIVATE));
        // Reads from the "data" SharedPreferences. All three default to null when no user has
        // logged in.
        userPhone = sharedata.getString("userPhone", null);
        password = sharedata.getString("password", null);
        userId = sharedata.getString("userId", null);
        // loginstate is cached here as a string and only refreshed after a successful login
        // result. It is compared with "true" by the favourite button.
        loginstate = GetLoginStateUtils.getLoginState(this);
        shopId = getIntent().getStringExtra("shopId");
        // The link appends the shop id as a query parameter; for example, shopId "12" produces
        // Shoptoshare + "?shopId=12".
        shareUrl = URLTOServer.Shoptoshare + "?shopId=" + shopId;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // requestWindowFeature must come before setContentView, which initView calls. The two
        // requests that follow run concurrently, and their callbacks can arrive in either order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initView();
        getStoreInfo();
        getCangPinData();
    }

    /**
     * 初始化界面
     */
    public void initView() {
        // setContentView replaces the whole view tree. That is why the exception page's retry
        // calls initView again: every findViewById and listener below has to be redone for the new
        // views.
        setContentView(pageLayout);
        // ShareSDK is initialised here, before the share button can reach showShare or
        // ShareSDK.getPlatform.
        ShareSDK.initSDK(this);
        /**
         * 搜索栏跳转
         */

        RelativeLayout search_shop = (RelativeLayout) findViewById(R.id.search_shop);
        search_shop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent inetnt = new Intent(OtherStoreHomeActivity.this, SearchShopActivity.class);
                // Passing shopId keeps the search limited to this shop.
                inetnt.putExtra("shopId", shopId);
                startActivity(inetnt);
            }
        });
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Inflated without a parent. Its widgets can be filled in at once but are only shown after
        // processData sets it as the adapter header.
        headView = View.inflate(this, R.layout.art_other_store_home_head, null);

        iv_cover = (ImageView) headView.findViewById(R.id.iv_cover);
        iv_store_icon = (CircleImageView) headView.findViewById(R.id.iv_store_icon);
        store_name = (TextView) headView.findViewById(R.id.store_name);
        tv_collection = (TextView) headView.findViewById(R.id.tv_collection);
        tv_collection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When logged in, the click toggles the favourite based on isCollection. Otherwise
                // it opens the login screen with ONE_REQUEST_CODE, and onActivityResult reloads
                // the credentials and the store info.
                if (loginstate.equals("true")) {
                    if (isCollection) {
                        cancelCollectionStore();
                    } else {
                        collectionStoreForWeb();
                    }
                } else {
                    Intent intent = new Intent(OtherStoreHomeActivity.this, LoginActivity.class);
                    intent.putExtra("needCallback", true);
                    startActivityForResult(intent, ONE_REQUEST_CODE);
                    Toast.makeText(OtherStoreHomeActivity.this, "请先登录！", Toast.LENGTH_SHORT).show();
                }
            }
        });
        rl_select = (RelativeLayout) headView.findViewById(R.id.rl_select);
        tv_select = (TextView) headView.findViewById(R.id.tv_select);
        view_select = headView.findViewById(R.id.view_select);
        rl_all = (RelativeLayout) headView.findViewById(R.id.rl_all);
        tv_all = (TextView) headView.findViewById(R.id.tv_all);
        view_all = headView.findViewById(R.id.view_all);
        // The featured tab fetches the fixed first page of 20 goods sorted by "bd" and replaces
        // the adapter in processData.
        rl_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_select.setTextColor(Color.parseColor("#e60000"));
                view_select.setVisibility(View.VISIBLE);
                tv_all.setTextColor(Color.parseColor("#333333"));
                view_all.setVisibility(View.GONE);
                cpType = "jing";
                getCangPinData();

            }
        });
        rl_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_select.setTextColor(Color.parseColor("#333333"));
                view_select.setVisibility(View.GONE);
                tv_all.setTextColor(Color.parseColor("#e60000"));
                view_all.setVisibility(View.VISIBLE);
                // Paging is reset before the fetch: page 1, the no-more text hidden, the spinner
                // shown and load-more enabled again. The featured list may have turned load-more
                // off.
                currentPage = 1;
                cpType = "all";
                tv_loadmore.setVisibility(View.GONE);
                pb.setVisibility(View.VISIBLE);
                footer.setLoadEnable(true);
                getCangPinData();
            }
        });
        iv_shop_car = (ImageView) findViewById(R.id.iv_shop_car);
        iv_shop_car.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login state is read fresh on each click here, unlike the cached loginstate
                // used by the favourite button.
                if (GetLoginStateUtils.getLoginState(OtherStoreHomeActivity.this).equals("true")) {
                    Intent intent = new Intent(OtherStoreHomeActivity.this, MyShoppingCart.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(OtherStoreHomeActivity.this, LoginActivity.class);
                    intent.putExtra("needCallback", true);
                    startActivityForResult(intent, ONE_REQUEST_CODE);
                    Toast.makeText(OtherStoreHomeActivity.this, "请先登录！", Toast.LENGTH_SHORT).show();

                }
            }
        });
        iv_shop_message = (ImageView) findViewById(R.id.iv_shop_message);
        can_refresh_header = (GoogleCircleHookRefreshView) findViewById(R.id.can_refresh_header);
        footer = (CanRecyclerViewHeaderFooter) findViewById(R.id.footer);
        can_content_view = (RecyclerView) findViewById(R.id.can_content_view);
        refresh = (CanRefreshLayout) findViewById(R.id.refresh);
        pb = (ProgressBar) findViewById(R.id.pb);
        tv_loadmore = (TextView) findViewById(R.id.tv_loadmore);
        refresh.setOnRefreshListener(this);
        // Limits how far the footer can be pulled, using a dimension resource.
        refresh.setMaxFooterHeight((int) getResources().getDimension(R.dimen.dimen_super_super));//设置最大可拉动的距离
        refresh.setStyle(1, 0);
        // Two columns. The header view added by the adapter sits in this grid as well.
        can_content_view.setLayoutManager(new GridLayoutManager(this, 2));
        // Attaching the footer lets it call onLoadMore when the list is scrolled to the end.
        footer.attachTo(can_content_view, false);
        footer.setLoadMoreListener(this);
        can_content_view.addItemDecoration(new SpaceItemDecoration(16, true));
        iv_share = (ImageView) findViewById(R.id.iv_share);
        iv_share.setOnClickListener(new View.OnClickListener() {
            private PopupWindow photoMenuWindow;
            SharePopWindow menuWindow;

            @Override
            public void onClick(View view) {
                // The share sheet is only built when a network is available; otherwise a toast
                // asks the user to check the network.
                if (CheckNetConnect.isNetworkAvailable(OtherStoreHomeActivity.this)) {

                    LayoutInflater inflater = getLayoutInflater();
                    final View popupWindowView = inflater.inflate(R.layout.share_save_dialog, null);
                    // A new focusable PopupWindow is built on each click, with a transparent
                    // background drawable and the slide style set below.
                    photoMenuWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                    photoMenuWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
                    //显示分享选择框
                    photoMenuWindow.showAtLocation(inflater.inflate(R.layout.art_other_store_home_activity, null), Gravity.BOTTOM, 0, 0);
                    photoMenuWindow.setContentView(popupWindowView);
                    photoMenuWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                    photoMenuWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    photoMenuWindow.setFocusable(true); //设置PopupWindow可获得焦点
                    photoMenuWindow.setAnimationStyle(R.style.PopupWindowAnimation);
                    ColorDrawable dw = new ColorDrawable(0x00000000);
                    photoMenuWindow.setBackgroundDrawable(dw); //设置背景

                    // Turns the transparent area above the sheet into a close zone. The limit is
                    // the top of pop_layout inside the popup's root view: with pop_layout at top
                    // 300, lifting a finger at y 120 dismisses, and at y 400 nothing happens.
                    // Returning true consumes every touch on the root.
                    popupWindowView.setOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // Read on each touch, so the limit follows the laid-out position of
                            // pop_layout.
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
                    //设置背景透明度 0～1
                    backgroundAlpha(0.8f);
                    //添加pop窗口关闭事件，设置窗口关闭后alpha的值
                    photoMenuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                        @Override
                        public void onDismiss() {
                            backgroundAlpha(1);
                        }
                    });


                    // The grid shows seven cells built by GridAdapter from types and drables.
                    MyGridView gv_foot = (MyGridView) popupWindowView.findViewById(R.id.gv_foot);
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


                            // Returning false leaves the long press unconsumed, so the grid keeps
                            // its default handling.
                            return false;
                        }
                    });
                    // The popup is dismissed first, then the position decides the action. Position
                    // 5 copies shareUrl, position 6 opens the system share chooser, and 0 to 4 go
                    // to ShareSDK through names; for example, position 2 maps to QQ.NAME.
                    gv_foot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            photoMenuWindow.dismiss();
                            if (position == 5) {
                                ClipboardManager clip = (ClipboardManager) OtherStoreHomeActivity.this.getSystemService(Context.CLIPBOARD_SERVICE); // 获取系统剪贴板
                                // Copies the shop link built in initVariables, not the
                                // description.
                                clip.setText(shareUrl);
                                Toast.makeText(OtherStoreHomeActivity.this, "已复制到粘贴板", Toast.LENGTH_SHORT).show();
                            } else if (position == 6) {
                                Intent intent = new Intent(
                                        android.content.Intent.ACTION_SEND);  //启动分享发送的属性
                                intent.setType("text/plain");  //分享发送的数据类型
                                intent.putExtra(Intent.EXTRA_SUBJECT, sharedescribe); // 分享的主题
                                // The shared text is the description, a full-width colon and the
                                // link, so it depends on getStoreInfo having set sharedescribe.
                                intent.putExtra(Intent.EXTRA_TEXT, sharedescribe + "：" + shareUrl); // 分享的内容
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 在新任务中启动
                                startActivity(Intent.createChooser(intent, "分享到"));  //目标应用选择对话框的标题
                            } else {
                                // getPlatform followed by getName gives a platform name to
                                // showShare, which is passed true so the edit dialog is shown.
                                showShare(OtherStoreHomeActivity.this, ShareSDK.getPlatform(names[position]).getName(), true);
                            }
                        }
                    });
                } else {

                    Toast.makeText(OtherStoreHomeActivity.this, "请检查网络！", Toast.LENGTH_SHORT).show();

                }
            }
        });

    }

    @Override
    protected void loadData() {

    }

    /**
     * Posts shopId and fills the header from the "data" object: name, nickName, logoUrl,
     * bannerUrl, isShopCollect and userId. Any missing key raises JSONException and shows the
     * server-error toast. Unlike the goods request, failures here only show a toast and keep the
     * page.
     */
    public void getStoreInfo() {
        OkHttpUtils
                .post()
                .url(URLTOServer.findStoreDetail)
                .addParams("shopId", shopId)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(OtherStoreHomeActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse:" + response);

                try {
                    if (response != null) {

                        JSONObject obj = new JSONObject(response);
                        String state = obj.getString("state");
                        // "error" shows a toast. Any other state value leaves the header
                        // untouched.
                        if (state.equals("success")) {
                            JSONObject obj_user = obj.getJSONObject("data");
                            String name = obj_user.getString("name");
                            String nickname = obj_user.getString("nickName");
                            store_name.setText(name);
                            String logoUrl = obj_user.getString("logoUrl");
                            // The share fields are filled from this response, so a share opened
                            // before it arrives uses the earlier values.
                            shareTitle = name;
                            sharedescribe = nickname + "的雅集坊店铺";
                            shareimageurl = logoUrl;
                            ImageLoader.getInstance().displayImage(logoUrl, iv_store_icon, displayImageOptions);
                            String bannerUrl = obj_user.getString("bannerUrl");
                            ImageLoader.getInstance().displayImage(bannerUrl, iv_cover, displayImageOptions);
                            String isShopCollect = obj_user.getString("isShopCollect");
                            // Compared as strings. Values other than "true" or "false" leave
                            // isCollection and the button as they were.
                            if (isShopCollect.equals("true")) {
                                isCollection = true;
                                tv_collection.setText("已收藏");
                                tv_collection.setTextColor(Color.parseColor("#e60000"));
                                tv_collection.setBackgroundColor(Color.parseColor("#ffffff"));
                            } else if (isShopCollect.equals("false")) {
                                isCollection = false;
                                tv_collection.setText("收藏");
                                tv_collection.setTextColor(Color.parseColor("#ffffff"));
                                tv_collection.setBackgroundColor(Color.parseColor("#e60000"));
                            }
                            shop_userId = obj_user.getString("userId");
                            if (userId != null) {
                                if (userId.equals(shop_userId)) {
                                }
                            }
                        } else if (state.equals("error")) {
                            Toast.makeText(OtherStoreHomeActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(OtherStoreHomeActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 获取藏品列表
     */
    public void getCangPinData() {
        // Builds the goods form. In "jing" mode it sends page 1, size 20, sort "bd". In "all" mode
        // it sends page currentPage, size 20, sort "ud". shopSearch is sent empty in both. For
        // example, currentPage 3 in "all" asks for page 3.
        PostFormBuilder builder = OkHttpUtils.post().url(URLTOServer.shopGoods);
        builder.addParams("shopId", shopId);
        if (cpType.equals("jing")) {
            builder.addParams("shopSearch", "");
            builder.addParams("shopSort", "bd");
            builder.addParams("page", "1");
            builder.addParams("pageSize", "20");

        } else if (cpType.equals("all")) {
            builder.addParams("shopSearch", "");
            builder.addParams("shopSort", "ud");
            builder.addParams("page", String.valueOf(currentPage));
            builder.addParams("pageSize", "20");
        }
        builder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // A network failure replaces the whole page with the exception layout. click must
                // run right after it, because it looks up that layout's buttons.
                setContentView(StaticData.exceptionPage);
                click();
                // The refresh and load-more indicators are stopped so that neither keeps spinning
                // after the failure.
                if (refresh != null) {
                    refresh.refreshComplete();
                    footer.loadMoreComplete();
                }
                Toast.makeText(OtherStoreHomeActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: " + response);
                if (response != null) {
                    try {
                        // Only "state" is read here. processData parses the same text again with
                        // Gson for the goods.
                        JSONObject obj = new JSONObject(response);
                        String state = obj.getString("state");
                        if ("success".equals(state)) {
                            processData(response, cpType);
                        } else if ("error".equals(state)) {

                            setContentView(StaticData.exceptionPage);
                            click();
                            Toast.makeText(OtherStoreHomeActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
                        } else if ("Illegal".equals(state)) {

                            setContentView(StaticData.exceptionPage);
                            click();
                            // "Illegal" is treated as a parameter error, with its own string
                            // resource.
                            Toast.makeText(OtherStoreHomeActivity.this, R.string.param_error, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {

                        setContentView(StaticData.exceptionPage);
                        click();
                        e.printStackTrace();
                    }
                    // Reached after every outcome of a non-null response, including a parse
                    // failure, so the indicators stop in each case.
                    if (refresh != null) {
                        refresh.refreshComplete();
                        footer.loadMoreComplete();
                    }
                }

            }
        });
    }

    /**
     * The whole body sits in a catch for any Exception. A null data or goods field, or any other
     * runtime failure, therefore ends on the exception page with a service-unavailable toast.
     */
    private void processData(String response, String type) {
        Log.d(TAG, "processData: " + response);
        Gson gson = new Gson();
        entity = gson.fromJson(response, SearchShopResultBean.class);
        try {
            String state = entity.state;

            if (state.equals("success")) {
                pageCount = entity.data.pageCount;
                // A count of 0 becomes 1, so an empty shop shows the no-more text and turns off
                // load-more instead of paging.
                if (pageCount == 0) {
                    pageCount = 1;
                }
                if (type.equals("jing")) {
                    // Featured mode replaces the list and builds a new adapter every time.
                    // Load-more is only turned off here when there is a single page; otherwise
                    // onLoadMore turns it off for this mode.
                    listCangpin = entity.data.goods;
                    if (pageCount == 1) {

                        tv_loadmore.setVisibility(View.VISIBLE);
                        tv_loadmore.setText("没有更多数据...");
                        pb.setVisibility(View.GONE);
                        footer.setLoadEnable(false);
                    }

                    // A new adapter is created with headView re-attached, and its click handler
                    // passes the adapter position to findGoodsState.
                    homeRCAdapter = new OtherStoreHomeRCAdapter(listCangpin, this);
                    homeRCAdapter.setHeaderView(headView);
                    can_content_view.setAdapter(homeRCAdapter);
                    homeRCAdapter.setOnItemClickListener(new OtherStoreHomeRCAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            findGoodsState(position);
                        }
                    });
                } else if (type.equals("all")) {

                    // Past the last page the response is ignored and paging stops. For example,
                    // with pageCount 3, the fourth onLoadMore request comes back here and shows
                    // the no-more text.
                    if (currentPage > pageCount && pageCount != 0) {
                        tv_loadmore.setVisibility(View.VISIBLE);
                        tv_loadmore.setText("没有更多数据...");
                        pb.setVisibility(View.GONE);
                        footer.setLoadEnable(false);
                    } else if (currentPage == 1) {
                        // Page 1 replaces the list. The adapter is only rebuilt when the list is
                        // non-empty, so an empty result keeps the previous adapter on screen.
                        listCangpin = entity.data.goods;
                        if (pageCount == 1) {
                            tv_loadmore.setVisibility(View.VISIBLE);
                            tv_loadmore.setText("没有更多数据...");
                            pb.setVisibility(View.GONE);
                            footer.setLoadEnable(false);

                        }
                        if (listCangpin != null && listCangpin.size() > 0) {
                            homeRCAdapter = new OtherStoreHomeRCAdapter(listCangpin, this);
                            homeRCAdapter.setHeaderView(headView);
                            can_content_view.setAdapter(homeRCAdapter);
                            homeRCAdapter.setOnItemClickListener(new OtherStoreHomeRCAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(int position) {
                                    findGoodsState(position);
                                }
                            });
                        }
                    } else {
                        // Later pages are appended through the adapter rather than by assigning
                        // listCangpin. A null or empty page appends nothing.
                        ArrayList<SearchShopResultBean.Data.Good> morelist = entity.data.goods;
                        if (listCangpin != null && morelist != null && morelist.size() != 0) {

                            homeRCAdapter.addMoreList(morelist);
                            refresh.loadMoreComplete();
                        }
                    }
                }
            } else if (state.equals("error")) {

                // A server "error" state also switches to the exception page and shows the
                // server's own message in the toast.
                setContentView(StaticData.exceptionPage);
                click();
                if (refresh != null) {
                    refresh.refreshComplete();
                    footer.loadMoreComplete();
                }
                String message = entity.message;
                Toast.makeText(OtherStoreHomeActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {

            setContentView(StaticData.exceptionPage);
            click();
            if (refresh != null) {
                refresh.refreshComplete();
                footer.loadMoreComplete();
            }
            e.printStackTrace();
            Toast.makeText(OtherStoreHomeActivity.this, "服务不可用！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Adds this shop to the favourites with only shopId in the form. A "noLogin" answer triggers a
     * login with the stored credentials, which repeats this request if that login succeeds.
     */
    public void collectionStoreForWeb() {
        OkHttpUtils
                .post()
                .url(URLTOServer.collectionStoreForWeb)
                .addParams("shopId", shopId)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(OtherStoreHomeActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: " + response);
                if (response != null) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        String state = obj.getString("state");
                        if ("success".equals(state)) {
                            // On success it sets the same button text and colours as the "true"
                            // branch of getStoreInfo, keeping the button in step with
                            // isCollection.
                            isCollection = true;
                            tv_collection.setText("已收藏");
                            tv_collection.setTextColor(Color.parseColor("#e60000"));
                            tv_collection.setBackgroundColor(Color.parseColor("#ffffff"));
                            Toast.makeText(OtherStoreHomeActivity.this, "收藏店铺成功", Toast.LENGTH_SHORT).show();
                        } else if ("error".equals(state)) {
                            Toast.makeText(OtherStoreHomeActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
                        } else if ("Illegal".equals(state)) {
                            Toast.makeText(OtherStoreHomeActivity.this, R.string.param_error, Toast.LENGTH_SHORT).show();
                        } else if ("noLogin".equals(state)) {
                            reLogin_collectionStoreForWeb();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * The reverse of collectionStoreForWeb. It removes the favourite and uses the same noLogin
     * re-login path through reLogin_cancelCollectionStore.
     */
    public void cancelCollectionStore() {
        OkHttpUtils
                .post()
                .url(URLTOServer.cancelCollectionStore)
                .addParams("shopId", shopId)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(OtherStoreHomeActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: " + response);
                if (response != null) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        String state = obj.getString("state");
                        if ("success".equals(state)) {
                            // Sets the un-favourited look, the same as the "false" branch of
                            // getStoreInfo.
                            isCollection = false;
                            tv_collection.setText("收藏");
                            tv_collection.setTextColor(Color.parseColor("#ffffff"));
                            tv_collection.setBackgroundColor(Color.parseColor("#e60000"));
                            Toast.makeText(OtherStoreHomeActivity.this, "取消成功", Toast.LENGTH_SHORT).show();
                        } else if ("error".equals(state)) {
                            Toast.makeText(OtherStoreHomeActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
                        } else if ("Illegal".equals(state)) {
                            Toast.makeText(OtherStoreHomeActivity.this, R.string.param_error, Toast.LENGTH_SHORT).show();
                        } else if ("noLogin".equals(state)) {
                            reLogin_cancelCollectionStore();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 重新登陆的方法，收藏店铺
     */
    protected void reLogin_collectionStoreForWeb() {

        // Posts the phone and password stored in SharedPreferences and repeats the favourite
        // request only when the state is "success". Any other state, or unparseable JSON, ends
        // silently apart from the stack trace.
        OkHttpUtils.post().url(URLTOServer.reLoginUrl).addParams("phone", userPhone).addParams("password", password).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(OtherStoreHomeActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {

                try {
                    JSONObject object = new JSONObject(response);
                    String state = object.getString("state");
                    if (state.equals("success")) {
                        collectionStoreForWeb();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 重新登陆的方法，取消收藏
     */
    protected void reLogin_cancelCollectionStore() {
        // Same login request as reLogin_collectionStoreForWeb, but on success it repeats the
        // cancel request.
        OkHttpUtils.post().url(URLTOServer.reLoginUrl).addParams("phone", userPhone).addParams("password", password).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(OtherStoreHomeActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String state = object.getString("state");
                    if (state.equals("success")) {
                        cancelCollectionStore();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shared by both login launches, from the favourite button and the cart button, so
     * onActivityResult handles them the same way.
     */
    public static final int ONE_REQUEST_CODE = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful login is acted on. A cancelled login leaves the cached credentials and
        // loginstate as they were.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case ONE_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    SharedPreferences sharedata = getSharedPreferences("data", (MODE_PRIVATE));
                    userPhone = sharedata.getString("userPhone", null);
                    password = sharedata.getString("password", null);
                    userId = sharedata.getString("userId", null);
                    loginstate = GetLoginStateUtils.getLoginState(this);
                    // Only the store info is fetched again, so the favourite button reflects the
                    // newly logged-in user. The goods list is not reloaded.
                    getStoreInfo();
                }
                break;

            default:
                break;
        }
    }

    /**
     * 查询商品状态的方法
     */
    public void findGoodsState(final int mPosition) {
        // The goods id is taken from listCangpin at the tapped position, both for the request and
        // again in the callback. The list must still contain that position when the response
        // arrives.
        OkHttpUtils
                .post()
                .url(URLTOServer.findGoodsState)
                .addParams("goodsId", listCangpin.get(mPosition).goodsId)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(OtherStoreHomeActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        String state = obj.getString("state");
                        if (state.equals("success")) {
                            // The goods status is read from a nested object under the key "date".
                            JSONObject date = obj.getJSONObject("date");
                            String goodstate = date.getString("state");
                            // Status "1" or "2" opens the details page with the goods id. Any
                            // other status shows the off-shelf dialog instead.
                            if (goodstate.equals("1") || goodstate.equals("2")) {
                                // 跳转到藏品详情
                                Intent intent = new Intent();
                                intent.setClass(OtherStoreHomeActivity.this, CollectionDetailsActivity.class);
                                intent.putExtra("goodsid", listCangpin.get(mPosition).goodsId);
                                startActivity(intent);
                            } else {
                                // 该商品已经下架的弹框页面
                                DownDialog();
                            }
                        } else if (state.equals("error")) {

                            Toast.makeText(OtherStoreHomeActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 商品下架弹框提示
     */
    public void DownDialog() {
        // Builds a small styled dialog from goods_down_dialog. Its OK area only dismisses it.
        final Dialog dialog = new Dialog(this, R.style.load_dialog);
        View view = View.inflate(getApplicationContext(), R.layout.goods_down_dialog, null);
        dialog.setContentView(view);
        LinearLayout ll_ok = (LinearLayout) view.findViewById(R.id.ll_ok);
        ll_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void click() {
        // The ids looked up here belong to the exception layout. This method must run after
        // setContentView(StaticData.exceptionPage), or these lookups come back null.
        RelativeLayout exceptionPage = (RelativeLayout) findViewById(R.id.loading_again);
        exceptionPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isFastClick filters out rapid repeated taps. A retry then rebuilds the views and
                // repeats both requests with the current cpType and currentPage.
                if (!NoDoubleClickListener.isFastClick()) {


                    initView();
                    getStoreInfo();
                    getCangPinData();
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
        // Runs after a one-second delay. currentPage is increased before the mode check, so it
        // grows even in featured mode, where the footer just shows the no-more text and turns
        // load-more off.
        refresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                currentPage = currentPage + 1;
                if ("all".equals(cpType)) {
                    getCangPinData();
                } else {
                    tv_loadmore.setVisibility(View.VISIBLE);
                    tv_loadmore.setText("没有更多数据...");
                    pb.setVisibility(View.GONE);
                    footer.setLoadEnable(false);

                }
            }
        }, 1000);
    }

    @Override
    public void onRefresh() {
        // After a one-second delay it clears listCangpin in place, tells the adapter, resets the
        // paging state as the all tab does, and fetches again in the current mode.
        refresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listCangpin != null) {
                    listCangpin.clear();
                }
                if (homeRCAdapter != null) {
                    homeRCAdapter.notifyDataSetChanged();
                }
                currentPage = 1;
                tv_loadmore.setVisibility(View.GONE);
                pb.setVisibility(View.VISIBLE);
                footer.setLoadEnable(true);
                getCangPinData();
            }
        }, 1000);
    }

    /**
     * Backs the share grid. The cell count comes from types, and each cell takes its icon from
     * drables and its label from types at the same position.
     */
    class GridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return types.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns no item object. The item click handler only uses the position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // A recycled cell already carries its Holder as a tag, so the lookups are skipped. A
            // new cell is inflated and tagged once.
            if (convertView != null) {
                holder = (Holder) convertView.getTag();
            } else {
                convertView = View.inflate(OtherStoreHomeActivity.this, R.layout.share_item_grid, null);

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
     * Caches the two child views of a share cell so that recycled cells are not searched again.
     */
    public class Holder {
        private ImageView Picture;
        private TextView Name;
    }

    /**
     * Sets the alpha of the whole activity window: 1 is fully opaque and lower values are more
     * see-through. The share popup uses 0.8 while open and 1 when closed.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }




    /**
     * Static, so it reads only the static share fields set by initVariables and getStoreInfo. A
     * non-null platform limits the share to that one platform. setSilent gets the opposite of
     * showContentEdit, so passing true shows the edit page before sending.
     */
    public static void showShare(Context context, String platformToShare, boolean showContentEdit) {
        OnekeyShare oks = new OnekeyShare();
        // 不显示编辑页面时直接分享
        oks.setSilent(!showContentEdit);
        // 指定分享平台
        if (platformToShare != null) {
            oks.setPlatform(platformToShare);
        }
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        // 令编辑页面显示为Dialog模式
        oks.setDialogMode();
        // 在自动授权时可以禁用SSO方式
        oks.disableSSOWhenAuthorize();
        oks.setTitle(shareTitle);
        // titleUrl是标题的网络链接
        oks.setTitleUrl(shareUrl);
        // text是分享文本
        oks.setText(sharedescribe);
        // imageUrl是图片的网络路径
        oks.setImageUrl(shareimageurl);
        // url是分享的链接
        oks.setUrl(shareUrl);
        // site是分享此内容的网站名称
        oks.setSite("雅集坊");
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl("http://www.shop-site.example/");
        // venueName是分享社区名称
        oks.setVenueName("雅集坊");
        // 启动分享
        oks.show(context);
    }

}
