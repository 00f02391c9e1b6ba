/*
 * Hosts the settings screen, where sliding switches, clickable rows and a frame-rate spinner read
 * and write user preferences, lock-screen state and finger-effect state. The update flow starts in
 * checkUpdate, and its result comes back through updateCallback: an available update opens
 * showUpdateDialog, which either installs an already-downloaded APK whose MD5 matches or starts a
 * download. The download is then tracked by an ongoing progress notification and verified again
 * when it completes. Slow work, such as re-applying the wallpaper or one feedback-agent call, runs
 * on plain threads and reports back through a main-thread Handler.
 */
package com.prirara.finger.gp.activity;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.melvinia.core.JellyFishNative;
import com.prirara.finger.gp.R;
import com.prirara.finger.gp.activity.base.BaseAppCompatActivity;
import com.prirara.finger.gp.bean.AppUpdateInfo;
import com.prirara.finger.gp.update.AppUpdateManager;
import com.prirara.finger.gp.locker.MagicLockScreenService;
import com.prirara.finger.gp.locker.core.LockManager;
import com.prirara.finger.gp.locker.core.LockScreenState;
import com.prirara.finger.gp.utils.AppUtils;
import com.prirara.finger.gp.utils.EditorResourceManager;
import com.prirara.finger.gp.utils.FileUtils;
import com.prirara.finger.gp.utils.LogUtils;
import com.prirara.finger.gp.utils.NetworkUtils;
import com.prirara.finger.gp.utils.UserPrefs;
import com.prirara.finger.gp.view.BackDialog;
import com.prirara.finger.gp.view.SlideSwitch;
import com.prirara.finger.gp.view.WaitHorizontalDialog;
import com.myshare.finger.view.EffectPrefs;
import com.umeng.fb.FeedbackAgent;
import com.umeng.message.PushAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 设置页面
 */
