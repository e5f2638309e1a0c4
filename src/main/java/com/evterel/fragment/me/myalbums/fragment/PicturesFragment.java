/*
 * Shows one picture of an album as a full-screen page. The two-argument constructor stores the
 * picture list and index in the arguments, onCreateView reads them back, and initView fills the
 * image, title, counter, size, description and counts from the entry at that index. Tapping the
 * image toggles the title and foot bars, the back button stops the music player held by
 * AlbumPagerPicturesActivity and closes the activity, and the share button opens ShareCollActivity
 * with the picture's details. getDataFromServer fetches the collect state and rewrites the collect
 * label; on a noLogin reply, reLogin signs in again with the stored phone and password and repeats
 * the request.
 */
package com.evterel.fragment.me.myalbums.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.example.tyjcustom.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evterel.fragment.artcircle.utils.SharePopWindow;
import com.evterel.fragment.find.activity.ShareCollActivity;
import com.evterel.utils.ImageLoaderUtils;
import com.evterel.fragment.me.myalbums.activity.AlbumPagerPicturesActivity;
import com.evterel.fragment.me.myalbums.activity.LookOneAlbumActivity;
import com.evterel.fragment.me.myalbums.entity.OneAlbumDetailEntity;
import com.evterel.fragment.me.myalbums.utils.ScaleView;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明:(相册对应的碎片页面)
 * 
 */

@SuppressLint("ValidFragment")
public class PicturesFragment extends Fragment {

	public static final String SHARE_TO_FRIENDS = "shareTOFriends";

	public static final String SHARE_TO_FRIENDS_CIRCLE = "shareTOFriendsCircle";

	private RelativeLayout rl_title;
	private RelativeLayout rl_foot;
	private ScaleView iv_picture;
	private TextView tv_title;
	private TextView tv_titlecounts;
	private TextView tv_desc;
	private TextView tv_size;
	private TextView tv_lookcount;
	private TextView tv_collectcount;
	private LinearLayout ll_collection;
	private ImageView iv_share;
	private LinearLayout ll_look;

	private ImageView iv_back;
	/**
	 * Starts as an empty list, so getCount returns 0 until the constructor or onCreateView
	 * replaces it.
	 */
	private ArrayList<OneAlbumDetailEntity.Data.ArtPictureInfo> pagerList = new ArrayList<OneAlbumDetailEntity.Data.ArtPictureInfo>();

	private DisplayImageOptions displayImageOptions;
	private int position;
	private int controlsShown = 0; // 控制 状态栏是否显示
	private String coverpath;
	private String describe;

	/**
	 * The system re-creates the fragment through this constructor; the list and position then come
	 * from the arguments that the other constructor set.
	 */
	public PicturesFragment() {
	}

	/**
	 * position indexes pagerList and must be within 0..size-1, because every field shown is read
	 * through pagerList.get(position). Both are kept in the arguments too, so that a re-created
	 * fragment has them.
	 */
	@SuppressLint("ValidFragment")
	public PicturesFragment(
			ArrayList<com.evterel.fragment.me.myalbums.entity.OneAlbumDetailEntity.Data.ArtPictureInfo> pagerList,
			int position) {
		this.position = position;
		this.pagerList = pagerList;
		Bundle arguments = new Bundle();
		arguments.putSerializable("pagerList", pagerList);
		arguments.putInt("position", position);
		setArguments(arguments);
	}

	public int getCount() {
		// The size is never negative, so this returns the list size, and 0 for an empty list.
		return pagerList.size() > 0 ? pagerList.size() : 0;
	}

