package com.prirara.finger.gp.net;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the effect packages installed on the device: those with an activity that answers the
 * given action.
 */
public class LocalAppEffectScanner {

    /** The package names, each once; empty when none is installed. */
    public List<String> getInstalledPackages(Context context, String action) {
        ArrayList<String> packages = new ArrayList<String>();
        List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(new Intent(action), 0);
        for (ResolveInfo info : infos) {
            String name = info.activityInfo.packageName;
            if (!packages.contains(name)) {
                packages.add(name);
            }
        }
        return packages;
    }
}
