// Stand-in for the photo-editor SDK's text editor panel (obfuscated name kept): see c.
package com.aviary.android.feather.sdk.a;

import android.content.res.Resources;
import android.os.Handler;

import com.aviary.android.feather.sdk.internal.services.e;

public class d extends c {
    public d(e host, Resources resources, Handler handler, int what) {
        super(host, resources);
    }
}
