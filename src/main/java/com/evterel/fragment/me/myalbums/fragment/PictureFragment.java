/*
 * Shows one page of an album pager. Page 0 is the album cover, with the owner, the description and
 * the focus, collect and browse counters. Every later page is one picture, with its title, size
 * and collect and browse counters. onCreateView reads the shared entity list and the page index
 * from the fragment arguments, then hands off to initCoverView or initPictureView, which load the
 * image and wire the taps and buttons. Counts and the user's collect and focus states come from
 * POST requests whose callbacks share SendId, type, collecttype, the result strings and the cached
 * counts; a "noLogin" reply can trigger a re-login with the stored phone and password that then
 * repeats the request. The cover page fills static share fields that the static showShare method
 * reads later.
 */
package com.evterel.fragment.me.myalbums.fragment;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.example.tyjcustom.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evterel.activity.LoginActivity;
import com.evterel.activity.MainActivity;
import com.evterel.fragment.artcircle.activity.PersonActivity;
import com.evterel.fragment.artcircle.utils.CheckNetConnect;
import com.evterel.fragment.artcircle.utils.SharePopWindow;
import com.evterel.fragment.find.activity.ShareCollActivity;
import com.evterel.utils.ImageLoaderUtils;
import com.evterel.fragment.find.utils.MyGridView;
import com.evterel.fragment.me.myalbums.activity.ShowPagerPicturesActivity;
import com.evterel.fragment.me.myalbums.entity.ShowPicturesEntity;
import com.evterel.fragment.me.myalbums.utils.TyjActivityManager;
import com.evterel.fragment.me.myhuace.dragview.ChoosePic;
import com.evterel.utils.CircleImageView;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

// 显示图片fragment
@SuppressLint("ValidFragment")
public class PictureFragment extends Fragment {
	private ImageView iv_back, iv_share;
	/**
	 * rl_titlebar and rl_title are both bound to the same R.id.rl_titlebar view in onCreateView,
	 * so showing or hiding one changes the other.
	 */
	private RelativeLayout rl_titlebar, rl_title, rl_foot, rl_cover;
	/**
	 * Zoomable picture view. The cover page turns zooming off while its overlay is visible and
	 * turns it back on when the overlay is dismissed.
	 */
	private PhotoView iv_picture;
	/**
	 * Entries for the whole pager, shared by every page. Index 0 carries the album-level fields
	 * (albumId, coverPath, focusCount, picturePages and the userId compared on the cover), and the
	 * entry at position carries the fields of the shown picture. onCreateView replaces this list
	 * from the arguments, and the list must hold at least one entry there.
	 */
	private ArrayList<ShowPicturesEntity> pagerList = new ArrayList<ShowPicturesEntity>();

	private TextView tv_titlecounts, tv_cover_name, tv_cover_count,
			tv_cover_desc, tv_cover_care, tv_cover_collect, tv_cover_look,
			tv_desc, tv_size, tv_title;
	private CircleImageView iv_headpic;
	private int count;
	/**
	 * Visibility toggle for the picture page's title and foot bars: 0 means the next tap shows
	 * them, 1 means the next tap hides them.
	 */
	private int tapState = 0;
	/**
	 * Toast text for replies that are missing or report a failing state; serverOver is the text
	 * shown from onError when the request itself fails.
	 */
	private String serverError = "服务器异常";
	private String serverOver = "网络异常";
	/**
	 * Tells the count callback why counts were fetched. 0 is a plain refresh that updates only the
	 * browse counter, 1 follows a collect toggle and 2 follows a focus toggle. The count callback
	 * puts it back to 0 once the toggle is handled.
	 */
	private int collecttype = 0;
	/**
	 * Last state strings from the focus and collect toggle requests. The count callback reads them
	 * to pick the label prefix and the toast.
	 */
	private String careresult;
	private String collectresult;
	/**
	 * Counts last received from the count request, kept as the server's strings, which can be the
	 * text "null". getStatesFromServer falls back to the list's counts when these are unset,
	 * "null" or zero. SendId is the id sent with every request: the albumId on the cover page and
	 * the pictureId on a picture page.
	 */
	private String attentioncounts, collectioncounts, SendId;
	/**
	 * Object type sent with SendId: "1" for the album on the cover page, "2" for a picture.
	 */
	private String type = "1";
	/**
	 * Login data read from the "data" preferences. login_sate is compared only with the exact text
	 * "false", so a missing value counts as logged in for the button checks.
	 */
	private String totalcount, userPhone, password, userId, login_sate;
	private DisplayImageOptions displayImageOptions;

	/**
	 * Reports how many entries the pager list holds; an empty list yields 0.
	 */
	@SuppressLint("ValidFragment")
	public int getCount() {
		int num = 0;
		num = pagerList.size();
		if (pagerList != null && pagerList.size() > 0) {
			return pagerList.size();
		}
		return 0;
	}

	/**
	 * Options for every image this fragment loads: memory and disk caching, RGB_565 decoding at
	 * two bytes per pixel with no alpha, and the same placeholder drawable while loading and after
	 * a failure.
	 */
	private DisplayImageOptions options;
	private LinearLayout ll_cover_care, ll_cover_collection, ll_collection,
			ll_look;
	private TextView tv_lookcount, tv_collectcount;
	/**
	 * Index of this page in pagerList. 0 selects the cover layout and any other value selects the
	 * picture layout.
	 */
	private int position;

