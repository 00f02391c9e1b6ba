/*
 * Exercises the SQLite-backed stores directly under Robolectric: the downloaded wallpaper DAO, the
 * notification DAO with its new count, the works store with its refresh listeners, and the schema
 * upgrade of MagicDbHelper. The stores are singletons per process, so each test counts only its
 * own rows or clears state first.
 */
package com.prirara.finger.gp.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.prirara.finger.gp.bean.LocalWallpaperInfo;
import com.prirara.finger.gp.bean.NotificationInfo;
import com.prirara.finger.gp.bean.OnlineWallpaperInfo;

import org.junit.Test;

import java.util.List;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** The SQLite stores on MagicDbHelper's tables. */
@RunWith(RobolectricTestRunner.class)
public class LocalStoresTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void downloadedWallpaperIsFoundByShareIdUntilDeleted() {
        OnlineWallpaperInfo info = new OnlineWallpaperInfo();
        info.setShareid("42");
        info.setName("sea");
        info.setLocal_path("/sdcard/magicfinger/onlinewallpaper/42");
        // The download file list must come back from the row as an equal list.
        info.setDownloadfile(new ArrayList<String>(Arrays.asList("http://h/a.js", "http://h/scene.xml")));
        WallpaperDao dao = WallpaperDao.getInstance(context);
        dao.insert(info);

        OnlineWallpaperInfo found = dao.findByShareId("42");
        assertEquals("sea", found.getName());
        assertEquals(info.getLocal_path(), found.getLocal_path());
        assertEquals(info.getDownloadfile(), found.getDownloadfile());
        // deleteByPath reports one deleted row, and the lookup then gives null.
        assertEquals(1, dao.deleteByPath(info.getLocal_path()));
        assertNull(dao.findByShareId("42"));
    }

    @Test
    public void notificationsCountAsNewOnceUntilTheListCloses() {
        // The store is a process-wide singleton: other tests may have left rows in it.
        NotificationDao dao = NotificationDao.getInstance(context);
        // Closing first clears the new count left by earlier tests; the close at the end checks
        // the same reset.
        dao.close();
        int before = dao.queryAll().size();
        NotificationInfo first = notification(-9);
        dao.saveItem(first);
        dao.saveItem(notification(-7));
        // Saving the first notification again adds no row and is not counted twice: the new count
        // is 2 and the total grows by two.
        dao.saveItem(first);
        assertEquals(2, dao.getNewCount());
        List<NotificationInfo> all = dao.queryAll();
        // With -7 second from the end, -9 is last after the repeated save.
        assertEquals(-7, all.get(all.size() - 2).getId());
        dao.close();
        assertEquals(0, dao.getNewCount());
        assertEquals(before + 2, dao.queryAll().size());
    }

    @Test
    public void savingAWorkUpdatesItsRowAndRefreshesListeners() {
        LocalWallpaperStore store = LocalWallpaperStore.getInstance(context);
        // A one-slot array lets the anonymous listener change the count.
        final int[] refreshed = {0};
        Refreshable listener = new Refreshable() {
            @Override
            public void refresh() {
                refreshed[0]++;
            }
        };
        store.registerListener(listener);
        // The store is shared by the tests: count only this test's work.
        int before = store.getLocalWallpapers().size();
        LocalWallpaperInfo work = new LocalWallpaperInfo();
        work.setLocal_res_path("/works/1");
        // Two saves and one share update each refresh the listener once, giving 3 refreshes. The
        // second save hits the same path, so the store gains one row.
        store.save(work);
        work.setIsupload(1);
        store.save(work);
        store.updateShareInfo("http://h/s/5", "5", "/works/1");
        store.unregisterListener(listener);

        ArrayList<LocalWallpaperInfo> works = store.getLocalWallpapers();
        assertEquals(before + 1, works.size());
        LocalWallpaperInfo saved = null;
        for (LocalWallpaperInfo each : works) {
            if ("/works/1".equals(each.getLocal_res_path())) {
                saved = each;
            }
        }
        // If no row matched, saved stays null and this line fails the test.
        assertEquals(1, saved.getIsupload());
        assertEquals("5", saved.getShareId());
        assertEquals(3, refreshed[0]);
    }

    @Test
    public void worksTableFromVersions2To8GainsItsColumns() {
        for (int version : new int[] {2, 8}) {
            // An in-memory database holding only the tables as they were before the upgrade,
            // rebuilt for each starting version, 2 and 8.
            SQLiteDatabase db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE shop_res (id integer primary key autoincrement)");
            db.execSQL("CREATE TABLE localwallpaper (id integer primary key autoincrement, local_res_path text)");
            MagicDbHelper.getInstance(context).onUpgrade(db, version, 14);
            // No assertion: the insert throws and fails the test unless the upgrade to 14 added
            // sync_type, share_id and type.
            db.execSQL("INSERT INTO localwallpaper (local_res_path, sync_type, share_id, type) VALUES ('/works/8', 2, '5', 1)");
            db.close();
        }
    }

    private static NotificationInfo notification(int id) {
        NotificationInfo info = new NotificationInfo();
        info.setId(id);
        info.setShareid("s" + id);
        info.setMsg("praised your work");
        return info;
    }
}
