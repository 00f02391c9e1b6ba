/*
 * Builds a screen with three swipeable pages, a one-row grid and a list, all wired up from
 * onCreate. initViewPager makes one page container per page, asks a new object of type c for a
 * view through its a method, and keeps the c objects in editors and the containers in pageViews,
 * both indexed by page. ImagePagerAdapter then hands those prebuilt containers to the ViewPager,
 * and PageChangeListener stores the shown page in currentPage. initGridView sizes the grid from
 * the sizes array, and initListViews reads the names array; both set this activity as click
 * listener on their header text.
 */
package com.example.imageviewtrans;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aviary.android.feather.sdk.a.c;
import com.aviary.android.feather.sdk.internal.services.drag.DragLayer;
import com.aviary.android.feather.sdk.internal.services.e;
import com.prirara.finger.gp.R;

import java.util.ArrayList;

public class MainActivity extends Activity implements View.OnClickListener, e {

	private ViewPager viewPager;

	private TextView titleText;
	private GridView gridView;

	private TextView subtitleText;
	private ListView listView;

	private int[] sizes;
	private String[] names;

	/**
	 * Filled once in initViewPager, one container per page. getCount reports this list's size, so
	 * its length is the page count the pager sees.
	 */
	private ArrayList<View> pageViews = new ArrayList<View>();
	private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
	ArrayList<c> editors = new ArrayList<c>();

	c editor;

	Bitmap bitmap;

	/**
	 * Sets how many pages initViewPager builds, and so the count the adapter reports: 3 pages, at
	 * positions 0 to 2.
	 */
	private int pageCount = 3;

	private static final int MODE_SINGLE = 1;
	private static final int MODE_MULTI = 2;

	/**
	 * Stays 0 until the first onPageSelected, which matches the pager's first page.
	 */
	int currentPage;
	private Handler handler = new MainHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		initViewPager();
		initGridView();
		initListViews();
		((Button) findViewById(R.id.first_button)).setOnClickListener(new FirstButtonListener(this));
		((Button) findViewById(R.id.second_button)).setOnClickListener(new SecondButtonListener(this));
	}

	private void initViewPager() {
		viewPager = (ViewPager) findViewById(R.id.view_pager);

		for (int i = 0; i < pageCount; i++) {
			ViewGroup group = (ViewGroup) LinearLayout.inflate(this, R.layout.pager_item, null);
			c editor = new com.aviary.android.feather.sdk.a.e(this, getResources());
			View view = ((com.aviary.android.feather.sdk.a.e) editor).a(LayoutInflater.from(this));
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			editors.add(editor);
			group.addView(view);
			// A page only gets a bitmap when bitmaps has an entry at its index. With an empty
			// list, every page is left without one.
			if (i < bitmaps.size()) {
				editor.a(bitmaps.get(i), null);
			}
			pageViews.add(group);
		}
		// The adapter is set after the loop, so pageViews is already full when the pager first
		// asks for the count and the items.
		viewPager.setAdapter(new ImagePagerAdapter());
		viewPager.setOnPageChangeListener(new PageChangeListener());
	}

	private void initGridView() {
		titleText = (TextView) findViewById(R.id.title_text);
		gridView = (GridView) findViewById(R.id.grid_view);
		sizes = getResources().getIntArray(R.array.sizes);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		// Allows 57dp of width per sizes entry, converted with the screen density. For example, 5
		// entries at density 2.0 give (int)(5 * 57 * 2.0) = 570px.
		int width = (int) (sizes.length * 57 * density);
		android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
		gridView.setLayoutParams(params);
		// Column width is 56dp, so 112px at density 2.0. The 4 of horizontal spacing on the next
		// line is in raw pixels, not dp.
		gridView.setColumnWidth((int) (56 * density));
		gridView.setHorizontalSpacing(4);
		gridView.setStretchMode(GridView.NO_STRETCH);
		// One column per entry puts every size in a single row. NO_STRETCH keeps each column at
		// the width set above instead of spreading out to fill the grid.
		gridView.setNumColumns(sizes.length);
		titleText.setOnClickListener(this);

	}

	private void initListViews() {
		subtitleText = (TextView) findViewById(R.id.subtitle_text);
		listView = (ListView) findViewById(R.id.list_view);
		names = getResources().getStringArray(R.array.names);
		subtitleText.setOnClickListener(this);
	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			currentPage = position;
		}

	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return editors == null ? null : pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so a plain identity check
			// is enough to match them.
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// Keeps the PagerAdapter default, which answers POSITION_UNCHANGED. A data-set change
			// therefore never rebuilds the existing pages.
			return super.getItemPosition(object);
		}

		/**
		 * Only detaches the prebuilt view, which instantiateItem attaches again later, so a page
		 * is never rebuilt. The modulo maps the position into pageViews: with a count equal to its
		 * size, positions 0 to 2 map to themselves.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position % pageViews.size()));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			View view = pageViews.get(position % pageViews.size());
			((ViewPager) container).addView(view);
			return view;
		}
	}

	@Override
	public void onClick(View view) {

	}

	@Override
	public <T> T a(Class<T> serviceClass) {
		return null;
	}

	@Override
	public void a(CharSequence text) {

	}

	@Override
	public void c() {

	}

	@Override
	public Activity a() {
		return null;
	}

	@Override
	public void d() {

	}

	@Override
	public void a(boolean enabled) {

	}

	@Override
	public void a(int value) {

	}

	@Override
	public DragLayer e() {
		return null;
	}

	@Override
	public Matrix b() {
		return null;
	}

}
