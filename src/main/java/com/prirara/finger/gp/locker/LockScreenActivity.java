/*
 * Activity form of the lock screen. It finishes itself on the package's LOCK_SCREEN_CLOSE
 * broadcast or on the close-self action, and clears LockState.lockShowing when it does. The most
 * recently created instance is kept in a static field, so other code can finish it through
 * closeInstance. The receiver is unregistered on destroy.
 */
package com.prirara.finger.gp.locker;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.prirara.finger.gp.locker.core.LockState;

/***
 * 详述：锁屏的Activity
 */
public class LockScreenActivity extends Activity {

	/**自己关自己*/
	private static final String CLOSE_SELF_ACTION = "android.action.CLOSE_SELF";

	private SelfCloseReceiver closeReceiver;
	/**
	 * Holds the latest created activity. onDestroy clears it only while it still points at the
	 * activity being destroyed, so a newer instance is not dropped.
	 */
	private static LockScreenActivity instance;

	public static LockScreenActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		closeReceiver = new SelfCloseReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(getPackageName() + ".LOCK_SCREEN_CLOSE");
		intentFilter.addAction(CLOSE_SELF_ACTION);
		registerReceiver(closeReceiver, intentFilter);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.e("LockDebug","----------KEYCODE_MENU-----------keyCode="+keyCode);
		// Menu sends the close broadcast to every listener, including the service's floating lock.
		// Separately, any key pressed while lockShowing is true finishes the activity and clears
		// the flag.
		if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
			sendBroadcast(new Intent(getPackageName() + ".LOCK_SCREEN_CLOSE"));
			finish();
		}
		if (LockState.lockShowing) {
			finish();
			LockState.lockShowing = false;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
		if (closeReceiver != null) {
			unregisterReceiver(closeReceiver);
			closeReceiver = null;
		}
	}

	/** 关闭锁屏的广播接收器 */
	private class SelfCloseReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(getPackageName() + ".LOCK_SCREEN_CLOSE")) { // 关闭锁屏
				LockState.lockShowing = false;
				finish();
			} else if (CLOSE_SELF_ACTION.equalsIgnoreCase(action)) {
				LockState.lockShowing = false;
				finish();
			}
		}
	}

	public void closeInstance() {
		if (instance != null) {
			instance.finish();
		}
	}
}
