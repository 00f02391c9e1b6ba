/*
 * Shows the shop's resource categories as swipeable pages with a tab strip. The pages start at the
 * page given by the 1-based "resType" extra. effectType keeps tracking the selected page, also
 * 1-based, and the edit menu passes it to LocalResShopCenterActivity. On every resume, a shop-icon
 * change flag stored in UserPrefs is checked. If it is set and a listener has been registered
 * through setPageListener, the listener gets the new icon URL and the flag is cleared.
 */
package com.prirara.finger.gp.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.jfeinstein.jazzyviewpager.MyPagerSlidingTabStrip;
import com.prirara.finger.gp.R;
import com.prirara.finger.gp.activity.base.BaseAppCompatActivity;
import com.prirara.finger.gp.adapter.ShopResViewPageAdapter;
import com.prirara.finger.gp.utils.UserPrefs;

public class ResShopCenterActivity extends BaseAppCompatActivity {

    private JazzyViewPager viewPager;
    private MyPagerSlidingTabStrip tabStrip;

    /**
     * 1-based page number: "resType" sets it at start, and onPageSelected sets it afterwards.
     */
    private int effectType;
    private int comeFrom;

    private ShopPageListener pageListener;

    @Override
    protected int getLayoutId() {
        return R.layout.base_layout_viewpager;
    }

    @Override
    protected void readIntent() {
        // Defaults to the first page. "come_from" defaults to 10 and is handed on to the pager
        // adapter.
        effectType = getIntent().getIntExtra("resType", 1);
        comeFrom = getIntent().getIntExtra("come_from", 10);
    }

    @Override
    protected void initView() {
        setToolbarTitle(getString(R.string.title_activity_shop_center));
        viewPager = (JazzyViewPager) findViewById(R.id.jazzy_pager);
        tabStrip = (MyPagerSlidingTabStrip) findViewById(R.id.jazzy_pager_tabs);
    }

    @Override
    protected void initListener() {
        // The page listener is attached to the tab strip rather than to the pager directly.
        tabStrip.setOnPageChangeListener(createPageListener());
    }

    @Override
    protected void initData() {
        // Clears any pending icon change before the pages are built, so onResume only reacts to
        // changes made after this point.
        UserPrefs.setShopIconChanged(this, false);
        ShopResViewPageAdapter adapter = new ShopResViewPageAdapter(
                getSupportFragmentManager(), this, viewPager,comeFrom);
        // Keeps up to 3 pages on each side of the current page alive while swiping.
        viewPager.setOffscreenPageLimit(3);
        int padding = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 3, getResources()
                        .getDisplayMetrics());
        viewPager.setPageMargin(padding);
        viewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Standard);
        viewPager.setFadeEnabled(true);
        viewPager.setAdapter(adapter);
        // This comes after setAdapter because ViewPager ignores setCurrentItem without an adapter.
        // A resType of 2 opens index 1, and 0 or less falls back to index 0.
        viewPager.setCurrentItem(effectType - 1 >= 0 ? effectType - 1 : 0);
        tabStrip.setViewPager(viewPager);
        tabStrip.setTextColorResource(R.color.tab_text_selector);
    }

    private ViewPager.OnPageChangeListener createPageListener() {
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                // Converts back to 1-based. Selecting index 2 stores 3.
                effectType = arg0 + 1;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (UserPrefs.isShopIconChanged(this)) {
            // The flag is cleared only after a listener has received the URL. Without a listener,
            // the change stays pending for a later resume.
            if (pageListener != null) {
                pageListener.onPageChanged(UserPrefs
                        .getShopIconUrl(this));
                UserPrefs.setShopIconChanged(this, false);
            }
        }
        trackPage("ShopPage");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_toolbar_main, menu);
        MenuItem item = menu.findItem(R.id.right_top_menu);
        item.setActionView(R.layout.toolbar_menu_view);
        View view = item.getActionView();
        if (view != null) {
            TextView tv = (TextView) view.findViewById(R.id.toolbar_option);
            tv.setCompoundDrawables(null, null, null, null);
            tv.setText(R.string.menu_edit);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackEvent(
                            "ShopEvents",
                            "Setting");
                    Intent intent = new Intent(ResShopCenterActivity.this,
                            LocalResShopCenterActivity.class);
                    // Opens the local resource editor on the page currently selected.
                    intent.putExtra("effect_type",
                            effectType);
                    startActivity(intent);
                }
            });
        }
        return true;
    }

    /**
     * Only one listener is held; a later call replaces the earlier one.
     */
    public void setPageListener(ShopPageListener listener) {
        pageListener = listener;
    }

    public interface ShopPageListener {
        public void onPageChanged(String pageIconUrl);
    }
}
