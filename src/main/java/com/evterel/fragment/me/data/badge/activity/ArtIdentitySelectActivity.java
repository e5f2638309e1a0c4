/*
 * Shows one user's badge tiles, fetches each badge's certification state from the server, and lets
 * the owner of the page start or resubmit a certification. onCreate reads the stored phone,
 * password and user id and the intent's target user id, then initview binds the views and chooses
 * one of two fetches: the own-badge request when the stored id equals the target id, otherwise a
 * request for the target user's badges. A successful response replaces badgeList, and parsedata
 * copies each badge's state into its own field and restyles its tile; a "noLogin" answer triggers
 * a re-login that repeats the same fetch on success. onClick reads those state fields and the list
 * size, so until a fetch succeeds, taps on badge tiles do nothing.
 */
package com.evterel.fragment.me.data.badge.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.google.gson.Gson;
import com.evterel.fragment.me.data.activity.ArtistArtsIdentityActivity;
import com.evterel.fragment.me.data.activity.ArtistAssociationIdentityActivity;
import com.evterel.fragment.me.data.activity.ArtistPaintingIdentityActivity;
import com.evterel.fragment.me.data.badge.bean.OneArtBadgeEntity;
import com.evterel.fragment.me.myalbums.utils.TyjActivityManager;
import com.evterel.utils.GetLoginStateUtils;
import com.evterel.utils.URLTOServer;
import com.evterel.utils.granter.PermissionListener;
import com.evterel.utils.granter.PermissionsUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 认证选择
 */
public class ArtIdentitySelectActivity extends Activity implements View.OnClickListener {

    /**
     * Back arrow; its own anonymous listener in initview finishes the activity, so it never
     * reaches onClick.
     */
    private ImageView iv_back;

    /**
     * Badge icons that parsedata swaps between a grey drawable and a coloured one. The coloured
     * one is used only when the badge state is "2".
     */
    private ImageView iv_zhongmei;
    private ImageView iv_shengmei;
    private ImageView iv_shimei;
    private ImageView iv_zhongshu;
    private ImageView iv_shengshu;
    private ImageView iv_shishu;
    private ImageView iv_meiyuan;
    private ImageView iv_huayuan;
    private ImageView iv_yaoqing;
    /**
     * Calligraphy tile containers; for the three calligraphy badges parsedata paints these, not
     * the clickable ll_ rows, with the pending overlay.
     */
    private RelativeLayout rl_zhongshuxie;
    private RelativeLayout rl_shengshuxie;
    private RelativeLayout rl_shishuxie;
    /**
     * Status captions; parsedata sets them to the pending text for state "1" and empties them for
     * "0", "2" and "3".
     */
    private TextView tv_state_zhongmeixie;
    private TextView tv_state_shengmeixie;
    private TextView tv_state_shimeixie;
    private TextView tv_state_zhongshuxie;
    private TextView tv_state_shengshuxie;
    private TextView tv_state_shishuxie;
    private TextView tv_state_meiyuan;
    private TextView tv_state_huayuan;
    private TextView tv_state_yaoqing;
    /**
     * Row that parsedata shows only when badge "0110" has state "2" and hides otherwise. It is
     * registered with onClick, but onClick has no case for its id.
     */
    private LinearLayout ll_four;
    /**
     * Divider tied to ll_four's visibility; it starts hidden in initview so it stays out of view
     * until a response shows it.
     */
    private View line_tianyijing;

    /**
     * Clickable badge rows, each handled by its own case in onClick.
     */
    private LinearLayout ll_zhongmeixie;
    private LinearLayout ll_shengmeixie;
    private LinearLayout ll_shimeixie;
    private LinearLayout ll_zhongshuxie;
    private LinearLayout ll_shengshuxie;
    private LinearLayout ll_shishuxie;
    private LinearLayout ll_meiyuan;
    private LinearLayout ll_huayuan;
    private LinearLayout ll_yaoqing;

    /**
     * Last state string parsedata saw for each badge id ("0" not certified, "1" under review, "2"
     * passed, "3" failed). Each stays null until a response contains that id, and onClick acts
     * only on these four values.
     */
    private String zhongmeistate;
    private String shengmeistate;
    private String shimeistate;
    private String zhongshustate;
    private String shengshustate;
    private String shishustate;
    private String meiyuanstate;
    private String huayuanstate;
    private String tyjstate;
    private String yaoqingstate;

    /**
     * Stored credentials read in onCreate; both re-login methods post them to get a fresh session
     * when the server answers "noLogin".
     */
    private String userPhone,password;
    /**
     * Toast text for a server "error" state, a response that is not valid JSON, or a null response
     * body.
     */
    private String serverError = "服务器异常";
    /**
     * Toast text used in every onError callback, that is, when the request itself fails.
     */
    private String serverOver = "网络异常";
    /**
     * Stored id of the signed-in user. initview overwrites it with "007" when the login state is
     * "false", and it is compared with intentUserId both to pick the fetch and to decide whether
     * taps may act.
     */
    private String localId;
    /**
     * Id of the user whose badges are shown, taken from the launching intent's "intentUserId"
     * extra.
     */
    private String intentUserId;

    /**
     * Badges from the latest successful response. Each success makes the field point at the parsed
     * list, so it becomes null if the response has no data, and onClick's size checks guard
     * against that.
     */
    private ArrayList<OneArtBadgeEntity.Data> badgeList = new ArrayList<>();

