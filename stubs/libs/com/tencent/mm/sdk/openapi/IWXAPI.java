// Stand-in for the WeChat SDK's API (billing): see WXAPIFactory.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    /** False when the request was not sent. */
    boolean sendReq(PayReq request);
}
