/*
 * Receives WeChat Pay results through the SDK and sends the user on, based on the result and on
 * the purchase that was pending. onCreate reads the saved login credentials and the pending
 * signal, ShowTypeS and worksId from three SharedPreferences files. It then passes the launching
 * intent to IWXAPI, which delivers the result to onResp. An empty worksId means a recharge, which
 * leads to PaySuccess. Otherwise the stored keys are cleared and the user goes either to
 * WorksFalse or through the chain of server calls that starts at sendToWorksShow. In that chain,
 * sessionFlag tells reLogin which request to repeat after a noLogin reply.
 */
package com.example.tyjcustom.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.evterel.fragment.homepage.activity.WorksFalse;
import com.evterel.fragment.homepage.activity.WorksShowActivity;
import com.evterel.fragment.homepage.activity.help.NoInfoACT;
import com.evterel.fragment.homepage.utils.TyjActivityManager;
import com.evterel.fragment.me.account.PaySuccess;
import com.evterel.fragment.shoppingmall.activity.sell.StoreGoodsShowN;
import com.evterel.utils.TyjApplication;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IWXAPIEventHandler so that api.handleIntent can deliver requests and responses back
 * to onReq and onResp.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXPayEntryActivity";

    /**
     * Created in onCreate and reused by onNewIntent, so it must exist before any new intent is
     * handled.
     */
    private IWXAPI api;

    /**
     * The "data" file holds userPhone and password for reLogin, and the "isSignal" file holds
     * signal and ShowTypeS, which choose the route after a successful payment.
     */
    private SharedPreferences sharedata,sharedata3;
    private String userId10;
    //通过定义的标识判断支付成功后应该回到哪里
    private String signal;
    private String worksId;
    private String worksInfo;
    /**
     * Stays 0 when ShowTypeS is null, so a successful payment with no stored type takes case 0 in
     * sendToWorksShow and opens WorksShowActivity.
     */
    private int showType;
    private String ShowTypeS;

    private String userPhone, password;
    /**
     * 1 means sendToWorksShow got noLogin and 2 means verifyTag did; reLogin reads it to pick
     * which request to repeat, and any other value repeats nothing.
     */
    private int sessionFlag = 0;
    private SharedPreferences sharedata4;//储存worksId

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Mode 0 is MODE_PRIVATE, so these files belong to this app only.
        sharedata = getSharedPreferences("data", 0);
        // Both credentials default to null when nothing was saved, and they are later sent as-is
        // by reLogin.
        userPhone = sharedata.getString("userPhone", null);
        password = sharedata.getString("password", null);

        sharedata3 = getSharedPreferences("isSignal", 0);
        if (sharedata3!=null){
            signal = sharedata3.getString("signal", null);
            ShowTypeS = sharedata3.getString("ShowTypeS", null);
        }


        sharedata4 = getSharedPreferences("worksId",0);
        if(sharedata4!=null) {
            // A null or empty worksId is what onResp treats as a recharge rather than a works
            // purchase.
            worksId = sharedata4.getString("worksId",null);
        }

        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        // Parses the intent WeChat opened this activity with and dispatches the payment response
        // to onResp.
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls see this newer result, not the
        // one seen in onCreate.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "onResp: "+resp.errCode)  ;
        //5：微信支付结果
        if (resp.getType() == 5) {

            Log.d(TAG, "支付结果 = " + resp.errCode + ", 原因=" + resp.errStr);
            String result = "";
            // Only -2 (cancel), -1 (failure) and 0 (success) are handled; any other errCode shows
            // nothing and leaves the activity open.
            switch (resp.errCode) {
                case -2:
                    // 销毁充值页面
                    TyjApplication.destoryActivity("RechargeOrderActivity");
                    TyjApplication.destoryActivity("RechargeActivity");
                    result = "支付已取消";
                    Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case -1:
                    // 销毁充值页面
                    TyjApplication.destoryActivity("RechargeOrderActivity");
                    TyjApplication.destoryActivity("RechargeActivity");
                    result = "支付失败，请检查";
                    Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
                    if (worksId==null||(worksId.length()==0)){//如果为空那就是充值，跳转到支付结果页
                        Intent intent1 = new Intent(WXPayEntryActivity.this, PaySuccess.class);
                        intent1.putExtra("type", "appWx");
                        // PaySuccess gets the same type for both outcomes, and wxPayFlag tells
                        // them apart: "0" here for failure, "1" on the success path.
                        intent1.putExtra("wxPayFlag", "0");
                        startActivity(intent1);
                        finish();

                    }else{//支付失败
                        Toast.makeText(this, "支付失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        // Clears every key in both the isSignal and worksId files, so the next
                        // payment does not inherit this pending target; commit writes
                        // synchronously.
                        SharedPreferences.Editor editor2 = sharedata3.edit();
                        editor2.clear();
                        editor2.commit();

                        SharedPreferences.Editor editor1 = sharedata4.edit();
                        editor1.clear();
                        editor1.commit();
                        //关闭已记录的页面
                        TyjActivityManager.removeAllActivity();
                        finish();
                    }
                    break;
                case 0:
                    result = "已支付成功";
                    Toast.makeText(this, result, Toast.LENGTH_SHORT).show();

                    if (worksId==null||(worksId.length()==0)){//如果为空那就是充值，跳转到支付结果页
                        Intent intent = new Intent(WXPayEntryActivity.this, PaySuccess.class);
                        intent.putExtra("type", "appWx");
                        intent.putExtra("wxPayFlag", "1");
                        startActivity(intent);
                        finish();

                    }else {
                        if (ShowTypeS!=null){
                            // parseInt throws NumberFormatException if the stored text is not a
                            // whole number, and nothing here catches it.
                            showType=Integer.parseInt((ShowTypeS));
                        }
                        // Comparing against the literal means a null signal falls into the second
                        // branch, which opens WorksFalse.
                        if ("1".equals(signal)) { //第一的跳转
                            // The request is asynchronous, so the preference clearing and
                            // removeAllActivity below run before its reply arrives; the worksId
                            // field keeps its value for the callback, which clears sharedata4
                            // itself on success.
                            sendToWorksShow();
                        }else {//第二种跳转
                            Intent intent = new Intent();
                            intent.setClass(WXPayEntryActivity.this, WorksFalse.class);
                            // userId10 is never set in this class, so this extra carries null.
                            intent.putExtra("loginid10", userId10);
                            intent.putExtra("worksid", worksId);
                            startActivity(intent);

                            SharedPreferences.Editor editor = sharedata4.edit();
                            editor.clear();
                            editor.commit();
                            finish();
                        }
                        //清除signal
                        SharedPreferences.Editor editor2 = sharedata3.edit();
                        editor2.clear();
                        editor2.commit();
                        //关闭已记录的页面
                        TyjActivityManager.removeAllActivity();
                    }
                    break;
            }
        }
    }

    /**
     * Posts worksId to getWrtInfo. On noLogin it sets sessionFlag to 1 and logs in again. On
     * success, a non-author who has paid is routed by hasAuthorInfo and showType: showType 0 opens
     * WorksShowActivity with the worksInfo JSON, showType 1 goes to verifyTag, and a missing
     * author profile opens NoInfoACT. An author, or a user who has not paid, is not taken
     * anywhere.
     */
    private void sendToWorksShow() {
        OkHttpUtils
                .post()
                .url(URLTOServer.getWrtInfo)
                .addParams("worksId", worksId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.d(TAG,"异常打印" + e);
                        // A network error only shows a toast; the activity is not finished.
                        Toast.makeText(WXPayEntryActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: +6666"+response);
                        if (response != null) {
                            try {
                                JSONObject data = new JSONObject(response);
                                Log.d(TAG, "data " + data);
                                // getString throws JSONException when "state" is missing, which
                                // the catch below turns into a toast and finish().
                                String state = data.getString("state");
                                if (state.equals("noLogin")) {
                                    sessionFlag = 1;
                                    reLogin();
                                }else if (state.equals("success")) {
                                    // Casting with get requires "data" and "worksInfo" to be JSON
                                    // objects, not strings.
                                    JSONObject dats = (JSONObject) data.get("data");
                                    JSONObject x = (JSONObject)dats.get("worksInfo");
                                    //清空sharedata4
                                    SharedPreferences.Editor editor1 = sharedata4.edit();
                                    editor1.clear();
                                    editor1.commit();

                                    // toString makes a JSON boolean true and the string "true"
                                    // compare the same.
                                    String isAuthor = dats.get("isAuthor").toString();
                                    Log.d(TAG, "是否为作者本人"+isAuthor);
                                    String paidAuthor = dats.get("isPay").toString();  //如果已经购买过了 有购买权

                                    if (!isAuthor.equals("true")) {
                                        if (paidAuthor.equals("true")){
                                            String hasAuthorInfo = dats.get("hasAuthorInfo").toString(); //检查是否为正式作者
                                            if (hasAuthorInfo.equals("true")){
                                                // Any showType other than 0 or 1 leaves the user on
                                                // this page.
                                                switch (showType) {
                                                    case 0:
                                                        Intent intent2 = new Intent();
                                                        intent2.setClass(WXPayEntryActivity.this, WorksShowActivity.class);
                                                        intent2.putExtra("worksid", worksId);
                                                        intent2.putExtra("json", x.toString());
                                                        // CLEAR_TOP removes activities above an existing
                                                        // WorksShowActivity instead of stacking a second
                                                        // one.
                                                        intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                        startActivity(intent2);//跳转到作品详情
                                                        finish();// 关闭当前页面
                                                        break;
                                                    case 1:
                                                        verifyTag();//跳转到上传作品
                                                        break;
                                                }
                                            }else {
                                                //非正式作者  无法发布去购买
                                                Intent intent2 = new Intent();
                                                intent2.setClass(WXPayEntryActivity.this, NoInfoACT.class);
                                                intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(intent2);//打开提示页面
                                                finish();// 关闭当前页面
                                            }
                                        }
                                    }
                                }else if(state.equals("fail")){
                                    Toast.makeText(WXPayEntryActivity.this, "服务器异常，请稍后再试", Toast.LENGTH_SHORT).show();
                                }else if(state.equals("illegal")){//非法访问
                                    Toast.makeText(WXPayEntryActivity.this, "你没有权限使用认证功能", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(WXPayEntryActivity.this, "服务器异常，请稍后再试", Toast.LENGTH_SHORT).show();
                                // Unlike verifyTag, a parse error here closes the activity.
                                finish();
                            }
                        }

                    }
                });
    }

    /**
     * Posts worksId to verifyTag. On noLogin it sets sessionFlag to 2 and logs in again. On
     * noSeller it asks getSellerInfoByWeb, which calls this method again when that request
     * succeeds. On success it reads goodsState: OYT, ILL and NOY each show a toast and finish, and
     * any other value opens StoreGoodsShowN for this work.
     */
    protected void verifyTag() {
        // 验证作品标签，通过后跳转到上新页面
        OkHttpUtils
                .post()// post请求
                .url(URLTOServer.verifyTag)
                .addParams("worksId", worksId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.d(TAG,"异常打印" + e);
                        Toast.makeText(WXPayEntryActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: +7777"+response);
                        if (response != null) {
                            try {
                                JSONObject data = new JSONObject(response);
                                Log.d(TAG, "data " + data);
                                String state = data.getString("state");
                                if (state.equals("noLogin")) {
                                    sessionFlag = 2;
                                    //因为session没有保留 所以就重新登录   在onresponse里面处理
                                    reLogin();
                                } else if (state.equals("noSeller")) {
                                    getSellerInfoByWeb();
                                } else if (state.equals("success")) {
                                    // goodsState sits inside the nested data object; getJSONObject
                                    // throws JSONException if that object is missing.
                                    String goods = data.getJSONObject("data").getString("goodsState");
                                    if (goods.equals("OYT")) {
                                        Toast.makeText(WXPayEntryActivity.this, "该作品处于在售/预定/下架状态，不可上新", Toast.LENGTH_SHORT).show();
                                        finish();//关闭结束
                                    }
                                    //不完整的作品
                                    else if (goods.equals("ILL")) {
                                        Toast.makeText(WXPayEntryActivity.this, "标签信息不完整，不可上新", Toast.LENGTH_SHORT).show();
                                        finish();//关闭结束
                                    } else if (goods.equals("NOY")){
                                        Toast.makeText(WXPayEntryActivity.this, "此作品已在另外店铺中处于上架编辑状态！！", Toast.LENGTH_SHORT).show();
                                        finish();//关闭结束
                                    }else {
                                        Intent intent3 = new Intent();
                                        intent3.setClass(WXPayEntryActivity.this, StoreGoodsShowN.class);
                                        intent3.putExtra("worksid", worksId);
                                        startActivity(intent3);//跳转到发布作品
                                        finish();//关闭结束
                                    }
                                } else if (state.equals("error")) {
                                    // The error and Illegal states only show a toast; the activity
                                    // stays open.
                                    Toast.makeText(WXPayEntryActivity.this, "服务器异常，请稍后再试", Toast.LENGTH_SHORT).show();
                                } else if (state.equals("Illegal")) {
                                    Toast.makeText(WXPayEntryActivity.this, "作品标签信息验证验证异常", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                // A parse error here is only printed; no toast is shown and the
                                // activity does not close.
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    //get jsessionid
    public void getSellerInfoByWeb() {
        // Sends no parameters. Only a success state leads anywhere, by calling verifyTag again;
        // any other state does nothing.
        OkHttpUtils
                .post()// post请求
                .url(URLTOServer.sellerSession)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.d(TAG,"异常打印" + e);
                        Toast.makeText(WXPayEntryActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                        // Unlike the error handlers in sendToWorksShow and verifyTag, this one
                        // also closes the activity.
                        finish();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse:" + response);
                        if (response != null) {
                            try {
                                JSONObject data = new JSONObject(response);
                                String state = data.getString("state");
                                if (state.equals("success")) {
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
     * Posts the userPhone and password read in onCreate to reLoginUrl. On success it repeats the
     * request chosen by sessionFlag, which was set just before this call. Any other state, or a
     * parse error, ends the chain without navigation.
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
                        Log.d(TAG,"异常打印" + e);
                        Toast.makeText(WXPayEntryActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                        // A failed login request closes the activity, because the request that
                        // needed the session cannot be repeated.
                        finish();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject data = new JSONObject(response);
                                Log.d(TAG, "onResponse: "+response);
                                String name = data.getString("state");
                                if (name.equals("success")) {
                                    // sessionFlag is not reset after use; it only changes when the
                                    // next noLogin sets it again.
                                    if (sessionFlag == 1) {
                                        sendToWorksShow();
                                    } else if (sessionFlag == 2) {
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
}
