/*
 * Adds analytics and title helpers for the app's activities: trackView and trackClick call
 * trackEvent with the action "Show" or "Click", and trackEvent passes category, action and label
 * through an i.b chain to the application's tracker.
 */
package com.prirara.finger.gp.activity.base;

import android.view.Menu;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.i;
import com.prirara.finger.gp.application.MagicApplication;
import com.prirara.finger.gp.utils.DisplayUtils;

public class BaseActivity extends BaseFrameActivity {

	protected TextView titleView;

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// Applied before super, so the menu handed on already has its icons setting.
		enableOptionalMenuIcons(featureId, menu);
		return super.onMenuOpened(featureId, menu);
	}

	public void trackEvent(String category, String action, String label) {
		MagicApplication.getTracker()
				.a(new i.b().a(category).b(action).c(label).a());
	}

	public void trackView(String category, String label) {
		trackEvent(category, "Show", label);
	}

	public void trackClick(String category, String label) {
		trackEvent(category, "Click", label);
	}

	public void trackScreen(String screenName) {
		MagicApplication.getTracker().b(screenName);
		MagicApplication.getTracker().a(new i.f().a());
	}

	protected void adjustTitleWidth() {
		if (titleView != null) {
			// The cast assumes titleView's parent is a FrameLayout; any other parent throws
			// ClassCastException here.
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) titleView
					.getLayoutParams();
			params.width = DisplayUtils.getScreenSize(this).x;
		}
	}

}
