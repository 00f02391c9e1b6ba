/*
 * Shows photo tiles that are solid colors, local files or online images, and on click passes the
 * chosen PhotoItem to the owner's Handler with the what code clickMessageWhat. bindHolder sizes
 * each tile to itemSize and picks how to draw it. PhotoClickListener either sends the item at once
 * or fetches it first through loadOnlineImage or loadFlickrImage. These look for a cached copy in
 * InfoDao or FlickrDao, drop stale records, and call downloadImage, whose callbacks post to the
 * listener's own Handler, which then forwards the ready item. Clicks do nothing until
 * setDownloadOnClick(true) is called.
 */
package com.prirara.finger.gp.adapter2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.bean.EffectResItem;
import com.prirara.finger.gp.bean.FlickrPhoto;
import com.prirara.finger.gp.bean.OnlineBgInfo;
import com.prirara.finger.gp.bean.PhotoAlbum;
import com.prirara.finger.gp.bean.PhotoItem;
import com.prirara.finger.gp.data.FlickrDao;
import com.prirara.finger.gp.data.InfoDao;
import com.prirara.finger.gp.download.DownloadListener;
import com.prirara.finger.gp.download.PhotoDownloader;
import com.prirara.finger.gp.image.ImageLoader;
import com.prirara.finger.gp.utils.BitmapUtils;
import com.prirara.finger.gp.utils.IdGenerator;
import com.prirara.finger.gp.utils.LogUtils;
import com.prirara.finger.gp.utils.NetworkUtils;
import com.prirara.finger.gp.utils.ScreenUtils;

