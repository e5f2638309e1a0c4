/*
 * Runs the second stage of a tag visit: it takes an earlier tag read, a login id, a works id and
 * server-issued command strings from its launch intent, picks the tag slot to write, prepares the
 * shared CodeAndCMD instance cac, and uploads the visit record at once. Only after that upload
 * succeeds does upState let a second tap of the same NfcV tag send cac's prepared write commands
 * and a lock-state read. The read is uploaded, and success there fetches the works info, which
 * routes to a display, verification, missing-info or payment screen. Every server call that
 * answers noLogin stores its own number in sessionFlag, logs in again with the saved phone and
 * password, and then repeats that call.
 */
package com.evterel.fragment.homepage.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcV;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.evterel.activity.MainActivity;
import com.evterel.fragment.homepage.activity.help.NoInfoACT;
import com.evterel.fragment.homepage.utils.CodeAndCMD;
import com.evterel.fragment.shoppingmall.activity.sell.StoreGoodsShowN;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.math.BigInteger;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be launched with the extras readResponse, currentDate, uidflag, loginid, worksid, UID, json
 * and ShowTypeS; currentDate and ShowTypeS are dereferenced without null checks, so they have to
 * be present.
 */
public class ITWriteRecordActivity extends Activity {
    private static final String TAG = "ITWriteRecordActivity";

    /**
     * The command strings come from the data object of the json extra, and loginId is loginId10
     * turned into 16 upper-case hex characters by loginIdDeal.
     */
    private String loginId, loginId10, writecmd1, writecmd2, lockstatecmd, readcmd, writemd51, writemd52;
    private String currentDate, uidFlag;
    private String MD51;
    private String address;

    private LinearLayout ll_help;
    private ImageView iv_back, iv_readtwo;

    private NfcAdapter mAdapter;
    private PendingIntent mPendingIntent;
    private NfcV nfcv = null;
    private StringBuilder mStringBuilder;

    private String[][] mTechLists;
    private IntentFilter[] mFilters;

    /**
     * Both arrays start with placeholder bytes; readResponse is replaced by the launch extra, and
     * readresponse1 holds the reply to the lock-state read.
     */
    private byte[] readResponse = {0x0b, 0x16};
    private byte[] readresponse1 = {0x0b, 0x16};
    /**
     * UID is the id of the tag last tapped, UID_zan is its copy in an 8-byte buffer, and uidShow
     * holds the same bytes in reverse order.
     */
    private byte[] UID_zan, uidShow, UID;
    private String lockState;
    private byte[] readcommand1;
    CodeAndCMD cac = new CodeAndCMD();
    /**
     * i is the slot index 0..6 chosen by writeAddress and shared by onCreate and
     * uploadVisitRecord; s is ShowTypeS as an int, and sendToWorksShow switches on it.
     */
    private int i, s;
    private String ShowTypeS = "0";
    private SharedPreferences sharedata;
    private String userPhone, password, useridfromserver, latitude = "未获取", lontitude = "未获取";

    private String worksId, worksId10, lastUID, CMDCode;
    /**
     * Stays false until uploadVisitRecord gets success; onNewIntent sends the tag commands only
     * while it is true, so a tap before then just checks the UID.
     */
    private boolean upState = false;

    /**
     * Tells reLogin which request to repeat: 1 the visit upload, 2 the works info, 3 the lock
     * state, 4 verifyTag.
     */
    private int sessionFlag = 0;

