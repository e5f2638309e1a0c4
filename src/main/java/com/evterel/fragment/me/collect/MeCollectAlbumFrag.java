/*
 * Shows the works sets the logged-in user has collected, in a paged RecyclerView with
 * pull-to-refresh and load-more. getDataFromServer posts currentPage with a page size of 12, and
 * on success parseData either replaces the list (page 1) or appends to it (later pages), updating
 * the footer's "no more" state. On a failed request or an error reply, currentPage is moved back
 * so that the next load-more asks for the same page again. A "noLogin" reply triggers reLogin,
 * which signs in again with the stored phone and password and then repeats the request.
 */
package com.evterel.fragment.me.collect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.google.gson.Gson;
import com.evterel.fragment.find.utils.RVHeaderFooter;
import com.evterel.fragment.me.worksset.activity.OtherWorkActivity;
import com.evterel.fragment.me.worksset.activity.WorkActivity;
import com.evterel.fragment.shoppingmall.homepage.decoration.SpaceItemDecoration;
import com.evterel.utils.ACache;
import com.evterel.utils.URLTOServer;
import com.evterel.utils.canrefresh.CanRefreshLayout;
import com.evterel.utils.canrefresh.google.GoogleCircleHookRefreshView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class MeCollectAlbumFrag extends Fragment  implements CanRefreshLayout.OnRefreshListener,RVHeaderFooter.OnLoadMoreListener {
    private static final String TAG = "AttentionAlbumFragment";
	private ListView lv_album;
	private View view;
	public Activity mActivity;
	private ACache mAcache;
	private String cacheJson;
	private String serverError = "服务器异常";
	private String serverOver = "网络异常";
	/**
	 * Unused by the shown code.
	 */
	private String fun = "R";
	/**
	 * 1-based page index sent to the server; onLoadMore increments it before requesting, and a
	 * failure rolls it back.
	 */
	private int currentPage=1;
	/**
	 * Total pages reported by the last reply; parseData compares it with currentPage to decide
	 * whether more pages exist.
	 */
	private int pageCount;
	private ProgressBar pb;
	private TextView tv_loadmore;
	private MyCollectAlbumAdapter adapter;
	private ArrayList<FindcollectsetEntity.Data.Set> collectSets;
	private GoogleCircleHookRefreshView can_refresh_header;
	private RecyclerView can_content_view;
	private RVHeaderFooter footer;
	private CanRefreshLayout refresh;
	private String loginuserId;
	private String userPhone;
	private String password;
	SwipeRefreshLayout mSwipeRefreshLayout;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity=activity;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_attention_album,null);
		//获取登录用户的信息
		SharedPreferences sharedata = mActivity.getSharedPreferences("data", Context.MODE_PRIVATE);
		userPhone = sharedata.getString("userPhone", null);
		password = sharedata.getString("password",null);
		loginuserId = sharedata.getString("userId",null);
		// Views are recreated here, so any list kept from an earlier view is cleared and paging
		// restarts at page 1.
		if (collectSets != null){
			collectSets.clear();
		}
		currentPage=1;

		can_refresh_header =(GoogleCircleHookRefreshView) view.findViewById(R.id.can_refresh_header);
		footer = (RVHeaderFooter) view.findViewById(R.id.footer);
		can_content_view = (RecyclerView) view.findViewById(R.id.can_content_view);
		refresh = (CanRefreshLayout)view.findViewById(R.id.refresh);
		pb = (ProgressBar) view.findViewById(R.id.pb);
		tv_loadmore = (TextView)view.findViewById(R.id.tv_loadmore);

		//注册监听事件
		refresh.setOnRefreshListener(this);
		// setStyle(1, 0) and the max footer height configure CanRefreshLayout's header and footer
		// behaviour.
		refresh.setMaxFooterHeight((int) getResources().getDimension(R.dimen.dimen_super_super));
		refresh.setStyle(1, 0);
		can_content_view.setLayoutManager(new GridLayoutManager(mActivity, 1));
		// The footer attached to the RecyclerView drives load-more; its listener is this
		// fragment's onLoadMore.
		footer.attachTo(can_content_view, false);
		footer.setLoadMoreListener(this);
		can_content_view.addItemDecoration(new SpaceItemDecoration(0,false));
		getDataFromServer();

		return view;

	}

	/**
	 * 获取数据
	 */
	public void getDataFromServer(){
		OkHttpUtils.post().url(URLTOServer.RequestcollectSets)
		.addParams("page", String.valueOf(currentPage))
		.addParams("pageSize","12")
		.build()
        .execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
            	// Rolling back only above 1 makes a failed load-more retry the same page, while a
            	// failed first page stays at 1 and never reaches 0.
            	if (currentPage > 1) {
            		currentPage--;
            	}
            	// Both the refresh and load-more spinners are stopped, whichever one started the
            	// request.
            	if (refresh != null) {
					refresh.refreshComplete();
					footer.loadMoreComplete();
				}
                Toast.makeText(mActivity, " 网络异常",Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onResponse(String response) {
            	Log.d(TAG, "onResponse: 返回的数据是" + response);
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String result = jsonObject.getString("state");
                        if ("success".equals(result)) {
                        	parseData(response);
                        } else if ("error".equals(result)) {
                            if (currentPage > 1) {
                                currentPage--;
                            }
                            Toast.makeText(mActivity, serverError, Toast.LENGTH_SHORT).show();
                        }else if ("noLogin".equals(result)){
                        	// The spinners are still completed below; the data arrives later,
                        	// through reLogin's own call to getDataFromServer.
                        	reLogin();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (currentPage > 1) {
                        currentPage--;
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

	protected void parseData(String response) {
		Gson gson = new Gson();
		final FindcollectsetEntity entity = gson.fromJson(response, FindcollectsetEntity.class);
		// A reply with zero pages is treated as one page, so an empty result still passes the
		// currentPage <= pageCount check and shows the "no data" text.
		pageCount = entity.data.pageCount;
		if(pageCount == 0){
			pageCount =1;
		}
		// Example: with pageCount 3, page 2 is appended to the list; once currentPage reaches 4,
		// the else branch shows "no more data" and turns off load-more.
		if(currentPage <= pageCount){
			if (currentPage == 1){
				if (collectSets != null){
					collectSets.clear();
				}
				// With only one page, load-more is turned off straight away; an empty list then
				// overwrites the footer text with the "no data" message.
				if(pageCount == 1){
					tv_loadmore.setVisibility(View.VISIBLE);
					tv_loadmore.setText("暂无更多数据");
					pb.setVisibility(View.GONE);
					footer.setLoadEnable(false);
				}
				//拿到集合
				collectSets = entity.data.setCollList ;
				//拿到数据
				if (collectSets != null){
					if (collectSets.size()>0){
						// A new adapter is made on every page-1 load, so the click listener always
						// reads from the current adapter's list.
						adapter = new MyCollectAlbumAdapter(collectSets,mActivity);
						can_content_view.setAdapter(adapter);
						adapter.setOnItemClickListener(new MyCollectAlbumAdapter.OnItemClickListener() {
							@Override
							public void onItemClick(int position) {
								// A set counts as deleted when either its state or its showState
								// is "0"; only a live set opens a detail screen.
								if("0".equals(adapter.mDatas.get(position).state)){
									Toast.makeText(mActivity, "该作品集已删除", Toast.LENGTH_SHORT).show();
								}else if("0".equals(adapter.mDatas.get(position).showState)){
									Toast.makeText(mActivity, "该作品集已删除", Toast.LENGTH_SHORT).show();
								}else{
									Intent intent;
									//判断是否是自己的作品集，id相等时是自己的作品集，否则是别人的作品集
									if (adapter.mDatas.get(position).userId.equals(loginuserId)) {
										intent = new Intent(mActivity, WorkActivity.class);//自己作品集详情页
										intent.putExtra("worksId",adapter.mDatas.get(position).setId);
									} else {
										intent = new Intent(mActivity, OtherWorkActivity.class);//别人作品集详情页
										intent.putExtra("lookset", "2");
										intent.putExtra("worksId", new Integer(adapter.mDatas.get(position).setId));
									}
									intent.putExtra("worksName",adapter.mDatas.get(position).name);
									mActivity.startActivity(intent);
								}
							}
						});

					}else{
						tv_loadmore.setVisibility(View.VISIBLE);
						tv_loadmore.setText("暂无数据");
						pb.setVisibility(View.GONE);
						footer.setLoadEnable(false);
					}
				}
			}
			if (currentPage > 1){
				ArrayList<FindcollectsetEntity.Data.Set> newlist;
				newlist = entity.data.setCollList ;//新的份数据
				if (newlist != null){
					// An empty later page marks the end of the data; a non-empty one is appended
					// to the list the adapter already shows.
					if (newlist.size() == 0){
						tv_loadmore.setVisibility(View.VISIBLE);
						tv_loadmore.setText("数据已全部加载");
						pb.setVisibility(View.GONE);
						footer.setLoadEnable(false);
					}else{
						// This appends to the same list the adapter received on page 1, so
						// notifyDataSetChanged is enough to show the new rows.
						collectSets.addAll(newlist);
						//刷新数据
						adapter.notifyDataSetChanged();
					}
				}
			}
		}else{
			tv_loadmore.setVisibility(View.VISIBLE);
			tv_loadmore.setText("暂无更多数据");
			pb.setVisibility(View.GONE);
			footer.setLoadEnable(false);
		}
	}
	/**
	 * 重新登录
	 */
	protected void reLogin() {
		// Reads the credentials stored under the "data" preferences at login time.
		SharedPreferences sharedata = mActivity.getSharedPreferences("data", Context.MODE_PRIVATE);
		String userPhone = sharedata.getString("userPhone",null);
		String password = sharedata.getString("password",null);
		OkHttpUtils.post()
		.url(URLTOServer.reLoginUrl)
		.addParams("phone", String.valueOf(userPhone))
		.addParams("password", String.valueOf(password))
		.build()
        .execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
            	if (currentPage > 1) {
            		currentPage--;
            	}
            	Toast.makeText(mActivity, serverOver, Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String result = jsonObject.getString("state");
                    if (result.equals("success")) {
                    	// After a successful re-login the same currentPage is requested again.
                    	getDataFromServer();
                    } else {
            			// On a failed re-login, the page is rolled back in the same way as a
            			// failed data request.
            			if (currentPage > 1) {
            				currentPage--;
            			}
            			Toast.makeText(mActivity, serverError, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
		
	
	
	
	}

	 /**
     * 加载更多数据
     */
    @Override
    public void onLoadMore() {
        // The load happens after a fixed one-second delay on the refresh layout's handler; the
        // page is incremented only when the delayed task runs.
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
				// A refresh resets to page 1, hides the end-of-list text and turns load-more back
				// on before refetching, so that a list previously marked as finished can page
				// again.
				currentPage=1;
				tv_loadmore.setVisibility(View.GONE);
				pb.setVisibility(View.VISIBLE);
				footer.setLoadEnable(true);
				getDataFromServer();

            }
        }, 1000);
    }

    
    
    
    
    
    
    
}
