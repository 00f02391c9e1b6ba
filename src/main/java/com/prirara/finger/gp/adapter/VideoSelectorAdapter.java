/*
 * Binds local videos into square grid cells. Each cell shows a picture from thumbnail(), the
 * length as minutes and zero-padded seconds, and a tap that sends the VideoItem to the owner's
 * handler. setVideos swaps the whole list and redraws. thumbnail() prefers the video's own picture
 * file and otherwise extracts a frame once into the thumbnail cache folder, reusing that file on
 * later binds.
 */
package com.prirara.finger.gp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.activity.VideoSelectorActivity;
import com.prirara.finger.gp.bean.VideoItem;
import com.prirara.finger.gp.image.ImageLoader;
import com.prirara.finger.gp.utils.BitmapUtils;
import com.prirara.finger.gp.video.VideoScanConfig;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * The video picker's grid: square cells of itemWidth with the video's picture and its length as
 * m:ss. A tap hands the video to the owner as VideoSelectorActivity.MSG_VIDEO_SELECTED.
 */
public class VideoSelectorAdapter extends BaseAdapter {

    private Context context;
    private List<VideoItem> videos;
    private int itemWidth;
    /**
     * Receives MSG_VIDEO_SELECTED with the tapped VideoItem as obj.
     */
    private Handler handler;

    public VideoSelectorAdapter(Context context, List<VideoItem> videos, int itemWidth, Handler handler) {
        this.context = context;
        this.videos = videos;
        this.itemWidth = itemWidth;
        this.handler = handler;
    }

    /**
     * Replaces the list reference rather than copying it, then redraws.
     */
    public void setVideos(List<VideoItem> videos) {
        this.videos = videos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return videos == null ? 0 : videos.size();
    }

    @Override
    public Object getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_video_selector, null);
            convertView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemWidth));
        }
        final VideoItem video = videos.get(position);
        ImageView image = (ImageView) convertView.findViewById(R.id.video_thumbnail);
        TextView length = (TextView) convertView.findViewById(R.id.video_duration);
        // The duration is read in milliseconds and truncated to whole seconds: 125500 ms gives 125
        // s, shown as "2:05".
        int seconds = video.getDuration() / 1000;
        length.setText(String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60));
        // thumbnail() runs on every bind and may extract and save a frame the first time a video
        // is shown.
        ImageLoader.getInstance().displayLocalImage("file://" + thumbnail(video), image, R.drawable.defult_album);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.obtainMessage(VideoSelectorActivity.MSG_VIDEO_SELECTED, video).sendToTarget();
            }
        });
        return convertView;
    }

    /**
     * The video's picture: its own thumbnail, else a frame of the video kept in the thumbnail
     * cache folder after the first time.
     */
    private static String thumbnail(VideoItem video) {
        // The video's own thumbnail is used only if its path is non-empty and the file exists on
        // disk.
        if (!TextUtils.isEmpty(video.getThumbnail()) && new File(video.getThumbnail()).exists()) {
            return video.getThumbnail();
        }
        // The cache file is named by the hex form of the path's hashCode, so a hash of 255 gives
        // ff.jpg.
        File cached = new File(VideoScanConfig.getThumbnailCacheDir(), Integer.toHexString(video.getFilePath().hashCode())
                + ".jpg");
        if (!cached.exists()) {
            // The frame is taken at MINI_KIND size and written to the cache path, so the next bind
            // finds it and skips extraction.
            Bitmap frame = ThumbnailUtils.createVideoThumbnail(video.getFilePath(), MediaStore.Video.Thumbnails.MINI_KIND);
            BitmapUtils.save(cached.getPath(), frame, 80);
        }
        return cached.getPath();
    }
}
