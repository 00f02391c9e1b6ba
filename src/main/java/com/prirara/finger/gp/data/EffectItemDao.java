/*
 * Reads and writes effect rows in effect_item and builds netid-keyed maps from txfiledown, all
 * through the process-wide MagicDbHelper. On its normal path each method takes the helper's shared
 * writable handle with getDatabase and closes it with closeDatabase before returning, so no handle
 * stays open between calls. Every public instance method is synchronized on the DAO, so calls
 * through the getInstance singleton run one at a time. Other users of the same helper are not
 * covered by that lock. Effect weights are stored as the integer order_tag and handed back as
 * strings.
 */
package com.prirara.finger.gp.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prirara.finger.gp.bean.EffectResItem;
import com.prirara.finger.gp.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class EffectItemDao {

    /**
     * This is the shared helper singleton, so getDatabase and closeDatabase here act on the same
     * handle that every other user of MagicDbHelper gets.
     */
    private MagicDbHelper dbHelper;

    // -------------------------------单例类----------------------------------------
    private static EffectItemDao instance;

    public EffectItemDao(Context context) {
        dbHelper = MagicDbHelper.getInstance(context);
    }


    /**
     * The Context from the first call builds the instance. Later calls return that instance and
     * ignore their argument.
     */
    public static synchronized EffectItemDao getInstance(Context context) {
        if (instance == null) {
            synchronized (EffectItemDao.class) {
                if (null == instance) {
                    instance = new EffectItemDao(context);
                }
            }
        }
        return instance;
    }

    /**
     * effect_id is UNIQUE in effect_item, so "insert or ignore" leaves an existing row untouched
     * when the id is already there. Its local_path and other fields are not refreshed by a second
     * insert; updateLocalPath is the way to change local_path.
     */
    public synchronized void insertItem(EffectResItem item) {
        SQLiteDatabase database = dbHelper.getDatabase();
        String sqlStatement =
                "insert or ignore into effect_item("
                        + "effect_id,"
                        + "effect_name,"
                        + "effect_image_url,"
                        + "effect_asset_url,"
                        + "local_path,"
                        + "category_id,"
                        + "order_tag"
                        + ")" +
                        " values(?,?,?,?,?,?,?)";
        int weight;
        try {
            // A weight that is not a decimal integer falls back to 0. For example "12" is stored
            // as 12, while "abc" or null makes parseInt throw, and order_tag becomes 0.
            weight = Integer.parseInt(item.getWeight());
        } catch (Exception e) {
            e.printStackTrace();
            weight = 0;
        }
        database.execSQL(sqlStatement, new Object[]{item.getEffect_id(),
                item.getEffect_name(),
                item.getEffect_image_url(),
                item.getEffect_asset_url(),
                item.getLocal_res_path(),
                item.getCategory_id(),
                weight
        });
        LogUtils.verbose("======item.getEffect_asset_url():"
                + item.getEffect_asset_url());

        dbHelper.closeDatabase();
    }

    /**
     * Returns a list whose element 0 is always null, followed by one item per matching row in the
     * order SQLite returns them, since the query has no ORDER BY. Three matching rows give size 4,
     * and an unknown category gives size 1, so callers must skip index 0.
     */
    public synchronized ArrayList<EffectResItem> queryByCategory(String category_id) {
        SQLiteDatabase database = dbHelper.getDatabase();
        ArrayList<EffectResItem> tmpItems = new ArrayList<EffectResItem>();
        tmpItems.add(0, null);
        Cursor cursor = database.query("effect_item", new String[]{"effect_id", "effect_name", "effect_image_url",
                "effect_asset_url", "local_path", "category_id", "order_tag"}, "category_id=?",
                new String[]{category_id}, null, null, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                EffectResItem item = new EffectResItem();
                item.setEffect_id(cursor.getString(cursor.getColumnIndex("effect_id")));
                item.setEffect_name(cursor.getString(cursor.getColumnIndex("effect_name")));
                item.setEffect_image_url(cursor.getString(cursor.getColumnIndex("effect_image_url")));
                item.setEffect_asset_url(cursor.getString(cursor.getColumnIndex("effect_asset_url")));
                item.setLocal_res_path(cursor.getString(cursor.getColumnIndex("local_path")));
                item.setCategory_id(cursor.getString(cursor.getColumnIndex("category_id")));
                // order_tag is read back as an int and turned into a string, so a weight stored as
                // 7 comes back as "7".
                item.setWeight("" + cursor.getInt(cursor.getColumnIndex("order_tag")));
                tmpItems.add(item);
            }
            cursor.close();
            database.close();
            dbHelper.closeDatabase();
        }
        return tmpItems;
    }

    /**
     * effect_id is UNIQUE, so at most one row matches. The method returns that row as an item, or
     * null when none exists. The finally block closes the cursor and the database even when the
     * item is returned from inside the try.
     */
    public synchronized EffectResItem findByEffectId(String effectid) {
        SQLiteDatabase database = dbHelper.getDatabase();
        Cursor c = database.query("effect_item", new String[]{"effect_id", "effect_name",
                        "effect_image_url", "effect_asset_url", "local_path", "category_id", "order_tag"},
                "effect_id=?", new String[]{effectid}, null, null, null);

        if (null == c) {
            return null;

        }
        LogUtils.info("----findEffectItemByEffectId.count:" + c.getCount());
        try {
            if (c.moveToFirst()) {
                EffectResItem item = new EffectResItem();
                item.setEffect_id(c.getString(c.getColumnIndex("effect_id")));
                item.setEffect_name(c.getString(c.getColumnIndex("effect_name")));
                item.setEffect_image_url(c.getString(c.getColumnIndex("effect_image_url")));
                item.setEffect_asset_url(c.getString(c.getColumnIndex("effect_asset_url")));
                item.setLocal_res_path(c.getString(c.getColumnIndex("local_path")));
                item.setCategory_id(c.getString(c.getColumnIndex("category_id")));
                item.setWeight(c.getInt(c.getColumnIndex("order_tag")) + "");
                return item;
            }
        } finally {
            if (c != null) {
                c.close();
            }
            if (database != null) database.close();
            dbHelper.closeDatabase();
        }
        return null;
    }

    /**
     * Rewrites only local_path for the row with the item's effect_id and returns the number of
     * changed rows. That number is 1, or 0 when the id is not stored, because effect_id is UNIQUE.
     */
    public synchronized int updateLocalPath(EffectResItem item) {
        SQLiteDatabase database = dbHelper.getDatabase();
        ContentValues values = new ContentValues();
        values.put("local_path", item.getLocal_res_path());
        int updateRows = database.update("effect_item", values, "effect_id"
                + "=?", new String[]{item.getEffect_id()});
        database.close();
        dbHelper.closeDatabase();
        return updateRows;
    }

    /**
     * Builds a map from each txfiledown row's netid to its local_path. An empty table gives an
     * empty map, and netid is UNIQUE in that table, so no row overwrites another.
     */
    public synchronized HashMap<String, String> getNetIdToLocalPath() {
        HashMap<String, String> netid_localpath = new HashMap<String, String>();
        SQLiteDatabase database = dbHelper.getDatabase();
        Cursor cursor = database.rawQuery("select * from txfiledown", null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String netid = cursor.getString(cursor.getColumnIndex("netid"));
                    String local_path = cursor.getString(cursor.getColumnIndex("local_path"));
                    netid_localpath.put(netid, local_path);

                } while (cursor.moveToNext());
                cursor.close();
            }
        }
        database.close();
        dbHelper.closeDatabase();
        return netid_localpath;
    }

    /**
     * Reads the same txfiledown rows as getNetIdToLocalPath but maps each netid to its type column
     * instead.
     */
    public synchronized HashMap<String, String> getNetIdToType() {
        HashMap<String, String> netid_type = new HashMap<String, String>();
        SQLiteDatabase database = dbHelper.getDatabase();
        Cursor cursor = database.rawQuery("select * from txfiledown", null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String netid = cursor.getString(cursor.getColumnIndex("netid"));
                    String type = cursor.getString(cursor.getColumnIndex("type"));
                    netid_type.put(netid, type);
                } while (cursor.moveToNext());
                cursor.close();
            }
        }
        database.close();
        dbHelper.closeDatabase();
        return netid_type;
    }


    /**
     * Same scan of txfiledown, this time mapping each netid to its effect_asset_url value.
     */
    public synchronized HashMap<String, String> getNetIdToAssetUrl() {
        HashMap<String, String> netid_url = new HashMap<String, String>();
        SQLiteDatabase database = dbHelper.getDatabase();
        Cursor cursor = database.rawQuery("select * from txfiledown", null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String netid = cursor.getString(cursor.getColumnIndex("netid"));
                    String type = cursor.getString(cursor.getColumnIndex("effect_asset_url"));
                    netid_url.put(netid, type);
                } while (cursor.moveToNext());
                cursor.close();
            }
        }
        database.close();
        dbHelper.closeDatabase();
        return netid_url;
    }
}
