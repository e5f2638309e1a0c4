/*
 * Lets a seller attach pictures and text to a goods entry: one main picture with a description in
 * the list header, and detail rows of picture plus text shown through PicAndFondAdapter. loadData
 * fetches what the server already holds for goodsId and fills the header and listBean. A picture
 * then goes menu → camera or gallery → crop → onActivityResult → saveFile, which writes photoFile
 * and uploads it; text goes through initTextPopupWindow to the same upload methods with a null
 * file. Uploads choose create or update from topIsFrist, topDesIsFirst and whether the tapped
 * row's bean has an infoId, and click handlers must set isTop, drawPosition and picAndfontBean
 * before a menu or dialog opens, because the result handlers and response callbacks read those
 * fields. A request answered with noLogin or noSeller is repeated through a reLogin_ or getSeller_
 * method, uploads using the stored image and des.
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
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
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
import com.evterel.fragment.shoppingmall.activity.sell.StoreGoodsShowN;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The initVariables, initViews and loadData overrides are BaseActivity hooks: the first reads the
 * stored login and intent extras, the second builds the list with its header and footer, and the
 * third starts the server fetch.
 */
public class AddCpDrawActivity extends BaseActivity {

    private static final String TAG = "AddCpDrawActivity";
    /**
     * picPath is static, so the last captured or saved picture path outlives this instance. It is
     * set on the capture result and in saveFile.
     */
    public static String picPath = "";
    private DisplayImageOptions displayImageOptions;
    private ImageView add;
    private ImageView iv_back;
    private ImageView iv_top;
    /**
     * The local JPEG that gets uploaded: getCamera makes it the camera's output, getPhoto names it
     * fresh, and saveFile overwrites it with the cropped bitmap before passing it to an upload
     * call.
     */
    private File photoFile;
    /**
     * Timestamped name in the pattern yyyyMMdd_hhmmss plus .jpg, set by getCamera or getPhoto;
     * photoFile, the camera path rebuilt in onActivityResult and the crop output uritempFile all
     * reuse it, so they must be read after the same menu choice.
     */
    private String name;
    private Uri photoUri;
    private EditText et_head_message;
    private String str;
    private TextView tv_head_cancel;
    private ImageView delete_head_sign;
    private TextView tv_head_ok;
    private ListView listview;
    /**
     * Detail rows in display order; the adapter keeps this very list object, so adding or removing
     * here followed by notifyDataSetChanged changes what the list view shows.
     */
    private List<PicAndfontBean> listBean = new ArrayList<PicAndfontBean>();
    /**
     * Bean of the row most recently tapped; the text dialog, saveFile and the detail upload
     * callbacks all update this bean, so it must be set before the picture menu or text dialog
     * opens.
     */
    private PicAndfontBean picAndfontBean;
    private List<PicAndfontBean> listBeantwo = new ArrayList<PicAndfontBean>();
    private PicAndFondAdapter adapter;
    private RelativeLayout rl_top;
    private RelativeLayout rl_add;
    /**
     * Where the crop screen is told to write its JPEG; onActivityResult decodes the cropped bitmap
     * from here rather than from the result intent.
     */
    private Uri uritempFile;
    /**
     * Single loading dialog, built lazily by initProgressDialog and dismissed by the upload
     * callbacks.
     */
    private Dialog loadbar;
    private HashMap<String, String> mapInfoId = new HashMap<String, String>();
    /**
     * Server image ids keyed by "top" for the main picture and by the row index as a string for
     * detail rows, filled from the load response and from sendDrawDetails.
     */
    private HashMap<String, String> infoIdMap = new HashMap<String, String>();
    private String userPhone;
    private String password;
    private String userId;
    /**
     * des and image hold the arguments of the last upload call, so a reLogin_ or getSeller_ retry
     * can repeat it with the same file and text.
     */
    private String des;
    private File image;
    private String goodsId;
    /**
     * Sent back as the worksid extra whenever this screen returns to StoreGoodsShowN.
     */
    private String worksId = "";
    /**
     * "top" for the header picture or text, "noTop" for a detail row; the dialog's OK button
     * checks for both values, while saveFile treats anything other than "top" as a detail row.
     */
    private String isTop = "";
    private String topDraw = "";
    private String infoId;
    private Drawable drawable;
    /**
     * Index of the row last acted on; delCollectionDetails removes this index on success, and
     * sendDrawDetails stores the new id under it in infoIdMap.
     */
    private int drawPosition;
    private int drawid;
    private String type = "";
    private TextView title;
    /**
     * Text for the current detail row, set by the dialog's OK before the upload and read by the
     * response to show on the row; the picture tap clears it, so a picture upload sends no
     * detailDes.
     */
    private String describe = "";
    private String goodDes = "";
    private TextView tv_top;
    private TextView tv_take_photo;
    private TextView tv_pick_photo;
    private TextView tv_cancel;
    private PopupWindow photoMenuWindow;
    /**
     * Rebuilt after each move up or down as one map per row holding that row's infoId, in the new
     * order.
     */
    private List<HashMap<String, Object>> listOrder = new ArrayList<HashMap<String, Object>>();
    /**
     * True until the server holds a main picture: saveFile then chooses saveGoodsTop, and
     * updataMain afterwards. The load response and successful main uploads clear it.
     */
    private Boolean topIsFrist = true;
    /**
     * The same choice for the main description: true sends the first text through saveGoodsTop,
     * false sends it through updataMain. It is cleared on load when goodDes is non-empty, or after
     * the first text is sent.
     */
    private Boolean topDesIsFirst = true;
    /**
     * Set once a main picture is loaded or uploaded; the preview button refuses to open
     * PreviewActivity until then.
     */
    private Boolean isAddTopDraw = false;
    private RelativeLayout look_button;

    /**
     * Request codes for startActivityForResult; onActivityResult tells the gallery pick, camera
     * capture and crop results apart by them, so they must stay distinct.
     */
    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int RESULT_REQUEST_CODE = 2;

