/*
 * Keeps the lock screen service running and hides the lock while a call or alarm is active, then
 * brings it back afterward. Boot and user-present events start MagicLockScreenService. Phone-state
 * and alarm events set the shared LockState flags and send the package-scoped LOCK_SCREEN_CLOSE or
 * LOCK_SCREEN_OPEN broadcasts, which the service and the lock activities listen for.
 */
package com.prirara.finger.gp.locker;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.prirara.finger.gp.locker.core.LockScreenState;
import com.prirara.finger.gp.locker.core.LockState;
import com.prirara.finger.gp.utils.LogUtils;

import java.util.List;

/**
 * 详述：锁屏广播接收器
 */
public class LockBroadcastReceiver extends BroadcastReceiver {

	private static final String PHONE_STATE_ACTION = "android.intent.action.PHONE_STATE";
	private static final String DESKCLOCK_ALARM_ALERT_ACTION = "com.android.deskclock.ALARM_ALERT";
	private static final String DESKCLOCK_ALARM_DONE_ACTION = "com.android.deskclock.ALARM_DONE";
	private static final String DESKCLOCK_ALARM_SNOOZE_ACTION = "com.android.deskclock.ALARM_SNOOZE";
	private static final String BAIDU_ALARM_ALERT_ACTION = "com.baidu.baiduclock.ALARM_ALERT";
	private static final String BAIDU_ALARM_DONE_ACTION = "com.baidu.baiduclock.ALARM_DONE";
	private static final String TAG = LockBroadcastReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		LogUtils.d(TAG + "-------onReceive.action:" + action);
		switch (action) {
			case Intent.ACTION_BOOT_COMPLETED://开机/重启手机
				if (LockScreenState.isLockEnabled(context)) {
					Intent lockIntent = new Intent(context, MagicLockScreenService.class);
					// The openlocker extra makes the service's onStartCommand save the enabled
					// flag and show the lock at once, instead of waiting for the next screen-off.
					lockIntent.putExtra("openlocker", true);
					context.startService(lockIntent);
				}
				break;
			case Intent.ACTION_USER_PRESENT:
				// A start request is sent only when the service is not found among the running
				// services.
				boolean serviceRunning = isServiceRunning(context, MagicLockScreenService.class.getName());
				LogUtils.d(TAG + "==========serviceRunning:" + serviceRunning);
				if (!serviceRunning) {
					Intent i = new Intent(context, MagicLockScreenService.class);
					context.startService(i);
				}
				break;
			case PHONE_STATE_ACTION: //来电
				handlePhoneState(context);
				break;
			case Intent.ACTION_NEW_OUTGOING_CALL://去电
				break;
			case DESKCLOCK_ALARM_ALERT_ACTION://收到闹钟提醒
			case BAIDU_ALARM_ALERT_ACTION:
				// While alarmRinging is true, the service's screen receiver skips showing the lock
				// on screen on or off, until a done or snooze action clears the flag.
				LockState.alarmRinging = true;
				sendLockCloseBroadcast(context);
				break;
			case DESKCLOCK_ALARM_DONE_ACTION://静音
			case DESKCLOCK_ALARM_SNOOZE_ACTION:
			case BAIDU_ALARM_DONE_ACTION:
				LockState.alarmRinging = false;
				sendLockOpenBroadcast(context);
				break;
		}
	}

	private void handlePhoneState(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// The call state is read from TelephonyManager, not from the broadcast. Example: the lock
		// is showing and the phone rings, so inCall and shouldReopen become true and the lock is
		// closed. When the state returns to idle, inCall is cleared and the open broadcast lets
		// the service show the lock again.
		switch (tm.getCallState()) {
			case TelephonyManager.CALL_STATE_IDLE:
				LogUtils.log(TAG + "------->电话状态……CALL_STATE_IDLE");
				LockState.inCall = false;
				sendLockOpenBroadcast(context);
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				LogUtils.log(TAG + "------->电话状态……RINGING");
				/** 如果电话状态是响铃或摘机*/
				LockState.inCall = true;
				sendLockCloseBroadcast(context);
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				LogUtils.log(TAG + "------->电话状态……OFFHOOK");
				/** 如果电话状态是响铃或摘机*/
				LockState.inCall = true;
				sendLockCloseBroadcast(context);
				break;
		}
	}

	/** 发送关闭锁屏的广播 */
	private void sendLockCloseBroadcast(Context context) {
		// Only a visible lock is closed and marked for reopening. If none is showing, shouldReopen
		// is cleared, so a later open broadcast does not bring back a lock that was never there.
		if (LockState.lockShowing) {
			LockState.shouldReopen = true;
			context.sendBroadcast(new Intent(context.getPackageName() + ".LOCK_SCREEN_CLOSE"));
		} else {
			LockState.shouldReopen = false;
		}
	}

	/** 发送打开锁屏的广播 */
	private void sendLockOpenBroadcast(Context context) {
		if (LockState.shouldReopen) {
			context.sendBroadcast(new Intent(context.getPackageName() + ".LOCK_SCREEN_OPEN"));
		}
	}

	private boolean isServiceRunning(Context context, String className) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// getRunningServices returns at most 30 entries, and each entry is matched by its fully
		// qualified class name.
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(30);
		if (serviceList.size() <= 0) {
			return false;
		}
		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().equals(className)) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}
}
