/*
 * Lets the user choose one of their work sets from a paged server list and add the works passed in
 * through the intent to that set. initVariables reads the stored phone and password and the intent
 * extras, and starts the user-validation query. initview builds the screen and fetches page 1; the
 * validation callback fetches again on success. parseData fills the adapter. Tapping a set asks
 * for confirmation, then sendids posts the set id with the work ids; on success, registered
 * picking screens are closed and WorkActivity opens. A "noLogin" state triggers a re-login with
 * the stored credentials that retries the request, and failures swap in a shared exception page
 * whose retry button reruns initview.
 */
package com.evterel.fragment.me.worksset.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.google.gson.Gson;
import com.evterel.activity.BaseActivity;
import com.evterel.fragment.find.utils.RVHeaderFooter;
import com.evterel.fragment.me.myalbums.utils.TyjActivityManager;
import com.evterel.fragment.me.worksset.adapter.ChooseWorkSetAdapter;
import com.evterel.fragment.me.worksset.bean.MyWorkSetentity;
import com.evterel.fragment.shoppingmall.homepage.decoration.SpaceItemDecoration;
import com.evterel.utils.NoDoubleClickListener;
import com.evterel.utils.StaticData;
import com.evterel.utils.URLTOServer;
import com.evterel.utils.canrefresh.CanRefreshLayout;
import com.evterel.utils.canrefresh.google.GoogleCircleHookRefreshView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the pull-to-refresh listener and the footer's load-more listener; both callbacks reset
 * or advance currentPage and call getDataFromServer.
 */
public class ChooseWorkSetActivity extends BaseActivity implements CanRefreshLayout.OnRefreshListener, RVHeaderFooter.OnLoadMoreListener {

    private GoogleCircleHookRefreshView can_refresh_header;
    private RecyclerView can_content_view;
    private CanRefreshLayout refresh;
    private RVHeaderFooter footer;
    private ProgressBar pb;
    private TextView tv_loadmore;
    /**
     * A 1-based page index sent as "page". initview and onRefresh reset it to 1, and onLoadMore
     * increments it.
     */
    private int currentPage = 1;
    /**
     * The page total reported by the server. parseData turns 0 into 1 so an account with no sets
     * still takes the first-page path.
     */
    private int pageCount;
    private String serverError = "服务器异常";
    private String serverOver = "网络异常";
    private String userPhone;
    private String password;
    /**
     * Backs the adapter and is indexed by item clicks. Page 1 replaces it with the server's list,
     * and later pages are appended to it, so adapter positions match its indexes.
     */
    private ArrayList<MyWorkSetentity.Data.Set> list_one = new ArrayList<>();
    /**
     * Holds only the most recent page after the first, before it is appended to list_one.
     */
    private ArrayList<MyWorkSetentity.Data.Set> newlist;
    private ChooseWorkSetAdapter adapter;
    private TextView tv_creat;
    private String setId;
    private String workname;
    /**
     * Read from the intent in initVariables, then forwarded unchanged to CreatNewWorkSetActivity
     * and sent with every add request. As a static field, it is overwritten each time this screen
     * is opened.
     */
    public static String worksIds;
    private int signcount = 0;
    private int identitycount = 0;
    private ImageView iv_back;
    private Dialog loadbar;
    /**
     * Filled from the validation response. In the "identity" failure path, "1" reopens
     * NewWorksLibraryActivity, and any other value, null included, reopens
     * IdentityLibraryActivity.
     */
    public static String artistState;
    /**
     * Selects which screens the failure dialog's "later" button closes and reopens: "sign",
     * "identity", "daysign", "dayidentity" or "detail". Any other value only dismisses the dialog
     * and stays on this screen.
     */
    private String intenttype;
    /**
     * Passed through to the new-set screen and to the day-based screens that the failure dialog
     * reopens.
     */
    private String time;

