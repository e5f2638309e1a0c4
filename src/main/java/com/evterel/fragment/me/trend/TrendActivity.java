/*
 * Shows the signed-in user's own blog entries in a paged, pull-to-refresh, load-more list, and
 * opens a detail screen when an entry is tapped. initVariables reads the stored credentials,
 * initViews builds the list and its listeners, and loadData shows a progress dialog and requests a
 * page. Each request goes through getDataFromServer into processData, which replaces the list on
 * page 1 and appends on later pages. A failure swaps in an exception layout whose retry button,
 * wired by click(), rebuilds the views and requests again, while a "noLogin" state triggers
 * reLogin and then repeats the request. The list view and its data are static so the static
 * like-update methods can patch a row that is on screen.
 */
package com.evterel.fragment.me.trend;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.evterel.activity.BaseActivity;
import com.evterel.fragment.artcircle.activity.ArtCircleDetailActivity;
import com.evterel.fragment.artcircle.activity.PicActivity;
import com.evterel.fragment.artcircle.bean.ArtCirclePersonBean;
import com.evterel.fragment.artcircle.utils.CheckNetConnect;
import com.evterel.utils.ACache;
import com.evterel.utils.ImageLoaderUtils;
import com.evterel.utils.NoDoubleClickListener;
import com.evterel.utils.StaticData;
import com.evterel.utils.URLTOServer;
import com.evterel.utils.refresh.LoadMoreListView;
import com.evterel.utils.refresh.RefreshAndLoadMoreView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class TrendActivity extends BaseActivity {
    /**
     * Also used as the ACache key under which the last successful raw response is stored.
     */
    private static final String TAG = "TrendActivity";
    private RefreshAndLoadMoreView lv_trends;
    /**
     * These are static so the static onUpDataItemZan and onUpDataItemCancelZan methods can reach them. Every instance of this
     * activity shares them, and the last one to load overwrites them.
     */
    private static LoadMoreListView listview;
    private DisplayImageOptions displayImageOptions;

    private ImageView iv_back;
    private ArtCirclePersonBean TrendBean;
    private Dialog loadbar;
    /**
     * 1-based page index; refresh resets it to 1, and load-more increments it before sending, then
     * rolls it back if there is no network.
     */
    private int currentPage = 1;
    /**
     * Page count from the last successful response; a server value of 0 is stored as 1, and
     * load-more requests a page only while currentPage < pageCount.
     */
    private int pageCount;
    private Boolean flag = false;
    private ACache mAcache;
    /**
     * Backs the adapter and is indexed directly by list position for item clicks and like updates;
     * page 1 replaces it with the parsed list, and later pages append to it.
     */
    private static ArrayList<ArtCirclePersonBean.Data.Blogs> listTrends = new ArrayList<ArtCirclePersonBean.Data.Blogs>();
    private TrendAdapter adapter;

    /**
     * Read from the "data" preferences and may be null; userId goes with every page request, while
     * phone and password go only to reLogin.
     */
    private String userId, userPhone, password;

    @Override
    protected void initVariables() {
        mAcache = ACache.get(this);
        ImageLoaderUtils.initBigImageLoader(this);
        displayImageOptions = ImageLoaderUtils.getDisplayOptions();
        SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
        userPhone = sharedata.getString("userPhone", null);
        password = sharedata.getString("password", null);
        userId = sharedata.getString("userId", null);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        initView();
    }

    @Override
    protected void loadData() {
        initProgressDialog();
        getDataFromServer();
    }

    /**
     * Kept in a field so initView can be re-run from the exception page's retry button after that
     * page has replaced the content view.
     */
    private int pageLayout = R.layout.person_trend;

    public void initView() {
        // Because the content view is set here, every call rebuilds all views and listeners, and
        // click() relies on this to leave the exception page.
        setContentView(pageLayout);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lv_trends = (RefreshAndLoadMoreView) findViewById(R.id.lv_trends);
        lv_trends.setColorSchemeColors(Color.parseColor("#e60000"));
        // Writing the static field here overwrites the list view of any other instance that is
        // still alive.
        listview = (LoadMoreListView) findViewById(R.id.listview);
        lv_trends.setLoadMoreListView(listview);
        listview.setRefreshAndLoadMoreView(lv_trends);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is used as the index into listTrends, so rows must map
                // one-to-one onto its entries.
                int blogId = listTrends.get(position).blogId;
                Intent intent = new Intent(TrendActivity.this, ArtCircleDetailActivity.class);
                intent.putExtra("enterType", "normal");
                intent.putExtra("blogId", blogId);
                startActivity(intent);
            }
        });
        // Only warns the user; loading still goes ahead with null credentials.
        if (userPhone == null && password == null) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
        }

        lv_trends.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                lv_trends.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Resetting to page 1 makes processData replace the list instead of
                        // appending to it, and setHaveMoreData(true) re-enables load-more after
                        // the last page had turned it off.
                        currentPage = 1;
                        if (CheckNetConnect.isNetworkAvailable(TrendActivity.this)) {
                            listview.setHaveMoreData(true);
                            getDataFromServer();
                        } else {
                            Toast.makeText(TrendActivity.this, "请检查网络！", Toast.LENGTH_SHORT).show();
                            lv_trends.setRefreshing(false);
                        }
                    }
                }, 1000);
            }
        });
        listview.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Only load the next page once the last row is fully visible
                if (adapter != null) {
                    if (listview.getAdapter() != null) {
                        if (listview.getLastVisiblePosition() == (listview.getAdapter().getCount() - 1)) {
                            if (listview.getChildAt(listview.getChildCount() - 1).getBottom() <= listview.getHeight()) {
                                // For example, with pageCount 3 and currentPage 2 the runnable
                                // requests page 3, and at currentPage 3 the else branch turns the
                                // footer off.
                                if (currentPage < pageCount) {
                                    lv_trends.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {

                                            currentPage++;
                                            if (CheckNetConnect.isNetworkAvailable(TrendActivity.this)) {
                                                getDataFromServer();
                                            } else {
                                                // Rolls the increment back so that the next attempt
                                                // asks for the same page again.
                                                currentPage--;
                                                Toast.makeText(TrendActivity.this, "请检查网络！", Toast.LENGTH_SHORT).show();
                                                lv_trends.setRefreshing(false);
                                                listview.onLoadComplete();
                                            }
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
            }
        });
    }

    /**
     * Sends an asynchronous request for currentPage with a fixed pageSize of 10; the result
     * reaches the UI only through the callbacks below, and the page number is taken at send time.
     */
    private void getDataFromServer() {
        OkHttpUtils
                .post()
                .url(URLTOServer.getArtOne)
                .addParams("userId", userId)
                .addParams("page", String.valueOf(currentPage))
                .addParams("pageSize", "10")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // onDestroy nulls listview, so a reply that arrives after this screen has
                        // gone is dropped here.
                        if (listview == null) {
                            return;
                        }
                        Log.d(TAG, "onError: " + e.getMessage());
                        // Replaces the whole layout; lv_trends and listview still point at the
                        // detached list views, so the calls after it only reset their state.
                        // click() must come after this line because it looks up ids in the new
                        // layout.
                        setContentView(StaticData.exceptionPage);
                        click();
                        lv_trends.setRefreshing(false);
                        listview.onLoadComplete();
                        Toast.makeText(TrendActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
                        loadbar.dismiss();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (listview == null) {
                            return;
                        }
                        Log.d(TAG, "response: " + response);
                        if (response == null) {
                            setContentView(StaticData.exceptionPage);
                            click();
                            lv_trends.setRefreshing(false);
                            listview.onLoadComplete();
                            Toast.makeText(TrendActivity.this, "服务器返回为空！", Toast.LENGTH_SHORT).show();
                            loadbar.dismiss();
                        } else {
                            processData(response);
                            loadbar.dismiss();
                        }
                        // Runs on every path, including after processData, so the spinner and the
                        // load-more footer stop even when processData's own branches did not stop
                        // them.
                        lv_trends.setRefreshing(false);
                        listview.onLoadComplete();
                    }
                });
    }

    /**
     * Parses the reply and branches on its state field; a parse failure or a missing state (the
     * NullPointerException from state.equals) falls into the catch block, which shows the
     * exception page.
     */
    private void processData(String response) {
        Log.d(TAG, "processData: " + response);
        try {
            Gson gson = new Gson();
            TrendBean = gson.fromJson(response, ArtCirclePersonBean.class);
            String state = TrendBean.state;
            if (state.equals("success")) {
                // Only successful responses are cached, and each one replaces the previous entry.
                mAcache.remove(TAG);
                mAcache.put(TAG, response);
                pageCount = TrendBean.data.pageCount;
                // For example, an empty result with pageCount 0 becomes 1, so the page-1 branch
                // below turns load-more off.
                if (pageCount == 0) {
                    pageCount = 1;
                }
                if (currentPage <= pageCount || pageCount == 0) {
                    if (currentPage == 1) {
                        // The list reference is replaced and a new adapter is built over this same
                        // object, so the static list and the adapter share it; the cast holds
                        // because Gson fills List fields with ArrayList by default.
                        listTrends = (ArrayList<ArtCirclePersonBean.Data.Blogs>) TrendBean.data.blogs;
                        if (pageCount == 1) {
                            listview.setHaveMoreData(false);
                            lv_trends.setRefreshing(false);
                            listview.onLoadComplete();
                        }
                        // A null or empty first page clears the adapter, sets the footer tip and
                        // offers the goArtCirle dialog.
                        if (listTrends != null) {
                            if (listTrends.size() > 0) {
                                adapter = new TrendAdapter(listTrends, TrendActivity.this);
                                if (adapter != null) {
                                    listview.setAdapter(adapter);
                                }
                            } else {
                                listview.setAdapter(null);
                                listview.getTipContext().setText("暂无更多数据");
                                goArtCirle();
                            }
                        } else {
                            listview.setAdapter(null);
                            listview.getTipContext().setText("暂无更多数据");
                            goArtCirle();
                        }
                    } else {
                        // Later pages are appended to the list the adapter already holds, so
                        // notifyDataSetChanged is enough to show them; an empty page only shows a
                        // toast.
                        ArrayList<ArtCirclePersonBean.Data.Blogs> morelist = (ArrayList<ArtCirclePersonBean.Data.Blogs>) TrendBean.data.blogs;
                        if (listTrends != null && morelist != null) {
                            if (morelist.size() == 0) {
                                Toast.makeText(this, "数据已全部加载", Toast.LENGTH_SHORT).show();
                            } else {
                                listTrends.addAll(morelist);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            } else if (state.equals("error")) {
                setContentView(StaticData.exceptionPage);
                click();
                String message = TrendBean.message;
                lv_trends.setRefreshing(false);
                listview.onLoadComplete();
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            } else if (state.equals("noLogin")) {
                reLogin();
            }
        } catch (Exception e) {
            setContentView(StaticData.exceptionPage);
            click();
            e.printStackTrace();
            lv_trends.setRefreshing(false);
            listview.onLoadComplete();
            Toast.makeText(this, "服务不可用！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows a dialog with two buttons: cancel only closes it, and confirm opens PicActivity and
     * finishes this screen.
     */
    public void goArtCirle() {
        final Dialog dialog = new Dialog(this, R.style.load_dialog);
        View view = View.inflate(getApplicationContext(), R.layout.go_art_dialog, null);
        dialog.setContentView(view);
        TextView tv_save_cancel = (TextView) view.findViewById(R.id.tv_save_cancel);
        TextView tv_save = (TextView) view.findViewById(R.id.tv_save);
        tv_save_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(TrendActivity.this, PicActivity.class);
                startActivity(intent);
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Creates a single loading dialog on first use and reuses it afterwards; the request callbacks
     * dismiss it, and the retry and reLogin paths do not show it again.
     */
    public void initProgressDialog() {
        if (loadbar == null) {
            loadbar = new Dialog(this, R.style.load_dialog);
            loadbar.setCanceledOnTouchOutside(false);
            View v = getLayoutInflater().inflate(R.layout.anim_load, null);
            loadbar.setContentView(v);
            loadbar.show();
        } else {
            loadbar.show();
        }
    }

    // Marks the item as liked and updates its row if it is on screen
    public static void onUpDataItemZan(int position) {
        if (listview == null) {
            return;
        }
        int start = listview.getFirstVisiblePosition();
        int end = listview.getLastVisiblePosition();
        if (position - start >= 0 && position <= end) {
            View view = listview.getChildAt(position - start);
            if (view != null) {
                // The adapter rebinds the existing row view first, then the holder edits below
                // overwrite its count and heart icon.
                listview.getAdapter().getView(position, view, listview);
                TrendAdapter.ViewHolder holder = (TrendAdapter.ViewHolder) view.getTag();
                // The new count is the stored value plus one, and it is written both to the data
                // and to the visible text.
                int num = listTrends.get(position).getLikes();
                listTrends.get(position).setLikes(num + 1);
                holder.tv_likes.setText(String.valueOf(num + 1));
                listTrends.get(position).setLike("yes");
                holder.iv_likes.setBackgroundResource(R.mipmap.artcircle_heart_red);
            }
        }
    }

    // Marks the item as not liked and updates its row if it is on screen
    public static void onUpDataItemCancelZan(int position) {
        if (listview == null) {
            return;
        }
        int start = listview.getFirstVisiblePosition();
        int end = listview.getLastVisiblePosition();
        if (position - start >= 0 && position <= end) {
            View view = listview.getChildAt(position - start);
            if (view != null) {
                // The row is rebound from the adapter before the decremented count and icon are
                // written into its holder.
                listview.getAdapter().getView(position, view, listview);
                TrendAdapter.ViewHolder holder = (TrendAdapter.ViewHolder) view.getTag();
                int num = listTrends.get(position).getLikes();
                listTrends.get(position).setLikes(num - 1);
                holder.tv_likes.setText(String.valueOf(num - 1));
                listTrends.get(position).setLike("no");
                holder.iv_likes.setBackgroundResource(R.mipmap.artcircle_detail_heart_grey);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference only when it belongs to this instance, so a newer instance's
        // list stays reachable by the static methods.
        if (listview != null && listview.getContext() == this) {
            listview = null;
        }
    }

    /**
     * Posts the stored phone and password; a "success" state re-requests the current page, and
     * errors, other states and bad JSON leave the screen as it is.
     */
    protected void reLogin() {
        OkHttpUtils
                .post()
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
                        try {
                            JSONObject json = new JSONObject(response);
                            if (json.getString("state").equals("success")) {
                                getDataFromServer();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Wires the exception layout's retry and back buttons; it must be called after that layout has
     * been set, because the ids are looked up in it.
     */
    public void click() {
        RelativeLayout loading_again = (RelativeLayout) findViewById(R.id.loading_again);
        loading_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isFastClick debounces repeated taps, so one tap causes only one rebuild and one
                // request.
                if (!NoDoubleClickListener.isFastClick()) {
                    // initView creates a new list view, and the old adapter is reattached so rows
                    // that were already loaded show while the request for currentPage runs.
                    initView();
                    if (adapter != null) {
                        listview.setAdapter(adapter);
                    }
                    getDataFromServer();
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

}
