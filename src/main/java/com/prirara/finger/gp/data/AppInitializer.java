package com.prirara.finger.gp.data;

import android.content.Context;
import android.database.Cursor;

import com.prirara.finger.gp.bean.XfAdItem;

/**
 * Prepares the app's local data when the home page opens, and finds the ad items kept on the
 * device (table xf_ad) by the package they install.
 */
public class AppInitializer {

    private static AppInitializer instance;
    private final MagicDbHelper dbHelper;

    private AppInitializer(Context context) {
        dbHelper = MagicDbHelper.getInstance(context.getApplicationContext());
    }

    public static synchronized AppInitializer getInstance(Context context) {
        if (instance == null) {
            instance = new AppInitializer(context);
        }
        return instance;
    }

    /** Opens the database once, so that its tables are created or upgraded before the pages use them. */
    public void init() {
        synchronized (dbHelper) {
            dbHelper.getDatabase();
            dbHelper.closeDatabase();
        }
    }

    /** The stored ad item that installs this package, or null. */
    public XfAdItem findByPackageName(String packageName) {
        XfAdItem item = null;
        synchronized (dbHelper) {
            Cursor c = dbHelper.getDatabase().query(MagicDbHelper.TABLE_XF_AD, null, "ad_pn=?",
                    new String[]{String.valueOf(packageName)}, null, null, null);
            if (c.moveToFirst()) {
                item = new XfAdItem();
                item.setId(c.getString(c.getColumnIndex("ad_id")));
                item.setPn(c.getString(c.getColumnIndex("ad_pn")));
                item.setNm(c.getString(c.getColumnIndex("ad_name")));
                item.setToken(c.getString(c.getColumnIndex("ad_token")));
                item.setSnum(c.getString(c.getColumnIndex("ad_snum")));
            }
            c.close();
            dbHelper.closeDatabase();
        }
        return item;
    }
}
