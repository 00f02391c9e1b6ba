/*
 * Records a clip by appending each raw preview frame to one open stream and counting it, while the
 * label shows the count against the cap. The record button switches between startRecording and
 * stopRecording. startRecording opens the video stream and starts the audio recorder before it
 * sets recording, so onFrame writes only once both exist. stopRecording clears the flag before it
 * closes them. onPause stops a running clip without opening the preview.
 */
package com.prirara.finger.gp.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.activity.base.BaseAppCompatActivity;
import com.prirara.finger.gp.audio.AudioPaths;
import com.prirara.finger.gp.audio.AudioRecorder;
import com.prirara.finger.gp.camera.CacheFiles;
import com.prirara.finger.gp.camera.CameraView;
import com.prirara.finger.gp.utils.LogUtils;
import com.prirara.finger.gp.utils.UserPrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Records a short clip: the camera's preview frames go one after the other into the video data
 * file and the microphone into the raw audio file (AudioRecorder adds ".pcm" to the AAC path, which
 * makes the PCM path the preview reads), up to CacheFiles.MAX_LEVEL frames. Stopping
 * opens CameraPreviewActivity with every recorded frame kept; the "from" extra is handed on.
 */
public class CameraRecorderActivity extends BaseAppCompatActivity implements View.OnClickListener,
        CameraView.FrameCallback {

    private CameraView cameraView;
    private TextView countView;
    private Button recordButton;

    /**
     * Read once from the intent and used only to pass "from" on to CameraPreviewActivity.
     */
    private int fromSource;
    /**
     * Gates both onFrame and the camera switch. It is set only after the video stream has opened,
     * and cleared first thing in stopRecording.
     */
    private boolean recording;
    /**
     * Counts only writes that did not throw, so the preview's flag array has one entry per frame
     * that reached the stream.
     */
    private int frameCount;
    private OutputStream videoOut;
    private AudioRecorder audioRecorder;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_camera_recorder;
    }

    @Override
    protected void readIntentExtras() {
        fromSource = getIntent().getIntExtra("from", 0);
    }

    @Override
    protected void initViews() {
        setToolbarTitle("");
        cameraView = (CameraView) findViewById(R.id.camera_recorder_view);
        countView = (TextView) findViewById(R.id.camera_recorder_count);
        recordButton = (Button) findViewById(R.id.camera_recorder_record);
        cameraView.setCameraFacing(UserPrefs.getCameraFacing(this));
        cameraView.setPreviewCallback(this);
    }

    @Override
    protected void bindListeners() {
        recordButton.setOnClickListener(this);
        findViewById(R.id.camera_recorder_switch).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.camera_recorder_record:
                if (recording) {
                    stopRecording(true);
                } else {
                    startRecording();
                }
                break;
            case R.id.camera_recorder_switch:
                // The camera is not switched while recording, so that all frames share one size.
                if (!recording) {
                    cameraView.switchCamera();
                }
                break;
            default:
                break;
        }
    }

    private void startRecording() {
        File videoFile = new File(CacheFiles.getVideoDataPath(this));
        // Creates the cache folder, so the stream can open even when the folder does not exist
        // yet.
        videoFile.getParentFile().mkdirs();
        try {
            // A new FileOutputStream without append starts the file empty, so each clip replaces
            // the previous clip's frames.
            videoOut = new FileOutputStream(videoFile);
        } catch (IOException e) {
            LogUtils.error("CameraRecorderActivity: cannot write " + videoFile);
            // Returns before recording is set, so the button still reads start and onFrame keeps
            // dropping frames.
            return;
        }
        frameCount = 0;
        audioRecorder = new AudioRecorder(AudioPaths.getAacPath(this));
        try {
            // If the microphone cannot start, the error is only logged and recording still begins,
            // so the clip has video only.
            audioRecorder.start();
        } catch (RuntimeException e) {
            LogUtils.error("CameraRecorderActivity: no microphone");
        }
        recording = true;
        recordButton.setText(R.string.camera_recorder_stop);
        showCount();
    }

    @Override
    public void onFrame(byte[] data, Camera camera, int cameraFacing) {
        // The preview callback delivers frames all the time, and outside a clip they are dropped
        // here.
        if (!recording) {
            return;
        }
        try {
            videoOut.write(data);
            frameCount++;
        } catch (IOException e) {
            LogUtils.error("CameraRecorderActivity: frame not written");
        }
        // The label is refreshed even when a write failed, showing the unchanged count.
        showCount();
        // The frame that brings frameCount up to MAX_LEVEL ends the clip, and stopRecording(true)
        // then opens the preview on its own.
        if (frameCount >= CacheFiles.MAX_LEVEL) {
            stopRecording(true);
        }
    }

    /** Closes both files; with openPreview and at least one frame, the preview opens. */
    private void stopRecording(boolean openPreview) {
        // Cleared before the stream closes, so a frame arriving during the close is dropped
        // instead of being written to a closed stream.
        recording = false;
        recordButton.setText(R.string.camera_recorder_start);
        try {
            videoOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        audioRecorder.finish();
        if (!openPreview) {
            return;
        }
        // With zero frames, both files are still closed but no preview opens and the recorder
        // stays on screen.
        if (frameCount == 0) {
            showToast(R.string.camera_recorder_empty);
            return;
        }
        // A new Java boolean array is all false, so the loop marks every frame as kept; five
        // recorded frames give five true entries.
        boolean[] flags = new boolean[frameCount];
        for (int i = 0; i < flags.length; i++) {
            flags[i] = true;
        }
        Intent intent = new Intent(this, CameraPreviewActivity.class);
        intent.putExtra("flags", flags);
        intent.putExtra("from", fromSource);
        startActivity(intent);
        // The recorder finishes, so leaving the preview does not come back to an idle recorder.
        finish();
    }

    private void showCount() {
        // The format receives the frames so far, then the cap.
        countView.setText(getString(R.string.camera_recorder_count, frameCount, CacheFiles.MAX_LEVEL));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen drops a clip in progress.
        if (recording) {
            stopRecording(false);
        }
    }
}
