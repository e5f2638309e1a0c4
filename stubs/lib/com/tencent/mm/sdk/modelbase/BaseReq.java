package com.tencent.mm.sdk.modelbase;

/** Stand-in for the WeChat SDK's BaseReq: a request to WeChat, typed by a ConstantsAPI command. */
public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
