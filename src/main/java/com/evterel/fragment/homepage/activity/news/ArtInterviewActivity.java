/*
 * Shows a paged list of news items for one plate, whose id arrives as the "plateId" intent extra,
 * fetching pages of ten by POST and parsing the JSON with Gson. initViews builds the header view,
 * the list, pull-to-refresh and load-more; refresh resets pageIndex, load-more advances it, and
 * both then call getDataFromServer. Its callback hands the body to parseData, which fills or
 * extends the list. The list view and its news list are also held in static fields, so the static
 * onUpDataItem methods can patch the comment, like and view counts of a visible row. onResume and
 * onDestroy keep those statics pointing at the live instance.
 */
package com.evterel.fragment.homepage.activity.news;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evterel.activity.BaseActivity;
import com.evterel.fragment.homepage.activity.NewsDetailsActivity;
import com.evterel.fragment.homepage.activity.news.bean.ArtInterviewBean;
import com.evterel.fragment.homepage.adapter.HomeInfoAdapter;
import com.evterel.utils.ImageLoaderUtils;
import com.evterel.utils.URLTOServer;
import com.evterel.utils.refresh.LoadMoreListView;
import com.evterel.utils.refresh.RefreshAndLoadMoreView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

public class ArtInterviewActivity extends BaseActivity {
    public ImageView back;
    /**
     * Static so the static onUpDataItem methods can reach the list; it holds whichever instance
     * was resumed last.
     */
    public static LoadMoreListView art_interview;
    /**
     * Read from the intent in initVariables; it picks the title, decides whether the big header
     * item is shown, and is sent both to the server and to NewsDetailsActivity.
     */
    public String plateId;
    /**
     * Filled from item 0 of page one, which is moved out of the list into the header; oneNewsId is
     * what the header click listeners send.
     */
    private String oneNewsId,oneNewsTitle,oneNewsImage;
    public ImageView mainImage;
    private ImageView lable_icon;
    public TextView mainText;
    /**
     * pageIndex is the page last requested, starting at 1; pageCount is the server's page count,
     * raised to 1 when the server reports 0.
     */
    public int pageIndex=1, pageCount;
    public Dialog loadbar;
    public HomeInfoAdapter newsAdapter;
    public RefreshAndLoadMoreView mSwipeRefreshLayout;
    /**
     * Items of the latest page after the first, held before they are appended to newsList.
     */
    public List<ArtInterviewBean.Data.News> pageNews;
    /**
     * Static list the adapter shows; list-view position p maps to index p-1 here because the
     * header view takes position 0.
     */
    public static List<ArtInterviewBean.Data.News> newsList;
    /**
     * This instance's own list, copied back into the static newsList on resume so the statics
     * match this instance's data again.
     */
    private List<ArtInterviewBean.Data.News> ownNews;

    /**
     * Re-points both statics at this instance, since another instance may have replaced them while
     * this one was in the background.
     */
    @Override
    protected void onResume() {
        super.onResume();
        art_interview = (LoadMoreListView) findViewById(R.id.art_interview);
        newsList = ownNews;
    }

    /**
     * Clears the statics only if they still point at this instance's list view; if a newer
     * instance has taken them over, they are left alone.
     */
    @Override
    protected void onDestroy() {
        if (art_interview == findViewById(R.id.art_interview)) {
            art_interview = null;
            newsList = null;
        }
        super.onDestroy();
    }

