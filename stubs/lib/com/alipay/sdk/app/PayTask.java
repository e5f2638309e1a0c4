package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's PayTask (a billing service; the SDK is not served by any registry). It stands for an
 * installed Alipay whose user leaves the payment: every order comes back cancelled (resultStatus 6001), never paid.
 */
public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Pays the signed order string; answers Alipay's result fields. */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        System.out.println("[Alipay stand-in] cancelled: " + orderInfo);
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "6001");
        result.put("memo", "用户取消");
        result.put("result", "");
        return result;
    }
}
