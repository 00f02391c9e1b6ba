/*
 * Robolectric tests of the two-step report flow against a stub server: a chooser screen lists the
 * reasons for a share id, its next button starts a commit screen for a result, and the commit
 * screen sends the chosen reason and a text. setUp registers an anonymous user, keeps its token in
 * UserPrefs and seeds one share, whose id the tests pass to the chooser. report() chains both
 * screens and stores the commit intent in commitRequest, which the first test needs to hand the
 * commit result back to the chooser.
 */
package com.prirara.finger.gp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.TestEnv;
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
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Reporting a share: choose a reason, add a word, send; the server keeps the report. */
@RunWith(RobolectricTestRunner.class)
public class ReportActivitiesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;
    private String shareId;
    /**
     * Set by report(); receiveResult needs the same intent the chooser started for its result.
     */
    private Intent commitRequest;

    @Before
    public void setUp() throws Exception {
        server = TestEnv.startServer();
        // The anonymous registration answers with JSON whose "token" field becomes the stored user
        // token.
        String answer = HttpClient.post(server.baseUrl() + "userserver/anoymousregister", "android_id=r1&imei=2");
        UserPrefs.setToken(context, new JSONObject(answer).getString("token"));
        shareId = server.seedShare("ann", "Sea at night", "png", new byte[] {1, 2});
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The report screen as the detail page opens it, with the reasons loaded. */
    private ReportChooseActivity openChooser(String id) throws Exception {
        Intent intent = new Intent(context, ReportChooseActivity.class).putExtra("shareid", id);
        ReportChooseActivity chooser = Robolectric.buildActivity(ReportChooseActivity.class, intent).setup().get();
        TestEnv.settle();
        return chooser;
    }

    /** Picks the reason in the given row, goes on and sends the text; returns the commit screen. */
    private ReportCommitActivity report(ReportChooseActivity chooser, int row, String text) throws Exception {
        ListView list = (ListView) chooser.findViewById(R.id.report_content_list);
        // ListView has no children until laid out; populateItems creates them so getChildAt(row)
        // returns a real row.
        shadowOf(list).populateItems();
        list.getChildAt(row).performClick();
        TestEnv.settle();
        chooser.findViewById(R.id.report_next_button).performClick();
        // Reading it as started for a result checks that the chooser waits for the commit screen's
        // answer.
        commitRequest = shadowOf(chooser).getNextStartedActivityForResult().intent;
        ReportCommitActivity commit = Robolectric.buildActivity(ReportCommitActivity.class, commitRequest).setup().get();
        ((EditText) commit.findViewById(R.id.report_reason_input)).setText(text);
        commit.findViewById(R.id.report_reason_commit).performClick();
        TestEnv.settle();
        return commit;
    }

    @Test
    public void reportStoresTheChosenReasonAndTextAndClosesBothScreens() throws Exception {
        ReportChooseActivity chooser = openChooser(shareId);
        // The chooser offers five reasons.
        assertEquals(5, ((ListView) chooser.findViewById(R.id.report_content_list)).getAdapter().getCount());

        ReportCommitActivity commit = report(chooser, 2, "copied from elsewhere");

        JSONObject stored = server.reports().get(0);
        assertEquals(shareId, stored.getString("shareid"));
        // The reason in row 2 is stored as reportid 3, so ids count from 1 while rows count from
        // 0.
        assertEquals(3, stored.getInt("reportid"));
        assertEquals("copied from elsewhere", stored.getString("text"));
        assertEquals(context.getString(R.string.report_commit_success), ShadowToast.getTextOfLatestToast());
        assertTrue(commit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(commit).getResultCode());

        // A RESULT_OK from the commit screen, even without data, closes the chooser as well.
        shadowOf(chooser).receiveResult(commitRequest, Activity.RESULT_OK, null);
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void nextWithoutAReasonIsRefused() throws Exception {
        ReportChooseActivity chooser = openChooser(shareId);
        chooser.findViewById(R.id.report_next_button).performClick();
        // Without a chosen reason no screen is started and a toast asks for one.
        assertNull(shadowOf(chooser).getNextStartedActivity());
        assertEquals(context.getString(R.string.report_choose_flag), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusedReportKeepsTheScreenOpen() throws Exception {
        // The id "404" was never seeded, so the report is refused: nothing is stored and the
        // screen stays open for another try.
        ReportCommitActivity commit = report(openChooser("404"), 0, "");
        assertTrue(server.reports().isEmpty());
        assertEquals(context.getString(R.string.report_commit_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(commit.isFinishing());

        // Clearing toasts makes sure the next assertion sees a new toast and not the one already
        // shown.
        ShadowToast.reset();
        // With the server stopped the retry fails on the network, a second failure path that must
        // show the same toast.
        server.stop();
        commit.findViewById(R.id.report_reason_commit).performClick();
        TestEnv.settle();
        assertEquals(context.getString(R.string.report_commit_fail), ShadowToast.getTextOfLatestToast());
    }
}
