/*
 * Builds one FlickerImagesChildFragment per online background category. getCount and getPageTitle
 * read the same classifyList, so pages and tabs stay in step. Each page's arguments carry its
 * category id, the fixed init way and the shared album. Each page object is also registered with
 * the JazzyViewPager as it is instantiated.
 */
package com.prirara.finger.gp.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.prirara.finger.gp.bean.OnlineBgClassifyInfo;
import com.prirara.finger.gp.bean.PhotoAlbum;
import com.prirara.finger.gp.fragment.FlickerImagesChildFragment;

import java.util.List;

/**
 * One page per online background category, titled with the category's name. Each page is a
 * photo grid that loads its category (init way -1) from the server.
 */
public class OnlineBgViewPageAdapter extends FragmentPagerAdapter {

    /**
     * Every page is given this value under init_way.
     */
    private static final int INIT_WAY_CATEGORY = -1;

    private JazzyViewPager viewPager;
    private PhotoAlbum album;
    private List<OnlineBgClassifyInfo> classifyList;

    public OnlineBgViewPageAdapter(FragmentManager fm, JazzyViewPager viewPager, int initWay,
                                   PhotoAlbum album, List<OnlineBgClassifyInfo> classifyList) {
        super(fm);
        this.viewPager = viewPager;
        this.album = album;
        this.classifyList = classifyList;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = new FlickerImagesChildFragment();
        Bundle bundle = new Bundle();
        // The category id goes in as a String, so a category with id 7 is stored as "7".
        bundle.putString("flicker_category", String.valueOf(classifyList.get(position).id));
        bundle.putInt("init_way", INIT_WAY_CATEGORY);
        // The same album instance is put into every page's Bundle.
        bundle.putSerializable("album", album);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return classifyList.get(position).zwname;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages, so the list is never indexed.
        return classifyList == null ? 0 : classifyList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The page object is registered under its position so the JazzyViewPager can map a
        // position to its page.
        Object obj = super.instantiateItem(container, position);
        viewPager.setObjectForPosition(obj, position);
        return obj;
    }
}
