/*
 * Tests publishing a moment from picked pictures, against a fresh test server per test. setUp
 * writes two small picture files; pickAndOpenPublish opens the image preview with none picked,
 * checks that Done does nothing yet, picks the current picture and builds the publish screen from
 * the intent Done starts. Tests then check a signed-in publish that uploads and posts, a refusal
 * without a session, a retry after a failed upload, and a failed post when the server is down.
 * Outcomes are read back from the server's moment list or from toasts.
 */
package com.prirara.finger.gp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.TestEnv;
import com.prirara.finger.gp.net.HttpClient;
import com.prirara.finger.gp.utils.UserPrefs;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Previewed pictures picked and published as a moment: uploaded with the session, then posted. */
@RunWith(RobolectricTestRunner.class)
public class PublishActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    /**
     * Paths of the two files written in setUp, handed to the preview as its pictures to show.
     */
    private ArrayList<String> pictures;

    @Before
    public void setUp() throws Exception {
        server = TestEnv.startServer();
        String dir = app.getFilesDir() + "/pictures/";
        // Two two-byte files, a.jpg and b.jpg, are written under the app's files directory so the
        // preview has real paths.
        pictures = new ArrayList<String>(Arrays.asList(CreateTestKit.file(dir + "a.jpg", new byte[]{1, 2}).getPath(),
                CreateTestKit.file(dir + "b.jpg", new byte[]{3, 4}).getPath()));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The preview with nothing picked yet; the current picture is picked and Done tapped. */
    private PublishActivity pickAndOpenPublish() {
        PreviewImageActivity preview = Robolectric.buildActivity(PreviewImageActivity.class,
                new Intent(app, PreviewImageActivity.class).putStringArrayListExtra("image_priview", pictures)
                        .putStringArrayListExtra("image_select", new ArrayList<String>())).setup().get();
        preview.findViewById(R.id.toolbar_option).performClick();
        // Done with nothing picked must start no activity.
        assertEquals(null, shadowOf(preview).getNextStartedActivity());
        // Picking the current picture selects only the first path, which the select_result extra
        // must then hold alone.
        preview.findViewById(R.id.preview_choose).performClick();
        preview.findViewById(R.id.toolbar_option).performClick();
        Intent intent = shadowOf(preview).getNextStartedActivity();
        assertEquals(Arrays.asList(pictures.get(0)), intent.getStringArrayListExtra("select_result"));
        // The publish screen is built from the intent the preview started, so it sees exactly the
        // picked list.
        return Robolectric.buildActivity(PublishActivity.class, intent).setup().get();
    }

    @Test
    public void aPickedPictureIsUploadedAndPostedAsAMoment() throws Exception {
        // Signing in before the screen opens gives the upload a session.
        CreateTestKit.signIn(server, "poster");
        final PublishActivity publish = pickAndOpenPublish();
        ((EditText) publish.findViewById(R.id.publish_info_text)).setText("At the beach");
        publish.findViewById(R.id.toolbar_option).performClick();
        // Waits until the publish screen has started its next activity, which happens after upload
        // and post.
        TestEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(publish).peekNextStartedActivity() != null;
            }
        });
        assertEquals(UserCommunicationActivity.class.getName(),
                shadowOf(publish).getNextStartedActivity().getComponent().getClassName());
        // The moment list is fetched from the server by the signed-in user's uid.
        JSONArray moments = new JSONArray(HttpClient.post(server.baseUrl() + "magic/getusermoments",
                "uid=" + UserPrefs.getUid(app)));
        assertEquals(1, moments.length());
        JSONObject moment = moments.getJSONObject(0);
        assertEquals("At the beach", moment.getString("content"));
        assertEquals(1, moment.getJSONArray("urls").length());
        // The single image URL points into the server's upload files, showing the picture was
        // uploaded, not linked locally.
        assertTrue(moment.getJSONArray("urls").getJSONObject(0).getString("image").contains("/files/upload/"));
    }

    @Test
    public void withoutASessionThePicturesAreNotUploaded() throws Exception {
        PublishActivity publish = pickAndOpenPublish();
        // No sign-in was made in this test, so the upload has no session.
        publish.findViewById(R.id.toolbar_option).performClick();
        TestEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return RuntimeEnvironment.getApplication().getString(R.string.hint_upload_failed)
                        .equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(app.getString(R.string.hint_upload_failed), ShadowToast.getTextOfLatestToast());
        // No moment exists on the server for uid 1 after the refused upload.
        assertEquals(0, new JSONArray(HttpClient.post(server.baseUrl() + "magic/getusermoments", "uid=1")).length());
    }

    @Test
    public void afterAFailedUploadTheScreenIsFreeAndATryWithASessionPostsThePictureOnce() throws Exception {
        final PublishActivity publish = pickAndOpenPublish();
        publish.findViewById(R.id.toolbar_option).performClick();
        TestEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.getString(R.string.hint_upload_failed).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // After the failed upload the wait view is hidden, so the screen can be used again.
        assertEquals(View.GONE, publish.findViewById(R.id.publish_wait).getVisibility());

        CreateTestKit.signIn(server, "poster");
        // The same screen is tried again after signing in, without reopening it.
        publish.findViewById(R.id.toolbar_option).performClick();
        TestEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(publish).peekNextStartedActivity() != null;
            }
        });
        JSONArray moments = new JSONArray(HttpClient.post(server.baseUrl() + "magic/getusermoments",
                "uid=" + UserPrefs.getUid(app)));
        // The moment holds one picture, so the failed first try left no extra copy.
        assertEquals(1, moments.getJSONObject(0).getJSONArray("urls").length());
    }

    @Test
    public void aPostTheServerDoesNotAnswerIsReportedAsFailed() throws Exception {
        // The server is stopped first, so the post cannot be answered.
        server.stop();
        // The preview is skipped: the intent passes both pictures, share ids "7" and "8", and
        // publish type 1 directly.
        PublishActivity publish = Robolectric.buildActivity(PublishActivity.class, new Intent(app, PublishActivity.class)
                .putStringArrayListExtra(PublishActivity.selectResultKey, pictures)
                .putStringArrayListExtra("shareid_list", new ArrayList<String>(Arrays.asList("7", "8")))
                .putExtra("publish_type", 1)).setup().get();
        publish.findViewById(R.id.toolbar_option).performClick();
        TestEnv.settle();
        // A post with no answer shows the publish-failed toast, not the upload-failed one.
        assertEquals(app.getString(R.string.hint_publish_failed), ShadowToast.getTextOfLatestToast());
    }
}
