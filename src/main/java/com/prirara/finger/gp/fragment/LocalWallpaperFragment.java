package com.prirara.finger.gp.fragment;

import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.adapter.WallpaperAdapter;
import com.prirara.finger.gp.application.MagicApplication;
import com.prirara.finger.gp.manager.WallpaperManager;
import com.prirara.finger.gp.manager.WallpaperObserver;
import com.prirara.finger.gp.bean.LocalWallpaperInfo;
import com.prirara.finger.gp.utils.LogUtils;
import com.prirara.finger.gp.utils.ScreenUtils;
import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;

/**
 * local wallpaper fragment
 */
public class LocalWallpaperFragment extends BaseFragment implements WallpaperObserver {

    /**
     * 日志TAG
     */
    private static final String TAG = LocalWallpaperFragment.class.getSimpleName();

    /**
     * This is the message code reloadWallpapers uses to pass the new list to handler.
     */
    private static final int MSG_WALLPAPER_LIST = 0x120;

    /**
     * wallpapers list
     */
    private ArrayList<LocalWallpaperInfo> wallpapers = new ArrayList<>();

    /**
     * wallpaper adapter
     */
    WallpaperAdapter adapter;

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

    private Handler handler = new WallpaperHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wallpapers = WallpaperManager.getInstance(activity).getWallpapers();

        // Two columns share the screen width minus three 5dp gaps (left, middle, right). A 1080 px
        // screen at density 3 gives (1080 - 45) / 2 = 517.
        itemSize.x = (ScreenUtils.getScreenSize(MagicApplication.getContext()).x -
                 ScreenUtils.dpToPx(getResources(), 5) * 3) /2;

        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        // The height follows the screen's aspect ratio, minus 100 px. 1.0f forces float division.
        // For 1920x1080 and width 517: 1920 * 517 / 1080 - 100 ≈ 819.
        itemSize.y = (int)(metric.heightPixels * itemSize.x * 1.0f / metric.widthPixels - 100f);

        // Registered here and unregistered in onDetach.
        WallpaperManager.getInstance(activity).registerObserver(this);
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
        adapter = new WallpaperAdapter(activity, wallpapers, itemSize);
        gridView.setAdapter(adapter);

        // A null or empty list hides the grid and shows the tip instead. INVISIBLE keeps the
        // grid's layout space.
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
        // attachToListView accepts any AbsListView, so scrolling the grid drives the button.
        fab.attachToListView(gridView, new FabScrollDirectionListener(this), new GridScrollListener(this));
        fab.setOnClickListener(new FabClickListener(this));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (activity != null) {
            WallpaperManager.getInstance(activity).unregisterObserver(this);
        }
    }

    @Override
    public void reloadWallpapers() {
        LogUtils.debug(TAG + "-----------------------------update------------");
        wallpapers = WallpaperManager.getInstance(activity).getWallpapers();
        // The new list is handed to handler as MSG_WALLPAPER_LIST instead of updating views here.
        handler.sendMessage(handler.obtainMessage(MSG_WALLPAPER_LIST, wallpapers));
    }
}
