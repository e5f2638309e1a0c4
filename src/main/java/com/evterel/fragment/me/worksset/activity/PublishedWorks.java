/*
 * Lets a user publish a new artwork or edit an existing one: a grid of a main image plus detail
 * images, a name, an author, a two-level category, a size, a description and a target collection,
 * all sent to the server. Tapping the publish button checks the form, collects the local detail
 * files into fileList, and calls publishingDialog, whose PublishThread picks editWork,
 * publishedWork or publishedWorkImg. The main request creates or updates the record first;
 * publishedWorkImg then uploads each detail file in its own request, calling itself until fileList
 * is used up. The static picList, the parallel microBmList and the id lists delPicIds and mDelId
 * are the state that the grid, onActivityResult, getWorksInfo and the upload methods share. In
 * edit mode getWorksInfo fills the form and stampState; when stampState is "1", only detail images
 * can be changed.
 */
package com.evterel.fragment.me.worksset.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.evterel.activity.BaseActivity;
import com.evterel.fragment.artcircle.photochoose.controller.GridViewWithoutScroll;
import com.evterel.fragment.artcircle.photochoose.photo.Item;
import com.evterel.fragment.artcircle.photochoose.util.PictureManageUtil;
import com.evterel.fragment.artcircle.utils.EmojiParser;
import com.evterel.fragment.artcircle.utils.ParseEmojiMsgUtil;
import com.evterel.fragment.me.data.widget.OnWheelChangedListener;
import com.evterel.fragment.me.data.widget.WheelView;
import com.evterel.fragment.me.data.widget.adapters.ArrayWheelAdapter;
import com.evterel.fragment.me.myalbums.utils.TyjActivityManager;
import com.evterel.fragment.me.worksset.adapter.ImgAdapter;
import com.evterel.utils.GetLoginStateUtils;
import com.evterel.utils.URLTOServer;
import com.evterel.utils.granter.PermissionListener;
import com.evterel.utils.granter.PermissionsUtil;
import com.yongchun.library.view.ImageSelectorActivity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.UUID;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnWheelChangedListener so that both wheels of the category popup report their
 * scrolling to onChanged.
 */
public class PublishedWorks extends BaseActivity implements OnWheelChangedListener{
	
	private static final String TAG = "PublishedWorks";
	private InputMethodManager mInputMethodManager;
	private GridViewWithoutScroll gv_img;
	private ImgAdapter imgAdapter;
	private Bitmap addNewPic;
	private Bitmap addMainPic;
	private PopupWindow photoMenuWindow,sortPopWindow;
	
	/**
	 * Base folder for the static helpers createSDDir and isFileExist, which append their argument
	 * to it with no separator in between.
	 */
	public static String SDPATH = Environment.getExternalStorageDirectory()
        + "/Android/data/com.photo.choosephotos";
    /**
     * Image sources in grid order: index 0 is the main image and the rest are detail images. Each
     * entry is a local path or, in edit mode, a server URL, and URLs are told apart by containing
     * "http". The list is static, so loadData clears it for every new screen.
     */
    public static ArrayList<String> picList = new ArrayList<String>();
    /**
     * Server imgIds of a work's existing detail images, in the order getWorksInfo received them,
     * so delPicIds.get(k - 1) belongs to grid cell k.
     */
    public static ArrayList<Integer> delPicIds=new ArrayList<>();
   /**
    * Server ids of replaced detail images; onActivityResult adds each id once, and editWork sends
    * the list as "delPicIds".
    */
   public static ArrayList<Integer> mDelId=new ArrayList<>();
    private ArrayList<String> images;
    private static final int CAMERA_REQUEST_CODE = 10;
    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int RESULT_REQUEST_CODE = 2;
    private TextView tv_address_cancel,tv_address_ok,tv_sort,tv_miaoshu,worksSize,worksname,tv_take_photo,tv_pick_photo,tv_cancel;
    private String name = null;
    private Bitmap bitmap;
    private String picPath = null;
    private String imagePath;
    private EditText et_woreName,author,et_desc_message;
    private TextView title,tv_title,tv_desc_cancel,tv_desc_ok;
    private RelativeLayout rl_sort,rl_size,rl_zuopinji,rl_miaoshu,rl_author,rl_name;
    private String worksName,isOpen,type,find,typeId,userPhone,password;
   