    @Override
    protected void initVariables() {
        // Phone and password are read here for the reLogin_ methods, which post them to log in
        // again before a retry; getString returns null for an absent key.
        SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
        userPhone = sharedata.getString("userPhone", null);
        password = sharedata.getString("password", null);
        userId = sharedata.getString("userId", null);

        // goodsId identifies the entry in every request; goodDes is the main description already
        // saved and is shown in the header.
        Intent intent = getIntent();
        goodsId = intent.getStringExtra("goodsId");
        worksId = intent.getStringExtra("worksId");
        goodDes = intent.getStringExtra("goodDes");

        TyjActivityManager.addActivity(this, "AddCpDrawActivity");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView, because Android throws once a
        // window feature is requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.art_add_cangpin_activity);

        listview = (ListView) findViewById(R.id.listview);
        // The header holds the main picture and its description, the footer holds the add-row
        // button; both are inflated without a parent and attached to the list below.
        final View head_view = View.inflate(this, R.layout.add_collection_head_view, null);
        View foot_view = View.inflate(this, R.layout.add_collection_foot_view, null);

        /*
         *点击返回键
		 */
        iv_back = (ImageView) findViewById(R.id.iv_back);
        // The back arrow reopens the goods page with worksid and finishes this activity, so it is
        // removed from the back stack.
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("worksid", worksId);
                intent.setClass(AddCpDrawActivity.this, StoreGoodsShowN.class);
                startActivity(intent);
                finish();
            }
        });
        /**
         * 主图添加图片
         * */

        iv_top = (ImageView) head_view.findViewById(R.id.iv_top);
        // A main picture tap marks the pending picture as "top", so the crop result reaching
        // saveFile goes to saveGoodsTop or updataMain.
        iv_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isTop = "top";
                type = "1";
                initDrawPopupWindow();
            }
        });

        tv_top = (TextView) head_view.findViewById(R.id.tv_top);
        rl_top = (RelativeLayout) head_view.findViewById(R.id.rl_top);
        // The literal text "null" counts as no description; any other value is shown.
        if (!goodDes.equals("null")) {
            tv_top.setText(goodDes);
        }
        // Opens the text dialog for the main description; with isTop set to "top", its OK button
        // calls saveGoodsTop or updataMain.
        rl_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isTop = "top";
                type = "1";
                initTextPopupWindow("top");

            }
        });
        look_button = (RelativeLayout) findViewById(R.id.look_button);
        look_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isAddTopDraw stays false until getAddedWorksInfo or saveGoodsTop sees a main
                // picture, so before one exists only a toast appears.
                if (!isAddTopDraw) {
                    Toast.makeText(AddCpDrawActivity.this, "您还没有添加藏品展示图！", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("goodsId", goodsId);
                    intent.putExtra("addoredit", "add");
                    intent.setClass(AddCpDrawActivity.this, PreviewActivity.class);
                    startActivity(intent);
                }

            }
        });


        add = (ImageView) foot_view.findViewById(R.id.add);
        rl_add = (RelativeLayout) foot_view.findViewById(R.id.rl_add);
        // Header and footer are added before getAddedWorksInfo's response calls setAdapter; older
        // list views accept them only before an adapter is set.
        listview.addHeaderView(head_view);
        listview.addFooterView(foot_view);

        initview();


    }

    @Override
    protected void loadData() {
        // The server fetch fills the header and creates the adapter; until its success response
        // arrives, listview has no adapter.
        getAddedWorksInfo();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key code is handled the same way: return to the goods page with worksid, finish,
        // then pass the event on to the superclass.
        Intent intent = new Intent();
        intent.putExtra("worksid", worksId);
        intent.setClass(AddCpDrawActivity.this, StoreGoodsShowN.class);
        startActivity(intent);
        finish();
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 这是listview的添加按钮
     */

    private void initview() {
        // Starts the detail list empty; rows come from the load response or from the add button.
        listBean.clear();
        rl_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // size > 8 means nine rows already exist, so a tenth is refused: with 9 rows the
                // toast shows, with 8 a ninth placeholder row is appended.
                if (listBean.size() > 8) {
                    Toast.makeText(AddCpDrawActivity.this, "藏品图文详情最多只能添加9条！", Toast.LENGTH_SHORT).show();
                } else {
                    // A new row has only the placeholder picture and prompt text and no infoId, so
                    // its first picture goes to sendDrawDetails, and deleting it removes it
                    // locally without a request.
                    PicAndfontBean bean = new PicAndfontBean();
                    bean.setPic("http://img.artmall.example/app_img/add_collection.png");
                    bean.setWenzi("添加藏品详情解读");
                    listBean.add(bean);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Swaps two entries in place and returns the same list: [A, B, C] with indexes 0 and 1 becomes
     * [B, A, C]. An index outside the list throws IndexOutOfBoundsException.
     */
    public <T> List<T> indexExChange(List<T> list, int index1, int index2) {
        T temp = list.get(index1);
        list.set(index1, list.get(index2));
        list.set(index2, temp);
        return list;
    }

    /*
     * 弹出文字输入对话框
     */

    public void initTextPopupWindow(final String type) {
        // Top-aligned text dialog; what OK does depends on isTop and picAndfontBean, which the
        // handler that opened it has set.
        final Dialog dialog = new Dialog(AddCpDrawActivity.this, R.style.load_dialog);
        View contentView = this.getLayoutInflater().inflate(R.layout.add_cangpin_alertdialog, null);
        dialog.getWindow().setGravity(Gravity.TOP);

        // The dialog's root layout is stretched to the full screen width in pixels, read from the
        // display metrics; the cast requires that layout's parent to be a FrameLayout.
        final DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;

        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(true);
        LinearLayout ll = (LinearLayout) contentView.findViewById(R.id.with);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ll
                .getLayoutParams();
        lp.width = width;
        ll.setLayoutParams(lp);

        title = (TextView) contentView.findViewById(com.yongchun.library.R.id.title);

        tv_head_cancel = (TextView) contentView.findViewById(R.id.tv_head_cancel);
        tv_head_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }

        });

        et_head_message = (EditText) contentView.findViewById(R.id.et_head_message);

        // The soft keyboard is requested once the dialog is showing, when the text field is on
        // screen and can take input.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(et_head_message, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        delete_head_sign = (ImageView) contentView.findViewById(R.id.delete_head_sign);
        delete_head_sign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clear button empties the field; OK then refuses the empty text.
                et_head_message.setText(null);
            }

        });

        tv_head_ok = (TextView) contentView.findViewById(R.id.tv_head_ok);
        tv_head_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text is trimmed, so input of only spaces counts as empty and is refused.
                str = et_head_message.getText().toString().trim();
                if (str.length() == 0) {
                    Toast.makeText(AddCpDrawActivity.this, "您还未输入任何文字！", Toast.LENGTH_SHORT).show();
                } else {
                    if (isTop.equals("top")) {

                        // The first main description is created through saveGoodsTop and later
                        // ones go through updataMain; the header shows the new text at once,
                        // before any server answer.
                        if (topDesIsFirst) {
                            saveGoodsTop(null, str);

                            tv_top.setText(str);
                            topDesIsFirst = false;
                        } else {
                            updataMain(null, str);
                            tv_top.setText(str);
                        }
                        dialog.dismiss();

                    } else if (isTop.equals("noTop")) {
                        // A detail row's text is sent only once the row has a picture;
                        // getIsAddDraw becomes true on load or when saveFile sends the row's first
                        // picture.
                        if (picAndfontBean.getIsAddDraw()) {
                            // describe keeps the text so the response callback can put it on the
                            // row.
                            describe = str;
                            //没有详细描述
                            if (picAndfontBean.getInfoId() == null) {
                                sendDrawDetails(null, str);
                                picAndfontBean.setWenziFirst("no");
                            } else {
                                updataDetail(null, str);
                            }
                        } else {
                            Toast.makeText(AddCpDrawActivity.this, "还没有添加详情图片！", Toast.LENGTH_SHORT).show();

                        }
                        dialog.dismiss();
                    }
                }

            }

        });

        dialog.show();

    }

    /*
     * 图片获取方式
     */
    public void initDrawPopupWindow() {

        // Builds the take-photo, gallery and cancel menu as a focusable popup at the bottom of the
        // screen.
        final View popupWindowView = getLayoutInflater().inflate(R.layout.persondata_pop, null);
        photoMenuWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        photoMenuWindow.setBackgroundDrawable(new ColorDrawable(0));

        photoMenuWindow.showAtLocation(getLayoutInflater().inflate(R.layout.activity_main, null), Gravity.BOTTOM, 0, 0);

        photoMenuWindow.setContentView(popupWindowView);
        photoMenuWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        photoMenuWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        photoMenuWindow.setFocusable(true);
        photoMenuWindow.setAnimationStyle(R.style.PopupWindowAnimation);
        ColorDrawable dw = new ColorDrawable(0);
        photoMenuWindow.setBackgroundDrawable(dw);

        // The popup view spans the width and its visible content starts at pop_layout's top; a
        // finger lifted above that edge closes the menu. Returning true consumes every touch on
        // the view.
        popupWindowView.setOnTouchListener(new View.OnTouchListener() {
            @Override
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
        // Dims the activity window to 0.8 alpha while the menu is up; the dismiss listener
        // restores 1.
        backgroundAlpha(0.8f);
        photoMenuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {                  //弹出窗口消失时需要调用的代码
                backgroundAlpha(1f);        // 此处重置背景色
            }
        });

        tv_take_photo = (TextView) popupWindowView.findViewById(R.id.tv_take_photo);
        tv_pick_photo = (TextView) popupWindowView.findViewById(R.id.tv_pick_photo);//相册
        tv_cancel = (TextView) popupWindowView.findViewById(R.id.tv_cancel);//取消

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoMenuWindow.dismiss();
            }

        });

        tv_take_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera path needs both storage-write and camera permission, the gallery path
                // below only storage write; when a request is denied, the menu just closes.
                if (PermissionsUtil.
                        hasPermission(AddCpDrawActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.CAMERA})) {
                    getCamera();
                } else {
                    PermissionsUtil
                            .requestPermission(AddCpDrawActivity.this, new PermissionListener() {
                                        @Override
                                        public void permissionGranted(@NonNull String[] permissions) {
                                            getCamera();
                                        }

                                        @Override
                                        public void permissionDenied(@NonNull String[] permissions) {
                                            photoMenuWindow.dismiss();
                                        }
                                    },
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                            Manifest.permission.CAMERA});
                }
            }
        });
        tv_pick_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PermissionsUtil.
                        hasPermission(AddCpDrawActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                    getPhoto();
                } else {
                    PermissionsUtil
                            .requestPermission(AddCpDrawActivity.this, new PermissionListener() {
                                        @Override
                                        public void permissionGranted(@NonNull String[] permissions) {
                                            getPhoto();
                                        }

                                        @Override
                                        public void permissionDenied(@NonNull String[] permissions) {
                                            photoMenuWindow.dismiss();
                                        }
                                    },
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                }
            }
        });

    }

    /*
     * 拍照
     */
    public void getCamera() {
        Intent intent1 = new Intent();
        // Captures go into a fixed folder under external storage, which is created on first use.
        File out = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.photo.choosephotos");

        if (!out.exists()) {
            out.mkdirs();
        }
        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        DateFormat f = new DateFormat();
        name = f.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
        photoFile = new File(out, name);
        Uri uri = Uri.fromFile(photoFile);
        // EXTRA_OUTPUT makes the camera write the full-size picture to photoFile instead of
        // returning a thumbnail; onActivityResult then finds it by name in the same folder.
        intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
        photoMenuWindow.dismiss();
    }

    /*
    相册选择
    */
    public void getPhoto() {
        File out = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.photo.choosephotos");
        // Before a gallery pick the folder is emptied: regular files are deleted directly and
        // other entries are passed by name to deleteFile. A missing folder is created instead.
        if (out.exists()) {
            File[] ars = out.listFiles();
            for (File f : ars) {
                if (f.isFile()) {
                    f.delete();
                } else {
                    deleteFile(f.getName());
                }
            }
        } else {
            out.mkdirs();
        }

        DateFormat f = new DateFormat();
        name = f.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
        // photoFile is where the cropped image will be saved again as JPEG before upload.
        photoFile = new File(out, name);

        Intent intent = new Intent();
        /* 开启Pictures画面Type设定为image */
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        /* 取得相片后返回本画面 */
        startActivityForResult(intent, IMAGE_REQUEST_CODE);
        photoMenuWindow.dismiss();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // A cancelled capture, pick or crop ends here without changes; otherwise the request code
        // selects the next step of the picture flow.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case CAMERA_REQUEST_CODE:
                    // 从储存卡获取图片
                    File picture = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.photo.choosephotos/" + name);
                    picPath = picture.toString();

                    startPhotoZoom(Uri.fromFile(picture));////裁剪选择好的图片
                    break;
                case IMAGE_REQUEST_CODE://相册

                    // A picked image goes straight to the crop screen through its content Uri.
                    startPhotoZoomselect(data.getData());
                    break;
                case RESULT_REQUEST_CODE:
                    // The cropped picture is decoded from uritempFile. If that cannot be opened,
                    // bitmap stays null, saveFile then throws and saveCroppedImage logs the
                    // exception, so nothing is uploaded.
                    if (data != null) {
                        if (Uri.fromFile((new File(photoFile.getPath()))) != null) {
                            Bitmap bitmap = null;
                            try {
                                bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uritempFile));
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }                //图片能直接显示
                            //用一下代码把图片转成文件
                            saveCroppedImage(data, bitmap);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns null when the Uri cannot be opened; decodeStream also returns null when the data is
     * not an image.
     */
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

    /**
     * Window alpha runs from 0.0 (transparent) to 1.0 (opaque); 0.8 dims the screen behind the
     * menu.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }


    /**
     * Starts the crop screen for a camera photo; the result returns under RESULT_REQUEST_CODE.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        // The crop source is photoFile, the file that getCamera asked the camera to write.
        intent.setDataAndType(Uri.fromFile((new File(photoFile.getPath()))), "image/*");
        //设置裁剪
        intent.putExtra("crop", "true");
        //输出裁剪的图片路径
        uritempFile = Uri.parse("file:///"
                + Environment.getExternalStorageDirectory().getPath() + "/"
                + name);
        // The cropped JPEG goes to a file of the same name at the external storage root, separate
        // from photoFile in the capture folder; saveFile later re-encodes the decoded bitmap into
        // photoFile.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile);
        intent.putExtra("outputFormat",
                Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, RESULT_REQUEST_CODE);
    }

    /**
     * The same crop request for a gallery pick, except that the source is the picked image's Uri;
     * the output is again uritempFile.
     */
    public void startPhotoZoomselect(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        //设置裁剪
        intent.putExtra("crop", "true");
        //输出裁剪的图片路径
        uritempFile = Uri.parse("file:///"
                + Environment.getExternalStorageDirectory().getPath() + "/"
                + name);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile);
        intent.putExtra("outputFormat",
                Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, RESULT_REQUEST_CODE);
    }

    /**
     * Builds decode options that shrink by inSampleSize: 2 halves width and height and so keeps a
     * quarter of the pixels. A garbage collection is requested first, and inPurgeable marks the
     * pixels as reclaimable.
     */
    private BitmapFactory.Options getBitmapOption(int inSampleSize) {
        System.gc();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inSampleSize = inSampleSize;
        return options;
    }

    /**
     * 将裁剪后的图片保存到文件并上传
     */
    private void saveCroppedImage(Intent data, Bitmap photo) {
        Bundle extras = data.getExtras();
        String fName = photoFile.toString();
        try {
            //保存裁剪后的文件
            saveFile(photo, fName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the cropped bitmap as JPEG at quality 100 to fileName, then uploads photoFile. The caller
     * passes photoFile's path, so the uploaded file is the one just written.
     */
    public void saveFile(Bitmap bm, String fileName) throws Exception {
        File myCaptureFile = new File(fileName);
        picPath = fileName;
        BufferedOutputStream bos = new BufferedOutputStream(
                new FileOutputStream(myCaptureFile));
        // Quality 100 keeps the most detail; the stream is flushed and closed before the upload
        // starts, so the file on disk is complete.
        bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        bos.flush();
        bos.close();

        // For the main picture, the first upload creates it and later ones replace it.
        if (isTop.equals("top")) {
            topDraw = "top";
            if (topIsFrist) {
                saveGoodsTop(photoFile, null);
            } else {
                //修改
                updataMain(photoFile, null);
            }

        } else {
            // A detail row with no server id is created, otherwise it is updated; IsAddDraw is set
            // right away, so the row accepts text even before the server answers.
            if (picAndfontBean.getInfoId() == null) {
                sendDrawDetails(photoFile, null);
                picAndfontBean.setIsAddDraw(true);
            } else {
                //修改
                updataDetail(photoFile, null);
            }

        }
    }


    //获取作品主图和详图显示的信息
    public void getAddedWorksInfo() {
        // Fetches the entry's stored pictures; the response fills the header, builds listBean and
        // then creates the adapter.
        OkHttpUtils
                .post()
                .url(URLTOServer.getAddedWorksInfo)
                .addParams("goodsId", goodsId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(AddCpDrawActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(final String response) {
                        Log.d(TAG, "onResponse: " + response);
                        try {
                            if (response != null) {
                                final JSONObject obj = new JSONObject(response);
                                Log.d(TAG, "data " + obj);
                                String state = obj.getString("state");
                                // noLogin logs in again and noSeller restores the seller session;
                                // both run this fetch again on success.
                                if (state.equals("noLogin")) {   //重新登录
                                    reLogin_worksinfo();
                                } else if (state.equals("noSeller")) {
                                    getSeller_getAddedWorksInfo();
                                } else if (state.equals("success")) {
                                    JSONObject obj_user = obj.getJSONObject("data");
                                    // org.json's getString returns the text "null" for a JSON
                                    // null, which is why this block and the row parsing compare
                                    // against "null".
                                    if (!obj_user.isNull("mainImage")) {
                                        JSONArray goodsMain = obj_user.getJSONArray("mainImage");
                                        if (goodsMain.length() > 0) {
                                            // Every main-image entry overwrites the header, so
                                            // with several entries the last one's picture and
                                            // imageId remain; any entry at all marks the main
                                            // picture as existing.
                                            for (int i = 0; i < goodsMain.length(); i++) {
                                                JSONObject obj_goodsDetai = goodsMain.getJSONObject(i);
                                                String imageDes = obj_goodsDetai.getString("imageDes");
                                                final String imgUrl = obj_goodsDetai.getString("imgUrl");
                                                infoId = obj_goodsDetai.getString("imageId");
                                                // A non-empty goodDes means a description exists, so
                                                // later text goes to updataMain.
                                                if (!goodDes.equals("")) {
                                                    tv_top.setText(goodDes);
                                                    topDesIsFirst = false;
                                                } else {
                                                    tv_top.setText("添加藏品解读（最多200字）");
                                                }
                                                ImageLoader.getInstance().displayImage(imgUrl, iv_top, displayImageOptions);
                                                iv_top.setBackgroundColor(Color.parseColor("#eeeeee"));
                                                isAddTopDraw = true;
                                                topIsFrist = false;
                                                infoIdMap.put("top", infoId);

                                            }
                                        }
                                    }
                                    if (!obj_user.isNull("extraImage")) {

                                        JSONArray goodsDetail = obj_user.getJSONArray("extraImage");

                                        if (goodsDetail.length() > 0) {
                                            // Each extra image becomes one row, in array order.
                                            // Its imageId is stored both in infoIdMap under the
                                            // index and on the bean, and a "null" picture or text
                                            // is replaced by the placeholder or the prompt.
                                            for (int i = 0; i < goodsDetail.length(); i++) {
                                                JSONObject obj_detaile = (JSONObject) goodsDetail.get(i);
                                                String imgUrl = obj_detaile.getString("imgUrl");
                                                String imageDes = obj_detaile.getString("imageDes");
                                                String imageId = obj_detaile.getString("imageId");
                                                Log.d(TAG, "imageId imageId imageId imageId imageId: " + imageId);
                                                infoIdMap.put(String.valueOf(i), imageId);

                                                PicAndfontBean bean = new PicAndfontBean();
                                                // Only a row with a real picture is marked as having
                                                // one, which the text dialog requires before sending
                                                // text.
                                                if (!"null".equals(imgUrl)) {
                                                    bean.setPic(imgUrl);
                                                    bean.setIsAddDraw(true);

                                                } else {
                                                    bean.setPic("http://img.artmall.example/app_img/add_collection.png");
                                                }
                                                if (!"null".equals(imageDes)) {
                                                    bean.setWenzi(imageDes);
                                                    bean.setWenziFirst("no");

                                                } else {
                                                    bean.setWenzi("添加图文详情");
                                                }

                                                bean.setInfoId(imageId);
                                                listBean.add(bean);
                                            }

                                        }


                                    }
                                    // The adapter is created even when both arrays are absent,
                                    // which gives an empty list with only the add button.
                                    adapter = new PicAndFondAdapter(AddCpDrawActivity.this, listBean);
                                    listview.setAdapter(adapter);

                                } else {
                                    // On error the screen closes after the toast; any other state
                                    // is ignored.
                                    if (state.equals("error")) {
                                        Toast.makeText(AddCpDrawActivity.this, "网络异常，稍后再试", Toast.LENGTH_SHORT).show();
                                        finish();
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    //保存主图
    public void saveGoodsTop(File img, String str) {
        // Kept for replay by reLogin_saveGoodsTop and getSeller_saveGoodsTop.
        this.image = img;
        this.des = str;
        initProgressDialog();
        PostFormBuilder post = OkHttpUtils
                .post()
                .url(URLTOServer.saveGoodsMain);
        if (!goodsId.isEmpty()) {
            post.addParams("goodsId", goodsId);
        }
        // The picture goes as multipart field maImage with its file name; the input stream opened
        // above is only used to log the available byte count.
        if (img != null) {
            FileInputStream fis;
            try {
                fis = new FileInputStream(img);
                int fileLen;
                try {
                    fileLen = fis.available();
                    Log.d(TAG, "sendDrawToWeb: 5959999999999999999999999999999999999999999999999" + fileLen);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            }
            String name = img.getName();
            post.addFile("maImage", name, img);
        }
        if (str != null) {
            post.addParams("goodsDes", str);
        }
        post.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(AddCpDrawActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
                loadbar.dismiss();

            }

            @Override
            public void onResponse(final String response) {
                Log.d(TAG, "response: " + response);
                try {
                    if (response != null) {
                        JSONObject obj = new JSONObject(response);
                        String state = obj.getString("state");
                        // noLogin and noSeller leave the loading dialog open; the retry calls this
                        // method again, which shows the dialog anew and dismisses it on its own
                        // answer.
                        if (state.equals("noLogin")) {
                            reLogin_saveGoodsTop();   //重新登录
                        } else if (state.equals("noSeller")) {
                            getSeller_saveGoodsTop();
                        } else if (state.equals("illegal")) {
                            Toast.makeText(AddCpDrawActivity.this, "参数非法或者图片过大！", Toast.LENGTH_SHORT).show();
                            loadbar.dismiss();
                        } else if (state.equals("noReqScale")) {
                            Toast.makeText(AddCpDrawActivity.this, "图片长宽比例不对，请重新上传图片！", Toast.LENGTH_SHORT).show();
                            loadbar.dismiss();
                        } else if (state.equals("error")) {
                            Toast.makeText(AddCpDrawActivity.this, "服务器异常！！", Toast.LENGTH_SHORT).show();
                            loadbar.dismiss();
                        } else if (state.equals("success")) {
                            // On success the header shows the server's copy of the picture; a
                            // text-only save answers with imagePath "null" and leaves the picture
                            // and flags alone.
                            JSONObject obj_user = obj.getJSONObject("data");
                            String imagePath = obj_user.getString("imagePath");
                            if (!"null".equals(imagePath)) {
                                ImageLoader.getInstance().
                                        displayImage(imagePath, iv_top, displayImageOptions);
                                iv_top.setBackgroundColor(Color.parseColor("#eeeeee"));
                                isAddTopDraw = true;

                                topIsFrist = false;

                            }
                            loadbar.dismiss();
                        }
                    }
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
            }
        });
    }

    //发送藏品详情图片和解读
    public void sendDrawDetails(File img, String str) {
        this.image = img;
        this.des = str;
        initProgressDialog();
        PostFormBuilder post = OkHttpUtils
                .post()
                .url(URLTOServer.saveGoodsDetail);
        if (!goodsId.isEmpty()) {
            post.addParams("goodsId", goodsId);
        }
        if (img != null) {
            FileInputStream fis;
            try {
                fis = new FileInputStream(img);
                int fileLen;
                try {
                    fileLen = fis.available();
                    Log.d(TAG, "sendDrawToWeb: 5959999999999999999999999999999999999999999999999" + fileLen);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            }
            post.addFile("deImage", img.getName(), img);
        }

        // detailDes is sent only when describe holds text. The picture tap clears describe, so a
        // picture upload carries no text, while the dialog's OK sets describe to the same text as
        // str.
        if (!describe.isEmpty()) {
            post.addParams("detailDes", str);
        }
        post.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(AddCpDrawActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
                loadbar.dismiss();
            }

            @Override
            public void onResponse(final String response) {
                Log.d(TAG, "response: " + response);
                try {
                    if (response != null) {
                        JSONObject obj = new JSONObject(response);
                        String state = obj.getString("state");
                        if (state.equals("noLogin")) {
                            reLogin_sendDrawDetails();   //重新登录
                        } else if (state.equals("noSeller")) {
                            getSeller_sendDrawDetails();
                        } else if (state.equals("illegal")) {
                            Toast.makeText(AddCpDrawActivity.this, "参数非法或者图片过大！", Toast.LENGTH_SHORT).show();
                            loadbar.dismiss();
                        } else if (state.equals("error")) {
                            Toast.makeText(AddCpDrawActivity.this, "服务器异常！！", Toast.LENGTH_SHORT).show();
                            loadbar.dismiss();
                        } else if (state.equals("success")) {
                            // The detailId in the answer turns the row into an existing one, so
                            // its next picture or text goes to updataDetail.
                            JSONObject obj_user = obj.getJSONObject("data");
                            String imagePath = obj_user.getString("imagePath");
                            String detailId = obj_user.getString("detailId");

                            // The new id is stored under the row index and on the row's bean, which
                            // updataDetail and delCollectionDetails read it from.
                            infoIdMap.put(String.valueOf(drawPosition), detailId);
                            if (!"null".equals(imagePath)) {
                                picAndfontBean.setPic(imagePath);
                            } else {
                                picAndfontBean.setPic("http://img.artmall.example/app_img/add_collection.png");
                            }
                            if (describe != "") {
                                picAndfontBean.setWenzi(describe);
                            } else {
                                picAndfontBean.setWenzi("添加藏品详情解读");
                            }

                            picAndfontBean.setInfoId(detailId);
                            adapter.notifyDataSetChanged();
                        }
                        // The loading dialog closes on every answer whose state is read, including
                        // noLogin and noSeller, whose retry opens it again.
                        loadbar.dismiss();
                    }
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
            }
        });
    }

    //修改主图
    public void updataMain(File img, String str) {
        this.image = img;
        this.des = str;
        initProgressDialog();
        PostFormBuilder post = OkHttpUtils
                .post()
                .url(URLTOServer.updateMain);
        if (!goodsId.isEmpty()) {
            post.addParams("goodsId", goodsId);
        }
        if (img != null) {
            FileInputStream fis;
            try {
                fis = new FileInputStream(img);
                int fileLen;
                try {
                    fileLen = fis.available();
                    Log.d(TAG, "sendDrawToWeb: 5959999999999999999999999999999999999999999999999" + fileLen);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            }
            post.addFile("maImage", img.getName(), img);
        }
        if (str != null) {
            post.addParams("goodsDes", str);
        }
        post.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(AddCpDrawActivity.this, "网络异常！！", Toast.LENGTH_SHORT).show();
                loadbar.dismiss();
            }

            @Override
            public void onResponse(final String response) {
                Log.d(TAG, "response: " + response);
                try {
                    if (response != null) {
                        JSONObject obj = new JSONObject(response);
                        String state = obj.getString("state");
                        if (state.equals("noLogin")) {
                            reLogin_updataMain();   //重新登录
                        } else if (state.equals("noSeller")) {
                            getSeller_updataMain();
                        } else if (state.equals("noReqScale")) {
                            Toast.makeText(AddCpDrawActivity.this, "图片长宽比例不对，请重新上传图片！", Toast.LENGTH_SHORT).show();
                            loadbar.dismiss();
                        } else if (state.equals("illegal")) {
                            Toast.makeText(AddCpDrawActivity.this, "参数非法或者图片过大！", Toast.LENGTH_SHORT).show();
                            loadbar.dismiss();
                        } else if (state.equals("error")) {
                            Toast.makeText(AddCpDrawActivity.this, "服务器异常！！", Toast.LENGTH_SHORT).show();
                            loadbar.dismiss();
                        } else if (state.equals("success")) {
                            JSONObject obj_user = obj.getJSONObject("data");
                            String imagePath = obj_user.getString("imagePath");
                            // A text-only update answers with imagePath "null", which leaves the
                            // header picture unchanged.
                            if (!"null".equals(imagePath)) {
                                ImageLoader.getInstance().
                                        displayImage(imagePath, iv_top, displayImageOptions);
                                iv_top.setBackgroundColor(Color.parseColor("#eeeeee"));
                                topIsFrist = false;
                            }
                            loadbar.dismiss();
                        }
                    }
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
            }
        });
    }

    //修改详情图和描述
    public void updataDetail(File img, String str) {
        this.image = img;
        this.des = str;
        initProgressDialog();
        // The row's server id comes from the row's bean (picAndfontBean). detailId is
        // left out of the request when none is stored.
        String detailId = picAndfontBean.getInfoId();

        PostFormBuilder post = OkHttpUtils
                .post()
                .url(URLTOServer.updateDetail);
        if (!goodsId.isEmpty()) {
            post.addParams("goodsId", goodsId);
        }

        if (img != null) {
            FileInputStream fis;
            try {
                fis = new FileInputStream(img);
                int fileLen;
                try {
                    fileLen = fis.available();
                    Log.d(TAG, "sendDrawToWeb: 5959999999999999999999999999999999999999999999999" + fileLen);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            }
            post.addFile("deImage", img.getName(), img);
        }

        // As in sendDrawDetails, detailDes is sent only when describe holds text.
        if (!describe.isEmpty()) {
            post.addParams("detailDes", str);
        }
        if (detailId != null) {
            post.addParams("detailId", detailId);
        }

        post.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(AddCpDrawActivity.this, "服务器异常！！", Toast.LENGTH_SHORT).show();
                loadbar.dismiss();
            }

            @Override
            public void onResponse(final String response) {
                Log.d(TAG, "response: " + response);
                try {
                    if (response != null) {
                        JSONObject obj = new JSONObject(response);
                        String state = obj.getString("state");
                        if (state.equals("noLogin")) {
                            reLogin_updataDetail();   //重新登录
                        } else if (state.equals("noSeller")) {
                            getSeller_updataDetail();
                        } else if (state.equals("illegal")) {
                            Toast.makeText(AddCpDrawActivity.this, "参数非法或者图片过大！", Toast.LENGTH_SHORT).show();
                            loadbar.dismiss();
                        } else if (state.equals("error")) {
                            Toast.makeText(AddCpDrawActivity.this, "服务器异常！！", Toast.LENGTH_SHORT).show();
                            loadbar.dismiss();
                        } else if (state.equals("success")) {
                            JSONObject obj_user = obj.getJSONObject("data");
                            String imagePath = obj_user.getString("imagePath");
                            if (!"null".equals(imagePath)) {
                                picAndfontBean.setPic(imagePath);
                            }
                            // After a picture-only update, describe was cleared by the picture
                            // tap, so the row's text is reset to the prompt; after a text update
                            // it shows the new text.
                            if (describe != "") {
                                picAndfontBean.setWenzi(describe);
                            } else {
                                picAndfontBean.setWenzi("添加藏品详情解读");
                            }
                            adapter.notifyDataSetChanged();
                            loadbar.dismiss();
                        }
                    }
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
            }
        });
    }

    //删除作品详情
    public void delCollectionDetails() {
        String detailId = picAndfontBean.getInfoId();
        OkHttpUtils.post()
                .url(URLTOServer.delCollect)
                .addParams("goodsId", goodsId)
                .addParams("detailId", detailId)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(AddCpDrawActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "response: " + response);
                        try {
                            if (response != null) {
                                JSONObject obj = new JSONObject(response);
                                String state = obj.getString("state");
                                if (state.equals("Illegal")) {
                                    Toast.makeText(AddCpDrawActivity.this, "参数异常！", Toast.LENGTH_SHORT).show();
                                } else if (state.equals("noLogin")) {
                                    reLogin_del();
                                    //重新登录
                                } else if (state.equals("noSeller")) {
                                    getSeller_delCollectionDetails();
                                } else if (state.equals("success")) {
                                    listBean.remove(drawPosition);
                                    adapter.notifyDataSetChanged();
                                } else if (state.equals("fail")) {
                                    Toast.makeText(AddCpDrawActivity.this, "删除失败！", Toast.LENGTH_SHORT).show();
                                } else if (state.equals("error")) {
                                    Toast.makeText(AddCpDrawActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    
    //重新登录...保存主图
    protected void reLogin_saveGoodsTop(){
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
				JSONObject obj;
				try {
					obj = new JSONObject(response);
					String data = obj.getString("state");			
					if (data.equals("success")) {
						saveGoodsTop(image, des);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
        });
    }
    
  //重新登录...发送藏品详情图片和解读
    protected void reLogin_sendDrawDetails(){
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
				JSONObject obj;
				try {
					obj = new JSONObject(response);
					String data = obj.getString("state");			
					if (data.equals("success")) {
						sendDrawDetails(image,des);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
        });
    }
    
    //重新登录...获取作品主图和详图显示的信息
    protected void reLogin_worksinfo(){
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
				JSONObject obj;
				try {
					obj = new JSONObject(response);
					String data = obj.getString("state");			
					if (data.equals("success")) {
						getAddedWorksInfo();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
        });
    }
    
    //重新登录...修改详情图和描述
    protected void reLogin_updataDetail(){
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
				JSONObject obj;
				try {
					obj = new JSONObject(response);
					String data = obj.getString("state");			
					if (data.equals("success")) {
						updataDetail(image, des);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
        });
    }
    
    //重新登录...修改主图
    protected void reLogin_updataMain(){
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
				JSONObject obj;
				try {
					obj = new JSONObject(response);
					String data = obj.getString("state");			
					if (data.equals("success")) {
						updataMain(image, des);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
        });
    }
    
    /*
     * 重新登录---删除作品详情
     */
    protected void reLogin_del(){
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
				JSONObject obj;
				try {
					obj = new JSONObject(response);
					String data = obj.getString("state");			
					if (data.equals("success")) {
						delCollectionDetails();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
        });
    }
    
    /**
     * Posts to sellerSession with no parameters to restore the seller session after a noSeller
     * answer, then runs the fetch again on success; errors are ignored.
     */
    public void getSeller_getAddedWorksInfo(){

		OkHttpUtils.post()
				.url(URLTOServer.sellerSession)
				.build()
				.execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {							
					}

					@Override
					public void onResponse(String response) {
						Log.d(TAG, "onResponse:"+response);
						try {
							if (response != null) {
								JSONObject obj = new JSONObject(response);
								String state = obj.getString("state");
								if(state.equals("success")){
									getAddedWorksInfo();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
    
    /**
     * noSeller retry for saveGoodsTop, replaying the stored image and des.
     */
    public void getSeller_saveGoodsTop(){

		OkHttpUtils.post()
				.url(URLTOServer.sellerSession)
				.build()
				.execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {							
					}

					@Override
					public void onResponse(String response) {
						Log.d(TAG, "onResponse:"+response);
						try {
							if (response != null) {
								JSONObject obj = new JSONObject(response);
								String state = obj.getString("state");
								if(state.equals("success")){
									saveGoodsTop(image, des);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
    
    /**
     * noSeller retry for sendDrawDetails, replaying the stored image and des for the current row.
     */
    public void getSeller_sendDrawDetails(){

		OkHttpUtils.post()
				.url(URLTOServer.sellerSession)
				.build()
				.execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {							
					}

					@Override
					public void onResponse(String response) {
						Log.d(TAG, "onResponse:"+response);
						try {
							if (response != null) {
								JSONObject obj = new JSONObject(response);
								String state = obj.getString("state");
								if(state.equals("success")){
									sendDrawDetails(image, des);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
    
    /**
     * noSeller retry for updataMain with the stored image and des.
     */
    public void getSeller_updataMain(){

		OkHttpUtils.post()
				.url(URLTOServer.sellerSession)
				.build()
				.execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {							
					}

					@Override
					public void onResponse(String response) {
						Log.d(TAG, "onResponse:"+response);
						try {
							if (response != null) {
								JSONObject obj = new JSONObject(response);
								String state = obj.getString("state");
								if(state.equals("success")){
									updataMain(image, des);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
    
    /**
     * noSeller retry for updataDetail with the stored image and des.
     */
    public void getSeller_updataDetail(){

		OkHttpUtils.post()
				.url(URLTOServer.sellerSession)
				.build()
				.execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {							
					}

					@Override
					public void onResponse(String response) {
						Log.d(TAG, "onResponse:"+response);
						try {
							if (response != null) {
								JSONObject obj = new JSONObject(response);
								String state = obj.getString("state");
								if(state.equals("success")){
									updataDetail(image, des);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
    
    /**
     * noSeller retry for delCollectionDetails, for the row at drawPosition.
     */
    public void getSeller_delCollectionDetails(){

		OkHttpUtils.post()
				.url(URLTOServer.sellerSession)
				.build()
				.execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {							
					}

					@Override
					public void onResponse(String response) {
						Log.d(TAG, "onResponse:"+response);
						try {
							if (response != null) {
								JSONObject obj = new JSONObject(response);
								String state = obj.getString("state");
								if(state.equals("success")){
									delCollectionDetails();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

    /**
     * Creates the loading dialog once and shows it on each call; touches outside do not close it,
     * and the request callbacks dismiss it.
     */
    public void initProgressDialog() {
        if (loadbar == null) {
            loadbar = new Dialog(this, R.style.load_dialog);
            loadbar.setCanceledOnTouchOutside(false);
            View v = getLayoutInflater().inflate(R.layout.anim_load, null);
            loadbar.setContentView(v);
            loadbar.show();
        } else {
            loadbar.show();
        }
    }


    /**
     * Binds detail rows (picture, text, and move-up, move-down and delete icons); its handlers
     * write the tapped row into the activity's drawPosition and picAndfontBean before opening
     * menus or sending requests.
     */
    public class PicAndFondAdapter extends BaseAdapter {

        private List<PicAndfontBean> list = new ArrayList<PicAndfontBean>();
        private Activity context;
        private DisplayImageOptions displayImageOptions;

        public PicAndFondAdapter(Activity context, List<PicAndfontBean> list) {
            super();
            this.context = context;
            // Keeps the caller's list itself, listBean, so changes made on the activity side show
            // after notifyDataSetChanged.
            this.list = list;
            // Uses its own display options from ImageLoaderUtils, separate from the activity's
            // field of the same name.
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
            // The row position doubles as the row id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse the ViewHolder stored in the tag, so findViewById runs only when
            // a row is inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.add_collection_item_pic_wenzi, null);
                holder.img = (ImageView) convertView.findViewById(R.id.img);
                holder.edit = (TextView) convertView.findViewById(R.id.edit);
                holder.icon_up = (ImageView) convertView.findViewById(R.id.icon_up);
                holder.icon_down = (ImageView) convertView.findViewById(R.id.icon_down);
                holder.icon_delete = (ImageView) convertView.findViewById(R.id.icon_delete);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Listeners are attached again on every bind, because a recycled row can show a
            // different position and bean.
            final PicAndfontBean bean = list.get(position);
            holder.edit.setText(bean.getWenzi());
            ImageLoader.getInstance().displayImage(bean.getPic(), holder.img, displayImageOptions);
            //第一位元素下移
            holder.icon_down.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a single row, moving down inserts a placeholder row before it, so [A]
                    // becomes [placeholder, A]; the placeholder has no infoId.
                    if (list.size() == 1) {
                        List<PicAndfontBean> newList = new ArrayList<PicAndfontBean>();
                        newList.addAll(list);
                        list.clear();
                        PicAndfontBean bean = new PicAndfontBean();
                        bean.setPic("http://img.artmall.example/app_img/add_collection.png");
                        bean.setWenzi("添加藏品详情解读");
                        list.add(bean);
                        list.addAll(newList);
                        notifyDataSetChanged();
                    } else if (position + 1 < list.size()) {
                        listBeantwo = list;
                        drawPosition = position;
                        picAndfontBean = bean;
                        list = indexExChange(list, position, position + 1);
                        notifyDataSetChanged();
                        // listOrder is rebuilt from the new order; this handler sends no request.
                        listOrder.clear();
                        for (int i = 0; i < list.size(); i++) {
                            HashMap<String, Object> mapOrder = new HashMap<String, Object>();
                            mapOrder.put("infoId", list.get(i).getInfoId());
                            listOrder.add(mapOrder);
                        }
                    }
                }
            });

            holder.icon_up.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first row cannot move up; any other row swaps with the row above it.
                    if (position > 0) {
                        listBeantwo = list;
                        drawPosition = position;
                        picAndfontBean = bean;
                        list = indexExChange(list, position, position - 1);
                        notifyDataSetChanged();
                        listOrder.clear();
                        for (int i = 0; i < list.size(); i++) {
                            HashMap<String, Object> mapOrder = new HashMap<String, Object>();
                            mapOrder.put("infoId", list.get(i).getInfoId());
                            listOrder.add(mapOrder);
                        }
                    }
                }
            });

            holder.icon_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawPosition = position;
                    picAndfontBean = bean;
                    listBeantwo = list;

                    // Each pass reads the same tapped row, so infoId, the activity field that also
                    // held the main picture's id, ends up as this row's id.
                    for (int i = 0; i < list.size(); i++) {
                        PicAndfontBean newBean = list.get(position);
                        infoId = newBean.getInfoId();
                    }
                    // A row never saved on the server is dropped locally at once; a saved row is
                    // deleted through the server first.
                    if (infoId == null) {
                        listBean.remove(position);
                        adapter.notifyDataSetChanged();
                    } else {
                        delCollectionDetails();
                    }
                }
            });


            holder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Picture tap: routes the coming crop result to this row as a detail picture
                    // and clears describe, so the upload sends no text.
                    isTop = "noTop";
                    type = "2";
                    drawPosition = position;
                    picAndfontBean = bean;
                    describe = "";
                    initDrawPopupWindow();

                }
            });
            // Every bind sets this flag to "yes", replacing a "no" set during loading or by the
            // text dialog.
            bean.setWenziFirst("yes");

            holder.edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Text tap: opens the dialog for this row; its OK sets describe and sends the
                    // text only if the row already has a picture.
                    isTop = "noTop";
                    type = "2";
                    drawPosition = position;
                    picAndfontBean = bean;
                    initTextPopupWindow("add");
                }
            });
            return convertView;
        }

        /**
         * Holds the five views of one row, so each is looked up once per inflated row.
         */
        public class ViewHolder {
            private TextView edit;
            public ImageView img;
            public ImageView icon_up;
            public ImageView icon_down;
            public ImageView icon_delete;
        }

    }


}
