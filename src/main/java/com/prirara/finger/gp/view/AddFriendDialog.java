/*
 * Shows a two-button dialog with a title and a description. The constructor builds it from
 * layout_add_friend_dialog and sizes it to 80% of the screen width. Callers then fill the texts
 * and attach click handlers through the setters. The dialog sets no button listeners of its own.
 */
package com.prirara.finger.gp.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.utils.ScreenUtils;

public class AddFriendDialog extends Dialog {
	private Context context;
	private TextView titleView, descView;
	private Button cancelButton, okButton;

	public AddFriendDialog(Context context) {
		this(context, R.style.my_dialog);
	}

	public AddFriendDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		View view = View.inflate(context, getLayoutId(), null);
		initView(view);
	}

	private int getLayoutId() {
		return R.layout.layout_add_friend_dialog;
	}

	public void setTitleText(String text) {
		titleView.setText(text);
	}

	public void setTitleText(int resId) {
		titleView.setText(resId);
	}

	public void setDescText(String text) {
		descView.setText(text);
	}

	public void setDescText(int resId) {
		descView.setText(resId);
	}

	public String getDescText() {
		return descView.getText().toString().trim();
	}

	/**
	 * Writes the same description view as setDescText, and both overloads behave alike.
	 */
	public void setDescText2(String text) {
		descView.setText(text);
	}

	public void setDescText2(int resId) {
		descView.setText(resId);
	}

	/**
	 * Null or empty text keeps the label from the layout, but the listener is always installed and
	 * replaces any earlier one.
	 */
	public void setOkButton(String text, android.view.View.OnClickListener listener) {
		if (!TextUtils.isEmpty(text))
			okButton.setText(text);
		okButton.setOnClickListener(listener);
	}

	public void setCancelButton(String text, android.view.View.OnClickListener listener) {
		if (!TextUtils.isEmpty(text))
			cancelButton.setText(text);
		cancelButton.setOnClickListener(listener);
	}

	private void initView(View view) {
		titleView = (TextView) view.findViewById(R.id.title);
		descView = (TextView) view.findViewById(R.id.desc);
		cancelButton = (Button) view.findViewById(R.id.cancel);
		okButton = (Button) view.findViewById(R.id.ok);

		setContentView(view);
		WindowManager.LayoutParams attributes = this.getWindow().getAttributes();
		// Width is the screen width times 0.8, cut to an int: a 1080-pixel-wide screen gives 864.
		attributes.width = (int) (ScreenUtils.getScreenSize(context).x * 0.8);
		this.getWindow().setAttributes(attributes);
	}

}
