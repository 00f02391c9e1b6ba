package com.prirara.finger.gp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.prirara.finger.gp.activity.HomeActivity;
import com.prirara.finger.gp.net.HttpClient;
import com.prirara.finger.gp.utils.UserPrefs;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.LinkedList;
import java.util.List;

import stubserver.StubServer;

/**
 * The start command: runs the app under Robolectric, its host. Starts the server stand-in with two
 * shares in it, launches the manifest's MAIN/LAUNCHER activity, follows the activities it starts
 * into the home page, then switches through the four tabs and prints what each shows.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private static final int[] TABS = {R.id.home_layout_feeds, R.id.home_layout_popular,
            R.id.home_layout_discovery, R.id.home_layout_me};

    private StubServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void start() throws Exception {
        server = TestEnv.startServer();
        String[] authors = {register("alice"), register("bob")};
        server.seedShare("alice", "Sunset over the sea", "png", new byte[]{1, 2, 3});
        server.seedShare("bob", "Rain on the window", "png", new byte[]{4, 5, 6});
        Application app = RuntimeEnvironment.getApplication();
        // The user allows what the splash asks for.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        System.out.println("Server stand-in at " + server.baseUrl());

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        launcher.setClassName(app, found.get(0).activityInfo.name);
        Activity activity = launch(launcher);
        // The new (anonymous) user follows the two authors, so that the feeds tab lists their shares.
        String me = new JSONObject(HttpClient.postJson(server.baseUrl() + "userserver/getuserinfo",
                "{\"token\":\"" + UserPrefs.getToken(app) + "\"}")).getJSONObject("userinfo").getString("uid");
        for (String author : authors) {
            server.setFollow(me, author, true);
        }

        // Follow what each page starts, up to the home page.
        for (int step = 0; step < 5 && !(activity instanceof HomeActivity); step++) {
            // Robolectric hands the started intents back newest first.
            LinkedList<Intent> started = new LinkedList<>();
            for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
                started.addFirst(intent);
            }
            if (started.isEmpty()) {
                throw new AssertionError(activity.getLocalClassName() + " started nothing");
            }
            for (Intent intent : started) {
                System.out.println("  " + activity.getLocalClassName() + " starts " + intent.getComponent().getShortClassName());
            }
            activity = launch(started.getLast());
        }

        for (int tab : TABS) {
            activity.findViewById(tab).performClick();
            settle();
            System.out.println("---- tab " + text(activity.findViewById(tab)));
            System.out.println("title: " + ((TextView) activity.findViewById(R.id.toolbar_title)).getText());
            dump(activity.findViewById(R.id.home_display_container), "  ");
        }
    }

    /** An account on the stand-in, as the app's registration makes one; returns its uid. */
    private String register(String name) throws Exception {
        return new JSONObject(HttpClient.post(server.baseUrl() + "userserver/registersimple",
                "username=" + name + "&password=secret")).getString("uid");
    }

    private Activity launch(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("Launching " + cls.getSimpleName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return activity;
    }

    /** Lets the app's work finish, and the clock run on past the splash's timers. */
    private static void settle() throws Exception {
        TestEnv.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestEnv.settle();
    }

    private static String text(View v) {
        StringBuilder out = new StringBuilder();
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (v instanceof TextView) {
            out.append(((TextView) v).getText());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String child = text(((ViewGroup) v).getChildAt(i));
                if (!child.isEmpty()) {
                    out.append(out.length() > 0 ? " | " : "").append(child);
                }
            }
        }
        return out.toString();
    }

    /** Prints the visible texts; a list prints its items, one line each. */
    private static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) v;
            System.out.println(indent + "list of " + list.getAdapter().getCount() + " items:");
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                String shown = text(list.getAdapter().getView(i, null, (ViewGroup) list));
                System.out.println(indent + "  - " + (shown.isEmpty() ? list.getAdapter().getItem(i) : shown));
            }
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(indent + ((TextView) v).getText());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i), indent);
            }
        }
    }
}
