/*
 * Plays back the recorded frames with the chosen flags and, on the toolbar action, encodes them
 * with AAC audio into bg_video.h264. The flags array and its count of set entries come from the
 * intent, and both are refreshed when CameraAdvanceActivity returns, which may also switch
 * playback to the mixed video file. Encoding runs on background threads: audio is encoded first,
 * then a VideoEncodeTask is started and posts MSG_ENCODE_DONE to the handler. The handler deletes
 * the temporary files and then routes on the from extra.
 */
package com.prirara.finger.gp.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.activity.base.BaseAppCompatActivity;
import com.prirara.finger.gp.audio.AudioEncoder;
import com.prirara.finger.gp.audio.AudioPaths;
import com.prirara.finger.gp.camera.CacheFiles;
import com.prirara.finger.gp.utils.EditorResourceManager;
import com.prirara.finger.gp.utils.FileUtils;
import com.prirara.finger.gp.utils.UserPrefs;
import com.prirara.finger.gp.utils.ScreenUtils;
import com.prirara.finger.gp.yuv.VideoEncodeTask;
import com.prirara.finger.gp.yuv.YUVDisplayView;

import java.io.File;

public class CameraPreviewActivity extends BaseAppCompatActivity implements View.OnClickListener {
    private static final String TAG = "CameraPreviewActivity";
    ProgressDialog progressDialog;
    /**
     * Number of true entries in selectedFlags, which sets the length of the encoded audio.
     */
    private int selectedCount;
    private boolean[] selectedFlags;
    private YUVDisplayView previewView;
    private TextView reminderView;
    private File videoFile;
    /**
     * Value of the from extra. 0 opens the editor after encoding, 1 just closes this screen, and
     * any other value leaves it open.
     */
    private int fromSource;
    /**
     * Set only by startEncoding. deleteTempFiles depends on it and runs only after encoding ends.
     */
    private String outputPath;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_camera_preview;
    }

    @Override
    protected void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            selectedFlags = intent.getBooleanArrayExtra("flags");
            fromSource = getIntent().getIntExtra("from",0);
            selectedCount = 0;
            for (boolean flag : selectedFlags) {
                if (flag) {
                    selectedCount++;
                }
            }

        }
    }

    @Override
    protected void initViews() {
        previewView = (YUVDisplayView) findViewById(R.id.camera_preview_view);
        reminderView = (TextView) findViewById(R.id.camera_preview_reminder);

        int screenW = ScreenUtils.getScreenSize(this).x;
        int screenH = ScreenUtils.getScreenSize(this).y;
        int actionH = ScreenUtils.dpToPx(getResources(),48f);
        int statusBarH = FileUtils.getStatusBarHeight(this);
        RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams) previewView.getLayoutParams();
        // Keeps a 3:4 preview and reserves at least 320 px below it. On a 1080x2340 screen with
        // 144 px of action bar and 72 px of status bar, 2340-1440-216 = 684 > 320, so the preview
        // is 1080x1440.
        if ((screenH-screenW*1.3333334f-actionH-statusBarH) > 320.0f) {
            videoParams.width = screenW;
            videoParams.height = (int) (videoParams.width*1.3333334f);
        }else {
            // When there is too little room, the height is cut instead. On 720x1280 with 96 and 48
            // px of bars the height is 1280-96-48-320 = 816 and the width 612.
            videoParams.height = screenH-actionH-statusBarH-320;
            videoParams.width = (int) (videoParams.height/(1.3333334f));
        }
    }

    @Override
    protected void initData() {
        setToolbarTitle("");
        // The reminder stays visible until the first encode completes, when the preference is
        // switched off.
        if (UserPrefs.shouldShowPreviewReminder(this)) {
            reminderView.setVisibility(View.VISIBLE);
        }
        progressDialog = new ProgressDialog(this);
        videoFile = new File(CacheFiles.getVideoDataPath(this));
        previewView.setVideoSource(videoFile);
        previewView.setVideoFlags(selectedFlags);
    }

    @Override
    protected void setListeners() {
        findViewById(R.id.camera_preview_edit).setOnClickListener(this);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_toolbar_main, menu);
        MenuItem item = menu.findItem(R.id.right_top_menu);
        item.setActionView(R.layout.toolbar_menu_view);
        View view = item.getActionView();
        if (view!=null) {
            TextView optionView = (TextView) view.findViewById(R.id.toolbar_option);
            optionView.setCompoundDrawables(null,null,null,null);
            optionView.setText(R.string.camera_preview_done);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    progressDialog.show();
                    // VIDEO_DIR is emptied and removed before each encode, and startEncoding
                    // recreates it.
                    FileUtils.cleanDirectory(EditorResourceManager.VIDEO_DIR);
                    FileUtils.deleteDirectory(EditorResourceManager.VIDEO_DIR);
                    startEncoding();
                }
            });
        }
        return true;
    }

    private void startEncoding() {
        File imageDirFile = new File(EditorResourceManager.VIDEO_DIR);
        if (!imageDirFile.exists()) {
            imageDirFile.mkdirs();
        }

        outputPath = EditorResourceManager.VIDEO_DIR+ File.separator+"bg_video.h264";
        // Counts frames at 25 per second and 44100 samples per second: 50 frames give 2 s, so
        // 88200 samples.
        final int audioSamples = (int) ((selectedCount/25f)*44100);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Audio encoding finishes on this thread before the video task starts, so the AAC
                // file is complete when the task, which is given its path, begins.
                AudioEncoder.encodeAudio(44100,1,64*1024,audioSamples,AudioPaths.getPcmPath(CameraPreviewActivity.this),AudioPaths.getAacPath(CameraPreviewActivity.this));

                // The handler and MSG_ENCODE_DONE are passed in, and the handler's case for that
                // code is what ends the progress dialog.
                Thread videoTask = new Thread(new VideoEncodeTask(videoFile.getAbsolutePath(),selectedFlags,selectedCount,38,25,800*768,480,640,"veryfast","baseline", AudioPaths.getAacPath(CameraPreviewActivity.this),outputPath,handler,MSG_ENCODE_DONE));
                videoTask.start();
            }
        }).start();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.camera_preview_edit:
                Intent intent = new Intent(this, CameraAdvanceActivity.class);
                intent.putExtra("flags",selectedFlags);
                // Request code 100 is matched in onActivityResult.
                startActivityForResult(intent,100);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (100==requestCode&&data!=null) {
            selectedFlags = data.getBooleanArrayExtra("flags");
            selectedCount = 0;
            for (boolean flag : selectedFlags) {
                if (flag) {
                    selectedCount++;
                }
            }
            // Playback picks up the new flags, and its source changes only if a preview path came
            // back.
            previewView.setVideoFlags(selectedFlags);
            String previewPath = data.getStringExtra("preview");
            if (previewPath!=null) {
                videoFile = new File(previewPath);
                previewView.setVideoSource(videoFile);
            }
        }
    }
    /**
     * Also passed to VideoEncodeTask as its completion code.
     */
    private static final int MSG_ENCODE_DONE = 100;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_ENCODE_DONE:
                    progressDialog.dismiss();
                    deleteTempFiles();
                    if (UserPrefs.shouldShowPreviewReminder(CameraPreviewActivity.this)) {
                        UserPrefs.setShowPreviewReminder(CameraPreviewActivity.this,false);
                    }
                    if (fromSource==0) {
                        // Edit mode 1 is stored before MainEditorActivity opens with from 0.
                        UserPrefs.setEditMode(CameraPreviewActivity.this,1);
                        Intent intent = new Intent(CameraPreviewActivity.this,MainEditorActivity.class);
                        intent.putExtra("from",0);
                        startActivity(intent);
                        finish();
                    }else if (fromSource==1) {
                        UserPrefs.setCameraVideoReady(CameraPreviewActivity.this,true);
                        finish();
                    }
                    break;
            }
        }
    };

    /**
     * Removes the raw frame data, the mixed video and the encoder's output file at outputPath,
     * skipping any that do not exist.
     */
    private void deleteTempFiles() {
        File tempTarget = new File(CacheFiles.getVideoDataPath(this));
        File tempMerge = new File(CacheFiles.getMixedVideoPath(this));
        File convertedMerge = new File(outputPath);
        if (tempTarget.exists()) {
            tempTarget.delete();
        }
        if (tempMerge.exists()) {
            tempMerge.delete();
        }
        if (convertedMerge.exists()) {
            convertedMerge.delete();
        }
    }
}
