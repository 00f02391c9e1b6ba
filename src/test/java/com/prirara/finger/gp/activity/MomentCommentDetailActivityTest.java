/*
 * Drives the moment detail screen under Robolectric against a test server that each test starts
 * fresh and stops afterwards. setUp registers two users, has "ann" post a moment and "bob" comment
 * on it, then makes ann the active user again, so every test sees the page as the moment's author.
 * open() launches the activity with the moment id and a list position, then settles before any
 * view is read. comment() renders one adapter row to read its text. The tests cover replying and
 * deleting, a moment the server does not have, and toggling praise.
 */
package com.prirara.finger.gp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prirara.finger.gp.MomentTestUsers;
import com.prirara.finger.gp.R;
import com.prirara.finger.gp.TestEnv;
import com.prirara.finger.gp.net.CommunicationInfoLoader;
import com.prirara.finger.gp.net.comment.CommentPostTask;
import com.prirara.finger.gp.view.PraiseListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MomentCommentDetailActivityTest {
    /**
     * Started in setUp and stopped in tearDown, so no data leaks between tests.
     */
    private StubServer server;
    private JSONObject author;
    /**
     * Set from sendMoment in setUp; goneMoment overwrites it before calling open(), so the intent
     * carries an id the server never issued.
     */
    private String momentId;

    @Before
    public void setUp() throws Exception {
        server = TestEnv.startServer();
        author = MomentTestUsers.register(server, "ann");
        JSONObject reader = MomentTestUsers.register(server, "bob");
        MomentTestUsers.use(author);
        momentId = MomentTestUsers.sendMoment("harbour at dusk");
        MomentTestUsers.use(reader);
        // Posted while bob is the active user, so the first row later reads "bob: nice"; the two
        // empty strings are passed through as they stand.
        new CommentPostTask(RuntimeEnvironment.getApplication(), 1, new Handler(Looper.getMainLooper()), 1)
                .postComment(momentId, "", "", "nice");
        // Switching back last means open() and every tap in the tests run as the author, which is
        // what makes the delete button and the author's praise name apply.
        MomentTestUsers.use(author);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The position 3 put here is the value replyThenDelete expects to see echoed back in the
     * result intent.
     */
    private Activity open() throws Exception {
        // as the author's own moments list opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MomentCommentDetailActivity.class)
                .putExtra("momentid", momentId).putExtra("position", 3);
        // setup() takes the activity through create, start and resume; the tests read loaded views
        // only after the settle call that follows.
        Activity activity = Robolectric.buildActivity(MomentCommentDetailActivity.class, intent).setup().get();
        TestEnv.settle();
        return activity;
    }

    private static String comment(Activity activity, int index) {
        ListView comments = (ListView) activity.findViewById(R.id.communication_info_comments);
        // Passing a null convertView makes the adapter build a fresh row, so this works even
        // though the ListView may never have laid out children.
        View row = comments.getAdapter().getView(index, null, comments);
        return ((TextView) row.findViewById(R.id.item_comments_reply_content)).getText().toString();
    }

    /** The author replies to a comment, then deletes the moment, which is gone from the server. */
    @Test
    public void replyThenDelete() throws Exception {
        Activity activity = open();
        assertEquals("harbour at dusk", ((TextView) activity.findViewById(R.id.communication_info_desc)).getText().toString());
        assertEquals("bob: nice", comment(activity, 0));

        ListView comments = (ListView) activity.findViewById(R.id.communication_info_comments);
        // The click goes to the row's inner layout, and the dialog it opens is then fetched as the
        // most recent one.
        comments.getAdapter().getView(0, null, comments).findViewById(R.id.item_comments_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_reply_content)).setText("thanks");
        dialog.findViewById(R.id.dialog_reply_send).performClick();
        TestEnv.settle();
        // The reply is now at index 0, above bob's comment, and its text names both the replier
        // and the user replied to.
        assertEquals("ann: Reply@bob: thanks", comment(activity, 0));

        // Deleting finishes the screen with RESULT_OK and returns the position it was opened with;
        // a null load confirms the moment is gone from the server.
        activity.findViewById(R.id.communication_info_delete).performClick();
        TestEnv.settle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(3, shadowOf(activity).getResultIntent().getIntExtra("position", -1));
        assertNull(new CommunicationInfoLoader(activity).load(momentId));
    }

    /** A moment gone from the server: the spinner goes away and taps on the author or picture do nothing. */
    @Test
    public void goneMoment() throws Exception {
        momentId = "999999";
        Activity activity = open();
        // Even with nothing to show, the wait view must end up hidden rather than spinning on.
        assertEquals(View.GONE, activity.findViewById(R.id.communication_wait).getVisibility());
        activity.findViewById(R.id.communication_info_user_image).performClick();
        activity.findViewById(R.id.communication_info_image).performClick();
        // Neither tap may start an activity, since there is no loaded author or picture to open.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** The praise action adds the user's praise, and the same action then takes it back. */
    @Test
    public void praiseToggles() throws Exception {
        Activity activity = open();
        PraiseListView praise = (PraiseListView) activity.findViewById(R.id.communication_praise_list);
        // The popup is read straight from the activity's field; its first child is the praise
        // action whose label is checked below.
        ViewGroup actions = (ViewGroup) ((MomentCommentDetailActivity) activity).actionPopup.getContentView();

        actions.getChildAt(0).performClick();
        TestEnv.settle();
        assertEquals("ann", praise.getText().toString());
        // Tapping reply shows the popup again, so its first child's label reflects the state after
        // the praise.
        activity.findViewById(R.id.communication_info_reply).performClick();
        assertEquals("Unlike", ((TextView) actions.getChildAt(0)).getText().toString());

        Thread.sleep(750); // taps within 700 ms are dropped
        actions.getChildAt(0).performClick();
        TestEnv.settle();
        // With the only praise taken back, the praise list is hidden rather than shown empty.
        assertEquals(View.GONE, praise.getVisibility());
        activity.findViewById(R.id.communication_info_reply).performClick();
        assertEquals("Like", ((TextView) actions.getChildAt(0)).getText().toString());
        // The server side agrees: the moment's praise list is empty after the second tap.
        assertTrue(new CommunicationInfoLoader(activity).load(momentId).praise.isEmpty());
    }
}
