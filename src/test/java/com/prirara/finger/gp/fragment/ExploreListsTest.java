/*
 * Runs the two explore lists against a stub server with three registered users, acting as me. Each
 * test seeds shares, praises or follows on the server, shows a fragment in a bare activity through
 * show, and reads the grid's adapter. Pulls are touch gestures sent by pull. Since the reload
 * answers later, awaitCount polls until the adapter reaches a count; where nothing should load,
 * the test sleeps and settles before checking.
 */
package com.prirara.finger.gp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.prirara.finger.gp.MomentTestUsers;
import com.prirara.finger.gp.OnlineTestShares;
import com.prirara.finger.gp.R;
import com.prirara.finger.gp.TestEnv;
import com.prirara.finger.gp.bean.OnlineWallpaperInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/** The explore lists of the home page: popular by praise, the feeds of followed users, refresh and more. */
@RunWith(RobolectricTestRunner.class)
public class ExploreListsTest {

    private StubServer server;
    private JSONObject ann, bob, me;

    @Before
    public void setUp() throws Exception {
        server = TestEnv.startServer();
        ann = MomentTestUsers.register(server, "ann");
        bob = MomentTestUsers.register(server, "bob");
        me = MomentTestUsers.register(server, "me");
        MomentTestUsers.use(me);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Shows the list in an activity as the home page does and waits for its first page. */
    private GridView show(Fragment list, int gridId) throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow builds the fragment's view at once so the grid can be found; settle then lets
        // the first page load.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        TestEnv.settle();
        // The id names the pull-to-refresh wrapper; the grid inside it is what holds the adapter.
        return ((PullToRefreshGridView) host.findViewById(gridId)).getRefreshableView();
    }

    private static String name(GridView grid, int position) {
        return ((OnlineWallpaperInfo) grid.getAdapter().getItem(position)).getName();
    }

    /** Drags the list down (or up) past the refresh threshold, as a finger does. */
    private static void pull(PullToRefreshGridView view, boolean down) {
        long t = SystemClock.uptimeMillis();
        // Down drags from y 100 to 450 and up from 450 to 100, a 350-pixel drag with a move at 275
        // in between; all four events share downTime t so they form one gesture.
        float from = down ? 100 : 450, to = down ? 450 : 100;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, from, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, (from + to) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, to, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, to, 0));
    }

    private static void awaitCount(final GridView grid, final int count) throws Exception {
        TestEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListAdapter adapter = grid.getAdapter();
                // A null adapter counts as not yet loaded: the feeds grid has none until a page
                // arrives.
                return adapter != null && adapter.getCount() == count;
            }
        });
        assertEquals(count, grid.getAdapter().getCount());
    }

    @Test
    public void popularListsSharesByPraiseAndPullingDownBringsANewOne() throws Exception {
        // Sky gets two praises, Sea one and Snow none, giving the order Sky, Sea, Snow.
        String sea = OnlineTestShares.upload(server, ann, "Sea");
        String sky = OnlineTestShares.upload(server, ann, "Sky");
        OnlineTestShares.upload(server, bob, "Snow");
        OnlineTestShares.praise(server, bob, sky);
        OnlineTestShares.praise(server, me, sky);
        OnlineTestShares.praise(server, bob, sea);

        GridView grid = show(new ExplorePopularFragment(), R.id.explore_popular_grid);
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("Sky", name(grid, 0));
        assertEquals("Sea", name(grid, 1));
        assertEquals("Snow", name(grid, 2));
        View wait = grid.getRootView().findViewById(R.id.explore_popular_wait);
        // The wait view must be hidden once the page shows, and again after the refresh.
        assertEquals(View.GONE, wait.getVisibility());

        OnlineTestShares.upload(server, bob, "Rain");
        pull((PullToRefreshGridView) grid.getParent(), true);
        awaitCount(grid, 4);
        // Rain, unpraised, comes at index 2, ahead of Snow, the other unpraised share.
        assertEquals("Rain", name(grid, 2));
        assertEquals(View.GONE, wait.getVisibility());
    }

    @Test
    public void aPullThatBringsNoPageEndsSoTheNextPullLoads() throws Exception {
        OnlineTestShares.upload(server, ann, "Ann's");
        OnlineTestShares.upload(server, bob, "Bob's");
        GridView grid = show(new ExploreFeedsFragment(), R.id.explore_feeds_grid);
        PullToRefreshGridView view = (PullToRefreshGridView) grid.getParent();
        pull(view, true);
        // Me follows nobody yet, so the refresh brings no page; the sleep and settle let it end,
        // and the adapter is still null.
        Thread.sleep(300);
        TestEnv.settle();
        assertEquals(null, grid.getAdapter());

        server.setFollow(me.getString("uid"), ann.getString("uid"), true);
        server.setFollow(me.getString("uid"), bob.getString("uid"), true);
        // After following both users, the same pull loads both shares, newest first: Bob's.
        pull(view, true);
        awaitCount(grid, 2);
        assertEquals("Bob's", name(grid, 0));
    }

    @Test
    public void feedsListTheSharesOfFollowedUsersAndPullingUpLoadsTheNextPage() throws Exception {
        // Ann's 13 shares make one full page of 12 and one of 1; Bob is not followed, so Bob's
        // never appears.
        for (int i = 0; i < 13; i++) {
            OnlineTestShares.upload(server, ann, "Ann " + i);
        }
        OnlineTestShares.upload(server, bob, "Bob's");
        server.setFollow(me.getString("uid"), ann.getString("uid"), true);

        GridView grid = show(new ExploreFeedsFragment(), R.id.explore_feeds_grid);
        assertEquals(12, grid.getAdapter().getCount());
        assertEquals("Ann 12", name(grid, 0));

        // Selecting the last row puts the grid at its end, where an upward pull loads the next
        // page.
        grid.setSelection(11);
        TestEnv.settle();
        pull((PullToRefreshGridView) grid.getParent(), false);
        awaitCount(grid, 13);
        assertEquals("Ann 0", name(grid, 12));
        // no more pages: a further pull adds nothing
        grid.setSelection(12);
        TestEnv.settle();
        pull((PullToRefreshGridView) grid.getParent(), false);
        Thread.sleep(300);
        TestEnv.settle();
        assertEquals(13, grid.getAdapter().getCount());
    }
}
