/*
 * Shows one news article in a WebView that sits as the header of a paged comment list, and lets a
 * logged-in user like it, comment, reply, delete their own comments, share it, and step to the
 * previous or next article. initSetting reads login preferences and intent extras, then initViews
 * wires every view and calls getDataFromServer; its response goes to parseData, which builds the
 * article HTML and then calls getPinglunColmun, whose pages parsePinglun merges into the shared
 * comments list. The like, like-state, user-data, comment and delete calls send a "noLogin" state
 * to a matching reLogin* method, which posts the stored phone and password and repeats the call
 * once that succeeds. Like, comment and view counts are pushed back to the list screen that opened
 * this one, chosen from the banner, shouye and lable extras. Long-pressing an image downloads it
 * on a background task, tries to decode a QR code from it, and offers a dialog to save the image
 * or open the decoded link.
 */
package com.evterel.fragment.homepage.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.example.tyjcustom.wxapi.WXEntryActivity;
import com.google.gson.Gson;
import com.google.zxing.Result;
import com.evterel.activity.LoginActivity;
import com.evterel.fragment.artcircle.utils.CheckNetConnect;
import com.evterel.fragment.artcircle.utils.SharePopWindow;
import com.evterel.fragment.homepage.activity.news.ArtInterviewActivity;
import com.evterel.fragment.homepage.activity.news.activity.CultureAndArtColumnActivity;
import com.evterel.fragment.homepage.activity.news.activity.ViewPagerActivity;
import com.evterel.fragment.homepage.activity.news.adapter.NewsCommentAdapter;
import com.evterel.fragment.homepage.activity.news.bean.NewsCommentBean;
import com.evterel.fragment.homepage.activity.news.parseData.JsonParseNews;
import com.evterel.fragment.homepage.base.HomeBaseActivity;
import com.evterel.fragment.homepage.bean.HomeNewsDetailsBean;
import com.evterel.fragment.homepage.fragment.HomeFragment;
import com.evterel.fragment.homepage.utils.CustomDialog;
import com.evterel.fragment.homepage.utils.CustomWebView;
import com.evterel.fragment.homepage.utils.DateUtil;
import com.evterel.fragment.homepage.utils.zxing.DecodeImage;
import com.evterel.utils.GetLoginStateUtils;
import com.evterel.utils.SignPopupWindow;
import com.evterel.utils.URLTOServer;
import com.evterel.utils.granter.PermissionListener;
import com.evterel.utils.granter.PermissionsUtil;
import com.evterel.utils.refresh.LoadMoreListView;
import com.evterel.utils.refresh.RefreshAndLoadMoreView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页资讯详情页
 */
public class NewsDetailsActivity extends HomeBaseActivity implements CustomWebView.LongClickCallBack {
	private static final String TAG = "NewsDetailsActivity";
	/**
	 * Passed as the "shareToWhere" extra by the iv_friend_icon share button; SHARE_TO_FRIENDS
	 * below is sent by the iv_friends_icon button.
	 */
	public static final String SHARE_TO_FRIENDS_CIRCLE = "shareTOFriendsCircle";
	public static final String SHARE_TO_FRIENDS = "shareTOFriends";
	/**
	 * Id of the article on screen, taken from the intent; sent with every details, like,
	 * comment-list and comment request and appended to the share link.
	 */
	private String newsId;
	/**
	 * serverCommentId, serverUserId, serverkind and serverNickName hold the reply target of the
	 * comment being sent, so reLoginPinglun can resend exactly the same comment after logging in
	 * again.
	 */
	private String serverCommentId;
	private RelativeLayout zan_icon;
	private String serverkind;
	private TextView comment_num;
	private TextView zan_num;
	private LoadMoreListView my_listview;
	private RelativeLayout up;
	/**
	 * Both the article WebView and this container live in the list header view; showing a
	 * full-screen video hides the first and fills the second.
	 */
	private FrameLayout video_fullView;// 全屏时视频加载view
	private CustomWebView myNews;
	private TextView newsTitle;
	private TextView newsTime;
	private TextView newFromWhere;
	/**
	 * Non-null exactly while a WebView video is in full-screen mode; inCustomView reads this, and
	 * onHideCustomView clears it so that full screen can be entered again.
	 */
	private View xCustomView;
	private WebChromeClient.CustomViewCallback xCustomViewCallback;
	private myWebChromeClient xwebchromeclient;
	private TextView up_page;
	/**
	 * Shared loading dialog created lazily by initProgressDialog; shown by getDataFromServer and
	 * zan and dismissed from their callbacks.
	 */
	public  Dialog loadbar;

	public NewsDetailsActivity() {
	}

