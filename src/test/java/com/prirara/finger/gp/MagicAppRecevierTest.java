package com.prirara.finger.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.prirara.finger.gp.data.MagicDbHelper;
import com.prirara.finger.gp.utils.AdConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** Installing a package: the receiver reports installs of apps that a stored ad item offers. */
@RunWith(RobolectricTestRunner.class)
public class MagicAppRecevierTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ContentValues ad = new ContentValues();
        ad.put("ad_id", "ad7");
        ad.put("ad_pn", "com.example.game");
        ad.put("ad_name", "Game");
        ad.put("ad_snum", "3");
        MagicDbHelper db = MagicDbHelper.getInstance(context);
        db.getDatabase().insert(MagicDbHelper.TABLE_XF_AD, null, ad);
        db.closeDatabase();
    }

    @Test
    public void installOfAnAdvertisedAppIsReportedOthersAreNot() throws Exception {
        installed("com.example.other");
        TestEnv.settle();
        assertFalse(reported());

        installed("com.example.game");
        TestEnv.settle();
        assertTrue(reported());
    }

    /** Whether the ad report (a stand-in: no ad network) was made for the stored item, as an install. */
    private static boolean reported() {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains("report of ad7 type " + AdConfig.TYPE_INSTALLED)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The system's PACKAGE_ADDED broadcast, handed to the receivers the manifest registers for it
     * (Robolectric's manifest filters drop the package: data scheme, so it is not sent through
     * sendBroadcast).
     */
    private void installed(String packageName) {
        Intent intent = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName));
        List<BroadcastReceiver> receivers = shadowOf((Application) context).getReceiversForIntent(intent);
        assertEquals(1, receivers.size());
        receivers.get(0).onReceive(context, intent);
    }
}
