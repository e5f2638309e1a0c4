/*
 * Shows an invite-and-rebate screen: a header with invite actions above a paged list of rebate
 * records, with pull-to-refresh and load-more. initViews wires the views and starts two requests.
 * getYaoqingMa fetches the invite code, which fills the header and the static shareUrl used by the
 * share sheet, the clipboard copy and the QR dialog; a "noLogin" reply goes through reLogin, which
 * asks for the code again on success. getDataForWeb sends currentPage and passes replies to
 * parseData, which builds the adapter on page 1 and appends later pages. onRefresh resets
 * currentPage, onLoadMore advances it, and every failure path steps it back one page.
 */
package com.evterel.fragment.me.oldnew.activity;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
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

import com.canyinghao.canrecyclerview.CanRecyclerViewHeaderFooter;
import com.example.tyjcustom.R;
import com.google.gson.Gson;
import com.evterel.activity.BaseActivity;
import com.evterel.activity.LoginActivity;
import com.evterel.fragment.artcircle.utils.CheckNetConnect;
import com.evterel.fragment.find.utils.MyGridView;
import com.evterel.fragment.me.oldnew.adapter.NewFOldRCAdapter;
import com.evterel.fragment.me.oldnew.bean.OldnewBean;
import com.evterel.fragment.me.util.QRCodeUtil;
import com.evterel.fragment.shoppingmall.homepage.decoration.SpaceItemDecoration;
import com.evterel.utils.GetLoginStateUtils;
import com.evterel.utils.URLTOServer;
import com.evterel.utils.canrefresh.CanRefreshLayout;
import com.evterel.utils.canrefresh.google.GoogleCircleHookRefreshView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class OldNewActivity extends BaseActivity implements CanRefreshLayout.OnRefreshListener,
		CanRecyclerViewHeaderFooter.OnLoadMoreListener {
	/**
	 * Read from preferences in initVariables and used only by reLogin; each is null when nothing
	 * was saved under its key.
	 */
	private String userPhone, password;
	/**
	 * One-based page index sent as nowPage. onRefresh resets it, onLoadMore increments it, and
	 * failure paths decrement it but never below 1, so a failed page is requested again on the
	 * next load-more.
	 */
	private int currentPage = 1;
	private CanRecyclerViewHeaderFooter footer;
	private RecyclerView can_content_view;
	/**
	 * Rows of page 1, handed to the adapter; later pages go through the adapter's addMoreList, and
	 * a null value here blocks appending.
	 */
	private ArrayList<OldnewBean.Data.Iist> arrlist;
	private OldnewBean oldnewbean;
	private NewFOldRCAdapter oldNewRCadapter;
	private GoogleCircleHookRefreshView can_refresh_header;
	private CanRefreshLayout refresh;
	private ProgressBar pb;
	private TextView tv_loadmore;
	private PopupWindow photoMenuWindow;
	/**
	 * ShareSDK platform names in the same order as the first five entries of types and drables, so
	 * share-grid positions 0 to 4 index straight into this array.
	 */
	private String[] names = new String[]{Wechat.NAME, WechatMoments.NAME, QQ.NAME, QZone.NAME, SinaWeibo.NAME};

	/**
	 * Labels for the seven share-grid cells, parallel to drables; the last two cells (positions 5
	 * and 6) are handled in yaoqing without ShareSDK.
	 */
	private String[] types = {"微信好友", "朋友圈", "QQ好友", "QQ空间", "新浪微博", "复制链接", "更多"};
	private int[] drables = {R.mipmap.share_wechat, R.mipmap.share_wechatmoments,
			R.mipmap.share_qq, R.mipmap.share_qzone, R.mipmap.share_sinaweibo, R.mipmap.share_copyurl,
			R.mipmap.share_more};
	private ImageView back;
	private TextView tv_rules;
	private TextView tv_chakan;
	private TextView tv_yapoqing;
	private ImageView iv_share;

	private LinearLayout ll_erwei;
	private LinearLayout ll_fuzhi;
	private TextView tv_yaoqingma;
	private String yaoqingma;
	private Bitmap bm_myqrcode;

	private View headView;
	/**
	 * Share fields are static because the static showShare reads them; shareUrl stays null until
	 * getYaoqingMa succeeds.
	 */
	private static String shareTitle = "一荐千金：呼朋唤友抢现金";
	private static String shareimageurl = "http://www.gallery.example/tyjserver/img/active/share_img.png";
	private static String shareUrl;
	private static String sharedescribe = "邀好友购真画，再推荐翻倍赚";

	/**
	 * View holder that GridAdapter stores in each cell's tag so reused cells skip findViewById.
	 */
	public class Holder {
		private TextView Name;
		private ImageView Picture;
	}

	@Override
	protected void initVariables() {
		// 获取首选项中的用户手机号和密码
		SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
		userPhone = sharedata.getString("userPhone", null);
		password = sharedata.getString("password", null);
	}

	/**
	 * The title feature must be requested before setContentView. Header views are looked up
	 * through headView, not the activity, because the header is inflated separately and only
	 * enters the list when parseData sets it on the page-1 adapter.
	 */
	@Override
	protected void initViews(Bundle savedInstanceState) {
		//setContentView()之前就必须调用requestFeature方法
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.oldnew_activity);
		//初始化ShareSDK
		ShareSDK.initSDK(this);
		// Inflated unattached; its listeners are wired here, but it becomes visible only after the
		// first successful page is parsed.
		headView = View.inflate(this, R.layout.oldnew_head, null);
		tv_yapoqing = (TextView) headView.findViewById(R.id.tv_yapoqing);

		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				OldNewActivity.this.finish();
			}
		});
		can_refresh_header = (GoogleCircleHookRefreshView) findViewById(R.id.can_refresh_header);
		footer = (CanRecyclerViewHeaderFooter) findViewById(R.id.footer);
		can_content_view = (RecyclerView) findViewById(R.id.can_content_view);
		refresh = (CanRefreshLayout) findViewById(R.id.refresh);

		pb = (ProgressBar) findViewById(R.id.pb);
		tv_loadmore = (TextView) findViewById(R.id.tv_loadmore);
		tv_rules = (TextView) headView.findViewById(R.id.tv_rules);
		tv_rules.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(OldNewActivity.this, RulesActivity.class);
				startActivity(intent);
			}
		});
		tv_chakan = (TextView) headView.findViewById(R.id.tv_chakan);
		tv_chakan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(OldNewActivity.this, BoundFriendActivity.class);
				startActivity(intent);
			}
		});
		tv_yaoqingma = (TextView) headView.findViewById(R.id.yaoqingma);
		ll_erwei = (LinearLayout) headView.findViewById(R.id.ll_erwei);
		ll_erwei.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Login state is compared against the string "true"; in any other state the login
				// screen opens and this activity finishes.
				if (GetLoginStateUtils.getLoginState(OldNewActivity.this).equals("true")) {

					OldNewActivity.this.showMyQRcode();
				}else {
					Intent intent = new Intent();
					intent.setClass(OldNewActivity.this, LoginActivity.class);
					startActivity(intent);
					finish();
				}
			}
		});
		ll_fuzhi = (LinearLayout) headView.findViewById(R.id.ll_fuzhi);
		ll_fuzhi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (GetLoginStateUtils.getLoginState(OldNewActivity.this).equals("true")) {

					ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					// Builds the same invite link that showMyQRcode encodes, using the code stored
					// by getYaoqingMa.
					clip.setText(URLTOServer.oldNew + "?inviteId=" + yaoqingma); // 复制
					Toast.makeText(OldNewActivity.this, "已复制到粘贴板", Toast.LENGTH_SHORT).show();
				}else {
					Intent intent = new Intent();
					intent.setClass(OldNewActivity.this, LoginActivity.class);
					startActivity(intent);
					finish();
				}
			}
		});
		refresh.setOnRefreshListener(this);//设置下拉刷新监听器
		refresh.setMaxFooterHeight((int) (getResources().getDimension(R.dimen.dimen_super_super)));
		refresh.setStyle(1, 0);

		// A span count of 1 makes the grid lay rows out as a single column.
		can_content_view.setLayoutManager(new GridLayoutManager(this, 1));
		SpaceItemDecoration decoration = new SpaceItemDecoration(16, true);
		can_content_view.addItemDecoration(decoration);
		// The footer watches this RecyclerView and calls onLoadMore through the listener set on
		// the next line.
		footer.attachTo(can_content_view, false);
		footer.setLoadMoreListener(this);

		// Both requests start at once, and their callbacks may arrive in either order; only the
		// second one touches the list.
		getYaoqingMa();
		getDataForWeb();

		tv_yapoqing.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				yaoqing();

			}
		});

		iv_share = (ImageView) findViewById(R.id.iv_share);
		iv_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				yaoqing();
			}
		});
	}

	/* 弹出分享菜单 */
	public void yaoqing() {
		// 首先判断网络状态，是否可用
		if (CheckNetConnect.isNetworkAvailable(this)) {
			// A new popup is built on each call and kept in photoMenuWindow so the inner listeners
			// below dismiss the one currently shown.
			final View popupWindowView = getLayoutInflater().inflate(R.layout.share_save_dialog, null);
			photoMenuWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			photoMenuWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			photoMenuWindow.showAtLocation(getLayoutInflater().inflate(R.layout.oldnew_activity, null), Gravity.BOTTOM, 0, 0);
			photoMenuWindow.setContentView(popupWindowView);
			photoMenuWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			photoMenuWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			photoMenuWindow.setFocusable(true);
			photoMenuWindow.setAnimationStyle(R.style.PopupWindowAnimation);
			//给菜单窗口设置背景
			ColorDrawable dw = new ColorDrawable(0);
			photoMenuWindow.setBackgroundDrawable(dw);
			//设置菜单以外的背景可点击
			popupWindowView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					// Touches are measured within the popup's own view: with pop_layout's top at
					// 120, a release at y=50 lies above the menu and dismisses it. Returning true
					// consumes every touch on the popup root.
					int height = popupWindowView.findViewById(R.id.pop_layout).getTop();
					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP && y < height) {
						//如果点击了菜单以外的区域，则关闭弹窗
						photoMenuWindow.dismiss();
					}
					return true;
				}
			});
			photoMenuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {

				}
			});

			// GridAdapter supplies one cell per entry in types, so there are seven cells.
			MyGridView gv_foot = (MyGridView) popupWindowView.findViewById(R.id.gv_foot);
			gv_foot.setAdapter(new GridAdapter());

			TextView tv_cancel = (TextView) popupWindowView.findViewById(R.id.tv_cancel);
			tv_cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					photoMenuWindow.dismiss();
				}
			});

			gv_foot.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

					return false;
				}
			});

			// 分享目标的点击监听
			gv_foot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					// The popup is closed first, so each branch below runs with the menu already
					// gone.
					photoMenuWindow.dismiss();

					// Position 5 copies the title and shareUrl, and position 6 opens the system
					// chooser with the same text. Positions 0 to 4 map through names to a ShareSDK
					// platform and share with the edit page shown.
					if (position == 5) {
						// 复制链接
						ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						clip.setText(shareTitle + "：" + shareUrl); // 复制
						Toast.makeText(OldNewActivity.this, "已复制到粘贴板", Toast.LENGTH_SHORT).show();

					} else if (position == 6) {
						// 更多
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);// 分享主题，邮件包括
						intent.putExtra(Intent.EXTRA_TEXT, shareTitle + "：" + shareUrl);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						startActivity(Intent.createChooser(intent, "分享到"));
					} else {
						// 微信，朋友圈，QQ好友，QQ空间，新浪微博
						showShare(OldNewActivity.this, ShareSDK.getPlatform(names[position]).getName(), true);
					}
				}
			});
		} else {
			Toast.makeText(this, "请检查网络！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The cell count comes from types, and getView indexes both types and drables by position, so
	 * the two arrays must stay the same length (7).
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
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView != null) {
				holder = (Holder) convertView.getTag();
			} else {
				convertView = View.inflate(OldNewActivity.this, R.layout.share_item_grid, null);
				holder = new Holder();
				holder.Picture = (ImageView) convertView.findViewById(R.id.iv_pic);
				holder.Name = (TextView) convertView.findViewById(R.id.tv_name);
				//将holder存储到转换试图（convertView）
				convertView.setTag(holder);
			}
			holder.Picture.setImageResource(drables[position]);
			holder.Name.setText(types[position]);
			return convertView;
		}
	}

	/**
	 * 一键分享
	 *
	 * @param platformToShare 指定的平台
	 */
	public static void showShare(Context context, String platformToShare, boolean showContentEdit) {
		// Reads the static share fields, so shareUrl is meaningful only after getYaoqingMa has
		// succeeded. showContentEdit set to false makes the share silent, and a null platform
		// skips setPlatform.
		OnekeyShare oks = new OnekeyShare();
		// showContentEdit为false时不显示编辑页
		oks.setSilent(!showContentEdit);
		if (platformToShare != null) {
			oks.setPlatform(platformToShare);
		}
		oks.setTheme(OnekeyShareTheme.CLASSIC);
		oks.setDialogMode();
		//关闭sso授权
		oks.disableSSOWhenAuthorize();

		// title标题，微信、QQ和QQ空间等平台使用
		oks.setTitle(shareTitle);
		// titleUrl QQ和QQ空间跳转链接
		oks.setTitleUrl(shareUrl);
		// text是分享文本，所有平台都需要这个字段
		oks.setText(sharedescribe);
		// imageUrl是图片的网络路径，新浪微博、人人网、QQ空间和Linked-In支持此字段
		oks.setImageUrl(shareimageurl);
		// url在微信、微博，Facebook等平台中使用
		oks.setUrl(shareUrl);

		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite("画苑");
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl("http://www.gallery.example/");

		// venueName是分享社区名称，仅在Foursquare使用
		oks.setVenueName("画苑");
		oks.show(context);
	}

	/**
	 * Reads a JSON reply whose "state" picks the branch. "success" stores the code, shows it and
	 * rebuilds shareUrl; "noLogin" calls reLogin; "fail" and "error" show a toast. Other states
	 * are ignored, and malformed JSON is only printed.
	 */
	public void getYaoqingMa() {
		OkHttpUtils
				.post()
				.url(URLTOServer.queryCode)
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						Toast.makeText(OldNewActivity.this, "网络异常!", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response) {
						if (response != null) {
							try {
								JSONObject obj = new JSONObject(response);
								String state = obj.getString("state");
								if (state.equals("success")) {

									yaoqingma = obj.getString("data");
									tv_yaoqingma.setText(yaoqingma);
									shareUrl = URLTOServer.OldNewshare + "?inviteId=" + yaoqingma;
								} else if (state.equals("noLogin")) {
									reLogin();
								} else if (state.equals("fail")) {
									Toast.makeText(OldNewActivity.this, "网络异常!", Toast.LENGTH_SHORT).show();
								} else if (state.equals("error")) {
									Toast.makeText(OldNewActivity.this, "服务器异常!", Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// 返回空了，
						} else {
							Toast.makeText(OldNewActivity.this, "服务器异常!", Toast.LENGTH_SHORT).show();
						}
					}
				});

	}

	public void getDataForWeb() {
		// Snapshot of the page this request asks for. The callbacks drop their reply if
		// currentPage has changed since, for example when a refresh resets it to 1 while page 3 is
		// still loading.
		final int requestPage = currentPage;
		OkHttpUtils
				.post()
				.url(URLTOServer.queryRebate)
				.addParams("nowPage", String.valueOf(currentPage))
				.addParams("pageSize", "10")
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						if (requestPage != currentPage) {
							return;
						}
						// Steps back after a failed page, so a failed page 3 leaves currentPage at
						// 2 and the next onLoadMore requests 3 again.
						if (currentPage > 1) {
							currentPage--;
						}
						Toast.makeText(OldNewActivity.this, "网络异常!", Toast.LENGTH_SHORT).show();
						if (refresh != null) {
							refresh.refreshComplete();
							footer.loadMoreComplete();
						}
					}

					@Override
					public void onResponse(String response) {
						if (requestPage != currentPage) {
							return;
						}
						if (response != null) {
							// On non-success states parseData rolls currentPage back itself.
							parseData(response);
							// 返回空了，
						} else {
							if (currentPage > 1) {
								currentPage--;
							}
							Toast.makeText(OldNewActivity.this, "服务器异常!", Toast.LENGTH_SHORT).show();
						}
						// Both indicators are closed whichever one started the request.
						if (refresh != null) {
							refresh.refreshComplete();
							footer.loadMoreComplete();
						}
					}
				});

	}

	/**
	 * Parses the reply with Gson into OldnewBean. totalPage arrives as a string; a bad number, or
	 * missing data, throws into the catch below. A totalPage of 0 is treated as 1, so an empty
	 * result still reaches the page-1 branch and shows the empty-list message.
	 */
	private void parseData(String response) {
		if (response != null) {
			try {
				Gson gson = new Gson();
				oldnewbean = gson.fromJson(response, OldnewBean.class);
				String state = oldnewbean.state;
				if ("success".equals(state)) {
					int totalPage = Integer.valueOf(oldnewbean.data.totalPage);
					if (totalPage == 0) {
						totalPage = 1;
					}
					// Past the last page, for example currentPage 4 with totalPage 3, the footer
					// shows the end text and load-more is disabled without touching the adapter.
					if (currentPage > totalPage && totalPage != 0) {
						tv_loadmore.setVisibility(View.VISIBLE);
						tv_loadmore.setText("没有更多数据...");
						pb.setVisibility(View.GONE);
						footer.setLoadEnable(false);
					} else {
						// 第一次进来显示
						if (currentPage == 1) {
							// Page 1 replaces the adapter entirely, which also re-attaches
							// headView, so a refresh discards earlier appended pages.
							arrlist = oldnewbean.data.list;
							// 只有一页数据的情况
							if (totalPage == 1) {
								tv_loadmore.setVisibility(View.VISIBLE);
								if (arrlist.size() == 0) {
									tv_loadmore.setText("还没有获得现金返利，快邀请好友购画吧");
								} else {
									tv_loadmore.setText("暂无更多数据...");
								}
								pb.setVisibility(View.GONE);
								footer.setLoadEnable(false);
							}
							oldNewRCadapter = new NewFOldRCAdapter(arrlist, this);
							oldNewRCadapter.setHeaderView(headView);
							can_content_view.setAdapter(oldNewRCadapter);
							oldNewRCadapter.setOnItemClickListener(new NewFOldRCAdapter.OnItemClickListener() {
								@Override
								public void onItemClick(int position) {
								}
							});
						} else {
							// 加载更多
							ArrayList<OldnewBean.Data.Iist> morelist = oldnewbean.data.list;
							if (arrlist != null && morelist != null) {
								// An empty later page also ends paging; a non-empty one is
								// appended to the existing adapter.
								if (morelist.size() == 0) {
									tv_loadmore.setVisibility(View.VISIBLE);
									tv_loadmore.setText("没有更多数据...");
									pb.setVisibility(View.GONE);
									footer.setLoadEnable(false);
								} else {
									oldNewRCadapter.addMoreList(morelist);
									refresh.loadMoreComplete();
								}
							}
						}
					}
				} else if ("error".equals(state)) {
					if (refresh != null) {
						refresh.refreshComplete();
						footer.loadMoreComplete();
					}
					Toast.makeText(this, "服务器异常！", Toast.LENGTH_SHORT).show();
					if (currentPage > 1) {
						currentPage--;
					}
				} else if (currentPage > 1) {
					currentPage--;
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (currentPage > 1) {
					currentPage--;
				}
				if (refresh != null) {
					refresh.refreshComplete();
					footer.loadMoreComplete();
				}
			}
		}
	}

	/**
	 * Posts the stored phone and password and, on a "success" state, requests the invite code
	 * again. Network errors and other states end silently, and it is called only from
	 * getYaoqingMa.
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
							JSONObject obj;
							try {
								obj = new JSONObject(response);
								String state = obj.getString("state");
								if (state.equals("success")) {
									getYaoqingMa();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * Left empty; the first requests are started from initViews.
	 */
	@Override
	protected void loadData() {
	}

	/**
	 * After a one-second delay on the refresh view's handler, advances the page and fetches it;
	 * getDataForWeb's snapshot then ties the reply to this page.
	 */
	@Override
	public void onLoadMore() {
		refresh.postDelayed(new Runnable() {
			@Override
			public void run() {

				currentPage++;

				getDataForWeb();


			}
		}, 1000);
	}

	/**
	 * After the same delay, returns to page 1, hides the end text, shows the spinner and
	 * re-enables load-more, so parseData rebuilds the list from scratch.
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
				getDataForWeb();

			}
		}, 1000);
	}

	/**
	 * Shows a dialog with a 400 by 400 QR code of the invite link, using the same link as the
	 * header's copy action. A logo is drawn in the centre, and a directory on external storage,
	 * created if absent, is passed to QRCodeUtil with it.
	 */
	private void showMyQRcode() {
		final Dialog dialog = new Dialog(this, R.style.load_dialog);
		View contentView = LayoutInflater.from(this).inflate(R.layout.yq_my_qrcode, null);
		dialog.setContentView(contentView);

		LinearLayout dismiss = (LinearLayout) contentView.findViewById(R.id.dismiss);
		dismiss.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		ImageView qrcode_image = (ImageView) contentView.findViewById(R.id.qrcode_image);
		TextView toast_text = (TextView) contentView.findViewById(R.id.toast_text);
		toast_text.setText("让朋友在确认订单时扫一扫立享9折");
		Bitmap logo = BitmapFactory.decodeResource(super.getResources(),
				R.drawable.my_qr_code_center);
		String contents = URLTOServer.oldNew + "?inviteId=" + yaoqingma;
		// 创建保存的路径
		final File dir = new File(
				Environment.getExternalStorageDirectory()
						+ "/Android/data/com.photo.choosephotos/TYJ/tyjimage/Image/erweima");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		bm_myqrcode = QRCodeUtil.createQRImage(contents, 400, 400,
				logo, dir.getPath());

		qrcode_image.setImageBitmap(bm_myqrcode);

		dialog.show();
	}

}
