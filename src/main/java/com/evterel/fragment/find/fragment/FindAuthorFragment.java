/*
 * Shows a pull-to-refresh, paged list of authors, with a banner of featured authors as the list's
 * header row. initView resets the paging state, shows any JSON cached in ACache for the two
 * endpoints right away, then asks the server for fresh banner data and for page 1.
 * getDataFromServer and parseData share currentPage, pageCount, list_authors and the static
 * adapter: page 1 rebuilds the adapter, a later page is appended, and a failed request steps
 * currentPage back. A "noLogin" reply signs in again with the stored phone and password and then
 * repeats the request. The inner adapter draws each author row with a follow button and a nested
 * grid of works.
 */
package com.evterel.fragment.find.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.tyjcustom.R;
import com.flyco.banner.widget.Banner.base.BaseBanner;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evterel.activity.LoginActivity;
import com.evterel.activity.MainActivity;
import com.evterel.fragment.artcircle.activity.PersonActivity;
import com.evterel.fragment.find.Entity.FindAuthorEntity;
import com.evterel.fragment.find.Entity.TopAuthorEntity;
import com.evterel.fragment.find.activity.PersonPagerPicturesActivity;
import com.evterel.utils.CircleImageView;
import com.evterel.fragment.find.utils.FindAuthorRVHeaderFooter;
import com.evterel.utils.ImageLoaderUtils;
import com.evterel.fragment.find.utils.MyGridView;
import com.evterel.fragment.homepage.bean.BannersPeopleEntity;
import com.evterel.fragment.me.myhuace.dragview.ChoosePic;
import com.evterel.fragment.shoppingmall.entity.BannerItem;
import com.evterel.fragment.shoppingmall.homepage.decoration.SpaceItemFindperson;
import com.evterel.fragment.shoppingmall.utils.SimplePeopleImageBanner;
import com.evterel.utils.ACache;
import com.evterel.utils.GetLoginStateUtils;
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
 * 描述：发现——达人
 */
