/*
 * Shows a seller's shop name, description and logo, fetched from the server, and lets the seller
 * edit them and post them back. Name and description are changed through a small text dialog. The
 * logo comes from a bottom popup: the camera or the gallery supplies an image, it is cropped to a
 * square bitmap, and that bitmap is saved as a JPEG into logoFile. createBulider attaches that
 * file to the save request if it exists. Both the fetch and the save handle two session states the
 * same way: "noLogin" re-logs in with the stored phone and password, and "noSeller" calls the
 * seller-session endpoint; each retries the original request if that call reports success.
 */
package com.evterel.fragment.shoppingmall.activity.sell;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evterel.activity.BaseActivity;
import com.evterel.fragment.shoppingmall.activity.StoreHomeActivity;
import com.evterel.utils.ImageLoaderUtils;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商铺管理
 */
public class StoreManagementActivity extends BaseActivity {

    /**
     * Row that opens the text dialog in "address" mode; that mode edits the text later sent as the
     * shop "description".
     */
    private RelativeLayout store_address;

    /**
     * Prepares the image loader and the display options that getStoreData uses for the logo. It
     * also reads the stored login phone and password from the private "data" preferences; either
     * is null if it was never saved.
     */
    @Override
    protected void initVariables() {
        ImageLoaderUtils.initBigImageLoader(this);
        displayImageOptions = ImageLoaderUtils.getDisplayOptions();
        SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
        userPhone = sharedata.getString("userPhone", null);
        password = sharedata.getString("password", null);
    }


    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Binds the screen's views and wires each row to its editor. Edits only change on-screen
        // text until the save row is tapped.
        setContentView(R.layout.act_shop_management);
        //返回按钮
        ImageView iv_back = (ImageView) findViewById(R.id.back);
        iv_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RelativeLayout store_cover = (RelativeLayout) findViewById(R.id.store_cover);
        store_cover.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //店铺封面
                Intent intent = new Intent(StoreManagementActivity.this, StoreCoverActivity.class);
                startActivity(intent);
            }
        });
    // Saving sends whatever the name and description TextViews show at that moment, plus the
    // cropped logo file if one was written.
    RelativeLayout save_data = (RelativeLayout) findViewById(R.id.save_data);
        save_data.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                upLoadShopAddress();
            }
        });
        //商铺头像,商铺名称和简介
        user_icon = (ImageView) findViewById(R.id.user_icon);
        // Opens the take/pick/cancel photo popup anchored to the bottom of the screen.
        ll_icon = (LinearLayout) findViewById(R.id.ll_icon);
        ll_icon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                initTOUPopupWindow();
            }
        });
        store_name = (TextView) findViewById(R.id.store_name);
        // The same dialog serves both fields; the type string picks the target TextView, the title
        // and the length limit.
        ll_name = (LinearLayout) findViewById(R.id.ll_name);
        ll_name.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                initNamePopupWindow("name");
            }
        });
        // Holds the shop description: upLoadShopAddress sends its text under the "description"
        // key, and getStoreData fills it from the "description" field.
        address = (TextView) findViewById(R.id.address);
        phone = (TextView) findViewById(R.id.phone);
        //店铺地址
        store_address = (RelativeLayout) findViewById(R.id.store_address);
        store_address.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                initNamePopupWindow("address");
            }
        });
    }

    private static final String TAG = "StoreManagementActivity";
    private LinearLayout ll_icon,ll_name;
    private TextView title,tv_take_photo,tv_pick_photo,tv_cancel,name,phone,store_name,address;
    private EditText et_message;
    private TextView tv_ok;
    private ImageView delete_sign,user_icon;
    private PopupWindow photoMenuWindow;
    private Dialog loadbar;
    /**
     * These three codes let onActivityResult tell gallery picks (0), camera captures (1) and crop
     * results (2) apart.
     */
    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int RESULT_REQUEST_CODE = 2;
    /**
     * Destination of the cropped logo. A new timestamped name is assigned each time take or pick
     * is chosen, and createBulider uploads it only if something was actually written there.
     */
    private File logoFile = null;
    private String picPath = null, filename = null;
    private DisplayImageOptions displayImageOptions;
    /**
     * Stored credentials that reLogin and reLoginUpload send to restore an expired session.
     */
    private String userPhone,password;

    /**
     * Builds the photo-source popup, dims the activity behind it, and starts the camera or gallery
     * with a fresh logoFile path.
     */
    public void initTOUPopupWindow() {
        View popupWindowView = getLayoutInflater().inflate(R.layout.persondata_pop, null);
        photoMenuWindow = new PopupWindow(popupWindowView,
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        photoMenuWindow.setBackgroundDrawable(new ColorDrawable(0));
        photoMenuWindow.showAtLocation(getLayoutInflater().inflate(
                R.layout.act_person_data, null), Gravity.BOTTOM, 0, 0);
        photoMenuWindow.setContentView(popupWindowView);
        photoMenuWindow.setWidth(LayoutParams.MATCH_PARENT);
        photoMenuWindow.setHeight(LayoutParams.WRAP_CONTENT);
        photoMenuWindow.setFocusable(true);
        photoMenuWindow
                .setAnimationStyle(R.style.PopupWindowAnimation);
        ColorDrawable dw = new ColorDrawable(0);
        photoMenuWindow.setBackgroundDrawable(dw);
        // Treats a released touch above the top of pop_layout as a tap outside the menu. For
        // example, if pop_layout starts at y=600, releasing at y=300 dismisses the popup.
        // Returning true consumes every touch on the popup's root view.
        popupWindowView.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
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
        // The window stays at 80% alpha while the popup is up. Every way of closing it (cancel,
        // outside tap, or dismissal after starting the camera or gallery) goes through the dismiss
        // listener, which restores full alpha.
        backgroundAlpha(0.8F);
        photoMenuWindow.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1F);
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
                Intent intentFromCapture = new Intent();
                // Shared photo directory on external storage; it is created on demand because the
                // camera writes into it.
                File dir = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.photo.choosephotos");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                DateFormat df = new DateFormat();
                filename = df.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
                logoFile = new File(dir, filename);
                Uri uri = Uri.fromFile(logoFile);
                // EXTRA_OUTPUT makes the camera write the full-size image straight into logoFile;
                // the image is then cropped from that file.
                intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
                photoMenuWindow.dismiss();
            }
        });
        tv_pick_photo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Before a gallery pick, regular files in the photo directory are deleted,
                // clearing earlier captures and crops. Entries that are not files are passed by
                // name to Context.deleteFile.
                File dir = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.photo.choosephotos");
                if (dir.exists()) {
                    File removeFile[] = dir.listFiles();
                    for (File file : removeFile) {
                        if (file.isFile()) {
                            file.delete();
                        } else
                            deleteFile(file.getName());
                    }
                } else {
                    dir.mkdirs();
                }
                DateFormat df = new DateFormat();
                filename = df.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
                // Gallery picks also get a fresh logoFile, because the cropped bitmap returned
                // later is written to this path.
                logoFile = new File(dir, filename);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, IMAGE_REQUEST_CODE);
                photoMenuWindow.dismiss();
            }
        });

    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    /**
     * Routes each result by request code. A gallery image goes to the crop screen via its content
     * URI, a camera capture is cropped from logoFile, and a crop result is shown and saved.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_CANCELED) {// 结果码等于0证明没有点击确认按钮
            switch (requestCode) {
                case IMAGE_REQUEST_CODE: // 从相册选照片
                    // 得到图片的全路径
                    Uri uri = data.getData();
                    startPhotoZoomselect(uri);
                    break;
                case CAMERA_REQUEST_CODE: // 相机返回结果
                    File file = new File(Environment.getExternalStorageDirectory()
                            + "/Android/data/com.photo.choosephotos"
                            + name);
                    picPath = file.toString();
                    // 去剪裁
                    startPhotoZoom(Uri.fromFile(new File(picPath)));
                    break;
                case RESULT_REQUEST_CODE: // 剪裁结果
                    // Crop results with no intent are skipped, leaving the icon and logoFile
                    // unchanged.
                    if (data != null) {
                        getImageToView(data);
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    private BitmapFactory.Options getBitmapOption(int inSampleSize) {
        System.gc();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inSampleSize = inSampleSize;
        return options;
    }

    /**
     * 保存裁剪之后的图片数据
     *
     * @param data
     */
    private void getImageToView(Intent data) {
        // The crop screen returns the square bitmap inline under the "data" extra because
        // "return-data" was requested. It is shown as the shop icon right away and then written to
        // logoFile. If there are no extras, nothing happens.
        Bundle extras = data.getExtras();
        String fName = logoFile.toString();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            Drawable drawable = new BitmapDrawable(getResources(),photo);
            user_icon.setImageDrawable(drawable);
            try {
                // A failed save still leaves the new image on screen; only a toast reports it, and
                // the upload then sends no logo unless an older file exists.
                saveFile(photo, fName);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(StoreManagementActivity.this, "图片保存失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Compresses the bitmap as a quality-100 JPEG into the named file, replacing any earlier
     * contents, and records the path in picPath. Any I/O exception goes to the caller.
     */
    public void saveFile(Bitmap bm, String fileName) throws Exception {
        File myCaptureFile = new File(fileName);
        picPath = fileName;
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
        bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        bos.flush();
        bos.close();
    }
    /**
     * 剪切图片
     *
     * @param uri
     */
    public void startPhotoZoom(Uri uri) {
        // Crops the camera capture in logoFile. The settings request a 1:1 aspect ratio and a
        // 340x340 result returned as a bitmap, which arrives under RESULT_REQUEST_CODE.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.fromFile(new File(logoFile.getPath())), "image/*");

        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 340);
        intent.putExtra("outputY", 340);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, RESULT_REQUEST_CODE);
    }

    /**
     * Same crop settings as startPhotoZoom, but the source is the gallery URI passed in.
     */
    public void startPhotoZoomselect(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 340);
        intent.putExtra("outputY", 340);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, RESULT_REQUEST_CODE);
    }

    /**
     * Sets the whole activity window's alpha, where 1 is fully opaque and 0.8 dims it while a
     * popup is shown.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }
    /**
     * Shows a top-anchored text dialog. Type "address" edits the description TextView; any other
     * type edits the store name, though titles and limits are only set for "address" and "name".
     * Confirmed text updates only the TextView; nothing is sent until save.
     */
    public void initNamePopupWindow(final String type) {
        final Dialog dialog;
        dialog = new Dialog(this, R.style.load_dialog);
        View contentView = getLayoutInflater().inflate(R.layout.add_name_alertdialog, null);
        dialog.getWindow().setGravity(Gravity.TOP);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(true);
        LinearLayout ll = (LinearLayout) contentView.findViewById(R.id.with);
        FrameLayout.LayoutParams lp = (android.widget.FrameLayout.LayoutParams) ll.getLayoutParams();
        // Stretches the dialog's content to the full screen width in pixels, for example 1080 on a
        // 1080-pixel-wide display.
        lp.width = width; // 这里改变布局的宽度
        ll.setLayoutParams(lp);
        et_message = (EditText) contentView.findViewById(R.id.et_message);
        // This 30-character filter is only a default; it is replaced below by 20 for "address" or
        // 10 for "name".
        et_message.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The keyboard is requested once the dialog is on screen, when the edit field can
                // actually take focus.
                final InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(et_message, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        dialog.show();

        // Pre-fills the editor with the current text and moves the cursor to its end so typing
        // appends.
        if(type.equals("address")){
            if(address!=null){
                et_message.setText(address.getText());
                // 将新名字的末尾位置定位
                CharSequence text = et_message.getText();
                if (text instanceof Spannable) {
                    Spannable spanText = (Spannable) text;
                    Selection.setSelection(spanText, text.length());
                }
            }
        }else{
            if(store_name!=null){
                et_message.setText(store_name.getText());
                // 将新名字的末尾位置定位
                CharSequence text = et_message.getText();
                if (text instanceof Spannable) {
                    Spannable spanText = (Spannable) text;
                    Selection.setSelection(spanText, text.length());
                }
            }
        }
        title = (TextView) contentView.findViewById(com.yongchun.library.R.id.title);
        if (type.equals("address")) {
            title.setText("编辑店铺简介");
            et_message.setHint("最多20个字");
            // setFilters limits later input only, so pre-filled text longer than the new limit
            // stays as it is until edited.
            et_message.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        } else if (type.equals("name")) {
            title.setText("编辑店铺名称");
            et_message.setHint("最多10个字");
            et_message.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        }
        tv_ok = (TextView) contentView.findViewById(R.id.tv_ok);
        tv_cancel = (TextView) contentView.findViewById(R.id.tv_cancel);
        delete_sign = (ImageView) contentView.findViewById(R.id.delete_sign);
        // Clears the whole field in one tap.
        delete_sign.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                et_message.setText(null);
            }
        });
        tv_cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The input is trimmed first. Empty input shows a toast and keeps the dialog open.
                // Text equal to the current value just closes it. Over 20 characters shows a
                // toast. Otherwise the target TextView is updated. For example, "  My Shop  "
                // becomes "My Shop" (7 characters) and is applied.
                String message = et_message.getText().toString().trim();
                if (message.length() == 0 || message.equals(" ")) {
                    Toast.makeText(StoreManagementActivity.this, "还未输入或输入格式不正确！", Toast.LENGTH_SHORT).show();
                } else if ((type.equals("address") ? address : store_name).getText().toString().equals(message)) {
                    dialog.dismiss();
                } else {
                    if (message.length() > 20) {
                        Toast.makeText(StoreManagementActivity.this, "太长啦！", Toast.LENGTH_SHORT).show();
                    } else {
                        if (type.equals("address")) {
                            address.setText(message);
                        } else if (type.equals("name")) {
                            store_name.setText(message);
                        }
                        dialog.dismiss();
                    }
                }
            }
        });
        dialog.show();
    }

    // 提交商铺地址
    private void upLoadShopAddress() {
        String name = store_name.getText().toString().trim();
        String description = address.getText().toString().trim();
        Map<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("name",name);
        dataMap.put("description", description);
        PostFormBuilder bulider = createBulider(URLTOServer.updateShop, dataMap);
        bulider.build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(StoreManagementActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                // loadbar is the loading dialog from initProgressDialog; this call only hides it
                // and does not show it again for the save.
                loadbar.dismiss();
            }

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse:" + response);
                if (response != null) {
                    // 解析出服务器返回的状态state
                    try {
                        JSONObject obj = new JSONObject(response);
                        String state = obj.getString("state");
                        if (state.equals("noLogin")) {
                            reLoginUpload();
                        } else if (state.equals("noSeller")) {
                            getSellerInfoByWebUpload();
                        } else if (state.equals("success")) {
                            //跳转到店铺主页
                            Intent intent = new Intent(StoreManagementActivity.this, StoreHomeActivity.class);
                            startActivity(intent);
                            finish();
                            loadbar.dismiss();
                        } else if (state.equals("fail")) {
                            loadbar.dismiss();
                            Toast.makeText(StoreManagementActivity.this,"保存失败",Toast.LENGTH_SHORT).show();
                        } else if (state.equals("error")) {
                            loadbar.dismiss();
                            Toast.makeText(StoreManagementActivity.this,"错误",Toast.LENGTH_SHORT).show();
                        } else if (state.equals("illegal")) {
                            loadbar.dismiss();
                            Toast.makeText(StoreManagementActivity.this, R.string.param_error, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        loadbar.dismiss();
                        Toast.makeText(StoreManagementActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
                // Runs after every parsed or unparsed response, so the loading dialog is hidden
                // even on the retry paths and unknown states.
                loadbar.dismiss();
            }
        });
    }
    /**
     * Builds a multipart POST to baseUrl. Entries with null values are left out, and the rest go
     * in HashMap iteration order. The logo is added as part "logo" only when logoFile is non-null
     * and already on disk, for example after a crop was saved.
     */
    private PostFormBuilder createBulider(String baseUrl, Map<String, String> paramsMap) {
        PostFormBuilder bulider = OkHttpUtils.post().url(baseUrl);
        for (Entry<String, String> entry : paramsMap.entrySet()) {
            if (entry.getValue() != null) {
                bulider.addParams(entry.getKey(), entry.getValue());
            }
        }
        if (logoFile != null && logoFile.exists()) {
            bulider.addFile("logo", logoFile.getName(), logoFile);
        }
        return bulider;
    }

    /**
     * Shows the loading dialog first so it covers the whole first fetch, including any re-login or
     * seller-session retries.
     */
    @Override
    protected void loadData() {
        initProgressDialog();
        getStoreData();
    }

    /**
     * Fetches the shop with no parameters, so it depends on the session. On "success", data.name,
     * data.description and data.logoUrl fill the screen. A missing key throws JSONException, which
     * shows the server-error toast.
     */
    private void getStoreData() {
        OkHttpUtils.post().url(URLTOServer.appQueryShopMain).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(StoreManagementActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                loadbar.dismiss();
            }

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse:" + response);
                if (response != null) {
                    JSONObject obj;
                    try {
                        obj = new JSONObject(response);
                        String state = obj.getString("state");
                        if (state.equals("noLogin")) {
                            reLogin();
                        } else if (state.equals("noSeller")){
                            getSellerInfoByWeb();
                        } else if (state.equals("success")){
                            JSONObject obj_user = obj.getJSONObject("data");
                            String nickName = obj_user.getString("name");
                            // org.json's getString turns a JSON null into the text "null", so that
                            // value is skipped and the field keeps its layout text.
                            if(!nickName.equals("null")){
                                store_name.setText(nickName);
                            }
                            String description = obj_user.getString("description");
                            if(description!=null&&!description.equals("null")){
                                address.setText(description);
                            }

                            String portrait = obj_user.getString("logoUrl");
                            // Loads the logo asynchronously into the icon using the options
                            // prepared in initVariables.
                            ImageLoader.getInstance().displayImage(portrait, user_icon, displayImageOptions);
                            loadbar.dismiss();
                        }else if (state.equals("fail")) {
                            loadbar.dismiss();
                            Toast.makeText(StoreManagementActivity.this,"获取信息失败",Toast.LENGTH_SHORT).show();
                        } else if (state.equals("error")) {
                            loadbar.dismiss();
                            Toast.makeText(StoreManagementActivity.this,"错误",Toast.LENGTH_SHORT).show();
                        } else if (state.equals("illegal")) {
                            loadbar.dismiss();
                            Toast.makeText(StoreManagementActivity.this, R.string.param_error, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        loadbar.dismiss();
                        Toast.makeText(StoreManagementActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
                loadbar.dismiss();
            }
        });
    }

    /**
     * Re-establishes the seller session and re-runs getStoreData only if the state is "success".
     * Network errors and other states are ignored, so the screen keeps whatever it already shows.
     */
    public void getSellerInfoByWeb() {
        OkHttpUtils.post().url(URLTOServer.sellerSession).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {}
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse:" + response);
                if (response != null) {
                    JSONObject obj;
                    try {
                        obj = new JSONObject(response);
                        String state=obj.getString("state");
                        if (state.equals("success")) {
                            getStoreData();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Upload counterpart of getSellerInfoByWeb: on "success" it re-sends the shop data, and
     * otherwise it does nothing.
     */
    public void getSellerInfoByWebUpload() {
        OkHttpUtils.post().url(URLTOServer.sellerSession).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {}
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse:" + response);
                if (response != null) {
                    JSONObject obj;
                    try {
                        obj = new JSONObject(response);
                        String state=obj.getString("state");
                        if (state.equals("success")) {
                            upLoadShopAddress();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Logs in again with the stored phone and password and repeats getStoreData if the state is
     * "success". Any other state or a parse error ends silently, apart from the stack trace.
     */
    protected void reLogin() {
        OkHttpUtils.post().url(URLTOServer.reLoginUrl).addParams("phone", userPhone)
                .addParams("password", password).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(StoreManagementActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                loadbar.dismiss();
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    String state = obj.getString("state");
                    if (state.equals("success")) {
                        getStoreData();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Same re-login as reLogin, but on success it repeats upLoadShopAddress so the pending edits
     * are still sent.
     */
    protected void reLoginUpload() {
        OkHttpUtils.post().url(URLTOServer.reLoginUrl).addParams("phone", userPhone)
                .addParams("password", password).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(StoreManagementActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                loadbar.dismiss();
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    String state = obj.getString("state");
                    if (state.equals("success")) {
                        upLoadShopAddress();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Creates the loading dialog once and reuses it. Touching outside cannot close it, and each
     * call shows it again.
     */
    public void initProgressDialog(){
        if(loadbar==null){
            loadbar = new Dialog(StoreManagementActivity.this, R.style.load_dialog);
            loadbar.setCanceledOnTouchOutside(false);
            View v = getLayoutInflater().inflate(R.layout.anim_load, null);
            loadbar.setContentView(v);
            loadbar.show();
        }else {
            loadbar.show();
        }
    }
}
