/*
 * Shows the user's art-community messages as a paged list fetched from the server, and lets the
 * user open one, clear them all, or pull to reload. getDataFromServer posts the current pageIndex
 * and processData parses the reply with Gson: page 1 replaces the list and adapter, later pages
 * are appended to the same list. Pull-to-refresh resets pageIndex to 1, an idle scroll at the
 * bottom raises it by one, and failed loads lower it again so the same page is asked for next
 * time. A "noLogin" reply starts reLogin, whose success repeats the fetch; clearing uses
 * DelectFromServer and processClearData, with reLoginDelectFromServer as its own retry path.
 * onStart and onStop time the visit, and onStop reports that span.
 */
package com.evterel.fragment.artcircle.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.google.gson.Gson;
import com.evterel.fragment.artcircle.adapter.ArtInformationAdapter;
import com.evterel.fragment.artcircle.bean.ArtCircleClearInformBean;
import com.evterel.fragment.artcircle.bean.ArtCircleInformationBean;
import com.evterel.fragment.artcircle.utils.CheckNetConnect;
import com.evterel.fragment.artcircle.utils.UserBehaviorUtils;
import com.evterel.utils.URLTOServer;
import com.evterel.utils.granter.PermissionListener;
import com.evterel.utils.granter.PermissionsUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 艺术社区 查看消息页面
 */
