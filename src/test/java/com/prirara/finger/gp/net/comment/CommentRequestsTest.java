/*
 * Posts and lists comments on one share seeded into a StubServer, as a user registered as "cara".
 * A Handler on the main looper records every message that CommentPostTask sends back, so the tests
 * can count successful posts. Each post is followed by TestEnv.settle() so its message has arrived
 * before anything is asserted.
 */
package com.prirara.finger.gp.net.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.prirara.finger.gp.MomentTestUsers;
import com.prirara.finger.gp.TestEnv;
import com.prirara.finger.gp.bean.OnlineCommentInfoResult;
import com.prirara.finger.gp.utils.UserPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CommentRequestsTest {
    private StubServer server;
    private Context context;
    private String shareId;
    /**
     * Holds copies made with Message.obtain(msg), because the looper recycles the original message
     * once handleMessage returns.
     */
    private final ArrayList<Message> posted = new ArrayList<Message>();
    private Handler handler;

    @Before
    public void setUp() throws Exception {
        server = TestEnv.startServer();
        context = RuntimeEnvironment.getApplication();
        shareId = server.seedShare("owner", "sea", "png", new byte[] {1, 2, 3});
        MomentTestUsers.use(MomentTestUsers.register(server, "cara"));
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                posted.add(Message.obtain(msg));
            }
        };
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void post(String recvUid, String commentId, String text) throws Exception {
        // The constructor arguments 0 and 7 are passed as they stand; only the handler matters to
        // these tests.
        new CommentPostTask(context, 0, handler, 7).postComment(shareId, recvUid, commentId, text);
        TestEnv.settle();
    }

    /** Share comments come newest first in pages of PAGE_SIZE, "more" telling whether a page follows. */
    @Test
    public void pagesNewestFirst() throws Exception {
        // The loop runs PAGE_SIZE + 1 times. For example, with a PAGE_SIZE of 10, posts c0 to c10
        // give page 0 as c10 down to c1 with more true, and page 1 as c0 alone with more false.
        for (int i = 0; i <= CommentListLoader.PAGE_SIZE; i++) {
            post("", "", "c" + i);
        }
        assertEquals(CommentListLoader.PAGE_SIZE + 1, posted.size());
        // A successful post reports the share id as the message's obj.
        assertEquals(shareId, posted.get(0).obj);

        OnlineCommentInfoResult first = new CommentListLoader(context, 0).requestComments(shareId, 0);
        assertEquals(CommentListLoader.PAGE_SIZE, first.comment.size());
        assertEquals("c" + CommentListLoader.PAGE_SIZE, first.comment.get(0).data);
        // The comment is credited to the registered user's nick.
        assertEquals("cara", first.comment.get(0).postuser.nick);
        assertTrue(first.more);
        OnlineCommentInfoResult second = new CommentListLoader(context, 0).requestComments(shareId, 1);
        assertEquals("c0", second.comment.get(0).data);
        assertFalse(second.more);
    }

    /** Refused posts (a stale token, a reply to no comment) report nothing; a missing share loads null. */
    @Test
    public void refusalsReportNothing() throws Exception {
        post("", "", "first");
        String uid = UserPrefs.getUid(context);
        // Replies to comment id "999", which was never created.
        post(uid, "999", "reply to nothing");
        UserPrefs.setToken(context, "stale");
        post("", "", "after logout");

        // Only the first post reached the handler; neither refused post sent a message.
        assertEquals(1, posted.size());
        assertEquals(1, new CommentListLoader(context, 0).requestComments(shareId, 0).comment.size());
        // The same share loaded with 1 in place of 0 as the second constructor argument gives null
        // rather than an empty list.
        assertNull(new CommentListLoader(context, 1).requestComments(shareId, 0));
    }
}
