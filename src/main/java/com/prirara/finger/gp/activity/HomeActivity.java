/*
 * Runs the home screen: a toolbar with avatar, shop and search actions, bottom tabs that swap four
 * fragments in one container, and a floating button that opens photo options. setupViews starts
 * the background work. It runs an update check, starts polling threads and registers a broadcast
 * receiver; these fetch notifications, favorites and comments off the main thread and post the
 * results to uiHandler. uiHandler stores them, shows the discovery badge and tells any
 * StateChangeListener. Activity results chain a gallery pick or camera capture into cropping,
 * avatar upload and a profile refresh. Update downloads are tracked in an ongoing notification and
 * installed after an MD5 check.
 */
package com.prirara.finger.gp.activity;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.melvinia.mini.AdView;
import com.prirara.finger.gp.R;
import com.prirara.finger.gp.activity.base.BaseAppCompatActivity;
import com.prirara.finger.gp.application.MagicApplication;
import com.prirara.finger.gp.bean.AppUpdateInfo;
import com.prirara.finger.gp.bean.MomentCommentInfo;
import com.prirara.finger.gp.bean.NotificationInfo;
import com.prirara.finger.gp.bean.NotificationInfoResult;
import com.prirara.finger.gp.bean.OnlineUserInfo;
import com.prirara.finger.gp.bean.SettingFavoriteInfo;
import com.prirara.finger.gp.bean.SettingFavoriteInfoResult;
import com.prirara.finger.gp.data.AppInitializer;
import com.prirara.finger.gp.data.FavoriteStore;
import com.prirara.finger.gp.data.MomentCommentDao;
import com.prirara.finger.gp.data.NotificationDao;
import com.prirara.finger.gp.data.SettingFavoriteStore;
import com.prirara.finger.gp.fragment.ExploreFeedsFragment;
import com.prirara.finger.gp.fragment.ExplorePopularFragment;
import com.prirara.finger.gp.fragment.HomeDiscoveryFragment;
import com.prirara.finger.gp.fragment.HomeMeFragment;
import com.prirara.finger.gp.image.ImageLoader;
import com.prirara.finger.gp.net.LogReporter;
import com.prirara.finger.gp.net.MomentCommentRequest;
import com.prirara.finger.gp.net.MomentPraiseRequest;
import com.prirara.finger.gp.net.NotificationInfoRequest;
import com.prirara.finger.gp.net.SettingFavoriteRequest;
import com.prirara.finger.gp.net.StartupReporter;
import com.prirara.finger.gp.api.AvatarUploadRequest;
import com.prirara.finger.gp.api.UserOnlineInfoRequest;
import com.prirara.finger.gp.update.AppUpdateManager;
import com.prirara.finger.gp.utils.AppUtils;
import com.prirara.finger.gp.utils.EditorResourceManager;
import com.prirara.finger.gp.utils.EventLogger;
import com.prirara.finger.gp.utils.FileUtils;
import com.prirara.finger.gp.utils.ImageCaptureUtils;
import com.prirara.finger.gp.utils.LogUtils;
import com.prirara.finger.gp.utils.NetworkUtils;
import com.prirara.finger.gp.utils.PushUtils;
import com.prirara.finger.gp.utils.UserPrefs;
import com.prirara.finger.gp.view.BackDialog;
import com.prirara.finger.gp.view.FollowWeixinDialog;
import com.prirara.finger.gp.view.RoundedImageView;
import com.melnykov.fab.FloatingActionButton;
import com.umeng.fb.FeedbackAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * PermissionsDispatcher reads the annotated camera and storage methods below. Code in this class
 * reaches them only through PermissionHelper: showPhotoOptions, the two Me callbacks and
 * onRequestPermissionsResult. The class also serves as HomeMeFragment's callback, which
 * createFragments registers.
 */
@RuntimePermissions
public class HomeActivity extends BaseAppCompatActivity implements View.OnClickListener, HomeMeFragment.MeCallback {

    private static final String TAG = HomeActivity.class.getSimpleName();

    /**
     * MSG_AVATAR and MSG_LOGIN_RESULT are handled by uiHandler. MSG_AVATAR_DONE goes to
     * refreshHandler instead. MSG_LOGIN_RESULT is also the reply code handed to
     * AvatarUploadRequest.
     */
    private static final int MSG_AVATAR = 0x1;
    private static final int MSG_AVATAR_DONE = 0x2;
    private static final int MSG_LOGIN_RESULT = 0x3;

    /**
     * Codes that background fetches post to uiHandler so that storage, the badge and listener
     * callbacks happen on the main thread.
     */
    private static final int MSG_SETTING_FAVORITE = 0x30;
    private static final int MSG_FAVORITE = 0x40;
    private static final int MSG_NOTIFICATION = 0x50;

    /**
     * Both the comment fetch and the praise fetch send this one code; the handler then processes
     * whichever of the two lists is non-empty at that moment.
     */
    private static final int MSG_MOMENT_COMMENT = 0x100;

    protected Toolbar toolbar;
    private TextView titleText;
    private RoundedImageView avatarView;
    /**
     * Static like shopText and newResFlagButton, and assigned only in onCreateOptionsMenu, so all
     * three stay null until the menu action view is built; initSelectedTab null-checks shopText
     * for that reason.
     */
    private static TextView searchText;

    /**
     * Seconds between comment polls, so each pass waits 50 * 1000 = 50,000 ms before fetching.
     */
    private static int refreshIntervalSeconds = 50;

    private OnlineUserInfo userInfo;
    private RelativeLayout feedsLayout, popularLayout, discoveryLayout, meLayout,officialLayout;
    private ImageView feedsIcon, popularIcon, discoveryIcon, meIcon;
    private TextView feedsText, popularText, discoveryText, meText;
    private static TextView shopText;
    private static Button newResFlagButton;

    private Fragment currentFragment;
    private Fragment feedsFragment, popularFragment, discoveryFragment, meFragment;

    private FeedbackAgent feedbackAgent;

