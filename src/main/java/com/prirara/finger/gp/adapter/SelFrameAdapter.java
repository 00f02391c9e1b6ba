/*
 * Shows a horizontal strip of only those EditFrames whose selected flag is set, with one item
 * highlighted as current. rebuildIndex maps adapter positions to frame indexes and takes the first
 * selected frame as the default. Binding reads that frame from the file into a shared buffer. It
 * then draws either the frame's refLayout, scaled onto the holder's bitmap, or the converted YUV
 * frame. When a frame becomes current, by a click or by binding position 0 while it holds the
 * default, its mask is shown and the handler gets messageWhat with the frame index in arg1 and the
 * bitmap as obj. setFrames swaps in a new array and rebuilds the index.
 */
package com.prirara.finger.gp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.yuv.EditFrame;
import com.prirara.finger.gp.yuv.YUVUtils;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

public class SelFrameAdapter extends RecyclerView.Adapter {

    private int frameSize = 460800;
    private byte[] frameBuffer = new byte[frameSize];

    /**
     * Keys are adapter positions and values are Integer indexes into frames.
     */
    private Map positionMap = new HashMap();
    private EditFrame frames[];

    /**
     * One canvas is retargeted to each holder's bitmap as it is bound.
     */
    private Canvas canvas;
    /**
     * The index into frames of the current frame, or -1 after rebuildIndex finds no selected
     * frame. selectedPos holds its adapter position.
     */
    private int selectedFrame;
    private int selectedPos;
    private int frameWidth;
    private int frameHeight;

    private Context context;
    private RandomAccessFile file;
    private int messageWhat;
    private Handler handler;

    /**
     * The number of selected frames, as counted by rebuildIndex.
     */
    private int count;

    /**
     * Remembered so that a click can hide the previously highlighted item's mask.
     */
    private SelFrameHolder selectedHolder;

    public SelFrameAdapter(Context context, RandomAccessFile frameFile, EditFrame frames[],
                           int frameWidth, int frameHeight, Handler handler, int messageWhat) {
        this.context = context;
        this.file = frameFile;
        this.frames = frames;
        this.selectedPos = 0;
        this.selectedFrame = 0;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        this.handler = handler;
        this.messageWhat = messageWhat;
        this.canvas = new Canvas();
        rebuildIndex();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.item_selframe_image, parent, false);
        // Every item is fixed to frameWidth by frameHeight regardless of the layout's own size.
        view.setLayoutParams(new RelativeLayout.LayoutParams(frameWidth, frameHeight));
        SelFrameHolder holder = new SelFrameHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SelFrameHolder sfh = (SelFrameHolder) holder;
        int frameIndex = 0;
        try {
            frameIndex = (Integer) positionMap.get(position);
            // The raw frame is read even when refLayout is drawn instead, so the buffer always
            // holds this frame.
            file.seek((long) frameSize * frameIndex);
            file.read(frameBuffer);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (frames[frameIndex].refLayout != null) {
            // Draw the frame's layout scaled onto the thumbnail bitmap instead of the raw YUV frame
            View layout = frames[frameIndex].refLayout.getView();
            canvas.setBitmap(sfh.bitmap);
            // The matrix is reset and the scale reapplied on every layout draw.
            canvas.setMatrix(null);
            // For example, a 480x640 bitmap and a 720x960 layout give scaleW = scaleH ≈ 0.667, so
            // the layout fills the bitmap.
            float scaleW = sfh.bitmap.getWidth() / (float) layout.getWidth();
            float scaleH = sfh.bitmap.getHeight() / (float) layout.getHeight();
            canvas.scale(scaleW, scaleH);
            layout.draw(canvas);
        } else
            YUVUtils.getFrame(sfh.bitmap, frameBuffer, 480, 480, 960, 480, 640);
        sfh.image.setImageBitmap(sfh.bitmap);
        sfh.position = position;
        sfh.frameIndex = frameIndex;
        sfh.image.setOnClickListener(new SelFrameClickListener(sfh));
        // The item at selectedPos shows the mask and becomes selectedHolder. All others are
        // cleared because holders are recycled.
        if (position == selectedPos) {
            sfh.mask.setVisibility(View.VISIBLE);
            selectedHolder = sfh;
        } else
            sfh.mask.setVisibility(View.GONE);
        // When position 0 holds the default frame, it is forced to be current and the handler is
        // notified. This repeats each time position 0 is rebound while that still holds.
        if (position == 0 && frameIndex == selectedFrame) {
            selectedPos = 0;
            selectedHolder = sfh;
            sfh.mask.setVisibility(View.VISIBLE);
            Message.obtain(handler, messageWhat, frameIndex, 0, sfh.bitmap).sendToTarget();
        }
    }

    @Override
    public int getItemCount() {
        return count;
    }

    public void setFrames(EditFrame frames[]) {
        this.frames = frames;
        rebuildIndex();
        notifyDataSetChanged();
    }

    /**
     * Maps adapter positions to the indexes of the selected frames.
     */
    private void rebuildIndex() {
        // For example, selected flags [false, true, false, true] give map {0→1, 1→3}, count 2,
        // selectedPos 0 and selectedFrame 1. With no selected frames, count is 0, selectedFrame is
        // -1 and selectedPos keeps its old value.
        selectedFrame = -1;
        int frameIndex = 0;
        int position = 0;
        count = 0;
        positionMap.clear();
        for (EditFrame ef : frames) {
            if (ef.selected) {
                if (-1 == selectedFrame) {
                    selectedPos = position;
                    selectedFrame = frameIndex;
                }
                count++;
                positionMap.put(position, frameIndex);
                position++;
            }
            frameIndex++;
        }
    }

    private class SelFrameClickListener implements View.OnClickListener {

        private SelFrameHolder holder;

        public SelFrameClickListener(SelFrameHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // A click records both the position and the frame index, moves the mask from the old
            // holder to this one, and notifies the handler.
            selectedPos = holder.position;
            selectedFrame = holder.frameIndex;
            if (null != selectedHolder)
                selectedHolder.mask.setVisibility(View.GONE);
            holder.mask.setVisibility(View.VISIBLE);
            selectedHolder = holder;
            Message.obtain(handler, messageWhat, holder.frameIndex, 0, holder.bitmap).sendToTarget();
        }
    }

    private static final class SelFrameHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public View mask;
        public Bitmap bitmap;
        public int frameIndex;
        public int position;

        public SelFrameHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mask = itemView.findViewById(R.id.mask);
            // Each holder owns a 480x640 RGB_565 bitmap that every bind redraws into.
            bitmap = Bitmap.createBitmap(480, 640, Bitmap.Config.RGB_565);
        }
    }


}
