// Stand-in for the photo-editor SDK's image editor panel (obfuscated name kept): see c.
package com.aviary.android.feather.sdk.a;

import android.content.res.Resources;

public class e extends c {
    public e(com.aviary.android.feather.sdk.internal.services.e host, Resources resources) {
        super(host, resources);
    }
}