    /**
     * Each thread is created only when setupViews' conditions hold, so either may stay null;
     * onResume and onDestroy check for null before using them.
     */
    private Thread settingPollThread, notificationPollThread;
    /**
     * Volatile because fetchNotificationInfo overwrites it from the poll thread or an executor
     * thread, while the setting poll thread reads it for its next sleep.
     */
    private volatile long settingPollIntervalSeconds = 30;
    /**
     * Cursor sent with each notification request. It is seeded from preferences, raised to the
     * highest id received, and saved back so a restart continues from the same point.
     */
    private int lastNotificationId;
    /**
     * These flags and counts are set only by uiHandler and exposed through getters, so
     * StateChangeListener implementations can read the new state when called back.
     */
    private boolean settingChanged = false;
    private boolean favoriteChanged = false;
    private int newNotificationCount = 0;
    private int newCommunicationCount = 0;

    private TextView discoveryNotifyText;
    private NotiFicationBroadcastReceiver notificationReceiver;

    /**
     * Supplied from outside through setRefreshHandler; it is told with MSG_AVATAR_DONE once a
     * fresh avatar has been stored and shown.
     */
    private Handler refreshHandler;
    private StateChangeListener stateChangeListener = null;

    private AdView adView;

    private static final int NOTIFY_ID_DOWNLOAD = 0x20;
    private AppUpdateManager updateManager;
    private NotificationManager notificationManager;
    private Notification downloadNotification;
    /**
     * Gates the "already latest" toast in checkUpdateCompleted; initUpdateChecker leaves it false,
     * so the startup check says nothing when no update exists.
     */
    private boolean updateCheckPending = false;
    /**
     * Update info for the download in progress; downloadCompleted verifies the file against its
     * md5 before installing.
     */
    private AppUpdateInfo pendingUpdateInfo;

    private FloatingActionButton fab;

    /**
     * Written by the background fetches and read back by uiHandler straight from these fields, not
     * from the message.
     */
    private ArrayList<NotificationInfo> notificationList;
    private ArrayList<MomentCommentInfo> momentCommentList;
    private ArrayList<MomentCommentInfo> momentCommentListExtra;
    /**
     * Also sent as msg.obj, and the handler iterates that message copy of the reference.
     */
    ArrayList<SettingFavoriteInfo> settingFavoriteList;
    ArrayList<SettingFavoriteInfo> favoriteList;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    protected void readIntentExtras() {
    }

    @Override
    protected void initViews() {
        // Also binds titleText and avatarView, which onClick and the tab methods use.
        setupToolbar(getString(R.string.home_home_title));

        feedsLayout = (RelativeLayout) findViewById(R.id.home_layout_feeds);
        popularLayout = (RelativeLayout) findViewById(R.id.home_layout_popular);
        discoveryLayout = (RelativeLayout) findViewById(R.id.home_layout_discovery);
        meLayout = (RelativeLayout) findViewById(R.id.home_layout_me);
        officialLayout = (RelativeLayout) findViewById(R.id.home_layout_official);

        feedsIcon = (ImageView) findViewById(R.id.option_feeds_image);
        popularIcon = (ImageView) findViewById(R.id.option_popular_image);
        discoveryIcon = (ImageView) findViewById(R.id.option_discovery_image);
        meIcon = (ImageView) findViewById(R.id.option_me_image);

        feedsText = (TextView) findViewById(R.id.option_feeds_text);
        popularText = (TextView) findViewById(R.id.option_popular_text);
        discoveryText = (TextView) findViewById(R.id.option_discovery_text);
        meText = (TextView) findViewById(R.id.option_me_text);

        discoveryNotifyText = (TextView) findViewById(R.id.option_discovery_notification);

        fab = (FloatingActionButton) findViewById(R.id.home_fab);
        // The ad view is loaded as soon as it is bound. onResume, onPause, onDestroy and
        // dispatchTouchEvent forward to it afterwards.
        adView = (AdView) findViewById(R.id.interstitial_adview);
        adView.setAdPosition(32);
        adView.loadAd();
    }

    @Override
    protected void initListeners() {
        // All six clicks, plus the toolbar avatar set in setupToolbar, go through the single
        // onClick switch below.
        feedsLayout.setOnClickListener(this);
        popularLayout.setOnClickListener(this);
        discoveryLayout.setOnClickListener(this);
        meLayout.setOnClickListener(this);
        officialLayout.setOnClickListener(this);
        fab.setOnClickListener(this);
    }