import java.io.File;
import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter {

    private static final String TAG = PhotoAdapter.class.getSimpleName();
    private Context context;
    private List<PhotoItem> photoItems = null;
    /**
     * Width and height, in pixels, forced onto every tile's image.
     */
    private int itemSize;
    private Handler handler;
    /**
     * The what code used for every message sent to the owner's Handler.
     */
    private int clickMessageWhat;

    /**
     * 是否是本地图片
     */
    private boolean showLocalImage = true;

    /**
     * 点击图片时是否响应，在线图片会先下载
     */
    private boolean downloadOnClick;

    /**
     * These two codes are used only on the per-click Handler inside PhotoClickListener, never on
     * the owner's Handler.
     */
    private static final int MESSAGE_PIC_READY = 1;

    private static final int MESSAGE_DOWNLOAD_FAILED = 2;
    
    @Override
    public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder holder, int position) {
    	bindHolder((DownloadViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    	return createHolder(parent, viewType);
    }
    
    public PhotoAdapter(Context context, Handler handler, int itemSize, int clickMessageWhat) {
        this.context = context;
        this.itemSize = itemSize;
        this.handler = handler;
        this.clickMessageWhat = clickMessageWhat;
    }

    @Override
    public int getItemCount() {
        return photoItems == null ? 0 : photoItems.size();
    }

    public PhotoItem getItem(int position) {
        return photoItems == null ? null : photoItems.get(position);
    }

    public  DownloadViewHolder createHolder(ViewGroup group, int viewType) {
        View v = View.inflate(group.getContext(), R.layout.layout_image2_item, null);
        DownloadViewHolder holder = new DownloadViewHolder(v);

        return holder;
    }

    public void bindHolder(DownloadViewHolder holder, final int position) {
        // With a null or empty list nothing is bound.
        if (photoItems == null || photoItems.size() <= 0) {
            return;
        }

        PhotoItem item = photoItems.get(position);

        RelativeLayout.LayoutParams ll = (RelativeLayout.LayoutParams) holder.image.getLayoutParams();
        ll.height = itemSize;
        ll.width = itemSize;

        holder.image.setLayoutParams(ll);

        // Color items: position 0 shows the transparency drawable, and every other position gets a
        // square bitmap one eighth of the screen width, filled with the item's rgb. For example, a
        // 1080-pixel-wide screen gives 1080 / 8 = 135, so a 135 by 135 bitmap.
        if (item.getPureImage() != null) {
            if (position == 0) {
                holder.image.setImageResource(R.drawable.item_transparency);
            } else {
                Point point = ScreenUtils.getScreenSize(context);
                Bitmap bitmap = BitmapUtils.createColorBitmap(point.x / 8, point.x / 8, item.getPureImage().rgb);
                holder.image.setImageBitmap(bitmap);
            }
        } else {
            if (item.getInfo() != null || item.getFlickr() != null) {
                showLocalImage = false;
            }

            String imgPath = item.getPath();
            if (showLocalImage) {
                ImageLoader.getInstance().displayLocalImage(Uri.parse("file://" + imgPath).toString(), holder.image, R.drawable.defult_album);
            } else {
                ImageLoader.getInstance().displayImage(imgPath, holder.image, R.drawable.defult_album);
            }
        }

        // A new listener on each bind ties the click to this item and this holder.
        holder.image.setOnClickListener(new PhotoClickListener(item, holder));
    }

    public void setPhotoItems(List<PhotoItem> photoItems) {
        if (photoItems != null) {
            this.photoItems = photoItems;
            notifyDataSetChanged();
        }
    }
    
    /**
     * Swaps in the album's list only when its hashCode differs from the current list's, so setting
     * the same album again skips the rebind.
     */
    public void setAlbum(PhotoAlbum album) {
    	if (album != null && album.getBitList() != null && 
        		(photoItems == null || photoItems.hashCode() != album.getBitList().hashCode())) {
    		photoItems = album.getBitList();
    		notifyDataSetChanged();
        }
    }

    public void setDownloadOnClick(boolean downloadOnClick) {
        this.downloadOnClick = downloadOnClick;
    }

    public void setShowLocalImage(boolean showLocalImage) {
        this.showLocalImage = showLocalImage;
    }

    private class PhotoClickListener implements View.OnClickListener {
        private PhotoItem item;
        /**
         * Built with no Looper argument, so it runs on the thread that created the listener, which
         * is normally the UI thread during binding. It receives only this item's download results
         * and forwards a ready item to the owner.
         */
        private Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MESSAGE_PIC_READY:
                        holder.downloadProgress.setVisibility(View.GONE);
                        // msg.obj is the PhotoItem whose local path downloadImage has just set.
                        PhotoAdapter.this.handler.sendMessage(PhotoAdapter.this.handler.obtainMessage(clickMessageWhat, msg.obj));
                        break;
                    case MESSAGE_DOWNLOAD_FAILED:
                        holder.downloadProgress.setVisibility(View.GONE);
                        Toast toast = Toast.makeText(context, R.string.hint_down_pic_failed, Toast.LENGTH_SHORT);
                        toast.show();
                        break;
                }
            }
        };
        private DownloadViewHolder holder;

        public PhotoClickListener(PhotoItem item, DownloadViewHolder holder) {
            if (item != null) {
                this.item = item;
                this.holder = holder;
            }
        }

        @Override
        public void onClick(View v) {
            // Online and Flickr items are sent at once only when a non-empty cached path comes
            // back. Otherwise the send waits for MESSAGE_PIC_READY from the download. Other items
            // are sent directly.
            if (downloadOnClick) {
                if (item.getInfo() != null) {
                    String imgPath = loadOnlineImage(context, item, holder, handler);
                    if (!TextUtils.isEmpty(imgPath)) {
                        item.getInfo().setLocal_stand_image(imgPath);
                        PhotoAdapter.this.handler.sendMessage(PhotoAdapter.this.handler.obtainMessage(clickMessageWhat, item));
                    }
                } else if (item.getFlickr() != null) {
                    String imgPath = loadFlickrImage(context, item, holder, handler);
                    if (!TextUtils.isEmpty(imgPath)) {
                        item.getFlickr().local_image_uri = imgPath;
                        PhotoAdapter.this.handler.sendMessage(PhotoAdapter.this.handler.obtainMessage(clickMessageWhat, item));
                    }
                } else {
                	PhotoAdapter.this.handler.sendMessage(PhotoAdapter.this.handler.obtainMessage(clickMessageWhat, item));
                }
            }
        }
    }

    /**
     * Returns null on bad input, or when the cached file is gone and a new download has been
     * started. Returns an empty string when there is no record, or the record has no path, again
     * after starting a download. Otherwise it returns the cached path. The caller treats null and
     * empty alike.
     */
    private String loadOnlineImage(Context context, PhotoItem item, DownloadViewHolder holder, Handler handler) {
        String localImagePath = null;
        if (context == null || item == null || holder == null) {
            Log.e(TAG, " ******** context is null or OnlineBgInfo is null, Please check code!");
            return localImagePath;
        }

        OnlineBgInfo info = item.getInfo();
        if (info == null) {
            Log.e(TAG, " ******** OnlineBgInfo is null , Please check code!");
            return localImagePath;
        }


        // From here on, an empty or null result means a download was started, and the caller must
        // wait for MESSAGE_PIC_READY.
        localImagePath = "";
        OnlineBgInfo localInfo = InfoDao.getInstance(context).findById(info.getId());
        if (localInfo == null) {
            downloadImage(context, item, holder, handler);
        } else {
            localImagePath = localInfo.getLocal_stand_image();
            LogUtils.d("---Online Pic get from local----" + localImagePath);
            if (TextUtils.isEmpty(localImagePath)) {
                // A record with no path, or whose file is missing, is deleted before downloading
                // again.
                InfoDao.getInstance(context).deleteById(localInfo.getId());
                downloadImage(context, item, holder, handler);
            } else {
                File bitmapFile = new File(localImagePath);
                if (!bitmapFile.exists()) {
                    InfoDao.getInstance(context).deleteById(localInfo.getId());
                    downloadImage(context, item, holder, handler);
                    localImagePath = null;
                }
            }
        }

        return localImagePath;
    }

    /**
     * Same flow and return values as loadOnlineImage, but keyed by the Flickr photo id in
     * FlickrDao and reading local_image_uri.
     */
    private String loadFlickrImage(Context context, PhotoItem item, DownloadViewHolder holder, Handler handler) {
        String localImagePath = null;
        if (context == null || item == null || holder == null) {
            Log.e(TAG, " ******** context is null or FlickrPhoto is null, Please check code!");
            return localImagePath;
        }

        FlickrPhoto photo = item.getFlickr();
        if (photo == null) {
            Log.e(TAG, " ******** FlickrPhoto is null , Please check code!");
            return localImagePath;
        }

        localImagePath = "";
        FlickrPhoto localPhoto = FlickrDao.getInstance(context).findById(photo.id);
        if (localPhoto == null) {
            downloadImage(context, item, holder, handler);
        } else {
            localImagePath = localPhoto.local_image_uri;
            LogUtils.d("---Flickr Pic get from local----" + localImagePath);
            if (TextUtils.isEmpty(localImagePath)) {
                FlickrDao.getInstance(context).deleteById(localPhoto.id);
                downloadImage(context, item, holder, handler);
            } else {
                File bitmapFile = new File(localImagePath);
                if (!bitmapFile.exists()) {
                    FlickrDao.getInstance(context).deleteById(localPhoto.id);
                    downloadImage(context, item, holder, handler);
                    localImagePath = null;
                }
            }
        }

        return localImagePath;
    }


    /**
     * Without a network this only shows a toast. With one, it shows the holder's progress view,
     * which the per-click Handler hides again on either result.
     */
    private void downloadImage(Context context, final PhotoItem photoItem, final DownloadViewHolder holder, final Handler handler) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            holder.downloadProgress.setVisibility(View.VISIBLE);

            // Flickr downloads get the prefix flickr_ in front of the generated id.
            String bitmapName = IdGenerator.generateId();

            if (photoItem.getFlickr() != null) {
                bitmapName = "flickr_" + bitmapName;
            } 

            PhotoDownloader photoDownloader = new PhotoDownloader(context, photoItem, bitmapName);
            photoDownloader.startDownload();
            photoDownloader.setListener(new DownloadListener() {
                @Override
                public void onDownloadSuccess(EffectResItem item, String imagePath) {
                    // Stores the new path on the same item object before posting it, so the
                    // receiver can read it from the item.
                    if (photoItem.getInfo() != null) {
                        photoItem.getInfo().setLocal_stand_image(imagePath);
                    } else if (photoItem.getFlickr() != null) {
                        photoItem.getFlickr().local_image_uri = imagePath;
                    }

                    handler.sendMessage(handler.obtainMessage(MESSAGE_PIC_READY, photoItem));
                }

                @Override
                public void onDownloadFailed() {
                    // A failure carries no item, so the per-click Handler only hides the progress
                    // view and shows a toast, and the owner is not told.
                    handler.sendMessage(handler.obtainMessage(MESSAGE_DOWNLOAD_FAILED));
                }
            });
        } else {
            Toast toast = Toast.makeText(context, R.string.network_not_available, Toast.LENGTH_SHORT);
            toast.show();
        }
    }
}