	@Override
	@SuppressWarnings("unchecked")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The arguments must have been set by the two-argument constructor; reading them here
		// rather than trusting the fields lets a re-created fragment rebuild the same page.
		pagerList = (ArrayList<OneAlbumDetailEntity.Data.ArtPictureInfo>) getArguments().getSerializable("pagerList");
		position = getArguments().getInt("position");
		// Runs before initView, whose displayImage calls go through ImageLoader.getInstance().
		ImageLoaderUtils.initBigImageLoader(getActivity());
		// 加载图库显示属性类
		displayImageOptions = ImageLoaderUtils.getDisplayOptions();
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_me_pictures, null);

		ShareSDK.initSDK(this.getActivity());
		initView(view);

		return view;
	}

	private String userPhone;
	private String password;
	private String picId;
	private int count;
	private String login_sate;

	private void initView(View view) {

		// These are read from static fields of LookOneAlbumActivity, so they hold whatever that
		// activity last stored.
		coverpath = LookOneAlbumActivity.artAlbumCoverPath;
		describe = LookOneAlbumActivity.artAlbumDes;


		// 登录后数据
		getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
		SharedPreferences sharedata = getActivity().getSharedPreferences(
				"data", Context.MODE_PRIVATE);
		// Missing keys give null; the phone and password are kept for reLogin.
		userPhone = sharedata.getString("userPhone", null);
		password = sharedata.getString("password", null);
		// picId is kept so that reLogin can repeat the state request for this picture.
		picId = pagerList.get(position).pictureId;
		// Throws NumberFormatException if collectCount is null or not a decimal integer, and the
		// view is then never built.
		count = Integer.parseInt(pagerList.get(position).collectCount); // 收藏数
		// 单独判断是否登录
		login_sate = sharedata.getString("login_state", null);

		// 图片
		iv_picture = (ScaleView) view.findViewById(R.id.iv_picture);

		// RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, halving bitmap memory for
		// large pictures; the same placeholder shows while loading and on failure.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.load_new_tyj)
				.showImageOnFail(R.drawable.load_new_tyj).build();

		// Prefers viewPicture when it is non-null and non-empty, otherwise uses showPicture; every
		// "orgImg" in the path is replaced, so ".../orgImg/a.jpg" loads ".../bigAbbrImg/a.jpg".
		if (pagerList.get(position).worksCoreInfo.viewPicture != null
				&& !"".equals(pagerList.get(position).worksCoreInfo.viewPicture)) {
			ImageLoader
					.getInstance()
					.displayImage(
							pagerList.get(position).worksCoreInfo.viewPicture
									.replace("orgImg", "bigAbbrImg"),
							iv_picture, options);
		} else {
			ImageLoader
					.getInstance()
					.displayImage(
							pagerList.get(position).worksCoreInfo.showPicture
									.replace("orgImg", "bigAbbrImg"),
							iv_picture, options);
		}

		tv_titlecounts = (TextView) view.findViewById(R.id.tv_titlecounts);

		iv_share = (ImageView) view.findViewById(R.id.iv_share);
		ll_collection = (LinearLayout) view.findViewById(R.id.ll_collection);
		ll_look = (LinearLayout) view.findViewById(R.id.ll_look);
		rl_title = (RelativeLayout) view.findViewById(R.id.rl_title);
		rl_foot = (RelativeLayout) view.findViewById(R.id.rl_foot);

		tv_collectcount = (TextView) view.findViewById(R.id.tv_collectcount);

		tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_desc = (TextView) view.findViewById(R.id.tv_desc);
		tv_size = (TextView) view.findViewById(R.id.tv_size);
		tv_lookcount = (TextView) view.findViewById(R.id.tv_lookcount);

		iv_back = (ImageView) view.findViewById(R.id.iv_back);

		tv_title.setText(pagerList.get(position).worksCoreInfo.worksName);
		// position is zero-based, so the third of five pictures shows "3/5".
		tv_titlecounts.setText(String.valueOf(position + 1) + "/"
				+ String.valueOf(pagerList.size()));
		// Height comes first: a height of "60" and a width of "40" show "60cmx40cm".
		tv_size.setText((pagerList.get(position).worksCoreInfo.height + "cmx"
				+ pagerList.get(position).worksCoreInfo.width + "cm"));

		tv_desc.setText(pagerList.get(position).worksCoreInfo.textDescription);

		// getDataFromServer later rewrites this label with the prefix "已收藏 " when the picture is
		// already collected.
		tv_collectcount.setText(("收藏 " + pagerList.get(position).collectCount));
		tv_lookcount.setText("浏览 " + pagerList.get(position).browseCount);

		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The player is a static field of AlbumPagerPicturesActivity and may not exist
				// yet, hence the null check; stopping it first ends playback when the page closes.
				if (AlbumPagerPicturesActivity.player != null) {
					AlbumPagerPicturesActivity.player.stop();
				}
				getActivity().finish();
			}

		});

		iv_share.setOnClickListener(new View.OnClickListener() {
			SharePopWindow menuWindow;

			@Override
			public void onClick(View view) {

				// 跳转到分享页
				Intent intent = new Intent(getActivity(),
						ShareCollActivity.class);
				// albumName, firstClass and thirdClass are added only when non-null, so
				// ShareCollActivity gets null for any extra that is left out.
				intent.putExtra("collName",
						pagerList.get(position).worksCoreInfo.worksName);
				if (LookOneAlbumActivity.sharetitle != null) {

					intent.putExtra("albumName",
							LookOneAlbumActivity.sharetitle);
				}
				intent.putExtra("userId", pagerList.get(position).userId);
				if (pagerList.get(position).worksCoreInfo.firstClass != null) {

					intent.putExtra("firstClass",
							pagerList.get(position).worksCoreInfo.firstClass);
				}
				if (pagerList.get(position).worksCoreInfo.thirdClass != null) {

					intent.putExtra("thirdClass",
							pagerList.get(position).worksCoreInfo.thirdClass);
				}
				// Same choice as the displayed image, but the path is passed without the orgImg
				// replacement.
				if (pagerList.get(position).worksCoreInfo.viewPicture != null
						&& !""
								.equals(pagerList.get(position).worksCoreInfo.viewPicture)) {

					intent.putExtra("collPic",
							pagerList.get(position).worksCoreInfo.viewPicture);
				} else {
					intent.putExtra("collPic",
							pagerList.get(position).worksCoreInfo.showPicture);

				}

				startActivity(intent);

			}

		});

		// 单击切换标题栏和底栏的显示
		iv_picture.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag starts at 0, so the first tap shows both bars and each later tap flips
				// them.
				if (controlsShown == 0) {
					controlsShown = 1;
					rl_title.setVisibility(View.VISIBLE);
					rl_foot.setVisibility(View.VISIBLE);
				} else if (controlsShown == 1) {
					controlsShown = 0;
					rl_title.setVisibility(View.GONE);
					rl_foot.setVisibility(View.GONE);
				}

			}
		});

	}

	/**
	 * Posts the picture id with type "2" and reads data.collState from a success reply:
	 * "collection" gives the "已收藏 " label, "noCollection" gives "收藏 ", and any other value leaves
	 * the label as it is.
	 */
	private void getDataFromServer(String picid) {

		OkHttpUtils
				.post()
				.url(URLTOServer.GetTheStates)
				.addParams("artObjectId", picid)
				.addParams("artObjectType", "2")

				.build().execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {
						// serverOver and serverError are field initialisers, so they are set when
						// the fragment is constructed, before any callback runs, even though they
						// are declared below these methods.
						Toast.makeText(getActivity(), serverOver, Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onResponse(String response) {

						if (response != null) {
							JSONObject object;
							try {
								object = new JSONObject(response);
								String result = object.getString("state");
								if ("success".equals(result)) {

									JSONObject data = object
											.getJSONObject("data");
									String collState = data
											.getString("collState");
									if ("collection".equals(collState)) {
										// 已收藏
										tv_collectcount.setText(("已收藏 " + pagerList
												.get(position).collectCount));
									} else if ("noCollection"
											.equals(collState)) {
										// 还没收藏
										tv_collectcount.setText(("收藏 " + pagerList
												.get(position).collectCount));
									}

								} else if ("error".equals(result)) {

									// An "error" state only shows a toast; the label keeps its
									// current text.
									Toast.makeText(getActivity(), serverError,
											Toast.LENGTH_SHORT).show();

								} else if ("noLogin".equals(result)) {

									// 登录失效,重新登录
									reLogin();

								}

							} catch (JSONException e) {
								// A reply that is not valid JSON, or that lacks state, data or
								// collState, is only printed, and the label is left unchanged.
								e.printStackTrace();
							}
						} else {

							Toast.makeText(getActivity(), serverError, Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	private String serverError = "服务器异常";

	/**
	 * Signs in again with the phone and password read in initView; a transport error or any state
	 * other than "success" ends the flow silently, and only "success" repeats the state request
	 * for picId.
	 */
	protected void reLogin() {

		OkHttpUtils.post().url(URLTOServer.reLoginUrl)
				.addParams("phone", userPhone)
				.addParams("password", password).build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {

					}

					@Override
					public void onResponse(String response) {

						if (response != null) {
							JSONObject object;
							try {
								object = new JSONObject(response);
								String result = object.getString("state");
								if (result.equals("success")) {
									getDataFromServer(picId);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					}
				});

	}

	private String serverOver = "网络异常";

}
