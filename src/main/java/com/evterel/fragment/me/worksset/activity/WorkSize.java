/*
 * Collects a work's width and height as text and returns them to the activity that started it. Two
 * TextWatchers copy the trimmed field text into workwidth and workheight. Save checks those
 * strings and then calls setResult with code 101 and the extras "workheight" and "workwidth". The
 * back image finishes without a result, so the caller receives RESULT_CANCELED.
 */
package com.evterel.fragment.me.worksset.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.evterel.fragment.me.myalbums.utils.TyjActivityManager;

/**
 * 作品尺寸
 */
public class WorkSize extends Activity {

    private static final String TAG = "WorkSize";

    private TextView tv_save;
    private ImageView iv_back;
    private EditText et_width;
    private EditText et_height;
    private String workname;
    private String workwidth;
    private String workheight;
    /**
     * Result code sent on a valid save; the caller has to test for 101 rather than RESULT_OK.
     */
    final int RESULT_CODE = 101;
    private SharedPreferences sharedata;
    private String share_userid, userPhone;
    private String password;
    private String isOpenS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        setContentView(R.layout.act_worksize);
        // Registered under "WorkSize" so that other screens can find it through
        // TyjActivityManager.
        TyjActivityManager.addActivity(this, "WorkSize");
        Intent intent = getIntent();
        workname = intent.getStringExtra("workname");
        /**
         * 从SharedPreferences读取数据
         */
        sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
        share_userid = sharedata.getString("userId", null);
        userPhone = sharedata.getString("userPhone", null);
        password = sharedata.getString("password", null);
        initViews();
    }

    private void initViews() {

        tv_save = (TextView) findViewById(R.id.tv_save);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        et_height = (EditText) findViewById(R.id.et_height);
        et_width = (EditText) findViewById(R.id.et_width);

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WorkSize.this.finish();
            }
        });

        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both strings are null until their field is first edited, so tapping save before
                // typing in both fields shows the prompt.
                if (workheight != null && !workheight.isEmpty() && workwidth != null && !workwidth.isEmpty()) {
                    // Both values must parse as int, else the prompt is shown. Zero in
                    // either is refused. The original strings are returned, e.g. "007" passes as 7
                    // but goes back as "007".
                    int parsedHeight;
                    int parsedWidth;
                    try {
                        // Example: "99999999999" is beyond int range and throws, giving the same
                        // prompt as non-numeric text. "-5" parses and is not zero, so it passes.
                        parsedHeight = Integer.parseInt(workheight);
                        parsedWidth = Integer.parseInt(workwidth);
                    } catch (NumberFormatException e) {
                        Toast.makeText(WorkSize.this, "请输入作品尺寸", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (parsedHeight == 0 || parsedWidth == 0) {
                        Toast.makeText(WorkSize.this, "作品尺寸不能为0", Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("workheight", workheight);
                        intent.putExtra("workwidth", workwidth);
                        intent.setClass(WorkSize.this, PublishedWorks.class);
                        // setResult comes before finish so that the caller's onActivityResult sees
                        // code 101 with both extras.
                        WorkSize.this.setResult(RESULT_CODE, intent);
                        WorkSize.this.finish();
                    }
                }else {
                    Toast.makeText(WorkSize.this, "请输入作品尺寸", Toast.LENGTH_LONG).show();
                }
            }
        });


        et_width.addTextChangedListener(new TextWatcher() {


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
                // Clearing the field stores "", which save refuses through its isEmpty check.
                workwidth = "" + et_width.getText().toString().trim();
            }
        });

        et_height.addTextChangedListener(new TextWatcher() {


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
                // Same as the width watcher: the trimmed height is stored on every change, so save
                // reads the latest text.
                workheight = "" + et_height.getText().toString().trim();
            }
        });
    }
}
