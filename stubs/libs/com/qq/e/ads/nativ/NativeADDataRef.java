// Stand-in for the native-ad SDK's ad data: no ad service is present, so nothing supplies one.
package com.qq.e.ads.nativ;

import android.view.View;

public interface NativeADDataRef {
    String getTitle();

    String getDesc();

    String getIconUrl();

    String getImgUrl();

    boolean isAPP();

    /** 0 not downloaded, 1 installed, 2 update, 4 downloading, 8 downloaded, 16 failed. */
    int getAPPStatus();

    int getProgress();

    void onExposured(View view);

    void onClicked(View view);
}
