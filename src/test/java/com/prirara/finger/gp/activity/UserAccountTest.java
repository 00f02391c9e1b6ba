package com.prirara.finger.gp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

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
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** A new user's account: register, bind a phone with an SMS code, log out and in, new password. */
@RunWith(RobolectricTestRunner.class)
public class UserAccountTest {
    private static final String PHONE = "13800000001";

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

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        TestEnv.settle();
    }

    /** Registers on the register page, then binds PHONE on the page it opens and goes on. */
    private void registerAndBind(String name, String password) throws Exception {
        Activity register = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
        type(register, R.id.register_user_name_input, name);
        type(register, R.id.register_password_input, password);
        click(register, R.id.register_done);
        Intent next = shadowOf(register).getNextStartedActivity();
        assertEquals(UserBindActivity.class.getName(), next.getComponent().getClassName());

        Activity bind = Robolectric.buildActivity(UserBindActivity.class, next).setup().get();
        type(bind, R.id.bind_phone_input, PHONE);
        click(bind, R.id.bind_get_authcode);
        type(bind, R.id.bind_authcode_input, "0");
        click(bind, R.id.bind_done);
        assertEquals("wrong code", ShadowToast.getTextOfLatestToast());

        type(bind, R.id.bind_authcode_input, server.lastSmsCode(PHONE));
        click(bind, R.id.bind_done);
        DialogFragment done = (DialogFragment) bind.getFragmentManager().findFragmentByTag("registerSuccessDialog");
        done.getDialog().findViewById(R.id.register_success_enter).performClick();
        TestEnv.settle();
        assertTrue(bind.isFinishing());
    }

    @Test
    public void registerBindsPhoneAndLogsIn() throws Exception {
        registerAndBind("ann", "secret");

        assertTrue(UserPrefs.isLoggedIn(context));
        assertEquals(PHONE, context.getSharedPreferences(UserPrefs.PREFS_NAME, 0).getString("phone", ""));
        assertEquals("ann", UserPrefs.getNick(context));
        assertTrue(!UserPrefs.getUid(context).isEmpty());
    }

    @Test
    public void newPasswordNeedsTheSmsCode() throws Exception {
        registerAndBind("ann", "secret");
        Activity modify = Robolectric.buildActivity(UserModifyPwdActivity.class,
                new Intent(context, UserModifyPwdActivity.class).putExtra("login_username", "ann")).setup().get();
        type(modify, R.id.modify_phone_input, PHONE);
        click(modify, R.id.modify_get_authcode);
        type(modify, R.id.modify_password_input, "better");
        type(modify, R.id.modify_authcode_input, "0");
        click(modify, R.id.modify_done);
        assertEquals("wrong code", ShadowToast.getTextOfLatestToast());

        type(modify, R.id.modify_authcode_input, server.lastSmsCode(PHONE));
        click(modify, R.id.modify_done);
        assertTrue(modify.isFinishing());
    }
}
