/*
 * Common base for the app's FragmentActivity screens: onCreate signals app start to the Umeng
 * PushAgent, onResume and onPause call the analytics class c, and two helpers show short toasts.
 * The other methods reach into framework internals by reflection to swap the image beside the
 * action bar's home view, clear the cached permanent-menu-key flag and turn on icons in options
 * menus. Reflection failures are printed and otherwise ignored.
 */
package com.prirara.finger.gp.activity.base;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.prirara.finger.gp.utils.DisplayUtils;
import com.umeng.analytics.c;
import com.umeng.message.PushAgent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class BaseFrameActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PushAgent.getInstance(this).onAppStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Subclasses that override onResume or onPause must call super, or these c calls are
		// skipped.
		c.b(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		c.a(this);
	}

	public void showToast(int resID) {
		Toast.makeText(this, resID, Toast.LENGTH_SHORT).show();
	}

	public void showToastMessage(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}

	/** 替换 home 图标旁的 ImageView；父布局不是恰好两个子 View 时返回 null */
	protected View setupHomeIcon(Activity activity, int imageRes) {
		ViewGroup container = null;
		// The drawable is loaded before any check, so a bad imageRes throws
		// Resources.NotFoundException even when no home view exists.
		Drawable drawable = activity.getResources().getDrawable(imageRes);
		View orgContent = activity.findViewById(android.R.id.home);
		if (orgContent != null) {
			container = (ViewGroup) orgContent.getParent();
			if (container.getChildCount() == 2) {
				View child1 = container.getChildAt(0);
				View child2 = container.getChildAt(1);
				View newContent = null;
				// Whichever child is not the home view becomes the target, in either order.
				if (child1.getId() == android.R.id.home) {
					newContent = child2;
				} else {
					newContent = child1;
				}
				// A sibling that is not an ImageView is left alone, but the container is still
				// returned.
				if (newContent instanceof ImageView) {
					int padding = DisplayUtils.dipToPx(getResources(), 10.0f);
					ViewGroup.LayoutParams layoutParams = null;
					// Margins are set only under a RelativeLayout or LinearLayout parent; any
					// other parent gets just the padding and the image.
					if (container instanceof RelativeLayout) {
						layoutParams = (RelativeLayout.LayoutParams) newContent
								.getLayoutParams();
						((RelativeLayout.LayoutParams) layoutParams).leftMargin = padding;
						((RelativeLayout.LayoutParams) layoutParams).rightMargin = padding;
						newContent.setLayoutParams(layoutParams);
					} else if (container instanceof LinearLayout) {
						layoutParams = (LinearLayout.LayoutParams) newContent
								.getLayoutParams();
						((LinearLayout.LayoutParams) layoutParams).leftMargin = padding;
						((LinearLayout.LayoutParams) layoutParams).rightMargin = padding;
						newContent.setLayoutParams(layoutParams);
					}
					newContent.setPadding(padding, 0, padding, 0);
					((ImageView) newContent).setImageDrawable(drawable);
				}
			} else {
				container = null;
			}
		}
		return container;
	}

	/** 禁用实体菜单按钮 */
	protected void disablePermanentMenuKey() {
		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			// Looked up by name on each call; where the field is absent getDeclaredField throws
			// NoSuchFieldException and the catch only prints it.
			Field menuKeyField = ViewConfiguration.class
					.getDeclaredField("sHasPermanentMenuKey");

			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 针对于MenuBuilder形式 */
	protected void enableOptionalMenuIcons(int featureId, Menu menu) {
		if (featureId == Window.FEATURE_ACTION_BAR && menu != null) {
			// Matches on the simple class name, so any class called MenuBuilder qualifies,
			// whatever its package.
			if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
				try {
					Method m = menu.getClass().getDeclaredMethod(
							"setOptionalIconsVisible", Boolean.TYPE);
					m.setAccessible(true);
					m.invoke(menu, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 强制显示菜单图标
	protected void forceOptionalMenuIcons(Menu menu) {
		try {
			// Unlike enableOptionalMenuIcons, no feature id or class check happens here; a menu of
			// another class makes field.set throw IllegalArgumentException, which is caught.
			Class<?> clazz = Class
					.forName("com.android.internal.view.menu.MenuBuilder");
			Field field = clazz
					.getDeclaredField("mOptionalIconsVisible");
			if (field != null) {
				field.setAccessible(true);
				field.set(menu, true);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
}
