/*
 * Shows a grid of square image thumbnails and decides from the mode what a tap does. The
 * constructor copies every image URL into imagePaths, so that a tap in mode 0 can hand the whole
 * set and the tapped index to CommunicationImageActivity. In mode 1 a tap fetches wallpaper info
 * by the image id on the application executor and posts the outcome to a handler on the UI thread.
 * That handler looks for an existing downloaded copy through WallpaperDao or the online wallpaper
 * directory, then opens the detail screen through openWallpaper. Each click listener holds its own
 * fetched wallpaper, so taps on different cells don't share results.
 */
package com.prirara.finger.gp.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.activity.CommunicationImageActivity;
import com.prirara.finger.gp.activity.OnlineWpDetailActivity;
import com.prirara.finger.gp.application.MagicApplication;
import com.prirara.finger.gp.bean.CommunicationImageInfo;
import com.prirara.finger.gp.bean.LocalWallpaperInfo;
import com.prirara.finger.gp.bean.OnlineWallpaperInfo;
import com.prirara.finger.gp.data.WallpaperDao;
import com.prirara.finger.gp.image.ImageLoadManager;
import com.prirara.finger.gp.net.api.WallpaperInfoApi;
import com.prirara.finger.gp.utils.EditorResourceManager;
import com.prirara.finger.gp.utils.NetworkUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.util.ArrayList;

public class CommunicationImageAdapter extends BaseAdapter {
    private Context context;
    /**
     * Must be non-null at construction because the constructor iterates it. Later accessors still
     * guard against null.
     */
    private ArrayList<CommunicationImageInfo> images;
    /**
     * Image URLs in list order, so an index into images is also an index into this list.
     */
    private ArrayList<String> imagePaths = new ArrayList<String>();
    /**
     * One placeholder drawable covers loading, an empty URI and a failed load. Results are cached
     * both in memory and on disk.
     */
    private DisplayImageOptions options;
    /**
     * Used directly as the cell's width and height in layout pixels.
     */
    private int columns;
    /**
     * Only 0 and 1 change behaviour. Any other value leaves the flag's visibility as it was and
     * makes taps do nothing.
     */
    private int mode;
    
