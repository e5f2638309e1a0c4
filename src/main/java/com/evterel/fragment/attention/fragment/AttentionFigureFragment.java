/*
 * Shows a paged list of followed users with pull-to-refresh and load-more. initViews wires the
 * list and the refresh layout, initData requests page pageIndex with page size 10 through an
 * OkHttp POST, and parseData decodes the reply with Gson: page 1 creates a new adapter over the
 * returned list, later pages are appended to it. A "noLogin" state triggers reLogin with the
 * stored phone and password, which repeats the page request on success. pageIndex and pageCount
 * are shared between the listeners and the parser, and together they decide whether more pages are
 * fetched.
 */
package com.evterel.fragment.attention.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.evterel.fragment.artcircle.activity.PersonActivity;
import com.evterel.fragment.attention.adapter.AttentionAlbumAdapter;
import com.evterel.fragment.attention.adapter.AttentionFigureAdapter;
import com.evterel.fragment.attention.base.AttentionBaseFragment;
import com.evterel.fragment.attention.bean.AttentionFigureBean;
import com.evterel.fragment.attention.bean.Attentionalbumbean;
import com.evterel.utils.URLTOServer;
import com.evterel.utils.refresh.LoadMoreListView;
import com.evterel.utils.refresh.RefreshAndLoadMoreView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class AttentionFigureFragment extends AttentionBaseFragment {
    private View view;
    private Attentionalbumbean huaCe;
    /**
     * Static, so it is shared by every instance of this fragment rather than belonging to one
     * view.
     */
    public static LoadMoreListView art_interview;
    public RefreshAndLoadMoreView mSwipeRefreshLayout;
    private List<AttentionFigureBean.DataBean.FocusBean> focusList;
    private AttentionFigureAdapter figureAdapter;
    /**
     * The page being requested: pull-to-refresh resets it to 1 and load-more increments it before
     * each request.
     */
    private int pageIndex = 1;
    private static final String TAG = "AttentionFigureFragment";

    int page = 1;
    /**
     * Page total from the last successful reply, raised to at least 1; load-more compares
     * pageIndex against it.
     */
    public int pageCount;
    private List<AttentionFigureBean.DataBean.FocusBean> moreFocusList;
    private ListView lv_forum;
    private AttentionAlbumAdapter albumAdapter;


    @Override
    protected void initSetting() {

    }

    @Override
    public View initViews() {
        view = View.inflate(getActivity(), R.layout.fragment_attention_figure, null);

        initRefresh();
        return view;

    }

    @Override
    public void initData() {
        super.initData();


        // Requests the first page as soon as the fragment's data phase runs.
        getDataFromServer();
    }

    @Override
    protected void getDataFromServer() {

        // Sends the page and a fixed page size of 10 as form parameters; both callbacks stop the
        // refresh spinner and the load-more footer.
        OkHttpUtils.
                post().
                url(URLTOServer.getAttentionFigure)
                .addParams("page", String.valueOf(pageIndex)).
                addParams("pageSize", "10").build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // On a network failure only the indicators are stopped; the list keeps its current
                // contents.
                mSwipeRefreshLayout.setRefreshing(false);
                art_interview.onLoadComplete();
            }

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: " + response);
                if (response != null) {
                parseData(response);
                }
                mSwipeRefreshLayout.setRefreshing(false);
                art_interview.onLoadComplete();
            }
        });
    }

    protected void parseData(String response) {
        super.parseData();
        try {
            Gson gson = new Gson();
            AttentionFigureBean figureBean = gson.fromJson(response, AttentionFigureBean.class);
            // On noLogin the request is replayed after reLogin, with pageIndex unchanged; any
            // state other than noLogin or success is ignored.
            if (figureBean.getState().equals("noLogin")){
                reLogin();
            }else if (figureBean.getState().equals("success")){
                // Example: with pageCount 3 and pageIndex 4 the "no more data" toast is shown and
                // the list is untouched.
                if (pageIndex > figureBean.getData().getPageCount()) {
                    Toast.makeText(mActivity, "没有更多数据了", Toast.LENGTH_SHORT).show();

                } else {

                    pageCount = figureBean.getData().getPageCount();
                    // A count of 0 (no followed users) is treated as one page, so page 1 still
                    // installs an adapter over the empty list and load-more is switched off below.
                    if (pageCount == 0)
                        pageCount = 1;
                    if (pageIndex <= pageCount) {


                        // Page 1, from the first load or from pull-to-refresh, replaces both the
                        // list and the adapter, dropping any pages appended before.
                        if (pageIndex == 1) {
                            focusList = figureBean.getData().getFocus();

                            figureAdapter = new AttentionFigureAdapter(mActivity, focusList);

                            art_interview.setAdapter(figureAdapter);
                            // With a single page there is nothing more to load, so the footer is
                            // told right away that no more data exists.
                            if (pageCount == 1) {
                                art_interview.setHaveMoreData(false);
                                mSwipeRefreshLayout.setRefreshing(false);
                                art_interview.onLoadComplete();
                            }
                        } else {
                            // Later pages are appended to the same list object the adapter holds,
                            // then the adapter is notified so the new rows are drawn.
                            moreFocusList = figureBean.getData().getFocus();

                            focusList.addAll(moreFocusList);
                            figureAdapter.notifyDataSetChanged();
                        }

                    } else {
                        Toast.makeText(mActivity, "数据已全部加载", Toast.LENGTH_SHORT).show();

                    }
                }
            }
        } catch (JsonSyntaxException e) {
            // Only malformed JSON is caught here; the trace is printed and the list stays as it
            // was.
            e.printStackTrace();
        }


    }


    private void initRefresh() {

        art_interview = (LoadMoreListView) view.findViewById(R.id.art_interview);

        //刷新控件初始化
        mSwipeRefreshLayout = (RefreshAndLoadMoreView) view.findViewById(R.id.mSwipeRefreshLayout);
        // The refresh layout and the list are given references to each other before their
        // listeners are set.
        mSwipeRefreshLayout.setLoadMoreListView(art_interview);
        art_interview.setRefreshAndLoadMoreView(mSwipeRefreshLayout);
        //设置下拉刷新监听
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Waits one second, then resets to page 1 and re-enables more data, so the reply
                // replaces the list with page 1.
                mSwipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        pageIndex = 1;
                        art_interview.setHaveMoreData(true);
                        getDataFromServer();

                    }
                }, 1000);
            }
        });

        //加载到底部自动加载更多
        art_interview.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

                // Loads more only when an adapter exists and the last row is fully visible: the
                // last visible position is the last item index and that row's bottom lies within
                // the list height.
                if (figureAdapter != null && art_interview.getAdapter() != null
                        && art_interview.getLastVisiblePosition() == art_interview.getAdapter().getCount() - 1
                        && art_interview.getChildAt(art_interview.getChildCount() - 1).getBottom() <= art_interview.getHeight()) {


                    // Example: with pageCount 3 and pageIndex 2, page 3 is requested after one
                    // second; at pageIndex 3 the footer is switched to "no more data" instead.
                    if (pageIndex < pageCount) {
                        mSwipeRefreshLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pageIndex++;

                                getDataFromServer();


                            }
                        }, 1000);
                    } else {
                        art_interview.setHaveMoreData(false);
                        mSwipeRefreshLayout.setRefreshing(false);
                        art_interview.onLoadComplete();
                    }

                }
            }
        });
        art_interview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The clicked position indexes focusList directly, and the user id goes to the
                // person screen as the string extra "id".
                intent.putExtra("id", String.valueOf(focusList.get(position).getUserId()));
                intent.setClass(mActivity, PersonActivity.class);
                startActivity(intent);
            }
        });

    }
    protected void reLogin(){
        // Reads the phone and password saved in the "data" preferences; a missing value is sent as
        // the text "null", since String.valueOf turns a null reference into that string.
        SharedPreferences sharedata = mActivity.getSharedPreferences("data", Context.MODE_PRIVATE);
        String userPhone =sharedata.getString("userPhone",null);
        String password = sharedata.getString("password",null);
        OkHttpUtils.post().url(URLTOServer.reLoginUrl)
                .addParams("phone", String.valueOf(userPhone))
                .addParams("password", String.valueOf(password))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                mSwipeRefreshLayout.setRefreshing(false);
                art_interview.onLoadComplete();
            }
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String state =jsonObject.getString("state");
                    // On success the page request is sent again with the same pageIndex; any other
                    // state only stops the indicators.
                    if (state.equals("success")){
                        getDataFromServer();
                    }else {
                        mSwipeRefreshLayout.setRefreshing(false);
                        art_interview.onLoadComplete();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
