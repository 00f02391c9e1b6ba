/*
 * Tests the online wallpaper detail page as reached from the popular list, against a fresh test
 * server. setUp registers ann and bob, has ann upload "Lagoon", and makes "me" active; open()
 * hosts the popular fragment in a bare activity, taps the first grid cell and builds the detail
 * page from the intent that tap started. Tests then post and reply to comments through the reply
 * dialog, check the length limit of that dialog's input, praise, favourite and follow, download
 * and set the wallpaper, report, and share. Results are mostly checked on the server through
 * loaders and feed calls, not only on screen.
 */
package com.prirara.finger.gp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.melvinia.core.wallpaper.E3dGLSurfaceView;
import com.prirara.finger.gp.MomentTestUsers;
import com.prirara.finger.gp.OnlineTestShares;
import com.prirara.finger.gp.R;
import com.prirara.finger.gp.TestEnv;
import com.prirara.finger.gp.bean.OnlineCommentInfo;
import com.prirara.finger.gp.bean.OnlineWallpaperInfo;
import com.prirara.finger.gp.data.LocalWallpaperStore;
import com.prirara.finger.gp.data.WallpaperDao;
import com.prirara.finger.gp.fragment.ExplorePopularFragment;
import com.prirara.finger.gp.net.HttpClient;
import com.prirara.finger.gp.net.api.WallpaperFeedApi;
import com.prirara.finger.gp.net.comment.CommentListLoader;
import com.prirara.finger.gp.net.comment.CommentWallpaperLoader;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** A wallpaper's detail page, opened from the popular list: comments, praise, favourite, follow, download. */
@RunWith(RobolectricTestRunner.class)
public class OnlineWpDetailActivityTest {

    /**
     * The application context, also used to reach the DAO and store singletons in tearDown.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;
    /**
     * ann owns the share; bob is used as a second commenter whose token is posted with directly.
     */
    private JSONObject ann, bob;
    /**
     * The only share on the server, so the first cell of the popular grid is always this one.
     */
    private String shareId;

    @Before
    public void setUp() throws Exception {
        server = TestEnv.startServer();
        ann = MomentTestUsers.register(server, "ann");
        bob = MomentTestUsers.register(server, "bob");
        shareId = OnlineTestShares.upload(server, ann, "Lagoon");
        // "me" acts on the page, so ann stays the author and bob a separate commenter.
        MomentTestUsers.use(MomentTestUsers.register(server, "me"));
    }

    /** The stores are singletons that outlive the test: the downloaded wallpaper's rows go. */
    @After
    public void tearDown() {
        server.stop();
        OnlineWallpaperInfo saved = WallpaperDao.getInstance(context).findByShareId(shareId);
        // Only the download test saves the wallpaper; in the others the lookup finds nothing and
        // there is nothing to remove.
        if (saved != null) {
            // The local path is read from the row before that row is deleted, so the files go
            // first.
            LocalWallpaperStore.getInstance(context).delete(saved.getLocal_path());
            WallpaperDao.getInstance(context).deleteByPath(saved.getLocal_path());
        }
    }

    /** Taps the share in the popular list and opens the page that the tap starts. */
    private OnlineWpDetailActivity open() throws Exception {
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so the settle that follows can fill the grid.
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ExplorePopularFragment())
                .commitNow();
        TestEnv.settle();
        GridView grid = ((PullToRefreshGridView) home.findViewById(R.id.explore_popular_grid)).getRefreshableView();
        grid.getChildAt(0).performClick();
        // The detail page is built from the exact intent the grid tap started, so it gets whatever
        // extras the list passes.
        Intent intent = shadowOf(home).getNextStartedActivity();
        OnlineWpDetailActivity detail = Robolectric.buildActivity(OnlineWpDetailActivity.class, intent).setup().get();
        TestEnv.settle();
        return detail;
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Types the text into the reply dialog that the tap opened and sends it. */
    private static void send(String text) throws Exception {
        // Relies on a tap just before this having opened the reply dialog, as the most recent
        // dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_reply_content)).setText(text);
        dialog.findViewById(R.id.dialog_reply_send).performClick();
        TestEnv.settle();
    }

