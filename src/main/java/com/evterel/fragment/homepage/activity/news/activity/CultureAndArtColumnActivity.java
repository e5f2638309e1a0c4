/*
 * Shows a paged list of news items for one plate, with the title and the row target chosen by
 * plateId. Pulling down reloads page 1, and scrolling to the end fetches the next page through
 * getDataFromServer. parseData then rebuilds or extends newsList and the adapter, while pageCount
 * limits further pages. The list view and newsList are static so that the static onUpDataItem*
 * methods, given a row position and a new count, can patch the comment, like or view count of a
 * visible row in place without reloading. onDestroy drops the static list view only if it still
 * belongs to the instance being destroyed.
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
import com.evterel.fragment.homepage.activity.news.adapter.CultureAndColumAdapter;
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
 * @description: 文化历史  艺术专栏
 */

public class CultureAndArtColumnActivity extends BaseActivity {

    private ImageView back;
    /**
     * art_interview and newsList are static so the static onUpDataItem* methods can reach them; they
     * refer to whichever instance last ran initViews and parseData. art_interview is cleared when
     * that instance is destroyed.
     */
    private static LoadMoreListView art_interview;
    /**
     * Not static. The static update methods therefore reach the adapter through
     * art_interview.getAdapter() rather than through this field.
     */
    private CultureAndColumAdapter newsAdapter;

    private static List<ArtInterviewBean.Data.News> newsList;
    private List<ArtInterviewBean.Data.News> pageNews;

    private DisplayImageOptions displayImageOptions;
    private String plateId;

    /**
     * 1-based page that is being requested or was last loaded. Refresh resets it to 1, load-more
     * raises it before a request, and any failure lowers it again if it is above 1.
     */
    private int pageIndex = 1;
    private RefreshAndLoadMoreView mSwipeRefreshLayout;
    /**
     * Page total from the last successful reply, with 0 raised to 1. onLoadMore compares pageIndex
     * against it to decide whether another page exists.
     */
    private int pageCount;
    private Dialog loadbar;


    @Override
    protected void initVariables() {
        ImageLoaderUtils.initBigImageLoader(this);
        displayImageOptions = ImageLoaderUtils.getDisplayOptions();
        // plateId selects the title and the row target below and goes out with every page request.
        plateId = getIntent().getStringExtra("plateId");  //获取其标题类型
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.act_art_interview);

        TextView tet = (TextView) findViewById(com.yongchun.library.R.id.title);
        // Only two plate ids set a title text. Any other id leaves the layout's title as it is.
        if (plateId.equals("20170003")) {
            tet.setText("艺术专栏");
        } else if (plateId.equals("20170006")) {
            tet.setText("文化词条");
        }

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

