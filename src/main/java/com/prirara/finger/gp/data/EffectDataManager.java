package com.prirara.finger.gp.data;

import android.content.Context;

import com.prirara.finger.gp.bean.EffectResItem;

import java.util.ArrayList;

/**
 * The effects installed from folders, under the names that the editor side uses. They are the
 * effect_item rows of EffectItemDao, which does the work.
 */
public class EffectDataManager {

    private static EffectDataManager instance;
    private final EffectItemDao dao;

    private EffectDataManager(Context context) {
        dao = EffectItemDao.getInstance(context);
    }

    public static synchronized EffectDataManager getInstance(Context context) {
        if (instance == null) {
            instance = new EffectDataManager(context);
        }
        return instance;
    }

    /** Adds the effect unless one with its effect_id exists. */
    public void insert(EffectResItem item) {
        dao.insertItem(item);
    }

    /** The effects of a category, after a null placeholder at index 0. */
    public ArrayList<EffectResItem> queryByType(String categoryId) {
        return dao.queryByCategory(categoryId);
    }

    public EffectResItem getByEffectId(String effectId) {
        return dao.findByEffectId(effectId);
    }

    /** The effect's name, or null when no effect has this id. */
    public String getEffectNameById(String effectId) {
        EffectResItem item = dao.findByEffectId(effectId);
        return item == null ? null : item.getEffect_name();
    }
}
