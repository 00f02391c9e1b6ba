/*
 * Checks the notification screen in two modes, picked by the "from" extra, against a fresh test
 * server per test. The first test builds the moment data itself: bob praises and comments on ann's
 * moment, then, as ann, the fetched comments and praises are saved into the comment DAO the way
 * the home page's poll would. The screen lists those two stored items, a row opens the moment
 * detail page, and destroying the screen marks them read. The second test seeds a share, has
 * another user comment on it, and checks that the work notification is listed and that a
 * last-notification id is stored.
 */
package com.prirara.finger.gp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prirara.finger.gp.MomentTestUsers;
import com.prirara.finger.gp.R;
import com.prirara.finger.gp.TestEnv;
import com.prirara.finger.gp.bean.MomentCommentInfo;
import com.prirara.finger.gp.data.MomentCommentDao;
import com.prirara.finger.gp.net.MomentCommentRequest;
import com.prirara.finger.gp.net.MomentPraiseRequest;
import com.prirara.finger.gp.net.comment.CommentPostTask;
import com.prirara.finger.gp.utils.PraiseHelper;
import com.prirara.finger.gp.utils.UserPrefs;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationInfoActivityTest {
    /**
     * Each test starts its own server and the tearDown below stops it.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestEnv.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The author's comment list shows another user's praise and comment; a row opens the moment. */
    @Test
    public void praiseAndCommentListed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        JSONObject author = MomentTestUsers.register(server, "ann");
        MomentTestUsers.use(author);
        String momentId = MomentTestUsers.sendMoment("snow");
        MomentTestUsers.use(MomentTestUsers.register(server, "bob"));
        Handler handler = new Handler(Looper.getMainLooper());
        // Both the praise and the comment are made while bob is active; settle runs before the
        // active user changes back to ann.
        PraiseHelper.sendPraise(context, momentId, 0, handler, 1, 2);
        new CommentPostTask(context, 1, handler, 3).postComment(momentId, "", "", "cold!");
        TestEnv.settle();

        // the home page's poll stores what others did to the author's moments
        MomentTestUsers.use(author);
        // Comments and praises go into the same DAO, so together they give the two new items
        // counted below.
        for (MomentCommentInfo info : new MomentCommentRequest(context).fetchMyComments()) {
            MomentCommentDao.getInstance(context).saveItem(info);
        }
        for (MomentCommentInfo info : new MomentPraiseRequest(context).fetchMyPraises()) {
            MomentCommentDao.getInstance(context).saveItem(info);
        }

        // One comment plus one praise, neither marked read yet, makes a new count of 2.
        assertEquals(2, MomentCommentDao.getInstance(context).getNewCount());

        // A "from" of 3 shows the stored moment items with comment_info row views;
        // workNotificationsFetched passes 1 and gets notification rows instead.
        Intent intent = new Intent(context, NotificationInfoActivity.class).putExtra("from", 3);
        ActivityController<NotificationInfoActivity> controller =
                Robolectric.buildActivity(NotificationInfoActivity.class, intent).setup();
        NotificationInfoActivity activity = controller.get();
        TestEnv.settle();
        ListView list = (ListView) activity.findViewById(R.id.notification_info_list);
        assertEquals(2, list.getAdapter().getCount());
        StringBuilder shown = new StringBuilder();
        // Each row is rendered as "user:content;" and collected, so the checks below hold whatever
        // order the two rows come in.
        for (int i = 0; i < 2; i++) {
            View row = list.getAdapter().getView(i, null, list);
            shown.append(((TextView) row.findViewById(R.id.comment_info_username)).getText()).append(':')
                    .append(((TextView) row.findViewById(R.id.comment_info_content)).getText()).append(';');
        }
        assertTrue(shown.toString(), shown.toString().contains("bob:cold!;"));
        // The praise row has no content, so it renders as "bob:;" next to the comment's
        // "bob:cold!;".
        assertTrue(shown.toString(), shown.toString().contains("bob:;"));

        // Whichever item sits in row 0, both belong to the same moment, so the id check holds
        // either way.
        list.getAdapter().getView(0, null, list).findViewById(R.id.comment_info_items_layout).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(momentId, detail.getStringExtra("momentid"));
        // The default passed here is true, so this only passes if the screen puts an explicit
        // false for "delete_show".
        assertFalse(detail.getBooleanExtra("delete_show", true));

        // closing the list marks what it showed as read
        controller.pause().stop().destroy();
        // The count goes from 2 to 0 only after the full pause, stop and destroy sequence has run.
        assertEquals(0, MomentCommentDao.getInstance(context).getNewCount());
    }

    /** Fetched notifications on the user's works are stored, listed, and the newest id is kept. */
    @Test
    public void workNotificationsFetched() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        JSONObject author = MomentTestUsers.register(server, "cid");
        // The share is seeded directly on the server as owned by cid, with a two-byte file, so no
        // upload flow is involved.
        String shareId = server.seedShare("cid", "dunes", "png", new byte[] {1, 2});
        MomentTestUsers.use(MomentTestUsers.register(server, "dee"));
        // dee comments on the share; the task is built with 0 here where the moment tests pass 1.
        new CommentPostTask(context, 0, new Handler(Looper.getMainLooper()), 1).postComment(shareId, "", "", "great shot");
        // The screen is opened as cid, the owner of the commented share.
        MomentTestUsers.use(author);

        Intent intent = new Intent(context, NotificationInfoActivity.class).putExtra("from", 1);
        NotificationInfoActivity activity = Robolectric.buildActivity(NotificationInfoActivity.class, intent).setup().get();
        TestEnv.settle();
        ListView list = (ListView) activity.findViewById(R.id.notification_info_list);
        boolean shown = false;
        // Every row is scanned because the count and order of notifications are not fixed; shown
        // turns true if any row has both dee's name and the message.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            shown |= ("dee".equals(((TextView) row.findViewById(R.id.notification_info_username)).getText().toString())
                    && "great shot".equals(((TextView) row.findViewById(R.id.notification_info_msg)).getText().toString()));
        }
        assertTrue(shown);
        // Only a positive value is checked, as the id itself comes from the server.
        assertTrue(UserPrefs.getLastNotificationId(context) > 0);
    }
}
