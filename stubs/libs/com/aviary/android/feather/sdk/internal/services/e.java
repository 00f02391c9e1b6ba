// Stand-in for the photo-editor SDK's host interface (obfuscated name kept): what an editor may ask
// of the screen that shows it. The two hosts in the app implement different versions of it, so
// d() and j_() have empty defaults.
package com.aviary.android.feather.sdk.internal.services;

import android.app.Activity;
import android.graphics.Matrix;

import com.aviary.android.feather.sdk.internal.services.drag.DragLayer;

public interface e {
    <T> T a(Class<T> serviceClass);

    Activity a();

    Matrix b();

    void c();

    DragLayer e();

    void a(int value);

    void a(CharSequence text);

    void a(boolean enabled);

    default void d() {
    }

    default void j_() {
    }
}
