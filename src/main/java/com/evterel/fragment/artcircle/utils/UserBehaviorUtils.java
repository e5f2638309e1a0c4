/*
 * Builds one bracketed text record per event and sends it to the server by HTTP GET:
 * sendUserBehavior records a page visit and sendDeviceInfo records device details at startup. Both
 * fill the shared static stringBuilder and set mActivity, then call sendInfo, which reads those
 * two fields, so the record must be built right before that call. Helper methods gather the
 * network type, screen size, SDK level, locale and NFC presence that go into the records.
 */
package com.evterel.fragment.artcircle.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.evterel.utils.GetLoginStateUtils;
import com.evterel.utils.NetWorkUtil;
import com.evterel.utils.URLTOServer;

import java.util.Locale;

public class UserBehaviorUtils {
    private final static String TAG = "UserBehaviorUtils";
    /**
     * Holds the record for the send in progress; each public send method replaces it before
     * calling sendInfo.
     */
    private static StringBuilder stringBuilder = null;
    /**
     * Last Activity passed in; sendInfo uses it only to get the application context on its first
     * call.
     */
    private static Activity mActivity = null;
    private static RequestQueue sQueue = null;

    /**
     * Records a page visit from inTime to outTime. A non-empty other is appended to pageName after
     * a plus sign, so page "detail" with other "42" becomes [detail+42].
     */
    public static void sendUserBehavior(Activity activity, String pageName,
    		long inTime, long outTime, String other) {
    	String result = GetLoginStateUtils.getLoginState(activity);
    	// Only the exact string "true" counts as logged in; any other value takes the device-ID
    	// branch.
    	if(result.equals("true")){
            String userNickname = "";
            String userId = "";
            String deviceId = "";
            String networkState = "";
            String SendOtherMsg = "";
            
            mActivity = activity;
            if(TextUtils.isEmpty(other)){
            	SendOtherMsg = "";
            }else{
            	SendOtherMsg = "+" + other;
            }
            SharedPreferences sf = activity.getSharedPreferences("data", Context.MODE_PRIVATE);
            // A missing key gives null, which string concatenation writes into the record as the
            // text null.
            userNickname = sf.getString("nickname", null);
            userId = sf.getString("userId", null);
            
            networkState = checkNetworkState(activity);

            // deviceId is still empty here, so the logged-in record starts with the 页面信息 tag and
            // carries nickname and userId instead of a device ID.
            stringBuilder = new StringBuilder(deviceId);
            Log.e(TAG, "[页面信息]" + "[" + pageName + SendOtherMsg + "]" + "["
            		+ userNickname + "]"
                    + "[" + userId + "]"
                    + "[" + inTime + "]"
                    + "[" + outTime + "]"
                    + "[" + networkState + "]");
            stringBuilder.append(deviceId).append("[页面信息]" + "[" + pageName + SendOtherMsg + "]" + "[" 
                    + userNickname + "]"
                    + "[" + userId + "]"
                    + "[" + inTime + "]"
                    + "[" + outTime + "]"
                    + "[" + networkState + "]");
    		
    	}else{
			String deviceId = "";
			String userNickname = "";
			String networkState = "";
			String SendOtherMsg = "";
			
			mActivity = activity;
			if(TextUtils.isEmpty(other)){
            	SendOtherMsg = "";
            }else{
            	SendOtherMsg = "+" + other;
            }
			// Without a login, the device ID fills the nickname slot and no userId field is
			// written, so this record has one field fewer than the logged-in one. getDeviceId
			// needs the READ_PHONE_STATE permission.
			TelephonyManager telephoneManage = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			userNickname = telephoneManage.getDeviceId();
			deviceId = userNickname;
			networkState = checkNetworkState(activity);

            stringBuilder = new StringBuilder();
            Log.e(TAG, "[页面信息]" + "[" + pageName + SendOtherMsg + "]" + "["
            		+ userNickname + "]" 
                    + "[" + inTime + "]"
                    + "[" + outTime + "]"
                    + "[" + networkState + "]");
            stringBuilder.append("[页面信息]" + "[" + pageName + SendOtherMsg + "]" + "[" 
                    + userNickname + "]"
                    + "[" + inTime + "]"
                    + "[" + outTime + "]"
                    + "[" + networkState + "]");
    	}
        sendInfo();
    }
	
