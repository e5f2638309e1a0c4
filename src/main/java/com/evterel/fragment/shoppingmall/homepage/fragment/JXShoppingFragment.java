/*
 * Runs the featured tab of the shop home page. It shows a two-column product grid whose header
 * holds an image banner and two horizontal shortcut rows, one for artwork types and one for rooms,
 * with pull-to-refresh and paged loading. initView first fills the banner and the first product
 * page from the ACache disk cache so content appears at once, then asks the server for both; a
 * successful fresh response replaces the cached copy. currentPage tracks paging: onLoadMore raises
 * it, onRefresh resets it to 1, and parseFootData compares it with the server's pageCount to
 * choose whether to replace the grid, append to it or stop loading. Tapping a product first asks
 * the server for that product's state before opening its details.
 */
package com.evterel.fragment.shoppingmall.homepage.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.flyco.banner.widget.Banner.base.BaseBanner;
import com.google.gson.Gson;
import com.evterel.activity.LoginActivity;
import com.evterel.fragment.find.Entity.FindAlbumJXEntity;
import com.evterel.fragment.find.Entity.FindAlbumNewEntity;
import com.evterel.fragment.find.adapter.FindAlbumGridAdapter;
import com.evterel.fragment.find.fragment.BaseDiscoverFragment;
import com.evterel.fragment.homepage.activity.NewsDetailsActivity;
import com.evterel.fragment.homepage.bean.BannersEntity;
import com.evterel.fragment.me.oldnew.activity.OldNewActivity;
import com.evterel.fragment.shoppingmall.activity.OtherStoreHomeActivity;
import com.evterel.fragment.shoppingmall.activity.buy.activity.CollectionDetailsActivity;
import com.evterel.fragment.shoppingmall.activity.buy.activity.SearchShopResultActivity;
import com.evterel.fragment.shoppingmall.activity.buy.bean.SearchShopResultBean;
import com.evterel.fragment.shoppingmall.entity.BannerItem;
import com.evterel.fragment.shoppingmall.entity.HoritainalListItem;
import com.evterel.fragment.shoppingmall.homepage.adapter.MyRCAdapter;
import com.evterel.fragment.shoppingmall.homepage.adapter.TypeListAdapter;
import com.evterel.fragment.shoppingmall.homepage.decoration.MallRecyclerViewHeaderFooter;
import com.evterel.fragment.shoppingmall.homepage.decoration.SpaceItemDecoration;
import com.evterel.fragment.shoppingmall.utils.HorizontalListView;
import com.evterel.fragment.shoppingmall.utils.SimpleImageShopBanner;
import com.evterel.utils.ACache;
import com.evterel.utils.GetLoginStateUtils;
import com.evterel.utils.URLTOServer;
import com.evterel.utils.canrefresh.CanRefreshLayout;
import com.evterel.utils.canrefresh.google.GoogleCircleHookRefreshView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own listener for the pull gesture and the footer, so CanRefreshLayout calls
 * onRefresh here and MallRecyclerViewHeaderFooter calls onLoadMore here.
 */
