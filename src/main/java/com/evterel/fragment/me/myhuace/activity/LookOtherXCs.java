/*
 * Shows another user's albums as a paged list loaded from the server, with pull-to-refresh and
 * load-more. initVariables reads the stored login and the intent's user id and nickname, initview
 * builds the list and hooks refresh and load-more to reset or advance currentPage before calling
 * getDataFromServer, and loadData starts the first request. Each response's state decides whether
 * it is parsed into albumlist, replaced by the shared exception page, or answered by reLogin,
 * which repeats the request on success. currentPage, pageCount and albumlist are shared by the
 * listeners, the callbacks and the adapter: page 1 replaces the shown list and later pages append
 * to it.
 */
package com.evterel.fragment.me.myhuace.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evterel.activity.BaseActivity;
import com.evterel.fragment.me.myhuace.entity.MyXiangCeEntity;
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

/**
 * 此页面是查看其它人的相册
 *
 */
public class LookOtherXCs extends BaseActivity {
    private ImageView iv_back, iv_share;//返回键，分享键
    private TextView tv_name;//标题文字
    private TextView tv_username;
    public static WebView showWebView;
    private RelativeLayout rl_all;
    private String userId;//用户ID
    private String userPhone;//用户号码
    private String password;//密码
    private String nickName;//昵称
    private XCListAdapter adapter;
    private LoadMoreListView lv_listview;
    private RefreshAndLoadMoreView mSwipeRefreshLayout;
    private String phoneIMEI;
    private String serverError = "服务器异常";
    private String serverOver = "网络异常";
    /**
     * Refresh and retry set this back to 1 and load-more raises it before each request, so
     * parseData reads it to choose between replacing and appending.
     */
    private int currentPage = 1;//当前页码
    /**
     * On page 1 this field is pointed at the parsed list itself and handed to the adapter, so the
     * adapter and this field share one list object that later pages append to.
     */
    private ArrayList<MyXiangCeEntity.Data.userAlbum> albumlist = new ArrayList<MyXiangCeEntity.Data.userAlbum>();//用于展示的列表数据
    /**
     * Holds the most recent page after the first; its items are copied into albumlist, so clearing
     * it does not touch what is shown.
     */
    private ArrayList<MyXiangCeEntity.Data.userAlbum> newalbumlist;//新获取的列表数据
    /**
     * Comes from the server on each successful parse and is raised to 1 when zero; load-more
     * compares currentPage against it.
     */
    private int pageCount;//总页数
    private String sendalbumName;//相册名称
    private String sendalbumDetail;//相册描述
    private String sendshowState;//相册状态
    private String albumId;//相册Id

    private String mobanId;
    private String xccoverUrl;
    private String MoBan;

    @Override
    protected void initVariables() {
        // The stored phone and password are read only so that reLogin can send them again when the
        // server answers noLogin.
        SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
        userPhone = sharedata.getString("userPhone", null);
        password = sharedata.getString("password", null);
        Intent intent = getIntent();
        // Without a userId loadData sends no request and the list stays empty; with one it is sent
        // as the userId parameter of every album request.
        userId = intent.getStringExtra("userId");
        nickName = intent.getStringExtra("nickName");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        initview();
    }

