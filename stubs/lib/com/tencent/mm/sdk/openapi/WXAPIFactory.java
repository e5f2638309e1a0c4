package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

/**
 * Stand-in for the WeChat SDK's WXAPIFactory (not served by any registry). It stands for an installed WeChat that
 * answers each request the way WeChat does: it starts the app's {@code <package>.wxapi.WXEntryActivity} (sign-in,
 * share) or {@code WXPayEntryActivity} (pay) with the answer, which {@link IWXAPI#handleIntent} hands to
 * {@link IWXAPIEventHandler#onResp}. Nothing leaves the machine: a sign-in comes back declined by the user, a share
 * comes back sent (what would be shared is printed), a payment comes back cancelled, never paid.
 */
public class WXAPIFactory {

    private static final String EXTRA_TYPE = "wxapi_stand_in_resp_type";
    private static final String EXTRA_ERR_CODE = "wxapi_stand_in_err_code";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                return true;
            }

            @Override
            public boolean isWXAppSupportAPI() {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                int errCode;
                String entry = ".wxapi.WXEntryActivity";
                if (req.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                    errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
                } else if (req.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                    SendMessageToWX.Req share = (SendMessageToWX.Req) req;
                    System.out.println("[WeChat stand-in] share to "
                            + (share.scene == SendMessageToWX.Req.WXSceneTimeline ? "Moments" : "a chat") + ": "
                            + share.message.title + " / " + share.message.description + " / "
                            + ((WXWebpageObject) share.message.mediaObject).webpageUrl);
                    errCode = BaseResp.ErrCode.ERR_OK;
                } else if (req.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
                    errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
                    entry = ".wxapi.WXPayEntryActivity";
                } else {
                    return false;
                }
                Intent answer = new Intent().setClassName(context.getPackageName(), context.getPackageName() + entry)
                        .putExtra(EXTRA_TYPE, req.getType()).putExtra(EXTRA_ERR_CODE, errCode)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(answer);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
                    return false;
                }
                final int type = intent.getIntExtra(EXTRA_TYPE, 0);
                BaseResp resp = type == ConstantsAPI.COMMAND_SENDAUTH ? new SendAuth.Resp() : new BaseResp() {
                    @Override
                    public int getType() {
                        return type;
                    }
                };
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
                resp.errStr = resp.errCode == BaseResp.ErrCode.ERR_OK ? null : "用户取消";
                handler.onResp(resp);
                return true;
            }
        };
    }
}
