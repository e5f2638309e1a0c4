/*
 * Edits an existing works set. On start it reads the set id, name and caller kind from the intent
 * and the login fields from the "data" SharedPreferences, then posts setId to URLTOServer.workInfo
 * to show the cover and highlight one of two visibility buttons. The two buttons keep every_flag,
 * me_flag and isOpen in step. The name field feeds workname through a TextWatcher, and a cover
 * picked in ChooseCoverActivity comes back through onActivityResult as coverIdsn. Save reduces
 * these to what differs from the loaded values and posts only those fields, plus setId, to
 * URLTOServer.update, running reLogin and then update again when the server answers noLogin.
 * Cancel, any key press and a successful save each start another screen and finish this one.
 */
package com.evterel.fragment.me.worksset.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.tyjcustom.R;
import com.evterel.activity.BaseActivity;
import com.evterel.fragment.artcircle.activity.PersonActivity;
import com.evterel.fragment.me.myalbums.utils.TyjActivityManager;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkEdit extends BaseActivity {

    private static final String TAG = "WorkEdit";
    /**
     * onActivityResult takes a cover only when resultCode is 101 and requestCode is 1, the code
     * that rl_change's click passes to startActivityForResult.
     */
    final int RESULT_CODE = 101;
    final int REQUEST_CODE = 1;
    private TextView tv_save;
    private TextView tv_cancle;
    private ImageView iv_touxiang;
    private EditText et_name;
    private TextView tv_every;
    private TextView tv_me;
    /**
     * share_userid and userId are both read from the same "userId" preference. userId is the value
     * sent to PersonActivity after a save.
     */
    private String share_userid, userPhone,userId;
    private SharedPreferences sharedata;
    private String typeId;
    private String persontype;
    private String type;

    /**
     * 作品图片Id
     */
    private String coverId = null;

    /**
     * id
     */
    private String setId;
    /**
     * 作品名字
     */
    private String workname;

    /**
     * 图片链接
     */
    private String picture;
    /**
     * 显示默认选项
     */
    private int every_flag = 2;
    /**
     * 显示默认选项
     */
    private int me_flag = 2;
    /**
     * 是否公开
     */
    private int isOpen = 2;
    /**
     * Holds the raw "state" from workInfo, expected to be "1" or "0". The save handler then
     * overwrites it with the value to post, or with null when isOpen still matches it, so that
     * update() leaves out the isOpen parameter.
     */
    private String isOpenS;
    private String password;
    /**
     * The name received from the intent. It is the baseline for deciding whether "name" is posted,
     * and it is what cancel and the key handler hand back to WorkActivity.
     */
    private String originalWorkname;
    private String isOpenSd;
    private String workidd;
    private String workid;
    private RelativeLayout rl_change;
    private Number coverIdd;
    /**
     * The cover id that update() posts. It stays null, so no coverId is sent, until a cover comes
     * back from ChooseCoverActivity.
     */
    private String coverIdsn;




    @Override
    protected void initVariables() {
        TyjActivityManager.addActivity(this,"WorkEdit");
        // userPhone and password are kept so that reLogin can post them when update gets a noLogin
        // answer.
        sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
        share_userid = sharedata.getString("userId", null);
        userPhone = sharedata.getString("userPhone", null);
        password = sharedata.getString("password", null);
        userId = sharedata.getString("userId", null);
        Intent intent = getIntent();
        originalWorkname = intent.getStringExtra("worksName");
        setId = intent.getStringExtra("worksId");
        type = intent.getStringExtra("type");
        typeId = intent.getStringExtra("typeId");
        persontype = intent.getStringExtra("persontype");

        //数据回显
        initWeb();
        }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Must come before setContentView, because Android refuses window features requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        setContentView(R.layout.act_workedit);
        // The TextWatcher is attached here, before the setText below. That setText therefore fires
        // afterTextChanged, which sets workname to the trimmed name before the next line
        // overwrites it with originalWorkname.
        initViews();

        // The name from the intent becomes the baseline. On save, workname is compared with
        // originalWorkname to decide whether "name" is posted.
        if (originalWorkname != null && !originalWorkname.isEmpty()) {
            et_name.setText(originalWorkname);
            workname = originalWorkname;
        }

        if (et_name.getText().toString().trim() != null) {
            CharSequence content = et_name.getText();
            if (content instanceof Spannable) {
                Spannable text = (Spannable) content;
                // Puts the cursor after the last character, so typing appends to the name that is
                // shown.
                Selection.setSelection(text, content.length());
            }
        }

    }

    @Override
    protected void loadData() {

    }


    /**
     * Until this request succeeds with state "1" or "0", every_flag and me_flag stay 2. Neither
     * button's click handler matches 2, so taps change nothing, and isOpen stays 2.
     */
    public void initWeb() {

        OkHttpUtils.post()
                .url(URLTOServer.workInfo)
                .addParams("setId", setId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(WorkEdit.this, "网络异常！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        // Only "success", "error" and "illegal" are acted on; any other state is
                        // ignored silently. A missing key such as coverPath throws, and the catch
                        // below only prints it, so the flags keep their defaults.
                        if (response != null) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                String state = obj.getString("state");
                                if (state.equals("success")) {
                                    JSONObject data = obj.getJSONObject("data");

                                    picture = data.getString("coverPath");
                                    isOpenS = data.getString("state");
                                    Glide.with(WorkEdit.this)
                                            .load(picture)
                                            .error(R.drawable.load_new_tyj)
                                            .skipMemoryCache(false)
                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .into(iv_touxiang);

                                    // "1" highlights tv_every and sets the flags to (1,0) with
                                    // isOpen 1. "0" does the mirror image. Any other value leaves
                                    // both flags at 2.
                                    if ("1".equals(isOpenS)) {
                                        tv_every.setBackgroundResource(R.drawable.bg_select);
                                        tv_every.setTextColor(getResources().getColor(com.yongchun.library.R.color.white));
                                        tv_me.setBackgroundResource(R.drawable.bg_orders_detail_select);
                                        tv_me.setTextColor(getResources().getColor(R.color.gray));
                                        every_flag = 1;
                                        me_flag = 0;
                                        isOpen = 1;
                                    } else {
                                        if ("0".equals(isOpenS)) {
                                            tv_every.setBackgroundResource(R.drawable.bg_orders_detail_select);
                                            tv_every.setTextColor(getResources().getColor(R.color.gray));
                                            tv_me.setBackgroundResource(R.drawable.bg_select);
                                            tv_me.setTextColor(getResources().getColor(com.yongchun.library.R.color.white));
                                            every_flag = 0;
                                            me_flag = 1;
                                            isOpen = 0;
                                        }
                                    }

                                } else {
                                    if (state.equals("error")) {
                                        Toast.makeText(WorkEdit.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                                    } else {
                                        if (state.equals("illegal")) {
                                            Toast.makeText(WorkEdit.this, "参数异常！", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    private void initViews() {
        /**
         * 获取各个控件
         */
        tv_save = (TextView) findViewById(R.id.tv_save);
        tv_cancle = (TextView) findViewById(R.id.tv_cancle);
        iv_touxiang = (ImageView) findViewById(R.id.iv_touxiang);
        et_name = (EditText) findViewById(R.id.et_name);
        tv_every = (TextView) findViewById(R.id.tv_every);
        tv_me = (TextView) findViewById(R.id.tv_me);
        rl_change = (RelativeLayout) findViewById(R.id.rl_change);

        // Reopens WorkActivity with originalWorkname rather than the edited text, so nothing typed
        // here is carried back unless it was saved.
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(WorkEdit.this, WorkActivity.class);

                intent.putExtra("worksId", setId);
                intent.putExtra("worksName", originalWorkname);

                WorkEdit.this.startActivity(intent);
                WorkEdit.this.finish();
            }
        });

        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is trimmed before the empty test, so a name made only of spaces gets
                // the prompt.
                if (et_name.getText().toString().trim() != null && !et_name.getText().toString().trim().isEmpty()) {
                    // Turns isOpenS into a change marker. Example: loaded "1" with isOpen still 1
                    // gives "1".equals("1"), so isOpenS becomes null and nothing is posted. After
                    // a tap on tv_me, isOpen is 0, "0" differs from "1", and "0" is posted.
                    if (String.valueOf(isOpen).equals(isOpenS)) {
                        isOpenS = null;
                    } else {
                        isOpenS = String.valueOf(isOpen);
                    }
                    // Example: originalWorkname "Spring" with the field still reading "Spring"
                    // sets workname to null, so update() sends no "name".
                    if (originalWorkname != null && originalWorkname.equals(workname)) {
                        workname = null;
                    }
                    // update() reads isOpenS, workname and coverIdsn as this handler leaves them,
                    // and reLogin's retry posts the same values.
                    update();
                } else {
                    Toast.makeText(WorkEdit.this, "请输入作品名称", Toast.LENGTH_LONG).show();
                }

            }
        });

        rl_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(WorkEdit.this, ChooseCoverActivity.class);
                intent.putExtra("worksId", String.valueOf(setId));
                // REQUEST_CODE ties the picker's reply to the check in onActivityResult.
                startActivityForResult(intent,REQUEST_CODE);
            }
        });

        // Each tap flips the pair whichever button is currently selected. With every_flag at 1, a
        // tap on tv_every selects tv_me, so isOpen alternates between 1 and 0 and always equals
        // every_flag.
        tv_every.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (every_flag == 0) {
                    tv_every.setBackgroundResource(R.drawable.bg_select);
                    tv_every.setTextColor(getResources().getColor(com.yongchun.library.R.color.white));
                    tv_me.setBackgroundResource(R.drawable.bg_orders_detail_select);
                    tv_me.setTextColor(getResources().getColor(R.color.gray));
                    every_flag = 1;
                    me_flag = 0;
                    isOpen = 1;
                } else if (every_flag == 1) {
                    tv_every.setBackgroundResource(R.drawable.bg_orders_detail_select);
                    tv_every.setTextColor(getResources().getColor(R.color.gray));
                    tv_me.setBackgroundResource(R.drawable.bg_select);
                    tv_me.setTextColor(getResources().getColor(com.yongchun.library.R.color.white));
                    every_flag = 0;
                    me_flag = 1;
                    isOpen = 0;
                }

            }
        });

        // Mirror of tv_every's handler. Both handlers keep me_flag opposite to every_flag once the
        // server state has set them to 0 or 1.
        tv_me.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (me_flag == 0) {
                    tv_every.setBackgroundResource(R.drawable.bg_orders_detail_select);
                    tv_every.setTextColor(getResources().getColor(R.color.gray));
                    tv_me.setBackgroundResource(R.drawable.bg_select);
                    tv_me.setTextColor(getResources().getColor(com.yongchun.library.R.color.white));
                    every_flag = 0;
                    me_flag = 1;
                    isOpen = 0;
                } else if (me_flag == 1) {
                    tv_every.setBackgroundResource(R.drawable.bg_select);
                    tv_every.setTextColor(getResources().getColor(com.yongchun.library.R.color.white));
                    tv_me.setBackgroundResource(R.drawable.bg_orders_detail_select);
                    tv_me.setTextColor(getResources().getColor(R.color.gray));
                    every_flag = 1;
                    me_flag = 0;
                    isOpen = 1;
                }
            }
        });

        et_name.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                editable.length();
                // Each edit, including a programmatic setText, stores the trimmed text, so
                // workname is non-null after the first change.
                workname = "" + et_name.getText().toString().trim();
            }
        });
    }

    // 表示创建和下个界面之间的联系
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResultrequestCode" + requestCode + "\n resultCode=" + resultCode);
        // Example: a result without an "Id" extra yields getIntExtra's default of 0, and "0" is
        // then posted as coverId. The new image URL is shown at once, before any save.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_CODE) {
            //表明是从该页面传值的
            coverId = String.valueOf(data.getIntExtra("Id", 0));
            coverIdsn = coverId;
            Glide.with(WorkEdit.this)
                    .load(data.getStringExtra("imgUrl"))
                    .error(R.drawable.load_new_tyj)
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(iv_touxiang);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Adds isOpen, name and coverId only when the save handler left them non-null; setId is always
     * added. A success answer returns to the caller's screen, chosen by persontype.
     */
    private void update() {

        PostFormBuilder postFormBuilder = OkHttpUtils.post()
                .url(URLTOServer.update);
        if (isOpenS != null) {
            postFormBuilder.addParams("isOpen", isOpenS);
        }
        if (workname != null) {
            postFormBuilder.addParams("name", workname);
        }
        if (coverIdsn != null) {
            postFormBuilder.addParams("coverId", coverIdsn);
        }
        postFormBuilder.addParams("setId", setId);
        postFormBuilder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Log.d(TAG, "异常打印" + e);
                Toast.makeText(WorkEdit.this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "response " + response);
                if (response != null) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        Log.d(TAG, "data " + obj);

                        String state = obj.getString("state");
                        // reLogin calls update() again only if the login answer is "success";
                        // otherwise the save ends there.
                        if (state.equals("noLogin")) {
                            //重新登录
                            reLogin();
                        } else if (state.equals("success")) {


                            JSONObject data = (JSONObject) obj.get("data");
                            // The value is not used, but getInt throws JSONException when data has
                            // no integer id. The catch below then skips all navigation.
                            data.getInt("id");
                            // persontype "1" returns to PersonActivity. Any instance registered
                            // under that key in TyjActivityManager is finished before a new one is
                            // started with id userId.
                            if ("1".equals(persontype)) {
                                if (TyjActivityManager.activitys.containsKey("PersonActivity")) {
                                    TyjActivityManager.getActivity("PersonActivity").finish();
                                }
                                Intent personIntent = new Intent();
                                personIntent.setClass(WorkEdit.this, PersonActivity.class);
                                personIntent.putExtra("id", userId);
                                startActivity(personIntent);
                                WorkEdit.this.finish();
                            } else {
                                // Every other persontype, including null, returns to
                                // MyWorksSetActivity, finishing the registered instance first.
                                if (TyjActivityManager.activitys.containsKey("MyWorksSetActivity")) {
                                    TyjActivityManager.activitys.get("MyWorksSetActivity").finish();
                                }
                                Intent worksSetIntent = new Intent();
                                worksSetIntent.setClass(WorkEdit.this, MyWorksSetActivity.class);
                                startActivity(worksSetIntent);
                                WorkEdit.this.finish();
                            }
                        } else if (state.equals("error")) {
                            Toast.makeText(WorkEdit.this, "服务器异常", Toast.LENGTH_SHORT).show();
                        } else if (state.equals("illegal")) {
                            Toast.makeText(WorkEdit.this, "参数异常", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    //重新登录方法
    protected void reLogin() {
        // Posts the stored phone and password. onError does nothing, so a network failure here
        // ends the save without a message.
        OkHttpUtils.post()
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
                        if (null != response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                Log.d(TAG, "onResponse: 重新登陆" + response);
                                String state = jsonObject.getString("state");
                                if (state.equals("success")) {

                                    update();

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Runs for every key code, not only back. Each key press reopens WorkActivity with the
     * original id and name and finishes this screen; super still receives the event.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Intent intent = new Intent();
        intent.setClass(WorkEdit.this, WorkActivity.class);
        intent.putExtra("worksId", setId);
        intent.putExtra("worksName", originalWorkname);
        WorkEdit.this.startActivity(intent);
        WorkEdit.this.finish();
        return super.onKeyDown(keyCode, event);
    }
}
