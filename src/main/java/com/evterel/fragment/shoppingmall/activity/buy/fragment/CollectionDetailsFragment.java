/*
 * Shows the details tab for one collection item as a ListView: a header with name, author, size,
 * category line and scenes, above a list of extra images. When the inherited isPrepared and
 * isVisible flags are both true, loadData builds the header once and posts the goods ID to the
 * images endpoint. The callback reads data.goodsInfos to fill the header and data.extraImages into
 * CollectionDetailBean items, then installs a new CollDetaileAdapter.
 */
package com.evterel.fragment.shoppingmall.activity.buy.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evterel.fragment.artcircle.activity.PhotoviewActivity;
import com.evterel.utils.ImageLoaderUtils;
import com.evterel.fragment.shoppingmall.activity.buy.bean.CollectionDetailBean;
import com.evterel.fragment.shoppingmall.adapter.CollDetaileAdapter;
import com.evterel.fragment.shoppingmall.management.fragment.BaseFragment;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 藏品列表页面点藏品，藏品的藏品详情fragment
 *
 */
public class CollectionDetailsFragment extends BaseFragment {

	private Activity mActivity;
	private View view;
	private View head_view;
	private ListView listview;
	private ImageView iv_top;
	private TextView cangpin_name;
	private TextView user_name;
	private TextView chicun;
	private TextView xiangqing;
	private TextView changjing_text;
	private CollDetaileAdapter mAdapter;
	public static final String PHOTO_POSITION = "photo_position";
	private String goodsId;
	private static String TAG ="CollectionDetailsFragment";
	private DisplayImageOptions displayImageOptions;
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Set at attach, before onCreateView inflates the layout with it.
		mActivity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		if(bundle!= null) {
			goodsId = bundle.getString("goodsid");//藏品ID
		}
		// The root view is cached, so inflation and the first loadData happen only once; later
		// calls return the same view.
		if (view == null) {
			view = View.inflate(mActivity, R.layout.detaile_coll_fragment,
					null);
			isPrepared = true;
			loadData();
		}
		return view;
	}

	@Override
	public void loadData() {
		// Both flags must be true; each call that passes re-runs initData and the request.
		if (!isPrepared || !isVisible) {
			return;
		}
		initData();
		getCollDetaileFromServer();
	}

	private void initData() {
		ImageLoaderUtils.initBigImageLoader(mActivity);
		displayImageOptions = ImageLoaderUtils.getDisplayOptions();
		// initData runs on every passing loadData; without this guard each pass would add another
		// header to the list.
		if(head_view==null) {
			head_view = View.inflate(mActivity, R.layout.detaile_coll_fragment_head, null);
			iv_top = (ImageView) head_view.findViewById(R.id.iv_top);
			cangpin_name = (TextView) head_view.findViewById(R.id.cangpin_name);
			user_name = (TextView) head_view.findViewById(R.id.user_name);
			chicun = (TextView) head_view.findViewById(R.id.chicun);
			xiangqing = (TextView) head_view.findViewById(R.id.xiangqing);
			changjing_text = (TextView) head_view.findViewById(R.id.changjing_text);
			// The header is attached here, before the callback calls setAdapter.
			listview = (ListView) view.findViewById(R.id.listview);
			listview.addHeaderView(head_view);
		}
	}

	@SuppressLint("LongLogTag")
	private void getCollDetaileFromServer() {
		OkHttpUtils
				.post()
				.url(URLTOServer.goodsImages)
				.addParams("goodsId",goodsId)
				.build()
				.execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {
						Toast.makeText(mActivity,R.string.net_error,Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response) {
						Log.d(TAG,"onResponse:"+response);
						if (response != null) {
							try {
								JSONObject obj = new JSONObject(response);
								// Any state other than "success" leaves the header and list
								// unchanged, with no message.
								String state = obj.getString("state");
								if(state.equals("success")){
									JSONObject obj_data = obj.getJSONObject("data");
									JSONObject obj_works = obj_data.getJSONObject("goodsInfos");
									String worksName = obj_works.getString("goodsName");
									if(worksName!=null){
										cangpin_name.setText(worksName);
									}
									// Every "orgImg" becomes "bigAbbrImg", e.g. ".../orgImg/a.jpg"
									// becomes ".../bigAbbrImg/a.jpg"; this altered URL also goes
									// to the viewer.
									final String pic = obj_works.getString("viewPicture").replace("orgImg","bigAbbrImg");
									ImageLoader
											.getInstance()
											.displayImage(
													pic,
													iv_top,
													displayImageOptions);
									iv_top.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											ArrayList<String> arrayPath = new ArrayList<String>();
											arrayPath.add(pic);
											Intent intent = new Intent();
											intent.setClass(mActivity,PhotoviewActivity.class);
											intent.putExtra(PHOTO_POSITION, 0);
											intent.putStringArrayListExtra("url", arrayPath);
											mActivity.startActivity(intent);
										}
									});
									String width = obj_works.getString("width");
									String height = obj_works.getString("height");
									// Height comes first: height 80 and width 60 show as
									// "80×60cm".
									chicun.setText(height+"×"+width+"cm");
									String fClass = obj_works.getString("firstClass");
									String tClass = obj_works.getString("threeClass");
									String year = obj_works.getString("worksYear");
									// A non-empty year loses its first character and an empty one
									// is kept as is, e.g. "A", "B", "y1999" gives "A/B/1999".
									xiangqing.setText(fClass+"/"+tClass+"/"+(year.isEmpty() ? year : year.substring(1)));
									String realname = obj_works.getString("authorName");
									if(realname!=null){
										user_name.setText(realname);
									}
									String obj_usesScope = obj_works.getString("scene");
									// Each "*" becomes "、", e.g. "a*b*c" shows as "a、b、c".
									changjing_text.setText(obj_usesScope.replace("*","、"));
									//遍历数组
									List<CollectionDetailBean> list = new ArrayList<>();
						// A separate try: a missing or bad extraImages array is caught here, so
						// the adapter is still set with the beans added so far, possibly none.
						try {
							JSONArray array = obj_data.getJSONArray("extraImages");
							for(int i = 0;i<array.length();i++){
								CollectionDetailBean bean = new CollectionDetailBean();
								JSONObject arr_obj = array.getJSONObject(i);
								String imgpath = arr_obj.getString("imgUrl");
								bean.setImgPath(imgpath);
								String des = arr_obj.getString("imageDes");
								bean.setDes(des);
								list.add(bean);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
									// Each successful response replaces the adapter with a new
									// one.
									mAdapter = new CollDetaileAdapter(mActivity,list);
									listview.setAdapter(mAdapter);
								}
							}  catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});

	}
}
