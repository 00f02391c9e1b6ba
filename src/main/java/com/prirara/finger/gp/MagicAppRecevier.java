/*
 * Listens for package broadcasts and reports an install event when a newly added package matches a
 * stored ad item. onReceive dispatches on the action, and only the added case leads anywhere. That
 * case goes through handlePackageAdded, which checks the network, looks up the item and hands the
 * report to the application's executor.
 */
package com.prirara.finger.gp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.prirara.finger.gp.application.MagicApplication;
import com.prirara.finger.gp.bean.XfAdItem;
import com.prirara.finger.gp.data.AppInitializer;
import com.prirara.finger.gp.net.xfad.XfAdClickTask;
import com.prirara.finger.gp.utils.AdConfig;
import com.prirara.finger.gp.utils.NetworkUtils;

public class MagicAppRecevier extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case Intent.ACTION_PACKAGE_ADDED:
                // For package broadcasts the data URI has the form package:<name>, so the
                // scheme-specific part is the package name that was just installed.
                handlePackageAdded(context, intent.getData().getSchemeSpecificPart());
                break;
            case Intent.ACTION_PACKAGE_REMOVED:
                intent.getData().getSchemeSpecificPart();
                break;
            case Intent.ACTION_PACKAGE_REPLACED:
                intent.getData().getSchemeSpecificPart();
                break;
        }
    }

    /**
     * Nothing happens when the device is offline or when AppInitializer finds no ad item for the
     * package. Otherwise the report runs on MagicApplication's executor, because onReceive runs on
     * the main thread and must return quickly.
     */
    private void handlePackageAdded(final Context context, String pageName) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            AppInitializer appInitializer = AppInitializer.getInstance(context);
            final XfAdItem xfAdItem = appInitializer.findByPackageName(pageName);
            if (null != xfAdItem) {
                MagicApplication.getInstance().executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        XfAdClickTask xfAdClickTask = new XfAdClickTask(context);
                        // The item is captured as a final local, so the task reports exactly the
                        // item found at broadcast time, tagged as AdConfig.TYPE_INSTALLED.
                        xfAdClickTask.report(xfAdItem, AdConfig.TYPE_INSTALLED);
                    }
                });
            }
        }
    }
}
