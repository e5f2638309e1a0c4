/*
 * Lists the user's works from a paged server endpoint, grouped under visitTime keys, and lets the
 * user pick some or all of them and pass their ids to ChooseWorkSetActivity. initview binds the
 * views, wires the listeners and calls getDataFromServer, which posts the page number and the two
 * class filters. The response goes to parseData: page 1 builds a new ChooseIdentityWorksAdapter
 * over groupWorksInfo and timelist, and later pages merge into those same collections.
 * Pull-to-refresh, load-more and the filter popup each reset or advance currentPage and fetch
 * again, while the selection lives in the adapter's selectIds map, the items' isSelected flags and
 * the public static allchoose flag and count labels. A "noLogin" state runs reLogin, which
 * refetches on success, and failures swap in StaticData.exceptionPage, whose retry button reruns
 * initview through click().
 */
package com.evterel.fragment.me.worksset.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.google.gson.Gson;
import com.evterel.activity.BaseActivity;
import com.evterel.fragment.find.utils.RVHeaderFooter;
import com.evterel.fragment.me.myalbums.utils.DensityUtils;
import com.evterel.fragment.me.myalbums.utils.TyjActivityManager;
import com.evterel.fragment.me.worksset.adapter.ChooseIdentityWorksAdapter;
import com.evterel.fragment.me.worksset.bean.Identityworkentity;
import com.evterel.fragment.me.worksset.utils.ChooseUtils;
import com.evterel.fragment.shoppingmall.homepage.decoration.SpaceItemFindAlbumperson;
import com.evterel.utils.NoDoubleClickListener;
import com.evterel.utils.StaticData;
import com.evterel.utils.URLTOServer;
import com.evterel.utils.canrefresh.CanRefreshLayout;
import com.evterel.utils.canrefresh.google.GoogleCircleHookRefreshView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives pull-to-refresh from CanRefreshLayout and load-more from RVHeaderFooter. Both callbacks
 * wait 1000 ms on the refresh view before they fetch.
 */
public class ChooseIdentityWorksActivity extends BaseActivity implements CanRefreshLayout.OnRefreshListener, RVHeaderFooter.OnLoadMoreListener {
    private ImageView iv_back;
    /**
     * These static fields hold the views bound by the latest initview call until the screen is
     * destroyed.
     */
    public static TextView select_all;
    private RelativeLayout rl_selecttype;
    public static RelativeLayout rl_addto;
    public static TextView selectcounts;
    public static TextView totalcounts;
    private GoogleCircleHookRefreshView can_refresh_header;
    private RVHeaderFooter footer;
    private RecyclerView can_content_view;
    private CanRefreshLayout refresh;
    private ProgressBar pb;
    /**
     * The 1-based page sent as "page". initview, onRefresh and the filter confirm button set it
     * back to 1, and onLoadMore raises it by one before each fetch.
     */
    private int currentPage = 1;
    /**
     * Page total from the latest response. parseData compares currentPage with it to choose
     * between replacing, merging and ending the list.
     */
    private int pageCount;
    private TextView tv_loadmore;
    /**
     * Toast text used when onResponse receives a null body. serverOver below is the toast shown
     * from onError.
     */
    private String serverError = "服务器异常";
    private String serverOver = "网络异常";
    /**
     * Ordered group headers. Each entry's visitTime is the key that finds that group's works in
     * groupWorksInfo, so the two must stay in step.
     */
    private ArrayList<Identityworkentity.Data.GroupInfo> timelist;
    /**
     * Works grouped by visitTime. After page 1 this same map instance is given to the adapter, and
     * later pages are added into it.
     */
    private LinkedHashMap<String, ArrayList<Identityworkentity.Data.Info>> groupWorksInfo;
    private ChooseIdentityWorksAdapter adapter;
    /**
     * JSON-array strings sent as firstClass and thirdClass. They stay empty until the filter popup
     * is confirmed and then keep the last confirmed filter for refreshes and later pages.
     */
    private String firsttype = "";
    private String thirdtype = "";
    /**
     * Stored credentials read in initVariables. reLogin sends them unchanged.
     */
    private String password;
    private String userPhone;
    /**
     * Filter labels picked in the popup, used as ordered sets: every put in this class uses the
     * same string as key and value. Resetting a choice always leaves the single entry "全部".
     */
    private LinkedHashMap<String, String> firstmap = new LinkedHashMap<String, String>();
    private LinkedHashMap<String, String> thirdmap = new LinkedHashMap<String, String>();
    private PopupWindow popupWindow;
    /**
     * True while select-all is on. It picks which branch the select_all button runs and sets that
     * button's label.
     */
    public static boolean allchoose = false;
    /**
     * Raw groups and headers of the latest page 2 or later, held only until they are merged into
     * timelist and groupWorksInfo.
     */
    private ArrayList<Identityworkentity.Data.GroupInfo> newtimelist;
    private LinkedHashMap<String, ArrayList<Identityworkentity.Data.Info>> newgroup;


