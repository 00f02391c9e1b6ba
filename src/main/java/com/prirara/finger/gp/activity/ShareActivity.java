/*
 * Shows a saved wallpaper's thumbnail and lets the user share it to a social platform or publish
 * it to the popular list, uploading it first if it has not been uploaded. Click handlers set
 * shareTarget and syncType, then either share at once when the stored record says it is uploaded,
 * or start an upload whose progress arrives through the TransferListener callbacks. Background
 * threads report back by posting messages to the handler, which runs the actual share or the
 * popular-list step on the main thread. shareInfo and shareMedia exist only after prepareShareInfo
 * has run for an uploaded wallpaper, so every share path prepares them before posting MSG_SHARE.
 */
package com.prirara.finger.gp.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.activity.base.BaseAppCompatActivity;
import com.prirara.finger.gp.application.MagicApplication;
import com.prirara.finger.gp.bean.LocalWallpaperInfo;
import com.prirara.finger.gp.bean.OnlineWallpaperInfo;
import com.prirara.finger.gp.bean.UploadProductInfo;
import com.prirara.finger.gp.data.LocalWallpaperStore;
import com.prirara.finger.gp.net.LogReporter;
import com.prirara.finger.gp.net.ShareUploader;
import com.prirara.finger.gp.net.TransferListener;
import com.prirara.finger.gp.net.api.UpdateWallpaperApi;
import com.prirara.finger.gp.social.ShareHelper;
import com.prirara.finger.gp.social.ShareInfo;
import com.prirara.finger.gp.utils.EventLogger;
import com.prirara.finger.gp.utils.LogUtils;
import com.prirara.finger.gp.utils.NetworkUtils;
import com.prirara.finger.gp.utils.UserPrefs;
import com.prirara.finger.gp.view.LabelDialog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;

public class ShareActivity extends BaseAppCompatActivity implements View.OnClickListener, TransferListener {
	private static final String TAG = ShareActivity.class.getSimpleName();

	private static final int MSG_UPLOAD_FAILED = 1;
	private static final int MSG_SHARE = 2;
	private static final int MSG_UPLOAD_RESULT = 3;

	private LocalWallpaperInfo wallpaperInfo;
	private ImageView thumbnailView;
	private EditText commentInput;

	private TextView shareWechatView;
	private TextView shareMomentsView;
	private TextView shareQqView;
	private TextView shareQqZoneView;
	private TextView shareSinaView;
	private TextView shareMoreView;
	private TextView syncCancelView;
	private TextView syncPopularView;
	private int accountType;

	// 0wx 1pyq 2qq 3qqzone 4weibo 10more 100 means sync2pop
	private int shareTarget;

	/**
	 * Stays 4 unless a click changes it: the share buttons set 0 and confirming the popular-list
	 * dialog sets 2; the value is sent with the upload or update and saved on the local record.
	 */
	private int syncType = 4;

	private ProgressBar uploadProgressBar;
	/**
	 * Upload progress as a fraction from 0 to 1; the bar shows it times 100 as secondary progress.
	 */
	private float progress = 0.0f;
	private Dialog uploadDialog;
	private String shareId;

	private ShareInfo shareInfo;

	private UMImage shareMedia;