    /**
     * Reads everything the fetch needs before initview runs, because initview starts the network
     * request at its end.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_me_artidentityselect);

        // Registers this screen with the app's activity manager under a fixed name, so other
        // screens can look it up by that name.
        TyjActivityManager.addActivity(ArtIdentitySelectActivity.this, "ArtIdentitySelectActivity");

        // The "data" preferences hold the phone, password and user id saved at login. Any missing
        // key comes back as null.
        SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
        userPhone = sharedata.getString("userPhone", null);
        password = sharedata.getString("password", null);
        localId = sharedata.getString("userId", null);

        // May be null if the launcher did not set the extra; then the stored id cannot match and
        // the other-user fetch is used.
        intentUserId = getIntent().getStringExtra("intentUserId");

        // At this point the list is the new empty one from the field initializer, so clearing it
        // leaves it empty.
        if(badgeList!=null){
            badgeList.clear();
        }

        // Binds views and then starts the badge fetch, so it must come after the fields above are
        // set.
        initview();

    }

    /**
     * Binds every view parsedata and onClick touch, then decides which of the two fetches to
     * start. The views must be bound before any response arrives, because the callbacks write to
     * them.
     */
    private void initview() {

        // Every badge row shares this activity as its listener; onClick tells them apart by view
        // id.
        ll_zhongmeixie = findViewById(R.id.ll_zhongmeixie);
        ll_zhongmeixie.setOnClickListener(this);
        ll_shengmeixie = findViewById(R.id.ll_shengmeixie);
        ll_shengmeixie.setOnClickListener(this);
        ll_shimeixie = findViewById(R.id.ll_shimeixie);
        ll_shimeixie.setOnClickListener(this);
        ll_zhongshuxie = findViewById(R.id.ll_zhongshuxie);
        ll_zhongshuxie.setOnClickListener(this);
        ll_shengshuxie = findViewById(R.id.ll_shengshuxie);
        ll_shengshuxie.setOnClickListener(this);
        ll_shishuxie = findViewById(R.id.ll_shishuxie);
        ll_shishuxie.setOnClickListener(this);
        ll_meiyuan = findViewById(R.id.ll_meiyuan);
        ll_meiyuan.setOnClickListener(this);
        ll_huayuan = findViewById(R.id.ll_huayuan);
        ll_huayuan.setOnClickListener(this);
        ll_yaoqing = findViewById(R.id.ll_yaoqing);
        ll_yaoqing.setOnClickListener(this);
        // ll_four shares the listener, but onClick has no case for its id, so a tap on it takes
        // the default branch.
        ll_four = findViewById(R.id.ll_four);
        ll_four.setOnClickListener(this);
        // Hidden at start; only a badge "0110" entry with state "2" makes it visible again.
        line_tianyijing = findViewById(R.id.line_tianyijing);
        line_tianyijing.setVisibility(View.GONE);

        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArtIdentitySelectActivity.this.finish();
            }
        });

        iv_zhongmei = findViewById(R.id.iv_zhongmei);
        iv_shengmei = findViewById(R.id.iv_shengmei);
        iv_shimei = findViewById(R.id.iv_shimei);
        iv_zhongshu = findViewById(R.id.iv_zhongshu);
        iv_shengshu = findViewById(R.id.iv_shengshu);
        iv_shishu = findViewById(R.id.iv_shishu);
        iv_meiyuan = findViewById(R.id.iv_meiyuan);
        iv_huayuan = findViewById(R.id.iv_huayuan);
        iv_yaoqing = findViewById(R.id.iv_yaoqing);

        rl_zhongshuxie = findViewById(R.id.rl_zhongshuxie);
        rl_shengshuxie = findViewById(R.id.rl_shengshuxie);
        rl_shishuxie = findViewById(R.id.rl_shishuxie);
        tv_state_zhongmeixie = findViewById(R.id.tv_state_zhongmeixie);
        tv_state_shengmeixie = findViewById(R.id.tv_state_shengmeixie);
        tv_state_shimeixie = findViewById(R.id.tv_state_shimeixie);
        tv_state_zhongshuxie = findViewById(R.id.tv_state_zhongshuxie);
        tv_state_shengshuxie = findViewById(R.id.tv_state_shengshuxie);
        tv_state_shishuxie = findViewById(R.id.tv_state_shishuxie);
        tv_state_meiyuan = findViewById(R.id.tv_state_meiyuan);
        tv_state_huayuan = findViewById(R.id.tv_state_huayuan);
        tv_state_yaoqing  = findViewById(R.id.tv_state_yaoqing);

        // When the login state is "false", the stored id is replaced by the fixed value "007". The
        // page then counts as the owner's only if intentUserId is that same value.
        if(GetLoginStateUtils.getLoginState(this).equals("false")){
            localId = "007";
        }
        // Equal ids mean the user is viewing their own badges: the request is sent without a user
        // id parameter. Otherwise the target id goes with the request.
        if(localId.equals(intentUserId)){
            getMyBadgeFromServer();
        }else {
            getUserBadgeFromServer();
        }
    }

    /**
     * 从服务器获取当前用户的徽章
     */
    private void getMyBadgeFromServer() {
        // Posts with no parameters, so the server picks the user from the current session. The
        // callback parses the "state" field first: "success" replaces badgeList and, when it has
        // entries, restyles the tiles; "error" shows a toast; "noLogin" starts reLogin, which
        // calls this method again once login succeeds. Any other state value changes nothing on
        // screen.
        OkHttpUtils.post()
                .url(URLTOServer.MyIdentityHJ)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // Transport failure, such as no network; the tiles keep their layout
                        // defaults.
                        Toast.makeText(ArtIdentitySelectActivity.this, serverOver, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        // Both a null body and an unparseable body end with the same serverError
                        // toast.
                        if (response != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // getString throws JSONException when "state" is missing, and that
                                // is handled like malformed JSON below.
                                String result = jsonObject.getString("state");
                                if ("success".equals(result)) {
                                    Gson gson = new Gson();
                                    // Gson maps the whole response onto OneArtBadgeEntity; only
                                    // its data list is used here.
                                    OneArtBadgeEntity oneArtBadgeEntity = gson.fromJson(response, OneArtBadgeEntity.class);
                                    // Empties the previous list object before the field is pointed
                                    // at the new one.
                                    if(badgeList!=null){
                                        badgeList.clear();
                                    }
                                    // The field now holds the parsed list, which is null when the
                                    // response has no data.
                                    badgeList = oneArtBadgeEntity.data;
                                    // An empty or null list skips parsedata, so tiles and state
                                    // fields keep their previous values.
                                    if (badgeList != null && badgeList.size() > 0) {
                                        parsedata();
                                    }
                                } else if ("error".equals(result)) {
                                    Toast.makeText(ArtIdentitySelectActivity.this, serverError, Toast.LENGTH_SHORT).show();
                                } else if ("noLogin".equals(result)) {
                                    // Session expired: reLogin re-authenticates with the stored
                                    // credentials and then repeats this own-badge request.
                                    reLogin();
                                }
                            } catch (JSONException e) {
                                // Covers both malformed JSON and a missing "state" key.
                                e.printStackTrace();
                                Toast.makeText(ArtIdentitySelectActivity.this, serverError, Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            Toast.makeText(ArtIdentitySelectActivity.this, serverError, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * 通过服务器得到用户徽章
     */
    private void getUserBadgeFromServer() {
        // Same flow as getMyBadgeFromServer, but the server is told whose badges to return through
        // the "userId" parameter, and "noLogin" leads to the matching re-login that retries this
        // request.
        OkHttpUtils.post()
                .url(URLTOServer.LookIdentityHJ)
                .addParams("userId",intentUserId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // Request failed before any answer; nothing is updated.
                        Toast.makeText(ArtIdentitySelectActivity.this, serverOver, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String result = jsonObject.getString("state");
                                if ("success".equals(result)) {
                                    Gson gson = new Gson();
                                    OneArtBadgeEntity oneArtBadgeEntity = gson.fromJson(response, OneArtBadgeEntity.class);
                                    if(badgeList!=null){
                                        badgeList.clear();
                                    }
                                    // Replaces the list reference as in the own-badge fetch, so
                                    // onClick's later size checks see this response's count.
                                    badgeList = oneArtBadgeEntity.data;
                                    if (badgeList != null && badgeList.size() > 0) {
                                        parsedata();
                                    }
                                } else if ("error".equals(result)) {
                                    Toast.makeText(ArtIdentitySelectActivity.this, serverError, Toast.LENGTH_SHORT).show();
                                } else if ("noLogin".equals(result)) {
                                    // Uses the re-login variant that retries this request, so the
                                    // same user id is fetched again after login.
                                    reLoginGetUserBadgeFromServer();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(ArtIdentitySelectActivity.this, serverError, Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            Toast.makeText(ArtIdentitySelectActivity.this, serverError, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * 解析数据并展示
     */
    private void parsedata() {
        // Walks the badge list once and matches each entry by its badgeId. It stores the state for
        // onClick and restyles that badge's tile. Ids outside "0101" to "0110" are ignored. If an
        // id appears twice, the later entry wins, because each match overwrites the field and the
        // views.
        if (badgeList != null) {
            // The index is only used to read entries; tile selection depends on badgeId, never on
            // position.
            for (int i = 0; i < badgeList.size(); i++) {
                // Each badge branch first stores the raw state string, even one outside "0" to
                // "3", and then styles the views only for the four known states.
                if ("0101".equals(badgeList.get(i).badgeId)) {//中美协
                    zhongmeistate = badgeList.get(i).badgeState;
                    // States "0" and "3" look the same: transparent background, empty caption and
                    // grey icon. They differ only in onClick, where both open the application
                    // form.
                    if ("0".equals(badgeList.get(i).badgeState)) {//未认证
                        ll_zhongmeixie.setBackgroundColor(Color.parseColor("#00000000"));
                        tv_state_zhongmeixie.setText("");
                        iv_zhongmei.setImageResource(R.mipmap.me_zhongmeixie_graw_icon);
                    } else if ("1".equals(badgeList.get(i).badgeState)) {//正在审核
                        // "#40000000" is black at alpha 0x40 (64 of 255, about a quarter opacity),
                        // a light dark veil that marks a badge under review.
                        ll_zhongmeixie.setBackgroundColor(Color.parseColor("#40000000"));
                        tv_state_zhongmeixie.setText("正在审核");
                        iv_zhongmei.setImageResource(R.mipmap.me_zhongmeixie_graw_icon);
                    } else if ("2".equals(badgeList.get(i).badgeState)) {//认证通过
                        ll_zhongmeixie.setBackgroundColor(Color.parseColor("#00000000"));
                        tv_state_zhongmeixie.setText("");
                        // Only state "2" switches to the coloured icon; every other known state
                        // keeps the grey one.
                        iv_zhongmei.setImageResource(R.mipmap.me_zhongmeixie_icon);
                    } else if ("3".equals(badgeList.get(i).badgeState)) {//认证失败
                        ll_zhongmeixie.setBackgroundColor(Color.parseColor("#00000000"));
                        tv_state_zhongmeixie.setText("");
                        iv_zhongmei.setImageResource(R.mipmap.me_zhongmeixie_graw_icon);
                    }
                } else if ("0102".equals(badgeList.get(i).badgeId)) {//省美协
                    shengmeistate = badgeList.get(i).badgeState;
                    if ("0".equals(badgeList.get(i).badgeState)) {//未认证
                        ll_shengmeixie.setBackgroundColor(Color.parseColor("#00000000"));
                        tv_state_shengmeixie.setText("");
                        iv_shengmei.setImageResource(R.mipmap.me_shengmeixie_graw_icon);
                    } else if ("1".equals(badgeList.get(i).badgeState)) {//正在审核
                        ll_shengmeixie.setBackgroundColor(Color.parseColor("#40000000"));
                        tv_state_shengmeixie.setText("正在审核");
                        iv_shengmei.setImageResource(R.mipmap.me_shengmeixie_graw_icon);
                    } else if ("2".equals(badgeList.get(i).badgeState)) {//认证通过
                        ll_shengmeixie.setBackgroundColor(Color.parseColor("#00000000"));
                        tv_state_shengmeixie.setText("");
                        iv_shengmei.setImageResource(R.mipmap.me_shengmeixie_icon);
                    } else if ("3".equals(badgeList.get(i).badgeState)) {//认证失败
                        ll_shengmeixie.setBackgroundColor(Color.parseColor("#00000000"));
                        tv_state_shengmeixie.setText("");
                        iv_shengmei.setImageResource(R.mipmap.me_shengmeixie_graw_icon);
                    }
                } else if ("0103".equals(badgeList.get(i).badgeId)) {//市美协
                    shimeistate = badgeList.get(i).badgeState;
                    if ("0".equals(badgeList.get(i).badgeState)) {//未认证
                        ll_shimeixie.setBackgroundColor(Color.parseColor("#00000000"));
                        tv_state_shimeixie.setText("");
                        iv_shimei.setImageResource(R.mipmap.me_shimeixie_garw_icon);
                    } else if ("1".equals(badgeList.get(i).badgeState)) {//正在审核
                        ll_shimeixie.setBackgroundColor(Color.parseColor("#40000000"));
                        tv_state_shimeixie.setText("正在审核");
                        iv_shimei.setImageResource(R.mipmap.me_shimeixie_garw_icon);
                    } else if ("2".equals(badgeList.get(i).badgeState)) {//认证通过
                        ll_shimeixie.setBackgroundColor(Color.parseColor("#00000000"));
                        tv_state_shimeixie.setText("");
                        iv_shimei.setImageResource(R.mipmap.me_shimeixie_icon);
                    } else if ("3".equals(badgeList.get(i).badgeState)) {//认证失败
                        ll_shimeixie.setBackgroundColor(Color.parseColor("#00000000"));
                        tv_state_shimeixie.setText("");
                        iv_shimei.setImageResource(R.mipmap.me_shimeixie_garw_icon);
                    }
                } else if ("0104".equals(badgeList.get(i).badgeId)) {//中书协
                    // The calligraphy badges "0104" to "0106" paint their rl_ container instead of
                    // the ll_ row; otherwise the styling is the same as for the art association
                    // badges.
                    zhongshustate = badgeList.get(i).badgeState;
                    if ("0".equals(badgeList.get(i).badgeState)) {//未认证
                        rl_zhongshuxie.setBackgroundColor(Color.parseColor("#00000000"));
                        tv_state_zhongshuxie.setText("");
                        iv_zhongshu.setImageResource(R.mipmap.me_zhongshuxie_graw_icon);
                    } else if ("1".equals(badgeList.get(i).badgeState)) {//正在审核
                        rl_zhongshuxie.setBackgroundColor(Color.parseColor("#40000000"));
                        tv_state_zhongshuxie.setText("正在审核");
                        iv_zhongshu.setImageResource(R.mipmap.me_zhongshuxie_graw_icon);
                    } else if ("2".equals(badgeList.get(i).badgeState)) {//认证通过
                        rl_zhongshuxie.setBackgroundColor(Color.parseColor("#00000000"));
                        tv_state_zhongshuxie.setText("");
                        // Passed calligraphy badges use a red icon variant.
                        iv_zhongshu.setImageResource(R.mipmap.me_zhongshuxie_red_icon);
                    } else if ("3".equals(badgeList.get(i).badgeState)) {//认证失败
                        rl_zhongshuxie.setBackgroundColor(Color.parseColor("#00000000"));
                        tv_state_zhongshuxie.setText("");
                        iv_zhongshu.setImageResource(R.mipmap.me_zhongshuxie_graw_icon);
                    }
                } else if ("0105".equals(badgeList.get(i).badgeId)) {//省书协
                    shengshustate = badgeList.get(i).badgeState;
                    if ("0".equals(badgeList.get(i).badgeState)) {//未认证
                        rl_shengshuxie.setBackgroundColor(Color.parseColor("#00000000"));
                        tv_state_shengshuxie.setText("");
                        iv_shengshu.setImageResource(R.mipmap.me_shengshuxie_graw_icon);
                    } else if ("1".equals(badgeList.get(i).badgeState)) {//正在审核
                        rl_shengshuxie.setBackgroundColor(Color.parseColor("#40000000"));
                        tv_state_shengshuxie.setText("正在审核");
                        iv_shengshu.setImageResource(R.mipmap.me_shengshuxie_graw_icon);
                    } else if ("2".equals(badgeList.get(i).badgeState)) {//认证通过
                        rl_shengshuxie.setBackgroundColor(Color.parseColor("#00000000"));
                        tv_state_shengshuxie.setText("");
                        iv_shengshu.setImageResource(R.mipmap.me_shengshuxie_red_icon);
                    } else if ("3".equals(badgeList.get(i).badgeState)) {//认证失败
                        rl_shengshuxie.setBackgroundColor(Color.parseColor("#00000000"));
                        tv_state_shengshuxie.setText("");
                        iv_shengshu.setImageResource(R.mipmap.me_shengshuxie_graw_icon);
                    }
                } else if ("0106".equals(badgeList.get(i).badgeId)) {//市书协
                    shishustate = badgeList.get(i).badgeState;
                    if ("0".equals(badgeList.get(i).badgeState)) {//未认证
                        rl_shishuxie.setBackgroundColor(Color.parseColor("#00000000"));
                        tv_state_shishuxie.setText("");
                        iv_shishu.setImageResource(R.mipmap.me_shishuxie_graw_icon);
                    } else if ("1".equals(badgeList.get(i).badgeState)) {//正在审核
                        rl_shishuxie.setBackgroundColor(Color.parseColor("#40000000"));
                        tv_state_shishuxie.setText("正在审核");
                        iv_shishu.setImageResource(R.mipmap.me_shishuxie_graw_icon);
                    } else if ("2".equals(badgeList.get(i).badgeState)) {//认证通过
                        rl_shishuxie.setBackgroundColor(Color.parseColor("#00000000"));
                        tv_state_shishuxie.setText("");
                        iv_shishu.setImageResource(R.mipmap.me_shishuxie_red_icon);
                    } else if ("3".equals(badgeList.get(i).badgeState)) {//认证失败
                        rl_shishuxie.setBackgroundColor(Color.parseColor("#00000000"));
                        tv_state_shishuxie.setText("");
                        iv_shishu.setImageResource(R.mipmap.me_shishuxie_graw_icon);
                    }
                }else if ("0107".equals(badgeList.get(i).badgeId)) {//美院
                    // Badge "0107" follows the same four-state styling with its own icons.
                    meiyuanstate = badgeList.get(i).badgeState;
                    if ("0".equals(badgeList.get(i).badgeState)) {//未认证
                        ll_meiyuan.setBackgroundColor(Color.parseColor("#00000000"));
                        tv_state_meiyuan.setText("");
                        iv_meiyuan.setImageResource(R.mipmap.me_meiyuan_graw_icon);
                    } else if ("1".equals(badgeList.get(i).badgeState)) {//正在审核
                        ll_meiyuan.setBackgroundColor(Color.parseColor("#40000000"));
                        tv_state_meiyuan.setText("正在审核");
                        iv_meiyuan.setImageResource(R.mipmap.me_meiyuan_graw_icon);
                    } else if ("2".equals(badgeList.get(i).badgeState)) {//认证通过
                        ll_meiyuan.setBackgroundColor(Color.parseColor("#00000000"));
                        tv_state_meiyuan.setText("");
                        iv_meiyuan.setImageResource(R.mipmap.me_meiyuan_icon);
                    } else if ("3".equals(badgeList.get(i).badgeState)) {//认证失败
                        ll_meiyuan.setBackgroundColor(Color.parseColor("#00000000"));
                        tv_state_meiyuan.setText("");
                        iv_meiyuan.setImageResource(R.mipmap.me_meiyuan_graw_icon);
                    }
                }else if ("0108".equals(badgeList.get(i).badgeId)) {//画院
                    // Badge "0108" follows the same four-state styling with its own icons.
                    huayuanstate = badgeList.get(i).badgeState;
                    if ("0".equals(badgeList.get(i).badgeState)) {//未认证
                        ll_huayuan.setBackgroundColor(Color.parseColor("#00000000"));
                        tv_state_huayuan.setText("");
                        iv_huayuan.setImageResource(R.mipmap.me_huayuan_graw_icon);
                    } else if ("1".equals(badgeList.get(i).badgeState)) {//正在审核
                        ll_huayuan.setBackgroundColor(Color.parseColor("#40000000"));
                        tv_state_huayuan.setText("正在审核");
                        iv_huayuan.setImageResource(R.mipmap.me_huayuan_graw_icon);
                    } else if ("2".equals(badgeList.get(i).badgeState)) {//认证通过
                        ll_huayuan.setBackgroundColor(Color.parseColor("#00000000"));
                        tv_state_huayuan.setText("");
                        iv_huayuan.setImageResource(R.mipmap.me_huayuan_icon);
                    } else if ("3".equals(badgeList.get(i).badgeState)) {//认证失败
                        ll_huayuan.setBackgroundColor(Color.parseColor("#00000000"));
                        tv_state_huayuan.setText("");
                        iv_huayuan.setImageResource(R.mipmap.me_huayuan_graw_icon);
                    }
                }else if ("0109".equals(badgeList.get(i).badgeId)) {//邀请推荐
                    // Badge "0109" follows the same styling; in onClick its tap leads to a
                    // contacts-based flow instead of a form.
                    yaoqingstate = badgeList.get(i).badgeState;
                    if ("0".equals(badgeList.get(i).badgeState)) {//未认证
                        ll_yaoqing.setBackgroundColor(Color.parseColor("#00000000"));
                        tv_state_yaoqing.setText("");
                        iv_yaoqing.setImageResource(R.mipmap.me_yaoqingtuijian_graw_icon);
                    } else if ("1".equals(badgeList.get(i).badgeState)) {//正在审核
                        ll_yaoqing.setBackgroundColor(Color.parseColor("#40000000"));
                        tv_state_yaoqing.setText("正在审核");
                        iv_yaoqing.setImageResource(R.mipmap.me_yaoqingtuijian_graw_icon);
                    } else if ("2".equals(badgeList.get(i).badgeState)) {//认证通过
                        ll_yaoqing.setBackgroundColor(Color.parseColor("#00000000"));
                        tv_state_yaoqing.setText("");
                        iv_yaoqing.setImageResource(R.mipmap.me_yaoqingtuijian_icon);
                    } else if ("3".equals(badgeList.get(i).badgeState)) {//认证失败
                        ll_yaoqing.setBackgroundColor(Color.parseColor("#00000000"));
                        tv_state_yaoqing.setText("");
                        iv_yaoqing.setImageResource(R.mipmap.me_yaoqingtuijian_graw_icon);
                    }
                }else if ("0110".equals(badgeList.get(i).badgeId)){//天一境
                    // Badge "0110" has no icon or caption. Its state only controls whether ll_four
                    // and its divider are shown, so any state but "2", including an unknown one,
                    // hides them.
                    tyjstate = badgeList.get(i).badgeState;
                    if ("2".equals(badgeList.get(i).badgeState)){
                        ll_four.setVisibility(View.VISIBLE);
                        line_tianyijing.setVisibility(View.VISIBLE);
                    }else {
                        ll_four.setVisibility(View.GONE);
                        line_tianyijing.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Re-authenticates with the stored phone and password, then repeats getMyBadgeFromServer when
     * the answer's state is "success". A failed login state or malformed JSON does nothing
     * visible; only a transport error shows a toast.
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
                        Toast.makeText(ArtIdentitySelectActivity.this, serverOver, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // equals is called on the parsed value, so a missing "state" key
                                // throws JSONException and is caught below.
                                if (jsonObject.getString("state").equals("success")) {
                                    // The retry goes through the full fetch again, so a second
                                    // "noLogin" starts another re-login.
                                    getMyBadgeFromServer();
                                }
                            } catch (JSONException e) {
                                // Malformed login responses are only logged, so the screen stays
                                // as it was.
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Same re-login as reLogin, but on success it retries getUserBadgeFromServer, so the
     * other-user request is repeated with the same intentUserId.
     */
    protected void reLoginGetUserBadgeFromServer() {
        OkHttpUtils.post()
                .url(URLTOServer.reLoginUrl)
                .addParams("phone", userPhone)
                .addParams("password", password)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(ArtIdentitySelectActivity.this, serverOver, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // Only an exact "success" triggers the retry; any other state
                                // leaves the tiles unchanged.
                                if (jsonObject.getString("state").equals("success")) {
                                    getUserBadgeFromServer();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Handles taps on the badge rows. A case acts only when localId is non-null and equals
     * intentUserId (the owner's own page) and badgeList is long enough. It then branches on the
     * stored state: "0" or "3" opens the application screen for that badge, "1" and "2" only show
     * a toast, and null or other values do nothing.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        // Each case matches a row id to its badge id; the ids passed on ("0101" and so on) are the
        // same ones parsedata matched.
        switch (v.getId()) {
            case R.id.ll_zhongmeixie://中国美术家协会
                // Checked first so the equals call below cannot run on a null localId.
                if(localId!=null){
                    // On another user's page the taps are ignored, which keeps visitors from
                    // opening application forms.
                    if(localId.equals(intentUserId)){
                        // Each case requires more entries than its row position: zero for the
                        // first row, one for the second, and so on up to eight for "0109". The
                        // check counts entries only. With 3 entries, for example, the first three
                        // rows respond and the rest do not, whichever ids those entries carry.
                        if (badgeList != null && badgeList.size() > 0) {
                            // A state of "0" means no application yet, so the form opens with this
                            // badge's id in the "badgeId" extra.
                            if("0".equals(zhongmeistate)){//未认证
                                intent = new Intent();
                                intent.putExtra("badgeId","0101");
                                intent.setClass(ArtIdentitySelectActivity.this,ArtistAssociationIdentityActivity.class);
                                startActivity(intent);
                            }else if("1".equals(zhongmeistate)){//正在审核
                                Toast.makeText(this,"正在审核中，请耐心等待",Toast.LENGTH_SHORT).show();
                            }else if("2".equals(zhongmeistate)){//认证通过
                                Toast.makeText(this,"认证已通过",Toast.LENGTH_SHORT).show();
                            }else if("3".equals(zhongmeistate)){//重新认证
                                intent = new Intent();
                                intent.putExtra("badgeId","0101");
                                intent.setClass(ArtIdentitySelectActivity.this,ArtistAssociationIdentityActivity.class);
                                startActivity(intent);
                            }
                        }
                    }
                }
                break;
            case R.id.ll_shengmeixie://省美术家协会
                if(localId!=null){
                    if(localId.equals(intentUserId)){
                        // Needs at least two entries before the second row reacts.
                        if (badgeList != null && badgeList.size() > 1) {
                            if("0".equals(shengmeistate)){//未认证
                                intent = new Intent();
                                intent.putExtra("badgeId","0102");
                                intent.setClass(ArtIdentitySelectActivity.this,ArtistAssociationIdentityActivity.class);
                                startActivity(intent);
                            }else if("1".equals(shengmeistate)){//正在审核
                                Toast.makeText(this,"正在审核中，请耐心等待",Toast.LENGTH_SHORT).show();
                            }else if("2".equals(shengmeistate)){//认证通过
                                Toast.makeText(this,"认证已通过",Toast.LENGTH_SHORT).show();
                            }else if("3".equals(shengmeistate)){//重新认证
                                intent = new Intent();
                                intent.putExtra("badgeId","0102");
                                intent.setClass(ArtIdentitySelectActivity.this,ArtistAssociationIdentityActivity.class);
                                startActivity(intent);
                            }
                        }
                    }
                }
                break;
            case R.id.ll_shimeixie://市美术家协会
                if(localId!=null){
                    if(localId.equals(intentUserId)){
                        // Needs at least three entries before the third row reacts.
                        if (badgeList != null && badgeList.size() > 2) {
                            if("0".equals(shimeistate)){//未认证
                                intent = new Intent();
                                intent.putExtra("badgeId","0103");
                                intent.setClass(ArtIdentitySelectActivity.this,ArtistAssociationIdentityActivity.class);
                                startActivity(intent);
                            }else if("1".equals(shimeistate)){//正在审核
                                Toast.makeText(this,"正在审核中，请耐心等待",Toast.LENGTH_SHORT).show();
                            }else if("2".equals(shimeistate)){//认证通过
                                Toast.makeText(this,"认证已通过",Toast.LENGTH_SHORT).show();
                            }else if("3".equals(shimeistate)){//重新认证
                                intent = new Intent();
                                intent.putExtra("badgeId","0103");
                                intent.setClass(ArtIdentitySelectActivity.this,ArtistAssociationIdentityActivity.class);
                                startActivity(intent);
                            }
                        }
                    }
                }
                break;
            case R.id.ll_zhongshuxie://中国书法家协会
                if(localId!=null){
                    if(localId.equals(intentUserId)){
                        if (badgeList != null && badgeList.size() > 3) {
                            if("0".equals(zhongshustate)){//未认证
                                intent = new Intent();
                                intent.putExtra("badgeId","0104");
                                intent.setClass(ArtIdentitySelectActivity.this,ArtistAssociationIdentityActivity.class);
                                startActivity(intent);
                            }else if("1".equals(zhongshustate)){//正在审核
                                Toast.makeText(this,"正在审核中，请耐心等待",Toast.LENGTH_SHORT).show();
                            }else if("2".equals(zhongshustate)){//认证通过
                                Toast.makeText(this,"认证已通过",Toast.LENGTH_SHORT).show();
                            }else if("3".equals(zhongshustate)){//重新认证
                                intent = new Intent();
                                intent.putExtra("badgeId","0104");
                                intent.setClass(ArtIdentitySelectActivity.this,ArtistAssociationIdentityActivity.class);
                                startActivity(intent);
                            }
                        }
                    }
                }
                break;
            case R.id.ll_shengshuxie://省书法家协会
                if(localId!=null){
                    if(localId.equals(intentUserId)){
                        if (badgeList != null && badgeList.size() > 4) {
                            if("0".equals(shengshustate)){//未认证
                                intent = new Intent();
                                intent.putExtra("badgeId","0105");
                                intent.setClass(ArtIdentitySelectActivity.this,ArtistAssociationIdentityActivity.class);
                                startActivity(intent);
                            }else if("1".equals(shengshustate)){//正在审核
                                Toast.makeText(this,"正在审核中，请耐心等待",Toast.LENGTH_SHORT).show();
                            }else if("2".equals(shengshustate)){//认证通过
                                Toast.makeText(this,"认证已通过",Toast.LENGTH_SHORT).show();
                            }else if("3".equals(shengshustate)){//重新认证
                                intent = new Intent();
                                intent.putExtra("badgeId","0105");
                                intent.setClass(ArtIdentitySelectActivity.this,ArtistAssociationIdentityActivity.class);
                                startActivity(intent);
                            }
                        }
                    }
                }
                break;
            case R.id.ll_shishuxie://市书法家协会
                if(localId!=null){
                    if(localId.equals(intentUserId)){
                        // Needs at least six entries before the sixth row reacts; all six
                        // association badges use ArtistAssociationIdentityActivity.
                        if (badgeList != null && badgeList.size() > 5) {
                            if("0".equals(shishustate)){//未认证
                                intent = new Intent();
                                intent.putExtra("badgeId","0106");
                                intent.setClass(ArtIdentitySelectActivity.this,ArtistAssociationIdentityActivity.class);
                                startActivity(intent);
                            }else if("1".equals(shishustate)){//正在审核
                                Toast.makeText(this,"正在审核中，请耐心等待",Toast.LENGTH_SHORT).show();
                            }else if("2".equals(shishustate)){//认证通过
                                Toast.makeText(this,"认证已通过",Toast.LENGTH_SHORT).show();
                            }else if("3".equals(shishustate)){//重新认证
                                intent = new Intent();
                                intent.putExtra("badgeId","0106");
                                intent.setClass(ArtIdentitySelectActivity.this,ArtistAssociationIdentityActivity.class);
                                startActivity(intent);
                            }
                        }
                    }
                }
                break;
            case R.id.ll_meiyuan://美术学院
                if(localId!=null){
                    if(localId.equals(intentUserId)){
                        if (badgeList != null && badgeList.size() > 6) {
                            if("0".equals(meiyuanstate)){//未认证
                                intent = new Intent();
                                intent.putExtra("badgeId","0107");
                                // The academy badge opens ArtistArtsIdentityActivity instead of
                                // the association form, with the same "badgeId" extra.
                                intent.setClass(ArtIdentitySelectActivity.this,ArtistArtsIdentityActivity.class);
                                startActivity(intent);
                            }else if("1".equals(meiyuanstate)){//正在审核
                                Toast.makeText(this,"正在审核中，请耐心等待",Toast.LENGTH_SHORT).show();
                            }else if("2".equals(meiyuanstate)){//认证通过
                                Toast.makeText(this,"认证已通过",Toast.LENGTH_SHORT).show();
                            }else if("3".equals(meiyuanstate)){//重新认证
                                intent = new Intent();
                                intent.putExtra("badgeId","0107");
                                intent.setClass(ArtIdentitySelectActivity.this,ArtistArtsIdentityActivity.class);
                                startActivity(intent);
                            }
                        }
                    }
                }
                break;
            case R.id.ll_huayuan://画院
                if(localId!=null){
                    if(localId.equals(intentUserId)){
                        if (badgeList != null && badgeList.size() > 7) {
                            if("0".equals(huayuanstate)){//未认证
                                intent = new Intent();
                                intent.putExtra("badgeId","0108");
                                // The painting academy badge opens ArtistPaintingIdentityActivity.
                                intent.setClass(ArtIdentitySelectActivity.this,ArtistPaintingIdentityActivity.class);
                                startActivity(intent);
                            }else if("1".equals(huayuanstate)){//正在审核
                                Toast.makeText(this,"正在审核中，请耐心等待",Toast.LENGTH_SHORT).show();
                            }else if("2".equals(huayuanstate)){//认证通过
                                Toast.makeText(this,"认证已通过",Toast.LENGTH_SHORT).show();
                            }else if("3".equals(huayuanstate)){//重新认证
                                intent = new Intent();
                                intent.putExtra("badgeId","0108");
                                intent.setClass(ArtIdentitySelectActivity.this,ArtistPaintingIdentityActivity.class);
                                startActivity(intent);
                            }
                        }
                    }
                }
                break;
            case R.id.ll_yaoqing://邀请推荐
                if(localId!=null){
                    if(localId.equals(intentUserId)){
                        // Needs at least nine entries before the invitation row reacts.
                        if (badgeList != null && badgeList.size() > 8) {
                            if("0".equals(yaoqingstate)){//未认证
                                // The invitation screen needs contact access. If READ_CONTACTS is
                                // already granted it opens at once. The extra key here is "Id",
                                // not "badgeId".
                                if(PermissionsUtil.hasPermission(this, new String[] {Manifest.permission.READ_CONTACTS}) ){
                                    Intent intent1 = new Intent(this,RequestFriendActivity.class);
                                    intent1.putExtra("Id","0109");
                                    startActivity(intent1);
                                }else {
                                    // Without the permission, the utility asks for it. The screen
                                    // opens only from the granted callback, so nothing opens until
                                    // the user answers.
                                    PermissionsUtil.requestPermission(this, new PermissionListener() {
                                                @Override
                                                public void permissionGranted(@NonNull String[] permissions) {
                                                    Intent intent1 = new Intent(ArtIdentitySelectActivity.this,RequestFriendActivity.class);
                                                    intent1.putExtra("Id","0109");
                                                    startActivity(intent1);
                                                }

                                                @Override
                                                public void permissionDenied(@NonNull String[] permissions) {
                                                    // A denial only shows a toast; the badge state and
                                                    // the tile stay as they are.
                                                    Toast.makeText(ArtIdentitySelectActivity.this, "有必要权限未授权，无法进入应用", Toast.LENGTH_SHORT).show();
                                                }
                                            },
                                            new String[] {Manifest.permission.READ_CONTACTS});
                                }

                            }else if("1".equals(yaoqingstate)){//正在审核
                                Toast.makeText(this,"正在审核中，请耐心等待",Toast.LENGTH_SHORT).show();
                            }else if("2".equals(yaoqingstate)){//认证通过
                                Toast.makeText(this,"认证已通过",Toast.LENGTH_SHORT).show();
                            }else if("3".equals(yaoqingstate)){//重新认证
                                // A failed invitation review ("3") goes through the same
                                // permission check and opens the same screen as state "0".
                                if(PermissionsUtil.hasPermission(this, new String[] {Manifest.permission.READ_CONTACTS}) ){
                                    Intent intent1 = new Intent(this,RequestFriendActivity.class);
                                    intent1.putExtra("Id","0109");
                                    startActivity(intent1);
                                }else {
                                    PermissionsUtil.requestPermission(this, new PermissionListener() {
                                                @Override
                                                public void permissionGranted(@NonNull String[] permissions) {
                                                    Intent intent1 = new Intent(ArtIdentitySelectActivity.this,RequestFriendActivity.class);
                                                    intent1.putExtra("Id","0109");
                                                    startActivity(intent1);
                                                }

                                                @Override
                                                public void permissionDenied(@NonNull String[] permissions) {
                                                    Toast.makeText(ArtIdentitySelectActivity.this, "有必要权限未授权，无法进入应用", Toast.LENGTH_SHORT).show();
                                                }
                                            },
                                            new String[] {Manifest.permission.READ_CONTACTS});
                                }

                            }
                        }
                    }
                }
                break;
            // Ids without a case, including ll_four's, end here and do nothing.
            default:
                break;
        }
    }

    //dialog
    public void showApplyDialog(final int id,final String type) {
        // Builds a custom confirmation dialog. Cancel only dismisses it; confirm opens the
        // application screen chosen by type and passes id as the badge id, then dismisses.
        final Dialog dialog = new Dialog(this, R.style.load_dialog);
        // The layout supplies the message, cancel and confirm views looked up below.
        View view = View.inflate(this, R.layout.art_select_dialog, null);
        dialog.setContentView(view);
        TextView tv_message = view.findViewById(R.id.tv_message);
        TextView tv_cancel = view.findViewById(R.id.tv_cancel);
        TextView tv_sure = view.findViewById(R.id.tv_sure);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // type must be exactly "协会", "美院" or "画院"; any other value opens nothing, and the
                // dialog is still dismissed. A null type throws here.
                if (type.equals("协会")){//协会
                    Intent intent = new Intent();
                    // The int id goes out as its decimal text, so an id of 7 becomes "7".
                    intent.putExtra("badgeId",String.valueOf(id));
                    intent.setClass(ArtIdentitySelectActivity.this,ArtistAssociationIdentityActivity.class);
                    startActivity(intent);
                }else if (type.equals("美院")){//美院
                    Intent intent = new Intent();
                    intent.putExtra("badgeId",String.valueOf(id));
                    intent.setClass(ArtIdentitySelectActivity.this,ArtistArtsIdentityActivity.class);
                    startActivity(intent);
                }else if (type.equals("画院")){//画院
                    Intent intent = new Intent();
                    intent.putExtra("badgeId",String.valueOf(id));
                    intent.setClass(ArtIdentitySelectActivity.this,ArtistPaintingIdentityActivity.class);
                    startActivity(intent);
                }
                // Runs after whichever branch was taken, so the dialog closes whether or not a
                // screen opened.
                dialog.dismiss();
            }
        });

        // Shown without any other setup, so the dialog keeps the layout's default message text.
        dialog.show();
    }
}
