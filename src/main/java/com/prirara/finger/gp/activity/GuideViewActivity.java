/*
 * Swipes through the drawables in PAGES in a ViewPager. A single button moves to the next page, or
 * opens HomeActivity from the last page. A page-change listener updates the button text, and
 * onClick decides where to go by comparing the current item with the page count.
 */
package com.prirara.finger.gp.activity;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.activity.base.BaseAppCompatActivity;

/**
 * The guide shown on the first start of an installed version: a few pages to swipe through, then
 * the start button opens the home page.
 */
public class GuideViewActivity extends BaseAppCompatActivity implements View.OnClickListener {

    /**
     * Both the adapter and the button logic read this array's length, so adding a drawable here
     * adds a guide page.
     */
    private static final int[] PAGES = {R.drawable.guide_page_1, R.drawable.guide_page_2, R.drawable.guide_page_3};

    private ViewPager pager;
    private Button startButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_guide_view;
    }

    @Override
    protected void initViews() {
        pager = (ViewPager) findViewById(R.id.guide_pager);
        startButton = (Button) findViewById(R.id.guide_start);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return PAGES.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView page = new ImageView(GuideViewActivity.this);
                // FIT_XY stretches each picture to fill the page, ignoring its aspect ratio.
                page.setScaleType(ImageView.ScaleType.FIT_XY);
                page.setImageResource(PAGES[position]);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    @Override
    protected void bindListeners() {
        startButton.setOnClickListener(this);
        // The start button reads "next" until the last page.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // With three pages, position 2 shows guide_start and positions 0 and 1 show
                // guide_next. The first text comes from the layout, because this fires only on a
                // page change.
                startButton.setText(position == PAGES.length - 1 ? R.string.guide_start : R.string.guide_next);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // On page 0 or 1, next is 1 or 2 and the pager advances. On page 2, next is 3, which is
        // not below 3, so the home page opens.
        int next = pager.getCurrentItem() + 1;
        if (next < PAGES.length) {
            pager.setCurrentItem(next);
        } else {
            startActivity(new Intent(this, HomeActivity.class));
            // Finishing keeps back on the home page from returning to the guide.
            finish();
        }
    }
}
