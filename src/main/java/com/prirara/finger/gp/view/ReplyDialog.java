/*
 * Displays a reply box anchored to the bottom of the screen at full width. It holds an optional
 * line naming who is being answered, an edit field and a send button. A watcher cuts input beyond
 * 140 characters. Callers read the text with getContentText, reach the field through
 * getContentEdit and react to sending via setSendListener.
 */
package com.prirara.finger.gp.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.utils.ScreenUtils;

public class ReplyDialog extends Dialog {
	private Context context;

	private TextView whoView, sendView;
	private EditText contentEdit;

	public ReplyDialog(Context context) {
		this(context, R.style.my_dialog);
	}

	public ReplyDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		View view = View.inflate(context, getLayoutId(), null);
		initView(view);
	}

	private int getLayoutId() {
		return R.layout.layout_reply_dialog;
	}

	public void setReplyText(String text) {
		// The line is the comment_reply_text string, plus "@" and the name, parsed as HTML. A name
		// of "Tom" shows as that string followed by "@Tom".
		String textFormat = context.getResources().getString(R.string.comment_reply_text) + "@";
		whoView.setText(Html.fromHtml(textFormat + text));
	}

	public void setReplyText(int resId) {
		String textFormat = context.getResources().getString(R.string.comment_reply_text) + "@";
		String userName = context.getResources().getString(resId);
		// This overload shows the resource name as plain text, without parsing HTML.
		whoView.setText(textFormat + userName);
	}

	public void setContentText(String text) {
		contentEdit.setText(text);
	}

	public void setContentText(int resId) {
		contentEdit.setText(resId);
	}

	public String getContentText() {
		// Returned untrimmed, unlike the getters of the other dialogs.
		return contentEdit.getText().toString();
	}

	public void showWho() {
		whoView.setVisibility(View.VISIBLE);
	}

	public void hideWho() {
		whoView.setVisibility(View.GONE);
	}

	public EditText getContentEdit() {
		return contentEdit;
	}

	public void setSendListener(android.view.View.OnClickListener listener) {
		sendView.setOnClickListener(listener);
	}

	/**
	 * Initialized before the constructor body runs, so it is ready when initView attaches it.
	 */
	private TextWatcher textWatcher = new ReplyTextWatcher();

	private void initView(View view) {
		whoView = (TextView) view.findViewById(R.id.dialog_reply_who);
		contentEdit = (EditText) view.findViewById(R.id.dialog_reply_content);
		sendView = (TextView) view.findViewById(R.id.dialog_reply_send);

		contentEdit.addTextChangedListener(textWatcher);

		setContentView(view);
		Window window = this.getWindow();
		WindowManager.LayoutParams attributes = window.getAttributes();
		attributes.width = ScreenUtils.getScreenSize(context).x;
		this.getWindow().setAttributes(attributes);
		// Gravity BOTTOM docks the window at the bottom edge, across the full screen width set
		// just above.
		window.setGravity(Gravity.BOTTOM);
	}

	private class ReplyTextWatcher implements TextWatcher {
		/**
		 * Set in onTextChanged, which runs before afterTextChanged for the same edit, so the check
		 * there sees the new length.
		 */
		private int inputLength = 0;
		int selectionEnd = 0;
		int maxLength = 140;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Holds the total text length after the latest edit.
			inputLength = s.length();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (inputLength > maxLength) {
				selectionEnd = contentEdit.getSelectionEnd();
				// Removes the characters from index 140 up to the cursor: with the cursor at 150,
				// characters 140 to 149 go; with the cursor at or before 140, all from 140 on go.
				// The deletion fires the watcher again with count 0.
				s.delete(maxLength, selectionEnd > maxLength ? selectionEnd : s.length());
			}
		}
	}
}
