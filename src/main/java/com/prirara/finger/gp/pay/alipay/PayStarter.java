/*
 * Stand-in for the Alipay client (a billing service, not rebuilt): no Alipay app or SDK is in
 * this build, so every pay answers unpaid (result status 4000, order not paid).
 */
package com.prirara.finger.gp.pay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.prirara.finger.gp.pay.bean.OrderInfo;

public class PayStarter {

    /** Pays the order's trade; the result string reaches handler as message what. */
    public static void startAliPay(Activity activity, Handler handler, OrderInfo orderInfo, int what) {
        Message msg = handler.obtainMessage(what);
        msg.obj = "resultStatus={4000};memo={Alipay is not available};result={}";
        handler.sendMessage(msg);
    }
}