    @Override
    protected void initVariables() {
        // Both values are null if nothing was stored. They are read again by reLogin and
        // reLoginSendids.
        SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
        userPhone = sharedata.getString("userPhone", null);
        password = sharedata.getString("password", null);
        Intent intent = getIntent();
        // Only starts the request; the response is handled later in a callback, which stores
        // artistState and fetches the list.
        getUserValidateState();
        intenttype = intent.getStringExtra("intenttype");
        worksIds = intent.getStringExtra("worksIds");
        time = intent.getStringExtra("time");
    }

    @Override
    protected void initViews(Bundle savedInstanceBundle) {
        // Delegates to initview so the exception page's retry button can rerun exactly the same
        // setup.
        initview();
    }

    /**
     * Left empty because fetching starts from initview and from the validation callback.
     */
    @Override
    protected void loadData() {
    }

    /**
     * Rebuilds the whole screen: it sets the layout again, rebinds every view field to the new
     * views, re-registers this activity with TyjActivityManager under the same key and fetches
     * page 1. It runs at creation and again from the exception page's retry button.
     */
    protected void initview() {
        setContentView(R.layout.act_me_chooseset);
        TyjActivityManager.addActivity(this, "ChooseWorkSetActivity");
        // Resets paging and empties both lists so a retry after an error starts over from page 1.
        currentPage = 1;
        if (newlist != null) {
            newlist.clear();
        }
        if (list_one != null) {
            list_one.clear();
        }
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_creat = (TextView) findViewById(R.id.tv_creat);
        can_refresh_header = (GoogleCircleHookRefreshView) findViewById(R.id.can_refresh_header);
        footer = (RVHeaderFooter) findViewById(R.id.footer);
        can_content_view = (RecyclerView) findViewById(R.id.can_content_view);
        refresh = (CanRefreshLayout) findViewById(R.id.refresh);
        pb = (ProgressBar) findViewById(R.id.pb);
        tv_loadmore = (TextView) findViewById(R.id.tv_loadmore);
        refresh.setOnRefreshListener(this);
        refresh.setMaxFooterHeight((int) getResources().getDimension(R.dimen.dimen_super_super));
        refresh.setStyle(1, 0);
        // A grid with one column lays the sets out as a single vertical list.
        can_content_view.setLayoutManager(new GridLayoutManager(this, 1));
        footer.attachTo(can_content_view, false);
        footer.setLoadMoreListener(this);
        can_content_view.addItemDecoration(new SpaceItemDecoration(0, false));
        // Forwards the same works, time and flow type so the new-set screen can continue the same
        // add flow.
        tv_creat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ChooseWorkSetActivity.this, CreatNewWorkSetActivity.class);
                intent.putExtra("worksIds", worksIds);
                intent.putExtra("time", time);
                intent.putExtra("intenttype", intenttype);
                startActivity(intent);
            }
        });
        // Fetches page 1. The validation callback also calls getDataFromServer on success, so page
        // 1 can be requested twice at startup.
        getDataFromServer();
    }

    /**
     * Posts currentPage with a fixed page size of 18. A "success" state goes to parseData. An
     * "error" state, a null response or malformed JSON shows the exception page. "noLogin" calls
     * reLogin, which fetches again if login succeeds. Any other state only stops the loading
     * indicators.
     */
    private void getDataFromServer() {
        OkHttpUtils.post().url(URLTOServer.MyWorksSet).addParams("page",
                String.valueOf(currentPage)).addParams("pageSize", "18").build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // click must run after setContentView because it looks up the retry and back views
                // in the exception layout now showing.
                setContentView(StaticData.exceptionPage);
                click();
                // The fields still point at the views from the last initview, so the pull and
                // load-more spinners can be stopped even after the layout was replaced.
                if (refresh != null) {
                    refresh.refreshComplete();
                    footer.loadMoreComplete();
                }
                Toast.makeText(ChooseWorkSetActivity.this, serverOver, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        String result = obj.getString("state");
                        if ("success".equals(result)) {
                            parseData(response);
                        } else if ("error".equals(result)) {
                            setContentView(StaticData.exceptionPage);
                            click();
                            Toast.makeText(ChooseWorkSetActivity.this, serverError, Toast.LENGTH_SHORT).show();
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
                    Toast.makeText(ChooseWorkSetActivity.this, serverError, Toast.LENGTH_SHORT).show();
                }
                // Runs after every response branch, success included, so both indicators stop
                // whatever the outcome.
                if (refresh != null) {
                    refresh.refreshComplete();
                    footer.loadMoreComplete();
                }
            }
        });
    }

    /**
     * Decodes the response with Gson. For example, with pageCount 3: page 1 replaces the list and
     * creates the adapter, pages 2 and 3 are appended, and a request for page 4 fails the
     * currentPage <= pageCount test, so load-more is turned off. It expects a "data" object,
     * because entity.data is dereferenced right away.
     */
    private void parseData(String response) {
        if (response != null) {
            Gson gson = new Gson();
            MyWorkSetentity entity = gson.fromJson(response, MyWorkSetentity.class);
            pageCount = entity.data.pageCount;
            // Mapping 0 to 1 lets an empty account reach the page-1 branch, which shows the empty
            // state and turns off load-more.
            if (pageCount == 0) {
                pageCount = 1;
            }
            if (currentPage <= pageCount) {
                if (currentPage == 1) {
                    // With only one page there is nothing more to load: the spinner is hidden, the
                    // footer text is cleared and load-more is turned off.
                    if (pageCount == 1) {
                        tv_loadmore.setVisibility(View.VISIBLE);
                        tv_loadmore.setText("");
                        pb.setVisibility(View.GONE);
                        footer.setLoadEnable(false);
                    }
                    if (newlist != null) {
                        newlist.clear();
                    }
                    if (list_one != null) {
                        list_one.clear();
                    }
                    // Replaced with Gson's list, which is null if "sets" is absent; in that case
                    // nothing below runs and the list view is left unchanged.
                    list_one = entity.data.sets;
                    if (list_one != null) {
                        // An empty page 1 turns off load-more. An adapter left from an earlier
                        // load still refers to the old list cleared above, so notifying it redraws
                        // an empty list. For example, a pull-to-refresh that returns no sets
                        // removes the items shown before.
                        if (list_one.size() == 0) {
                            tv_loadmore.setVisibility(View.VISIBLE);
                            tv_loadmore.setText("");
                            pb.setVisibility(View.GONE);
                            footer.setLoadEnable(false);
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            // A new adapter is created on every page-1 load and bound to list_one.
                            // Later pages then only need addAll plus notifyDataSetChanged.
                            adapter = new ChooseWorkSetAdapter(list_one, this);
                            can_content_view.setAdapter(adapter);
                            adapter.setOnItemClickListener(new ChooseWorkSetAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(int position) {
                                    // setId and workname are kept in fields because the confirm
                                    // button, reLoginSendids() and openWorkSet() all read them after this
                                    // callback has returned.
                                    setId = list_one.get(position).setId;
                                    workname = list_one.get(position).name;
                                    // A fresh confirmation dialog is built on each tap. Only its
                                    // save button sends the add request, using the setId stored
                                    // just above.
                                    final Dialog dialog = new Dialog(ChooseWorkSetActivity.this, R.style.load_dialog);
                                    View view = View.inflate(ChooseWorkSetActivity.this, R.layout.save_dialog, null);
                                    dialog.setContentView(view);
                                    TextView title = (TextView) view.findViewById(com.yongchun.library.R.id.title);
                                    TextView message = (TextView) view.findViewById(R.id.message);
                                    title.setText("选择作品集");
                                    message.setText("是否加入该作品集?");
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
                                            sendids(setId);
                                            dialog.dismiss();
                                        }
                                    });
                                    dialog.show();
                                }
                            });
                        }
                    }
                }
                // Later pages merge into the list that page 1 created. An empty page means the
                // server has no more sets.
                if (currentPage > 1) {
                    if (newlist != null) {
                        newlist.clear();
                    }
                    newlist = entity.data.sets;
                    if (newlist != null) {
                        if (newlist.size() == 0) {
                            tv_loadmore.setVisibility(View.VISIBLE);
                            tv_loadmore.setText("");
                            pb.setVisibility(View.GONE);
                            footer.setLoadEnable(false);
                        } else {
                            // Appends to the same list object the adapter holds, then notifies it
                            // so the new rows appear below the existing ones.
                            list_one.addAll(newlist);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            } else {
                // Reached when currentPage exceeds pageCount. It shows the end state without
                // changing the list.
                tv_loadmore.setVisibility(View.VISIBLE);
                tv_loadmore.setText("");
                pb.setVisibility(View.GONE);
                footer.setLoadEnable(false);
            }
        }
    }

    /**
     * Logs in with the stored phone and password and, on a "success" state, fetches the current
     * page again. Network errors and any other state are ignored. When it is called from
     * getUserValidateState, only the list is fetched again, so artistState keeps its previous
     * value.
     */
    public void reLogin() {
        OkHttpUtils.post().url(URLTOServer.reLoginUrl).addParams("phone", userPhone).addParams("password",
                password).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
            }

            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        if (obj.getString("state").equals("success")) {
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
     * Uses the same login as reLogin, but on success it resends the add request for the setId
     * chosen last. A network error shows the network toast.
     */
    public void reLoginSendids() {
        OkHttpUtils.post().url(URLTOServer.reLoginUrl).addParams("phone", userPhone).addParams("password", password).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(ChooseWorkSetActivity.this, serverOver, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        if (obj.getString("state").equals("success")) {
                            sendids(setId);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Posts with no parameters. A "success" state stores artistState and fetches the list. An
     * "error" state or malformed JSON shows the exception page. "noLogin" calls reLogin. A null
     * response does nothing.
     */
    private void getUserValidateState() {
        OkHttpUtils.post().url(URLTOServer.appQueryIdenSate).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                setContentView(StaticData.exceptionPage);
                click();
                Toast.makeText(ChooseWorkSetActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        String result = obj.getString("state");
                        if ("success".equals(result)) {
                            // getJSONObject and getString throw JSONException when "data" or
                            // "artistState" is missing, which the catch below turns into the
                            // exception page.
                            JSONObject dataObj = obj.getJSONObject("data");
                            artistState = dataObj.getString("artistState");
                            getDataFromServer();
                        } else if ("error".equals(result)) {
                            setContentView(StaticData.exceptionPage);
                            click();
                            Toast.makeText(ChooseWorkSetActivity.this, serverError, Toast.LENGTH_SHORT).show();
                        } else if ("noLogin".equals(result)) {
                            reLogin();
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
     * Posts the chosen set id with the work ids. A "success" state shows the confirmation dialog
     * and leaves the screen. An "error" state offers "retry" or "later" in a dialog. "noLogin"
     * goes through reLoginSendids, which calls this method again.
     */
    private void sendids(String id) {
        OkHttpUtils.post().url(URLTOServer.AddworkIdstoSet).addParams("setId", id).addParams("worksIds", worksIds).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                setContentView(StaticData.exceptionPage);
                click();
                if (refresh != null) {
                    refresh.refreshComplete();
                    footer.loadMoreComplete();
                }
                Toast.makeText(ChooseWorkSetActivity.this, serverOver, Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        String result = obj.getString("state");
                        if ("success".equals(result)) {
                            initProgressDialog();
                        } else if ("error".equals(result)) {
                            // The dialog cannot be dismissed by back or by touching outside, so
                            // the user must pick one of its two buttons.
                            final Dialog dialog = new Dialog(ChooseWorkSetActivity.this, R.style.load_dialog);
                            View view = View.inflate(ChooseWorkSetActivity.this, R.layout.save_dialog, null);
                            dialog.setContentView(view);
                            dialog.setCancelable(false);
                            dialog.setCanceledOnTouchOutside(false);
                            TextView title = (TextView) view.findViewById(com.yongchun.library.R.id.title);
                            TextView message = (TextView) view.findViewById(R.id.message);
                            title.setText("添加失败");
                            message.setText("请保持网络畅通或稍后添加。");
                            final TextView tv_cancel = (TextView) view.findViewById(R.id.tv_save_cancel);
                            tv_cancel.setText("稍后添加");
                            TextView tv_save = (TextView) view.findViewById(R.id.tv_save);
                            tv_save.setText("重新添加");
                            // "Later" abandons the add. It closes the registered screens of the
                            // flow named by intenttype, where the key is present, and starts a
                            // fresh library screen for that flow.
                            tv_cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    // For the "sign" flow, the existing library and choose-works
                                    // screens are closed first so the new NewWorksLibraryActivity
                                    // does not sit above an older copy.
                                    if ("sign".equals(intenttype)) {
                                        if (TyjActivityManager.activitys.containsKey("NewWorksLibraryActivity")) {
                                            TyjActivityManager.activitys.get("NewWorksLibraryActivity").finish();
                                        }
                                        if (TyjActivityManager.activitys.containsKey("ChooseSignWorksActivity")) {
                                            TyjActivityManager.activitys.get("ChooseSignWorksActivity").finish();
                                        }
                                        Intent intent = new Intent(ChooseWorkSetActivity.this, NewWorksLibraryActivity.class);
                                        startActivity(intent);
                                        finish();
                                    } else if ("identity".equals(intenttype)) {
                                        if (TyjActivityManager.activitys.containsKey("NewWorksLibraryActivity")) {
                                            TyjActivityManager.activitys.get("NewWorksLibraryActivity").finish();
                                        }
                                        if (TyjActivityManager.activitys.containsKey("IdentityLibraryActivity")) {
                                            TyjActivityManager.activitys.get("IdentityLibraryActivity").finish();
                                        }
                                        if (TyjActivityManager.activitys.containsKey("ChooseIdentityWorksActivity")) {
                                            TyjActivityManager.activitys.get("ChooseIdentityWorksActivity").finish();
                                        }
                                        Intent intent;
                                        // Uses the artistState stored by the validation callback
                                        // to pick which library screen to reopen. Both targets
                                        // receive "type" set to "2".
                                        if ("1".equals(artistState)) {
                                            intent = new Intent(ChooseWorkSetActivity.this, NewWorksLibraryActivity.class);
                                        } else {
                                            intent = new Intent(ChooseWorkSetActivity.this, IdentityLibraryActivity.class);
                                        }
                                        intent.putExtra("type", "2");
                                        startActivity(intent);
                                        finish();
                                    } else if ("daysign".equals(intenttype)) {
                                        if (TyjActivityManager.activitys.containsKey("ChooseDaySignWork")) {
                                            TyjActivityManager.activitys.get("ChooseDaySignWork").finish();
                                        }
                                        if (TyjActivityManager.activitys.containsKey("DaySignWorksActivity")) {
                                            TyjActivityManager.activitys.get("DaySignWorksActivity").finish();
                                        }
                                        Intent intent = new Intent(ChooseWorkSetActivity.this, DaySignWorksActivity.class);
                                        intent.putExtra("time", time);
                                        startActivity(intent);
                                        finish();
                                    } else if ("dayidentity".equals(intenttype)) {
                                        if (TyjActivityManager.activitys.containsKey("ChooseDayIdentityWork")) {
                                            TyjActivityManager.activitys.get("ChooseDayIdentityWork").finish();
                                        }
                                        if (TyjActivityManager.activitys.containsKey("DayIdentityWorksActivity")) {
                                            TyjActivityManager.activitys.get("DayIdentityWorksActivity").finish();
                                        }
                                        Intent intent = new Intent(ChooseWorkSetActivity.this, DayIdentityWorksActivity.class);
                                        intent.putExtra("time", time);
                                        startActivity(intent);
                                        finish();
                                    } else if ("detail".equals(intenttype)) {
                                        finish();
                                    }
                                }
                            });
                            // "Retry" resends the same setId. A second failure builds a new
                            // dialog.
                            tv_save.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    sendids(setId);
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        } else if ("noLogin".equals(result)) {
                            reLoginSendids();
                        }
                    } catch (JSONException e) {
                        setContentView(StaticData.exceptionPage);
                        click();
                        e.printStackTrace();
                    }
                } else {
                    setContentView(StaticData.exceptionPage);
                    click();
                    Toast.makeText(ChooseWorkSetActivity.this, serverError, Toast.LENGTH_SHORT).show();
                }
                // Stops the pull and load-more spinners after every response, whatever its state.
                if (refresh != null) {
                    refresh.refreshComplete();
                    footer.loadMoreComplete();
                }
            }
        });
    }

    /**
     * Waits 1000 ms on the refresh layout's queue, then advances currentPage and fetches. The page
     * is advanced before the request, whatever its outcome.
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
     * After 1000 ms, it returns to page 1, brings back the spinner and turns load-more on again;
     * parseData turns it off once more if there is only one page.
     */
    @Override
    public void onRefresh() {
        refresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                currentPage = 1;
                tv_loadmore.setVisibility(View.GONE);
                pb.setVisibility(View.VISIBLE);
                footer.setLoadEnable(true);
                getDataFromServer();
            }
        }, 1000);
    }

    /**
     * Wires the exception layout's buttons, so it must be called right after
     * setContentView(StaticData.exceptionPage). Retry reruns initview unless NoDoubleClickListener
     * reports a fast repeat click, which avoids starting two rebuilds.
     */
    public void click() {
        RelativeLayout loding_again = (RelativeLayout) findViewById(R.id.loading_again);
        loding_again.setOnClickListener(new View.OnClickListener() {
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
     * Called only from sendids when the add request returns a "success" state.
     */
    public void initProgressDialog() {
        // The confirmation cannot be cancelled. openWorkSet() dismisses it after 1000 ms and then
        // leaves this screen.
        loadbar = new Dialog(this, R.style.load_dialog);
        View contentView = getLayoutInflater().inflate(R.layout.sendsuccess_dialog, null);
        loadbar.setContentView(contentView);
        loadbar.setCancelable(false);
        loadbar.show();
        openWorkSet();
    }

    // After a short delay, closes the work-picking screens and opens the chosen work set.
    private void openWorkSet() {
        // Handler() binds to the looper of the thread that creates it, here the thread running the
        // sendids callback.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (loadbar != null) {
                    loadbar.dismiss();
                }
                // Closes every registered picking and library screen, whatever intenttype is. The
                // "later" path in sendids closes only the screens of one flow.
                if (TyjActivityManager.activitys.containsKey("NewWorksLibraryActivity")) {
                    TyjActivityManager.activitys.get("NewWorksLibraryActivity").finish();
                }
                if (TyjActivityManager.activitys.containsKey("DaySignWorksActivity")) {
                    TyjActivityManager.activitys.get("DaySignWorksActivity").finish();
                }
                if (TyjActivityManager.activitys.containsKey("DayIdentityWorksActivity")) {
                    TyjActivityManager.activitys.get("DayIdentityWorksActivity").finish();
                }
                if (TyjActivityManager.activitys.containsKey("ChooseDayIdentityWork")) {
                    TyjActivityManager.activitys.get("ChooseDayIdentityWork").finish();
                }
                if (TyjActivityManager.activitys.containsKey("ChooseDaySignWork")) {
                    TyjActivityManager.activitys.get("ChooseDaySignWork").finish();
                }
                if (TyjActivityManager.activitys.containsKey("ChooseIdentityWorksActivity")) {
                    TyjActivityManager.activitys.get("ChooseIdentityWorksActivity").finish();
                }
                if (TyjActivityManager.activitys.containsKey("ChooseSignWorksActivity")) {
                    TyjActivityManager.activitys.get("ChooseSignWorksActivity").finish();
                }
                if (TyjActivityManager.activitys.containsKey("IdentityLibraryActivity")) {
                    TyjActivityManager.activitys.get("IdentityLibraryActivity").finish();
                }
                // Opens the chosen set with its name and id under "worksName" and "worksId", along
                // with the flags "movetype" and "find" both set to "1".
                Intent intent = new Intent(ChooseWorkSetActivity.this, WorkActivity.class);
                intent.putExtra("worksName", workname);
                intent.putExtra("worksId", setId);
                intent.putExtra("movetype", "1");
                intent.putExtra("find", "1");
                startActivity(intent);
                finish();
            }
        }, 1000);
    }
}