public class SettingsActivity extends BaseAppCompatActivity implements
        View.OnClickListener, SlideSwitch.SlideSwitchListener {
    /**
     * Opened in an external viewer through ACTION_VIEW when the problem row is clicked.
     */
    private static final String EXPLAIN_URL = "http://faq.example/h5/view/explain1.html";

    private static final String TAG = SettingsActivity.class.getSimpleName();

    /** 通知消息ID */
    private final static int NOTIFICATION_ID = 2;

    /**
     * Created anew on each default-wallpaper reset and dismissed by the handler or by the failure
     * runnable, so it is only valid after a reset has started.
     */
    private WaitHorizontalDialog waitDialog;

    private static final int MSG_RESET_DONE = 1; // 恢复默认壁纸完成

    private SlideSwitch notificationSwitch;
    private SlideSwitch screenLockSwitch;
    private SlideSwitch wifiDownloadSwitch;
    private SlideSwitch fingerOptionSwitch;
    private Spinner frameRateSpinner;

    private TextView versionSummary;
    private FeedbackAgent feedbackAgent;
    private RelativeLayout defaultLockerLayout;
    private RelativeLayout defaultWallpaperLayout;
    private RelativeLayout updateCheckLayout;
    private RelativeLayout problemLayout;
    private RelativeLayout helpFeedbackLayout;
    private RelativeLayout aboutUsLayout;

    private Dialog loadingDialog;
    private AppUpdateManager updateManager;
    private NotificationManager notificationManager;
    private Notification notification;

    /**
     * Maximum gap between two taps on the version row for them to count as one burst.
     */
    private final static long TAP_INTERVAL_MS = 600;
    /**
     * Taps counted in the current burst, together with the time of the last counted tap;
     * lastTapTime of 0 means no tap has been seen yet.
     */
    private int tapCount = 0;
    private long lastTapTime = 0;

    /**
     * True only while a user-started check is pending, so the 'already latest' toast appears for
     * that check alone and the flag is cleared afterwards.
     */
    private boolean updateRequested = false;

    /**
     * Update info whose download is running; downloadCompleted compares the finished APK's MD5
     * against it before installing.
     */
    private AppUpdateInfo downloadingUpdateInfo;

    /**
     * Built during construction with the default constructor, so it is bound to the looper of the
     * thread that creates the activity; the wallpaper thread uses it to dismiss the dialog and
     * show the success toast there.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_RESET_DONE:
                waitDialog.dismiss();
                showToast(R.string.toast_reset_default_success);
                break;

            default:
                break;
            }
            ;
        }
    };

    /**
     * Receives check and download events from updateManager; notification and notificationManager
     * are created in downloadStarted, so progress and completion events rely on downloadStarted
     * having run first.
     */
    private AppUpdateManager.UpdateCallback updateCallback = new AppUpdateManager.UpdateCallback() {

        @Override
        public void downloadProgressChanged(int progress) {
            LogUtils.d(" ********* UpdateCallback.downloadProgressChanged.progress=" + progress);
            // Progress is treated as a percentage against a maximum of 100, and re-notifying with
            // the same ID updates the existing notification in place.
            notification.contentView.setProgressBar(R.id.notification_progressBar, 100,
                    progress, false);
            notification.contentView.setTextViewText(R.id.progress_textView, progress + "%");
            notificationManager.notify(NOTIFICATION_ID, notification);
        }

        @Override
        public void downloadCompleted(Boolean sucess, CharSequence errorMsg) {
            LogUtils.d(" ********* UpdateCallback.downloadCompleted.sucess=" + sucess
                    + ", errorMsg=" + errorMsg);
            // Installs only when the expected info is known, the file exists and its MD5 matches;
            // otherwise the failure is just logged and nothing is installed.
            if (sucess) {
                File apk = new File(EditorResourceManager.DOWNLOAD_DIR + getPackageName()
                        + ".apk");
                AppUpdateInfo expected = downloadingUpdateInfo;
                if (expected != null && apk.exists() && FileUtils.checkMd5(expected.md5, apk)) {
                    AppUtils.installApk(SettingsActivity.this, apk.getAbsolutePath());
                } else {
                    LogUtils.d(TAG + "downloaded file does not match expected md5!");
                }
            } else {
                LogUtils.d(TAG + "download failed!");
            }
            // The progress notification is removed on success, on MD5 mismatch and on failure
            // alike.
            notificationManager.cancel(NOTIFICATION_ID);
        }

		@Override
		public void downloadStarted(AppUpdateInfo info) {
			LogUtils.d(" ********* UpdateCallback.downloadStarted ------");
            // Hour and minute are captured once, so the time shown in the notification is the
            // download start time.
            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);

            // The manager is fetched here rather than at startup, which is why later callbacks
            // depend on this method.
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            notification = new Notification(R.drawable.ic_launcher, "正在下载" + getPackageName(),
                    System.currentTimeMillis());
            // FLAG_ONGOING_EVENT keeps the user from swiping the notification away while the
            // download is running.
            notification.flags = Notification.FLAG_ONGOING_EVENT;
            notification.contentView = new RemoteViews(getPackageName(),
                    R.layout.notification_item_progress);
            notification.contentView.setProgressBar(R.id.notification_progressBar, 100, 0, false);
            notification.contentView.setTextViewText(R.id.notification_textView, "正在下载"
                    + getPackageName());
            notification.contentView.setTextViewText(R.id.progress_textView, "0%");
            // Pads single digits, e.g. hour 9 and minute 5 become "09:05".
            String hourText = hour + "";
            String minuteText = minute + "";
            if (hour < 10) {
                hourText = "0" + hour;
            }
            if (minute < 10) {
                minuteText = "0" + minute;
            }
            notification.contentView.setTextViewText(R.id.textView_time, hourText + ":"
                    + minuteText);
            // Tapping the notification opens HomeActivity rather than this screen.
            Intent intent = new Intent(SettingsActivity.this, HomeActivity.class);
            notification.contentIntent = PendingIntent.getActivity(SettingsActivity.this, 0,
                    intent, 0);
            notificationManager.notify(NOTIFICATION_ID, notification);
		}

		@Override
		public void downloadCanceled() {
			LogUtils.d(" ********* UpdateCallback.downloadCanceled ------");
		}

		@Override
        public void checkUpdateCompleted(AppUpdateInfo info) {
            LogUtils.d(" ********* UpdateCallback.checkUpdateCompleted.AppUpdateInfo=" + info);
            // A null result is treated as a failed check: only the loading dialog is dismissed,
            // with no toast, even for a user-started check.
            if (info == null) {
                Log.e(TAG, " ******** check update error! Please Check ~ ");
                dismissLoadingDialog();
            } else {
                LogUtils.d(" ********* UpdateCallback.checkUpdateCompleted.AppUpdateInfo="
                        + info.ret);
                // A ret of 0 means an update is available; any other value is treated as up to
                // date.
                if (info.ret == 0) {
                    showUpdateDialog(info);
                } else if (updateRequested) {
                    showToast(R.string.update_latest_version);
                    // Reset here so a later check that was not started by the user stays silent.
                    updateRequested = false;
                }
                dismissLoadingDialog();
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings;
    }

    @Override
    protected void initExtras() {

    }

    /**
     * Looks up every view that bindListeners and initData use later, so it has to run before both
     * of them.
     */
    @Override
    protected void initViews() {
        setToolbarTitle(getString(R.string.home_action_bar_settings));

        notificationSwitch = (SlideSwitch) findViewById(R.id.setting_notification_switch);
        screenLockSwitch = (SlideSwitch) findViewById(R.id.setting_screen_locker);
        wifiDownloadSwitch = (SlideSwitch) findViewById(R.id.setting_wifi_wpdownload);
        fingerOptionSwitch = (SlideSwitch) findViewById(R.id.setting_finger_option);

        versionSummary = (TextView) findViewById(R.id.settings_version_summary);
        frameRateSpinner = (Spinner) findViewById(R.id.setting_frame_rate);

        defaultLockerLayout = (RelativeLayout) findViewById(R.id.setting_default_locker_layout);
        defaultWallpaperLayout = (RelativeLayout) findViewById(R.id.setting_default_wp_layout);
        updateCheckLayout = (RelativeLayout) findViewById(R.id.setting_update_check_layout);
        problemLayout = (RelativeLayout) findViewById(R.id.setting_problem_layout);
        helpFeedbackLayout = (RelativeLayout) findViewById(R.id.setting_help_feedback_layout);
        aboutUsLayout = (RelativeLayout) findViewById(R.id.setting_aboutus_layout);
    }

    /**
     * Rows route to onClick, while switches route to open and close through SlideSwitchListener.
     */
    @Override
    protected void bindListeners() {
        findViewById(R.id.setting_business_cooper_layout).setOnClickListener(this);
        findViewById(R.id.setting_version_display_layout).setOnClickListener(this);

        // The selected position itself is what gets stored as the frame rate, so the order of
        // R.array.framerate defines what each stored value means.
        frameRateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                UserPrefs.setFrameRate(SettingsActivity.this, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        defaultLockerLayout.setOnClickListener(this);
        defaultWallpaperLayout.setOnClickListener(this);
        updateCheckLayout.setOnClickListener(this);
        problemLayout.setOnClickListener(this);
        helpFeedbackLayout.setOnClickListener(this);
        aboutUsLayout.setOnClickListener(this);
        notificationSwitch.setSlideListener(this);
        screenLockSwitch.setSlideListener(this);
        wifiDownloadSwitch.setSlideListener(this);
        // With no finger effect chosen yet, the finger switch is locked in place and a click only
        // shows a hint toast; once an effect exists, the switch slides normally and calls open or
        // close.
        String result = EffectPrefs.getSelectedEffect(SettingsActivity.this);
        if (result == null || result.isEmpty()) {
            fingerOptionSwitch.setOnClickListener(this);
            fingerOptionSwitch.setSlideable(false);
        } else {
            fingerOptionSwitch.setSlideListener(this);
        }
    }

    /**
     * Sets each switch from its stored state, which does not change any preference.
     */
    @Override
    protected void initData() {
        notificationSwitch.setState(UserPrefs.isNotificationEnabled(this));
        screenLockSwitch.setState(LockScreenState.isLockScreenEnabled(this));
        wifiDownloadSwitch.setState(UserPrefs.isWifiOnlyDownload(this));
        fingerOptionSwitch.setState(EffectPrefs.isFingerEffectEnabled(SettingsActivity.this, false));

        versionSummary.setText(getString(R.string.settings_version_summary, AppUtils.getVersionName(this)));

        String[] datas = getResources().getStringArray(R.array.framerate);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, datas);
        frameRateSpinner.setAdapter(adapter);

        // Restores the stored index, which must stay within the bounds of the framerate array.
        frameRateSpinner.setSelection(UserPrefs.getFrameRate(this));

        initUpdateManager();
        initFeedbackAgent();
    }

    /**
     * updateRequested is cleared so that no leftover state causes a toast from an earlier check.
     */
    private void initUpdateManager() {
        updateManager = new AppUpdateManager(this, updateCallback);
        updateRequested = false;
    }

    /**
     * The first three calls run on the calling thread, while n() is started on a separate,
     * unmanaged thread.
     */
    private void initFeedbackAgent() {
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

    @Override
    protected void onResume() {
        super.onResume();
        trackPageStart("SettingsPage");
    }

    /**
     * Every clickable row and the locked finger switch share this single dispatcher, keyed on view
     * ID.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Reached only when no finger effect is selected, because only then is this listener
        // attached.
        case R.id.setting_finger_option:

            Toast.makeText(this, "请在作品空间先选择自己喜欢的手指特效才能开启哦！",
                    Toast.LENGTH_SHORT).show();

            break;
        case R.id.setting_default_locker_layout:
            // Disables the custom lock screen and also turns the switch off, because setting the
            // state here does not go through close().
            if (LockScreenState.isLockScreenEnabled(SettingsActivity.this)) {
                LockScreenState.setLockScreenEnabled(SettingsActivity.this, false);
                LockManager.getInstance(this).disable();
                screenLockSwitch.setState(false);
                showToast(R.string.toast_reset_default_success);
            } else {
                showToast(R.string.toast_already_default_locker);
            }
            break;
        case R.id.setting_default_wp_layout:
            // 结束动态壁纸进程，并把当前壁纸图片重新设为静态壁纸
            ActivityManager servicemanager = (ActivityManager) this
                    .getSystemService(Context.ACTIVITY_SERVICE);
            // Scans at most 200 running services for the app's live wallpaper service by class
            // name.
            ArrayList<ActivityManager.RunningServiceInfo> servicelist = (ArrayList<ActivityManager.RunningServiceInfo>) servicemanager
                    .getRunningServices(200);
            for (int i = 0; i < servicelist.size(); i++) {
                if ("com.prirara.finger.gp.MagicLiveWallpaperService"
                        .equals(servicelist.get(i).service.getClassName())) {
                    // The process of that service is killed before the current wallpaper image is
                    // read back.
                    android.os.Process.killProcess(servicelist.get(i).pid);
                    // Reads the current wallpaper as a BitmapDrawable; when it is null nothing
                    // more is done and no dialog is shown.
                    final BitmapDrawable wallpaperDrawable = (BitmapDrawable) WallpaperManager
                            .getInstance(this).getDrawable();
                    if (wallpaperDrawable != null) {
                        waitDialog = new WaitHorizontalDialog();
                        waitDialog.show(getFragmentManager(), "waittingDialog");
                        // setBitmap runs on a worker thread so the screen stays responsive, and
                        // the wait dialog blocks the screen meanwhile.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    WallpaperManager wpManager = WallpaperManager
                                            .getInstance(SettingsActivity.this);
                                    wpManager.setBitmap(wallpaperDrawable.getBitmap());
                                    handler.sendEmptyMessage(MSG_RESET_DONE);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    // On IOException a failure toast is shown from the handler's
                                    // looper instead of the success message.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            waitDialog.dismiss();
                                            Toast.makeText(SettingsActivity.this, "恢复默认壁纸失败",
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                        }).start();
                    }
                    // Stops the scan after the first matching service; when no service matches,
                    // nothing happens and no feedback is given.
                    break;
                }
            }
            break;
        case R.id.setting_update_check_layout:
            checkUpdate();
            break;
        case R.id.setting_problem_layout:
            Uri uri = Uri.parse(EXPLAIN_URL);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
            break;
        case R.id.setting_help_feedback_layout:
        	// Feedback opens only once initData has created the agent.
        	if (feedbackAgent != null) {
        		Intent fbintent = new Intent();
                fbintent.setClass(this, UMFeedbackActivity.class);
                startActivity(fbintent);
        	}
            break;
        case R.id.setting_aboutus_layout:
            openAboutUs();
            break;
        case R.id.setting_business_cooper_layout:
            trackEvent("SettingsEvents", "Business");
            AppUtils.openBusinessCooperation(SettingsActivity.this);
            break;
        // Traced: taps at 1000, 1200, 1400, 1600 and 1800 ms bring the count to 5, so the message
        // appears on the sixth tap at 2000 ms.
        case R.id.setting_version_display_layout:
            // 短时间内连续点击5次以上时显示引擎版本和渠道
            if (lastTapTime == 0) {
                // The first tap only starts a burst.
                lastTapTime = System.currentTimeMillis();
                tapCount = 1;
                break;
            }
            // A tap within 600 ms continues the burst. A gap of exactly 0 ms, a negative gap or a
            // gap of 600 ms or more starts a new burst.
            long now = System.currentTimeMillis();
            if (now - lastTapTime < TAP_INTERVAL_MS && now - lastTapTime > 0) {
                // Once the count reaches 5, lastTapTime is no longer moved forward, so more taps
                // show the message again only while they stay within 600 ms of the fifth tap.
                if (tapCount >= 5) {
                    String channel = AppUtils.getMetaData(this, "UMENG_CHANNEL");
                    showMessage(getString(R.string.version_engine, JellyFishNative.getEngineVersionStatic()) + ",  channel:" + channel);
                } else {
                    lastTapTime = now;
                    tapCount++;
                }
            } else {
                // 超过时间间隔,重置上次点击时间和点击次数
                lastTapTime = now;
                tapCount = 1;
            }
            break;
        }
    }

    /**
     * Called when a switch slides on; every branch saves the new state first and then applies it.
     */
    @Override
    public void open(View v) {
        switch (v.getId()) {
        case R.id.setting_notification_switch:
            UserPrefs.setNotificationEnabled(SettingsActivity.this, true);
            PushAgent.getInstance(this).enable();
            break;
        case R.id.setting_screen_locker:
            // The flag is saved, LockManager is enabled and then the lock screen service is
            // started.
            LockScreenState.setLockScreenEnabled(SettingsActivity.this, true);
            Intent intent = new Intent(this, MagicLockScreenService.class);
            LockManager.getInstance(this).enable();
            startService(intent);
            break;
        case R.id.setting_wifi_wpdownload:
            UserPrefs.setWifiOnlyDownload(SettingsActivity.this, true);
            break;
        case R.id.setting_finger_option:
            EffectPrefs.setFingerEffectEnabled(SettingsActivity.this, true);
            refreshFingerEffect();
            break;
        }
    }

    /**
     * Mirror of open for the off position; turning the lock screen off disables LockManager but
     * does not stop the service.
     */
    @Override
    public void close(View v) {
        switch (v.getId()) {
        case R.id.setting_notification_switch:
            UserPrefs.setNotificationEnabled(SettingsActivity.this, false);
            PushAgent.getInstance(this).disable();
            break;
        case R.id.setting_screen_locker:
            LockScreenState.setLockScreenEnabled(SettingsActivity.this, false);
            LockManager.getInstance(this).disable();
            break;
        case R.id.setting_wifi_wpdownload:
            UserPrefs.setWifiOnlyDownload(SettingsActivity.this, false);
            break;
        case R.id.setting_finger_option:
            EffectPrefs.setFingerEffectEnabled(SettingsActivity.this, false);
            refreshFingerEffect();
            break;
        }
    }

    private void openAboutUs() {
        startActivity(new Intent(this, AboutUsActivity.class));
    }

    /**
     * Without a network the user gets a toast, and no loading dialog or check is started.
     */
    private void checkUpdate() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            showLoadingDialog();
            updateManager.checkUpdate();
            // Marks this check as user-started so that checkUpdateCompleted shows the 'latest
            // version' toast.
            updateRequested = true;
        } else {
            showToast(R.string.network_not_available);
        }
    }

    /**
     * Shows the version title and the description with HTML tags stripped, and acts only when the
     * user confirms.
     */
    private void showUpdateDialog(final AppUpdateInfo info) {
        final BackDialog dialog = new BackDialog(this);
        dialog.setTitleText(getString(R.string.update_dialog_title, info.apkvn));
        dialog.setMessageText(Html.fromHtml(info.desc).toString());
        dialog.setSureButton(getString(R.string.text_update), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // A blank URL makes the confirm button just close the dialog.
                if (!TextUtils.isEmpty(info.url) && updateManager != null) {
                    File file = new File(EditorResourceManager.DOWNLOAD_DIR);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
					// check if file exist and not damaged
                    File update = new File(EditorResourceManager.DOWNLOAD_DIR
                            + getPackageName() + ".apk");
                    // An APK already downloaded with a matching MD5 is installed right away, with
                    // no new download.
                    if (update.exists() && FileUtils.checkMd5(info.md5, update)) {
                        AppUtils.installApk(SettingsActivity.this, update.getAbsolutePath());
                    } else {
                        // Stored before the download starts so that downloadCompleted can verify
                        // the file against this info.
                        downloadingUpdateInfo = info;
                        updateManager.startDownload(info, update.getAbsolutePath());
                    }
                }
            }
        });
        dialog.setCancelButton(getString(R.string.text_update_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * A new dialog is built on each call, and the reference to the earlier one is replaced.
     */
    private void showLoadingDialog() {
        loadingDialog = new Dialog(SettingsActivity.this,
                R.style.my_dialog);
        View loadingView = SettingsActivity.this.getLayoutInflater()
                .inflate(R.layout.dialog_waitting, null);
        loadingDialog.setContentView(loadingView);
        // It cannot be dismissed by back or an outside touch, so only dismissLoadingDialog closes
        // it.
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    /**
     * Safe to call when no dialog was ever shown or it is already hidden.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
