// Stand-in for the photo-editor SDK's editor panel (obfuscated name kept): a plain stand-in that
// shows the picture it is given in an ImageView (id "aviary_image" of the app) and edits nothing.
package com.aviary.android.feather.sdk.a;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.aviary.android.feather.sdk.internal.services.e;

public class c {

    /** Hears that the editor changed its picture; the stand-in never changes it. */
    public interface c_2 {
        void a(c editor);
    }

    private final Resources resources;
    private View view;
    private ImageView image;

    public c(e host, Resources resources) {
        this.resources = resources;
    }

    /** Builds the editor's view: the picture filling a RelativeLayout. */
    public View a(LayoutInflater inflater) {
        RelativeLayout layout = new RelativeLayout(inflater.getContext());
        image = new ImageView(inflater.getContext());
        image.setId(resources.getIdentifier("aviary_image", "id", inflater.getContext().getPackageName()));
        layout.addView(image, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        view = layout;
        return view;
    }

    /** The view built by a(LayoutInflater). */
    public View a() {
        return view;
    }

    public void a(Bitmap bitmap, Bundle options) {
        if (image != null) {
            image.setImageBitmap(bitmap);
        }
    }

    public void a(c_2 listener) {
    }

    /** Starts the text tool; the stand-in has none. */
    public void y() {
    }

    /** Sets the text colour; the stand-in draws no text. */
    public void b(int color) {
    }
}