	private TextView down_page;
	private String newsHtml;
	private RelativeLayout down;
	/**
	 * userPhone and password are read from the "data" preferences only when logged in, and the
	 * reLogin* methods post them to renew the session.
	 */
	private String userPhone;
	private String password;
	/**
	 * Parsed details response; null until parseData succeeds, while the share buttons and the
	 * previous/next rows all read from it.
	 */
	private HomeNewsDetailsBean newsDetails;
	private ImageView icon_zan;
	/**
	 * Position of this article in the list screen that opened it; used to push changed counts back
	 * to that row, and shifted by one for the previous and next articles.
	 */
	private int item_position;
	/**
	 * Last text the user submitted, kept so that reLoginPinglun can send it again.
	 */
	private String pinglunText;
	private String serverUserId;
	private String nickName;
	private String userId;
	private TextView title;
	/**
	 * lable, shouye and banner are intent extras that decide which list gets updated counts: a
	 * non-null banner updates none, else a non-null shouye updates HomeFragment, else a lable of
	 * "20170003" updates CultureAndArtColumnActivity, else a null lable updates
	 * ArtInterviewActivity when item_position is above 0.
	 */
	private String lable;
	private NewsCommentAdapter newsCommentAdapter;
	private String shouye;
	private int deletePosition;// 要删的评论
	private int count;
	private String banner;
	/**
	 * Built on the first image long-press and reused by later long-presses.
	 */
	public CustomDialog mCustomDialog = null;
	private ProgressDialog waitdialog = null;
	private String portrait;
	/**
	 * shareContent and iconUrl hold the article profile and thumbnail URL that were put into the
	 * last share intent.
	 */
	private String shareContent;
	private String iconUrl;
	private String plateId;
	/**
	 * Runs before initViews; it loads the saved account of a logged-in user and the extras that
	 * describe where this article was opened from.
	 */
	@Override
	protected void initSetting() {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		// Making scaledDensity equal to density makes sp sizes scale like dp, so the system
		// font-size setting does not enlarge text on this screen.
		displayMetrics.scaledDensity = displayMetrics.density;
		// Login state is stored as the string "true"; when logged out, userPhone, password and
		// userId all stay null.
		if (GetLoginStateUtils.getLoginState(NewsDetailsActivity.this).equals("true")) {
			SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
			userPhone = sharedata.getString("userPhone", null);
			password = sharedata.getString("password", null);
			userId = sharedata.getString("userId", null);

		}
		Intent intent = getIntent();
		newsId = intent.getStringExtra("newsId");
		// A missing extra gives 0, which also stops the ArtInterviewActivity update because that
		// branch needs item_position above 0.
		item_position = intent.getIntExtra("item_position", 0);
		lable = intent.getStringExtra("lable");
		banner = intent.getStringExtra("banner");
		shouye = intent.getStringExtra("shouye");
		try {
			// Drops the WebView's own database files before content is loaded; any exception is
			// printed and setup continues.
			this.deleteDatabase("webview.db");
			this.deleteDatabase("webviewCache.db");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private PopupWindow popupWindow;
	/**
	 * Last image downloaded by getBitmap, written by saveMyBitmap; saveImageToGallery reads it.
	 */
	private File file;
	/**
	 * QR decode result from the most recent image long-press; goIntent opens it as a URI.
	 */
	private Result result;

	/**
	 * Wires up the share, like, comment, back and previous/next controls and the list's click,
	 * long-press, refresh and load-more handlers, then starts the network loads; the details
	 * request always runs, the user and like-state requests only when logged in.
	 */
	@Override
	protected void initViews(Bundle savedInstanceState) {
		// 去掉窗体的标题（应用程序名称）
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_listview_comment);
		title = (TextView) findViewById(com.yongchun.library.R.id.title);
		// The forward icon opens a share popup at the bottom of the screen, and its two buttons
		// build the same share intent, differing only in the shareToWhere value.
		RelativeLayout iv_friend_icon = (RelativeLayout) findViewById(R.id.zhuanfa_icon);
		//发送
		iv_friend_icon.setOnClickListener(new OnClickListener() {
			// Kept as a field of the listener so that the inner click handler can dismiss the
			// popup it belongs to.
			public SharePopWindow menuWindow;

			// 分享
			@Override
			public void onClick(View v) {
				menuWindow = new SharePopWindow(NewsDetailsActivity.this,
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Dismissed before the switch, so any tap, including one on an
								// unhandled id, closes the popup.
								menuWindow.dismiss();
								switch (v.getId()) {
								case R.id.iv_friend_icon:
									// Sharing needs a network connection; otherwise a toast asks
									// the user to check the network and nothing is started.
									if (CheckNetConnect.isNetworkAvailable(NewsDetailsActivity.this)) {
										Intent shareIntent = new Intent();
										// The share link is the details URL plus the query, e.g.
										// newsId "15" gives NewsDetailInfoUrl + "?newsId=15".
										String ContentStr = URLTOServer.NewsDetailInfoUrl;
										shareIntent.setClass(NewsDetailsActivity.this,WXEntryActivity.class);
										shareIntent.putExtra("contentStr", ContentStr
													+ "?newsId=" + newsId);
										shareIntent.putExtra("shareType", "blogShare");
										shareIntent.putExtra("shareToWhere", SHARE_TO_FRIENDS_CIRCLE);
											// The share title is "【plate-label】title", or
											// "【plate】title" when the label is null, with the
											// title unescaped by prewrite; e.g. plate "A", label
											// "B", title "x &amp; y" gives "【A-B】x & y".
											String lableName = newsDetails.getData().getNews().getNewsLable();
											if (lableName!=null) {
												shareIntent.putExtra("nickName","【" + newsDetails.getData().getNews().getPlateName()+"-"+lableName+"】"+prewrite(newsDetails.getData().getNews().getNewsTitle()));
											}else{
													shareIntent.putExtra("nickName","【" + newsDetails.getData().getNews().getPlateName()+"】"+prewrite(newsDetails.getData().getNews().getNewsTitle()));
											}

										    // The article profile becomes the share text, and a
										    // null profile is sent as an empty string.
										    if(newsDetails.getData().getNews().getNewsProfile()!=null){
											    String newsProfile  = newsDetails.getData().getNews().getNewsProfile();
										        shareContent=newsProfile;
									        }else{
									        	shareContent="" ;
								       } 
										    shareIntent.putExtra("content",shareContent);
										    if(newsDetails.getData().getNews().getNewsImage()!=null){
											    iconUrl = newsDetails.getData().getNews().getNewsImage();
										       // The thumbnail URL swaps the path text bigAbbrImg
										       // for samAbbrImg, leaving URLs without it unchanged;
										       // a null image is sent as an empty iconUrl.
										       iconUrl=iconUrl.replace("bigAbbrImg", "samAbbrImg");
										       shareIntent.putExtra("iconUrl",iconUrl);
									        }else{
									        	shareIntent.putExtra("iconUrl","");
								           } 
									        startActivity(shareIntent);
									} else {
										Toast.makeText(NewsDetailsActivity.this, "请检查网络！",	
												Toast.LENGTH_SHORT).show();
									}
									break;
								case R.id.iv_friends_icon:
									if (CheckNetConnect.isNetworkAvailable(NewsDetailsActivity.this)) {
										Intent shareIntent = new Intent();
										String ContentStr = URLTOServer.NewsDetailInfoUrl;
										shareIntent.setClass(NewsDetailsActivity.this,WXEntryActivity.class);
										shareIntent.putExtra("contentStr", ContentStr
													+ "?newsId=" + newsId);
										shareIntent.putExtra("shareType", "blogShare");
										shareIntent.putExtra("shareToWhere", SHARE_TO_FRIENDS);
											String lableName = newsDetails.getData().getNews().getNewsLable();
											if (lableName!=null) {
												shareIntent.putExtra("nickName","【" + newsDetails.getData().getNews().getPlateName()+"-"+lableName+"】"+prewrite(newsDetails.getData().getNews().getNewsTitle()));
											}else{
													shareIntent.putExtra("nickName","【" + newsDetails.getData().getNews().getPlateName()+"】"+prewrite(newsDetails.getData().getNews().getNewsTitle()));
											}

										    if(newsDetails.getData().getNews().getNewsProfile()!=null){
											    String newsProfile  = newsDetails.getData().getNews().getNewsProfile();
										        shareContent=newsProfile;
									        }else{
									        	shareContent="" ;
								       } 
										    shareIntent.putExtra("content",shareContent);
										    if(newsDetails.getData().getNews().getNewsImage()!=null){
											    iconUrl = newsDetails.getData().getNews().getNewsImage();
										       iconUrl=iconUrl.replace("bigAbbrImg", "samAbbrImg");
										       shareIntent.putExtra("iconUrl",iconUrl);
									        }else{
									        	shareIntent.putExtra("iconUrl","");
								           } 
									    startActivity(shareIntent);
									} else {
										Toast.makeText(NewsDetailsActivity.this, "请检查网络！",	
												Toast.LENGTH_SHORT).show();
									}
									break;
								default:
									break;
								}
							}
						});
				// The popup is anchored to setting_layout at the bottom centre with no offset.
				menuWindow.showAtLocation(
						(View) NewsDetailsActivity.this
								.findViewById(R.id.setting_layout),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});

		comment_num = (TextView) findViewById(R.id.comment_num);
		zan_num = (TextView) findViewById(R.id.zan_num);
		zan_icon = (RelativeLayout) findViewById(R.id.zan_icon);
		zan_icon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Liking needs a login; otherwise LoginActivity opens with needCallback and
				// request code 1, which onActivityResult handles by reloading the user data and
				// like state.
				if (GetLoginStateUtils.getLoginState(NewsDetailsActivity.this).equals("true")) {
					zan();
				} else {
					Intent intent = new Intent(NewsDetailsActivity.this,LoginActivity.class);
					intent.putExtra("needCallback", true);
					startActivityForResult(intent, 1);
				}
			}
		});
		icon_zan = (ImageView) findViewById(R.id.icon_zan);
		// The grey heart stays until getLikeState or zan reports that this user likes the article.
		icon_zan.setBackgroundResource(R.mipmap.heart_grey);
		TextView pinlun = (TextView) findViewById(R.id.pinlun);
		pinlun.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (GetLoginStateUtils.getLoginState(NewsDetailsActivity.this).equals("true")) {
					// Top-level comment: a logged-in user gets an input popup at the bottom and
					// the soft keyboard; a logged-out user is sent to LoginActivity with request
					// code 1.
					final SignPopupWindow popupWindow = new SignPopupWindow(NewsDetailsActivity.this);
					//显示窗口
					popupWindow.showAtLocation((View) NewsDetailsActivity.this.findViewById(R.id.setting_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					popupWindow.getEditText().requestFocus();
					InputMethodManager inputMethodManager = (InputMethodManager) popupWindow.getEditText().getContext().getSystemService(INPUT_METHOD_SERVICE);
					// Toggles the soft keyboard so that the user can type in the popup straight
					// away.
					inputMethodManager.toggleSoftInput(0, 2);
					popupWindow.getwidget().setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							popupWindow.dismiss();
							pinglunText = popupWindow.getTextPinglun();
							// A top-level comment has no reply target and kind "1"; the target
							// fields are still reset so that an earlier reply does not leak into
							// this comment or into a resend after re-login.
							serverUserId = null;
							serverCommentId = null;
							serverNickName = null;
							serverkind = "1";
							// Only an exactly empty string is refused with a toast; text of spaces
							// alone is sent.
							if (pinglunText.equals("")) {
								Toast.makeText(NewsDetailsActivity.this,"请写下评论内容", Toast.LENGTH_SHORT).show();
							} else {
								pinglun(pinglunText, null, serverUserId,serverCommentId, serverkind,serverNickName);
							}
						}
					});
				} else {
					Intent intent = new Intent(NewsDetailsActivity.this,LoginActivity.class);
					intent.putExtra("needCallback", true);
					startActivityForResult(intent, 1);
				}

			}
		});
		my_listview = (LoadMoreListView) findViewById(R.id.art_interview);
		mSwipeRefreshLayout = (RefreshAndLoadMoreView) findViewById(R.id.mSwipeRefreshLayout);
		// 头部资讯详情
		View head_view_news = View.inflate(this, R.layout.act_home_news_details,null);
		up = (RelativeLayout) head_view_news.findViewById(com.yongchun.library.R.id.up);
		// Opens the previous article (proNews) as a new NewsDetailsActivity on top of this one,
		// passing the same source extras and item_position + 1, so that its count updates reach
		// the neighbouring row of the source list.
		up.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent in=new Intent(NewsDetailsActivity.this, NewsDetailsActivity.class);
				in.putExtra("banner", banner);
				in.putExtra("lable", lable);
				in.putExtra("shouye", shouye);
				in.putExtra("item_position", item_position+1);
				in.putExtra("newsId", String.valueOf(newsDetails.getData().getNews().getProNews().getNewsId()));
				startActivity(in);
			}
		});
		down = (RelativeLayout) head_view_news.findViewById(R.id.down);
		// Opens the next article (nextNews) the same way, with item_position - 1.
		down.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent in=new Intent(NewsDetailsActivity.this, NewsDetailsActivity.class);
				in.putExtra("banner", banner);
				in.putExtra("lable", lable);
				in.putExtra("shouye", shouye);
				in.putExtra("item_position", item_position-1);
				in.putExtra("newsId", String.valueOf(newsDetails.getData().getNews().getNextNews().getNewsId()));
				startActivity(in);
			}
		});
		up_page = (TextView) head_view_news.findViewById(R.id.up_page);
		down_page = (TextView) head_view_news.findViewById(R.id.down_page);
		// 全屏时视频加载view
		video_fullView = (FrameLayout) head_view_news.findViewById(R.id.video_fullView);
		newsTitle = (TextView) head_view_news.findViewById(R.id.newsname);
		newsTime = (TextView) head_view_news.findViewById(R.id.newstime);
		newFromWhere = (TextView) head_view_news.findViewById(R.id.fromwhere);
		ImageView iv_back = (ImageView) findViewById(R.id.back);
		iv_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The WebView gets this activity as its LongClickCallBack, so long-pressing an image in
		// the article calls onLongClickCallBack with the image URL.
		myNews= new CustomWebView(getApplicationContext(), this);
		LinearLayout ll_webview = (LinearLayout) head_view_news.findViewById(R.id.ll_webview);
		ll_webview.addView(myNews);
		// The article becomes list position 0, so every comment index in the handlers below is
		// position - 1.
		my_listview.addHeaderView(head_view_news);
		// The list and the swipe layout hold references to each other so that load-more and
		// pull-to-refresh can coordinate their spinners.
		my_listview.setRefreshAndLoadMoreView(mSwipeRefreshLayout);
		mSwipeRefreshLayout.setLoadMoreListView(my_listview);
		// ListView条目点击事件
		my_listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,final int position, long id) {
				// Position 0 is the article header, so taps on it are ignored.
				if (position < 1) {
					return;
				}
				if (GetLoginStateUtils.getLoginState(NewsDetailsActivity.this).equals("true")) {
					final SignPopupWindow popupWindow = new SignPopupWindow(NewsDetailsActivity.this);
					// 设置回复提示
					popupWindow.getEditText().setHint("回复："+comments.get(position - 1).getNickName());
					// 显示窗口
					popupWindow.showAtLocation((View) NewsDetailsActivity.this.findViewById(R.id.setting_layout),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					popupWindow.getEditText().requestFocus();
					InputMethodManager inputMethodManager = (InputMethodManager) popupWindow.getEditText().getContext().getSystemService(INPUT_METHOD_SERVICE);
					inputMethodManager.toggleSoftInput(0, 2);
					popupWindow.getwidget().setOnClickListener(
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									popupWindow.dismiss();
									pinglunText = popupWindow.getTextPinglun();
									// A reply targets the tapped comment's user id, comment id and
									// nickname with kind "2"; these are stored in fields so that
									// reLoginPinglun can resend them.
									serverUserId = comments.get(position - 1).getUserId();
									serverCommentId = comments.get(position - 1).getCommentId();
									serverNickName = comments.get(position-1).getNickName();
									serverkind = "2";
									if (pinglunText.equals("")) {
										Toast.makeText(NewsDetailsActivity.this,"请写下评论内容", Toast.LENGTH_SHORT).show();
									} else {
										pinglun(pinglunText, null, serverUserId,serverCommentId, serverkind,serverNickName);
									}
								}
							});

				} else {
					Intent intent = new Intent(NewsDetailsActivity.this,LoginActivity.class);
					intent.putExtra("needCallback", true);
					startActivityForResult(intent, 1);
					Toast.makeText(NewsDetailsActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
				}

			}
		});
		// ListView长按事件(删除评论)
		my_listview.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// 长按删除自己的评论

				if (position > 0 && GetLoginStateUtils.getLoginState(NewsDetailsActivity.this).equals("true") && userId.equals(comments.get(position - 1).getUserId())) {
					deletePosition = position - 1;
					deletePinglun();
				}
				// Returning true consumes every long-press, so a long-press never also fires the
				// item click reply popup.
				return true;
			}
		});

		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			// 列表下拉刷新
			@Override
			public void onRefresh() {
				// After a one-second delay a refresh resets pageIndex to 1 and re-enables
				// load-more; parsePinglun then replaces the list with the first page.
				mSwipeRefreshLayout.postDelayed(new Runnable() {

					@Override
					public void run() {
						pageIndex = 1;// 页数归1
						my_listview.setHaveMoreData(true);
						getPinglunColmun();
					}
				}, 1000);
			}
		});
		// 上拉加载
		my_listview.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Load-more acts only when an adapter exists, the last row is visible with its
				// bottom inside the list (scrolled to the end), and no refresh is running.
				if (newsCommentAdapter != null && my_listview.getAdapter() != null) {
					if (my_listview.getLastVisiblePosition() == my_listview.getAdapter().getCount() - 1 && my_listview.getChildAt(my_listview.getChildCount() - 1).getBottom() <= my_listview.getHeight()) {
						if (!mSwipeRefreshLayout.isRefreshing()) {
							// While pages remain, the next one is fetched after 1.5 seconds, e.g.
							// pageIndex 2 of pageCount 3 requests page 3; at the last page
							// load-more is turned off.
							if (pageIndex < pageCount) {
								mSwipeRefreshLayout.setRefreshing(true);
								mSwipeRefreshLayout.postDelayed(	new Runnable() {
													@Override
													public void run() {
														pageIndex++;
														getPinglunColmun();
													}}, 1500);
							} else {
								my_listview.setHaveMoreData(false);
								mSwipeRefreshLayout.setRefreshing(false);
								my_listview.onLoadComplete();
							}
						}
					}
				}

			}
		});
		// The nickname and portrait from getUserData fill in comments added locally by pinglun, so
		// they are fetched only for logged-in users.
		if (GetLoginStateUtils.getLoginState(NewsDetailsActivity.this).equals("true")) {
			getUserData();
			getLikeState();
		}
		getDataFromServer();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				getUserData();
				getLikeState();
				SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
				userPhone = sharedata.getString("userPhone", null);
				password = sharedata.getString("password", null);
				userId = sharedata.getString("userId", null);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Shows a confirm dialog for the comment at deletePosition; only the confirm button sends the
	 * delete, and cancel just closes the dialog.
	 */
	private void deletePinglun() {
		final Dialog dialog = new Dialog(NewsDetailsActivity.this,
				R.style.load_dialog);
		final View view = View.inflate(NewsDetailsActivity.this,
				R.layout.go_art_dialog, null);
		dialog.setContentView(view);
		TextView title = (TextView) view.findViewById(com.yongchun.library.R.id.title);
		title.setText("确定删除评论？");
		TextView message = (TextView) view.findViewById(R.id.message);
		message.setText("评论删除后不可恢复！");
		TextView tv_save_cancel = (TextView) view
				.findViewById(R.id.tv_save_cancel);
		TextView tv_save = (TextView) view.findViewById(R.id.tv_save);
		tv_save.setTextColor(Color.parseColor("#333333"));
		tv_save_cancel.setTextColor(Color.parseColor("#333333"));
		tv_save_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		tv_save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				deletePinglunToServer();
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Deletes the comment at deletePosition on the server; "noLogin" logs in again and repeats
	 * with the same position, and "success" removes the local entry.
	 */
	private void deletePinglunToServer() {
		OkHttpUtils.get().url(URLTOServer.delCommentById)
				.addParams("commentId", comments.get(deletePosition).getCommentId())
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call arg0, Exception arg1) {
						Toast.makeText(NewsDetailsActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response) {
						Log.d(TAG, "onResponse: "+response);
						if (response != null) {
							try {
								JSONObject obj = new JSONObject(response);
								String state=obj.getString("state");
								if (state.equals("noLogin")) {
									reLoginDeletePinglun();
								}else if(state.equals("success")){
									// The local list and the shown count change only after the
									// server confirms, e.g. comment_num "12" becomes "11".
									comments.remove(deletePosition);
									newsCommentAdapter.notifyDataSetChanged();
									comment_num.setText((Integer.valueOf(comment_num.getText().toString()) - 1) + "");
								}else{
			 						Toast.makeText(NewsDetailsActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * Creates the loading dialog once, not cancelable by an outside touch, and on later calls only
	 * shows the existing instance again.
	 */
	public void initProgressDialog() {
		if (loadbar == null) {
			loadbar = new Dialog(NewsDetailsActivity.this,R.style.load_dialog);
			loadbar.setCanceledOnTouchOutside(false);
			View v = getLayoutInflater().inflate(R.layout.anim_load,null);
			loadbar.setContentView(v);
			loadbar.show();
		} else {
			loadbar.show();
		}
	}
	
	/**
	 * Toggles this user's like on the server and shows the loading dialog until the answer
	 * arrives; the response's data.like tells whether the request added the like ("likeEnter") or
	 * removed it.
	 */
	private void zan() {
		 initProgressDialog(); 
		OkHttpUtils.get().url(URLTOServer.likeNews).addParams("newsId", newsId)
				.build().execute(new StringCallback() {

					@Override
					public void onError(Call arg0, Exception arg1) {
						loadbar.dismiss();
						Toast.makeText(NewsDetailsActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response) {
						loadbar.dismiss(); 
						Log.d(TAG, "onResponse: "+response);
						if (response != null) {
							try {
								JSONObject obj = new JSONObject(response);
								String state=obj.getString("state");
								if (state.equals("noLogin")) {
									reLoginZan();
								}else if(state.equals("success")){
									JSONObject obj_user=obj.getJSONObject("data");
									String like = obj_user.getString("like");
									// The count is taken from the displayed text and moved by one,
									// e.g. "5" becomes "6" on likeEnter and "4" otherwise, then
									// the new number is pushed to the source list chosen by
									// banner, shouye and lable.
									if (like.equals("likeEnter")) {
										icon_zan.setBackgroundResource(R.mipmap.heart_p);
										zan_num.setText((Integer
												.valueOf(zan_num.getText()
														.toString()) + 1)
												+ "");
										if (banner==null) {
											if (shouye!=null) {
												HomeFragment.onUpDataItemZanFirstPage(item_position,Integer.valueOf(zan_num.getText().toString()));
											}else if (lable!=null) {
												if (lable.equals("20170003")) {
													CultureAndArtColumnActivity.onUpDataItemZanCulture(item_position,Integer.valueOf(zan_num.getText().toString()));
												}
											}else{
												if (item_position>0) {
													ArtInterviewActivity.onUpDataItemZan(item_position, Integer.valueOf(zan_num.getText().toString()));
												}
												
											}
										}
									} else {
										icon_zan.setBackgroundResource(R.mipmap.heart_grey);
										zan_num.setText((Integer
												.valueOf(zan_num.getText()
														.toString()) - 1)
												+ "");
										if (banner==null) {
											if (shouye!=null) {
												HomeFragment.onUpDataItemZanFirstPage(item_position,Integer.valueOf(zan_num.getText().toString()));
											}else if (lable!=null) {
												if (lable.equals("20170003")) {
													CultureAndArtColumnActivity.onUpDataItemZanCulture(item_position,Integer.valueOf(zan_num.getText().toString()));
												}
											}else{
												if (item_position>0) {
													ArtInterviewActivity.onUpDataItemZan(item_position, Integer.valueOf(zan_num.getText().toString()));
												}
												
											}
											
										}
									}
								}else{
									Toast.makeText(NewsDetailsActivity.this,"服务器异常", Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * Reads only whether this user likes the article and sets the heart icon; the like count comes
	 * from the details response.
	 */
	private void getLikeState() {
		OkHttpUtils.get().url(URLTOServer.getLikeState)
				.addParams("newsId", newsId).build()
				.execute(new StringCallback() {

					@Override
					public void onError(Call arg0, Exception arg1) {
						Toast.makeText(NewsDetailsActivity.this,
								R.string.net_error, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response) {
						Log.d(TAG, "onResponse: " + response);
						if (response != null) {
							try {
								JSONObject obj = new JSONObject(response);
								String state = obj.getString("state");
								if (state.equals("noLogin")) {
									reLoginGetLikeState();
								} else if (state.equals("success")) {
									JSONObject obj_user = obj.getJSONObject("data");
									String likeState = obj_user.getString("likeState");
									if (likeState.equals("like")) {
										icon_zan.setBackgroundResource(R.mipmap.heart_p);
									} else {
										icon_zan.setBackgroundResource(R.mipmap.heart_grey);
									}
								} else {
									Toast.makeText(NewsDetailsActivity.this,	"服务器异常", Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}
	
	

	/**
	 * Loads the current user's nickname and portrait, which pinglun copies into comments it adds
	 * to the list locally.
	 */
	private void getUserData() {
		OkHttpUtils.get().url(URLTOServer.getUserMess)
				.build().execute(new StringCallback() {
					@Override
					public void onError(Call arg0, Exception arg1) {
						Toast.makeText(NewsDetailsActivity.this,
								R.string.net_error, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response) {
						Log.d(TAG, "onResponse: " + response);
						if (response != null) {
							try {
								JSONObject obj = new JSONObject(response);
								String state = obj.getString("state");
								if (state.equals("noLogin")) {
									reLogin();
								} else if (state.equals("success")) {
									JSONObject obj_user = obj
											.getJSONObject("data");
									nickName = obj_user.getString("nickName");
									portrait = obj_user.getString("portrait");
								} else {
									Toast.makeText(NewsDetailsActivity.this,"服务器异常", Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * Posts the saved phone and password; on success it repeats getUserData, otherwise it shows a
	 * login prompt; network errors are ignored.
	 */
	protected void reLogin() {
		OkHttpUtils.post().url(URLTOServer.reLoginUrl)
				.addParams("phone", userPhone)
				.addParams("password", password)
				.build().execute(new StringCallback() {

					@Override
					public void onError(Call arg0, Exception arg1) {
					}

					@Override
					public void onResponse(String response) {
						try {
							JSONObject obj = new JSONObject(response);
							String state = obj.getString("state");
							if (state.equals("success")) {
								getUserData();
							} else {
								Toast.makeText(NewsDetailsActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Re-login for commenting: on success it resends the saved comment fields, otherwise it falls
	 * back to reLogin, which reloads user data or prompts for login.
	 */
	protected void reLoginPinglun() {
		OkHttpUtils.post().url(URLTOServer.reLoginUrl)
				.addParams("phone", userPhone)
				.addParams("password", password)
				.build().execute(new StringCallback() {

					@Override
					public void onError(Call arg0, Exception arg1) {
					}

					@Override
					public void onResponse(String response) {
						try {
							JSONObject obj = new JSONObject(response);
							String state = obj.getString("state");
							if (state.equals("success")) {
								pinglun(pinglunText, null, serverUserId, serverCommentId, serverkind,serverNickName);
							} else {
								reLogin();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Re-login for the like state; only a success repeats getLikeState, and other states and
	 * network errors are dropped without a message.
	 */
	protected void reLoginGetLikeState() {
		OkHttpUtils.post().url(URLTOServer.reLoginUrl)
				.addParams("phone", userPhone)
				.addParams("password", password)
				.build().execute(new StringCallback() {

					@Override
					public void onError(Call arg0, Exception arg1) {
					}

					@Override
					public void onResponse(String response) {
						try {
							JSONObject obj = new JSONObject(response);
							String state = obj.getString("state");
							if (state.equals("success")) {
								getLikeState();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Re-login for deleting; only a success repeats deletePinglunToServer for the same
	 * deletePosition.
	 */
	protected void reLoginDeletePinglun() {
		OkHttpUtils.post().url(URLTOServer.reLoginUrl)
				.addParams("phone", userPhone).addParams("password", password)
				.build().execute(new StringCallback() {

					@Override
					public void onError(Call arg0, Exception arg1) {
					}

					@Override
					public void onResponse(String response) {
						try {
							JSONObject obj = new JSONObject(response);
							String state = obj.getString("state");
							if (state.equals("success")) {
								deletePinglunToServer();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Re-login for liking; only a success repeats zan, which shows the loading dialog again.
	 */
	protected void reLoginZan() {
		OkHttpUtils.post().url(URLTOServer.reLoginUrl)
				.addParams("phone", userPhone)
				.addParams("password", password)
				.build().execute(new StringCallback() {

					@Override
					public void onError(Call arg0, Exception arg1) {
					}

					@Override
					public void onResponse(String response) {
						try {
							JSONObject obj = new JSONObject(response);
							String state = obj.getString("state");
							if (state.equals("success")) {
								zan();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	

	/**
	 * commentatorUserId:被恢复的commentatorId,若kind为1可不填写
	 * commentatorId:评论id是方案，资讯，店铺评论的id，若kind为1可不填写
	 * @param content
	 * @param anonymous
	 * @param commentatorUserId
	 * @param commentatorId
	 * @param kind
	 * @param receNick
	 */
	private void pinglun(String content, String anonymous, String commentatorUserId, String commentatorId, String kind,String receNick) {
		// For a top-level comment anonymous, commentatorUserId and commentatorId are null, and
		// createBulider leaves null values out of the form; kind and receNick are not sent at all
		// and only fill in the local comment bean.
		Map<String, String> dataMap = new HashMap();
		dataMap.put("newsId", newsId);
		dataMap.put("content", content);
		dataMap.put("anonymous", anonymous);
		dataMap.put("commentatorUserId", commentatorUserId);
		dataMap.put("commentatorId", commentatorId);
		PostFormBuilder bulider = createBulider(URLTOServer.publishComment, dataMap);
		bulider.build().execute(new StringCallback() {

			@Override
			public void onError(Call arg0, Exception arg1) {
				Toast.makeText(NewsDetailsActivity.this, R.string.server_error,Toast.LENGTH_SHORT).show();
				if (mSwipeRefreshLayout.isRefreshing()) {
					mSwipeRefreshLayout.setRefreshing(false);
				}
			}

			@Override
			public void onResponse(String response) {
				Log.d(TAG, "onResponse: "+response);
				if (response != null) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						String result = jsonObject.getString("state");
						if(result.equals("noLogin")){
							reLoginPinglun();
						}else if ("success".equals(result)) {
							// Instead of reloading, a success builds the comment locally from the
							// returned id, the current user's cached nickname, portrait and id,
							// and the current time, and puts it at the top of the list.
							String commId = jsonObject.getJSONObject("data").getString("id");
							NewsCommentBean comment = new NewsCommentBean();
							comment.setAnonymous("0");
							comment.setContent(content);
							comment.setReceId(commentatorUserId);
							comment.setReceNick(receNick);
							comment.setNickName(nickName);
							comment.setUserId(userId);
							comment.setPortrait(portrait);
							comment.setKind(kind);
							comment.setCommentDate(new Date().getTime());
							comment.setCommentId(commId);
							comments.add(0, comment);
							// A size of 1 means the list was empty before, so no comment adapter
							// is showing yet; one is created and the footer shows the no-more
							// text, while otherwise the existing adapter is notified.
							if (comments.size() == 1) {
								newsCommentAdapter = new NewsCommentAdapter(
										NewsDetailsActivity.this, comments);
								my_listview.setAdapter(newsCommentAdapter);
								my_listview.getTipContext().setText(R.string.load_more_no_more);
							} else {
								newsCommentAdapter.notifyDataSetChanged();
							}
							// The comment count shown is moved up by one from its text and pushed
							// to the same source list that zan uses.
							comment_num.setText((Integer
									.valueOf(comment_num.getText().toString()) + 1)
									+ "");
							if (banner==null) {
								if (shouye!=null) {
									HomeFragment.onUpDataItemFirstPage(item_position,Integer.valueOf(comment_num.getText().toString()));
								}else if (lable!=null) {
									if (lable.equals("20170003")) {
										CultureAndArtColumnActivity.onUpDataItemCulture(item_position,Integer.valueOf(comment_num.getText().toString()));
									}
								}else{
									if (item_position>0) {
										ArtInterviewActivity.onUpDataItem(item_position, Integer.valueOf(comment_num.getText().toString()));
									}
									
								}
								
							}
							} else if ("error".equals(result)) {
							Toast.makeText(NewsDetailsActivity.this,R.string.server_error, Toast.LENGTH_SHORT).show();
						} else if ("Illegal".equals(result)) {
							Toast.makeText(NewsDetailsActivity.this,R.string.param_error, Toast.LENGTH_SHORT).show();
						} 
					} catch (JSONException e) {e.printStackTrace();}
				} else {
					Toast.makeText(NewsDetailsActivity.this, R.string.server_error,	Toast.LENGTH_SHORT).show();
				}
				// Whatever the outcome, a running refresh spinner is stopped.
				if (mSwipeRefreshLayout.isRefreshing()) {
					mSwipeRefreshLayout.setRefreshing(false);
				}
			}
		});
	}
	
	/**
	 * Returns a POST builder with one parameter for each map entry whose value is non-null, e.g.
	 * {newsId:"7", content:"hi", anonymous:null} sends only newsId and content; parameter order
	 * follows the HashMap.
	 */
	private PostFormBuilder createBulider(String url,
			Map<String, String> map) {
		PostFormBuilder bulider = OkHttpUtils.post().url(url);
		Set<Entry<String, String>> entrySet = map.entrySet();
		for (Entry<String, String> entry : entrySet) {
			if (entry.getValue() != null) {
				bulider.addParams(entry.getKey(), entry.getValue());
			}
		}
		return bulider;
	}

	/**
	 * Loads the article details with a 40 s connect, 60 s read and 50 s write timeout; only state
	 * "success" reaches parseData.
	 */
	@Override
	protected void getDataFromServer() {
		 initProgressDialog();
		OkHttpUtils
				.post()
				.url(URLTOServer.getHomeZiXunXiangQing)
				.addParams("newsId", newsId)
				.build().connTimeOut(40000).readTimeOut(60000).writeTimeOut(50000)
				.execute(new StringCallback() {

					@Override
					public void onError(Call arg0, Exception arg1) {
						loadbar.dismiss();
						Toast.makeText(NewsDetailsActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response) {
						if (response != null) {
							try {
								JSONObject obj = new JSONObject(response);
								String state = obj.getString("state");
								if ("success".equals(state)) {
									parseData(response);
								} else {
									Toast.makeText(NewsDetailsActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
									// Any other state closes the screen after the toast, since
									// there is no article to show.
									finish();
								}
							} catch (JSONException e) {
								loadbar.dismiss();
								Toast.makeText(NewsDetailsActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * pageIndex is the 1-based comment page last requested; pageCount is the number of pages the
	 * server reported in the last response.
	 */
	private int pageIndex = 1;
	private int pageCount;
	/**
	 * List that backs the comment adapter: parsePinglun replaces it on page 1 and appends later
	 * pages, pinglun inserts at index 0, and deletion removes by deletePosition; the click
	 * handlers index it with position - 1.
	 */
	private List<NewsCommentBean> comments = new ArrayList<NewsCommentBean>();
	private List<NewsCommentBean> pageComments;
	private RefreshAndLoadMoreView mSwipeRefreshLayout;
	private String serverNickName;

	/**
	 * Requests one page of ten comments for pageIndex; pageCount and count are read from the
	 * response before parsePinglun runs, and every path ends by stopping the spinner and the
	 * load-more footer.
	 */
	private void getPinglunColmun() {
		OkHttpUtils.post().url(URLTOServer.getCommentsByNewsId)
				.addParams("newsId", newsId)
				.addParams("page", String.valueOf(pageIndex))
				.addParams("pageSize", String.valueOf(10))
				.build().execute(new StringCallback() {
					@Override
					public void onError(Call arg0, Exception arg1) {
						mSwipeRefreshLayout.setRefreshing(false);
						my_listview.onLoadComplete();
						Toast.makeText(NewsDetailsActivity.this, R.string.server_error,Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response) {
						if (response != null) {
							try {
								JSONObject obj = new JSONObject(response);
								String state = obj.getString("state");
								if ("success".equals(state)) {
									JSONObject obj_data = obj.getJSONObject("data");
									pageCount = Integer.valueOf(obj_data.getString("pageCount"));
									count = Integer.valueOf(obj_data.getString("count"));
									parsePinglun(response);

								} else {
									Toast.makeText(NewsDetailsActivity.this,"服务器异常", Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								Toast.makeText(NewsDetailsActivity.this, R.string.server_error,Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}
							mSwipeRefreshLayout.setRefreshing(false);
							my_listview.onLoadComplete();
						} else {
							Toast.makeText(NewsDetailsActivity.this,R.string.server_error, Toast.LENGTH_SHORT).show();
						}
						mSwipeRefreshLayout.setRefreshing(false);
						my_listview.onLoadComplete();
					}
				});
		// Runs as soon as the request is queued, so the loading dialog from getDataFromServer
		// closes before the comments arrive.
		loadbar.dismiss(); 
	}

	/**
	 * Merges one comment page into the list, e.g. pageCount 0 gives an empty adapter and the
	 * no-comments tip, pageIndex 1 of 3 replaces the list and adapter, and pageIndex 2 of 3
	 * appends to the existing list.
	 */
	private void parsePinglun(String response) {
		if (response != null) {
			if (pageCount == 0) {
				// A zero-row adapter replaces any earlier one, so old comments disappear when the
				// server reports no pages.
				my_listview.setAdapter(new BaseAdapter() {
					@Override
					public int getCount() {
						return 0;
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
					public View getView(int position, View convertView,
										ViewGroup parent) {
						return null;
					}
				});
			}
			// With pageIndex starting at 1, this branch is reached when the server has no pages;
			// load-more is then switched off and the footer shows the no-comments text.
			if (pageIndex > pageCount) {
				if (pageCount==0) {
					my_listview.setHaveMoreData(false);
					mSwipeRefreshLayout.setRefreshing(false);
					my_listview.onLoadComplete();
					my_listview.getTipContext().setText("暂无评论");
				}

			} else {
				if (pageCount==0) {
					pageCount=1;
				}
				if (pageIndex <= pageCount) {
					if (pageIndex == 1) {
						// The parser returns a new list, so the old one is cleared and a new
						// adapter is bound to the new list below.
						if (comments != null) {
							comments.clear();
						}
						if (pageComments != null) {
							pageComments.clear();
						}
						comments = JsonParseNews.parseComments(response);
						// A single page means there is nothing more to load, so load-more is
						// turned off at once.
						if (pageCount == 1) {
							my_listview.setHaveMoreData(false);
							mSwipeRefreshLayout.setRefreshing(false);
							my_listview.onLoadComplete();
						}
						if (comments.size() > 0) {
							newsCommentAdapter = new NewsCommentAdapter(
									NewsDetailsActivity.this, comments);
							my_listview.setAdapter(newsCommentAdapter);
						} else {
							// An empty first page removes the adapter and shows the no-data text
							// in the footer.
							my_listview.setAdapter(null);
							my_listview.getTipContext().setText("暂无数据");
						}

					}
					// Later pages are parsed into pageComments and appended, and the existing
					// adapter is notified instead of being replaced.
					if (pageIndex > 1) {
						if (pageComments != null) {
							pageComments.clear();
						}
						pageComments = JsonParseNews.parseComments(response);
						if (comments != null) {
							if (pageComments != null) {
								// An empty later page only shows the all-loaded toast.
								if (pageComments.size() == 0) {
									Toast.makeText(NewsDetailsActivity.this,"数据已全部加载", Toast.LENGTH_SHORT).show();
								} else {
									comments.addAll(pageComments);
									newsCommentAdapter.notifyDataSetChanged();
								}
							}
						} else {
							Toast.makeText(NewsDetailsActivity.this,R.string.server_error, Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					Toast.makeText(NewsDetailsActivity.this,	"数据已全部加载", Toast.LENGTH_SHORT).show();
				}
			}
		}

	}

	/**
	 * Parses the details with Gson, loads the article HTML into the WebView, fills in the header
	 * texts and counts, shows the previous/next rows, and then requests the first comment page;
	 * any exception dismisses the loading dialog and skips the rest, including the comment load.
	 */
	@Override
	protected void parseData(String response) {
		try {
			// Image URLs are collected again for each load by readImageUrl, called from the script
			// that addImageListner injects after the page finishes.
			listimg = new ArrayList<String>();
			Gson gson = new Gson();
			newsDetails = gson.fromJson(response, HomeNewsDetailsBean.class);
			title.setText(newsDetails.getData().getNews().getPlateName());
			String newsContent = newsDetails.getData().getNews().getNewsContent();
			// Wraps the article body in a page whose viewport blocks zooming and whose style and
			// jQuery script fit every image to the screen width with an automatic height.
			newsHtml="<!doctype html><html><head><meta name='wap-font-scale' content='no' ><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no\"/>" + 
					"<style type=\"text/css\">  img{max-width:100%;}ul,ol{padding:0;magin:0}</style>" +  
					"<script type='text/javascript' src='http://apps.bdimg.com/libs/jquery/2.1.1/jquery.min.js'></script>" + 
					"<script type='text/javascript'>"+ 
					"\t$(function(){"+ 
					"$('img').attr('height','');$('img').css('height','auto');"+  
					"$('img').css('max-width', '100%').css('box-sizing', 'border-box').css('vertical-align', 'middle');});</script>" +  
					"</head><body>" +newsContent
					+ "</body></html>";
			// A null base URL loads the HTML as data, so relative paths in the article have no
			// base to resolve against.
			myNews.loadDataWithBaseURL(null,newsHtml, "text/html", "utf-8", null);
			myNews.getSettings().setDefaultFontSize(17);// 设置字体大小
			myNews.getSettings().setJavaScriptEnabled(true);
			// The name "imagelistner" must match the window.imagelistner object that the injected
			// script calls.
			myNews.addJavascriptInterface(new JavascriptInterface(this),"imagelistner");
			myNews.getSettings().setSupportZoom(false);//禁止缩放
			myNews.getSettings().setBlockNetworkImage(false);
			myNews.setFocusable(true);
			myNews.setFocusableInTouchMode(true);
			myNews.getSettings().setPluginState(WebSettings.PluginState.ON);// 支持视频播放
			xwebchromeclient = new myWebChromeClient();
			myNews.setWebChromeClient(xwebchromeclient);
			myNews.setWebViewClient(new myWebViewClient());
			// Titles arrive HTML-escaped, so prewrite turns entities back into characters before
			// display.
			newsTitle.setText(prewrite(newsDetails.getData().getNews().getNewsTitle()));
			newsTime.setText(DateUtil.getDay(newsDetails.getData().getNews()
					.getUpdateTime().getTime()));
			newFromWhere.setText(newsDetails.getData().getNews()
					.getOriginalLink());
			// The counts are shown as the server strings, and later changes parse this text with
			// Integer.valueOf.
			comment_num.setText(newsDetails.getData().getNews().getCommentNum());
			zan_num.setText(newsDetails.getData().getNews().getAgreeNum());
			// The view count pushed back includes this visit, e.g. a viewedNum of 41 updates the
			// source row to 42.
			if (banner==null) {
				if (shouye!=null) {
					 int newsDetailsLookNum = newsDetails.getData().getNews().getViewedNum()+1;
					 HomeFragment.onUpDataItemLookNumFirstPage(item_position,newsDetailsLookNum);
				}else if (lable!=null) {
					if (lable.equals("20170003")) {
						CultureAndArtColumnActivity.onUpDataItemLookNumCulture(item_position,newsDetails.getData().getNews().getViewedNum()+1);
					}
				}else{
					if (item_position>0) {
						ArtInterviewActivity.onUpDataItemLookNum(item_position, newsDetails.getData().getNews().getViewedNum()+1);
					}
					
				}
				
			}
			// The previous and next rows are shown only when that article's title is non-null;
			// otherwise they keep the visibility set by the layout.
			if (newsDetails.getData().getNews().getProNews().getNewsTitle()!=null ) {
				up.setVisibility(View.VISIBLE);
			up_page.setText("上一篇："+prewrite(newsDetails.getData().getNews().getProNews().getNewsTitle()));
			}
			if(newsDetails.getData().getNews().getNextNews().getNewsTitle()!=null ){
				down.setVisibility(View.VISIBLE);
			down_page.setText("下一篇："+prewrite(newsDetails.getData().getNews().getNextNews().getNewsTitle()));
			}
			// Comments load only after the details parsed without an exception.
			getPinglunColmun();
		} catch (Exception e) {
			loadbar.dismiss();
			e.printStackTrace();
		}
	}

	/**
	 * Injects script that reports each img src to readImageUrl in document order and attaches a
	 * touchend handler that calls openImage with the touched src; it runs from onPageFinished,
	 * once the images exist.
	 */
	private void addImageListner()//添加相应js代码
	{
		//加载JS代码，遍历所有的图片，并添加touchend事件，在事件里面通过自定义的JsInterface接口的方法openImage回传点击的图片链接
		myNews.loadUrl("javascript:(function(){"
				+ "var objs = document.getElementsByTagName(\"img\"); "
				+ "for(var i=0;i<objs.length;i++)  "
				+ "{"
				+ "window.imagelistner.readImageUrl(objs[i].src);   "
				+ "objs[i].addEventListener('touchend', function(event)    "
				+ "{   "
				+ "window.imagelistner.openImage(this.src);    "
				+ "})  "
				+ "}"
				+ "})()");
		//在webViewClient的onPageFinished()方法内调用addImageListner()
	}

	/**
	 * Handles full-screen video from the article by moving the video view into video_fullView and
	 * switching to landscape.
	 */
	public class myWebChromeClient extends WebChromeClient {
		private View xprogressvideo;

		/**
		 * Switches to landscape, hides the article and sets the full-screen flag; if a video view
		 * is already shown, the new one is declined through its callback instead of being added.
		 */
		public void onShowCustomView(View view, CustomViewCallback customViewCallback) {// 播放网络视频时全屏会被调用的方法
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);// 横屏
			myNews.setVisibility(View.INVISIBLE); // 隐藏网页内容
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			if (xCustomView != null) {
				customViewCallback.onCustomViewHidden();
			} else {
				video_fullView.addView(view);// 添加deom视图
				xCustomView = view;
				xCustomViewCallback = customViewCallback;
				video_fullView.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Reverses onShowCustomView: it clears full screen, returns to portrait, removes and
		 * forgets the video view, tells the WebView through the saved callback, and shows the
		 * article again.
		 */
		public void onHideCustomView() {
			if (xCustomView == null)
				return;// 不是全屏播放状态
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 竖屏
			xCustomView.setVisibility(View.GONE);
			// 移除集全屏视频view
			video_fullView.removeView(xCustomView);
			// 如果一个view不需要再显示(比如进入切换到全屏了), 赋空值是为了能够再次进入全屏
			xCustomView = null;
			video_fullView.setVisibility(View.GONE);
			// 播放资源回收
			xCustomViewCallback.onCustomViewHidden();

			myNews.setVisibility(View.VISIBLE);
		}

		// 视频加载时进程loading
		public View getVideoLoadingProgressView() {

			if (xprogressvideo == null) {
				LayoutInflater.from(NewsDetailsActivity.this);
			}
			return xprogressvideo;
		}
	}

	/**
	 * True while a full-screen video view is being shown.
	 */
	public boolean inCustomView() {
		return (xCustomView != null);
	}

	/**
	 * Leaves full-screen video and forces portrait; onKeyDown uses this for the back key.
	 */
	public void hideCustomView() {
		xwebchromeclient.onHideCustomView();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * Resumes the WebView and its timers, which onPause stopped; portrait is forced unless
	 * landscape was requested, as full-screen video does.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		super.onResume();
		myNews.onResume();
		myNews.resumeTimers();
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	/**
	 * pauseTimers stops JavaScript timers of all WebViews in the process, so onResume must call
	 * resumeTimers again.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		myNews.onPause();
		myNews.pauseTimers();
	}

	/**
	 * Empties the video container, loads a blank page, detaches both clients and destroys the
	 * WebView before dropping the reference.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		super.onDestroy();
		video_fullView.removeAllViews();// 移除之前加入的全屏view
		myNews.loadUrl("about:blank");
		myNews.stopLoading();
		myNews.setWebChromeClient(null);
		myNews.setWebViewClient(null);
		myNews.destroy();
		myNews = null;
	}
	
	/**
	 * Article image URLs in page order, filled by readImageUrl and passed whole to the image
	 * viewer.
	 */
	private ArrayList<String> listimg;
	/**
	 * Object exposed to page JavaScript as "imagelistner"; its annotated methods are called from
	 * the WebView's own thread, not the main thread.
	 */
	class JavascriptInterface //暴露给js的接口
	{
		private Context context;

		public JavascriptInterface(Context context) {
			this.context = context;
		}
		/**
		 * Only methods with this annotation can be called from the page script.
		 */
		@android.webkit.JavascriptInterface
		public void readImageUrl(String img) { 
			listimg.add(img);
		}
		@android.webkit.JavascriptInterface
		public void openImage(String clickimg) {
			// Opens the image viewer at the clicked image's index, or 0 if its URL is not in the
			// list; indexOf finds the first match, so for [a, b, a] a tap on either a opens index
			// 0.
			int index = 0;
			for (String url : listimg) {
				if (url.equals(clickimg)) {
					index = listimg.indexOf(clickimg);
				}
			}
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("list_image", listimg);
			bundle.putInt("index", index);
			intent.putExtra("bundle", bundle);
			intent.setClass(context, ViewPagerActivity.class);
			context.startActivity(intent);
		}
	}

	/**
	 * Keeps link navigation inside the article WebView and adds the image script after each page
	 * load.
	 */
	public class myWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loads the clicked link in the same WebView, then returns the default result.
			myNews.loadUrl(url);
			return super.shouldOverrideUrlLoading(view, url);
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			addImageListner();
		}
		@Override
		public void onScaleChanged(WebView view, float oldScale, float newScale) {
			super.onScaleChanged(view, oldScale, newScale);
			// A scale jump of more than 7 between two changes resets the initial scale to old/new
			// as a percentage, e.g. old 1.0 and new 9.0 give setInitialScale(11).
			if (newScale - oldScale > 7) {
				// 异常放大，缩回去。
				view.setInitialScale((int) (oldScale / newScale * 100));

			}
		}
	}

	/**
	 * Starts QR decoding of the pressed image in the background and shows the dialog at once with
	 * only the save entry; a found QR code adds a second entry later.
	 */
	@Override
	public void onLongClickCallBack(String imgUrl) {
		MyAsyncTask mTask = new MyAsyncTask();
		mTask.execute(imgUrl);
		showDialog();
	}

	/**
	 * Downloads and decodes on a worker thread; onPostExecute runs on the main thread and posts
	 * message 0 when a QR code was found.
	 */
	public class MyAsyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			if (isQR) {
				handler.sendEmptyMessage(0);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			decodeImage(params[0]);
			return null;
		}
	};

	/**
	 * Written by decodeImage on the worker thread and read on the main thread after the task
	 * finishes.
	 */
	private boolean isQR;
	/**
	 * Message 0 appends the QR option to the dialog adapter as position 1, which the dialog maps
	 * to goIntent.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					if (isQR) {
						adapter.add("识别图中二维码");
					}
					adapter.notifyDataSetChanged();
					break;
			}
		}
	};

	/**
	 * Decodes a QR code from the downloaded bitmap; a null decoder result, including one from a
	 * failed download, sets isQR to false.
	 */
	private boolean decodeImage(String sUrl) {
		result = DecodeImage.handleQRCodeFormBitmap(getBitmap(sUrl)); 
		if (result == null) {
			isQR = false;
		} else {
			isQR = true;
		}
		return isQR;
	}

	/**
	 * Downloads the image with a 5 s connect timeout and decodes it only on HTTP 200; the bitmap
	 * is also saved as "code.jpg" for the gallery option, and any exception or other status
	 * returns null.
	 */
	public Bitmap getBitmap(String sUrl) {
		try {
			URL url = new URL(sUrl);// 或请求统一资源标示符
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestMethod("GET");
			if (conn.getResponseCode() == 200) {
			InputStream inputStream = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
			inputStream.close();
			conn.disconnect();
			// 保存图片到本地
			saveMyBitmap(bitmap, "code");
			return bitmap;
		}
			conn.disconnect();
		} catch (Exception e) {e.printStackTrace();}
		return null;
	}

	/**
	 * Rebuilds the dialog adapter with the save entry, builds the dialog on the first call, and
	 * otherwise shows the existing one; position 0 saves the image and position 1 opens the
	 * decoded QR link.
	 */
	private void showDialog() {
		initAdapter();
		if ( mCustomDialog == null ) {
			mCustomDialog = new CustomDialog(this) {
				@Override
				public void initViews() {
					ListView mListView = (ListView) findViewById(R.id.lv_dialog);
					mListView.setAdapter(adapter);
					mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
												int position, long id) {
							switch (position) {
								case 0:
									// Saving needs WRITE_EXTERNAL_STORAGE; if it is missing it is
									// requested, a grant saves and closes the dialog, and a denial
									// shows a toast and leaves the dialog open.
									if (PermissionsUtil.hasPermission(NewsDetailsActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})){
										saveImageToGallery(NewsDetailsActivity.this);
										closeDialog();
									}else {
										PermissionsUtil.requestPermission(NewsDetailsActivity.this, new PermissionListener() {
											@Override
											public void permissionGranted(@NonNull String[] permissions) {
												saveImageToGallery(NewsDetailsActivity.this);
												closeDialog();
											}

											@Override
											public void permissionDenied(@NonNull String[] permissions) {
												Toast.makeText(NewsDetailsActivity.this, "保存失败，有必要权限未授权", Toast.LENGTH_SHORT).show();
											}
										}, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
									}
									break;
								case 1:
									goIntent();
									closeDialog();
									break;
							}
						}
					});
				}
			};
			try {
				mCustomDialog.show();
			} catch (Exception e) {e.printStackTrace();}
		} else {
			try {
				mCustomDialog.show();
			} catch (Exception e) {e.printStackTrace();}

		}
	}

	private ArrayAdapter<String> adapter;
	/**
	 * Starts each long-press with a fresh adapter holding only the save entry.
	 */
	private void initAdapter() {
		adapter = new ArrayAdapter<String>(this, R.layout.item_dialog);
		adapter.add("保存到手机");
	}

	private void sendToFriends() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		Uri imageUri = Uri.parse(file.getAbsolutePath());
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM, imageUri);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(intent, getTitle()));
	}

	/**
	 * Writes the bitmap as a quality-100 JPEG to the external storage root as bitName + ".jpg",
	 * replacing any earlier file, and records it in file; an open failure returns without writing.
	 */
	public void saveMyBitmap(Bitmap mBitmap, String bitName) {
		file = new File(Environment.getExternalStorageDirectory() + "/" + bitName + ".jpg");
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(file);
		} catch (FileNotFoundException e) {e.printStackTrace(); return;}
		mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {e.printStackTrace();}
		try {
			fOut.close();
		} catch (IOException e) {e.printStackTrace();}
	}

	/**
	 * Adds the last downloaded file to the media store under the title "code" and broadcasts a
	 * scan of its file URI; without a download it only shows a failure toast.
	 */
	public void saveImageToGallery(Context context) {
		if (file == null) {
			Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(),
					"code", null);
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file)));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the text decoded from the QR code as a URI with ACTION_VIEW; this option is in the
	 * dialog only after a successful decode.
	 */
	public void goIntent() {
		result.toString();
		Uri uri= Uri.parse(result.toString());
		Intent intent = new Intent(Intent.ACTION_VIEW,uri);
		startActivity(intent);
	}

	/**
	 * 转意
	 * */
	public static String prewrite(String string) {
		// A null, empty or blank string comes back unchanged; otherwise HTML entities are replaced
		// one kind at a time.
		if ((string == "" || string == null) || (string.trim().equals("")))
			return string;
		else
			string = string.replaceAll("&gt;", ">").replaceAll("&lt;", "<");
		string = string.replaceAll("&#39;", "'").replaceAll("&quot;", "\"");
		// &amp; is replaced after &lt; and &gt;, so "a &amp;lt; b" becomes "a &lt; b" rather than
		// "a < b".
		string = string.replaceAll("&amp;", "&");
		string = string.replaceAll("&#47;", "/");
		string = string.replaceAll("&#63;", "?");
		string = string.replaceAll("&#35;", "#");
		return string;
	}

	/**
	 * Back during full-screen video only leaves full screen and consumes the key; otherwise the
	 * activity finishes and the key still goes to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (inCustomView()) {
				hideCustomView();
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				return true;
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Sets the window's alpha, where 0.0 is fully transparent and 1.0 fully opaque.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0~1.0
		getWindow().setAttributes(lp);
	}
}
