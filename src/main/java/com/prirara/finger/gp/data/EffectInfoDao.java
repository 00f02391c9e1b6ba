/*
 * A shared-instance store over shop_res_detial that writes one effect per call and reads effects
 * back into EffectResItem objects. Every read goes through the four-argument query, which runs
 * under the helper's lock, maps each row column by column, and closes the cursor and the database
 * before returning. Lookups by package or by effect id read the table alone, ordered by id.
 * queryByType instead passes a join as the table so that shop_res can supply the order.
 */
package com.prirara.finger.gp.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prirara.finger.gp.bean.EffectResItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The effects that came in shop packages (table shop_res_detial), keyed by effect_id and grouped
 * by package name. Like the other stores it closes the shared database after each call.
 */
public class EffectInfoDao {

    private static EffectInfoDao instance;
    private final MagicDbHelper dbHelper;

    private EffectInfoDao(Context context) {
        dbHelper = MagicDbHelper.getInstance(context);
    }

    public static synchronized EffectInfoDao getInstance(Context context) {
        if (instance == null) {
            instance = new EffectInfoDao(context);
        }
        return instance;
    }

    /** Adds the effect, replacing an earlier row with the same effect_id. */
    public void insert(EffectResItem item) {
        // Every field is written, so a replacing row carries nothing over from the row it
        // replaces.
        ContentValues values = new ContentValues();
        values.put("effect_id", item.getEffect_id());
        values.put("package_name", item.getPackage_name());
        values.put("group_name", item.groupName);
        values.put("effect_name", item.getEffect_name());
        values.put("effect_image_url", item.getEffect_image_url());
        values.put("effect_asset_url", item.getEffect_asset_url());
        values.put("local_path", item.getLocal_res_path());
        values.put("scene_path", item.getScene_path());
        values.put("category_id", item.getCategory_id());
        values.put("from_apk", item.fromApk);
        values.put("version", item.getResource_version());
        synchronized (dbHelper) {
            dbHelper.getDatabase().insertWithOnConflict(MagicDbHelper.TABLE_SHOP_RES_DETIAL, null,
                    values, SQLiteDatabase.CONFLICT_REPLACE);
            dbHelper.closeDatabase();
        }
    }

    public List<EffectResItem> getResItems(String packageName) {
        return query("package_name=?", packageName);
    }

    /**
     * The downloaded effects of one category (resource_type), as the editor lists them: in the
     * order their packages were left in the shop's edit screen (shop_res weight).
     */
    public List<EffectResItem> queryByType(String category) {
        // The LEFT JOIN keeps effects whose package has no shop_res row. Their s.weight is NULL,
        // and SQLite sorts NULL before any number in ascending order, so such effects come first.
        // d.id sets the order inside one package.
        return query(MagicDbHelper.TABLE_SHOP_RES_DETIAL + " d LEFT JOIN " + MagicDbHelper.TABLE_SHOP_RES
                + " s ON s.apkname = d.package_name", "d.category_id=?", category, "s.weight, s.id, d.id");
    }

    public EffectResItem getByEffectId(String effectId) {
        List<EffectResItem> items = query("effect_id=?", effectId);
        // When several rows share an effect id, the one with the lowest id is returned; when none
        // matches, the result is null.
        return items.isEmpty() ? null : items.get(0);
    }

    /** The effect's name, or null when no effect has this id. */
    public String getEffectNameById(String effectId) {
        EffectResItem item = getByEffectId(effectId);
        return item == null ? null : item.getEffect_name();
    }

    /**
     * Returns how many rows were removed, and 0 when the package had none.
     */
    public int deleteByApkName(String packageName) {
        synchronized (dbHelper) {
            int rows = dbHelper.getDatabase().delete(MagicDbHelper.TABLE_SHOP_RES_DETIAL,
                    "package_name=?", new String[]{packageName});
            dbHelper.closeDatabase();
            return rows;
        }
    }

    private List<EffectResItem> query(String where, String arg) {
        return query(MagicDbHelper.TABLE_SHOP_RES_DETIAL, where, arg, "id");
    }

    /**
     * table is placed in the FROM clause as given, which is what lets queryByType pass a join;
     * that is also why its filter names its column as d.category_id.
     */
    private List<EffectResItem> query(String table, String where, String arg, String orderBy) {
        List<EffectResItem> items = new ArrayList<EffectResItem>();
        synchronized (dbHelper) {
            // A null column list selects every column; over the join this includes the shop_res
            // columns as well, which the mapping below ignores.
            Cursor c = dbHelper.getDatabase().query(table, null, where, new String[]{arg}, null, null, orderBy);
            while (c.moveToNext()) {
                EffectResItem item = new EffectResItem();
                item.setEffect_id(c.getString(c.getColumnIndex("effect_id")));
                item.setPackage_name(c.getString(c.getColumnIndex("package_name")));
                item.groupName = c.getString(c.getColumnIndex("group_name"));
                item.setEffect_name(c.getString(c.getColumnIndex("effect_name")));
                item.setEffect_image_url(c.getString(c.getColumnIndex("effect_image_url")));
                item.setEffect_asset_url(c.getString(c.getColumnIndex("effect_asset_url")));
                item.setLocal_res_path(c.getString(c.getColumnIndex("local_path")));
                item.setScene_path(c.getString(c.getColumnIndex("scene_path")));
                item.setCategory_id(c.getString(c.getColumnIndex("category_id")));
                item.fromApk = c.getInt(c.getColumnIndex("from_apk"));
                item.setResource_version(c.getString(c.getColumnIndex("version")));
                items.add(item);
            }
            c.close();
            dbHelper.closeDatabase();
        }
        return items;
    }
}
