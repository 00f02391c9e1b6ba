/*
 * Robolectric tests of the effects shop against a stub server that serves four sticker effects in
 * category 1, one of them priced at 6. The tests cover listing and downloading, unpacking into the
 * stickers directory, opening in the editor, reordering and deleting local stickers, the pay
 * order, the download queue and its retries, and the shop when offline, in another locale, with
 * rows reused, with a broken archive, and with a package that was uninstalled. setUp mounts
 * external storage, registers a user, and wipes the shop directory and the shop table, so no test
 * finds effects installed by an earlier one. row() finds an effect's row on the stickers page by
 * its name, and button() and download() build on it. Downloads finish in the background, so the
 * tests wait with TestEnv before they check.
 */
package com.prirara.finger.gp.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;
import com.prirara.finger.gp.R;
import com.prirara.finger.gp.TestEnv;
import com.prirara.finger.gp.adapter2.EffectAdapter;
import com.prirara.finger.gp.bean.EffectResItem;
import com.prirara.finger.gp.data.EffectDbHelper;
import com.prirara.finger.gp.data.EffectInfoDao;
import com.prirara.finger.gp.data.MagicDbHelper;
import com.prirara.finger.gp.download.EffectResDownloader;
import com.prirara.finger.gp.download.EffectResManager;
import com.prirara.finger.gp.net.HttpClient;
import com.prirara.finger.gp.pay.PayOrderActivity;
import com.prirara.finger.gp.pay.bean.OrderInfo;
import com.prirara.finger.gp.utils.EditorResourceManager;
import com.prirara.finger.gp.utils.FileUtils;
import com.prirara.finger.gp.utils.UserPrefs;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.ShopRoutes;
import stubserver.StubServer;

/** The effects shop: list, download, local effects (reorder, delete), paid effects. */
@RunWith(RobolectricTestRunner.class)
public class ResShopCenterActivityTest {

    /**
     * Each downloaded sticker package is unpacked under this directory in a folder named by
     * apkname, e.g. "Stars" goes to com.prirara.effect.stars.
     */
    private static final String STICKERS = EditorResourceManager.ONLINE_SHOP_RES_DIR + "sticker/";
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;
    /**
     * Replaced by reopen(), so row() and button() always look at the newest shop screen.
     */
    private ResShopCenterActivity shop;

