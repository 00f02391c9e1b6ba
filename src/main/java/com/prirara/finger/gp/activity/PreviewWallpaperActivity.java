/*
 * Shows the thumbnail of one locally saved work full screen and lets the user set that work as the
 * live wallpaper. start packs the work and the page that opened it into the intent. The overridden
 * hooks read them back, find the views, load the thumbnail from the work's folder and wire the
 * button. readIntent must run before initViews and initData, since both read wallpaperInfo.
 */
package com.prirara.finger.gp.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.activity.base.BaseAppCompatActivity;
import com.prirara.finger.gp.bean.LocalWallpaperInfo;
import com.prirara.finger.gp.image.ImageLoader;
import com.prirara.finger.gp.utils.ThumbnailUtil;

/**
 * Full-screen preview of one of the user's works (its thumbnail), with a button that sets it as
 * the live wallpaper.
 */
public class PreviewWallpaperActivity extends BaseAppCompatActivity implements View.OnClickListener {

    /** Which page opened the preview: the works library or the page after saving a new work. */
    public enum TypeFrom {
        TYPE_FROM_WPLIB, TYPE_FROM_SAVE
    }

    private static final String EXTRA_WALLPAPER = "wallpaper";
    private static final String EXTRA_FROM = "from";

    private LocalWallpaperInfo wallpaperInfo;
    private TypeFrom from;
    private ImageView previewImage;

    public static void start(Context context, LocalWallpaperInfo info, TypeFrom from) {
        Intent intent = new Intent(context, PreviewWallpaperActivity.class);
        intent.putExtra(EXTRA_WALLPAPER, info);
        // The enum travels as its ordinal, and readIntent indexes values() with it, so reordering
        // TypeFrom changes which page a preview reports; a missing extra reads back as 0,
        // TYPE_FROM_WPLIB.
        intent.putExtra(EXTRA_FROM, from.ordinal());
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_preview_wallpaper;
    }

    @Override
    protected void readIntent() {
        wallpaperInfo = getIntent().getParcelableExtra(EXTRA_WALLPAPER);
        from = TypeFrom.values()[getIntent().getIntExtra(EXTRA_FROM, 0)];
    }

    @Override
    protected void initViews() {
        setToolbarTitle(wallpaperInfo.getRes_name());
        previewImage = (ImageView) findViewById(R.id.preview_wallpaper_image);
    }

    @Override
    protected void bindListeners() {
        findViewById(R.id.preview_set_wallpaper).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The thumbnail is the file named thumbnil inside the work's local folder, loaded through
        // a file URI, with image_default1 passed along as the default image.
        ImageLoader.getInstance().displayImage("file://" + wallpaperInfo.getLocal_res_path() + "/thumbnil",
                previewImage, R.drawable.image_default1);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.preview_set_wallpaper) {
            // The event label carries the enum name, for example SetWallpaper_TYPE_FROM_SAVE when
            // the preview was opened after a save.
            trackEvent("PreviewEvents", "SetWallpaper_" + from.name());
            ThumbnailUtil.setWallpaper(this, wallpaperInfo.getLocal_res_path(), wallpaperInfo.getShareId());
        }
    }
}
