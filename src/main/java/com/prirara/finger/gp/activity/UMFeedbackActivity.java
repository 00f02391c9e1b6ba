/*
 * Umeng feedback conversation screen with a custom action bar whose title reads as feedback and
 * whose title and icon both close the screen.
 */
package com.prirara.finger.gp.activity;

import android.app.ActionBar;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.utils.ScreenUtils;
import com.umeng.fb.ConversationActivity;

public class UMFeedbackActivity extends ConversationActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The custom action bar is set up before the base class builds the conversation screen,
		// then the home-as-up arrow is turned off, only on API 11 and later where getActionBar
		// exists.
		setupActionBar();
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
				&& getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(false);
		}
	}

	protected void setupActionBar() {
		ActionBar actionbar = getActionBar();
		if (actionbar != null) {
			actionbar.setDisplayShowHomeEnabled(true);
			actionbar.setDisplayShowTitleEnabled(true);

			// setDisplayOptions with only the custom flag replaces the whole option set, so the
			// custom layout is what the bar shows.
			actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			actionbar.setCustomView(R.layout.actionbar_custom_layout);
			View customActionbar = actionbar.getCustomView();
			TextView titleText = (TextView) customActionbar.findViewById(R.id.actionbar_title);
			ImageView buttonLeft = (ImageView) customActionbar.findViewById(R.id.actionbar_icon);
			
			titleText.setText(R.string.umeng_fb_feedback);//自定义文字
			titleText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			buttonLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			
			// Stretches the title to the full screen width; the cast requires the title's parent
			// in the custom layout to be a FrameLayout.
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) titleText.getLayoutParams();
			params.width = ScreenUtils.getScreenSize(this).x;
		}
	}

}
