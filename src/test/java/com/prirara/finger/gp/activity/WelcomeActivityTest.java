/*
 * Follows the app start under Robolectric, with a stub server on which the splash signs up an
 * anonymous account. The first test grants the phone state permission and lets the first start
 * hand off to the guide. It then clicks through the guide to home, starts again and expects home
 * after the splash delay. The second test forces a first launch without the permission, denies it,
 * and expects a toast, no token and home.
 */
package com.prirara.finger.gp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.TestEnv;
import com.prirara.finger.gp.utils.UserPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.StubServer;

/** The start: splash, guide on the first start of a version, home afterwards. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestEnv.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void firstStartShowsTheGuideAndTheNextGoesHome() throws Exception {
        // With the permission granted, the splash can make the anonymous account without asking
        // first.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        WelcomeActivity first = Robolectric.buildActivity(WelcomeActivity.class).create().get();
        // It finishes in onCreate, so it is neither started nor shown: the guide is what shows.
        assertTrue(first.isFinishing());
        // Peeking leaves the intent in the queue.
        Intent guideIntent = shadowOf(first).peekNextStartedActivity();
        assertEquals(GuideViewActivity.class.getName(), guideIntent.getComponent().getClassName());
        TestEnv.settle();
        // The splash made the anonymous account on the server.
        assertFalse(UserPrefs.getToken(app).isEmpty());
        // Drains the app's started queue so the home start checked next is the guide's, not one
        // left by the splash.
        clearStarted();

        GuideViewActivity guide = Robolectric.buildActivity(GuideViewActivity.class, guideIntent).setup().get();
        View start = guide.findViewById(R.id.guide_start);
        // The first two clicks start nothing; only the third opens home.
        start.performClick();
        start.performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        start.performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        WelcomeActivity second = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        TestEnv.settle();
        // No ad loads, so home follows once the splash's 1 s has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Exactly one home start: the splash queues nothing more.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Each getNextStartedActivity call removes one intent, so the empty loop runs until the queue
     * is empty.
     */
    private void clearStarted() {
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drops what the finished splash still started
        }
    }

    @Test
    public void refusedPhoneStateMakesNoAccountButStillGoesHome() throws Exception {
        // Forcing first launch sends the splash down the path that requests READ_PHONE_STATE,
        // which this test never grants.
        UserPrefs.setFirstLaunch(app, true);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(welcome).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked.requestedPermissions[0]);
        // The denial is delivered by hand, as Robolectric only records the request and does not
        // answer it.
        welcome.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        TestEnv.settle();
        assertEquals(app.getString(R.string.permission_phonestate_never_askagain), ShadowToast.getTextOfLatestToast());
        assertTrue(UserPrefs.getToken(app).isEmpty());
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
