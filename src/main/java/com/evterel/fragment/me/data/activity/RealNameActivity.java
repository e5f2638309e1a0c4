/*
 * Collects a person's real name and ID number plus ID photos, checks them, and uploads them in one
 * multipart POST. There are two modes, picked by tabs and held in flag: front and back photos of
 * the card, or a single photo of a photocopy. initVariables reads the stored phone, password and a
 * jumpFlag extra. Image taps record a slot number before opening the picker, and onActivityResult
 * uses that slot to fill the matching path and File fields. Submit runs realForWeb, which picks
 * the endpoint from flag; if the server answers "noLogin", reLogin_photo logs in again and calls
 * realForWeb once more.
 */
package com.evterel.fragment.me.data.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.tyjcustom.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.evterel.activity.BaseActivity;
import com.evterel.fragment.me.data.badge.MyBadge;
import com.evterel.fragment.me.util.IdcardInfoExtractor;
import com.evterel.fragment.me.util.IdcardValidator;
import com.evterel.fragment.me.wallet.MyMoneyActivity;
import com.evterel.fragment.me.wallet.WalletActivity;
import com.evterel.fragment.me.wallet.WalletPaywordActivity;
import com.evterel.utils.ACache;
import com.evterel.utils.ImageLoaderUtils;
import com.evterel.utils.TyjApplication;
import com.evterel.utils.URLTOServer;
import com.evterel.utils.granter.PermissionListener;
import com.evterel.utils.granter.PermissionsUtil;
import com.yongchun.library.view.ImageSelectorActivity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.text.ParseException;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户实名信息完善
 */
