/*
 * Robolectric tests that drive SettingsActivity by clicking its rows and then check what each
 * click left behind: the lock-enabled flag, a started service or activity, the notification
 * preference, a toast or a dialog. Work the activity hands to other threads or the looper is
 * finished by TestEnv.settle before each check. The update-check tests point the app at a
 * StubServer from TestEnv. LockState.lockShowing is static state shared with the lock service, so
 * it is reset after every test.
 */
package com.prirara.finger.gp.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.TestEnv;
import com.prirara.finger.gp.locker.MagicLockScreenService;
import com.prirara.finger.gp.locker.core.LockScreenState;
import com.prirara.finger.gp.locker.core.LockState;
import com.prirara.finger.gp.utils.UserPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Settings: lock screen, push, restoring the system lock screen, the about page, the update check. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * The application context the activity also writes its preferences through, so flags set by a
     * click can be read back here.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Cleared after each test so a lock window left open by one test cannot make the next
        // one's checks of this flag pass or fail.
        LockState.lockShowing = false;
    }

    @Test
    public void lockScreenTurnedOnShowsOnScreenOffAndUnlockReturns() throws Exception {
        // setup() takes the activity through create, start and resume, so its rows exist and can
        // be clicked.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.setting_screen_locker).performClick();
        assertTrue(LockScreenState.isLockEnabled(context));
        // The click must start the lock service, and the service is then built from this same
        // intent so it gets exactly what the activity sent.
        Intent started = shadowOf(settings).getNextStartedService();
        assertEquals(MagicLockScreenService.class.getName(), started.getComponent().getClassName());

        // Flags 0 and start id 1; the service then runs as if the system had started it.
        MagicLockScreenService service = Robolectric.buildService(MagicLockScreenService.class, started)
                .create().startCommand(0, 1).get();
        // Screen-off is the trigger for the lock screen; settle lets the receiver and any posted
        // work run before the windows are counted.
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        TestEnv.settle();
        List<View> locks = lockWindows(service);
        // Exactly one window: none means no lock screen, and two would mean one screen-off added
        // it twice.
        assertEquals(1, locks.size());

        locks.get(0).findViewById(R.id.lock_unlock).performClick();
        TestEnv.settle();
        // Unlocking must remove the window and clear the shared showing flag as well.
        assertEquals(0, lockWindows(service).size());
        assertFalse(LockState.lockShowing);
    }

    @Test
    public void pushTurnsOffAndOn() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        View push = settings.findViewById(R.id.setting_notification_switch);
        push.performClick();
        // The switch starts on in a fresh environment, so the first click turns push off and the
        // second turns it back on.
        assertFalse(UserPrefs.isNotificationEnabled(context));
        push.performClick();
        assertTrue(UserPrefs.isNotificationEnabled(context));
    }

    @Test
    public void restoringTheSystemLockScreenSwitchesTheAppsOff() {
        // Enabled before the activity is built, so the activity reads it as on when it starts.
        LockScreenState.setLockEnabled(context, true);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.setting_default_locker_layout).performClick();
        assertFalse(LockScreenState.isLockEnabled(context));
        assertEquals(settings.getString(R.string.toast_reset_default_success), ShadowToast.getTextOfLatestToast());
        // A second click when the app's lock screen is already off gives a different toast and
        // changes nothing.
        settings.findViewById(R.id.setting_default_locker_layout).performClick();
        assertEquals(settings.getString(R.string.toast_already_default_locker), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutPageOpensWithTheVersion() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.setting_aboutus_layout).performClick();
        Intent about = shadowOf(settings).getNextStartedActivity();
        assertEquals(AboutUsActivity.class.getName(), about.getComponent().getClassName());
        AboutUsActivity page = Robolectric.buildActivity(AboutUsActivity.class, about).setup().get();
        // The label is built from the app's version name in the test build.
        assertEquals("Version 1.0", ((TextView) page.findViewById(R.id.about_version)).getText().toString());
    }

    @Test
    public void updateCheckSaysLatestThenOffersTheNewerReleaseAndDownloadsIt() throws Exception {
        // The finally block stops the server even when an assertion fails.
        StubServer server = TestEnv.startServer();
        try {
            final SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            settings.findViewById(R.id.setting_update_check_layout).performClick();
            TestEnv.settle();
            // No release has been set on the server yet, so the check finds nothing newer.
            assertEquals("This is the latest version", ShadowToast.getTextOfLatestToast());

            byte[] apk = {1, 2, 3, 4};
            // Version code 2, name "2.0", and the bytes the server will serve as the package.
            server.setRelease(2, "2.0", apk);
            settings.findViewById(R.id.setting_update_check_layout).performClick();
            TestEnv.settle();
            Dialog offer = ShadowDialog.getLatestDialog();
            assertEquals("New version 2.0", ((TextView) offer.findViewById(R.id.saveAc_et)).getText().toString());
            offer.findViewById(R.id.saveAc_sure).performClick();
            // The download runs in the background, so this polls until an activity has been
            // started instead of relying on one settle.
            TestEnv.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return shadowOf(settings).peekNextStartedActivity() != null;
                }
            });
            Intent install = shadowOf(settings).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            // The install intent points at the saved file, whose bytes must match exactly what the
            // server served.
            assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aFailedUpdateCheckClosesItsLoadingDialog() throws Exception {
        // Started and stopped at once, so the app has a server address but nothing answers and the
        // check fails.
        TestEnv.startServer().stop();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.setting_update_check_layout).performClick();
        TestEnv.settle();
        // Even when the request fails, the loading dialog the check opened must be dismissed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The windows on screen that show the lock screen. */
    private static List<View> lockWindows(Context context) {
        // The shadow of the window manager lists every view added as a window.
        ShadowWindowManagerImpl shadow = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
        List<View> locks = new ArrayList<View>();
        for (View window : shadow.getViews()) {
            // A window counts as a lock screen only if it holds the unlock button; any other
            // window is skipped.
            if (window.findViewById(R.id.lock_unlock) != null) {
                locks.add(window);
            }
        }
        return locks;
    }
}
