/*
 * Drives a grid of picked photo thumbnails with delete buttons, keeping at least four cells so
 * that empty slots show an add placeholder. Photos are held in a linked list created on the first
 * add. addPhoto, removePhoto and clearPhotos change that list and refresh the grid. A delete tap
 * removes its photo and sends deleteMessageWhat to the supplied handler. Bitmaps are decoded from
 * each photo's path while a cell is bound. clearPhotos and deleteUnusedFiles also delete files in
 * the editor's temporary background directory; deleteUnusedFiles keeps those whose names appear in
 * a picked path.
 */
package com.prirara.finger.gp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.bean.PhotoItem;
import com.prirara.finger.gp.image.ImageLoader;
import com.prirara.finger.gp.utils.BitmapUtils;
import com.prirara.finger.gp.utils.EditorResourceManager;
import com.prirara.finger.gp.utils.EventLogger;
import com.prirara.finger.gp.utils.FileUtils;

import java.io.File;
import java.util.LinkedList;

public class PhotoPickerAdapter extends RecyclerView.Adapter {

    private Context context;
    private LinkedList<PhotoItem> photos = null;
    /**
     * Counted by addPhoto and removePhoto instead of being read from the list size.
     */
    private int photoCount = 0;
    private int deleteMessageWhat;
    private Handler handler;
    private int thumbSize;

    public PhotoPickerAdapter(Context context, Handler handler, int deleteMessageWhat, int thumbSize) {
        super();
        this.context = context;
        this.deleteMessageWhat = deleteMessageWhat;
        this.thumbSize = thumbSize;
        this.handler = handler;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_picture_choose, parent, false);
        // Forces every cell to a thumbSize square by giving the root RelativeLayout params.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(thumbSize, thumbSize);
        rootView.setLayoutParams(layoutParams);
        PhotoViewHolder holder = new PhotoViewHolder(rootView);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        PhotoViewHolder photoHolder = (PhotoViewHolder) holder;

        // Before any photo is added, each cell gets a new PhotoItem built from its position. Once
        // the list exists, positions past its end leave item null and show an empty slot; for
        // example, with 2 photos, positions 2 and 3 are empty.
        PhotoItem item = null;
        if (photos == null) {
            item = new PhotoItem(position);
        } else {
            if (position < photos.size()) {
                item = photos.get(position);

            }

        }

        // Resets the cell to the add placeholder with the delete button hidden, so a recycled cell
        // does not keep the last photo. Both are replaced only when a bitmap decodes.
        ImageLoader.getInstance().loadImage(null, photoHolder.image, R.drawable.add_pic);
        photoHolder.deleteButton.setVisibility(View.GONE);
        if (item != null && item.getPath() != null) {
            // Decodes on the binding thread. A null result keeps the placeholder and leaves the
            // delete button hidden.
            Bitmap bmp = BitmapUtils.loadBitmap(context, item.getPath(), 2);
            if (bmp != null) {
                photoHolder.image.setImageBitmap(bmp);
                photoHolder.deleteButton.setVisibility(View.VISIBLE);
            }
        }

        // Listeners are attached only once the list exists. For an empty slot item is null, and
        // the listener's null check turns the tap into a no-op.
        if (photos != null) {
            DeletePhotoListener listener = new DeletePhotoListener(item);
            photoHolder.image.setOnClickListener(listener);
            photoHolder.deleteButton.setOnClickListener(listener);
        }
    }

    @Override
    public int getItemCount() {
        // Shows at least four cells. For example, 2 photos give 4 cells (2 photos, 2 placeholders)
        // and 6 photos give 6 cells.
        if (photos == null || photos.size() < 4) {
            return 4;
        } else {
            return photos.size();
        }
    }

    public LinkedList<PhotoItem> getPhotos() {
        // Returns the live list, which is null until the first addPhoto.
        return photos;
    }

    public void addPhoto(PhotoItem photo) {
        if (photo != null) {
            if (photos == null) {
                photos = new LinkedList<PhotoItem>();
            }
            photos.add(photo);
            photoCount++;
            this.notifyDataSetChanged();
        }
    }

    public void removePhoto(PhotoItem photo) {
        if (photo != null) {
            // LinkedList.remove drops the first element equal to photo.
            photos.remove(photo);
            photoCount--;
            this.notifyDataSetChanged();
        }
    }

    public void clearPhotos() {
        if (photos != null) {
            photos.clear();
        }
        // After the list is emptied, the whole temporary directory is deleted along with its
        // files.
        FileUtils.deleteDir(EditorResourceManager.TMP_BG_DIR);
        this.notifyDataSetChanged();
    }

    // Removes files in the temp directory that no picked photo refers to
    public void deleteUnusedFiles() {
        File dir = new File(EditorResourceManager.TMP_BG_DIR);
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            for (File f : files) {
                // Compares only the file name, matched as a substring of the stored photo paths.
                if (!hasPhotoPath(f.getName())) {
                    FileUtils.deleteFile(f);
                }
            }
        }
    }

    public boolean hasPhotoPath(String path) {
        boolean has = false;
        if (photos != null) {
            for (PhotoItem item : photos) {
                // A name counts as used when any path contains it as a substring, not only when it
                // equals the path's last segment.
                if (item.getPath().contains(path)) {
                    has = true;
                    break;
                }
            }
        }
        return has;
    }

    public int getPhotoCount() {
        return photoCount;
    }

    private final static class PhotoViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public ImageButton deleteButton;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
            deleteButton = (ImageButton) itemView.findViewById(R.id.delete_tx);
        }
    }

    private class DeletePhotoListener implements View.OnClickListener {

        private PhotoItem photo;

        public DeletePhotoListener(PhotoItem photo) {
            this.photo = photo;
        }

        @Override
        public void onClick(View v) {
            if (photo != null) {
                EventLogger.logEvent("CartPageEvents", "Delete");
                removePhoto(photo);
                // Sent after the list has changed, so the handler's owner sees the reduced photo
                // set.
                handler.sendEmptyMessage(deleteMessageWhat);
            }
        }
    }
}
