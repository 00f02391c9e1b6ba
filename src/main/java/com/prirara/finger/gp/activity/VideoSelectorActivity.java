/*
 * Lists device videos in a grid whose cell width is a third of the usable width, and copies the
 * picked one into the shared editor folder before opening MainEditorActivity. loadVideos shows a
 * progress dialog and starts background jobs on the application executor: one merges a media query
 * with a directory scan and sends MSG_VIDEOS_LOADED, and the other refreshes the search limits
 * from the network and may start a VideoSyncThread. Every result comes back to the main thread
 * through the single handler, which either creates the adapter or swaps its list.
 * VideoScanConfig.enabled is a process-wide gate: it is cleared before a sync thread starts and
 * set again on MSG_SYNC_DONE, and a sync is started only while it is true.
 */
package com.prirara.finger.gp.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.activity.base.BaseAppCompatActivity;
import com.prirara.finger.gp.adapter.VideoSelectorAdapter;
import com.prirara.finger.gp.application.MagicApplication;
import com.prirara.finger.gp.bean.VideoItem;
import com.prirara.finger.gp.bean.VideoSearchInfo;
import com.prirara.finger.gp.net.VideoInfoFetcher;
import com.prirara.finger.gp.utils.AlbumLoader;
import com.prirara.finger.gp.utils.EditorResourceManager;
import com.prirara.finger.gp.utils.FileUtils;
import com.prirara.finger.gp.utils.NetworkUtils;
import com.prirara.finger.gp.utils.ScreenUtils;
import com.prirara.finger.gp.utils.UserPrefs;
import com.prirara.finger.gp.video.VideoScanConfig;
import com.prirara.finger.gp.video.VideoSyncThread;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class VideoSelectorActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private static final String TAG = "VideoSelectorActivity";

    /**
     * Passed to VideoSyncThread together with the handler; when it arrives, the handler reopens
     * the gate and rescans the video directory.
     */
    public static final int MSG_SYNC_DONE = 100;

    /**
     * Carries the merged List<VideoItem> from the first loadVideos job in msg.obj.
     */
    public static final int MSG_VIDEOS_LOADED = 101;

    /**
     * Expects a VideoItem in msg.obj; the handler is handed to VideoSelectorAdapter, and on this
     * code it imports that item's file.
     */
    public static final int MSG_VIDEO_SELECTED = 200;

    private GridView gridView;
    private ProgressDialog progressDialog;
    private VideoSelectorAdapter adapter;
    private VideoSyncThread syncThread;
    /**
     * Pixel width of each grid cell, given to the adapter and computed once in initViews.
     */
    private int itemWidth;

    /**
     * Created on the main thread with the activity, so every message and post runs there and may
     * touch views.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SYNC_DONE:
                    Log.d(TAG,"sync ok");
                    // Reopening the gate lets a later loadVideos start another sync.
                    VideoScanConfig.enabled = true;
                    if (!isFinishing()) {
                        MagicApplication.getInstance().executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                // The rescan runs on the executor, off the main thread, and only
                                // its result is posted back; it reads the search length as saved
                                // now, which the network job may have just updated.
                                final List<VideoItem> videos = AlbumLoader.scanVideoDir(VideoSelectorActivity.this,VideoScanConfig.maxDepth,UserPrefs.getVideoSearchLength(VideoSelectorActivity.this));
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The activity can finish while the scan runs; in that
                                        // case the result is dropped and no view is touched.
                                        if (isFinishing()) {
                                            return;
                                        }
                                        // MSG_VIDEOS_LOADED and this rescan can arrive in either
                                        // order: whichever comes first builds the adapter, and the
                                        // other only replaces its list.
                                        if (adapter == null) {
                                            adapter = new VideoSelectorAdapter(VideoSelectorActivity.this,videos,itemWidth,handler);
                                            gridView.setAdapter(adapter);
                                        }else{
                                            adapter.setVideos(videos);
                                        }
                                        progressDialog.dismiss();
                                    }
                                });
                            }
                        });
                    }
                    break;
                case MSG_VIDEOS_LOADED:
                    List<VideoItem> videos = (List<VideoItem>)msg.obj;
                    if (adapter == null) {
                        adapter = new VideoSelectorAdapter(VideoSelectorActivity.this,videos,itemWidth,handler);
                        gridView.setAdapter(adapter);
                    }else{
                        adapter.setVideos(videos);
                    }
                    // The dialog opened in loadVideos closes here or on MSG_SYNC_DONE. An empty
                    // local result only closes the dialog.
                    progressDialog.dismiss();
                    break;
                case  MSG_VIDEO_SELECTED:
                    // The cast expects a VideoItem; any other object in msg.obj throws
                    // ClassCastException here.
                    VideoItem item = (VideoItem)msg.obj;
                    importVideo(item.getFilePath());
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_selector;
    }

    @Override
    protected void readIntent() {

    }



    @Override
    protected void initViews() {
        // The dialog must exist before initData calls loadVideos, which shows it.
        progressDialog = new ProgressDialog(VideoSelectorActivity.this);
        progressDialog.setTitle(R.string.in_searching);
        gridView = (GridView)findViewById(R.id.gridview);
        // Screen width minus two gaps and both paddings, split in three. Example: a 1080 px screen
        // with 12 px spacing and no padding gives (1080 - 24) / 3 = 352.
        itemWidth = (ScreenUtils.getScreenSize(this).x - 2*gridView.getHorizontalSpacing() - gridView.getPaddingLeft() - gridView.getPaddingRight())/3;
    }

    @Override
    protected void initData() {
        setToolbarTitle("");
        // The thumbnail cache folder is created before any loading starts; mkdirs also creates
        // missing parent folders.
        File thumbnailCacheDir = new File(VideoScanConfig.getThumbnailCacheDir());
        if (!thumbnailCacheDir.exists()) {
            thumbnailCacheDir.mkdirs();
        }
        loadVideos();
    }

    @Override
    protected void bindListeners() {

    }

    /**
     * Shows the dialog on the main thread and then starts the jobs; the dialog is later closed by
     * the handler or by the empty-result post.
     */
    private void loadVideos(){
        progressDialog.show();
        MagicApplication.getInstance().executor.execute(new Runnable() {
            @Override
            public void run() {

                // The media query and the directory scan are merged into one list; both read the
                // search limits as last saved, not the values the network job below may write
                // afterwards.
                List<VideoItem> loactilems = AlbumLoader.queryLocalVideos(VideoSelectorActivity.this,0L, UserPrefs.getVideoSearchSize(VideoSelectorActivity.this), 1, UserPrefs.getVideoSearchLength(VideoSelectorActivity.this));
                List<VideoItem> localitems1 = AlbumLoader.scanVideoDir(VideoSelectorActivity.this,VideoScanConfig.maxDepth,UserPrefs.getVideoSearchLength(VideoSelectorActivity.this));
                for (VideoItem item : localitems1){
                    loactilems.add(item);
                }
                // Only a non-empty merged list reaches the handler; when nothing is found, the
                // dialog is closed directly.
                if (loactilems != null && loactilems.size() > 0) {
                    handler.obtainMessage(MSG_VIDEOS_LOADED, loactilems).sendToTarget();
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                        }
                    });
                }
            }
        });

        // Online, the fresh size and length are fetched and saved first, and the sync uses the
        // fetched info; a null result saves nothing and starts no sync.
        if (NetworkUtils.isNetworkAvailable(this)){
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    VideoSearchInfo info = new VideoInfoFetcher(VideoSelectorActivity.this).fetch();
                    if (info != null) {
                        UserPrefs.setVideoSearchSize(VideoSelectorActivity.this, info.size);
                        UserPrefs.setVideoSearchLength(VideoSelectorActivity.this, info.length);

                        // The flag is cleared before start, so a later pass through here sees
                        // false and starts no second thread until MSG_SYNC_DONE sets it again.
                        if (VideoScanConfig.enabled) {
                            VideoScanConfig.enabled = false;
                            syncThread = new VideoSyncThread(VideoSelectorActivity.this,info,handler,MSG_SYNC_DONE);
                            syncThread.start();
                        }
                    }
                }
            });
        }else{
            // Offline, the sync still runs while the gate is open, using search info built by
            // VideoScanConfig.createSearchInfo().
            if (VideoScanConfig.enabled) {
                VideoScanConfig.enabled = false;
                syncThread = new VideoSyncThread(VideoSelectorActivity.this,VideoScanConfig.createSearchInfo(),handler,MSG_SYNC_DONE);
                syncThread.start();
            }
        }

    }

    /**
     * Copies the chosen file into SHARED_DATA_DIR under its own file name, then opens the editor.
     */
    private void importVideo(String path){
        String home = EditorResourceManager.SHARED_DATA_DIR;
        File outdir = new File(home);
        if (!outdir.exists()) {
            outdir.mkdirs();
        }
        // Edit mode is saved before the copy, so it stays set even if the copy throws.
        UserPrefs.setEditMode(this,1);
        try {
            // The name is the text after the last '/', so /sdcard/DCIM/a.mp4 becomes home/a.mp4; a
            // path without '/' is used whole, because lastIndexOf gives -1 and the substring
            // starts at 0.
            String dstPath = home + File.separator + path.substring(path.lastIndexOf("/") + 1);
            FileUtils.copyFile(path,dstPath);
            Intent intent = new Intent(this,MainEditorActivity.class);
            // startActivity runs only when copyFile returns without throwing; on any exception the
            // trace is printed and the user stays on this screen.
            startActivity(intent);
        }catch (IOException e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Dismissing before destroy keeps the dialog's window from staying attached to an activity
        // that is gone.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_toolbar_main,menu);
        MenuItem item = menu.findItem(R.id.right_top_menu);
        item.setActionView(R.layout.toolbar_menu_view);
        View view = item.getActionView();
        if (view != null) {
            TextView next = (TextView)view.findViewById(R.id.toolbar_option);
            // The toolbar action view is shown with its icon and text cleared.
            next.setCompoundDrawables(null,null,null,null);
            next.setText("");
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_option:

                break;

            default:
                break;
        }
    }

}
