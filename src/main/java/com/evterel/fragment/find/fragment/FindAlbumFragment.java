/*
 * Shows a two-column grid of sets that are loaded page by page with POST requests, each asking for
 * 16 items. The first page's raw JSON is cached under the request URL. On start the cached page is
 * drawn at once, then a fresh page 1 is always requested. Pull-to-refresh resets currentPage to 1,
 * and load-more increments it; both act after a one-second delay. Each request remembers the page
 * it asked for, and its result is dropped if currentPage has since moved. parseData then either
 * rebuilds the list for page 1 or appends a later page, and it disables the footer when nothing
 * more is left.
 */
package com.evterel.fragment.find.fragment;

import android.content.SharedPreferences;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.evterel.fragment.find.Entity.FindAllworksetEntity;
import com.evterel.fragment.find.adapter.NewFAlbumAdapter;
import com.evterel.fragment.find.utils.FindAlbumRVHeaderFooter;
import com.evterel.fragment.find.utils.FindTopViewPager;
import com.evterel.fragment.shoppingmall.homepage.decoration.SpaceItemDecoration;
import com.evterel.utils.ACache;
import com.evterel.utils.ImageLoaderUtils;
import com.evterel.utils.URLTOServer;
import com.evterel.utils.canrefresh.CanRefreshLayout;
import com.evterel.utils.canrefresh.google.GoogleCircleHookRefreshView;
import com.xw.repo.refresh.PullToRefreshLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class FindAlbumFragment extends BaseDiscoverFragment implements CanRefreshLayout.OnRefreshListener,FindAlbumRVHeaderFooter.OnLoadMoreListener{
	    private static final String TAG = "FindAlbumFragment";
		/**
		 * Static, so it is shared by every instance; initView replaces it with a fresh editor for
		 * the "data" preferences each time.
		 */
		public static SharedPreferences.Editor sharedatasend;
		/**
		 * Static view reference; onDestroyView sets it to null, so holders must check it once the
		 * view is gone.
		 */
		public static ImageView iv_pic;
		private FindAlbumRVHeaderFooter footer;
		private GoogleCircleHookRefreshView can_refresh_header;
		private RecyclerView can_content_view;
		private CanRefreshLayout refresh;//用此属性获取下拉刷新的view
		private NewFAlbumAdapter newFAlbumAdapter;//适配器
		private ACache mAcache;
		private String RequestallSets;//JSON数据
		private ArrayList<FindAllworksetEntity.Data.SetInfo> list_sets;
		private ProgressBar pb;
		private TextView tv_loadmore;
		private String serverError="服务器异常";
		private String serverOver="网络异常";
		private String fun="R";
		private DisplayImageOptions displayImageOptions;
		private SharedPreferences sharedata;
		/**
		 * Page number of the most recent request; the callbacks compare it with the page they
		 * captured.
		 */
		private int currentPage=1;
		/**
		 * Page total from the last parsed response, with 0 read as 1.
		 */
		private int pageCount;
		private FindTopViewPager vp_toppagers;
	    private PullToRefreshLayout mRefreshLayout;
		
		@Override
		public View initView() {
			mAcache = ACache.get(mActivity);
			View view = View.inflate(mActivity,R.layout.fragment_find_findalbum,null);
			iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
			ImageLoaderUtils.initBigImageLoader(mActivity);
			displayImageOptions=ImageLoaderUtils.getDisplayOptions();
			sharedatasend = mActivity.getSharedPreferences("data", mActivity.MODE_PRIVATE).edit();
			// Fields outlive the view, so an earlier list is emptied and paging restarts before
			// the cached page is parsed as page 1.
			if (list_sets!=null) {
				list_sets.clear();
			}
			currentPage = 1;
			
	        can_refresh_header = (GoogleCircleHookRefreshView) view.findViewById(R.id.can_refresh_header);
	        footer = (FindAlbumRVHeaderFooter) view.findViewById(R.id.footer);
			can_content_view = (RecyclerView) view.findViewById(R.id.can_content_view);
			refresh = (CanRefreshLayout) view.findViewById(R.id.refresh);
			pb = (ProgressBar) view.findViewById(R.id.pb);
			tv_loadmore = (TextView) view.findViewById(R.id.tv_loadmore);
			
			mActivity.getSharedPreferences("data", mActivity.MODE_PRIVATE);
			// 设置下拉刷新的回调
	        refresh.setOnRefreshListener(this);
	        // 设置上拉加载的最大高度
	        refresh.setMaxFooterHeight((int) getResources().getDimension(R.dimen.dimen_super_super));
	        // 头部和底部的刷新样式
	        refresh.setStyle(1, 0);

	        can_content_view.setLayoutManager(new GridLayoutManager(getActivity(), 2));

			footer.attachTo(can_content_view, false);
			footer.setLoadMoreListener(this);
			//为列表添加间隔
			can_content_view.addItemDecoration(new SpaceItemDecoration(8,false));
			// The cache key is the request URL itself.
			RequestallSets = mAcache.getAsString(URLTOServer.RequestallSets);
			//有缓存的JSON数据时先解析缓存
			if (!TextUtils.isEmpty(RequestallSets)) {
				// Parsed while currentPage is 1, so the cached page builds the adapter and is
				// written back to the cache.
				parseData(RequestallSets);
			}
				// Runs even when cached data was shown, so the cache is replaced by the server's
				// page 1.
				getDataFromServer();
			// The top button starts hidden; a tap scrolls the grid back to the first item and
			// hides the button again.
			iv_pic.setVisibility(View.GONE);
			iv_pic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					can_content_view.scrollToPosition(0);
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

		@Override
		public void initData() {}
		//发送post请求
		private void getDataFromServer(){
			// Captured so that late replies can be recognised: if load-more asks for page 2 and a
			// refresh resets currentPage to 1 before the reply, then 2 != 1 and the reply is
			// ignored.
			final int page = currentPage;
			OkHttpUtils.post().url(URLTOServer.RequestallSets).addParams("page", String.valueOf(currentPage)).addParams("pageSize", "16").build().execute(new StringCallback() {

				@Override
				public void onError(Call call, Exception e) {
					// Rolls back a failed load-more. For example, if page 3 fails while
					// currentPage is 3, it returns to 2, so the next load-more asks for 3 again;
					// page 1 is never rolled back.
					if(page>1 && page==currentPage){
						currentPage = page - 1;
					}
					// Both the refresh header and the load-more footer are stopped, whichever of
					// them started the request.
					if(refresh!=null){
		   				refresh.refreshComplete();
		   				footer.loadMoreComplete();
		   			}
					Toast.makeText(mActivity, serverOver, Toast.LENGTH_SHORT).show();
				}
				@Override
				public void onResponse(String response) {
					if(response!=null){
						try {
							JSONObject jsonObject=new JSONObject(response);
							String result=jsonObject.getString("state");
							// Only a "success" reply for the page still current is parsed. A
							// JSONException is only logged, and the indicators below are still
							// stopped.
							if("success".equals(result) && page==currentPage){
								parseData(response);
							}else if ("error".equals(result)) {
								Toast.makeText(mActivity, serverError, Toast.LENGTH_SHORT).show();
							}else if ("noLogin".equals(result)) {}
						} catch (JSONException e) {e.printStackTrace();}
					}else{
						Toast.makeText(mActivity, serverError, Toast.LENGTH_SHORT).show();
					}
					if(refresh!=null){
		   				refresh.refreshComplete();
		   				footer.loadMoreComplete();
		   			}
				}
			});
			
		}
			
		//解析JSON数据
		private void parseData(String response){
			if(response!=null){
				//先绑定json里解析的类
				Gson gson = new Gson();
				FindAllworksetEntity entity = gson.fromJson(response, FindAllworksetEntity.class);
				pageCount=entity.data.pageCount;
				if(pageCount==0){
					// Makes an empty result count as a single page, so page 1 still goes through
					// the first-page branch.
					pageCount=1;
				}
				// A page past the total shows the end text instead; with pageCount 3, a load-more
				// for page 4 disables the footer.
				if(currentPage<=pageCount){
					//第一页数据
					if(currentPage==1){
						// With one page only, the footer is disabled before the list is checked.
						if(pageCount==1){
							tv_loadmore.setVisibility(View.VISIBLE);
							tv_loadmore.setText("暂无更多数据");
							pb.setVisibility(View.GONE);
							footer.setLoadEnable(false);
						}
						if(list_sets!=null){
							list_sets.clear();
						}
						// The list object from the new response replaces the old one, and a
						// non-empty list gets a new adapter built on it.
						list_sets = entity.data.setInfos;
						// A null list skips both branches; an empty one shows the no-data text and
						// stops loading more.
						if (list_sets==null) {}else if (list_sets.size() == 0) {
							tv_loadmore.setVisibility(View.VISIBLE);
							tv_loadmore.setText("暂无数据");
							pb.setVisibility(View.GONE);
							footer.setLoadEnable(false);
						}else {
							newFAlbumAdapter = new NewFAlbumAdapter(list_sets,mActivity);
							can_content_view.setAdapter(newFAlbumAdapter);
							newFAlbumAdapter.setOnItemClickListener(new NewFAlbumAdapter.OnItemClickListener() {
								@Override
								public void onItemClick(int position) {
								}
							});
						}
						//缓存第一页数据
						mAcache.remove(URLTOServer.RequestallSets);
						// Only page 1 is cached, as the raw response string, and it replaces any
						// earlier entry.
						mAcache.put(URLTOServer.RequestallSets, response);
					}
					//分页加载下一页数据
					if(currentPage>1){
						ArrayList<FindAllworksetEntity.Data.SetInfo> newlist = entity.data.setInfos;
						// An empty later page marks the end of the data and disables the footer.
						if (newlist==null) {}else if (newlist.size() == 0) {
							tv_loadmore.setVisibility(View.VISIBLE);
							tv_loadmore.setText("数据已全部加载");
							pb.setVisibility(View.GONE);
							footer.setLoadEnable(false);
						}else {
							// Later pages are appended to list_sets, which the adapter was built
							// with.
							list_sets.addAll(newlist);
							newFAlbumAdapter.notifyDataSetChanged();
						}
					}
				}else{
					tv_loadmore.setVisibility(View.VISIBLE);
					tv_loadmore.setText("暂无更多数据");
					pb.setVisibility(View.GONE);
					footer.setLoadEnable(false);
				}
			}
		}
		
		@Override
		public void onLoadMore() {
			refresh.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Incremented only when the delayed task runs, one second after the footer
					// asks for more.
					currentPage = currentPage + 1;
					getDataFromServer();
				}
			}, 1000);
		}

		@Override
		public void onRefresh() {
			refresh.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Goes back to page 1 and restores the footer: progress bar shown, end text
					// hidden, loading enabled again.
					currentPage = 1;
					tv_loadmore.setVisibility(View.GONE);
					pb.setVisibility(View.VISIBLE);
					footer.setLoadEnable(true);
					getDataFromServer();
				}
			}, 1000);
	    }
		
	
}
