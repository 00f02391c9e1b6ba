package com.prirara.finger.gp.data;

import android.content.Context;

/**
 * The ids of "who favourited my work" messages already seen (table who_favorite); the same rules
 * as SettingFavoriteStore.
 */
public class FavoriteStore extends SettingFavoriteStore {

    private static FavoriteStore instance;

    private FavoriteStore(Context context) {
        super(context, MagicDbHelper.TABLE_WHO_FAVORITE);
    }

    public static synchronized FavoriteStore getInstance(Context context) {
        if (instance == null) {
            instance = new FavoriteStore(context);
        }
        return instance;
    }
}