	/**
	 * The share data is static, so every instance shares it, and it is set only when a cover page
	 * builds its view. showShare, which is also static, reads it.
	 */
	private static String shareUrl;
	private static String shareTitle;
	private static String shareimageurl;
	/**
	 * Platform names for grid items 0 to 4. They line up with the first five entries of types and
	 * drables; items 5 and 6 are handled without ShareSDK.
	 */
	private String[] names = new String[] { Wechat.NAME, WechatMoments.NAME,
			QQ.NAME, QZone.NAME, SinaWeibo.NAME };
	/**
	 * Grid labels: seven entries, matched index for index with drables. GridAdapter takes its item
	 * count from this array.
	 */
	private String[] types = new String[] { "微信好友", "朋友圈", "QQ好友", "QQ空间",
			"新浪微博", "复制链接", "更多" };
	private int[] drables = new int[] { R.mipmap.share_wechat,
			R.mipmap.share_wechatmoments, R.mipmap.share_qq,
			R.mipmap.share_qzone, R.mipmap.share_sinaweibo,
			R.mipmap.share_copyurl, R.mipmap.share_more };
	private static String sharedescribe;
	private static String sharealbumId;
	/**
	 * Resolved once when the class loads. It is the Camera folder under the public DCIM directory
	 * if external storage reports "mounted", and an empty string otherwise.
	 */
	private static final String SAVE_PIC_PATH = Environment
			.getExternalStorageState().equalsIgnoreCase("mounted") ? Environment
			.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
			.getAbsolutePath()
			+ "/Camera" : "";
	/** 微信好友 */
	public static final String SHARE_TO_FRIENDS = "shareTOFriends";
	/** 微信朋友圈 */
	public static final String SHARE_TO_FRIENDS_CIRCLE = "shareTOFriendsCircle";

	/** The system re-creates the fragment through this constructor; the list and position come from its arguments. */
	public PictureFragment() {
	}

	/**
	 * Stores the list and the position in the arguments bundle as well as in the fields, so a
	 * fragment re-created through the empty constructor still finds them in onCreateView. The list
	 * goes in as a Serializable, so its elements must be serializable for the bundle to be saved.
	 */
	@SuppressLint("ValidFragment")
	public PictureFragment(ArrayList<ShowPicturesEntity> paperList, int position) {
		this.pagerList = paperList;
		this.position = position;
		Bundle arguments = new Bundle();
		arguments.putSerializable("pagerList", paperList);
		arguments.putInt("position", position);
		setArguments(arguments);
	}

