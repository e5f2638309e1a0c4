/*
 * Runs the user's own profile screen: it shows nickname, signature and avatar, a dot for unread
 * messages, and a grid of rows that each open another screen. Profile data is drawn first from the
 * cached JSON under the key "HomeFragment" in loadData, then refreshed from the server in
 * onResume, and getUserMessage writes each fresh success reply back to that cache. Every server
 * call that gets a "noLogin" state hands off to a paired relogin method; it posts the phone and
 * password read from preferences and, on success, repeats the original call. A dialog renders the
 * user's QR code and can save it as a JPEG under the external "/TYJ" folder. onStart and onStop
 * time the visit and report it with the class name.
 */
package com.evterel.fragment.me;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evterel.activity.BaseActivity;
import com.evterel.fragment.artcircle.activity.PersonActivity;
import com.evterel.fragment.artcircle.utils.EmojiParser;
import com.evterel.fragment.artcircle.utils.ParseEmojiMsgUtil;
import com.evterel.fragment.artcircle.utils.UserBehaviorUtils;
import com.evterel.fragment.find.activity.MyArtAlbum;
import com.evterel.fragment.me.artfriend.MyArtFriendActivity;
import com.evterel.fragment.me.artfriend.activity.YQFriendsActivity;
import com.evterel.fragment.me.collect.MeCollectActivity;
import com.evterel.fragment.me.data.activity.PersonDataActivity;
import com.evterel.fragment.me.message.MessageActivity;
import com.evterel.fragment.me.myalbums.utils.TyjActivityManager;
import com.evterel.fragment.me.myhuace.activity.MyPictureStoreActivity;
import com.evterel.fragment.me.oldnew.activity.OldNewActivity;
import com.evterel.fragment.me.set.SetUpActivity;
import com.evterel.fragment.me.trend.TrendActivity;
import com.evterel.fragment.me.util.QRCodeUtil;
import com.evterel.fragment.me.wallet.WalletActivity;
import com.evterel.fragment.me.worksset.activity.MyWorksSetActivity;
import com.evterel.utils.ACache;
import com.evterel.utils.ImageLoaderUtils;
import com.evterel.utils.TyjApplication;
import com.evterel.utils.URLTOServer;
import com.evterel.utils.granter.PermissionListener;
import com.evterel.utils.granter.PermissionsUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ClassName: MeActivity
 *
 * 我的中心界面
 */
public class MeActivity extends BaseActivity {

    private static final String TAG = "MeActivity";
    private ImageView user_icon, message_tips;
    private TextView user_sign;
    private TextView user_nickName;// 用户昵称
    /**
     * Filled by both the cache read and the live profile request, then reused by the QR dialog for
     * its avatar and name; both are null until one of those has parsed a success reply.
     */
    private String nickName, portrait;
    private RelativeLayout user_data;// 个人信息
    private RelativeLayout user_account;// 个人账户
    private RelativeLayout user_art_album;//作品集
    private RelativeLayout user_zhanlan;// 展览
    private RelativeLayout user_dongtai;// 动态
    private RelativeLayout user_xiangce;// 画册
    private RelativeLayout user_coll, rl_nfo;// 收藏
    private RelativeLayout user_mess;// 消息
    private RelativeLayout set_up;// 设置
    private RelativeLayout user_artfriend;// 艺友关注
    private RelativeLayout user_yqfriend;// 邀请好友
    /**
     * Read once in initVariables from the private "data" preferences; userPhone and password are
     * posted by every relogin method, and userId goes into intents and the QR content. Each is
     * null if it was never stored.
     */
    private String userPhone, userId;// 存储数据
    private String password;
    /**
     * className, startTime and endTime together form one visit record: the times are stamped in
     * onStart and onStop and sent with the class name.
     */
    private String className;
    private long startTime;
    private long endTime;

