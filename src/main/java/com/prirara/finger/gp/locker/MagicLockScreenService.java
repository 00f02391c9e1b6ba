/*
 * Long-running service that shows and hides the lock screen in response to screen and lock
 * broadcasts. On create it starts LockManager and registers ScreenReceiver. On destroy it stops
 * the manager, unregisters the receiver and starts itself again. showLockScreen shows either a
 * floating LockFloatView or a full-screen NativeLockActivity, and both paths set
 * LockState.lockShowing, which the receiver checks so the lock is not shown twice. While inCall or
 * alarmRinging is true, the lock is not shown at all.
 */
package com.prirara.finger.gp.locker;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.prirara.finger.gp.locker.core.LockFloatView;
import com.prirara.finger.gp.locker.core.LockManager;
import com.prirara.finger.gp.locker.core.LockPermissionChecker;
import com.prirara.finger.gp.locker.core.LockScreenState;
import com.prirara.finger.gp.locker.core.LockState;
import com.prirara.finger.gp.utils.LogUtils;

/**
 * 详述：魔指锁屏服务
 */
public class MagicLockScreenService extends Service {

	private static final String TAG = MagicLockScreenService.class.getSimpleName();
	private ScreenReceiver screenReceiver;
	private LockFloatView lockFloatView;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		LockManager.getInstance(this).start();

		screenReceiver = new ScreenReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(getPackageName() + ".LOCK_SCREEN_OPEN");
		filter.addAction(getPackageName() + ".LOCK_SCREEN_CLOSE");
		registerReceiver(screenReceiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// This extra is set by the boot receiver. The enabled flag is saved before showing so
			// that the isLockEnabled check in showLockScreen passes, and then the float view is
			// resumed if one exists.
			boolean openlocker = intent.getBooleanExtra("openlocker", false);
			if (openlocker) {
				LockScreenState.setLockEnabled(this,true);
				showLockScreen();
				if (lockFloatView != null) {
					lockFloatView.resume();
				}
			}
		}

		flags = Service.START_STICKY;
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		LockManager.getInstance(this).stop();

		if (screenReceiver != null) {
			unregisterReceiver(screenReceiver);
			screenReceiver = null;
		}

		// Requests a new start of this service right after teardown, so its receivers get
		// registered again.
		Intent localIntent = new Intent(this, MagicLockScreenService.class);
		startService(localIntent);
	}

	private synchronized void showLockScreen() {
		if (!LockScreenState.isLockEnabled(this)) {
			Log.i(TAG, TAG + "--------->does not enbale lockscreen....");
			return;
		}
		// 部分机型的锁屏适配逻辑
		if ("Xiaomi".equals(Build.BRAND)) {
			boolean show = LockPermissionChecker.canShowFloat(this);
			if (!show) {
				Intent lockIntent = new Intent(this, NativeLockActivity.class);
				lockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(lockIntent);
				LockState.lockShowing = true;
				LogUtils.log(TAG + "------------->是小米的MIUI V5 V6 V7系统");
				return;
			}
		} else if ("Meizu".equals(Build.BRAND)) {
			if (!LockPermissionChecker.canShowFloat(this)) {
				Intent lockIntent = new Intent(this, NativeLockActivity.class);
				lockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(lockIntent);
				LockState.lockShowing = true;
				LogUtils.log(TAG + "------------->是魅族系统");
				return;
			}
		} else if ("oppo".equals(Build.BRAND.toLowerCase())) {
			if (!LockPermissionChecker.canShowFloat(this)) {
				Intent lockIntent = new Intent(this, NativeLockActivity.class);
				lockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(lockIntent);
				LockState.lockShowing = true;
				LogUtils.log(TAG + "------------->是Oppo手机");
				return;
			}
		} else if ("vivo".equals(Build.BRAND.toLowerCase())) {
			if (!LockPermissionChecker.canShowFloat(this)) {
				Intent lockIntent = new Intent(this, NativeLockActivity.class);
				lockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(lockIntent);
				LockState.lockShowing = true;
				LogUtils.log(TAG + "------------->Vivo");
				return;
			}
		}

		// The float view is created once and then reused. closeLockFloat dismisses it but does not
		// clear this field.
		if (lockFloatView == null) {
			lockFloatView = new LockFloatView(this);
		}
		if (lockFloatView != null) {
			lockFloatView.show();
		}
		LockState.lockShowing = true;
	}

	private synchronized void closeLockFloat(boolean isFolat) {
		// Closes only when the isFolat flag is true and a float exists. NativeLockActivity closes
		// itself on the same broadcast through its own receiver.
		if (lockFloatView != null && isFolat) {
			LogUtils.log(TAG + "--------------------->closeLockFloat");
			LockState.lockShowing = false;
			lockFloatView.release();
			lockFloatView.dismiss();
		}
	}

	/** 屏幕开关及锁屏开关的广播接收器 */
	private class ScreenReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtils.d(TAG + "------------>action:" + action);
			// Screen-off shows the lock ahead of time and pauses the float until the screen comes
			// on. Screen-on or an open request shows the lock if needed and resumes the float.
			if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				//来电或闹钟时不弹锁屏
				if (LockState.inCall || LockState.alarmRinging) {
					return;
				}
				//避免重复加载
				if (!LockState.lockShowing) {
					showLockScreen();
				}
				if (lockFloatView != null) {
					lockFloatView.pause();
				}
			} else if (Intent.ACTION_SCREEN_ON.equals(action) || (getPackageName() + ".LOCK_SCREEN_OPEN").equals(action)) {
				//来电或闹钟时不弹锁屏
				if (LockState.inCall || LockState.alarmRinging) {
					return;
				}
				//避免重复加载
				if (!LockState.lockShowing) {
					showLockScreen();
				}
				if (lockFloatView != null) {
					lockFloatView.resume();
				}
			} else if ((getPackageName() + ".LOCK_SCREEN_CLOSE").equals(action)) {
				LogUtils.log(TAG + "------------>解锁，关闭锁屏");
				// The flag defaults to true, so a close broadcast without this extra, as sent by
				// the lock receiver and the lock activity, dismisses the float.
				boolean isFolat = intent.getBooleanExtra("isFolat", true);
				closeLockFloat(isFolat);
			}
		}
	}
}
