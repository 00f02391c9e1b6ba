/*
 * Shows the publish screen's image thumbnails in a grid, where an empty-string path stands for an
 * add cell. Mode 0 treats paths as local files and opens the multi-image selector from the add
 * cell. Mode 1 treats paths as loadable URIs, shows a work flag on each image, and opens the
 * user's own works screen for picking. Tapping an image removes the "" entry from the shared list
 * and opens a preview screen for a result, passing the tapped index and, in mode 1, the share
 * list. setPaths swaps in a new list and refreshes the grid.
 */
package com.prirara.finger.gp.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.activity.CommunicationImageActivity;
import com.prirara.finger.gp.activity.OnlineUserWorksActivity;
import com.prirara.finger.gp.activity.PublishActivity;
import com.prirara.finger.gp.image.ImageLoader;
import com.prirara.finger.gp.multiimage.MultiImageSelectorActivity;
import com.prirara.finger.gp.utils.UserPrefs;

import java.util.ArrayList;

public class PublishImageAdapter extends BaseAdapter {

    /**
     * Cast to PublishActivity when an image is tapped, so the adapter has to be built with that
     * activity as its context.
     */
    private Context context;
    private ArrayList<String> paths;
    private ArrayList<String> sharePaths;
    private int itemSize;
    /**
     * 0 selects local files and the selector; 1 selects works URIs and the works screen.
     */
    private int mode;

    public PublishImageAdapter(Context context, ArrayList<String> paths, int itemSize, int mode) {
        this.context = context;
        this.paths = paths;
        this.itemSize = itemSize;
        this.mode = mode;
    }

    public PublishImageAdapter(Context context, ArrayList<String> paths, ArrayList<String> sharePaths, int itemSize, int mode) {
        this.context = context;
        this.paths = paths;
        this.sharePaths = sharePaths;
        this.itemSize = itemSize;
        this.mode = mode;
    }

    @Override
    public int getCount() {
        return paths == null ? 0 : paths.size();
    }

    @Override
    public Object getItem(int position) {
        return getPath(position);
    }

    public String getPath(int position) {
        return paths == null ? null : paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position itself.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (paths == null) {
            convertView = null;
        } else {
            final String path = paths.get(position);

            // Replaced by the tagged holder when convertView is recycled.
            ThumbHolder holder = new ThumbHolder();
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_publish_image, null);
                holder.albumImage = (ImageView) convertView.findViewById(R.id.album_image);
                holder.workFlag = (ImageView) convertView.findViewById(R.id.work_flag);
                convertView.setTag(holder);
            } else {
                holder = (ThumbHolder) convertView.getTag();
            }

            // The album image is resized to an itemSize square on each bind; the cast requires
            // RelativeLayout params.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.albumImage.getLayoutParams();
            layoutParams.height = itemSize;
            layoutParams.width = itemSize;
            holder.albumImage.setLayoutParams(layoutParams);

            // An empty path is the "add image" placeholder
            if (path.isEmpty()) {
                holder.albumImage.setImageResource(R.drawable.publish_image_add);
                holder.workFlag.setVisibility(View.GONE);
            } else {
                if (mode == 0) {
                    ImageLoader.getInstance().loadImage("file://" + path, holder.albumImage, R.drawable.defult_album);
                    holder.workFlag.setVisibility(View.GONE);
                } else if (mode == 1) {
                    ImageLoader.getInstance().loadImage(path, holder.albumImage, R.drawable.defult_album);
                    holder.workFlag.setVisibility(View.VISIBLE);
                }
            }

            // A new listener on each bind captures this cell's path and position.
            holder.albumImage.setOnClickListener(new ImageClickListener(path, position));
        }
        return convertView;
    }

    public void setPaths(ArrayList<String> paths) {
        this.paths = paths;
        this.notifyDataSetChanged();
    }

    private static class ThumbHolder {
        private ImageView albumImage;
        private ImageView workFlag;
    }

    private class ImageClickListener implements View.OnClickListener {
        private String path;
        private int index;

        public ImageClickListener(String path, int index) {
            this.path = path;
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            if (path.isEmpty()) {
                // Removes the placeholder from the shared list in place before launching, so the
                // next screen receives only real paths.
                paths.remove("");
                if (mode == 0) {
                    Intent intent = new Intent(context, MultiImageSelectorActivity.class);
                    if (paths != null) {
                        intent.putStringArrayListExtra("default_list", paths);
                    }
                    context.startActivity(intent);
                } else if (mode == 1) {
                    Intent intent = new Intent(context, OnlineUserWorksActivity.class);
                    Bundle b = new Bundle();
                    // The works screen gets the signed-in user's own profile from UserPrefs, and
                    // for_publish marks that it was opened to pick images.
                    b.putString("uid", UserPrefs.getUid(context));
                    b.putString("nick", UserPrefs.getNick(context));
                    b.putString("avatar", UserPrefs.getAvatar(context));
                    b.putString("sign", UserPrefs.getSign(context));
                    intent.putExtras(b);
                    intent.putExtra("for_publish", true);
                    context.startActivity(intent);
                }

            } else {
                // The list sent as image_select has no placeholder; index is the tapped cell's
                // grid position.
                paths.remove("");
                Intent intent = new Intent(context, CommunicationImageActivity.class);
                intent.putExtra("image_index", index);
                intent.putStringArrayListExtra("image_select", paths);
                // Local previews use preview_type 2; works previews use preview_type 1 with
                // res_type 1 and carry sharePaths.
                if (mode == 0) {
                    intent.putExtra("preview_type", 2);
                } else if (mode == 1) {
                    intent.putStringArrayListExtra("shareid_list", sharePaths);
                    intent.putExtra("preview_type", 1);
                    intent.putExtra("res_type", 1);
                }
                ((PublishActivity) context).startActivityForResult(intent, 256);
            }
        }
    }
}