    public CommunicationImageAdapter(Context context, ArrayList<CommunicationImageInfo> images, int columns, int mode) {
        this.context = context;
        this.images = images;
        this.columns = columns;
        this.mode = mode;
        
        for (CommunicationImageInfo info : images) {
            imagePaths.add(info.image);
        }
        
        options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.mis_default_error)
        .showImageForEmptyUri(R.drawable.mis_default_error)
        .showImageOnFail(R.drawable.mis_default_error)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .build();
    }
    
    public int getCount() {
        return (images == null) ? 0: images.size();
    }

    public Object getItem(int position) {
        return getImage(position);
    }

    public CommunicationImageInfo getImage(int position) {
        return (images == null) ? null : images.get(position);
    }

    public long getItemId(int id) {
        // Every row reports id 0.
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        
        if (images == null) {
            view = null;
        } else {
            final CommunicationImageInfo image = images.get(position);
            ViewHolder holder = new ViewHolder();
            
            if (convertView == null) {
                view = View.inflate(context, R.layout.item_publish_image, null);
                holder.imageView = (ImageView)view.findViewById(R.id.album_image);
                holder.flagView = (ImageView)view.findViewById(R.id.work_flag);
                
                view.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            
            // The thumbnail is forced square on every bind; for example, columns 240 gives a 240
            // by 240 view. The cast requires the image view's parent to be a RelativeLayout.
            RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams)holder.imageView.getLayoutParams();
            layout.height = columns;
            layout.width = columns;
            holder.imageView.setLayoutParams(layout);
            
            ImageLoadManager.getInstance().displayImage(image.image, holder.imageView, options);
            
            // Visibility is set in both modes because a recycled row keeps whatever state it had
            // before.
            if (mode == 0) {
                holder.flagView.setVisibility(View.GONE);
            } else if (mode == 1) {
                holder.flagView.setVisibility(View.VISIBLE);
            }
            
            // The position is captured so that a mode 0 tap can open the preview at this index in
            // imagePaths.
            holder.imageView.setOnClickListener(new ImageClickListener(image, position));
        }
        
        return view;
    }
    
    private static class ViewHolder {
        private ImageView imageView;
        private ImageView flagView;
    }
    
    private class ImageClickListener implements View.OnClickListener {
        /**
         * Message codes that fetchWallpaper sends to the handler below, one for success and one
         * for failure.
         */
        private final static int MSG_SHOW_LOCAL = 1;
        private final static int MSG_FETCH_FAILED = 2;
        private int position;
        private CommunicationImageInfo info;
        /**
         * Starts as an empty object and is replaced on the worker thread by the fetch result. The
         * handler reads it only after a success message, so at that point it holds the fetched
         * info.
         */
        private OnlineWallpaperInfo wallpaper = new OnlineWallpaperInfo();
        
        public ImageClickListener(CommunicationImageInfo info, int position) {
            this.info = info;
            this.position = position;
        }
        
        @Override
        public void onClick(View v) {
            // mode 0 previews the images, mode 1 opens the wallpaper behind the image
            if (mode == 0) {
                Intent intent = new Intent(context, CommunicationImageActivity.class);
                intent.putExtra("image_index", position);
                intent.putStringArrayListExtra("image_select", imagePaths);
                intent.putExtra("preview_type", 1);
                context.startActivity(intent);
            } else if (mode == 1) {
                fetchWallpaper(info.id);
            }
        }
        
        /**
         * Created while the listener is built in getView, so it binds to the UI thread's looper
         * and its messages run there.
         */
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_SHOW_LOCAL: {
                        // Looks for a local copy by share id. With no database record it checks
                        // the online wallpaper directory for a file named after the share id. With
                        // a record it uses the recorded path if that file still exists. A hit
                        // opens the wallpaper with that path set, and a miss falls back to
                        // saveLocalRecord.
                        String shareId = wallpaper.getShareid();
                        OnlineWallpaperInfo record = WallpaperDao.getInstance(context).findByShareId(shareId);
                        
                        if (record == null) {
                            // The share id is appended straight to the directory constant, with no
                            // separator added here.
                            File file = new File(EditorResourceManager.ONLINE_WALLPAPER_DIR + shareId);
                            if (file.exists()) {
                                // A found file opens with a blank LocalWallpaperInfo, unlike
                                // saveLocalRecord, which fills in a creation time and flag values
                                // first.
                                LocalWallpaperInfo local = new LocalWallpaperInfo();
                                wallpaper.setLocal_path(file.getPath());
                                openWallpaper(local, wallpaper);
                            } else {
                                saveLocalRecord();
                            }
                        } else {
                            File local = new File(record.getLocal_path());
                            
                            if (local.exists()) {
                                LocalWallpaperInfo file = new LocalWallpaperInfo();
                                wallpaper.setLocal_path(record.getLocal_path());
                                openWallpaper(file, wallpaper);
                            } else {
                                // the stored file is gone, so drop its record
                                WallpaperDao.getInstance(context).deleteByLocalPath(record.getLocal_path());
                                saveLocalRecord();
                            }
                        }
                        
                        break;
                    }
                    case MSG_FETCH_FAILED: {
                        Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    default :
                        break;
                }
            }
        };
        
        /**
         * Builds a new local record stamped with the current time and fixed flag values, then
         * opens the wallpaper with it. openWallpaper sets isupload to 1 again.
         */
        private void saveLocalRecord() {
            LocalWallpaperInfo local = new LocalWallpaperInfo();
            local.setCreate_time(System.currentTimeMillis());
            local.setIsdefault_name(0);
            local.setSync_type(5);
            local.setIsupload(1);
            
            openWallpaper(local, wallpaper);
        }
        
        /**
         * When offline, a toast shows and nothing is fetched. When online, the network call runs
         * on the application executor and only a message id crosses back to the UI thread. A null
         * result maps to the failure toast.
         */
        private void fetchWallpaper(final String shareId) {
            if (NetworkUtils.isNetworkAvailable(context)) {
                MagicApplication.getInstance().executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        WallpaperInfoApi wallpaperInfo = new WallpaperInfoApi(context);
                        wallpaper = wallpaperInfo.fetchWallpaperInfo(shareId);
                        
                        if (wallpaper != null) {
                            handler.sendEmptyMessage(MSG_SHOW_LOCAL);
                        } else {
                            handler.sendEmptyMessage(MSG_FETCH_FAILED);
                        }
                    }
                });
            } else {
                Toast.makeText(context, R.string.network_not_available, Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    /**
     * Copies the name and local path from the online info into the local record and sets isupload
     * to 1. It then starts the detail screen with both records and the fixed value 5.
     */
    private void openWallpaper(LocalWallpaperInfo local, OnlineWallpaperInfo wallpaper) {
        local.setRes_name(wallpaper.getName());
        local.setLocal_res_path(wallpaper.getLocal_path());
        local.setIsupload(1);
        
        OnlineWpDetailActivity.start(context, local, wallpaper, 5);
    }
}
