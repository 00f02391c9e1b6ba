/*
 * Robolectric tests of following another user, run against a StubServer where setUp signs up ann,
 * posts a moment as ann, then signs up bob, so every test acts as bob looking at ann. Tests open
 * ann's zone, fans list, search, profile and moments pages and click through them, settling
 * background work with TestEnv. Two tests drive the buyers and users adapters directly with a
 * single reused row to check that follow answers land on the right user. Whether a follow exists
 * is checked on the server through FriendSearchRequest.fetch.
 */
package com.prirara.finger.gp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.TestEnv;
import com.prirara.finger.gp.adapter2.BuyUsersAdapter;
import com.prirara.finger.gp.adapter2.OnlineUsersAdapter;
import com.prirara.finger.gp.adapter2.UserItemViewHolder;
import com.prirara.finger.gp.adapter2.UserViewHolder;
import com.prirara.finger.gp.application.MagicApplication;
import com.prirara.finger.gp.bean.BuyUsersInfo;
import com.prirara.finger.gp.bean.OnlineUserInfo;
import com.prirara.finger.gp.bean.SettingFavoriteInfo;
import com.prirara.finger.gp.net.MomentSender;
import com.prirara.finger.gp.net.friend.FriendSearchRequest;
import com.prirara.finger.gp.utils.UserPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import stubserver.StubServer;

/** Another user follows ann from her zone, finds her fans and her by search, opens her profile and moments. */
@RunWith(RobolectricTestRunner.class)
public class UserFollowTest {
    private StubServer server;
    private Context context;
    /**
     * ann's uid as returned by signUp.
     */
    private String ann;

    @Before
    public void setUp() throws Exception {
        server = TestEnv.startServer();
        context = RuntimeEnvironment.getApplication();
        // ann is signed up first and posts while logged in, so the moment is hers.
        ann = UserAccountTest.signUp(context, "ann", "secret");
        MagicApplication.getInstance().executor.execute(new Runnable() {
            @Override
            public void run() {
                new MomentSender(context, new Handler(Looper.getMainLooper()), 1)
                        .sendMoments("first walk", new ArrayList<String>(), new ArrayList<String>(), MomentSender.TYPE_IMAGE_ONLY);
            }
        });
        TestEnv.settle();
        // bob is signed up last, so bob is the user logged in for every test.
        UserAccountTest.signUp(context, "bob", "pw");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** ann's zone as a list row opens it. */
    private Activity openAnnsZone() throws Exception {
        // The zone takes the user's uid, nick, avatar and sign as extras, and the follow state is
        // loaded from the server.
        Activity zone = Robolectric.buildActivity(OnlineUserWorksActivity.class, new Intent()
                .putExtra("uid", ann).putExtra("nick", "ann").putExtra("avatar", "").putExtra("sign", "")).setup().get();
        TestEnv.settle();
        return zone;
    }

    @Test
    public void followerShowsInTheFansListAndTheSearch() throws Exception {
        Activity zone = openAnnsZone();
        UserAccountTest.click(zone, R.id.others_follow_add);
        // After bob's tap, the button reads as followed.
        assertEquals(context.getString(R.string.comment_user_followed),
                ((TextView) zone.findViewById(R.id.others_follow_add)).getText().toString());

        UserAccountTest.click(zone, R.id.others_user_fans);
        Activity fans = Robolectric.buildActivity(OnlineUserListActivity.class,
                shadowOf(zone).getNextStartedActivity()).setup().get();
        TestEnv.settle();
        ListView list = (ListView) fans.findViewById(R.id.list_my_friend);
        // bob is ann's only fan.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("bob", ((OnlineUserInfo) list.getAdapter().getItem(0)).nick);

        Activity search = Robolectric.buildActivity(OnlineUserSearchActivity.class).setup().get();
        // "bo" is part of a name and still finds bob.
        UserAccountTest.type(search, R.id.act_online_user_search_input_ET, "bo");
        UserAccountTest.click(search, R.id.act_online_user_search_tv);
        RecyclerView results = (RecyclerView) search.findViewById(R.id.search_user_list_view);
        // Measuring and laying out makes the RecyclerView create its child views; without this
        // getChildAt(0) has nothing to return.
        results.measure(0, 0);
        results.layout(0, 0, 480, 800);
        TextView first = (TextView) results.getChildAt(0).findViewById(R.id.item_user_username);
        assertEquals("bob", first.getText().toString());
        // a search that finds no one leaves none of the earlier results
        UserAccountTest.type(search, R.id.act_online_user_search_input_ET, "zzz");
        UserAccountTest.click(search, R.id.act_online_user_search_tv);
        // The adapter must be emptied, not just left holding bob.
        assertEquals(0, results.getAdapter().getItemCount());
    }

    @Test
    public void aFollowedUsersZoneReadsFollowingAndATapUnfollows() throws Exception {
        // The follow is set on the server before opening, so the zone must load it as followed.
        server.setFollow(UserPrefs.getUid(context), ann, true);
        Activity zone = openAnnsZone();
        TextView follow = (TextView) zone.findViewById(R.id.others_follow_add);
        assertEquals(context.getString(R.string.comment_user_followed), follow.getText().toString());
        UserAccountTest.click(zone, R.id.others_follow_add);
        assertEquals(context.getString(R.string.comment_follow_add), follow.getText().toString());
        // An empty fetch for ann is how these tests see that bob has no follow of ann on the
        // server.
        assertTrue(new FriendSearchRequest(context, 1).fetch(ann).isEmpty());
    }

    @Test
    public void profileAndMomentsOfAnotherUser() throws Exception {
        Activity zone = openAnnsZone();
        UserAccountTest.click(zone, R.id.others_userimage);
        Activity profile = Robolectric.buildActivity(OtherUserProfileActivity.class,
                shadowOf(zone).getNextStartedActivity()).setup().get();
        TestEnv.settle();
        assertEquals("ann", ((TextView) profile.findViewById(R.id.otheruser_username_display)).getText().toString());

        Activity moments = Robolectric.buildActivity(OtherUserMomentsActivity.class, new Intent()
                .putExtra("uid", ann).putExtra("nick", "ann").putExtra("avatar", "").putExtra("sign", "")).setup().get();
        TestEnv.settle();
        RecyclerView list = (RecyclerView) moments.findViewById(R.id.others_moments_list);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals("first walk", ((TextView) list.getChildAt(0).findViewById(R.id.moment_info_text)).getText().toString());
    }

    /**
     * nick is the uid, and isfollower holds the string "true" or "false".
     */
    private static BuyUsersInfo buyer(String uid, String isfollower) {
        BuyUsersInfo user = new BuyUsersInfo();
        user.uid = uid;
        user.nick = uid;
        user.avatar = "";
        user.isfollower = isfollower;
        return user;
    }

    private static SettingFavoriteInfo favorite(String uid, String isfollower) {
        SettingFavoriteInfo user = new SettingFavoriteInfo();
        user.uid = uid;
        user.nick = uid;
        user.avatar = "";
        user.isfollower = isfollower;
        return user;
    }

    /**
     * A buyers' row reused for a followed user sends no follow for the user it showed before, and
     * a follow answered after its row was reused marks its own user, not the row's new one, even
     * when the row's new user is tapped before that answer comes.
     */
    @Test
    public void followLabelsOfReusedBuyerRows() throws Exception {
        // ann not followed, cat followed, dan not followed, all shown through one reused row.
        ArrayList<BuyUsersInfo> users = new ArrayList<>();
        users.add(buyer(ann, "false"));
        users.add(buyer("cat", "true"));
        users.add(buyer("dan", "false"));
        BuyUsersAdapter adapter = new BuyUsersAdapter(context, users);
        UserViewHolder row = (UserViewHolder) adapter.onCreateViewHolder(new RecyclerView(context), 0);
        // Binding ann and then cat reuses the row, so the tap acts on cat only.
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);
        row.followState.performClick();
        TestEnv.settle();
        // No follow of ann may have been sent for the row's earlier user.
        assertTrue(new FriendSearchRequest(context, 1).fetch(ann).isEmpty());

        adapter.onBindViewHolder(row, 0);
        // The follow for ann is sent, but before its answer the row is rebound to dan and tapped
        // again.
        row.followState.performClick();
        adapter.onBindViewHolder(row, 2);
        row.followState.performClick();
        TestEnv.settle();
        // ann's answer marks ann, while dan stays unfollowed because the server has no such user.
        assertEquals("true", users.get(0).isfollower);
        // the server has no dan to follow
        assertEquals("false", users.get(2).isfollower);
        // The row now shows dan, whose label must still read as not followed.
        assertEquals(context.getString(R.string.comment_follow_add), row.followState.getText().toString());
    }