    @Override
    protected void setupViews() {
        // Order matters here: the tab state is reset, then the fragments are created before
        // initSelectedTab needs them, because switchFragment silently does nothing with a null
        // fragment.
        initUpdateChecker();

        AppInitializer.getInstance(this).init();
        if (UserPrefs.isLoggedIn(this)) {
            // The visitor drawable is the placeholder while the stored avatar URL loads.
            ImageLoader.getInstance().display(UserPrefs.getAvatarUrl(this), avatarView, R.drawable.visitor);
        }
        resetTabSelection();
        createFragments();
        initSelectedTab();

        // Must be loaded before either poll thread starts, since fetchNotificationInfo sends it as
        // the starting id.
        lastNotificationId = UserPrefs.getLastNotificationId(this);

        // The setting poll runs only when push is disabled; the user must also be logged in and
        // online at startup.
        if (!UserPrefs.isPushEnabled(this)) {
            if (UserPrefs.isLoggedIn(this) && NetworkUtils.isNetworkAvailable(this)) {
                createSettingPollThread();
                settingPollThread.start();
            }
        }

        // Comment polling needs a logged-in user and a network at startup. onResume may start the
        // thread later if it was created but is not alive.
        if (UserPrefs.isLoggedIn(this) && NetworkUtils.isNetworkAvailable(this)) {
            createNotificationPollThread();
            notificationPollThread.start();
        }

        // Lets another component trigger an immediate fetch instead of waiting for the next poll
        // pass.
        registerNotificationReceiver();
        initFeedback();

        // With push enabled, the push agent is switched on and the current registration id is
        // saved as the device token.
        if (UserPrefs.isPushEnabled(this)) {
            PushAgent.getInstance(this).enable();
            PushUtils.saveDeviceToken(this, UmengRegistrar.getRegistrationId(this));
        }

        // The pulse starts 1500 ms after setup rather than straight away.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startFabPulseAnimation();
            }
        },1500);

        reportStartup();
    }

    private void startFabPulseAnimation() {
        AnimatorSet animatorSet = new AnimatorSet();
        // Eight evenly spaced keyframes over 6000 ms give seven steps of about 857 ms. The button
        // shrinks to 90% by about 857 ms and is back to full size by about 1714 ms. It then holds
        // still for about 4286 ms, and this repeats forever.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(fab, "scaleX", 1f,0.9f,1f,1f,1f,1f,1f,1f);
        scaleX.setDuration(6000);
        scaleX.setRepeatCount(ObjectAnimator.INFINITE);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(fab, "scaleY", 1f,0.9f,1f,1f,1f,1f,1f,1f);
        scaleY.setDuration(6000);
        scaleY.setRepeatCount(ObjectAnimator.INFINITE);
        // Both axes play together so the button scales uniformly.
        animatorSet.play(scaleX).with(scaleY);
        animatorSet.start();
    }

    @Override
    protected void setupToolbar(String title) {
        // The action bar title is blanked because the title is shown in the layout's own titleText
        // view.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleText = (TextView) findViewById(R.id.toolbar_title);
        avatarView = (RoundedImageView) findViewById(R.id.toolbar_icon);

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ActionBar ab = getSupportActionBar();
            if (ab != null) {
                ab.setDisplayHomeAsUpEnabled(false);
                ab.setTitle("");
            }

            titleText.setText(title);
        }
        // Clicks on the avatar arrive in onClick as toolbar_icon.
        avatarView.setOnClickListener(this);
    }

    /**
     * Precondition: the list is non-empty, since it starts from element 0; the MSG_NOTIFICATION
     * handler checks that first. For ids 12, 15, 9 the running maximum goes 12, 15, 15 and returns
     * 15.
     */
    private int getMaxNotificationId(ArrayList<NotificationInfo> notifications) {
        int maxId = notifications.get(0).getId();
        for (NotificationInfo notification : notifications) {
            maxId = notification.getId() >= maxId ? notification.getId() : maxId;
        }
        return maxId;
    }

    private void initSelectedTab() {
        // A one-shot request: when the stored flag is set, the Me tab opens instead of the feeds
        // tab, and the flag is cleared so the next launch returns to feeds.
        if (UserPrefs.shouldShowMeTab(this)) {
            meIcon.setSelected(true);
            meText.setSelected(true);
            if (null != shopText) {
                shopText.setVisibility(View.GONE);
            }
            avatarView.setVisibility(View.GONE);
            // A null current fragment makes switchFragment only add or show, with nothing to hide.
            switchFragment(null, meFragment);
            UserPrefs.setShowMeTab(this, false);
        } else {
            avatarView.setVisibility(View.VISIBLE);
            feedsIcon.setSelected(true);
            feedsText.setSelected(true);
            switchFragment(null, feedsFragment);
        }
    }

    /**
     * Polls until the thread is interrupted in onDestroy. Each pass first sleeps
     * settingPollIntervalSeconds, so the first fetch comes after the initial 30 s (30 * 1000 =
     * 30,000 ms). Later passes use whatever interval fetchNotificationInfo last received. An
     * interrupt ends the thread.
     */
    private void createSettingPollThread() {
        settingPollThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!Thread.currentThread().isInterrupted()) {
                    try {
                        Thread.sleep(settingPollIntervalSeconds * 1000);
                    } catch (InterruptedException e) {
                        LogUtils.debug(e.getMessage());
                        return;
                    }
                    fetchAllNotifications();
                }
            }
        });
    }

    private void createNotificationPollThread() {
        // Each pass sleeps refreshIntervalSeconds, then fetches comments and then praises on this
        // thread. An interrupt during the sleep ends the thread, which is how onDestroy stops it.
        notificationPollThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!Thread.currentThread().isInterrupted()) {
                    try {
                        Thread.sleep(refreshIntervalSeconds * 1000);
                    } catch (InterruptedException e) {
                        LogUtils.debug(e.getMessage());
                        return;
                    }
                    fetchMomentComments();
                    fetchMomentCommentsExtra();
                }
            }
        });
    }

    private void registerNotificationReceiver() {
        notificationReceiver = new NotiFicationBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // Any broadcast with this action starts fetchAllNotifications; onDestroy unregisters the
        // receiver.
        intentFilter.addAction("NOTIFICATION_BROADCAST_ACTION");
        registerReceiver(notificationReceiver, intentFilter);
    }


    /**
     * Called from the setting poll thread and from the receiver's executor task, both off the main
     * thread. The three network requests run one after another, and each hands its result to
     * uiHandler.
     */
    private void fetchAllNotifications() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            fetchNotificationInfo();
            fetchSettingFavorites();
            fetchFavorites();
        }
    }

    private void fetchMomentComments() {
        // The request runs on the calling thread; a message is posted only when it returns at
        // least one comment.
        MomentCommentRequest request = new MomentCommentRequest(this);
        momentCommentList = request.fetchMyComments();
        if (null != momentCommentList && momentCommentList.size() > 0) {
            uiHandler.sendEmptyMessage(MSG_MOMENT_COMMENT);
        }
    }

    private void fetchMomentCommentsExtra() {
        MomentPraiseRequest request = new MomentPraiseRequest(this);
        momentCommentListExtra = request.fetchMyPraises();
        if (null != momentCommentListExtra && momentCommentListExtra.size() > 0) {
            uiHandler.sendEmptyMessage(MSG_MOMENT_COMMENT);
        }
    }

    private void fetchNotificationInfo() {
        NotificationInfoRequest notificationRequest = new NotificationInfoRequest(this);
        // The request sends lastNotificationId as the point to continue from.
        NotificationInfoResult result = notificationRequest.fetchNotifications(lastNotificationId);
        if (result != null) {
            notificationList = result.info;
            // The server's time value becomes the next setting poll sleep; a value of 60 makes the
            // next wait 60 * 1000 = 60,000 ms.
            settingPollIntervalSeconds = result.time;
            // Posted whenever a result arrives, even an empty one; the handler returns early when
            // the list is empty.
            uiHandler.sendEmptyMessage(MSG_NOTIFICATION);
        }
    }

    private void fetchSettingFavorites() {
        // The second constructor argument selects the list: 0 here for settings, 1 in
        // fetchFavorites.
        SettingFavoriteInfoResult result = new SettingFavoriteRequest(
                this, 0).fetchSettingFavorites(0);

        if (result != null) {
            settingFavoriteList = result.info;
            if (settingFavoriteList != null) {
                Message message = uiHandler.obtainMessage(
                        MSG_SETTING_FAVORITE);
                message.obj = settingFavoriteList;
                // arg1 carries the first item's id, which the handler passes to
                // SettingFavoriteStore.syncLatest to decide whether anything is new.
                message.arg1 = settingFavoriteList.get(0).id;
                uiHandler.sendMessage(message);
            }
        } else {
            LogUtils.debug("WhoSettingFavoriteActivity request result is null");
        }
    }

    private void fetchFavorites() {
        SettingFavoriteInfoResult result = new SettingFavoriteRequest(
                this, 1).fetchSettingFavorites(0);

        if (result != null) {
            favoriteList = result.info;
            if (favoriteList != null) {
                Message message = uiHandler.obtainMessage(MSG_FAVORITE);
                message.obj = favoriteList;
                // Same pattern as fetchSettingFavorites: the first id goes to
                // FavoriteStore.syncLatest in the MSG_FAVORITE handler.
                message.arg1 = favoriteList.get(0).id;
                uiHandler.sendMessage(message);
            }
        } else {
            LogUtils.debug("HomeActivity request result is null");
        }
    }

    private void initFeedback() {
        // The first calls on the agent run in order on the main thread; only the last is moved to
        // a new thread.
        feedbackAgent = new FeedbackAgent(this);
        feedbackAgent.c();
        feedbackAgent.i();
        feedbackAgent.j();
        new Thread(new Runnable() {
            @Override
            public void run() {
                feedbackAgent.n();
            }
        }).start();
    }

    /**
     * Clears all four tabs' selected state so the caller can select exactly one afterwards.
     */
    private void resetTabSelection() {
        feedsIcon.setSelected(false);
        popularIcon.setSelected(false);
        discoveryIcon.setSelected(false);
        meIcon.setSelected(false);
        feedsText.setSelected(false);
        popularText.setSelected(false);
        discoveryText.setSelected(false);
        meText.setSelected(false);
    }

    /**
     * The second half of the avatar chain. After a successful upload, the profile is fetched on
     * the executor. A non-null result is kept in userInfo, and MSG_AVATAR then stores and shows
     * its avatar on the main thread.
     */
    private void fetchUserInfo() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    UserOnlineInfoRequest getSelfInfoTask = new UserOnlineInfoRequest(
                            HomeActivity.this);
                    userInfo = getSelfInfoTask.getSelfInfo(HomeActivity.this);
                    if (userInfo != null) {
                        uiHandler.sendEmptyMessage(MSG_AVATAR);
                    }
                }
            });
        } else {
            showToast(R.string.network_not_available);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarded to the ad view after the base class has resumed.
        adView.onResume();
        if (UserPrefs.isLoggedIn(this)) {
            // The one-shot avatar-changed flag makes the toolbar image reload once, then resets.
            if (UserPrefs.isAvatarChanged(this)) {
                ImageLoader.getInstance().display(UserPrefs.getAvatarUrl(this), avatarView, R.drawable.visitor);
                UserPrefs.setAvatarChanged(this, false);
            }

            // Restarts a poll thread that was created but is not running, given a network. Threads
            // are never created here, so a user who logs in later gets no polling from this path.
            if (settingPollThread != null && !settingPollThread.isAlive() && NetworkUtils.isNetworkAvailable(this)) {
                settingPollThread.start();
            }

            if (notificationPollThread != null && !notificationPollThread.isAlive() && NetworkUtils.isNetworkAvailable(this)) {
                notificationPollThread.start();
            }

        } else {
            // Logged-out users always see the visitor image, unless the refresh check below
            // reloads the stored URL.
            avatarView.setImageResource(R.drawable.visitor);
        }
        // Checked regardless of login state, after the branch above.
        if (UserPrefs.isAvatarRefreshNeeded(HomeActivity.this)) {
            ImageLoader.getInstance().display(UserPrefs.getAvatarUrl(this), avatarView, R.drawable.visitor);
        }

        // Reports this screen under the page name "MainPage".
        trackPage("MainPage");
    }

    @Override
    protected void onPause() {
        super.onPause();
        adView.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Three request codes chain into each other. A gallery pick (999) or a camera capture
        // (1000) leads to cropImage. A crop result (1002) then leads to an avatar upload from
        // USER_ICON_DIR/usericon.
        if (requestCode == 1002) {
            if (resultCode != RESULT_OK) {
                showToast(R.string.crop_failed);
            } else {
                // The cropped image is expected at USER_ICON_DIR/usericon. Nothing is uploaded
                // when that file is missing, and no message is shown in that case.
                final String iconPath = EditorResourceManager.USER_ICON_DIR + File.separator + "usericon";
                File file = new File(EditorResourceManager.USER_ICON_DIR, "usericon");
                if (file.exists()) {
                    if (NetworkUtils.isNetworkAvailable(HomeActivity.this)) {
                        MagicApplication.getInstance().executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                // The upload replies to uiHandler with MSG_LOGIN_RESULT. The
                                // handler either refreshes the profile or shows the returned error
                                // text.
                                new AvatarUploadRequest(HomeActivity.this, uiHandler, MSG_LOGIN_RESULT)
                                        .uploadAvatar(iconPath, "jpg");
                            }
                        });
                    } else {
                        showToast(R.string.network_not_available);
                    }
                }
            }
        } else if (requestCode == 1000
                && resultCode == RESULT_OK) {
            // A successful camera capture is expected in the same usericon file, which is then
            // passed to cropping.
            File file = new File(EditorResourceManager.USER_ICON_DIR, "usericon");
            ImageCaptureUtils.cropImage(this, Uri.fromFile(file), 0, 0, false, true,
                    2);
        } else if (requestCode == 999
                && resultCode == RESULT_OK) {
            // A gallery pick without data is ignored.
            if (data == null)
                return;
            Uri photoUri = data.getData();
            String[] columnName = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(photoUri, columnName, null, null, null);
            if (cursor != null) {
                String filePath = null;
                try {
                    int index = cursor.getColumnIndex(columnName[0]);
                    // Both checks are needed: the column may be absent (index -1) or the cursor
                    // empty. In either case filePath stays null and no crop starts.
                    if (cursor.moveToFirst() && index >= 0) {
                        filePath = cursor.getString(index);
                    }
                } finally {
                    // Closed in finally so a failing read still releases the cursor.
                    cursor.close();
                }
                if (filePath != null) {
                    ImageCaptureUtils.cropImage(this, Uri.parse("file://" + filePath), 0, 0, false, true,
                            2);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adView.onDestroy();
        // The receiver registered in setupViews is removed here. Interrupting the threads wakes
        // their sleep with InterruptedException, and the run loops then return.
        unregisterReceiver(notificationReceiver);
        if (settingPollThread != null) {
            settingPollThread.interrupt();
        }
        if (notificationPollThread != null) {
            notificationPollThread.interrupt();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back does not finish the activity; the task is sent to the background, so the
            // activity and its poll threads keep running.
            moveTaskToBack(true);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch passes to the ad view before normal dispatch, and normal dispatch still
        // decides the return value.
        adView.onTouchEventV(ev);
        return super.dispatchTouchEvent(ev);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_toolbar_main, menu);
        MenuItem menuItem = menu.findItem(R.id.right_top_menu);
        // The menu item gets a custom layout. Its views are looked up and kept in the static
        // fields used by the tab clicks.
        menuItem.setActionView(R.layout.toolbar_home_menu);
        View mView = menuItem.getActionView();
        if (mView != null) {
            shopText = (TextView) mView.findViewById(R.id.toolbar_shop);
            searchText = (TextView) mView.findViewById(R.id.toolbar_search);
            newResFlagButton = (Button) mView.findViewById(R.id.new_res_flag);

            // Both actions start with empty text. A shop click hides the new-resources flag before
            // opening the shop with come_from 10.
            shopText.setText("");
            shopText.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    newResFlagButton.setVisibility(View.GONE);
                    EventLogger.logEvent("MainPageEvents", "MoreApps");
                    Intent it = new Intent();
                    it.putExtra("come_from", 10);
                    it.setClass(HomeActivity.this, ResShopCenterActivity.class);
                    startActivity(it);
                }
            });

            searchText.setText("");
            searchText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Search depends on the current tab: popular opens wallpaper search, discovery
                    // opens user search, and any other tab does nothing.
                    if (currentFragment instanceof ExplorePopularFragment) {
                        Intent it = new Intent(HomeActivity.this, OnlineWallpaperSearchActivity.class);
                        startActivity(it);
                    } else if (currentFragment instanceof HomeDiscoveryFragment) {
                        Intent it = new Intent(HomeActivity.this, OnlineUserSearchActivity.class);
                        startActivity(it);
                    }
                }
            });
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        // Each tab case sets the toolbar widgets for that tab, resets the tab highlights, selects
        // its own icon and text, then swaps fragments. Feeds shows shop and the flag, popular and
        // discovery show search, and Me hides all of them including the avatar.
        switch (v.getId()) {
            case R.id.home_fab:
                showPhotoOptions();
                break;
            case R.id.home_layout_feeds:
                avatarView.setVisibility(View.VISIBLE);
                shopText.setVisibility(View.VISIBLE);
                newResFlagButton.setVisibility(View.VISIBLE);
                searchText.setVisibility(View.GONE);
                titleText.setText(Html.fromHtml(getResources().getString(R.string.home_action_bar_home)));
                resetTabSelection();
                feedsIcon.setSelected(true);
                feedsText.setSelected(true);
                switchFragment(currentFragment, feedsFragment);
                break;
            case R.id.home_layout_popular:
                avatarView.setVisibility(View.VISIBLE);
                shopText.setVisibility(View.GONE);
                newResFlagButton.setVisibility(View.GONE);
                searchText.setVisibility(View.VISIBLE);
                titleText.setText(Html.fromHtml(getResources().getString(R.string.home_explore_option)));
                resetTabSelection();
                popularIcon.setSelected(true);
                popularText.setSelected(true);
                switchFragment(currentFragment, popularFragment);
                break;
            case R.id.home_layout_discovery:
                avatarView.setVisibility(View.VISIBLE);
                shopText.setVisibility(View.GONE);
                newResFlagButton.setVisibility(View.GONE);
                searchText.setVisibility(View.VISIBLE);
                titleText.setText(Html.fromHtml(getResources().getString(R.string.home_discovery_option)));
                resetTabSelection();
                // Opening the discovery tab is what clears the badge raised by uiHandler.
                if (discoveryNotifyText.isShown()) {
                    discoveryNotifyText.setVisibility(View.GONE);
                }
                discoveryIcon.setSelected(true);
                discoveryText.setSelected(true);
                switchFragment(currentFragment, discoveryFragment);
                break;
            case R.id.home_layout_me:
                avatarView.setVisibility(View.GONE);
                shopText.setVisibility(View.GONE);
                newResFlagButton.setVisibility(View.GONE);
                searchText.setVisibility(View.GONE);
                titleText.setText(Html.fromHtml(getResources().getString(R.string.home_me_option)));
                resetTabSelection();
                meIcon.setSelected(true);
                meText.setSelected(true);
                switchFragment(currentFragment, meFragment);
                break;
            case R.id.home_layout_official:
                // Reports code 16 when the dialog opens and 17 when the user confirms. The dialog
                // cannot be cancelled, so only its OK button closes it.
                LogReporter.getInstance(this).report(this,16);
                final FollowWeixinDialog dialog = new FollowWeixinDialog(this,R.style.my_dialog);
                dialog.setCancelable(false);
                dialog.setTitleText(UserPrefs.getOfficialTitle(this));
                dialog.setDescText(UserPrefs.getOfficialDesc(this));

                dialog.setOkButton(null, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogReporter.getInstance(HomeActivity.this).report(HomeActivity.this,17);
                        openWeChatOfficial();
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
            case R.id.toolbar_icon:
                // A logged-in user's avatar opens their works page, with uid, nick, avatar and
                // sign passed from preferences. Anyone else goes to login.
                if (UserPrefs.isLoggedIn(this)) {
                    Intent it = new Intent(HomeActivity.this, OnlineUserWorksActivity.class);
                    Bundle b = new Bundle();
                    b.putString("uid", UserPrefs.getUserUid(this));
                    b.putString("nick", UserPrefs.getUserNick(this));
                    b.putString("avatar", UserPrefs.getAvatarUrl(this));
                    b.putString("sign", UserPrefs.getUserSign(this));
                    it.putExtras(b);
                    startActivity(it);
                } else {
                    startActivity(new Intent(this, UserLoginActivity.class));
                }
                break;
            default:
                break;
        }
    }

    public void showPhotoOptions() {
        // PermissionHelper shows the chooser; the permission-gated methods below carry out
        // whichever option is picked.
        PermissionHelper.showPhotoChooser(this);
    }

    /**
     * Opens the recorder with from 0. The camera permission is required, and the annotated
     * callbacks below cover the rationale, denial and never-ask-again cases.
     */
    @NeedsPermission(Manifest.permission.CAMERA)
    public void startCameraRecorder() {
        Intent it = new Intent(HomeActivity.this, CameraRecorderActivity.class);
        it.putExtra("from", 0);
        startActivity(it);
    }

    @NeedsPermission(Manifest.permission.CAMERA)
    public void pickAvatarFromCamera() {
        // Captures into the file named usericon, which the 1000 branch of onActivityResult then
        // crops.
        ImageCaptureUtils.captureImage("usericon", this,
                2);
    }

    @OnShowRationale(Manifest.permission.CAMERA)
    public void showCameraRationale(final PermissionRequest request) {
        // The PermissionRequest is passed to showRationale so the user's answer can resume or
        // cancel the request.
        showRationale(R.string.permission_camera_rationale, request);
    }

    @OnPermissionDenied(Manifest.permission.CAMERA)
    public void onCameraPermissionDenied() {
        Toast.makeText(HomeActivity.this, R.string.permission_camera_denied, Toast.LENGTH_SHORT).show();
    }

    @OnNeverAskAgain(Manifest.permission.CAMERA)
    public void onCameraPermissionNeverAskAgain() {
        Toast.makeText(HomeActivity.this, R.string.permission_camera_never_askagain, Toast.LENGTH_SHORT).show();
    }

    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void openGalleryChooser() {
        // Opens the multi-picture chooser with from 0; storage permission is required.
        Intent it = new Intent(this, ChoosePicturesActivity.class);
        it.putExtra("from",
                0);
        startActivity(it);
    }

    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void pickImageFromGallery() {
        // Result code 999 routes the picked image into the crop step of onActivityResult.
        startActivityForResult(new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                999);
    }

    @OnShowRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void showStorageRationale(final PermissionRequest request) {
        showRationale(R.string.permission_storage_rationale, request);
    }

    @OnPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void onStoragePermissionDenied() {
        Toast.makeText(HomeActivity.this, R.string.permission_storage_denied, Toast.LENGTH_SHORT).show();
    }

    @OnNeverAskAgain(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void onStoragePermissionNeverAskAgain() {
        Toast.makeText(HomeActivity.this, R.string.permission_storage_never_askagain, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results must be forwarded here, or the permission-gated methods never run after the
        // system dialog closes.
        PermissionHelper.handlePermissionResult(this, requestCode, grantResults);
    }

    private void createFragments() {
        // All four fragments are built at once, but each is added to the container only the first
        // time its tab is shown.
        feedsFragment = new ExploreFeedsFragment();
        popularFragment = new ExplorePopularFragment();
        discoveryFragment = new HomeDiscoveryFragment();
        meFragment = new HomeMeFragment();
        ((HomeMeFragment) meFragment).setCallback(this);
    }

    /**
     * The first visit to a tab adds its fragment, and later visits just show it. The previous
     * fragment is hidden rather than removed, so every visited tab keeps its state.
     * commitAllowingStateLoss lets a switch commit even after state has been saved.
     */
    private void switchFragment(Fragment currentFragment, Fragment newFragment) {
        if (newFragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            if (!newFragment.isAdded()) {
                if (currentFragment != null) {
                    transaction.hide(currentFragment)
                            .add(R.id.home_display_container, newFragment);
                } else {
                    transaction.add(R.id.home_display_container, newFragment);
                }
            } else {
                if (currentFragment != null) {
                    transaction.hide(currentFragment).show(newFragment);
                } else {
                    transaction.show(newFragment);
                }
            }

            // Set before the commit so the search action checks the new tab straight away.
            this.currentFragment = newFragment;
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Read by listener implementations after a StateChangeListener callback.
     */
    public boolean isSettingChanged() {
        return settingChanged;
    }

    public boolean isFavoriteChanged() {
        return favoriteChanged;
    }

    public int getNewNotificationCount() {
        return newNotificationCount;
    }

    public int getNewCommunicationCount() {
        return newCommunicationCount;
    }

    public void setRefreshHandler(Handler refreshHandler) {
        this.refreshHandler = refreshHandler;
    }

    public void setStateChangeListener(StateChangeListener listener) {
        stateChangeListener = listener;
    }

    private void initUpdateChecker() {
        // The check starts during setup. The manager reports its result through updateCallback.
        updateManager = new AppUpdateManager(this, updateCallback);
        updateManager.checkUpdate();
        updateCheckPending = false;
    }

    private AppUpdateManager.UpdateCallback updateCallback = new AppUpdateManager.UpdateCallback() {
        @Override
        public void checkUpdateCompleted(final AppUpdateInfo info) {
            LogUtils.debug(" ********* UpdateCallback.checkUpdateCompleted.AppUpdateInfo=" + info);
            // A null result means the check failed; it is only logged.
            if (info == null) {
                LogUtils.debug(TAG + " ******** check update error! Please Check ~ ");
                return;
            }

            LogUtils.debug(" ********* UpdateCallback.checkUpdateCompleted.AppUpdateInfo=" + info.ret);
            // A ret of 0 means an update is offered. Any other value shows the latest-version
            // toast only when updateCheckPending was set.
            if (info.ret == 0) {
                showUpdateDialog(info);
            } else {
                if (updateCheckPending) {
                    showToast(R.string.update_latest_version);
                    updateCheckPending = false;
                }
            }
        }

        @Override
        public void downloadStarted(final AppUpdateInfo info) {
            LogUtils.debug(" ********* UpdateCallback.downloadStarted ------");
            if (info != null) {
                pendingUpdateInfo = info;
            }
            // The start time is zero-padded into HH:MM, so 9 hours 5 minutes becomes "09:05".
            Calendar mCal = Calendar.getInstance();
            int hours = mCal.get(Calendar.HOUR_OF_DAY);
            int minute = mCal.get(Calendar.MINUTE);
            notificationManager = (NotificationManager) HomeActivity.this.getSystemService(Context.NOTIFICATION_SERVICE);
            downloadNotification = new Notification(R.drawable.ic_launcher, "正在下载" + getPackageName(),
                    System.currentTimeMillis());
            // An ongoing notification under the fixed id NOTIFY_ID_DOWNLOAD, which later progress
            // calls update and completion cancels.
            downloadNotification.flags = Notification.FLAG_ONGOING_EVENT;
            RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_item_progress);
            // The progress bar starts at 0 of 100, matching the "0%" label set below.
            contentView.setProgressBar(R.id.notification_progressBar, 100, 0, false);
            contentView.setTextViewText(R.id.notification_textView, "正在下载" + getPackageName());
            contentView.setTextViewText(R.id.progress_textView, "0%");
            String hourString = hours + "";
            String minuteString = minute + "";
            if (hours < 10) {
                hourString = "0" + hours;
            }
            if (minute < 10) {
                minuteString = "0" + minute;
            }
            contentView.setTextViewText(R.id.textView_time, hourString + ":" + minuteString);
            downloadNotification.contentView = contentView;
            // Tapping the notification opens HomeActivity.
            Intent it = new Intent(HomeActivity.this, HomeActivity.class);
            PendingIntent contentIntent = PendingIntent.getActivity(HomeActivity.this, 0,
                    it, 0);
            downloadNotification.contentIntent = contentIntent;
            notificationManager.notify(NOTIFY_ID_DOWNLOAD, downloadNotification);
        }

        @Override
        public void downloadCanceled() {
            LogUtils.debug(" ********* UpdateCallback.downloadCanceled ------");
        }

        @Override
        public void downloadProgressChanged(int progress) {
            LogUtils.debug(" ********* UpdateCallback.downloadProgressChanged.progress=" + progress);
            downloadNotification.contentView.setProgressBar(R.id.notification_progressBar,
                    100, progress, false);
            downloadNotification.contentView.setTextViewText(R.id.progress_textView,
                    progress + "%");
            notificationManager.notify(NOTIFY_ID_DOWNLOAD, downloadNotification);
        }

        @Override
        public void downloadCompleted(Boolean success, CharSequence errorMsg) {
            LogUtils.debug(" ********* UpdateCallback.downloadCompleted.sucess=" + success + ", errorMsg=" + errorMsg);
            if (success) {
                File apkFile = new File(EditorResourceManager.DOWNLOAD_DIR + getPackageName() + ".apk");
                AppUpdateInfo updateInfo = pendingUpdateInfo;
                if (updateInfo != null && apkFile.exists() && FileUtils.checkMd5(updateInfo.md5, apkFile)) {
                    AppUtils.installApk(
                            HomeActivity.this,
                            EditorResourceManager.DOWNLOAD_DIR + getPackageName() + ".apk");
                } else {
                    LogUtils.debug("Home downloadCompleted checksum mismatch");
                    apkFile.delete();
                }
            } else {
                LogUtils.debug("Home downloadCompleted fail");
            }
            // Cancelled after success and failure alike.
            notificationManager.cancel(NOTIFY_ID_DOWNLOAD);
        }
    };

    private void showUpdateDialog(final AppUpdateInfo info) {
        final BackDialog dialog = new BackDialog(this);
        dialog.setTitleText(getString(R.string.update_dialog_title, info.apkvn));
        // The description arrives as HTML and is reduced to plain text for the dialog.
        dialog.setMessageText(Html.fromHtml(info.desc).toString());
        dialog.setSureButton(getString(R.string.text_update), new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Nothing happens after dismissal when the URL is empty or the manager is missing.
                if (!TextUtils.isEmpty(info.url) && updateManager != null) {
                    File file = new File(EditorResourceManager.DOWNLOAD_DIR);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    File apkFile = new File(EditorResourceManager.DOWNLOAD_DIR + getPackageName() + ".apk");
                    // Reuse an already downloaded package when its checksum matches
                    if (apkFile.exists() && FileUtils.checkMd5(info.md5, apkFile)) {
                        AppUtils.installApk(HomeActivity.this, apkFile.getAbsolutePath());
                    } else {
                        // Stored before the download starts so downloadCompleted can find the
                        // expected md5.
                        pendingUpdateInfo = info;
                        updateManager.downloadUpdate(info, apkFile.getAbsolutePath());
                    }
                }
            }
        });
        dialog.setCancelButton(getString(R.string.text_update_cancel), new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Implemented outside this class and registered with setStateChangeListener. uiHandler calls
     * it on the main thread after saving new data, with the matching flag or count already
     * updated.
     */
    public interface StateChangeListener {

        public void whoSettingChange();

        public void whoFavoriteChange();

        public void newNotificationChange();

        public void newCommunicationInfo();
    }

    private void reportStartup() {
        // The startup report runs on the application executor so setup does not wait on the
        // network.
        MagicApplication.getInstance().executor.execute(new Runnable() {
            @Override
            public void run() {
                new StartupReporter(HomeActivity.this).report(HomeActivity.this);
            }
        });
    }

    /**
     * Created while the activity is constructed on the main thread, so its messages are handled
     * there; the background fetches rely on this to touch views.
     */
    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_AVATAR:
                    // Uses the userInfo field set by fetchUserInfo just before posting this
                    // message.
                    UserPrefs.setAvatarUrl(HomeActivity.this, userInfo.avatar);
                    ImageLoader.getInstance().display(UserPrefs.getAvatarUrl(HomeActivity.this),
                            avatarView, R.drawable.visitor);
                    refreshHandler.sendEmptyMessage(MSG_AVATAR_DONE);
                    break;
                case MSG_LOGIN_RESULT:
                    // arg1 0 from the upload means success and triggers the profile fetch. Any
                    // other value shows msg.obj as a toast.
                    if (msg.arg1 == 0) {
                        fetchUserInfo();
                    } else {
                        Toast.makeText(HomeActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case MSG_SETTING_FAVORITE:
                    // A result of 0 from syncLatest, given the first item's id, counts as new
                    // data. The badge, the listener call, saving every item and the changed flag
                    // happen only in that case.
                    int result = SettingFavoriteStore.getInstance(HomeActivity.this).syncLatest(msg.arg1);
                    if (result == 0) {
                        if (!discoveryNotifyText.isShown()) {
                            discoveryNotifyText.setVisibility(View.VISIBLE);
                        }
                        if (stateChangeListener != null) {
                            stateChangeListener.whoSettingChange();
                        }
                        for (SettingFavoriteInfo info : (ArrayList<SettingFavoriteInfo>) msg.obj) {
                            SettingFavoriteStore.getInstance(HomeActivity.this).saveItem(info);
                        }
                        settingChanged = true;
                    }
                    break;
                case MSG_FAVORITE:
                    int result1 = FavoriteStore.getInstance(HomeActivity.this).syncLatest(msg.arg1);
                    if (result1 == 0) {
                        if (!discoveryNotifyText.isShown()) {
                            discoveryNotifyText.setVisibility(View.VISIBLE);
                        }
                        if (stateChangeListener != null) {
                            stateChangeListener.whoFavoriteChange();
                        }
                        for (SettingFavoriteInfo info : (ArrayList<SettingFavoriteInfo>) msg.obj) {
                            FavoriteStore.getInstance(HomeActivity.this).saveItem(info);
                        }
                        favoriteChanged = true;
                    }
                    break;
                case MSG_NOTIFICATION:
                    // This guard is what keeps getMaxNotificationId's non-empty precondition.
                    if (notificationList == null || notificationList.isEmpty()) {
                        break;
                    }
                    for (NotificationInfo notification : notificationList) {
                        NotificationDao.getInstance(HomeActivity.this).saveItem(notification);
                    }

                    // The cursor moves to the highest id received and is saved, so the next
                    // request skips what has been stored.
                    lastNotificationId = getMaxNotificationId(notificationList);
                    UserPrefs.setLastNotificationId(HomeActivity.this, lastNotificationId);

                    // The badge and callback depend on the DAO's count of new items, not on how
                    // many arrived in this batch.
                    int count = NotificationDao.getInstance(HomeActivity.this).getNewCount();
                    if (count != 0) {
                        if (!discoveryNotifyText.isShown()) {
                            discoveryNotifyText.setVisibility(View.VISIBLE);
                        }

                        newNotificationCount = count;

                        if (stateChangeListener != null) {
                            stateChangeListener.newNotificationChange();
                        }
                    }
                    break;
                case MSG_MOMENT_COMMENT:
                    // Comments are saved first and the new count is read afterwards, so
                    // newCommunicationCount includes them.
                    if (null != momentCommentList && momentCommentList.size() > 0) {
                        for (MomentCommentInfo mommentComment : momentCommentList) {
                            MomentCommentDao.getInstance(HomeActivity.this).saveItem(mommentComment);
                        }

                        int communicationCount = MomentCommentDao.getInstance(HomeActivity.this).getNewCount();
                        if (communicationCount != 0) {
                            if (!discoveryNotifyText.isShown()) {
                                discoveryNotifyText.setVisibility(View.VISIBLE);
                            }

                            newCommunicationCount = communicationCount;

                            if (stateChangeListener != null) {
                                stateChangeListener.newCommunicationInfo();
                            }
                        }
                    }

                    // Praises go into the same MomentCommentDao, and the count is read again, so
                    // newCommunicationCount ends up covering both lists.
                    if (null != momentCommentListExtra && momentCommentListExtra.size() > 0) {
                        for (MomentCommentInfo mommentComment : momentCommentListExtra) {
                            MomentCommentDao.getInstance(HomeActivity.this).saveItem(mommentComment);
                        }

                        int communicationCount = MomentCommentDao.getInstance(HomeActivity.this).getNewCount();
                        if (communicationCount != 0) {
                            if (!discoveryNotifyText.isShown()) {
                                discoveryNotifyText.setVisibility(View.VISIBLE);
                            }

                            newCommunicationCount = communicationCount;

                            if (stateChangeListener != null) {
                                stateChangeListener.newCommunicationInfo();
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Broadcasts arrive on the main thread, and the network fetch is moved onto the executor.
     */
    public class NotiFicationBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    fetchAllNotifications();
                }
            });
        }
    }

    private void openWeChatOfficial() {
        // A toast explains when the app is not installed. Otherwise the account text is copied to
        // the clipboard and the app's launcher activity is opened in a new task, and any launch
        // failure is caught and printed.
        if (AppUtils.getAppInfo(this, "com.tencent.mm") == null) {
            Toast.makeText(this,R.string.dialog_official_tip,Toast.LENGTH_LONG).show();
        } else {
            try {
                ClipboardManager myClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                myClipboard.setPrimaryClip(ClipData.newPlainText("text", UserPrefs.getOfficialAccount(this)));
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                intent.setComponent(cmp);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onMeOptionOne() {
        PermissionHelper.openMeOptionOne(this);
    }

    @Override
    public void onMeOptionTwo() {
        PermissionHelper.openMeOptionTwo(this);
    }
}
