/*
 * Robolectric tests of the moments feed shown by UserCommunicationActivity, with a StubServer
 * started for each test. Each test registers an author and a follower through MomentTestUsers,
 * posts a moment as the author, sets the follow on the server directly, then switches to the
 * follower before opening the feed. One test praises and comments on the moment through the row's
 * action popup and checks the row, then the stored moment. The other opens the feed with no
 * network, brings the network back and triggers the refresh listener directly.
 */
package com.prirara.finger.gp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.prirara.finger.gp.MomentTestUsers;
import com.prirara.finger.gp.R;
import com.prirara.finger.gp.TestEnv;
import com.prirara.finger.gp.adapter2.CommunicationViewHolder;
import com.prirara.finger.gp.bean.CommunicationInfo;
import com.prirara.finger.gp.net.CommunicationInfoLoader;
import com.prirara.finger.gp.view.LoadMoreRecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UserCommunicationActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // A new server per test, so users and moments do not carry over.
        server = TestEnv.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A follower sees a moment in the feed, praises it and comments on it from its action bar. */
    @Test
    public void followerPraisesAndComments() throws Exception {
        // register returns the account as JSON, and its "uid" is used for the follow.
        JSONObject author = MomentTestUsers.register(server, "ann");
        JSONObject follower = MomentTestUsers.register(server, "bob");
        // The moment is sent as whichever user is in use, so the author is switched in first.
        MomentTestUsers.use(author);
        String momentId = MomentTestUsers.sendMoment("first light");
        server.setFollow(follower.getString("uid"), author.getString("uid"), true);
        MomentTestUsers.use(follower);

        // The follower is the current user when the feed loads, so it shows moments of the users
        // they follow.
        UserCommunicationActivity activity = Robolectric.buildActivity(UserCommunicationActivity.class).setup().get();
        TestEnv.settle();
        LoadMoreRecyclerView list = (LoadMoreRecyclerView) activity.findViewById(R.id.communication_info_list);
        // The first moment row sits at adapter position 1.
        CommunicationViewHolder row = (CommunicationViewHolder) list.findViewHolderForAdapterPosition(1);
        assertEquals("ann", row.userName.getText().toString());
        assertEquals("first light", row.descText.getText().toString());

        // action 0 praises
        row.replyButton.performClick();
        ((ViewGroup) row.communicationHelper.getContentView()).getChildAt(0).performClick();
        TestEnv.settle();
        // Looked up again after the praise, since the list may have rebound the row after the
        // update.
        row = (CommunicationViewHolder) list.findViewHolderForAdapterPosition(1);
        assertEquals("bob", row.praiseList.getText().toString());

        // action 1 comments through the reply dialog
        row.replyButton.performClick();
        ((ViewGroup) row.communicationHelper.getContentView()).getChildAt(1).performClick();
        // The comment action opens a reply dialog, which is the latest dialog shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_reply_content)).setText("lovely");
        dialog.findViewById(R.id.dialog_reply_send).performClick();
        TestEnv.settle();
        ListAdapter comments = row.commentList.getAdapter();
        assertEquals(1, comments.getCount());
        TextView line = (TextView) comments.getView(0, null, row.commentList)
                .findViewById(R.id.item_comments_reply_content);
        // A comment line reads as the commenter's nick, a colon, then the text.
        assertEquals("bob: lovely", line.getText().toString());

        // Loaded again by id, so the praise and the comment must have been saved, not only shown.
        CommunicationInfo stored = new CommunicationInfoLoader(RuntimeEnvironment.getApplication()).load(momentId);
        assertEquals("bob", stored.praise.get(0).getNick());
        assertEquals("lovely", stored.comment.get(0).data);
    }

    /** Opened offline, the feed shows once it is pulled to refresh with the network back. */
    @Test
    public void openedOfflineTheFeedShowsOnAPull() throws Exception {
        JSONObject author = MomentTestUsers.register(server, "ann");
        JSONObject follower = MomentTestUsers.register(server, "bob");
        MomentTestUsers.use(author);
        MomentTestUsers.sendMoment("first light");
        server.setFollow(follower.getString("uid"), author.getString("uid"), true);
        MomentTestUsers.use(follower);
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored after the offline open.
        NetworkInfo network = manager.getActiveNetworkInfo();
        // No active network makes the app see itself as offline when the feed opens.
        shadowOf(manager).setActiveNetworkInfo(null);
        UserCommunicationActivity activity = Robolectric.buildActivity(UserCommunicationActivity.class).setup().get();
        TestEnv.settle();

        shadowOf(manager).setActiveNetworkInfo(network);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.communication_swiperefresh_layout);
        // The refresh listener is a private field, so it is read by reflection and called as a
        // pull would call it, with no touch gesture.
        Field pull = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pull.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pull.get(swipe)).onRefresh();
        TestEnv.settle();
        LoadMoreRecyclerView list = (LoadMoreRecyclerView) activity.findViewById(R.id.communication_info_list);
        CommunicationViewHolder row = (CommunicationViewHolder) list.findViewHolderForAdapterPosition(1);
        assertEquals("first light", row.descText.getText().toString());
        // After the load, the refreshing spinner must be off again.
        assertFalse(swipe.isRefreshing());
    }
}
