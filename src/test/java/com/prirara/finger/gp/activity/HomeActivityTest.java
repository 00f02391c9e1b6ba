package com.prirara.finger.gp.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.prirara.finger.gp.R;
import com.prirara.finger.gp.TestEnv;
import com.prirara.finger.gp.bean.NotificationInfo;
import com.prirara.finger.gp.bean.OnlineWallpaperInfo;
import com.prirara.finger.gp.data.NotificationDao;
import com.prirara.finger.gp.net.HttpClient;
import com.prirara.finger.gp.utils.UserPrefs;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** The home page: its tabs over the server stand-in's shares, search, the notification badge, publishing. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * The same Application the activity under test runs in, so tokens and ids written through
     * UserPrefs here are in the preferences the page reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    /**
     * Share id seeded by the notification test; it stays null in the other tests, so tearDown
     * deletes nothing for them.
     */
    private String work;

    @Before
    public void setUp() throws Exception {
        server = TestEnv.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
        // The stores outlive a test (one database helper per process): leave them as found.
        if (work != null) {
            NotificationDao.getInstance(app).delete(work);
        }
        NotificationDao.getInstance(app).close();
    }

    /** A user account on the stand-in, as registering in the app makes one: {token, uid}. */
    private JSONObject register(String name) throws Exception {
        // The body is form-encoded, unlike the JSON body sent to the anonymous registration; the
        // reply is parsed as a JSON object holding token and uid.
        return new JSONObject(HttpClient.post(server.baseUrl() + "userserver/registersimple",
                "username=" + name + "&password=secret"));
    }

    private HomeActivity openHome() throws Exception {
        // setup runs create, start and resume, and visible attaches the window so clicks act on
        // shown views; settle runs before the page is returned, so callers read it only after its
        // first loads.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        TestEnv.settle();
        return home;
    }

    private void tab(HomeActivity home, int id) throws Exception {
        home.findViewById(id).performClick();
        TestEnv.settle();
    }

    /** The names a tab's wallpaper grid shows, top first. */
    private static List<String> names(HomeActivity home, int gridId) {
        // PullToRefreshGridView wraps the real GridView; each adapter item is cast to
        // OnlineWallpaperInfo, so a grid holding any other type fails here with a
        // ClassCastException.
        Adapter adapter = ((PullToRefreshGridView) home.findViewById(gridId)).getRefreshableView().getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((OnlineWallpaperInfo) adapter.getItem(i)).getName());
        }
        return names;
    }

    @Test
    public void tabsShowTheSharesAndTheAnonymousUser() throws Exception {
        // The anonymous account is the viewer: it follows both authors registered below, so both
        // shares can reach its Feeds tab.
        JSONObject anonymous = new JSONObject(HttpClient.post(server.baseUrl() + "userserver/anoymousregister",
                "{\"android_id\":\"a1\",\"imei\":\"i1\"}"));
        String token = anonymous.getString("token");
        UserPrefs.saveToken(app, token);
        for (String author : new String[]{"alice", "bob"}) {
            server.setFollow(anonymous.getString("uid"), register(author).getString("uid"), true);
        }
        String sea = server.seedShare("alice", "Sea", "png", new byte[]{1});
        server.seedShare("bob", "Rain", "png", new byte[]{2});
        // Sea is seeded before Rain and receives the only praise, so the two tabs must list the
        // same two shares in opposite orders, which tells the feeds order from the popularity
        // order.
        HttpClient.get(server.baseUrl() + "magic/praise?type=0&id=" + sea + "&token=" + token);
        HomeActivity home = openHome();
        assertEquals(app.getString(R.string.home_home_title), ((TextView) home.findViewById(R.id.toolbar_title)).getText());
        // Feeds: the followed users' shares, newest first; popular: the most praised first.
        assertEquals(Arrays.asList("Rain", "Sea"), names(home, R.id.explore_feeds_grid));
        tab(home, R.id.home_layout_popular);
        assertEquals(Arrays.asList("Sea", "Rain"), names(home, R.id.explore_popular_grid));

        home.findViewById(R.id.toolbar_search).performClick();
        // getNextStartedActivity takes the intent off the queue, so the check sees the activity
        // the search click started.
        Intent search = shadowOf(app).getNextStartedActivity();
        assertEquals(OnlineWallpaperSearchActivity.class.getName(), search.getComponent().getClassName());

        tab(home, R.id.home_layout_me);
        // The Me tab names the anonymous user "user" followed by its uid, for example uid 5 shows
        // as user5.
        assertEquals("user" + anonymous.getString("uid"), ((TextView) home.findViewById(R.id.me_nick)).getText().toString());
    }

    @Test
    public void praiseOnTheUsersWorkShowsOnTheDiscoveryTabOnce() throws Exception {
        NotificationDao.getInstance(app).close();
        JSONObject me = register("mia");
        UserPrefs.saveToken(app, me.getString("token"));
        work = server.seedShare("mia", "Dunes", "png", new byte[]{3});
        JSONObject fan = register("olga");
        HttpClient.get(server.baseUrl() + "magic/praise?type=0&id=" + work + "&token=" + fan.getString("token"));
        HomeActivity home = openHome();
        View badge = home.findViewById(R.id.option_discovery_notification);
        assertEquals(View.GONE, badge.getVisibility());

        // A push asks the home page to fetch what is new.
        app.sendBroadcast(new Intent("NOTIFICATION_BROADCAST_ACTION"));
        TestEnv.settle();
        assertEquals(View.VISIBLE, badge.getVisibility());
        ArrayList<NotificationInfo> saved = NotificationDao.getInstance(app).queryAll();
        assertEquals(1, saved.size());
        assertEquals(work, saved.get(0).getShareid());
        assertEquals(fan.getString("uid"), saved.get(0).getUid());
        // The saved row's id is also kept in UserPrefs as the last notification id, which the
        // second broadcast below depends on.
        assertEquals(saved.get(0).getId(), UserPrefs.getLastNotificationId(app));

        tab(home, R.id.home_layout_discovery);
        // Opening the discovery tab hides the toolbar badge and moves the count, here 1, onto the
        // tab's own badge.
        assertEquals(View.GONE, badge.getVisibility());
        assertEquals("1", ((TextView) home.findViewById(R.id.discovery_notification_badge)).getText().toString());

        // The next fetch starts after the stored id: nothing new, nothing counted twice.
        app.sendBroadcast(new Intent("NOTIFICATION_BROADCAST_ACTION"));
        TestEnv.settle();
        assertEquals(1, NotificationDao.getInstance(app).getNewCount());
        assertEquals(1, NotificationDao.getInstance(app).queryAll().size());
    }

    @Test
    public void publishButtonRecordsWithTheCameraOnceAllowed() throws Exception {
        // The camera permission is granted before the page opens, so picking the record option is
        // expected to start the recorder at once.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        HomeActivity home = openHome();
        home.findViewById(R.id.home_fab).performClick();
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        options.performItemClick(options, 0, 0);
        Intent record = shadowOf(app).getNextStartedActivity();
        assertEquals(CameraRecorderActivity.class.getName(), record.getComponent().getClassName());
        // The default -1 makes a missing extra fail the check, as the home page must put 0 under
        // from.
        assertEquals(0, record.getIntExtra("from", -1));
    }
}