public class JXShoppingFragment extends BaseDiscoverFragment implements CanRefreshLayout.OnRefreshListener,
        MallRecyclerViewHeaderFooter.OnLoadMoreListener {
    /**
     * Static, so every instance shares it and it can outlive the fragment that set it;
     * onDestroyView clears it only while it is still this fragment's grid adapter.
     */
    public static MyRCAdapter mAdapter;
    private static String TAG = "JXShoppingFragment";

    private String serverError = "服务器异常";
    private String serverOver = "网络异常";
    /**
     * Disk cache that holds the last successful banner response under "MallAcache" and the last
     * first product page under URLTOServer.getAllAndNewInfo.
     */
    private ACache mAcache;
    private String AllAndNewInfo, JXcacheJson;
    private String bannerCacheJson;
    private ArrayList<FindAlbumNewEntity.Data> albumlist = new ArrayList<FindAlbumNewEntity.Data>();
    private ArrayList<FindAlbumNewEntity.Data> newalbumlist;

    private String fun = "R";
    private FindAlbumJXEntity findAlbumEntityTop;
    /**
     * 1-based page number sent as the "page" parameter. A failed request steps it back by one so
     * that the next load-more asks for the same page again.
     */
    private int currentPage = 1;
    /**
     * Banner slides. Index 0 is always a fixed slide placed before the server's banners, so server
     * banner i shows at slide i + 1.
     */
    private ArrayList<BannerItem> toplist = new ArrayList<BannerItem>();
    private ArrayList<HoritainalListItem> typelist = new ArrayList<HoritainalListItem>();
    private ArrayList<HoritainalListItem> placelist = new ArrayList<HoritainalListItem>();

    /**
     * Each label is paired with the drawable at the same index in typepics, so the two arrays must
     * keep the same length and order. The click handler also reads the label back by position to
     * use as the search filter.
     */
    private String[] types = {"山水", "花鸟", "人物", "书法"};
    /**
     * Paired by index with placepics in the same way as types and typepics, and read back by
     * position as the room filter.
     */
    private String[] places = {"客厅", "卧室", "餐厅", "书房", "办公室"};
    private int[] placepics = {R.drawable.staypeopleplace, R.drawable.sleeproom, R.drawable.eatingplace,
            R.drawable.bookroom, R.drawable.officeback};
    private int[] typepics = {R.drawable.montationwater, R.drawable.flowerbord, R.drawable.persons, R.drawable.dobook};
    private FindAlbumGridAdapter adapter;
    private CanRefreshLayout refresh;
    private View decorView;
    private RecyclerView can_content_view;
    public static ImageView iv_pic;
    private TextView tv_loadmore;
    private ProgressBar pb;

    private SearchShopResultBean allCangPinBean;
    /**
     * Goods of the first page. findGoodsState reads the tapped product's id from this list by its
     * adapter position.
     */
    private ArrayList<SearchShopResultBean.Data.Good> listCangpin = new ArrayList<SearchShopResultBean.Data.Good>();
    private GoogleCircleHookRefreshView can_refresh_header;
    /**
     * Total pages reported by the last successful product response. A reported 0 is stored as 1.
     */
    private int pageCount;

    private MallRecyclerViewHeaderFooter footer;
    private TypeListAdapter typeListAdapter;
    private HorizontalListView type_listview;
    private HorizontalListView place_listview;
    private TypeListAdapter placeListAdapter;
    private SimpleImageShopBanner sbanner;
    private View topView;

    private String userPhone, password;

    @Override
    public View initView() {
    	// Must be set before the cached JSON is read further down.
    	mAcache = ACache.get(mActivity);
        final View view = View.inflate(mActivity, R.layout.frag_shopping_jingxuan, null);
        iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
        decorView = mActivity.getWindow().getDecorView();
        // The stored phone and password are kept only so that reLogin can sign in again when the
        // banner request answers "noLogin".
        SharedPreferences sharedata = mActivity.getSharedPreferences("data", Context.MODE_PRIVATE);
        userPhone = sharedata.getString("userPhone", null);
        password = sharedata.getString("password", null);

        can_refresh_header = (GoogleCircleHookRefreshView) view.findViewById(R.id.can_refresh_header);
        footer = (MallRecyclerViewHeaderFooter) view.findViewById(R.id.footer);
        can_content_view = (RecyclerView) view.findViewById(R.id.can_content_view);
        refresh = (CanRefreshLayout) view.findViewById(R.id.refresh);
        pb = (ProgressBar) view.findViewById(R.id.pb);
        tv_loadmore = (TextView) view.findViewById(R.id.tv_loadmore);

        // initReView uses refresh, footer, can_content_view and iv_pic, so it must run after they
        // are found above; called earlier, those fields would be null and the method would throw.
        initReView();

        // The fields live as long as the fragment instance. Clearing them here means that if
        // initView runs again on the same instance, the type and place rows start empty instead of
        // doubling their entries.
        if (albumlist != null) {
            albumlist.clear();
        }
        if (newalbumlist != null) {
            newalbumlist.clear();
        }

        if (toplist != null) {
            toplist.clear();
        }
        if (typelist != null) {
            typelist.clear();
        }
        if (placelist != null) {
            placelist.clear();
        }

        // Makes a rebuilt view start again from the first product page.
        if (currentPage != 1) {
            currentPage = 1;
            fun = "R";
        }

        // Header of the product grid: parseFootData attaches it to each new first-page adapter. It
        // must exist before the cached data is parsed below.
        topView = View.inflate(mActivity, R.layout.frag_shopping_jxtop, null);
        type_listview = (HorizontalListView) topView.findViewById(R.id.type_listview);
        place_listview = (HorizontalListView) topView.findViewById(R.id.place_listview);
        sbanner = (SimpleImageShopBanner) topView.findViewById(R.id.sib_simple_usage);

    	// Cached responses are shown before any network call, so the banner and grid are not empty
    	// while the requests run. Each is parsed only if present.
    	AllAndNewInfo = mAcache.getAsString(URLTOServer.getAllAndNewInfo);
    	bannerCacheJson = mAcache.getAsString("MallAcache");
        if (!TextUtils.isEmpty(bannerCacheJson)) {
        	parseData(bannerCacheJson);
        }
        if (!TextUtils.isEmpty(AllAndNewInfo)) {
        	parseFootData(AllAndNewInfo);
        }
        
        // For example, index 2 produces the item with the third type label and the third type
        // picture.
        for (int i = 0; i < types.length; i++) {
            HoritainalListItem typeItem = new HoritainalListItem();
            typeItem.title = types[i];
            typeItem.imgRes = typepics[i];
            typelist.add(typeItem);
        }

        for (int i = 0; i < places.length; i++) {
            HoritainalListItem placeItem = new HoritainalListItem();
            placeItem.title = places[i];
            placeItem.imgRes = placepics[i];
            placelist.add(placeItem);
        }

        // Banner request. Its result replaces what was shown from the cache.
        getDataFromServer();

        typeListAdapter = new TypeListAdapter(mActivity, typelist);
        type_listview.setAdapter(typeListAdapter);

        placeListAdapter = new TypeListAdapter(mActivity, placelist);
        place_listview.setAdapter(placeListAdapter);

        type_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the search screen filtered by the tapped type label. The room row below
                // does the same with the "receiveCj" extra.
                Intent intent = new Intent(mActivity, SearchShopResultActivity.class);
                intent.putExtra("receiveFl", types[position]);
                startActivity(intent);
            }
        });

        place_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mActivity, SearchShopResultActivity.class);
                intent.putExtra("receiveCj", places[position]);
                startActivity(intent);
            }
        });
        // Requests product page 1 after both header rows have adapters. Its reply rebuilds the
        // grid adapter with topView as header.
        getFootDataFromSever();

        return view;
    }

    @Override
    public void initData() {

    }

    public void initReView() {
        refresh.setOnRefreshListener(this);
        // Caps how far the refresh footer can be pulled, using a size taken from resources.
        refresh.setMaxFooterHeight((int) getResources().getDimension(R.dimen.dimen_super_super));
        refresh.setStyle(1, 0);
        // Two columns per row. The header view comes from MyRCAdapter.setHeaderView.
        can_content_view.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        // The footer watches this RecyclerView and calls onLoadMore through the listener set on
        // the next line.
        footer.attachTo(can_content_view, false);
        footer.setLoadMoreListener(this);
        can_content_view.addItemDecoration(new SpaceItemDecoration(16, true));

        iv_pic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Jumps back to the top of the grid, then hides the button.
                can_content_view.scrollToPosition(0);
                iv_pic.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 分页获取商品列表
     */
    private void getFootDataFromSever() {
        // A null value marks an unused filter. createBulider skips null entries, so this request
        // sends only page and pageSize.
        Map<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("page", String.valueOf(currentPage));
        dataMap.put("pageSize", "20");
        dataMap.put("search", null);
        dataMap.put("skill", null);
        dataMap.put("lPrice", null);
        dataMap.put("hPrice", null);
        dataMap.put("lworksYear", null);
        dataMap.put("hworksYear", null);
        dataMap.put("gclass", null);
        dataMap.put("dclass", null);
        dataMap.put("scene", null);
        dataMap.put("sort", null);

        PostFormBuilder bulider = createBulider(URLTOServer.searchGoods, dataMap);

        bulider.build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e) {

                // Runs for both first-page and load-more failures.
                Toast.makeText(mActivity, serverOver, Toast.LENGTH_SHORT).show();
                // Example: onLoadMore raised currentPage from 2 to 3 and the request failed. The
                // page goes back to 2, so the next onLoadMore asks for 3 again. Page 1 is never
                // lowered.
                if (currentPage > 1) {
                    currentPage--;
                }
                // Stops both the pull spinner and the footer spinner so neither stays stuck after
                // a failure.
                if (refresh != null) {
                    refresh.refreshComplete();
                    footer.loadMoreComplete();
                }
            }

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: " + response);
                if (response != null) {
                    // Parsed before caching, so a reply whose state is not "success" never reaches
                    // the cache.
                    parseFootData(response);

                    // Only page 1 is cached, because initView replays the cached JSON as the first
                    // page.
                    if (currentPage == 1) {
                        try {
                            if ("success".equals(new JSONObject(response).optString("state"))) {
                                mAcache.remove(URLTOServer.getAllAndNewInfo);
                                mAcache.put(URLTOServer.getAllAndNewInfo, response);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                	 Toast.makeText(mActivity, serverError, Toast.LENGTH_SHORT).show();
                }
                // Called after every reply, whatever its state, to end the running refresh or
                // load-more.
                if (refresh != null) {
                    refresh.refreshComplete();
                    footer.loadMoreComplete();
                }
            }
        });
    }

    private PostFormBuilder createBulider(String url, Map<String, String> map) {
        // Only entries with non-null values become form fields. For example, {page=1, pageSize=20,
        // search=null} posts just page and pageSize.
        PostFormBuilder bulider = OkHttpUtils.post().url(url);
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (entry.getValue() != null) {
                bulider.addParams(entry.getKey(), entry.getValue());
            }
        }
        return bulider;
    }

    /**
     * Handles both live replies and the cached JSON from initView. Any exception, such as a JSON
     * shape that does not match the bean, is caught, and the spinners are stopped instead of the
     * app crashing.
     */
    private void parseFootData(String response) {
        if (response != null) {
            try {
                Gson gson = new Gson();
                allCangPinBean = gson.fromJson(response, SearchShopResultBean.class);
                String state = allCangPinBean.state;
                if ("success".equals(state)) {
                    pageCount = allCangPinBean.data.pageCount;
                    // Example: a reply with pageCount 0 and currentPage 1 falls through to the
                    // first-page branch, and there pageCount == 1 turns off load-more.
                    if (pageCount == 0) {
                        pageCount = 1;
                    }
                    //当前页的索引大于总页数
                    if (currentPage > pageCount && pageCount != 0) {
                        tv_loadmore.setVisibility(View.VISIBLE);
                        tv_loadmore.setText("没有更多数据...");
                        pb.setVisibility(View.GONE);
                        footer.setLoadEnable(false);
                    } else if (currentPage == 1) {
                        // A first page replaces the list instead of adding to it. This runs both
                        // at startup and after onRefresh.
                        listCangpin = allCangPinBean.data.goods;
                        if (pageCount == 1) {
                            tv_loadmore.setVisibility(View.VISIBLE);
                            tv_loadmore.setText("暂无更多数据...");
                            pb.setVisibility(View.GONE);
                            footer.setLoadEnable(false);
                        }

                        if (listCangpin != null) {
                            if (listCangpin.size() > 0) {
                                // A new adapter is built for every first page, and topView is set
                                // again as its header. An empty first page leaves the earlier
                                // adapter in place and only shows the no-data text.
                                mAdapter = new MyRCAdapter(listCangpin, mActivity);
                                can_content_view.setAdapter(mAdapter);
                                mAdapter.setHeaderView(topView);
                                mAdapter.setOnItemClickListener(new MyRCAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(int position) {
                                        // Clicks do not open the product directly. findGoodsState
                                        // first checks whether the product can still be shown.
                                        findGoodsState(position);//判断商品是否被删除或下架
                                    }
                                });
                            } else {
                                tv_loadmore.setVisibility(View.VISIBLE);
                                tv_loadmore.setText("暂无数据...");
                                pb.setVisibility(View.GONE);
                                footer.setLoadEnable(false);
                            }
                        }
                    } else { //加载更多
                        // Load-more pages go through mAdapter.addMoreList instead of replacing the
                        // adapter. An empty page ends paging even if pageCount reported more
                        // pages.
                        ArrayList<SearchShopResultBean.Data.Good> morelist = allCangPinBean.data.goods;
                        if (listCangpin != null && morelist != null) {
                            if (morelist.size() == 0) {
                                tv_loadmore.setVisibility(View.VISIBLE);
                                tv_loadmore.setText("没有更多数据...");
                                pb.setVisibility(View.GONE);
                                footer.setLoadEnable(false);
                            } else { //刷新加载完成
                                mAdapter.addMoreList(morelist);
                                refresh.loadMoreComplete();
                            }
                        }
                    }
                } else if ("error".equals(state)) {
                    if (refresh != null) {
                        refresh.refreshComplete();
                        footer.loadMoreComplete();
                    }
                    Toast.makeText(mActivity, serverError, Toast.LENGTH_SHORT).show();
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
     * Server banners kept in the same order as toplist minus its fixed first slide. Banner clicks
     * and onResume both read it.
     */
    private ArrayList<BannersEntity.Data.banner> banners;

    /**
     * 从服务器获取数据
     */
    private void getDataFromServer() {
        // Asks for banners with bannerClass "2".
        OkHttpUtils.post().url(URLTOServer.getHomeBanner2).addParams("bannerClass", "2").build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e) {

                        Toast.makeText(mActivity, serverOver, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                // getString throws when "state" is missing. The catch below then
                                // drops the reply without showing anything.
                                String result = obj.getString("state");
                                if ("success".equals(result)) {
                                    parseData(response);

                                    // Only a "success" reply replaces the cached banners, which
                                    // initView replays the next time the view is built.
                                    mAcache.remove("MallAcache");
                                    mAcache.put("MallAcache", response);

                                } else if ("error".equals(result)) {
                                    Toast.makeText(mActivity, serverError, Toast.LENGTH_SHORT).show();

                                } else if ("noLogin".equals(result)) {
                                    // An expired session triggers a sign-in with the stored
                                    // credentials. If it succeeds, reLogin calls this method
                                    // again.
                                    reLogin();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(mActivity, serverError, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * 解析json数据
     *
     * @param response
     */
    private void parseData(String response) {
        // Used for both cached and live banner JSON. An empty or missing banner list leaves the
        // current slides and click handler unchanged.
        if (response != null) {
            Gson gson = new Gson();
            final BannersEntity entity = gson.fromJson(response, BannersEntity.class);
            banners = entity.data.banners;
            if (banners != null && banners.size() > 0) {
                if (toplist != null) {
                    toplist.clear();
                }
                // Fixed first slide, always placed before the server banners. Tapping it opens
                // OldNewActivity when logged in and the login screen otherwise.
                BannerItem oldNewBannerItem = new BannerItem();
                oldNewBannerItem.imgUrl = "http://www.mall.example/app_img/nfo_bg.jpg";
                toplist.add(oldNewBannerItem);
                for (int i = 0; i < banners.size(); i++) {
                    BannerItem bannerItem = new BannerItem();
                    bannerItem.imgUrl = banners.get(i).imageUrl;
                    toplist.add(bannerItem);
                }

                // Styles the indicator dots, gives the banner the rebuilt slide list and starts
                // scrolling.
                sbanner.clearDisappearingChildren();
                sbanner.setIndicatorCornerRadius(4)
                        .setIndicatorHeight(8)
                        .setIndicatorWidth(8)
                        .setIndicatorSelectColor(Color.parseColor("#e60000"))
                        .setSource(toplist).startScroll();
                // With one server banner, toplist holds two slides, yet auto-scroll is still
                // turned off, because the check counts server banners and not slides.
                if (banners.size() == 1) {
                    sbanner.pauseScroll();
                    sbanner.setAutoScrollEnable(false);
                } else {
                    sbanner.startScroll();
                    sbanner.setAutoScrollEnable(true);
                }

                sbanner.setOnItemClickL(new BaseBanner.OnItemClickL() {

                    @Override
                    public void onItemClick(int position) {
                        // The login check runs at tap time, so the result reflects the current
                        // state and not the state when the banner was built.
                        if (position == 0) {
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
                        } else if ("activity".equals(banners.get(position - 1).target)) {
                            Intent intent = new Intent();
                            intent.setClass(mActivity, OldNewActivity.class);
                            startActivity(intent);
                        } else if ("news".equals(banners.get(position - 1).target)) {
                            Intent intent = new Intent();
                            intent.setClass(mActivity, NewsDetailsActivity.class);
                            intent.putExtra("banner", "Y");
                            intent.putExtra("newsId", banners.get(position - 1).targetId);
                            startActivity(intent);
                        } else if ("shop".equals(banners.get(position - 1).target)) {
                            Intent intent = new Intent();
                            intent.setClass(mActivity, OtherStoreHomeActivity.class);
                            intent.putExtra("shopId", banners.get(position - 1).targetId);
                            startActivity(intent);
                        } else if ("goods".equals(banners.get(position - 1).target)) {
                            Intent intent = new Intent();
                            intent.setClass(mActivity, CollectionDetailsActivity.class);
                            intent.putExtra("goodsid", banners.get(position - 1).targetId);
                            startActivity(intent);
                        }
                    }
                });
            }
        }
    }

    // 页面恢复时重新设置广告栏的自动滚动
    @Override
    public void onResume() {
        super.onResume();
        // The banner list is not fetched again here. The same one-banner rule as parseData is
        // applied once more.
        if (banners != null && banners.size() > 0) {
            if (banners.size() == 1) {
                sbanner.pauseScroll();
                sbanner.setAutoScrollEnable(false);
            } else {
                sbanner.startScroll();
                sbanner.setAutoScrollEnable(true);
            }
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both fields are static and may have been replaced by another instance. Each is cleared
        // only while it still belongs to this fragment's view, so another fragment's live
        // references are left alone.
        if (mAdapter == can_content_view.getAdapter()) {
            mAdapter = null;
        }
        if (iv_pic == getView().findViewById(R.id.iv_pic)) {
            iv_pic = null;
        }
    }

    protected void reLogin() {
        // Posts the phone and password read from SharedPreferences in initView. Network failures
        // are ignored, and only a "success" reply retries the banner request.
        OkHttpUtils.post().url(URLTOServer.reLoginUrl).addParams("phone", userPhone)
                .addParams("password", password).build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e) {
            }

            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        String state = obj.getString("state");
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

    public void findGoodsState(final int mPosition) {
        // The position from MyRCAdapter is used as an index into listCangpin, so the grid and that
        // list must stay in the same order.
        OkHttpUtils.post().url(URLTOServer.findGoodsState).addParams("goodsId", listCangpin.get(mPosition).goodsId)
                .build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(mActivity, R.string.net_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        String state = obj.getString("state");
                        if (state.equals("success")) {
                            // The product's own state is read from the nested "date" object, not
                            // from the top-level "state".
                            String goodstate = obj.getJSONObject("date").getString("state");
                            // Only states "1" and "2" open the product details. Any other value
                            // shows the dialog from DownDialog.
                            if (goodstate.equals("1") || goodstate.equals("2")) {
                                Intent intent = new Intent();
                                intent.setClass(mActivity, CollectionDetailsActivity.class);
                                intent.putExtra("goodsid", listCangpin.get(mPosition).goodsId);
                                mActivity.startActivity(intent);
                            } else {
                                DownDialog();
                            }

                        } else if (state.equals("error")) {
                            Toast.makeText(mActivity, "服务器异常！", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

        });
    }

    public void DownDialog() {
        // Builds a new dialog on each call. Its only control, ll_ok, just dismisses it.
        final Dialog dialog = new Dialog(mActivity, R.style.load_dialog);
        View view = View.inflate(mActivity.getApplicationContext(), R.layout.goods_down_dialog, null);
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

	@Override
	public void onLoadMore() {
		// Waits one second before raising the page and requesting it. If that request fails,
		// getFootDataFromSever lowers the page again.
		refresh.postDelayed(new Runnable() {

			@Override
			public void run() {
				currentPage++;
				getFootDataFromSever();
			}
		}, 1000);
	}

	@Override
	public void onRefresh() {
		refresh.postDelayed(new Runnable() {

			@Override
			public void run() {
				// After one second, resets paging to page 1, shows the progress bar again and
				// turns load-more back on before requesting the first page again. The banner is
				// not requested again here.
				if(listCangpin != null){
					listCangpin.clear();
				}
				sbanner.clearDisappearingChildren();
				currentPage = 1;
				tv_loadmore.setVisibility(View.GONE);
				pb.setVisibility(View.VISIBLE);
				footer.setLoadEnable(true);
				getFootDataFromSever();
			}
		}, 1000);
	}

}
