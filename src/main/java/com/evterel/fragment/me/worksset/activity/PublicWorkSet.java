/*
 * Shows one public works set and lets the user edit it, delete it or open its published works.
 * onCreate reads the launch extras (find, workname, worksId, persontype, typeId) and the stored
 * phone and password from the "data" preferences, then initViews wires the views. The back button
 * and the back key send the user to a screen chosen by find and persontype. Before a fresh
 * MyWorksSetActivity or PersonActivity is started, any instance registered in TyjActivityManager
 * under that name is finished. Deleting goes from a confirm dialog to delWorks; a "noLogin" answer
 * runs reLogin, which calls delWorks again after a successful login.
 */
package com.evterel.fragment.me.worksset.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.evterel.activity.MainActivity;
import com.evterel.fragment.artcircle.activity.PersonActivity;
import com.evterel.fragment.me.myalbums.utils.TyjActivityManager;
import com.evterel.fragment.me.worksset.utils.ActionItem;
import com.evterel.fragment.me.worksset.utils.TitlePopup;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 作品集（公开）页面
 */

public class PublicWorkSet extends Activity{
    private static final String TAG = "NewWorkSet";
    private ImageView iv_back;
    private TextView tv_workname,more,tv_publicwork;
    private int me_flag=1;
    private int every_flag=0;
    private int isOpen=0;
    /**
     * find holds the caller's route code: "1", "2", "3" and any other value, null included, each
     * lead to different back and post-delete destinations.
     */
    private String find,workname,worksId,backtype;
    /**
     * Read from the "typeId" extra and passed on as the "id" extra whenever this screen opens
     * PersonActivity.
     */
    private String iUserId;
    private String isOpenS;
    /**
     * Popup row indices compared with the position given to onItemClick; they only match while the
     * two addAction calls at the end of initViews keep their order.
     */
    private int EDIT_POSITION=0;
    private int DEL_POSITION=1;
    /* 弹出框 */
    private TitlePopup titlePopup;
    /**
     * Read from the "data" preferences in onCreate; each stays null when its key is absent, and
     * userPhone and password are what reLogin posts.
     */
    private String share_userid,userPhone,password;
    private SharedPreferences sharedata;
    private String persontype="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView; Android throws if a window feature
        // is requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_publicwork);
        // Registers this instance in TyjActivityManager under "PublicWorkSet", the same keyed
        // registry this class uses to reach MyWorksSetActivity, PersonActivity and MainActivity.
        TyjActivityManager.addActivity(this, "PublicWorkSet");
        Intent intent = getIntent();
        find=intent.getStringExtra("find");
        workname=intent.getStringExtra("workname");
        worksId=intent.getStringExtra("worksId");
        sharedata = getSharedPreferences("data",
                Context.MODE_PRIVATE);
        share_userid = sharedata.getString("userId", null);
        userPhone = sharedata.getString("userPhone", null);
        password = sharedata.getString("password", null);
        persontype=intent.getStringExtra("persontype");
        iUserId=intent.getStringExtra("typeId");
        backtype=intent.getStringExtra("backtype");
        // Runs last because it sets tv_workname from workname, which must already be read from the
        // intent.
        initViews();
    }

    private void initViews() {
        tv_publicwork=(TextView)findViewById(R.id.tv_publicwork);
        tv_workname=(TextView)findViewById(R.id.tv_workname);
        iv_back=(ImageView)findViewById(R.id.iv_back);
        tv_workname.setText(workname);
        iv_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back route: find "1" or "2" only closes this screen. "3" rebuilds
                // MyWorksSetActivity. Any other value goes to PersonActivity when persontype is
                // "1" and to MyWorksSetActivity otherwise. onKeyDown repeats this same table, so a
                // change here needs the same change there.
                if("1".equals(find)|| "2".equals(find)){
                    finish();
                }else if("3".equals(find)){
                    // The registered MyWorksSetActivity is finished before a new one starts, so
                    // the old instance is closed instead of staying beneath the fresh one.
                    if(TyjActivityManager.activitys.containsKey("MyWorksSetActivity")){
                       TyjActivityManager.activitys.get("MyWorksSetActivity").finish();
                    }
                    Intent intent=new Intent();
                    intent.setClass(PublicWorkSet.this, MyWorksSetActivity.class);
                    startActivity(intent);
                    finish();
                }else{
                    if("1".equals(persontype)){
                    // Same pattern for PersonActivity: the registered instance is closed, then a
                    // new one opens for the user id in iUserId.
                    if(TyjActivityManager.activitys.containsKey("PersonActivity")){
                        TyjActivityManager.getActivity("PersonActivity").finish();
                    }
                    Intent intent=new Intent();
                    intent.setClass(PublicWorkSet.this, PersonActivity.class);
                    intent.putExtra("id",iUserId);
                    startActivity(intent);
                    finish();
                }else{
                    if(TyjActivityManager.activitys.containsKey("MyWorksSetActivity")){
                        TyjActivityManager.activitys.get("MyWorksSetActivity").finish();
                    }
                    Intent intent=new Intent();
                    intent.setClass(PublicWorkSet.this, MyWorksSetActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
            }
        });
        tv_publicwork.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A find of "3" is rewritten to "1" before it is passed on, so PublishedWorks
                // receives "1" for screens that were opened through the "3" route.
                if("3".equals(find)){
                    find="1";
                }
                Intent intent=new Intent();
                intent.setClass(PublicWorkSet.this, PublishedWorks.class);
                intent.putExtra("worksName",workname);
                intent.putExtra("worksId",worksId);
                intent.putExtra("find",find);
                startActivity(intent);
                finish();
            }
        });
        more = (TextView) findViewById(R.id.more);
        // The listener reads titlePopup only when clicked, and by then initViews has assigned it a
        // few lines below.
        more.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 显示窗口
                titlePopup.show(v);
            }
        });


        /* 初始化弹出框 PopupWindow */
        titlePopup = new TitlePopup(this, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        /* 设置条目点击事件 */
        titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
            @Override
            public void onItemClick(ActionItem item, int position) {
                // Positions follow addAction order. 0 is the
                // first item added and opens WorkEdit; 1 is the second and asks before deleting.
                if(position == EDIT_POSITION){
                    Intent intent=new Intent();
                    intent.setClass(PublicWorkSet.this, WorkEdit.class);
                    intent.putExtra("worksName",workname);
                    intent.putExtra("worksId",worksId);
                    intent.putExtra("persontype",persontype);
                    startActivity(intent);
                    finish();
                }else if(position == DEL_POSITION){
                    delWorksDialog();
                }
            }
        });

        /* 添加条目：编辑 和 删除 */
        titlePopup.addAction(new ActionItem(this, "\u7f16\u8f91"));
        // Adding another action before this one would move delete off position 1, and DEL_POSITION
        // would no longer select it.
        titlePopup.addAction(new ActionItem(this, "\u5220\u9664"));
    }


    /**
     * Builds and shows the delete confirmation. Only the confirm button calls delWorks; cancel
     * just dismisses, so no request is sent unless the user confirms.
     */
    public void delWorksDialog() {
        final Dialog dialog = new Dialog(this, R.style.load_dialog);
        View localView = View.inflate(getApplicationContext(),
                R.layout.go_art_dialog, null);
        dialog.setContentView(localView);
        TextView title = (TextView) localView
                .findViewById(com.yongchun.library.R.id.title);
        title.setText("\u5220\u9664\u4f5c\u54c1\u96c6");
        TextView message = (TextView) localView.findViewById(R.id.message);
        message.setText("\u5220\u9664\u540e\u65e0\u6cd5\u6062\u590d\uff01");
        TextView tv_cancel = (TextView) localView.findViewById(R.id.tv_save_cancel);
        TextView tv_confirm = (TextView) localView.findViewById(R.id.tv_save);
        tv_confirm.setText("\u5220\u9664");
        tv_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // delWorks only queues the asynchronous request, so the dialog closes at once,
                // before any answer arrives; the outcome shows later as toasts or navigation from
                // the callback.
                delWorks();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Posts worksId as "setId" and branches on the "state" field of the JSON reply. On "success"
     * it navigates according to find and then finishes. "error", "illegal" and "fail" show toasts
     * and keep this screen open. "noLogin" goes to reLogin. A null response or any other state
     * does nothing.
     */
    public void delWorks() {
        OkHttpUtils
                .post()
                .url(URLTOServer.delWorks)
                .addParams("setId",worksId)
                .build()
                .execute(new StringCallback()
                {

                    @Override
                    public void onError(Call call,Exception e)
                    {
                        // A transport failure only shows a toast; the screen stays and the request
                        // is not retried.
                        Toast.makeText(PublicWorkSet.this, "\u7f51\u7edc\u5f02\u5e38\uff01", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response)
                    {
                        try
                        {
                            if (response != null)
                            {
                                JSONObject json = new JSONObject(response);
                                // getString throws when "state" is absent, and the catch below
                                // logs it, so a reply without a state shows the user nothing.
                                String state = json.getString("state");
                                if (state.equals("success"))
                                {
                                    Toast.makeText(PublicWorkSet.this, "\u5220\u9664\u6210\u529f\uff01", Toast.LENGTH_SHORT).show();
                                    // Success routing: find "1" and "3" rebuild
                                    // MyWorksSetActivity, "2" replaces MainActivity with a new one
                                    // carrying tab 1, and other values choose PersonActivity or
                                    // MyWorksSetActivity by persontype.
                                    if("1".equals(find)){
                                        if(TyjActivityManager.activitys.containsKey("MyWorksSetActivity")){
                                            TyjActivityManager.activitys.get("MyWorksSetActivity").finish();
                                        }
                                        Intent intent = new Intent();
                                        intent.setClass(PublicWorkSet.this, MyWorksSetActivity.class);
                                        startActivity(intent);
                                    }else if("2".equals(find)){
                                        if(TyjActivityManager.activitys.containsKey("MainActivity")){
                                            TyjActivityManager.activitys.get("MainActivity").finish();
                                        }
                                        Intent i=new Intent(PublicWorkSet.this,MainActivity.class);
                                        i.putExtra("tab",1);
                                        startActivity(i);
                                        finish();
                                    }else if("3".equals(find)){
                                        if(TyjActivityManager.activitys.containsKey("MyWorksSetActivity")){
                                            TyjActivityManager.activitys.get("MyWorksSetActivity").finish();
                                        }
                                        Intent intent = new Intent();
                                        intent.setClass(PublicWorkSet.this, MyWorksSetActivity.class);
                                        startActivity(intent);
                                    }else{
                                            // Unlike the back route, this branch starts
                                            // PersonActivity without first finishing a registered
                                            // instance.
                                            if("1".equals(persontype)){
                                                Intent intent = new Intent();
                                                intent.setClass(PublicWorkSet.this, PersonActivity.class);
                                                intent.putExtra("id",iUserId);
                                                startActivity(intent);
                                            }else{
                                                if(TyjActivityManager.activitys.containsKey("MyWorksSetActivity")){
                                                    TyjActivityManager.activitys.get("MyWorksSetActivity").finish();
                                                }
                                                Intent intent = new Intent();
                                                intent.setClass(PublicWorkSet.this, MyWorksSetActivity.class);
                                                startActivity(intent);
                                            }

                                    }
                                    // Closes this screen on every success route, after the next
                                    // screen has been started.
                                    finish();
                                } else if (state.equals("error")){
                                    Toast.makeText(PublicWorkSet.this, "\u670d\u52a1\u5668\u5f02\u5e38\uff01", Toast.LENGTH_SHORT).show();
                                }else if (state.equals("noLogin")) {
                                    // Each "noLogin" answer leads to one reLogin call, and a
                                    // successful login calls delWorks again, which sends the whole
                                    // delete request once more.
                                    reLogin();
                                }
                                else if (state.equals("illegal")){
                                    Toast.makeText(PublicWorkSet.this, "\u53c2\u6570\u5f02\u5e38\uff01", Toast.LENGTH_SHORT).show();
                                }
                                else if (state.equals("fail")){
                                    Toast.makeText(PublicWorkSet.this, "\u5220\u9664\u5931\u8d25\uff01", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Logs in again with the stored phone and password. Only a "success" answer retries delWorks;
     * a network error shows a toast, and any other state ends silently.
     */
    protected void reLogin()
    {
        OkHttpUtils
                .post()
                .url(URLTOServer.reLoginUrl)
                .addParams("phone", userPhone)
                .addParams("password", password)
                .build()
                .execute(new StringCallback()
                {

                    @Override
                    public void onError(Call call,Exception e)
                    {
                        Toast.makeText(PublicWorkSet.this, "\u7f51\u7edc\u5f02\u5e38\uff01", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response)
                    {
                        try
                        {
                            JSONObject json = new JSONObject(response);
                            String state = json.getString("state");
                            if (state.equals("success"))
                            {
                                // The retry uses the same worksId and find, so a successful retry
                                // navigates exactly as a first-time success would.
                                delWorks();
                            }
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Handles only the back key. It follows the same route table as iv_back, finishes without an
     * exit animation and returns false; every other key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Find "1" and "2" skip both branches and go straight to finish.
            if(!"1".equals(find) && !"2".equals(find)){
            if("3".equals(find)){
                if(TyjActivityManager.activitys.containsKey("MyWorksSetActivity")){
                    TyjActivityManager.activitys.get("MyWorksSetActivity").finish();
                }
                Intent intent=new Intent();
                intent.setClass(PublicWorkSet.this, MyWorksSetActivity.class);
                startActivity(intent);
            }else{
                if("1".equals(persontype)){
                    if(TyjActivityManager.activitys.containsKey("PersonActivity")){
                        TyjActivityManager.getActivity("PersonActivity").finish();
                    }
                    Intent intent=new Intent();
                    intent.setClass(PublicWorkSet.this, PersonActivity.class);
                    intent.putExtra("id",iUserId);
                    startActivity(intent);
                }else{
                    if(TyjActivityManager.activitys.containsKey("MyWorksSetActivity")){
                        TyjActivityManager.activitys.get("MyWorksSetActivity").finish();
                    }
                    Intent intent=new Intent();

                    intent.setClass(PublicWorkSet.this, MyWorksSetActivity.class);
                    startActivity(intent);
                }
            }
            }
            finish();
            overridePendingTransition(0, 0);
            // super.onKeyDown is not called for the back key, so the default back handling never
            // runs on top of the finish above.
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
