/*
 * Shows one plate's news items as a paged list: pulling down reloads page 1, and scrolling past
 * the last row appends the next page. Both paths wait 1000 ms and then call getDataFromServer,
 * which posts plateId, pageIndex and a page size of 10. Its callback passes the JSON to parseData,
 * which either rebuilds newsList and the adapter or extends them. pageIndex and pageCount are
 * shared by all of these steps: pageIndex is raised before a request and lowered again on failure,
 * and pageCount comes from the last successful reply and limits further load-more calls.
 */
package com.evterel.fragment.homepage.activity.news.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.evterel.activity.BaseActivity;
import com.evterel.fragment.homepage.activity.NewsDetailsActivity;
import com.evterel.fragment.homepage.activity.news.adapter.BookReviewAdapter;
import com.evterel.fragment.homepage.activity.news.bean.ArtInterviewBean;
import com.evterel.utils.ImageLoaderUtils;
import com.evterel.utils.URLTOServer;
import com.evterel.utils.refresh.LoadMoreListView;
import com.evterel.utils.refresh.RefreshAndLoadMoreView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

/**
 * @description:  书籍评介
 */
public class BookReviewActivity extends BaseActivity {

    private ImageView back;
    private LoadMoreListView art_interview;
    private BookReviewAdapter newsAdapter;

    /**
     * newsList holds every row shown so far and is the list handed to the adapter; pageNews holds only
     * the most recent page, which is then appended to newsList.
     */
    private List<ArtInterviewBean.Data.News> newsList;
    private List<ArtInterviewBean.Data.News> pageNews;

    private DisplayImageOptions displayImageOptions;
    private String plateId;
    /**
     * 1-based page that is being requested or was last loaded. Refresh sets it back to 1,
     * load-more raises it just before a request, and any failure lowers it again if it is above 1.
     */
    private int pageIndex = 1;
    private RefreshAndLoadMoreView mSwipeRefreshLayout;
    /**
     * Page total taken from the last successful reply, with 0 raised to 1. It is 0 until the first
     * reply, but onLoadMore also needs newsAdapter, which exists only after a non-empty first page
     * has arrived.
     */
    private int pageCount;
    private Dialog loadbar;

    @Override
    protected void initVariables() {

        ImageLoaderUtils.initBigImageLoader(this);
        displayImageOptions = ImageLoaderUtils.getDisplayOptions();

        // plateId goes out with every page request and is passed on to the details screen.
        plateId = getIntent().getStringExtra("plateId");  //获取其标题类型
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.act_art_interview);

        TextView tet = (TextView) findViewById(com.yongchun.library.R.id.title);
        tet.setText("书籍评介");

        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        art_interview = (LoadMoreListView) findViewById(R.id.art_interview);
        art_interview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(BookReviewActivity.this, NewsDetailsActivity.class);
                // position is used directly as an index into newsList, so newsList must be the list the
                // adapter is showing.
                intent.putExtra("newsId", newsList.get(position).newsId);

