/*
 * Routes the generic share to AppUtils.share, passing the ShareInfo's text, subject and title.
 */
package com.prirara.finger.gp.social;

import android.content.Context;

import com.prirara.finger.gp.utils.AppUtils;

public class ShareHelper {

    public static void share(Context context, ShareInfo shareInfo) {
        AppUtils.share(context, shareInfo.text, shareInfo.subject, shareInfo.title);
    }

}
