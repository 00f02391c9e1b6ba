/*
 * Fills a picker grid from either a list of device albums or one album's pictures, choosing by
 * albumType. The owner sets the mode with setAlbumType and the shown album with setAlbum. Only
 * setAlbum refreshes the grid, so switching mode takes setAlbumType first and then setAlbum.
 * getCount and getItem read whichever source the mode selects, and getView turns each item into a
 * square cell whose click posts a Message to the owner's handler.
 */
package com.prirara.finger.gp.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.bean.PhotoAlbum;
import com.prirara.finger.gp.bean.PhotoItem;
import com.prirara.finger.gp.image.ImageLoader;

import java.io.File;
import java.util.List;

/**
 * The picker's grid of local pictures. With album type 2 it lists the device albums, each as its
 * newest picture with name and count, and a tap asks the owner to show that album
 * (MSG_LOAD_ALBUM, arg1 the album's type). With any other type it lists the album's pictures,
 * and a tap hands the picture to the owner (MSG_PHOTO_SELECTED).
 */
public class AlbumAdapter extends BaseAdapter {

    /** The owner's codes: ChoosePicturesActivity's MSG_LOAD_ALBUM and MSG_PHOTO_SELECTED. */
    private static final int MSG_LOAD_ALBUM = 0x03;
    private static final int MSG_PHOTO_SELECTED = 0x04;
    private static final int TYPE_ALBUM_LIST = 2;

    private Context context;
    private List<PhotoAlbum> albums;
    private Handler handler;
    private int itemSize;
    /**
     * A new adapter starts in album-list mode and stays there until setAlbumType picks another
     * type.
     */
    private int albumType = TYPE_ALBUM_LIST;
    private PhotoAlbum album;

    public AlbumAdapter(Context context, List<PhotoAlbum> albums, Handler handler, int itemSize) {
        this.context = context;
        this.albums = albums;
        this.handler = handler;
        this.itemSize = itemSize;
    }

    public List<PhotoAlbum> getAlbums() {
        return albums;
    }

    /**
     * This does not call notifyDataSetChanged, so the grid keeps its old cells until setAlbum or
     * another notify redraws it.
     */
    public void setAlbumType(int albumType) {
        this.albumType = albumType;
    }

    public void setAlbum(PhotoAlbum album) {
        this.album = album;
        notifyDataSetChanged();
    }

    private boolean showsAlbums() {
        return albumType == TYPE_ALBUM_LIST;
    }

    @Override
    public int getCount() {
        if (showsAlbums()) {
            return albums == null ? 0 : albums.size();
        }
        // In picture mode with no album set the count is 0, so the grid never calls getItem while
        // album is null.
        return album == null ? 0 : album.getBitList().size();
    }

    @Override
    public Object getItem(int position) {
        // The position is trusted to be below getCount, which reads the same source for the
        // current mode.
        return showsAlbums() ? albums.get(position) : album.getBitList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are recycled, so the itemSize-by-itemSize square params are set only once, when
        // the cell is first inflated.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_album, null);
            convertView.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
        }
        ImageView cover = (ImageView) convertView.findViewById(R.id.album_cover);
        TextView name = (TextView) convertView.findViewById(R.id.album_name);
        String path = null;
        final Object item = getItem(position);
        if (item instanceof PhotoAlbum) {
            PhotoAlbum each = (PhotoAlbum) item;
            name.setVisibility(View.VISIBLE);
            // The label gets the album name and its picture count; an album of 12 pictures is
            // formatted as album_name_count with that name and 12.
            name.setText(context.getString(R.string.album_name_count, each.getName(), each.getBitList().size()));
            // An empty album leaves path null, and the loader is then given a null uri with
            // defult_album as the placeholder.
            if (!each.getBitList().isEmpty()) {
                path = each.getBitList().get(0).getPath();
            }
        } else {
            name.setVisibility(View.GONE);
            path = ((PhotoItem) item).getPath();
        }
        // A file path is turned into a file uri string before it is handed to the loader.
        ImageLoader.getInstance().displayLocalImage(path == null ? null : Uri.fromFile(new File(path)).toString(),
                cover, R.drawable.defult_album);
        // The listener is replaced on every bind because a recycled cell would otherwise still
        // hold the previous item.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item instanceof PhotoAlbum) {
                    PhotoAlbum picked = (PhotoAlbum) item;
                    // arg1 carries the album's type, arg2 is 0 and obj is the album itself.
                    Message.obtain(handler, MSG_LOAD_ALBUM, picked.getType(), 0, picked).sendToTarget();
                } else {
                    // obj is the PhotoItem that was tapped.
                    handler.obtainMessage(MSG_PHOTO_SELECTED, item).sendToTarget();
                }
            }
        });
        return convertView;
    }
}
