package com.prirara.finger.gp.utils;

import android.content.Context;
import android.graphics.Color;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.bean.PureColorPhoto;

import java.util.ArrayList;

/**
 * The pure colours that the picker offers as backgrounds, read from the array pure_colors
 * ("#RRGGBB" entries) in its order. Each colour holds red, green and blue in rgb[0..2] and its
 * alpha in rgb[3].
 */
public class PureColorLoader {

    private Context context;

    public PureColorLoader(Context context) {
        this.context = context;
    }

    public ArrayList<PureColorPhoto> loadColors() {
        ArrayList<PureColorPhoto> colors = new ArrayList<PureColorPhoto>();
        for (String value : context.getResources().getStringArray(R.array.pure_colors)) {
            int color = Color.parseColor(value);
            PureColorPhoto photo = new PureColorPhoto();
            photo.rgb[0] = Color.red(color);
            photo.rgb[1] = Color.green(color);
            photo.rgb[2] = Color.blue(color);
            photo.rgb[3] = Color.alpha(color);
            colors.add(photo);
        }
        return colors;
    }
}
