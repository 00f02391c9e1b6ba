/*
 * Bottom-sheet dialog that shares a ShareInfo to WeChat, Moments, QQ, QZone or Weibo through the
 * Umeng ShareAction API, or to a generic share through ShareHelper. Callers build it with
 * newInstance, and onCreate unpacks those Bundle arguments. onAttach keeps the host Activity,
 * which onCreateDialog uses to inflate the buttons and prepare the image. Each button click logs
 * an event, starts one share, reports a channel code through LogReporter and dismisses the dialog.
 * The sharing flag, cleared in onDismiss, blocks a second share while one click is being handled.
 */
package com.prirara.finger.gp.social;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.net.LogReporter;
import com.prirara.finger.gp.utils.EventLogger;
import com.prirara.finger.gp.view.BaseDialogFragment;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    private ShareInfo shareInfo;
    private TextView cancelView;
    private Activity activity;
    /**
     * Guards onClick so only the first platform tap runs a share. It is reset in onDismiss, which
     * follows the dismiss call at the end of onClick.
     */
    private boolean sharing = false;
    private boolean fromApp = false; 
    private boolean isRequest = true; 
    private boolean isNetImage = false; 
    private String eventCategory = ""; 

    public final static String KEY_SHARE_INFO = "key_shareinfo";
    public final static String KEY_FROM_APP = "key_from_app";
    public final static String KEY_IS_REQUEST = "key_is_request";
    public final static String KEY_IS_NETIMAGE = "key_is_netimage";
    public final static String KEY_IS_EVENTCATEGORY = "key_is_eventcategory";

    /**
     * Built once in onCreateDialog and reused by every Umeng share, so onClick depends on the
     * dialog having been created first.
     */
    private UMImage shareImage; // umeng分享
    /**
     * Shared by all Umeng share calls. Success and failure show a toast naming the platform
     * through the attached activity, while cancel is silent.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(activity, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(activity, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }
    };

    /**
     * Packs every setting into the arguments Bundle so they survive fragment recreation; onCreate
     * reads them back under the same keys.
     */
    public static ShareDialogFragment newInstance(ShareInfo shareInfo, boolean fromApp, boolean isRequest, boolean isNetImage, String eventCategory) {
        ShareDialogFragment fragment = new ShareDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_SHARE_INFO, shareInfo);
        args.putBoolean(KEY_FROM_APP, fromApp);
        args.putBoolean(KEY_IS_REQUEST, isRequest);
        args.putBoolean(KEY_IS_NETIMAGE, isNetImage);
        args.putString(KEY_IS_EVENTCATEGORY, eventCategory);
        fragment.setArguments(args);
        return fragment;
    }

    public ShareDialogFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for building the dialog, showing the toasts and creating each ShareAction.
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Restores the values stored by newInstance, using the matching KEY_ constants.
        shareInfo = (ShareInfo) args.getParcelable(KEY_SHARE_INFO);
        isRequest = args.getBoolean(KEY_IS_REQUEST);
        fromApp = args.getBoolean(KEY_FROM_APP);
        isNetImage = args.getBoolean(KEY_IS_NETIMAGE);
        eventCategory = args.getString(KEY_IS_EVENTCATEGORY);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(activity, R.style.TransparentDialog);
        if (activity != null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            View view = inflater.inflate(R.layout.dialog_fragment_share, null);
            dialog.setContentView(view);

            View weChatView = view.findViewById(R.id.tv_share_wechat);
            View moreView = view.findViewById(R.id.tv_share_moments);
            View qqView = view.findViewById(R.id.tv_share_qq);
            View qqzoneView = view.findViewById(R.id.tv_share_qqzone);
            View sinaView = view.findViewById(R.id.tv_share_sina);
            View moreShareView = view.findViewById(R.id.tv_share_more);
            cancelView = (TextView) view.findViewById(R.id.tv_cancel_share);

            weChatView.setOnClickListener(this);
            moreView.setOnClickListener(this);
            qqView.setOnClickListener(this);
            qqzoneView.setOnClickListener(this);
            sinaView.setOnClickListener(this);
            moreShareView.setOnClickListener(this);
            cancelView.setOnClickListener(this);

            // Stretches the window to full width and pins it to the bottom of the screen, using
            // the DialogWindowAnim enter and exit animation.
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.BOTTOM;
            dialog.getWindow().setAttributes(lp);
            dialog.getWindow().setWindowAnimations(R.style.DialogWindowAnim);
            // With isNetImage set, imageUrl goes to Umeng as a remote URL. Otherwise it is read as
            // a local file path and decoded into a bitmap first.
            if (isNetImage) {
                shareImage = new UMImage(activity, shareInfo.imageUrl);
            } else {
                shareImage = new UMImage(activity, BitmapFactory.decodeFile(shareInfo.imageUrl));
            }
        }
        return dialog;
    }

    @Override
    public void onClick(View v) {
        // Cancel only closes the dialog and leaves the sharing flag alone, so it is checked before
        // the guard.
        if (v == cancelView) {
            if (!isDetached()) {
                dismiss();
            }
            return;
        }
        if (sharing) {
            return;
        }
        sharing = true;

        // Channel code reported below: Moments 1, WeChat 2, QQ 3, QZone 4, Weibo 5, More 6.
        String shareTo = "";
        switch (v.getId()) {
            case R.id.tv_share_wechat:
                EventLogger.onEvent(eventCategory, "Wechat");
                shareTo(SHARE_MEDIA.WEIXIN);
                shareTo = String.valueOf(2);
                break;
            case R.id.tv_share_moments:
                EventLogger.onEvent(eventCategory, "Moments");
                shareTo(SHARE_MEDIA.WEIXIN_CIRCLE);
                shareTo = String.valueOf(1);
                break;
            case R.id.tv_share_qq:
                EventLogger.onEvent(eventCategory, "QQ");
                shareTo(SHARE_MEDIA.QQ);
                shareTo = String.valueOf(3);
                break;
            case R.id.tv_share_qqzone:
                EventLogger.onEvent(eventCategory, "QQZone");
                shareTo(SHARE_MEDIA.QZONE);
                shareTo = String.valueOf(4);
                break;
            case R.id.tv_share_sina:
                EventLogger.onEvent(eventCategory, "Weibo");
                // Weibo gets only the text and image, without the title and target URL that
                // shareTo adds for the other platforms.
                new ShareAction(activity).setPlatform(SHARE_MEDIA.SINA)
                        .setCallback(shareListener)
                        .withText(shareInfo.text)
                        .withMedia(shareImage)
                        .share();
                shareTo = String.valueOf(5);
                break;
            case R.id.tv_share_more:
                EventLogger.onEvent(eventCategory, "More");
                // Bypasses Umeng, so shareListener toasts never fire for this choice.
                ShareHelper.share(activity, shareInfo);
                shareTo = String.valueOf(6);
                break;
        }
        // 上报分享渠道
        LogReporter.getInstance(activity).report(activity, 6, shareTo);
        // Dismissing triggers onDismiss, which clears sharing for the next time the dialog is
        // shown.
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        sharing = false;
    }

    /**
     * Builds a Umeng share with the title, text, target URL and prepared image; results arrive on
     * shareListener.
     */
    private void shareTo(SHARE_MEDIA platform) {
        new ShareAction(activity).setPlatform(platform)
                .setCallback(shareListener)
                .withTitle(shareInfo.title)
                .withText(shareInfo.text)
                .withTargetUrl(shareInfo.targetUrl)
                .withMedia(shareImage)
                .share();
    }

}
