/*
 * Shows the goods returned by a server search in a two-column grid with pull-to-refresh, paged
 * load-more, price ordering and a side filter panel, and checks a tapped item's state with the
 * server before opening its details. Filter state lives in fields (kind, classification and scene
 * lists, price bounds, ordering) that initVariables seeds from the intent, that the filter popup
 * edits, and that getDataFromServer turns into a form POST whenever a page is needed. Every reload
 * path sets currentPage back to 1 before calling getDataFromServer. parseData then installs a new
 * adapter for page 1 or appends a later page to the existing one. A failed or rejected request
 * swaps the whole content view for an exception layout, whose retry button runs init() to rebuild
 * the normal screen before fetching again.
 */
package com.evterel.fragment.shoppingmall.activity.buy.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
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
import com.google.gson.Gson;
import com.evterel.activity.BaseActivity;
import com.evterel.activity.LoginActivity;
import com.evterel.fragment.me.myalbums.utils.DensityUtils;
import com.evterel.fragment.shoppingmall.activity.buy.adapter.SearchResultAdapter;
import com.evterel.fragment.shoppingmall.activity.buy.bean.SearchShopResultBean;
import com.evterel.fragment.shoppingmall.homepage.decoration.SpaceItemDecoration;
import com.evterel.fragment.shoppingmall.shoppingcarts.MyShoppingCart;
import com.evterel.utils.GetLoginStateUtils;
import com.evterel.utils.NoDoubleClickListener;
import com.evterel.utils.StaticData;
import com.evterel.utils.TyjApplication;
import com.evterel.utils.URLTOServer;
import com.evterel.utils.canrefresh.CanRefreshLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity is both the pull-to-refresh listener and the load-more listener, so onRefresh and
 * onLoadMore are the entry points the list widgets call. Both wait one second by posting through
 * the refresh layout before fetching.
 */
public class SearchShopResultActivity extends BaseActivity implements CanRefreshLayout.OnRefreshListener, CanRecyclerViewHeaderFooter.OnLoadMoreListener {
    private CanRefreshLayout refresh;
    private CanRecyclerViewHeaderFooter footer;
    private RecyclerView can_content_view;//列表内容
    private ProgressBar pb;
    private TextView tv_loadmore;
    /**
     * Sent as the "search" form field. It comes from the "search_content" extra and stays null
     * when that extra is absent, in which case createBulider leaves it out of the request.
     */
    private String intentContent; // 搜索字段
    /**
     * Total pages reported by the last successful response, with 0 raised to 1 so that an empty
     * result still counts as one page. parseData compares currentPage against it to decide whether
     * more pages can follow.
     */
    private int pageCount;//刷新需要的变量
    /**
     * Raw "receiveFl" extra. initVariables puts it into gclass when it equals "书法" and into dclass
     * otherwise.
     */
    private String receiveFl;
    /**
     * Raw "receiveCj" extra. When present it replaces the default scene list.
     */
    private String receiveCj;

    /**
     * Toast text for an "error" state or a null body. serverOver is used instead when the request
     * itself fails, and when a later page arrives but no first-page list exists.
     */
    private String serverError = "服务器异常"; //处理显示结果
    private String serverOver = "网络异常"; //处理显示结果
    /**
     * One loading dialog, created lazily by initProgressDialog and shared by the search request
     * and the goods-state request. The response callbacks dismiss it.
     */
    private Dialog loadbar;
    /**
     * 1-based page number sent with the next request. Every reset path sets it to 1 and only
     * onLoadMore raises it, so parseData treats any value above 1 as a later page to append.
     */
    private int currentPage = 1;//刷新需要的变量
    /**
     * Items of the first page. The list is handed to the adapter when page 1 arrives, and
     * findGoodsState indexes it with adapter positions, so those positions are expected to line up
     * with it.
     */
    private ArrayList<SearchShopResultBean.Data.Good> goodsList = new ArrayList<>();//刷新需要的变量
    /**
     * Items from the most recent later page, passed to the adapter's addMoreList. It stays null
     * until a page beyond 1 has been parsed.
     */
    private ArrayList<SearchShopResultBean.Data.Good> newGoodsList;//刷新需要的变量
    /**
     * Replaced on every page-1 response that has items, and later pages are appended to this
     * instance. It must therefore exist before any load-more response is parsed.
     */
    private SearchResultAdapter mAdapter;//标记需要的变量

    private TextView default_button;
    /**
     * State of the price button. 1 means default ordering, 2 means ascending ("pa") is active and
     * 3 means descending ("pd"). Only the default button sets it back to 1.
     */
    private int orderby = 1;//默认排序
    private RelativeLayout press_price;
    private ImageView up_down;
    private TextView price;

    private RelativeLayout select; // 筛选
    /**
     * A new popup is built on every tap of the filter button. The reference is kept so that the
     * confirm handler can dismiss it.
     */
    private PopupWindow popupWindow;

    /**
     * Kind, classification and scene filters, each sent as a JSON array string. A list holding
     * just "全部" is the no-restriction value. Kind chips replace gclass outright, while
     * classification and scene chips add and remove values and restore "全部" when none remains.
     */
    private List<String> gclass = new ArrayList<>(); // 种类
    private List<String> dclass = new ArrayList<>(); // 分类
    private List<String> xusesScopes = new ArrayList<>(); // 场景
    /**
     * Lower price bound. null leaves "lprice" out of the request. Only the filter confirm sets it
     * and only the filter reset clears it.
     */
    private String lowprice = null; // 最低价
    /**
     * Upper price bound. The confirm handler stores "0" when the high box is empty or reads "不限",
     * and the popup then shows the "不限" hint for it. null leaves "hprice" out of the request.
     */
    private String highprice = null; // 最高价
    /**
     * Value of the "sort" field. It is null until an ordering is picked, so the first load sends
     * no sort. Afterwards it is "a" from the default button, or "pa"/"pd" from the price button.
     */
    private String priceSort = null; // 价格排序
    /**
     * These three are filled from intent extras in initVariables and are not changed anywhere
     * else. A null value keeps the matching field out of the form.
     */
    private String skill = null; //技法
    private String lworksYear = null; // 最小年代
    private String hworksYear = null; // 最大年代



    /**
     * Tag for the raw response bodies that both request callbacks log.
     */
    private static String TAG = "SearchShopResult";
    /**
     * Set again by init() each time the normal screen is built.
     */
    private int pageLayout = R.layout.act_search_shop_result;

    /**
     * Rebuilds the three filter lists from their "全部" defaults and then applies the intent. For
     * example, a "receiveFl" of "山水" gives gclass ["全部"] and dclass ["山水"], while "书法" gives
     * gclass ["书法"] and leaves dclass at ["全部"]. Extras that are absent come back as null, and
     * createBulider later drops those fields from the form.
     */
    @Override
    protected void initVariables() {
        gclass.clear();
        dclass.clear();
        xusesScopes.clear();
        gclass.add("全部"); //默认全部
        dclass.add("全部"); //默认全部
        xusesScopes.add("全部"); //默认全部
        Intent intent = getIntent();
        intentContent = intent.getStringExtra("search_content");
        // 图片分类
        receiveFl = intent.getStringExtra("receiveFl");
        // Only an exact "书法" counts as a kind. Every other non-null value is treated as a
        // classification and replaces the single "全部" entry in dclass.
        if (receiveFl != null) {
            if (receiveFl.equals("书法")) {
                gclass.clear();
                gclass.add("书法");
            } else {
                dclass.clear();
                dclass.add(receiveFl);
            }
        }
        // 场景选择
        receiveCj = intent.getStringExtra("receiveCj");
        // A scene from the intent replaces the default entry, so the first request already filters
        // by that scene.
        if (receiveCj != null) {
            xusesScopes.clear();
            xusesScopes.add(receiveCj);
        }
        // Paging restarts from the first page, whatever value an earlier pass left behind.
        if (currentPage != 1) {
            currentPage = 1;
        }
        skill = intent.getStringExtra("skill");
        lworksYear = intent.getStringExtra("lworksYear");
        hworksYear = intent.getStringExtra("hworksYear");
    }

    /**
     * Left empty on purpose. The first fetch is made by onResume, which also covers coming back to
     * this screen.
     */
    @Override
    protected void loadData() {

    }

