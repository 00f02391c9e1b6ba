/*
 * Shows a grid of frames read from a raw file and lets the user toggle which frames are kept.
 * Frames are stored back to back at a fixed size. Each item seeks to its frame, reads it into one
 * shared buffer and converts it with YUVUtils.getFrame into a 480x640 bitmap owned by that view.
 * The caller's selected array is both the item source and the result, and clicks update it in
 * place. The handler gets message 100 with a bitmap when a fresh view is built for position 0 and
 * on every toggle. recycleBitmaps frees every bitmap the adapter created.
 */
package com.prirara.finger.gp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.yuv.YUVUtils;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class FrameDeleteAdapter extends BaseAdapter {

    /**
     * Frames are contiguous, so frame n starts at byte 460800 * n; frame 3, for example, starts at
     * 1,382,400.
     */
    private int frameSize = 460800;
    /**
     * One buffer is shared by every getView call, so each call overwrites the bytes read for the
     * previous item before converting its own.
     */
    private byte[] frameBuffer = new byte[frameSize];

    Context context;
    private RandomAccessFile file;
    /**
     * Owned by the caller: its length is the item count, and true means the frame is kept and its
     * mask is hidden.
     */
    private boolean[] selected;
    private Handler handler;
    private ArrayList<Bitmap> bitmaps;
    private int thumbSize;

    private FrameClickListener clickListener = new FrameClickListener();

    public FrameDeleteAdapter(Context context, RandomAccessFile file,
                              boolean[] selected, int sampleSize, Handler writeHandler) {
        this.context = context;
        this.file = file;
        this.selected = selected;
        this.handler = writeHandler;
        this.thumbSize = sampleSize;
        bitmaps = new ArrayList<Bitmap>();
    }

    @Override
    public int getCount() {
        return selected.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FrameHolder holder = null;
        if (convertView == null) {
            holder = new FrameHolder();
            convertView = View.inflate(context, R.layout.item_delframe_image, null);
            holder.image = (ImageView) convertView.findViewById(R.id.iv);
            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.mask = convertView.findViewById(R.id.mask);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.image.getLayoutParams();
            params.width = params.height = thumbSize;
            params = (RelativeLayout.LayoutParams) holder.mask.getLayoutParams();
            params.width = params.height = thumbSize;
            // Each newly inflated view allocates its own bitmap and records it in bitmaps so
            // recycleBitmaps can free it. Reused views keep the bitmap they already have.
            holder.bitmap = Bitmap.createBitmap(480, 640, Bitmap.Config.RGB_565);
            bitmaps.add(holder.bitmap);
            convertView.setTag(holder);
            convertView.setOnClickListener(clickListener);
            // The message is sent only when position 0 gets a freshly inflated view, not when a
            // recycled view is bound there.
            if (position == 0) {
                handler.obtainMessage(100, holder.bitmap).sendToTarget();
            }
        } else
            holder = (FrameHolder) convertView.getTag();
        // This is set on every bind because the shared click listener reads it to know which entry
        // of selected to flip.
        holder.index = position;

        try {
            // The offset is a long product, so it stays positive past position 4660 (4660 *
            // 460800 = 2,147,328,000).
            file.seek((long) frameSize * position);
            // If an IOException occurs, only the stack trace is printed, and the buffer keeps
            // whatever it last held.
            file.read(frameBuffer);
        } catch (IOException e) {
            e.printStackTrace();
        }
        YUVUtils.getFrame(holder.bitmap, frameBuffer, 480, 480, 960, 480, 640);
        holder.image.setImageBitmap(holder.bitmap);
        // A selected frame hides the mask and an unselected one shows it, matching the rule the
        // click listener writes back.
        if (selected[position]) {
            holder.mask.setVisibility(View.GONE);
        } else
            holder.mask.setVisibility(View.VISIBLE);
        return convertView;
    }

    /**
     * Every bitmap ever created is recycled, and already recycled ones are skipped. The list is
     * not cleared, so calling this again changes nothing.
     */
    public void recycleBitmaps() {
        for (Bitmap b : bitmaps) {
            if (b != null && !b.isRecycled()) {
                b.recycle();
            }
        }
    }

    /**
     * One instance serves all views. It flips the mask, stores true in selected when the mask is
     * now hidden, and sends message 100 with that view's bitmap.
     */
    private class FrameClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            FrameHolder holder = (FrameHolder) v.getTag();
            int visibility = holder.mask.getVisibility() == View.GONE ? View.VISIBLE : View.GONE;
            holder.mask.setVisibility(visibility);
            selected[holder.index] = visibility == View.GONE;
            handler.obtainMessage(100, holder.bitmap).sendToTarget();
        }
    }

    private static class FrameHolder {
        private ImageView image;
        private View mask;
        private int index;
        private Bitmap bitmap;
    }
}
