/*
 * Drives the works library through its whole flow under Robolectric. Works are written to app
 * storage and saved in the shared store, the grid opens a preview, and the preview asks the system
 * chooser for this app's live wallpaper service. The service's engine, driven by hand, then shows
 * the chosen work's copy under files/wallper. A second test feeds ThumbnailUtil.setWallpaper a
 * missing folder and checks the earlier wallpaper stays. Both tests remove their works from the
 * store at the end, since the store outlives each test.
 */
package com.prirara.finger.gp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.service.wallpaper.WallpaperService;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupMenu;

import com.melvinia.core.JellyFishNativeWrapper;
import com.prirara.finger.gp.MagicLiveWallpaperService;
import com.prirara.finger.gp.R;
import com.prirara.finger.gp.TestEnv;
import com.prirara.finger.gp.bean.LocalWallpaperInfo;
import com.prirara.finger.gp.data.LocalWallpaperStore;
import com.prirara.finger.gp.utils.ThumbnailUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/** The works library: preview a work, set it as live wallpaper, set another while it runs, delete one. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperLibActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void previewedWorksBecomeTheRunningLiveWallpaperAndOneIsDeleted() throws Exception {
        LocalWallpaperStore store = LocalWallpaperStore.getInstance(context);
        for (LocalWallpaperInfo left : store.getLocalWallpapers()) { // the library is shared by the tests
            store.delete(left.getLocal_res_path());
        }
        // Create times 2 and 1 put sea in cell 0 and sky in cell 1; the scene paths asserted below
        // depend on that order.
        File sea = saveWork("sea", 2);
        File sky = saveWork("sky", 1);
        ActivityController<WallpaperLibActivity> controller =
                Robolectric.buildActivity(WallpaperLibActivity.class).setup();
        WallpaperLibActivity library = controller.get();
        GridView grid = (GridView) library.findViewById(R.id.me_local_grid_wallpaper);
        cell(grid, 0).findViewById(R.id.iv_crop).performClick();

        // The crop button starts the preview; its intent is taken from the library's queue and
        // used to build the preview activity.
        Intent preview = shadowOf(library).getNextStartedActivity();
        PreviewWallpaperActivity previewPage =
                Robolectric.buildActivity(PreviewWallpaperActivity.class, preview).setup().get();
        previewPage.findViewById(R.id.preview_set_wallpaper).performClick();
        TestEnv.settle();
        Intent chooser = shadowOf(previewPage).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        ComponentName service = chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        assertEquals(MagicLiveWallpaperService.class.getName(), service.getClassName());

        // The engine is taken through create, surface and visible by hand, as the system would;
        // the test passes null for both the holder and the surface.
        WallpaperService.Engine engine = Robolectric.setupService(MagicLiveWallpaperService.class).onCreateEngine();
        engine.onCreate(null);
        engine.onSurfaceCreated(null);
        engine.onVisibilityChanged(true);
        // The engine's private wrapper field is read by reflection to see which scene path is
        // loaded.
        Field wrapper = engine.getClass().getDeclaredField("wrapper");
        wrapper.setAccessible(true);
        // The engine loads the copy under files/wallper, not the folder under works.
        assertEquals(new File(context.getFilesDir(), "wallper/sea").getAbsolutePath(),
                ((JellyFishNativeWrapper) wrapper.get(engine)).currentScene.path);

        // The other work set while the wallpaper runs shows when the wallpaper is shown again.
        cell(grid, 1).findViewById(R.id.iv_crop).performClick();
        Robolectric.buildActivity(PreviewWallpaperActivity.class, shadowOf(library).getNextStartedActivity())
                .setup().get().findViewById(R.id.preview_set_wallpaper).performClick();
        TestEnv.settle();
        // Hiding and then showing the engine lets it pick up sky, which was set while it was
        // running.
        engine.onVisibilityChanged(false);
        engine.onVisibilityChanged(true);
        TestEnv.settle();
        assertEquals(new File(context.getFilesDir(), "wallper/sky").getAbsolutePath(),
                ((JellyFishNativeWrapper) wrapper.get(engine)).currentScene.path);

        cell(grid, 1).findViewById(R.id.iv_item_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The share entry must be hidden for this local work; delete is then triggered straight
        // through the menu's item id.
        assertFalse(menu.getMenu().findItem(R.id.menu_share).isVisible());
        menu.getMenu().performIdentifierAction(R.id.menu_delete, 0);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Confirming the dialog deletes sky's folder and its row; the grid refreshes once settled.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestEnv.settle();
        assertFalse(sky.exists());
        assertTrue(sea.exists());
        assertEquals(1, store.getLocalWallpapers().size());
        assertEquals(1, grid.getAdapter().getCount());
        // Destroying the activity before removing sea leaves the shared store empty for the other
        // tests.
        controller.destroy();
        store.delete(sea.getAbsolutePath());
    }

    @Test
    public void aWorkWhoseFolderIsGoneLeavesTheLiveWallpaperAsItWas() throws Exception {
        // A bare Activity is enough as the host that ThumbnailUtil.setWallpaper needs.
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        File sun = saveWork("sun", 3);
        ThumbnailUtil.setWallpaper(page, sun.getAbsolutePath(), null);
        TestEnv.settle();
        // No works/gone folder exists, so this call must fail with a toast and leave sun's copy in
        // place.
        ThumbnailUtil.setWallpaper(page, new File(context.getFilesDir(), "works/gone").getAbsolutePath(), null);
        TestEnv.settle();
        assertTrue(new File(context.getFilesDir(), "wallper/sun/scene.xml.aes").exists());
        assertEquals("Could not apply this work", ShadowToast.getTextOfLatestToast());
        LocalWallpaperStore.getInstance(context).delete(sun.getAbsolutePath());
    }

    /** A work folder with its thumbnail and scene, saved in the library. */
    private File saveWork(String name, long time) throws Exception {
        File dir = new File(context.getFilesDir(), "works/" + name);
        dir.mkdirs();
        // The thumbnail file, named thumbnil, is left empty; the scene holds the work's name so
        // each copy differs.
        new FileOutputStream(new File(dir, "thumbnil")).close();
        FileOutputStream scene = new FileOutputStream(new File(dir, "scene.xml.aes"));
        scene.write(name.getBytes("UTF-8"));
        scene.close();
        LocalWallpaperInfo info = new LocalWallpaperInfo();
        info.setLocal_res_path(dir.getAbsolutePath());
        info.setRes_name(name);
        info.setIsdefault_name(0);
        // The create time passed in decides the grid order the first test relies on.
        info.setCreate_time(time);
        LocalWallpaperStore.getInstance(context).save(info);
        return dir;
    }

    /**
     * A GridView makes no child views until it is measured and laid out, so the grid is sized to
     * 1080 by 1920 first. Child indexes count from the first visible position: with position 1 and
     * first visible 0, child 1 is returned.
     */
    private static View cell(GridView grid, int position) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }
}
