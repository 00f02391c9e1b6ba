package com.prirara.finger.gp.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.prirara.finger.gp.bean.PhotoAlbum;

/**
 * Keeps the album of online photos that a background page showed last, apart from the picker's
 * last local album (UserPrefs.saveAlbum), so that the picker does not reopen on online photos.
 */
public final class AlbumStorage {

    private static final String KEY_ONLINE_ALBUM = "online_photo_album";

    private AlbumStorage() {
    }

    public static void saveAlbum(Context context, PhotoAlbum album) {
        context.getSharedPreferences(UserPrefs.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_ONLINE_ALBUM, album == null ? "" : new Gson().toJson(album)).apply();
    }
}
