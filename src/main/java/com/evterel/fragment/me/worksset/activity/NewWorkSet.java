/*
 * Lets the user name a new works collection, choose whether it is visible to everyone or only to
 * themselves, and create it on the server. A text watcher keeps workname up to date, and the two
 * visibility labels flip isOpen and the paired flags. The save tap copies isOpen into isOpenS
 * before posting both values. A noLogin reply triggers reLogin with the phone and password cached
 * in the "data" preferences, and a successful re-login repeats the create request. On success the
 * screen closes the registered PublishedWorks and ChooseZuoPinJiActivity screens and opens
 * PublicWorkSet with the new id.
 */
package com.evterel.fragment.me.worksset.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.evterel.fragment.me.myalbums.utils.TyjActivityManager;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class NewWorkSet extends Activity implements View.OnClickListener {

    private TextView tv_cancle,tv_every,tv_save,tv_me;
    private EditText et_name;
    private String password;
    private String userPhone;
    private String share_userid;
    private SharedPreferences sharedata;
    /**
     * Trimmed text of et_name, kept current by the text watcher; it stays null until the first
     * edit, and the save check treats null the same as empty.
     */
    private String workname;
    /**
     * String form of isOpen, taken only when save is tapped, so a retry after re-login sends the
     * choice made at that tap.
     */
    private String isOpenS;
    private String find="";
    /**
     * me_flag and every_flag are always opposites: each toggle branch sets one to 1 and the other
     * to 0, and the screen starts with the "me" side selected.
     */
    private int me_flag=1;
    private int every_flag=0;
    /**
     * 1 while the "every" label is highlighted and 0 while "me" is; it is sent to the server as
     * isOpen.
     */
    private int isOpen=0;
    private static final String TAG = "NewWorkSet";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_newworkset);
        TyjActivityManager.addActivity(this, "NewWorkSet");
        // The cached phone and password are used only by reLogin; keys missing from the file come
        // back null.
        sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
        share_userid = sharedata.getString("userId", null);
        userPhone= sharedata.getString("userPhone", null);
        password= sharedata.getString("password", null);

        Intent intent = getIntent();
        // Overwrites the "" default, and getStringExtra gives null when the extra is absent; the
        // value is only forwarded to PublicWorkSet.
        find = intent.getStringExtra("find");
        initViews();
    }

    private void initViews() {
        tv_cancle = (TextView) findViewById(R.id.tv_cancle);
        tv_every=(TextView)findViewById(R.id.tv_every);
        tv_save=(TextView)findViewById(R.id.tv_save);
        tv_me=(TextView)findViewById(R.id.tv_me);
        et_name=(EditText)findViewById(R.id.et_name);
        tv_cancle.setOnClickListener(this);
        tv_save.setOnClickListener(this);
        tv_every.setOnClickListener(this);
        tv_me.setOnClickListener(this);

        //监听输入，记录作品集名称
        et_name.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int length = s.length();
                //记录名称，长度达到22个字时给出提示
                if(et_name.length()<22) {
                    workname="";
                    workname+=et_name.getText().toString().trim();
                }else{
                    workname=et_name.getText().toString().trim();
                    Toast.makeText(NewWorkSet.this,"作品集名称太长了！",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    public  void onClick(View v){
        switch (v.getId()) {
            case R.id.tv_cancle:
                finish();
                break;
            case R.id.tv_save:
                // Captured here rather than in the toggle handlers, so the value sent matches the
                // label state at the moment of saving.
                isOpenS=String.valueOf(isOpen);
                // A name made only of spaces trims to empty and is rejected here, so no request is
                // made.
                if(workname==null||workname.isEmpty()){
                    Toast.makeText(NewWorkSet.this,"请输入作品集名称",Toast.LENGTH_LONG).show();
                }else{
                    newWorkSet();
                }
                break;
            case R.id.tv_every:
                // Tapping "every" while it is already selected switches back to "me", so this
                // label toggles rather than just selects; e.g. every_flag 0 gives a highlight and
                // isOpen 1, and a second tap gives isOpen 0.
                if(every_flag==0){
                    tv_every.setBackgroundResource(R.drawable.bg_select);
                    tv_every.setTextColor(getResources().getColor(com.yongchun.library.R.color.white));
                    tv_me.setBackgroundResource(R.drawable.bg_orders_detail_select);
                    tv_me.setTextColor(getResources().getColor(R.color.gray));
                    every_flag=1;
                    me_flag=0;
                    isOpen=1;
                }else if(every_flag==1){
                    tv_every.setBackgroundResource(R.drawable.bg_orders_detail_select);
                    tv_every.setTextColor(getResources().getColor(R.color.gray));
                    tv_me.setBackgroundResource(R.drawable.bg_select);
                    tv_me.setTextColor(getResources().getColor(com.yongchun.library.R.color.white));
                    every_flag=0;
                    me_flag=1;
                    isOpen=0;
                }
                break;
            case R.id.tv_me:
                // Mirror of the tv_every case: tapping "me" while it is selected hands the
                // selection to "every".
                if(me_flag==0){
                    tv_every.setBackgroundResource(R.drawable.bg_orders_detail_select);
                    tv_every.setTextColor(getResources().getColor(R.color.gray));
                    tv_me.setBackgroundResource(R.drawable.bg_select);
                    tv_me.setTextColor(getResources().getColor(com.yongchun.library.R.color.white));
                    every_flag=0;
                    me_flag=1;
                    isOpen=0;
                }else if(me_flag==1){
                    tv_every.setBackgroundResource(R.drawable.bg_select);
                    tv_every.setTextColor(getResources().getColor(com.yongchun.library.R.color.white));
                    tv_me.setBackgroundResource(R.drawable.bg_orders_detail_select);
                    tv_me.setTextColor(getResources().getColor(R.color.gray));
                    every_flag=1;
                    me_flag=0;
                    isOpen=1;
                }
                break;
            default:
                break;
        }


    }

    /**
     * 发布一个新的作品集
     */

    private void newWorkSet() {

        // Sends only isOpenS and workname, and the reply's state field decides the next step; any
        // state other than the four checked below is ignored with no feedback.
        OkHttpUtils
                .post()
                .url(URLTOServer.workscreate)
                .addParams("isOpen",isOpenS)
                .addParams("name",workname)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e) {
                        Log.d(TAG, "异常打印"+e);
                        // 网络错误
                        Toast.makeText(NewWorkSet.this, R.string.net_error,
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String responseString) {
                        Log.d(TAG, "response "+responseString);
                        if(responseString!=null)
                        {
                            try {
                                JSONObject obj = new JSONObject(responseString);
                                Log.d(TAG, "data "+obj);
                                // getString throws JSONException when state is missing, and the
                                // catch below only prints it, which leaves the user on this
                                // screen.
                                String state = obj.getString("state");
                                // noLogin hands control to reLogin, which calls newWorkSet again
                                // only if the login reply says success.
                                if(state.equals("noLogin")){
                                    //没有登陆，重新登陆后，在创建作品集
                                    reLogin();
                                }
                                else if(state.equals("success"))
                                {
                                    JSONObject data = (JSONObject) obj.get("data");
                                    // The numeric id becomes a string, e.g. {"data":{"id":42}}
                                    // gives "42", which is passed on as worksId.
                                    final String worksId=String.valueOf(data.getInt("id"));
                                    // Closes the earlier screens registered under these keys if
                                    // they are present; a key that is not in activitys is simply
                                    // skipped.
                                    if(TyjActivityManager.activitys.containsKey("PublishedWorks")){
                                        Activity p = TyjActivityManager.getActivity("PublishedWorks");
                                        p.finish();
                                    }
                                    if(TyjActivityManager.activitys.containsKey("ChooseZuoPinJiActivity")){
                                        Activity p = TyjActivityManager.getActivity("ChooseZuoPinJiActivity");
                                        p.finish();
                                    }
                                    // PublicWorkSet receives the name, the new id and the
                                    // forwarded find value; this screen finishes right after
                                    // starting it.
                                    Intent intent = new Intent();
                                    intent.setClass(NewWorkSet.this,PublicWorkSet.class);
                                    intent.putExtra("workname",workname);
                                    intent.putExtra("worksId",worksId);
                                    intent.putExtra("find",find);
                                    startActivity(intent);
                                    finish();
                                }
                                else if (state.equals("error"))
                                {
                                    Toast.makeText(NewWorkSet.this,"服务器异常",Toast.LENGTH_SHORT).show();
                                }
                                else if (state.equals("illegal"))
                                {
                                    Toast.makeText(NewWorkSet.this,"参数异常",Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Logs in again with the cached phone and password. Only a success state retries newWorkSet,
     * and any other state or a parse error ends without telling the user.
     */
    protected void reLogin() {

        OkHttpUtils
                .post()
                .url(URLTOServer.reLoginUrl)
                .addParams("phone", userPhone)
                .addParams("password", password)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.d(TAG, "重新登陆异常"+e);
                        // 网络错误
                        Toast.makeText(NewWorkSet.this, R.string.net_error,
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String responseString) {
                        if (responseString != null) {
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(responseString);
                                Log.d(TAG, "onResponse: 重新登陆"+responseString);
                                if (jsonObject.getString("state").equals("success")) {
                                    //登陆成功后重新创建作品集
                                    newWorkSet();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }
}
