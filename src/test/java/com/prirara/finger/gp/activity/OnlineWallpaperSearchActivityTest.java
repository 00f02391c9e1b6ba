/*
 * Tests the wallpaper search screen against a fresh test server. setUp has "ann" upload two titled
 * shares, makes a third user "me" active, and builds the search activity once per test. One test
 * searches a title word, praises the single hit and opens its detail page; another builds the
 * results adapter by hand to check how an ad adds to the item count; the last checks that an empty
 * search is refused.
 */
package com.prirara.finger.gp.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.prirara.finger.gp.MomentTestUsers;
import com.prirara.finger.gp.OnlineTestShares;
import com.prirara.finger.gp.R;
import com.prirara.finger.gp.TestEnv;
import com.prirara.finger.gp.adapter2.OnlineWallpaperAdapter;
import com.prirara.finger.gp.bean.OnlineWallpaperInfo;
import com.prirara.finger.gp.bean.XfAdItem;
import com.prirara.finger.gp.net.comment.CommentWallpaperLoader;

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

import stubserver.StubServer;

/** Searching the shares by a word of their title. */
@RunWith(RobolectricTestRunner.class)
public class OnlineWallpaperSearchActivityTest {

    /**
     * The application context, used both for the server-side loaders and for reading string
     * resources.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;
    private OnlineWallpaperSearchActivity search;
    /**
     * Id of the "Blue lagoon" share, kept so its praise count can be read back from the server.
     */
    private String lagoon;

    @Before
    public void setUp() throws Exception {
        server = TestEnv.startServer();
        JSONObject ann = MomentTestUsers.register(server, "ann");
        lagoon = OnlineTestShares.upload(server, ann, "Blue lagoon");
        OnlineTestShares.upload(server, ann, "Red desert");
        // Searching as a third user means the praise below comes from someone other than the
        // uploader.
        MomentTestUsers.use(MomentTestUsers.register(server, "me"));
        search = Robolectric.buildActivity(OnlineWallpaperSearchActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aWordOfTheTitleFindsTheShareWhichCanBePraisedAndOpened() throws Exception {
        ((EditText) search.findViewById(R.id.online_wp_search_input)).setText("lagoon");
        search.findViewById(R.id.online_wp_search_btn).performClick();
        TestEnv.settle();
        RecyclerView list = (RecyclerView) search.findViewById(R.id.search_wp_list_view);
        // Only "Blue lagoon" contains "lagoon", so "Red desert" must be filtered out, leaving one
        // item.
        assertEquals(1, list.getAdapter().getItemCount());

        // getChildAt(0) relies on the RecyclerView having laid out its first row after the settle.
        list.getChildAt(0).findViewById(R.id.online_wp_like_flag).performClick();
        TestEnv.settle();
        // The praise count is read back from the server, not from the row, so it proves the tap
        // reached it.
        assertEquals(1, new CommentWallpaperLoader(context).requestWallpaperInfo(lagoon).getPraisecnt());

        list.getChildAt(0).findViewById(R.id.online_wp_thumnial).performClick();
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(OnlineWpDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the whole wallpaper info as a parcelable, and its name must
        // match the searched share.
        assertEquals("Blue lagoon", ((OnlineWallpaperInfo) detail.getParcelableExtra("online_wp_info")).getName());
    }

    /** In two columns, one ad among fewer than twelve wallpapers takes a slot of its own. */
    @Test
    public void anAdAmongFewWallpapersIsCounted() {
        ArrayList<OnlineWallpaperInfo> wallpapers = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            wallpapers.add(new OnlineWallpaperInfo());
        }
        // Built directly with two columns, as the test's name says, and with no server data
        // needed.
        OnlineWallpaperAdapter adapter = new OnlineWallpaperAdapter(search, wallpapers, new Point(), 2, true);
        ArrayList<XfAdItem> ads = new ArrayList<>();
        ads.add(new XfAdItem());
        // With these flags set, the single ad counts as one item: 8 wallpapers plus 1 ad gives 9.
        adapter.setAdFlags(false, false, true);
        adapter.setXfAds(ads);
        assertEquals(9, adapter.getItemCount());
    }

    @Test
    public void anEmptySearchIsRefused() throws Exception {
        search.findViewById(R.id.online_wp_search_btn).performClick();
        TestEnv.settle();
        // An empty input shows the hint text as a toast and no adapter is ever set on the list, so
        // it stays null.
        assertEquals(context.getString(R.string.search_wp_hint_txt), ShadowToast.getTextOfLatestToast());
        assertEquals(null, ((RecyclerView) search.findViewById(R.id.search_wp_list_view)).getAdapter());
    }
}
