// Stand-in for the old WeChat SDK's com.tencent.mm.sdk.modelbase.BaseReq (not served by any registry here):
// the common type of the requests that IWXAPI.sendReq takes.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    public String transaction;
}
