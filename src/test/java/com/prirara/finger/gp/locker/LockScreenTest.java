/*
 * Drives the lock screen service with broadcasts under Robolectric and counts the views it has
 * added to the window manager. Screen off shows the lock while the switch in LockScreenState is
 * on. An alarm or a ringing call removes it, and alarm done or the idle call state brings it back.
 * The LockState flags are static and shared with the service, so tearDown resets each one after
 * every test.
 */
package com.prirara.finger.gp.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.TestEnv;
import com.prirara.finger.gp.locker.core.LockScreenState;
import com.prirara.finger.gp.locker.core.LockState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/** The lock screen: shown on screen off while it is switched on, closed by unlocking. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        LockState.lockShowing = false;
        LockState.inCall = false;
        LockState.shouldReopen = false;
        LockState.alarmRinging = false;
    }

    @Test
    public void anAlarmClosesTheLockScreenWhichComesBackWhenItIsDone() throws Exception {
        LockScreenState.setLockEnabled(context, true);
        // The service is created before any broadcast, so it is running when screen off arrives.
        MagicLockScreenService service = Robolectric.setupService(MagicLockScreenService.class);
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        TestEnv.settle();
        // One view in the window manager means the lock screen is showing.
        assertEquals(1, windows(service).size());

        context.sendBroadcast(new Intent("com.android.deskclock.ALARM_ALERT"));
        TestEnv.settle();
        assertEquals(0, windows(service).size());
        assertTrue(LockState.alarmRinging);

        context.sendBroadcast(new Intent("com.android.deskclock.ALARM_DONE"));
        TestEnv.settle();
        assertEquals(1, windows(service).size());
        assertTrue(LockState.lockShowing);
    }

    @Test
    public void aCallClosesTheLockScreenWhichComesBackWhenItEnds() throws Exception {
        LockScreenState.setLockEnabled(context, true);
        MagicLockScreenService service = Robolectric.setupService(MagicLockScreenService.class);
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        TestEnv.settle();
        // The PHONE_STATE broadcasts carry no extras; between the two sends only the shadow's call
        // state changes, from ringing to idle.
        ShadowTelephonyManager phone = Shadow.extract(context.getSystemService(Context.TELEPHONY_SERVICE));

        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        context.sendBroadcast(new Intent("android.intent.action.PHONE_STATE"));
        TestEnv.settle();
        assertEquals(0, windows(service).size());

        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        context.sendBroadcast(new Intent("android.intent.action.PHONE_STATE"));
        TestEnv.settle();
        assertEquals(1, windows(service).size());
        assertTrue(LockState.lockShowing);
    }

    @Test
    public void noLockScreenWhileSwitchedOffOrDuringACall() throws Exception {
        // The lock is not switched on here, so screen off adds no window.
        MagicLockScreenService service = Robolectric.setupService(MagicLockScreenService.class);
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        TestEnv.settle();
        assertEquals(0, windows(service).size());

        LockScreenState.setLockEnabled(context, true);
        // inCall is set directly, as a call in progress would set it, so screen on with the lock
        // switched on still shows nothing.
        LockState.inCall = true;
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        TestEnv.settle();
        assertEquals(0, windows(service).size());
        assertFalse(LockState.lockShowing);
    }

    /**
     * Passing the service as the context reads the window manager it adds to; the shadow lists the
     * views added so far.
     */
    private static List<View> windows(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl shadow = Shadow.extract(wm);
        return shadow.getViews();
    }
}
