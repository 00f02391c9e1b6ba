/*
 * Pages the shop center by effect type, one ShopResourceFragment per entry of the shop_categories
 * string array. The page's position is passed as its effect_type and the constructor's comeFrom as
 * come_from. Each page object is registered with the JazzyViewPager as it is instantiated.
 */
package com.prirara.finger.gp.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.prirara.finger.gp.R;
import com.prirara.finger.gp.fragment.ShopResourceFragment;

/**
 * The shop center's pages, one ShopResourceFragment per effect type: page 0 stickers, 1 touch,
 * 2 particles, 3 transitions.
 */
public class ShopResViewPageAdapter extends FragmentPagerAdapter {
	private String[] pageTitles;
	private JazzyViewPager viewPager;
	private int comeFrom;

	public ShopResViewPageAdapter(FragmentManager fm, Context context,
			JazzyViewPager viewPager, int comeFrom) {
		super(fm);
		this.viewPager = viewPager;
		this.comeFrom = comeFrom;
		// The number of pages is the length of this array, so adding an entry adds a page whose
		// effect_type is its index.
		pageTitles = context.getResources().getStringArray(R.array.shop_categories);
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = new ShopResourceFragment();
		Bundle bundle = new Bundle();
		// The position doubles as the effect type, so page order must match the type numbers.
		bundle.putInt("effect_type", position);
		bundle.putInt("come_from", comeFrom);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return pageTitles[position];
	}

	@Override
	public int getCount() {
		return pageTitles.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Lets the JazzyViewPager find the page object for each position.
		Object obj = super.instantiateItem(container, position);
		viewPager.setObjectForPosition(obj, position);
		return obj;
	}
}
