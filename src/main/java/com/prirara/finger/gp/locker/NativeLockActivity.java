/*
 * Full-screen fallback lock that renders a LockRenderer scene in a GL surface view. It finishes on
 * the package close broadcast or when the user leaves it, clears LockState.lockShowing, and
 * consumes key presses. On each resume it checks the lock directory on the GL thread. If that
 * directory holds a different single scene, the path is posted to the main-thread handler, which
 * queues a renderer reload back on the GL thread.
 */
package com.prirara.finger.gp.locker;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.melvinia.core.JellyFishNativeWrapper;
import com.melvinia.core.wallpaper.E3dGLSurfaceView;
import com.prirara.finger.gp.R;
import com.prirara.finger.gp.locker.core.LockState;
import com.prirara.finger.gp.utils.AppUtils;
import com.prirara.finger.gp.utils.LogUtils;

import java.io.File;
import java.util.Locale;

public class NativeLockActivity extends Activity {

	private E3dGLSurfaceView wallpaperView;
	private static final String TAG = NativeLockActivity.class.getSimpleName();
	private JellyFishNativeWrapper renderer;
	private NativeCloseReceiver closeReceiver;
	/**
	 * Message code that the handler routes to changeLock, with the new scene path carried in obj.
	 */
	private static final int MSG_CHANGE_LOCK = 1048576;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(1);
		getWindow().setFlags(1024, 1024);
		setContentView(R.layout.magic_glsurfaceview);
		wallpaperView = (E3dGLSurfaceView) findViewById(R.id.wallpaper_view);
		closeReceiver = new NativeCloseReceiver();
		IntentFilter filter = new IntentFilter();
		//接收到关闭广播要关闭自己
		filter.addAction(getPackageName() + ".LOCK_SCREEN_CLOSE");
		registerReceiver(closeReceiver, filter);
		setupRenderer();
	}

	private void setupRenderer() {
		renderer = new LockRenderer(this, new Handler(), false, false);
		wallpaperView.setRendererWrapper(renderer);
	}

	/**
	 * Created along with the activity on the main thread, so messages posted from the GL thread in
	 * onResume are handled there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_CHANGE_LOCK:
					changeLock(String.valueOf(msg.obj));
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		if (closeReceiver != null) {
			unregisterReceiver(closeReceiver);
			closeReceiver = null;
		}
		// The receiver field may already be null here if onUserLeaveHint ran first.
		if (wallpaperView != null) {
			wallpaperView.release();
		}
		super.onDestroy();
	}

	@Override protected void onPause() {
		if (wallpaperView != null) {
			wallpaperView.onPause();
		}
		super.onPause();
	}

	@Override protected void onResume() {
		if (wallpaperView != null) {
			wallpaperView.onResume();
		}
		super.onResume();
		if (wallpaperView != null) {
			// Runs on the GL thread that renders the scene. Example: files/lock holds one entry
			// whose path differs from currentScene.path, so a change message is sent. An empty
			// directory, two or more entries, or a null current scene leave the scene as it is.
			wallpaperView.queueEvent(new Runnable() {
				@Override public void run() {
					LogUtils.log(TAG + "---------->onResume: mE3dWallpaper.queueEvent");
					if (renderer != null && renderer.currentScene != null) {
						File f = new File(getFilesDir().getAbsolutePath() + "/lock");
						if (f.exists()) {
							File[] files = f.listFiles();
							if (files != null && 1 == files.length) {
								String new_path = files[0].getAbsolutePath();
								if (new_path.equals(renderer.currentScene.path)) {
									LogUtils.log(TAG + "------->还是同样的配方");
								} else {
									Message m = new Message();
									m.what = MSG_CHANGE_LOCK;
									m.obj = new_path;
									handler.sendMessage(m);
								}
							}
						}
					}
					LogUtils.log(TAG + "->:onResume: mE3dWallpaper.queueEvent: -----------------------------------------");
				}
			});
		}
	}

	@Override protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		// The field is nulled after unregistering so that onDestroy does not unregister the
		// receiver a second time, which would throw.
		LockState.lockShowing = false;
		LogUtils.log(TAG + "----------------->onUserLeaveHint:" + LockState.lockShowing);
		if (closeReceiver != null) {
			LogUtils.log(TAG + "----------------->onUserLeaveHint:unregisterReceiver=" + closeReceiver);
			unregisterReceiver(closeReceiver);
			closeReceiver = null;
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key-down event is consumed, so none reaches default handling such as Back
		// finishing the activity.
		return true;
	}

	private void changeLock(final String new_path) {
		LogUtils.log(TAG + "----------------->changeLock.path:" + new_path);
		if (renderer != null && wallpaperView != null) {
			// On the GL thread, the old scene is unloaded and its resources released before the
			// new path's shared folder is registered. Only then is the new scene loaded,
			// initialized and rendered.
			wallpaperView.queueEvent(new Runnable() {
				@Override public void run() {
					renderer.unloadScene();
					renderer.releaseResources();
					renderer.setLocale(Locale.getDefault());
					renderer.setChannel(AppUtils.getMetaData(NativeLockActivity.this, "UMENG_CHANNEL"));
					renderer.addResourceLocation("FileSystem", new_path + "/shared");
					renderer.loadScene(new_path);
					renderer.initScene();
					renderer.startRendering();
					LogUtils.log(TAG + "------------->切换了锁屏");
				}
			});
		}
	}

	/** 关闭锁屏的广播接收器 */
	private class NativeCloseReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(getPackageName() + ".LOCK_SCREEN_CLOSE")) { // 关闭锁屏
				LogUtils.log(TAG + "------------->解锁，关闭锁屏");
				LockState.lockShowing = false;
				finish();
			}
		}
	}
}
