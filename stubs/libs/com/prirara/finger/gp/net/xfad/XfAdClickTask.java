// Stand-in for the app's click and install report to the ad network: ad services are not rebuilt,
// so the report is only logged. MagicAppRecevier (net.ad) and OnlineWallpaperAdapter call it.
package com.prirara.finger.gp.net.xfad;

import android.content.Context;

import com.prirara.finger.gp.bean.XfAdItem;
import com.prirara.finger.gp.utils.LogUtils;

public class XfAdClickTask {

    public XfAdClickTask(Context context) {
    }

    /** type is AdConfig.installReportType or AdConfig.TYPE_INSTALLED. */
    public void report(XfAdItem item, int type) {
        LogUtils.d("XfAdClickTask: no ad network, report of " + (item == null ? null : item.getId())
                + " type " + type + " dropped");
    }
}
