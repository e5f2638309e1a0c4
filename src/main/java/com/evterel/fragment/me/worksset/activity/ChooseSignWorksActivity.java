/*
 * Lists works fetched page by page from URLTOServer.MyWorksLibrary, grouped under each GroupInfo's
 * foundTime, and lets them be ticked one by one in the adapter or all at once. The ticked ids go
 * to ChooseWorkSetActivity as a JSON array string. initview builds the screen and starts
 * getDataFromServer, whose callback hands a success body to parseData. For page 1, parseData
 * builds a fresh ChooseSignWorksAdapter over groupWorksInfo and timelist; later pages are merged
 * into those same collections. onRefresh, onLoadMore and the filter popup's confirm change
 * currentPage or the firsttype/thirdtype strings and fetch again, sharing the public static
 * counter views, allchoose and adapter.selectIds. A failure swaps in StaticData.exceptionPage,
 * where click() wires a retry back to initview, and a noLogin state goes through reLogin before
 * the same request is repeated.
 */
package com.evterel.fragment.me.worksset.activity;

import android.app.Dialog;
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
import com.evterel.fragment.me.worksset.adapter.ChooseSignWorksAdapter;
import com.evterel.fragment.me.worksset.bean.Signworkentity;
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
 * 选择作品并添加到作品集 Activity
 *
 */

public class ChooseSignWorksActivity extends BaseActivity implements CanRefreshLayout.OnRefreshListener, RVHeaderFooter.OnLoadMoreListener {
    /**
     * 1-based page number sent as the page parameter. initview, onRefresh and the filter confirm
     * set it back to 1, and onLoadMore raises it by one.
     */
    private int currentPage = 1;
    //用户手机号
    private String userPhone;
    //密码
    private String password;
    private CanRefreshLayout refresh;
    private ProgressBar pb;
    private TextView tv_loadmore;
    private RVHeaderFooter footer;
    private RecyclerView can_content_view;
    private GoogleCircleHookRefreshView can_refresh_header;
    /**
     * Page total from the last parsed response. parseData raises 0 to 1, so an empty result still
     * counts as one page.
     */
    private int pageCount;
    /**
     * Toast texts: serverError when a response body is null, serverOver when the request itself
     * fails or relogin fails.
     */
    private String serverError = "服务器异常";
    private String serverOver = "网络异常";
    private ImageView iv_back;
    /**
     * Tracks whether select-all is active. It and the static views below are public static so code
     * outside this class can reach them. initview resets the flag and rebinds the views on every
     * call.
     */
    public static boolean allchoose = false;
    public static TextView select_all;
    private PopupWindow popupWindow;
    private ChooseSignWorksAdapter adapter;
    public static TextView selectcounts;
    public static TextView totalcounts;
    /**
     * Works keyed by the foundTime of each GroupInfo. It is taken from page 1's response and then
     * grown in place by later pages, so its contents always cover every page loaded since the last
     * first-page load.
     */
    private LinkedHashMap<String, ArrayList<Signworkentity.Data.Info>> groupWorksInfo;
    /**
     * Groups and group order of the most recent page beyond the first. They are only read while
     * merging into groupWorksInfo and timelist.
     */
    private LinkedHashMap<String, ArrayList<Signworkentity.Data.Info>> newgroup;
    /**
     * Display order of the groups. Both totals loops walk this list and look up each foundTime in
     * groupWorksInfo.
     */
    private ArrayList<Signworkentity.Data.GroupInfo> timelist;
    private ArrayList<Signworkentity.Data.GroupInfo> newtimelist;
    private RelativeLayout rl_selecttype;
    public static RelativeLayout rl_addto;
    /**
     * Both maps are used as ordered sets, with each key equal to its value, holding the popup's
     * first-class and third-class choices. Every reset puts back the single key 全部.
     */
    private LinkedHashMap<String, String> firstmap = new LinkedHashMap<>();
    private LinkedHashMap<String, String> thirdmap = new LinkedHashMap<>();
    /**
     * JSON array strings sent as firstClass and thirdClass. They are empty until the popup's
     * confirm sets them, and initview does not clear them, so a retry keeps the last applied
     * filter.
     */
    private String firsttype = "";
    private String thirdtype = "";