    /**
     * Sets up the image loader and display options and reads plateId, which initViews dereferences
     * without a null check.
     */
    @Override
    protected void initVariables() {
        ImageLoaderUtils.initBigImageLoader(this);
        displayImageOptions= ImageLoaderUtils.getDisplayOptions();
        plateId = getIntent().getStringExtra("plateId");

    }
    /**
     * Options used when parseData loads the header image.
     */
    public DisplayImageOptions displayImageOptions;
    /**
     * Sets the title from plateId; ids other than the four checked leave the layout's own title
     * text in place.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.act_art_interview);
        TextView title = (TextView) findViewById(com.yongchun.library.R.id.title);
        if(plateId.equals("20170001")){
            title.setText("艺术专访");

        }else if(plateId.equals("20170002")){
            title.setText("观画聊史");

        }else if(plateId.equals("20170007")){
            title.setText("资讯报道");

        }else if (plateId.equals("20170008")){
            title.setText("艺坛杂侃");

        }
        // Layout for the big first item. It is added as a list header, which shifts every data
        // row's position by one.
        View head_view = View.inflate(this, R.layout.item_home_news_big,null);
        lable_icon = (ImageView) head_view.findViewById(R.id.lable_icon);
        mainImage = (ImageView) head_view.findViewById(R.id.recommend_big);
        // Header image and title open the details screen for oneNewsId, which stays null until a
        // first page has filled it.
        mainImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ArtInterviewActivity.this, NewsDetailsActivity.class)
                        .putExtra("newsId", oneNewsId)
                        .putExtra("plateId",plateId)
                );
            }
        });
        mainText = (TextView) head_view.findViewById(R.id.recommend_big_title);
        mainText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ArtInterviewActivity.this, NewsDetailsActivity.class)
                        .putExtra("newsId", oneNewsId)
                        .putExtra("plateId", plateId)
                );
            }
        });
        // For this plate the header's views are hidden and parseData keeps item 0 in the list, but
        // the header is still added, so the position-1 offset still holds.
        if(plateId.equals("20170007")){
            mainImage.setVisibility(View.GONE);
            mainText.setVisibility(View.GONE);
        }
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Also sets the static field, so the static update methods reach this instance's list.
        art_interview = (LoadMoreListView) findViewById(R.id.art_interview);
        art_interview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 1 opens newsList.get(0). item_position passes the raw list position,
                // the same numbering the onUpDataItem methods take.
                startActivity(new Intent(ArtInterviewActivity.this, NewsDetailsActivity.class)
                        .putExtra("newsId", newsList.get(position-1).newsId)
                        .putExtra("item_position", position)
                        .putExtra("plateId", plateId)
                );
            }
        });
        art_interview.addHeaderView(head_view);
        mSwipeRefreshLayout = (RefreshAndLoadMoreView) findViewById(R.id.mSwipeRefreshLayout);
        mSwipeRefreshLayout.setLoadMoreListView(art_interview);
        art_interview.setRefreshAndLoadMoreView(mSwipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // After one second, restarts from page 1 and re-enables load-more; parseData then
                // replaces the list.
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
        art_interview.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Acts only when an adapter is set and the last row is fully on screen, meaning
                // its bottom is within the list's height.
                if (newsAdapter != null
                        && art_interview.getAdapter() != null
                        && art_interview.getLastVisiblePosition() == art_interview.getAdapter().getCount() - 1
                        && art_interview.getChildAt(art_interview.getChildCount() - 1).getBottom() <= art_interview.getHeight()) {
                    // Example: with pageCount 3 and pageIndex 2, page 3 is requested after one
                    // second; at pageIndex 3 load-more is switched off and both loading indicators
                    // are stopped.
                    if (pageIndex < pageCount) {
                        mSwipeRefreshLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pageIndex = pageIndex + 1;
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
    }
    /**
     * Updates one row's comment count in place without rebuilding the adapter. position uses
     * list-view numbering, header included. It does nothing if no list is attached or the row is
     * off screen. Example: first visible 3, last visible 8, position 5 gives child 2 and newsList
     * index 4. getView rebinds the row first; the count is then written to the model, so later
     * rebinds keep it.
     */
    public static void onUpDataItem(int position,int commentnum) {
        if (art_interview == null) return;
        int visiblePosition = art_interview.getFirstVisiblePosition();
        int lastVisiblePosition = art_interview.getLastVisiblePosition();
        if (position - visiblePosition >= 0 && position <= lastVisiblePosition) {
            View view = art_interview.getChildAt(position - visiblePosition);
            if(view!=null){
                art_interview.getAdapter().getView(position, view,art_interview);
                HomeInfoAdapter.ViewHolder vh = (HomeInfoAdapter.ViewHolder) view.getTag();
                newsList.get(position-1).setCommentNum(String.valueOf(commentnum));
                vh.newscomment.setText(" · 评论"+commentnum);
            }
        }
    }
    /**
     * Same steps as onUpDataItem, applied to the like count stored through setAgreeNum.
     */
    public static void onUpDataItemZan(int position,int commentnum) {
        if (art_interview == null) return;
        int visiblePosition = art_interview.getFirstVisiblePosition();
        int lastVisiblePosition = art_interview.getLastVisiblePosition();
        if (position - visiblePosition >= 0 && position <= lastVisiblePosition) {
            View view = art_interview.getChildAt(position - visiblePosition);
            if(view!=null){
                art_interview.getAdapter().getView(position, view,art_interview);
                HomeInfoAdapter.ViewHolder vh = (HomeInfoAdapter.ViewHolder) view.getTag();
                newsList.get(position-1).setAgreeNum(String.valueOf(commentnum));
                vh.newszan.setText(" · 赞"+commentnum);
            }
        }
    }
    /**
     * Same steps for the view count, which is written into the row holder's newsfrom text view.
     */
    public static void onUpDataItemLookNum(int position, int num) {
        if (art_interview == null) return;
        int visiblePosition = art_interview.getFirstVisiblePosition();
        int lastVisiblePosition = art_interview.getLastVisiblePosition();
        if (position - visiblePosition >= 0 && position <= lastVisiblePosition) {
            View view = art_interview.getChildAt(position - visiblePosition);
            if(view!=null){
                art_interview.getAdapter().getView(position, view,art_interview);
                HomeInfoAdapter.ViewHolder vh = (HomeInfoAdapter.ViewHolder) view.getTag();
                newsList.get(position-1).setViewedNum(String.valueOf(num));
                vh.newsfrom.setText("浏览"+num);
            }
        }
    }
    @Override
    protected void loadData() {
        getDataFromServer();
    }
    /**
     * Sends plateId, the current pageIndex and a fixed page size of 10; callers set pageIndex
     * before calling.
     */
    private void getDataFromServer(){
        OkHttpUtils.post()
                .url(URLTOServer.getNewsArtInterview)
                .addParams("plateId",plateId)
                .addParams("page", String.valueOf(pageIndex))
                .addParams("pageSize", "10")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // Undoes the load-more increment so the failed page is requested again
                        // next time; page 1 is never decremented.
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                        mSwipeRefreshLayout.setRefreshing(false);
                        art_interview.onLoadComplete();
                        Toast.makeText(ArtInterviewActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onResponse(String response) {
                        // A parse failure also rolls pageIndex back. Whatever the outcome, the
                        // refresh spinner and load-more footer are stopped.
                        if(response!=null){
                            if(response!=null){
                                try {
                                    parseData(response);
                                }catch (Exception e){
                                    e.printStackTrace();
                                    if (pageIndex > 1) {
                                        pageIndex--;
                                    }
                                    Toast.makeText(ArtInterviewActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                                }
                                mSwipeRefreshLayout.setRefreshing(false);
                                art_interview.onLoadComplete();
                            }
                        }else {
                            Toast.makeText(ArtInterviewActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                        }
                        mSwipeRefreshLayout.setRefreshing(false);
                        art_interview.onLoadComplete();
                    }
                });
    }
    /**
     * 初始化ProgressDialog
     */
    public void initProgressDialog(){
        // Builds the loading dialog, not cancelable by touching outside, on the first call and
        // reuses it afterwards; every call shows it.
        if(loadbar==null){
            loadbar = new Dialog(this, R.style.load_dialog);
            loadbar.setCanceledOnTouchOutside(false);
            View v = getLayoutInflater().inflate(R.layout.anim_load,null);
            loadbar.setContentView(v);
            loadbar.show();
        }else{
            loadbar.show();
        }
    }
    /**
     * For a success state, page 1 replaces the list and later pages append to it. An error state
     * shows a toast, and any other state does nothing. Gson exceptions or a missing data field
     * propagate to the caller, which rolls the page back.
     */
    private void parseData(String response){
        if(response!=null){
            Gson gson = new Gson();
            ArtInterviewBean entity = gson.fromJson(response,ArtInterviewBean.class);
            if("success".equals(entity.state)){
                // A page above max(pageCount, 1) only shows a no-more-data toast and leaves
                // pageCount unchanged; for example, pageCount 0 still allows page 1.
                if(pageIndex>Math.max(entity.data.pageCount, 1)){                                 //当当前请求的页码大于服务端返回的最大页码时
                    Toast.makeText(this, "没有更多数据了", Toast.LENGTH_SHORT).show();
                }else {
                    pageCount = entity.data.pageCount;
                    if(pageCount==0){
                        pageCount = 1;
                    }
                    if (pageIndex<=pageCount){
                        if(pageIndex==1){
                            // Empties the old list object before replacing it, so anything still
                            // holding that object sees it empty.
                            if(newsList!=null){
                                newsList.clear();
                            }
                            if(pageNews!=null){
                                pageNews.clear();
                            }
                            newsList = entity.data.news;      //绑定服务器数据
                            // ownNews keeps this instance's list so onResume can restore the
                            // static.
                            ownNews = newsList;
                            if(newsList.size()>0){
                                // This plate shows every item in the list; the other plates move
                                // item 0 into the header.
                                if(plateId.equals("20170007")) {
                                    newsAdapter = new HomeInfoAdapter(this, newsList,plateId);
                                    art_interview.setAdapter(newsAdapter);
                                }else {
                                    //为大标题赋值
                                    oneNewsId = newsList.get(0).newsId;
                                    oneNewsTitle = newsList.get(0).newsTitle;
                                    oneNewsImage = newsList.get(0).newsImage;
                                    String newsLable = newsList.get(0).newsLable;
                                    if(plateId.equals("20170001")){
                                        if (newsLable!= null) {
                                            lable_icon.setVisibility(View.VISIBLE);
                                        }else {
                                            lable_icon.setVisibility(View.GONE);
                                        }
                                    }
                                    //设置图片比例
                                    WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
                                    Display display = wm.getDefaultDisplay();
                                    int screenWidth = display.getWidth();
                                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mainImage.getLayoutParams();
                                    lp.width = screenWidth;
                                    // Keeps a 716:320 aspect ratio against the screen width; a
                                    // 1080 px screen gives 1080*320/716 = 482 px with integer
                                    // division.
                                    lp.height = screenWidth * 320 / 716;
                                    mainImage.setLayoutParams(lp);
                                    ImageLoader.getInstance().displayImage(newsList.get(0).newsImage,mainImage,displayImageOptions);
                                    mainText.setText(HomeInfoAdapter.prewrite(newsList.get(0).newsTitle));
                                    //把第一个值清掉
                                    if(newsList.size()>0){
                                        // Removed after the header is filled, so adapter rows
                                        // start at the second item; a page one with a single item
                                        // leaves the adapter an empty list.
                                        newsList.remove(0);
                                    }
                                }
                                newsAdapter = new HomeInfoAdapter(this, newsList,plateId);
                                art_interview.setAdapter(newsAdapter);
                            }else {
                                // An empty first page removes the adapter, while newsAdapter keeps
                                // whatever it held before.
                                art_interview.setAdapter(null);
                            }

                            // With a single page, load-more is switched off at once so page 2 is
                            // never requested.
                            if (pageCount==1){                                                                                       //当服务端返回Page==1时，服务端没有数据可加载
                                art_interview.setHaveMoreData(false);
                                mSwipeRefreshLayout.setRefreshing(false);
                                art_interview.onLoadComplete();
                            }
                        }
                        // Clearing the previous page's list is harmless because addAll already
                        // copied its items into newsList; new items are appended in place and the
                        // existing adapter is notified.
                        if (pageIndex>1){
                            if(pageNews!=null){
                                pageNews.clear();
                            }
                            pageNews = entity.data.news;
                            // A null newsList leaves nothing to append to, so the page is dropped
                            // with an error toast.
                            if(newsList!=null){                                                                              //当适配器不为null时，突然数据被清空，就会空指针异常
                                if(pageNews!=null){
                                    // An empty later page only shows the all-loaded toast;
                                    // load-more stays on until pageIndex reaches pageCount.
                                    if(pageNews.size()==0){
                                        Toast.makeText(this, "数据已全部加载", Toast.LENGTH_SHORT).show();
                                    }else {
                                        newsList.addAll(pageNews);
                                        newsAdapter.notifyDataSetChanged();
                                    }
                                }
                            }else {
                                Toast.makeText(this,R.string.server_error , Toast.LENGTH_SHORT).show();
                            }
                        }
                    }else {
                        Toast.makeText(this, "数据已全部加载", Toast.LENGTH_SHORT).show();
                    }
                }
            }else if ("error".equals(entity.state)){
                Toast.makeText(this,R.string.server_error, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
