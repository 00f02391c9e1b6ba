// Stand-in for the QQ wallet SDK's API (billing): see OpenApiFactory.
package com.tencent.mobileqq.openpay.api;

import com.tencent.mobileqq.openpay.data.pay.PayApi;

public interface IOpenApi {
    boolean isMobileQQInstalled();

    boolean isMobileQQSupportApi(String api);

    /** False when the request was not sent. */
    boolean execApi(PayApi api);
}
