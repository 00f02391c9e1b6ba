/*
 * Previews a locker style and applies it. readIntent takes the style path from the "locker" extra,
 * initData decodes preview.png from that folder or zip and falls back to a default drawable when
 * none can be read. Applying stores the path with UserPrefs.setLockerStylePath, which LockRenderer
 * reads when the lock scene starts, then closes the page.
 */
package com.prirara.finger.gp.locker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.activity.base.BaseAppCompatActivity;
import com.prirara.finger.gp.utils.LogUtils;
import com.prirara.finger.gp.utils.UserPrefs;

import java.io.File;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 详述：锁屏样式预览。Shows the preview image of the locker style at the "locker" path (a
 * downloaded style zip or a style folder, each holding preview.png); "apply" makes it the lock
 * screen's style.
 */
public class PreviewLockActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private static final String TAG = PreviewLockActivity.class.getSimpleName();
    private static final String PREVIEW_NAME = "preview.png";

    private String stylePath;
    private ImageView previewImage;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_preview_lock;
    }

    @Override
    protected void readIntent() {
        // May be null; then the default image shows and apply does nothing.
        stylePath = getIntent().getStringExtra("locker");
    }

    @Override
    protected void initViews() {
        setToolbarTitle(getString(R.string.settings_lockerstyle));
        previewImage = (ImageView) findViewById(R.id.preview_lock_image);
    }

    @Override
    protected void bindListeners() {
        findViewById(R.id.preview_lock_apply).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The preview is decoded on the main thread, inside initData.
        Bitmap preview = loadPreview(stylePath);
        if (preview != null) {
            previewImage.setImageBitmap(preview);
        } else {
            previewImage.setImageResource(R.drawable.defult_album);
        }
    }

    @Override
    public void onClick(View v) {
        // With no path the tap is ignored and the page stays open.
        if (v.getId() == R.id.preview_lock_apply && stylePath != null) {
            UserPrefs.setLockerStylePath(this, stylePath);
            showToast(R.string.locker_style_applied);
            finish();
        }
    }

    private static Bitmap loadPreview(String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        try {
            // A folder's preview is its preview.png; decodeFile gives null when that file is
            // missing or cannot be decoded.
            if (file.isDirectory()) {
                return BitmapFactory.decodeFile(new File(file, PREVIEW_NAME).getAbsolutePath());
            }
            // Any other existing file is opened as a zip, and only a top-level entry named
            // preview.png is looked for.
            if (file.isFile()) {
                ZipFile zip = new ZipFile(file);
                try {
                    ZipEntry entry = zip.getEntry(PREVIEW_NAME);
                    if (entry != null) {
                        InputStream in = zip.getInputStream(entry);
                        try {
                            // The finally blocks close the stream and then the zip even after the
                            // decode returns.
                            return BitmapFactory.decodeStream(in);
                        } finally {
                            in.close();
                        }
                    }
                } finally {
                    zip.close();
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG + " ******** no preview in " + path + ": " + e);
        }
        // Also reached for a path that does not exist and for a zip without preview.png.
        return null;
    }
}
