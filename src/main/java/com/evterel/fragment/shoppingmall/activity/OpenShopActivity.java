/*
 * Collects a shop logo and a shop name from the user and posts them to the server as a request to
 * open a shop. For the logo, a bottom popup menu leads to the camera or the gallery, then to a
 * square crop activity. The cropped bitmap is shown in the round logo view and saved as a JPEG to
 * photoFile, and picPath holds that path once the save succeeds. The name comes from a top dialog
 * that caps input at 20 characters. Submitting uploads photoFile and the name; a noLogin reply
 * triggers a login with the stored phone and password and then repeats the upload, and a success
 * reply shows a dialog that leads to SellActivity.
 */
package com.evterel.fragment.shoppingmall.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.evterel.activity.BaseActivity;
import com.evterel.utils.ACache;
import com.evterel.utils.CircleImageView;
import com.evterel.utils.ImageLoaderUtils;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Locale;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills the BaseActivity hooks initVariables, initViews and loadData. Every click registered in
 * initViews goes through the single onClick switch below, which dispatches on the view id.
 */
public class OpenShopActivity extends BaseActivity implements View.OnClickListener{
    private DisplayImageOptions displayImageOptions;
    private ACache mAcache;
    /**
     * Read from SharedPreferences in initVariables; the stored phone and password are used only by
     * reLogin_applyShop to log in again.
     */
    private String userPhone;
    private String password;
    private String userId;