                intent.putExtra("item_position", position);
                // The details screen gets the row's newsId, its list position, a fixed label value
                // and this screen's plateId.
                intent.putExtra("lable", "20170004");  //书籍评介
                intent.putExtra("plateId", plateId);  //书籍评介
                startActivity(intent);

            }
        });

        mSwipeRefreshLayout = (RefreshAndLoadMoreView) findViewById(R.id.mSwipeRefreshLayout);
        mSwipeRefreshLayout.setLoadMoreListView(art_interview);
        art_interview.setRefreshAndLoadMoreView(mSwipeRefreshLayout);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                mSwipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Refresh restarts at page 1 and turns load-more back on, because reaching
                        // the last page earlier turned it off.
                        pageIndex = 1;          //下啦刷新
                        art_interview.setHaveMoreData(true);
                        getDataFromServer();
                    }
                }, 1000);
            }
        });

        //上啦添加数据
        art_interview.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

                if (newsAdapter != null && art_interview.getAdapter() != null) {
                    // Loads only when the adapter's last row is visible and its bottom edge lies
                    // within the list height, so the list is scrolled fully to the end.
                    if (art_interview.getLastVisiblePosition() == art_interview.getAdapter().getCount() - 1 && art_interview.getChildAt(art_interview.getChildCount() - 1).getBottom() <= art_interview.getHeight()) {  //判断是不是最后一行，并且显示完了最底部
                        // Example: with pageCount 3, two pulls fetch pages 2 and 3. At pageIndex 3
                        // the else branch turns load-more off and clears both loading indicators
                        // without a request.
                        if (pageIndex < pageCount) {
                            mSwipeRefreshLayout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // pageIndex is raised inside the delayed runnable, just before
                                    // the request. A failed request then rolls it back in onError
                                    // or in the parse catch, leaving it on the page already shown.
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

            }
        });
    }

    @Override
    protected void loadData() {
        getDataFromServer();
    }

    /**
     * 获取网络数据
     */
    private void getDataFromServer() {

        // Both callback paths, onError and onResponse, end by stopping the refresh spinner and the
        // load-more footer.
        OkHttpUtils.post().url(URLTOServer.getNewsArtInterview)
                .addParams("plateId", plateId)
                .addParams("page", String.valueOf(pageIndex))
                .addParams("pageSize", "10")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // Rolling back makes the next load-more ask for the same page again. Page
                        // 1 is never lowered.
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                        mSwipeRefreshLayout.setRefreshing(false);
                        art_interview.onLoadComplete();
                        Toast.makeText(BookReviewActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        // A null body counts as a server error: a toast is shown, the spinner and
                        // footer are reset, and nothing is parsed.
                        if (response == null) {
                            Toast.makeText(BookReviewActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                            mSwipeRefreshLayout.setRefreshing(false);
                            art_interview.onLoadComplete();
                            return;
                        }
                        if (response != null) {
                            // Parse errors are reported and a raised page is rolled back. The spinner
                            // and footer are still reset afterwards, so the list does not stay in a
                            // loading state.
                            try {
                                parseData(response);
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (pageIndex > 1) {
                                    pageIndex--;
                                }
                                Toast.makeText(BookReviewActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                            }
                            mSwipeRefreshLayout.setRefreshing(false);
                            art_interview.onLoadComplete();
                        }
                        mSwipeRefreshLayout.setRefreshing(false);
                        art_interview.onLoadComplete();
                    }
                });

    }


    /**
     * Creates the loading dialog on the first call, using the anim_load layout and ignoring
     * outside touches. Later calls show the same Dialog again.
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

    /**
     * 解析网络数据
     */
    private void parseData(String response) {
        if (response != null) {

            Gson gson = new Gson();

            // Gson maps the reply onto ArtInterviewBean. A malformed body, or a reply without a
            // data object, throws here or below; the catch in onResponse turns that into a toast
            // and a page rollback.
            ArtInterviewBean entity = gson.fromJson(response, ArtInterviewBean.class);

            if ("success".equals(entity.state)) {

                // A page beyond the reported total, with 0 counted as 1, is dropped with a toast
                // and pageCount is left as it was. Example: the reply reports pageCount 0 and
                // pageIndex is 2; max gives 1, so page 2 is ignored.
                if (pageIndex > Math.max(entity.data.pageCount, 1)) {
                    Toast.makeText(BookReviewActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
                } else {
                    pageCount = entity.data.pageCount;
                    // A total of 0 becomes 1, so an empty plate counts as one page and load-more
                    // stops at once.
                    if (pageCount == 0) {
                        pageCount = 1;
                    }

                    if (pageIndex <= pageCount) {
                        //正常加载数据
                        if (pageIndex == 1) {
                            if (newsList != null) {
                                newsList.clear();
                            }
                            if (pageNews != null) {
                                pageNews.clear();
                            }
                            // Page 1 replaces newsList with the reply's list and builds a fresh
                            // adapter on it. An empty first page removes the adapter, which also
                            // keeps onLoadMore from doing anything.
                            newsList = entity.data.news;
                            if (newsList.size() > 0) {
                                newsAdapter = new BookReviewAdapter(BookReviewActivity.this, newsList);
                                art_interview.setAdapter(newsAdapter);
                            } else {
                                art_interview.setAdapter(null);
                            }
                            // With a single page there is nothing to append, so load-more is
                            // turned off right away.
                            if (pageCount == 1) {
                                art_interview.setHaveMoreData(false);
                                mSwipeRefreshLayout.setRefreshing(false);
                                art_interview.onLoadComplete();
                            }
                        }
                        //加载下一页
                        if (pageIndex > 1) {
                            if (pageNews != null) {
                                pageNews.clear();
                            }
                            // Clearing the old pageNews does not touch newsList, because addAll already
                            // copied its rows into newsList.
                            pageNews = entity.data.news;
                            // newsList is null here only if no first page was ever parsed, and
                            // that case is reported as a server error.
                            if (newsList != null) {   //就是首页的数据newsList
                                if (pageNews != null) {
                                    // An empty later page leaves the list as it is and only shows
                                    // a toast.
                                    if (pageNews.size() == 0) {
                                        Toast.makeText(BookReviewActivity.this, "数据已全部加载", Toast.LENGTH_SHORT).show();
                                    } else {
                                        // Rows are appended to newsList and the existing adapter is
                                        // notified instead of being rebuilt.
                                        newsList.addAll(pageNews);
                                        newsAdapter.notifyDataSetChanged();
                                    }
                                }
                            } else {
                                Toast.makeText(BookReviewActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                            }
                        }

                    } else {
                        Toast.makeText(BookReviewActivity.this, "数据已全部加载", Toast.LENGTH_SHORT).show();
                    }

                }

            } else if ("error".equals(entity.state)) {
                Toast.makeText(this, R.string.server_error, Toast.LENGTH_SHORT).show();

            }
        }
    }

}
