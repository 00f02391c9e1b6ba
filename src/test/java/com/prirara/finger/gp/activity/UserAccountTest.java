/*
 * End-to-end tests of the account pages against a StubServer started fresh for each test:
 * register, bind a phone with the SMS code the server recorded, log out and back in, change the
 * password, plus refusals and requests that get no answer. Each step types into fields and clicks
 * buttons through type and click, and click settles the app's background work so the next check
 * sees its result. registerAndBind runs the whole sign-up flow that most tests start from. signUp
 * and click are package-visible and are shared with UserFollowTest.
 */
package com.prirara.finger.gp.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;
import android.widget.TextView;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.TestEnv;
import com.prirara.finger.gp.api.Logout;
import com.prirara.finger.gp.api.PasswordChangeRequest;
import com.prirara.finger.gp.api.PhoneBindRequest;
import com.prirara.finger.gp.api.SimpleLoginRequest;
import com.prirara.finger.gp.api.SmsCodeRequest;
import com.prirara.finger.gp.api.SimpleRegisterRequest;
import com.prirara.finger.gp.application.MagicApplication;
import com.prirara.finger.gp.api.UserInfoUpdateRequest;
import com.prirara.finger.gp.bean.OnlineUserInfo;
import com.prirara.finger.gp.utils.EditorResourceManager;
import com.prirara.finger.gp.utils.UserPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** A new user's account: register, bind a phone with an SMS code, log out and in, new password. */
@RunWith(RobolectricTestRunner.class)
public class UserAccountTest {
    /**
     * Eleven digits starting with 1, so it passes the app's phone check, unlike the "12345" that
     * the refusal test uses.
     */
    private static final String PHONE = "13800000001";

