/*
 * Shows the locally saved wallpapers in a grid, or a centered tip when there are none, with a
 * floating button that opens picture choosing. onCreate loads the list from LocalWallpaperStore,
 * works out the cell size and registers the fragment with the store. onCreateView and
 * onActivityCreated build the views and the adapter, and onDetach unregisters. When the store
 * calls refresh, the new list is sent as a message to WallpaperHandler, which gives it to the
 * adapter and swaps between the grid and the tip. While the list is shown or hidden, that
 * handler's thread is the one touching the views.
 */
package com.prirara.finger.gp.fragment;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.activity.ChoosePicturesActivity;
import com.prirara.finger.gp.adapter.LocalWorksAdapter;
import com.prirara.finger.gp.application.MagicApplication;
import com.prirara.finger.gp.data.LocalWallpaperStore;
import com.prirara.finger.gp.data.Refreshable;
import com.prirara.finger.gp.bean.LocalWallpaperInfo;
import com.prirara.finger.gp.utils.LogUtils;
import com.prirara.finger.gp.utils.ScreenUtils;
import com.melnykov.fab.FloatingActionButton;
import com.melnykov.fab.ScrollDirectionListener;

import java.lang.ref.WeakReference;

import java.util.ArrayList;

/**
 * local wallpaper fragment
 */
public class LocalWallpaperFragment extends BaseFragment implements Refreshable {

    /**
     * 日志TAG
     */
    private static final String TAG = LocalWallpaperFragment.class.getSimpleName();

    /**
     * handleMessage checks for this code and ignores any message without it.
     */
    private static final int MSG_WALLPAPER_LIST = 0x120;

    /**
     * wallpapers list
     */
    private ArrayList<LocalWallpaperInfo> wallpapers = new ArrayList<>();

    /**
     * wallpaper adapter
     */
    LocalWorksAdapter adapter;

    /**
     * 中间提示信息
     */
    TextView emptyTipView;

    /**
     * GridView
     */
    GridView gridView;

    /**
     * grid item size
     */
    private Point itemSize = new Point();

    /**
     * A Handler built with no Looper binds to the thread that creates the fragment, so refresh
     * results are handled on that thread.
     */
    private Handler handler = new WallpaperHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wallpapers = LocalWallpaperStore.getInstance(activity).getLocalWallpapers();

        // Fits two columns with three 5dp gaps: the screen width minus 3 gaps, halved. For
        // example, on a 1080px-wide screen where 5dp is 15px, (1080 - 45) / 2 = 517.
        itemSize.x = (ScreenUtils.getScreenSize(MagicApplication.getContext()).x -
                 ScreenUtils.dpToPx(getResources(), 5) * 3) /2;

        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        // Gives each cell the screen's height-to-width ratio at the cell's width, less 100px. For
        // example, with a 1920x1080 screen and x = 517: 1920 * 517 / 1080 ≈ 919.1, minus 100 gives
        // 819.
        itemSize.y = (int)(metric.heightPixels * itemSize.x * 1.0f / metric.widthPixels - 100f);