	/**
	 * Created in a field initializer, so it binds to the thread that builds the activity, the main
	 * thread, and the upload and update threads use it to get UI work done there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_UPLOAD_FAILED:
					// The dialog may already be gone if the user closed it, so it is dismissed
					// only while showing.
					if (uploadDialog != null && uploadDialog.isShowing()) {
						uploadDialog.dismiss();
					}
					showToast(R.string.hint_upload_failed);
					break;
				case MSG_SHARE:
					// Each branch relies on shareInfo and shareMedia having been set by
					// prepareShareInfo before the message was posted.
					switch (shareTarget) {
						case 0:
							EventLogger.onEvent("SharePageShareEvents", "Wechat");
							shareViaPlatform(SHARE_MEDIA.WEIXIN);
							break;
						case 1:
							EventLogger.onEvent("SharePageShareEvents", "Moments");
							shareViaPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
							break;
						case 2:
							EventLogger.onEvent("SharePageShareEvents", "QQ");
							shareViaPlatform(SHARE_MEDIA.QQ);
							break;
						case 3:
							EventLogger.onEvent("SharePageShareEvents", "QQZone");
							shareViaPlatform(SHARE_MEDIA.QZONE);
							break;
						case 4:
							EventLogger.onEvent("SharePageShareEvents", "Weibo");
							// No target URL is set for Weibo; the text already ends with the URL.
							new ShareAction(ShareActivity.this).setPlatform(SHARE_MEDIA.SINA).setCallback(shareListener)
									.withText(shareInfo.text)
									.withMedia(shareMedia)
									.share();
							break;
						case 10:
							EventLogger.onEvent("SharePageShareEvents", "More");
							ShareHelper.share(ShareActivity.this, shareInfo);
							break;
						// shareId comes from the upload thread in showUploadDialog, or from the
						// stored work when submitWallpaper finds it uploaded already.
						case 100: {
							// Marks the sync, then opens the online detail page with a record
							// built from local data, with an empty uid and the shareId obtained
							// earlier.
							UserPrefs.setSyncedToPopular(ShareActivity.this, true);
							OnlineWallpaperInfo info = new OnlineWallpaperInfo();
							info.setUid("");
							info.setLocal_path(wallpaperInfo.getLocal_res_path());
							info.setName(wallpaperInfo.getRes_name());
							info.setNick(UserPrefs.getNickname(ShareActivity.this));
							info.setShareid(shareId);
							OnlineWpDetailActivity.start(ShareActivity.this, wallpaperInfo, info, 4);
						}
						break;
					}
					break;
				case MSG_UPLOAD_RESULT:
					// A result from UpdateWallpaperApi: arg1 of 0 counts as success and goes on to
					// the share step for the current shareTarget; otherwise msg.obj holds the text
					// shown to the user.
					if (msg.arg1 == 0) {
						handler.sendEmptyMessage(MSG_SHARE);
					} else {
						Toast.makeText(ShareActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					}
					break;
			}
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.activity_share;
	}

	@Override
	protected void readIntent() {
		// Reads the wallpaper record passed under the "info" key; loadData handles it being
		// absent.
		wallpaperInfo = getIntent().getParcelableExtra("info");
	}

	@Override
	protected void initViews() {
		setActionBarTitle(getString(R.string.action_bar_share));

		thumbnailView = (ImageView) findViewById(R.id.wallpaper_thumnail);
		commentInput = (EditText) findViewById(R.id.user_comment);
		findViewById(R.id.default_comment);

		shareWechatView = (TextView) findViewById(R.id.tv_share_wechat);
		shareMomentsView = (TextView) findViewById(R.id.tv_share_moments);
		shareQqView = (TextView) findViewById(R.id.tv_share_qq);
		shareQqZoneView = (TextView) findViewById(R.id.tv_share_qqzone);
		shareSinaView = (TextView) findViewById(R.id.tv_share_sina);
		shareMoreView = (TextView) findViewById(R.id.tv_share_more);
		syncCancelView = (TextView) findViewById(R.id.share_sync_cancel);
		syncPopularView = (TextView) findViewById(R.id.share_sync_popular);
	}

	@Override
	protected void bindListeners() {
		thumbnailView.setOnClickListener(this);
		syncCancelView.setOnClickListener(this);
		syncPopularView.setOnClickListener(this);
		shareWechatView.setOnClickListener(this);
		shareMomentsView.setOnClickListener(this);
		shareQqView.setOnClickListener(this);
		shareQqZoneView.setOnClickListener(this);
		shareSinaView.setOnClickListener(this);
		shareMoreView.setOnClickListener(this);
	}

	@Override
	protected void loadData() {
		accountType = UserPrefs.getAccountType(this);
		// With no record or an empty resource path there is nothing to show or share; the
		// thumbnail stays blank and shareInfo stays null.
		if (wallpaperInfo == null || wallpaperInfo.getLocal_res_path().isEmpty()) {
			Log.e(TAG, "Save Wallpaper maybe have error!");
		} else {
			// The thumbnail is a file named "thumbnil" inside the wallpaper's resource folder; the
			// same file becomes the shared image.
			Bitmap bitmap = BitmapFactory.decodeFile(wallpaperInfo.getLocal_res_path() + "/thumbnil");
			thumbnailView.setImageBitmap(bitmap);

			String shareUrl = wallpaperInfo.getShareUrl();
			// For a wallpaper that is not yet uploaded this builds nothing; shareInfo is created
			// only after onResult2 gets the upload's share URL.
			prepareShareInfo(shareUrl);
		}
	}

	/**
	 * Builds the share text and image only for uploaded wallpapers, falling back to the download
	 * URL resource when no share URL is stored. The text is the user's comment, a blank line and
	 * the URL, for example "Nice" with URL u gives "Nice\n\nu"; an empty comment uses the
	 * share_content_uploaded resource formatted with the URL instead.
	 */
	private void prepareShareInfo(String url) {
		if (wallpaperInfo.getIsupload() == 1) {
			String title = getString(R.string.share_title);
			if (url == null || url.isEmpty()) {
				url = getString(R.string.share_download_url);
			}
			// Keeps the chosen URL on the in-memory record so later calls to startShare reuse it.
			wallpaperInfo.setShareUrl(url);
			String content = commentInput.getText().toString().isEmpty() ?
					getString(R.string.share_content_uploaded, url) : commentInput.getText().toString()
					+ "\n\n" + url;
			shareInfo = new ShareInfo();
			shareInfo.title = title;
			shareInfo.subject = title;
			shareInfo.text = content;
			shareInfo.url = url;
			shareInfo.imagePath = wallpaperInfo.getLocal_res_path() + File.separator + "thumbnil";
			shareMedia = new UMImage(this, BitmapFactory.decodeFile(shareInfo.imagePath));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The social SDK gets the results coming back from the platform apps it launched, so its
		// share callbacks can fire.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.wallpaper_thumnail:
				PreviewWallpaperActivity.start(this, wallpaperInfo, PreviewWallpaperActivity.TypeFrom.TYPE_FROM_SAVE);
				//跳到预览页
				break;
			case R.id.tv_share_wechat:
				// Each share button sets its target code, resets syncType to 0 and runs
				// startShare.
				shareTarget = 0;
				syncType = 0;
				startShare();
				break;
			case R.id.share_sync_cancel: {
				// For an uploaded wallpaper this just opens the user's works list.
				if (wallpaperInfo.getIsupload() == 1) {
					Intent i = new Intent(this, UserSelfWorksActivity.class);
					i.putExtra("isfrom", 1);
					startActivity(i);
				} else {
					// A record that is not uploaded is saved with upload flag 0 and sync type 4,
					// with the current account type, before the library page opens.
					LocalWallpaperInfo info = new LocalWallpaperInfo();
					info.setRes_name(wallpaperInfo.getRes_name());
					info.setCreate_time(wallpaperInfo.getCreate_time());
					info.setLocal_res_path(wallpaperInfo.getLocal_res_path());
					info.setIsupload(0);
					info.setType(UserPrefs.getAccountType(this));
					info.setSync_type(4);
					info.setIsdefault_name(wallpaperInfo.getIsdefault_name());
					LocalWallpaperStore.getInstance(this).save(info);
					// Sends the report code that matches the account type; other account types
					// send nothing.
					if (accountType == 1) {
						LogReporter.getInstance(this).report(this, 11);
					} else if (accountType == 0) {
						LogReporter.getInstance(this).report(this, 13);
					}
					Intent i = new Intent(this, WallpaperLibActivity.class);
					i.putExtra("isfrom", 1);
					startActivity(i);
				}
				break;
			}
			case R.id.share_sync_popular:
				// Publishing needs a logged-in user; otherwise the login screen opens and a hint
				// is shown.
				if (UserPrefs.isLoggedIn(this)) {
					showSaveDoneDialog();
				} else {
					startActivity(new Intent(this, UserLoginActivity.class));
					showToast(R.string.user_system_not_login);
				}
				break;
			case R.id.tv_share_moments:
				shareTarget = 1;
				syncType = 0;
				startShare();
				break;
			case R.id.tv_share_qq:
				shareTarget = 2;
				syncType = 0;
				startShare();
				break;
			case R.id.tv_share_qqzone:
				shareTarget = 3;
				syncType = 0;
				startShare();
				break;
			case R.id.tv_share_sina:
				shareTarget = 4;
				syncType = 0;
				startShare();
				break;
			case R.id.tv_share_more:
				shareTarget = 10;
				syncType = 0;
				startShare();
				break;
		}
	}

