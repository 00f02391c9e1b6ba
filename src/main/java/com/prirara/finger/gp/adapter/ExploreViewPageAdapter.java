/*
 * Supplies the Explore pager's fragments and tab titles: getItem creates a new fragment for each
 * index, titles come from the explorecategory string array, and every page object the base class
 * instantiates is registered with the JazzyViewPager under its position.
 */
package com.prirara.finger.gp.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.prirara.finger.gp.R;
import com.prirara.finger.gp.fragment.ExploreFeedsFragment;
import com.prirara.finger.gp.fragment.ExploreNewFragment;
import com.prirara.finger.gp.fragment.ExplorePopularFragment;

public class ExploreViewPageAdapter extends FragmentPagerAdapter {
	private final String[] categories;
	private static final int PAGE_COUNT = 2;

	private JazzyViewPager viewPager;

	public ExploreViewPageAdapter(FragmentManager fm, Context context,
			JazzyViewPager viewPager) {
		super(fm);

		categories = context.getResources().getStringArray(
				R.array.explorecategory);
		this.viewPager = viewPager;
	}

	@Override
	public Fragment getItem(int index) {

		Fragment page = null;
		// Any index outside 0 to 2 returns null.
		switch (index) {
		case 0:
			page = new ExploreFeedsFragment();
			break;
		case 1:
			page = new ExplorePopularFragment();
			break;
		case 2:
			page = new ExploreNewFragment();
			break;
		}
		return page;
	}

	@Override
	public int getCount() {
		return PAGE_COUNT;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Positions wrap modulo the title count, e.g. position 3 with two titles gives the second
		// title.
		return categories == null ? "" : categories[position
				% categories.length];
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// FragmentPagerAdapter may hand back an existing fragment here, and it is registered again
		// either way.
		Object obj = super.instantiateItem(container, position);
		viewPager.setObjectForPosition(obj, position);
		return obj;
	}
}
