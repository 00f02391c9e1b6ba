/*
 * Robolectric tests drive LockerStyleActivity against a StubServer that each test starts and
 * stops, seeding styles through LockerStyleRoutes.addStyle with the package styleZip builds. The
 * first test follows one style from the list through its download, the PreviewLockActivity started
 * with the style's path and that page's apply button, then checks the path kept in UserPrefs and
 * that the In use marker moves after a pause and resume. The second test seeds more styles than
 * one page holds and scrolls the list to make it ask for further pages. choiceOf and scrollToEnd
 * measure and lay out the RecyclerView by hand so the rows they need have views.
 */
package com.prirara.finger.gp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melvinia.core.utils.StorageUtils;
import com.prirara.finger.gp.R;
import com.prirara.finger.gp.TestEnv;
import com.prirara.finger.gp.locker.PreviewLockActivity;
import com.prirara.finger.gp.utils.EditorResourceManager;
import com.prirara.finger.gp.utils.UserPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubserver.LockerStyleRoutes;
import stubserver.StubServer;

/** Locker styles: the online list, downloading a style, previewing and applying it. */
@RunWith(RobolectricTestRunner.class)
public class LockerStyleActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestEnv.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pickedStyleIsDownloadedPreviewedAndAppliedAndTheBundledDefaultAfterIt() throws Exception {
        // addStyle returns the server's id for the style; the downloaded package is expected under
        // LOCKER_DIR as that id plus .zip.
        long id = LockerStyleRoutes.addStyle(server, styleZip(), null);
        ActivityController<LockerStyleActivity> controller =
                Robolectric.buildActivity(LockerStyleActivity.class).setup();
        final LockerStyleActivity activity = controller.get();
        TestEnv.settle();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.locker_style_list);
        assertEquals(2, list.getAdapter().getItemCount()); // the bundled default, then the server's style
        // At first the bundled default at position 0 is the one in use.
        assertEquals("In use", choiceOf(list, 0).getText().toString());
        assertEquals("Preview", choiceOf(list, 1).getText().toString());

        String path = previewAndApply(activity, choiceOf(list, 1));
        assertEquals(new File(EditorResourceManager.LOCKER_DIR, id + ".zip").getAbsolutePath(), path);
        assertTrue(new File(path).isFile());
        assertEquals(path, UserPrefs.getLockerStylePath(activity));

        // After a pause and resume the list shows the marker on the downloaded style at position 1
        // and Preview on the default.
        controller.pause().resume();
        TestEnv.settle();
        assertEquals("In use", choiceOf(list, 1).getText().toString());
        assertEquals("Preview", choiceOf(list, 0).getText().toString());

        // The bundled default has no download: its path is a fixed folder under the SD card path,
        // and applying it replaces the downloaded path in UserPrefs.
        String defaultPath = StorageUtils.getSDCardPath(activity) + "/assets/nativeLockCover/styledefault";
        assertEquals(defaultPath, previewAndApply(activity, choiceOf(list, 0)));
        assertEquals(defaultPath, UserPrefs.getLockerStylePath(activity));
    }

    /** Picks a style; applies it on the preview page that opens, and returns the path it was given. */
    private static String previewAndApply(final LockerStyleActivity activity, TextView choose) throws Exception {
        choose.performClick();
        // The preview may be started after the click returns, so the test polls with peek, which
        // leaves the intent queued for getNextStartedActivity below.
        TestEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewLockActivity.class.getName(), preview.getComponent().getClassName());
        // The preview page is built from the very intent the list sent, so it gets the same locker
        // extra this method returns.
        PreviewLockActivity previewPage = Robolectric.buildActivity(PreviewLockActivity.class, preview).setup().get();
        previewPage.findViewById(R.id.preview_lock_apply).performClick();
        // Apply must end the preview page; the path returned comes from the intent, so it is what
        // the list passed in.
        assertTrue(previewPage.isFinishing());
        return preview.getStringExtra("locker");
    }

    @Test
    public void secondPageIsAskedOnlyWhileTheServerHasMore() throws Exception {
        // Twelve styles exceed the first page of ten, leaving two for the second request.
        for (int i = 0; i < 12; i++) {
            LockerStyleRoutes.addStyle(server, styleZip(), null);
        }
        LockerStyleActivity activity = Robolectric.buildActivity(LockerStyleActivity.class).setup().get();
        TestEnv.settle();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.locker_style_list);
        assertEquals(1 + 10, list.getAdapter().getItemCount() - 1); // the bundled default, a page, the footer

        scrollToEnd(list);
        // The second page adds the last two styles: 1 + 12 rows, with the footer still counted
        // until a request brings nothing.
        assertEquals(1 + 12, list.getAdapter().getItemCount() - 1);
        scrollToEnd(list);
        // Scrolling past the last row asks again; an empty answer is reported with the
        // hint_list_empty toast.
        assertEquals(activity.getString(R.string.hint_list_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(1 + 12, list.getAdapter().getItemCount()); // no more: the loading footer is gone
    }

    private static void scrollToEnd(RecyclerView list) throws Exception {
        // A 1080 by 400 layout shows only a few rows, so scrolling by 100000 pixels reaches the
        // last row and the footer.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 400);
        list.scrollBy(0, 100000);
        // Moving the main looper's clock on by 300 ms runs callbacks posted with a delay after the
        // scroll, before settle and the count check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        TestEnv.settle();
    }

    private static TextView choiceOf(RecyclerView list, int position) {
        // A 1920-pixel tall layout gives positions 0 and 1 views; findViewByPosition returns null
        // for a position not laid out, which assertNotNull reports.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View item = list.getLayoutManager().findViewByPosition(position);
        assertNotNull(item);
        return (TextView) item.findViewById(R.id.locker_style_choose);
    }

    /** A style package: its preview image and app.xml. */
    private static byte[] styleZip() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("preview.png"));
        // A 2 by 2 blue bitmap is compressed as PNG straight into the open zip entry; the quality
        // value 100 has no effect for PNG.
        Bitmap.createBitmap(new int[]{Color.BLUE, Color.BLUE, Color.BLUE, Color.BLUE}, 2, 2,
                Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, zip);
        zip.putNextEntry(new ZipEntry("app.xml"));
        // app.xml carries only a resource_id, and every seeded style uses this same package, so
        // styles differ only by the id the server assigns.
        zip.write("<app><resource_id>7</resource_id></app>".getBytes("UTF-8"));
        zip.close();
        return bytes.toByteArray();
    }
}
