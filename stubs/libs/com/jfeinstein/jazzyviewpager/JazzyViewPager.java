// Stand-in for the JazzyViewPager library: a small working replacement, a plain ViewPager that
// keeps the transition effect and fade setting as state only (pages slide the standard way) and
// the page object registered for each position.
package com.jfeinstein.jazzyviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;

public class JazzyViewPager extends ViewPager {

    public enum TransitionEffect {
        Standard
    }

    private final SparseArray<Object> objects = new SparseArray<Object>();
    private TransitionEffect effect = TransitionEffect.Standard;
    private boolean fadeEnabled;

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTransitionEffect(TransitionEffect effect) {
        this.effect = effect;
    }

    public void setFadeEnabled(boolean enabled) {
        fadeEnabled = enabled;
    }

    public void setObjectForPosition(Object object, int position) {
        objects.put(position, object);
    }
}