    /**
     * Cache shared with loadData and getUserMessage through the single key "HomeFragment";
     * cacheJson holds the last string read from it.
     */
    private ACache mAcache;
    private String cacheJson;
    private DisplayImageOptions displayImageOptions;
    /**
     * Evaluated once when the class loads: the external storage root plus "/TYJ". The save button
     * wipes and recreates this folder, and the static file helpers below build their paths from
     * it.
     */
    private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/TYJ");
    private String photoFileName;
    /**
     * Holds the last QR bitmap so the save listener can reach it; it is replaced every time the
     * dialog opens.
     */
    private Bitmap bm_myqrcode;
    /**
     * realNameState and artistState are written only by getUserValidateState, from the "data"
     * object of a success reply.
     */
    private String realNameState;
    private String artistState;
    private String expertState;
    private String collectorState;
    private String brokerState;

    @Override
    protected void initVariables() {

        // Fully qualified runtime class name, "com.evterel.fragment.me.MeActivity" for this class
        // itself; it identifies the screen in the visit report sent from onStop.
        className = this.getClass().getName();

        mAcache = ACache.get(this);

        // Runs before the display options are read and before any displayImage call in this class,
        // since Universal Image Loader must be configured before it can display images.
        ImageLoaderUtils.initBigImageLoader(this);

        displayImageOptions = ImageLoaderUtils.getDisplayOptions();

        SharedPreferences sharedata = getSharedPreferences(
                "data", MODE_PRIVATE);
        // getString returns null for any key that was never saved, and that null is then posted as
        // a parameter by the relogin methods.
        userPhone = sharedata.getString("userPhone", null);
        password = sharedata.getString("password", null);
        userId = sharedata.getString("userId", null);

        // Started during setup rather than in onResume, so the identity states are fetched once
        // per creation and only stored, not shown.
        getUserValidateState();

    }

