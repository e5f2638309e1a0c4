/*
 * Shows a paged, three-column grid of the works filed under one day, lets the user multi-select
 * them, and hands the chosen work IDs to ChooseWorkSetActivity. initview inflates the screen and
 * wires the buttons, and it starts the first POST only when the intent's "time" extra is present.
 * getDataFromServer sends the current page, the day and the confirmed filter, then passes success
 * bodies to parseData. parseData either rebuilds the adapter (page 1) or appends to list_one
 * (later pages). Pull-to-refresh, load-more and the filter popup all work by setting currentPage
 * and calling getDataFromServer again. A failed request swaps the whole layout for
 * StaticData.exceptionPage, and its retry button runs initview from the start.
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
import com.evterel.fragment.me.worksset.adapter.ChooseDaySignWorksAdapter;
import com.evterel.fragment.me.worksset.bean.DaySignworkentity;
import com.evterel.fragment.me.worksset.utils.ChooseUtils;
import com.evterel.fragment.shoppingmall.homepage.decoration.SpaceItemDecoration;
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
 * The two listener interfaces connect the pull-to-refresh header to onRefresh, which restarts at
 * page 1, and the grid's footer to onLoadMore, which fetches the next page.
 */
public class ChooseDaySignWork extends BaseActivity implements CanRefreshLayout.OnRefreshListener,RVHeaderFooter.OnLoadMoreListener {
    private ImageView iv_back;
    /**
     * These fields are static, so every instance of this screen shares them. onDestroy clears the
     * views that belong to the closing instance.
     * initview resets allchoose and reassigns the views whenever the layout is loaded.
     */
    public static boolean allchoose=false;
    public static TextView select_all,selectcounts,totalcounts;
    /**
     * rl_addto is the add-to button. Its background switches between "#a5a5a5" (nothing selected)
     * and "#e60000" (something selected), but only the select-all handler sets the second colour.
     */
    public static RelativeLayout rl_addto;
    /**
     * The footer's load-more is turned off once the last page or an empty page arrives, and turned
     * back on whenever a page-1 reload starts.
     */
    private RVHeaderFooter footer;
    private ProgressBar pb;
    private TextView tv_loadmore;
    private RelativeLayout rl_selecttype;
    /**
     * currentPage is 1-based and names the page the next request will fetch. pageCount comes from
     * the latest response, and 0 is raised to 1 so an empty result still counts as one page.
     */
    private int currentPage=1,pageCount;
    /**
     * These toast texts are shown for a null response body and for a failed call.
     */
    private String serverError ="服务器异常", serverOver ="网络异常",time;
    /**
     * userPhone and password are read only for reLogin. firsttype and thirdtype start empty and,
     * after the filter is confirmed, hold JSON array strings that go out as firstClass and
     * thirdClass.
     */
    private String userPhone,password,firsttype="",thirdtype="";
    private ChooseDaySignWorksAdapter adapter;
    /**
     * list_one holds every work loaded since page 1. newlist holds only the latest later page
     * before it is appended to list_one.
     */
    private ArrayList<DaySignworkentity.Data.GroupInfo>newlist,list_one;
    private RecyclerView can_content_view;
    private GoogleCircleHookRefreshView can_refresh_header;
    private CanRefreshLayout refresh;
    private PopupWindow popupWindow;
    /**
     * Each map is used as an ordered set of labels (key equals value). The entry "全部" means no
     * restriction at that level, and picking a specific sub-item removes it.
     */
    private LinkedHashMap<String,String>firstmap=new LinkedHashMap<String,String>();
    private LinkedHashMap<String,String>thirdmap=new LinkedHashMap<String,String>();
    @Override
    protected void initVariables() {
        // Credentials come from the private "data" preferences, and getString yields null for a
        // missing key.
        SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
        userPhone = sharedata.getString("userPhone", null);
        password = sharedata.getString("password", null);
        // If the activity is started without a "time" extra, this stays null and initview never
        // requests data.
        time=getIntent().getStringExtra("time");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        initview();
    }
    /**
     * Loading is started from initview instead of here, because the retry path calls initview
     * again and needs the fetch to run with it.
     */
    @Override
    protected void loadData() { }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The views are cleared only if they still belong to this activity. If a later instance
        // has already assigned its own views to the static fields, getContext() differs and those
        // views are left in place.
        if (select_all!=null && select_all.getContext()==this){
            select_all=null;
            selectcounts=null;
            totalcounts=null;
            rl_addto=null;
        }
    }
    /**
     * Runs on first display and again from the exception page's retry. It re-inflates the layout
     * and resets paging and selection. firsttype and thirdtype are not reset, so a retry reloads
     * with the last confirmed filter.
     */
    protected void initview() {
        setContentView(R.layout.act_me_choosedaysignwork);
        TyjActivityManager.addActivity(this, "ChooseDaySignWork");
        currentPage=1;
        allchoose=false;
        // A retry reuses this instance, so data from an earlier load is dropped before the new
        // layout is filled.
        if (newlist!=null){
            newlist.clear();
        }
        if (list_one!=null){
            list_one.clear();
        }
        currentPage=1;
        iv_back=(ImageView)findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // These assignments overwrite the static view fields, so any instance that reads them
        // afterwards reaches this instance's views.
        select_all=(TextView)findViewById(R.id.select_all);
        rl_selecttype=(RelativeLayout)findViewById(R.id.rl_selecttype);
        rl_addto=(RelativeLayout)findViewById(R.id.rl_addto);
        selectcounts=(TextView)findViewById(R.id.selectcounts);
        totalcounts=(TextView)findViewById(R.id.totalcounts);
        can_refresh_header=(GoogleCircleHookRefreshView)findViewById(R.id.can_refresh_header);
        footer=(RVHeaderFooter) findViewById(R.id.footer);
        can_content_view=(RecyclerView)findViewById(R.id.can_content_view);
        refresh=(CanRefreshLayout)findViewById(R.id.refresh);
        pb=(ProgressBar)findViewById(R.id.pb);
        tv_loadmore=(TextView)findViewById(R.id.tv_loadmore);
        //初始化刷新和加载更多控件
        refresh.setOnRefreshListener(this);
        refresh.setMaxFooterHeight((int) getResources().getDimension(R.dimen.dimen_super_super));
        refresh.setStyle(1, 0);
        // The grid has three columns, and the footer attaches to the same RecyclerView to detect
        // scrolling to the end.
        can_content_view.setLayoutManager(new GridLayoutManager(this,3));
        footer.attachTo(can_content_view, false);
        footer.setLoadMoreListener(this);
        can_content_view.addItemDecoration(new SpaceItemDecoration(6, false));
        // Select-all toggles between selecting and clearing only the works already loaded into the
        // adapter. Works on pages not yet fetched are not included. With 80 works loaded,
        // selecting sets selectcounts to "80" and puts all 80 worksIds into selectIds.
        select_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter!=null){
                    // The clear branch resets the label, the counter, the button colour, each
                    // item's isSelected flag and the selectIds map, so the view and the map stay
                    // in step.
                    if (allchoose){
                        select_all.setText("全选");
                        allchoose=false;
                        selectcounts.setText("0");
                        rl_addto.setBackgroundColor(Color.parseColor("#a5a5a5"));
                        for (int i = 0; i < adapter.mDatas.size(); i++) {
                            adapter.mDatas.get(i).isSelected=false;
                        }
                        adapter.selectIds.clear();
                    }else {
                        // selectIds is emptied before it is refilled, so IDs picked one by one
                        // earlier are not counted twice. With no loaded items the counter shows
                        // "0" and the button keeps its colour.
                        adapter.selectIds.clear();
                        select_all.setText("取消全选");
                        allchoose=true;
                        selectcounts.setText(String.valueOf(adapter.mDatas.size()));
                        if (adapter.mDatas.size()>0){
                            rl_addto.setBackgroundColor(Color.parseColor("#e60000"));
                        }
                        for (int i = 0; i < adapter.mDatas.size(); i++) {
                            adapter.mDatas.get(i).isSelected=true;
                            adapter.selectIds.put(adapter.mDatas.get(i).worksId,adapter.mDatas.get(i).worksId);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
        // Applying a new filter clears the current selection, so when anything is selected the
        // user is asked to confirm first. With no selection the popup opens directly, and with no
        // adapter yet the user only gets a toast.
        rl_selecttype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter!=null){
                    if (adapter.selectIds.size()>0){
                        final Dialog dialog = new Dialog(ChooseDaySignWork.this, R.style.load_dialog);
                        View view = View.inflate(ChooseDaySignWork.this, R.layout.save_dialog, null);
                        dialog.setContentView(view);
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
                                // Confirming the dialog only opens the popup. The selection is
                                // actually cleared later, and only if the filter is confirmed with
                                // tv_sure.
                                initPopupWindow();
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }else {
                        initPopupWindow();
                    }
                }else {
                    Toast.makeText(ChooseDaySignWork.this, "暂无作品可筛选！", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The selected IDs are the keys of adapter.selectIds, packed into a JSON array string such
        // as ["12","34"] and sent as "worksIds" with the "daysign" type and the same day. Without
        // an adapter the tap does nothing.
        rl_addto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter!= null) {
                    if (adapter.selectIds!=null){
                        if (adapter.selectIds.size()>0){
                            Set<String> ids =adapter.selectIds.keySet();
                            JSONArray worksIds=new JSONArray();
                            for (String id:ids){
                                worksIds.put(id);
                            }
                            Intent intent=new Intent(ChooseDaySignWork.this, ChooseWorkSetActivity.class);
                            intent.putExtra("worksIds",String.valueOf(worksIds));
                            intent.putExtra("intenttype","daysign");
                            intent.putExtra("time",time);
                            startActivity(intent);
                        }else {
                            Toast.makeText(ChooseDaySignWork.this, "请选择您要添加的作品！", Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(ChooseDaySignWork.this, "请选择您要添加的作品！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // Without a day there is nothing to query, so the screen stays empty.
        if (time!=null){
            getDataFromServer();
        }
    }
    /**
     * Requests one page of 40 works for the day, with worksLibClass fixed at "0". firstClass and
     * thirdClass are empty strings until a filter is confirmed, and after that they are JSON array
     * strings. Every request reads currentPage at call time, so callers set it first.
     */
    private void getDataFromServer() {
        OkHttpUtils
                .post()
                .url(URLTOServer.MyDayWorksLibrary)
                .addParams("page", String.valueOf(currentPage))
                .addParams("pageSize", "40")
                .addParams("foundTime", time)
                .addParams("worksLibClass", "0")
                .addParams("firstClass", firsttype)
                .addParams("thirdClass", thirdtype)
                .build()
                .execute(new StringCallback() {
                    // A failed call replaces the whole content view. The field views then refer to
                    // the detached old layout until retry runs initview.
                    @Override
                    public void onError(Call call, Exception e) {
                        setContentView(StaticData.exceptionPage);
                        click();
                        Toast.makeText(ChooseDaySignWork.this, serverOver, Toast.LENGTH_SHORT).show();
                        // refresh is assigned in initview before any request is sent, so this
                        // check only guards against a callback arriving before that.
                        if (refresh!=null){
                            refresh.refreshComplete();
                            footer.loadMoreComplete();
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        // Both indicators are stopped whatever the outcome, so the refresh spinner
                        // and the footer never stay active after a reply.
                        if (refresh!=null){
                            refresh.refreshComplete();
                            footer.loadMoreComplete();
                        }
                        if (response!=null){
                            try {
                                JSONObject jo=new JSONObject(response);
                                // getString throws when "state" is missing, and that lands in the
                                // catch and shows the exception page. A state other than the three
                                // handled here changes nothing.
                                String result=jo.getString("state");
                                if ("success".equals(result)){//成功
                                    parseData(response);
                                }else if ("error".equals(result)){//失败
                                    setContentView(StaticData.exceptionPage);
                                    click();
                                }else if ("noLogin".equals(result)){//未登陆
                                    // reLogin repeats this same request on success, with the same
                                    // page and filter.
                                    reLogin();
                                }
                            } catch (JSONException e) {
                                setContentView(StaticData.exceptionPage);
                                click();
                                e.printStackTrace();
                            }
                        }else {
                            // A null body keeps the current list on screen and only shows a toast.
                            Toast.makeText(ChooseDaySignWork.this, serverError, Toast.LENGTH_SHORT).show();
                        }
                        if (refresh!=null){
                            refresh.refreshComplete();
                            footer.loadMoreComplete();
                        }
                    }
                });
    }
    /**
     * Page 1 replaces the list and the adapter, later pages append, and a page past pageCount ends
     * loading. With pageCount 3: page 1 builds the adapter, pages 2 and 3 append, and a load-more
     * for page 4 falls to the final else and disables the footer.
     */
    private void parseData(String response) {
        try {
            if (response!=null){
                Gson gson=new Gson();
                DaySignworkentity entity=gson.fromJson(response,DaySignworkentity.class);
                pageCount=entity.data.pageCount;
                if (pageCount==0){
                    pageCount=1;
                }
                if (currentPage<=pageCount) {
                    if (currentPage==1){
                        // When everything fits on one page, load-more is turned off at once so the
                        // footer never asks for page 2.
                        if (pageCount==1){
                            tv_loadmore.setVisibility(View.VISIBLE);
                            tv_loadmore.setText("");
                            pb.setVisibility(View.GONE);
                            footer.setLoadEnable(false);
                        }
                        // A page-1 result always starts from empty lists, whether it comes from
                        // initview, a refresh or a filter.
                        currentPage=1;
                        if (newlist!=null){
                            newlist.clear();
                        }
                        if (list_one!=null){
                            list_one.clear();
                        }
                        // The response list becomes the new list_one. The adapter is rebuilt from
                        // it below, so selection flags kept in the old adapter are discarded.
                        list_one=entity.data.groupInfo;
                        if (list_one!=null){
                            // An empty first page shows the end-of-list footer with blank text and
                            // turns off load-more. The adapter is kept and told its list is empty.
                            if (list_one.size()==0){
                                // When a refresh or filter returns nothing, the existing adapter
                                // is only notified. It is not replaced.
                                if (adapter!=null){
                                    adapter.notifyDataSetChanged();
                                }
                                tv_loadmore.setVisibility(View.VISIBLE);
                                tv_loadmore.setText("");
                                pb.setVisibility(View.GONE);
                                footer.setLoadEnable(false);
                            }else {
                                // The selected count restarts at 0 and the total is the number of
                                // works loaded so far, for example 40 after a full first page.
                                selectcounts.setText("0");
                                totalcounts.setText(String.valueOf(list_one.size()));
                                adapter=new ChooseDaySignWorksAdapter(list_one,ChooseDaySignWork.this);
                                can_content_view.setAdapter(adapter);
                                adapter.setOnItemClickListener(new ChooseDaySignWorksAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(int position) {

                                    }
                                });
                            }
                        }
                    }
                    // Separate from the page-1 block, so exactly one of the two runs for any
                    // currentPage within range.
                    if (currentPage>1){
                        newlist=entity.data.groupInfo;
                        if (newlist!=null){
                            // An empty later page is treated as the end of the data, even when
                            // pageCount says more pages exist.
                            if (newlist.size()==0){
                                tv_loadmore.setVisibility(View.VISIBLE);
                                tv_loadmore.setText("");
                                pb.setVisibility(View.GONE);
                                footer.setLoadEnable(false);
                            }else {
                                // The total grows with each page, for example from 40 to 80 after
                                // page 2. The selected count and the select-all state are left
                                // unchanged.
                                list_one.addAll(newlist);
                                totalcounts.setText(String.valueOf(list_one.size()));
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                } else {
                    // Reached when load-more has already moved currentPage past pageCount.
                    // currentPage is not moved back.
                    tv_loadmore.setVisibility(View.VISIBLE);
                    tv_loadmore.setText("");
                    pb.setVisibility(View.GONE);
                    footer.setLoadEnable(false);
                }
            }
        }catch (Exception e){
            if (refresh!=null){
                refresh.refreshComplete();
                footer.loadMoreComplete();
            }
            e.printStackTrace();
        }
    }
    //重新登录
    public void reLogin() {
        // Posts the stored phone and password. A failed call, or any state other than "success",
        // shows the failure page with its retry.
        OkHttpUtils
                .post()
                .url(URLTOServer.reLoginUrl)
                .addParams("phone", userPhone)
                .addParams("password", password)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // Unlike the data request, a failed re-login does not touch the refresh
                        // indicators. It only swaps in the exception page.
                        setContentView(StaticData.exceptionPage);
                        click();
                        Toast.makeText(ChooseDaySignWork.this, serverOver, Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onResponse(String response) {
                        // A null body from the re-login call leaves the screen as it is, with no
                        // toast.
                        if (response != null) {
                            try {
                                JSONObject jo = new JSONObject(response);
                                String result = jo.getString("state");
                                if (result.equals("success")) {
                                    // The retry reuses currentPage, firsttype and thirdtype, so it
                                    // repeats the request that reported noLogin.
                                    getDataFromServer();
                                } else {
                                    setContentView(StaticData.exceptionPage);
                                    click();
                                }
                            } catch (JSONException e) {
                                setContentView(StaticData.exceptionPage);
                                click();
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }
    /**
     * Looks up the loading_again and back views in the exception layout, so it must run right
     * after setContentView(StaticData.exceptionPage). On any other layout those lookups would not
     * find these views.
     */
    public void click() {
        RelativeLayout rl_loading_again = (RelativeLayout) this.findViewById(R.id.loading_again);
        rl_loading_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isFastClick filters quick repeat taps, so one tap rebuilds the screen once
                // instead of starting several requests.
                if (!NoDoubleClickListener.isFastClick()){
                    initview();
                }
            }
        });
        ImageView back=(ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * After a one-second delay, moves currentPage forward and fetches. parseData then decides
     * whether that page is appended or ends the list.
     */
    @Override
    public void onLoadMore() {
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
        refresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delayed task can run after onDestroy has cleared the static views, and this
                // return stops it from touching them.
                if (select_all==null) return;
                select_all.setText("全选");
                allchoose=false;
                // Only the selected-ID map is cleared here. Item flags and counters are reset when
                // page 1 comes back and a new adapter is built.
                if (adapter!=null){
                    adapter.selectIds.clear();
                }
                rl_addto.setBackgroundColor(Color.parseColor("#a5a5a5"));
                currentPage = 1;
                // The footer is set back to its loading state and re-enabled, because an earlier
                // last page may have disabled it.
                tv_loadmore.setVisibility(View.GONE);
                pb.setVisibility(View.VISIBLE);
                footer.setLoadEnable(true);
                getDataFromServer();
            }
        }, 1000);
    }
    //筛选
    protected void initPopupWindow() {
        //获取LayoutInflater实例
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupWindowView = inflater.inflate(R.layout.pop_me_selectworks, null);
        // The popup is 296dp wide and as tall as its content. The last argument makes it
        // focusable, so touches outside it dismiss it.
        popupWindow = new PopupWindow(popupWindowView, DensityUtils.dp2px(getApplicationContext(), 296), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setAnimationStyle(R.style.AnimationRightFade);
        popupWindow.showAtLocation(getLayoutInflater().inflate(R.layout.act_me_choosedaysignwork, null), Gravity.RIGHT, 0, 0);
        // The activity window is dimmed to 0.8 while the popup is open, and the dismiss listener
        // sets it back to 1.0 however the popup closes.
        backgroundAlpha(0.8f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //popupWindow隐藏时恢复屏幕正常透明度
                backgroundAlpha(1.0f);
            }
        });
        TextView tv_quanbu=(TextView)popupWindowView.findViewById(R.id.tv_quanbu);
        TextView tv_guohua=(TextView)popupWindowView.findViewById(R.id.tv_guohua);
        TextView tv_shufa=(TextView)popupWindowView.findViewById(R.id.tv_shufa);
        TextView tv_fl_quanbu=(TextView)popupWindowView.findViewById(R.id.tv_fl_quanbu);
        TextView tv_fl_shanshui=(TextView)popupWindowView.findViewById(R.id.tv_fl_shanshui);
        TextView tv_fl_huaniao=(TextView)popupWindowView.findViewById(R.id.tv_fl_huaniao);
        TextView tv_fl_renwu=(TextView)popupWindowView.findViewById(R.id.tv_fl_renwu);
        TextView tv_fl_kaishu=(TextView)popupWindowView.findViewById(R.id.tv_fl_kaishu);
        TextView tv_fl_xingshu=(TextView)popupWindowView.findViewById(R.id.tv_fl_xingshu);
        TextView tv_fl_caoshu=(TextView)popupWindowView.findViewById(R.id.tv_fl_caoshu);
        TextView tv_fl_lishu=(TextView)popupWindowView.findViewById(R.id.tv_fl_lishu);
        TextView tv_fl_zhuanshu=(TextView)popupWindowView.findViewById(R.id.tv_fl_zhuanshu);
        final LinearLayout first_line=(LinearLayout) popupWindowView.findViewById(R.id.first_line);
        final LinearLayout thirdline=(LinearLayout) popupWindowView.findViewById(R.id.thirdline);
        final TextView tv_fl_quanbu2=(TextView)popupWindowView.findViewById(R.id.tv_fl_quanbu2);
        TextView tv_sure=(TextView) popupWindowView.findViewById(R.id.tv_sure);
        // Confirming copies both label sets into lists and passes them to
        // ChooseUtils.getReturnList. The "firstClass" and "thirdClass" lists it returns are stored
        // as JSON array strings. The selection is then cleared and page 1 is requested with the
        // new filter.
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> firstlist=new ArrayList<String>();
                ArrayList<String> thirdlist=new ArrayList<String>();
                Set<String> first=firstmap.keySet();
                Set<String> third=thirdmap.keySet();
                for (String s:first) {
                    firstlist.add(s);
                }
                for (String s:third) {
                    thirdlist.add(s);
                }
                HashMap<String,ArrayList<String>> returnList=ChooseUtils.getReturnList(firstlist,thirdlist);
                ArrayList<String> firstClass = returnList.get("firstClass");
                ArrayList<String> thirdClass = returnList.get("thirdClass");
                JSONArray firstjson=new JSONArray();
                JSONArray thirdjson=new JSONArray();
                for (String classId : firstClass) {
                    firstjson.put(classId);
                }
                for (String classId : thirdClass) {
                    thirdjson.put(classId);
                }
                // These strings are what every later request sends, including refresh, load-more
                // and retry, until the next confirm.
                firsttype=String.valueOf(firstjson);
                thirdtype=String.valueOf(thirdjson);
                rl_addto.setBackgroundColor(Color.parseColor("#a5a5a5"));
                selectcounts.setText("0");
                totalcounts.setText("0");
                select_all.setText("全选");
                allchoose=false;
                if (adapter!=null){
                    adapter.selectIds.clear();
                }
                currentPage = 1;
                tv_loadmore.setVisibility(View.GONE);
                pb.setVisibility(View.VISIBLE);
                footer.setLoadEnable(true);
                getDataFromServer();
                // The request above has already read firsttype and thirdtype, so resetting the
                // maps here does not change it.
                firstmap.clear();
                thirdmap.clear();
                firstmap.put("全部","全部");
                thirdmap.put("全部","全部");
                popupWindow.dismiss();
            }
        });
        TextView tv_cancle=(TextView) popupWindowView.findViewById(R.id.tv_cancle);
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel discards the edits made in the popup. firsttype and thirdtype keep the
                // last confirmed filter, so the list is not reloaded.
                firstmap.clear();
                thirdmap.clear();
                firstmap.put("全部","全部");
                thirdmap.put("全部","全部");
                popupWindow.dismiss();
            }
        });
        // The popup always opens showing "全部" at both levels, even when a narrower filter is in
        // effect, and the maps are reset to match.
        tv_quanbu.setSelected(true);
        tv_fl_quanbu.setSelected(true);
        firstmap.clear();
        thirdmap.clear();
        firstmap.put("全部","全部");
        thirdmap.put("全部","全部");

        // "全部" at the top level shows both sub-item rows and all sub-items except tv_fl_quanbu2,
        // and resets both maps to "全部".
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
                firstmap.put("全部","全部");
                thirdmap.put("全部","全部");
            }
        });
        tv_guohua.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "国画" shows first_line and tv_fl_renwu, and hides thirdline, tv_fl_quanbu2 and the
                // kaishu and xingshu items. Sub-items reset to tv_fl_quanbu.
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
                // firstmap holds only one top-level label at a time, because each top-level tap
                // clears it before adding its own label.
                firstmap.put("国画","国画");
                thirdmap.put("全部","全部");
            }
        });
        tv_shufa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "书法" hides first_line and tv_fl_renwu, and shows thirdline, tv_fl_quanbu2, kaishu
                // and xingshu. Sub-items reset to tv_fl_quanbu2.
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
                firstmap.put("书法","书法");
                thirdmap.put("全部","全部");
            }
        });
        tv_fl_quanbu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tv_fl_quanbu and tv_fl_quanbu2 both reset thirdmap to "全部" alone and clear every
                // sub-item highlight.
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
                thirdmap.put("全部","全部");
            }
        });
        // Sub-items toggle on their own. Starting from {"全部"}, tapping 山水 gives {"山水"}, then 花鸟
        // gives {"山水","花鸟"}, and tapping 山水 again gives {"花鸟"}. Removing the last one leaves
        // thirdmap empty until a quanbu item or a top-level item puts "全部" back.
        tv_fl_shanshui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_fl_quanbu.setSelected(false);
                tv_fl_quanbu2.setSelected(false);
                if(tv_fl_shanshui.isSelected()){
                    tv_fl_shanshui.setSelected(false);
                    thirdmap.remove("山水");
                }else {
                    thirdmap.remove("全部");
                    thirdmap.put("山水","山水");
                    tv_fl_shanshui.setSelected(true);
                }
            }
        });
        // Same toggle for 花鸟. Here the two quanbu highlights are cleared after the change rather
        // than before, which gives the same result.
        tv_fl_huaniao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(tv_fl_huaniao.isSelected()){
                    thirdmap.remove("花鸟");
                    tv_fl_huaniao.setSelected(false);
                }else {
                    thirdmap.remove("全部");
                    thirdmap.put("花鸟","花鸟");
                    tv_fl_huaniao.setSelected(true);
                }
                tv_fl_quanbu.setSelected(false);
                tv_fl_quanbu2.setSelected(false);
            }
        });
        // Same toggle for 人物, which is visible under "全部" and "国画" and hidden under "书法".
        tv_fl_renwu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(tv_fl_renwu.isSelected()){
                    thirdmap.remove("人物");
                    tv_fl_renwu.setSelected(false);
                }else {
                    thirdmap.remove("全部");
                    thirdmap.put("人物","人物");
                    tv_fl_renwu.setSelected(true);
                }
                tv_fl_quanbu.setSelected(false);
                tv_fl_quanbu2.setSelected(false);
            }
        });
        // tv_fl_quanbu2 is visible only under "书法", where it takes the place of tv_fl_quanbu as
        // that row's reset item.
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
                thirdmap.put("全部","全部");
            }
        });
        // Same toggle for 楷书, which is shown under "全部" and "书法" and hidden under "国画".
        tv_fl_kaishu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(tv_fl_kaishu.isSelected()){
                    thirdmap.remove("楷书");
                    tv_fl_kaishu.setSelected(false);
                }else {
                    thirdmap.remove("全部");
                    thirdmap.put("楷书","楷书");
                    tv_fl_kaishu.setSelected(true);
                }
                tv_fl_quanbu.setSelected(false);
                tv_fl_quanbu2.setSelected(false);
            }
        });
        // Same toggle for 行书, with the same visibility as 楷书.
        tv_fl_xingshu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(tv_fl_xingshu.isSelected()){
                    thirdmap.remove("行书");
                    tv_fl_xingshu.setSelected(false);
                }else {
                    thirdmap.remove("全部");
                    thirdmap.put("行书","行书");
                    tv_fl_xingshu.setSelected(true);
                }
                tv_fl_quanbu.setSelected(false);
                tv_fl_quanbu2.setSelected(false);
            }
        });
        // Same toggle for 草书. No top-level handler hides or shows this item, so it stays visible
        // whenever its row is.
        tv_fl_caoshu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(tv_fl_caoshu.isSelected()){
                    thirdmap.remove("草书");
                    tv_fl_caoshu.setSelected(false);
                }else {
                    thirdmap.remove("全部");
                    thirdmap.put("草书","草书");
                    tv_fl_caoshu.setSelected(true);
                }
                tv_fl_quanbu.setSelected(false);
                tv_fl_quanbu2.setSelected(false);
            }
        });
        // Same toggle for 隶书, with the same visibility as 草书.
        tv_fl_lishu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(tv_fl_lishu.isSelected()){
                    thirdmap.remove("隶书");
                    tv_fl_lishu.setSelected(false);
                }else {
                    thirdmap.remove("全部");
                    thirdmap.put("隶书","隶书");
                    tv_fl_lishu.setSelected(true);
                }
                tv_fl_quanbu.setSelected(false);
                tv_fl_quanbu2.setSelected(false);
            }
        });
        // Same toggle for 篆书. Its label is added to thirdmap in tap order, and the LinkedHashMap
        // keeps that order for the lists built on confirm.
        tv_fl_zhuanshu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(tv_fl_zhuanshu.isSelected()){
                    thirdmap.remove("篆书");
                    tv_fl_zhuanshu.setSelected(false);
                }else {
                    thirdmap.remove("全部");
                    thirdmap.put("篆书","篆书");
                    tv_fl_zhuanshu.setSelected(true);
                }
                tv_fl_quanbu.setSelected(false);
                tv_fl_quanbu2.setSelected(false);
            }
        });
    }
    /**
     * 设置添加屏幕的背景透明度
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha)
    {
        // The alpha applies to the whole activity window, not to a single view, so everything
        // behind the popup is dimmed together.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }
}
