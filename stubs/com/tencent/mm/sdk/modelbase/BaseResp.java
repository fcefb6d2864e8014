// Stand-in for the old WeChat SDK (com.tencent.mm.sdk): the WeChat app's answer; errCode 0 is success.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
    public int errCode;
    public String errStr;
}
