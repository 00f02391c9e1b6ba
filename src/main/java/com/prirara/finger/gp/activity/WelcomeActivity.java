/*
 * Runs the full-screen splash: hides the system bars, shows a splash image from a saved URL and
 * loads a banner ad, then moves to HomeActivity 5000 ms after the ad loads, or after a one-second
 * animation when the ad fails. Meanwhile initData starts background work on the application
 * executor: an account check leading to anonymous registration or login, an ad switch fetch, a
 * host request and import of bundled effect folders. Registration waits for READ_PHONE_STATE
 * through the generated WelcomeActivityPermissionsDispatcher and is given the handler with
 * MSG_START_TASK; a message with that code carrying a key starts login. A version code higher than
 * the saved one sends the user to GuideViewActivity.
 */
package com.prirara.finger.gp.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.Toast;

import com.melvinia.mini.AdListener;
import com.melvinia.mini.AdView;
import com.prirara.finger.gp.R;
import com.prirara.finger.gp.activity.base.BaseAppCompatActivity;
import com.prirara.finger.gp.application.MagicApplication;
import com.prirara.finger.gp.bean.EffectResItem;
import com.prirara.finger.gp.data.EffectDataManager;
import com.prirara.finger.gp.image.ImageLoader;
import com.prirara.finger.gp.net.AdsSwitchApi;
import com.prirara.finger.gp.net.AnonymousRegister;
import com.prirara.finger.gp.net.HostApi;
import com.prirara.finger.gp.net.LoginRequest;
import com.prirara.finger.gp.utils.AppUtils;
import com.prirara.finger.gp.utils.EditorResourceManager;
import com.prirara.finger.gp.utils.NetworkUtils;
import com.prirara.finger.gp.utils.UserPrefs;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class WelcomeActivity extends BaseAppCompatActivity {

    /**
     * Carries a login key in obj; the handler starts login with its string form.
     */
    private static final int MSG_START_TASK = 1;
    /**
     * Posted with a 5000 ms delay once the ad loads, and removed in onDestroy.
     */
    private static final int MSG_GO_HOME = 256;

    private AdView adView;

    /**
     * Created on the main thread with the activity; AnonymousRegister receives it together with
     * MSG_START_TASK.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_START_TASK:
                    String key = msg.obj.toString();
                    runStartupTask(key);
                    break;
                case MSG_GO_HOME:
                    goHome();
                    break;
                default:
                    break;
            }
        }
    };



    @Override
    protected int getLayoutId() {
        // These flags let the layout extend past the status and navigation bar areas.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // API 19 and up also get immersive sticky mode; 16 to 18 hide navigation with a stable
        // layout; 14 and 15 only hide navigation and dim the bars; below 14 nothing is set.
        if (Build.VERSION.SDK_INT >= 19) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE;
            decorView.setSystemUiVisibility(option);
        }else if (Build.VERSION.SDK_INT >= 16) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE;
            decorView.setSystemUiVisibility(option);
        }else if (Build.VERSION.SDK_INT > 13){
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
        return R.layout.activity_welcome;
    }

    @Override
    protected void readIntent() {

    }

    private View rootView;

    @Override
    protected void initViews() {
        // Runs first. On an upgrade it starts GuideViewActivity and calls finish, but finish()
        // does not return early, so the ad setup below and initData still run.
        checkFirstLaunch();
        String splashUrl = UserPrefs.getSplashImageUrl(this);
        rootView = findViewById(R.id.rl_welcome_root);
        ImageView splashImg = (ImageView) findViewById(R.id.welcome_splash_image);
        ImageLoader.getInstance().displayImage(splashUrl,splashImg,R.drawable.splash_image);
        adView = (AdView) findViewById(R.id.adview);
        adView.setAdPosition(1);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Home opens 5000 ms after the ad loads; onDestroy cancels the message if it is
                // still pending.
                handler.sendEmptyMessageDelayed(MSG_GO_HOME,5000);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // With no ad, the view is hidden and the splash runs its one-second animation
                // before going home.
                adView.setVisibility(View.GONE);
                fadeOutAndGoHome();

            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
        adView.loadAd();
    }

    @Override
    protected void initData() {
        checkAccount();
        fetchConfig();
        initSdk();
        prepareResources();
    }

    @Override
    protected void bindListeners() {

    }

    private void checkFirstLaunch() {
        int current = AppUtils.getVersionCode(this);
        int lastVersion = UserPrefs.getSavedVersionCode(this);
        // Only a higher version code counts; an equal or lower one leaves the flow unchanged.
        // initSdk runs here and again in initData, so an upgrade issues two host requests.
        if (current > lastVersion) {
            initSdk();
            UserPrefs.setFirstLaunch(this, true);
            goGuide();
        }
    }

    private void prepareResources() {
       MagicApplication.getInstance().executor.execute(new Runnable() {
            @Override
            public void run() {
                // Maps each effect type number to its bundled folder; the type is queried in
                // string form, for example 1 as "1".
                Map<Integer,String> maps = new HashMap<>();
                maps.put(1,EditorResourceManager.STICKER_DIR);
                maps.put(2,EditorResourceManager.TOUCH_DIR);
                maps.put(3,EditorResourceManager.PARTICLE_DIR);
                maps.put(4,EditorResourceManager.TRANSITION_DIR);
                boolean flag = false;
                // Stops at the first type met that does not import. For example, if type 1 already
                // has five stored effects, it returns false, the loop breaks, the remaining types
                // are skipped and createFolders runs.
                for (Map.Entry<Integer,String> entry : maps.entrySet()){
                    flag = loadLocalEffects(entry.getKey(),entry.getValue());
                    if (!flag) {
                        break;
                    }
                }
                // createFolders runs unless every type was imported.
                if (!flag) {
                    EditorResourceManager.createFolders(WelcomeActivity.this);
                }
            }

            // true only if the type had no stored effects and its folder was imported
            private boolean loadLocalEffects(Integer srcType,String dst){
                ArrayList<EffectResItem> items = EffectDataManager.getInstance(WelcomeActivity.this).queryByType("" + srcType);
                // A type with exactly one stored item qualifies the same as one with none; a
                // missing folder returns false.
                if (items == null || items.size() <= 1) {
                    File srcDir = new File(dst);
                    if (srcDir.exists()) {
                        EditorResourceManager.importEffectsFromDir(WelcomeActivity.this,srcDir);
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private void fadeOutAndGoHome(){
        // Both alpha values are 1.0, so the root stays fully visible for the 1000 ms, and the
        // animation acts as a one-second timer before goHome.
        AlphaAnimation animation = new AlphaAnimation(1.0f, 1.0f);
        animation.setDuration(1000);
        rootView.startAnimation(animation);
        // The listener is set right after startAnimation; the animation only runs on later frames,
        // so onAnimationEnd still fires.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                goHome();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    private void checkAccount() {
        String key = UserPrefs.getLoginKey(this);
        // With no saved key, anonymous registration runs behind the phone state permission; with a
        // saved key but no logged-in state, login starts at once; when already logged in, nothing
        // happens.
        if (TextUtils.isEmpty(key)) {
            WelcomeActivityPermissionsDispatcher.initPhoneInfoWithPermissionCheck(this);
        } else {
            if (!UserPrefs.isLoggedIn(this)) {
                runStartupTask(key);
            }
        }
    }

    private void fetchConfig() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    new AdsSwitchApi(WelcomeActivity.this).requestAdsSwitch();
                }
            });
        } else {
            // Offline, both ad settings are stored as 0 instead of waiting for the server.
            UserPrefs.saveAdSwitch(this, 0);
            UserPrefs.saveAdFrequency(this, 0);
        }
    }

    private void initSdk() {
        MagicApplication.getInstance().executor.execute(new Runnable() {
            @Override
            public void run() {
                new HostApi().requestHost(WelcomeActivity.this);
            }
        });
    }

    /**
     * Reached only through the dispatcher once READ_PHONE_STATE is granted; the registration call
     * runs on the executor.
     */
    @NeedsPermission(Manifest.permission.READ_PHONE_STATE)
    public void initPhoneInfo() {
        MagicApplication.getInstance().executor.execute(new Runnable() {
            @Override
            public void run() {
                new AnonymousRegister(WelcomeActivity.this, handler, MSG_START_TASK).register(WelcomeActivity.this);
            }
        });

    }

    @OnShowRationale(Manifest.permission.READ_PHONE_STATE)
    public void showPhoneStateRationale(final PermissionRequest request) {
        // Passes the pending request and the rationale text to showRationaleDialog.
        showRationaleDialog(R.string.permission_phonestate_rationale, request);
    }

    @OnPermissionDenied(Manifest.permission.READ_PHONE_STATE)
    public void onPhoneStateDenied() {
        // Denial only shows a toast; initPhoneInfo is not run, so checkAccount starts no
        // registration or login.
        Toast.makeText(this, R.string.permission_phonestate_denied, Toast.LENGTH_SHORT).show();
    }

    @OnNeverAskAgain(Manifest.permission.READ_PHONE_STATE)
    public void onPhoneStateNeverAskAgain() {
        Toast.makeText(this, R.string.permission_phonestate_never_askagain, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets the dispatcher route the result to initPhoneInfo or to the denial
        // handlers.
        WelcomeActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    private void runStartupTask(final String key) {
        MagicApplication.getInstance().executor.execute(new Runnable() {
            @Override
            public void run() {
                // Login runs off the main thread; the key comes from UserPrefs or from a
                // MSG_START_TASK message.
                new LoginRequest(WelcomeActivity.this).login(WelcomeActivity.this, key);
            }
        });

    }

    private void goGuide() {
        Intent intent = new Intent(this, GuideViewActivity.class);
        startActivity(intent);
        // Finishing removes the splash from the back stack.
        finish();
    }

    private void goHome() {
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        finish();
        // Called after finish to replace the default exit transition with the fade and hold
        // animations.
        overridePendingTransition(R.anim.fade, R.anim.hold);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key-down is reported as handled and never passed to the superclass.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The ad view receives the activity's resume, pause and destroy calls.
        adView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        adView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending go-home message stops a destroyed splash from starting
        // HomeActivity.
        handler.removeMessages(MSG_GO_HOME);
        adView.onDestroy();
    }
}
