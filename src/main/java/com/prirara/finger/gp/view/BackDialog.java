/*
 * Builds a confirm/cancel dialog from layout_back_dialog in the constructor, sets it as the
 * content and widens the window to 80% of the screen width. Title, message, button texts and
 * listeners are filled in later through the setters, which rely on the views found during
 * construction. getMessageText returns the message trimmed.
 */
package com.prirara.finger.gp.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.utils.ScreenUtils;

public class BackDialog extends Dialog {

	private Context context;
	private TextView titleView, messageView, cancelView, sureView;
	public View contentView;

	public BackDialog(Context context) {
		this(context, R.style.my_dialog);
	}

	public BackDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		View view = View.inflate(context, getLayoutId(), null);
		initView(view);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private int getLayoutId() {
		return R.layout.layout_back_dialog;
	}

	public void setTitleText(String text) {
		titleView.setText(text);
	}

	public void setTitleText(int resId) {
		titleView.setText(resId);
	}

	public void setMessageText(String text) {
		messageView.setText(text);
	}

	public void setMessageText(int resId) {
		messageView.setText(resId);
	}

	/**
	 * Focusability, including in touch mode, is set before requestFocus, because a view that
	 * cannot take focus ignores the request.
	 */
	public void requestMessageFocus() {
		messageView.setFocusable(true);
		messageView.setFocusableInTouchMode(true);
		messageView.requestFocus();
	}

	public String getMessageText() {
		return messageView.getText().toString().trim();
	}

	/**
	 * Unlike setOkButton in the other dialogs, the text is always replaced here, even when it is
	 * null or empty.
	 */
	public void setSureButton(String text, android.view.View.OnClickListener listener) {
		sureView.setText(text);
		sureView.setOnClickListener(listener);
	}

	public void setCancelButton(String text, android.view.View.OnClickListener listener) {
		cancelView.setText(text);
		cancelView.setOnClickListener(listener);
	}

	private void initView(View view) {
		titleView = (TextView) view.findViewById(R.id.dialog_option_title);
		// The title setters act on this saveAc_et view, since this lookup replaces the one just
		// above.
		titleView = (TextView) view.findViewById(R.id.saveAc_et);
		messageView = (TextView) view.findViewById(R.id.saveAc_content);
		titleView.setPadding(15, 30, 15, 15);
		// The cast needs the message view's parent to be a RelativeLayout; the 20 margin and the
		// padding above are raw pixels.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) messageView.getLayoutParams();
		layoutParams.topMargin = 20;
		messageView.setLayoutParams(layoutParams);

		cancelView = (TextView) view.findViewById(R.id.saveAc_cancel);
		sureView = (TextView) view.findViewById(R.id.saveAc_sure);

		setContentView(view);
		WindowManager.LayoutParams attributes = this.getWindow().getAttributes();
		attributes.width = (int) (ScreenUtils.getScreenSize(context).x * 0.8);
		this.getWindow().setAttributes(attributes);
	}

}
