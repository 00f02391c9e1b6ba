/*
 * Live wallpaper service whose only customisation is the renderer it supplies: a
 * FolderRenderWrapper built with this service and a Handler bound to the Looper of the thread
 * calling createRenderWrapper.
 */
package com.prirara.finger.gp;

import android.os.Handler;

import com.melvinia.core.JellyFishNativeWrapper;
import com.melvinia.core.wallpaper.E3dLiveWallpaperService;
import com.prirara.finger.wallpaper.FolderRenderWrapper;

public class MagicLiveWallpaperService extends E3dLiveWallpaperService {
    @Override
    protected JellyFishNativeWrapper createRenderWrapper(E3dLiveWallpaperService service) {
        return new FolderRenderWrapper(this, new Handler());
    }
}
