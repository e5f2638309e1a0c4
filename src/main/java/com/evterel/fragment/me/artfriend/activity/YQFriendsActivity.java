/*
 * Builds the invite-friends screen: a list whose header offers a share menu, a QR-code dialog and
 * a copy-link action, all built around a per-user invite link. Stored login data from shared
 * preferences provides the user id for that link, and the phone and password for silent re-login.
 * loadData either fetches the invite record from the server or installs an empty adapter, so the
 * header and footer still render. Server replies are checked by their state field; "noLogin"
 * triggers reLogin, which fetches again once re-login succeeds. Static helpers handle recursive
 * deletion, saving a bitmap as a JPEG under a fixed external folder, and one-key sharing.
 */
package com.evterel.fragment.me.artfriend.activity;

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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evterel.activity.BaseActivity;
import com.evterel.activity.LoginActivity;
import com.evterel.fragment.artcircle.utils.CheckNetConnect;
import com.evterel.fragment.artcircle.utils.SharePopWindow;
import com.evterel.fragment.find.utils.MyGridView;
import com.evterel.fragment.me.artfriend.bean.YQFriendEntity;
import com.evterel.fragment.me.util.QRCodeUtil;
import com.evterel.utils.GetLoginStateUtils;
import com.evterel.utils.ImageLoaderUtils;
import com.evterel.utils.TyjApplication;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class YQFriendsActivity extends BaseActivity {

	private static final String TAG = "YQFriendsActivity";
	/**
	 * Public keys that other classes can reference; nothing in this class reads them.
	 */
	public static final String SHARE_TO_FRIENDS = "shareTOFriends";
	public static final String SHARE_TO_FRIENDS_CIRCLE = "shareTOFriendsCircle";
	private static final String SHARE_TITLE = "送你100红包+春节福利，速速领取!";
	private static final String SHARE_CONTENT = "名家字画全场200起。\n" + "邀请好友参与会有更多惊喜。";
	private String nickName;
	private String portrait;

	private InviteListAdapter adapter;

	private ImageView iv_back;
	private ListView lv_listview;
	private TextView tv_request;

	/**
	 * Toast text for a server reply whose state is "error", or for a null response body.
	 */
	private String serverError = "服务器异常";
	/**
	 * Toast text for a failed request, shown from the HTTP error callback.
	 */
	private String serverOver = "网络异常";

	/**
	 * Share platform names indexed by grid position 0 to 4, so their order must match the first
	 * five entries of types and drables.
	 */
	private String[] names = { Wechat.NAME, WechatMoments.NAME, QQ.NAME,
			QZone.NAME, SinaWeibo.NAME };
	/**
	 * Labels for the share grid; GridAdapter reports this array's length as its item count.
	 * Positions 5 and 6 have no platform in names and are handled separately in the click
	 * listener.
	 */
	private String[] types = { "微信好友", "朋友圈", "QQ好友", "QQ空间", "新浪微博",
			"复制链接", "更多" };
	/**
	 * Icons indexed by the same grid position as types, so both arrays must stay the same length
	 * and in the same order.
	 */
	private int[] drables = { R.mipmap.share_wechat,
			R.mipmap.share_wechatmoments, R.mipmap.share_qq,
			R.mipmap.share_qzone, R.mipmap.share_sinaweibo,
			R.mipmap.share_copyurl, R.mipmap.share_more };

	private TextView yq_num;
	// 邀请分享链接，带当前用户的userId
	private static String shareUrl;

	/**
	 * Title, image and description sent by showShare; the title also prefixes copied and
	 * system-shared text.
	 */
	private static String shareTitle = "注册即送100红包，邀请好友更有惊喜！";
	private static String shareimageurl = "http://server001.artshop.example/tyjserver/login/img/img.jpg";
	private static String sharedescribe = "花添宝，名家字画带回家，邀请好友享现金返利，好友更享9折购画优惠~";

	private String userPhone;
	private String userId;
	private String password;

	/**
	 * Disk folder used by saveBitmap, isFileExist and createSDDir; its path is built once, when
	 * the class loads.
	 */
	private int pageCount;
	private Bitmap bm_myqrcode;
	@SuppressWarnings("deprecation")
	private static final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory() + "/TYJYQFriend");
	private RelativeLayout rl_foot;
	private LinearLayout ll_codeshare;
	private LinearLayout ll_fuzhishare;

	@Override
	protected void initVariables() {
		// Sets up the image loader before any list row asks it for a portrait.
		ImageLoaderUtils.initBigImageLoader(YQFriendsActivity.this);
		displayImageOptions = ImageLoaderUtils.getDisplayOptions();

		SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
		// Phone and password are kept only so reLogin can post them back if the server reports the
		// session as not logged in.
		userPhone = sharedata.getString("userPhone", null);
		password = sharedata.getString("password", null);
		userId = sharedata.getString("userId", null);
		// If no userId is stored, string concatenation puts the text null into the query instead
		// of an id.
		shareUrl = URLTOServer.InviteNow + "?userId="+ userId;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.activity_me_yqfriends);
		// Registers this activity under a name with the application, so it can be closed from
		// elsewhere.
		TyjApplication.addDestoryActivity(YQFriendsActivity.this,
				"YQFriendsActivity");
		// ShareSDK is initialised here, before any share action in the popup can call
		// ShareSDK.getPlatform.
		ShareSDK.initSDK(this);

		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lv_listview = (ListView) findViewById(R.id.lv_listview);
		// The header and footer are inflated on their own and attached to the list at the end of
		// this method, so their child views are found through these view objects, not through
		// findViewById.
		final View topView = View.inflate(getApplicationContext(),
				R.layout.act_me_yqfriends_top, null);
		
		View footView = View.inflate(getApplicationContext(),
				R.layout.act_me_yqfoot, null);
		rl_foot = (RelativeLayout) footView.findViewById(R.id.rl_foot);
		yq_num = (TextView) topView.findViewById(R.id.yq_num);

		tv_request = (TextView) topView.findViewById(R.id.tv_request);
		tv_request.setOnClickListener(new View.OnClickListener() {

			SharePopWindow menuWindow;
			private PopupWindow photoMenuWindow;

			@Override
			public void onClick(View v) {
				// The share menu opens only when the network is available; otherwise a toast asks
				// the user to check the network.
				if (CheckNetConnect.isNetworkAvailable(YQFriendsActivity.this)) {
					final View popupWindowView = getLayoutInflater().inflate(
							R.layout.share_save_dialog, null);
					// 创建 PopupWindow 实例，宽度铺满，高度自适应
					photoMenuWindow = new PopupWindow(popupWindowView,
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
							true);
					photoMenuWindow.setBackgroundDrawable(new ColorDrawable(0));
					// The anchor passed here is a freshly inflated copy of the layout, not the
					// visible content view; Gravity.BOTTOM places the popup at the bottom of the
					// window.
					photoMenuWindow.showAtLocation(
							getLayoutInflater().inflate(
									R.layout.activity_me_yqfriends, null),
							Gravity.BOTTOM, 0, 0);
					photoMenuWindow.setContentView(popupWindowView);
					photoMenuWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
					photoMenuWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
					photoMenuWindow.setFocusable(true); // 设置 PopupWindow 可获得焦点
					photoMenuWindow
							.setAnimationStyle(R.style.PopupWindowAnimation);

					ColorDrawable dw = new ColorDrawable(0);
					photoMenuWindow.setBackgroundDrawable(dw);

					// 点击弹出内容以外的区域时关闭 PopupWindow
					popupWindowView
							.setOnTouchListener(new View.OnTouchListener() {
								@Override
								public boolean onTouch(View v, MotionEvent event) {
									// The top edge of pop_layout splits the popup view: a touch
									// that lifts above that edge falls on the empty area over the
									// panel and closes the popup. Returning true consumes every
									// touch that reaches this view.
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
					// 设置窗口之外背景半透明
					backgroundAlpha(0.8f);
					// Undoes the 0.8 dimming set just above, on every path that closes the popup,
					// whether by outside touch, cancel, or item click.
					photoMenuWindow
							.setOnDismissListener(new PopupWindow.OnDismissListener() {
								@Override
								public void onDismiss() {
									backgroundAlpha(1f);// 恢复窗口背景透明度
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
					gv_foot.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
						@Override
						public boolean onItemLongClick(
								AdapterView<?> parent, View view,
								int position, long id) {
							return false;
						}
					});

					gv_foot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@SuppressWarnings("deprecation")
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// The popup closes before the action runs, so the dismiss listener
							// restores full opacity even when a chooser or share dialog opens
							// next.
							photoMenuWindow.dismiss();
							// Example: tapping the sixth cell (position 5) copies the title and
							// link joined by a full-width colon. Position 6 opens the system share
							// chooser instead. Positions 0 to 4 look up names[position] and open
							// the one-key share for that platform.
							if (position == 5) {
								ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
								clip.setText(shareTitle
										+ "："
										+ shareUrl);
								Toast.makeText(YQFriendsActivity.this,
										"已复制到粘贴板", Toast.LENGTH_SHORT)
										.show();
							} else if (position == 6) {
								Intent intent = new Intent(
										Intent.ACTION_SEND);

								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_SUBJECT,
										shareTitle);
								intent.putExtra(Intent.EXTRA_TEXT,
										shareTitle
												+ "："
												+ shareUrl);
								// NEW_TASK is set on the intent before it is wrapped in the
								// chooser.
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(Intent.createChooser(
										intent, "分享到"));
							} else {
								showShare(
										YQFriendsActivity.this,
										ShareSDK.getPlatform(
												names[position])
												.getName(), true);
							}
						}
					});
				} else {
					Toast.makeText(YQFriendsActivity.this, "请检查网络！",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		ll_codeshare = (LinearLayout) topView.findViewById(R.id.ll_codeshare);
		ll_codeshare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Login state is compared with the string "true"; any other value sends the user
				// to LoginActivity and closes this screen.
				if (GetLoginStateUtils.getLoginState(YQFriendsActivity.this)
						.equals("true")) {
					showMyQRcode();
				} else {
					Intent intent = new Intent();
					intent.setClass(YQFriendsActivity.this, LoginActivity.class);
					startActivity(intent);
					finish();
				}
			}
		});

		ll_fuzhishare = (LinearLayout) topView.findViewById(R.id.ll_fuzhishare);
		ll_fuzhishare.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				if (GetLoginStateUtils.getLoginState(YQFriendsActivity.this)
						.equals("true")) {
					ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					// Copies only the bare invite link, unlike grid position 5, which adds the
					// share title in front.
					clip.setText(URLTOServer.InviteNow+"?userId="+userId);
					Toast.makeText(YQFriendsActivity.this, "已复制到粘贴板", Toast.LENGTH_SHORT)
							.show();
				} else {
					Intent intent = new Intent();
					intent.setClass(YQFriendsActivity.this, LoginActivity.class);
					startActivity(intent);
					finish();
				}
			}
		});

		// Header and footer are added before loadData installs any adapter. Both stay visible even
		// when the adapter set by SetAdapter reports zero items.
		lv_listview.addHeaderView(topView);
		lv_listview.addFooterView(footView);
	}

	@Override
	protected void loadData() {
		// Logged-out users skip the request and get an empty list, so the header actions still
		// show.
		if (GetLoginStateUtils.getLoginState(YQFriendsActivity.this).equals(
				"true")) {
			getDataFromServer();
		} else {
			SetAdapter();
		}
	}

	private void showMyQRcode() {
		// Shows a dialog with a 400 by 400 QR code that encodes the invite link, with a centre
		// logo decoded from resources.
		final Dialog dialog = new Dialog(YQFriendsActivity.this,
				R.style.load_dialog);
		// LayoutInflater来实例化
		View contentView = LayoutInflater
				.from(YQFriendsActivity.this)
				.inflate(
						R.layout.yq_my_qrcode,
						null);
		dialog.setContentView(contentView);
		LinearLayout dismiss = (LinearLayout) contentView
				.findViewById(R.id.dismiss);
		dismiss.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		ImageView qrcode_image = (ImageView) contentView
				.findViewById(R.id.qrcode_image);

		Bitmap logo = BitmapFactory.decodeResource(super.getResources(),
				R.drawable.my_qr_code_center);
		String contents = URLTOServer.InviteNow+"?userId="+userId;
		// The output directory is created first, and its path is handed to QRCodeUtil together
		// with the content and logo.
		File dir = new File(
				Environment.getExternalStorageDirectory()
						+ "/Android/data/com.photo.choosephotos/TYJ/tyjimage/Image/erweima");
		// 如果文件夹不存在则创建
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The generated bitmap is kept in a field after the dialog is shown.
		bm_myqrcode = QRCodeUtil.createQRImage(contents, 400, 400, logo,
				dir.getPath());
		qrcode_image.setImageBitmap(bm_myqrcode);
		dialog.show();
	}

	/**
	 * Deletes depth-first: every child is removed before its parent directory, because File.delete
	 * fails on a directory that still has entries. If listFiles returns null or an empty array,
	 * the directory is deleted directly. A path that is neither a file nor a directory is left
	 * alone.
	 */
	public static void delete(File file) {
		if (file.isFile()) {
			file.delete();
		} else if (file.isDirectory()) {
			File[] childFiles = file.listFiles();
			if (childFiles == null || childFiles.length == 0) {
				file.delete();
			} else {
				for (int i = 0; i < childFiles.length; i++) {
					delete(childFiles[i]);// 递归删除
				}
				file.delete();
			}
		}
	}

	/**
	 * Posts to the invite-registration endpoint without parameters and branches on the reply's
	 * state field. "success" goes to parseData. "error", "illegal" and unparsable JSON show an
	 * empty list, with a toast only for "error". "noLogin" shows an empty list and calls reLogin.
	 * Any other state changes nothing.
	 */
	private void getDataFromServer() {

		OkHttpUtils.post().url(URLTOServer.YQFriendRegist)
		.build().execute(new StringCallback() {

			@Override
			public void onError(Call call, Exception e) {
				SetAdapter();
				Toast.makeText(YQFriendsActivity.this, serverOver, Toast.LENGTH_SHORT)
				.show();
			}

			@Override
			public void onResponse(String response) {
				if (response != null) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						String result = jsonObject.getString("state");
						if ("success".equals(result)) {
							parseData(response);
						} else if ("error".equals(result)) {
							SetAdapter();
							Toast.makeText(YQFriendsActivity.this,
									serverError, Toast.LENGTH_SHORT).show();
						} else if ("illegal".equals(result)) {
							SetAdapter();
						} else if ("noLogin".equals(result)) {
							SetAdapter();
							reLogin();
						}
					} catch (JSONException e) {
						SetAdapter();
						e.printStackTrace();
					}

				} else {
					Toast.makeText(YQFriendsActivity.this, serverError,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	// 解析服务端返回的信息
	private void parseData(String response) {
		// The response is parsed a second time here, now into YQFriendEntity through Gson, after
		// the callback has already checked the state with JSONObject.
		if (response != null) {
			Gson gson = new Gson();
			YQFriendEntity result = gson.fromJson(response,
					YQFriendEntity.class);
			if ("success".equals(result.state)) {
				yq_num.setText(String.valueOf(result.data.count));
				// Example: a count of 3 with three invites hides the footer and shows three rows.
				// A count of 0 shows the footer and an empty adapter. A positive count with a null
				// or empty invites list hides the footer and still installs the empty adapter.
				if (result.data.count > 0) {
					rl_foot.setVisibility(View.GONE);
					ArrayList<YQFriendEntity.Data.invite> invites = result.data.invites;
					if (invites != null) {
						if (invites.size() > 0) {
							adapter = new InviteListAdapter(YQFriendsActivity.this, invites);
							lv_listview.setAdapter(adapter);
						} else {
							SetAdapter();
						}
					} else {
						SetAdapter();
					}
				}else {
					rl_foot.setVisibility(View.VISIBLE);
					SetAdapter();
				}
			} else if ("error".equals(result.state)) {
				Toast.makeText(YQFriendsActivity.this, serverError,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Installs an adapter whose getCount returns 0, so the list never calls getView; only the
	 * header and footer are drawn.
	 */
	private void SetAdapter() {
		lv_listview.setAdapter(new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public int getCount() {
				return 0;
			}
		});
	}

	/**
	 * Shows one row per invite entry, with nickname and portrait, and reuses row views through a
	 * ViewHolder kept in each view's tag.
	 */
	class InviteListAdapter extends BaseAdapter {

		private Context context;
		private ArrayList<YQFriendEntity.Data.invite> Alllist = new ArrayList<YQFriendEntity.Data.invite>();
		private String deleteid;
		private int deleteposition;
		private String showMoban ;

		public InviteListAdapter(Context context,
		 ArrayList<YQFriendEntity.Data.invite> Alllist) {
			this.context = context;
			// The list is stored by reference, replacing the empty list created in the field
			// initialiser, so the adapter reads the same list that came from the parsed entity.
			this.Alllist = Alllist;
		}

		@Override
		public int getCount() {
			return Alllist.size();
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
				final ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = View.inflate(context,
						R.layout.item_me_requestfriendlist, null);
				viewHolder = new ViewHolder();
				viewHolder.pic = (ImageView) convertView
						.findViewById(R.id.iv_picture);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.tv_name);
				viewHolder.signature = (TextView) convertView
						.findViewById(R.id.tv_signature);
				viewHolder.tianbao = (TextView) convertView
						.findViewById(R.id.tv_tianbao);
				convertView.setTag(viewHolder);
			}
			// Options are rebuilt on each row bind; they cache in memory and on disk, and decode
			// to RGB_565, which takes less memory per pixel than ARGB_8888.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			if (Alllist.size() > 0) {
				// A null nickname becomes empty text, so a recycled row does not keep the previous
				// user's name.
				if (Alllist.get(position).nickName != null) {
					viewHolder.name.setText(Alllist.get(position).nickName);
				} else {
					viewHolder.name.setText("");
				}
				if (Alllist.get(position).portrait != null) {
					ImageLoader.getInstance().displayImage(
							Alllist.get(position).portrait, viewHolder.pic,
							options);
				} else {
					// For a row without a portrait, any pending load is cancelled and the image
					// cleared. This keeps a recycled view from later showing another user's
					// picture.
					ImageLoader.getInstance().cancelDisplayTask(viewHolder.pic);
					viewHolder.pic.setImageDrawable(null);
				}
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				});
			}
			return convertView;
		}

		public class ViewHolder {
			private ImageView pic;
			private TextView name;
			private TextView signature;
			private TextView tianbao;
		}
	}

	/**
	 * Row holder for GridAdapter, stored as the tag of each share grid cell.
	 */
	public class Holder {
		private ImageView Picture;
		private TextView Name;
	}

	/**
	 * Feeds the share grid from the parallel types and drables arrays, one cell per label.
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

			Holder holder;
			if (convertView != null) {
				holder = (Holder) convertView.getTag();
			} else {
				convertView = View.inflate(YQFriendsActivity.this,
						R.layout.share_item_grid, null);
				holder = new Holder();
				holder.Picture = (ImageView) convertView
						.findViewById(R.id.iv_pic);
				holder.Name = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			}
			holder.Picture.setImageResource(drables[position]);
			holder.Name.setText(types[position]);
			return convertView;
		}
	}

	/**
	 * Posts the stored phone and password to the re-login endpoint. On a "success" state it calls
	 * getDataFromServer again; request errors, other states and bad JSON are ignored.
	 */
	protected void reLogin() {
		OkHttpUtils.post(). url(URLTOServer.reLoginUrl)
				.addParams("phone",userPhone).addParams("password",password)
				.build().execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {

					}

					@Override
					public void onResponse(String response) {
						if (response != null) {
							try {
								JSONObject jsonObject = new JSONObject(response);
								String result = jsonObject.getString("state");
								if (result.equals("success")) {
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
	 * The name is appended to PHOTO_DIR's path with no separator, so passing "" checks the folder
	 * itself.
	 */
	public static boolean isFileExist(String fileName) {
		File file = new File(PHOTO_DIR + fileName);
		file.isFile();
		return file.exists();
	}

	/**
	 * Creates the folder if it is missing, removes any file with the same name, then writes the
	 * bitmap as a JPEG at quality 98. I/O errors are printed and not rethrown, so callers cannot
	 * tell whether the write succeeded.
	 */
	public static void saveBitmap(Bitmap bm, String picName) {
		try {
			if (!isFileExist("")) {
				createSDDir("");
			}
			File f = new File(PHOTO_DIR, picName);
			if (f.exists()) {
				f.delete();
			}
			FileOutputStream out = new FileOutputStream(f);
			bm.compress(Bitmap.CompressFormat.JPEG, 98, out);
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * mkdir creates only the last path segment and runs only when external storage is mounted. The
	 * File is returned whether or not the folder was created.
	 */
	public static File createSDDir(String dirName) throws IOException {
		File dir = new File(PHOTO_DIR + dirName);
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			System.out.println("createSDDir:" + dir.getAbsolutePath());
			System.out.println("createSDDir:" + dir.mkdir());
		}
		return dir;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isFinish = false;
		// Back closes the screen with no exit animation. Every other key goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, 0);
		} else {
			isFinish = super.onKeyDown(keyCode, event);
		}
		return isFinish;
	}

	/**
	 * 设置屏幕的背景透明度
	 */
	public void backgroundAlpha(float bgAlpha) {
		// Sets the alpha of this activity's whole window: values below 1 dim it while the popup is
		// open, and 1 restores it.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	/**
	 * Configures a one-key share from the static share fields; showContentEdit set to true turns
	 * silent mode off, so the user can edit before sending. A null platform leaves the platform
	 * unset.
	 */
	public static void showShare(Context mcontext, String platformToShare,
			boolean showContentEdit) {
		final OnekeyShare oks = new OnekeyShare();
		oks.setSilent(!showContentEdit);
		if (platformToShare != null) {
			oks.setPlatform(platformToShare);
		}
		oks.setTheme(OnekeyShareTheme.CLASSIC);
		// Dialog mode with the classic theme; SSO is disabled during authorisation, so
		// authorisation does not go through an installed client app.
		oks.setDialogMode();
		oks.disableSSOWhenAuthorize();
		oks.setTitle(shareTitle);
		oks.setTitleUrl(shareUrl);
		oks.setText(sharedescribe);
		oks.setImageUrl(shareimageurl);
		oks.setUrl(shareUrl);
		oks.setSite("示例艺术");
		oks.setSiteUrl("http://www.artshop.example/");
		oks.setVenueName("示例艺术");
		oks.show(mcontext);
	}
	
	/**
	 * Filled in initVariables from ImageLoaderUtils; the invite rows build their own options
	 * instead of using this one.
	 */
	private DisplayImageOptions displayImageOptions;
}
