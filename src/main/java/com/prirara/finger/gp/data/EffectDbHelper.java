/*
 * A shared-instance store over the shop_res table of the shared database helper. Each public call
 * builds its values or query, locks on the helper and runs one statement, or two when an update
 * finds no row and an insert follows. It closes the database before releasing the lock, so callers
 * never hold an open database between calls. Reads go through getInt for one flag of a package and
 * through query for whole rows. Writes go through saveEffect or the private update, which targets
 * rows either by apkname or by res_id.
 */
package com.prirara.finger.gp.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.prirara.finger.gp.bean.EffectStroeInfo;

import java.util.ArrayList;

/**
 * The shop's effects as this device knows them (table shop_res, keyed by res_id): downloaded
 * 1 when the effect is on the device, isnew 1 while the shop offers it as new, weight the sort
 * index in its category. Like the other stores it closes the shared database after each call.
 */
public class EffectDbHelper {

    private static EffectDbHelper instance;
    private final MagicDbHelper dbHelper;

    private EffectDbHelper(Context context) {
        dbHelper = MagicDbHelper.getInstance(context);
    }

    /**
     * Lazily creates the single instance under the class lock; only the first call's context
     * reaches MagicDbHelper.getInstance, and later contexts are ignored.
     */
    public static synchronized EffectDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new EffectDbHelper(context);
        }
        return instance;
    }

    /** Adds the effect, or updates its row; an existing row keeps its sort index. */
    public void saveEffect(EffectStroeInfo info) {
        // res_id and weight are left out here so that an update of an existing row changes neither
        // its key nor its sort place.
        ContentValues values = new ContentValues();
        values.put("zwname", info.zwname);
        values.put("ywname", info.ywname);
        values.put("apkname", info.apkname);
        values.put("apkurl", info.apkurl);
        values.put("bigicon", info.bigicon);
        values.put("smallicon", info.smallicon);
        values.put("zwapkdesc", info.zwapkdesc);
        values.put("ywapkdesc", info.ywapkdesc);
        values.put("category", info.category);
        values.put("downloaded", info.downloaded);
        values.put("isnew", info.isnew);
        values.put("type", info.type);
        synchronized (dbHelper) {
            // update returns the number of rows changed; 0 means no row has this res_id yet, which
            // is the only case that inserts.
            if (dbHelper.getDatabase().update(MagicDbHelper.TABLE_SHOP_RES, values, "res_id=?",
                    new String[]{info.id}) == 0) {
                // Only a new row takes its weight from the info object; for example, a row saved
                // earlier with weight 3 stays at 3 even if info.weight is now 0.
                values.put("res_id", info.id);
                values.put("weight", info.weight);
                dbHelper.getDatabase().insert(MagicDbHelper.TABLE_SHOP_RES, null, values);
            }
            dbHelper.closeDatabase();
        }
    }

    /** The effects of a category that are on the device, in their sort order. */
    public ArrayList<EffectStroeInfo> getStoreInfos(int category) {
        // downloaded is compared with 1 exactly, so any other stored value leaves the effect out
        // of this list.
        return query("category=? AND downloaded=1", String.valueOf(category));
    }

    /** Every known effect of a category, in its sort order. */
    public ArrayList<EffectStroeInfo> getEffectsByCategory(int category) {
        return query("category=?", String.valueOf(category));
    }

    /**
     * Returns 0 both when the flag is 0 and when no row has this package name.
     */
    public int getDownloadFlag(String apkname) {
        return getInt("downloaded", apkname);
    }

    public int getNewFlag(String apkname) {
        return getInt("isnew", apkname);
    }

    /** Sets the downloaded and new flags of the package's effect. */
    public void updateDownloadState(String apkname, int downloaded, int isnew) {
        ContentValues values = new ContentValues();
        values.put("downloaded", downloaded);
        values.put("isnew", isnew);
        update(values, "apkname=?", apkname);
    }

    public void updateState(String apkname, int downloaded, int isnew) {
        updateDownloadState(apkname, downloaded, isnew);
    }

    /** An installed (1) or removed (0) effect package. */
    public void updateInstallState(String apkname, int installed) {
        // Changes only the downloaded column; isnew is left as it is.
        updateEffectStatus(apkname, installed);
    }

    public void updateEffectStatus(String apkname, int downloaded) {
        ContentValues values = new ContentValues();
        values.put("downloaded", downloaded);
        update(values, "apkname=?", apkname);
    }

    /** Offers the effect in the shop again (1) or not (0). */
    public void updateStoreStatus(String apkname, int isnew) {
        ContentValues values = new ContentValues();
        values.put("isnew", isnew);
        update(values, "apkname=?", apkname);
    }

    /**
     * Targets the row by res_id, unlike the flag setters, which target it by apkname.
     */
    public void updateSortIndex(String id, int index) {
        ContentValues values = new ContentValues();
        values.put("weight", index);
        update(values, "res_id=?", id);
    }

    public void updateSortOrder(String id, int order) {
        updateSortIndex(id, order);
    }

    private void update(ContentValues values, String where, String arg) {
        synchronized (dbHelper) {
            dbHelper.getDatabase().update(MagicDbHelper.TABLE_SHOP_RES, values, where, new String[]{arg});
            dbHelper.closeDatabase();
        }
    }

    /**
     * The column name goes into the projection, not the selection, and the value is read from the
     * first matching row; when several rows share one package, the query does not fix which of
     * them comes first.
     */
    private int getInt(String column, String apkname) {
        synchronized (dbHelper) {
            Cursor c = dbHelper.getDatabase().query(MagicDbHelper.TABLE_SHOP_RES, new String[]{column},
                    "apkname=?", new String[]{apkname}, null, null, null);
            int value = c.moveToFirst() ? c.getInt(0) : 0;
            c.close();
            dbHelper.closeDatabase();
            return value;
        }
    }

    /**
     * Ordering by weight then id breaks ties in weight: rows with (weight, id) of (2,5), (1,7) and
     * (1,3) come out as (1,3), (1,7), (2,5).
     */
    private ArrayList<EffectStroeInfo> query(String where, String arg) {
        ArrayList<EffectStroeInfo> infos = new ArrayList<EffectStroeInfo>();
        synchronized (dbHelper) {
            Cursor c = dbHelper.getDatabase().query(MagicDbHelper.TABLE_SHOP_RES, null, where,
                    new String[]{arg}, null, null, "weight, id");
            // moveToNext starts before the first row, so an empty result leaves the list empty
            // rather than failing.
            while (c.moveToNext()) {
                EffectStroeInfo info = new EffectStroeInfo();
                info.id = c.getString(c.getColumnIndex("res_id"));
                info.zwname = c.getString(c.getColumnIndex("zwname"));
                info.ywname = c.getString(c.getColumnIndex("ywname"));
                info.apkname = c.getString(c.getColumnIndex("apkname"));
                info.apkurl = c.getString(c.getColumnIndex("apkurl"));
                info.bigicon = c.getString(c.getColumnIndex("bigicon"));
                info.smallicon = c.getString(c.getColumnIndex("smallicon"));
                info.zwapkdesc = c.getString(c.getColumnIndex("zwapkdesc"));
                info.ywapkdesc = c.getString(c.getColumnIndex("ywapkdesc"));
                info.category = c.getInt(c.getColumnIndex("category"));
                info.downloaded = c.getInt(c.getColumnIndex("downloaded"));
                info.isnew = c.getInt(c.getColumnIndex("isnew"));
                info.type = c.getInt(c.getColumnIndex("type"));
                info.weight = c.getInt(c.getColumnIndex("weight"));
                infos.add(info);
            }
            c.close();
            dbHelper.closeDatabase();
        }
        return infos;
    }
}