    @Before
    public void setUp() throws Exception {
        // Storage state is set before anything writes under the shop or download directories.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = TestEnv.startServer();
        String answer = HttpClient.post(server.baseUrl() + "userserver/anoymousregister", "android_id=s1&imei=3");
        UserPrefs.setToken(context, new JSONObject(answer).getString("token"));
        // Both the unpacked files and the shop table rows are cleared, because either one left
        // behind could make an effect look downloaded.
        FileUtils.deleteDir(EditorResourceManager.ONLINE_SHOP_RES_DIR);
        MagicDbHelper.getInstance(context).getDatabase().delete(MagicDbHelper.TABLE_SHOP_RES, null, null);
        // The number given to CreateTestKit.zip comes back as the effect id, as the checks for 901
        // to 904 show.
        ShopRoutes.addEffect(server, 1, "Stars", 0, CreateTestKit.zip("stars", 901));
        ShopRoutes.addEffect(server, 1, "Rain", 0, CreateTestKit.zip("rain", 902));
        // The price of 6 is shown as "6.00" on the button instead of "Free".
        ShopRoutes.addEffect(server, 1, "Gold", 6, CreateTestKit.zip("gold", 903));
        ShopRoutes.addEffect(server, 1, "Moon", 0, CreateTestKit.zip("moon", 904));
        // as the home page's shop button opens it
        shop = Robolectric.buildActivity(ResShopCenterActivity.class,
                new Intent(context, ResShopCenterActivity.class).putExtra("come_from", 10)).setup().get();
        TestEnv.settle();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The list is loaded when the screen opens, so tests that add routes or change the server
     * reopen the shop to fetch it again.
     */
    private void reopen() throws Exception {
        shop = Robolectric.buildActivity(ResShopCenterActivity.class,
                new Intent(context, ResShopCenterActivity.class).putExtra("come_from", 10)).setup().get();
        TestEnv.settle();
    }

    /** The row of the stickers page that shows the effect's name. */
    private View row(String name) {
        for (Fragment page : shop.getSupportFragmentManager().getFragments()) {
            // The page whose "effect_type" argument is 0 holds the stickers list.
            if (page.getArguments().getInt("effect_type") == 0) {
                RecyclerView list = (RecyclerView) page.getView().findViewById(R.id.sticker_shopres_list);
                // tall enough to lay out every row
                list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
                // Layout after measure attaches a child view for each row that fits, and 4000
                // pixels is tall enough for all of them.
                list.layout(0, 0, 480, 4000);
                for (int i = 0; i < list.getChildCount(); i++) {
                    TextView text = (TextView) list.getChildAt(i).findViewById(R.id.tv_item_shop_res_name);
                    if (text != null && name.equals(text.getText().toString())) {
                        return list.getChildAt(i);
                    }
                }
            }
        }
        // When no row has the name, the result is null, and callers that read a view from it then
        // fail with a NullPointerException.
        return null;
    }

    private String button(String name) {
        // The label reads "Free", a price such as "6.00", or the open string once the effect is
        // downloaded.
        return ((TextView) row(name).findViewById(R.id.tv_item_shop_res_download)).getText().toString();
    }

    private void download(final String name) throws Exception {
        row(name).findViewById(R.id.tv_item_shop_res_download).performClick();
        // The label turns to the open string only once the download and unpacking have finished,
        // so this wait covers both.
        TestEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return button(name).equals(context.getString(R.string.shop_res_open));
            }
        });
    }

    private String apkname(String name) {
        // Maps an effect name to its package name, e.g. "Moon" gives "com.prirara.effect.moon".
        return "com.prirara.effect." + name.toLowerCase();
    }

    @Test
    public void downloadedEffectsCanBeReorderedAndDeletedLocally() throws Exception {
        assertEquals("Free", button("Stars"));
        assertEquals("6.00", button("Gold"));
        row("Stars").findViewById(R.id.tv_item_shop_res_download).performClick();
        // The progress bar shows right after the click, before any download has finished.
        assertEquals(View.VISIBLE, row("Stars").findViewById(R.id.pb_res_download).getVisibility());
        download("Stars");
        // The editor's strip is counted after the first sticker, so the next download must add
        // exactly one entry.
        int listed = stickersInEditor().getItemCount();
        download("Rain");
        // each downloaded sticker joins the editor's strip
        assertEquals(listed + 1, stickersInEditor().getItemCount());
        download("Moon");
        // Unpacking leaves the archive's inner folder inside the package folder.
        assertTrue(new File(STICKERS + apkname("Stars") + "/stars/app.xml").exists());
        // the editor's effects of the package; "Open" goes on in the editor with stickers
        assertEquals("901", EffectInfoDao.getInstance(context).getResItems(apkname("Stars")).get(0).getEffect_id());
        // Once downloaded, the same button opens the editor in category 1 instead of downloading
        // again.
        row("Stars").findViewById(R.id.tv_item_shop_res_download).performClick();
        Intent editor = shadowOf(shop).getNextStartedActivity();
        assertEquals(MainEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(1, editor.getIntExtra("category", 0));

        // the toolbar's edit button opens the local stickers
        shop.findViewById(R.id.toolbar_option).performClick();
        Intent intent = shadowOf(shop).getNextStartedActivity();
        assertEquals(LocalResShopCenterActivity.class.getName(), intent.getComponent().getClassName());
        LocalResShopCenterActivity local = Robolectric.buildActivity(LocalResShopCenterActivity.class, intent)
                .setup().get();
        DragSortListView list = (DragSortListView) local.findViewById(R.id.local_shop_res_list);
        // The three downloaded stickers are listed locally; Gold is paid and was never downloaded.
        assertEquals(3, list.getAdapter().getCount());
        list.moveItem(0, 1);
        // From download order Stars, Rain, Moon, moving 0 to 1 gives Rain, Stars, Moon, and then 2
        // to 0 gives Moon, Rain, Stars.
        list.moveItem(2, 0);
        assertEquals("Moon", name(list, 0));

        // reopened, the list and the editor's strip keep the order left: Moon, Rain, Stars
        local = Robolectric.buildActivity(LocalResShopCenterActivity.class, intent).setup().get();
        list = (DragSortListView) local.findViewById(R.id.local_shop_res_list);
        assertEquals("Moon", name(list, 0));
        assertEquals("Rain", name(list, 1));
        assertEquals("Stars", name(list, 2));
        EffectAdapter strip = stickersInEditor();
        // The stickers sit at the end of the strip in the local order, so 904, 902 and 901 fill
        // the last three places.
        int last = strip.getItemCount() - 1;
        assertEquals("904", strip.getEffect(last - 2).getEffect_id());
        assertEquals("902", strip.getEffect(last - 1).getEffect_id());
        assertEquals("901", strip.getEffect(last).getEffect_id());
        shadowOf(list).populateItems();
        // Row 1 is Rain after the reorder, so Rain is the sticker deleted.
        list.getChildAt(1).findViewById(R.id.local_res_delete).performClick();
        TestEnv.settle();

        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Stars", name(list, 1));
        assertFalse(new File(STICKERS + apkname("Rain")).exists());
        assertTrue(new File(STICKERS + apkname("Stars")).exists());
        // Category 1 keeps records for the two stickers left.
        assertEquals(2, EffectDbHelper.getInstance(context).getStoreInfos(1).size());
        // the shop offers the deleted one again
        assertEquals("Free", button("Rain"));
    }

    private EffectAdapter stickersInEditor() {
        // A new editor is built on each call, so the strip reflects what is stored at that moment.
        Intent intent = new Intent(context, MainEditorActivity.class).putExtra("from", 1).putExtra("category", 1);
        MainEditorActivity editor = Robolectric.buildActivity(MainEditorActivity.class, intent).setup().get();
        return (EffectAdapter) ((RecyclerView) editor.findViewById(R.id.editor_effects)).getAdapter();
    }

    private static String name(ListView list, int position) {
        // The row view is built straight from the adapter, so this works without laying the list
        // out.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.local_res_name)).getText().toString();
    }

    /** An effect's asset fetched through the effect download queue is kept in the download folder. */
    @Test
    public void effectAssetIsSavedInTheDownloadFolder() throws Exception {
        // The shop list is fetched straight from the server to get the first effect's id and
        // archive URL.
        JSONObject stars = new JSONObject(HttpClient.post(server.baseUrl() + "magic/shoplist", "category=1&page=0&count=10"))
                .getJSONArray("data").getJSONObject(0);
        EffectResItem item = new EffectResItem();
        item.setEffect_asset_url(stars.getString("apkurl"));
        // The expected bytes are read straight from the archive URL to compare with what the queue
        // saves.
        final byte[] zip = new URL(item.getEffect_asset_url()).openStream().readAllBytes();
        // The queue is expected to save the archive as the effect id plus ".zip" in DOWNLOAD_DIR.
        final File saved = new File(EditorResourceManager.DOWNLOAD_DIR, stars.getString("id") + ".zip");
        // Deleting any leftover file first keeps the wait below from passing on a file saved by an
        // earlier test.
        saved.delete();
        EffectResManager.getInstance(context).dispatch(new EffectResDownloader(context, item));
        TestEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return saved.exists() && Arrays.equals(zip, Files.readAllBytes(saved.toPath()));
            }
        });
        assertArrayEquals(zip, Files.readAllBytes(saved.toPath()));
    }

    /** An effect asset whose server is unreachable is tried a few times, then no more. */
    @Test
    public void unreachableEffectAssetIsNotTriedForever() throws Exception {
        // Binding to port 0 and closing again gives a local port where nothing listens, so each
        // connection is refused at once.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        EffectResItem item = new EffectResItem();
        item.setEffect_asset_url("http://127.0.0.1:" + closed.getLocalPort() + "/stars.zip");
        final AtomicInteger runs = new AtomicInteger();
        // The subclass counts every download attempt the queue makes for this item.
        EffectResManager.getInstance(context).dispatch(new EffectResDownloader(context, item) {
            @Override
            public void download(EffectResManager.EffectDownloadListener listener) {
                runs.incrementAndGet();
                super.download(listener);
            }
        });
        // After half a second the count is read and read again 200 ms later; an equal count shows
        // the retries have stopped.
        Thread.sleep(500);
        int tried = runs.get();
        Thread.sleep(200);
        assertEquals(tried, runs.get());
    }

    @Test
    public void paidEffectOpensThePayOrder() throws Exception {
        // Tapping a paid effect's button starts the pay order with the effect's name and price,
        // and no download.
        row("Gold").findViewById(R.id.tv_item_shop_res_download).performClick();
        TestEnv.settle();
        Intent intent = shadowOf(shop).getNextStartedActivity();
        assertEquals(PayOrderActivity.class.getName(), intent.getComponent().getClassName());
        OrderInfo order = intent.getParcelableExtra("orderinfo");
        assertEquals("Gold", order.name);
        assertEquals("6.00", intent.getStringExtra("price"));
        assertFalse(new File(STICKERS + apkname("Gold")).exists());
    }

    @Test
    public void downloadWithoutNetworkShowsTheErrorAndCanBeTriedAgain() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved before it is cleared, so it can be restored for the retry.
        android.net.NetworkInfo network = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        row("Stars").findViewById(R.id.tv_item_shop_res_download).performClick();
        TestEnv.settle();
        assertEquals(context.getString(R.string.network_not_available), ShadowToast.getTextOfLatestToast());
        // The failed tap leaves the button ready for another try.
        assertEquals("Free", button("Stars"));

        shadowOf(manager).setActiveNetworkInfo(network);
        download("Stars");
        // get(0) throws when nothing was stored, so this only passes when the retried download
        // recorded the effect.
        assertNotNull(EffectDbHelper.getInstance(context).getStoreInfos(1).get(0));
    }

    /** In a locale that is neither Chinese nor plain or US English, rows and descriptions are in English. */
    @Test
    public void aShopOpenedInAnotherLocaleNamesAndDescribesItsEffects() throws Exception {
        Locale locale = Locale.getDefault();
        // The UK locale is neither Chinese nor plain or US English; the finally block restores the
        // default so other tests run as before.
        Locale.setDefault(Locale.UK);
        try {
            reopen();
            assertEquals("Free", button("Stars"));
            // A long press on the effect's info shows a popup whose description text is checked
            // here.
            row("Stars").findViewById(R.id.simpleness_info).performLongClick();
            View popup = shadowOf(shop.getApplication()).getLatestPopupWindow().getContentView();
            assertEquals("Stars", ((TextView) popup.findViewById(R.id.shop_res_desc)).getText().toString());
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** A row scrolled away during a download and reused for another effect keeps that effect's button. */
    @Test
    public void aRowReusedDuringADownloadKeepsItsOwnButton() throws Exception {
        // Two more effects make the list long enough to scroll the Stars row out of view.
        ShopRoutes.addEffect(server, 1, "Sun", 0, CreateTestKit.zip("sun", 906));
        ShopRoutes.addEffect(server, 1, "Comet", 0, CreateTestKit.zip("comet", 905));
        reopen();
        View stars = row("Stars");
        RecyclerView list = (RecyclerView) stars.getParent();
        RecyclerView.ViewHolder holder = list.getChildViewHolder(stars);
        stars.findViewById(R.id.tv_item_shop_res_download).performClick();
        // one row high, scrolled down until the row shows another effect
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(stars.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, stars.getHeight());
        // The list is one row high, so half-row scrolls, 12 at most, move the Stars holder off
        // position 0 until it is bound to another effect.
        for (int step = 0; step < 12 && holder.getAdapterPosition() <= 0; step++) {
            list.scrollBy(0, stars.getHeight() / 2);
        }
        assertTrue(holder.getAdapterPosition() > 0);
        final String shown = ((TextView) holder.itemView.findViewById(R.id.tv_item_shop_res_name)).getText().toString();
        TestEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A download flag of 1 marks Stars as downloaded in the database, after the holder
                // was rebound.
                return EffectDbHelper.getInstance(context).getDownloadFlag(apkname("Stars")) == 1;
            }
        });
        // The reused holder must keep the label of the effect it now shows, even though the Stars
        // download finished while it was bound elsewhere.
        assertEquals("Free", button(shown));
        // row() lays the list out tall again, which gives Stars a row of its own to check.
        assertEquals(context.getString(R.string.shop_res_open), button("Stars"));
    }

    @Test
    public void aFailedListEndsTheLoading() throws Exception {
        // With the server stopped before the shop opens, the list request fails.
        server.stop();
        reopen();
        for (Fragment page : shop.getSupportFragmentManager().getFragments()) {
            if (page.getArguments().getInt("effect_type") == 0) {
                assertEquals(View.GONE, page.getView().findViewById(R.id.loading_hint_layout).getVisibility());
            }
        }
    }

    @Test
    public void aBrokenArchiveIsOfferedAgainAndBlocksNoOtherDownload() throws Exception {
        // Cutting the archive to 50 bytes leaves an archive that cannot be unpacked.
        ShopRoutes.addEffect(server, 1, "Comet", 0, Arrays.copyOf(CreateTestKit.zip("comet", 905), 50));
        reopen();
        row("Comet").findViewById(R.id.tv_item_shop_res_download).performClick();
        TestEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The hidden progress bar marks the end of the failed attempt.
                return row("Comet").findViewById(R.id.pb_res_download).getVisibility() != View.VISIBLE;
            }
        });
        assertEquals(View.VISIBLE, row("Comet").findViewById(R.id.tv_item_shop_res_download).getVisibility());
        assertEquals("Free", button("Comet"));
        assertFalse(new File(STICKERS + apkname("Comet")).exists());
        // A later download still completes, so the failed one did not hold up the queue.
        download("Stars");
        assertEquals(context.getString(R.string.shop_res_open), button("Stars"));
    }

    @Test
    public void anUninstalledEffectPackageBlocksNoLaterDownload() throws Exception {
        Intent action = new Intent("com.prirara.finger.RESOURCE");
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = apkname("Stars");
        // Resolving the resource action to the Stars package makes Stars look installed as an app,
        // so it shows as open without any download.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(action, app);
        ShopRoutes.addEffect(server, 1, "Sun", 0, CreateTestKit.zip("sun", 906));
        reopen();
        assertEquals(context.getString(R.string.shop_res_open), button("Stars"));
        // uninstalled while the local stickers are open
        Robolectric.buildActivity(LocalResShopCenterActivity.class,
                new Intent(context, LocalResShopCenterActivity.class).putExtra("effect_type", 1)).setup();
        shadowOf(context.getPackageManager()).removeResolveInfosForIntent(action, apkname("Stars"));
        // Removing the resolve entry first means the screens that handle the broadcast no longer
        // find the package.
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + apkname("Stars"))));
        TestEnv.settle();
        assertEquals("Free", button("Stars"));
        // a tap on it starts no download, and leaves the others free to start
        row("Stars").findViewById(R.id.tv_item_shop_res_download).performClick();
        // The Sun download runs to the end after the tap on Stars, so that tap left nothing stuck
        // in the queue.
        download("Sun");
        assertEquals(context.getString(R.string.shop_res_open), button("Sun"));
    }
}
