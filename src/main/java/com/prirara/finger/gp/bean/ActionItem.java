/*
 * Pairs a title with an optional drawable. The constructors take direct values or resource ids
 * resolved through the Context's resources, and the title-only constructor leaves the drawable
 * null.
 */
package com.prirara.finger.gp.bean;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ActionItem {

    public Drawable mDrawable;

    public CharSequence mTitle;

    public ActionItem(Drawable drawable, CharSequence title) {
        mDrawable = drawable;
        mTitle = title;
    }

    public ActionItem(CharSequence title) {
        mDrawable = null;
        mTitle = title;
    }

    public ActionItem(Context ctx, int titleId, int drawableId) {
        mTitle = ctx.getResources().getText(titleId);
        mDrawable = ctx.getResources().getDrawable(drawableId);
    }

    public ActionItem(Context ctx, CharSequence title, int drawableId) {
        mTitle = title;
        mDrawable = ctx.getResources().getDrawable(drawableId);
    }

    /**
     * Replaces only the title; the drawable stays as set.
     */
    public void setItemTv(CharSequence mTitle) {
        this.mTitle = mTitle;
    }
}