public class ArtGetInformation extends Activity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView lv_art_information;
    private static final String TAG = "ArtGetInformation";
    private ImageView index_back1;
    private ArtInformationAdapter artInformationAdapter;
    /**
     * The list the adapter displays; later pages are added into this same instance, so
     * notifyDataSetChanged is enough to show them.
     */
    private ArrayList<ArtCircleInformationBean.Data.Informs> informs;
    private ArrayList<ArtCircleInformationBean.Data.Informs> moreInforms;
    /**
     * One-based page number sent as nowPage; it is changed before a request goes out and stepped
     * back when that request fails.
     */
    private int pageIndex = 1;
    private int pageSize = 10;
    private TextView index_delect;
    private PopupWindow popupWindow;
    private TextView pop_delete;
    private SharedPreferences sharedata;
    private ArtCircleInformationBean artCircleInformationBean;
    private ArrayList<ArtCircleInformationBean.Data.Informs> list1;
    private int informId;
    private int position;

    /**
     * Set in onStart and paired with endTime in onStop to give the time span passed to the
     * behaviour report.
     */
    private long startTime;
    private long endTime;
    private String className;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.art_information);
        className = getClass().getName();
        getIntent();
        //判断网络是否可用
        if (CheckNetConnect.isNetworkAvailable(this)) {
            getDataFromServer();
        }
        initdata();
    }

    @Override
    protected void onStart() {
        super.onStart();
        startTime = System.currentTimeMillis();
    }

    /*
      *  从服务器获取数据*/
    private void getDataFromServer() {
        // Each call sends only the page number; the reply decides through processData whether the
        // list is replaced or extended.
        OkHttpUtils.post()
                .url(URLTOServer.getArtAllMessage)
                .addParams("nowPage", String.valueOf(pageIndex))
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e) {
                        Log.d(TAG, "onError: " + e.getMessage());
                        // Undoes the increment made by the bottom-scroll listener, so the next
                        // scroll asks for the same page again; page 1 is never stepped below 1.
                        if (pageIndex > 1) {
                            pageIndex = pageIndex - 1;
                        }
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: " + response);
                        if (response != null) {
                            // The spinner is stopped after parsing, whatever state the reply
                            // carried.
                            processData(response);
                            mSwipeRefreshLayout.setRefreshing(false);

                        } else {
                            Toast.makeText(ArtGetInformation.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void processData(String response) {
        // Any failure while parsing, such as malformed JSON, a missing state or a non-numeric
        // totalPage, ends in the catch below with a toast.
        try {
            Gson gson = new Gson();
            artCircleInformationBean = gson.fromJson(response, ArtCircleInformationBean.class);
            String state = artCircleInformationBean.state;
            if (state.equals("success")) {
                int totalPage = Integer.parseInt(artCircleInformationBean.data.totalPage);
                // A page past the last one leaves the list as it is; for example, with totalPage
                // 3, a request for page 4 appends nothing.
                if (pageIndex <= totalPage) {
                    // Page 1 builds a new adapter over the fresh list, so a refresh drops every
                    // page that was appended before.
                    if (pageIndex == 1) {
                        informs = artCircleInformationBean.data.list;
                        artInformationAdapter = new ArtInformationAdapter(this, informs);
                        lv_art_information.setAdapter(artInformationAdapter);
                    } else {
                        moreInforms = artCircleInformationBean.data.list;
                        // Appending into informs, which the adapter already holds, makes the new
                        // rows appear once the adapter is notified.
                        informs.addAll(moreInforms);
                        artInformationAdapter.notifyDataSetChanged();
                    }
                }
            } else if (state.equals("error")) {
                // Rolls back the page number, as onError does, so the failed page is requested
                // again on the next scroll.
                if (pageIndex > 1) {
                    pageIndex = pageIndex - 1;
                }
                Toast.makeText(ArtGetInformation.this, "服务器异常", Toast.LENGTH_SHORT).show();
            } else if (state.equals("noLogin")) {
                // After a successful re-login, reLogin calls getDataFromServer again with the
                // pageIndex that is current at that moment.
                reLogin();

            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(ArtGetInformation.this, "服务器异常", Toast.LENGTH_SHORT).show();
        }
    }

    private void initdata() {
        index_back1 = (ImageView) findViewById(R.id.index_back1);
        index_back1.setOnClickListener(this);
        index_delect = (TextView) this.findViewById(R.id.index_delect);
        index_delect.setOnClickListener(this);

        //刷新控件 设置背景及其布局监听
        mSwipeRefreshLayout = (SwipeRefreshLayout) super.findViewById(
                R.id.mSwipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeColors(
                0xffff0000);
        mSwipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        // The distance is passed as a plain int of 50; pulling that far starts onRefresh.
        mSwipeRefreshLayout.setDistanceToTriggerSync(50);// 手指滑动距离
        lv_art_information = (ListView) findViewById(R.id.lv_art_information);
        lv_art_information.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:    //判断滚动到底部
                        // Treats the list as scrolled to the end when the last visible row is the
                        // last item; for example, with 10 rows loaded, the last visible position
                        // must be 9.
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {
                            //设置刷新
                            mSwipeRefreshLayout.setRefreshing(true);
                            // The one-second delay keeps the spinner visible before the next page
                            // is asked for.
                            mSwipeRefreshLayout.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    // The page number is raised first and stepped back below if
                                    // there is no network, so a later scroll retries the same
                                    // page.
                                    pageIndex = pageIndex + 1;
                                    //判断网络是否可用
                                    if (CheckNetConnect.isNetworkAvailable(ArtGetInformation.this)) {
                                        getDataFromServer();
                                    } else {
                                        pageIndex = pageIndex - 1;
                                        Toast.makeText(ArtGetInformation.this, "请检查网络！", Toast.LENGTH_SHORT).show();
                                        mSwipeRefreshLayout.setRefreshing(false);
                                    }

                                }
                            }, 1000);
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        lv_art_information.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped message's targetId is parsed to an int and passed as the blogId extra
                // to the detail screen.
                int blogId = Integer.parseInt(informs.get(position).targetId);
                Intent intent = new Intent();
                intent.putExtra("blogId", blogId);
                intent.setClass(ArtGetInformation.this, ArtCircleDetailActivity.class);
                startActivity(intent);
            }
        });
    }

    /*
     *
     * 初始化删除窗口*/
    private void initPopuWindow(int index, int informId) {
        View popupView = LayoutInflater.from(this).inflate(R.layout.art_delect_popupwindow, null);
        pop_delete = (TextView) this.findViewById(R.id.pop_delete);
        popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // A transparent background drawable is set together with outside-touchable so a touch
        // outside the popup can dismiss it.
        ColorDrawable cd = new ColorDrawable(0x00000000);
        popupWindow.setBackgroundDrawable(cd);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the whole activity window while the popup is shown; the dismiss listener below puts
        // alpha back to 1.
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
        popupWindow.update();
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.index_back1:
                finish();
                break;
            case R.id.index_delect:    //清空全部信息弹出框

                // Asks for confirmation first; only the positive button goes on to
                // DelectFromServer, and both buttons close the dialog.
                Dialog dialog = new Dialog(this, R.style.load_dialog);
                View contentView = LayoutInflater.from(this).inflate(R.layout.art_infomation_delectpop, null);
                dialog.setContentView(contentView);
                TextView positiveButton = (TextView) contentView.findViewById(R.id.positiveButton);
                TextView negativeButton = (TextView) contentView.findViewById(R.id.negativeButton);
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is closed before the request starts, so the toast from
                        // processClearData appears over the list.
                        dialog.dismiss();
                        DelectFromServer();
                    }
                });
                dialog.show();

                break;
            default:
                break;

        }
    }


    /*
                         *
                         * 删除单条消息*/
    private void delectOneInform(int informId) {
        // Sends the id of a single message; the reply is handled by processClearOneData.
        OkHttpUtils.post()
                .url(URLTOServer.delInform)
                .addParams("informId", String.valueOf(informId))
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e) {
                        Log.d(TAG, "onError: " + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: " + response);
                        if (response != null) {
                            processClearOneData(response);
                        } else {
                            Toast.makeText(ArtGetInformation.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }

    private void processClearOneData(String response) {
        try {
            Gson gson = new Gson();
            ArtCircleClearInformBean artCircleClearInformBean = gson.fromJson(response, ArtCircleClearInformBean.class);
            String state = artCircleClearInformBean.state;
            // On success the entry at position in list1 is removed and the adapter is redrawn;
            // other states only show a toast or re-login.
            if (state.equals("success")) {
                list1.remove(position);
                artInformationAdapter.notifyDataSetChanged();
                Toast.makeText(ArtGetInformation.this, "删除成功！", Toast.LENGTH_SHORT).show();
            } else if (state.equals("error")) {
                Toast.makeText(ArtGetInformation.this, "服务器异常！", Toast.LENGTH_SHORT).show();
            } else if (state.equals("noLogin")) {
                reLogin();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /*
     *
     * 清空全部消息*/
    private void DelectFromServer() {
        // The clear-all request carries no parameters; the reply goes to processClearData.
        OkHttpUtils.post()
                .url(URLTOServer.batchDeletMess)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e) {
                        Log.d(TAG, "onError: " + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: " + response);
                        if (response != null) {
                            processClearData(response);
                        } else {
                            Toast.makeText(ArtGetInformation.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }

    private void processClearData(String response) {
        Gson gson = new Gson();
        ArtCircleClearInformBean artCircleClearInformBean = gson.fromJson(response, ArtCircleClearInformBean.class);
        String state = artCircleClearInformBean.state;
        if (state.equals("success")) {
            // Both may still be null if no page has loaded yet, for instance when the first fetch
            // failed, so clearing then only shows the toast.
            if (informs != null && artInformationAdapter != null) {
                informs.clear();
                artInformationAdapter.notifyDataSetChanged();
            }
            Toast.makeText(ArtGetInformation.this, "清空成功！", Toast.LENGTH_SHORT).show();
        } else if (state.equals("error")) {
            Toast.makeText(ArtGetInformation.this, "服务器异常！", Toast.LENGTH_SHORT).show();
        } else if (state.equals("noLogin")) {
            // Re-logs in and, on success, sends the clear-all request again.
            reLoginDelectFromServer();

        } else if (state.equals("fail")) {
            // "fail" and "illegal" show the same message; any other state is ignored without
            // feedback.
            Toast.makeText(ArtGetInformation.this, "清空失败！", Toast.LENGTH_SHORT).show();
        } else if (state.equals("illegal")) {
            Toast.makeText(ArtGetInformation.this, "清空失败！", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onRefresh() {
        // After a one-second delay, pageIndex goes back to 1, so processData replaces the list
        // instead of appending.
        mSwipeRefreshLayout.postDelayed(new Runnable() {

            @Override
            public void run() {
                pageIndex = 1;
                //判断网络是否可用
                if (CheckNetConnect.isNetworkAvailable(ArtGetInformation.this)) {
                    getDataFromServer();
                } else {
                    Toast.makeText(ArtGetInformation.this, "请检查网络！", Toast.LENGTH_SHORT).show();
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        }, 1000);
    }

    /**
     * Reads the phone and password saved under the "data" preferences; a missing key yields null,
     * which String.valueOf sends as the text "null".
     */
    protected void reLogin() {
        sharedata = getSharedPreferences("data", MODE_PRIVATE);
        String userPhone = sharedata.getString("userPhone", null);
        String password = sharedata.getString("password", null);
        OkHttpUtils.post()
                .url(URLTOServer.reLoginUrl)
                .addParams("phone", String.valueOf(userPhone))
                .addParams("password", String.valueOf(password))
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e) {
                        Log.e(TAG, "onError: " + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String state = jsonObject.getString("state");
                            // Only a "success" state repeats the page fetch; any other state is
                            // dropped, and a reply without a state key ends in the JSONException
                            // catch.
                            if (state.equals("success")) {
                                getDataFromServer();

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Same login request as reLogin, but on success it retries clearing all messages instead of
     * loading a page.
     */
    protected void reLoginDelectFromServer() {
        sharedata = getSharedPreferences("data", MODE_PRIVATE);
        String userPhone = sharedata.getString("userPhone", null);
        String password = sharedata.getString("password", null);
        OkHttpUtils.post()
                .url(URLTOServer.reLoginUrl)
                .addParams("phone", String.valueOf(userPhone))
                .addParams("password", String.valueOf(password))
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e) {
                        Log.e(TAG, "onError: " + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String state = jsonObject.getString("state");
                            if (state.equals("success")) {
                                DelectFromServer();

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity directly and returns false instead of passing the key on to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The report covers the time from the last onStart to this onStop.
        endTime = System.currentTimeMillis();

        //统计用户行为,需要相关权限，若用户未给予当前需要的权限，则提示用户给权限，否则进行统计操作
        if (PermissionsUtil.hasPermission(ArtGetInformation.this,
                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE"})) {
            UserBehaviorUtils.sendUserBehavior(ArtGetInformation.this, className, startTime, endTime, null);
        } else {
            // Without both permissions they are requested; the same timings are sent only if they
            // are granted, and a denial drops this report.
            PermissionsUtil.requestPermission(ArtGetInformation.this, new PermissionListener() {
                @Override
                public void permissionGranted(@NonNull String[] permissions) {
                    UserBehaviorUtils.sendUserBehavior(ArtGetInformation.this, className, startTime, endTime, null);
                }

                @Override
                public void permissionDenied(@NonNull String[] permissions) {

                }
            }, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE"});
        }
    }

}