    Vibrator vibrator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_itwriterecorde);

        // The saved phone and password are what reLogin posts to restore the session.
        sharedata = getSharedPreferences("data", MODE_PRIVATE);
        userPhone = sharedata.getString("userPhone", null);
        password = sharedata.getString("password", null);
        useridfromserver = sharedata.getString("userId", null);

        initViews();

        vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        ll_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View View) {
                Intent intent = new Intent();
                intent.setClass(ITWriteRecordActivity.this, ITQuest.class);
                startActivity(intent);
            }
        });

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View View) {
                finish();
            }
        });

        // A finish() inside initNfc does not return from onCreate, so the extras below are still
        // parsed and the visit upload still starts.
        initNfc();

        Intent intent = getIntent();
        readResponse = intent.getByteArrayExtra("readResponse");
        currentDate = intent.getStringExtra("currentDate").toUpperCase();
        uidFlag = intent.getStringExtra("uidflag");
        loginId10 = intent.getStringExtra("loginid");
        worksId = intent.getStringExtra("worksid");
        lastUID = intent.getStringExtra("UID");
        CMDCode = intent.getStringExtra("json");

        ShowTypeS=intent.getStringExtra("ShowTypeS");

        // ShowTypeS must be a decimal number; only 0 and 1 lead anywhere in sendToWorksShow.
        s=Integer.parseInt(ShowTypeS);

        System.out.print(s);

        Log.d(TAG, "userId10传递至" + loginId10);
        Log.d(TAG, "worksId传递至" + worksId);
        Log.d(TAG, "lastUID传递值为" + lastUID);

        // Example: loginid "255" becomes hex "ff", is padded to "0000000000000ff", gets a leading
        // "0" and is upper-cased to "00000000000000FF".
        loginId = loginIdDeal(loginId10).toUpperCase();

        // The slot index must be known before accessRecord, writeMD51 and uploadVisitRecord run,
        // because all three use it.
        i = writeAddress(readResponse);

        currentDate = "00000000" + currentDate;

        Log.d(TAG, "写入访问位置i" + i);
        Log.d(TAG, "写入访问记录 时间currentDate" + currentDate);
        Log.d(TAG, "写入访问记录 登录用户IDLoginId" + loginId);

        // The command strings are taken only when state is "success"; for any other state, or a
        // parse failure, they stay null and are still passed to cac below.
        try {
            JSONObject jsonObject = new JSONObject(CMDCode);
            String result = jsonObject.getString("state");
            CMDCode = jsonObject.toString();
            if (result.equals("success")) {
                JSONObject js = (JSONObject) jsonObject.get("data");
                readcmd = js.get("readcmd").toString();
                writemd51 = js.get("writemd51").toString();
                writemd52 = js.get("writemd52").toString();
                lockstatecmd = js.get("lockstatecmd").toString();
                writecmd1 = js.get("writecmd1").toString();
                writecmd2 = js.get("writecmd2").toString();
                address = js.get("address").toString();
            }
        }catch (JSONException e)
        {
            e.printStackTrace();
        }

        // accessRecord runs before writeMD51, and both use the final padded currentDate and hex
        // loginId, so those conversions above must not be reordered after these calls.
        cac.accessRecord(i, currentDate, loginId, address,writecmd1,writecmd2);
        MD51 = cac.writeMD51(readResponse, i, currentDate + loginId,writemd51,writemd52);
        Log.d(TAG, "作品ID" + worksId);
        // The upload starts at once; its success is what arms the tag writes in onNewIntent.
        uploadVisitRecord();
    }

    private void initViews() {
        iv_readtwo = (ImageView) findViewById(R.id.iv_readtwo);
        ll_help = (LinearLayout) findViewById(R.id.ll_help);
        iv_back = (ImageView) findViewById(R.id.imageView);
    }

    private void initNfc() {
        mAdapter = NfcAdapter.getDefaultAdapter(this);
        // With no adapter or NFC switched off the screen closes; mPendingIntent and the filters
        // then stay null.
        if (mAdapter == null) {
            Toast.makeText(this, "此设备不觉又NFC功能", Toast.LENGTH_LONG).show();
            finish();
        } else if (!mAdapter.isEnabled()) {
            Toast.makeText(this, "请开启NFC功能", Toast.LENGTH_LONG).show();
            finish();
        } else {
            // FLAG_ACTIVITY_SINGLE_TOP makes a tag discovered while this screen is on top arrive
            // through onNewIntent on this same instance rather than in a new activity.
            mPendingIntent = PendingIntent.getActivity(this, 0,
                    new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
            // Foreground dispatch is limited to ACTION_TECH_DISCOVERED for tags that offer the
            // NfcV technology.
            IntentFilter nfcv = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
            mFilters = new IntentFilter[]{
                    nfcv,
            };
            mTechLists = new String[][]{
                    new String[]{
                            NfcV.class.getName()},
            };

        }

    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // With repeat index -1 the pattern {500, 500} runs once: 500 ms wait, then 500 ms of
        // vibration, on every new intent.
        vibrator.vibrate(new long[]{500, 500}, -1);
        // 判断intent的action是否为 NfcAdapter.ACTION_TECH_DISCOVERED
        if (intent.getAction().trim().equals(NfcAdapter.ACTION_TECH_DISCOVERED)) {
            Tag tagFromIntent = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            nfcv = NfcV.get(tagFromIntent);
            UID = tagFromIntent.getId();
            String[] techlist = tagFromIntent.getTechList();
            mStringBuilder = new StringBuilder();
            for (int i = 0; i < techlist.length; i++) {
                mStringBuilder.append(techlist[i] + "\n");
            }
        }
        // circleUid reads UID, which is set only when the action check above matched.
        circleUid();
        try {
            // A connection still open from an earlier tap is closed first, so the connect below
            // always starts from a closed handle.
            if (nfcv.isConnected()) {
                nfcv.close();
            }
            //每次读取前，注意连接基站
            nfcv.connect();
            // The match is exact string equality, so lastUID must be in the same hex form that
            // bytesToHexString produces; a different tag sends the user back to MainActivity and
            // closes this screen.
            String sUID = CodeAndCMD.bytesToHexString(UID);
            if (!sUID.toString().equals(lastUID)) {
                Toast.makeText(this, "请使用同一张标签", Toast.LENGTH_SHORT).show();
                Intent intent2 = new Intent();
                intent2.setClass(this,MainActivity.class);
                intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent2);
                finish();
            } else {
                if (upState) {
                    // Each addressed command carries the 8-byte tag UID starting at index 2, after
                    // its two leading bytes, so it reaches only this tag.
                    System.arraycopy(UID, 0, cac.writecommand9, 2, UID.length);
                    System.arraycopy(UID, 0, cac.writecommand10, 2, UID.length);
                    // Commands 9 and 10 are sent before 5 and 6; each transceive blocks until the
                    // tag answers or throws IOException, which the catch below reports.
                    cac.writeresponse9 = nfcv.transceive(cac.writecommand9);
                    cac.writeresponse10 = nfcv.transceive(cac.writecommand10);
                    System.arraycopy(UID, 0, cac.writeCommand5, 2, UID.length);
                    System.arraycopy(UID, 0, cac.writeCommand6, 2, UID.length);
                    cac.writeresponse5 = nfcv.transceive(cac.writeCommand5);
                    cac.writeresponse6 = nfcv.transceive(cac.writeCommand6);


                    // A first response byte of zero is the ISO 15693 no-error flag; the lock read
                    // is sent only if all four writes report it.
                    if (cac.writeresponse5[0] == 0 && cac.writeresponse6[0] == 0 && cac.writeresponse9[0] == 0 && cac.writeresponse10[0] == 0) {

                        // lockstatecmd is read as four decimal fields of two characters, each
                        // followed by one separator; for example "12 34 56 78" gives bytes 12 and
                        // 34 at the start and 56 and 78 at the end.
                        String vc11 = lockstatecmd.substring(0, 2);
                        int ivc11 = Integer.parseInt(vc11.toString().trim());
                        String vc12 = lockstatecmd.substring(3, 5);
                        int ivc12 = Integer.parseInt(vc12.toString().trim());

                        String vc13 = lockstatecmd.substring(6, 8);
                        int ivc13 = Integer.parseInt(vc13.toString().trim());
                        String vc14 = lockstatecmd.substring(9, 11);
                        int ivc14 = Integer.parseInt(vc14.toString().trim());

                        // Layout of the 12 bytes: two command bytes, the 8-byte UID at indexes
                        // 2..9, then two more bytes at 10 and 11.
                        readcommand1 = new byte[12];
                        readcommand1[0] = (byte) ivc11;
                        readcommand1[1] = (byte) ivc12;

                        readcommand1[10] = (byte) ivc13;
                        readcommand1[11] = (byte) ivc14;

                        System.arraycopy(UID, 0, readcommand1, 2, UID.length);
                        readresponse1 = nfcv.transceive(readcommand1);
                        if (readresponse1[0] == 0x00) {
                            // The whole reply, status byte included, is sent as a hex string to
                            // the server.
                            lockState = CodeAndCMD.bytesToHexString(readresponse1);
                            LockState();
                        } else {
                            Toast.makeText(this, "读取失败，请重刷读取！", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, "读取失败，请重刷读取！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "读取失败，请重刷读取！", Toast.LENGTH_SHORT).show();
        }
    }

    //上传锁状态
    private void LockState() {
        // Posts the tag flag, the decimal user id and the lock-state hex; success goes on to
        // sendToWorksShow, and noLogin sets flag 3 so reLogin repeats this upload.
        Log.d(TAG, lontitude + "经纬度测试" + latitude);
        OkHttpUtils.post()
                .url(URLTOServer.saveAccessTagRecord_url)
                .addParams("UIDFlag", uidFlag)
                .addParams("userId", loginId10)
                .addParams("lockState", lockState)
                .addParams("longitude", lontitude)
                .addParams("latitude", latitude)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e) {
                        Log.d(TAG, "异常打印" + e);
                        Toast.makeText(ITWriteRecordActivity.this, R.string.net_error,
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: " + response);
                        if (response != null) {
                            JSONObject obj;
                            try {
                                obj = new JSONObject(response);
                                Log.d(TAG, "data " + obj);
                                String state = obj.getString("state");
                                // Server states are compared case-sensitively; any state not
                                // listed is ignored without feedback.
                                if (state.equals("noLogin")) {
                                    sessionFlag = 3;
                                    reLogin();
                                } else if (state.equals("success")) {
                                    sendToWorksShow();
                                } else if (state.equals("fail")) {
                                    Toast.makeText(ITWriteRecordActivity.this, "操作失败",
                                            Toast.LENGTH_SHORT).show();
                                } else if (state.equals("illegal")) {
                                    Toast.makeText(ITWriteRecordActivity.this, "你没有认证功能使用权限",
                                            Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                });
    }

    //上传访问记录
    private void uploadVisitRecord() {
        String visitrecord;
        // Slot index 0..5 maps to visitOne..visitSix, and anything else, which from writeAddress
        // can only be 6, maps to visitSeven.
        switch (i) {
            case 0:
                visitrecord = "visitOne";
                break;
            case 1:
                visitrecord = "visitTwo";
                break;
            case 2:
                visitrecord = "visitThree";
                break;
            case 3:
                visitrecord = "visitFour";
                break;
            case 4:
                visitrecord = "visitFive";
                break;
            case 5:
                visitrecord = "visitSix";
                break;
            default:
                visitrecord = "visitSeven";
                break;
        }

        Log.d(TAG, "标签ID" + uidFlag);
        Log.d(TAG, "标签ID" + currentDate + loginId);
        Log.d(TAG, "标签ID" + MD51);
        Log.d(TAG, "标签ID" + visitrecord);
        // The chosen visit field carries the padded date followed by the hex login id, and
        // checkOne carries the value writeMD51 returned.
        OkHttpUtils.post()
                .url(URLTOServer.updateTagVisitInfo_url)
                .addParams("UIDFlag", uidFlag)
                .addParams(visitrecord, currentDate + loginId)
                .addParams("checkOne", MD51)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e) {
                        Log.d(TAG, "异常打印" + e);
                        Toast.makeText(ITWriteRecordActivity.this, R.string.net_error,
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: " + response);
                        if (response != null) {
                            JSONObject obj;
                            try {
                                obj = new JSONObject(response);
                                Log.d(TAG, "data " + obj);
                                String state = obj.getString("state");
                                if (state.equals("noLogin")) {
                                    sessionFlag = 1;
                                    reLogin();
                                } else if (state.equals("success")) {
                                    // Success changes the prompt image and sets upState, so the
                                    // next tap of the same tag runs the writes in onNewIntent.
                                    iv_readtwo.setImageResource(R.mipmap.common_readone);
                                    upState = true;
                                } else if (state.equals("fail")) {
                                    Toast.makeText(ITWriteRecordActivity.this, "操作失败",
                                            Toast.LENGTH_SHORT).show();
                                } else if (state.equals("illegal")) {
                                    Toast.makeText(ITWriteRecordActivity.this, "你没有认证功能使用权限",
                                            Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                });
    }

    private void sendToWorksShow() {
        // This log runs before the conversion below, so on the first call it shows the old value
        // of worksId10.
        Log.d(TAG, "sendToWorksShow: 555" + worksId10);
        // The decimal form is kept in worksId10 for verifyTag and for the extras passed to the
        // next screens.
        worksId10 = workIdDeal16To10(worksId);
        OkHttpUtils.post()
                .url(URLTOServer.getWrtInfo)
                .addParams("worksId", worksId10)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e) {
                        Log.d(TAG, "异常打印" + e);
                        Toast.makeText(ITWriteRecordActivity.this, R.string.net_error,
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: +6666" + response);
                        if (response != null) {
                            JSONObject obj;
                            try {
                                obj = new JSONObject(response);
                                Log.d(TAG, "data " + obj);
                                String state = obj.getString("state");
                                if (state.equals("noLogin")) {
                                    sessionFlag = 2;
                                    reLogin();
                                } else if (state.equals("success")) {

                                    // The flags isAuthor, isPay and hasAuthorInfo are compared
                                    // with the string "true", so they must come back as booleans
                                    // or as that exact text.
                                    JSONObject data = (JSONObject) obj.get("data");
                                    JSONObject worksInfo = (JSONObject) data.get("worksInfo");
                                    String isAuthor = data.get("isAuthor").toString();
                                    Log.d(TAG, "是否为作者本人" + isAuthor);
                                    String paidAuthor = data.get("isPay").toString();
                                    if (isAuthor.equals("true")) {
                                        String hasAuthorInfo = data.get("hasAuthorInfo").toString();
                                        if (hasAuthorInfo.equals("true")) {

                                      // s 0 opens the works page with the works info JSON, s 1
                                      // runs the verifyTag check, and any other value does
                                      // nothing.
                                      switch (s)
                                            {
                                               case 0:

                                                   Intent intent2 = new Intent();
                                                   intent2.setClass(ITWriteRecordActivity.this, WorksShowActivity.class);
                                                   intent2.putExtra("loginid10", loginId10);
                                                   intent2.putExtra("worksid", worksId10);
                                                   intent2.putExtra("json", worksInfo.toString());
                                                   intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                   startActivity(intent2);
                                                   finish();
                                                   break;
                                               case 1:

                                                   verifyTag();
                                                   break;
                                            }




                                        } else {
                                            Intent intent2 = new Intent();
                                            intent2.setClass(ITWriteRecordActivity.this, NoInfoACT.class);

                                            intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent2);
                                            finish();
                                        }
                                    } else {
                                        // A user who is not the author but has paid gets the same
                                        // routing as the author.
                                        if (paidAuthor.equals("true")) {
                                            String hasAuthorInfo = data.get("hasAuthorInfo").toString();
                                            if (hasAuthorInfo.equals("true")) {
                                                switch (s)
                                                {
                                                    case 0:
                                                        Intent intent2 = new Intent();
                                                        intent2.setClass(ITWriteRecordActivity.this, WorksShowActivity.class);
                                                        intent2.putExtra("loginid10", loginId10);
                                                        intent2.putExtra("worksid", worksId10);
                                                        intent2.putExtra("json", worksInfo.toString());
                                                        intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                        startActivity(intent2);
                                                        finish();
                                                        break;
                                                    case 1:

                                                        verifyTag();
                                                        break;
                                                }

                                            } else {

                                                Intent intent2 = new Intent();
                                                intent2.setClass(ITWriteRecordActivity.this, NoInfoACT.class);

                                                intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(intent2);
                                                finish();

                                            }
                                        } else {
                                            // A user who is neither the author nor a payer goes to
                                            // the payment screen, which receives ShowTypeS and
                                            // signal "1" so the same display type can be used
                                            // later.
                                            Toast.makeText(ITWriteRecordActivity.this, "读取成功", Toast.LENGTH_SHORT).show();
                                            Intent intent = new Intent();
                                            intent.setClass(ITWriteRecordActivity.this, ITPay.class);
                                            intent.putExtra("ShowTypeS",ShowTypeS);
                                            System.out.print(ShowTypeS);
                                            intent.putExtra("signal", "1");
                                            intent.putExtra("loginid10", loginId10);
                                            intent.putExtra("worksid", worksId10);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                            finish();
                                        }
                                    }
                                } else if (state.equals("fail")) {
                                    Toast.makeText(ITWriteRecordActivity.this, "服务器异常，请稍后再试", Toast.LENGTH_SHORT).show();
                                } else if (state.equals("illegal")) {
                                    Toast.makeText(ITWriteRecordActivity.this, "你没有权限使用认证功能", Toast.LENGTH_SHORT).show();

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                });
    }

    /**
     * Checks whether the works may be listed for sale: noLogin is retried through reLogin with
     * flag 4, noSeller gets a seller session first, and success routes on goodsState.
     */
    protected void verifyTag() {
        OkHttpUtils.post().url(URLTOServer.verifyTag).addParams("worksId", worksId10). build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Log.d(TAG, "异常打印" + e);
                Toast.makeText(ITWriteRecordActivity.this, R.string.net_error,
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: +7777" + response);
                if (response != null) {
                    JSONObject obj;
                    try {
                        obj = new JSONObject(response);
                        Log.d(TAG, "data " + obj);
                        String state = obj.getString("state");
                        if (state.equals("noLogin")) {
                            sessionFlag = 4;
                            reLogin();
                        } else if (state.equals("noSeller")) {
                            // getSellerInfoByWeb calls verifyTag again on success, so this path
                            // loops as long as the server keeps answering noSeller and then
                            // success.
                            getSellerInfoByWeb();
                        } else if (state.equals("success")) {
                            JSONObject data = obj.getJSONObject("data");
                            String goodsState = data.getString("goodsState");
                            // OYT, ILL and NOY each show a reason and close the screen; any other
                            // goodsState opens the store goods screen for this works.
                            if (goodsState.equals("OYT")) {
                                Toast.makeText(ITWriteRecordActivity.this, "该作品处于在售/预定/下架状态，不可上新",
                                        Toast.LENGTH_SHORT).show();
                                finish();
                            } else if (goodsState.equals("ILL")) {
                                Toast.makeText(ITWriteRecordActivity.this, "标签信息不完整，不可上新",
                                        Toast.LENGTH_SHORT).show();
                                finish();
                            } else if (goodsState.equals("NOY")) {
                                Toast.makeText(ITWriteRecordActivity.this, "此作品已在另外店铺中处于上架编辑状态！！",
                                        Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                Intent intent = new Intent();
                                intent.setClass(ITWriteRecordActivity.this, StoreGoodsShowN.class);
                                intent.putExtra("worksid", worksId10);
                                startActivity(intent);
                                finish();
                            }
                        } else if (state.equals("error")) {
                            Toast.makeText(ITWriteRecordActivity.this, "服务器异常，请稍后再试", Toast.LENGTH_SHORT).show();
                        } else if (state.equals("Illegal")) {
                            Toast.makeText(ITWriteRecordActivity.this, "作品标签信息验证验证异常", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Posts the phone and password from SharedPreferences; on success it repeats the request named
     * by sessionFlag, and any other state ends the flow with no message.
     */
    protected void reLogin() {
        OkHttpUtils.post()
                .url(URLTOServer.reLoginUrl)
                .addParams("phone", userPhone)
                .addParams("password", password)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.d(TAG, "异常打印" + e);
                        Toast.makeText(ITWriteRecordActivity.this, R.string.net_error,
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                Log.d(TAG, "onResponse: " + response);
                                String state = jsonObject.getString("state");
                                if (state.equals("success")) {
                                    // sessionFlag is never reset, so it always reflects the latest
                                    // request that answered noLogin.
                                    if (sessionFlag == 1) {
                                        uploadVisitRecord();
                                    } else if (sessionFlag == 2) {
                                        sendToWorksShow();
                                    } else if (sessionFlag == 3) {
                                        LockState();
                                    } else if (sessionFlag == 4) {
                                        verifyTag();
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
     * Posts with no parameters to get a seller session; only success leads on, back to verifyTag.
     */
    public void getSellerInfoByWeb() {
        OkHttpUtils.post().url(URLTOServer.sellerSession).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Log.d(TAG, "异常打印" + e);
                Toast.makeText(ITWriteRecordActivity.this, R.string.net_error,
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse:" + response);
                if (response != null) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        String state = obj.getString("state");
                        if (state.equals("success")){
                            verifyTag();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Turns a 32-character hex works id into decimal by cutting it into fields of 2, 2, 4, 6, 4, 4
     * and 10 hex digits and padding each field's decimal value to 3, 3, 4, 8, 5, 5 and 10 digits;
     * a shorter id throws StringIndexOutOfBoundsException.
     */
    private String workIdDeal16To10(String workId) {

        String bcode1 = workId.substring(0, 2);
        String bcode2 = workId.substring(2, 4);
        String bcode3 = workId.substring(4, 8);
        String bcode4 = workId.substring(8, 14);
        String bcode5 = workId.substring(14, 18);
        String bcode6 = workId.substring(18, 22);
        String bcode7 = workId.substring(22, 32);

        // Padding swaps the tail of a zero string for the digits: "7" has length 1, so
        // "000".replace(2, 3, "7") gives "007"; a value already as long as the pad is kept as it
        // is.
        String code1 = "" + Integer.parseInt(bcode1, 16);
        int length = code1.length();
        if (length < 3) {
            StringBuilder original = new StringBuilder("000");
            code1 = String.valueOf(original.replace(3 - length, 3, code1));
        }
        String code2 = "" + Integer.parseInt(bcode2, 16);
        length = code2.length();
        if (length < 3) {
            StringBuilder original = new StringBuilder("000");
            code2 = String.valueOf(original.replace(3 - length, 3, code2));
        }
        String code3 = "" + Integer.parseInt(bcode3, 16);
        length = code3.length();
        if (length < 4) {
            StringBuilder original = new StringBuilder("0000");
            code3 = String.valueOf(original.replace(4 - length, 4, code3));
        }
        // Six hex digits reach at most 16777215, which fits the 8-digit pad.
        String code4 = "" + Integer.parseInt(bcode4, 16);
        length = code4.length();
        if (length < 8) {
            StringBuilder original = new StringBuilder("00000000");
            code4 = String.valueOf(original.replace(8 - length, 8, code4));
        }
        String code5 = "" + Integer.parseInt(bcode5, 16);
        length = code5.length();
        if (length < 5) {
            StringBuilder original = new StringBuilder("00000");
            code5 = String.valueOf(original.replace(5 - length, 5, code5));
        }
        String code6 = "" + Integer.parseInt(bcode6, 16);
        length = code6.length();
        if (length < 5) {
            StringBuilder original = new StringBuilder("00000");
            code6 = String.valueOf(original.replace(5 - length, 5, code6));
        }
        // The last field is 10 hex digits, up to 40 bits, which is beyond int range, so it is
        // parsed as a long.
        String code7 = "" + Long.parseLong(bcode7, 16);
        length = code7.length();
        if (length < 10) {
            StringBuilder original = new StringBuilder("0000000000");
            code7 = String.valueOf(original.replace(10 - length, 10, code7));
        }

        // Example: fields "01", "02", "000A", "00000F", "0001", "0002", "0000000003" give
        // "001"+"002"+"0010"+"00000015"+"00001"+"00002"+"0000000003".
        return code1 + code2 + code3 + code4 + code5 + code6 + code7;
    }

    /**
     * Parses the decimal id with BigInteger, so any length works and a non-numeric id throws
     * NumberFormatException; the hex is padded to 15 digits and always prefixed with one "0".
     */
    private String loginIdDeal(String loginId) {

        String code1 = new BigInteger(loginId).toString(16);
        int length = code1.length();
        if (length < 15) {
            StringBuilder original = new StringBuilder("000000000000000");
            code1 = String.valueOf(original.replace(15 - length, 15, code1));
        }
        return "0" + code1;
    }

    /**
     * Reads the hex form of the earlier tag reply and returns the index of the smallest of seven
     * numeric fields, which is the slot to overwrite.
     */
    public int writeAddress(byte[] readResponse) {
        String data = CodeAndCMD.bytesToHexString(readResponse);
        int[] address = new int[7];
        // Each 16-hex-character window is one 8-byte field at byte offsets 64, 80, ... 160, so the
        // reply needs at least 168 bytes; the windows are parsed as base-10 digits, not hex.
        address[0] = Integer.parseInt(data.substring(128, 144));
        address[1] = Integer.parseInt(data.substring(160, 176));
        address[2] = Integer.parseInt(data.substring(192, 208));
        address[3] = Integer.parseInt(data.substring(224, 240));
        address[4] = Integer.parseInt(data.substring(256, 272));
        address[5] = Integer.parseInt(data.substring(288, 304));
        address[6] = Integer.parseInt(data.substring(320, 336));
        int standard = address[0];
        int sign = 0;
        // The comparison is strict, so on a tie the earlier slot wins: values 5, 3, 3, 9, 9, 9, 9
        // give 1.
        for (int i = 0; i <= 6; i++) {
            if (standard > address[i]) {
                standard = address[i];
                sign = i;
            }
        }
        return sign;
    }

    /**
     * Copies UID into an 8-byte buffer, then writes it reversed into uidShow; the index length - i
     * - 1 stays in range only when UID is exactly 8 bytes, as NfcV ids are.
     */
    private void circleUid() {
        int length = UID.length;
        UID_zan = new byte[8];
        uidShow = new byte[8];
        for (int i = 0; i < UID.length; i++) {
            UID_zan[i] = UID[i];
        }
        for (int i = 0; i < UID_zan.length; i++) {
            uidShow[length - i - 1] = UID_zan[i];
        }
    }

    /**
     * Foreground dispatch is active only between onResume and onPause, so NfcV taps reach
     * onNewIntent only while this screen is visible.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mAdapter.enableForegroundDispatch(this, mPendingIntent, mFilters, mTechLists);
    }

    @Override
    public void onPause() {
        super.onPause();
        mAdapter.disableForegroundDispatch(this);
    }

    @Override
    protected void onDestroy() {
        // Closes a tag connection left open by the last tap before the activity goes away.
        if (nfcv != null && nfcv.isConnected()) {
            try {
                nfcv.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isKeyDow = false;
        // Back closes the screen without a transition animation and returns false; every other key
        // goes to the default handling.
        if (keyCode == event.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, 0);
        } else {
            isKeyDow = super.onKeyDown(keyCode, event);
        }
        return isKeyDow;
    }
}
