/*
 * Lets the user pick a recorded frame from a horizontal strip, preview it and attach an editor to
 * it, then writes the frames to a mixed video file. readIntentExtras builds one EditFrame per
 * entry of the flags array. The adapter reads thumbnails from the raw frame file and reports taps
 * through the handler, which sets the current frame and preview bitmap before showEditor swaps in
 * that frame's editor view. Editors are kept per frame in EditFrame.editor, so going back to a
 * frame reattaches the editor it already has. Frame deletion is handed to
 * CameraDeleteFrameActivity, and the flags it returns are copied into the frames.
 */
package com.prirara.finger.gp.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aviary.android.feather.sdk.a.c;
import com.aviary.android.feather.sdk.a.d;
import com.aviary.android.feather.sdk.internal.services.drag.DragLayer;
import com.aviary.android.feather.sdk.internal.services.e;
import com.prirara.finger.gp.R;
import com.prirara.finger.gp.activity.base.BaseAppCompatActivity;
import com.prirara.finger.gp.adapter.SelFrameAdapter;
import com.prirara.finger.gp.camera.CacheFiles;
import com.prirara.finger.gp.decoration.SpacingDecoration;
import com.prirara.finger.gp.utils.ScreenUtils;
import com.prirara.finger.gp.yuv.EditFrame;
import com.prirara.finger.gp.yuv.YUVUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class CameraAdvanceActivity extends BaseAppCompatActivity implements View.OnClickListener,e {
    /**
     * Opened read-only in initData and shared with the adapter; onPause closes it only when the
     * activity is finishing.
     */
    RandomAccessFile frameFile;
    /**
     * Holds one entry per flag, and each entry's index equals its position.
     */
    EditFrame[] frames;
    boolean[] selectedFlags;
    RecyclerView frameList;
    SelFrameAdapter frameAdapter;
    /**
     * Position of the frame last tapped in the strip; it stays 0 until the adapter sends a
     * message.
     */
    int currentIndex;
    Bitmap previewBitmap;
    int frameSize;
    ImageView previewImage;
    FrameLayout editorContainer;
    View editorView;
    /**
     * Passed to the adapter as its message code, and used by the handler's switch as a case label.
     */
    private final int messageWhat = 100;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_camera_advance;
    }

    @Override
    protected void readIntentExtras() {
        Intent intent = getIntent();
        if (intent!=null) {
            // The flags extra is required, because its length sets how many frames are built
            // below.
            selectedFlags = intent.getBooleanArrayExtra("flags");
        }
        frames = new EditFrame[selectedFlags.length];
        int framesLength = frames.length;
        EditFrame frame;
        for (int i = 0; i < framesLength; i++) {
            frame = new EditFrame();
            frame.selected = selectedFlags[i];
            frame.index = i;
            frames[i] = frame;
        }
    }

    @Override
    protected void initViews() {
        setToolbarTitle("");
        editorContainer = (FrameLayout) findViewById(R.id.fl);
        previewImage = (ImageView) findViewById(R.id.frame_preview);
        frameList = (RecyclerView) findViewById(R.id.frames);
        Button textButton = (Button) findViewById(R.id.btn_text);
        Button deleteButton = (Button) findViewById(R.id.btn_delete);
        textButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        // Fits five thumbnails across the screen after 24 px of spacing. A 1080 px wide screen
        // gives (1080-24)/5 = 211 px squares, and the same value becomes the strip height.
        frameSize = (ScreenUtils.getScreenSize(this).x-24)/5;
        frameList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        frameList.setLayoutManager(layoutManager);
        SpacingDecoration spacingDecoration = new SpacingDecoration(6);
        frameList.addItemDecoration(spacingDecoration);
        LinearLayout.LayoutParams listParams = (LinearLayout.LayoutParams) frameList.getLayoutParams();
        listParams.height = frameSize;
    }

    @Override
    protected void initData() {
        File videoFile = new File(CacheFiles.getVideoDataPath(this));
        try {
            // If opening fails, the screen is closed without creating the adapter.
            frameFile = new RandomAccessFile(videoFile,"r");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            finish();
            return;
        }
        currentIndex = 0;
        // frameSize is passed as both thumbnail width and height, together with the handler and
        // messageWhat the adapter reports taps with.
        frameAdapter = new SelFrameAdapter(this,frameFile,frames,frameSize,frameSize,handler,messageWhat);
        frameList.setAdapter(frameAdapter);
    }

    /**
     * Detaches whatever editor view is shown, then shows the current frame's editor. An existing
     * editor is reattached, but a missing one is created only when notify is true, so a strip tap
     * on an unedited frame leaves the container empty.
     */
    private void showEditor(boolean notify) {
        if (editorView!=null) {
            editorContainer.removeView(editorView);
        }
        if (frames[currentIndex].editor==null) {
            if (notify) {
                // R.id.fl is the same container as editorContainer. Its current size is given to
                // the editor view and to its image, which FIT_XY stretches to fill it.
                View ctrl = findViewById(R.id.fl);
                frames[currentIndex].editor = new d(this,getResources(),handler,101);
                editorView = frames[currentIndex].editor.a(LayoutInflater.from(this));
                ImageView imageView = (ImageView)editorView.findViewById(R.id.aviary_image);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                RelativeLayout.LayoutParams imageLayoutParams = (RelativeLayout.LayoutParams)imageView.getLayoutParams();
                imageLayoutParams.width = ctrl.getWidth();
                imageLayoutParams.height = ctrl.getHeight();
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ctrl.getWidth(),ctrl.getHeight());
                editorView.setLayoutParams(params);
                // The new editor receives the current preview bitmap before its listener is set
                // and its view is added.
                frames[currentIndex].editor.a(previewBitmap,null);
                frames[currentIndex].editor.a(editorListener);
                editorContainer.addView(editorView);
            }
        }else {
            editorView = frames[currentIndex].editor.a();
            editorContainer.addView(editorView);
        }


    }
    /**
     * When the editor calls back, the whole strip is rebound so the thumbnails are redrawn.
     */
    c.c_2 editorListener = new c.c_2(){

        @Override
        public void a(c arg0) {
            frameAdapter.notifyDataSetChanged();
        }

    };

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
        // Closing only on finish keeps the file open across a pause that is followed by a resume.
        if (isFinishing() && frameFile != null) {
            try {
                frameFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_option:
                // Writes every frame to the mixed video path, then returns that path as preview
                // together with the current flags under result code 100.
                YUVUtils.writeFrames(frameFile,frames,CacheFiles.getMixedVideoPath(this));
                Intent intent = new Intent();
                intent.putExtra("flags",selectedFlags);
                intent.putExtra("preview",CacheFiles.getMixedVideoPath(this));
                setResult(100,intent);
                finish();
                break;
            case R.id.btn_delete:
                Intent intent2 = new Intent(this,CameraDeleteFrameActivity.class);
                intent2.putExtra("flags",selectedFlags);
                // The same request code 100 is matched in onActivityResult.
                startActivityForResult(intent2,100);
                break;
            case R.id.btn_text:
                showEditor(true);
                // showEditor(true) always leaves the current frame with an editor, so these calls
                // never meet a null one.
                frames[currentIndex].editor.y();
                frames[currentIndex].editor.b(0xFF000000);

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (100==requestCode&&data!=null) {
            // The returned array replaces selectedFlags and is copied flag by flag into the
            // existing frames, so it must be at least frames.length long. Editors already attached
            // to frames are kept.
            selectedFlags = data.getBooleanArrayExtra("flags");
            int framesLength = frames.length;
            for (int i = 0; i < framesLength; i++) {
                frames[i].selected = selectedFlags[i];
            }
            frameAdapter.setFrames(frames);
        }
    }

    /**
     * The interface methods from here on return null or do nothing.
     */
    @Override
    public <T> T a(Class<T> tClass) {
        return null;
    }

    @Override
    public Activity a() {
        return null;
    }

    @Override
    public Matrix b() {
        return null;
    }

    @Override
    public void c() {

    }

    @Override
    public DragLayer e() {
        return null;
    }

    @Override
    public void a(int i) {

    }

    @Override
    public void a(CharSequence charSequence) {

    }

    @Override
    public void j_() {

    }

    @Override
    public void a(boolean b) {

    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case messageWhat:
                    // arg1 carries the tapped frame's position and obj its bitmap.
                    // showEditor(false) reattaches an existing editor but never creates one.
                    currentIndex = msg.arg1;
                    previewBitmap = (Bitmap) msg.obj;
                    previewImage.setImageBitmap(previewBitmap);
                    showEditor(false);
                    break;
            }
        }
    };
}
