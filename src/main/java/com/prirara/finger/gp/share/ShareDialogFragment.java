/*
 * Shows a sharing sheet as a dialog, and each of its buttons sends a ShareInfo through ShareHelper
 * to one target. newInstance puts the share info, two flags and an event category into the
 * arguments, and onCreate reads them back. onCreateDialog inflates the layout, routes every target
 * button to onClick, and pins the window full-width to the bottom of the screen with its own
 * animation. onClick records the choice with trackEvent, calls the matching ShareHelper method and
 * dismisses. The busy flag, cleared in onDismiss, lets only the first tap after the sheet opens
 * take effect.
 */
package com.prirara.finger.gp.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.view.BaseDialogFragment;

public class ShareDialogFragment extends BaseDialogFragment implements android.view.View.OnClickListener {

    public static final String KEY_SHARE_INFO = "key_shareinfo";

    public static final String KEY_FROM_APP = "key_from_app";
    public static final String KEY_IS_REQUEST = "key_is_request";
    public static final String KEY_EVENT_CATEGORY = "key_is_eventcategory";
    private Activity activity;

    private android.view.View wechatButton;
    private android.view.View facebookButton;
    private android.view.View googlePlusButton;
    private android.view.View whatsappButton;
    private android.view.View lineButton;
    private android.view.View emailButton;
    private android.view.View moreButton;

    private TextView closeView;

    private ShareInfo shareInfo;

    private boolean busy = false;
    private boolean fromApp = false;
    private boolean isRequest = true;
    private String eventCategory = "";

    /**
     * The values go into the arguments bundle rather than fields, so the framework hands them back
     * if it recreates the fragment.
     */
    public static ShareDialogFragment newInstance(ShareInfo shareinfo, boolean fromApp,  boolean isReques, String eventCategory) {
        ShareDialogFragment fragment = new ShareDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_SHARE_INFO, shareinfo);
        bundle.putBoolean(KEY_FROM_APP, fromApp);
        bundle.putBoolean(KEY_IS_REQUEST, isReques);
        bundle.putString(KEY_EVENT_CATEGORY, eventCategory);
        fragment.setArguments(bundle);
        return  fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for building the dialog and for every ShareHelper call in onClick.
        this.activity = activity;

    }

    @Override
    public void onCreate(@android.support.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // getArguments only holds these keys when the fragment was made through newInstance.
        shareInfo = bundle.getParcelable(KEY_SHARE_INFO);

        isRequest = bundle.getBoolean(KEY_IS_REQUEST);
        fromApp = bundle.getBoolean(KEY_FROM_APP);
        eventCategory = bundle.getString(KEY_EVENT_CATEGORY);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(activity, R.style.TransparentDialog);
        // With no activity attached, the dialog is returned with no content and no buttons wired.
        if (activity != null) {
            android.view.View view = activity.getLayoutInflater().inflate(R.layout.dialog_fragment_share, null);

            dialog.setContentView(view);

            wechatButton = view.findViewById(R.id.tv_share_wechat);
            facebookButton = view.findViewById(R.id.tv_share_facebook);
            googlePlusButton = view.findViewById(R.id.tv_share_google_plus);
            whatsappButton = view.findViewById(R.id.tv_share_whatsapp);
            lineButton = view.findViewById(R.id.tv_share_line);
            emailButton = view.findViewById(R.id.tv_share_email);
            moreButton = view.findViewById(R.id.tv_share_more);

            wechatButton.setOnClickListener(this);
            facebookButton.setOnClickListener(this);
            googlePlusButton.setOnClickListener(this);
            whatsappButton.setOnClickListener(this);
            lineButton.setOnClickListener(this);
            emailButton.setOnClickListener(this);
            moreButton.setOnClickListener(this);

            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            // MATCH_PARENT width together with BOTTOM gravity turns the dialog into a full-width
            // sheet along the bottom edge.
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.BOTTOM;
            dialog.getWindow().setAttributes(params);
            dialog.getWindow().setWindowAnimations(R.style.DialogWindowAnim);
        }

        return dialog;
    }

    @Override
    public void onClick(android.view.View v) {
        if (v == closeView) {
            if (!isDetached()) {
                dismiss();
            }
            return;
        }
        // Only the first tap does anything. For example, with two quick taps, the first sets busy
        // and starts sharing, and the second is ignored until onDismiss clears the flag.
        if (!busy) {
            busy = true;

            // Decoded on every handled tap, but passed on only in the tv_share_wechat case.
            Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher);
            switch (v.getId()) {
                case R.id.tv_share_line:
                    trackEvent(eventCategory, "Line");
                    break;
                case R.id.tv_share_wechat:
                    trackEvent(eventCategory, "Wechat");
                    ShareHelper.getInstance(activity).shareToWechat(activity, shareInfo, bitmap, true);

                    break;
                case R.id.tv_share_more:
                    ShareHelper.getInstance(activity).shareToMore((Context) activity, shareInfo);
                    break;
                case R.id.tv_share_google_plus:
                    trackEvent(eventCategory, "G+");
                    ShareHelper.getInstance(activity).shareToGooglePlus(activity, shareInfo);
                    break;
                case R.id.tv_share_whatsapp:
                    trackEvent(eventCategory, "WhatsApp");
                    ShareHelper.getInstance(activity).shareToWhatsApp(activity, shareInfo);
                    break;

                case R.id.tv_share_email:
                    trackEvent(eventCategory, "Email");
                    ShareHelper.getInstance(activity).shareByEmail((Context) activity, shareInfo);
                    break;


            }
            // Runs after every handled tap, including ids that match no case.
            dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clearing the flag here lets the next tap work if this same fragment is shown again.
        busy = false;
    }
}
