/*
 * Shows one image per ViewPager page, with the toolbar title reading "position/total". A page
 * listener keeps currentIndex on the page shown, and removeCurrent deletes at that index from
 * images and, when present, from the parallel shareIds list. After each removal a new adapter is
 * set; because getItemPosition answers POSITION_NONE, every page is rebuilt from the shortened
 * list. The delete option and the result exist only when a calling activity waits for a result. In
 * that case both back and deleting the last image return the current lists with RESULT_OK.
 */
package com.prirara.finger.gp.activity;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.activity.base.BaseAppCompatActivity;
import com.prirara.finger.gp.image.ImageLoader;

import java.util.ArrayList;

/**
 * Pages through a moment's images from "image_index": preview_type 1 shows URLs, 2 local files.
 * Started for a result (from publishing), it also removes the shown image and returns the
 * remaining "select_result" (with the matching "shareid_list" for works).
 */
public class CommunicationImageActivity extends BaseAppCompatActivity {

    private ViewPager viewPager;
    /**
     * Starts empty, so the adapter and the title still work when no "image_select" extra is given;
     * otherwise the extra's list replaces it.
     */
    private ArrayList<String> images = new ArrayList<String>();
    /**
     * Null without the "shareid_list" extra; when present, it is kept index-for-index with images.
     */
    private ArrayList<String> shareIds;
    /**
     * Starts at "image_index" and then tracks the selected page. removeCurrent deletes at this
     * index.
     */
    private int currentIndex;
    private int previewType;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_communication_image;
    }

    @Override
    protected void readIntentExtras() {
        Intent intent = getIntent();
        currentIndex = intent.getIntExtra("image_index", 0);
        previewType = intent.getIntExtra("preview_type", 1);
        if (intent.hasExtra("image_select")) {
            images = intent.getStringArrayListExtra("image_select");
        }
        if (intent.hasExtra("shareid_list")) {
            shareIds = intent.getStringArrayListExtra("shareid_list");
        }
    }

    @Override
    protected void initViews() {
        viewPager = (ViewPager) findViewById(R.id.communication_image_pager);
        viewPager.setAdapter(new ImagePagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                updateTitle();
            }
        });
        // Set after the adapter so the index refers to real pages. The direct updateTitle call
        // covers the starting page.
        viewPager.setCurrentItem(currentIndex);
        updateTitle();
    }

    private void updateTitle() {
        // For example, the third of five images reads "3/5".
        setToolbarTitle((currentIndex + 1) + "/" + images.size());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only a caller waiting for the result may have images removed.
        if (getCallingActivity() == null) {
            // Returning true with nothing inflated leaves the toolbar without the delete option.
            return true;
        }
        getMenuInflater().inflate(R.menu.menu_toolbar_main, menu);
        MenuItem item = menu.findItem(R.id.right_top_menu);
        item.setActionView(R.layout.toolbar_menu_view);
        View view = item.getActionView();
        if (view != null) {
            TextView deleteView = (TextView) view.findViewById(R.id.toolbar_option);
            // The compound drawables are cleared so the option shows only the delete text.
            deleteView.setCompoundDrawables(null, null, null, null);
            deleteView.setText(R.string.communication_image_delete);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeCurrent();
                }
            });
        }
        return true;
    }

    private void removeCurrent() {
        // Guards against a second delete on an empty list, where remove would throw.
        if (images.isEmpty()) {
            return;
        }
        images.remove(currentIndex);
        // shareIds loses an entry only when it has that index, so a missing or shorter list causes
        // no exception.
        if (shareIds != null && currentIndex < shareIds.size()) {
            shareIds.remove(currentIndex);
        }
        // Deleting the last image returns the empty list at once instead of showing an empty
        // pager.
        if (images.isEmpty()) {
            finishWithResult();
            return;
        }
        // Deleting the final page moves back one: with four images at index 3, three remain and
        // the index becomes 2. A middle page keeps its index, which now shows the next image.
        currentIndex = Math.min(currentIndex, images.size() - 1);
        // A fresh adapter plus setCurrentItem redraws the pager at the clamped index.
        viewPager.setAdapter(new ImagePagerAdapter());
        viewPager.setCurrentItem(currentIndex);
        updateTitle();
    }

    private void finishWithResult() {
        Intent data = new Intent();
        data.putStringArrayListExtra(PublishActivity.selectResultKey, images);
        if (shareIds != null) {
            data.putStringArrayListExtra("shareid_list", shareIds);
        }
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        // With a waiting caller, back always returns RESULT_OK and the current list, even if
        // nothing was removed.
        if (getCallingActivity() != null) {
            finishWithResult();
        } else {
            super.onBackPressed();
        }
    }

    private class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(CommunicationImageActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            String path = images.get(position);
            String uri = previewType == 2 ? "file://" + path : path;
            ImageLoader.getInstance().displayImage(uri, imageView, R.drawable.mis_default_error);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager discard and re-create every page when its data
            // changes, so removed images do not linger.
            return POSITION_NONE;
        }
    }
}