    // 拉取通知
    public void pullNotify() {
        // The request carries no user parameters. The reply's "state" picks the branch: "noLogin"
        // triggers a relogin and retry, "error" shows a toast, and a null body or bad JSON is
        // ignored.
        OkHttpUtils.post().url(URLTOServer.pullNotify).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(MeActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "pullNotify response: " + response);
                        if (response != null) {
                            try {
                                String state = new JSONObject(response).getString("state");
                                if (state.equals("noLogin")) {
                                    reLogin_pullNotify();
                                } else if (state.equals("success")) {

                                } else if (state.equals("error")) {
                                    Toast.makeText(MeActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

    }

    /**
     * Logs in again with the stored phone and password, and calls pullNotify again only when the
     * reply's state is "success". A network failure or any other state ends the chain quietly.
     */
    protected void reLogin_pullNotify() {
        OkHttpUtils.post().url(URLTOServer.reLoginUrl)
                .addParams("phone", userPhone)
                .addParams("password", password)
                .build().execute(new StringCallback() {

            // Failure is deliberately silent here: there is no toast and no retry.
            @Override
            public void onError(Call call, Exception e) {

            }

            @Override
            public void onResponse(String response) {

                // 如果正常登录
                try {
                    String State = new JSONObject(response).getString("state");
                    if (State.equals("success")) {
                        pullNotify();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Decides whether the unread dot is shown. On success it sums six unread counters from "data".
     * On "noLogin" it goes through reLogin_messagestate and retries. A null body only shows a
     * toast.
     */
    private void getMessageState() {
        OkHttpUtils.post().url(URLTOServer.getNum)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(MeActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "response: " + response);
                        if (response == null){
                            Toast.makeText(MeActivity.this, "服务器返回为空！", Toast.LENGTH_SHORT).show();
                        }else {
                            try {
                                JSONObject obj = new JSONObject(response);
                                String state = obj.getString("state");
                                if (state.equals("noLogin")) {
                                    reLogin_messagestate();
                                } else if (state.equals("success")) {
                                    JSONObject obj_user = obj.getJSONObject("data");
                                    // The counts arrive as JSON strings, so each is read with
                                    // getString and parsed to an int before they are added up.
                                    int allRowCollect = Integer.valueOf(obj_user.getString("allRowCollect"));
                                    int allRowComm = Integer.valueOf(obj_user.getString("allRowComm"));
                                    int allRowConcer = Integer.valueOf(obj_user.getString("allRowConcer"));
                                    int allRowFabulous = Integer.valueOf(obj_user.getString("allRowFabulous"));
                                    int allRowSystem = Integer.valueOf(obj_user.getString("allRowSystem"));
                                    int allRowInvite = Integer.valueOf(obj_user.getString("allRowInvite"));

                                    // For example, counts of 0, 2, 0, 1, 0 and 0 sum to 3, so the
                                    // dot is shown; only when all six are 0 is it hidden.
                                    int allMessage = allRowCollect + allRowComm + allRowConcer + allRowFabulous + allRowSystem + allRowInvite;

                                    if (allMessage > 0){
                                        message_tips.setVisibility(View.VISIBLE);
                                    }else {
                                        message_tips.setVisibility(View.GONE);
                                    }

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }


    /**
     * Same relogin-then-retry shape as reLogin_pullNotify, but the retry is getMessageState. A
     * null reply is skipped before it can reach the JSON parser.
     */
    private void reLogin_messagestate() {
        OkHttpUtils.post().url(URLTOServer.reLoginUrl)
                .addParams("phone",userPhone)
                .addParams("password",password)
                .build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                if (response!=null) {
                    // 如果正常登录
                    try {
                        String State = new JSONObject(response).getString("state");
                        if (State.equals("success")) {
                            getMessageState();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Relogin paired with getUserValidateState. A successful login starts that request again, and
     * anything else stops the chain.
     */
    private void reLogin_getUserValidateState() {
        OkHttpUtils.post().url(URLTOServer.reLoginUrl)
                .addParams("phone",userPhone)
                .addParams("password",password)
                .build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                if (response!=null) {
                    // 如果正常登录
                    try {
                        String State = new JSONObject(response).getString("state");
                        if (State.equals("success")) {
                            getUserValidateState();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The layout must be set before any findViewById below; loadData also depends on the views
        // bound here being present.
        setContentView(R.layout.me_activity);
        // Registers this instance with the activity manager under the key "MeActivity".
        TyjActivityManager.addActivity(this,"MeActivity");
        TextView title = new TextView(this);
        title.setTextSize(112);
        ImageView iv_back = (ImageView) findViewById(R.id.back);
        iv_back.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                MeActivity.this.finish();
            }
        });
        user_icon = (ImageView) findViewById(R.id.user_icon);
        // Kept as a field because getMessageState toggles its visibility from a network callback.
        message_tips = (ImageView) findViewById(R.id.message_tips);
        user_yqfriend = (RelativeLayout) findViewById(R.id.user_yqfriend);
        user_yqfriend.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it = new Intent();
                // Passes the stored userId under the extra "id"; it may be null if preferences
                // held no user.
                it.putExtra("id", userId);
                it.setClass(MeActivity.this, YQFriendsActivity.class);
                startActivity(it);
            }
        });
        //昵称和个性签名
        user_nickName = (TextView) findViewById(R.id.user_nickname);
        user_sign = (TextView) findViewById(R.id.user_sign);

        // 个人信息
        user_data = (RelativeLayout) findViewById(R.id.user_data);
        // Local rather than a field, because nothing outside this listener touches it.
        RelativeLayout user_zhuye = (RelativeLayout) findViewById(
                R.id.user_zhuye);
        user_zhuye.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent6 = new Intent();
                intent6.putExtra("id", userId);
                intent6.setClass(MeActivity.this, PersonActivity.class);
                startActivity(intent6);
            }
        });

        ImageView qr_code = (ImageView) findViewById(R.id.qr_code);
        qr_code.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // The dialog creates directories on external storage, and saving writes there, so
                // the write permission is checked first. When it is missing, the dialog opens only
                // after the user grants it.
                if (PermissionsUtil.hasPermission(MeActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})){
                    showMyQRcode();
                }else {
                    PermissionsUtil.requestPermission(MeActivity.this, new PermissionListener() {
                            @Override
                            public void permissionGranted(@NonNull String[] permission) {
                                showMyQRcode();
                            }

                            // If the user denies the permission, the dialog is simply not shown
                            // and no message appears.
                            @Override
                            public void permissionDenied(@NonNull String[] permission) {

                            }
                        },
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                }

            }
        });

        user_data.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent2 = new Intent();
                intent2.setClass(MeActivity.this, PersonDataActivity.class);
                startActivity(intent2);
            }
        });

        // 个人账户
        user_account = (RelativeLayout) findViewById(R.id.user_account);
        user_account.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(MeActivity.this, WalletActivity.class);
                startActivity(intent);
            }
        });

        // 作品集
        user_art_album = (RelativeLayout) findViewById(R.id.user_art_album);
        user_art_album.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent2 = new Intent();
                intent2.setClass(MeActivity.this, MyWorksSetActivity.class);
                startActivity(intent2);
            }
        });


