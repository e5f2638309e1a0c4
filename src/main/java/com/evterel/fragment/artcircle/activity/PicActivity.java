/*
 * Builds a post from text and up to nine photos, uploads it, and then either shares the post or
 * returns to the main screen. Each photo is compressed and rotated when chosen, then saved under a
 * random file name in a cache folder. Two parallel lists are kept in step: picList holds the saved
 * paths, and microBmList holds the grid bitmaps plus a trailing "add" tile while fewer than nine
 * photos are chosen. On send, the paths go into picMap for a multipart upload, and the server's
 * JSON state decides the next step. A "noLogin" state triggers a silent re-login followed by one
 * more upload.
 */
package com.evterel.fragment.artcircle.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.example.tyjcustom.wxapi.WXEntryActivity;
import com.google.gson.Gson;
import com.evterel.fragment.artcircle.photochoose.util.PictureManageUtil;
import com.evterel.activity.LoginActivity;
import com.evterel.activity.MainActivity;
import com.evterel.fragment.artcircle.bean.ArtCirclePublishBean;
import com.evterel.fragment.artcircle.photochoose.adapter.AddImageGridAdapter;
import com.evterel.fragment.artcircle.utils.CacheUtils;
import com.evterel.fragment.artcircle.utils.FileUtils;
import com.evterel.fragment.artcircle.utils.UserBehaviorUtils;
import com.evterel.fragment.me.myalbums.utils.TyjActivityManager;
import com.evterel.fragment.me.myhuace.dragview.ChoosePic;
import com.evterel.utils.GetLoginStateUtils;
import com.evterel.utils.URLTOServer;
import com.evterel.utils.granter.PermissionListener;
import com.evterel.utils.granter.PermissionsUtil;
import com.yongchun.library.view.ImageSelectorActivity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.UUID;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class PicActivity extends Activity {

	public static final String SHARE_TO_FRIENDS = "shareTOFriends";
	public static final String SHARE_TO_FRIENDS_CIRCLE = "shareTOFriendsCircle";
	private static final String TAG = "PicActivity";
	public  static final String PHOTO_POSITION="photo_position";
	public static final String IS_POST_CHOOSE = "is_post_choose";
	private ArtCirclePublishBean artCirclePublishBean;
	private String firstImage;
	private String nickName;
	private int blogId;
	private GridView gridView;
	private EditText post_content;
	private TextView post_send;
	private TextView post_back;
	private ImageView iv_share;
	private ImageView iv_choose;
	private Dialog loadBar;
	private File file;
	private String content;
	private AddImageGridAdapter imgAdapter;
	private Bitmap bitmap;
	private ArrayList<String> images;
	private File mCurrentPhotoFile;
	private Bitmap addNewPic;
	/**
	 * Index i shows the photo at picList index i, and the addNewPic tile sits last only while
	 * picList holds fewer than nine paths.
	 */
	private ArrayList<Bitmap> microBmList = new ArrayList<Bitmap>();// 每张发表图片的显示图片集合
	/**
	 * Paths of the compressed, rotated copies saved by onActivityResult, not of the photos the
	 * user picked.
	 */
	private ArrayList<String> picList = new ArrayList<String>(); // 每张原始照片的路径集合
	private ArrayList<String> mList = new ArrayList<>();
	/**
	 * Rebuilt from picList on every send, keyed by file name; the random UUID names keep keys
	 * distinct, and insertion order keeps upload order equal to grid order.
	 */
	LinkedHashMap<String,File> picMap = new LinkedHashMap<>();
	 private long startTime;
	 private long endTime;
	 private String thisName;
	/**
	 * 拍照缓存目录
	 */
	private final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.photo.choosephotos");
	private int choosePic = 0;
	/**
	 * Same value as the 2016 case in onActivityResult, so preview results are handled there.
	 */
	private final int PIC_VIEW_CODE = 2016;
	private String userPhone;
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.art_post_activity);

		// The stored phone and password are kept only so reLogin can post them again when the
		// server answers "noLogin".
		SharedPreferences shareData = this.getSharedPreferences("data", Context.MODE_PRIVATE);
		userPhone = shareData.getString("userPhone", null);
		password = shareData.getString("password", null);

		TyjActivityManager.addActivity(this, "PicActivity");
		thisName=getClass().getName();
		// Paired with endTime in onStop to report how long the screen was in use.
		startTime=System.currentTimeMillis();
		initData();
	}

	private void initData() {
		iv_share = (ImageView) findViewById(R.id.iv_share);
		iv_share.setSelected(false);
		// The selected state of iv_share is read in processData after a successful post: selected
		// goes to the main screen, unselected starts sharing.
		iv_share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (iv_share.isSelected()) {
					iv_share.setSelected(false);
				} else {
					iv_share.setSelected(true);
				}
			}
		});


		post_back = (TextView) findViewById(R.id.post_back);
		post_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		post_content = (EditText) findViewById(R.id.post_content);
		post_send = (TextView) findViewById(R.id.post_send);

		post_send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Content and picMap are captured at click time, so a later reLogin retry uploads
				// this same snapshot.
				content = post_content.getText().toString().trim();
				picMap.clear();
				for (int i = 0; i < picList.size(); i++) {
					file = new File(picList.get(i));
					picMap.put(file.getName(), file);
				}
				postBlog();
			}
		});

		gridView = (GridView) this.findViewById(R.id.allPic);
		// 获取初始添加图片bitmap
		addNewPic = BitmapFactory.decodeResource(getResources(), R.mipmap.artcircle_add_photo);
		// The add tile is scaled to 200x200, presumably so it matches the grid cells.
		addNewPic = PictureManageUtil.resizeBitmap(addNewPic, 200, 200);//压缩图片
		   addNewPic.toString();
		// With no photos yet, the grid shows only this tile at position 0.
		microBmList.add(addNewPic);
		imgAdapter = new AddImageGridAdapter(this,microBmList);
		gridView.setAdapter(imgAdapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {


			//每个item被点击项
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {

				if (PermissionsUtil
						.hasPermission(PicActivity.this
								, new String[]{
								Manifest.permission.WRITE_EXTERNAL_STORAGE,
								Manifest.permission.CAMERA})) {
					// The add tile's position equals the photo count, e.g. with 3 photos it sits
					// at position 3; while the add tile is present, microBmList.size() - 1 equals
					// that count.
					if (position == picList.size()) {
						//如果点击的是最后一个添加的，进行图片选择
						ImageSelectorActivity.start(PicActivity.this, 9, 1,
								true, true, false, microBmList.size() -1);
					} else {

						// Any other cell opens the preview at the tapped index with all saved
						// paths; deletions made there come back under PIC_VIEW_CODE.
						Intent intent = new Intent();
						intent.setClass(PicActivity.this, PhotoviewActivity1.class);
						intent.putExtra(PHOTO_POSITION, position);
						intent.putStringArrayListExtra("url", picList);
						startActivityForResult(intent, PIC_VIEW_CODE);
					}
				} else {
					// Without both permissions, the same add-or-preview choice runs only after the
					// user grants them; a refusal just shows a toast.
					PermissionsUtil.requestPermission(
							PicActivity.this,
							new PermissionListener() {
								@Override
								public void permissionGranted(@NonNull String[] permissions) {

									if (position == picList.size()) {
										//如果点击的是最后一个添加的，进行图片选择
										ImageSelectorActivity.start(PicActivity.this, 9, 1,
												true, true, false, microBmList.size() -1);
									} else {

										Intent intent = new Intent();
										intent.setClass(PicActivity.this, PhotoviewActivity1.class);
										intent.putExtra(PHOTO_POSITION, position);
										intent.putStringArrayListExtra("url", picList);
										startActivityForResult(intent, PIC_VIEW_CODE);
									}
								}

								@Override
								public void permissionDenied(@NonNull String[] permissions) {
									Toast.makeText(PicActivity.this, "有必要权限未授权", Toast.LENGTH_SHORT).show();
								}
							},
							new String[]{
									Manifest.permission.WRITE_EXTERNAL_STORAGE,
									Manifest.permission.CAMERA});
				}

			}

		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored, so the lists stay unchanged.
		if (resultCode == RESULT_OK) {
			switch(requestCode) {

				case 66: {  //图片选择之后返回的状态码

					// Both lists are changed only when the selector returned at least one path.
					images = (ArrayList<String>) data.getSerializableExtra("outputList");
					if(microBmList.size() > 0 && images.size() > 0) {

						// Exactly nine selections fill every slot, so the add tile is removed and
						// not put back.
						if(images.size() == 9) {
							//如果图片选择器选择的图片都进行迭代添加
							microBmList.remove(addNewPic);
							for(int i = 0; i < images.size(); i++) {
								// Each photo is downsampled, turned upright from its orientation,
								// and saved under a fresh UUID name, and its path and bitmap are
								// appended together to keep the lists aligned.
								bitmap = compressImageFromFile(images.get(i));
								int roate = PictureManageUtil.getCameraPhotoOrientation(images.get(i));
								bitmap = PictureManageUtil.rotateBitmap(bitmap, roate);
								mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());
								FileUtils.saveBitmap(bitmap, mCurrentPhotoFile.getName());
								picList.add(mCurrentPhotoFile.getPath());
								microBmList.add(bitmap);
							}
						}else if(images.size() < 9){
							microBmList.remove(addNewPic);
							for(int i = 0; i < images.size(); i++) {
								bitmap = compressImageFromFile(images.get(i));
								int roate = PictureManageUtil.getCameraPhotoOrientation(images.get(i));
								bitmap = PictureManageUtil.rotateBitmap(bitmap, roate);
								mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());
								FileUtils.saveBitmap(bitmap, mCurrentPhotoFile.getName());
								picList.add(mCurrentPhotoFile.getPath());
								microBmList.add(bitmap);
							}
							// The add tile is appended last again unless the total has reached
							// nine, e.g. 4 existing plus 5 new.
							if (picList.size() != 9) {
								microBmList.add(addNewPic);
							}
						}
					}

					choosePic = microBmList.size();
					// The grid is refreshed through the handler's message 1 rather than directly.
					Message msg = handler.obtainMessage(1); // 更新UI
					msg.sendToTarget();
					break;
				}
				case 2016:{//照片删除后返回的状态码
					// The tile is removed first so list indexes match picList indexes before the
					// deletions.
					ArrayList<Integer> deleteIndex= data.getIntegerArrayListExtra("deleteIndexs");
					microBmList.remove(addNewPic);
					if(deleteIndex.size() > 0) {
						// Removing from the end means that, if the indexes arrive ascending such
						// as [1, 3], removing 3 first leaves index 1 pointing at the same item.
						for(int i = deleteIndex.size()-1; i >= 0; i--) {
							// intValue() selects remove(int index); passing the Integer would call
							// remove(Object) and look for an equal element instead.
							microBmList.remove(deleteIndex.get(i).intValue());
							picList.remove(deleteIndex.get(i).intValue());
						}
					}
					if (picList.size() != 9) {
						microBmList.add(addNewPic);
					}

					imgAdapter.notifyDataSetChanged();  //通知更新适配器
					break;

				}
			}
		}
	}


	/**
	 * 使用UUID生成一个唯一的文件名
	 */
	public String getPhotoFileName() {

		// The random UUID makes name clashes within PHOTO_DIR practically impossible, which
		// picMap's name keys also rely on.
		UUID uuid = UUID.randomUUID();     	//uuid生成唯一识别的图片
		return   uuid + ".jpg";
	}


	/**
	 * 压缩图片
	 */
	private Bitmap compressImageFromFile(String srcPath) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true;//只读边,不读内容
		// With inJustDecodeBounds set, this call only fills outWidth and outHeight; the real
		// decode happens below with the flag cleared.
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);

		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;

		float hh = 700f;//这里设置高度为700f
		float ww = 700f;//这里设置宽度为700f
