/*
 * Lets a seller edit an item's picture-and-text details: one main image with its description in
 * the list header, and a ListView of detail rows, each holding an image and a text. initVariables
 * reads the stored credentials and the intent extras. initViews builds the header and footer.
 * loadData fetches the saved details and builds the adapter. Choosing a picture goes through the
 * camera or gallery, then the crop screen, then saveFile, which uploads to the main or detail
 * endpoint; the text dialog uploads the same way. The fields isTop, picAndfontBean, drawPosition
 * and describe tell these steps which target is being edited. A "noLogin" reply triggers a
 * re-login, and a "noSeller" reply a seller-session request, after which the interrupted call is
 * repeated with the saved image and des.
 */
package com.evterel.fragment.shoppingmall.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evterel.activity.BaseActivity;
import com.evterel.fragment.me.myalbums.utils.TyjActivityManager;
import com.evterel.fragment.shoppingmall.bean.PicAndfontBean;
import com.evterel.utils.ImageLoaderUtils;
import com.evterel.utils.URLTOServer;
import com.evterel.utils.granter.PermissionListener;
import com.evterel.utils.granter.PermissionsUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditCollectionDrawActivity extends BaseActivity {


	private static final String TAG = "EditCollectionDraw";

	private ImageView iv_back;
	private ListView listview;
	private TextView title;
	private String userPhone;
	private String password;
	//主图
	private ImageView iv_top;
	private ImageView delete_head_sign;
	private TextView tv_head_cancel;
	private EditText et_head_message;
	private TextView tv_head_ok;
	private TextView tv_top;
	private RelativeLayout rl_top;
	/**
	 * Filled from the intent extra of the same name.
	 */
	private String worksId = "";
	/**
	 * Holds "top" while the main image or text is edited and "noTop" while a detail row is.
	 * saveFile and the text dialog's OK button send uploads by this value. While it is still
	 * empty, OK dismisses nothing and uploads nothing.
	 */
	private String isTop ="";
	private RelativeLayout look_button;
	private PopupWindow photoMenuWindow;
	private TextView tv_take_photo;
	private TextView tv_pick_photo;
	private TextView tv_cancel;
	private ImageView add;
	private RelativeLayout rl_add;
	private PicAndFondAdapter adapter;
	/**
	 * These three codes tell onActivityResult which step returned: gallery pick, camera capture,
	 * or crop.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int RESULT_REQUEST_CODE = 2;
	/**
	 * The JPEG file that saveFile writes the cropped bitmap to and that the upload methods send.
	 * getCamera and getPhoto point it at a timestamped name in the app's external directory.
	 */
	private File photoFile;
	private String type="";
	/**
	 * image and des hold the last arguments passed to an upload method, so the reLogin_ and
	 * getSeller_ callbacks can repeat that exact call.
	 */
	private File image;
	private String des;
	private String str =null;
	/**
	 * Static, so its value outlives this activity instance. It is set to the camera file path and
	 * again to the saved crop path.
	 */
	public static String picPath = "";
	/**
	 * Text for the detail row being edited. A row image click clears it and a text OK sets it.
	 * sendDrawDetails and updataDetail check whether it is empty to decide whether to send
	 * detailDes and which label to show.
	 */
	private String describe="";
	/**
	 * Timestamped file name shared by photoFile, the camera result path and the crop output URI,
	 * so every stage refers to the same name.
	 */
	private String name=null;
	/**
	 * The detail row currently being edited. The adapter's click handlers set it before any
	 * upload, update or delete that reads its infoId.
	 */
	private PicAndfontBean picAndfontBean;
	private String topDraw ="";
	private String userId;
	/**
	 * Picks saveGoodsTop for the first main-text save and updataMain after that. It is cleared
	 * once text is saved or when the server already has a description.
	 */
	private Boolean topDesIsFirst = true;
	/**
	 * Rows behind the adapter. The adapter keeps this same list object, so adding or removing here
	 * shows up after notifyDataSetChanged.
	 */
	private List<PicAndfontBean> listBean = new ArrayList<PicAndfontBean>();
	private List<PicAndfontBean> listBeantwo = new ArrayList<PicAndfontBean>();
	/**
	 * Rebuilt after every up or down move, with one map per row holding its infoId in display
	 * order.
	 */
	private List<HashMap<String, Object>> listOrder = new ArrayList<HashMap<String, Object>>();
	private String goodsId;
	private HashMap<String, Object> mapOrder;
	private String infoId;
	private Drawable drawable;
	private Boolean isAddTopDraw;
	private HashMap<String, String> mapInfoId=new HashMap<String, String>();
	/**
	 * Maps "top" to the main image id, and each row index as a string to its detail id.
	 */
	private HashMap<String, String> infoIdMap=new HashMap<String, String>();
	/**
	 * Picks saveGoodsTop for the first main-image upload and updataMain afterwards. It is cleared
	 * when the server reports a main image.
	 */
	private Boolean topIsFrist = true;
	/**
	 * A single loading dialog, created on first use by initProgressDialog and reused after that.
	 */
	private Dialog loadbar;
	/**
	 * Adapter position of the last row acted on. A successful delete removes this index, and
	 * sendDrawDetails stores the new detailId under it.
	 */
	private int drawPosition;
	private String goodDes ="" ;
	/**
	 * Where the crop screen writes its output. The RESULT_REQUEST_CODE branch reads the bitmap
	 * back from here.
	 */
	private Uri uritempFile = null;
	private DisplayImageOptions displayImageOptions;

	@Override
	protected void initVariables() {
		// These credentials are reused by every reLogin_ call. They are null if they were never
		// stored.
		SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
		userPhone = sharedata.getString("userPhone", null);
		password = sharedata.getString("password", null);
		userId = sharedata.getString("userId", null);
		Intent intent = getIntent();
		// goodsId identifies the item in every request. The upload methods call isEmpty on it, so
		// they expect the extra to be present.
		goodsId = intent.getStringExtra("goodsId");
		worksId = intent.getStringExtra("worksId");
		// getAddedWorksInfo calls equals on goodDes, so this extra is expected to be non-null.
		goodDes = intent.getStringExtra("goodDes");
		TyjActivityManager.addActivity(this,"EditCollectionDrawActivity");
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		// Android requires requestWindowFeature to run before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.art_edit_cangpin_activity);
		listview = (ListView) findViewById(R.id.listview);
		// The header holds the main image and its text. The footer holds the add-row button. Both
		// scroll with the list.
		View head_view = View.inflate(this, R.layout.add_collection_head_view, null);
		View foot_view = View.inflate(this, R.layout.add_collection_foot_view, null);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				EditCollectionDrawActivity.this.finish();
			}
		});
		iv_top = (ImageView) head_view.findViewById(R.id.iv_top);
		iv_top.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 主图
				isTop = "top";
				type = "1";
				initDrawPopupWindow();

			}
		});
		tv_top = (TextView) head_view.findViewById(R.id.tv_top);
		rl_top = (RelativeLayout) head_view.findViewById(R.id.rl_top);
		rl_top.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 主图片文字
				isTop = "top";
				type = "1";
				initTextPopupWindow("top");
			}
		});

		look_button = (RelativeLayout) findViewById(R.id.look_button);
		look_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent= new Intent();
				intent.putExtra("goodsId",goodsId);
				// Opens the preview for the same item in "edit" mode.
				intent.putExtra("addoredit","edit");
				intent.setClass(EditCollectionDrawActivity.this,PreviewActivity.class);
				startActivity(intent);
			}
		});
		add = (ImageView) foot_view.findViewById(R.id.add);
		rl_add = (RelativeLayout) foot_view.findViewById(R.id.rl_add);
		// Header and footer are added here, before getAddedWorksInfo calls setAdapter. Older
		// Android versions accept addHeaderView only before an adapter is set.
		listview.addHeaderView(head_view);
		listview.addFooterView(foot_view);

		initview();
	}


	@Override
	protected void loadData() {
		getAddedWorksInfo();
	}



	private void initview() {
		// Starts empty, so the only rows are the ones the server returns plus any the user adds.
		listBean.clear();
		rl_add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// More than 8 rows means nine already exist, so a tenth is refused. For example,
				// size 9 > 8 shows the limit toast.
				if (listBean.size()>8){
					Toast.makeText(EditCollectionDrawActivity.this, "藏品图文详情最多只能添加9条！", Toast.LENGTH_SHORT).show();
				}else{
					PicAndfontBean bean = new PicAndfontBean();
					bean.setPic("http://assets.example/app_img/add_collection.png");
					bean.setWenzi("添加藏品详情解读");
					// A new row has no infoId. Saving its image therefore goes through
					// sendDrawDetails, and deleting it only removes it locally.
					listBean.add(bean);
					// The adapter is null until getAddedWorksInfo succeeds. Because it wraps
					// listBean, rows added before then appear once it is built.
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		});
	}



	/**
	 * 上移一下或者以下
	 *
	 * @param list
	 * @param index1
	 *            索引一
	 * @param index2
	 *            索引二
	 * @return
	 */
	public <T> List<T> indexExChange(List<T> list, int index1, int index2) {
		// Swaps the two entries in place and returns the same list, which callers ignore. For
		// example, [A,B,C] with 0 and 1 becomes [B,A,C]. Both indices must be in range.
		T t = list.get(index1);
		list.set(index1, list.get(index2));
		list.set(index2, t);
		return list;
	}

	// ****************主图详情*********************/
	// 主图详情
	public void initTextPopupWindow(String type){
		// A new dialog is built on every open, and the field views below are reassigned to its
		// widgets.
		final Dialog dialog = new Dialog(this,R.style.load_dialog);
		View contentView=getLayoutInflater().inflate(R.layout.add_cangpin_alertdialog, null);
		dialog.getWindow().setGravity(Gravity.TOP);

		// The screen width in pixels is applied to the root layout so the dialog spans the full
		// width. The cast assumes the root's parent is a FrameLayout.
		DisplayMetrics dm = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(dm);  
		int width = dm.widthPixels;

		dialog.setContentView(contentView);
		dialog.setCanceledOnTouchOutside(true);
		LinearLayout ll = (LinearLayout) contentView.findViewById(R.id.with);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ll.getLayoutParams();  
		lp.width = width;  
		ll.setLayoutParams(lp);


		title = (TextView) contentView.findViewById(com.yongchun.library.R.id.title);
		tv_head_cancel = (TextView) contentView.findViewById(R.id.tv_head_cancel);
		tv_head_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		et_head_message = (EditText) contentView.findViewById(R.id.et_head_message);
		// Asking for the keyboard in onShow waits until the EditText is attached to a shown
		// window.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(et_head_message, InputMethodManager.SHOW_IMPLICIT);
			}
		});
		delete_head_sign = (ImageView) contentView.findViewById(R.id.delete_head_sign);
		delete_head_sign.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				et_head_message.setText(null);
			}
		});
		tv_head_ok = (TextView) contentView.findViewById(R.id.tv_head_ok);
		tv_head_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is trimmed, so whitespace-only input counts as empty and is refused.
				str = et_head_message.getText().toString().trim();
				if(str.length()==0){
					Toast.makeText(EditCollectionDrawActivity.this, "您还未输入任何文字！", Toast.LENGTH_SHORT).show();
					return;
				}else{
					// For the main text, the header label is updated at once, before the server
					// replies. topDesIsFirst chooses between create and update.
					if (isTop.equals("top")){
						if(topDesIsFirst){
							saveGoodsTop(null, str);
							tv_top.setText(str);
							topDesIsFirst = false;
						}else{
							updataMain(null, str);
							tv_top.setText(str);
						}
						dialog.dismiss();
					}else if (isTop.equals("noTop")){
						// A detail row must have an image before text can be added. The dialog
						// closes either way.
						if (picAndfontBean.getIsAddDraw()==false){
							Toast.makeText(EditCollectionDrawActivity.this, "还没有添加详情图片！", Toast.LENGTH_SHORT).show();
						}else{
							describe = str;
							// A row with no infoId does not exist on the server yet, so it is
							// created. Otherwise the existing detail is updated.
							if (picAndfontBean.getInfoId()==null){
								sendDrawDetails(null,str);
								picAndfontBean.setWenziFirst("no");
							}else{
								updataDetail(null,str);
							}
						}
						dialog.dismiss();
					}
				}
			}
		});
		dialog.show();
	}

	//****************选择照片*********************//
	public void initDrawPopupWindow() {
		View popupWindowView = getLayoutInflater().inflate(R.layout.persondata_pop, null);
		// The popup is focusable, so it takes touches and the back key while shown.
		photoMenuWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		photoMenuWindow.setBackgroundDrawable(new ColorDrawable(0));
		photoMenuWindow.showAtLocation(this.getLayoutInflater().inflate(R.layout.activity_main, null), Gravity.BOTTOM, 0, 0);
		photoMenuWindow.setContentView(popupWindowView);
		photoMenuWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		photoMenuWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		photoMenuWindow.setFocusable(true);
		photoMenuWindow.setAnimationStyle(R.style.PopupWindowAnimation);
		ColorDrawable dw = new ColorDrawable(0);
		photoMenuWindow.setBackgroundDrawable(dw);
		// Touches above the top of pop_layout, in the transparent area, close the menu on
		// finger-up. Returning true consumes every touch.
		popupWindowView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int height = popupWindowView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						photoMenuWindow.dismiss();
					}
				}
				return true;
			}
		});
		// Dims the whole window to 0.8 while the menu is open. The dismiss listener restores full
		// opacity however the menu closes.
		backgroundAlpha(0.8f);
		photoMenuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1.0f);
			}
		});
		tv_take_photo = (TextView) popupWindowView.findViewById(R.id.tv_take_photo);
		tv_pick_photo = (TextView) popupWindowView.findViewById(R.id.tv_pick_photo);
		tv_cancel = (TextView) popupWindowView.findViewById(R.id.tv_cancel);

		tv_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				photoMenuWindow.dismiss();
			}
		});
		tv_take_photo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The camera path needs both storage and camera permission. If the user denies
				// them, only the menu is closed.
				if (PermissionsUtil.hasPermission(EditCollectionDrawActivity.this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA})){
					getCamera();
				}else{
					PermissionsUtil.requestPermission(EditCollectionDrawActivity.this, new PermissionListener() {
						@Override
						public void permissionGranted(@NonNull String[] permission) {
							getCamera();
						}

						@Override
						public void permissionDenied(@NonNull String[] permission) {
							photoMenuWindow.dismiss();
						}
					}, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA});
				}

			}
		});
		tv_pick_photo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (PermissionsUtil.hasPermission(EditCollectionDrawActivity.this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})){
					getPhoto();
				}else{
					PermissionsUtil.requestPermission(EditCollectionDrawActivity.this, new PermissionListener() {
						@Override
						public void permissionGranted(@NonNull String[] permissions) {
							getPhoto();
						}

						@Override
						public void permissionDenied(@NonNull String[] permissions) {
							photoMenuWindow.dismiss();
						}
					}, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
				}

			}
		});

	}

	/**
	 * 照相获取
	 */
	public void getCamera() {
		// 跳转到相机Activity
		Intent intentFromCapture = new Intent();

		// Captures are kept in a fixed folder on external storage. mkdirs creates the missing
		// parents.
		File dir = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.photo.choosephotos");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// 跳转到调用系统相机
		intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		DateFormat format = new DateFormat();
		// 给新照的照片文件命名
		name = DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
		photoFile = new File(dir, name);
		// Passing the file URI as EXTRA_OUTPUT makes the camera write the full image there.
		// onActivityResult rebuilds the same path from name.
		Uri uri = Uri.fromFile(photoFile);
		intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
		photoMenuWindow.dismiss();
	}

	/**
	 * 打开相册
	 */
	public void getPhoto() {
		File dir = new File(Environment.getExternalStorageDirectory() +
				"/Android/data/com.photo.choosephotos");
		// Before each gallery pick, the existing files in the folder are deleted.
		if(dir.exists()){
			final File[] files = dir.listFiles();
			for(File f: files){
				if(f.isFile())
					f.delete();
				else
					deleteFile(f.getName());
			}
		}else{
			dir.mkdirs();
		}
		DateFormat format = new DateFormat();
		// 给新照的照片文件命名
		name = DateFormat.format("yyyyMMdd_hhmmss", Calendar
				.getInstance(Locale.CHINA)) + ".jpg";
		// photoFile is named now, but it is filled only after cropping, by saveFile.
		photoFile = new File(dir, name);
		Intent intent = new Intent();
		// 设置Action属性
		intent.setAction(Intent.ACTION_PICK);
		// 设置Type属性
		intent.setType("image/*");
		startActivityForResult(intent, IMAGE_REQUEST_CODE);
		photoMenuWindow.dismiss();

	}

	/**
	 * 处理拍照、相册和裁剪的返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 结果码不等于取消时候
		if (resultCode != RESULT_CANCELED) {
			// Pick and camera results both go to the crop screen. The crop result is decoded and
			// saved, which starts the upload.
			switch (requestCode) {
				case IMAGE_REQUEST_CODE:
					startPhotoZoomselect(data.getData());
					break;
				case CAMERA_REQUEST_CODE:
					// Rebuilt from name, so it matches the file getCamera asked the camera to
					// write.
					File file = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.photo.choosephotos/" + name);
					picPath = file.toString();
					Uri uri = Uri.fromFile(file);
					startPhotoZoom(uri);
					break;
				case RESULT_REQUEST_CODE:
					// Only a non-null result intent reaches the decode step.
					if (data != null && Uri.fromFile(new File(photoFile.getPath())) != null) {
						Bitmap bitmap = null;
						InputStream in = null;
						try {
							in = getContentResolver().openInputStream(uritempFile);
							// If decoding fails, bitmap stays null. saveFile then throws, and
							// saveCroppedImage's catch shows the save-failed toast.
							bitmap = BitmapFactory.decodeStream(in);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} finally {
							if (in != null) {
								try {
									in.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
						saveCroppedImage(data, bitmap);
					}
					break;
			}
		}

		// Passed on after handling so the base class also receives the result.
		super.onActivityResult(requestCode, resultCode, data);

	}

	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}

	/**********
	 * 改变背景颜色，弹窗是背景黑色
	 */
	public void backgroundAlpha(float bgAlpha) {
		// Sets the alpha of the whole activity window. 1.0 is fully opaque.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	/************************** 照片裁剪 ***********************************************************************/

	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		// Crops photoFile itself. For camera results this is the same file as uri, since both come
		// from the same folder and name.
		intent.setDataAndType(Uri.fromFile(new File(photoFile.getPath())), "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");
		// The crop output goes to the external storage root under name, and the crop-result branch
		// reads it back from uritempFile.
		uritempFile = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/" + name);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	/**
	 * 相册裁剪图片
	 * @param uri
	 */
	public void startPhotoZoomselect(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");
		// Same output location as the camera path, so both crop results are read from uritempFile.
		uritempFile = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/" + name);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	private BitmapFactory.Options getBitmapOption(int inSampleSize) {
		System.gc();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inSampleSize = inSampleSize;
		return options;
	}

	/**
	 * 保存裁剪的头像到图片
	 * 保存裁剪之后的图片数据
	 */
	private void saveCroppedImage(Intent data,Bitmap photo) {
		Bundle extras = data.getExtras();

		// The cropped bitmap goes into photoFile. Any exception from writing or uploading ends
		// here with a retry toast.
		String fName = photoFile.toString();
		try {
			saveFile(photo, fName);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(EditCollectionDrawActivity.this, "图片保存失败，请重试！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 将bitmap格式的图片保存到本地
	 * @param bm
	 * @param fileName
	 * @throws Exception
	 */
	public void saveFile(Bitmap bm, String fileName) throws Exception {
		File myCaptureFile = new File(fileName);
		picPath = fileName;
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
		try {
			// Quality 100 is the highest JPEG setting. The stream is closed in finally even if
			// compress throws.
			bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
		} finally {
			bos.close();
		}
		// Main-image uploads create on the first save and update after that. Detail uploads create
		// when the row has no infoId.
		if (isTop.equals("top")){
			topDraw = "top";
			if (topIsFrist){
				saveGoodsTop(photoFile,null);
			}else{
				updataMain(photoFile,null);
			}
		}else{

			if (picAndfontBean.getInfoId()==null){
				sendDrawDetails(photoFile, null);
				// Marked before the server replies, so the text dialog will accept text for this
				// row straight away.
				picAndfontBean.setIsAddDraw(true);
			}else{
				updataDetail(photoFile,null);
			}
		}
	}

	/**
	 * 获取作品信息详情
	 */
	public void getAddedWorksInfo() {
		// Handles the server state: noLogin re-logs in and retries, noSeller checks the seller
		// session and retries, success fills the header and rows, and error shows a toast and
		// closes the activity.
		OkHttpUtils.post().url(URLTOServer.getAddedWorksInfo).addParams("goodsId", goodsId).build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				Toast.makeText(EditCollectionDrawActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response) {
				Log.d(TAG, "onResponse: "+response);
				if (response!=null){
					try {
						JSONObject obj = new JSONObject(response);
						Log.d(TAG, "data " + obj);
						String state=obj.getString("state");
						if(state.equals("noLogin")){
							reLogin_worksinfo();
						}else if(state.equals("noSeller")){
							getSeller_getAddedWorksInfo();
						}else if(state.equals("success")){
							PicAndfontBean bean;
							JSONObject obj_user = obj.getJSONObject("data");
							if(obj_user.isNull("mainImage")==false){
								JSONArray goodsMain = obj_user.getJSONArray("mainImage");
								// Every mainImage entry is applied in turn, so the last one sets
								// iv_top and the "top" id.
								if(goodsMain.length()>0){
									for (int i = 0; i < goodsMain.length(); i++) {
										JSONObject obj_goodsDetai = goodsMain.getJSONObject(i);
										String maindrawdes = obj_goodsDetai.getString("imageDes");
										String imgurl = obj_goodsDetai.getString("imgUrl");
										infoId = obj_goodsDetai.getString("imageId");
										// With no existing description the header shows the prompt
										// text. Otherwise it shows goodDes and marks the text as
										// saved.
										if (goodDes.equals("")){
											tv_top.setText("添加藏品解读（最多200字）");
										}else{
											tv_top.setText(goodDes);
											topDesIsFirst = false;
										}
										ImageLoader.getInstance().displayImage(imgurl, iv_top,displayImageOptions);
										iv_top.setBackgroundColor(Color.parseColor("#eeeeee"));
										isAddTopDraw = true;
										// An existing main image means later main-image uploads go
										// to updataMain.
										topIsFrist = false;
										infoIdMap.put("top",infoId);
									}
								}

							}
							if(obj_user.isNull("extraImage")==false){
								JSONArray goodsDetail = obj_user.getJSONArray("extraImage");
								if(goodsDetail.length()>0){
									for (int i = 0; i < goodsDetail.length(); i++) {
										JSONObject obj_detaile = (JSONObject) goodsDetail.get(i);
										String url = obj_detaile.getString("imgUrl");
										String des = obj_detaile.getString("imageDes");
										String imageId = obj_detaile.getString("imageId");
										Log.d(TAG, "imageId imageId imageId imageId imageId: "+imageId);
										// Rows are keyed by their index as a string. For example,
										// the second detail is stored under "1".
										infoIdMap.put(String.valueOf(i),imageId);
										bean = new PicAndfontBean();
										// Values are compared with the text "null", the string
										// getString gives for a JSON null. Such a row gets the
										// default add image and stays marked as having no image.
										if (!url.equals("null")){
											bean.setPic(url);
											bean.setIsAddDraw(true);
										}else{
											bean.setPic("http://assets.example/app_img/add_collection.png");
										}
										if (!des.equals("null")){
											bean.setWenzi(des);
											bean.setWenziFirst("no");
										}else{
											bean.setWenzi("添加图文详情");
										}
										bean.setInfoId(imageId);
										listBean.add(bean);
									}
								}

							}
							//ListView 适配器
							adapter = new PicAndFondAdapter(EditCollectionDrawActivity.this, listBean);
							listview.setAdapter(adapter);

						}
						else if (state.equals("error")){
							Toast.makeText(EditCollectionDrawActivity.this, "网络异常，稍后再试", Toast.LENGTH_SHORT).show();
							EditCollectionDrawActivity.this.finish();
						}
					}
					catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}


	// 主图
	public void saveGoodsTop(File img, String str){
		// Kept so a retry after re-login or a seller check sends the same file and text.
		this.image = img;
		this.des =str;
		// Every terminal state dismisses this dialog. noLogin and noSeller leave it showing while
		// the retry runs.
		initProgressDialog();
		PostFormBuilder post = OkHttpUtils.post().url(URLTOServer.saveGoodsMain);
		if (!goodsId.isEmpty()){
			post.addParams("goodsId", goodsId);
		}

		if(img!=null){
			try {
				FileInputStream fis = new FileInputStream(img);
				try {
					// The size is read only to log it.
					int fileLen = fis.available();
					Log.d(TAG, "sendDrawToWeb: 5959999999999999999999999999999999999999999999999"+fileLen);
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			String name = img.getName();
			// The main image travels as the multipart part "maImage". A text-only save sends just
			// goodsDes.
			post.addFile("maImage",name,img);
		}
		if (str!=null){
			post.addParams("goodsDes", str);
		}
		post.build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				Toast.makeText(EditCollectionDrawActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
				loadbar.dismiss();
			}
			@Override
			public void onResponse(String response) {
				Log.d(TAG, "response: " + response);
				if (response != null) {
					JSONObject obj = null;
					try {
						obj = new JSONObject(response);
						String state = obj.getString("state");

						if(state.equals("noLogin")){
							reLogin_saveGoodsTop();
						}else if(state.equals("noSeller")){
							getSeller_saveGoodsTop();
						}else if(state.equals("illegal")){
							Toast.makeText(EditCollectionDrawActivity.this, "参数非法或者图片过大！", Toast.LENGTH_SHORT).show();
							loadbar.dismiss();
						}else if (state.equals("noReqScale")) {
							Toast.makeText(EditCollectionDrawActivity.this, "图片长宽比例不对，请重新上传图片！", Toast.LENGTH_SHORT).show();
							loadbar.dismiss();
						}
						else if (state.equals("error")) {
							Toast.makeText(EditCollectionDrawActivity.this, "服务器异常！！", Toast.LENGTH_SHORT).show();
							loadbar.dismiss();
						}
						else if(state.equals("success")){
							JSONObject obj_user = obj.getJSONObject("data");
							String imagePath=obj_user.getString("imagePath");
							// imagePath is "null" after a text-only save, and then the header
							// image is left as it is.
							if (!imagePath.equals("null")){
								ImageLoader.getInstance().displayImage(imagePath, iv_top,displayImageOptions);
								iv_top.setBackgroundColor(Color.parseColor("#eeeeee"));
								isAddTopDraw =true;
								topIsFrist = false;
							}
							loadbar.dismiss();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});

	}


	// 晒详情
	public void sendDrawDetails(File img, String str){
		this.image = img;
		this.des =str;
		initProgressDialog();
		PostFormBuilder post = OkHttpUtils.post().url(URLTOServer.saveGoodsDetail);
		if (!goodsId.isEmpty()){
			post.addParams("goodsId", goodsId);
		}

		if(img!=null){
			try {
				// Opened only to log its size. Callers pass photoFile as img whenever an image is
				// sent.
				FileInputStream fis = new FileInputStream(photoFile);
				try {
					int fileLen = fis.available();
					Log.d(TAG, "sendDrawToWeb: 5959999999999999999999999999999999999999999999999"+fileLen);
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			post.addFile("deImage",img.getName(),img);
		}
		// detailDes is added only when describe has text. A row image click clears describe, so an
		// image upload sends no text.
		if (!describe.isEmpty()){
			post.addParams("detailDes", str);
		}

		post.build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				Toast.makeText(EditCollectionDrawActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
				loadbar.dismiss();
			}
			@Override
			public void onResponse(String response) {
				Log.d(TAG, "response: " + response);
				try {
					if (response != null) {
						JSONObject obj = new JSONObject(response);
						String state = obj.getString("state");
						if(state.equals("noLogin")){
							reLogin_sendDrawDetails();
						}else if(state.equals("noSeller")){
							getSeller_sendDrawDetails();
						}
						else if(state.equals("illegal")){
							Toast.makeText(EditCollectionDrawActivity.this, "参数非法或者图片过大！", Toast.LENGTH_SHORT).show();
							loadbar.dismiss();
						}
						else if (state.equals("error")) {
							Toast.makeText(EditCollectionDrawActivity.this, "服务器异常！！", Toast.LENGTH_SHORT).show();
							loadbar.dismiss();
						}
						else if(state.equals("success")) {
							JSONObject obj_user = obj.getJSONObject("data");
							String imagePath = obj_user.getString("imagePath");
							String detailId = obj_user.getString("detailId");
							// The new detail id is recorded under the row's position.
							infoIdMap.put(String.valueOf(drawPosition), detailId);
							if (!imagePath.equals("null")) {
								picAndfontBean.setPic(imagePath);
							} else {
								picAndfontBean.setPic("http://assets.example/app_img/add_collection.png");
							}
							if (!describe.equals("")) {
								picAndfontBean.setWenzi(describe);
							} else {
								picAndfontBean.setWenzi("添加藏品详情解读");
							}
							// Giving the row its id sends later edits to updataDetail and makes
							// delete go to the server.
							picAndfontBean.setInfoId(detailId);
							adapter.notifyDataSetChanged();
						}
						// Dismissed for every parsed state. The retry paths show the dialog again
						// through initProgressDialog.
						loadbar.dismiss();
					}
				}catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}


	/*修改主图*/
	public void updataMain(File img, String str){
		this.image = img;
		this.des =str;
		// No loading dialog is shown here, which is why dismiss is guarded with a null check
		// below.
		PostFormBuilder post = OkHttpUtils.post().url(URLTOServer.updateMain);
		if (!goodsId.isEmpty()){
			post.addParams("goodsId", goodsId);
		}
		if(img!=null){
			try {
				FileInputStream fis = new FileInputStream(img);
				try {
					int fileLen = fis.available();
					Log.d(TAG, "sendDrawToWeb: 5959999999999999999999999999999999999999999999999"+fileLen);
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			post.addFile("maImage",img.getName(),img);
		}
		if (str!=null){
			post.addParams("goodsDes", str);
		}
		post.build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				Toast.makeText(EditCollectionDrawActivity.this, "网络异常！！", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onResponse(String response) {
				Log.d(TAG, "response: " + response);
				if (response != null) {
					JSONObject obj = null;
					try {
						obj = new JSONObject(response);

						String state = obj.getString("state");
						if(state.equals("noLogin")){
							reLogin_updataMain();
						}else if(state.equals("noSeller")){
							getSeller_updataMain();
						}else if (state.equals("noReqScale")) {
							Toast.makeText(EditCollectionDrawActivity.this, "图片长宽比例不对，请重新上传图片！", Toast.LENGTH_SHORT).show();
							// 此处可能从未显示过加载框
							if (loadbar != null) {
								loadbar.dismiss();
							}
						}
						else if(state.equals("illegal")){
							Toast.makeText(EditCollectionDrawActivity.this, "参数非法或者图片过大！", Toast.LENGTH_SHORT).show();
						}
						else if (state.equals("error")) {
							Toast.makeText(EditCollectionDrawActivity.this, "服务器异常！！", Toast.LENGTH_SHORT).show();
						}
						else if(state.equals("success")){
							JSONObject obj_user = obj.getJSONObject("data");
							String imagePath=obj_user.getString("imagePath");
							if (!imagePath.equals("null")){
								ImageLoader.getInstance().displayImage(imagePath, iv_top,displayImageOptions);
								iv_top.setBackgroundColor(Color.parseColor("#eeeeee"));
								// After any successful main-image update, later uploads keep using
								// this update path.
								topIsFrist = false;
							}

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}


	/*修改详情*/
	public void updataDetail(File img, String str){
		this.image = img;
		this.des =str;
		// Callers reach this only when the row already has an infoId, so the server knows which
		// detail to change.
		String detailId = picAndfontBean.getInfoId();
		PostFormBuilder post = OkHttpUtils.post().url(URLTOServer.updateDetail);
		if (!goodsId.isEmpty()){
			post.addParams("goodsId", goodsId);
		}
		if(img!=null){
			try {
				FileInputStream fis = new FileInputStream(photoFile);
				try {
					int fileLen = fis.available();
					Log.d(TAG, "sendDrawToWeb: 5959999999999999999999999999999999999999999999999"+fileLen);
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			post.addFile("deImage",img.getName(),img);
		}
		if (!describe.isEmpty()){
			post.addParams("detailDes", str);
		}
		if (detailId!=null){
			post.addParams("detailId", detailId);
		}
		post.build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				Toast.makeText(EditCollectionDrawActivity.this, "服务器异常！！", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onResponse(String response) {
				Log.d(TAG, "response: "+response);
				try {
					if (response!=null){
						JSONObject obj = new JSONObject(response);
						String state = obj.getString("state");
						if(state.equals("noLogin")){
							reLogin_updataDetail();
						}else if(state.equals("noSeller")){
							getSeller_updataDetail();
						}
						else if (state.equals("illegal")) {
							Toast.makeText(EditCollectionDrawActivity.this, "参数非法或者图片过大！", Toast.LENGTH_SHORT).show();
						}
						else if (state.equals("error")) {
							Toast.makeText(EditCollectionDrawActivity.this, "服务器异常！！", Toast.LENGTH_SHORT).show();
						}
						else if(state.equals("success")) {
							JSONObject obj_user = obj.getJSONObject("data");
							String imagePath = obj_user.getString("imagePath");
							if (!imagePath.equals("null")) {
								picAndfontBean.setPic(imagePath);
							}
							// The label becomes describe, or the default prompt when nothing was
							// entered.
							if (describe != "") {
								picAndfontBean.setWenzi(describe);
							} else {
								picAndfontBean.setWenzi("添加藏品详情解读");
							}
							adapter.notifyDataSetChanged();
						}
					}
				}catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	/*删除藏品详情*/
	public void delCollectionDetails(){
		// Uses the id of the row set by the delete click.
		String detailId = picAndfontBean.getInfoId();
		OkHttpUtils.post().url(URLTOServer.delCollect).addParams("goodsId", goodsId).addParams("detailId", detailId).build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				Toast.makeText(EditCollectionDrawActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response) {
				Log.d("EditCollectionDraw", "response: " + response);
				if (response != null) {
					JSONObject obj = null;
					try {
						obj = new JSONObject(response);
						String state = obj.getString("state");

						if (state.equals("Illegal")) {
							Toast.makeText(EditCollectionDrawActivity.this, "参数异常！", Toast.LENGTH_SHORT).show();
						} else if(state.equals("noLogin")){
							reLogin_del();
						}else if(state.equals("noSeller")){
							getSeller_delCollectionDetails();
						}
						else if (state.equals("success")) {
							// drawPosition was set by the delete click, so this removes that row
							// from listBean, which the adapter displays.
							listBean.remove(drawPosition);
							adapter.notifyDataSetChanged();
						} else if (state.equals("fail")) {
							Toast.makeText(EditCollectionDrawActivity.this, "删除失败！", Toast.LENGTH_SHORT).show();
						} else if (state.equals("error")) {
							Toast.makeText(EditCollectionDrawActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			}
		});

	}



	/*重新请求*/
	protected void reLogin_saveGoodsTop() {
		// Each reLogin_ method posts the stored phone and password. On "success" it repeats its
		// own interrupted call with the saved image and des; other states are ignored.
		OkHttpUtils.post().url(URLTOServer.reLoginUrl).addParams("phone", userPhone).addParams("password", password).build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				Toast.makeText(EditCollectionDrawActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
				// The loading dialog may never have been created, so dismiss is guarded.
				if (loadbar != null) {
					loadbar.dismiss();
				}

			}

			@Override
			public void onResponse(String response) {
				JSONObject obj = null;
				try {
					obj = new JSONObject(response);
					String state = obj.getString("state");
					if(state.equals("success")){
						saveGoodsTop(image,des);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}


	/*重新请求*/
	protected void reLogin_sendDrawDetails() {
		OkHttpUtils.post().url(URLTOServer.reLoginUrl).addParams("phone", userPhone).addParams("password", password).build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				Toast.makeText(EditCollectionDrawActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
				if (loadbar != null) {
					loadbar.dismiss();
				}

			}

			@Override
			public void onResponse(String response) {
				JSONObject obj = null;
				try {
					obj = new JSONObject(response);
					String state = obj.getString("state");
					if(state.equals("success")){
						sendDrawDetails(image,des);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}

	/*重新请求*/
	protected void reLogin_worksinfo() {
		// Network errors here are ignored, so the details stay unloaded.
		OkHttpUtils.post().url(URLTOServer.reLoginUrl).addParams("phone", userPhone).addParams("password", password).build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {

			}

			@Override
			public void onResponse(String response) {
				JSONObject obj = null;
				try {
					obj = new JSONObject(response);
					String state = obj.getString("state");
					if(state.equals("success")){
						getAddedWorksInfo();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}

	/*重新请求*/
	protected void reLogin_updataDetail() {
		OkHttpUtils.post().url(URLTOServer.reLoginUrl).addParams("phone", userPhone).addParams("password", password).build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				Toast.makeText(EditCollectionDrawActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
				if (loadbar != null) {
					loadbar.dismiss();
				}

			}

			@Override
			public void onResponse(String response) {
				JSONObject obj = null;
				try {
					obj = new JSONObject(response);
					String state = obj.getString("state");
					if(state.equals("success")){
						updataDetail(image,des);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}

	/*重新请求*/
	protected void reLogin_updataMain() {
		OkHttpUtils.post().url(URLTOServer.reLoginUrl).addParams("phone", userPhone).addParams("password", password).build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				Toast.makeText(EditCollectionDrawActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
				if (loadbar != null) {
					loadbar.dismiss();
				}

			}

			@Override
			public void onResponse(String response) {
				JSONObject obj = null;
				try {
					obj = new JSONObject(response);
					String state = obj.getString("state");
					if(state.equals("success")){
						updataMain(image,des);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}

	/*重新请求*/
	protected void reLogin_del() {
		// A successful re-login repeats the delete for the same picAndfontBean.
		OkHttpUtils.post().url(URLTOServer.reLoginUrl).addParams("phone", userPhone).addParams("password", password).build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {

			}

			@Override
			public void onResponse(String response) {
				JSONObject obj = null;
				try {
					obj = new JSONObject(response);
					String state = obj.getString("state");
					if(state.equals("success")){
						delCollectionDetails();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}

	/*查看是否存在卖家*/
	public void getSeller_getAddedWorksInfo() {
		// Each getSeller_ method posts to the seller-session URL with no parameters. On "success"
		// it repeats its interrupted call; errors are ignored.
		OkHttpUtils.post().url(URLTOServer.sellerSession).build().execute(new StringCallback() {
			@Override
			public void onError(okhttp3.Call call, Exception e) {
			}
			@Override
			public void onResponse(String response) {

				Log.d(TAG, "onResponse:" + response);
				if (response != null) {
					try {
						JSONObject obj = new JSONObject(response);
						String state = obj.getString("state");

						if (state.equals("success")) {
							getAddedWorksInfo();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		});
	}

	/*查看是否存在卖家*/
	public void getSeller_saveGoodsTop() {
		OkHttpUtils.post().url(URLTOServer.sellerSession).build().execute(new StringCallback() {
			@Override
			public void onError(okhttp3.Call call, Exception e) {
			}
			@Override
			public void onResponse(String response) {

				Log.d(TAG, "onResponse:" + response);
				if (response != null) {
					try {
						JSONObject obj = new JSONObject(response);
						String state = obj.getString("state");

						if (state.equals("success")) {
							// Repeats the main save with the saved arguments, which shows the
							// loading dialog again.
							saveGoodsTop(image,des);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		});
	}

	/*查看是否存在卖家*/
	public void getSeller_sendDrawDetails() {
		OkHttpUtils.post().url(URLTOServer.sellerSession).build().execute(new StringCallback() {
			@Override
			public void onError(okhttp3.Call call, Exception e) {
			}
			@Override
			public void onResponse(String response) {

				Log.d(TAG, "onResponse:" + response);
				if (response != null) {
					try {
						JSONObject obj = new JSONObject(response);
						String state = obj.getString("state");

						if (state.equals("success")) {
							sendDrawDetails(image,des);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		});
	}

	/*查看是否存在卖家*/
	public void getSeller_updataMain() {
		OkHttpUtils.post().url(URLTOServer.sellerSession).build().execute(new StringCallback() {
			@Override
			public void onError(okhttp3.Call call, Exception e) {
			}
			@Override
			public void onResponse(String response) {

				Log.d(TAG, "onResponse:" + response);
				if (response != null) {
					try {
						JSONObject obj = new JSONObject(response);
						String state = obj.getString("state");

						if (state.equals("success")) {
							updataMain(image,des);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		});
	}

	/*查看是否存在卖家*/
	public void getSeller_updataDetail() {
		OkHttpUtils.post().url(URLTOServer.sellerSession).build().execute(new StringCallback() {
			@Override
			public void onError(okhttp3.Call call, Exception e) {
			}
			@Override
			public void onResponse(String response) {

				Log.d(TAG, "onResponse:" + response);
				if (response != null) {
					try {
						JSONObject obj = new JSONObject(response);
						String state = obj.getString("state");

						if (state.equals("success")) {
							updataDetail(image,des);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		});
	}

	/*查看是否存在卖家*/
	public void getSeller_delCollectionDetails() {
		OkHttpUtils.post().url(URLTOServer.sellerSession).build().execute(new StringCallback() {
			@Override
			public void onError(okhttp3.Call call, Exception e) {
			}
			@Override
			public void onResponse(String response) {

				Log.d(TAG, "onResponse:" + response);
				if (response != null) {
					try {
						JSONObject obj = new JSONObject(response);
						String state = obj.getString("state");

						if (state.equals("success")) {
							delCollectionDetails();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		});
	}


	/*
   加载中动画
    */
	public void initProgressDialog(){
		// Creates the dialog once, not cancelable by touching outside, then shows the same
		// instance on every later call.
		if(loadbar==null){
			loadbar = new Dialog(this, R.style.load_dialog);
			loadbar.setCanceledOnTouchOutside(false);
			View v = getLayoutInflater().inflate(R.layout.anim_load, null);
			loadbar.setContentView(v);
			loadbar.show();
		}else {
			loadbar.show();
		}
	}



	/**
	 * As an inner class, its click handlers write the activity's shared fields (isTop,
	 * picAndfontBean, drawPosition, describe) before starting menus, dialogs or requests.
	 */
	public class PicAndFondAdapter extends BaseAdapter {
		private List<PicAndfontBean> list = new ArrayList<PicAndfontBean>();
		private Activity context;
		private DisplayImageOptions displayImageOptions;

		public PicAndFondAdapter(Activity context,List<PicAndfontBean> list) {
			this.context = context;
			this.list = list;
			// Sets up the image loader before any row calls displayImage.
			ImageLoaderUtils.initBigImageLoader(context);
			displayImageOptions = ImageLoaderUtils.getDisplayOptions();

		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is just the position, since rows have no stable numeric id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// A recycled row reuses its holder from the tag, so views are looked up only once per
			// row view.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.add_collection_item_pic_wenzi, null);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.edit = (TextView) convertView.findViewById(R.id.edit);
				holder.icon_up = (ImageView) convertView.findViewById(R.id.icon_up);
				holder.icon_down = (ImageView) convertView.findViewById(R.id.icon_down);
				holder.icon_delete =  (ImageView) convertView.findViewById(R.id.icon_delete);


				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Handlers capture position and bean at bind time. notifyDataSetChanged rebinds them
			// after any reordering.
			final PicAndfontBean bean = list.get(position);
			holder.edit.setText(bean.getWenzi());
			ImageLoader.getInstance().displayImage(bean.getPic(), holder.img,displayImageOptions);


			//向下
			holder.icon_down.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With a single row, "down" inserts a new default row in front of it. For
					// example, [A] becomes [new, A].
					if (list.size()==1){
						List<PicAndfontBean> newList = new ArrayList<PicAndfontBean>();
						newList.addAll(list);
						list.clear();
						PicAndfontBean bean = new PicAndfontBean();
						bean.setPic("http://assets.example/app_img/add_collection.png");
						bean.setWenzi("添加藏品详情解读");
						list.add(bean);
						list.addAll(newList);
						notifyDataSetChanged();
					}else if (position + 1 < list.size()){
						listBeantwo = list;
						drawPosition = position;
						picAndfontBean = bean;
						indexExChange(list,position,position+1);
						notifyDataSetChanged();
						// The order map is rebuilt from the rows after every move.
						listOrder.clear();
						for (int i = 0;i<list.size();i++){
							HashMap<String, Object> mapOrder= new HashMap<String, Object>();
							mapOrder.put("infoId",list.get(i).getInfoId());
							listOrder.add(mapOrder);
						}
					}
				}
			});
			//向上
			holder.icon_up.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The first row cannot move up; any other row swaps with the one above it.
					if (position > 0) {
						listBeantwo = list;
						drawPosition = position;
						picAndfontBean = bean;
						indexExChange(list,position,position-1);
						notifyDataSetChanged();
						listOrder.clear();
						for (int i = 0;i<list.size();i++){
							HashMap<String, Object> mapOrder= new HashMap<String, Object>();
							mapOrder.put("infoId",list.get(i).getInfoId());
							listOrder.add(mapOrder);
						}
					}
				}
			});
			//删除
			holder.icon_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					drawPosition = position;
					picAndfontBean = bean;

					listBeantwo = list;


					// When the loop ends, infoId holds the clicked row's id.
					for (int i = 0;i<list.size();i++){
						PicAndfontBean newBean = list.get(position);
						infoId = newBean.getInfoId();
					}
					// A row with no id was never saved, so it is removed locally. Otherwise the
					// server delete removes it on success.
					if (infoId==null){
						listBean.remove(position);
						adapter.notifyDataSetChanged();
					}else{
						delCollectionDetails();
					}

				}
			});
			//添加详情图片
			holder.img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					isTop = "noTop";
					type = "2";
					drawPosition = position;
					picAndfontBean = bean;
					// Clearing describe makes the following image upload send no detail text.
					describe = "";
					initDrawPopupWindow();
				}
			});
			//添加文字详情
			holder.edit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					isTop = "noTop";
					type = "2";
					drawPosition = position;
					picAndfontBean = bean;
					// describe is left as it was here; the dialog's OK button sets it.
					initTextPopupWindow("add");
				}
			});
			return convertView;
		}

		/**
		 * Holds one row's views so getView can rebind a recycled row without looking its views up
		 * again.
		 */
		public class ViewHolder {
			public ImageView img;
			private TextView edit;
			public ImageView icon_up;
			public ImageView icon_down;
			public ImageView icon_delete;

		}
	}
}
