/*
 * Edits an album's title, description and show-state flag and saves them to the server. onCreate
 * loads the stored credentials and the intent extras, and initview fills the two fields and the
 * toggle from those extras. Commit copies the form into editname, etdetail and editshowstate and
 * posts them to SaveXCInfo; on "success" the screen returns to ShowMBActivity. A "noLogin" reply
 * re-logs in and resends the values from the last commit, while the back icon and the back key
 * leave without saving.
 */
package com.evterel.fragment.me.myhuace.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.evterel.utils.InsertStartAndEndUtils;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class EditInfoActivity extends Activity {
    private ImageView iv_back;
    private EditText et_name, et_detail;
    private RelativeLayout rl_show;
    private ImageView iv_show_state;
    private TextView tv_commit;
    /**
     * Values captured at the last commit. reLoginSaveInfo resends these rather than reading the
     * fields again.
     */
    private String editname, etdetail, editshowstate;
    /**
     * Initial values from the launching intent, used only to fill the form.
     */
    private String sendalbumName, sendalbumDetail, sendshowState;
    private String albumId,number;
    private String serverError = "服务器异常";
    private String serverOver = "网络异常";
    private String userPhone;//手机号
    private String password;//密码
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_me_editinfo);
        SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
        userPhone = sharedata.getString("userPhone", null);
        password = sharedata.getString("password", null);
        Intent intent = getIntent();
        albumId = intent.getStringExtra("albumId");
        sendalbumName = intent.getStringExtra("sendalbumName");
        sendalbumDetail = intent.getStringExtra("sendalbumDetail");
        sendshowState = intent.getStringExtra("sendshowState");
        number = intent.getStringExtra("number");
        initview();
    }
    private void initview() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        // Goes back by starting ShowMBActivity with albumId and number, which discards unsaved
        // edits.
        iv_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent=new Intent(EditInfoActivity.this,ShowMBActivity.class);
                intent.putExtra("albumId", albumId);
                intent.putExtra("number", number);
                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);
            }
        });
        et_name = (EditText) findViewById(R.id.et_name);
        et_detail = (EditText) findViewById(R.id.et_detail);
        iv_show_state = (ImageView) findViewById(R.id.iv_show_state);
        if (sendalbumName != null) {
            et_name.setText(sendalbumName);
        } else {
            et_name.setText("");
        }
        // Places the cursor after the filled-in text; for example, a 5-character name leaves it at
        // index 5. The Spannable check guards the cast.
        CharSequence nameText = et_name.getText();
        if (nameText instanceof Spannable) {
            Spannable spanText = (Spannable) nameText;
            Selection.setSelection(spanText, nameText.length());
        }
        if (sendalbumDetail != null) {
            et_detail.setText(sendalbumDetail);
        } else {
            et_detail.setText("");
        }

        CharSequence detailText = et_detail.getText();
        if (detailText instanceof Spannable) {
            Spannable spanText = (Spannable) detailText;
            Selection.setSelection(spanText, detailText.length());
        }
        tv_commit = (TextView) findViewById(R.id.tv_commit);
        // The toggle starts selected. A sendshowState of "0" keeps it selected, any other non-null
        // value clears it, and null leaves the default. At commit, selected becomes "0" and
        // unselected becomes "1", so an unchanged form sends back the state it received.
        iv_show_state.setSelected(true);
        if (sendshowState != null) {
            if ("0".equals(sendshowState)) {
                iv_show_state.setSelected(true);
            } else {
                iv_show_state.setSelected(false);
            }
        }

        iv_show_state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iv_show_state.isSelected()) {
                    iv_show_state.setSelected(false);
                } else {
                    iv_show_state.setSelected(true);
                }
            }
        });

        tv_commit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The network check comes before validation, so when offline the name is never
                // checked.
                if (InsertStartAndEndUtils.isNetworkAvailable(EditInfoActivity.this)) {
                    editname = et_name.getText().toString();
                    etdetail = et_detail.getText().toString();
                    if (iv_show_state.isSelected()) {
                        editshowstate = "0";
                    } else {
                        editshowstate = "1";
                    }
                    // toString never returns null here, so only an empty name blocks the save. A
                    // name made of spaces still passes, and the description may be empty.
                    if (editname != null && !"".equals(editname)) {
                        SaveInfo(albumId, editname, etdetail, editshowstate);
                    } else {
                        Toast.makeText(getApplicationContext(), "相册名称不能为空", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "网络异常，保存失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * Posts the four values. On "success" it returns to ShowMBActivity and shows a toast through
     * the application context, which does not depend on this finishing activity. "error", a null
     * reply or unparsable JSON shows the server-error toast, "noLogin" re-logs in, and other
     * states do nothing.
     */
    private void SaveInfo(String albumid, String title, String describe, String albumState) {
        OkHttpUtils.post().url(URLTOServer.SaveXCInfo)
                .addParams("albumId", albumid)
                .addParams("title", title)
                .addParams("describe", describe)
                .addParams("albumState", albumState)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(getApplicationContext(), serverOver, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String result = jsonObject.getString("state");
                                if ("success".equals(result)) {
                                    Intent intent=new Intent(EditInfoActivity.this,ShowMBActivity.class);
                                    intent.putExtra("albumId", albumId);
                                    intent.putExtra("number", number);
                                    startActivity(intent);
                                    finish();
                                    overridePendingTransition(0, 0);
                                    Toast.makeText(getApplicationContext(), "保存成功", Toast.LENGTH_SHORT).show();
                                } else if ("error".equals(result)) {
                                    Toast.makeText(getApplicationContext(), serverError, Toast.LENGTH_SHORT).show();
                                } else if ("noLogin".equals(result)) {
                                    reLoginSaveInfo();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), serverError, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), serverError, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
    /**
     * 重新登陆
     */
    protected void reLoginSaveInfo() {
        // Sends the stored credentials and, on "success", repeats SaveInfo with the last committed
        // values. Other states and parse failures show no toast.
        OkHttpUtils.post().url(URLTOServer.reLoginUrl)
                .addParams("phone", userPhone)
                .addParams("password", password)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(getApplicationContext(), serverOver, Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.getString("state").equals("success")) {
                                    SaveInfo(albumId, editname, etdetail, editshowstate);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles only the back key, going to ShowMBActivity with albumId and number the same way
        // iv_back does. Edits are not saved.
        boolean isConsume = false;
        if(keyCode==KeyEvent.KEYCODE_BACK){
            Intent intent=new Intent(EditInfoActivity.this,ShowMBActivity.class);
            intent.putExtra("albumId", albumId);
            intent.putExtra("number", number);
            startActivity(intent);
            finish();
            overridePendingTransition(0, 0);
        }else{
            isConsume = super.onKeyDown(keyCode, event);
        }

        return isConsume;
    }
}
