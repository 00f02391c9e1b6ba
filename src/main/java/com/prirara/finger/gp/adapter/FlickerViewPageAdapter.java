/*
 * Supplies one FlickerImagesChildFragment per tab of a JazzyViewPager. The tab count and titles
 * come from the flicker_classify string array, while each page's category is picked by the same
 * position from a fixed list. Every page also gets the launch mode and album passed to the
 * constructor, and each page object created is recorded with the pager against its position.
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
import com.prirara.finger.gp.bean.PhotoAlbum;
import com.prirara.finger.gp.fragment.FlickerImagesChildFragment;

public class FlickerViewPageAdapter extends FragmentPagerAdapter {
	/**
	 * Category strings indexed by page position; they are handed to the child page as its category
	 * and are never shown as titles.
	 */
	private String[] CATEGORIES = { "Insteresing", "Sky", "Sea", "Snow",
			"Nature", "Art", "Travel", "Beach", "Summer", "Cities", "People" };
	private String[] pageTitles;
	private JazzyViewPager viewPager;
	private int initWay;
	private PhotoAlbum album;

	public FlickerViewPageAdapter(FragmentManager fm, Context context,
			JazzyViewPager viewPager, int initWay, PhotoAlbum album) {
		super(fm);
		this.viewPager = viewPager;
		this.initWay = initWay;
		this.album = album;
		pageTitles = context.getResources().getStringArray(
				R.array.flicker_classify);
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = new FlickerImagesChildFragment();
		Bundle bundle = new Bundle();
		bundle.putString("flicker_category", CATEGORIES[position]);
		bundle.putInt("init_way", initWay);
		bundle.putSerializable("album", album);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return pageTitles != null ? pageTitles[position] : "";
	}

	@Override
	public int getCount() {
		// Null titles yield zero pages, and getPageTitle returns an empty title in that case.
		return pageTitles == null ? 0 : pageTitles.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Object obj = super.instantiateItem(container, position);
		viewPager.setObjectForPosition(obj, position);
		return obj;
	}
}
