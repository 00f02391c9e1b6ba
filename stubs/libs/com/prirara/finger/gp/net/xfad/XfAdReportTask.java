// Stand-in for the app's ad impression report to the ad network: ad services are not rebuilt, so
// the report is only logged. OnlineWallpaperAdapter calls it when an ad row is shown.
package com.prirara.finger.gp.net.xfad;

import android.content.Context;

import com.prirara.finger.gp.bean.XfAdItem;
import com.prirara.finger.gp.utils.LogUtils;

public class XfAdReportTask {

    public XfAdReportTask(Context context) {
    }

    public void report(XfAdItem item, int position) {
        LogUtils.d("XfAdReportTask: no ad network, impression of " + (item == null ? null : item.getId())
                + " at " + position + " dropped");
    }
}