        // Paired with unregisterListener in onDetach, so the store stops calling refresh once the
        // fragment has left its activity.
        LocalWallpaperStore.getInstance(activity).registerListener(this);
    }

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater,android.view.ViewGroup container,android.os.Bundle savedInstanceState) {
        android.view.View view = inflater.inflate(R.layout.fragment_local_wallpaper, null);
        initViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(@android.support.annotation.Nullable android.os.Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs the list and itemSize from onCreate and gridView from initViews. Until this line,
        // adapter is null, and the handler drops any refresh message that arrives.
        adapter = new LocalWorksAdapter(activity, wallpapers, itemSize);
        gridView.setAdapter(adapter);

        // A null or empty list shows the tip instead of the grid. INVISIBLE, not GONE, keeps the
        // grid's space in the layout; the handler applies the same rule after a refresh.
        if (wallpapers == null || wallpapers.size() < 1) {
            gridView.setVisibility(android.view.View.INVISIBLE);
            emptyTipView.setVisibility(android.view.View.VISIBLE);
        } else {
            gridView.setVisibility(android.view.View.VISIBLE);
            emptyTipView.setVisibility(android.view.View.INVISIBLE);
        }
    }

    private void initViews(View view) {

        /**
         * 中间提示文案
         */
        emptyTipView = (TextView) view.findViewById(R.id.tv_cenertip);

        gridView = (GridView) view.findViewById(R.id.grid_local_wallpaper);

        /**
         * 去掉系统默认selector pressed的背景效果
         */
        gridView.setSelector(new ColorDrawable(0));
        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);
        // Hands the grid's scrolling to the button along with both listeners below.
        fab.attachToListView(gridView, new FabScrollDirectionListener(this), new GridScrollListener(this));
        fab.setOnClickListener(new FabClickListener(this));
    }

    @Override
    public void onDetach() {
        // Unregisters only when activity is set, since the store is looked up through it.
        if (activity != null) {
            LocalWallpaperStore.getInstance(activity).unregisterListener(this);
        }
        super.onDetach();
    }

    /**
     * Reloads the list from the store but leaves the views alone here. The list goes to the
     * handler as the message object, and the handler applies it.
     */
    @Override
    public void refresh() {
        LogUtils.debug(TAG + "-----------------------------update------------");
        wallpapers = LocalWallpaperStore.getInstance(activity).getLocalWallpapers();
        handler.sendMessage(handler.obtainMessage(MSG_WALLPAPER_LIST, wallpapers));
    }

    /**
     * Shows the list that reloadWallpapers passed on, on the main thread; holds the fragment weakly.
     */
    private static class WallpaperHandler extends Handler {
        private final WeakReference<LocalWallpaperFragment> fragmentRef;

        WallpaperHandler(LocalWallpaperFragment fragment) {
            fragmentRef = new WeakReference<LocalWallpaperFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            LocalWallpaperFragment fragment = fragmentRef.get();
            // Drops the message if the fragment has been collected, the adapter is not created
            // yet, or the code is not MSG_WALLPAPER_LIST.
            if (fragment == null || fragment.adapter == null || msg.what != MSG_WALLPAPER_LIST) {
                return;
            }
            ArrayList<LocalWallpaperInfo> list = (ArrayList<LocalWallpaperInfo>) msg.obj;
            fragment.adapter.updateItems(list);
            // A null or empty list shows the tip, the same rule onActivityCreated uses.
            boolean empty = list == null || list.size() < 1;
            fragment.gridView.setVisibility(empty ? View.INVISIBLE : View.VISIBLE);
            fragment.emptyTipView.setVisibility(empty ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /** The button itself hides on scrolling down and shows on scrolling up; this only logs it. */
    private static class FabScrollDirectionListener implements ScrollDirectionListener {
        FabScrollDirectionListener(LocalWallpaperFragment fragment) {
        }

        @Override
        public void onScrollDown() {
            LogUtils.d(TAG + "-----fab hidden");
        }

        @Override
        public void onScrollUp() {
            LogUtils.d(TAG + "-----fab shown");
        }
    }

    /** Pauses thumbnail loading while the grid flings, resumes it when the grid rests. */
    private static class GridScrollListener implements AbsListView.OnScrollListener {
        GridScrollListener(LocalWallpaperFragment fragment) {
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Any state other than a fling, whether idle or touch scrolling, resumes loading, so
            // thumbnails fill in once the fast motion ends.
            if (scrollState == SCROLL_STATE_FLING) {
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().pause();
            } else {
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().resume();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    }

    /** The floating button starts a new work: choosing a picture, as the home page's gallery entry does. */
    private static class FabClickListener implements View.OnClickListener {
        private final WeakReference<LocalWallpaperFragment> fragmentRef;

        FabClickListener(LocalWallpaperFragment fragment) {
            fragmentRef = new WeakReference<LocalWallpaperFragment>(fragment);
        }

        @Override
        public void onClick(View v) {
            LocalWallpaperFragment fragment = fragmentRef.get();
            // Acts only while the fragment is still reachable and has an activity to build the
            // intent from.
            if (fragment != null && fragment.activity != null) {
                Intent intent = new Intent(fragment.activity, ChoosePicturesActivity.class);
                // Passes 0 under the key "from" to the picture-choosing screen.
                intent.putExtra("from", 0);
                fragment.startActivity(intent);
            }
        }
    }
}
