// Stand-in for the Alipay share SDK's request (not served here).
package com.alipay.share.sdk.openapi;

public abstract class BaseReq {
}
