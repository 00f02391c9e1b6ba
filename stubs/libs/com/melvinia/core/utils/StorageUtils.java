// Stand-in for the engine library's storage helper: small working code.
package com.melvinia.core.utils;

import android.content.Context;
import android.os.Environment;

public class StorageUtils {
    /** The external storage root when mounted, else the app's files folder. */
    public static String getSDCardPath(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return context.getFilesDir().getAbsolutePath();
    }
}