    /**
     * Public because the retry button on the exception page calls it again; since the error path
     * replaces the content view, this inflates the layout anew and rebinds every listener to the
     * new views.
     */
    public void initview() {
        setContentView(R.layout.act_look_other_xcs);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_name = (TextView) findViewById(R.id.tv_name);
        lv_listview = (LoadMoreListView) findViewById(R.id.lv_listview);
        // When no nickname came with the intent the title keeps whatever text the layout gives it.
        if (nickName != null) {
            tv_name.setText(nickName + "的相册");
        }
        mSwipeRefreshLayout = (RefreshAndLoadMoreView) findViewById(R.id.mSwipeRefreshLayout);
        // The swipe layout and the list are linked in both directions so each can reach the other
        // when loading states change.
        mSwipeRefreshLayout.setLoadMoreListView(lv_listview);
        lv_listview.setRefreshAndLoadMoreView(mSwipeRefreshLayout);
        /**
         * 刷新操作
         */
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                // After a one second delay the refresh drops the extra page, re-enables load-more
                // and asks for page 1, which parseData then uses to replace the whole list.
                mSwipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (newalbumlist != null) {
                            newalbumlist.clear();
                        }
                        // 设置是否加载更多
                        lv_listview.setHaveMoreData(true);
                        // 加载最新数据
                        currentPage = 1;
                        getDataFromServer();
                    }
                }, 1000);
            }
        });
        /**
         * 加载更多数据
         */
        lv_listview.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more goes ahead only when the list has items, its last item is the last
                // visible position, and that row's bottom lies within the list height, so the user
                // has scrolled fully to the end.
                if (lv_listview.getAdapter() != null
                        && lv_listview.getAdapter().getCount() > 0
                        && lv_listview.getLastVisiblePosition() == lv_listview.getAdapter().getCount() - 1
                        && lv_listview.getChildAt(lv_listview.getChildCount() - 1).getBottom() <= lv_listview.getHeight()) {
                    // With pageCount 3, pages 2 and 3 are fetched after a one second delay each;
                    // at currentPage 3 the else branch turns load-more off and stops both
                    // indicators without a request.
                    if (currentPage < pageCount) {
                        // 加载数据使用
                        mSwipeRefreshLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // 更新当前页码
                                currentPage++;
                                // 执行方法
                                getDataFromServer();
                            }
                        }, 1000);
                    } else {
                        lv_listview.setHaveMoreData(false);
                        mSwipeRefreshLayout.setRefreshing(false);
                        lv_listview.onLoadComplete();
                    }
                }
            }
        });

    }

    @Override
    protected void loadData() {
        // The first request runs with currentPage still 1.
        if (userId != null) {
            getDataFromServer();
        }
    }

    /**
     * 访问服务器获取相册列表
     */
    private void getDataFromServer() {
        // Asks for eight albums per page for the given user and page; the callbacks below run with
        // the activity, so they change the views directly.
        OkHttpUtils.post()//
                .url(URLTOServer.GetAllXiangCe)
                .addParams("userId", userId)
                .addParams("range", "oth")
                .addParams("page", String.valueOf(currentPage))
                .addParams("pageSize", "8")
                .build()//
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // A network failure swaps the whole screen for the shared exception page;
                        // click() must follow it, since it looks up the retry and back views in
                        // that layout.
                        setContentView(StaticData.exceptionPage);
                        click();
                        Toast.makeText(LookOtherXCs.this, serverOver, Toast.LENGTH_SHORT).show();
                        mSwipeRefreshLayout.setRefreshing(false);
                        lv_listview.onLoadComplete();
                    }

                    @Override
                    public void onResponse(String response) {
                        // Only the state field is read here; on success the same raw string is
                        // parsed again by Gson in parseData, noLogin starts reLogin, and any other
                        // state only stops the indicators below.
                        if (response != null) {
                            try {
                                JSONObject object = new JSONObject(response);
                                String result = object.getString("state");
                                if ("success".equals(result)) {
                                    parseData(response);
                                } else if ("error".equals(result)) {
                                    setContentView(StaticData.exceptionPage);
                                    click();
                                    Toast.makeText(LookOtherXCs.this, serverError, Toast.LENGTH_SHORT).show();
                                } else if ("noLogin".equals(result)) {
                                    reLogin();
                                }
                            } catch (JSONException e) {
                                setContentView(StaticData.exceptionPage);
                                click();
                                e.printStackTrace();
                            }
                        } else {
                            setContentView(StaticData.exceptionPage);
                            click();
                            Toast.makeText(LookOtherXCs.this, serverError, Toast.LENGTH_SHORT).show();
                        }
                        // Reached after every branch, including a JSON failure, so the refresh
                        // spinner and the load-more footer stop on each response.
                        mSwipeRefreshLayout.setRefreshing(false);
                        lv_listview.onLoadComplete();
                    }
                });
    }

    /**
     * 解析数据
     *
     * @param response
     */
    private void parseData(String response) {
        if (response != null) {
            Gson gson = new Gson();
            // Gson maps the whole response to MyXiangCeEntity; its state is checked again so an
            // error state still shows the exception page.
            MyXiangCeEntity xcentity = gson.fromJson(response, MyXiangCeEntity.class);
            if ("success".equals(xcentity.state)) {
                pageCount = xcentity.data.pageCount;
                // 总页数为0时按1页处理
                if (pageCount == 0) {
                    pageCount = 1;
                }
                // 判断是否还有数据
                if (currentPage <= pageCount) {
                    if (currentPage == 1) {
                        // Clearing the old list and notifying first means that if the new page
                        // turns out empty, the old adapter keeps showing an empty list instead of
                        // earlier albums.
                        if (albumlist != null) {
                            albumlist.clear();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                        // A plain reference assignment, so the parsed list becomes the list that
                        // is shown.
                        albumlist = xcentity.data.userAlbums;
                        // With a single page there is nothing to load more, so load-more is
                        // switched off and both indicators stop at once.
                        if (pageCount == 1) {
                            lv_listview.setHaveMoreData(false);
                            mSwipeRefreshLayout.setRefreshing(false);
                            lv_listview.onLoadComplete();
                        }
                        // A fresh adapter is made for each non-empty page-1 result so it holds the
                        // new list object; a null or empty result leaves the old adapter in place.
                        if (albumlist != null && albumlist.size() > 0) {
                            adapter = new XCListAdapter(LookOtherXCs.this, albumlist);
                            lv_listview.setAdapter(adapter);
                        }
                    }
                    // For later pages the new items are added to the end; e.g. with eight albums
                    // shown, a second page of eight gives sixteen rows.
                    if (currentPage > 1) {
                        if (newalbumlist != null) {
                            newalbumlist.clear();
                        }
                        newalbumlist = xcentity.data.userAlbums;
                        if (albumlist != null) {
                            if (newalbumlist != null) {
                                if (newalbumlist.size() == 0) {
                                    Toast.makeText(LookOtherXCs.this, "数据已全部加载", Toast.LENGTH_SHORT).show();
                                } else {
                                    // The adapter exists here because load-more only fires when
                                    // the list already has items, and appending to the shared list
                                    // plus notifying redraws the rows.
                                    albumlist.addAll(newalbumlist);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            // albumlist is null only when page 1 came back without a userAlbums
                            // list.
                            Toast.makeText(this, serverOver, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(LookOtherXCs.this, "数据已全部加载", Toast.LENGTH_SHORT).show();
                }
            } else if ("error".equals(xcentity.state)) {
                // An error state found by Gson shows the exception page, as the raw-state check
                // does.
                setContentView(StaticData.exceptionPage);
                click();
                Toast.makeText(LookOtherXCs.this, serverError, Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Sends the stored phone and password; on a success state it repeats getDataFromServer with
     * the unchanged currentPage, while any other state or a JSON failure ends here without further
     * action.
     */
    protected void reLogin() {
        OkHttpUtils //
                .post()//
                .url(URLTOServer.reLoginUrl)
                .addParams("phone", userPhone)
                .addParams("password", password)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        setContentView(StaticData.exceptionPage);
                        click();
                        Toast.makeText(LookOtherXCs.this, serverOver, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject jsonobj = new JSONObject(response);
                                String codeString = jsonobj.getString("state");
                                if (codeString.equals("success")) {
                                    getDataFromServer();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * An inner class, so its row click handler can call the activity's startActivity.
     */
    class XCListAdapter extends BaseAdapter {
        private Context context;
        /**
         * The constructor replaces this with the list it is given, so rows follow albumlist as
         * long as the activity does not point that field at another list.
         */
        private ArrayList<MyXiangCeEntity.Data.userAlbum> Alllist = new ArrayList<MyXiangCeEntity.Data.userAlbum>();
        private int deleteposition;
        private String deleteid;
        private String showMoban;

        public XCListAdapter(Context context, ArrayList<MyXiangCeEntity.Data.userAlbum> alllist) {
            this.context = context;
            this.Alllist = alllist;
        }

        @Override
        public int getCount() {
            return Alllist.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the item id.
            return position;
        }

        @Override
        public View getView(final int position, View v, ViewGroup parent) {
            // A recycled row brings its ViewHolder in its tag; a new row is inflated once and its
            // child views are looked up and cached in a new holder.
            ViewHolder viewHolder = null;
            if (v != null) {
                viewHolder = (ViewHolder) v.getTag();
            } else {
                v = View.inflate(context, R.layout.item_me_otherhuacelist, null);
                viewHolder = new ViewHolder();
                viewHolder.coverpic = (ImageView) v.findViewById(R.id.iv_coverpic);
                viewHolder.name = (TextView) v.findViewById(R.id.tv_name);
                viewHolder.describe = (TextView) v.findViewById(R.id.tv_detail);
                viewHolder.count = (TextView) v.findViewById(R.id.tv_count);
                viewHolder.delete = (RelativeLayout) v.findViewById(R.id.rl_delete);
                viewHolder.share = (RelativeLayout) v.findViewById(R.id.rl_share);
                v.setTag(viewHolder);
            }
            // Built on each bind; RGB_565 uses two bytes per pixel, and the same drawable is shown
            // while loading and when loading fails.
            DisplayImageOptions options = new DisplayImageOptions.Builder()//
                    .cacheInMemory(true)//
                    .cacheOnDisk(true)//
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .showImageOnLoading(R.drawable.load_new_tyj)
                    .showImageOnFail(R.drawable.load_new_tyj)
                    .build();
            if (Alllist.size() > 0) {
                if (Alllist.get(position).coverUrl != null) {
                    ImageLoader.getInstance()//
                            .displayImage(Alllist.get(position).coverUrl, viewHolder.coverpic,
                                    options);
                }
                // Null texts are set to empty strings so a recycled row does not keep the previous
                // album's description, count or title.
                if (Alllist.get(position).describe != null) {
                    viewHolder.describe.setText(Alllist.get(position).describe);
                } else {
                    viewHolder.describe.setText("");
                }
                if (Alllist.get(position).photoCount != null) {
                    // The count gets the suffix 张, so a photoCount of 12 shows as 12张.
                    viewHolder.count.setText(Alllist.get(position).photoCount + "张");
                } else {
                    viewHolder.count.setText("");
                }
                if (Alllist.get(position).title != null) {
                    viewHolder.name.setText(Alllist.get(position).title);
                } else {
                    viewHolder.name.setText("");
                }
                // Set again on every bind so the handler captures this row's position and opens
                // ShowOtherActivity with that album's albumId under the key photoId.
                v.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ShowOtherActivity.class);
                        intent.putExtra("photoId", Alllist.get(position).albumId);
                        startActivity(intent);
                    }
                });
            }
            return v;
        }

        /**
         * Caches the row's child views so getView skips findViewById for recycled rows.
         */
        public class ViewHolder {
            private ImageView coverpic;
            private RelativeLayout delete;
            private RelativeLayout share;
            private TextView name;
            private TextView describe;
            private TextView count;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity with no exit animation and returns false; every other
        // key goes to the superclass.
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, 0);
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;

    }

    /**
     * Binds the retry and back buttons of the exception page, so it is called right after each
     * setContentView(StaticData.exceptionPage).
     */
    public void click() {
        RelativeLayout loading_again = (RelativeLayout) findViewById(R.id.loading_again);
        loading_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isFastClick filters repeated quick taps so one retry rebuilds the screen and
                // sends one request.
                if (!NoDoubleClickListener.isFastClick()) {
                    // The list layout is restored before the page reset and the request, so
                    // parseData has the new list view to attach a new adapter to.
                    initview();
                    currentPage = 1;
                    getDataFromServer();
                }
            }
        });
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves the activity from the exception page, like the back arrow on the normal
                // layout.
                finish();
            }
        });
    }

}