    @Override
    protected void initVariables() {
        // Credentials come from the private preferences file named data. Either one is null when
        // it was never stored, and reLogin sends them unchanged.
        SharedPreferences sharedata = getSharedPreferences("data", MODE_PRIVATE);
        userPhone = sharedata.getString("userPhone", null);
        password = sharedata.getString("password", null);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        initview();
    }


    /**
     * Nothing happens here; the first fetch is started at the end of initview instead.
     */
    @Override
    protected void loadData() {

    }

    /**
     * Builds the screen, or rebuilds it on retry from the exception page. setContentView replaces
     * whatever layout is showing, so every view field and listener is bound again here. The lists
     * are emptied and the page and select-all state reset before the views are wired. The fetch
     * runs last so its callbacks find the views already assigned.
     */
    protected void initview() {
        setContentView(R.layout.act_me_choosesignworks);
        TyjActivityManager.addActivity(this, "ChooseSignWorksActivity");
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
        // Back to page 1. The filter strings are left alone, so a retry fetches with the last
        // confirmed filter.
        currentPage = 1;
        allchoose = false;
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        select_all = (TextView) findViewById(R.id.select_all);
        rl_selecttype = (RelativeLayout) findViewById(R.id.rl_selecttype);
        rl_addto = (RelativeLayout) findViewById(R.id.rl_addto);
        selectcounts = (TextView) findViewById(R.id.selectcounts);
        totalcounts = (TextView) findViewById(R.id.totalcounts);
        can_refresh_header = (GoogleCircleHookRefreshView) findViewById(R.id.can_refresh_header);
        footer = (RVHeaderFooter) findViewById(R.id.footer);
        can_content_view = (RecyclerView) findViewById(R.id.can_content_view);
        refresh = (CanRefreshLayout) findViewById(R.id.refresh);
        pb = (ProgressBar) findViewById(R.id.pb);
        tv_loadmore = (TextView) findViewById(R.id.tv_loadmore);
        // This activity receives the pull-to-refresh gesture in onRefresh; the footer below routes
        // load-more to onLoadMore.
        refresh.setOnRefreshListener(this);
        refresh.setMaxFooterHeight((int) getResources().getDimension(R.dimen.dimen_super_super));
        refresh.setStyle(1, 0);
        // A one-column grid, so the rows stack like a plain vertical list.
        can_content_view.setLayoutManager(new GridLayoutManager(this, 1));
        footer.attachTo(can_content_view, false);
        footer.setLoadMoreListener(this);
        //设置item的间距
        can_content_view.addItemDecoration(new SpaceItemFindAlbumperson(0));
        // Toggles between selecting every loaded work and selecting none. Both paths walk the
        // adapter's receivetimelist and look up each foundTime in adapter.mDatas. Groups with no
        // entry are skipped, and isSelected is set on every Info in the rest.
        select_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    if (allchoose) {
                        select_all.setText("全选");
                        allchoose = false;
                        // The unselect path puts the counter and the add button's grey back before
                        // the flags and ids are cleared.
                        selectcounts.setText("0");
                        rl_addto.setBackgroundColor(Color.parseColor("#a5a5a5"));
                        for (int i = 0; i < adapter.receivetimelist.size(); i++) {
                            ArrayList<Signworkentity.Data.Info> infos = adapter.mDatas.get(adapter.receivetimelist.get(i).foundTime);
                            if (infos == null) continue;
                            for (int j = 0; j < infos.size(); j++) {
                                infos.get(j).isSelected = false;
                            }
                        }
                        adapter.selectIds.clear();
                    } else {
                        // The select path clears selectIds first and then refills it keyed by
                        // worksId, so repeated taps do not pile up entries.
                        adapter.selectIds.clear();
                        select_all.setText("取消全选");
                        allchoose = true;
                        int count = 0;
                        for (int i = 0; i < adapter.receivetimelist.size(); i++) {
                            ArrayList<Signworkentity.Data.Info> infos = adapter.mDatas.get(adapter.receivetimelist.get(i).foundTime);
                            if (infos == null) continue;

                            // count is the sum of the group sizes; for example, groups of 3 and 2
                            // give 5, which selectcounts shows.
                            count = count + infos.size();

                            for (int j = 0; j < infos.size(); j++) {
                                infos.get(j).isSelected = true;
                                adapter.selectIds.put(infos.get(j).worksId, infos.get(j).worksId);

                            }
                        }
                        // The add button turns red only when something was actually selected. With
                        // zero works it keeps its current color.
                        if (count > 0) {
                            rl_addto.setBackgroundColor(Color.parseColor("#e60000"));
                        }
                        selectcounts.setText(String.valueOf(count));
                    }
                    // One full rebind, so every visible row picks up its new isSelected flag.
                    adapter.notifyDataSetChanged();
                }
            }
        });
        // Opens the filter popup. If anything is selected, a dialog asks first, because confirming
        // a filter later clears the selection. With nothing selected the popup opens at once. With
        // no adapter yet, only a toast is shown.
        rl_selecttype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    if (adapter.selectIds.size() > 0) {
                        final Dialog dialog = new Dialog(ChooseSignWorksActivity.this, R.style.load_dialog);
                        View view = View.inflate(ChooseSignWorksActivity.this, R.layout.save_dialog, null);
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
                                // The popup is opened before the dialog is dismissed. The
                                // selection itself is only cleared later, by the popup's tv_sure.
                                initPopupWindow();
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    } else {
                        initPopupWindow();
                    }
                }else{
                    Toast.makeText(ChooseSignWorksActivity.this,"暂无作品可筛选！",Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Sends the selected ids as one JSON array string, for example ["a","b"]. It goes in the
        // worksIds extra, with intenttype set to sign, to ChooseWorkSetActivity. An empty or
        // missing selection only shows a toast, and with no adapter nothing happens.
        rl_addto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    if (adapter.selectIds != null) {
                        if (adapter.selectIds.size() > 0) {
                            final Set<String> ids = adapter.selectIds.keySet();
                            JSONArray worksIds = new JSONArray();
                            for (String id : ids) {
                                worksIds.put(id);
                            }
                            Intent intent = new Intent(ChooseSignWorksActivity.this, ChooseWorkSetActivity.class);
                            intent.putExtra("worksIds", String.valueOf(worksIds));
                            intent.putExtra("intenttype", "sign");
                            startActivity(intent);
                        } else {
                            Toast.makeText(ChooseSignWorksActivity.this, "请选择您要添加的作品！", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(ChooseSignWorksActivity.this, "请选择您要添加的作品！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        getDataFromServer();
    }

    /**
     * Posts one page request. page is currentPage, pageSize is fixed at 12, worksLibClass at 2,
     * and firstClass and thirdClass carry firsttype and thirdtype. Each callback path ends the
     * pull and load-more indicators so the list can take the next gesture.
     */
    private void getDataFromServer() {
        OkHttpUtils.post().url(URLTOServer.MyWorksLibrary).addParams("page", String.valueOf(currentPage))
                .addParams("pageSize", "12").addParams("worksLibClass", "2").
                addParams("firstClass", firsttype).addParams("thirdClass", thirdtype).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // A failed request replaces the content with the shared exception page. click()
                // has to follow setContentView because it looks up its views in that page.
                setContentView(StaticData.exceptionPage);
                click();
                Toast.makeText(ChooseSignWorksActivity.this, serverOver, Toast.LENGTH_SHORT).show();
                if (refresh != null) {
                    refresh.refreshComplete();
                    footer.loadMoreComplete();
                }
            }

            @Override
            public void onResponse(String response) {
                // The indicators are closed before parsing and again after it, so every branch
                // below, the catch included, leaves them stopped.
                if (refresh != null) {
                    refresh.refreshComplete();
                    footer.loadMoreComplete();
                }
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // The state field picks the branch. success parses the page, error shows
                        // the exception page, and noLogin logs in again and then repeats this same
                        // request. Any other value only ends the indicators. A body without state
                        // throws, and the catch below also shows the exception page.
                        String result = jsonObject.getString("state");
                        if ("success".equals(result)) {
                            parseData(response);
                        } else if ("error".equals(result)) {
                            setContentView(StaticData.exceptionPage);
                            click();
                        } else if ("noLogin".equals(result)) {
                            reLogin();
                        }
                    } catch (JSONException e) {
                        setContentView(StaticData.exceptionPage);
                        click();
                        e.printStackTrace();
                    }
                } else {
                    // A null body changes no data and only shows a toast.
                    Toast.makeText(ChooseSignWorksActivity.this, serverError, Toast.LENGTH_SHORT).show();
                }
                if (refresh != null) {
                    refresh.refreshComplete();
                    footer.loadMoreComplete();
                }
            }
        });
    }

    /**
     * Maps the body onto Signworkentity with Gson and applies it according to currentPage. Page 1
     * replaces groupWorksInfo and timelist and builds a new adapter. Later pages merge into those
     * collections. A page past pageCount only shuts the footer. Any exception thrown here, such as
     * from a missing data object, is caught below and only ends the indicators.
     */
    private void parseData(String response) {
        try {
            if (response != null) {
                Gson gson = new Gson();
                Signworkentity entity = gson.fromJson(response, Signworkentity.class);
                pageCount = entity.data.pageCount;
                // Example: a pageCount of 0 becomes 1, so with currentPage 1 the check below
                // passes and the empty first page is handled with the footer disabled, instead of
                // falling into the else branch.
                if (pageCount == 0) {
                    pageCount = 1;
                }
                if (currentPage <= pageCount) {
                    if (currentPage == 1) {
                        // A single page means there is nothing more to load. The footer's spinner
                        // is swapped for an empty text and load-more is turned off.
                        if (pageCount == 1) {
                            tv_loadmore.setVisibility(View.VISIBLE);
                            tv_loadmore.setText("");
                            pb.setVisibility(View.GONE);
                            footer.setLoadEnable(false);
                        }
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
                        // The fields now point at the new page's collections. The clears above
                        // only emptied the previous ones.
                        groupWorksInfo = entity.data.groupWorksInfo;
                        timelist = entity.data.groupInfo;
                        if (groupWorksInfo != null) {
                            // An empty map keeps the old adapter, if there is one, and just asks
                            // it to rebind. Load-more is turned off.
                            if (groupWorksInfo.size() == 0) {
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                                tv_loadmore.setVisibility(View.VISIBLE);
                                tv_loadmore.setText("");
                                pb.setVisibility(View.GONE);
                                footer.setLoadEnable(false);
                            } else {
                                // Total number of works across the groups, in timelist order; for
                                // example, two groups of 4 and 8 show 12. The selected count
                                // starts again at 0.
                                int count = 0;
                                for (int i = 0; i < timelist.size(); i++) {
                                    ArrayList<Signworkentity.Data.Info> infos = groupWorksInfo.get(timelist.get(i).foundTime);
                                    count = count + infos.size();
                                }
                                selectcounts.setText("0");
                                totalcounts.setText(String.valueOf(count));

                                // Each first page gets a new adapter built from the freshly
                                // assigned groupWorksInfo and timelist. Its item click listener
                                // does nothing.
                                adapter = new ChooseSignWorksAdapter(groupWorksInfo, timelist, ChooseSignWorksActivity.this);
                                can_content_view.setAdapter(adapter);
                                adapter.setOnItemClickListener(new ChooseSignWorksAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(int position) {

                                    }
                                });
                            }
                        }
                    }
                    // Later pages reuse the adapter from page 1 and merge into the collections it
                    // was given.
                    if (currentPage > 1) {
                        newgroup = entity.data.groupWorksInfo;
                        newtimelist = entity.data.groupInfo;
                        if (newgroup != null) {
                            if (newgroup.size() == 0) {
                                tv_loadmore.setVisibility(View.VISIBLE);
                                tv_loadmore.setText("");
                                pb.setVisibility(View.GONE);
                                footer.setLoadEnable(false);
                            } else {
                                // New group keys must be appended to timelist before the maps are
                                // merged. Once merged, containsKey is true for every key, and no
                                // new group would ever reach timelist.
                                for (int i = 0; i < newtimelist.size(); i++) {
                                    if (!groupWorksInfo.containsKey(newtimelist.get(i).foundTime)) {
                                        timelist.add(newtimelist.get(i));
                                    }
                                }
                                // Works under a foundTime that is already present are appended to
                                // that group, and new keys are added. Example: existing {A:[x,y]}
                                // with timelist [A]; page 2 brings {A:[z], B:[w]} with [A,B]. The
                                // result is timelist [A,B], map {A:[x,y,z], B:[w]}, and a total of
                                // 4.
                                for (String key : newgroup.keySet()) {
                                    if (groupWorksInfo.containsKey(key)) {
                                        groupWorksInfo.get(key).addAll(newgroup.get(key));
                                    } else {
                                        groupWorksInfo.put(key, newgroup.get(key));
                                    }
                                }
                                int count = 0;
                                for (int i = 0; i < timelist.size(); i++) {
                                    ArrayList<Signworkentity.Data.Info> infos = groupWorksInfo.get(timelist.get(i).foundTime);
                                    count = count + infos.size();
                                }
                                totalcounts.setText(String.valueOf(count));
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }

                } else {
                    // currentPage has run past pageCount, for example page 4 of 3 after a
                    // load-more. currentPage is left as it is and load-more is turned off.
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

    /**
     * Posts the stored phone and password to reLoginUrl. On state success it repeats
     * getDataFromServer with the unchanged page and filter. Any other state shows the exception
     * page, a request failure also shows a toast, and a malformed body is only logged.
     */
    public void reLogin() {
        OkHttpUtils.post().url(URLTOServer.reLoginUrl).addParams("phone", userPhone).addParams("password", password).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                setContentView(StaticData.exceptionPage);
                click();
                Toast.makeText(ChooseSignWorksActivity.this, serverOver, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String result = jsonObject.getString("state");
                        if (result.equals("success")) {
                            getDataFromServer();
                        } else {
                            setContentView(StaticData.exceptionPage);
                            click();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Wires the exception page's controls, so it only works right after
     * setContentView(StaticData.exceptionPage). Retry rebuilds the whole screen through initview,
     * with isFastClick filtering out rapid repeat taps. Back closes the activity.
     */
    public void click() {
        RelativeLayout rl_loading_again = (RelativeLayout) findViewById(R.id.loading_again);
        rl_loading_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NoDoubleClickListener.isFastClick()) {
                    initview();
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

    /**
     * Waits 1000 ms on the refresh layout's message queue, then requests the next page. The page
     * number only rises when the delayed task runs.
     */
    @Override
    public void onLoadMore() {
        refresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                currentPage = currentPage + 1;
                getDataFromServer();
            }
        }, 1000);
    }

    /**
     * After the same 1000 ms delay, resets the counters, the select-all state, the selected ids
     * and the add button color. It then returns to page 1 and re-enables load-more before
     * fetching, so parseData takes the first-page path with the current filter.
     */
    @Override
    public void onRefresh() {
        refresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                selectcounts.setText("0");
                totalcounts.setText("0");
                select_all.setText("全选");
                allchoose = false;
                if (adapter != null) {
                    adapter.selectIds.clear();
                }
                rl_addto.setBackgroundColor(Color.parseColor("#a5a5a5"));
                currentPage = 1;
                tv_loadmore.setVisibility(View.GONE);
                pb.setVisibility(View.VISIBLE);
                footer.setLoadEnable(true);
                getDataFromServer();
            }
        }, 1000);
    }

    /**
     * Builds a new filter popup on each call and resets firstmap and thirdmap to the 全部 key, so
     * choices from a cancelled or dismissed popup never carry over. The top-row buttons pick one
     * first-class key and the sub-buttons toggle third-class keys. tv_sure turns both sets into
     * the filter strings and fetches page 1 again.
     */
    protected void initPopupWindow() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final View popupWindowView = inflater.inflate(R.layout.pop_me_selectworks, null);
        // 创建一个PopuWidow对象
        //设置PopupWindow的宽为296dp
        popupWindow = new PopupWindow(popupWindowView, DensityUtils.dp2px(getApplicationContext(), 296), WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.WHITE));
        popupWindow.setAnimationStyle(R.style.AnimationRightFade);
        // Docked at the right edge. The window is dimmed to 0.8 alpha while the popup shows and
        // set back to 1 by the dismiss listener.
        popupWindow.showAtLocation(getLayoutInflater().inflate(R.layout.act_me_choosesignworks, null), Gravity.RIGHT, 0, 0);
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
        // Copies both key sets into lists in insertion order and lets ChooseUtils.getReturnList
        // map them into the firstClass and thirdClass lists. Each list is stored as a JSON array
        // string for getDataFromServer.
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> firstlist = new ArrayList<String>();
                ArrayList<String> thirdlist = new ArrayList<String>();
                final Set<String> first = firstmap.keySet();
                final Set<String> third = thirdmap.keySet();
                for (String firstKey : first) {
                    firstlist.add(firstKey);
                }
                for (String thirdKey : third) {
                    thirdlist.add(thirdKey);
                }
                HashMap<String, ArrayList<String>> returnList = ChooseUtils.getReturnList(firstlist, thirdlist);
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
                firsttype = String.valueOf(firstjson);
                thirdtype = String.valueOf(thirdjson);
                // Confirming a filter discards the current selection and paging. The counters,
                // select-all, selectIds and button color are reset, the page goes back to 1 and
                // load-more is turned on.
                rl_addto.setBackgroundColor(Color.parseColor("#a5a5a5"));
                selectcounts.setText("0");
                totalcounts.setText("0");
                select_all.setText("全选");
                allchoose = false;
                if (adapter != null) {
                    adapter.selectIds.clear();
                }
                currentPage = 1;
                tv_loadmore.setVisibility(View.GONE);
                pb.setVisibility(View.VISIBLE);
                footer.setLoadEnable(true);
                // The request reads firsttype and thirdtype when this call builds it, so resetting
                // the maps afterwards does not affect it.
                getDataFromServer();
                firstmap.clear();
                thirdmap.clear();
                firstmap.put("全部", "全部");
                thirdmap.put("全部", "全部");
                popupWindow.dismiss();
            }
        });
        TextView tv_cancle = (TextView) popupWindowView.findViewById(R.id.tv_cancle);
        // Cancel drops the choices without touching firsttype or thirdtype, so the list keeps its
        // last applied filter.
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstmap.clear();
                thirdmap.clear();
                firstmap.put("全部", "全部");
                thirdmap.put("全部", "全部");
                popupWindow.dismiss();
            }
        });
        // Initial state: both 全部 buttons are shown as selected, matching the maps reset below.
        tv_quanbu.setSelected(true);
        tv_fl_quanbu.setSelected(true);
        firstmap.clear();
        thirdmap.clear();
        firstmap.put("全部", "全部");
        thirdmap.put("全部", "全部");
        // Shows both sub-rows plus tv_fl_renwu, tv_fl_kaishu and tv_fl_xingshu, and hides
        // tv_fl_quanbu2. It unselects every sub-button and resets both maps to 全部.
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

        // Shows first_line and hides thirdline. It keeps tv_fl_renwu but hides tv_fl_kaishu,
        // tv_fl_xingshu and tv_fl_quanbu2. firstmap becomes the single key 国画 and thirdmap goes
        // back to 全部.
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

        // Hides first_line and tv_fl_renwu and shows thirdline with tv_fl_quanbu2 as its selected
        // 全部 button. firstmap becomes the single key 书法 and thirdmap goes back to 全部.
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

        // Resets the third-class choice to 全部 and unselects every sub-button. firstmap keeps
        // whatever the top row chose.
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

        // Sub-buttons toggle independently. Selecting one removes 全部 and adds its own key;
        // unselecting it removes only its own key. Both 全部 buttons lose their selected look either
        // way. Example: tapping tv_fl_shanshui and then tv_fl_huaniao leaves thirdmap as {山水, 花鸟}.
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

        // Same as tv_fl_quanbu, for the 全部 button that only tv_shufa makes visible.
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

        // Same toggle rule, for the key 楷书. tv_guohua hides this button and tv_quanbu and tv_shufa
        // show it again.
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
        // Same toggle rule, for the key 行书, with the same visibility as tv_fl_kaishu.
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

        // Same toggle rule, for the key 隶书. No top-row button changes its visibility.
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

        // Same toggle rule, for the key 篆书. No top-row button changes its visibility.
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

    /**
     * Sets the activity window's alpha through its layout attributes. 1 is fully opaque and lower
     * values let what lies beneath show through, for example 0.8 while the filter popup is up.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

}