    private ArrayList<OnlineCommentInfo> comments() {
        // Reads the comment list straight from the server for the share; the test shows index 0
        // holds the newest comment.
        return new CommentListLoader(context, 0).requestComments(shareId, 0).comment;
    }

    @Test
    public void commentsAreListedPostedAndRepliedToButAnEmptyOneIsNot() throws Exception {
        // bob's comment is posted over HTTP with bob's token, so it is on the server before the
        // page opens and is not by "me".
        HttpClient.post(server.baseUrl() + "magic/comment", new JSONObject().put("token", bob.getString("token"))
                .put("id", shareId).put("content", "Nice colours").toString());
        OnlineWpDetailActivity detail = open();
        View page = detail.getWindow().getDecorView();
        ListView list = (ListView) detail.findViewById(R.id.comment_users_comment_list);
        assertEquals("Lagoon", text(page, R.id.toolbar_title));
        assertEquals("ann", text(page, R.id.comment_wp_username));
        assertEquals(1, list.getAdapter().getCount());

        detail.findViewById(R.id.comment_wp_message).performClick();
        send("Lovely");
        assertEquals(2, list.getAdapter().getCount());
        // The comment counter on the page shows the new total of 2.
        assertEquals("2", text(page, R.id.comment_wp_message));
        assertEquals("Lovely", comments().get(0).data);

        detail.findViewById(R.id.comment_wp_message).performClick();
        // Sending an empty text posts nothing: the server still has only 2 comments.
        send("");
        assertEquals(2, comments().size());

        // populateItems lays out the list rows so getChildAt works; child 1 is bob's comment,
        // since the new one went on top.
        shadowOf(list).populateItems();
        list.getChildAt(1).findViewById(R.id.item_comments_reply_image).performClick();
        send("Thanks");
        OnlineCommentInfo reply = comments().get(0);
        assertEquals("Thanks", reply.data);
        // The reply's receiver is bob, the author of the comment whose reply button was tapped.
        assertEquals("bob", reply.recvuser.nick);
        // The page list grows to 3 rows with the reply.
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void aCommentStopsAt140CharactersTypedOneByOneAndTakesAPasteOverASelection() throws Exception {
        OnlineWpDetailActivity detail = open();
        detail.findViewById(R.id.comment_wp_message).performClick();
        EditText edit = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_reply_content);
        // Appending 150 single characters leaves 140, so the limit holds when typing one at a
        // time.
        for (int i = 0; i < 150; i++) {
            edit.append("a");
        }
        assertEquals(140, edit.length());
        edit.setSelection(0, 100);
        // Pasting 50 characters over the first 100 of 140 gives 140 - 100 + 50 = 90, and the full
        // paste is kept.
        edit.getText().replace(0, 100, "bbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbb");
        assertEquals(90, edit.length());
    }

    @Test
    public void praiseCountsOnceFavouriteListsItAndFollowAddsTheAuthorsFeed() throws Exception {
        OnlineWpDetailActivity detail = open();
        View page = detail.getWindow().getDecorView();
        View like = detail.findViewById(R.id.comment_wp_like);
        like.performClick();
        // Two taps in a row still count one praise, both on the page and on the server below.
        like.performClick();
        TestEnv.settle();
        assertEquals("1", text(page, R.id.comment_wp_like));
        assertEquals(1, new CommentWallpaperLoader(context).requestWallpaperInfo(shareId).getPraisecnt());
        // A third tap, after the settle, takes the praise back so the count reads 0.
        like.performClick();
        TestEnv.settle();
        assertEquals("0", text(page, R.id.comment_wp_like));

        detail.findViewById(R.id.comment_wp_favorite).performClick();
        TestEnv.settle();
        assertEquals("1", text(page, R.id.comment_wp_favorite));
        // The feed built with 3 returns the favourited share as its first item.
        assertEquals("Lagoon", new WallpaperFeedApi(context, 3).fetchPage(0).wallpaper.get(0).getName());

        // The feed built with 0 is empty before the follow and lists ann's share after it.
        assertTrue(new WallpaperFeedApi(context, 0).fetchPage(0).wallpaper.isEmpty());
        detail.findViewById(R.id.comment_wp_user_follow).performClick();
        TestEnv.settle();
        assertEquals(context.getString(R.string.comment_user_followed), text(page, R.id.comment_wp_user_follow));
        assertEquals("Lagoon", new WallpaperFeedApi(context, 0).fetchPage(0).wallpaper.get(0).getName());
    }