    /**
     * Builds the normal result screen. The retry button on the exception layout runs the same
     * init() again.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        init();
    }

    /**
     * Every request code, including the 1 used when the cart tap starts the login screen, falls
     * into the default branch and returns. The list is reloaded on return by onResume instead.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            default:
                return;
        }

    }

    /**
     * Inflates the result layout and binds the list, sort and filter view fields and their
     * listeners from scratch. setContentView replaces the whole hierarchy, so calling this again
     * after the exception layout was shown yields new view objects. The item decoration is
     * likewise added to a newly inflated RecyclerView, so decorations do not pile up. No data is
     * loaded here; callers follow it with getDataFromServer.
     */
    public void init() {
        setContentView(pageLayout);
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageView iv_shop_car = (ImageView) findViewById(R.id.iv_shop_car);
        iv_shop_car.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login helper returns a string, so only the exact text "true" counts as
                // logged in. Otherwise the login screen is started with "needCallback" and request
                // code 1, and the reload on return comes from onResume.
                if (GetLoginStateUtils.getLoginState(SearchShopResultActivity.this).equals("true")) {
                    // The activity registers itself with the application under this key before
                    // leaving for the cart. The same call comes before opening the search screen
                    // and the details screen.
                    TyjApplication.addDestoryActivity(SearchShopResultActivity.this, "SearchShopResultActivity");
                    Intent intent = new Intent(SearchShopResultActivity.this, MyShoppingCart.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(SearchShopResultActivity.this, LoginActivity.class);
                    intent.putExtra("needCallback", true);
                    startActivityForResult(intent, 1);
                    Toast.makeText(SearchShopResultActivity.this, "请先登录！", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The search bar and the search text both open the search screen, after the same
        // registration call.
        RelativeLayout ll_search = (RelativeLayout) findViewById(R.id.ll_search);
        ll_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TyjApplication.addDestoryActivity(SearchShopResultActivity.this, "SearchShopResultActivity");

                Intent intent = new Intent(SearchShopResultActivity.this, SearchShopActivity.class);
                startActivity(intent);
            }
        });
        TextView auto_search = (TextView) findViewById(R.id.auto_search);
        auto_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TyjApplication.addDestoryActivity(SearchShopResultActivity.this, "SearchShopResultActivity");

                Intent intent = new Intent(SearchShopResultActivity.this, SearchShopActivity.class);
                startActivity(intent);
            }
        });

        default_button = (TextView) findViewById(R.id.default_button);
        default_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Default ordering clears both lists, resets paging and sends sort "a". orderby
                // goes back to 1, so the next price tap starts again at ascending.
                if (goodsList != null) {
                    goodsList.clear();
                }
                if (newGoodsList != null) {
                    newGoodsList.clear();
                }
                currentPage = 1;
                default_button.setTextColor(Color.parseColor("#e60000"));
                price.setTextColor(Color.parseColor("#333333"));
                up_down.setImageResource(R.mipmap.icon_normal);
                orderby = 1;
                priceSort = "a";
                getDataFromServer();
            }
        });

        // Each tap builds and shows a new filter panel; see initPopupWindow.
        select = (RelativeLayout) findViewById(R.id.select);
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initPopupWindow();
            }
        });

        price = (TextView) findViewById(R.id.price);
        press_price = (RelativeLayout) findViewById(R.id.press_price);
        up_down = (ImageView) findViewById(R.id.up_down);
        // Only the default state sets the arrow here. The up and down arrows are set by the price
        // tap handler below.
        if (orderby == 1) {
            up_down.setImageResource(R.mipmap.icon_normal);
        }
        press_price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap reloads from page 1 after clearing both lists. The states cycle 1→2
                // (ascending "pa", up arrow), 2→3 (descending "pd", down arrow) and 3→2 (ascending
                // again). For example, four taps from the default state send pa, pd, pa, pd. Once
                // past 1, this button never returns orderby to 1.
                default_button.setTextColor(Color.parseColor("#333333"));
                price.setTextColor(Color.parseColor("#e60000"));
                if (orderby == 1) {
                    if (goodsList != null) {
                        goodsList.clear();
                    }
                    if (newGoodsList != null) {
                        newGoodsList.clear();
                    }
                    currentPage = 1;
                    up_down.setImageResource(R.mipmap.icon_up);
                    orderby++;
                    priceSort = "pa";
                    getDataFromServer();
                } else if (orderby == 2) {
                    if (goodsList != null) {
                        goodsList.clear();
                    }
                    if (newGoodsList != null) {
                        newGoodsList.clear();
                    }
                    currentPage = 1;
                    up_down.setImageResource(R.mipmap.icon_down);
                    orderby++;
                    priceSort = "pd";
                    getDataFromServer();
                } else if (orderby == 3) {
                    if (goodsList != null) {
                        goodsList.clear();
                    }
                    if (newGoodsList != null) {
                        newGoodsList.clear();
                    }
                    currentPage = 1;
                    up_down.setImageResource(R.mipmap.icon_up);
                    orderby--;
                    priceSort = "pa";
                    getDataFromServer();
                }
            }
        });

        // These views are looked up again on every init(), so after a retry the fields point at
        // the new hierarchy.
        footer = (CanRecyclerViewHeaderFooter) findViewById(R.id.footer);
        can_content_view = (RecyclerView) findViewById(R.id.can_content_view);
        refresh = (CanRefreshLayout) findViewById(R.id.refresh);
        pb = (ProgressBar) findViewById(R.id.pb);
        tv_loadmore = (TextView) findViewById(R.id.tv_loadmore);

        // This activity receives the refresh callback. The maximum footer height comes from a
        // dimension resource.
        refresh.setOnRefreshListener(this);
        refresh.setMaxFooterHeight((int) getResources().getDimension(R.dimen.dimen_super_super));
        refresh.setStyle(1, 0);
        // Two items per row.
        can_content_view.setLayoutManager(new GridLayoutManager(this, 2));

        // The footer is attached to the grid so that its spinner and text appear after the last
        // row; load-more callbacks from it come back to onLoadMore.
        footer.attachTo(can_content_view, false);
        footer.setLoadMoreListener(this);
        can_content_view.addItemDecoration(new SpaceItemDecoration(16, false));
    }

    //购买前检查商品的状态
    public void findGoodsState(final int mPosition) {
        // Asks the server for the state of the item at mPosition in goodsList before opening it. A
        // "success" response whose "date" object has state "1" or "2" opens the details screen
        // with the goods id and "pageInto" "b". Any other goods state shows the removed-item
        // dialog. A top-level "error", an unparsable body or a null body ends in a toast. The item
        // is read from goodsList at mPosition both when the request is sent and again in the
        // callback.
        initProgressDialog();
        OkHttpUtils
                .post()
                .url(URLTOServer.findGoodsState)
                .addParams("goodsId", goodsList.get(mPosition).goodsId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // A network failure only dismisses the dialog and shows a toast. The list
                        // stays as it was.
                        loadbar.dismiss();
                        Toast.makeText(SearchShopResultActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse:" + response);
                        if (response != null) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                String state = obj.getString("state");
                                if (state.equals("success")) {
                                    loadbar.dismiss();
                                    String goodstate = obj.getJSONObject("date").getString("state");
                                    // Only the states "1" and "2" let the user through. Every
                                    // other value, an empty string included, falls through to the
                                    // dialog.
                                    if (goodstate.equals("1") || goodstate.equals("2")) {
                                        TyjApplication.addDestoryActivity(SearchShopResultActivity.this, "SearchShopResultActivity");
                                        Intent intent = new Intent(SearchShopResultActivity.this, CollectionDetailsActivity.class);
                                        intent.putExtra("goodsid", goodsList.get(mPosition).goodsId);
                                        intent.putExtra("pageInto", "b");
                                        startActivity(intent);
                                    } else {
                                        loadbar.dismiss();
                                        DownDialog();
                                    }
                                } else if (state.equals("error")) {
                                    loadbar.dismiss();
                                    Toast.makeText(SearchShopResultActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                // A body that is not JSON, or that lacks "state" or the "date"
                                // object, ends here with the server-error toast.
                                loadbar.dismiss();
                                e.printStackTrace();
                                Toast.makeText(SearchShopResultActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            loadbar.dismiss();
                            Toast.makeText(SearchShopResultActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    //显示商品已下架的dialog
    public void DownDialog() {
        // Builds a new dialog on each call, using the load_dialog style and the goods_down_dialog
        // layout. Its ll_ok view is the only control wired, and it just dismisses the dialog.
        // Nothing is reloaded, so the item stays in the grid.
        final Dialog dialog = new Dialog(SearchShopResultActivity.this, R.style.load_dialog);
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

    /**
     * Data is fetched from page 1 on every resume, not only on first show, so results reload after
     * returning from any screen opened here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Lists are not cleared here. The page-1 response replaces goodsList and the adapter in
        // parseData.
        currentPage = 1;
        getDataFromServer();
    }

    public void initProgressDialog() {
        // The dialog is built once and shown again on later calls, so overlapping requests share
        // it and the first callback to dismiss it hides it for both. Touches outside the dialog do
        // not close it.
        if (loadbar == null) {
            loadbar = new Dialog(SearchShopResultActivity.this, R.style.load_dialog);
            loadbar.setCanceledOnTouchOutside(false); // 无法取消
            View v = getLayoutInflater().inflate(R.layout.anim_load, null); // 得到加载view
            loadbar.setContentView(v);
            loadbar.show();
        } else {
            loadbar.show();
        }
    }

    //从服务器拿数据
    @SuppressLint("LongLogTag")
    public void getDataFromServer() {
        // Turns the three filter lists into JSON array strings. For example, dclass ["山水","花鸟"] is
        // sent as the text ["山水","花鸟"] and the default list as ["全部"]. Optional fields go into the
        // map even when null, and createBulider drops them. A first load with no extras therefore
        // carries page 1, pageSize 20, gclass, dclass and scene, plus search only when its extra
        // was given.
        JSONArray gclassArr = new JSONArray();
        for (int i = 0; i < gclass.size(); i++) {
            gclassArr.put(gclass.get(i));
        }
        JSONArray dClassArry = new JSONArray();
        for (int i = 0; i < dclass.size(); i++) {
            dClassArry.put(dclass.get(i));
        }
        JSONArray xusesScopesArr = new JSONArray();
        for (int i = 0; i < xusesScopes.size(); i++) {
            xusesScopesArr.put(xusesScopes.get(i));
        }

        Log.d(TAG, "priceSort" + priceSort);

        // The loading dialog is shown before the request starts and dismissed in the callbacks.
        initProgressDialog();
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("page", String.valueOf(currentPage));
        // Pages are requested 20 items at a time; the pageCount read in parseData is compared
        // against the page numbers sent here.
        dataMap.put("pageSize", "20");
        dataMap.put("search", intentContent);
        dataMap.put("skill", skill);
        dataMap.put("lprice", lowprice);
        dataMap.put("hprice", highprice);
        dataMap.put("lworksYear", lworksYear);
        dataMap.put("hworksYear", hworksYear);
        dataMap.put("gclass", gclassArr.toString());
        dataMap.put("dclass", dClassArry.toString());
        dataMap.put("scene", xusesScopesArr.toString());
        dataMap.put("sort", priceSort);

        // Only non-null entries become form parameters.
        PostFormBuilder bulider = createBulider(URLTOServer.searchGoods, dataMap);
        bulider.build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // A transport failure stops both list indicators, then replaces the whole
                        // content with the exception layout and wires its retry and back buttons.
                        // currentPage keeps the value that was requested until the retry resets it
                        // to 1. The view fields keep pointing at the detached list views until
                        // init() runs again.
                        loadbar.dismiss();
                        Toast.makeText(SearchShopResultActivity.this, serverOver, Toast.LENGTH_SHORT).show();
                        if (refresh != null) {
                            refresh.refreshComplete();
                            footer.loadMoreComplete();
                        }
                        setContentView(StaticData.exceptionPage);
                        click();
                    }

                    @Override
                    public void onResponse(String response) {
                        // The body is parsed here only to read "state"; parseData parses it again
                        // with Gson. "error" and "Illegal" both swap in the exception layout, each
                        // with its own toast. Any other state leaves the current content as it is.
                        // The refresh and load-more indicators are stopped at the end of every
                        // path, the error ones included.
                        loadbar.dismiss();
                        Log.d(TAG, "onResponse: " + response);
                        if (response != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String result = jsonObject.getString("state");
                                if ("success".equals(result)) {
                                    // Only a "success" body reaches parseData, so the state check
                                    // there sees "success" on this path.
                                    parseData(response);
                                    if (refresh != null) {
                                        refresh.refreshComplete();
                                        footer.loadMoreComplete();
                                    }
                                } else if ("error".equals(result)) {
                                    setContentView(StaticData.exceptionPage);
                                    click();
                                    Toast.makeText(SearchShopResultActivity.this, serverError, Toast.LENGTH_SHORT).show();
                                } else if ("Illegal".equals(result)) {
                                    // "Illegal" gets the parameter-error toast instead of the
                                    // server-error text.
                                    setContentView(StaticData.exceptionPage);
                                    click();
                                    Toast.makeText(SearchShopResultActivity.this, R.string.param_error, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                // A body that is not JSON, or has no "state" key, shows the
                                // exception layout without a toast.
                                setContentView(StaticData.exceptionPage);
                                click();
                                e.printStackTrace();
                            }

                            if (refresh != null) {
                                refresh.refreshComplete();
                                footer.loadMoreComplete();
                            }

                        } else {
                            // A null body is handled like a server error.
                            setContentView(StaticData.exceptionPage);
                            click();
                            Toast.makeText(SearchShopResultActivity.this, serverError, Toast.LENGTH_SHORT).show();
                        }

                        if (refresh != null) {

                            refresh.refreshComplete();
                            footer.loadMoreComplete();
                        }
                    }
                });
    }


    /**
     * Wires the two controls of the exception layout, so that layout must contain views with the
     * ids loading_again and back. Retry rebuilds the normal screen through init() before fetching
     * page 1, because setContentView discarded the list views the fetch needs. Taps that
     * NoDoubleClickListener reports as fast are ignored.
     */
    public void click() {
        RelativeLayout exceptionPage = (RelativeLayout) findViewById(R.id.loading_again);
        exceptionPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NoDoubleClickListener.isFastClick()) {
                    init();
                    currentPage = 1;
                    getDataFromServer();
                }
            }
        });

        // The back button here belongs to the exception layout, so it needs its own listener.
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Copies only entries whose value is non-null, so a missing filter is left out of the form
     * rather than sent as text. Empty strings are still sent. The map is a HashMap, so the
     * parameters are added in no particular order.
     */
    private PostFormBuilder createBulider(String url, Map<String, String> map) {
        PostFormBuilder bulider = OkHttpUtils.post().url(url);

        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (entry.getValue() != null) {

                bulider.addParams(entry.getKey(), entry.getValue());
            }
        }
        return bulider;
    }


    /**
     * Decodes the whole body into SearchShopResultBean and either installs the first page or
     * appends a later one. With pageCount 3, page 1 enables load-more and builds a new adapter,
     * and pages 2 and 3 are appended. The load-more that then asks for page 4 finds currentPage
     * above pageCount, so it shows the no-more text and disables the footer. With pageCount 1, the
     * footer is disabled as soon as page 1 arrives.
     */
    private void parseData(final String response) {
        if (response != null) {
            Gson gson = new Gson();
            SearchShopResultBean entity = gson.fromJson(response, SearchShopResultBean.class);

            if ("success".equals(entity.state)) {

                //获取当前请求的请求总页数
                pageCount = entity.data.pageCount;
                // A page count of zero, as for an empty result, is treated as one page so that
                // page 1 still passes the range check below.
                if (pageCount == 0) {
                    pageCount = 1;
                }
                if (currentPage <= pageCount) {
                    if (currentPage == 1) {

                        // A single-page result shows the no-more text and turns load-more off
                        // right away. Otherwise the spinner shows and load-more is enabled.
                        if (pageCount == 1) {
                            tv_loadmore.setVisibility(View.VISIBLE);
                            tv_loadmore.setText("暂无更多数据...");
                            pb.setVisibility(View.GONE);
                            footer.setLoadEnable(false);
                        } else {
                            tv_loadmore.setVisibility(View.GONE);
                            pb.setVisibility(View.VISIBLE);
                            footer.setLoadEnable(true);
                        }
                        // A null goods array on page 1 leaves the previous adapter and list on
                        // screen. An empty array clears the grid and disables further loading.
                        goodsList = entity.data.goods;
                        if (goodsList != null) {
                            if (goodsList.size() > 0) {
                                mAdapter = new SearchResultAdapter(goodsList, this);
                                can_content_view.setAdapter(mAdapter);

                                // The position the adapter reports is passed to findGoodsState,
                                // which reads goodsList at that position.
                                mAdapter.setOnItemClickListener(new SearchResultAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(int position) {
                                        findGoodsState(position);
                                    }


                                });

                            } else {
                                can_content_view.setAdapter(null);
                                tv_loadmore.setVisibility(View.VISIBLE);
                                tv_loadmore.setText("暂无更多数据...");
                                pb.setVisibility(View.GONE);
                                footer.setLoadEnable(false);
                            }
                        }
                    }

                    // Later pages: the previous page's list object is emptied, then newGoodsList
                    // points at the new page. An empty page only shows a toast and leaves the
                    // footer as it was.
                    if (currentPage > 1) {

                        if (newGoodsList != null) {
                            newGoodsList.clear();
                        }

                        newGoodsList = entity.data.goods;
                        // goodsList is null here only if page 1 brought no goods array, so there
                        // is nothing to append to and the network toast is shown instead.
                        if (goodsList != null) {
                            if (newGoodsList != null) {
                                if (newGoodsList.size() == 0) {
                                    Toast.makeText(SearchShopResultActivity.this, "数据已全部加载", Toast.LENGTH_SHORT).show();
                                } else {
                                    // Appends to the adapter that was built for page 1 rather than
                                    // replacing it.
                                    mAdapter.addMoreList(newGoodsList);
                                    refresh.loadMoreComplete();
                                }
                            }
                        } else {
                            Toast.makeText(SearchShopResultActivity.this, serverOver, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // Reached when load-more asks for the page after the last one. For example,
                    // with pageCount 2, the request for page 3 lands here.
                    tv_loadmore.setVisibility(View.VISIBLE);
                    tv_loadmore.setText("没有更多数据...");
                    pb.setVisibility(View.GONE);
                    footer.setLoadEnable(false);
                }
            } else if ("error".equals(entity.state)) {
                Toast.makeText(SearchShopResultActivity.this, serverError, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onLoadMore() {
        // Waits one second on the refresh layout's queue, then asks for the next page; after page
        // 2 has loaded, this requests page 3. The page number is raised before the request, so a
        // failed load leaves it raised until some reset path sets it back to 1.
        refresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                currentPage = currentPage + 1;
                getDataFromServer();
            }
        }, 1000);
    }

    @Override
    public void onRefresh() {
        // Refresh re-enables load-more and restores the footer spinner after "no more data"
        // disabled it.
        refresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                // After the one-second delay, both lists are emptied and paging restarts at 1. The
                // page-1 response then assigns a fresh goodsList and a new adapter.
                if (goodsList != null) {
                    goodsList.clear();
                }
                if (newGoodsList != null) {
                    newGoodsList.clear();
                }
                currentPage = 1;
                tv_loadmore.setVisibility(View.GONE);
                pb.setVisibility(View.VISIBLE);
                footer.setLoadEnable(true);
                getDataFromServer();
            }
        }, 1000);
    }


    //筛选
    protected void initPopupWindow() {
        // Builds a new filter panel each time it opens: 296dp wide, focusable, and shown at the
        // right edge while the activity window is dimmed. Chips are preselected from the current
        // field values. Chip taps edit gclass, dclass and xusesScopes in place, so those changes
        // apply to the next request even if the panel is closed by an outside touch. The price
        // boxes are read only by the confirm button.
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupWindowView = inflater.inflate(R.layout.pop_shop_select, null);
        // The last argument makes the popup focusable, which the price boxes need in order to take
        // keyboard input.
        popupWindow = new PopupWindow(popupWindowView, DensityUtils.dp2px(getApplicationContext(), 296), ViewGroup.LayoutParams.WRAP_CONTENT, true);

        // 设置背景，不然无法实现点击弹框外，弹框消失
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // 设置Animation动画
        popupWindow.setAnimationStyle(R.style.AnimationRightFade);

        // The window's decor view is passed only as the anchor for right-side placement.
        View rootView = getWindow().getDecorView();
        popupWindow.showAtLocation(rootView, Gravity.RIGHT, 0, 0);

        // Dims the activity window to 0.8 alpha. The dismiss listener restores full opacity
        // however the panel closes.
        backgroundAlpha(0.8f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });

        // Every chip and box is looked up in this panel's own view, so the listeners below capture
        // the instances belonging to this opening only.
        final TextView tv_quanbu = (TextView) popupWindowView.findViewById(R.id.tv_quanbu);
        final TextView tv_guohua = (TextView) popupWindowView.findViewById(R.id.tv_guohua);
        final TextView tv_shufa = (TextView) popupWindowView.findViewById(R.id.tv_shufa);
        final TextView tv_fl_quanbu = (TextView) popupWindowView.findViewById(R.id.tv_fl_quanbu);
        final TextView tv_fl_shanshui = (TextView) popupWindowView.findViewById(R.id.tv_fl_shanshui);
        final TextView tv_fl_huaniao = (TextView) popupWindowView.findViewById(R.id.tv_fl_huaniao);
        final TextView tv_fl_renwu = (TextView) popupWindowView.findViewById(R.id.tv_fl_renwu);
        final TextView tv_fl_kaishu = (TextView) popupWindowView.findViewById(R.id.tv_fl_kaishu);
        final TextView tv_fl_xingshu = (TextView) popupWindowView.findViewById(R.id.tv_fl_xingshu);
        final TextView tv_fl_caoshu = (TextView) popupWindowView.findViewById(R.id.tv_fl_caoshu);
        final TextView tv_fl_lishu = (TextView) popupWindowView.findViewById(R.id.tv_fl_lishu);
        final TextView tv_fl_zhuanshu = (TextView) popupWindowView.findViewById(R.id.tv_fl_zhuanshu);
        final LinearLayout first_line = (LinearLayout) popupWindowView.findViewById(R.id.first_line);
        final TextView tv_fl_quanbu2 = (TextView) popupWindowView.findViewById(R.id.tv_fl_quanbu2);
        final TextView tv_cj_quanbu = (TextView) popupWindowView.findViewById(R.id.tv_cj_quanbu);
        final TextView tv_cj_woshi = (TextView) popupWindowView.findViewById(R.id.tv_cj_woshi);
        final TextView tv_cj_canting = (TextView) popupWindowView.findViewById(R.id.tv_cj_canting);
        final TextView tv_cj_keting = (TextView) popupWindowView.findViewById(R.id.tv_cj_keting);
        final TextView tv_cj_shufang = (TextView) popupWindowView.findViewById(R.id.tv_cj_shufang);
        final TextView tv_cj_bangongshi = (TextView) popupWindowView.findViewById(R.id.tv_cj_bangongshi);
        final TextView tv_cj_jingdiandatang = (TextView) popupWindowView.findViewById(R.id.tv_cj_jingdiandatang);
        final EditText tv_lowprice = (EditText) popupWindowView.findViewById(R.id.tv_lowprice);
        final EditText tv_highprice = (EditText) popupWindowView.findViewById(R.id.tv_highprice);
        final TextView one = (TextView) popupWindowView.findViewById(R.id.one);
        final TextView two = (TextView) popupWindowView.findViewById(R.id.two);
        final TextView three = (TextView) popupWindowView.findViewById(R.id.three);
        final TextView four = (TextView) popupWindowView.findViewById(R.id.four);
        TextView tv_sure = (TextView) popupWindowView.findViewById(R.id.tv_sure);

        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Commits the price boxes and reloads from page 1. An empty low box becomes null
                // and is left out. An empty high box, or one reading "不限", becomes "0". For
                // example, low "2000" with an empty high box sends lprice 2000 and hprice 0. The
                // panel is dismissed first, so the dimming lifts before the request starts.
                popupWindow.dismiss();
                String lp = tv_lowprice.getText().toString().trim();
                String hp = tv_highprice.getText().toString().trim();
                if (!lp.equals("")) {
                    lowprice = lp;
                } else {
                    lowprice = null;
                }
                if (!hp.equals("")) {
                    if (hp.equals("不限")) {
                        highprice = "0";
                    } else {
                        highprice = hp;
                    }
                } else {
                    highprice = "0";
                }
                // The lists are cleared and currentPage is reset before the fetch, so the page-1
                // response rebuilds the grid under the new filters.
                if (goodsList != null) {
                    goodsList.clear();
                }
                if (newGoodsList != null) {
                    newGoodsList.clear();
                }
                currentPage = 1;

                getDataFromServer();
            }
        });

        // 价格区间
        if (lowprice != null) {
            // Restores the boxes from the committed bounds. A stored "0" upper bound is shown as
            // an empty box with the "不限" hint, and confirm turns that back into "0".
            tv_lowprice.setText(lowprice);
        }
        if (highprice != null) {
            if (highprice.equals("0")) {
                tv_highprice.setHint("不限");
                tv_highprice.setText("");
            } else {
                tv_highprice.setText(highprice);
            }
        }

        if (lowprice != null && highprice != null) {
            // A preset chip is marked only when both bounds equal one of the four fixed ranges.
            // The last range pairs a low bound of "10000" with the "0" upper bound.
            if (lowprice.equals("0") && highprice.equals("2000")) {
                one.setSelected(true);
            } else if (lowprice.equals("2000") && highprice.equals("5000")) {
                two.setSelected(true);
            } else if (lowprice.equals("5000") && highprice.equals("10000")) {
                three.setSelected(true);
            } else if (lowprice.equals("10000") && highprice.equals("0")) {
                four.setSelected(true);
            }
        }


        // 种类选择
        for (int i = 0; i < gclass.size(); i++) {
            // gclass holds a single value after every path that sets it, so at most one kind chip
            // gets marked.
            if ("全部".equals(gclass.get(i))) {
                tv_quanbu.setSelected(true);
            } else if ("国画".equals(gclass.get(i))) {
                tv_guohua.setSelected(true);
            } else if ("书法".equals(gclass.get(i))) {
                tv_shufa.setSelected(true);
            }
        }
        // 分类选择
        for (int i = 0; i < dclass.size(); i++) {
            // Both all-chips are marked together. Which of the two is visible depends on the kind,
            // as set further below.
            if ("全部".equals(dclass.get(i))) {
                tv_fl_quanbu.setSelected(true);
                tv_fl_quanbu2.setSelected(true);
            }
            if ("山水".equals(dclass.get(i))) {
                tv_fl_shanshui.setSelected(true);
            }
            if ("花鸟".equals(dclass.get(i))) {
                tv_fl_huaniao.setSelected(true);
            }
            if ("人物".equals(dclass.get(i))) {
                tv_fl_renwu.setSelected(true);
            }
            if ("楷书".equals(dclass.get(i))) {
                tv_fl_kaishu.setSelected(true);
            }
            if ("行书".equals(dclass.get(i))) {
                tv_fl_xingshu.setSelected(true);
            }
            if ("草书".equals(dclass.get(i))) {
                tv_fl_caoshu.setSelected(true);
            }
            if ("隶书".equals(dclass.get(i))) {
                tv_fl_lishu.setSelected(true);
            }
            if ("篆书".equals(dclass.get(i))) {
                tv_fl_zhuanshu.setSelected(true);
            }
        }
        // 场景选择
        for (int i = 0; i < xusesScopes.size(); i++) {
            // A scene chip is marked for each value present, so several can be marked at once.
            if ("全部".equals(xusesScopes.get(i))) {
                tv_cj_quanbu.setSelected(true);
            }
            if ("卧室".equals(xusesScopes.get(i))) {
                tv_cj_woshi.setSelected(true);
            }
            if ("餐厅".equals(xusesScopes.get(i))) {
                tv_cj_canting.setSelected(true);
            }
            if ("客厅".equals(xusesScopes.get(i))) {
                tv_cj_keting.setSelected(true);
            }
            if ("书房".equals(xusesScopes.get(i))) {
                tv_cj_shufang.setSelected(true);
            }
            if ("办公室".equals(xusesScopes.get(i))) {
                tv_cj_bangongshi.setSelected(true);
            }
            if ("酒店大堂".equals(xusesScopes.get(i))) {
                tv_cj_jingdiandatang.setSelected(true);
            }
        }

        // 价格区间
        one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preset chips work as a radio group that can also be cleared. Tapping the
                // marked chip empties both boxes and unmarks all four; tapping another fills the
                // boxes with its range and marks only that chip. Nothing is committed until
                // confirm.
                if (one.isSelected()) {
                    tv_lowprice.setText("");
                    tv_highprice.setText("");
                    one.setSelected(false);
                    two.setSelected(false);
                    three.setSelected(false);
                    four.setSelected(false);
                } else {
                    tv_lowprice.setText("0");
                    tv_highprice.setText("2000");
                    one.setSelected(true);
                    two.setSelected(false);
                    three.setSelected(false);
                    four.setSelected(false);
                }
            }
        });
        two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (two.isSelected()) {
                    tv_lowprice.setText("");
                    tv_highprice.setText("");
                    one.setSelected(false);
                    two.setSelected(false);
                    three.setSelected(false);
                    four.setSelected(false);
                } else {
                    tv_lowprice.setText("2000");
                    tv_highprice.setText("5000");
                    one.setSelected(false);
                    two.setSelected(true);
                    three.setSelected(false);
                    four.setSelected(false);
                }
            }
        });
        three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (three.isSelected()) {
                    tv_lowprice.setText("");
                    tv_highprice.setText("");
                    one.setSelected(false);
                    two.setSelected(false);
                    three.setSelected(false);
                    four.setSelected(false);
                } else {
                    tv_lowprice.setText("5000");
                    tv_highprice.setText("10000");
                    one.setSelected(false);
                    two.setSelected(false);
                    three.setSelected(true);
                    four.setSelected(false);
                }
            }
        });
        four.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (four.isSelected()) {
                    tv_lowprice.setText("");
                    tv_highprice.setText("");
                    one.setSelected(false);
                    two.setSelected(false);
                    three.setSelected(false);
                    four.setSelected(false);
                } else {
                    // The open-ended preset leaves the high box empty with the "不限" hint, which
                    // confirm stores as "0".
                    tv_lowprice.setText("10000");
                    tv_highprice.setHint("不限");
                    tv_highprice.setText("");
                    one.setSelected(false);
                    two.setSelected(false);
                    three.setSelected(false);
                    four.setSelected(true);
                }
            }
        });

        // 筛选类型
        // 全部：国画书法
        tv_quanbu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing a kind replaces gclass with that single value and resets dclass to
                // "全部", because classification chips picked under another kind may now be hidden.
                // "全部" shows all eight classification chips together with the first_line row, and
                // hides tv_fl_quanbu2.
                gclass.clear();
                gclass.add("全部");
                dclass.clear();
                dclass.add("全部");
                tv_guohua.setSelected(false);
                tv_shufa.setSelected(false);
                tv_quanbu.setSelected(true);
                tv_fl_shanshui.setVisibility(View.VISIBLE);
                tv_fl_huaniao.setVisibility(View.VISIBLE);
                tv_fl_renwu.setVisibility(View.VISIBLE);
                tv_fl_kaishu.setVisibility(View.VISIBLE);
                tv_fl_xingshu.setVisibility(View.VISIBLE);
                tv_fl_caoshu.setVisibility(View.VISIBLE);
                tv_fl_lishu.setVisibility(View.VISIBLE);
                tv_fl_zhuanshu.setVisibility(View.VISIBLE);
                first_line.setVisibility(View.VISIBLE);
                tv_fl_quanbu2.setVisibility(View.GONE);
                tv_fl_shanshui.setSelected(false);
                tv_fl_huaniao.setSelected(false);
                tv_fl_renwu.setSelected(false);
                tv_fl_kaishu.setSelected(false);
                tv_fl_xingshu.setSelected(false);
                tv_fl_caoshu.setSelected(false);
                tv_fl_lishu.setSelected(false);
                tv_fl_zhuanshu.setSelected(false);
                tv_fl_quanbu.setSelected(true);
                tv_fl_quanbu2.setSelected(true);
            }
        });
        tv_guohua.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "国画" keeps only the 山水, 花鸟 and 人物 chips visible and clears all classification
                // marks.
                gclass.clear();
                gclass.add("国画");
                dclass.clear();
                dclass.add("全部");
                tv_quanbu.setSelected(false);
                tv_guohua.setSelected(true);
                tv_shufa.setSelected(false);
                tv_fl_shanshui.setVisibility(View.VISIBLE);
                tv_fl_huaniao.setVisibility(View.VISIBLE);
                tv_fl_renwu.setVisibility(View.VISIBLE);
                tv_fl_kaishu.setVisibility(View.GONE);
                tv_fl_xingshu.setVisibility(View.GONE);
                tv_fl_caoshu.setVisibility(View.GONE);
                tv_fl_lishu.setVisibility(View.GONE);
                tv_fl_zhuanshu.setVisibility(View.GONE);
                first_line.setVisibility(View.VISIBLE);
                tv_fl_quanbu2.setVisibility(View.GONE);
                tv_fl_shanshui.setSelected(false);
                tv_fl_huaniao.setSelected(false);
                tv_fl_renwu.setSelected(false);
                tv_fl_kaishu.setSelected(false);
                tv_fl_xingshu.setSelected(false);
                tv_fl_caoshu.setSelected(false);
                tv_fl_lishu.setSelected(false);
                tv_fl_zhuanshu.setSelected(false);
                tv_fl_quanbu.setSelected(true);
                tv_fl_quanbu2.setSelected(true);
            }
        });
        tv_shufa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "书法" shows only the five script chips, hides the first_line row and shows
                // tv_fl_quanbu2 in its place as the all-chip.
                gclass.clear();
                gclass.add("书法");
                dclass.clear();
                dclass.add("全部");
                tv_quanbu.setSelected(false);
                tv_shufa.setSelected(true);
                tv_guohua.setSelected(false);
                tv_fl_shanshui.setVisibility(View.GONE);
                tv_fl_huaniao.setVisibility(View.GONE);
                tv_fl_renwu.setVisibility(View.GONE);
                tv_fl_kaishu.setVisibility(View.VISIBLE);
                tv_fl_xingshu.setVisibility(View.VISIBLE);
                tv_fl_caoshu.setVisibility(View.VISIBLE);
                tv_fl_lishu.setVisibility(View.VISIBLE);
                tv_fl_zhuanshu.setVisibility(View.VISIBLE);
                first_line.setVisibility(View.GONE);
                tv_fl_quanbu2.setVisibility(View.VISIBLE);
                tv_fl_shanshui.setSelected(false);
                tv_fl_huaniao.setSelected(false);
                tv_fl_renwu.setSelected(false);
                tv_fl_kaishu.setSelected(false);
                tv_fl_xingshu.setSelected(false);
                tv_fl_caoshu.setSelected(false);
                tv_fl_lishu.setSelected(false);
                tv_fl_zhuanshu.setSelected(false);
                tv_fl_quanbu.setSelected(true);
                tv_fl_quanbu2.setSelected(true);
            }
        });

        // 分类选择
        tv_fl_quanbu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Either all-chip resets dclass to the single "全部" entry and unmarks every
                // specific classification. The two all-chips are always marked together.
                dclass.clear();
                dclass.add("全部");
                tv_fl_quanbu.setSelected(true);
                tv_fl_quanbu2.setSelected(true);
                tv_fl_shanshui.setSelected(false);
                tv_fl_huaniao.setSelected(false);
                tv_fl_renwu.setSelected(false);
                tv_fl_kaishu.setSelected(false);
                tv_fl_xingshu.setSelected(false);
                tv_fl_caoshu.setSelected(false);
                tv_fl_lishu.setSelected(false);
                tv_fl_zhuanshu.setSelected(false);
            }
        });
        tv_fl_quanbu2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dclass.clear();
                dclass.add("全部");
                tv_fl_quanbu2.setSelected(true);
                tv_fl_quanbu.setSelected(true);
                tv_fl_shanshui.setSelected(false);
                tv_fl_huaniao.setSelected(false);
                tv_fl_renwu.setSelected(false);
                tv_fl_kaishu.setSelected(false);
                tv_fl_xingshu.setSelected(false);
                tv_fl_caoshu.setSelected(false);
                tv_fl_lishu.setSelected(false);
                tv_fl_zhuanshu.setSelected(false);
            }
        });

        tv_fl_shanshui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chip's marked state is read before it is flipped, so here it decides whether
                // this tap adds or removes "山水", and the list edit must come before the flip
                // below. Example: ["全部"] becomes ["全部","山水"], then ["山水"] once "全部" is stripped.
                if (!tv_fl_shanshui.isSelected()) {
                    dclass.add("山水");
                } else {
                    if (dclass.size() > 0) {
                        for (int i = 0; i < dclass.size(); i++) {
                            if (dclass.get(i).equals("山水")) {
                                dclass.remove(i);
                            }
                        }
                    }
                }

                // Any specific choice strips "全部" from the list, and both all-chips are unmarked.
                if (dclass.size() > 0) {
                    for (int i = 0; i < dclass.size(); i++) {
                        if (dclass.get(i).equals("全部")) {
                            dclass.remove(i);
                        }
                    }
                }
                tv_fl_quanbu.setSelected(false);
                tv_fl_quanbu2.setSelected(false);
                if (tv_fl_shanshui.isSelected()) {
                    tv_fl_shanshui.setSelected(false);
                } else {
                    tv_fl_shanshui.setSelected(true);
                }
                // When no classification chip is left marked (hidden ones count too), the list
                // falls back to ["全部"] and both all-chips are marked again. For example, tapping
                // 山水 twice from ["全部"] ends at ["全部"].
                if (!tv_fl_shanshui.isSelected() && !tv_fl_huaniao.isSelected() && !tv_fl_renwu.isSelected()
                        && !tv_fl_kaishu.isSelected() && !tv_fl_xingshu.isSelected() && !tv_fl_caoshu.isSelected()
                        && !tv_fl_lishu.isSelected() && !tv_fl_zhuanshu.isSelected()) {
                    tv_fl_quanbu.setSelected(true);
                    tv_fl_quanbu2.setSelected(true);
                    dclass.clear();
                    dclass.add("全部");
                }

            }
        });
        tv_fl_huaniao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "花鸟" uses the same order as 山水: decide add or remove from the state before the
                // flip, strip "全部", flip, then fall back when none is marked.
                if (!tv_fl_huaniao.isSelected()) {
                    dclass.add("花鸟");
                } else {
                    if (dclass.size() > 0) {
                        for (int i = 0; i < dclass.size(); i++) {
                            if (dclass.get(i).equals("花鸟")) {
                                dclass.remove(i);
                            }
                        }
                    }
                }

                if (dclass.size() > 0) {
                    for (int i = 0; i < dclass.size(); i++) {
                        if (dclass.get(i).equals("全部")) {
                            dclass.remove(i);
                        }
                    }
                }
                tv_fl_quanbu.setSelected(false);
                tv_fl_quanbu2.setSelected(false);
                if (tv_fl_huaniao.isSelected()) {
                    tv_fl_huaniao.setSelected(false);
                } else {
                    tv_fl_huaniao.setSelected(true);
                }
                if (!tv_fl_shanshui.isSelected() && !tv_fl_huaniao.isSelected() && !tv_fl_renwu.isSelected()
                        && !tv_fl_kaishu.isSelected() && !tv_fl_xingshu.isSelected() && !tv_fl_caoshu.isSelected()
                        && !tv_fl_lishu.isSelected() && !tv_fl_zhuanshu.isSelected()) {
                    tv_fl_quanbu.setSelected(true);
                    tv_fl_quanbu2.setSelected(true);
                    dclass.clear();
                    dclass.add("全部");
                }
            }
        });
        tv_fl_renwu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With two picks, ["山水"] plus 人物 gives ["山水","人物"]. Tapping 人物 again gives ["山水"],
                // so "全部" does not return while 山水 stays marked.
                if (!tv_fl_renwu.isSelected()) {
                    dclass.add("人物");
                } else {
                    if (dclass.size() > 0) {
                        for (int i = 0; i < dclass.size(); i++) {
                            if (dclass.get(i).equals("人物")) {
                                dclass.remove(i);
                            }
                        }
                    }
                }

                if (dclass.size() > 0) {
                    for (int i = 0; i < dclass.size(); i++) {
                        if (dclass.get(i).equals("全部")) {
                            dclass.remove(i);
                        }
                    }
                }
                tv_fl_quanbu.setSelected(false);
                tv_fl_quanbu2.setSelected(false);
                if (tv_fl_renwu.isSelected()) {
                    tv_fl_renwu.setSelected(false);
                } else {
                    tv_fl_renwu.setSelected(true);
                }
                if (!tv_fl_shanshui.isSelected() && !tv_fl_huaniao.isSelected() && !tv_fl_renwu.isSelected()
                        && !tv_fl_kaishu.isSelected() && !tv_fl_xingshu.isSelected() && !tv_fl_caoshu.isSelected()
                        && !tv_fl_lishu.isSelected() && !tv_fl_zhuanshu.isSelected()) {
                    tv_fl_quanbu.setSelected(true);
                    tv_fl_quanbu2.setSelected(true);
                    dclass.clear();
                    dclass.add("全部");
                }
            }
        });
        tv_fl_kaishu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The five script chips below are the ones left visible under the 书法 kind. Each of
                // them toggles its own value in dclass in the same way.
                if (!tv_fl_kaishu.isSelected()) {
                    dclass.add("楷书");
                } else {
                    if (dclass.size() > 0) {
                        for (int i = 0; i < dclass.size(); i++) {
                            if (dclass.get(i).equals("楷书")) {
                                dclass.remove(i);
                            }
                        }
                    }
                }

                if (dclass.size() > 0) {
                    for (int i = 0; i < dclass.size(); i++) {
                        if (dclass.get(i).equals("全部")) {
                            dclass.remove(i);
                        }
                    }
                }
                tv_fl_quanbu.setSelected(false);
                tv_fl_quanbu2.setSelected(false);
                if (tv_fl_kaishu.isSelected()) {
                    tv_fl_kaishu.setSelected(false);
                } else {
                    tv_fl_kaishu.setSelected(true);
                }
                if (!tv_fl_shanshui.isSelected() && !tv_fl_huaniao.isSelected() && !tv_fl_renwu.isSelected()
                        && !tv_fl_kaishu.isSelected() && !tv_fl_xingshu.isSelected() && !tv_fl_caoshu.isSelected()
                        && !tv_fl_lishu.isSelected() && !tv_fl_zhuanshu.isSelected()) {
                    tv_fl_quanbu.setSelected(true);
                    tv_fl_quanbu2.setSelected(true);
                    dclass.clear();
                    dclass.add("全部");
                }
            }
        });
        tv_fl_xingshu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "行书" is added alongside any other marked value, so several scripts can be sent
                // in one dclass array.
                if (!tv_fl_xingshu.isSelected()) {
                    dclass.add("行书");
                } else {
                    if (dclass.size() > 0) {
                        for (int i = 0; i < dclass.size(); i++) {
                            if (dclass.get(i).equals("行书")) {
                                dclass.remove(i);
                            }
                        }
                    }
                }

                if (dclass.size() > 0) {
                    for (int i = 0; i < dclass.size(); i++) {
                        if (dclass.get(i).equals("全部")) {
                            dclass.remove(i);
                        }
                    }
                }
                tv_fl_quanbu.setSelected(false);
                tv_fl_quanbu2.setSelected(false);
                if (tv_fl_xingshu.isSelected()) {
                    tv_fl_xingshu.setSelected(false);
                } else {
                    tv_fl_xingshu.setSelected(true);
                }
                if (!tv_fl_shanshui.isSelected() && !tv_fl_huaniao.isSelected() && !tv_fl_renwu.isSelected()
                        && !tv_fl_kaishu.isSelected() && !tv_fl_xingshu.isSelected() && !tv_fl_caoshu.isSelected()
                        && !tv_fl_lishu.isSelected() && !tv_fl_zhuanshu.isSelected()) {
                    tv_fl_quanbu.setSelected(true);
                    tv_fl_quanbu2.setSelected(true);
                    dclass.clear();
                    dclass.add("全部");
                }
            }
        });
        tv_fl_caoshu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As with the other chips, the mark is flipped only after dclass has been edited,
                // so the fallback test sees the new state.
                if (!tv_fl_caoshu.isSelected()) {
                    dclass.add("草书");
                } else {
                    if (dclass.size() > 0) {
                        for (int i = 0; i < dclass.size(); i++) {
                            if (dclass.get(i).equals("草书")) {
                                dclass.remove(i);
                            }
                        }
                    }
                }

                if (dclass.size() > 0) {
                    for (int i = 0; i < dclass.size(); i++) {
                        if (dclass.get(i).equals("全部")) {
                            dclass.remove(i);
                        }
                    }
                }
                tv_fl_quanbu.setSelected(false);
                tv_fl_quanbu2.setSelected(false);
                if (tv_fl_caoshu.isSelected()) {
                    tv_fl_caoshu.setSelected(false);
                } else {
                    tv_fl_caoshu.setSelected(true);
                }
                if (!tv_fl_shanshui.isSelected() && !tv_fl_huaniao.isSelected() && !tv_fl_renwu.isSelected()
                        && !tv_fl_kaishu.isSelected() && !tv_fl_xingshu.isSelected() && !tv_fl_caoshu.isSelected()
                        && !tv_fl_lishu.isSelected() && !tv_fl_zhuanshu.isSelected()) {
                    tv_fl_quanbu.setSelected(true);
                    tv_fl_quanbu2.setSelected(true);
                    dclass.clear();
                    dclass.add("全部");
                }
            }
        });
        tv_fl_lishu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "隶书" follows the same toggle. The fallback test still checks all eight
                // classification chips.
                if (!tv_fl_lishu.isSelected()) {
                    dclass.add("隶书");
                } else {
                    if (dclass.size() > 0) {
                        for (int i = 0; i < dclass.size(); i++) {
                            if (dclass.get(i).equals("隶书")) {
                                dclass.remove(i);
                            }
                        }
                    }
                }

                if (dclass.size() > 0) {
                    for (int i = 0; i < dclass.size(); i++) {
                        if (dclass.get(i).equals("全部")) {
                            dclass.remove(i);
                        }
                    }
                }
                tv_fl_quanbu.setSelected(false);
                tv_fl_quanbu2.setSelected(false);
                if (tv_fl_lishu.isSelected()) {
                    tv_fl_lishu.setSelected(false);
                } else {
                    tv_fl_lishu.setSelected(true);
                }
                if (!tv_fl_shanshui.isSelected() && !tv_fl_huaniao.isSelected() && !tv_fl_renwu.isSelected()
                        && !tv_fl_kaishu.isSelected() && !tv_fl_xingshu.isSelected() && !tv_fl_caoshu.isSelected()
                        && !tv_fl_lishu.isSelected() && !tv_fl_zhuanshu.isSelected()) {
                    tv_fl_quanbu.setSelected(true);
                    tv_fl_quanbu2.setSelected(true);
                    dclass.clear();
                    dclass.add("全部");
                }
            }
        });
        tv_fl_zhuanshu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "篆书" follows the same toggle and fallback as the other classification chips.
                if (!tv_fl_zhuanshu.isSelected()) {
                    dclass.add("篆书");
                } else {
                    if (dclass.size() > 0) {
                        for (int i = 0; i < dclass.size(); i++) {
                            if (dclass.get(i).equals("篆书")) {
                                dclass.remove(i);
                            }
                        }
                    }
                }

                if (dclass.size() > 0) {
                    for (int i = 0; i < dclass.size(); i++) {
                        if (dclass.get(i).equals("全部")) {
                            dclass.remove(i);
                        }
                    }
                }
                tv_fl_quanbu.setSelected(false);
                tv_fl_quanbu2.setSelected(false);
                if (tv_fl_zhuanshu.isSelected()) {
                    tv_fl_zhuanshu.setSelected(false);
                } else {
                    tv_fl_zhuanshu.setSelected(true);
                }
                if (!tv_fl_shanshui.isSelected() && !tv_fl_huaniao.isSelected() && !tv_fl_renwu.isSelected()
                        && !tv_fl_kaishu.isSelected() && !tv_fl_xingshu.isSelected() && !tv_fl_caoshu.isSelected()
                        && !tv_fl_lishu.isSelected() && !tv_fl_zhuanshu.isSelected()) {
                    tv_fl_quanbu.setSelected(true);
                    tv_fl_quanbu2.setSelected(true);
                    dclass.clear();
                    dclass.add("全部");
                }
            }
        });
        // 场景选择
        tv_cj_quanbu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the scene list to the single "全部" entry and unmarks the six specific
                // scene chips.
                xusesScopes.clear();
                xusesScopes.add("全部");

                tv_cj_quanbu.setSelected(true);
                tv_cj_woshi.setSelected(false);
                tv_cj_canting.setSelected(false);
                tv_cj_keting.setSelected(false);
                tv_cj_shufang.setSelected(false);
                tv_cj_bangongshi.setSelected(false);
                tv_cj_jingdiandatang.setSelected(false);
            }
        });
        tv_cj_woshi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scene chips use the same toggle as classifications: the state before the flip
                // decides add or remove, "全部" is stripped, and the list falls back to ["全部"] when
                // none of the six remains marked. Example: ["全部"] with 卧室 tapped becomes ["卧室"].
                if (!tv_cj_woshi.isSelected()) {
                    xusesScopes.add("卧室");
                } else {
                    if (xusesScopes.size() > 0) {
                        for (int i = 0; i < xusesScopes.size(); i++) {
                            if (xusesScopes.get(i).equals("卧室")) {
                                xusesScopes.remove(i);
                            }
                        }
                    }
                }

                if (xusesScopes.size() > 0) {
                    for (int i = 0; i < xusesScopes.size(); i++) {
                        if (xusesScopes.get(i).equals("全部")) {
                            xusesScopes.remove(i);
                        }
                    }
                }
                tv_cj_quanbu.setSelected(false);
                if (tv_cj_woshi.isSelected()) {
                    tv_cj_woshi.setSelected(false);
                } else {
                    tv_cj_woshi.setSelected(true);
                }
                // Only the six specific scene chips are tested. tv_cj_quanbu is the fallback, not
                // part of the test.
                if (!tv_cj_woshi.isSelected() && !tv_cj_canting.isSelected() && !tv_cj_keting.isSelected()
                        && !tv_cj_shufang.isSelected() && !tv_cj_bangongshi.isSelected() && !tv_cj_jingdiandatang.isSelected()) {
                    tv_cj_quanbu.setSelected(true);
                    xusesScopes.clear();
                    xusesScopes.add("全部");
                }
            }
        });
        tv_cj_canting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "餐厅" is added alongside any other scene already picked, e.g. ["卧室"] becomes
                // ["卧室","餐厅"].
                if (!tv_cj_canting.isSelected()) {
                    xusesScopes.add("餐厅");
                } else {
                    if (xusesScopes.size() > 0) {
                        for (int i = 0; i < xusesScopes.size(); i++) {
                            if (xusesScopes.get(i).equals("餐厅")) {
                                xusesScopes.remove(i);
                            }
                        }
                    }
                }

                if (xusesScopes.size() > 0) {
                    for (int i = 0; i < xusesScopes.size(); i++) {
                        if (xusesScopes.get(i).equals("全部")) {
                            xusesScopes.remove(i);
                        }
                    }
                }
                tv_cj_quanbu.setSelected(false);
                if (tv_cj_canting.isSelected()) {
                    tv_cj_canting.setSelected(false);
                } else {
                    tv_cj_canting.setSelected(true);
                }
                if (!tv_cj_woshi.isSelected() && !tv_cj_canting.isSelected() && !tv_cj_keting.isSelected()
                        && !tv_cj_shufang.isSelected() && !tv_cj_bangongshi.isSelected() && !tv_cj_jingdiandatang.isSelected()) {
                    tv_cj_quanbu.setSelected(true);
                    xusesScopes.clear();
                    xusesScopes.add("全部");
                }
            }
        });
        tv_cj_keting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the last marked scene, for example 客厅 from ["客厅"], empties the list
                // before the fallback puts "全部" back.
                if (!tv_cj_keting.isSelected()) {
                    xusesScopes.add("客厅");
                } else {
                    if (xusesScopes.size() > 0) {
                        for (int i = 0; i < xusesScopes.size(); i++) {
                            if (xusesScopes.get(i).equals("客厅")) {
                                xusesScopes.remove(i);
                            }
                        }
                    }
                }

                if (xusesScopes.size() > 0) {
                    for (int i = 0; i < xusesScopes.size(); i++) {
                        if (xusesScopes.get(i).equals("全部")) {
                            xusesScopes.remove(i);
                        }
                    }
                }
                tv_cj_quanbu.setSelected(false);
                if (tv_cj_keting.isSelected()) {
                    tv_cj_keting.setSelected(false);
                } else {
                    tv_cj_keting.setSelected(true);
                }
                if (!tv_cj_woshi.isSelected() && !tv_cj_canting.isSelected() && !tv_cj_keting.isSelected()
                        && !tv_cj_shufang.isSelected() && !tv_cj_bangongshi.isSelected() && !tv_cj_jingdiandatang.isSelected()) {
                    tv_cj_quanbu.setSelected(true);
                    xusesScopes.clear();
                    xusesScopes.add("全部");
                }
            }
        });
        tv_cj_shufang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "书房" follows the same add, strip, flip and fallback order.
                if (!tv_cj_shufang.isSelected()) {
                    xusesScopes.add("书房");
                } else {
                    if (xusesScopes.size() > 0) {
                        for (int i = 0; i < xusesScopes.size(); i++) {
                            if (xusesScopes.get(i).equals("书房")) {
                                xusesScopes.remove(i);
                            }
                        }
                    }
                }

                if (xusesScopes.size() > 0) {
                    for (int i = 0; i < xusesScopes.size(); i++) {
                        if (xusesScopes.get(i).equals("全部")) {
                            xusesScopes.remove(i);
                        }
                    }
                }
                tv_cj_quanbu.setSelected(false);
                if (tv_cj_shufang.isSelected()) {
                    tv_cj_shufang.setSelected(false);
                } else {
                    tv_cj_shufang.setSelected(true);
                }
                if (!tv_cj_woshi.isSelected() && !tv_cj_canting.isSelected() && !tv_cj_keting.isSelected()
                        && !tv_cj_shufang.isSelected() && !tv_cj_bangongshi.isSelected() && !tv_cj_jingdiandatang.isSelected()) {
                    tv_cj_quanbu.setSelected(true);
                    xusesScopes.clear();
                    xusesScopes.add("全部");
                }
            }
        });
        tv_cj_bangongshi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "办公室" follows the same toggle. Its mark is read before the flip, so the list
                // edit and the chip stay in step.
                if (!tv_cj_bangongshi.isSelected()) {
                    xusesScopes.add("办公室");
                } else {
                    if (xusesScopes.size() > 0) {
                        for (int i = 0; i < xusesScopes.size(); i++) {
                            if (xusesScopes.get(i).equals("办公室")) {
                                xusesScopes.remove(i);
                            }
                        }
                    }
                }

                if (xusesScopes.size() > 0) {
                    for (int i = 0; i < xusesScopes.size(); i++) {
                        if (xusesScopes.get(i).equals("全部")) {
                            xusesScopes.remove(i);
                        }
                    }
                }
                tv_cj_quanbu.setSelected(false);
                if (tv_cj_bangongshi.isSelected()) {
                    tv_cj_bangongshi.setSelected(false);
                } else {
                    tv_cj_bangongshi.setSelected(true);
                }
                if (!tv_cj_woshi.isSelected() && !tv_cj_canting.isSelected() && !tv_cj_keting.isSelected()
                        && !tv_cj_shufang.isSelected() && !tv_cj_bangongshi.isSelected() && !tv_cj_jingdiandatang.isSelected()) {
                    tv_cj_quanbu.setSelected(true);
                    xusesScopes.clear();
                    xusesScopes.add("全部");
                }
            }
        });
        tv_cj_jingdiandatang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "酒店大堂" follows the same toggle and fallback as the other scene chips.
                if (!tv_cj_jingdiandatang.isSelected()) {
                    xusesScopes.add("酒店大堂");
                } else {
                    if (xusesScopes.size() > 0) {
                        for (int i = 0; i < xusesScopes.size(); i++) {
                            if (xusesScopes.get(i).equals("酒店大堂")) {
                                xusesScopes.remove(i);
                            }
                        }
                    }
                }

                if (xusesScopes.size() > 0) {
                    for (int i = 0; i < xusesScopes.size(); i++) {
                        if (xusesScopes.get(i).equals("全部")) {
                            xusesScopes.remove(i);
                        }
                    }
                }
                tv_cj_quanbu.setSelected(false);
                if (tv_cj_jingdiandatang.isSelected()) {
                    tv_cj_jingdiandatang.setSelected(false);
                } else {
                    tv_cj_jingdiandatang.setSelected(true);
                }
                if (!tv_cj_woshi.isSelected() && !tv_cj_canting.isSelected() && !tv_cj_keting.isSelected()
                        && !tv_cj_shufang.isSelected() && !tv_cj_bangongshi.isSelected() && !tv_cj_jingdiandatang.isSelected()) {
                    tv_cj_quanbu.setSelected(true);
                    xusesScopes.clear();
                    xusesScopes.add("全部");
                }
            }
        });

        // Applies row visibility for the kind chip marked above, matching what the kind handlers
        // do on a tap. For "全部", the first_line row and tv_fl_quanbu2 keep the visibility the
        // layout gives them.
        if (tv_quanbu.isSelected()) {
            tv_fl_shanshui.setVisibility(View.VISIBLE);
            tv_fl_huaniao.setVisibility(View.VISIBLE);
            tv_fl_renwu.setVisibility(View.VISIBLE);
            tv_fl_kaishu.setVisibility(View.VISIBLE);
            tv_fl_xingshu.setVisibility(View.VISIBLE);
            tv_fl_caoshu.setVisibility(View.VISIBLE);
            tv_fl_lishu.setVisibility(View.VISIBLE);
            tv_fl_zhuanshu.setVisibility(View.VISIBLE);
        }

        if (tv_guohua.isSelected()) {
            tv_fl_shanshui.setVisibility(View.VISIBLE);
            tv_fl_huaniao.setVisibility(View.VISIBLE);
            tv_fl_renwu.setVisibility(View.VISIBLE);
            tv_fl_kaishu.setVisibility(View.GONE);
            tv_fl_xingshu.setVisibility(View.GONE);
            tv_fl_caoshu.setVisibility(View.GONE);
            tv_fl_lishu.setVisibility(View.GONE);
            tv_fl_zhuanshu.setVisibility(View.GONE);
            first_line.setVisibility(View.VISIBLE);
            tv_fl_quanbu2.setVisibility(View.GONE);
        }

        if (tv_shufa.isSelected()) {
            tv_fl_shanshui.setVisibility(View.GONE);
            tv_fl_huaniao.setVisibility(View.GONE);
            tv_fl_renwu.setVisibility(View.GONE);
            tv_fl_kaishu.setVisibility(View.VISIBLE);
            tv_fl_xingshu.setVisibility(View.VISIBLE);
            tv_fl_caoshu.setVisibility(View.VISIBLE);
            tv_fl_lishu.setVisibility(View.VISIBLE);
            tv_fl_zhuanshu.setVisibility(View.VISIBLE);
            first_line.setVisibility(View.GONE);
            tv_fl_quanbu2.setVisibility(View.VISIBLE);
        }


        tv_lowprice.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Pressing Enter in the low box re-marks whichever preset matches the typed pair,
                // or none. Only the key-up of Enter is consumed; every other key returns false, so
                // typing goes on normally.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    String lpr = tv_lowprice.getText().toString().trim();
                    String hpr = tv_highprice.getText().toString().trim();
                    if (lpr.equals("0") && hpr.equals("2000")) {
                        one.setSelected(true);
                        two.setSelected(false);
                        three.setSelected(false);
                        four.setSelected(false);
                    } else if (lpr.equals("2000") && hpr.equals("5000")) {
                        one.setSelected(false);
                        two.setSelected(true);
                        three.setSelected(false);
                        four.setSelected(false);
                    } else if (lpr.equals("5000") && hpr.equals("10000")) {
                        one.setSelected(false);
                        two.setSelected(false);
                        three.setSelected(true);
                        four.setSelected(false);
                    } else if (lpr.equals("10000") && hpr.equals("0")) {
                        one.setSelected(false);
                        two.setSelected(false);
                        three.setSelected(false);
                        four.setSelected(true);
                    } else {
                        one.setSelected(false);
                        two.setSelected(false);
                        three.setSelected(false);
                        four.setSelected(false);
                    }
                    return true;
                }
                return false;
            }
        });
        tv_highprice.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Same matching for the high box. Here Enter also closes the soft keyboard.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    String lpr = tv_lowprice.getText().toString().trim();
                    String hpr = tv_highprice.getText().toString().trim();
                    if (lpr.equals("0") && hpr.equals("2000")) {
                        one.setSelected(true);
                        two.setSelected(false);
                        three.setSelected(false);
                        four.setSelected(false);
                    } else if (lpr.equals("2000") && hpr.equals("5000")) {
                        one.setSelected(false);
                        two.setSelected(true);
                        three.setSelected(false);
                        four.setSelected(false);
                    } else if (lpr.equals("5000") && hpr.equals("10000")) {
                        one.setSelected(false);
                        two.setSelected(false);
                        three.setSelected(true);
                        four.setSelected(false);
                    } else if (lpr.equals("10000") && hpr.equals("0")) {
                        one.setSelected(false);
                        two.setSelected(false);
                        three.setSelected(false);
                        four.setSelected(true);
                    } else {
                        one.setSelected(false);
                        two.setSelected(false);
                        three.setSelected(false);
                        four.setSelected(false);
                    }

                    //将软键盘关闭
                    InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    return true;
                }
                return false;
            }
        });


        // Resets every filter field and chip to the defaults, but neither closes the panel nor
        // reloads. If confirm is tapped next, it reads the now empty boxes and stores lowprice
        // null and highprice "0". If the panel is closed by an outside touch instead, the reset
        // lists and null bounds are still used by the next fetch.
        TextView tv_cancle = (TextView) popupWindowView.findViewById(R.id.tv_cancle);
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gclass.clear();
                dclass.clear();
                xusesScopes.clear();
                gclass.add("全部"); //默认全部
                dclass.add("全部"); //默认全部
                xusesScopes.add("全部"); //默认全部
                gclass.clear();
                gclass.add("全部");
                dclass.clear();
                dclass.add("全部");
                // Both bounds go back to null, which leaves "lprice" and "hprice" out of the
                // request until confirm sets them again.
                lowprice = null;
                highprice = null;
                tv_lowprice.setText("");
                tv_highprice.setText("");
                one.setSelected(false);
                two.setSelected(false);
                three.setSelected(false);
                four.setSelected(false);
                tv_guohua.setSelected(false);
                tv_shufa.setSelected(false);
                tv_quanbu.setSelected(true);
                tv_fl_shanshui.setVisibility(View.VISIBLE);
                tv_fl_huaniao.setVisibility(View.VISIBLE);
                tv_fl_renwu.setVisibility(View.VISIBLE);
                tv_fl_kaishu.setVisibility(View.VISIBLE);
                tv_fl_xingshu.setVisibility(View.VISIBLE);
                tv_fl_caoshu.setVisibility(View.VISIBLE);
                tv_fl_lishu.setVisibility(View.VISIBLE);
                tv_fl_zhuanshu.setVisibility(View.VISIBLE);
                first_line.setVisibility(View.VISIBLE);
                tv_fl_quanbu2.setVisibility(View.GONE);
                tv_fl_shanshui.setSelected(false);
                tv_fl_huaniao.setSelected(false);
                tv_fl_renwu.setSelected(false);
                tv_fl_kaishu.setSelected(false);
                tv_fl_xingshu.setSelected(false);
                tv_fl_caoshu.setSelected(false);
                tv_fl_lishu.setSelected(false);
                tv_fl_zhuanshu.setSelected(false);
                tv_fl_quanbu.setSelected(true);
                tv_fl_quanbu2.setSelected(true);
                // The scene chips go back to "全部" marked, matching the reset scene list.
                tv_cj_quanbu.setSelected(true);
                tv_cj_woshi.setSelected(false);
                tv_cj_canting.setSelected(false);
                tv_cj_keting.setSelected(false);
                tv_cj_shufang.setSelected(false);
                tv_cj_bangongshi.setSelected(false);
                tv_cj_jingdiandatang.setSelected(false);
            }
        });
    }

    /**
     * Changes the alpha of the whole activity window, which stays behind the popup. 0.8 is applied
     * when the panel opens and 1 when it is dismissed.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }
}
