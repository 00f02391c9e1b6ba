// Stand-in for the push SDK's registration: no push service, so the device is never registered.
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {
    /** The push registration id; "" as the device is not registered. */
    public static String getRegistrationId(Context context) {
        return "";
    }
}
