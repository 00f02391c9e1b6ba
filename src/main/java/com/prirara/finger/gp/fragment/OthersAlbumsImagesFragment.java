/*
 * Shows the images of one album in a grid under a translucent header strip. In onCreate the host
 * ChoosePicturesActivity supplies its handler and its AlbumAdapter. loadContent then either
 * attaches that adapter, for initWay 1 to 3, or builds an editable PhotoGridAdapter over the
 * album's bitmaps, for initWay 4. Every scroll of the grid is forwarded to the host handler as
 * MSG_SCROLL, and the album is saved to user preferences whenever the fragment stops.
 */
package com.prirara.finger.gp.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.activity.ChoosePicturesActivity;
import com.prirara.finger.gp.adapter.AlbumAdapter;
import com.prirara.finger.gp.adapter.PhotoGridAdapter;
import com.prirara.finger.gp.bean.PhotoAlbum;
import com.prirara.finger.gp.utils.ScreenUtils;
import com.prirara.finger.gp.utils.UserPrefs;
import com.prirara.finger.gp.view.GridViewWithHeaderAndFooter;

/**
 *
 * 其他相册内的图片存放器
 */
public class OthersAlbumsImagesFragment extends BaseFragment{
    /**
     * Selects the grid content in loadContent: 1, 2 or 3 use the host's album adapter, and
     * GRID_TYPE_BITMAP (4) uses the bitmap grid.
     */
    private int initWay;
    private PhotoAlbum album;
    private GridViewWithHeaderAndFooter gridView;
    private AlbumAdapter albumAdapter;
    private Handler parentHandler;
    /**
     * Used both as an initWay value and as the grid type passed to PhotoGridAdapter.
     */
    private static final int GRID_TYPE_BITMAP= 4;
    private static final int MSG_SCROLL = 100;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWay = getArguments().getInt("init_way");
        album = (PhotoAlbum) getArguments().getSerializable("album");
        // Both objects come from the host, so any other host activity makes these casts throw.
        parentHandler = (((ChoosePicturesActivity)activity).getHandler());
        albumAdapter = ((ChoosePicturesActivity)activity).getAlbumAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_others_albums, null);
        gridView = (GridViewWithHeaderAndFooter)view.findViewById(R.id.album_image_grid_other);
        int width = ScreenUtils.getScreenSize(getActivity()).x;
        // The header is a full-width strip one third of the screen width tall, e.g. 360 px on a
        // 1080 px wide screen, the same value used as item width in showBitmapGrid.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                width,(int)(ScreenUtils.getScreenSize(getActivity()).x / 3f));
        View lvHeader = new View(getActivity());
        // ARGB colour: alpha 0x99 (about 60% opaque) over a dark grey.
        lvHeader.setBackgroundColor(0x99212121);
        lvHeader.setLayoutParams(params);
        gridView.addHeaderView(lvHeader);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Sent on every onScroll callback, which fires repeatedly during a fling and also
                // on layout; the message carries no position, so the host only learns that a
                // scroll happened.
                Message msg = Message.obtain(parentHandler, MSG_SCROLL);
                msg.sendToTarget();
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadContent();
    }

    private void loadContent() {
       // Any initWay other than 1 to 4 leaves the grid with no adapter.
       switch (initWay){
           case 1:
           case 2:
           case 3:
               showAlbumAdapter();
               break;
           case GRID_TYPE_BITMAP:
               showBitmapGrid();
               break;
       }
    }

    private void showAlbumAdapter() {
        // The adapter belongs to the host, so its type and album are overwritten with this album's
        // before it is attached; if the host has none, the grid stays empty.
        if (albumAdapter != null) {
            albumAdapter.setAlbumType(album.getType());
            albumAdapter.setAlbum(album);
            gridView.setAdapter(albumAdapter);
        }
    }

    private void showBitmapGrid() {
        // Column width for three columns, e.g. 1080 px / 3 = 360 px per item.
        int itemW = (int) (ScreenUtils.getScreenSize(activity).x / 3f);
        PhotoGridAdapter adapter = new PhotoGridAdapter(activity,
                ((ChoosePicturesActivity)activity).handler, itemW, GRID_TYPE_BITMAP);
        adapter.setEditable(true);
        adapter.setPhotos(album.getBitList());
        gridView.setAdapter(adapter);

    }

    @Override
    public void onStop() {
        super.onStop();
        // Saves the current album each time the fragment stops.
        UserPrefs.saveAlbum(activity, album);
    }
}
