/*
 * Robolectric tests that drive publishing a moment against a stub server: opening the publish
 * sheet, making a styled text picture, picking a photo from a media store faked through
 * CreateTestKit, publishing, and reading the moment back in the feed. Robolectric records started
 * activities instead of launching them, so each step builds the next screen from the intent the
 * previous one started. setUp registers a user, fills the static picture list with one photo file,
 * registers the fake media store provider, grants storage reading and builds the moments screen. A
 * new stub server is started for each test and stopped after it.
 */
package com.prirara.finger.gp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.prirara.finger.gp.MomentTestUsers;
import com.prirara.finger.gp.R;
import com.prirara.finger.gp.TestEnv;
import com.prirara.finger.gp.adapter.TextColorAdapter;
import com.prirara.finger.gp.adapter2.CommunicationViewHolder;
import com.prirara.finger.gp.multiimage.MultiImageSelectorActivity;
import com.prirara.finger.gp.net.CommunicationApi;
import com.prirara.finger.gp.view.LoadMoreRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PublishMomentTest {
    private StubServer server;
    /**
     * Kept as a controller, not an activity, so the feed test can deliver the publish screen's
     * intent to this same instance with newIntent.
     */
    private ActivityController<UserCommunicationActivity> moments;

    @Before
    public void setUp() throws Exception {
        server = TestEnv.startServer();
        MomentTestUsers.use(MomentTestUsers.register(server, "ann"));
        // A five-byte file in the cache dir is the only picture the selector will offer.
        File photo = CreateTestKit.file(RuntimeEnvironment.getApplication().getCacheDir() + "/beach.jpg",
                new byte[] {(byte) 0xff, (byte) 0xd8, 1, 2, 3});
        // PICTURES is static, so entries left by an earlier test would otherwise add cells to the
        // selector grid.
        CreateTestKit.PICTURES.clear();
        CreateTestKit.PICTURES.add(new Object[] {photo.getPath(), "Camera"});
        Robolectric.setupContentProvider(CreateTestKit.MediaStoreProvider.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // setup() runs the whole create/start/resume sequence, so the toolbar and feed views exist
        // when the tests click them.
        moments = Robolectric.buildActivity(UserCommunicationActivity.class).setup();
        TestEnv.settle();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void clickMenu(Activity activity) {
        // Every screen in the flow uses this toolbar button to go on: publish sheet, done in the
        // selector, publish, and the preview's action.
        activity.findViewById(R.id.toolbar_option).performClick();
    }

    /** Opens the publish sheet of the moments screen and picks one of its options. */
    private Intent option(int id) throws Exception {
        clickMenu(moments.get());
        TestEnv.settle();
        // The sheet is the latest dialog shown, so its option views are found there.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        // getNextStartedActivity also removes the intent from the recorded queue, so each intent
        // is read once.
        return shadowOf(moments.get()).getNextStartedActivity();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        TestEnv.settle();
        return activity;
    }

    /** Picks the photo in the selector and goes on to publishing. */
    private PublishActivity pickPhoto(Intent selectorIntent) throws Exception {
        MultiImageSelectorActivity selector = open(MultiImageSelectorActivity.class, selectorIntent);
        GridView grid = (GridView) selector.findViewById(R.id.mis_grid);
        // The adapter builds a fresh cell view for position 0, the only photo; clicking it runs
        // the cell's listener without any layout pass.
        grid.getAdapter().getView(0, null, grid).performClick();
        clickMenu(selector);
        return open(PublishActivity.class, shadowOf(selector).getNextStartedActivity());
    }

    /** A copy as the system hands intents between activities (Robolectric shares the extras' objects). */
    private static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinds the parcel after writing so createFromParcel reads the intent from its first
        // byte.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    private static View cell(PublishActivity publish, int index) {
        GridView grid = (GridView) publish.findViewById(R.id.publish_info_image);
        // Builds the cell view at that index straight from the adapter, so cells beyond the
        // visible area can be clicked too.
        return grid.getAdapter().getView(index, null, grid).findViewById(R.id.album_image);
    }

    /** A styled text picture and a photo are published with a text and show in the feed. */
    @Test
    public void textPictureAndPhoto() throws Exception {
        DaziActivity dazi = open(DaziActivity.class, option(R.id.communication_option_dazi));
        ((EditText) dazi.findViewById(R.id.dazi_text)).setText("good morning");
        clickMenu(dazi);
        // The text picture made in the dazi screen is carried into the publish screen by the
        // intent dazi started.
        PublishActivity publish = open(PublishActivity.class, shadowOf(dazi).getNextStartedActivity());

        // the empty cell adds pictures to the one there
        cell(publish, 1).performClick();
        // The click on the empty cell started the selector, whose intent is used to pick the photo
        // into a second publish screen.
        final PublishActivity second = pickPhoto(shadowOf(publish).getNextStartedActivity());
        // Three cells here are the two pictures plus the empty adding cell, just as one picture
        // came with the empty cell at index 1.
        assertEquals(3, ((GridView) second.findViewById(R.id.publish_info_image)).getAdapter().getCount());
        ((EditText) second.findViewById(R.id.publish_info_text)).setText("two pictures");
        clickMenu(second);
        // The post goes out in the background, and the publish screen starting its next activity
        // marks it as done; peek leaves that intent queued for the next step.
        TestEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(second).peekNextStartedActivity() != null;
            }
        });

        // Delivering the intent to the existing moments screen mirrors going back to the feed
        // after publishing.
        moments.newIntent(shadowOf(second).getNextStartedActivity());
        TestEnv.settle();
        LoadMoreRecyclerView list = (LoadMoreRecyclerView) moments.get().findViewById(R.id.communication_info_list);
        // The new moment is expected at adapter position 1 of the feed.
        CommunicationViewHolder row = (CommunicationViewHolder) list.findViewHolderForAdapterPosition(1);
        assertEquals("two pictures", row.descText.getText().toString());
        assertEquals(2, row.contentImages.getAdapter().getCount());

        // a picture of the moment opens in the image pager
        row.contentImages.getAdapter().getView(1, null, row.contentImages).findViewById(R.id.album_image).performClick();
        Intent image = shadowOf(moments.get()).getNextStartedActivity();
        assertEquals(1, image.getIntExtra("image_index", -1));
        // The pager gets the picture URLs as served by the stub server, so the pictures were
        // uploaded, not kept as local paths.
        assertTrue(image.getStringArrayListExtra("image_select").get(1).startsWith(server.baseUrl()));
    }

    /** A reused swatch view shows its own colour and tick, and a colour chosen before its swatch is shown is ticked. */
    @Test
    public void textColourSwatches() throws Exception {
        DaziActivity dazi = open(DaziActivity.class, option(R.id.communication_option_dazi));
        GridView grid = (GridView) dazi.findViewById(R.id.dazi_color_grid);
        int[] colors = dazi.getResources().getIntArray(R.array.dazi_text_colors);
        // The view shown for position 1 is passed as the convertView for position 2, so the
        // assertions check that rebinding drops the old swatch's colour and tick.
        View swatch = grid.getAdapter().getView(2, grid.getChildAt(1), grid);
        assertEquals(colors[2], ((ColorDrawable) swatch.findViewById(R.id.text_color_select).getBackground()).getColor());
        assertEquals(View.GONE, swatch.findViewById(R.id.color_select_mark).getVisibility());

        // A new adapter lets the colour be chosen before any view for index 4 exists.
        TextColorAdapter palette = new TextColorAdapter(dazi, colors, new Handler(), 0);
        palette.selectColor(4);
        assertEquals(View.VISIBLE, palette.getView(4, null, grid).findViewById(R.id.color_select_mark).getVisibility());
    }

    /** A photo removed in the preview leaves nothing to publish, and the post is refused. */
    @Test
    public void momentWithoutPicturesRefused() throws Exception {
        PublishActivity publish = pickPhoto(option(R.id.communication_option_image));
        cell(publish, 0).performClick();
        Intent previewIntent = shadowOf(publish).getNextStartedActivity();
        // The preview gets a parcelled copy so its changes to the extras cannot reach the objects
        // in the publish screen's intent.
        ActivityController<CommunicationImageActivity> controller =
                Robolectric.buildActivity(CommunicationImageActivity.class, parcelled(previewIntent));
        // The calling activity must be set before setup so the preview treats publish as the
        // screen waiting for its result.
        shadowOf(controller.get()).setCallingActivity(new ComponentName(publish, PublishActivity.class));
        CommunicationImageActivity preview = controller.setup().get();
        clickMenu(preview);
        assertTrue(preview.isFinishing());
        // The preview's result is parcelled too and handed back as the system would, leaving
        // publish with no picture.
        shadowOf(publish).receiveResult(previewIntent, Activity.RESULT_OK,
                parcelled(shadowOf(preview).getResultIntent()));

        clickMenu(publish);
        TestEnv.settle();
        assertEquals(publish.getString(R.string.publish_image_limit), ShadowToast.getTextOfLatestToast());
        // Page 0 of the server's moments is empty, so the refused post never reached the server.
        assertTrue(new CommunicationApi(publish).getCommunications(0).isEmpty());
    }
}
