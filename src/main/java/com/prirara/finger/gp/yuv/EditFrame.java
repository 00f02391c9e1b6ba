package com.prirara.finger.gp.yuv;

import android.view.View;

import com.aviary.android.feather.sdk.a.c;

/**
 * One recorded frame in the frame editor: its place in the recording, whether it is kept, and
 * what is laid over it (the editor panel of the frame, or a view drawn in place of it).
 */
public class EditFrame {

    /** A view that stands for the frame's picture when the frame is drawn. */
    public interface RefLayout {
        View getView();
    }

    public int index;
    public boolean selected;
    public c editor;
    public RefLayout refLayout;
}