    private ImageView back,delete_sign;
    private Uri mainUriFile = null;
    /**
     * Bitmaps the grid shows. It starts as [addMainPic, addNewPic], and the trailing addNewPic
     * placeholder is dropped once the list reaches ten entries.
     */
    private ArrayList<Bitmap> microBmList = new ArrayList<Bitmap>();
    private String defaultSetId;
    private String imgUrl;
    private TextView tv_publishedworked;
    private final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.photo.choosephotos");
	private String userId= null;
	 /**
	  * Index in fileList of the next detail file to upload. It only grows after a successful
	  * upload, so a retry resumes at the file that failed.
	  */
	 private int number=0;
	 /**
	  * Request code 1 is shared by the size screen and the collection chooser; they are told apart
	  * by result code 101 (size) or 55 (collection).
	  */
	 final int RESULT_CODE = 101;
	 final int REQUEST_CODE=1;
	 final int RESULT_WORKCODE=55;
	 private String workW;
	 private String workH;
	 private String mSetId,mWorksId,loginstate;
	 /**
	  * Local detail-image files rebuilt on each publish tap; publishedWorkImg walks it with
	  * number.
	  */
	 final ArrayList<File> fileList = new ArrayList<File>(); 
	 File mainfile=null;
	 private TextView tv_progress;
	private Dialog loadbar;
	private int worksId;
	private File mainFile,mCurrentPhotoFile;
	/**
	 * Works id returned by the server once the main record is saved. A non-zero value makes
	 * PublishThread send only the remaining detail images on a retry.
	 */
	private int suWorkId;
	private WheelView mViewProvince,mViewCity;
	private String persontype;
	/**
	 * Grid cell last tapped; onActivityResult uses it to decide between appending a picked image
	 * and replacing one.
	 */
	private int replacePosition;
	/**
	 * Set only by getWorksInfo, so for a new work it stays null and nothing is locked; "1" locks
	 * every field except the detail images.
	 */
	private String stampState;
	/**
	 * Reads the stored phone, password and userId (the reLogin methods reuse the phone and
	 * password) and the intent extras. A "workSId" extra is what later switches the screen into
	 * edit mode. The activity also registers itself in TyjActivityManager under "PublishedWorks".
	 */
	@Override
	protected void initVariables() {
		SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
		this.userPhone = sharedata.getString("userPhone", null);
		this.password = sharedata.getString("password", null);
		this.userId=sharedata.getString("userId", null);
		loginstate = GetLoginStateUtils.getLoginState(this);
		
		Intent intent=getIntent();
		worksName=intent.getStringExtra("worksName");
		defaultSetId=intent.getStringExtra("worksId");
		imgUrl=intent.getStringExtra("imgUrl");
		isOpen=intent.getStringExtra("isOpen");
		type=intent.getStringExtra("type");
		typeId=intent.getStringExtra("typeId");
		find=intent.getStringExtra("find");
		mWorksId=intent.getStringExtra("workSId");
		persontype=intent.getStringExtra("persontype");
		TyjActivityManager.addActivity(this, "PublishedWorks");
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	/**
	 * Inflates the layout and wires every row. The order of the checks matters: the stamp lock is
	 * tested before a field is given focus, and the button texts for edit mode versus new work are
	 * set last.
	 */
	@Override
	protected void initViews(Bundle savedInstanceState) {
		this.setContentView(R.layout.publishedworks_activity);
		rl_name=(RelativeLayout) findViewById(R.id.rl_name);
		rl_author=(RelativeLayout) findViewById(R.id.rl_author);
		back=(ImageView) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PublishedWorks.this.finish();
			}
		});
		tv_title=(TextView) findViewById(com.yongchun.library.R.id.title);
		tv_publishedworked=(TextView) findViewById(R.id.tv_publishedworked);
		tv_publishedworked.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String mainImage;
				 // When no image is picked, mainImage is the empty string. The checks then run in
				 // order (image, name, category), and only the first one that fails shows its
				 // toast.
				 if (picList.size() > 0) {
						mainImage = picList.get(0);
					} else {
						mainImage = "";
					}
				 if (mainImage.equals("")) {
					 Toast.makeText(PublishedWorks.this, "请选择展示图！", Toast.LENGTH_SHORT).show();
				 }else if(et_woreName.getText().toString().trim().equals("")){
					 Toast.makeText(PublishedWorks.this, "请填写作品名称！", Toast.LENGTH_SHORT).show();
				 }else if(tv_sort.getText().toString().trim().equals("")){
					 Toast.makeText(PublishedWorks.this, "请填写类别标签！", Toast.LENGTH_SHORT).show();
				 }else{
					 // The whole list is tested as one string, so any entry whose path contains
					 // ".gif" anywhere blocks publishing.
					 if(picList.toString().contains(".gif")){
						 Toast.makeText(PublishedWorks.this, "选择的图片格式有误！", Toast.LENGTH_SHORT).show();
					 }else{
						 // The first image is the main picture; only local detail images are uploaded separately
						 fileList.clear();
						 for (int i = 0; i < picList.size(); i++) {
							 if (i != 0) {
							 	File file = new File(picList.get(i));
							 	if (!picList.get(i).contains("http")) {
							 		fileList.add(file);
							 	}
							 }
						 }
						 // Shows the progress dialog and starts PublishThread, which chooses
						 // between a new work, an edit and a resumed image upload.
						 publishingDialog();
					 }
				 }
			}
		});
		gv_img=(GridViewWithoutScroll) findViewById(R.id.gv_img);
		// Both placeholders come from the same resource, scaled to 200×200, but each is decoded
		// separately, so remove(addMainPic) finds only the leading cell.
		addNewPic = BitmapFactory.decodeResource(this.getResources(), R.mipmap.img_partmap);
		addNewPic = PictureManageUtil.resizeBitmap(addNewPic, 200,200);
		addNewPic.toString();
		addMainPic = BitmapFactory.decodeResource(this.getResources(), R.mipmap.img_partmap);
		addMainPic = PictureManageUtil.resizeBitmap(addMainPic, 200,200);
		addMainPic.toString();
		// Initial grid: a main-image slot followed by the add button.
		microBmList.add(addMainPic);
		microBmList.add(addNewPic);
		imgAdapter = new ImgAdapter(PublishedWorks.this, microBmList);
		gv_img.setAdapter(imgAdapter);
		gv_img.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

				// An out-of-range position only logs, and the previous replacePosition stays in
				// effect.
				int size = microBmList.size();
				if (position >= 0 && position <= (size - 1)) {
					replacePosition = position;
				} else {
					Log.d(TAG, "position越界" + position);
				}

				hideInput(PublishedWorks.this, et_woreName);
				// Storage and camera must both be granted before the selector opens. Otherwise
				// they are requested, and permissionGranted repeats the same branching.
				if (PermissionsUtil.hasPermission(PublishedWorks.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA})) {
					// Branches in order: cell 0 of a stamped work is refused. The last
					// (placeholder) cell opens the selector for 8 images when a main image exists,
					// else 9. The empty main slot also opens it for 9. Any other cell opens it for
					// 1, to replace. Example: grid [b1, b2, placeholder] and a tap on cell 2 gives
					// 2 == size - 1 and picList.size() 2, so it passes 8 with offset 1.
					if(replacePosition == 0) {
						if ("1".equals(stampState)) {
							Toast.makeText(PublishedWorks.this, "签章作品只能修改局部细节图！", Toast.LENGTH_SHORT).show();
						} else if (replacePosition == microBmList.size() - 1) {
							if (picList.size() > 0) {
								ImageSelectorActivity.start(PublishedWorks.this, 8, 1, true,true, false, microBmList.size()-2);
							} else {

								ImageSelectorActivity.start(PublishedWorks.this, 9, 1, true,true, false, microBmList.size()-2);
							}
						} else {
							if (picList.size() == 0) {
								ImageSelectorActivity.start(PublishedWorks.this, 9, 1, true,true, false, microBmList.size()-2);
							} else {
								ImageSelectorActivity.start(PublishedWorks.this, 1, 1, true,true, false, 0);
							}
						}
					} else if (replacePosition == microBmList.size() - 1) {
						if (picList.size() > 0) {
							ImageSelectorActivity.start(PublishedWorks.this, 8, 1, true,true, false, microBmList.size()-2);
						} else {
							ImageSelectorActivity.start(PublishedWorks.this, 9, 1, true,true, false, microBmList.size()-2);
						}
					} else {
						if (picList.size() == 0) {
							ImageSelectorActivity.start(PublishedWorks.this, 9, 1, true,true, false, microBmList.size()-2);
						} else {
							ImageSelectorActivity.start(PublishedWorks.this, 1, 1, true,true, false, 0);
						}
					}
				} else {
					// Runs only after the permission dialog and repeats the branching above with
					// the same replacePosition.
					PermissionsUtil.requestPermission(PublishedWorks.this, new PermissionListener() {
						@Override
						public void permissionGranted(@NonNull String[] permissions) {
							if(replacePosition == 0) {
								if ("1".equals(stampState)) {
									Toast.makeText(PublishedWorks.this, "签章作品只能修改局部细节图！", Toast.LENGTH_SHORT).show();
								} else if (replacePosition == microBmList.size() - 1) {
									if (picList.size() > 0) {
										ImageSelectorActivity.start(PublishedWorks.this, 8, 1, true,true, false, microBmList.size()-2);
									} else {

										ImageSelectorActivity.start(PublishedWorks.this, 9, 1, true,true, false, microBmList.size()-2);
									}
								} else {
									if (picList.size() == 0) {
										ImageSelectorActivity.start(PublishedWorks.this, 9, 1, true,true, false, microBmList.size()-2);
									} else {
										ImageSelectorActivity.start(PublishedWorks.this, 1, 1, true,true, false, 0);
									}
								}
							} else if (replacePosition == microBmList.size() - 1) {
								if (picList.size() > 0) {
									ImageSelectorActivity.start(PublishedWorks.this, 8, 1, true,true, false, microBmList.size()-2);
								} else {
									ImageSelectorActivity.start(PublishedWorks.this, 9, 1, true,true, false, microBmList.size()-2);
								}
							} else {
								if (picList.size() == 0) {
									ImageSelectorActivity.start(PublishedWorks.this, 9, 1, true,true, false, microBmList.size()-2);
								} else {
									ImageSelectorActivity.start(PublishedWorks.this, 1, 1, true,true, false, 0);
								}
							}
						}

						@Override
						public void permissionDenied(@NonNull String[] permissions) {
							Toast.makeText(PublishedWorks.this, "有必要权限未授权", Toast.LENGTH_SHORT).show();
						}
					}, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA});
				}

			}
		});
		et_woreName=(EditText) findViewById(R.id.et_woreName);
		// onResume makes this field non-focusable, so a tap has to re-enable focus and force the
		// keyboard open; a stamped work keeps it closed.
		et_woreName.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (!"1".equals(stampState)) {
					et_woreName.setFocusable(true);
					et_woreName.setFocusableInTouchMode(true);
					et_woreName.requestFocus();
					et_woreName.findFocus();
					mInputMethodManager.showSoftInput(et_woreName, InputMethodManager.SHOW_FORCED);
				} 
			}			
		});
		rl_name.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!"1".equals(stampState)) {
					et_woreName.setFocusable(true);
					et_woreName.setFocusableInTouchMode(true);
					et_woreName.requestFocus();
					et_woreName.findFocus();
					mInputMethodManager.showSoftInput(et_woreName, InputMethodManager.SHOW_FORCED);
				} else {
					Toast.makeText(PublishedWorks.this, "签章作品只能修改局部细节图！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Focus may come from sources other than a tap, so a stamped work also warns here.
		et_woreName.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && "1".equals(stampState)) {
					Toast.makeText(PublishedWorks.this, "签章作品只能修改局部细节图！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// The length check only warns; the text is not cut, and publishing is not blocked.
		et_woreName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable editable) {
				if (editable.length() > 12) {
					Toast.makeText(PublishedWorks.this, "不能超过12个字！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// The author field follows the same tap-to-focus and stamp-lock pattern as the name field.
		author=(EditText) findViewById(R.id.et_author);
		author.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (!"1".equals(stampState)) {
					author.setFocusable(true);
					author.setFocusableInTouchMode(true);
					author.requestFocus();
					author.findFocus();
					mInputMethodManager.showSoftInput(author, InputMethodManager.SHOW_FORCED);
				} else {
					Toast.makeText(PublishedWorks.this, "签章作品只能修改局部细节图！", Toast.LENGTH_SHORT).show();
				}
			}		
		});
		rl_author.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (!"1".equals(stampState)) {
					author.setFocusable(true);
					author.setFocusableInTouchMode(true);
					author.requestFocus();
					author.findFocus();
					mInputMethodManager.showSoftInput(author, InputMethodManager.SHOW_FORCED);
				} 
			}		
		});
		author.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && "1".equals(stampState)) {
					Toast.makeText(PublishedWorks.this, "签章作品只能修改局部细节图！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		author.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable editable) {
				if (editable.length() > 10) {
					Toast.makeText(PublishedWorks.this, "不能超过12个字！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		rl_sort=(RelativeLayout) findViewById(R.id.rl_sort);
		// Hides the keyboard opened from the name field before the category popup covers the
		// bottom of the screen.
		rl_sort.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideInput(PublishedWorks.this, et_woreName);
				if ("1".equals(stampState)) {
					Toast.makeText(PublishedWorks.this, "签章作品只能修改局部细节图！", Toast.LENGTH_SHORT).show();
				} else {
					initSortPopupWindow();
				}
			}
		});
		tv_sort=(TextView) findViewById(R.id.tv_sort);
		rl_size=(RelativeLayout) findViewById(R.id.rl_size);
		// Opens WorkSize under request code 1; its result code 101 carries "workwidth" and
		// "workheight".
		rl_size.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("1".equals(stampState)) {
					Toast.makeText(PublishedWorks.this, "签章作品只能修改局部细节图！", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent=new Intent(PublishedWorks.this,WorkSize.class);
					PublishedWorks.this.startActivityForResult(intent, 1);
				}
			}
		});
		worksSize=(TextView) findViewById(R.id.worksSize);
		rl_zuopinji=(RelativeLayout) findViewById(R.id.rl_zuopinji);
		// Not locked by stampState; it is hidden in edit mode anyway. ChooseZuoPinJiActivity
		// answers with result code 55.
		rl_zuopinji.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(PublishedWorks.this, ChooseZuoPinJiActivity.class);
				PublishedWorks.this.startActivityForResult(intent, 1);
			}
		});
		worksname=(TextView) findViewById(R.id.worksName);
		// Shows the collection name passed as the "worksName" extra until the chooser returns a
		// different one.
		worksname.setText(worksName);
		rl_miaoshu=(RelativeLayout) findViewById(R.id.rl_miaoshu);
		rl_miaoshu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("1".equals(stampState)) {
					Toast.makeText(PublishedWorks.this, "签章作品只能修改局部细节图！", Toast.LENGTH_SHORT).show();
				} else {
					initDescribePopupWindow();
				}
			}
		});
		tv_miaoshu=(TextView) findViewById(R.id.tv_miaoshu);
		// An existing work id means edit mode
		if(mWorksId!=null){
			tv_publishedworked.setText("保存");
			tv_title.setText("编辑作品");
			rl_zuopinji.setVisibility(View.GONE);
			// The request is asynchronous: the form and the grid fill when the response arrives,
			// not before this method returns.
			getWorksInfo();
		}else{
			tv_publishedworked.setText("发布");
			tv_title.setText("发布作品");
			rl_zuopinji.setVisibility(View.VISIBLE);
		}
		
	}
	/**
	 * picList, mDelId and delPicIds are static and outlive earlier screens, so they are emptied
	 * before any image is added.
	 */
	@Override
	protected void loadData() {
		picList.clear();
		mDelId.clear();
		delPicIds.clear();
		
	}
	/**
	 * Each resume makes both text fields non-focusable again, so returning from the selector or a
	 * sub-screen does not pop up the keyboard.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		author.setFocusable(false);
		et_woreName.setFocusable(false);
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	

	/**
	 * The selector result (request code 66) is handled inside the not-cancelled block. Request
	 * code 1 is checked afterwards, on its result code alone.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case 66:
				images = (ArrayList<String>) data.getSerializableExtra("outputList");
				// Several images are appended. Example: [addMainPic, addNewPic] plus two images
				// gives [b1, addNewPic] after the first and [b1, b2, addNewPic] after the second.
				// Each bitmap is downscaled by compressImageFromFile and turned upright by its
				// EXIF orientation.
				if (images.size() <= 9 && images.size() != 1) {
					for (int i = 0; i < images.size(); i++) {
						bitmap = compressImageFromFile(images.get(i));
						int rotate = PictureManageUtil.getCameraPhotoOrientation(images.get(i));
						bitmap = PictureManageUtil.rotateBitmap(bitmap, rotate);
						mCurrentPhotoFile = new File(PHOTO_DIR,
								getPhotoFileName());
						Item item = new Item();
						item.setPhotoPath(mCurrentPhotoFile.getAbsolutePath());
						picList.add(images.get(i));
						microBmList.remove(addMainPic);
						microBmList.remove(microBmList.size() - 1);
						microBmList.add(bitmap);
						if (microBmList.size() != 10) {
							microBmList.add(addNewPic);
						}

					}
				}else if (images.size() == 1) {
					bitmap = compressImageFromFile(images.get(0));
					int rotate = PictureManageUtil.getCameraPhotoOrientation(images.get(0));
					bitmap = PictureManageUtil.rotateBitmap(bitmap, rotate);
					mCurrentPhotoFile = new File(PHOTO_DIR,
							getPhotoFileName());
					Item item = new Item();
					item.setPhotoPath(mCurrentPhotoFile.getAbsolutePath());

					// Example: [b1, b2, placeholder] with cell 2 tapped gives [b1, b2, b3,
					// placeholder], and the path is appended to picList.
					if (replacePosition == microBmList.size() - 1) {
						microBmList.remove(microBmList.size() - 1);
						microBmList.add(bitmap);
						if (microBmList.size() != 10) {
							microBmList.add(addNewPic);
						}
						picList.add(images.get(0));
					} else {
						// An empty picList means the tapped cell was the addMainPic slot at 0; the
						// path is added, and the set below swaps the slot for the bitmap.
						if (picList.size() == 0) {
							picList.add(images.get(0));
						} else {
							if(mWorksId!=null){
							if(replacePosition==0){
								picList.set(replacePosition,images.get(0));
							}else{
							
							// Remember the server id of the replaced detail image so it gets deleted
							// (an image added in this edit has none)
							if(delPicIds!=null && replacePosition<=delPicIds.size()){
							// Example: delPicIds [12, 15, 18] and cell 2 replaced adds id 15. A
							// cell past delPicIds.size() holds an image added in this edit, so
							// nothing is recorded for it.
							int delItem=delPicIds.get(replacePosition-1);
							if(mDelId.size()==0){
								mDelId.add(delItem);
							}else if(!mDelId.contains(delItem)){
								mDelId.add(delItem);
							}
							}
							}
							}
							picList.set(replacePosition,images.get(0));
						}
						// Keeps the bitmap in the same cell index as its path in picList.
						microBmList.set(replacePosition, bitmap);
					}
				}
				imgAdapter.notifyDataSetChanged();
				break;
			default: {
				break;
			}
			}
		}
		// Size arrives as strings and is shown as height×width plus "cm"; editWork parses this
		// exact text back, so the two formats must stay alike.
		if(requestCode==1){
			if(resultCode==RESULT_CODE){
				 workW=data.getStringExtra("workwidth");
				 workH=data.getStringExtra("workheight");
				worksSize.setText(workH+"×"+workW+"cm");
			}
			if(resultCode==RESULT_WORKCODE){
				// A missing "setId" extra becomes 0, which is then sent as the string "0".
				int setId=data.getIntExtra("setId", 0);
				String setName=data.getStringExtra("name");
				mSetId=String.valueOf(setId);
				worksname.setText(setName);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Decodes bounds only, picks a sample size from the longer side against 1400 px, then decodes
	 * for real. Example: 4000×3000 gives 4000 / 1400 = 2.857, so 2, and portrait 3000×4200 gives
	 * 3. BitmapFactory rounds the sample size down to a power of two, so 3 decodes at half size.
	 */
	private Bitmap compressImageFromFile(String srcPath) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, newOpts);

		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;

		float maxHeight = 1400f;
		float maxWidth = 1400f;
		int sampleSize = 1;
		if (w >= h && w > maxWidth) {
			sampleSize = (int) (newOpts.outWidth / maxWidth);
		} else if (w < h && h > maxHeight) {
			sampleSize = (int) (newOpts.outHeight / maxHeight);
		}
		// Keeps the sample size at least 1, for example when the bounds could not be read.
		if (sampleSize <= 0)
			sampleSize = 1;
		newOpts.inSampleSize = sampleSize;

		newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		newOpts.inPurgeable = true;
		newOpts.inInputShareable = true;

		return BitmapFactory.decodeFile(srcPath, newOpts);
	}

	/**
	 * Creates the folder only while external storage is mounted, but returns the File either way;
	 * dirName should begin with a separator because it is concatenated directly.
	 */
	public static File createSDDir(String dirName) throws IOException {
		File dir = new File(SDPATH + dirName);
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			System.out.println("createSDDir:" + dir.getAbsolutePath());
			System.out.println("createSDDir:" + dir.mkdir());
		}
		return dir;
	}

	/**
	 * Reports whether SDPATH + fileName exists; the result of isFile() is not used.
	 */
	public static boolean isFileExist(String fileName) {
		File file = new File(SDPATH + fileName);
		file.isFile();
		return file.exists();
	}

	/**
	 * A random UUID name, so repeated picks never collide on a file name.
	 */
	public String getPhotoFileName() {
		UUID uuid = UUID.randomUUID();
		return uuid + ".jpg";
	}
	
	/**
	 * Builds a new full-width popup on each open, anchored to the bottom, and dims the window to
	 * 0.8 alpha until dismiss restores 1.
	 */
	public void initSortPopupWindow(){
		View popupWindowView = getLayoutInflater().inflate(R.layout.publishedworks_pop, null);
		sortPopWindow=new PopupWindow(popupWindowView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		sortPopWindow.setBackgroundDrawable(new ColorDrawable(0xffffffff));
		sortPopWindow.setAnimationStyle(R.style.AnimationBottomFade);
		sortPopWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		backgroundAlpha(0.8f);
		sortPopWindow.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
		mViewProvince = (WheelView) popupWindowView.findViewById(R.id.id_province);
		mViewCity = (WheelView) popupWindowView.findViewById(R.id.id_city);
		tv_address_cancel=(TextView) popupWindowView.findViewById(R.id.tv_address_cancel);
		tv_address_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sortPopWindow.dismiss();
			}
		});
		tv_address_ok=(TextView) popupWindowView.findViewById(R.id.tv_address_ok);
		// Builds the category text that publishedWork and editWork send as "classify". "其他" stands
		// alone; any other choice is sent as "province/city".
		tv_address_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mCurrentProviceName.equals("其他")){
					tv_sort.setText(mCurrentProviceName);
				}else{
					tv_sort.setText(mCurrentProviceName+"/"+mCurrentCityName);
				}
				sortPopWindow.dismiss();
			}
		});
		setUpListener();
		setUpData();
	}
	
	/**
	 * Both wheels report to onChanged, which keeps the city wheel and the current names in step
	 * with the province wheel.
	 */
	private void setUpListener() {
		mViewProvince.addChangingListener(this);
		mViewCity.addChangingListener(this);
	}
	
	private void setUpData() {
		// Must run before the adapters are built, since the wheels read mProvinceDatas and the
		// city map right after it; updateCities then sets the initial names.
		initPublishedDatas();
		mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(getApplicationContext(), mProvinceDatas));
		mViewProvince.setVisibleItems(5);
		mViewCity.setVisibleItems(5);
		updateCities();
		updateAreas();
	}
	
	/**
	 * Records the name under the city wheel's current item; the lookup of an area list does not
	 * change anything shown.
	 */
	private void updateAreas() {
		int pCurrent = mViewCity.getCurrentItem();
		mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[pCurrent];
		String[] areas = mDistrictDatasMap.get(mCurrentCityName);

		if (areas == null) {
			areas = new String[] { "" };
		}
	}
	
	/**
	 * Takes the province under the wheel, then gives the city wheel that province's list, or [""]
	 * if none. Resetting to item 0 keeps the city index valid for updateAreas.
	 */
	private void updateCities() {
		int pCurrent = mViewProvince.getCurrentItem();
		mCurrentProviceName = mProvinceDatas[pCurrent];
		String[] cities = mCitisDatasMap.get(mCurrentProviceName);
		if (cities == null) {
			cities = new String[] { "" };
		}
		mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
		mViewCity.setCurrentItem(0);
		updateAreas();
	}
	
	/**
	 * Changes the alpha of the whole activity window, which is how the category popup dims the
	 * screen behind it.
	 */
	public void backgroundAlpha(float bgAlpha) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.alpha = bgAlpha;
			getWindow().setAttributes(lp);
	}
	
	/**
	 * Description editor shown as a dialog at the top of the screen. Its content is stretched to
	 * the screen width through its FrameLayout parameters.
	 */
	public void initDescribePopupWindow(){
		final Dialog dialog = new Dialog(PublishedWorks.this,R.style.load_dialog);
		View contentView = getLayoutInflater().inflate(R.layout.published_desc_alertdialog, null);
		dialog.getWindow().setGravity(Gravity.TOP);
		
		DisplayMetrics dm = new DisplayMetrics (); 
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels; 
		dialog.setContentView(contentView);
		dialog.setCanceledOnTouchOutside(true);
		LinearLayout ll = (LinearLayout) contentView.findViewById(R.id.with);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ll.getLayoutParams();
		lp.width=width;
		ll.setLayoutParams(lp);
		
		title=(TextView) contentView.findViewById(com.yongchun.library.R.id.title);
		tv_desc_cancel=(TextView) contentView.findViewById(R.id.tv_desc_cancel);
		tv_desc_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		et_desc_message=(EditText) contentView.findViewById(R.id.et_desc_message);
		// The keyboard is requested once the dialog is visible, because showSoftInput needs the
		// field to be on screen.
		dialog.setOnShowListener(new OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(et_desc_message, InputMethodManager.SHOW_IMPLICIT);
			}
		});
		// Prefills the current description and puts the cursor at its end.
		if ((tv_miaoshu!=null) && (!tv_miaoshu.getText().equals(""))) {
			et_desc_message.setText(tv_miaoshu.getText());
			CharSequence text = et_desc_message.getText();
			if (text instanceof Spannable) {
				Spannable spanText = (Spannable) text;
				Selection.setSelection(spanText, text.length());
			}
		}
		delete_sign=(ImageView) contentView.findViewById(R.id.delete_sign);
		delete_sign.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				et_desc_message.setText(null);
			}
		});
		tv_desc_ok=(TextView) contentView.findViewById(R.id.tv_desc_ok);
		// Unchanged text is ignored, and text over 50 characters is refused with a toast; in every
		// case the dialog closes. Accepted text goes through EmojiParser and ParseEmojiMsgUtil and
		// is shown as a SpannableString.
		tv_desc_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String desc = et_desc_message.getText().toString().trim();
				if (!tv_miaoshu.getText().equals(desc)) {
					if (desc.length() > 50) {
						Toast.makeText(PublishedWorks.this, "描述太长啦！", Toast.LENGTH_SHORT).show();
					} else {
						String unicode = EmojiParser.getInstance(PublishedWorks.this).parseEmoji(desc);
						SpannableString spannableString = ParseEmojiMsgUtil.getExpressionString(PublishedWorks.this, unicode);
						tv_miaoshu.setText(spannableString);
					}
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * A province change rebuilds the city list; a city change only updates the current city name.
	 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == mViewProvince) {
			updateCities();
		} else if (wheel == mViewCity) {
			updateAreas();
		} 
	}
	/**
	 * Creates the work record with picList[0] as the "viewImage" file. Author, description, height
	 * and width are sent only when non-empty, while classify, name and setId are always sent. The
	 * detail images follow in publishedWorkImg.
	 */
	public void publishedWork(){
		for (int i = 0; i < picList.size(); i++) {
			if (i == 0) {
				mainfile = new File(picList.get(0));
			}
		}
		// Without a collection picked through the chooser, the set id from the "worksId" extra is
		// used.
		if (mSetId==null) {
			mSetId=String.valueOf(defaultSetId);
		}
		
		final String mAuthor=author.getText().toString().trim();
		final String des=tv_miaoshu.getText().toString().trim();
		PostFormBuilder builder=OkHttpUtils.post().url(URLTOServer.publishedWork);
		if (mAuthor!=null&&!mAuthor.equals("")) {
			builder.addParams("author", mAuthor);
		}
		builder.addParams("classify", tv_sort.getText().toString().trim());
		if (des!=null&&!des.equals("")) {
			builder.addParams("description", des);
		}
		if (workH!=null&&!workH.equals("")) {
			builder.addParams("height", workH);
		}
		if (workW!=null&&!workW.equals("")) {
			builder.addParams("width", workW);
		}
		builder.addParams("name", et_woreName.getText().toString().trim());
		builder.addParams("setId", mSetId);
		builder.addFile("viewImage", mainfile.getName(), mainfile);
		builder.build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				publishedFailDialog();
			}
			@Override
			public void onResponse(String response) {
				try {
					if (response != null) {
						JSONObject obj = new JSONObject(response);
						String state = obj.getString("state");
						if (state.equals("success")) {
							
							
							JSONObject obj_user=obj.getJSONObject("data");
							suWorkId=obj_user.getInt("worksId");
							
							// With no detail files, the work is done: any registered WorkActivity
							// is closed and a fresh one is opened on the collection. It gets
							// "movetype" and "find" unless persontype is "1".
							if (fileList.size()==0) {
								loadbar.dismiss();
								Toast.makeText(PublishedWorks.this, "发布成功！", Toast.LENGTH_SHORT).show();
								if (TyjActivityManager.activitys.containsKey("WorkActivity")) {
									TyjActivityManager.getActivity("WorkActivity").finish();
								}
								Intent intent=new Intent();
								intent.setClass(PublishedWorks.this, WorkActivity.class);
								intent.putExtra("worksName", worksname.getText().toString().trim());
								intent.putExtra("worksId",mSetId);
								if (!"1".equals(persontype)) {
									intent.putExtra("movetype", "1");
									intent.putExtra("find", find);
								}else{
									intent.putExtra("persontype", persontype);
								}
								startActivity(intent);
								PublishedWorks.this.finish();
							}else{
							// Detail images are uploaded against the suWorkId just returned.
							publishedWorkImg();
							}

						}else if (state.equals("error")) {
							loadbar.dismiss();
							Toast.makeText(PublishedWorks.this, "服务器异常！", Toast.LENGTH_SHORT).show();
						}else if (state.equals("noLogin")) {
							// After a successful re-login, reLogin runs publishedWork again from
							// the start.
							reLogin();
						}else if (state.equals("illegal")) {
							Toast.makeText(PublishedWorks.this, "参数异常！", Toast.LENGTH_SHORT).show();
							publishedFailDialog();
						}else if (state.equals("fail")) {
							Toast.makeText(PublishedWorks.this, "发布失败！", Toast.LENGTH_SHORT).show();
							publishedFailDialog();
						}
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	// Uploads the detail images one by one, recursing until all files are sent
	public void publishedWorkImg(){
		
		// Fills mSetId when this runs directly from PublishThread on a retry, because WorkActivity
		// is opened with it at the end.
		if (mSetId==null) {
			mSetId=String.valueOf(defaultSetId);
		}
		
		PostFormBuilder builder=OkHttpUtils.post().url(URLTOServer.publishedWorkImg);
		builder.addParams("worksId",String.valueOf(suWorkId));
		// One file per request, the one at index number. Progress shows number over
		// picList.size(), main image included. Example: 4 local images means 3 files, shown as
		// 1/4, 2/4 and 3/4 before the screen finishes.
		builder.addFile("viewImage", fileList.get(number).getName(), fileList.get(number));
		builder.build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				publishedFailDialog();
			}
			@Override
			public void onResponse(String response) {
				try {
					if (response != null) {
						JSONObject obj = new JSONObject(response);
						String state = obj.getString("state");
						
						if (state.equals("success")) {
							number++;
							tv_progress.setText(number+"/"+picList.size());
							// After the last file: edit mode opens a fresh WorksDetailActivity,
							// and a new work opens WorkActivity. Either way this screen finishes.
							if (number>=fileList.size()) {
								loadbar.dismiss();
								if(mWorksId!=null){
									Toast.makeText(PublishedWorks.this, "编辑成功！", Toast.LENGTH_SHORT).show();
									if (TyjActivityManager.activitys.containsKey("WorksDetailActivity")) {
										TyjActivityManager.getActivity("WorksDetailActivity").finish();
									}
									Intent intent = new Intent();
									intent.setClass(PublishedWorks.this, WorksDetailActivity.class);
									intent.putExtra("worksId", String.valueOf(suWorkId));
									startActivity(intent);
								}else{
									Toast.makeText(PublishedWorks.this, "发布成功！", Toast.LENGTH_SHORT).show();
									if (TyjActivityManager.activitys.containsKey("WorkActivity")) {
										TyjActivityManager.getActivity("WorkActivity").finish();
									}
									Intent intent = new Intent();
									intent.setClass(PublishedWorks.this, WorkActivity.class);
									intent.putExtra("worksName", worksname.getText().toString().trim());
									intent.putExtra("worksId",mSetId);
									if (!"1".equals(persontype)) {
										intent.putExtra("movetype", "1");
										intent.putExtra("find", find);
									} else {
										intent.putExtra("persontype", "1");
									}
									startActivity(intent);
								}
								PublishedWorks.this.finish();
							}else{
								publishedWorkImg();
							}
						}else if (state.equals("error")) {
							loadbar.dismiss();
							Toast.makeText(PublishedWorks.this, "服务器异常！", Toast.LENGTH_SHORT).show();
						}else if (state.equals("noLogin")) {
							// number is unchanged, so after re-login reLogin_img sends the same
							// file again.
							reLogin_img();
						}else if (state.equals("illegal")) {
							loadbar.dismiss();
							Toast.makeText(PublishedWorks.this, "参数异常！", Toast.LENGTH_SHORT).show();
							publishedFailDialog();
						}else if (state.equals("fail")) {
							loadbar.dismiss();
							Toast.makeText(PublishedWorks.this, "发布失败！", Toast.LENGTH_SHORT).show();
							publishedFailDialog();
						}
					}
					
				} catch (Exception e) {
					loadbar.dismiss();
					e.printStackTrace();
				}
			}
		});
	}
	private String description;
	private ArrayList<String> mImgUrls;
	/**
	 * Loads the work being edited: text fields, stampState, the main image URL and each detail
	 * image's URL and imgId. It then fetches the thumbnails on a background thread.
	 */
	private void getWorksInfo() {
	
		OkHttpUtils.post()
				.url(URLTOServer.worksetDetail)
				.addParams("worksId", mWorksId)
				.build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				Toast.makeText(PublishedWorks.this, "网络异常！", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onResponse(String response) {
				if (response != null) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						String result = jsonObject.getString("state");
						if ("success".equals(result)) {
							JSONObject obj_data = jsonObject.getJSONObject("data");
							mWname = obj_data.getString("name");
							stampState = obj_data.getString("stampState");

							// These reads drop their values but still throw when a key is absent;
							// the catch then stops the form from being filled.
							obj_data.getInt("viewedNum");
							authorT = obj_data.getString("author");
							classify = obj_data.getString("classify");
							height = obj_data.getString("height");
							width = obj_data.getString("width");
							description = obj_data.getString("description");
							obj_data.getBoolean("isLike");
							obj_data.getString("portrait");
							obj_data.getString("nickName");
							obj_data.getInt("worksCount");
							obj_data.getInt("fansNum");
							obj_data.getString("userId");
							obj_data.getString("isAttention");
							String imgUrl = obj_data.getString("imgUrl");
							obj_data.getBoolean("isCollect");
							JSONArray array = obj_data.getJSONArray("detailImg");
							// The main image URL goes first and the detail URLs follow, matching
							// picList order; delPicIds receives the ids in the same order.
							mImgUrls = new ArrayList<String>();
							mImgUrls.add(imgUrl);
							for (int imgIndex = 0; imgIndex < array.length(); imgIndex++) {
								JSONObject imgs = array.getJSONObject(imgIndex);
								String img = imgs.getString("imgUrl");
									int imgId = imgs.getInt("imgId");
								mImgUrls.add(img);
									delPicIds.add(imgId);
							}
							// Download small thumbnails of the existing images for the grid
							new Thread(){
							    public void run() {
							    	for (int i = 0; i < mImgUrls.size(); i++) {
							    		Bitmap myBitmap = null;
							    		try {
							    			// The URL has "bigAbbrImg" replaced by "samAbbrImg"
							    			// before fetching; a failed fetch leaves myBitmap
							    			// null.
							    			URL url = new URL(mImgUrls.get(i).replace("bigAbbrImg", "samAbbrImg"));
							    			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
							    			connection.setDoInput(true);
							    			connection.connect();
							    			InputStream input = connection.getInputStream();
							    			myBitmap = BitmapFactory.decodeStream(input);
							    		}catch (Exception e) {
							    			e.printStackTrace();
							    		}
							    		// A picture that failed to download keeps its cell (empty), so the
							    		// cells stay in step with delPicIds. The lists change on the main
							    		// thread, which the grid reads them on.
							    		final Bitmap thumb = myBitmap;
							    		final String imgUrl = mImgUrls.get(i);
							    		runOnUiThread(new Runnable() {
							    			public void run() {
							    				// The URL itself goes into picList, so the publish
							    				// click and editWork treat it as a server image and
							    				// skip uploading it.
							    				picList.add(imgUrl);
							    				microBmList.remove(addMainPic);
							    				microBmList.remove(microBmList.size() - 1);
							    				microBmList.add(thumb);
							    				if (microBmList.size() != 10) {
							    					microBmList.add(addNewPic);
							    				}
							    				imgAdapter.notifyDataSetChanged();
							    			}
							    		});
							    	}
							    	// The handler runs one more notifyDataSetChanged on the main
							    	// thread after every cell has been queued.
							    	handler.sendEmptyMessage(0);
							    }
							}.start();



							// The text fields fill at once, without waiting for the thumbnails. A
							// server null arrives as the text "null" and is skipped.
							et_woreName.setText(mWname);
							if (authorT!=null&&!authorT.equals("null")) {
								author.setText(authorT);
							}
							if (classify!=null&&!classify.equals("null")) {
								tv_sort.setText(classify);
							}
							if (height!=null&&width!=null&&!height.equals("null")&&!width.equals("null")) {
								worksSize.setText(height+"×"+width+"cm");
							}
							if (description!=null&&!description.equals("null")) {
								tv_miaoshu.setText(description);
							}
						}else if ("noLogin".equals(result)) {
							reLogin_getinfo();
						}else if ("error".equals(result)) {
							Toast.makeText(PublishedWorks.this, R.string.server_error, Toast.LENGTH_SHORT).show();
						}else if ("illegal".equals(result)) {
							Toast.makeText(PublishedWorks.this, R.string.param_error, Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					} else {
						Toast.makeText(PublishedWorks.this, R.string.server_error, Toast.LENGTH_SHORT).show();
					}
				}
		});
	}
	/**
	 * Sends only the fields that differ from what getWorksInfo loaded, plus the works id and the
	 * ids to delete. The main file goes along only if it was replaced by a local image.
	 */
	public void editWork(){
		
		for (int i = 0; i < picList.size(); i++) {
			if (i == 0) {
				// A main image that is still a server URL leaves mainfile null, so no "viewImage"
				// file is attached.
				if (!picList.get(0).contains("http")) {
					mainfile = new File(picList.get(0));
				}else {
					mainfile =null;
				}
			}
		}
		
		String authorText=author.getText().toString().trim();
		String miaoshu=tv_miaoshu.getText().toString().trim();
		String size=worksSize.getText().toString().trim();
		
		// Only fields that changed are sent
		PostFormBuilder builder=OkHttpUtils.post().url(URLTOServer.editWork);
		// Compared with the loaded value. Example: a server "null" author and an empty field
		// differ, so an empty author is sent.
		if (authorText!=null&&!authorText.equals(authorT)) {
			builder.addParams("author",author.getText().toString().trim());
		}
		if (!tv_sort.getText().toString().trim().equals(classify)) {
			builder.addParams("classify", tv_sort.getText().toString().trim());
		}
		if (miaoshu!=null&&!description.equals(miaoshu)) {
			builder.addParams("description", tv_miaoshu.getText().toString().trim());
		}
		if (!size.equals("")) {
			// Reverses the size text. Example: "50×40cm" splits into "50" and "40cm", and cutting
			// the last two characters gives width "40".
			String[] sizeParts=size.split("\\×");
			String wight=sizeParts[1];
			String mHight=sizeParts[0];
			String mWight=wight.substring(0, wight.length()-2);
			if (!mHight.equals(height)) {
				builder.addParams("height", mHight);
			}
			if (!mWight.equals(width)) {
				builder.addParams("width", mWight);
			}
		}
		
		if (!et_woreName.getText().toString().trim().equals(mWname)) {
			builder.addParams("name", et_woreName.getText().toString().trim());
		}
		builder.addParams("worksId", mWorksId);
		if (mainfile!=null) {
			builder.addFile("viewImage", mainfile.getName(), mainfile);
		}
		
		// Always sent, as the list's text form: "[]" when nothing was replaced, or for example
		// "[12, 15]".
		builder.addParams("delPicIds", mDelId.toString());
		builder.build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				publishedFailDialog();
			}
			@Override
			public void onResponse(String response) {
				if (response != null) {
					try {
						JSONObject obj = new JSONObject(response);
						String state = obj.getString("state");
						if (state.equals("success")) {
							
							JSONObject obj_user=obj.getJSONObject("data");
							suWorkId=obj_user.getInt("worksId");
							// No new detail files: a fresh WorksDetailActivity replaces any
							// registered one, and this screen finishes.
							if (fileList.size()==0) {
								loadbar.dismiss();
								Toast.makeText(PublishedWorks.this, "编辑成功！", Toast.LENGTH_SHORT).show();
								if (TyjActivityManager.activitys.containsKey("WorksDetailActivity")) {
									TyjActivityManager.getActivity("WorksDetailActivity").finish();
								}
								Intent intent=new Intent();
								intent.setClass(PublishedWorks.this, WorksDetailActivity.class);
								intent.putExtra("worksId",String.valueOf(suWorkId));
								startActivity(intent);
								PublishedWorks.this.finish();
							}else{
							// New local detail images are uploaded one by one against the id the
							// server returned.
							publishedWorkImg();
							}
						}else if (state.equals("error")) {
							loadbar.dismiss();
							Toast.makeText(PublishedWorks.this, "服务器异常！", Toast.LENGTH_SHORT).show();
						}else if (state.equals("noLogin")) {
							reLogin_edit();
						}else if (state.equals("illegal")) {
							Toast.makeText(PublishedWorks.this, "参数异常！", Toast.LENGTH_SHORT).show();
							publishedFailDialog();
						}else if (state.equals("fail")) {
							Toast.makeText(PublishedWorks.this, "发布失败！", Toast.LENGTH_SHORT).show();
							publishedFailDialog();
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	private String authorT;
	private String height;
	private String width;
	private String mWname;
	private String classify;
	
	/**
	 * Logs in again with the phone and password stored in "data", then repeats publishedWork. A
	 * failed re-login shows the fail dialog.
	 */
	protected void reLogin() {
		OkHttpUtils.post().url(URLTOServer.reLoginUrl).addParams("phone", userPhone)
		.addParams("password", password).build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				publishedFailDialog();
			}
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					String state = jsonObject.getString("state");
					if (state.equals("success")) {
						publishedWork();
					} else {
						publishedFailDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Logs in again with the stored credentials and runs editWork again on success; any failure
	 * shows the fail dialog.
	 */
	protected void reLogin_edit() {
		OkHttpUtils.post().url(URLTOServer.reLoginUrl).addParams("phone", userPhone)
		.addParams("password", password).build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				publishedFailDialog();
			}
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					String state = jsonObject.getString("state");
					if (state.equals("success")) {
						editWork();
					} else {
						publishedFailDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Logs in again and reloads the work on success; network failures are ignored, so the form
	 * simply stays empty.
	 */
	protected void reLogin_getinfo() {
		OkHttpUtils.post().url(URLTOServer.reLoginUrl).addParams("phone", userPhone)
		.addParams("password", password).build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
			}
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					String state = jsonObject.getString("state");
					if (state.equals("success")) {
						getWorksInfo();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Logs in again and retries the upload of the detail file at the current index.
	 */
	protected void reLogin_img() {
		OkHttpUtils.post().url(URLTOServer.reLoginUrl).addParams("phone", userPhone)
		.addParams("password", password).build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				publishedFailDialog();
			}
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					String state = jsonObject.getString("state");
					if (state.equals("success")) {
						publishedWorkImg();
					} else {
						publishedFailDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Shown when a request fails. "重新发布" opens a new loading dialog and runs publish or edit
	 * again (a work already published only gets its remaining detail images). "稍后发布" closes the loading dialog and leaves the screen open.
	 */
	public void publishedFailDialog(){
		final Dialog dialog = new Dialog(PublishedWorks.this,R.style.load_dialog);
		View view = View.inflate(getApplicationContext(),
				R.layout.go_art_dialog, null);
		dialog.setContentView(view);
		((TextView) view.findViewById(com.yongchun.library.R.id.title)).setText("发布失败");
		((TextView) view.findViewById(R.id.message)).setText("请保持网络畅通或稍后发布");
		TextView tv_save_cancel=(TextView) view.findViewById(R.id.tv_save_cancel);
		TextView tv_save=(TextView) view.findViewById(R.id.tv_save);
		tv_save.setText("重新发布");
		tv_save_cancel.setText("稍后发布");
		tv_save_cancel.setTextColor(Color.parseColor("#333333"));
		tv_save_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The loading dialog is not cancelable, so "later" has to close it here as well.
				loadbar.dismiss();
				dialog.dismiss();
			}
		});
		tv_save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A retry opens a new loading dialog whose counter starts at 0 shown, even though
				// number keeps its value.
				publishingDialog();
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * Loading dialog that cannot be cancelled and has a spinning icon. Only the success paths, the
	 * failure branches or "later" close it.
	 */
	public void publishingDialog(){
		loadbar = new Dialog(PublishedWorks.this,R.style.load_dialog);
		View contentView = LayoutInflater.from(PublishedWorks.this).inflate(R.layout.publishedworkloading, null);
		loadbar.setContentView(contentView);
		loadbar.setCancelable(false);
		ImageView iv_rotate=(ImageView) contentView.findViewById(R.id.iv_rotate);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.loading_new);
		LinearInterpolator lin = new LinearInterpolator();
		animation.setInterpolator(lin);
		iv_rotate.startAnimation(animation);
		tv_progress=(TextView) contentView.findViewById(R.id.tv_progress);
		// Shows 0 over the total picture count; publishedWorkImg updates it after each upload.
		tv_progress.setText(0+"/"+picList.size());
		loadbar.show();
		// PublishThread is used only as a Runnable here.
		new Thread(new PublishThread()).start();
	}
	
	/**
	 * Waits 200 ms, then picks the request: edit mode, a resumed upload of detail images, or a new
	 * work. Any exception is only printed.
	 */
	class PublishThread extends Thread{
		@Override
		public void run() {
			try {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
			      // Edit mode is chosen when the "workSId" extra was given. A work already published
			      // here only gets its remaining detail images.
			      if(mWorksId!=null){
			    	 editWork();
			      }else if(suWorkId!=0){
			    	 publishedWorkImg();
			      }else{
				     publishedWork();
			      }
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	 
	 /**
	  * Closes the soft keyboard using the given view's window token.
	  */
	 private void hideInput(Context context, View view) {
			InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	 /**
	  * Created during activity construction on the main thread, so handleMessage runs there; the
	  * thumbnail thread uses it to refresh the grid once it has finished.
	  */
	 @SuppressLint("HandlerLeak")
	 private Handler handler= new Handler(){
		 @Override
		 public void handleMessage(Message msg) {
		    	super.handleMessage(msg);
		    	imgAdapter.notifyDataSetChanged();
		 }
	   };
}
