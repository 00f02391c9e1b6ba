// Stand-in for the photo-editor SDK's drag layer (a view the host may offer to editors).
package com.aviary.android.feather.sdk.internal.services.drag;

import android.content.Context;
import android.widget.FrameLayout;

public class DragLayer extends FrameLayout {
    public DragLayer(Context context) {
        super(context);
    }
}
