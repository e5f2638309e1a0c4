/*
 * Read-only profile screen for another user. initVariables keeps the user id and display name from
 * the Intent, initViews builds the layout and keeps the view references, and loadData posts the id
 * to the server. Because showData writes into those views, they must be bound before a response
 * arrives. A "success" state fills the fields from "data", any other state shows a toast, a
 * network error shows net_error, and malformed JSON is only printed.
 */
package com.evterel.fragment.artcircle.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evterel.activity.BaseActivity;
import com.evterel.fragment.artcircle.utils.EmojiParser;
import com.evterel.fragment.artcircle.utils.ParseEmojiMsgUtil;
import com.evterel.utils.ImageLoaderUtils;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 他人的个人资料（头像、昵称、签名、头衔、地区），只读
 */
public class SomeOneDataActivity extends BaseActivity {
    private static final String TAG = "SomeOneDataActivity";
    private String iUserId;
    private String name;
    private ImageView iv_portrait;
    private TextView tv_nickname, tv_signature, tv_rank, tv_address;

    @Override
    protected void initVariables() {
        // Prepares the shared image loader that showData's displayImage call relies on.
        ImageLoaderUtils.initBigImageLoader(this);
        Intent intent = getIntent();
        iUserId = intent.getStringExtra("userId");
        name = intent.getStringExtra("userName");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.act_someone_data);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText(name + "的资料");
        iv_portrait = (ImageView) findViewById(R.id.iv_portrait);
        tv_nickname = (TextView) findViewById(R.id.tv_nickname);
        tv_signature = (TextView) findViewById(R.id.tv_signature);
        tv_rank = (TextView) findViewById(R.id.tv_rank);
        tv_address = (TextView) findViewById(R.id.tv_address);
    }

    @Override
    protected void loadData() {
        OkHttpUtils.post()
                .url(URLTOServer.getMessage)
                .addParams("userId", String.valueOf(iUserId))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(SomeOneDataActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: " + response);
                        try {
                            JSONObject obj = new JSONObject(response);
                            // Only the exact text "success" counts. A missing "state" key makes
                            // getString throw, which lands in the catch, so nothing is shown.
                            if ("success".equals(obj.getString("state"))) {
                                showData(obj.getJSONObject("data"));
                            } else {
                                Toast.makeText(SomeOneDataActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void showData(JSONObject user) throws JSONException {
        ImageLoader.getInstance().displayImage(user.optString("portrait"), iv_portrait,
                ImageLoaderUtils.getPortraitDisplayOptions());
        tv_nickname.setText(valueOf(user, "nickName"));
        tv_signature.setText(emoji(valueOf(user, "signature")));
        String rank = valueOf(user, "rank");
        // "rank" holds a JSON array encoded as text, and only its first entry is shown. For
        // example, ["a","b"] shows a, while "", "null" or [] show the not-set text. Text that is
        // not an array throws, so address, which is set afterwards, stays blank.
        JSONArray ranks = rank.length() == 0 ? new JSONArray() : new JSONArray(rank);
        tv_rank.setText(ranks.length() > 0 ? emoji(ranks.getString(0)) : "未设置");
        tv_address.setText(valueOf(user, "address"));
    }

    /**
     * 空值和 "null" 显示为空
     */
    private static String valueOf(JSONObject obj, String key) {
        // optString gives "null" for a JSON null value, so this one check covers both a JSON null
        // and the literal text; a missing key gives "".
        String value = obj.optString(key, "");
        return "null".equals(value) ? "" : value;
    }

    /**
     * Works in two steps: Unicode emoji become bracketed face names, and those names then become
     * image spans.
     */
    private CharSequence emoji(String text) {
        String unicode = EmojiParser.getInstance(this).parseEmoji(text);
        return ParseEmojiMsgUtil.getExpressionString(this, unicode);
    }
}
