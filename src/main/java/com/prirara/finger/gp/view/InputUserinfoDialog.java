/*
 * Presents a text prompt with confirm and cancel buttons. The constructor inflates it from
 * layout_input_userinfo_dialog and sizes it to 80% of the screen width. Callers preset the text
 * and the hint, attach the button listeners and read the trimmed input with getInputText.
 * inputEdit is also exposed directly.
 */
package com.prirara.finger.gp.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.utils.ScreenUtils;

public class InputUserinfoDialog extends Dialog {

	private Context context;
	private TextInputLayout inputLayout;
	public EditText inputEdit;

	private TextView confirmView, cancelView;

	public InputUserinfoDialog(Context context) {
		this(context, R.style.my_dialog);
	}

	public InputUserinfoDialog(Context context, int theme) {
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
		return R.layout.layout_input_userinfo_dialog;
	}

	/**
	 * Setting the selection to text.length() puts the cursor after the preset text. The text must
	 * not be null, since its length is read.
	 */
	public void setInputText(String text) {
		inputEdit.setText(text);
		inputEdit.setSelection(text.length());
	}

	/**
	 * Unlike the String overload, this one leaves the cursor where setText puts it.
	 */
	public void setInputText(int resId) {
		inputEdit.setText(resId);
	}

	/**
	 * The argument is a string resource id, resolved through the context and shown as the
	 * TextInputLayout hint.
	 */
	public void setInputHint(int hint) {
		inputLayout.setHint(context.getString(hint));
	}

	public String getInputText() {
		return inputEdit.getText().toString().trim();
	}

	public void setConfirmButton(String text, android.view.View.OnClickListener listener) {
		confirmView.setText(text);
		confirmView.setOnClickListener(listener);
	}

	public void setCancelButton(String text, android.view.View.OnClickListener listener) {
		cancelView.setText(text);
		cancelView.setOnClickListener(listener);
	}

	private void initView(View view) {
		inputLayout = (TextInputLayout) view.findViewById(R.id.textinput_layout_userinfo);
		inputEdit = (EditText) view.findViewById(R.id.dialog_userinfo_input);

		confirmView = (TextView) view.findViewById(R.id.dialog_confirm);
		cancelView = (TextView) view.findViewById(R.id.dialog_cancel);

		setContentView(view);
		WindowManager.LayoutParams attributes = this.getWindow().getAttributes();
		attributes.width = (int) (ScreenUtils.getScreenSize(context).x * 0.8);
		this.getWindow().setAttributes(attributes);

		// Drops any focus the edit field took while the content view was being set up.
		inputEdit.clearFocus();
	}

}