                // One plate id opens NewsDetailsActivity with its label and plateId. Every other
                // id opens CultureTermsActivity with only newsId and position. item_position is
                // the list index, the same kind of index the static onUpDataItem* methods take as
                // position.
                if (plateId.equals("20170003")) {   //艺术专栏（详情页）
                    Intent intent = new Intent(CultureAndArtColumnActivity.this, NewsDetailsActivity.class);
                    intent.putExtra("newsId", newsList.get(position).newsId);
                    //点赞工具类的数据
                    intent.putExtra("item_position", position);
                    intent.putExtra("lable", "20170003");  //艺术专栏
                    intent.putExtra("plateId", plateId);
                    startActivity(intent);
                } else {   //文化历史词条
                    Intent intent = new Intent(CultureAndArtColumnActivity.this, CultureTermsActivity.class);
                    intent.putExtra("newsId", newsList.get(position).newsId);
                    //点赞工具类的数据
                    intent.putExtra("item_position", position);
                    startActivity(intent);
                }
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
                    // Loads only when the adapter's last row is visible and its bottom edge fits
                    // within the list height.
                    if (art_interview.getLastVisiblePosition() == art_interview.getAdapter().getCount() - 1 && art_interview.getChildAt(art_interview.getChildCount() - 1).getBottom() <= art_interview.getHeight()) {  //判断是不是最后一行，并且显示完了最底部
                        // Example: with pageCount 2, one pull fetches page 2. After that pageIndex
                        // equals pageCount, so the next pull turns load-more off and clears the
                        // indicators without a request.
                        if (pageIndex < pageCount) {
                            mSwipeRefreshLayout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // pageIndex is raised just before the request, so a rollback
                                    // after a failure returns it to the page already shown.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static field is cleared only while it still points at this instance's own list view.
        // If a newer instance has already stored its view there, that reference is kept, and the
        // update methods keep working on the newer screen.
        if (art_interview == findViewById(R.id.art_interview)) {
            art_interview = null;
        }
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
                        // Rolling back makes the next load-more request the same page again. Page
                        // 1 is never lowered.
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                        mSwipeRefreshLayout.setRefreshing(false);
                        art_interview.onLoadComplete();
                        Toast.makeText(CultureAndArtColumnActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        // A null body counts as a server error: a toast is shown, the spinner and
                        // footer are reset, and nothing is parsed.
                        if (response == null) {
                            Toast.makeText(CultureAndArtColumnActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                            mSwipeRefreshLayout.setRefreshing(false);
                            art_interview.onLoadComplete();
                            return;
                        }
                        if (response != null) {
                            try {
                                // Parse errors are reported and a raised page is rolled back; the
                                // spinner and footer are reset either way so the list never stays
                                // loading.
                                parseData(response);
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (pageIndex > 1) {
                                    pageIndex--;
                                }
                                Toast.makeText(CultureAndArtColumnActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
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
     * 数据更新：评论数
     */
    public static void onUpDataItemCulture(int position, int count) {
        // With no list view stored, for example before any initViews or after the owning instance
        // was destroyed, the update is dropped.
        if (art_interview == null) {
            return;
        }
        // position indexes both newsList and the adapter. Rows outside the visible range are skipped
        // entirely, newsList included, so their comment count changes only on the next load.
        int firstVisiblePosition = art_interview.getFirstVisiblePosition();
        int lastVisiblePosition = art_interview.getLastVisiblePosition();
        //如果需要刷新的item不在显示的item中，就不需要刷新
        if (position - firstVisiblePosition >= 0 && position <= lastVisiblePosition) {
            // Child views are numbered from the first visible row, so the child index is position
            // minus firstVisiblePosition. Example: rows 5 to 9 are visible and position 7 maps to
            // child 2.
            View view = art_interview.getChildAt(position - firstVisiblePosition);
            if (view != null) {
                //更新长度减及头部后的item的位置
                art_interview.getAdapter().getView(position, view, art_interview);
                // The row's tag is cast to the adapter's ViewHolder, and its text field receives
                // the new count directly.
                CultureAndColumAdapter.ViewHolder viewHolder = (CultureAndColumAdapter.ViewHolder) view.getTag();

                //再更新数据
                newsList.get(position).setCommentNum(String.valueOf(count));

                viewHolder.newspinglun.setText(" · 评论" + count);
            }
        }
    }

    /**
     * 数据更新：赞数
     */
    public static void onUpDataItemZanCulture(int position, int count) {
        if (art_interview == null) {
            return;
        }
        // As with comment counts, rows off screen are skipped and newsList keeps its old like count
        // for them.
        int firstVisiblePosition = art_interview.getFirstVisiblePosition();
        int lastVisiblePosition = art_interview.getLastVisiblePosition();
        //如果需要刷新的item不在显示的item中，就不需要刷新
        if (position - firstVisiblePosition >= 0 && position <= lastVisiblePosition) {
            View view = art_interview.getChildAt(position - firstVisiblePosition);
            if (view != null) {
                //更新长度减及头部后的item的位置
                art_interview.getAdapter().getView(position, view, art_interview);
                CultureAndColumAdapter.ViewHolder viewHolder = (CultureAndColumAdapter.ViewHolder) view.getTag();

                //再更新数据
                newsList.get(position).setAgreeNum(String.valueOf(count));

                viewHolder.newszan.setText(" · 赞" +count);
            }
        }
    }



    /**
     * 数据更新：浏览次数
     */
    public static void onUpDataItemLookNumCulture(int position, int count) {
        // Like the other updaters, this does nothing when no list view is stored.
        if (art_interview == null) {
            return;
        }
        int firstVisiblePosition = art_interview.getFirstVisiblePosition();
        int lastVisiblePosition = art_interview.getLastVisiblePosition();
        //如果需要刷新的item不在显示的item中，就不需要刷新
        if (position - firstVisiblePosition >= 0 && position <= lastVisiblePosition) {
            View view = art_interview.getChildAt(position - firstVisiblePosition);
            if (view != null) {
                //更新长度减及头部后的item的位置
                art_interview.getAdapter().getView(position, view, art_interview);
                CultureAndColumAdapter.ViewHolder viewHolder = (CultureAndColumAdapter.ViewHolder) view.getTag();

                //再更新数据
                newsList.get(position).setViewedNum(String.valueOf(count));

                // The view count is written into the row's newsfrom text, replacing whatever that
                // field held.
                viewHolder.newsfrom.setText("浏览" + count);
            }
        }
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
            // data object, throws; the catch in onResponse turns that into a toast and a page
            // rollback.
            ArtInterviewBean entity = gson.fromJson(response, ArtInterviewBean.class);

            if ("success".equals(entity.state)) {

                // A page beyond the reported total, with 0 counted as 1, is dropped with a toast
                // and pageCount is left as it was. Example: the reply reports pageCount 0 and
                // pageIndex is 2; max gives 1, so page 2 is ignored.
                if (pageIndex > Math.max(entity.data.pageCount, 1)) {
                    Toast.makeText(CultureAndArtColumnActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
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
                            // Clearing before reassignment also empties the old list object.
                            // Because newsList is static, the new list is also what the static update
                            // methods index into.
                            if (newsList != null) {
                                newsList.clear();
                            }
                            if (pageNews != null) {
                                pageNews.clear();
                            }
                            newsList = entity.data.news;
                            // An empty first page removes the adapter. onLoadMore then does
                            // nothing, and the static updaters find no children to patch.
                            if (newsList.size() > 0) {
                                // The adapter also receives plateId, alongside the same newsList
                                // object the static methods update.
                                newsAdapter = new CultureAndColumAdapter(CultureAndArtColumnActivity.this, newsList,plateId);
                                art_interview.setAdapter(newsAdapter);
                            } else {
                                art_interview.setAdapter(null); //没有东西，设置为空白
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
                            // Clearing the old pageNews does not touch newsList, because addAll already
                            // copied its rows.
                            if (pageNews != null) {
                                pageNews.clear();
                            }
                            pageNews = entity.data.news;
                            // newsList is null here only if no first page was ever parsed, and
                            // that case is reported as a server error.
                            if (newsList != null) {   //就是首页的数据newsList
                                if (pageNews != null) {
                                    if (pageNews.size() == 0) {
                                        Toast.makeText(CultureAndArtColumnActivity.this, "数据已全部加载", Toast.LENGTH_SHORT).show();
                                    } else {
                                        // Appending to the same list object keeps positions of
                                        // earlier rows unchanged, so indexes already handed to
                                        // detail screens still point at the same items.
                                        newsList.addAll(pageNews);
                                        newsAdapter.notifyDataSetChanged();
                                    }
                                }
                            } else {
                                Toast.makeText(CultureAndArtColumnActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                            }
                        }

                    } else {
                        Toast.makeText(CultureAndArtColumnActivity.this, "数据已全部加载", Toast.LENGTH_SHORT).show();
                    }

                }

            } else if ("error".equals(entity.state)) {
                // Only "success" and "error" are handled; a reply with any other state changes
                // nothing and shows nothing.
                Toast.makeText(this, R.string.server_error, Toast.LENGTH_SHORT).show();

            }
        }
    }
}
