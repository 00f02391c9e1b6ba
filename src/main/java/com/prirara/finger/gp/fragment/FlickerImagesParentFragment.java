/*
 * Hosts the tabbed Flickr pager. onCreate reads the load mode and album from the arguments,
 * onCreateView inflates the pager and the tab strip, and onActivityCreated wires them together.
 * The pager's adapter uses the child fragment manager, so each category page is nested under this
 * fragment and receives the same mode and album.
 */
package com.prirara.finger.gp.fragment;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.jfeinstein.jazzyviewpager.MyPagerSlidingTabStrip;
import com.prirara.finger.gp.R;
import com.prirara.finger.gp.adapter.FlickerViewPageAdapter;
import com.prirara.finger.gp.bean.PhotoAlbum;

public class FlickerImagesParentFragment extends BaseFragment {
	private JazzyViewPager viewPager;
	private MyPagerSlidingTabStrip tabStrip;
	private int initWay;
	private PhotoAlbum album;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initWay = getArguments().getInt("init_way");
		album = (PhotoAlbum) getArguments().getSerializable("album");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_flicker_parent,
				null);
		viewPager = (JazzyViewPager) rootView
				.findViewById(R.id.jazzy_pager_onlinebg);
		tabStrip = (MyPagerSlidingTabStrip) rootView
				.findViewById(R.id.jazzy_pager_tabs_onlinebg);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setupViewPager();
	}

	private void setupViewPager() {
		FlickerViewPageAdapter pagerAdapter = new FlickerViewPageAdapter(
				getChildFragmentManager(), activity, viewPager, initWay, album);
		// Keeps up to ten pages on each side of the current one alive instead of rebuilding them
		// on swipe.
		viewPager.setOffscreenPageLimit(10);
		// One dp converted to pixels, for example 2 px on a screen whose density is 2.0.
		int margin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 1, activity.getResources()
						.getDisplayMetrics());
		viewPager.setPageMargin(margin);
		viewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Standard);
		viewPager.setFadeEnabled(true);
		viewPager.setAdapter(pagerAdapter);
		tabStrip.setViewPager(viewPager);
		tabStrip.setTextColorResource(R.color.tab_text_selector);
		// Clears any page-change listener on the strip.
		tabStrip.setOnPageChangeListener(null);
	}
}
