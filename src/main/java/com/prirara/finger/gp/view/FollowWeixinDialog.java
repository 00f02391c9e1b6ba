/*
 * Shows a single-button notice dialog with a title and a description. The constructor inflates it
 * from layout_followweixin_dialog and sizes it to 80% of the screen width. Texts and the button
 * listener are set afterwards through the setters, and getDescText returns the description
 * trimmed.
 */
package com.prirara.finger.gp.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.utils.ScreenUtils;

public class FollowWeixinDialog extends Dialog {
	private Context context;
	private TextView titleView, descView, okView;

	public FollowWeixinDialog(Context context) {
		this(context, R.style.my_dialog);
	}

	public FollowWeixinDialog(Context context, int theme) {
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
		return R.layout.layout_followweixin_dialog;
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
	 * Has the same effect as setDescText; both write the description view.
	 */
	public void setDescText2(String text) {
		descView.setText(text);
	}

	public void setDescText2(int resId) {
		descView.setText(resId);
	}

	/**
	 * Null or empty text leaves the layout's label in place, while the listener is set on every
	 * call.
	 */
	public void setOkButton(String text, android.view.View.OnClickListener listener) {
		if (!TextUtils.isEmpty(text))
			okView.setText(text);
		okView.setOnClickListener(listener);
	}

	private void initView(View view) {
		titleView = (TextView) view.findViewById(R.id.title);
		descView = (TextView) view.findViewById(R.id.desc);
		okView = (TextView) view.findViewById(R.id.ok);

		setContentView(view);
		WindowManager.LayoutParams attributes = this.getWindow().getAttributes();
		// Screen width times 0.8, cast to an int, so 720 pixels becomes 576.
		attributes.width = (int) (ScreenUtils.getScreenSize(context).x * 0.8);
		this.getWindow().setAttributes(attributes);
	}

}
