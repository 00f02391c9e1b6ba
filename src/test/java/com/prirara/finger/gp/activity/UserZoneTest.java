/*
 * Checks, under Robolectric against a stub server, that the zone background picker offers the
 * signed-in user's shares and that a pick reaches three places. A fresh server is started before
 * and stopped after each test, so seeded shares never carry over. The test signs up, seeds one
 * share, and opens the picker with an empty current url. It waits for the list, clicks its only
 * row and Done, then compares the row's url with the activity result, the local prefs and the
 * server's user record.
 */
package com.prirara.finger.gp.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.TestEnv;
import com.prirara.finger.gp.api.OnlineUserInfoRequest;
import com.prirara.finger.gp.utils.UserPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** A user's zone: its background picked among the user's works. */
@RunWith(RobolectricTestRunner.class)
public class UserZoneTest {
    private StubServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = TestEnv.startServer();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void zoneBackgroundIsOneOfTheWorks() throws Exception {
        String ann = UserAccountTest.signUp(context, "ann", "secret");
        server.seedShare("ann", "sea", "jpg", new byte[] {1, 2, 3});
        Activity picker = Robolectric.buildActivity(ZoneBgActivity.class,
                new Intent().putExtra("zonebg_url", "")).setup().get();
        // Waits for the picker to load the user's shares before the list is read.
        TestEnv.settle();
        ListView list = (ListView) picker.findViewById(R.id.zonebg_list);
        assertEquals(1, list.getAdapter().getCount());
        String url = (String) list.getAdapter().getItem(0);

        shadowOf(list).performItemClick(0);
        TestEnv.settle();
        UserAccountTest.click(picker, R.id.zonebg_done);
        assertEquals(url, shadowOf(picker).getResultIntent().getStringExtra("zonebg_url"));
        assertEquals(url, UserPrefs.getZoneBgUrl(context));
        assertEquals(url, new OnlineUserInfoRequest(context).getUserInfo("", ann).magic_spaceimage);
    }
}
