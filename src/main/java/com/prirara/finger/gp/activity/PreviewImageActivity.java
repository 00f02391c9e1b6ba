/*
 * Lets the user page through local image files and tick up to MAX_SELECT of them. readExtras takes
 * the start index, the paths to preview and the already selected paths; setupViews builds one
 * ImageView per path, hands them to PreviewPagerAdapter and syncs the check mark for the page
 * shown. Every toggle edits selectedPaths and refreshes the toolbar's done button, which exists
 * only after onCreateOptionsMenu. Pressing it starts PublishActivity with the selection, while
 * back or the home button returns the selection to the caller with RESULT_OK. currentIndex tracks
 * the visible page and is what the check toggle acts on.
 */
package com.prirara.finger.gp.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.activity.base.BaseAppCompatActivity;
import com.prirara.finger.gp.view.EditPhotoViewPage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;

public class PreviewImageActivity extends BaseAppCompatActivity {

    /**
     * Extra key under which the selected paths go both to PublishActivity and back to the caller.
     */
    public static final String EXTRA_SELECT_RESULT = "select_result";
    /**
     * 图像加载工具类
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * 当前被浏览的图片的下标
     */
    private int currentIndex;
    /**
     * 浏览图片的列表
     */
    private ArrayList<String> previewPaths = new ArrayList<>();
    /**
     * 已经被打勾的图片
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();
    /**
     * 关联图片的数组
     */
    private ArrayList<ImageView> imageViews;
    /**
     * 标识图片被选中的复选框的数组
     */
    private ArrayList<TextView> checkViews = new ArrayList<>();
    /**
     * 标识已经被选中的图片
     */
    private Drawable checkedDrawable;
    /**
     * 标识未被选中的图片
     */
    private Drawable uncheckedDrawable;
    /**
     * 显示浏览图片的ViewPager
     */
    private EditPhotoViewPage viewPager;
    /**
     * 确定选择图片的按钮
     */
    private TextView doneButton;
    /**
     * 最多可以选择的图片数
     */
    private static final int MAX_SELECT = 9;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image_preview;
    }

    @Override
    protected void readExtras() {
        // Missing extras keep the field defaults: index 0, empty lists and no index shift.
        boolean showCamera = false;
        Intent intent = getIntent();
        if (intent.hasExtra("image_index")) {
            currentIndex = intent.getIntExtra("image_index", 0);
        }
        if (intent.hasExtra("show_camera")) {
            showCamera = intent.getBooleanExtra("show_camera", true);
        }
        if (intent.hasExtra("image_priview")) {
            previewPaths = intent.getStringArrayListExtra("image_priview");
        }
        if (intent.hasExtra("image_select")) {
            selectedPaths = intent.getStringArrayListExtra("image_select");
        }
        // When show_camera is true the incoming index is one past the page to open, e.g.
        // image_index 3 opens page 2, counted from zero.
        if (showCamera) {
            currentIndex--;
        }
    }

    @Override
    protected void findViews() {
        // The title counts pages from one, e.g. "3/8" for index 2 of 8 paths.
        setupToolbar((currentIndex + 1) + "/" + previewPaths.size());
        viewPager = (EditPhotoViewPage) findViewById(R.id.viewPager);
    }

    @Override
    protected void bindListeners() {
    }

    @Override
    protected void setupViews() {
        // Configures the global ImageLoader before any page asks it for a file.
        initImageLoader(this);
        loadCheckDrawables();
        imageViews = new ArrayList<ImageView>();
        for (String path : previewPaths) {
            ImageView imageView = new ImageView(this);
            // The tag carries the file path that instantiateItem later loads.
            imageView.setTag(path);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            imageViews.add(imageView);
            // The same preview_choose view is found on every pass, so all entries of checkViews
            // point at one view whose mark follows the page shown.
            TextView checkView = (TextView) findViewById(R.id.preview_choose);
            checkViews.add(checkView);
        }
        viewPager.setAdapter(new PreviewPagerAdapter(this));
        viewPager.setOnPageChangeListener(new PageChangeListener());
        viewPager.setCurrentItem(currentIndex);
        // Skipped when there are no paths, since updateCheckState would index an empty list.
        if (!checkViews.isEmpty()) {
            updateCheckState(currentIndex);
        }
    }

    /**
     * 加载被选中和未被选中的图片
     */
    private void loadCheckDrawables() {
        // Bounds come from the drawables' minimum size because setCompoundDrawables draws nothing
        // for a drawable without bounds.
        this.checkedDrawable = getResources().getDrawable(R.drawable.item_image_tip);
        if (checkedDrawable != null)
        {
            checkedDrawable.setBounds(0, 0, this.checkedDrawable.getMinimumWidth(), this.checkedDrawable.getMinimumHeight());
        }

        this.uncheckedDrawable = getResources().getDrawable(R.drawable.item_image_normal);
        if (uncheckedDrawable != null)
        {
            uncheckedDrawable.setBounds(0, 0, this.uncheckedDrawable.getMinimumWidth(), this.uncheckedDrawable.getMinimumHeight());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_toolbar_main, menu);
        final MenuItem rightMenuItem = menu.findItem(R.id.right_top_menu);
        rightMenuItem.setActionView(R.layout.toolbar_menu_view);
        View view = rightMenuItem.getActionView();
        if (view != null) {
            // doneButton is assigned only here, so updateDoneButton can run only after the menu is
            // built.
            doneButton = (TextView) view.findViewById(R.id.toolbar_option);
            doneButton.setCompoundDrawables(null, null, null, null);
            updateDoneButton(selectedPaths);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Nothing happens while no image is ticked.
                    if (selectedPaths != null && selectedPaths.size() > 0) {
                        Intent intent = new Intent(PreviewImageActivity.this, PublishActivity.class);
                        intent.putStringArrayListExtra(EXTRA_SELECT_RESULT, selectedPaths);
                        intent.putExtra("publish_type", 0);
                        startActivity(intent);
                    }
                }
            });
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // The toolbar's up arrow returns the current selection to the caller instead of just
            // closing.
            case android.R.id.home:
                Intent intent = new Intent();
                intent.putStringArrayListExtra(EXTRA_SELECT_RESULT, selectedPaths);
                setResult(RESULT_OK, intent);
                finish();
                break;

            default:
                result = super.onOptionsItemSelected(item);

        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // Returns the selection to the caller even when the user leaves with back.
        Intent intent = new Intent();
        intent.putStringArrayListExtra(EXTRA_SELECT_RESULT, selectedPaths);
        setResult(RESULT_OK, intent);
        finish();
        super.onBackPressed();
    }

    /**
     * Last-in-first-out task order loads the most recently requested image first; disk cache names
     * are MD5 hashes of the URI, and only one size per image is kept in memory.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * 更新DoneButton的状态
     * @param selectedPaths 已经被选中的图片
     */
    private void updateDoneButton(ArrayList<String> selectedPaths) {
        int selectedCount = 0;
        if (selectedPaths != null && selectedPaths.size() > 0) {
            selectedCount = selectedPaths.size();
            doneButton.setEnabled(true);
        } else {
            doneButton.setText(R.string.mis_action_done);
            doneButton.setEnabled(false);
        }
        // The label is formatted from the done text, the selected count and MAX_SELECT, e.g. 3 and
        // 9; with nothing selected the count is 0 and the button is disabled.
        doneButton.setText(getString(R.string.mis_action_button_string, getString(R.string.mis_action_done), selectedCount, MAX_SELECT));
    }

    /**
     * 更新当前图片的选中标记
     */
    private void updateCheckState(int index) {
        // index must lie within previewPaths; the mark shows whether that path is in
        // selectedPaths.
        TextView checkView = checkViews.get(index);
        String path = previewPaths.get(index);
        if (selectedPaths.contains(path)) {
            checkView.setCompoundDrawables(checkedDrawable, null, null, null);
        } else {
            checkView.setCompoundDrawables(uncheckedDrawable, null, null, null);
        }
    }

    /**
     * ViewPager的滑动事件
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            // Kept in sync so the title and the check toggle act on the page now visible.
            currentIndex = arg0;
            setToolbarTitle(currentIndex + 1 + "/" + previewPaths.size());
            updateCheckState(currentIndex);
        }

    }

    /**
     * ViewPager的适配器
     */
    private class PreviewPagerAdapter extends PagerAdapter {

        private Context context;

        public PreviewPagerAdapter(Context context) {
            super();
            this.context = context;
        }

        @Override
        public int getCount() {
            // One page per preview path.
            return imageViews == null ? 0 : imageViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        /**
         * position is always below getCount, so the modulo leaves it unchanged.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(imageViews.get(position % imageViews.size()));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ImageView imageView = imageViews.get(position % imageViews.size());
            imageLoader.displayImage("file://" + imageView.getTag(), imageView);
            final TextView checkView = checkViews.get(position % checkViews.size());
            // Rebinds the shared check view's listener each time a page is built; it reads
            // currentIndex rather than position, because ViewPager also builds neighbouring pages
            // before they are shown.
            checkView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String path = previewPaths.get(currentIndex);
                    // At MAX_SELECT (9) only unticking is allowed: a tenth path gives a toast and
                    // the list stays at 9; below the cap the path is added or removed.
                    if (selectedPaths.size() == MAX_SELECT) {
                        if (selectedPaths.contains(path)) {
                            selectedPaths.remove(path);
                            checkView.setCompoundDrawables(uncheckedDrawable, null, null, null);
                        } else {
                            Toast.makeText(context, R.string.mis_msg_amount_limit, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (selectedPaths.contains(path)) {
                            selectedPaths.remove(path);
                            checkView.setCompoundDrawables(uncheckedDrawable, null, null, null);
                        } else {
                            selectedPaths.add(path);
                            checkView.setCompoundDrawables(checkedDrawable, null, null, null);
                        }
                    }
                    
                    // Refreshes the count on the done button after every tap, including a refused
                    // one.
                    updateDoneButton(selectedPaths);
                }
            });
            ((ViewPager) container).addView(imageView);
            // The page's view is its own key, matching isViewFromObject.
            return imageView;
        }

    }

}
