/*
 * Shows the recorded frames in a five-column grid beside a large preview, and returns the flags
 * array once at least one frame is flagged. The adapter reads thumbnails from the raw frame file,
 * is handed the same selectedFlags array that is later returned, and sends MSG_UPDATE_PREVIEW with
 * a bitmap to change the preview. The result is returned with result code 100 in reply to the
 * caller's request.
 */
package com.prirara.finger.gp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.activity.base.BaseAppCompatActivity;
import com.prirara.finger.gp.adapter.FrameDeleteAdapter;
import com.prirara.finger.gp.camera.CacheFiles;
import com.prirara.finger.gp.utils.ScreenUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class CameraDeleteFrameActivity extends BaseAppCompatActivity implements View.OnClickListener {
    /**
     * Message code whose obj carries the bitmap to show in the preview.
     */
    public static final int MSG_UPDATE_PREVIEW = 100;
    ImageView previewImage;
    GridView gridView;
    FrameDeleteAdapter frameAdapter;
    RandomAccessFile frameFile;
    int frameSize;
    boolean[] selectedFlags;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_camera_del_frame;
    }

    @Override
    protected void readIntentExtras() {
        Intent intent = getIntent();
        if (intent!=null) {
            selectedFlags = intent.getBooleanArrayExtra("flags");
        }
    }

    @Override
    protected void initViews() {
        setToolbarTitle("");
        previewImage = (ImageView) findViewById(R.id.image);
        gridView = (GridView) findViewById(R.id.gridview);
        LinearLayout.LayoutParams gridLayoutPrams = (LinearLayout.LayoutParams) gridView.getLayoutParams();
        // Five columns share the screen width after four gaps and the grid's side padding. A 1080
        // px screen with 4 px spacing and no padding gives (1080-16)/5 = 212 px cells, and the
        // grid is made three cells tall, 636 px.
        frameSize = (ScreenUtils.getScreenSize(this).x - 4*gridView.getHorizontalSpacing() - gridView.getPaddingLeft() - gridView.getPaddingRight()) / 5;
        gridLayoutPrams.height = frameSize * 3;
    }

    @Override
    protected void initData() {
        File videoFile = new File(CacheFiles.getVideoDataPath(this));
        try {
            // If the raw frame file can't be opened, the screen closes before any adapter exists.
            frameFile = new RandomAccessFile(videoFile, "r");

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            finish();
            return;
        }
        frameAdapter = new FrameDeleteAdapter(this,frameFile,selectedFlags,frameSize,handler);
        gridView.setAdapter(frameAdapter);
        frameAdapter.notifyDataSetChanged();
    }

    @Override
    protected void setListeners() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_toolbar_main, menu);
        MenuItem item = menu.findItem(R.id.right_top_menu);
        item.setActionView(R.layout.toolbar_menu_view);
        View view = item.getActionView();
        if (view!=null) {
            TextView optionView = (TextView) view.findViewById(R.id.toolbar_option);
            optionView.setText("");
            view.setOnClickListener(this);
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The file and the adapter's bitmaps are released only on finish. frameAdapter is non-null
        // here because the adapter is created right after frameFile opens.
        if (isFinishing() && frameFile != null) {
            try {
                frameFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            frameAdapter.recycleBitmaps();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_option:
                confirmSelection();
                break;
        }
    }

    private void confirmSelection() {
        boolean hasSelecedItem = false;
        // Pressing the toolbar option with no flag set does nothing, and the screen stays open.
        for (boolean flag : selectedFlags) {
            if (flag) {
                hasSelecedItem = true;
                break;
            }
        }
        if (hasSelecedItem) {
            Intent intent = new Intent();
            intent.putExtra("flags", selectedFlags);
            setResult(100, intent);
            finish();
        }
    }
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_UPDATE_PREVIEW:
                    Bitmap bitmap = (Bitmap) msg.obj;
                    previewImage.setImageBitmap(bitmap);
                    break;
            }
        }
    };
}