    private StubServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // A new server per test, so accounts and SMS codes from one test are gone in the next.
        server = TestEnv.startServer();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Sets the text directly without key events; nothing runs in the background, so no settle is
     * needed.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        // Settling after every click lets network requests and their main-thread replies finish
        // before the caller checks toasts, pages or preferences.
        TestEnv.settle();
    }

    private void registerAndBind(String name, String password) throws Exception {
        // No avatar, so the success dialog is left through its enter button.
        registerAndBind(name, password, null);
    }

    /**
     * Registers on the register page, then binds PHONE on the page it opens and goes on, after
     * taking the avatar with the camera when one is given.
     */
    private void registerAndBind(String name, String password, byte[] avatar) throws Exception {
        Activity register = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
        type(register, R.id.register_user_name_input, name);
        type(register, R.id.register_password_input, password);
        click(register, R.id.register_done);
        // A successful register must open the bind page, and that intent is what builds it.
        Intent next = shadowOf(register).getNextStartedActivity();
        assertEquals(UserBindActivity.class.getName(), next.getComponent().getClassName());

        Activity bind = Robolectric.buildActivity(UserBindActivity.class, next).setup().get();
        type(bind, R.id.bind_phone_input, PHONE);
        // Asks the server for a code, and the server keeps it per phone for lastSmsCode.
        click(bind, R.id.bind_get_authcode);
        type(bind, R.id.bind_authcode_input, "0");
        click(bind, R.id.bind_done);
        // A wrong code is refused with a toast, and the page stays open for the retry.
        assertEquals("wrong code", ShadowToast.getTextOfLatestToast());

        // The real code, read from the server as the phone would receive it.
        type(bind, R.id.bind_authcode_input, server.lastSmsCode(PHONE));
        click(bind, R.id.bind_done);
        // The register-success dialog is found by the tag it was shown under.
        DialogFragment done = (DialogFragment) bind.getFragmentManager().findFragmentByTag("registerSuccessDialog");
        if (avatar == null) {
            done.getDialog().findViewById(R.id.register_success_enter).performClick();
        } else {
            takeAvatar((UserBindActivity) bind, done, avatar);
        }
        TestEnv.settle();
        // Either way out of the dialog must close the bind page.
        assertTrue(bind.isFinishing());
    }

    @Test
    public void registerBindsPhoneAndLogsIn() throws Exception {
        registerAndBind("ann", "secret");

        assertTrue(UserPrefs.isLoggedIn(context));
        // The bound phone is saved under the "phone" key of the user preferences file.
        assertEquals(PHONE, context.getSharedPreferences(UserPrefs.PREFS_NAME, 0).getString("phone", ""));
        assertEquals("ann", UserPrefs.getNick(context));
        assertTrue(!UserPrefs.getUid(context).isEmpty());
    }

    /** Asks for an avatar; the camera (a device, not started here) and then the crop page answer with the file. */
    private void takeAvatar(UserBindActivity bind, DialogFragment done, byte[] avatar) throws Exception {
        done.getDialog().findViewById(R.id.register_success_icon).performClick();
        TestEnv.settle();
        // The icon button on the success dialog must show the avatar dialog before any result is
        // delivered.
        assertTrue(bind.getFragmentManager().findFragmentByTag("createUserIconDialog").isAdded());
        File file = new File(EditorResourceManager.USER_ICON_DIR, "usericon");
        file.getParentFile().mkdirs();
        // The avatar bytes are written where the page reads the camera's picture.
        Files.write(file.toPath(), avatar);
        // The result for request code 1000 with no data plays the camera's answer; the page must
        // then ask for a crop.
        bind.onActivityResult(1000, Activity.RESULT_OK, null);
        assertEquals("com.android.camera.action.CROP", shadowOf(bind).getNextStartedActivity().getAction());
        // The result for request code 1002 plays the crop page's answer with the same file.
        bind.onActivityResult(1002, Activity.RESULT_OK, null);
    }

    @Test
    public void avatarAndNickShowOnTheProfile() throws Exception {
        byte[] avatar = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3};
        registerAndBind("ann", "secret", avatar);
        OnlineUserInfo nick = new OnlineUserInfo();
        nick.nick = "Ann B";
        // Changes the nick straight through the request on the test thread, not through the
        // profile page.
        new UserInfoUpdateRequest(context, new Handler(Looper.getMainLooper()), R.id.user_center_username_layout, 1)
                .updateUserInfo(context, nick);

        // The profile is opened by uid alone, so both the nick and the avatar come from the
        // server.
        Activity profile = Robolectric.buildActivity(OtherUserProfileActivity.class,
                new Intent().putExtra("other_uid", UserPrefs.getUid(context))).setup().get();
        TestEnv.settle();
        assertEquals("Ann B", ((TextView) profile.findViewById(R.id.otheruser_username_display)).getText().toString());
        // The avatar URL saved for the user must serve back exactly the bytes given to the camera
        // step.
        assertArrayEquals(avatar, new URL(UserPrefs.getAvatarUrl(context)).openStream().readAllBytes());
    }

    /** Registers an account by its request and logs in with it on the login page; returns its uid. */
    static String signUp(final Context context, final String name, final String password) throws Exception {
        // Replies from the request are posted to the main looper, and the registration runs on the
        // app's executor rather than the test thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        MagicApplication.getInstance().executor.execute(new Runnable() {
            @Override
            public void run() {
                new SimpleRegisterRequest(context, handler, 1).register(context, name, password);
            }
        });
        // The login click settles, which also lets the queued registration finish.
        Activity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        type(login, R.id.login_user_name_input, name);
        type(login, R.id.login_user_password_input, password);
        click(login, R.id.login_done);
        // A finishing login page means the login was accepted.
        assertTrue(login.isFinishing());
        return UserPrefs.getUid(context);
    }

    /** Logs in on the login page with the remembered account and the given password. */
    private Activity logIn(String password) throws Exception {
        Activity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        // The login page fills in the last account's name, so only the password is typed.
        assertEquals("ann", ((EditText) login.findViewById(R.id.login_user_name_input)).getText().toString());
        type(login, R.id.login_user_password_input, password);
        click(login, R.id.login_done);
        return login;
    }

    @Test
    public void logOutThenLogInWithThePassword() throws Exception {
        registerAndBind("ann", "secret");
        final Handler handler = new Handler(Looper.getMainLooper());
        // Logout runs on the app's executor, and settle waits for it.
        MagicApplication.getInstance().executor.execute(new Runnable() {
            @Override
            public void run() {
                new Logout(context, handler, 1).logout(context);
            }
        });
        TestEnv.settle();
        // Logging out leaves an empty uid rather than the old one.
        assertEquals("", UserPrefs.getUid(context));

        Activity refused = logIn("wrong");
        assertEquals("wrong password", ShadowToast.getTextOfLatestToast());
        // A refused login keeps the page open.
        assertTrue(!refused.isFinishing());

        Activity login = logIn("secret");
        assertTrue(login.isFinishing());
        // The page returns the logged-in nick in its result intent.
        assertEquals("ann", shadowOf(login).getResultIntent().getStringExtra("nick"));
        assertTrue(!UserPrefs.getUid(context).isEmpty());
        // the password is not kept in the preferences
        assertFalse(context.getSharedPreferences(UserPrefs.PREFS_NAME, 0).getAll().containsValue("secret"));
    }

    @Test
    public void newPasswordNeedsTheSmsCode() throws Exception {
        registerAndBind("ann", "secret");
        Activity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        // "Forgot password" opens the modify page, which is built from that intent.
        click(login, R.id.login_forget_pwd);
        Activity modify = Robolectric.buildActivity(UserModifyPwdActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        type(modify, R.id.modify_phone_input, PHONE);
        click(modify, R.id.modify_get_authcode);
        type(modify, R.id.modify_password_input, "better");
        type(modify, R.id.modify_authcode_input, "0");
        click(modify, R.id.modify_done);
        // As on the bind page, a wrong code is refused first.
        assertEquals("wrong code", ShadowToast.getTextOfLatestToast());

        type(modify, R.id.modify_authcode_input, server.lastSmsCode(PHONE));
        click(modify, R.id.modify_done);
        assertTrue(modify.isFinishing());
        // After the change, only the new password is used, and it logs in.
        assertTrue(logIn("better").isFinishing());
    }

    @Test
    public void badPhoneAndSocialSignInAreRefused() throws Exception {
        Activity bind = Robolectric.buildActivity(UserBindActivity.class,
                new Intent().putExtra("isfrom", 1)).setup().get();
        // Five digits fail the phone check before any request is made.
        type(bind, R.id.bind_phone_input, "12345");
        click(bind, R.id.bind_get_authcode);
        assertEquals(context.getString(R.string.user_system_telnumber_invalid), ShadowToast.getTextOfLatestToast());
        // The server recorded no code for that number, so nothing was sent.
        assertNull(server.lastSmsCode("12345"));

        Activity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        // Social sign-in cannot authorize in the test environment; the app must show its failure
        // toast and stay logged out.
        click(login, R.id.login_wechat);
        assertEquals(context.getString(R.string.user_system_social_authorize_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(!UserPrefs.isLoggedIn(context));
    }

    @Test
    public void requestsWithoutTheServerEndQuietly() throws Exception {
        // Stopped before any request, so every one of the five meets no server.
        server.stop();
        final List<Message> replies = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A copy is kept because the looper recycles the original once handleMessage
                // returns.
                replies.add(Message.obtain(msg));
            }
        };
        new Logout(context, handler, 1).logout(context);
        new PasswordChangeRequest(context, handler, 2).changePassword(context, PHONE, "0", "better");
        new PhoneBindRequest(context, handler, 3).bindPhone(context, PHONE, null, "0");
        new SmsCodeRequest(context, handler, 4).sendSmsCode(context, "", PHONE, 3);
        new SimpleLoginRequest(context, handler, 5).login(context, "ann", "secret");
        TestEnv.settle();
        // Of the five requests, exactly one posts a reply, and that reply carries arg1 -1; the
        // others end without posting anything.
        assertEquals(1, replies.size());
        assertEquals(-1, replies.get(0).arg1);
    }
}
