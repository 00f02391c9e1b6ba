/*
 * Shows the user's locally saved wallpapers in a grid, or an empty-state view when there are none.
 * initData sizes the cells, registers with LocalWallpaperStore as a Refreshable and fills the
 * adapter from the store. refresh re-reads the store and hands the list to the handler, which, on
 * the main thread, toggles the two views, rebuilds the adapter and logs the count. The "isfrom"
 * extra read in readIntent decides whether up and back return to HomeActivity or only finish, and
 * the registration made in initData is undone in onDestroy.
 */
package com.prirara.finger.gp.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.activity.base.BaseAppCompatActivity;
import com.prirara.finger.gp.adapter.LocalWorksAdapter;
import com.prirara.finger.gp.application.MagicApplication;
import com.prirara.finger.gp.bean.LocalWallpaperInfo;
import com.prirara.finger.gp.data.LocalWallpaperStore;
import com.prirara.finger.gp.data.Refreshable;
import com.prirara.finger.gp.utils.EventLogger;
import com.prirara.finger.gp.utils.FileUtils;
import com.prirara.finger.gp.utils.LogUtils;
import com.prirara.finger.gp.utils.UserPrefs;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;


/**
 * 本地作品的activity
 */

public class WallpaperLibActivity extends BaseAppCompatActivity implements Refreshable {
    /**
     * The only message the handler acts on; refresh sends it with the wallpaper list in obj.
     */
    private static final int MSG_WALLPAPERS_LOADED = 18;
    private ArrayList<LocalWallpaperInfo> wallpapers = new ArrayList<>();
    private GridView gridView;
    private RelativeLayout emptyView;
    private LocalWorksAdapter adapter;
    /**
     * Defaults to 0 when the extra is missing: 0 finishes on up, any other value goes home on up,
     * and only 1 goes home on back.
     */
    private int fromSource;

    /**
     * Cell width and height in pixels, handed to each LocalWorksAdapter.
     */
    private Point itemSize = new Point();

    private static final String TAG = WallpaperLibActivity.class.getSimpleName();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wallpaper_lib;
    }

    @Override
    protected void readIntent() {
        Intent intent = getIntent();
        fromSource = intent.getIntExtra("isfrom", 0);
    }

    @Override
    protected void initViews() {
        setToolbarTitle(getString(R.string.home_action_bar_worklib));
        emptyView = (RelativeLayout) findViewById(R.id.me_local_center_info);
        gridView = (GridView) findViewById(R.id.me_local_grid_wallpaper);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    protected void bindListeners() {
    }

    @Override
    protected void initData() {
        int screenW = FileUtils.getDisplaySize(MagicApplication.getInstance()).x;
        int spacing = FileUtils.dpToPx(getResources(), 5);
        // Three gaps are taken from the screen width and the rest is halved. Example: 1080 px wide
        // with 5 dp at density 3 = 15 px gives (1080 - 45) / 2 = 517.
        int thumbW = (screenW - 3 * spacing) / 2;
        itemSize.x = thumbW;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The height follows the screen's aspect ratio at that width, minus 112 px: on 1080x1920,
        // 1920 * 517 / 1080 = 919.1, minus 112 gives 807 after truncation.
        itemSize.y = (int) (metrics.heightPixels * itemSize.x * 1.0F / metrics.widthPixels - 112.0F);


        // Registering before the first read lets refresh fire from this point on.
        LocalWallpaperStore.getInstance((Context) this).registerListener((Refreshable) this);
        wallpapers = LocalWallpaperStore.getInstance(this).getLocalWallpapers();

        adapter = new LocalWorksAdapter(this, wallpapers, itemSize);
        gridView.setAdapter(adapter);

        // The views start in the state that matches the first read; later changes go through the
        // handler.
        if (wallpapers == null || wallpapers.size() < 1) {
            gridView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            gridView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is also passed to the Umeng share SDK so that its flows can complete.
        UMShareAPI.get(WallpaperLibActivity.this).onActivityResult(requestCode,resultCode,data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the store from calling refresh on this destroyed activity.
        LocalWallpaperStore.getInstance(this).unregisterListener(this);
    }

    /**
     * Built on the main thread with the activity, so refresh can be called from any thread and the
     * view changes still run on the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int num = 0;
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_WALLPAPERS_LOADED:
                    final ArrayList<LocalWallpaperInfo> wallpapers = (ArrayList<LocalWallpaperInfo>) msg.obj;
                    if (null == wallpapers || wallpapers.size() < 1) {
                        gridView.setVisibility(View.INVISIBLE);
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        num = wallpapers.size();
                        gridView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.INVISIBLE);
                        adapter = new LocalWorksAdapter(
                                WallpaperLibActivity.this, WallpaperLibActivity.this.wallpapers, itemSize);
                        gridView.setAdapter(adapter);
                    }
                    // Logged for every message, with 0 when the list is empty.
                    EventLogger.logEvent("ThumbCounts", "ThumbNumber", num);

                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                if (fromSource == 0) {
                    finish();
                } else {
                    goHome();
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // Only 1 goes home here; super.onBackPressed then finishes this activity as well.
        if (fromSource == 1) {
            goHome();
        }
        super.onBackPressed();
    }

    private void goHome() {
        UserPrefs.setReturnHome(this, true);
        Intent intent = new Intent(this, HomeActivity.class);
        // Together with CLEAR_TOP, an existing HomeActivity is brought forward and the activities
        // above it are removed; SINGLE_TOP lets it receive the intent in onNewIntent instead of
        // being recreated.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // addFlags keeps the flag set just above, so both FLAG_ACTIVITY_SINGLE_TOP and
        // FLAG_ACTIVITY_CLEAR_TOP are on the intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void refresh() {
        LogUtils.debug(TAG + "-----------------------------update------------");
        // The field is replaced, and the handler builds its adapter from this field.
        wallpapers = LocalWallpaperStore.getInstance(this).getLocalWallpapers();
        handler.sendMessage(handler.obtainMessage(MSG_WALLPAPERS_LOADED, wallpapers));
    }
}