    @Override
    protected void initVariables() {
        // Both values come from the private "data" preferences and are null when never stored.
        SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
        userPhone = sharedata.getString("userPhone", null);
        password = sharedata.getString("password", null);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        initview();
    }

    @Override
    protected void loadData() {

    }

    /**
     * Builds the screen from scratch. click() also calls this as the retry action after an error
     * page replaced the layout, so it re-inflates, resets paging and selection, and rebinds the
     * static views to the new layout.
     */
    protected void initview() {
        setContentView(R.layout.act_me_chooseidentityworks);
        // initview runs again on each retry, so this registration runs once per call.
        TyjActivityManager.addActivity(ChooseIdentityWorksActivity.this, "ChooseIdentityWorksActivity");
        // Empties the collections an earlier adapter may still hold before the refetch fills new
        // ones.
        if (groupWorksInfo != null) {
            groupWorksInfo.clear();
        }
        if (newgroup != null) {
            newgroup.clear();
        }
        if (timelist != null) {
            timelist.clear();
        }
        if (newtimelist != null) {
            newtimelist.clear();
        }
        // Page 1 makes the next response take the replace branch of parseData. Resetting allchoose
        // keeps the select-all toggle in step with the fresh, unselected list.
        currentPage=1;
        allchoose = false;
        //返回
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //全选
        select_all = (TextView) findViewById(R.id.select_all);
        //选择分类
        rl_selecttype = (RelativeLayout) findViewById(R.id.rl_selecttype);
        //添加到
        rl_addto = (RelativeLayout) findViewById(R.id.rl_addto);
        //选择数量
        selectcounts = (TextView) findViewById(R.id.selectcounts);
        //总数量
        totalcounts = (TextView) findViewById(R.id.totalcounts);
        //上刷新
        can_refresh_header = (GoogleCircleHookRefreshView) findViewById(R.id.can_refresh_header);
        //下刷新
        footer = (RVHeaderFooter) findViewById(R.id.footer);
        //刷新内容
        can_content_view = (RecyclerView) findViewById(R.id.can_content_view);
        //组织刷新
        refresh = (CanRefreshLayout) findViewById(R.id.refresh);
        pb = (ProgressBar) findViewById(R.id.pb);
        tv_loadmore = (TextView) findViewById(R.id.tv_loadmore);
        // Pull-down calls onRefresh, which reloads from page 1.
        refresh.setOnRefreshListener(this);//监听滑动刷新监听
        refresh.setMaxFooterHeight((int) getResources().getDimension(R.dimen.dimen_super_super));//底部刷新范围设置
        refresh.setStyle(1, 0);
        // One column, so each visitTime group fills a full-width row.
        can_content_view.setLayoutManager(new GridLayoutManager(ChooseIdentityWorksActivity.this, 1));
        // The footer watches this RecyclerView's scrolling. Its load-more trigger reaches
        // onLoadMore through the listener set next.
        footer.attachTo(can_content_view, false);
        footer.setLoadMoreListener(this);//底部下刷新监听
        can_content_view.addItemDecoration(new SpaceItemFindAlbumperson(0));
        // Toggles selection across every loaded work. Turning it off clears every isSelected flag
        // and selectIds, sets the count to 0 and greys the add button. Turning it on marks every
        // work and puts each worksId into selectIds, keyed by itself. Example: groups holding 3
        // and 2 works give a count of 5 and a red add button. Nothing happens before the first
        // page has created an adapter.
        select_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    if (allchoose) {
                        select_all.setText("全选");
                        allchoose = false;
                        selectcounts.setText("0");
                        rl_addto.setBackgroundColor(Color.parseColor("#a5a5a5"));
                        for (int i = 0; i <adapter.receivetimelist.size() ; i++) {
                            ArrayList<Identityworkentity.Data.Info> infos = adapter.mDatas.get(adapter.receivetimelist.get(i).visitTime);
                            // A header whose visitTime has no list in the adapter's data is
                            // skipped rather than counted.
                            if (infos == null) continue;
                            for (int j = 0; j <infos.size() ; j++) {
                                infos.get(j).isSelected=false;
                            }
                        }
                        adapter.selectIds.clear();
                    } else {
                        // Clearing first leaves selectIds with only the ids of the works loaded
                        // now, whatever was picked by hand before.
                        adapter.selectIds.clear();
                        select_all.setText("取消全选");
                        allchoose = true;
                        int count = 0;
                        for (int i = 0; i < adapter.receivetimelist.size(); i++) {
                            ArrayList<Identityworkentity.Data.Info> infos = adapter.mDatas.get(adapter.receivetimelist.get(i).visitTime);
                            if (infos == null) continue;
                            count=count+infos.size();
                            for (int j = 0; j < infos.size(); j++) {
                                infos.get(j).isSelected=true;
                                adapter.selectIds.put(infos.get(j).worksId,infos.get(j).worksId);
                            }
                        }
                        // With zero works the count shows 0 and the add button keeps its current
                        // colour.
                        if (count>0){
                            rl_addto.setBackgroundColor(Color.parseColor("#e60000"));
                        }
                        selectcounts.setText(String.valueOf(count));
                    }
                    // A redraw is needed because only the isSelected flags changed, not the lists.
                    adapter.notifyDataSetChanged();
                }
            }
        });
        // Opens the class filter popup. Confirming a filter clears the selection, so when works
        // are already selected a dialog asks first. Before any adapter exists, a toast says there
        // is nothing to filter.
        rl_selecttype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    if (adapter.selectIds.size() > 0) {
                        final Dialog dialog = new Dialog(ChooseIdentityWorksActivity.this, R.style.load_dialog);
                        View view = View.inflate(ChooseIdentityWorksActivity.this, R.layout.save_dialog, null);
                        dialog.setContentView(view);
                        // The title id is taken from com.yongchun.library.R, not from the app's R,
                        // and must match a view inside save_dialog.
                        TextView title = (TextView) view.findViewById(com.yongchun.library.R.id.title);
                        TextView message = (TextView) view.findViewById(R.id.message);
                        title.setText("选择筛选");
                        message.setText("是否放弃已选作品?");
                        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_save_cancel);
                        TextView tv_save = (TextView) view.findViewById(R.id.tv_save);
                        tv_cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        tv_save.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Only opens the popup. The selection is cleared later, and only
                                // when the popup's confirm button is pressed, so cancelling the
                                // popup keeps it.
                                initPopupWindow();
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    } else {
                        initPopupWindow();
                    }
                } else {
                    Toast.makeText(ChooseIdentityWorksActivity.this, "暂无作品可筛选！", Toast.LENGTH_SHORT).show();
                }

            }
        });
        // Sends the selected ids on. The keys of selectIds become a JSON array string, in the
        // order its key set iterates. Example: keys "12" and "15" give the extra "["12","15"]",
        // sent with intenttype "identity". An empty selection shows a toast instead.
        rl_addto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    if (adapter.selectIds != null) {
                        if (adapter.selectIds.size() > 0) {
                            Set<String> ids = adapter.selectIds.keySet();
                            JSONArray worksIds = new JSONArray();
                            for (String id : ids) {
                                worksIds.put(id);
                            }
                            Intent intent = new Intent(ChooseIdentityWorksActivity.this, ChooseWorkSetActivity.class);
                            intent.putExtra("worksIds", String.valueOf(worksIds));
                            intent.putExtra("intenttype", "identity");
                            startActivity(intent);
                        } else {
                            Toast.makeText(ChooseIdentityWorksActivity.this, "请选择您要添加的作品！", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(ChooseIdentityWorksActivity.this, "请选择您要添加的作品！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        getDataFromServer();
    }

    /**
     * Posts one page request: 12 works per page, worksLibClass "3", plus the current page and the
     * firsttype and thirdtype filters. Every success path goes through parseData, and the refresh
     * header and load-more footer are completed whatever the outcome.
     */
    private void getDataFromServer() {
        OkHttpUtils.post().url(URLTOServer.MyWorksLibrary)
                .addParams("page", String.valueOf(currentPage))
                .addParams("pageSize", "12")
                .addParams("worksLibClass", "3")
                .addParams("firstClass", firsttype)
                .addParams("thirdClass", thirdtype)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // A network error replaces the whole content view with the exception page.
                        // click() then wires that page's retry and back buttons.
                        setContentView(StaticData.exceptionPage);
                        click();
                        Toast.makeText(ChooseIdentityWorksActivity.this, serverOver, Toast.LENGTH_SHORT).show();
                        // Ends the header and footer loading states so they do not keep spinning
                        // after the failure.
                        if (refresh != null) {
                            refresh.refreshComplete();
                            footer.loadMoreComplete();
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        if (refresh != null) {
                            refresh.refreshComplete();
                            footer.loadMoreComplete();
                        }
                        if (response != null) {
                            try {
                                JSONObject json = new JSONObject(response);
                                // getString throws when "state" is missing. The catch below then
                                // shows the exception page. A state other than the three checked
                                // here changes nothing.
                                String result = json.getString("state");
                                if ("success".equals(result)) {
                                    parseData(response);
                                } else if ("error".equals(result)) {
                                    setContentView(StaticData.exceptionPage);
                                    click();
                                } else if ("noLogin".equals(result)) {
                                    // reLogin refetches with the same page and filters once the
                                    // login succeeds.
                                    reLogin();
                                }
                            } catch (JSONException e) {
                                setContentView(StaticData.exceptionPage);
                                click();
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(ChooseIdentityWorksActivity.this, serverError, Toast.LENGTH_SHORT).show();
                        }
                        if (refresh != null) {
                            refresh.refreshComplete();
                            footer.loadMoreComplete();
                        }
                    }
                });
    }

    /**
     * Maps the body to Identityworkentity with Gson and picks a branch from currentPage and
     * pageCount. Page 1 replaces the lists and the adapter, later pages within pageCount merge
     * into them, and a page beyond pageCount only turns load-more off. Example with pageCount 3:
     * pages 1 to 3 load, and the load-more that asks for page 4 disables the footer.
     */
    private void parseData(String response) {
        try {
            if (response != null) {
                Gson gson = new Gson();
                Identityworkentity entity = gson.fromJson(response, Identityworkentity.class);
                pageCount = entity.data.pageCount;
                // A count of 0 is raised to 1, so an empty result still takes the page-1 branch
                // and turns load-more off at once.
                if (pageCount == 0) {
                    pageCount = 1;
                }
                if (currentPage <= pageCount) {
                    if (currentPage == 1) {
                        // A single page means no later page exists. The footer's load-more is
                        // turned off, its text is blanked and its progress bar is hidden.
                        if (pageCount == 1) {
                            //没有更多显示隐藏加载
                            tv_loadmore.setVisibility(View.VISIBLE);
                            tv_loadmore.setText("");
                            pb.setVisibility(View.GONE);
                            footer.setLoadEnable(false);
                        }
                        // Empties the old collections before the fields are pointed at the new
                        // ones from this response.
                        if (groupWorksInfo != null) {
                            groupWorksInfo.clear();
                        }
                        if (newgroup != null) {
                            newgroup.clear();
                        }
                        if (timelist != null) {
                            timelist.clear();
                        }
                        if (newtimelist != null) {
                            newtimelist.clear();
                        }
                        groupWorksInfo = entity.data.groupWorksInfo;
                        timelist = entity.data.groupInfo;
                        // When the response has no groupWorksInfo, neither branch runs and no
                        // adapter is set.
                        if (groupWorksInfo != null) {
                            // An empty first page turns load-more off. An existing adapter is
                            // notified so the collections it holds, which may have been emptied
                            // above, are redrawn.
                            if (groupWorksInfo.size() == 0) {
                                //没有更多显示隐藏加载
                                tv_loadmore.setVisibility(View.VISIBLE);
                                tv_loadmore.setText("");
                                pb.setVisibility(View.GONE);
                                footer.setLoadEnable(false);
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                // The total is the sum of the group sizes in timelist order.
                                // Example: groups of 4 and 8 works show 12. Each visitTime in
                                // timelist is expected to have a list in groupWorksInfo.
                                int count = 0;
                                for (int i = 0; i < timelist.size(); i++) {
                                    ArrayList<Identityworkentity.Data.Info> infos = groupWorksInfo.get(timelist.get(i).visitTime);
                                    count = count + infos.size();
                                }
                                selectcounts.setText("0");
                                totalcounts.setText(String.valueOf(count));
                                // A new adapter is built on every page-1 load and shares this
                                // screen's map and list instead of copying them.
                                adapter = new ChooseIdentityWorksAdapter(groupWorksInfo, timelist, ChooseIdentityWorksActivity.this);
                                can_content_view.setAdapter(adapter);
                                adapter.setOnItemClickListener(new ChooseIdentityWorksAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(int position) {

                                    }
                                });
                            }
                        }
                    }
                        if (currentPage > 1) {
                            // The raw page is kept apart here and merged below.
                            newgroup = entity.data.groupWorksInfo;
                            newtimelist = entity.data.groupInfo;
                            if (newgroup != null) {
                                // An empty later page ends paging, and the rows already shown
                                // stay.
                                if (newgroup.size() == 0) {
                                    //没有更多显示隐藏加载
                                    tv_loadmore.setVisibility(View.VISIBLE);
                                    tv_loadmore.setText("");
                                    pb.setVisibility(View.GONE);
                                    footer.setLoadEnable(false);
                                } else {
                                    // Page 2 onward is merged into the same map and list that were
                                    // handed to the adapter on page 1, so notifyDataSetChanged
                                    // below is enough to show the new rows. groupWorksInfo is
                                    // keyed by visitTime, and works of a key that already exists
                                    // are appended to its list instead of replacing it.
                                    for (int i = 0; i < newtimelist.size(); i++) {
                                        // This check runs before the map merge on purpose: once
                                        // the merge has added a key, containsKey would be true and
                                        // its header would never be added. Example: page 1 ends
                                        // with group A and page 2 holds A and B, so only B's
                                        // header is added, while A's list grows.
                                        if (!groupWorksInfo.containsKey(newtimelist.get(i).visitTime)) {
                                            timelist.add(newtimelist.get(i));
                                        }
                                    }
                                    for (String key : newgroup.keySet()) {
                                        if (groupWorksInfo.containsKey(key)) {
                                            groupWorksInfo.get(key).addAll(newgroup.get(key));
                                        } else {
                                            groupWorksInfo.put(key, newgroup.get(key));
                                        }
                                    }
                                    // Recounted over all merged groups. selectcounts is left
                                    // alone, so works picked on earlier pages stay counted.
                                    int count = 0;
                                    for (int i = 0; i < timelist.size(); i++) {
                                        ArrayList<Identityworkentity.Data.Info> infos = groupWorksInfo.get(timelist.get(i).visitTime);
                                        count = count + infos.size();
                                    }
                                    totalcounts.setText(String.valueOf(count));
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    } else {
                        //没有更多显示隐藏加载
                        tv_loadmore.setVisibility(View.VISIBLE);
                        tv_loadmore.setText("");
                        pb.setVisibility(View.GONE);
                        footer.setLoadEnable(false);
                    }
                }
            } catch (Exception e) {
            if (refresh != null) {
                refresh.refreshComplete();
                footer.loadMoreComplete();
            }
            e.printStackTrace();
        }

    }
    /*
     * 重新登录
     */

    public void reLogin() {
        // Posts the stored phone and password. On a "success" state it repeats getDataFromServer
        // with the current page and filters. Network errors and other states are ignored, so no
        // retry follows them.
        OkHttpUtils.post()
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
                        if (response != null) {
                            try {
                                JSONObject json = new JSONObject(response);
                                String result = json.getString("state");
                                if (result.equals("success")) {
                                    getDataFromServer();

                                }
                            } catch (JSONException e) {

                                e.printStackTrace();
                            }
                        }
                    }
                });

    }

    /*
     * 点击非网络请求后的事件
     */
    public void click() {
        // Binds the retry and back buttons of the exception page that replaced the layout. A retry
        // rebuilds the whole screen through initview. Taps for which
        // NoDoubleClickListener.isFastClick returns true are ignored.
        RelativeLayout btn = (RelativeLayout) findViewById(R.id.loading_again);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!NoDoubleClickListener.isFastClick()) {
                    initview();
                }
            }
        });
        ImageView iv_back = (ImageView) findViewById(R.id.back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    @Override
    public void onLoadMore() {
        // Moves to the next page after a 1000 ms delay. parseData then decides whether that page
        // exists or whether load-more ends.
        refresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                currentPage++;
                getDataFromServer();
            }
        }, 1000);
    }

    @Override
    public void onRefresh() {
        // After 1000 ms, resets selection and counts, goes back to page 1, turns load-more on
        // again and refetches with the current filters.
        refresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                // onDestroy sets select_all to null, so a delayed run that fires after the screen
                // is destroyed stops here.
                if (select_all == null) return;
                selectcounts.setText("0");
                totalcounts.setText("0");
                select_all.setText("全选");
                allchoose = false;
                if (adapter != null) {
                    adapter.selectIds.clear();
                }
                rl_addto.setBackgroundColor(Color.parseColor("#a5a5a5"));
                currentPage = 1;
                //有更多显示隐藏加载
                tv_loadmore.setVisibility(View.GONE);
                pb.setVisibility(View.VISIBLE);
                footer.setLoadEnable(true);
                getDataFromServer();
            }
        }, 1000);
    }

    /**
     * Builds the filter panel 296 dp wide at the right edge and dims the window to 0.8 until it is
     * dismissed. The top row (全部, 国画, 书法) is one exclusive choice written to firstmap. The
     * sub-class buttons toggle entries in thirdmap, and a "全部" button resets them. Only the
     * confirm button turns the maps into a request.
     */
    protected void initPopupWindow() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupWindowView = inflater.inflate(R.layout.pop_me_selectworks, null);
        // Focusable and given a background drawable, so the back key or a touch outside closes it
        // and the dismiss listener restores the alpha.
        popupWindow = new PopupWindow(popupWindowView, DensityUtils.dp2px(getApplicationContext(), 296), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xffffffff));
        popupWindow.setAnimationStyle(R.style.AnimationRightFade);
        popupWindow.showAtLocation(getWindow().getDecorView(),
                Gravity.RIGHT, 0, 0);
        backgroundAlpha(0.8f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
        TextView tv_quanbu = (TextView) popupWindowView.findViewById(R.id.tv_quanbu);
        TextView tv_guohua = (TextView) popupWindowView.findViewById(R.id.tv_guohua);
        TextView tv_shufa = (TextView) popupWindowView.findViewById(R.id.tv_shufa);
        TextView tv_fl_quanbu = (TextView) popupWindowView.findViewById(R.id.tv_fl_quanbu);
        TextView tv_fl_shanshui = (TextView) popupWindowView.findViewById(R.id.tv_fl_shanshui);
        TextView tv_fl_huaniao = (TextView) popupWindowView.findViewById(R.id.tv_fl_huaniao);
        TextView tv_fl_renwu = (TextView) popupWindowView.findViewById(R.id.tv_fl_renwu);
        TextView tv_fl_kaishu = (TextView) popupWindowView.findViewById(R.id.tv_fl_kaishu);
        TextView tv_fl_xingshu = (TextView) popupWindowView.findViewById(R.id.tv_fl_xingshu);
        TextView tv_fl_caoshu = (TextView) popupWindowView.findViewById(R.id.tv_fl_caoshu);
        TextView tv_fl_lishu = (TextView) popupWindowView.findViewById(R.id.tv_fl_lishu);
        TextView tv_fl_zhuanshu = (TextView) popupWindowView.findViewById(R.id.tv_fl_zhuanshu);
        LinearLayout first_line = (LinearLayout) popupWindowView.findViewById(R.id.first_line);
        LinearLayout thirdline = (LinearLayout) popupWindowView.findViewById(R.id.thirdline);
        TextView tv_fl_quanbu2 = (TextView) popupWindowView.findViewById(R.id.tv_fl_quanbu2);
        TextView tv_sure = (TextView) popupWindowView.findViewById(R.id.tv_sure);
        // Copies the map keys, in insertion order, into lists for ChooseUtils.getReturnList and
        // sends its "firstClass" and "thirdClass" lists as JSON array strings. Example: firstmap
        // {国画} and thirdmap {山水, 花鸟} give the input lists ["国画"] and ["山水", "花鸟"]. The confirmed
        // filter then reloads from page 1.
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> firstlist = new ArrayList<>();
                ArrayList<String> thirdlist = new ArrayList<>();
                Set<String> first = firstmap.keySet();
                Set<String> third = thirdmap.keySet();
                for (String firstKey : first) {
                    firstlist.add(firstKey);
                }
                for (String thirdKey : third) {
                    thirdlist.add(thirdKey);
                }

                HashMap<String, ArrayList<String>> returnList = ChooseUtils.getReturnList(firstlist,thirdlist);
                ArrayList<String> firstClass = returnList.get("firstClass");
                ArrayList<String> thirdClass = returnList.get("thirdClass");
                JSONArray firstjson = new JSONArray();
                JSONArray thirdjson = new JSONArray();
                for (String classId : firstClass) {
                    firstjson.put(classId);
                }
                for (String classId : thirdClass) {
                    thirdjson.put(classId);
                }
                // These strings keep the filter for later refreshes and load-more calls until
                // another confirm.
                firsttype = String.valueOf(firstjson);
                thirdtype = String.valueOf(thirdjson);
                // The list is about to be replaced, so the selection, counts and select-all state
                // go back to empty.
                rl_addto.setBackgroundColor(Color.parseColor("#a5a5a5"));
                selectcounts.setText("0");
                totalcounts.setText("0");
                select_all.setText("全选");
                allchoose = false;
                if (adapter != null) {
                    adapter.selectIds.clear();
                }
                currentPage = 1;
                //有更多显示隐藏加载
                tv_loadmore.setVisibility(View.GONE);
                pb.setVisibility(View.VISIBLE);
                footer.setLoadEnable(true);
                getDataFromServer();
                // The fetch already holds firsttype and thirdtype, so the maps can be reset for
                // the next time the popup opens.
                firstmap.clear();
                thirdmap.clear();
                firstmap.put("全部", "全部");
                thirdmap.put("全部", "全部");
                popupWindow.dismiss();
            }
        });
        TextView tv_cancle = (TextView) popupWindowView.findViewById(R.id.tv_cancle);
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets only the popup's maps. firsttype and thirdtype keep the filter applied
                // last.
                firstmap.clear();
                thirdmap.clear();
                firstmap.put("全部", "全部");
                thirdmap.put("全部", "全部");
                popupWindow.dismiss();
            }
        });
        // Each new popup starts with 全部 selected in both rows, whatever filter was applied last.
        tv_quanbu.setSelected(true);
        tv_fl_quanbu.setSelected(true);
        firstmap.clear();
        thirdmap.clear();
        firstmap.put("全部", "全部");
        thirdmap.put("全部", "全部");
        // Returns to no class filter. Both sub-class rows are shown, together with 人物, 楷书 and 行书,
        // and the second 全部 button is hidden.
        tv_quanbu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                first_line.setVisibility(View.VISIBLE);
                thirdline.setVisibility(View.VISIBLE);
                tv_fl_quanbu2.setVisibility(View.GONE);
                tv_fl_renwu.setVisibility(View.VISIBLE);
                tv_fl_kaishu.setVisibility(View.VISIBLE);
                tv_fl_xingshu.setVisibility(View.VISIBLE);
                tv_quanbu.setSelected(true);
                tv_fl_quanbu.setSelected(true);
                tv_guohua.setSelected(false);
                tv_shufa.setSelected(false);
                tv_fl_shanshui.setSelected(false);
                tv_fl_huaniao.setSelected(false);
                tv_fl_renwu.setSelected(false);
                tv_fl_kaishu.setSelected(false);
                tv_fl_xingshu.setSelected(false);
                tv_fl_caoshu.setSelected(false);
                tv_fl_lishu.setSelected(false);
                tv_fl_zhuanshu.setSelected(false);
                firstmap.clear();
                thirdmap.clear();
                firstmap.put("全部", "全部");
                thirdmap.put("全部", "全部");
            }
        });
        // Picks 国画. The second sub-class row is hidden, 人物 is shown and 楷书 and 行书 are hidden, and
        // every sub-class selection goes back to 全部.
        tv_guohua.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                first_line.setVisibility(View.VISIBLE);
                thirdline.setVisibility(View.GONE);
                tv_fl_quanbu2.setVisibility(View.GONE);
                tv_fl_renwu.setVisibility(View.VISIBLE);
                tv_fl_kaishu.setVisibility(View.GONE);
                tv_fl_xingshu.setVisibility(View.GONE);
                tv_quanbu.setSelected(false);
                tv_guohua.setSelected(true);
                tv_shufa.setSelected(false);
                tv_fl_quanbu.setSelected(true);
                tv_fl_quanbu2.setSelected(false);
                tv_fl_shanshui.setSelected(false);
                tv_fl_huaniao.setSelected(false);
                tv_fl_renwu.setSelected(false);
                tv_fl_kaishu.setSelected(false);
                tv_fl_xingshu.setSelected(false);
                tv_fl_caoshu.setSelected(false);
                tv_fl_lishu.setSelected(false);
                tv_fl_zhuanshu.setSelected(false);
                firstmap.clear();
                thirdmap.clear();
                firstmap.put("国画", "国画");
                thirdmap.put("全部", "全部");
            }
        });
        // Picks 书法. The first sub-class row and 人物 are hidden, 楷书, 行书 and the second 全部 button are
        // shown, and that button is marked as the sub-class choice.
        tv_shufa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                first_line.setVisibility(View.GONE);
                thirdline.setVisibility(View.VISIBLE);
                tv_fl_quanbu2.setVisibility(View.VISIBLE);
                tv_fl_renwu.setVisibility(View.GONE);
                tv_fl_kaishu.setVisibility(View.VISIBLE);
                tv_fl_xingshu.setVisibility(View.VISIBLE);
                tv_quanbu.setSelected(false);
                tv_guohua.setSelected(false);
                tv_shufa.setSelected(true);
                tv_fl_quanbu.setSelected(false);
                tv_fl_quanbu2.setSelected(true);
                tv_fl_shanshui.setSelected(false);
                tv_fl_huaniao.setSelected(false);
                tv_fl_renwu.setSelected(false);
                tv_fl_kaishu.setSelected(false);
                tv_fl_xingshu.setSelected(false);
                tv_fl_caoshu.setSelected(false);
                tv_fl_lishu.setSelected(false);
                tv_fl_zhuanshu.setSelected(false);
                firstmap.clear();
                thirdmap.clear();
                firstmap.put("书法", "书法");
                thirdmap.put("全部", "全部");
            }
        });
        // Sets the sub-class choice back to just "全部". It does not change the second 全部 button's
        // state.
        tv_fl_quanbu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_fl_quanbu.setSelected(true);
                tv_fl_shanshui.setSelected(false);
                tv_fl_huaniao.setSelected(false);
                tv_fl_renwu.setSelected(false);
                tv_fl_kaishu.setSelected(false);
                tv_fl_xingshu.setSelected(false);
                tv_fl_caoshu.setSelected(false);
                tv_fl_lishu.setSelected(false);
                tv_fl_zhuanshu.setSelected(false);
                thirdmap.clear();
                thirdmap.put("全部", "全部");
            }
        });
        // Sub-class toggle. Selecting removes "全部" and adds its own label, and deselecting removes
        // only its own label. Example: selecting 山水 and then deselecting it leaves thirdmap empty
        // rather than {全部}.
        tv_fl_shanshui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_fl_quanbu.setSelected(false);
                tv_fl_quanbu2.setSelected(false);
                if (tv_fl_shanshui.isSelected()) {
                    tv_fl_shanshui.setSelected(false);
                    thirdmap.remove("山水");
                } else {
                    thirdmap.remove("全部");
                    thirdmap.put("山水", "山水");
                    tv_fl_shanshui.setSelected(true);
                }
            }
        });
        // Same toggle as 山水. The two 全部 buttons are deselected after the map is changed.
        tv_fl_huaniao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tv_fl_huaniao.isSelected()) {
                    thirdmap.remove("花鸟");
                    tv_fl_huaniao.setSelected(false);
                } else {
                    thirdmap.remove("全部");
                    thirdmap.put("花鸟", "花鸟");
                    tv_fl_huaniao.setSelected(true);
                }
                tv_fl_quanbu.setSelected(false);
                tv_fl_quanbu2.setSelected(false);
            }
        });

        // Toggles "人物" in thirdmap, following the same rule.
        tv_fl_renwu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tv_fl_renwu.isSelected()) {
                    thirdmap.remove("人物");
                    tv_fl_renwu.setSelected(false);
                } else {
                    thirdmap.remove("全部");
                    thirdmap.put("人物", "人物");
                    tv_fl_renwu.setSelected(true);
                }
                tv_fl_quanbu.setSelected(false);
                tv_fl_quanbu2.setSelected(false);

            }
        });
        // Sub-class reset shown in the 书法 layout. It works like tv_fl_quanbu but marks this button
        // instead.
        tv_fl_quanbu2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_fl_quanbu2.setSelected(true);
                tv_fl_shanshui.setSelected(false);
                tv_fl_huaniao.setSelected(false);
                tv_fl_renwu.setSelected(false);
                tv_fl_kaishu.setSelected(false);
                tv_fl_xingshu.setSelected(false);
                tv_fl_caoshu.setSelected(false);
                tv_fl_lishu.setSelected(false);
                tv_fl_zhuanshu.setSelected(false);
                thirdmap.clear();
                thirdmap.put("全部", "全部");
            }
        });

        // Toggles "楷书". This button is visible under 全部 and 书法, not under 国画.
        tv_fl_kaishu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tv_fl_kaishu.isSelected()) {
                    thirdmap.remove("楷书");
                    tv_fl_kaishu.setSelected(false);
                } else {
                    thirdmap.remove("全部");
                    thirdmap.put("楷书", "楷书");
                    tv_fl_kaishu.setSelected(true);
                }
                tv_fl_quanbu.setSelected(false);
                tv_fl_quanbu2.setSelected(false);

            }
        });
        // Toggles "行书", with the same visibility as 楷书.
        tv_fl_xingshu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tv_fl_xingshu.isSelected()) {
                    thirdmap.remove("行书");
                    tv_fl_xingshu.setSelected(false);
                } else {
                    thirdmap.remove("全部");
                    thirdmap.put("行书", "行书");
                    tv_fl_xingshu.setSelected(true);
                }
                tv_fl_quanbu.setSelected(false);
                tv_fl_quanbu2.setSelected(false);

            }
        });
        // Toggles "草书" in thirdmap.
        tv_fl_caoshu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tv_fl_caoshu.isSelected()) {
                    thirdmap.remove("草书");
                    tv_fl_caoshu.setSelected(false);
                } else {
                    thirdmap.remove("全部");
                    thirdmap.put("草书", "草书");
                    tv_fl_caoshu.setSelected(true);
                }
                tv_fl_quanbu.setSelected(false);
                tv_fl_quanbu2.setSelected(false);
            }
        });

        // Toggles "隶书" in thirdmap.
        tv_fl_lishu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tv_fl_lishu.isSelected()) {
                    thirdmap.remove("隶书");
                    tv_fl_lishu.setSelected(false);
                } else {
                    thirdmap.remove("全部");
                    thirdmap.put("隶书", "隶书");
                    tv_fl_lishu.setSelected(true);
                }
                tv_fl_quanbu.setSelected(false);
                tv_fl_quanbu2.setSelected(false);
            }
        });

        // Toggles "篆书" in thirdmap, the last of the sub-class buttons.
        tv_fl_zhuanshu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tv_fl_zhuanshu.isSelected()) {
                    thirdmap.remove("篆书");
                    tv_fl_zhuanshu.setSelected(false);
                } else {
                    thirdmap.remove("全部");
                    thirdmap.put("篆书", "篆书");
                    tv_fl_zhuanshu.setSelected(true);
                }
                tv_fl_quanbu.setSelected(false);
                tv_fl_quanbu2.setSelected(false);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static views are cleared only when they still belong to this instance, so a newer
        // instance that rebound them keeps its views when an older one is destroyed.
        if (select_all != null && select_all.getContext() == this) {
            select_all = null;
            rl_addto = null;
            selectcounts = null;
            totalcounts = null;
        }
    }

    /**
     * Sets the whole window's alpha: 0.8 while the filter popup is open, and 1 from its dismiss
     * listener to restore it.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

}
