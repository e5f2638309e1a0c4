/*
 * Shows the details of one withdrawal. The record id arrives as the "alId" intent extra,
 * getDataForWeb posts it to queryWithdrawAli, and a "success" reply is mapped with Gson into
 * WithdrawalsDetailsBean, whose expected date, account number, amount and commission fill the four
 * text views. A "noLogin" reply triggers reLogin with the phone and password saved in the "data"
 * preferences, and reLogin calls getDataForWeb again once the server accepts them.
 */
package com.evterel.fragment.me.wallet;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.google.gson.Gson;
import com.evterel.activity.BaseActivity;
import com.evterel.fragment.me.myalbums.utils.MyWorkTimeUtils;
import com.evterel.fragment.homepage.utils.TyjActivityManager;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

//提现成功页面
public class WithdrawalsDetails extends BaseActivity {
    private ImageView back;
    private TextView time;
    /**
     * Filled only by the success branch of getDataForWeb.
     */
    private WithdrawalsDetailsBean withdrawalsDetailsBean;
    private TextView name;
    private TextView money;
    private TextView hand;
    private RelativeLayout apply_button;
    /**
     * id holds the "alId" extra and is the only parameter sent to queryWithdrawAli; it is null
     * when the extra is missing.
     */
    private String userPhone, id;
    private SharedPreferences sharedata;
    private String password;

    @Override
    protected void initVariables() {
        sharedata = this.getSharedPreferences("data", MODE_PRIVATE);
        userPhone = sharedata.getString("userPhone", null);
        password = sharedata.getString("password", null);
        id = getIntent().getStringExtra("alId");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.withdrawals_details_activity);
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        time = (TextView) findViewById(com.yongchun.library.R.id.time);
        name = (TextView) findViewById(R.id.name);
        money = (TextView) findViewById(R.id.money);
        hand = (TextView) findViewById(R.id.hand);
        apply_button = (RelativeLayout) findViewById(R.id.apply_button);
        apply_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes any WalletActivity registered in TyjActivityManager before starting a
                // new one and closing this screen, so the user lands on a fresh wallet screen
                // instead of the earlier instance.
                if (TyjActivityManager.activitys.containsKey("WalletActivity"))
                    TyjActivityManager.getActivity("WalletActivity").finish();
                Intent intent = new Intent();
                intent.setClass(WithdrawalsDetails.this, WalletActivity.class);
                startActivity(intent);
                finish();
            }
        });
        // Requested only after every view is bound, because the response handler writes straight
        // into these TextViews.
        getDataForWeb();
    }

    @Override
    protected void loadData() {

    }

    public void getDataForWeb() {

        PostFormBuilder builder = OkHttpUtils.post().url(URLTOServer.queryWithdrawAli);
        builder.addParams("id", id);
        builder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(WithdrawalsDetails.this,"网络异常!",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String state = jsonObject.getString("state");
                        // The top-level state is read before Gson runs. "noLogin" calls reLogin,
                        // "error" and a null body show the server-error toast, and any other state
                        // is ignored.
                        if (state.equals("noLogin")) {
                            reLogin();
                        } else if (state.equals("success")) {
                            try {
                                Gson gson = new Gson();
                                withdrawalsDetailsBean = gson.fromJson(response, WithdrawalsDetailsBean.class);
                                String beanstate = withdrawalsDetailsBean.state;
                                if ("success".equals(beanstate)) {

                                    // expectDate.time is parsed with Long.parseLong and formatted
                                    // by MyWorkTimeUtils.GetTimeNoseconds; a non-numeric value
                                    // throws, the inner catch prints it, and none of the four
                                    // views is updated.
                                    time.setText(MyWorkTimeUtils.GetTimeNoseconds(Long.parseLong(withdrawalsDetailsBean.data.expectDate.time)));
                                    name.setText(withdrawalsDetailsBean.data.accountNum);
                                    // Amounts are shown as received with a "¥ " prefix, so an
                                    // amount of "100.00" becomes "¥ 100.00".
                                    money.setText("¥ "+withdrawalsDetailsBean.data.amount);
                                    hand.setText("¥ "+withdrawalsDetailsBean.data.commission);
                                } else if ("illegal".equals(state)) {
                                    Toast.makeText(WithdrawalsDetails.this, "参数非法！", Toast.LENGTH_SHORT).show();
                                } else if ("noLogin".equals(state)) {
                                    reLogin();
                                } else if ("error".equals(state)) {
                                    Toast.makeText(WithdrawalsDetails.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else if (state.equals("error")) {
                            Toast.makeText(WithdrawalsDetails.this,"服务器异常!",Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    Toast.makeText(WithdrawalsDetails.this,"服务器异常!",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 重新登录接口
     */
    protected void reLogin() {
        // Only a "success" reply leads anywhere, and it re-runs getDataForWeb; any other state or
        // a parse failure is dropped silently, and a network failure shows the network toast.
        OkHttpUtils.post()
                .url(URLTOServer.reLoginUrl)
                .addParams("phone", userPhone)
                .addParams("password", password)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(WithdrawalsDetails.this,"网络异常!",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(response);
                                String state = jsonObject.getString("state");
                                if (state.equals("success")) {
                                    getDataForWeb();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

    }
}
