package com.prirara.finger.gp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a blurred, dimmed copy of another view (set with setBlurredView) over the area they share.
 * The copy is drawn at an eighth of its size and stretched back with filtering, which blurs it.
 * Call invalidate() when the blurred view's content changes.
 */
public class BlurringView extends View {
    private static final int DOWNSAMPLE = 8;
    private static final int DIM_COLOR = 0x55000000;

    private View blurredView;
    private Bitmap smallBitmap;
    private Canvas smallCanvas;
    private boolean drawing;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect src = new Rect(), dst = new Rect();

    public BlurringView(Context context) {
        super(context);
    }

    public BlurringView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBlurredView(View view) {
        blurredView = view;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // drawing guards against a blurred view that holds this view and so draws it again
        if (blurredView == null || drawing || blurredView.getWidth() == 0 || blurredView.getHeight() == 0) {
            return;
        }
        int width = Math.max(1, blurredView.getWidth() / DOWNSAMPLE);
        int height = Math.max(1, blurredView.getHeight() / DOWNSAMPLE);
        if (smallBitmap == null || smallBitmap.getWidth() != width || smallBitmap.getHeight() != height) {
            smallBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            smallCanvas = new Canvas(smallBitmap);
        }
        smallBitmap.eraseColor(0);
        smallCanvas.save();
        smallCanvas.scale(1f / DOWNSAMPLE, 1f / DOWNSAMPLE);
        drawing = true;
        try {
            blurredView.draw(smallCanvas);
        } finally {
            drawing = false;
            smallCanvas.restore();
        }
        int[] own = new int[2], other = new int[2];
        getLocationInWindow(own);
        blurredView.getLocationInWindow(other);
        int left = other[0] - own[0], top = other[1] - own[1];
        src.set(0, 0, width, height);
        dst.set(left, top, left + blurredView.getWidth(), top + blurredView.getHeight());
        canvas.drawBitmap(smallBitmap, src, dst, paint);
        canvas.drawColor(DIM_COLOR);
    }
}