    @Test
    public void followingNeedsALogin() throws Exception {
        // With the user logged out, the follow tap starts the login page instead of following.
        UserPrefs.setLoggedIn(context, false);
        OnlineWpDetailActivity detail = open();
        detail.findViewById(R.id.comment_wp_user_follow).performClick();
        assertEquals(UserLoginActivity.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void downloadThenSetAsWallpaperAndReport() throws Exception {
        final OnlineWpDetailActivity detail = open();
        detail.findViewById(R.id.comment_set_wallpaper_option).performClick();
        // Setting the wallpaper before downloading shows this exact toast text and nothing else
        // happens.
        assertEquals("请先点击按钮下载！", ShadowToast.getTextOfLatestToast());

        assertEquals(View.VISIBLE, detail.findViewById(R.id.comment_wp_start_download).getVisibility());
        detail.findViewById(R.id.comment_wp_start_download).performClick();
        final E3dGLSurfaceView glView = (E3dGLSurfaceView) detail.findViewById(R.id.comment_wallpaper_dynamic_view);
        // Waits until the callable returns true, that is until the GL view turns visible once the
        // download is in place.
        TestEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return glView.getVisibility() == View.VISIBLE;
            }
        });
        OnlineWallpaperInfo saved = WallpaperDao.getInstance(context).findByShareId(shareId);
        // The downloaded wallpaper is saved with a local path holding an "upload" directory, and
        // the server's download count goes up to 1.
        assertTrue(new File(saved.getLocal_path(), "upload").isDirectory());
        assertEquals(1, new CommentWallpaperLoader(context).requestWallpaperInfo(shareId).getDownloadcnt());

        // the surface shows; the renderer loads the scene and the page lets it be set two seconds later
        for (SurfaceHolder.Callback callback : shadowOf(glView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(glView.getHolder());
        }
        TestEnv.settle();
        // Advancing the main looper clock by two seconds covers the delay before the page lets the
        // wallpaper be set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        detail.findViewById(R.id.comment_set_wallpaper_option).performClick();
        TestEnv.settle();
        // Setting starts the system live-wallpaper picker, and the files end up under
        // files/wallper/ with the share id as folder name.
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, shadowOf(detail).getNextStartedActivity().getAction());
        assertTrue(new File(context.getFilesDir(), "wallper/" + shareId).isDirectory());

        detail.findViewById(R.id.comment_wp_report).performClick();
        Intent report = shadowOf(detail).getNextStartedActivity();
        assertEquals(ReportChooseActivity.class.getName(), report.getComponent().getClassName());
        // The report page gets the share id under the "shareid" extra.
        assertEquals(shareId, report.getStringExtra("shareid"));
    }

    @Test
    public void shareMoreHandsTheLinkToTheSystemShare() throws Exception {
        OnlineWpDetailActivity detail = open();
        Toolbar toolbar = (Toolbar) detail.findViewById(R.id.toolbar);
        // The share sheet opens from the toolbar menu item's action view and is registered under
        // the tag looked up next.
        toolbar.getMenu().findItem(R.id.right_top_menu).getActionView().performClick();
        TestEnv.settle();
        DialogFragment sheet = (DialogFragment) detail.getFragmentManager().findFragmentByTag("sharedialogfragment");
        assertNotNull(sheet);
        sheet.getDialog().findViewById(R.id.tv_share_more).performClick();
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The text joins the title and " remark" to the server base URL, "share/" and the id, with
        // no space before the URL.
        assertEquals("Lagoon remark" + server.baseUrl() + "share/" + shareId, send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