public class FindAuthorFragment extends BaseDiscoverFragment implements CanRefreshLayout.OnRefreshListener,
        FindAuthorRVHeaderFooter.OnLoadMoreListener{
    /**
     * Static, so it outlives any single fragment instance; it is null until a page-1 reply with at
     * least one author arrives, and each such reply replaces it.
     */
    public static NewFindAuthorAdapter adapter;
    /**
     * After each successful parse this points at the same list object as list_authors, not at a
     * copy; a page-1 parse clears it first.
     */
    public static ArrayList<FindAuthorEntity.Data.Character> pagerlist = new  ArrayList<FindAuthorEntity.Data.Character>();

    private GoogleCircleHookRefreshView can_refresh_header;
    private FindAuthorRVHeaderFooter footer;
    private RecyclerView can_content_view;
    private CanRefreshLayout refresh;
    private ProgressBar pb;
    private TextView tv_loadmore;

    private int preRedPointIndex = 0;
    /**
     * Static, so onDestroyView sets it to null to stop it holding a view that has been torn down.
     */
    public static ImageView iv_pic;
    /**
     * After a page-1 parse this is the parsed list itself, and that same object becomes the
     * adapter's mDatas, so addAll on later pages changes the adapter's data directly.
     */
    private ArrayList<FindAuthorEntity.Data.Character> list_authors = new ArrayList<FindAuthorEntity.Data.Character>();
    /**
     * Read only by TopAdapter; initView empties it.
     */
    private ArrayList<TopAuthorEntity.Data> list_tops = new ArrayList<TopAuthorEntity.Data>();
    private DisplayImageOptions displayImageOptions;

    /**
     * One-based. onLoadMore raises it, onRefresh and initView reset it to 1, and a failed request
     * lowers it again so that the next load-more asks for the same page.
     */
    private int currentPage = 1; // 默认为第1页
    /**
     * Taken from each reply; parseData turns 0 into 1 so that an empty result still goes through
     * the page-1 branch.
     */
    private int pageCount;//页数
    private String serverError = "服务器异常";
    private String serverOver = "网络异常";

    /**
     * Holds only the page appended most recently; its items have already been copied into
     * list_authors.
     */
    private ArrayList<FindAuthorEntity.Data.Character> newlist;
    /**
     * Rebuilt from bannerdata on every parsetopData call, in the same order, so a banner index is
     * also an index into bannerdata.
     */
    private ArrayList<BannerItem> topbannerlist = new ArrayList<BannerItem>();
    private SimplePeopleImageBanner sbanner;
    private View topVew;
    private ACache mAcache;
    private ArrayList<BannersPeopleEntity.Data> bannerdata;
    /**
     * Raw JSON from the last successful call, cached in ACache under the endpoint URL; null or
     * empty when nothing has been cached yet.
     */
    private String NewGetAuthors;
    private String getTopAuthors;
    /**
     * Either value can be null when nothing was saved under "data"; both are sent to reLoginUrl
     * exactly as read.
     */
    private String userPhone;
    private String password;

    /**
     * Builds the view and resets the paging state, so a re-created view always starts again at
     * page 1 with empty lists. Cached JSON is parsed before the network calls start, so old
     * content appears at once and the replies replace it later.
     */
    @Override
    public View initView() {

        // Must be set before the cache reads further down.
        mAcache = ACache.get(mActivity);

        // The phone number and password are kept so that reLogin and reLoginGetDataFromServer can sign in again
        // when the server replies "noLogin".
        SharedPreferences sharedata = mActivity.getSharedPreferences("data", Context.MODE_PRIVATE);
        userPhone = sharedata.getString("userPhone", null);
        password = sharedata.getString("password", null);

        View view = View.inflate(mActivity, R.layout.fragment_find_findauthor, null);
        iv_pic= (ImageView) view.findViewById(R.id.iv_pic);
        // The lists can still hold items from an earlier view of the same fragment instance, so
        // they are emptied before anything is parsed.
        if(list_tops!=null){
            list_tops.clear();
        }
        if(newlist!=null){
            newlist=null;
        }
        if(list_tops!=null){
            list_tops.clear();
        }
        if(list_authors!=null){
            list_authors.clear();
        }

        if(currentPage != 1){
            currentPage=1;
        }

        can_refresh_header= (GoogleCircleHookRefreshView) view.findViewById(R.id.can_refresh_header);
        footer = (FindAuthorRVHeaderFooter) view.findViewById(R.id.footer);
        can_content_view= (RecyclerView) view.findViewById(R.id.can_content_view);
        refresh= (CanRefreshLayout) view.findViewById(R.id.refresh);
        pb= (ProgressBar) view.findViewById(R.id.pb);
        tv_loadmore= (TextView) view.findViewById(R.id.tv_loadmore);

        refresh.setOnRefreshListener(this);

        // This is the furthest the pull-up footer can be stretched, read from a dimension resource
        // and cut down to whole pixels.
        refresh.setMaxFooterHeight((int) getResources().getDimension(R.dimen.dimen_super_super));
        refresh.setStyle(1, 0);//刷新头
        // With a span count of 1 the grid works as a single column; the adapter's span lookup
        // still gives the header the full span.
        can_content_view.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        footer.attachTo(can_content_view,false);
        footer.setLoadMoreListener(this);
        // Adds the spacing between author rows; the values 10 and true are passed to
        // SpaceItemFindperson unchanged.
        can_content_view.addItemDecoration(new SpaceItemFindperson(10, true));

        // Sets up the Universal Image Loader instance that TopAdapter and GridAdapter later use
        // through ImageLoader.getInstance().
        ImageLoaderUtils.initBigImageLoader(mActivity);
        displayImageOptions = ImageLoaderUtils.getDisplayOptions();

        // Inflated once and passed as the header to every adapter that parseData creates, so the
        // banner set up here is the one the list shows.
        topVew = View.inflate(mActivity, R.layout.fragment_find_findauthor_top, null);
        sbanner= (SimplePeopleImageBanner) topVew.findViewById(R.id.sib_simple_usage);

        // 轮播图宽度占满屏幕，高度为宽度的4/9
        WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int screenWidth = display.getWidth();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) sbanner.getLayoutParams();
        lp.width = screenWidth;
        // Multiplying before dividing keeps integer precision: a width of 1080 px gives 1080 * 4 /
        // 9 = 480 px.
        lp.height = screenWidth * 4 / 9;
        sbanner.setLayoutParams(lp);

        // Both keys are the request URLs, so each cached reply is stored next to the endpoint it
        // came from.
        NewGetAuthors=mAcache.getAsString(URLTOServer.NewGetAuthors);
        getTopAuthors=mAcache.getAsString(URLTOServer.getTopAuthors);
        if (!TextUtils.isEmpty(getTopAuthors)){
                parsetopData(getTopAuthors);
        }
        getTopDataFromServer();
        // currentPage is 1 at this point, so cached authors always go through parseData's page-1
        // branch and build the first adapter.
        if(!TextUtils.isEmpty(NewGetAuthors)){
             parseData(NewGetAuthors);
        }
        getDataFromServer();

        // Hidden to start with; a click scrolls the list back to the first row (the banner) and
        // hides the button again.
        iv_pic.setVisibility(View.GONE);
        iv_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(adapter !=null){
                    can_content_view.scrollToPosition(0);
                }
                iv_pic.setVisibility(View.GONE);

            }
        });


        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        iv_pic = null;
    }


    /**
     * Asks for page currentPage with 18 authors per page and 3 works per author, then hands a
     * successful reply to parseData. Every path stops the refresh and load-more animations.
     */
    private void getDataFromServer() {

        OkHttpUtils
                .post()
                .url(URLTOServer.NewGetAuthors)
                .addParams("page", String.valueOf(currentPage))
                .addParams("pageSize", "18")
                .addParams("wrtCount", "3")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {

                        // Rolls back the increment that onLoadMore made, so the next load-more
                        // tries the same page again; page 1 is never lowered.
                        if (currentPage > 1) {
                            currentPage -= 1;
                        }
                        if (refresh != null) {
                            refresh.refreshComplete();
                            footer.loadMoreComplete();
                        }
                        Toast.makeText(mActivity, serverOver, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        // Every outcome stops both the refresh header and the load-more footer,
                        // and the shared block at the end repeats this. A "noLogin" reply relies
                        // on that block alone, while reLoginGetDataFromServer fetches the same page again.
                        if (response != null) {
                            try {
                                JSONObject allObject = new JSONObject(response);
                                // getString throws JSONException when "state" is missing, and the
                                // catch below then handles it like a parse failure.
                                String result = allObject.getString("state");
                                if ("success".equals(result)) {
                                    parseData(response);
                                    if (refresh != null) {
                                        refresh.refreshComplete();
                                        footer.loadMoreComplete();
                                    }

                                } else if ("error".equals(result)) {//服务器异常
                                    if (refresh != null) {
                                        refresh.refreshComplete();
                                        footer.loadMoreComplete();
                                    }
                                    Toast.makeText(mActivity, serverError, Toast.LENGTH_SHORT).show();
                                } else if ("noLogin".equals(result)) {//重新登录状态
                                    reLoginGetDataFromServer();
                                }

                            } catch (JSONException e) {
                                // Lowers the page like onError does, so a reply that cannot be
                                // read does not skip that page.
                                if (currentPage > 1) {
                                    currentPage -= 1;
                                }
                                if (refresh != null) {
                                    refresh.refreshComplete();
                                    footer.loadMoreComplete();
                                }
                                e.printStackTrace();
                            }
                        } else {
                            if (refresh != null) {
                                refresh.refreshComplete();
                                footer.loadMoreComplete();
                            }
                            Toast.makeText(mActivity, serverError, Toast.LENGTH_SHORT).show();
                        }

                        if (refresh != null) {
                            refresh.refreshComplete();
                            footer.loadMoreComplete();
                        }

                    }
                });

    }


    /**
     * Fills the list from one page of the reply. Example with pageCount 3: page 1 replaces the
     * list and builds a new adapter, page 2 is appended, and page 4 goes to the final else, which
     * shows the end text and turns off load-more without lowering currentPage.
     */
    private void parseData(String response) {
        if(response!=null){
            Gson gson = new Gson();
            FindAuthorEntity entity = gson.fromJson(response, FindAuthorEntity.class);
            pageCount = entity.data.pageCount;
            if (pageCount == 0) {
                pageCount = 1;
            }
            if (currentPage <= pageCount) {

                //清空数据
                case1:if (currentPage == 1) {
                // A single page leaves nothing to load, so load-more is switched off before the
                // items are handled; if the list also turns out to be empty, the text is replaced
                // with the no-data message.
                if(pageCount==1){
                    tv_loadmore.setVisibility(View.VISIBLE);
                    tv_loadmore.setText("暂无更多数据...");
                    pb.setVisibility(View.GONE);
                    footer.setLoadEnable(false);
                }
                if(newlist!=null){
                    newlist.clear();
                }
                if(FindAuthorFragment.pagerlist!=null){
                    pagerlist.clear();
                }
                // Clearing list_authors also clears the old adapter's mDatas, because they are the
                // same object, so the notify keeps the RecyclerView in step before the list is
                // swapped.
                if(list_authors!=null){
                    list_authors.clear();
                    if(adapter!=null){
                        adapter.notifyDataSetChanged();
                    }
                }
                // If the reply has no list, the old adapter stays bound to the list that was just
                // cleared, so the view shows no authors.
                list_authors = entity.data.character;
                if(list_authors==null){
                    break case1;
                }

                if (list_authors.size() == 0) {
                    tv_loadmore.setVisibility(View.VISIBLE);
                    tv_loadmore.setText("暂无数据...");
                    pb.setVisibility(View.GONE);
                    footer.setLoadEnable(false);
                } else {
                      pagerlist=list_authors;
                    // Each flag is reset to false first, then friend or focus makes it true,
                    // meaning the follow button is hidden; any other frindShip value leaves it
                    // false.
                    for (int i = 0; i < list_authors.size(); i++) {
                        list_authors.get(i).isSelected = false;
                        if ("friend".equals(list_authors.get(i).frindShip) || "focus".equals(list_authors.get(i).frindShip)) {
                            list_authors.get(i).isSelected = true;
                        } else if ("fans".equals(list_authors.get(i).frindShip) || "noRelation".equals(list_authors.get(i).frindShip)) {
                            list_authors.get(i).isSelected = false;
                        }

                    }
                    // The header must be set before setAdapter so that position 0 is drawn as the
                    // banner.
                    adapter = new NewFindAuthorAdapter(list_authors,mActivity);
                    adapter.setHeaderView(topVew);
                    can_content_view.setAdapter(adapter);
                    // The empty listener is still needed: onBindViewHolder wires the name, avatar,
                    // follow and grid handlers only when a listener is present.
                    adapter.setOnItemClickListener(new com.evterel.fragment.find.adapter.NewFindAuthorAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {

                        }
                    });
                    // Only a non-empty first page is cached, so a later initView always parses the
                    // cache as page 1.
                    mAcache.remove(URLTOServer.NewGetAuthors);
                    mAcache.put(URLTOServer.NewGetAuthors,response);
                }
            }//刷新

            case2:if (currentPage > 1) {
                // Clearing the previous page's list does not touch list_authors, because addAll
                // copied its references there earlier.
                if(newlist!=null){
                    newlist.clear();
                }
                newlist = entity.data.character;
                if(newlist==null){
                    break case2;
                }
                // An empty later page means the end has been reached, so load-more is switched
                // off.
                if (newlist.size() == 0) {
                    tv_loadmore.setVisibility(View.VISIBLE);
                    tv_loadmore.setText("没有更多数据...");
                    pb.setVisibility(View.GONE);
                    footer.setLoadEnable(false);

                } else {
                    for (int i = 0; i < newlist.size(); i++) {
                        newlist.get(i).isSelected = false;
                        if ("friend".equals(newlist.get(i).frindShip) || "focus".equals(newlist.get(i).frindShip)) {
                            newlist.get(i).isSelected = true;
                        } else if ("fans".equals(newlist.get(i).frindShip) || "noRelation".equals(newlist.get(i).frindShip)) {
                            newlist.get(i).isSelected = false;
                        }
                    }
                    // list_authors is the adapter's mDatas, so appending here and calling notify
                    // is enough to show the new rows.
                    list_authors.addAll(newlist);
                    pagerlist=list_authors;
                    adapter.notifyDataSetChanged();
                }
            }//加载更多
            } else {
                tv_loadmore.setVisibility(View.VISIBLE);
                tv_loadmore.setText("没有更多数据...");
                pb.setVisibility(View.GONE);
                footer.setLoadEnable(false);
            }
        }

    }

    //获取轮播图数据
    private void getTopDataFromServer() {

        // Requests three banner entries. Only a successful reply is cached, and that happens after
        // parsetopData has run without throwing.
        OkHttpUtils
                .post()
                .url(URLTOServer.getTopAuthors)
                .addParams("bannerCount", "3")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(mActivity, serverOver, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject allObject = new JSONObject(response);
                                String result = allObject.getString("state");
                                if ("success".equals(result)) {
                                    parsetopData(response);
                                    // The old entry is removed before the new reply is stored
                                    // under the same URL key.
                                    mAcache.remove(URLTOServer.getTopAuthors);
                                    mAcache.put(URLTOServer.getTopAuthors,response);

                                } else if ("error".equals(result)) {//服务器异常
                                    Toast.makeText(mActivity, serverError, Toast.LENGTH_SHORT).show();
                                } else if ("noLogin".equals(result)) {//重新登录状态
                                    // The fragment-level reLogin calls this method again after a
                                    // successful sign-in.
                                    reLogin();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(mActivity, serverError, Toast.LENGTH_SHORT).show();
                        }


                    }
                });

    }

    /**
     * Turns the banner JSON into BannerItems that carry only imgUrl, then restarts the banner with
     * 8 by 8 indicators of corner radius 4. State is checked here again because cached strings
     * come in without going through the network callback.
     */
    private void parsetopData(String response) {
        if(response!=null){
            Gson gson = new Gson();
            BannersPeopleEntity entity = gson.fromJson(response, BannersPeopleEntity.class);
            if ("success".equals(entity.state)) {
                bannerdata=entity.data;
                BannerItem bannerItem;
                // Cleared because this runs twice on startup (cache, then network), and without it
                // the banners would appear twice.
                if(topbannerlist!=null){
                    topbannerlist.clear();
                }
                for(int i=0;i<bannerdata.size();i++){
                    bannerItem=new BannerItem();
                    bannerItem.imgUrl=bannerdata.get(i).imgUrl;
                    topbannerlist.add(bannerItem);
                }
                sbanner.clearDisappearingChildren();
                sbanner  .setIndicatorCornerRadius(4)
                        .setIndicatorHeight(8).setIndicatorWidth(8)
                        .setIndicatorSelectColor(Color.parseColor("#e60000")).setSource(topbannerlist).startScroll();
                // The click index is used directly in bannerdata, which works because
                // topbannerlist was built from bannerdata in the same order.
                sbanner.setOnItemClickL(new BaseBanner.OnItemClickL() {
                    @Override
                    public void onItemClick(int position) {
                        Intent intent=new Intent(mActivity, PersonActivity.class);
                        intent.putExtra("id",bannerdata.get(position).userId);
                        startActivity(intent);
                    }
                });

            } else {
                // A cached string whose state is not "success" shows the same toast as a failed
                // request.
                Toast.makeText(mActivity, serverError, Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Signs in again with the stored phone and password. On "success" it fetches the same
     * currentPage, because currentPage was not changed when the "noLogin" reply came in; a failure
     * is silent.
     */
    protected void reLoginGetDataFromServer() {
        OkHttpUtils
                .post()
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
                                JSONObject jsonObject = new JSONObject(response);
                                String serverback = jsonObject.getString("state");
                                if (serverback.equals("success")) {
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
     * Same sign-in as reLoginGetDataFromServer, but on success it repeats the banner request.
     */
    protected void reLogin() {
        OkHttpUtils
                .post()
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
                                JSONObject jsonObject = new JSONObject(response);
                                String serverback = jsonObject.getString("state");
                                if (serverback.equals("success")) {
                                    getTopDataFromServer();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                });
    }

    /**
     * Request code 1 comes from the follow button, which opens LoginActivity when the user is
     * logged out. After a successful login, ChoosePic.Discovertype is set to false and
     * MainActivity is started with tab 1.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:// 登录返回
                if (resultCode == Activity.RESULT_OK) {// 成功
                    ChoosePic.Discovertype = false;
                    Intent intent=new Intent(mActivity, MainActivity.class);
                    intent.putExtra("tab",1);
                    startActivity(intent);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Pages through list_tops. Each page is an ImageView that is added to the container and also
     * returned as the page key, which is why isViewFromObject can compare identity and destroyItem
     * can remove the key as a view.
     */
    class TopAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return list_tops == null ? 0 : list_tops.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = new ImageView(mActivity);
            container.addView(imageView);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);//拉伸图片填满ImageView
            // The grey background shows until the image has loaded.
            imageView.setBackgroundColor(Color.parseColor("#eeeeee"));
            // RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4, which halves bitmap
            // memory but drops transparency.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();

            ImageLoader.getInstance().displayImage(list_tops.get(position).imgUrl, imageView, options);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(mActivity, PersonActivity.class);
                    intent.putExtra("id",list_tops.get(position).userId);
                    startActivity(intent);
                }
            });
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Stored as the convertView tag so that GridAdapter can reuse a recycled cell's ImageView
     * without another findViewById.
     */
    public static class GridHolder {
        private ImageView Pic;
    }
    /**
     * Non-static inner class, so it can use the fragment's serverError, serverOver, getActivity
     * and startActivityForResult. When a header is present, adapter position p maps to mDatas
     * index p - 1: with three authors the count is 4, and position 1 shows mDatas[0].
     */
    public class NewFindAuthorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * The listener type is the interface of a separate NewFindAuthorAdapter class in the
         * adapter package, not of this inner class.
         */
        private com.evterel.fragment.find.adapter.NewFindAuthorAdapter.OnItemClickListener mListener;


        /**
         * The constructor replaces this with the caller's list, so the adapter and the fragment
         * share a single list object.
         */
        public ArrayList<FindAuthorEntity.Data.Character> mDatas = new ArrayList<FindAuthorEntity.Data.Character>();
        private Activity mActivity;

        /**
         * Compared with each row's user id so that the logged-in user's own row never shows a
         * follow button.
         */
        public String userId;
        public String userPhone;
        public String password;

        public static final int TYPE_HEADER = 0;//说明是带有Header的
        public static final int TYPE_NORMAL = 1;
        private View mHeaderView;

        /**
         * Applies the same frindShip mapping as parseData, but without first resetting the flag,
         * so any other frindShip value keeps the isSelected it already had.
         */
        public NewFindAuthorAdapter(ArrayList<FindAuthorEntity.Data.Character> list, Activity activity) {
            this.mDatas = list;
            this.mActivity = activity;


            SharedPreferences sharedata=activity.getSharedPreferences("data", Context.MODE_PRIVATE);
            userId=sharedata.getString("userId", null);
             userPhone = sharedata.getString("userPhone", null);
            password = sharedata.getString("password", null);

            for (int i = 0; i < mDatas.size(); i++) {
                if ("friend".equals(mDatas.get(i).frindShip) || "focus".equals(mDatas.get(i).frindShip)) {
                    mDatas.get(i).isSelected = true;
                } else if ("fans".equals(mDatas.get(i).frindShip) || "noRelation".equals(mDatas.get(i).frindShip)) {
                    mDatas.get(i).isSelected = false;
                }
            }

        }

        public void setOnItemClickListener(com.evterel.fragment.find.adapter.NewFindAuthorAdapter.OnItemClickListener li) {
            this.mListener = li;
        }


        /**
         * parseData calls this before setAdapter, so the insert notification arrives before any
         * views are bound.
         */
        public void setHeaderView(View headerView) {
            mHeaderView = headerView;
            notifyItemInserted(0);
        }

        public View getHeaderView() {
            return mHeaderView;
        }

        //追加数据
        public void addDatas(ArrayList<FindAuthorEntity.Data.Character> datas) {
            this.mDatas.addAll(datas);
            notifyDataSetChanged();
        }
        /**
         * New items go to the front of mDatas; with a header they appear just below the banner.
         * Null or empty input changes nothing.
         */
        public void addNewList(ArrayList<FindAuthorEntity.Data.Character> newList) {
            if (newList != null && !newList.isEmpty()) {
                mDatas.addAll(0, newList);
                notifyDataSetChanged();
            }
        }
        /**
         * Maps frindShip to isSelected like the constructor does, then appends; null or empty
         * input changes nothing.
         */
        public void addMoreList(ArrayList<FindAuthorEntity.Data.Character> moreList) {
            if (moreList != null && !moreList.isEmpty()) {
                for (int i = 0; i < moreList.size(); i++) {
                    if ("friend".equals(moreList.get(i).frindShip) || "focus".equals(moreList.get(i).frindShip)) {
                        moreList.get(i).isSelected = true;
                    } else if ("fans".equals(moreList.get(i).frindShip) || "noRelation".equals(moreList.get(i).frindShip)) {
                        moreList.get(i).isSelected = false;
                    }
                }
                mDatas.addAll(moreList);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (mHeaderView == null) return TYPE_NORMAL;
            if (position == 0) {
                return TYPE_HEADER;
            }
            return TYPE_NORMAL;
        }

        /**
         * The header holder always wraps the same mHeaderView, which works because only position 0
         * is ever a header.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Holder holder = null;
            if (mHeaderView != null && viewType == TYPE_HEADER) {
                holder = new Holder(mHeaderView);
            } else {
                View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_find_findauthor, parent, false);
                holder = new Holder(layout);
            }

            return holder;
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // The header's views are already filled in by parsetopData, so binding does nothing
            // for it.
            if (getItemViewType(position) == TYPE_HEADER) return;
            // Used only by the row click; the other handlers index with position - 1 as it was
            // captured at bind time.
            final int pos = getRealPosition(viewHolder);
            DisplayImageOptions options1=new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .showImageOnLoading(R.mipmap.icon_uesr_big)
                    .showImageOnFail(R.mipmap.icon_uesr_big)
                    .build();
            if (viewHolder instanceof Holder) {
                // position - 1 is correct because parseData always sets a header, so row 1 holds
                // mDatas[0].
                final FindAuthorEntity.Data.Character one = mDatas.get(position - 1);

                ((Holder) viewHolder).name.setText(one.userCoreInfo.nickName);
                ((Holder) viewHolder).signature.setText(one.userCoreInfo.signature);
                // The user's own row is forced to count as followed, which also makes a click on
                // its follow button do nothing.
                if (userId != null && userId.equals(one.userCoreInfo.userId)) {
                    one.isSelected = true;
                    ((Holder) viewHolder).attention.setVisibility(View.GONE);
                }

                // Later checks win over earlier ones: a row with isSelected true but
                // iscancleAttened true ends up with the button visible.
                if (one.isSelected) {
                    ((Holder) viewHolder).attention.setVisibility(View.GONE);
                } else if (!one.isSelected) {
                    ((Holder) viewHolder).attention.setVisibility(View.VISIBLE);
                }

//            临时数据判定
                if (one.isAttened) {
                    ((Holder) viewHolder).attention.setVisibility(View.GONE);
                }
                if (one.iscancleAttened) {
                    ((Holder) viewHolder).attention.setVisibility(View.VISIBLE);
                }

                // Loads the avatar with Glide, shows the error drawable if it fails, and caches it
                // both in memory and on disk.
                Glide.with(mActivity)
                        .load(one.userCoreInfo.portrait)
                        .error(R.drawable.load_new_tyj)
                        .skipMemoryCache(false)
                        .diskCacheStrategy(DiskCacheStrategy.ALL).into(((Holder) viewHolder).headPic);

                if (mListener != null) {
                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {//条目点击事件
                        @Override
                        public void onClick(View v) {
                            mListener.onItemClick(pos);
                        }
                    });

                    ((Holder) viewHolder).name.setOnClickListener(new View.OnClickListener() {//名字点击事件
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.putExtra("id",  mDatas.get(position - 1).userCoreInfo.userId);
                            intent.setClass(mActivity, PersonActivity.class);
                            mActivity.startActivity(intent);
                        }
                    });


                    ((Holder) viewHolder).headPic.setOnClickListener(new View.OnClickListener() {//头像点击事件
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.putExtra("id",  mDatas.get(position - 1).userCoreInfo.userId);
                            // The avatar click also passes the row's data index, as a string.
                            intent.putExtra("position",String.valueOf(position-1));
                            intent.setClass(mActivity, PersonActivity.class);
                            mActivity.startActivity(intent);
                        }
                    });

                    ((Holder) viewHolder).attention.setOnClickListener(new View.OnClickListener() {//加关注 按钮
                        @Override
                        public void onClick(View v) {

                            // A logged-out user is sent to login with request code 1, which
                            // onActivityResult handles.
                            if ("false".equals(GetLoginStateUtils.getLoginState(mActivity))){
                                Intent intent=new Intent(getActivity(), LoginActivity.class);
                                intent.putExtra("needCallback",true);
                                startActivityForResult(intent, 1);
                                Toast.makeText(getActivity(),"请先登录！", Toast.LENGTH_SHORT).show();
                            }else{
                                // A followed row sends a request only while iscancleAttened is
                                // set; an unfollowed row always sends one.
                                if (mDatas.get(position - 1).isSelected) {
                                    if (mDatas.get(position - 1).iscancleAttened) {
                                        // The view, user id and index are saved first so that the
                                        // inner reLogin can repeat the same request after a
                                        // "noLogin" reply.
                                        theimageview = ((Holder) viewHolder).attention;
                                        theuserid = mDatas.get(position - 1).userCoreInfo.userId;
                                        theposition = position - 1;
                                        getAttionFromServer(((Holder) viewHolder).attention,
                                                mDatas.get(position - 1).userCoreInfo.userId,
                                                position - 1);
                                    }
                                } else {
                                    theimageview = ((Holder) viewHolder).attention;
                                    theuserid = mDatas.get(position - 1).userCoreInfo.userId;
                                    theposition = position - 1;
                                    getAttionFromServer(((Holder) viewHolder).attention,
                                            mDatas.get(position - 1).userCoreInfo.userId,
                                            position - 1);
                                }
                            }
                        }
                    });

                    ((Holder) viewHolder).gridView.setAdapter(new GridAdapter(one.wrtWorksCore, one.userCoreInfo.userId, position-1));
                }
            }
        }

        /**
         * Uses layout position rather than the bound position, minus one for the header, so with a
         * header position 1 becomes 0.
         */
        public int getRealPosition(RecyclerView.ViewHolder holder) {
            int position = holder.getLayoutPosition();
            return mHeaderView == null ? position : position - 1;
        }

        @Override
        public int getItemCount() {
            return mHeaderView == null ? mDatas.size() : mDatas.size() + 1;
        }


        /**
         * Makes the header span every column. With the fragment's span count of 1 both kinds of
         * row get a span of 1.
         */
        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);

            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            if (manager instanceof GridLayoutManager) {
                final GridLayoutManager gridManager = ((GridLayoutManager) manager);
                gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return getItemViewType(position) == TYPE_HEADER ? gridManager.getSpanCount() : 1;
                    }
                });
            }
        }


        /**
         * Returns the live list, not a copy.
         */
        public ArrayList<FindAuthorEntity.Data.Character> getList() {
            return mDatas;
        }


        public void setList(ArrayList<FindAuthorEntity.Data.Character> datas) {
            mDatas.clear();
            if (datas != null && !datas.isEmpty()) {
                mDatas.addAll(datas);
            }
            notifyDataSetChanged();
        }

        public void clear() {
            mDatas.clear();
            notifyDataSetChanged();
        }

        /**
         * Shows one author's works as thumbnails and reuses recycled cells through GridHolder.
         * getItem and getItemId return fixed values, so only getCount and getView carry data.
         */
        class GridAdapter extends BaseAdapter {

            public ArrayList<FindAuthorEntity.Data.Character.WrtWorksCore> listpics;
            public String id;
            public int topposition;

            public GridAdapter(ArrayList<FindAuthorEntity.Data.Character.WrtWorksCore> listpic, String theid,int topposition) {

                this.listpics = listpic;
                this.id = theid;
                this. topposition=topposition;
            }

            @Override
            public int getCount() {
                return listpics.size();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                GridHolder holder;
                // A recycled cell already carries its GridHolder as its tag; only a new cell is
                // inflated and tagged.
                if(convertView!=null){
                    holder= (GridHolder) convertView.getTag();
                }else{
                    convertView=View.inflate(mActivity,R.layout.item_findauthor_pics,null);
                    holder=new GridHolder();
                    holder.Pic= (ImageView) convertView.findViewById(R.id.iv_picone);
                    convertView.setTag(holder);
                }
                DisplayImageOptions options=new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .showImageOnLoading(R.drawable.load_new_tyj)
                        .showImageOnFail(R.drawable.load_new_tyj)
                        .build();
                // 优先显示viewPicture的缩略图，没有时用showPicture
                if(listpics.get(position).viewPicture!=null && !"".equals(listpics.get(position).viewPicture)){
                    // String.replace changes every "orgImg" in the URL; a URL without that text is
                    // loaded as it is.
                    ImageLoader.getInstance().displayImage(listpics.get(position).viewPicture.replace("orgImg","samAbbrImg"),holder.Pic,options);
                }else{
                    ImageLoader.getInstance().displayImage(listpics.get(position).showPicture.replace("orgImg","samAbbrImg"),holder.Pic,options);
                }
                // Only the row index and picture index are sent, both as strings, and no image
                // data goes with them.
                holder.Pic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent();
                        intent.putExtra("topposition",String.valueOf(topposition));
                        intent.putExtra("position",String.valueOf(position));
                        intent.setClass(mActivity, PersonPagerPicturesActivity.class);
                        mActivity.startActivity(intent);
                    }
                });
                return convertView;
            }
        }

        //---------------------------------------------------------------------------------------------------------------
        class Holder extends RecyclerView.ViewHolder {
            public CircleImageView headPic;
            public TextView name;
            public TextView signature;
            public MyGridView gridView;
            public ImageView attention;

            public Holder(View itemView) {
                super(itemView);
                if (itemView == mHeaderView) {
                } else {
                    headPic = (CircleImageView) itemView.findViewById(R.id.iv_headpicture);
                    name = (TextView) itemView.findViewById(R.id.tv_name);
                    signature = (TextView) itemView.findViewById(R.id.tv_signature);
                    gridView = (MyGridView) itemView.findViewById(R.id.gv_pics);
                    attention = (ImageView) itemView.findViewById(R.id.iv_attentions);

                }

            }
        }

        /**
         * position is already an mDatas index. On "sucFoc" it marks the author as followed and
         * hides the given button directly, without notify; "sucFocCancle" is ignored; "noLogin"
         * signs in again and then repeats the request from the saved fields.
         */
        public void getAttionFromServer(ImageView imageView, String id, final int position) {
            OkHttpUtils
                    .post()
                    .url(URLTOServer.AttentionAuthor)
                    .addParams("userId", id)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            Toast.makeText(mActivity, serverOver, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(String response) {
                            if (response != null) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    String serverBackState = jsonObject.getString("state");
                                    if (serverBackState.equals("sucFoc")) {//加关注成功


                                        //改变原始数据集
                                        mDatas.get(position).isSelected= true;
                                        mDatas.get(position).isAttened= true;
                                        mDatas.get(position).iscancleAttened= false;

                                        imageView.setVisibility(View.GONE);


                                        Toast.makeText(mActivity, "关注成功", Toast.LENGTH_SHORT).show();

                                    } else if (serverBackState.equals("sucFocCancle")) {//取消关注成功，不做处理

                                    } else if ("error".equals(serverBackState)) {
                                        Toast.makeText(mActivity, serverError, Toast.LENGTH_SHORT).show();
                                    } else if ("noLogin".equals(serverBackState)) {//重新登录
                                        reLogin();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Toast.makeText(mActivity, serverError, Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
        }

        /**
         * Unlike the fragment's reLogin, this one repeats the follow request using theimageview,
         * theuserid and theposition as they were saved by the last follow click.
         */
        public void reLogin() {
            OkHttpUtils
                    .post()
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
                                    JSONObject jsonObject = new JSONObject(response);
                                    String serverback = jsonObject.getString("state");
                                    if (serverback.equals("success")) {
                                            getAttionFromServer(theimageview,theuserid,theposition);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    });
        }
        /**
         * Overwritten on every follow click, so only the most recent request can be repeated after
         * a new sign-in.
         */
        public ImageView theimageview;
        public String theuserid;
        public int theposition;


    }

    /**
     * Waits one second, then asks for the next page; for example, currentPage 2 becomes 3. onError
     * lowers it again if the request fails.
     */
    @Override
    public void onLoadMore() {
        refresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                currentPage += 1;
                getDataFromServer();

            }
        }, 1000);
    }

    /**
     * Waits one second, then goes back to page 1 and restores the footer spinner and load-more,
     * which an earlier end-of-list may have switched off; the reply builds a new adapter.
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



}