	private void showSaveDoneDialog() {
		final LabelDialog dialog = new LabelDialog(this);
		dialog.setCancelButton(getString(R.string.dialog_no), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.setDoneButton(getString(R.string.dialog_save_done), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog stays open when validation fails, so the user can set the missing
				// label and press again.
				if (validateProfile()) {
					syncType = 2;
					shareTarget = 100;
					submitWallpaper();
					dialog.dismiss();
				}
			}
		});
		dialog.show();
	}

	/**
	 * An uploaded wallpaper only needs its stored sync type changed locally and on the server, and
	 * the server result goes through MSG_UPLOAD_RESULT to the target-100 step; otherwise a full
	 * upload runs and onResult2 starts the share step.
	 */
	private void submitWallpaper() {
		if (wallpaperInfo.getIsupload() == 1) {
			shareId = wallpaperInfo.getShareId();
			LocalWallpaperStore.getInstance(this).updateSyncType(syncType, wallpaperInfo.getLocal_res_path());
			uploadInBackground();
		} else {
			if (!NetworkUtils.isNetworkAvailable(this)) {
				showToast(R.string.network_not_available);
				return;
			}
			showUploadDialog(R.string.dialog_upload_title);
		}
	}

	/**
	 * An uploaded wallpaper is shared at once, with the text rebuilt so a newly typed comment is
	 * included; otherwise it is uploaded first and onResult2 posts the share.
	 */
	private void startShare() {
		if (wallpaperInfo.getIsupload() == 1) {
			prepareShareInfo(wallpaperInfo.getShareUrl());
			handler.sendEmptyMessage(MSG_SHARE);
		} else {
			if (!NetworkUtils.isNetworkAvailable(this)) {
				showToast(R.string.network_not_available);
				return;
			}
			showUploadDialog(R.string.dialog_upload_title_normal);
		}
	}

	private void uploadInBackground() {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showToast(R.string.network_not_available);
			return;
		}

		// The shared application executor runs the request; the API receives the handler and
		// MSG_UPLOAD_RESULT so its result comes back as that message.
		MagicApplication.getInstance().executor.execute(new Runnable() {
			@Override
			public void run() {
				UpdateWallpaperApi api = new UpdateWallpaperApi(ShareActivity.this, handler, MSG_UPLOAD_RESULT);
				api.updateWallpaper(ShareActivity.this, shareId, syncType);
			}
		});
	}


	private void showUploadDialog(int hintResId) {
		uploadDialog = new Dialog(this, R.style.my_dialog);
		LayoutInflater inflater = getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.dialog_upload_wallper, null);
		uploadDialog.setContentView(dialogView);

		TextView titleView = (TextView) dialogView.findViewById(R.id.dialog_tv_title);
		titleView.setText(hintResId);

		uploadProgressBar = (ProgressBar) dialogView.findViewById(R.id.dialog_pb_upload);
		// Primary progress is kept full and the upload is drawn as secondary progress, reset here
		// to 0 for each new dialog.
		uploadProgressBar.setMax(100);
		uploadProgressBar.setProgress(100);
		progress = 0.0f;
		uploadProgressBar.setSecondaryProgress((int) (progress * 100));
		// Touches outside the dialog do not close it, because dismissing it interrupts the upload
		// thread.
		uploadDialog.setCanceledOnTouchOutside(false);
		uploadDialog.show();

		final Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String userId = UserPrefs.getToken(ShareActivity.this);
				String comment = commentInput.getText().toString();
				// The share URL is not known before the upload, so this fallback uses the download
				// URL resource, as prepareShareInfo does.
				if (comment.isEmpty()) {
					comment = getString(R.string.share_content_uploaded, getString(R.string.share_download_url));
				}
				// The activity is passed as the TransferListener, so onProgress, onComplete and
				// onResult2 report this upload.
				UploadProductInfo upinfo = new ShareUploader(ShareActivity.this).upload(userId,
						wallpaperInfo.getLocal_res_path(), syncType, comment, ShareActivity.this);
				// A null result means the upload failed; the handler closes the dialog and shows
				// the failure hint.
				if (upinfo == null) {
					Log.e(TAG, TAG + " ******** upload error!");
					handler.sendEmptyMessage(MSG_UPLOAD_FAILED);
					return;
				}
				LogUtils.d(TAG + "----upinfo.share:" + upinfo.shareUrl + ", id:" + wallpaperInfo.getLocal_res_path());

				// 上传成功后，需获取到shareId,保存起来
				shareId = upinfo.shareId;
				LocalWallpaperStore.getInstance(ShareActivity.this).updateShareInfo(upinfo.shareUrl, upinfo.shareId,
						wallpaperInfo.getLocal_res_path());
			}
		});
		thread.start();
		uploadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Dismissing for any reason, including a normal dismiss in onResult2, sets the
				// upload thread's interrupt flag.
				thread.interrupt();
			}
		});
	}

	/**
	 * Advances the secondary progress by 3% every 150 ms until it reaches 60%.
	 */
	@Override
	public void onComplete() {
		new Thread() {
			@Override
			public void run() {
				// The loop reads the bar's value rather than the progress field, so a larger value
				// set by onProgress or onResult2 also ends it.
				while (uploadProgressBar.getSecondaryProgress() < 60) {
					try {
						Thread.sleep(150);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					progress = progress + 0.03f;
					onProgress(progress);
				}
			}
		}.start();
	}

	@Override
	public void onProgress(float percents) {
		LogUtils.d(TAG + "===========precentage:" + percents);
		progress = percents;
		int newProgress = (int) (progress * 100);
		// The bar only moves forward, so a smaller value arriving later is ignored; for example
		// 0.42 becomes 42 and is applied only while the bar is below 42.
		if (uploadProgressBar != null && newProgress > uploadProgressBar.getSecondaryProgress()) {
			uploadProgressBar.setSecondaryProgress(newProgress);
		}
	}

	@Override
	public void onResult2(String shareUrl) {
		if (uploadProgressBar != null) {
			// The bar is filled to 100 once the upload reports its share URL.
			uploadProgressBar.setSecondaryProgress(100);
		}
		// Save shared wallpapers info to local
		wallpaperInfo.setIsupload(1);
		wallpaperInfo.setType(UserPrefs.getAccountType(this));
		wallpaperInfo.setSync_type(syncType);
		wallpaperInfo.setUser_tag(UserPrefs.getUserTag(this));
		LocalWallpaperStore.getInstance(this).save(wallpaperInfo);
		if (accountType == 1) {
			LogReporter.getInstance(this).report(this, 12);
		} else if (accountType == 0) {
			LogReporter.getInstance(this).report(this, 14);
		}

		// Only while the dialog is still showing does the share step run; if the user closed it
		// first, the record is saved but nothing is shared.
		if (uploadDialog != null && uploadDialog.isShowing()) {
			uploadDialog.dismiss();

			prepareShareInfo(shareUrl);
			handler.sendEmptyMessage(MSG_SHARE);
		}
	}

	private void shareViaPlatform(SHARE_MEDIA share_media) {
		// Sends title, text, target URL and thumbnail through the social SDK to the chosen
		// platform; Weibo uses its own builder in the handler.
		new ShareAction(ShareActivity.this).setPlatform(share_media).setCallback(shareListener)
				.withTitle(shareInfo.title)
				.withText(shareInfo.text)
				.withTargetUrl(shareInfo.url)
				.withMedia(shareMedia)
				.share();
	}

	/**
	 * Success and failure show a toast with the platform name; a cancel does nothing.
	 */
	private UMShareListener shareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			Toast.makeText(ShareActivity.this, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(ShareActivity.this, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
		}
	};

	/**
	 * Both the category label and the age label must be set; the first empty one shows its hint
	 * and stops the check.
	 */
	private boolean validateProfile() {
		if (UserPrefs.getCategoryLabel(this).isEmpty()) {
			showToast(R.string.label_category);
			return false;
		} else if (UserPrefs.getAgeLabel(this).isEmpty()) {
			showToast(R.string.label_age);
			return false;
		}
		return true;
	}
}
