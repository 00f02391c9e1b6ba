package com.prirara.finger.gp.activity;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.utils.EditorResourceManager;
import com.prirara.finger.gp.utils.UserPrefs;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubserver.StubServer;

/** The device around the create tests: the media store's pictures and videos, effects, files. */
public final class CreateTestKit {

    /** Rows of the stand-in media store: pictures {path, album} and videos {path, size, ms, title}. */
    static final List<Object[]> PICTURES = new ArrayList<Object[]>();
    static final List<Object[]> VIDEOS = new ArrayList<Object[]>();

    private CreateTestKit() {
    }

    /** The device's media store as the picker and the video picker query it. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : uri.getPath().contains("video") ? VIDEOS : PICTURES) {
                Object[] values = new Object[projection.length];
                System.arraycopy(row, 0, values, 0, Math.min(row.length, values.length));
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    static File file(String path, byte[] data) throws Exception {
        File file = new File(path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        return file;
    }

    /** An installed effect folder of a category, as the shop or the bundled resources leave it. */
    static void effect(String dir, String id, int category) throws Exception {
        file(dir + id + "/app.xml", ("<app><resource_id>" + id + "</resource_id><resource_type>" + category
                + "</resource_type><resource_version>2</resource_version></app>").getBytes());
        file(dir + id + "/thumbnail.jpg", new byte[]{1, 2, 3});
    }

    /** A shop package: one effect folder with its app.xml. */
    static byte[] zip(String effect, int resourceId) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry(effect + "/app.xml"));
        zip.write(("<resource><resource_id>" + resourceId + "</resource_id><resource_type>1</resource_type>"
                + "<resource_version>1</resource_version></resource>").getBytes("UTF-8"));
        zip.close();
        return bytes.toByteArray();
    }

    /** An account on the server stand-in, signed in on the app. */
    static void signIn(StubServer server, String name) throws Exception {
        JSONObject account = new JSONObject(com.prirara.finger.gp.net.HttpClient.post(server.baseUrl()
                + "userserver/registersimple", new JSONObject().put("username", name).put("password", "pw").toString()));
        Context context = RuntimeEnvironment.getApplication();
        UserPrefs.setToken(context, account.getString("token"));
        UserPrefs.setUid(context, account.getString("uid"));
        UserPrefs.setLoggedIn(context, true);
    }

    /** Types a name into the editor's save dialog and confirms it. */
    static void nameWork(String name) {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((android.widget.TextView) dialog.findViewById(R.id.saveAc_content)).setText(name);
        dialog.findViewById(R.id.saveAc_sure).performClick();
    }

    /** Clicks the toolbar's option (the action view of menu_toolbar_main). */
    static void clickToolbarOption(android.app.Activity activity) {
        activity.findViewById(R.id.toolbar_option).performClick();
    }

    static String shared() {
        return EditorResourceManager.SHARED_DATA_DIR;
    }
}