public class RealNameActivity extends BaseActivity {
    private ACache mAcache;
    private PopupWindow photoMenuWindow;
    /**
     * tv_real and apply_button are two separate submit controls; both are disabled while a request
     * is running and re-enabled when it fails.
     */
    private TextView tv_real, tv_id_pic, tv_copy_pic, tv_pick_photo, tv_take_photo, tv_cancel, tv_applyReal;
    private RelativeLayout apply_button;
    private ImageView iv_real_back, idcard_oposition, idcard_positive_left, idcard_positive_right;
    private EditText user_realname, user_identfy;
    /**
     * Each picture path stays null until the picker returns a file for that slot, and submit
     * treats a non-null path as "photo chosen".
     */
    private String name = null, picPathUp = null, picPathBack = null, picPathCopy = null;
    private Uri photoUri;
    private static final String TAG = "RealNameActivity";
    /**
     * 1 is the card front, 2 the card back and 3 the photocopy; 0 means no slot yet, and a picker
     * result arriving then is dropped.
     */
    private int selectedImageSlot = 0;
    private LinearLayout ly_id_layout;
    private InputMethodManager mInputMethodManager; // 软键盘管理类
    private DisplayImageOptions displayImageOptions;// 配置图片加载及显示选项
    /**
     * file holds the latest pick, and fileUp, fileBack and fileCopy are what realForWeb uploads.
     * Each is set together with its matching picPath field.
     */
    private File file, fileUp, fileBack, fileCopy;

    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int CAMERA_REQUEST_CODE = 1;
    private Uri uri1, uri2, uri3;
    /**
     * true selects two-sided card mode and false selects photocopy mode; this decides both the
     * submit checks and the upload endpoint.
     */
    boolean flag = true;
    /**
     * Built on first use by initProgressDialog and then reused; the request callbacks dismiss it.
     */
    private Dialog loadbar;
    /**
     * Read from the "data" preferences and sent only by reLogin_photo; either is null if it was
     * never stored.
     */
    private String userPhone, password;
    private int angle1 = 0, angle2 = 0, angle3 = 0;
    // 认证成功后的跳转目标：1 我的余额，2 钱包支付密码，3 钱包，其他值跳转到徽章页面
    private int jumpFlag = 0;
    @Override
    protected void initVariables() {
        mAcache = ACache.get(this);
        ImageLoaderUtils.initBigImageLoader(this);// 初始化图片加载工具
        displayImageOptions = ImageLoaderUtils.getDisplayOptions();
        // Private preferences file "data"; a missing key gives the null default.
        SharedPreferences sharedata = getSharedPreferences("data",
                Context.MODE_PRIVATE);
        userPhone = sharedata.getString("userPhone", null);
        password = sharedata.getString("password", null);
        // 获取意图跳转携带的参数
        Intent intent = getIntent();
        // The extra arrives as a decimal string, e.g. "3", and is parsed to an int; if it is
        // absent, jumpFlag stays 0, which sends the user to the badge page after success.
        if (intent.getStringExtra("jumpFlag") != null) {
            // 获得跳转来源标志
            jumpFlag = Integer.valueOf((intent.getStringExtra("jumpFlag")));
        }

    }


    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_realname_infor);
        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        ly_id_layout = (LinearLayout) findViewById(R.id.ly_id_layout);
        apply_button = (RelativeLayout) findViewById(R.id.apply_button);
        user_realname = (EditText) findViewById(R.id.user_realname);
        user_identfy = (EditText) findViewById(R.id.user_identfy);
        tv_id_pic = (TextView) findViewById(R.id.tv_id_pic);
        tv_copy_pic = (TextView) findViewById(R.id.tv_copy_pic);
        // Starts in two-sided mode to match flag's initial true value.
        tv_id_pic.setSelected(true);
        tv_copy_pic.setSelected(false);
        // idcard_oposition is assigned further down, but this listener only runs on a later click,
        // after initViews has finished. INVISIBLE hides the photocopy slot but keeps its layout
        // space.
        tv_id_pic.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                flag = true;
                tv_id_pic.setSelected(true);
                tv_copy_pic.setSelected(false);
                ly_id_layout.setVisibility(View.VISIBLE);
                idcard_oposition.setVisibility(View.INVISIBLE);
            }
        });
        // Switching modes keeps any pictures already picked; submit only checks the ones the
        // current mode needs.
        tv_copy_pic.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                flag = false;
                tv_id_pic.setSelected(false);
                tv_copy_pic.setSelected(true);
                idcard_oposition.setVisibility(View.VISIBLE);
                ly_id_layout.setVisibility(View.INVISIBLE);
            }
        });

        idcard_positive_left = (ImageView) findViewById(R.id.idcard_positive_left);
        idcard_positive_left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The slot must be recorded before the picker opens, because onActivityResult
                // reads it to decide where the returned picture goes.
                selectedImageSlot = 1;
                // Hides the soft keyboard, which may still be open from the name or ID field.
                mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);  //关闭软键盘
                // 全局权限申请
                if (PermissionsUtil.hasPermission(RealNameActivity.this,
                        new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE
                        })) {
                    // Both camera and storage permission are already held, so the picker opens
                    // straight away with fixed arguments.
                    ImageSelectorActivity.start(RealNameActivity.this, 9, 2, true, true, false, 1);
                } else {
                    // Otherwise permission is requested first; on grant the same picker opens, and
                    // on denial a toast is shown while selectedImageSlot stays at 1 with no
                    // picker.
                    PermissionsUtil.requestPermission(RealNameActivity.this, new PermissionListener() {
                        @Override
                        public void permissionGranted(@NonNull String[] permissions) {
                            ImageSelectorActivity.start(RealNameActivity.this, 9, 2, true, true, false, 1);
                        }

                        @Override
                        public void permissionDenied(@NonNull String[] permissions) {
                            Toast.makeText(RealNameActivity.this, "有必要权限未授权，无法进入应用", Toast.LENGTH_SHORT).show();
                        }
                    }, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE});
                }
            }
        });


        // Card back slot; works like the front slot but records slot 2.
        idcard_positive_right = (ImageView) findViewById(R.id.idcard_positive_right);
        idcard_positive_right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedImageSlot = 2;
                mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // 全局权限申请
                if (PermissionsUtil.hasPermission(RealNameActivity.this,
                        new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE
                        })) {
                    ImageSelectorActivity.start(RealNameActivity.this, 9, 2, true, true, false, 1);
                } else {
                    PermissionsUtil.requestPermission(RealNameActivity.this, new PermissionListener() {
                        @Override
                        public void permissionGranted(@NonNull String[] permissions) {
                            ImageSelectorActivity.start(RealNameActivity.this, 9, 2, true, true, false, 1);
                        }

                        @Override
                        public void permissionDenied(@NonNull String[] permissions) {
                            Toast.makeText(RealNameActivity.this, "有必要权限未授权，无法进入应用", Toast.LENGTH_SHORT).show();
                        }
                    }, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE});
                }
            }
        });

        // Photocopy slot; same permission-then-picker flow, recording slot 3.
        idcard_oposition = (ImageView) findViewById(R.id.idcard_oposition);
        idcard_oposition.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedImageSlot = 3;
                mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // 全局权限申请
                if (PermissionsUtil.hasPermission(RealNameActivity.this,
                        new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE
                        })) {
                    ImageSelectorActivity.start(RealNameActivity.this, 9, 2, true, true, false, 1);
                } else {
                    PermissionsUtil.requestPermission(RealNameActivity.this, new PermissionListener() {
                        @Override
                        public void permissionGranted(@NonNull String[] permissions) {
                            ImageSelectorActivity.start(RealNameActivity.this, 9, 2, true, true, false, 1);
                        }

                        @Override
                        public void permissionDenied(@NonNull String[] permissions) {
                            Toast.makeText(RealNameActivity.this, "有必要权限未授权，无法进入应用", Toast.LENGTH_SHORT).show();
                        }
                    }, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE});
                }
            }
        });


        // Leaves without submitting; picked pictures and typed text are discarded with the
        // activity.
        iv_real_back = (ImageView) findViewById(R.id.iv_real_back);
        iv_real_back.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        tv_real = (TextView) findViewById(R.id.tv_real);
        // Checks run in a fixed order and stop at the first failure: empty name, then empty ID,
        // then isIDCard, then the pictures the current mode needs. The first check already catches
        // an empty name, so the second one only fires for an empty ID number.
        tv_real.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (user_realname.getText().toString().trim().equals("")) {
                    Toast.makeText(RealNameActivity.this, "请输入姓名！", Toast.LENGTH_SHORT).show();
                } else if (user_realname.getText().toString().trim().length() == 0
                        || user_identfy.getText().toString().trim().length() == 0) {
                    Toast.makeText(RealNameActivity.this, "姓名或身份证号有一个没有填写！", Toast.LENGTH_SHORT).show();
                } else if (!isIDCard(user_identfy.getText().toString().trim())) {
                    Toast.makeText(RealNameActivity.this, "身份证输入不合法！", Toast.LENGTH_SHORT).show();
                } else if (flag == true) {
                    if (picPathUp == null || picPathBack == null) {
                        Toast.makeText(RealNameActivity.this, "还有身份证照片没有选！", Toast.LENGTH_SHORT).show();
                    } else if (picPathUp.contains(".gif") || picPathBack.contains(".gif")) {
                        Toast.makeText(RealNameActivity.this, "照片选择有误！", Toast.LENGTH_SHORT).show();
                    } else {
                        // Before the request starts, the button drawable changes, both submit
                        // controls are disabled and the progress dialog is shown; failure
                        // callbacks undo all three.
                        apply_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_corners_login_button));
                        apply_button.setEnabled(false);
                        tv_real.setEnabled(false);
                        initProgressDialog();
                        realForWeb();
                    }
                } else if (flag == false) {
                    // Photocopy mode only needs picPathCopy, no matter what is set in the other
                    // two slots.
                    if (picPathCopy == null) {
                        Toast.makeText(RealNameActivity.this, "还有复印件照片没有选！", Toast.LENGTH_SHORT).show();
                    } else {
                        apply_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_corners_login_button));
                        apply_button.setEnabled(false);
                        tv_real.setEnabled(false);
                        initProgressDialog();
                        realForWeb();
                    }
                }
            }
        });
        // Same view as found earlier, now given the same checks and submit steps as tv_real, so
        // either control starts the upload.
        apply_button = (RelativeLayout) findViewById(R.id.apply_button);
        apply_button.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (user_realname.getText().toString().trim().equals("")) {
                    Toast.makeText(RealNameActivity.this, "请输入姓名！", Toast.LENGTH_SHORT).show();
                } else if (user_realname.getText().toString().trim().length() == 0
                        || user_identfy.getText().toString().trim().length() == 0) {
                    Toast.makeText(RealNameActivity.this, "姓名或身份证号有一个没有填写！", Toast.LENGTH_SHORT).show();
                } else if (!isIDCard(user_identfy.getText().toString().trim())) {
                    Toast.makeText(RealNameActivity.this, "身份证输入不合法！", Toast.LENGTH_SHORT).show();
                } else if (flag == true) {
                    if (picPathUp == null || picPathBack == null) {
                        Toast.makeText(RealNameActivity.this, "还有身份证照片没有选！", Toast.LENGTH_SHORT).show();
                    } else if (picPathUp.contains(".gif") || picPathBack.contains(".gif")) {
                        Toast.makeText(RealNameActivity.this, "照片选择有误！", Toast.LENGTH_SHORT).show();
                    } else {
                        apply_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_corners_login_button));
                        apply_button.setEnabled(false);
                        tv_real.setEnabled(false);
                        initProgressDialog();
                        realForWeb();
                    }
                } else if (flag == false) {
                    if (picPathCopy == null) {
                        Toast.makeText(RealNameActivity.this, "还有复印件照片没有选！", Toast.LENGTH_SHORT).show();
                    } else {
                        apply_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_corners_login_button));
                        apply_button.setEnabled(false);
                        tv_real.setEnabled(false);
                        initProgressDialog();
                        realForWeb();
                    }
                }
            }
        });
    }

    /**
     * Empty; all setup happens in initVariables and initViews, and later work happens in click and
     * network callbacks.
     */
    @Override
    protected void loadData() {
    }


    /**
     * Returns true only when IdcardValidator accepts the number and IdcardInfoExtractor can also
     * derive age, birthday, gender, province and a non-zero year from it.
     */
    public static boolean isIDCard(String idCard) {
        IdcardValidator validator = new IdcardValidator();
        // If the validator rejects the number, the extractor is never built and the method goes
        // straight to the final false.
        if (validator.isValidatedAllIdcard(idCard) == true) {
            try {
                IdcardInfoExtractor ii = new IdcardInfoExtractor(idCard);
                /**
                 * 获取各个信息
                 */
                Boolean age = ii.getAge() != null;
                Boolean birthday = ii.getBirthday() != null;
                Boolean gender = ii.getGender() != null;
                Boolean province = ii.getProvince() != null;
                // Year is a number, not an object, so here "present" means not 0.
                Boolean year = ii.getYear() != 0;

                // All five must hold; if even one piece is missing, the number is rejected even
                // though the validator passed it.
                Boolean all = age && birthday && gender && province && year;
                if (all == true) {
                    return true;
                } else {
                    return false;
                }
            } catch (ParseException e) {
                // A ParseException from the extractor is logged, and control falls through to
                // return false.
                e.printStackTrace();
            }
        }
        return false;
    }


    /**
     * Shows the loading dialog, building it only once; later calls show the same instance again.
     */
    public void initProgressDialog() {
        if (loadbar == null) {
            loadbar = new Dialog(RealNameActivity.this, R.style.load_dialog);
            // Touches outside the dialog don't close it; this call leaves back-key cancelling at
            // the Dialog default.
            loadbar.setCanceledOnTouchOutside(false);
            View v = getLayoutInflater().inflate(R.layout.anim_load, null);
            loadbar.setContentView(v);
            loadbar.show();
        } else {
            loadbar.show();
        }
    }

    /**
     * Only passes the change to the superclass; no views or fields are rebuilt here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Handles the picker's return: puts the chosen image into the slot recorded by
     * selectedImageSlot and saves its path and File for upload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String imagePath = null;
        // A cancelled pick changes nothing, so any earlier picture for that slot stays in place.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                // Only request code 66 is handled; results with any other code fall to default and
                // are ignored.
                case 66:
                    String path1 = String.valueOf(data.getSerializableExtra("outputList"));
                    // Drops the first and last characters of the extra's string form, e.g.
                    // "[/storage/a.jpg]" becomes "/storage/a.jpg".
                    imagePath = path1.substring(1, path1.length() - 1);
                    file = new File(imagePath);
                    // A slot value outside 1 to 3 leaves the views and fields unchanged.
                    if (selectedImageSlot == 1) {
                        // Glide loads the file into the tapped slot and shows load_new_tyj if it
                        // can't decode it; memory caching stays on and every disk cache form is
                        // kept.
                        Glide.with(this).load(file).error(R.drawable.load_new_tyj).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL).into(idcard_positive_left);
                        // The path and File are set together, so a path that passes the submit
                        // check means its File is there for realForWeb.
                        picPathUp = imagePath;
                        fileUp = file;
                    } else if (selectedImageSlot == 2) {
                        Glide.with(this).load(file).error(R.drawable.load_new_tyj).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL).into(idcard_positive_right);
                        picPathBack = imagePath;
                        fileBack = file;
                    } else if (selectedImageSlot == 3) {
                        Glide.with(this).load(file).error(R.drawable.load_new_tyj).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL).into(idcard_oposition);
                        picPathCopy = imagePath;
                        fileCopy = file;
                    }
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Sends name, ID number and the mode's pictures to the server and handles the reply; called
     * from submit and again from reLogin_photo after a fresh login.
     */
    public void realForWeb() {
        // Fields are read at call time, so a retry from reLogin_photo sends whatever the inputs
        // hold at that moment.
        final String userName = user_realname.getText().toString().trim();
        final String userCard = user_identfy.getText().toString().trim();


        // In two-sided mode the files are sent under myfileup and myfileback to realNameCard; in
        // photocopy mode one file goes as myfile to realNameCopy.
        if (flag == true) {
            OkHttpUtils.post().url(URLTOServer.realNameCard).addParams("realname", userName)
                    .addParams("idnumber", userCard).addFile("myfileup", fileUp.getName(), fileUp)
                    .addFile("myfileback", fileBack.getName(), fileBack).build()
                    .execute(new StringCallback() {
                        // Network failure: shows a toast, puts back the pressable drawable,
                        // re-enables both controls and hides the dialog, leaving the form ready to
                        // send again.
                        @Override
                        public void onError(Call arg0, Exception e) {
                            Toast.makeText(RealNameActivity.this, "网络出现异常！", Toast.LENGTH_SHORT).show();
                            apply_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_login_press_button));
                            apply_button.setEnabled(true);
                            tv_real.setEnabled(true);
                            // loadbar is non-null here because initProgressDialog always runs
                            // before the first realForWeb call.
                            loadbar.dismiss();
                            e.printStackTrace();

                        }

                        @Override
                        public void onResponse(String arg0) {
                            // Logs the raw server reply at debug level.
                            Log.d(TAG, "onResponse: " + arg0);
                            try {
                                if (arg0 != null) {
                                    JSONObject json = new JSONObject(arg0);
                                    // A reply that isn't JSON, or has no "state" key, throws
                                    // JSONException and ends in the catch block below.
                                    String state = json.getString("state");
                                    //判断是否过期
                                    if (state.equals("noLogin")) {
                                        //重新登录
                                        reLogin_photo();

                                    }
                                    // On "noLogin" the re-login above runs in the background, and
                                    // the noLogin branch below still shows its toast and
                                    // re-enables the controls; if re-login succeeds, realForWeb
                                    // sends again.
                                    if (state.equals("success")) {
                                        // Where to go on success: 1 opens MyMoneyActivity, 2
                                        // WalletPaywordActivity, 3 WalletActivity, and any other
                                        // value, e.g. the default 0, opens MyBadge.
                                        if (jumpFlag == 1){
                                            Intent intent = new Intent();
                                            intent.setClass(RealNameActivity.this, MyMoneyActivity.class);
                                            startActivity(intent);
                                        } else if (jumpFlag == 2){
                                            Intent intent = new Intent();
                                            intent.setClass(RealNameActivity.this, WalletPaywordActivity.class);
                                            startActivity(intent);
                                        } else if (jumpFlag == 3) {
                                            Intent intent = new Intent();
                                            intent.setClass(RealNameActivity.this, WalletActivity.class);
                                            startActivity(intent);
                                        } else {
                                            TyjApplication.destoryActivity("realnameActivity");//通知这个activity销毁
                                            // Built from the application context rather than this
                                            // activity.
                                            Intent intent = new Intent(getApplicationContext(), MyBadge.class);
                                            startActivity(intent);
                                        }
                                        // Every success route then hides the dialog, shows a toast
                                        // and finishes this screen.
                                        loadbar.dismiss();
                                        Toast.makeText(RealNameActivity.this, "提交成功！", Toast.LENGTH_SHORT).show();
                                        finish();
                                    } else if (state.equals("fail")) {
                                        Toast.makeText(RealNameActivity.this, "提交失败！", Toast.LENGTH_SHORT).show();
                                        loadbar.dismiss();
                                        apply_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_login_press_button));
                                        apply_button.setEnabled(true);
                                        tv_real.setEnabled(true);
                                    } else if (state.equals("noLogin")) {
                                        Toast.makeText(RealNameActivity.this, "用户未登录！", Toast.LENGTH_SHORT).show();
                                        loadbar.dismiss();
                                        apply_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_login_press_button));
                                        apply_button.setEnabled(true);
                                        tv_real.setEnabled(true);
                                    } else if (state.equals("illegal")) {
                                        Toast.makeText(RealNameActivity.this, "参数非法！", Toast.LENGTH_SHORT).show();
                                        loadbar.dismiss();
                                        apply_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_login_press_button));
                                        apply_button.setEnabled(true);
                                        tv_real.setEnabled(true);
                                    }
                                }
                            } catch (JSONException e) {
                                // A reply that can't be parsed is handled like "fail", just
                                // without a toast.
                                e.printStackTrace();
                                loadbar.dismiss();
                                apply_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_login_press_button));
                                apply_button.setEnabled(true);
                                tv_real.setEnabled(true);
                            }
                        }
                    });
        } else {
            // Photocopy upload; it handles the same states in the same way as the two-sided branch
            // above.
            OkHttpUtils.post().url(URLTOServer.realNameCopy).addParams("realname", userName)
                    .addParams("idnumber", userCard).addFile("myfile", fileCopy.getName(), fileCopy).build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call arg0, Exception e) {
                            // Same recovery as the two-sided onError: toast, drawable back,
                            // controls enabled, dialog hidden.
                            Toast.makeText(RealNameActivity.this, "网络出现异常！", Toast.LENGTH_SHORT).show();
                            apply_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_login_press_button));
                            apply_button.setEnabled(true);
                            tv_real.setEnabled(true);
                            loadbar.dismiss();
                            e.printStackTrace();
                        }

                        @Override
                        public void onResponse(String arg0) {
                            Log.d(TAG, "onResponse: " + arg0);
                            try {
                                if (arg0 != null) {
                                    JSONObject json = new JSONObject(arg0);
                                    // A missing "state" key throws JSONException here, which is
                                    // caught below.
                                    String state = json.getString("state");
                                    //判断是否过期
                                    if (state.equals("noLogin")) {
                                        //重新登录
                                        reLogin_photo();

                                    }
                                    if (state.equals("success")) {
                                        // Same jumpFlag routing as in the two-sided branch.
                                        if (jumpFlag == 1){
                                            Intent intent = new Intent();
                                            intent.setClass(RealNameActivity.this, MyMoneyActivity.class);
                                            startActivity(intent);
                                        } else if (jumpFlag == 2){
                                            Intent intent = new Intent();
                                            intent.setClass(RealNameActivity.this, WalletPaywordActivity.class);
                                            startActivity(intent);
                                        } else if (jumpFlag == 3) {
                                            Intent intent = new Intent();
                                            intent.setClass(RealNameActivity.this, WalletActivity.class);
                                            startActivity(intent);
                                        } else {
                                            TyjApplication.destoryActivity("realnameActivity");//通知这个activity销毁
                                            Intent intent = new Intent(getApplicationContext(), MyBadge.class);
                                            startActivity(intent);
                                        }
                                        loadbar.dismiss();
                                        Toast.makeText(RealNameActivity.this, "提交成功！", Toast.LENGTH_SHORT).show();
                                        finish();
                                    } else if (state.equals("fail")) {
                                        Toast.makeText(RealNameActivity.this, "提交失败！", Toast.LENGTH_SHORT).show();
                                        loadbar.dismiss();
                                        // Restores the same controls as the two-sided branch, only
                                        // in a different order; the end state is the same.
                                        apply_button.setEnabled(true);
                                        tv_real.setEnabled(true);
                                        apply_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_login_press_button));
                                    } else if (state.equals("noLogin")) {
                                        Toast.makeText(RealNameActivity.this, "用户未登录！", Toast.LENGTH_SHORT).show();
                                        loadbar.dismiss();
                                        apply_button.setEnabled(true);
                                        tv_real.setEnabled(true);
                                        apply_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_login_press_button));
                                    } else if (state.equals("illegal")) {
                                        Toast.makeText(RealNameActivity.this, "参数非法！", Toast.LENGTH_SHORT).show();
                                        loadbar.dismiss();
                                        apply_button.setEnabled(true);
                                        tv_real.setEnabled(true);
                                        apply_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_login_press_button));
                                    }
                                }
                            } catch (JSONException e) {
                                // Parse failure restores the form without a toast.
                                e.printStackTrace();
                                loadbar.dismiss();
                                apply_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_login_press_button));
                                apply_button.setEnabled(true);
                                tv_real.setEnabled(true);
                            }
                        }
                    });
        }
    }


    /**
     * Logs in again with the stored phone and password and, only if the reply state is "success",
     * runs realForWeb again.
     */
    protected void reLogin_photo() {
        // Network errors are ignored, so the form keeps the state the noLogin branch left it in.
        OkHttpUtils.post().url(URLTOServer.reLoginUrl).addParams("phone", userPhone).addParams("password", password).build().execute(new StringCallback() {
            @Override
            public void onError(Call arg0, Exception e) {
            }

            @Override
            public void onResponse(String arg0) {
                if (arg0 != null) {
                    try {
                        JSONObject json = new JSONObject(arg0);
                        String reState = json.getString("state");
                        // Any other state, or a reply that can't be parsed, means no retry; the
                        // user must submit again.
                        if (reState.equals("success")) {
                            // The retry reads flag and the input fields again, so it sends
                            // whichever mode and text are current at that time.
                            realForWeb();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }
}