//      缩放比，由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int be = 1;//be=1表示不缩放
		// The longer side sets an integer divisor against 700: 3000x2000 gives 3000/700 = 4,
		// 1200x1600 gives 1600/700 = 2, and 500x600 stays at 1.
		if (w >= h && w > ww) {//如果宽度大的话根据宽度固定大小缩放
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {//如果高度高的话根据高度固定大小缩放
			be = (int) (newOpts.outHeight / hh);
		}
		if (be <= 0)
			be = 1;
		newOpts.inSampleSize = be;//设置缩放比例
//      重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
		newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		newOpts.inPurgeable = true;// 同时设置才会有效
		newOpts.inInputShareable = true;//当系统内存不够时候图片自动被回收

		bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
		return bitmap;
	}


	private void postBlog() {
		// The login helper returns a string, so only the exact text "false" counts as logged out
		// and opens LoginActivity with request code 10.
		boolean loginFlag = (GetLoginStateUtils.getLoginState(this))
				.equals("false");
		if (loginFlag) {
			final Intent intent = new Intent();
			intent.setClass(PicActivity.this, LoginActivity.class);
			// 打开登录界面时,需要登录成功后返回原界面
			intent.putExtra("needCallback", true);
			startActivityForResult(intent, 10);

		} else {
			// A post needs either text or at least one photo; trimmed whitespace alone counts as
			// empty.
			if (content.isEmpty() && picMap.size() <= 0) {
				Toast.makeText(PicActivity.this, "内容为空!", Toast.LENGTH_LONG).show();
			} else {
				// Send stays disabled while the upload runs, and each failure path below enables
				// it again.
				post_send.setEnabled(false);
				initProgressDialog();
				publishBlog();
			}

		}

	}


	private void publishBlog() {

		// All saved photos go as "imgList" file parts next to the text field; picMap may be empty
		// for a text-only post.
		OkHttpUtils.post()
				.url(URLTOServer.PublishArts)
				.addFiles("imgList", picMap)
				.addParams("blogContent", content)
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						Log.d(TAG, "onResponse: " + e);

						// On a network failure the user can press send again; the spinner is
						// hidden only if it was ever created.
						post_send.setEnabled(true);
						if (loadBar != null) {
							loadBar.dismiss();
						}

					}

					@Override
					public void onResponse(String response) {

						Log.d(TAG, "onResponse: " + response);

						if (response == null) {
							Toast.makeText(PicActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
							post_send.setEnabled(true);
							loadBar.dismiss();
						} else {

							loadBar.dismiss();
							// The spinner is hidden before parsing, so every state below runs
							// without it.
							processData(response);

						}

					}

				});

	}

	/**
	 * 解析服务器返回的数据JSON
	 */
	private void processData(String response){
		try {

			Log.d(TAG, "processData: " + response);
			Gson gson = new Gson();
			artCirclePublishBean = gson.fromJson(response, ArtCirclePublishBean.class);
			// Any exception here, including a missing state or data field, falls to the catch
			// block, which re-enables send.
			String state = artCirclePublishBean.state;
			if (state.equals("success")) {
				Toast.makeText(PicActivity.this, "发表成功！", Toast.LENGTH_SHORT).show();
				//获取返回的数据
				ArtCirclePublishBean.Data data = artCirclePublishBean.data;
				firstImage = data.firstImage;
				nickName = data.nickName;
				blogId = data.blogId;

				// Send is left disabled on success, because both branches move on to another
				// screen.
				if(iv_share.isSelected()) {
					Intent mainIntent = new Intent();
					mainIntent.setClass(PicActivity.this,MainActivity.class);
					mainIntent.putExtra("tab",3);
					startActivity(mainIntent);
					finish();
				} else {	//分享到朋友圈

					shareToWX();
				}
			} else if (state.equals("fail")) {
				post_send.setEnabled(true);
				Toast.makeText(PicActivity.this, "发表失败！", Toast.LENGTH_SHORT).show();
			} else if (state.equals("error")) {
				post_send.setEnabled(true);
				Toast.makeText(PicActivity.this, "发表失败!", Toast.LENGTH_SHORT)
						.show();
			} else if (state.equals("illegal")) {
				post_send.setEnabled(true);
				Toast.makeText(PicActivity.this, "参数非法！", Toast.LENGTH_SHORT).show();
			} else if (state.equals("noLogin")) {
				// Send stays disabled here; reLogin either calls publishBlog again or re-enables
				// it.
				reLogin();
			}
		} catch (Exception e) {

			// Malformed JSON from Gson and null fields both end here with a generic server-error
			// toast.
			e.printStackTrace();
			post_send.setEnabled(true);
			Toast.makeText(PicActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
		}
	}

	private void shareToWX() {
		// Sets a static flag on ChoosePic before the share screen starts.
		ChoosePic.blogShare = true;

		Intent intent = new Intent();
		String contentStr;
		contentStr = URLTOServer.WXInfoUrl;
		intent.setClass(PicActivity.this,WXEntryActivity.class);
		// The shared link is the configured info URL with the new blogId added as a query
		// parameter.
		intent.putExtra("contentStr", contentStr+"?blogId="+blogId);
		intent.putExtra("nickName", nickName+"发表了动态");
		intent.putExtra("shareType", "blogShare");
		intent.putExtra("shareToWhere", SHARE_TO_FRIENDS_CIRCLE);
		if(TextUtils.isEmpty(content))
		{
			content = "";
		}
		intent.putExtra("content", content);
		if(TextUtils.isEmpty(firstImage))
		{
			intent.putExtra("iconUrl", "");
		}else
		{
			// The returned first-image URL is reused as the share icon after swapping the path
			// segment "bigAbbrImg" for "samAbbrImg".
			intent.putExtra("iconUrl", firstImage.replace("bigAbbrImg", "samAbbrImg"));
		}
		startActivity(intent);

	}

	/**
	 * Non-cancelable prompt whose check icon starts selected; confirming while checked writes
	 * false under IS_POST_CHOOSE plus the phone and shares, otherwise it opens tab 3 of the main
	 * screen.
	 */
	private void showDialog() {
		post_send.setEnabled(true);
		final Dialog dialog = new Dialog(this,R.style.load_dialog );
		View dialogView = View.inflate(getApplicationContext(), R.layout.dialog_blog_share, null);
		dialog.setContentView(dialogView);
		TextView tv_save = (TextView) dialogView.findViewById(R.id.tv_sure);
		iv_choose = (ImageView) dialogView.findViewById(R.id.iv_choose);
		iv_choose.setSelected(true);
		iv_choose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (iv_choose.isSelected()) {
					iv_choose.setSelected(false);
				} else {
					iv_choose.setSelected(true);
				}
			}
		});
		tv_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (iv_choose.isSelected()) {
					CacheUtils.putBoolean(PicActivity.this, IS_POST_CHOOSE + userPhone, false);
					shareToWX();
				}else {
					Intent mainIntent = new Intent();
					mainIntent.setClass(PicActivity.this, MainActivity.class);
					mainIntent.putExtra("tab", 3);
					startActivity(mainIntent);
					finish();
				}
			}
		});
		dialog.setCancelable(false);

		dialog.show();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		//清空缓存
		if(PHOTO_DIR.exists()) {
			// The saved photo copies are deleted with this screen, so picList paths are invalid
			// once it is destroyed.
			deleteDirectory(PHOTO_DIR);
		}
		// Only the last decoded photo is held in this field; the bitmaps in microBmList are not
		// recycled here.
		if (bitmap != null) { // 如果不为空
			if (!bitmap.isRecycled()) { // 如果没有回收
				bitmap.recycle(); // 回收图片所占的内存
				bitmap = null; // 将图片设置为空
			}
		}

		System.gc();   //优先进行垃圾回收
	}
	/**
	 * 递归删除文件夹
	 */
	private void deleteDirectory(File folder) {

		if (folder.exists()) {   // 判断目录是否存在
			File[] files = folder.listFiles(); // 声明目录下所有的文件 files[];

			// listFiles returns null when the path cannot be listed, and in that case the folder
			// itself is left in place.
			if(files == null) {
				return;
			}
			for (int i = 0; i < files.length; i++) { // 遍历目录下所有的文件
				if (files[i].isDirectory()) { // 判断是否为文件夹
					deleteDirectory(files[i]); // 递归调用删除文件夹下的所有内容
				} else {
					files[i].delete(); // 删除文件
				}
			}

		}
		// A directory can only be deleted once it is empty, which the loop above ensures for
		// readable contents.
		folder.delete();
	}
	/**
	 * Message 1 is the only code handled; it refreshes the grid from microBmList.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					imgAdapter.notifyDataSetChanged();
					break;
			}

		}
	};

	// 显示进度圈及提示内容
	public void initProgressDialog() {
		// The dialog is built once and then reused, so later calls only show it again.
		if (loadBar == null) {
			loadBar = new Dialog(this,R.style.load_dialog );
			loadBar.setCanceledOnTouchOutside(false);
			View v = getLayoutInflater().inflate(R.layout.anim_load, null);
			loadBar.setContentView(v);
			loadBar.show();
		} else {
			loadBar.show();
		}
	}

	protected void reLogin() {
		String url = URLTOServer.reLoginUrl;
		// String.valueOf turns a missing stored value into text instead of failing while building
		// the request.
		OkHttpUtils.post().url(url)
				.addParams("phone", String.valueOf(userPhone))
				.addParams("password", String.valueOf(password))
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						post_send.setEnabled(true);
						Toast.makeText(PicActivity.this, "发表失败！", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response) {
						try {
							JSONObject obj = new JSONObject(response);
							boolean state = obj.getString("state").equals(
									"success");
							if (state) {
								// A successful login runs the whole upload again with the content
								// and picMap captured at the last send.
								publishBlog();
							} else {
								post_send.setEnabled(true);
								Toast.makeText(PicActivity.this, "登录失败！", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});

	}

	/**
	 * 捕获返回键按键操作
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		// Returning true for every key swallows all key events; only Back has an effect, and it
		// closes the screen.
		return true;
	}

	@Override
	protected void onStop() {    //统计行为
		super.onStop();
		// Each stop reports the span since onCreate, so a screen stopped twice reports a longer
		// span from the same start.
		endTime=System.currentTimeMillis();
		if(PermissionsUtil.hasPermission(PicActivity.this
				, new String[]{
						Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.READ_PHONE_STATE})){
			// The report is sent only once storage and phone-state permissions are held; if they
			// are refused, nothing is sent.
			UserBehaviorUtils.sendUserBehavior(PicActivity.this,thisName,startTime,endTime,null);
		}else {
			PermissionsUtil.requestPermission(
					PicActivity.this,
					new PermissionListener() {
						@Override
						public void permissionGranted(@NonNull String[] permissions) {
							UserBehaviorUtils.sendUserBehavior(PicActivity.this,thisName,startTime,endTime,null);
						}

						@Override
						public void permissionDenied(@NonNull String[] permissions) {


						}
					},
					new String[]{
							Manifest.permission.WRITE_EXTERNAL_STORAGE,
							Manifest.permission.READ_PHONE_STATE});
		}

	}
}