    /** The same for a row of the users list. */
    @Test
    public void followLabelsOfReusedUserRows() throws Exception {
        ArrayList<SettingFavoriteInfo> users = new ArrayList<>();
        users.add(favorite(ann, "false"));
        users.add(favorite("cat", "true"));
        users.add(favorite("dan", "false"));
        OnlineUsersAdapter adapter = new OnlineUsersAdapter(context, users);
        // Same sequence on the users-list adapter and its own row type.
        UserItemViewHolder row = adapter.onCreateViewHolder(new RecyclerView(context), 0);
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);
        row.followState.performClick();
        TestEnv.settle();
        assertTrue(new FriendSearchRequest(context, 1).fetch(ann).isEmpty());

        adapter.onBindViewHolder(row, 0);
        row.followState.performClick();
        adapter.onBindViewHolder(row, 2);
        row.followState.performClick();
        TestEnv.settle();
        assertEquals("true", users.get(0).isfollower);
        // the server has no dan to follow
        assertEquals("false", users.get(2).isfollower);
        assertEquals(context.getString(R.string.comment_follow_add), row.followState.getText().toString());
    }

    @Test
    public void followingNeedsALogIn() throws Exception {
        Activity zone = openAnnsZone();
        // Only the logged-in flag is cleared; the tap must open the login page instead of sending
        // a follow.
        UserPrefs.setLoggedIn(context, false);
        UserAccountTest.click(zone, R.id.others_follow_add);
        assertEquals(UserLoginActivity.class.getName(), shadowOf(zone).getNextStartedActivity().getComponent().getClassName());
        assertTrue(new FriendSearchRequest(context, 1).fetch(ann).isEmpty());
    }

    @Test
    public void aZoneOfAUserTheServerLacksOpensUnfollowed() throws Exception {
        // The server has no user "gone", so loading the follow state finds nothing.
        Activity zone = Robolectric.buildActivity(OnlineUserWorksActivity.class, new Intent()
                .putExtra("uid", "gone").putExtra("nick", "gone").putExtra("avatar", "").putExtra("sign", "")).setup().get();
        TestEnv.settle();
        // With nothing found, the button reads as not followed.
        assertEquals(context.getString(R.string.comment_follow_add),
                ((TextView) zone.findViewById(R.id.others_follow_add)).getText().toString());
    }
}