        // 画册
        user_xiangce = (RelativeLayout) findViewById(R.id.user_xiangce);
        user_xiangce.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MeActivity.this, MyPictureStoreActivity.class);
                startActivity(intent);
                // Passing 0 for both animations opens the next screen without a transition.
                overridePendingTransition(0, 0);
            }
        });

        // 展览
        user_zhanlan = (RelativeLayout) findViewById(R.id.user_zhanlan);
        user_zhanlan.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                startActivity(new Intent(MeActivity.this, MyArtAlbum.class));
            }
        });

        // 动态
        user_dongtai = (RelativeLayout) findViewById(R.id.user_dongtai);
        user_dongtai.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                Intent intent2 = new Intent();
                intent2.setClass(MeActivity.this, TrendActivity.class);
                startActivity(intent2);
            }
        });

        // 收藏
        user_coll = (RelativeLayout) findViewById(R.id.user_coll);
        user_coll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent2 = new Intent();
                intent2.setClass(MeActivity.this, MeCollectActivity.class);
                startActivity(intent2);

            }
        });

        // 艺友关注
        user_artfriend = (RelativeLayout) findViewById(R.id.user_artfriend);
        user_artfriend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent2 = new Intent();
                intent2.setClass(MeActivity.this, MyArtFriendActivity.class);
                startActivity(intent2);
            }
        });

        // 点击去往申请界面
        rl_nfo = (RelativeLayout) findViewById(R.id.rl_nfo);
        rl_nfo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MeActivity.this, OldNewActivity.class);
                MeActivity.this.startActivity(intent);
            }
        });

        // 消息
        user_mess = (RelativeLayout) findViewById(R.id.user_mess);
        user_mess.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                Intent intent2 = new Intent();
                intent2.setClass(MeActivity.this, MessageActivity.class);
                startActivity(intent2);
            }
        });
        set_up = (RelativeLayout) findViewById(R.id.set_up);
        set_up.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Registers this activity under the key "meactivity" before the settings screen is
                // opened.
                TyjApplication.addDestoryActivity(MeActivity.this, "meactivity");
                Intent intent2 = new Intent();
                intent2.setClass(MeActivity.this, SetUpActivity.class);
                startActivity(intent2);
            }
        });

    }

    /**
     * Builds and shows a dialog with the avatar, nickname and a freshly generated QR code. The
     * code encodes WXPersonalInfoUrl with the user id as a query parameter. The dialog's save
     * button writes the current bitmap to PHOTO_DIR and asks the media scanner to index it.
     */
    private void showMyQRcode() {
        final Dialog dialog = new Dialog(MeActivity.this, R.style.load_dialog);
        View contentView = LayoutInflater.from(MeActivity.this).inflate(R.layout.my_qr_code_dialog, null);
        dialog.setContentView(contentView);
        LinearLayout dismiss = (LinearLayout) contentView.findViewById(R.id.dismiss);
        dismiss.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });

        TextView save_my_qr_code = (TextView) contentView.findViewById(R.id.save_my_qr_code);
        ImageView qrcode_image = (ImageView) contentView.findViewById(R.id.qrcode_image);
        // This is a new local view inside the dialog that shadows the field of the same name. It
        // loads the same portrait URL that was last parsed from the profile data.
        ImageView user_icon = (ImageView) contentView.findViewById(R.id.user_icon);
        ImageLoader.getInstance().displayImage(portrait, user_icon, displayImageOptions);
        TextView user_nickname = (TextView) contentView.findViewById(R.id.user_nickname);
        user_nickname.setText(nickName);
        Bitmap logo = BitmapFactory.decodeResource(super.getResources(), R.drawable.my_qr_code_center);

        // For a userId of "42" this gives WXPersonalInfoUrl followed by "?userId=42"; a null
        // userId yields the text "null" in that place.
        String contents = URLTOServer.WXPersonalInfoUrl + "?userId=" + userId;

        // mkdirs creates every missing parent of this nested path, so the first call builds the
        // whole chain.
        File dir = new File(Environment.getExternalStorageDirectory() + "/Android/data/" +
                "com.photo.choosephotos/TYJ/tyjimage/Image/erweima");
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // Requests a 400 by 400 code with the bundled centre logo, passing the directory just
        // created.
        bm_myqrcode = QRCodeUtil.createQRImage(contents, 400, 400, logo, dir.getPath());
        qrcode_image.setImageBitmap(bm_myqrcode);


        save_my_qr_code.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes the whole "/TYJ" folder and everything in it, not just an old copy of
                // the QR file, and then recreates it empty before writing.
                delete(PHOTO_DIR);
                if (!PHOTO_DIR.exists()) {
                    PHOTO_DIR.mkdirs();
                }
                saveBitmap(bm_myqrcode, "my_qr_code.jpg");
                File savedFile = new File(PHOTO_DIR, "my_qr_code.jpg");
                // saveBitmap only prints its exceptions, so success is judged afterwards: a
                // missing or zero-length file means the write failed, and the listener stops
                // before scanning.
                if (!savedFile.exists() || savedFile.length() == 0) {
                    Toast.makeText(MeActivity.this, "二维码保存失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Resolves to the same file that saveBitmap just wrote, because PHOTO_DIR is the
                // external root plus "/TYJ".
                String saveAs = Environment.getExternalStorageDirectory() + "/TYJ/" + "my_qr_code.jpg";
                Uri contentUri = Uri.fromFile(new File(saveAs));
                Intent mediaScanIntent = new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        contentUri);
                // The media scanner broadcast with the file URI makes the saved image visible to
                // gallery apps.
                sendBroadcast(mediaScanIntent);
                // The URI is read back from the intent only to log the path next to the storage
                // root.
                Uri uri = mediaScanIntent.getData();
                String path = uri.getPath();
                String externalStoragePath = Environment
                        .getExternalStorageDirectory().getPath();
                Log.i("LOGTAG", "Androidyue onReceive intent= "
                        + mediaScanIntent
                        + ";path=" + path
                        + ";externalStoragePath=" + externalStoragePath);
                Toast.makeText(MeActivity.this, "二维码保存到" + PHOTO_DIR.getPath(), Toast.LENGTH_SHORT).show();
            }
        });
        dialog.show();
    }

    /**
     * 删除文件，若为目录则递归删除其内容及目录本身
     */
    public static void delete(File file) {
        // Deletes depth-first, so a directory is removed only after its children. For example,
        // "/TYJ" holding a.jpg and sub/b.jpg loses a.jpg, then b.jpg, then sub, then itself. A
        // path that is neither a file nor a directory, such as one that does not exist, is left
        // alone.
        if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            // listFiles returns null when the directory cannot be read; that case and the empty
            // case both go straight to deleting the directory itself.
            if (childFiles == null || childFiles.length == 0) {
                file.delete();
            } else {
                for (int i = 0; i < childFiles.length; i++) {
                    delete(childFiles[i]);
                }
                file.delete();
            }
        }
    }

    public void getPhotoFileName() {
        this.photoFileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
    }

    /**
     * Writes the bitmap as a JPEG named picName inside PHOTO_DIR and replaces any existing file of
     * that name. It returns nothing, and every IO failure is only printed, so callers must check
     * the resulting file themselves.
     */
    public static void saveBitmap(Bitmap bm, String picName) {
        try {
            // The empty name makes both helpers work on PHOTO_DIR itself, so the folder is created
            // when missing before the file is opened.
            if (!isFileExist("")) {
                createSDDir("");
            }
            File f = new File(PHOTO_DIR, picName);
            if (f.exists()) {
                f.delete();
            }
            FileOutputStream out = new FileOutputStream(f);
            // Quality 98 on the 0 to 100 JPEG scale keeps the QR edges sharp at a small cost in
            // size.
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
     * The name is appended to the folder path with no separator. With "" it checks the folder
     * itself, which is how saveBitmap uses it.
     */
    public static boolean isFileExist(String fileName) {
        File file = new File(PHOTO_DIR + fileName);
        file.isFile();
        return file.exists();
    }

    /**
     * Uses mkdir, not mkdirs, so only the last path segment is created, and only while external
     * storage reports MEDIA_MOUNTED. The File is returned whether or not creation succeeded.
     */
    public static File createSDDir(String dirName) throws IOException {
        File dir = new File(PHOTO_DIR + dirName);
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            System.out.println("createSDDir:" + dir.getAbsolutePath());
            System.out.println("createSDDir:" + dir.mkdir());
        }
        return dir;
    }

    /**
     * Shows the cached profile at once, before onResume's live request replaces it. A missing or
     * empty cache entry leaves the views as laid out.
     */
    @Override
    protected void loadData() {
        //首先取缓存里的数据
        cacheJson = mAcache.getAsString("HomeFragment");
        if (!TextUtils.isEmpty(cacheJson)) {

            try {
                JSONObject obj = new JSONObject(cacheJson);
                String state = obj.getString("state");
                // The cached reply can itself be a "noLogin" reply, since any parseable string
                // under the key is accepted. The relogin path then ends in getUserMessage, which
                // fetches and caches fresh data.
                if (state.equals("noLogin")) {

                    reLogin();

                } else if (state.equals("success")) {
                    JSONObject obj_user = obj.getJSONObject("data");
                    nickName = obj_user.getString("nickName");
                    String signature = obj_user.getString("signature");

                    portrait = obj_user.getString("portrait");

                    // On Android, getString turns a JSON null into the text "null", so this test
                    // treats a null field and the literal string "null" alike and shows the "not
                    // set" label.
                    if (!nickName.equals("null")) {
                        user_nickName.setText(nickName);
                    } else {
                        user_nickName.setText("未设置");
                    }

                    if (!signature.equals("null")) {
                        //解析emoji表情
                        String unicode = EmojiParser.getInstance(this).parseEmoji(signature);

                        //解析网络表情
                        SpannableString spannableString = ParseEmojiMsgUtil.getExpressionString(this, unicode);

                        user_sign.setText(spannableString);

                    } else {
                        user_sign.setText("未设置");
                    }

                    ImageLoader.getInstance().displayImage(portrait, user_icon, displayImageOptions);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d(TAG, "9999999999999出错了");
            }
        }
    }

    // 请求获取用户信息
    private void getUserMessage() {
        // Live counterpart of loadData: it parses the same fields into the same views. On success
        // it also replaces the "HomeFragment" cache entry with the raw response, so the next
        // loadData starts from this reply. On "noLogin" it goes through reLogin.
        OkHttpUtils.post().url(URLTOServer.getUserMess).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(MeActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: " + response);

                        try {
                            if (response != null) {
                                JSONObject obj = new JSONObject(response);
                                String state = obj.getString("state");
                                if (state.equals("noLogin")) {

                                    reLogin();

                                } else if (state.equals("success")) {
                                    JSONObject obj_user = obj.getJSONObject("data");
                                    nickName = obj_user.getString("nickName");
                                    String signature = obj_user.getString("signature");

                                    portrait = obj_user.getString("portrait");

                                    if (!nickName.equals("null")) {
                                        user_nickName.setText(nickName);
                                    } else {
                                        user_nickName.setText("未设置");
                                    }

                                    if (!signature.equals("null")) {
                                        //解析emoji表情
                                        String unicode = EmojiParser.getInstance(MeActivity.this).parseEmoji(signature);

                                        //解析网络表情
                                        SpannableString spannableString = ParseEmojiMsgUtil.getExpressionString(MeActivity.this, unicode);

                                        user_sign.setText(spannableString);

                                    } else {
                                        user_sign.setText("未设置");
                                    }

                                    ImageLoader.getInstance().displayImage(portrait, user_icon, displayImageOptions);

                                    // Only success replies are cached; error and noLogin replies
                                    // leave the previous entry in place.
                                    mAcache.remove("HomeFragment");
                                    mAcache.put("HomeFragment", response);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    // 请求获取用户身份状态
    private void getUserValidateState() {
        // Fetches the user's identity states and stores two of them in fields; nothing on screen
        // changes. A "noLogin" reply goes through reLogin_getUserValidateState, which restarts
        // this request after a successful login.
        OkHttpUtils.post().url(URLTOServer.appQueryIdenSate).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(MeActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: " + response);
                        if (response != null) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                String state = obj.getString("state");
                                if (state.equals("noLogin")) {
                                    reLogin_getUserValidateState();
                                } else if (state.equals("success")) {
                                    JSONObject obj_user = obj.getJSONObject("data");
                                    realNameState = obj_user.getString("realNameState");
                                    artistState = obj_user.getString("artistState");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });
    }

    /**
     * Relogin paired with the profile request and shared by loadData and getUserMessage. A success
     * state leads to getUserMessage; any other result is dropped without notice.
     */
    protected void reLogin() {
        OkHttpUtils.post().url(URLTOServer.reLoginUrl)
                .addParams("phone", userPhone)
                .addParams("password", password)
                .build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                // 如果正常登录
                if (response != null) {
                    try {
                        String State = new JSONObject(response).getString("state");
                        if (State.equals("success")) {
                            getUserMessage();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }
        });
    }

    @Override
    protected void onResume() {
        // The three requests run independently and may answer in any order. Each recovers from
        // "noLogin" with its own relogin, so one expired session can trigger up to three logins.
        super.onResume();
        pullNotify();
        getUserMessage();
        getMessageState();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // startTime is reset on every start, so each report covers one visible stretch from
        // onStart to onStop.
        startTime = System.currentTimeMillis();
    }

    @Override
    protected void onStop() {
        super.onStop();
        endTime = System.currentTimeMillis();

        // The visit report is sent only when both storage write and phone state permissions are
        // held. Otherwise they are requested, and a denial drops this visit's report.
        if (PermissionsUtil.hasPermission(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE})) {
            UserBehaviorUtils.sendUserBehavior(this, className, startTime, endTime, null);
        } else {
            PermissionsUtil.requestPermission(this, new PermissionListener() {
                        @Override
                        public void permissionGranted(@NonNull String[] permission) {
                            // The callback reads startTime and endTime when it fires, not when the
                            // request was made, so it sends whatever values the fields hold at
                            // that moment.
                            UserBehaviorUtils.sendUserBehavior(MeActivity.this, className, startTime, endTime, null);
                        }

                        @Override
                        public void permissionDenied(@NonNull String[] permission) {

                        }
                    },
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE});
        }
    }

}
