/*
 * Binds online shares into grid cells and opens a share's detail page on tap. getView sizes new
 * cells from itemSize and fills in thumbnail, name and praise count. openDetail builds a
 * LocalWallpaperInfo and checks WallpaperDao for a saved copy of the share. It then starts
 * OnlineWpDetailActivity with both objects.
 */
package com.prirara.finger.gp.adapter;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.activity.OnlineWpDetailActivity;
import com.prirara.finger.gp.bean.LocalWallpaperInfo;
import com.prirara.finger.gp.bean.OnlineWallpaperInfo;
import com.prirara.finger.gp.data.WallpaperDao;
import com.prirara.finger.gp.image.ImageLoader;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid cells of the explore lists: thumbnail, name and praise count of each share. A tap opens
 * the share's detail page, with the local copy when one was downloaded.
 */
public class WallpaperGridAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<OnlineWallpaperInfo> wallpapers;
    /**
     * x is the cell width and y its height; if either is zero or less the inflated layout's own
     * size is kept.
     */
    private Point itemSize;

    public WallpaperGridAdapter(Context context, ArrayList<OnlineWallpaperInfo> wallpapers, Point itemSize) {
        this.context = context;
        this.wallpapers = wallpapers;
        this.itemSize = itemSize;
    }

    @Override
    public int getCount() {
        return wallpapers == null ? 0 : wallpapers.size();
    }

    @Override
    public Object getItem(int position) {
        return wallpapers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_wallpaper_grid, null);
            // Params are set only when the cell is first inflated, since recycled cells already
            // carry them.
            if (itemSize.x > 0 && itemSize.y > 0) {
                convertView.setLayoutParams(new AbsListView.LayoutParams(itemSize.x, itemSize.y));
            }
        }
        final OnlineWallpaperInfo info = wallpapers.get(position);
        ImageView thumbnail = (ImageView) convertView.findViewById(R.id.grid_wp_thumbnail);
        TextView nameView = (TextView) convertView.findViewById(R.id.grid_wp_name);
        TextView likeView = (TextView) convertView.findViewById(R.id.grid_wp_like_count);
        ImageLoader.getInstance().displayImage(info.getImageurl(), thumbnail, R.drawable.image_default1);
        nameView.setText(info.getName());
        // The count is shown as a plain decimal number.
        likeView.setText(String.valueOf(info.getPraise_num()));

        // Rebound on every bind so a recycled cell opens the share it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetail(info);
            }
        });
        return convertView;
    }

    /** A downloaded copy whose folder still exists is handed on as the local path. */
    private void openDetail(OnlineWallpaperInfo info) {
        // The create time is the moment of the tap, and the fixed values 5 and 1 are passed for
        // sync type and isupload.
        LocalWallpaperInfo local = new LocalWallpaperInfo();
        local.setCreate_time(System.currentTimeMillis());
        local.setSync_type(5);
        local.setIsupload(1);
        local.setRes_name(info.getName());
        // The saved record is looked up by share id.
        OnlineWallpaperInfo saved = WallpaperDao.getInstance(context).findByShareId(info.getShareid());
        // All three checks must pass; otherwise the local path stays unset and the detail page
        // gets the share as it came from the list.
        if (saved != null && saved.getLocal_path() != null && new File(saved.getLocal_path()).exists()) {
            // The path is also written onto the list's own OnlineWallpaperInfo, so it stays set
            // for later taps.
            info.setLocal_path(saved.getLocal_path());
            local.setLocal_res_path(saved.getLocal_path());
        }
        // Both the local and online objects are passed, with 1 as the last argument.
        OnlineWpDetailActivity.start(context, local, info, 1);
    }
}
