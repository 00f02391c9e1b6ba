package com.prirara.finger.gp.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.prirara.finger.gp.R;
import com.prirara.finger.gp.TestEnv;
import com.prirara.finger.gp.adapter2.EffectViewHolder;
import com.prirara.finger.gp.application.MagicApplication;
import com.prirara.finger.gp.bean.LocalWallpaperInfo;
import com.prirara.finger.gp.data.LocalWallpaperStore;
import com.prirara.finger.gp.net.HttpClient;
import com.prirara.finger.gp.utils.AlbumLoader;
import com.prirara.finger.gp.utils.EditorResourceManager;
import com.prirara.finger.gp.utils.FileCopier;
import com.prirara.finger.gp.utils.FileUtils;
import com.prirara.finger.gp.video.VideoScanConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.util.List;

import stubserver.CreateRoutes;
import stubserver.ShopRoutes;
import stubserver.StubServer;

/** Making a work: pictures, a colour or a video into the editor, effects, saving and publishing. */
@RunWith(RobolectricTestRunner.class)
public class CreateJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    private String camera;

    @Before
    public void setUp() throws Exception {
        server = TestEnv.startServer();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Robolectric.setupContentProvider(CreateTestKit.MediaStoreProvider.class, MediaStore.AUTHORITY);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (String dir : new String[]{EditorResourceManager.ROOT_DIR}) {
            FileUtils.deleteDir(dir);
        }
        camera = Environment.getExternalStorageDirectory() + "/DCIM/Camera/";
        CreateTestKit.PICTURES.clear();
        CreateTestKit.VIDEOS.clear();
        for (String name : new String[]{"beach.jpg", "hill.jpg"}) {
            CreateTestKit.PICTURES.add(new Object[]{CreateTestKit.file(camera + name, new byte[]{7, 7}).getPath(), "Camera"});
        }
        CreateTestKit.effect(EditorResourceManager.STICKER_DIR, "101", 1);
        CreateTestKit.effect(EditorResourceManager.STICKER_DIR, "102", 1);
        EditorResourceManager.importEffectsFromDir(app, new File(EditorResourceManager.STICKER_DIR));
    }

    /** The library is shared by the tests: the works made here leave it. */
    @After
    public void tearDown() {
        server.stop();
        LocalWallpaperStore store = LocalWallpaperStore.getInstance(app);
        for (LocalWallpaperInfo work : store.getLocalWallpapers()) {
            if (work.getLocal_res_path().startsWith(EditorResourceManager.WALLPAPER_DIR)) {
                store.delete(work.getLocal_res_path());
            }
        }
    }

    private LocalWallpaperInfo inLibrary(String path) {
        for (LocalWallpaperInfo work : LocalWallpaperStore.getInstance(app).getLocalWallpapers()) {
            if (work.getLocal_res_path().equals(path)) {
                return work;
            }
        }
        return null;
    }

    /** A cell of the picker's grid, below the header row of three cells. */
    private static View cell(Activity activity, int index) {
        GridView grid = (GridView) activity.findViewById(R.id.album_image_grid_other);
        ListAdapter adapter = grid.getAdapter();
        return adapter.getView(3 + index, null, grid);
    }

    /** The picker opened from home, as HomeActivity opens it. */
    private ChoosePicturesActivity openPicker() throws Exception {
        ChoosePicturesActivity picker = Robolectric.buildActivity(ChoosePicturesActivity.class,
                new Intent(app, ChoosePicturesActivity.class).putExtra("from", 0)).setup().get();
        TestEnv.settle();
        return picker;
    }

    /** Next on the picker; returns the editor it opens. */
    private MainEditorActivity next(ChoosePicturesActivity picker) throws Exception {
        picker.findViewById(R.id.next_step_main).performClick();
        Intent intent = shadowOf(picker).getNextStartedActivity();
        assertEquals(MainEditorActivity.class.getName(), intent.getComponent().getClassName());
        MainEditorActivity editor = Robolectric.buildActivity(MainEditorActivity.class, intent).setup().get();
        TestEnv.settle();
        return editor;
    }

    /** The first album's first picture, cropped by the system's crop page, then the editor. */
    private MainEditorActivity pictureFromAlbum() throws Exception {
        ChoosePicturesActivity picker = openPicker();
        cell(picker, 0).performClick();
        TestEnv.settle();
        cell(picker, 0).performClick();
        TestEnv.settle();
        Intent crop = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        CreateTestKit.file(CreateTestKit.shared() + "/background.jpg", new byte[]{7, 7});
        shadowOf(picker).receiveResult(crop, Activity.RESULT_OK, new Intent());
        TestEnv.settle();
        return next(picker);
    }

    private static void clickEffect(MainEditorActivity editor, int position) throws Exception {
        RecyclerView strip = (RecyclerView) editor.findViewById(R.id.editor_effects);
        strip.measure(0, 0);
        strip.layout(0, 0, 2000, 200);
        ((EffectViewHolder) strip.findViewHolderForAdapterPosition(position)).label.performClick();
        TestEnv.settle();
    }

    /** Save with a name; returns what the editor recorded in the library. */
    private static LocalWallpaperInfo save(MainEditorActivity editor, String name) throws Exception {
        CreateTestKit.clickToolbarOption(editor);
        CreateTestKit.nameWork(name);
        TestEnv.settle();
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        return share.getParcelableExtra("info");
    }

    @Test
    public void albumPictureWithTwoEffectsIsSavedInTheLibrary() throws Exception {
        MainEditorActivity editor = pictureFromAlbum();
        clickEffect(editor, 2);
        clickEffect(editor, 3);
        LocalWallpaperInfo work = save(editor, "Beach day");

        ShareActivity share = Robolectric.buildActivity(ShareActivity.class,
                new Intent(app, ShareActivity.class).putExtra("info", work)).setup().get();
        share.findViewById(R.id.share_sync_cancel).performClick();
        assertEquals(WallpaperLibActivity.class.getName(),
                shadowOf(share).getNextStartedActivity().getComponent().getClassName());
        LocalWallpaperInfo saved = inLibrary(work.getLocal_res_path());
        assertEquals("Beach day", saved.getRes_name());
        assertEquals(0, saved.getIsupload());
        String scene = FileCopier.readFile(work.getLocal_res_path() + "/scene.xml");
        assertTrue(scene.contains("id=\"101\"") && scene.contains("id=\"102\""));
        assertEquals(1, new File(work.getLocal_res_path(), "shared").list(new java.io.FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".jpg");
            }
        }).length);
        assertTrue(new File(work.getLocal_res_path(), "thumbnil").length() > 0);
    }

    @Test
    public void aSecondTapTakesAnEffectOffAndNoneClearsTheCategory() throws Exception {
        MainEditorActivity editor = pictureFromAlbum();
        clickEffect(editor, 2);
        clickEffect(editor, 3);
        clickEffect(editor, 2);
        assertEquals(1, editor.loadedEffects.size());
        clickEffect(editor, 1);
        assertTrue(editor.loadedEffects.isEmpty());
        LocalWallpaperInfo work = save(editor, "Plain");
        assertFalse(FileCopier.readFile(work.getLocal_res_path() + "/scene.xml").contains("<Asset"));
        assertEquals("{\"entry\":[]}", FileCopier.readFile(work.getLocal_res_path() + "/assets.json").trim());
    }

    /** Sync to popular on the share screen, with the first category and age labels chosen. */
    private static void syncToPopular(ShareActivity share) throws Exception {
        share.findViewById(R.id.share_sync_popular).performClick();
        TestEnv.settle();
        android.app.Dialog labels = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.ListView groups = (android.widget.ListView) labels.findViewById(R.id.label_infos);
        for (int group = 0; group < 2; group++) {
            GridView grid = (GridView) groups.getAdapter().getView(group, null, groups).findViewById(R.id.label_detail);
            grid.getAdapter().getView(0, null, grid).findViewById(R.id.item_wp_label).performClick();
        }
        labels.findViewById(R.id.dialog_done).performClick();
    }

    @Test
    public void anEmptyNameIsRefusedAndTheNamedWorkIsPublishedToPopular() throws Exception {
        CreateTestKit.signIn(server, "maker");
        server.addLabel("Category", 1, "Sea");
        server.addLabel("Age", 1, "Twenties");
        MainEditorActivity editor = pictureFromAlbum();
        clickEffect(editor, 2);
        // the shop sells the package of that sticker
        byte[] stars = CreateTestKit.zip("stars",
                Integer.parseInt(editor.loadedEffects.values().iterator().next().mEffectId));
        ShopRoutes.addEffect(server, 1, "Stars", 0, stars);
        CreateTestKit.clickToolbarOption(editor);
        CreateTestKit.nameWork("  ");
        assertEquals(app.getString(R.string.editor_name_empty), ShadowToast.getTextOfLatestToast());
        CreateTestKit.nameWork("Sunset");
        TestEnv.settle();
        LocalWallpaperInfo work = shadowOf(editor).getNextStartedActivity().getParcelableExtra("info");
        assertEquals("Sunset", work.getRes_name());

        ShareActivity share = Robolectric.buildActivity(ShareActivity.class,
                new Intent(app, ShareActivity.class).putExtra("info", work)).setup().get();
        ((android.widget.EditText) share.findViewById(R.id.user_comment)).setText("my first");
        syncToPopular(share);
        final String path = work.getLocal_res_path();
        TestEnv.await(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return inLibrary(path).getIsupload() == 1;
            }
        });
        JSONArray popular = new JSONObject(HttpClient.post(server.baseUrl() + "magic/popularposts", "page=0&count=12"))
                .getJSONArray("wallpaper");
        assertEquals(1, popular.length());
        assertEquals("Sunset", popular.getJSONObject(0).getString("name"));
        assertEquals("my first", popular.getJSONObject(0).getString("remark"));
        // the served scene names the shop's package of its sticker, as a downloaded share fetches it
        File scene = CreateTestKit.file(app.getCacheDir() + "/scene.xml", HttpClient.get(server.baseUrl()
                + "files/share/" + inLibrary(path).getShareId() + "/scene.xml").getBytes("UTF-8"));
        List<String> urls = FileCopier.parseSceneFiles(scene.getPath());
        assertEquals(1, urls.size());
        assertArrayEquals(stars, new URL(urls.get(0) + ".zip").openStream().readAllBytes());
    }

    @Test
    public void aWorkSharedEarlierIsSyncedToPopularLater() throws Exception {
        CreateTestKit.signIn(server, "maker");
        server.addLabel("Category", 1, "Sea");
        server.addLabel("Age", 1, "Twenties");
        final String path = save(pictureFromAlbum(), "Harbour").getLocal_res_path();
        Robolectric.buildActivity(ShareActivity.class, new Intent(app, ShareActivity.class)
                .putExtra("info", inLibrary(path))).setup().get().findViewById(R.id.tv_share_more).performClick();
        TestEnv.await(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return inLibrary(path).getIsupload() == 1;
            }
        });
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class,
                new Intent(app, ShareActivity.class).putExtra("info", inLibrary(path))).setup().get();
        syncToPopular(share);
        TestEnv.settle();
        JSONArray popular = new JSONObject(HttpClient.post(server.baseUrl() + "magic/popularposts", "page=0"))
                .getJSONArray("wallpaper");
        assertEquals(1, popular.length());
        assertEquals(inLibrary(path).getShareId(), popular.getJSONObject(0).getString("shareid"));
    }

    @Test
    public void withoutASessionTheUploadFailsAndNothingIsShared() throws Exception {
        MainEditorActivity editor = pictureFromAlbum();
        LocalWallpaperInfo work = save(editor, "Lonely");
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class,
                new Intent(app, ShareActivity.class).putExtra("info", work)).setup().get();
        share.findViewById(R.id.tv_share_more).performClick();
        TestEnv.await(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return RuntimeEnvironment.getApplication().getString(R.string.hint_upload_failed)
                        .equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(app.getString(R.string.hint_upload_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(0, new JSONObject(HttpClient.post(server.baseUrl() + "magic/popularposts", "page=0"))
                .getJSONArray("wallpaper").length());
    }

    @Test
    public void aPureColourBecomesTheWorksPicture() throws Exception {
        ChoosePicturesActivity picker = openPicker();
        picker.findViewById(R.id.diy_color).performClick();
        TestEnv.settle();
        cell(picker, 2).findViewById(R.id.iv).performClick();
        TestEnv.settle();
        MainEditorActivity editor = next(picker);
        LocalWallpaperInfo work = save(editor, "Red");
        String[] media = new File(work.getLocal_res_path(), "shared").list();
        java.util.Arrays.sort(media);
        assertEquals(2, media.length);
        assertTrue(media[1].startsWith("pure_") && media[1].endsWith(".gpj"));
        assertEquals("imageConfig.js", media[0]);
    }

    @Test
    public void aPickedVideoOpensInTheEditorAsAVideoWork() throws Exception {
        String video = CreateTestKit.file(camera + "clip.mp4", new byte[]{0, 0, 0, 24}).getPath();
        CreateTestKit.VIDEOS.add(new Object[]{video, 4L, 5000, "clip", 1L});
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        VideoSelectorActivity selector = Robolectric.buildActivity(VideoSelectorActivity.class).setup().get();
        // the media store's videos, then those the sync found in the folders the server names
        TestEnv.await(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return VideoScanConfig.enabled && AlbumLoader.scanVideoDir(RuntimeEnvironment.getApplication(), 1, 20)
                        .size() == 1;
            }
        });
        GridView grid = (GridView) selector.findViewById(R.id.gridview);
        assertEquals(1, grid.getAdapter().getCount());
        grid.getAdapter().getView(0, null, grid).performClick();
        TestEnv.settle();
        Intent intent = shadowOf(selector).getNextStartedActivity();
        MainEditorActivity editor = Robolectric.buildActivity(MainEditorActivity.class, intent).setup().get();
        TestEnv.settle();
        assertEquals(View.GONE, editor.findViewById(R.id.editor_background).getVisibility());
        LocalWallpaperInfo work = save(editor, "Clip");
        assertEquals(1, work.getType());
        assertTrue(new File(work.getLocal_res_path(), "shared/clip.mp4").exists());
    }

    @Test
    public void anOnlineBackgroundIsDownloadedThenCropped() throws Exception {
        CreateRoutes.addBackground(server, "Sky", "Blue", "jpg", new byte[]{9, 8, 7});
        ChoosePicturesActivity picker = openPicker();
        picker.findViewById(R.id.diy_clound).performClick();
        TestEnv.settle();
        ViewPager pager = (ViewPager) picker.findViewById(R.id.jazzy_pager_onlinebg);
        assertEquals("Sky", pager.getAdapter().getPageTitle(0));
        TestEnv.settle();
        GridView grid = ((PullToRefreshGridView) picker.findViewById(R.id.pull_refresh_grid_onlinebg)).getRefreshableView();
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv).performClick();
        TestEnv.settle();
        Intent crop = shadowOf(picker).getNextStartedActivityForResult().intent;
        File picture = new File(crop.getData().getPath());
        assertTrue(picture.getName().startsWith("flickr_"));
        assertEquals("\t\b\u0007", FileCopier.readFile(picture.getPath()));
    }

    @Test
    public void leavingThePickerBeforeTheOnlineCategoriesComeIsQuiet() throws Exception {
        CreateRoutes.addBackground(server, "Sky", "Blue", "jpg", new byte[]{9, 8, 7});
        ActivityController<ChoosePicturesActivity> picker = Robolectric.buildActivity(ChoosePicturesActivity.class,
                new Intent(app, ChoosePicturesActivity.class).putExtra("from", 0)).setup();
        TestEnv.settle();
        picker.get().findViewById(R.id.diy_clound).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MagicApplication.getInstance().executor.submit(new Runnable() {
            @Override
            public void run() {
            }
        }).get();
        picker.pause().stop().destroy();
        TestEnv.settle();
    }
}