    private TextView tv_take_photo,tv_pick_photo,tv_cancel;
    private PopupWindow photoMenuWindow;
    /**
     * Null means no usable logo yet, and onClick refuses to submit while it is null. Only saveFile
     * sets it; the camera result, the pick handler and a failed save clear it.
     */
    private String picPath = null;
    /**
     * Target file for the logo, named by timestamp. Both menu handlers assign it before launching
     * their intent, and startPhotoZoom, getImageToView and applyShop all read it.
     */
    private File photoFile;
    private static final String TAG = "OpenShopActivity";
    private ImageView iv_back;
    private LinearLayout ll_shoplogo,ll_shopname;
    private RelativeLayout rl_shopaddress,rl_shopphone,rl_shopbanner,apply_finish;
    private TextView title,name,address,phone;
    private EditText et_message;
    private TextView tv_ok;
    private ImageView delete_sign;
    private CircleImageView logo;
    /**
     * Created once by initProgressDialog and reused for every later request.
     */
    private Dialog loadbar;
    @Override
    protected void initVariables() {
        mAcache=ACache.get(this);
        //初始化ImageLoaderUtils
        ImageLoaderUtils.initBigImageLoader(this);
        displayImageOptions= ImageLoaderUtils.getDisplayOptions();

        // 读取SharedPreferences中需要的数据
        SharedPreferences sharedata = getSharedPreferences("data", MODE_PRIVATE);
        // Each key falls back to null when it has never been stored.
        userPhone= sharedata.getString("userPhone", null);
        password= sharedata.getString("password", null);
        userId= sharedata.getString("userId", null);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView, or Android throws when the feature
        // is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_open_shop);
        // Each row uses this activity as its click listener, so onClick handles the taps by view
        // id.
        iv_back= (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        ll_shoplogo= (LinearLayout) findViewById(R.id.ll_shoplogo);
        logo= (CircleImageView) findViewById(R.id.logo);
        ll_shoplogo.setOnClickListener(this);
        ll_shopname= (LinearLayout) findViewById(R.id.ll_shopname);
        name= (TextView) findViewById(R.id.name);
        ll_shopname.setOnClickListener(this);
        rl_shopaddress= (RelativeLayout) findViewById(R.id.rl_shopaddress);
        address= (TextView) findViewById(R.id.address);
        rl_shopaddress.setOnClickListener(this);
        rl_shopphone= (RelativeLayout) findViewById(R.id.rl_shopphone);
        phone= (TextView) findViewById(R.id.phone);
        rl_shopphone.setOnClickListener(this);
        rl_shopbanner= (RelativeLayout) findViewById(R.id.rl_shopbanner);
        rl_shopbanner.setOnClickListener(this);
        apply_finish= (RelativeLayout)findViewById(R.id.apply_finish);
        apply_finish.setOnClickListener(this);
    }

    @Override
    protected void loadData() {

    }

    //相机和相册等编辑图片的布局
    public void initTOUPopupWindow() {// 创建拍照弹出菜单
        View popupWindowView = getLayoutInflater().inflate(R.layout.persondata_pop, null);
        // The popup spans the full width and wraps its height; passing true makes it focusable, so
        // it takes key input while it is shown.
        photoMenuWindow = new PopupWindow(popupWindowView,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
        photoMenuWindow.setBackgroundDrawable(new ColorDrawable(0));
        // Pins the menu to the bottom edge of the screen with no offset.
        photoMenuWindow.showAtLocation(getLayoutInflater().inflate(R.layout.act_person_data, null), Gravity.BOTTOM, 0, 0);
        photoMenuWindow.setContentView(popupWindowView);
        photoMenuWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        photoMenuWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        photoMenuWindow.setFocusable(true);
        photoMenuWindow.setAnimationStyle(R.style.PopupWindowAnimation);
        ColorDrawable dw = new ColorDrawable(0);
        photoMenuWindow.setBackgroundDrawable(dw);
        popupWindowView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // On ACTION_UP, a touch above the top edge of pop_layout closes the
                // menu. For example, with pop_layout at top 600 px, lifting at y = 300 dismisses
                // it. Returning true consumes every touch on the popup view.
                int height = popupWindowView.findViewById(R.id.pop_layout)
                        .getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        photoMenuWindow.dismiss();
                    }
                }
                return true;
            }
        });

        // Dims the activity window while the menu is open. Cancel, take-photo, pick-photo and
        // outside taps all dismiss the menu, so the dismiss listener below restores full opacity
        // in each case.
        backgroundAlpha(0.8f);
        photoMenuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });

        tv_take_photo = (TextView) popupWindowView
                .findViewById(R.id.tv_take_photo);
        tv_pick_photo = (TextView) popupWindowView
                .findViewById(R.id.tv_pick_photo);
        tv_cancel = (TextView) popupWindowView
                .findViewById(R.id.tv_cancel);

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 退出并取消拍摄；
                photoMenuWindow.dismiss();
            }
        });
        tv_take_photo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent;
                // 调用系统的拍照功能
                intent = new Intent();
                // The camera and gallery handlers both use this same folder for photoFile.
                File dir = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.photo.choosephotos");
                if (!dir.exists()) {// 如期不存在，就创建一个新文件夹；
                    dir.mkdirs();
                }
                Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                DateFormat dateFormat = new DateFormat();
                // hh is the 12-hour field, so 3:04:05 PM gives the time part 030405 and the name
                // ends in _030405.jpg.
                filename = dateFormat.format("yyyyMMdd_hhmmss",
                        Calendar.getInstance(Locale.CHINA)) + ".jpg";
                photoFile = new File(dir, filename);
                // 必须确保文件夹路径存在，否则拍照后无法完成回调；
                Uri uri = Uri.fromFile(photoFile);
                // EXTRA_OUTPUT makes the camera write the full-size photo to photoFile instead of
                // returning a thumbnail.
                intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                // The result comes back to onActivityResult under CAMERA_REQUEST_CODE, which sends
                // photoFile on to the crop step.
                startActivityForResult(intentFromCapture,
                        CAMERA_REQUEST_CODE);
                // 隐藏popupwindow；
                photoMenuWindow.dismiss();
            }
        });

        tv_pick_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 打开相册功能
                File dir = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.photo.choosephotos");
                    // Removes plain files left in the folder before a new name is chosen, so
                    // earlier logos do not pile up.
                    if (dir.exists()) {// 如果文件存在，就删除图片；
                        File[] files = dir.listFiles();
                        for (File f : files) {
                            if (f.isFile()) {
                                f.delete();
                            } else {
                                deleteFile(f.getName());
                            }

                        }
                    } else {// 如果文件夹不存在，新建文件夹；
                        dir.mkdirs();
                    }
                    DateFormat dateFormat = new DateFormat();
                    filename = dateFormat.format("yyyyMMdd_hhmmss",
                            Calendar.getInstance(Locale.CHINA)) + ".jpg";
                    // photoFile is set even though the gallery image is cropped from its own Uri;
                    // getImageToView later writes the cropped bitmap to this path.
                    photoFile = new File(dir, filename);
                    // Clears picPath so submitting fails until the new crop is saved.
                    picPath = null;

                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_PICK);// 图片选择功能；
                    intent.setType("image/*");// 图片类型；

                    // The picked image returns under IMAGE_REQUEST_CODE.
                    startActivityForResult(intent, IMAGE_REQUEST_CODE);
                    photoMenuWindow.dismiss();
                }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {// 检测到设备方向改变事件
        super.onConfigurationChanged(newConfig);

    }

    /**
     * These three codes tell apart the camera, gallery and crop results; both the camera and the
     * gallery results feed into the crop request.
     */
    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int RESULT_REQUEST_CODE = 2;
    /**
     * Holds the most recent timestamped file name, set by both menu handlers.
     */
    private String filename = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A canceled camera, gallery or crop activity is ignored here, so the logo view and
        // picPath stay as they were before.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case CAMERA_REQUEST_CODE:// 拍照；
                    File dir = new File(Environment
                            .getExternalStorageDirectory()
                            + "/Android/data/com.photo.choosephotos" + name);
                    // Clears picPath so submitting waits until the crop result has been saved.
                    picPath = null;
                    // Hands the camera result to the crop step. The Uri built from dir is ignored
                    // by startPhotoZoom, which crops photoFile instead.
                    startPhotoZoom(Uri.fromFile(dir));
                    break;
                case IMAGE_REQUEST_CODE:// 相册图片选择效果；
                    // Crops the picked image directly from the Uri the gallery returned.
                    startPhotoZoomselect(data.getData());
                    break;
                case RESULT_REQUEST_CODE:
                    if (data != null) {
                        // The crop was launched with return-data true, so its bitmap arrives in
                        // the extras of this Intent.
                        getImageToView(data);
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private BitmapFactory.Options getBitmapOption(int inSampleSize) {
        // Requests a garbage collection before building the options. inSampleSize 4, for example,
        // decodes at one quarter of the width and height, which is one sixteenth of the pixels.
        System.gc();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inSampleSize = inSampleSize;
        return options;
    }

    private void getImageToView(Intent data) {
        Bundle extras = data.getExtras();
        // photoFile is set by both the take-photo and pick-photo handlers before their intents start.
        // The cropped bitmap is written to that path and later uploaded by applyShop.
        String fName = photoFile.toString();
        if (extras != null) {
            // Under the key "data", the crop activity returns the 340 by 340 bitmap.
            Bitmap photo = extras.getParcelable("data");
            Drawable drawable = new BitmapDrawable(getResources(), photo);
            logo.setImageDrawable(drawable);
            try {
                // If saving fails, the catch clears picPath so the submit check rejects the
                // incomplete logo.
                saveFile(photo, fName);
            } catch (Exception e) {
                e.printStackTrace();
                picPath = null;
            }
        }
    }

    /**
     * 保存当前图片
     */
    public void saveFile(Bitmap bm, String fileName) throws Exception {
        File myCaptureFile = new File(fileName);
        // picPath is set before the write starts; getImageToView clears it again if writing
        // throws.
        picPath = fileName;
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
        try {
            // Writes the bitmap as a JPEG at quality 100, the least compression.
            bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
        } finally {
            // Closing in finally releases the file even when compress or flush throws.
            bos.close();
        }
    }

    /**
     * Sends a 1:1 crop with 340 by 340 output, and the result arrives under RESULT_REQUEST_CODE.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        // 裁剪的是photoFile，而不是传入的uri
        intent.setDataAndType(Uri.fromFile(new File(photoFile.getPath())),"image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX, aspectY裁剪框宽高比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX, outputY 是照片最后裁剪完的大小；
        intent.putExtra("outputX", 340);
        intent.putExtra("outputY", 340);
        intent.putExtra("return-data", true); // true:不返回uri，false：返回uri；
        startActivityForResult(intent, RESULT_REQUEST_CODE);
    }

    /**
     * Same crop request as startPhotoZoom, except that the gallery Uri it receives is the image
     * cropped.
     */
    public void startPhotoZoomselect(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 340);
        intent.putExtra("outputY", 340);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, RESULT_REQUEST_CODE);
    }

    /**
     * Changes the alpha of the whole activity window; 0.8f makes it 80% opaque, and 1f restores
     * it.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * 设置店铺名称的布局
     */
    public void initNamePopupWindow() {
        final Dialog dialog = new Dialog(this, R.style.load_dialog);
        View contentView = getLayoutInflater().inflate(
                R.layout.add_name_alertdialog, null);
        // Places the name dialog at the top of the screen, which leaves room for the soft keyboard
        // below it.
        dialog.getWindow().setGravity(Gravity.TOP);

        // 获得手机屏幕宽度
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(true);

        LinearLayout ll = (LinearLayout) contentView.findViewById(R.id.with);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ll.getLayoutParams();
        // Stretches the content row to the full screen width, for example 1080 px on a display
        // 1080 px wide.
        lp.width = width;
        ll.setLayoutParams(lp);
        et_message = (EditText) contentView.findViewById(R.id.et_message);
        // LengthFilter(20) truncates typed or pasted text past 20 characters.
        et_message.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        et_message.setHint("最多不能超过20个字！");
        //设置弹出软键盘
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                //得到InputMethodManager的实例
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // Raises the soft keyboard for the name field each time the dialog is shown.
                imm.showSoftInput(et_message, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        dialog.show();
        if (name!=null) {
            // Prefills the current shop name and moves the cursor to its end, so for "Tea" the
            // cursor sits at index 3.
            et_message.setText(name.getText());
            CharSequence text = et_message.getText();
            if (text instanceof Spannable) {
                Spannable spanText = (Spannable) text;
                Selection.setSelection(spanText, text.length());
            }
        }
        title=(TextView)contentView.findViewById(com.yongchun.library.R.id.title);
        title.setText("添加店铺名称");
        tv_ok = (TextView) contentView.findViewById(R.id.tv_ok);
        tv_cancel = (TextView) contentView.findViewById(R.id.tv_cancel);
        delete_sign=(ImageView)contentView.findViewById(R.id.delete_sign);
        delete_sign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The delete icon clears the field but keeps the dialog open.
                et_message.setText(null);
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trims the input first, so "  Tea  " becomes "Tea" and input made only of spaces
                // becomes empty.
                String shopname=et_message.getText().toString().trim();
                // An empty entry shows a toast and keeps the dialog open. An entry equal to the
                // current name just closes it. Any other valid entry replaces the name and then
                // closes.
                if (shopname.length() == 0 || shopname.equals(" ")) {
                    Toast.makeText(OpenShopActivity.this, "还未输入或输入格式不正确！",
                            Toast.LENGTH_SHORT).show();
                }else if (name.getText().equals(shopname)){
                    dialog.dismiss();
                }else if (shopname.length()>20){
                    Toast.makeText(OpenShopActivity.this, "太长啦！", Toast.LENGTH_SHORT).show();
                }else {
                    name.setText(shopname);
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * 申请开店网络请求
     * */
    public void applyShop(){
        // The name sent is the trimmed text of the name view. The logo sent is photoFile.
        String shopName=name.getText().toString().trim();
        // Shows the progress dialog before the request starts. The reply branches close it, except
        // noLogin, which leaves it open while reLogin_applyShop runs.
        initProgressDialog();
        OkHttpUtils.post()
                .url(URLTOServer.applyShop)
                .addFile("shopLog", photoFile.getName(), photoFile)
                .addParams("shopName",shopName)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(OpenShopActivity.this,R.string.net_error,Toast.LENGTH_SHORT).show();
                        loadbar.dismiss();
                    }
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse66666666666666666申请开店:" + response);
                        if (response!=null) {
                            try {
                                JSONObject jobj=new JSONObject(response);
                                String state=jobj.getString("state");
                                // Dispatches on the "state" field of the JSON reply. Any unlisted
                                // state is handled like "fail".
                                if (state.equals("noLogin")) {
                                    // The login call repeats applyShop if it succeeds, so the same
                                    // upload is sent again once the session is restored.
                                    reLogin_applyShop();
                                }else if (state.equals("success")){
                                    showOpenShowDialog();
                                    loadbar.dismiss();
                                }else if (state.equals("appling")){
                                    Toast.makeText(OpenShopActivity.this, "已经提交申请！", Toast.LENGTH_SHORT).show();
                                    loadbar.dismiss();
                                }else if (state.equals("fail")){
                                    Toast.makeText(OpenShopActivity.this, "申请失败！", Toast.LENGTH_SHORT).show();
                                    loadbar.dismiss();
                                }else if (state.equals("error")){
                                    Toast.makeText(OpenShopActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                                    loadbar.dismiss();
                                }else {
                                    Toast.makeText(OpenShopActivity.this, "申请失败！", Toast.LENGTH_SHORT).show();
                                    loadbar.dismiss();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(OpenShopActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                                loadbar.dismiss();
                            }
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // The address, phone and banner rows are registered as well but have no case here, so
        // tapping them has no effect.
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_shopname:
                initNamePopupWindow();
                break;
            case R.id.ll_shoplogo:
                initTOUPopupWindow();
                break;
            case R.id.apply_finish:
                // Submitting needs both a saved logo (picPath set) and a non-empty name; otherwise
                // a toast names what is missing.
                if (picPath==null||name.getText().length()==0){
                    Toast.makeText(OpenShopActivity.this, "您还有店铺logo或店铺名称没有填！", Toast.LENGTH_SHORT).show();
                }else {
                    applyShop();
                }
                break;
        }
    }

    /**
     *申请开店重新登录网络请求
     * */
    protected void reLogin_applyShop() {
        // Logs in with the stored phone and password. Only a "success" state repeats applyShop;
        // any other state or error closes the progress dialog and shows a message.
        OkHttpUtils.post()
                .url(URLTOServer.reLoginUrl)
                .addParams("phone",userPhone)
                .addParams("password",password)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(OpenShopActivity.this,R.string.net_error,Toast.LENGTH_SHORT).show();
                        loadbar.dismiss();
                    }
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json=new JSONObject(response);
                            String state=json.getString("state");
                            // If the repeated applyShop gets noLogin again, this login runs once
                            // more, so the two calls keep alternating for as long as the server
                            // keeps returning those two states.
                            if (state.equals("success")) {
                                applyShop();
                            } else {
                                Toast.makeText(OpenShopActivity.this, "申请失败！", Toast.LENGTH_SHORT).show();
                                loadbar.dismiss();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(OpenShopActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                            loadbar.dismiss();
                        }
                    }
                });
    }

    /**
     * 申请成功提醒布局
     */

    public void showOpenShowDialog() {
        final Dialog dialog = new Dialog(this, R.style.load_dialog);
        View view = View.inflate(getApplicationContext(),
                R.layout.goods_down_dialog, null);
        dialog.setContentView(view);
        // The dialog cannot be canceled, so the back key does not close it and leaving goes
        // through ll_ok.
        dialog.setCancelable(false);
        ((TextView) view.findViewById(com.yongchun.library.R.id.title)).setText("提交成功！");
        ((TextView) view.findViewById(R.id.message)).setText("工作人员正在努力审核，请耐心等候！");
        TextView tv_save = (TextView) view.findViewById(R.id.tv_save);
        tv_save.setText("返回主页");
        tv_save.setTextColor(Color.parseColor("#333333"));
        LinearLayout ll_ok = (LinearLayout) view.findViewById(R.id.ll_ok);
        ll_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                    Intent intent=new Intent();
                    intent.setClass(OpenShopActivity.this,SellActivity.class);
                    startActivity(intent);
                    // Finishes this activity after opening SellActivity, so going back does not
                    // return to the submitted form.
                    finish();
            }
        });

        dialog.show();
    }

    /**
     * 弹出加载下载数据的对话框
     */
    public void initProgressDialog() {
        // Builds the dialog on the first call only; every later call shows the same instance
        // again.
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
}