	/**
	 * Sends a 启动信息 record with fields in the order device ID, SDK level, screen size, language and
	 * NFC presence, for example [19][1920*1080][zh_CN][true] after the ID.
	 */
	public static void sendDeviceInfo(Activity activity) {
		String deviceId = "";
		String androidVer = "";
		String phoneInfo = "";
		String language = "";
		Boolean nfcInfo;
		
		mActivity = activity;
		nfcInfo = initNfc(activity);
		TelephonyManager telephoneManage = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		deviceId = telephoneManage.getDeviceId();
		androidVer = String.valueOf(getAndroidSDKVersion());
		phoneInfo = display(activity);
		language = getLanguage();
		
        stringBuilder = new StringBuilder();
        Log.e(TAG, "[启动信息]" + "[" + deviceId + "]" + "["
        		+ androidVer + "]"
                + "[" + phoneInfo + "]"
                + "[" + language + "]"
                + "[" + nfcInfo + "]");
        stringBuilder.append("[启动信息]" + "[" + deviceId + "]" + "[" 
                + androidVer + "]"
                + "[" + phoneInfo + "]"
                + "[" + language + "]"
                + "[" + nfcInfo + "]");
        sendInfo();
	}
	
	/**
	 * Reuses one RequestQueue across calls. The whole message is URL-encoded into the
	 * behaviorMessage query parameter, so its length is bounded by URL limits. Responses and
	 * errors are only logged; nothing is retried.
	 */
	private static void sendInfo(){
		if (sQueue == null) {
			sQueue = Volley.newRequestQueue(mActivity.getApplicationContext());
		}
		RequestQueue mQueue = sQueue;
        // Uri.encode escapes the brackets, plus signs and Chinese tags so the record arrives as a
        // single query value.
        StringRequest stringRequest = new StringRequest(URLTOServer.sendUserBehavior + "?behaviorMessage=" + Uri.encode(stringBuilder.toString()),
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d(TAG, response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, error.getMessage(), error);
                }
            });
        mQueue.add(stringRequest);
	}
	
	/**
	 * Locale.toString joins language and country, for example zh_CN.
	 */
	public static String getLanguage() {
		return Locale.getDefault().toString();
	}
	
	/**
	 * Returns height before width, for example 1920*1080 for a portrait screen 1080 wide and 1920
	 * high. It also overwrites mActivity.
	 */
	public static String display(Activity activity) {
		mActivity = activity;
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		return screenHeight + "*" + screenWidth;
	}
	
	public static int getAndroidSDKVersion() {
	    int version = 0;
	    try {
	        // Parses the string SDK field; a value that is not a number leaves the result 0.
	        version = Integer.valueOf(android.os.Build.VERSION.SDK);
	    } catch (NumberFormatException e) {
	        e.printStackTrace();
	    }
	    return version;
	}
	
	public static String checkNetworkState(Activity activity) {
        boolean flag = false;
        String netState = null;
        ConnectivityManager manager = (ConnectivityManager) activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns null when there is no active network or the network is not available, and that
        // null shows as [null] in a record. Otherwise the type text comes from NetWorkUtil.
        if (manager.getActiveNetworkInfo() != null) {
            flag = manager.getActiveNetworkInfo().isAvailable();
        }
        if (!flag) {
            netState = null;
        } else {
            netState = NetWorkUtil.getNetworkType(activity);
        }
        return netState;
    }
	
	/**
	 * Reports whether an NFC adapter exists: a null adapter gives false, and a present adapter
	 * returns true whether it is enabled or not.
	 */
	public static Boolean initNfc(Activity activity){
        mActivity = activity;
        NfcAdapter mAdapter = NfcAdapter.getDefaultAdapter(activity);
        //判断是是否支持NFC模块:
        // 如果是null则不支持 如果不为null则支持NFC模块
        if (mAdapter == null) {
            //不支持NFC功能
            return false;
        }
        //NFC is disabled 模块已经存在看看有没有打开:
        if (!mAdapter.isEnabled()) {
            //如果NFC功能没打开
            return true;
        }
        
        return true;
    }
}