	@SuppressLint("ValidFragment")
	@Override
	@SuppressWarnings("unchecked")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reads from the arguments rather than the fields, so the view is built the same way after
		// re-creation. The arguments must be set and the list must not be empty, because index 0
		// is read below.
		pagerList = (ArrayList<ShowPicturesEntity>) getArguments().getSerializable("pagerList");
		position = getArguments().getInt("position");
		ImageLoaderUtils.initBigImageLoader(getActivity());
		displayImageOptions = ImageLoaderUtils.getDisplayOptions();
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_me_workshow, null);
		ShareSDK.initSDK(getActivity());
		getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
		SharedPreferences sharedata = getActivity().getSharedPreferences(
				"data", Context.MODE_PRIVATE);
		userPhone = sharedata.getString("userPhone", null);
		password = sharedata.getString("password", null);
		userId = sharedata.getString("userId", null);
		// Fields survive when the same instance builds its view again, so the toggle marker and
		// the object type go back to their starting values before the page is set up.
		if (collecttype != 0) {
			collecttype = 0;
		}
		if (!"1".equals(type)) {
			type = "1";
		}
		// Page total of the album, taken from the cover entry. It is the denominator of the
		// picture page counter.
		totalcount = pagerList.get(0).picturePages;
		login_sate = sharedata.getString("login_state", null);
		iv_picture = (PhotoView) view.findViewById(R.id.iv_picture);
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.load_new_tyj)
				.showImageOnFail(R.drawable.load_new_tyj).build();

		iv_share = (ImageView) view.findViewById(R.id.iv_share);
		iv_back = (ImageView) view.findViewById(R.id.iv_back);
		rl_titlebar = (RelativeLayout) view.findViewById(R.id.rl_titlebar);

		rl_title = (RelativeLayout) view.findViewById(R.id.rl_titlebar);

		rl_foot = (RelativeLayout) view.findViewById(R.id.rl_foot);
		tv_titlecounts = (TextView) view.findViewById(R.id.tv_titlecounts);
		ll_collection = (LinearLayout) view.findViewById(R.id.ll_collection);
		ll_look = (LinearLayout) view.findViewById(R.id.ll_look);
		tv_collectcount = (TextView) view.findViewById(R.id.tv_collectcount);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_desc = (TextView) view.findViewById(R.id.tv_desc);
		tv_size = (TextView) view.findViewById(R.id.tv_size);
		tv_lookcount = (TextView) view.findViewById(R.id.tv_lookcount);
		rl_cover = (RelativeLayout) view.findViewById(R.id.rl_cover);
		iv_headpic = (CircleImageView) view.findViewById(R.id.iv_headpic);
		tv_cover_name = (TextView) view.findViewById(R.id.tv_cover_name);
		tv_cover_count = (TextView) view.findViewById(R.id.tv_cover_count);
		tv_cover_desc = (TextView) view.findViewById(R.id.tv_cover_desc);
		ll_cover_care = (LinearLayout) view.findViewById(R.id.ll_cover_care);
		ll_cover_collection = (LinearLayout) view
				.findViewById(R.id.ll_cover_collection);
		tv_cover_care = (TextView) view.findViewById(R.id.tv_cover_care);
		tv_cover_collect = (TextView) view.findViewById(R.id.tv_cover_collect);
		tv_cover_look = (TextView) view.findViewById(R.id.tv_cover_look);
		// Stops playback if a player exists. With ChoosePic.Logintype true it only finishes the
		// pager activity. Otherwise it sets the flag back to true, opens MainActivity on tab 1 and
		// then finishes the pager. onActivityResult sets the flag to false after a login from this
		// screen, and that is what sends the next back press to MainActivity.
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ShowPagerPicturesActivity.player != null) {
					ShowPagerPicturesActivity.player.stop();
				}
				if (ChoosePic.Logintype) {
					if (TyjActivityManager.activitys
							.containsKey("ShowPagerPicturesActivity")) {
						TyjActivityManager.getActivity(
								"ShowPagerPicturesActivity").finish();
					}
				} else {
					ChoosePic.Logintype = true;
					Intent intent = new Intent(getActivity(), MainActivity.class);
					intent.putExtra("tab", 1);
					startActivity(intent);
					if (TyjActivityManager.activitys
							.containsKey("ShowPagerPicturesActivity")) {
						TyjActivityManager.getActivity(
								"ShowPagerPicturesActivity").finish();
					}
				}

			}
		});
		// Cover page. The counters start from the list values, and the server replies overwrite
		// them later. The title bar gets #80 alpha black, about half transparent, while picture
		// pages use the slightly darker #99 alpha.
		if (position == 0) {
			tv_cover_care.setText("关注 " + pagerList.get(0).focusCount);
			tv_cover_collect.setText("收藏 " + pagerList.get(0).collectCount);
			tv_cover_look.setText("浏览 " + pagerList.get(0).browseCount);
			rl_titlebar.setBackgroundColor(Color.parseColor("#80000000"));
			// Example: albumId "42" gives WXHuaCeInfoUrl + "?albumId=42". The share image swaps
			// the "orgImg" path segment for "samAbbrImg", matching the cover image shown later. A
			// missing description becomes an empty share text.
			shareUrl = URLTOServer.WXHuaCeInfoUrl + "?albumId="
					+ pagerList.get(0).albumId;
			shareTitle = pagerList.get(0).getNickName() + "的画册";
			shareimageurl = pagerList.get(0).coverPath.replace("orgImg",
					"samAbbrImg");
			if (pagerList.get(0).describe != null) {
				sharedescribe = pagerList.get(0).describe;
			} else {
				sharedescribe = "";
			}

			initCoverView();
		} else {
			// Picture page. The counters come from the entry's art* fields until the server
			// replies.
			rl_titlebar.setBackgroundColor(Color.parseColor("#99000000"));
			tv_lookcount.setText("浏览 " + pagerList.get(position).artbrowseCount);
			tv_collectcount.setText("收藏 "
					+ pagerList.get(position).artcollectCount);
			initPictureView();
		}
		return view;
	}

	/**
	 * Sets SendId to the picture id and type to "2" before any request, because every callback and
	 * re-login reads those fields rather than its own arguments. The count request goes out first
	 * and the state request last. They complete independently, so the state callback may run
	 * before any count has arrived; in that case it falls back to the list counts.
	 */
	private void initPictureView() {
		SendId = pagerList.get(position).pictureId;
		type = "2";
		getStatesCountFromServer(SendId, type);

		// Uses viewPath when it is non-null and non-empty, and showPath otherwise. Either way the
		// "orgImg" segment becomes "bigAbbrImg" for the displayed copy. The share button below
		// makes the same choice of path.
		if (pagerList.get(position).viewPath != null
				&& !"".equals(pagerList.get(position).viewPath))
			ImageLoader.getInstance().displayImage(
					pagerList.get(position).viewPath.replace("orgImg",
							"bigAbbrImg"), iv_picture, options);
		else
			ImageLoader.getInstance().displayImage(
					pagerList.get(position).showPath.replace("orgImg",
							"bigAbbrImg"), iv_picture, options);

		if (pagerList.get(position).worksName != null)
			tv_title.setText(pagerList.get(position).worksName);
		// The size shows only when both dimensions exist, height first: height "60" and width "40"
		// give "60cmx40cm".
		if (pagerList.get(position).height != null
				&& pagerList.get(position).width != null) {
			tv_size.setText(pagerList.get(position).height + "cm"
					+ "x" + pagerList.get(position).width + "cm");
		}
		// Index over total. With picturePages "12", position 3 reads "3/12". The cover takes index
		// 0, so pictures count from 1.
		tv_titlecounts.setText(position + "" + "/" + totalcount);
		if (pagerList.get(position).textDescription != null)
			tv_desc.setText(pagerList.get(position).textDescription);
		// Each tap on the photo flips tapState and shows or hides the title and foot bars
		// together. Taps outside the photo do nothing.
		iv_picture.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

			@Override
			public void onPhotoTap(View arg0, float arg1, float arg2) {
				if (tapState == 0) {
					tapState = 1;
					rl_title.setVisibility(View.VISIBLE);
					rl_foot.setVisibility(View.VISIBLE);
				} else if (tapState == 1) {
					tapState = 0;
					rl_title.setVisibility(View.GONE);
					rl_foot.setVisibility(View.GONE);
				}
			}

			@Override
			public void onOutsidePhotoTap() {
			}
		});
		// On a picture page, share opens ShareCollActivity with the picture's name, classes and
		// image path, plus the title and userId from entry 0, instead of the share grid used on
		// the cover.
		iv_share.setOnClickListener(new View.OnClickListener() {
			SharePopWindow menuWindow;

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), ShareCollActivity.class);
				intent.putExtra("collName",
						pagerList.get(position).worksName);
				intent.putExtra("albumName", pagerList.get(0).title);
				String coverName = pagerList.get(0).title;
				intent.putExtra("userId", pagerList.get(0).userId);
				intent.putExtra("firstClass",
						pagerList.get(position).firstClass);
				intent.putExtra("thirdClass",
						pagerList.get(position).thirdClass);
				if (pagerList.get(position).viewPath != null
						&& !"".equals(pagerList.get(position).viewPath))
					intent.putExtra("collPic",
							pagerList.get(position).viewPath);
				else
					intent.putExtra("collPic",
							pagerList.get(position).showPath);

				startActivity(intent);

			}
		});
		// Collecting needs a login. An exact "false" state opens LoginActivity with request code
		// 1, so onActivityResult can repeat the collect. A picture whose entry userId equals the
		// stored userId is refused with a toast.
		ll_collection.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if ("false".equals(login_sate)) {
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					intent.putExtra("needCallback", true);
					startActivityForResult(intent, 1);
					Toast.makeText(getActivity(), "请先登录！", Toast.LENGTH_SHORT)
							.show();
				} else {
					if (pagerList.get(position).userId.equals(userId)) {
						Toast.makeText(getActivity(), "您不能收藏自己的作品",
								Toast.LENGTH_SHORT).show();
					} else {
						ClickCollect(SendId, type);
					}
				}

			}
		});
		getStatesFromServer(SendId, type);
	}

	/**
	 * Sets SendId to the album id and type to "1", then starts the count request. It loads the
	 * cover as "samAbbrImg" and the portrait, and fills the name, page count and description only
	 * when the entry has them. The title and overlay start visible and the foot bar hidden; the
	 * state request follows once the owner listeners are set.
	 */
	private void initCoverView() {
		SendId = pagerList.get(0).albumId;
		type = "1";
		getStatesCountFromServer(SendId, type);
		if (pagerList.get(0).coverPath != null)
			ImageLoader.getInstance().displayImage(
					pagerList.get(0).coverPath.replace("orgImg", "samAbbrImg"),
					iv_picture, options);
		if (pagerList.get(0).portrait != null)
			ImageLoader.getInstance().displayImage(
					pagerList.get(0).portrait, iv_headpic, options);
		if (pagerList.get(0).nickName != null)
			tv_cover_name.setText(pagerList.get(0).nickName);
		if (pagerList.get(0).picturePages != null)
			tv_cover_count.setText(pagerList.get(0).picturePages);
		if (pagerList.get(0).describe != null)
			tv_cover_desc.setText(pagerList.get(0).describe);

		// On the cover a tap only shows the title and overlay again and disables zoom. Tapping the
		// overlay (listener below) hides both and enables zoom again, so the cover can be zoomed
		// only while its overlay is hidden.
		iv_picture.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

			@Override
			public void onPhotoTap(View arg0, float arg1, float arg2) {
				rl_title.setVisibility(View.VISIBLE);
				rl_cover.setVisibility(View.VISIBLE);
				iv_picture.setZoomable(false);
			}

			@Override
			public void onOutsidePhotoTap() {

			}
		});
		// Before opening PersonActivity this pauses any player, sets playstate to 1 and stops the
		// play icon's animation. The id passed is the userId of the entry at position, which is
		// entry 0 on the cover.
		iv_headpic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ShowPagerPicturesActivity.player != null) {
					ShowPagerPicturesActivity.player.pause();
					ShowPagerPicturesActivity.playstate = 1;
					ShowPagerPicturesActivity.iv_play.clearAnimation();
				}
				Intent intent = new Intent();
				intent.putExtra("id", pagerList.get(position).userId);
				intent.setClass(getContext(), PersonActivity.class);
				startActivity(intent);
			}
		});
		// Same behaviour as the portrait click.
		tv_cover_name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ShowPagerPicturesActivity.player != null) {
					ShowPagerPicturesActivity.player.pause();
					ShowPagerPicturesActivity.playstate = 1;
					ShowPagerPicturesActivity.iv_play.clearAnimation();
				}
				Intent intent = new Intent();
				intent.putExtra("id", pagerList.get(position).userId);
				intent.setClass(getContext(), PersonActivity.class);
				startActivity(intent);
			}
		});
		rl_title.setVisibility(View.VISIBLE);
		rl_cover.setVisibility(View.VISIBLE);
		rl_foot.setVisibility(View.GONE);
		getStatesFromServer(SendId, type);
		rl_cover.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rl_cover.setVisibility(View.GONE);
				rl_title.setVisibility(View.GONE);
				iv_picture.setZoomable(true);
			}
		});
		// Cover share requires a network connection. It opens a bottom popup with the seven-item
		// share grid and dims the window until the popup is dismissed.
		iv_share.setOnClickListener(new View.OnClickListener() {
			private PopupWindow photoMenuWindow;
			SharePopWindow menuWindow;

			@Override
			public void onClick(View view) {
				if (CheckNetConnect.isNetworkAvailable(getActivity())) {
					final View popupWindowView = getActivity()
							.getLayoutInflater().inflate(
									R.layout.share_save_dialog, null);

					// The popup is shown at the bottom of the root view before the setters below
					// run. Those setters repeat the width, height, focus and background given here
					// and add the animation style.
					photoMenuWindow = new PopupWindow(popupWindowView,
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT, true);
					photoMenuWindow.setBackgroundDrawable(new ColorDrawable(
							0x0000));
					View root = view.getRootView();
					photoMenuWindow.showAtLocation(root, Gravity.BOTTOM, 0, 0);
					photoMenuWindow.setContentView(popupWindowView);
					photoMenuWindow.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
					photoMenuWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
					photoMenuWindow.setFocusable(true);
					photoMenuWindow
							.setAnimationStyle(R.style.PopupWindowAnimation);
					ColorDrawable dw = new ColorDrawable(0x0000);
					photoMenuWindow.setBackgroundDrawable(dw);
					// Consumes every touch on the popup content. A finger lifted above the top of
					// the pop_layout child dismisses the popup.
					popupWindowView.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							int height = popupWindowView.findViewById(
									R.id.pop_layout).getTop();
							int y = (int) event.getY();
							if (event.getAction() == MotionEvent.ACTION_UP) {
								if (y < height) {
									photoMenuWindow.dismiss();
								}
							}
							return true;
						}
					});
					// Dims the activity window to 0.8 alpha while the popup is open. The dismiss
					// listener restores 1 however the popup closes: by cancel, by an item or by a
					// touch above the panel.
					backgroundAlpha(0.8f);
					photoMenuWindow
							.setOnDismissListener(new PopupWindow.OnDismissListener() {
								@Override
								public void onDismiss() {
									backgroundAlpha(1f);
								}
							});
					MyGridView gv_foot = (MyGridView) popupWindowView
							.findViewById(R.id.gv_foot);
					gv_foot.setAdapter(new GridAdapter());
					TextView tv_cancel = (TextView) popupWindowView
							.findViewById(R.id.tv_cancel);
					tv_cancel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							photoMenuWindow.dismiss();
						}

					});
					// Long presses are not consumed by this listener.
					gv_foot.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

						@Override
						public boolean onItemLongClick(AdapterView<?> parent,
								View view, int position, long id) {

							return false;
						}

					});
					// Every item first dismisses the popup. Item 5 copies shareUrl to the
					// clipboard. Item 6 opens the system chooser with subject shareTitle and text
					// "title：url". Items 0 to 4 map to names: for example item 2 gives QQ.NAME,
					// and showShare opens the edit dialog for QQ. The position parameter here
					// hides the page's position field.
					gv_foot.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							photoMenuWindow.dismiss();
							if (position == 5) {
								ClipboardManager clip = (ClipboardManager) getActivity()
										.getSystemService(
												Context.CLIPBOARD_SERVICE);
								clip.setText(shareUrl);
								Toast.makeText(getActivity(), "已复制到粘贴板",
										Toast.LENGTH_SHORT).show();
							} else if (position == 6) {
								String text = shareTitle + "：" + shareUrl;
								Intent sendIntent = new Intent();
								sendIntent.setAction(Intent.ACTION_SEND);
								sendIntent.setType("text/plain");
								sendIntent.putExtra(Intent.EXTRA_SUBJECT,
										shareTitle);
								sendIntent.putExtra(Intent.EXTRA_TEXT, text);
								sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(Intent.createChooser(sendIntent,
										"分享到"));

							} else {
								showShare(getActivity(), ShareSDK
										.getPlatform(names[position]).getName(),
										true);
							}
						}
					});
				} else {
					Toast.makeText(getActivity(), "请检查网络！", Toast.LENGTH_SHORT)
							.show();
				}
			}

		});
		// Focus applies only to the album and needs a login. A logged-out tap opens LoginActivity
		// with request code 2, and following one's own album is refused.
		ll_cover_care.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if ("false".equals(login_sate)) {
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					intent.putExtra("needCallback", true);
					startActivityForResult(intent, 2);
					Toast.makeText(getActivity(), "请先登录！", Toast.LENGTH_SHORT)
							.show();
				} else {
					if (pagerList.get(0).userId.equals(userId)) {
						Toast.makeText(getActivity(), "您不能关注自己的画册",
								Toast.LENGTH_SHORT).show();
					} else {
						ClickCare(SendId, type);
					}
				}

			}
		});

		// Collecting the album uses request code 1, the same code as collecting a picture, so
		// onActivityResult repeats ClickCollect with the current SendId and type for either page.
		ll_cover_collection.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if ("false".equals(login_sate)) {

					Intent intent = new Intent(getActivity(), LoginActivity.class);
					intent.putExtra("needCallback", true);
					startActivityForResult(intent, 1);
					Toast.makeText(getActivity(), "请先登录！", Toast.LENGTH_SHORT)
							.show();
				} else {
					if (pagerList.get(0).userId.equals(userId)) {
						Toast.makeText(getActivity(), "您不能收藏自己的画册",
								Toast.LENGTH_SHORT).show();
					} else {
						ClickCollect(SendId, type);
					}
				}
			}
		});
	}

	// 查询收藏和关注状态
	@SuppressLint("ValidFragment")
	private void getStatesFromServer(final String picid, final String types) {
		// Asks for the user's collect and focus states on the object. On "success" it picks the
		// counts to show and prefixes the labels according to collState ("collection" or
		// "noCollection") and focState ("focus" or "noFocus").
		OkHttpUtils.post().url(URLTOServer.GetTheStates)
				.addParams("artObjectId", picid)
				.addParams("artObjectType", types).build()
				.execute(new StringCallback() {

					@Override
					public void onError(Call arg0, Exception arg1) {
						// Network callbacks can arrive after the fragment has left its activity.
						// getActivity() is then null and the reply is dropped, since toasts and
						// views need the activity.
						if (getActivity() == null) {
							return;
						}
						Toast.makeText(getActivity(), serverOver,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String data) {
						if (getActivity() == null) {
							return;
						}
						if (data != null) {
							try {
								JSONObject jsonObject = new JSONObject(data);
								String result = jsonObject.getString("state");
								if ("success".equals(result)) {
									JSONObject obj_data = jsonObject
											.getJSONObject("data");
									String collState = obj_data
											.getString("collState");
									String focState = obj_data
											.getString("focState");
									// Cover page. A count that is unset, the text "null" or parses
									// to 0 is replaced by the list's collectCount or focusCount.
									// Example: a server count of "0" with a list count of "7"
									// shows 7, while a server count of "3" shows 3.
									if (position == 0) {
										if (collectioncounts != null
												&& !collectioncounts
														.equals("null")) {
											if (Integer
													.parseInt(collectioncounts) == 0
													|| collectioncounts == null) {
												collectioncounts = pagerList
														.get(position).collectCount;
											}
										} else {
											collectioncounts = pagerList.get(
													position).collectCount;
										}
										if (attentioncounts != null
												&& !attentioncounts
														.equals("null")) {
											if (Integer
													.parseInt(attentioncounts) == 0
													|| attentioncounts == null) {
												attentioncounts = pagerList
														.get(position).focusCount;
											}
										} else {
											attentioncounts = pagerList.get(
													position).focusCount;
										}
										if ("collection".equals(collState)) {
											if (collectioncounts != null
													&& !collectioncounts
															.equals("null"))
												tv_cover_collect
														.setText("已收藏 "
																+ collectioncounts);
											else
												tv_cover_collect
														.setText("已收藏 "
																+ collectioncounts);
										} else if ("noCollection"
												.equals(collState)) {

											if (collectioncounts != null
													&& !collectioncounts
															.equals("null"))
												tv_cover_collect
														.setText("收藏 "
																+ collectioncounts);
											else
												tv_cover_collect
														.setText("收藏 "
																+ collectioncounts);
										}
										if ("focus".equals(focState)) {
											if (attentioncounts != null
													&& !attentioncounts
															.equals("null"))
												tv_cover_care
														.setText("已关注 "
																+ attentioncounts);
											else
												tv_cover_care
														.setText("已关注 "
																+ attentioncounts);
										} else if ("noFocus".equals(focState)) {
											if (attentioncounts != null
													&& !attentioncounts
															.equals("null"))
												tv_cover_care
														.setText("关注 "
																+ attentioncounts);
											else
												tv_cover_care
														.setText("关注 "
																+ attentioncounts);
										}
									} else {
										// Picture page. Only the collect counter is shown, with
										// the same fallback to the entry's artcollectCount.
										if (collectioncounts != null
												&& !collectioncounts
														.equals("null")) {
											if (Integer
													.parseInt(collectioncounts) == 0) {
												collectioncounts = pagerList
														.get(position).artcollectCount;
											}
										} else {
											collectioncounts = pagerList.get(
													position).artcollectCount;
										}
										if ("collection".equals(collState)) {
											if (collectioncounts != null
													&& !collectioncounts
															.equals("null"))
												tv_collectcount
														.setText("已收藏 "
																+ collectioncounts);
											else
												tv_collectcount
														.setText("已收藏 "
																+ collectioncounts);
										} else if ("noCollection"
												.equals(collState)) {
											if (collectioncounts != null
													&& !collectioncounts
															.equals("null"))
												tv_collectcount
														.setText("收藏 "
																+ collectioncounts);
											else
												tv_collectcount
														.setText("收藏 "
																+ collectioncounts);
										}
									}
								} else if ("error".equals(result)) {
									Toast.makeText(getActivity(), serverError,
											Toast.LENGTH_SHORT).show();
								} else if ("noLogin".equals(result)) {
									if (!"false".equals(login_sate)) {
										reLoginGetStatesFromServer();
									}
								}
							} catch (JSONException e) {
								// A malformed reply, or one missing a key read here, is only
								// logged.
								e.printStackTrace();
							}
						} else {
							Toast.makeText(getActivity(), serverError,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	// 点击收藏状态
	@SuppressLint("ValidFragment")
	private void ClickCollect(final String picid, final String types) {
		// Toggles collection of the object on the server. Either success state sets collecttype to
		// 1 and fetches the counts again; the count callback then uses collectresult to choose the
		// label prefix and the toast. The refetch and the re-login use the fields SendId and type,
		// which every caller here also passes as the arguments.
		OkHttpUtils.post().url(URLTOServer.ChangeTheCollectStates)
				.addParams("artObjectId", picid)
				.addParams("artObjectType", types).build()
				.execute(new StringCallback() {

					@Override
					public void onError(Call arg0, Exception arg1) {
						if (getActivity() == null) {
							return;
						}
						Toast.makeText(getActivity(), serverOver,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String data) {
						if (getActivity() == null) {
							return;
						}
						if (data != null) {
							try {
								JSONObject jsonObject = new JSONObject(data);
								collectresult = jsonObject.getString("state");
								if ("sucColl".equals(collectresult)) {
									collecttype = 1;
									getStatesCountFromServer(SendId, type);

								} else if ("sucCollCancle"
										.equals(collectresult)) {
									collecttype = 1;
									getStatesCountFromServer(SendId, type);
								} else if ("fail".equals(collectresult)) {
									Toast.makeText(getActivity(), serverError,
											Toast.LENGTH_SHORT).show();
								} else if ("illegal".equals(collectresult)) {
									Toast.makeText(getActivity(), serverError,
											Toast.LENGTH_SHORT).show();

								} else if ("error".equals(collectresult)) {
									Toast.makeText(getActivity(), serverError,
											Toast.LENGTH_SHORT).show();

								} else if ("noLogin".equals(collectresult)) {
									// "noLogin" here re-logs in without checking the stored state,
									// then repeats the toggle.
									reLoginClickCollect();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(getActivity(), serverError,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	// 获取当前画册状态总数
	private void getStatesCountFromServer(final String picid, final String types) {
		// Fetches the collect, focus and browse counts and caches the first two in fields for
		// getStatesFromServer. collecttype decides how they are used: 1 relabels both collect
		// counters, 2 relabels the focus counter, and 0 writes only the browse counter, showing 0
		// when the count is the text "null".
		OkHttpUtils.post().url(URLTOServer.GetTheStateCounts)
				.addParams("artObjectId", picid)
				.addParams("artObjectType", types).build()
				.execute(new StringCallback() {

					@Override
					public void onError(Call arg0, Exception arg1) {
						if (getActivity() == null) {
							return;
						}
						Toast.makeText(getActivity(), serverOver,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String data) {
						if (getActivity() == null) {
							return;
						}
						if (data != null) {
							try {
								JSONObject jsonObject = new JSONObject(data);
								String result = jsonObject.getString("state");
								if ("success".equals(result)) {
									JSONObject obj_data = jsonObject
											.getJSONObject("data");
									collectioncounts = obj_data
											.getString("collectCount");
									attentioncounts = obj_data
											.getString("focusCount");
									String browseCount = obj_data
											.getString("browseCount");
									// Reset before labelling, so a later plain refresh does not
									// repeat the toggle toast.
									if (collecttype == 1) {
										collecttype = 0;
										if ("sucColl".equals(collectresult)) {
											if (position == 0) {
												tv_collectcount
														.setText("已收藏 "
																+ collectioncounts);
												tv_cover_collect
														.setText("已收藏 "
																+ collectioncounts);
											} else {
												tv_collectcount
														.setText("已收藏 "
																+ collectioncounts);
												tv_cover_collect
														.setText("已收藏 "
																+ collectioncounts);
											}
											Toast.makeText(getActivity(),
													"已收藏", Toast.LENGTH_SHORT)
													.show();

										} else if ("sucCollCancle"
												.equals(collectresult)) {
											if (position == 0) {
												tv_collectcount
														.setText("收藏 "
																+ collectioncounts);
												tv_cover_collect
														.setText("收藏 "
																+ collectioncounts);
											} else {
												tv_collectcount
														.setText("收藏 "
																+ collectioncounts);
												tv_cover_collect
														.setText("收藏 "
																+ collectioncounts);
											}
											Toast.makeText(getActivity(),
													"已取消收藏",
													Toast.LENGTH_SHORT).show();
										}
									} else if (collecttype == 2) {
										collecttype = 0;
										if ("sucFoc".equals(careresult)) {
											if (position == 0) {
												tv_cover_care.setText("已关注 "
														+ attentioncounts);
											} else {
												tv_cover_care.setText("已关注 "
														+ attentioncounts);
											}
											Toast.makeText(getActivity(),
													"已关注", Toast.LENGTH_SHORT)
													.show();

										} else if ("sucFocCancle"
												.equals(careresult)) {
											if (position == 0) {
												tv_cover_care.setText("关注 "
														+ attentioncounts);
											} else {
												tv_cover_care.setText("关注 "
														+ attentioncounts);
											}
											Toast.makeText(getActivity(),
													"已取消关注",
													Toast.LENGTH_SHORT).show();
										}
									} else {
										if (position == 0) {
											if (browseCount != null
													&& !browseCount
															.equals("null")) {
												tv_cover_look.setText("浏览 "
														+ browseCount);
											} else {
												tv_cover_look.setText("浏览 0");
											}
										} else {
											if (browseCount != null
													&& !browseCount
															.equals("null")) {
												tv_lookcount.setText("浏览 "
														+ browseCount);
											} else {
												tv_lookcount.setText("浏览 0");
											}
										}
									}
								} else if ("error".equals(result)) {
									Toast.makeText(getActivity(), serverError,
											Toast.LENGTH_SHORT).show();
								} else if ("noLogin".equals(result)) {
									if (!"false".equals(login_sate)) {
										// reLogin repeats this count request once the login
										// succeeds.
										reLogin();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(getActivity(), serverError,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	// 点击关注状态
	private void ClickCare(final String picid, final String types) {
		// Same flow as ClickCollect, for focus. The success states set careresult and collecttype
		// 2 before the counts are fetched again, and "fail" shows its own toast instead of
		// serverError.
		OkHttpUtils.post().url(URLTOServer.ChangeTheCareStates)
				.addParams("artObjectId", picid)
				.addParams("artObjectType", types).build()
				.execute(new StringCallback() {

					@Override
					public void onError(Call arg0, Exception arg1) {
						if (getActivity() == null) {
							return;
						}
						Toast.makeText(getActivity(), serverOver,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String data) {
						if (getActivity() == null) {
							return;
						}
						if (data != null) {
							try {
								JSONObject jsonObject = new JSONObject(data);
								careresult = jsonObject.getString("state");
								if ("sucFoc".equals(careresult)) {
									collecttype = 2;
									getStatesCountFromServer(SendId, type);
								} else if ("sucFocCancle".equals(careresult)) {
									collecttype = 2;
									getStatesCountFromServer(SendId, type);
								} else if ("fail".equals(careresult)) {
									Toast.makeText(getActivity(), "关注失败",
											Toast.LENGTH_SHORT).show();

								} else if ("illegal".equals(careresult)) {
									Toast.makeText(getActivity(), serverError,
											Toast.LENGTH_SHORT).show();
								} else if ("error".equals(careresult)) {
									Toast.makeText(getActivity(), serverError,
											Toast.LENGTH_SHORT).show();

								} else if ("noLogin".equals(careresult)) {
									reLoginClickCare();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(getActivity(), serverError,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * Per-cell view cache, stored as the cell's tag so a recycled cell skips findViewById.
	 */
	public class Holder {
		private TextView Name;
		private ImageView Picture;
	}

	/**
	 * Fills the share grid from types and drables. Item ids equal positions and getItem returns no
	 * object, so click handling works from the position alone.
	 */
	class GridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return types.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final Holder holder;
			// A recycled convertView already carries its Holder; only a new cell is inflated and
			// tagged.
			if (convertView != null) {
				holder = (Holder) convertView.getTag();
			} else {
				convertView = View.inflate(getActivity(),
						R.layout.share_item_grid, null);
				holder = new Holder();
				holder.Picture = (ImageView) convertView
						.findViewById(R.id.iv_pic);
				holder.Name = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			}
			// position indexes both arrays, so drables must stay as long as types, which sets the
			// item count.
			holder.Picture.setImageResource(drables[position]);
			holder.Name.setText(types[position]);
			return convertView;
		}
	}

	// 带账号密码的重连
	@SuppressLint("ValidFragment")
	protected void reLogin() {
		// Posts the stored phone and password. Failures and non-success replies are ignored;
		// success repeats the count request with the current SendId and type.
		OkHttpUtils.post().url(URLTOServer.reLoginUrl)
				.addParams("phone", userPhone).addParams("password", password)
				.build().execute(new StringCallback() {

					@Override
					public void onError(Call arg0, Exception arg1) {
					}

					@Override
					public void onResponse(String arg0) {
						if (arg0 != null) {
							try {
								JSONObject jsonObject = new JSONObject(arg0);
								String state = jsonObject.getString("state");
								if (state.equals("success")) {
									getStatesCountFromServer(SendId, type);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	@SuppressLint("ValidFragment")
	protected void reLoginGetStatesFromServer() {
		// Same re-login, followed by the state request.
		OkHttpUtils.post().url(URLTOServer.reLoginUrl)
				.addParams("phone", userPhone).addParams("password", password)
				.build().execute(new StringCallback() {

					@Override
					public void onError(Call arg0, Exception arg1) {
					}

					@Override
					public void onResponse(String arg0) {
						if (arg0 != null) {
							try {
								JSONObject jsonObject = new JSONObject(arg0);
								String state = jsonObject.getString("state");
								if (state.equals("success")) {
									getStatesFromServer(SendId, type);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	@SuppressLint("ValidFragment")
	protected void reLoginClickCollect() {
		// Same re-login, followed by the collect toggle.
		OkHttpUtils.post().url(URLTOServer.reLoginUrl)
				.addParams("phone", userPhone).addParams("password", password)
				.build().execute(new StringCallback() {

					@Override
					public void onError(Call arg0, Exception arg1) {
					}

					@Override
					public void onResponse(String arg0) {
						if (arg0 != null) {
							try {
								JSONObject jsonObject = new JSONObject(arg0);
								String state = jsonObject.getString("state");
								if (state.equals("success")) {
									ClickCollect(SendId, type);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	@SuppressLint("ValidFragment")
	protected void reLoginClickCare() {
		// Same re-login, followed by the focus toggle.
		OkHttpUtils.post().url(URLTOServer.reLoginUrl)
				.addParams("phone", userPhone).addParams("password", password)
				.build().execute(new StringCallback() {

					@Override
					public void onError(Call arg0, Exception arg1) {
					}

					@Override
					public void onResponse(String arg0) {
						if (arg0 != null) {
							try {
								JSONObject jsonObject = new JSONObject(arg0);
								String state = jsonObject.getString("state");
								if (state.equals("success")) {
									ClickCare(SendId, type);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * Request code 1 comes from the collect buttons and 2 from the focus button. On RESULT_OK the
	 * fragment marks itself logged in, sets ChoosePic.Logintype to false so that back leads to
	 * MainActivity, and repeats the action the user tapped. Case 2 falls through into default,
	 * which only breaks.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if (resultCode == MainActivity.RESULT_OK) {
				login_sate = "true";
				ChoosePic.Logintype=false;
				ClickCollect(SendId, type);
			}
			break;
		case 2:
			if (resultCode == MainActivity.RESULT_OK) {
				login_sate="true";
				ChoosePic.Logintype=false;
				ClickCare(SendId, type);
			}
		default:
			break;
		}
	}

	/**
	 * Changes the alpha of the whole activity window: 0.8 dims it under the share popup and 1
	 * restores it. The fragment must be attached, since getActivity() is used twice.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getActivity().getWindow()
				.getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getActivity().getWindow().setAttributes(lp);
	}

	/**
	 * Builds a OnekeyShare dialog from the static share fields that the cover page sets.
	 * showContentEdit true turns off silent mode, so the content edit dialog appears; a null
	 * platform leaves the platform choice to the user. The title, text, image and link all come
	 * from those fields.
	 */
	public static void showShare(Context context, String platformToShare,
			boolean showContentEdit) {
		OnekeyShare oks = new OnekeyShare();
		oks.setSilent(!showContentEdit);
		if (platformToShare != null) {
			oks.setPlatform(platformToShare);
		}
		// 选择一键分享菜单的样式
		oks.setTheme(OnekeyShareTheme.CLASSIC);
		oks.setDialogMode();
		oks.disableSSOWhenAuthorize();
		oks.setTitle(shareTitle);
		oks.setTitleUrl(shareUrl);
		// text是分享文本
		oks.setText(sharedescribe);

		oks.setImageUrl(shareimageurl);

		oks.setUrl(shareUrl);

		// site是分享此内容的网站名称
		oks.setSite("示例画廊");
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://www.gallery.example/");

		// venueName是分享社区名称
		oks.setVenueName("示例画廊");
		// 启动分享GUI
		oks.show(context);
	}
}
