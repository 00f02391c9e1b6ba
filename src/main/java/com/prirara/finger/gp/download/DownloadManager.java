/*
 * Lazily creates one process-wide DownloadManager that owns a single com.h.a.d instance and
 * configures it once. The constructor picks a download folder, creates it, and passes it with the
 * number 3 and a TaskNameGenerator into a com.h.a.b.a_2 config that is handed to the downloader.
 * The folder is on external storage when that is mounted and under the app's private data
 * directory otherwise. WallpaperDownloader reaches the configured instance through
 * getInstance(context).getDownloader().
 */
package com.prirara.finger.gp.download;

import android.content.Context;
import android.os.Environment;

import com.h.a.i;
import com.prirara.finger.gp.utils.EditorResourceManager;

import java.io.File;

public class DownloadManager {
	
	/**
	 * Created through double-checked locking; volatile makes the fully constructed object visible
	 * to other threads.
	 */
	private static volatile DownloadManager instance;
	private com.h.a.d downloader;
	
	/**
	 * Only the first caller's context is used; contexts passed by later calls are ignored.
	 */
	public static DownloadManager getInstance(Context context) {
		if(instance == null) {
			synchronized (DownloadManager.class) {
				if(instance == null) {
					instance = new DownloadManager(context);
				}
			}
		}
		return instance;
	}
	
	public com.h.a.d getDownloader() {
		return downloader;
	}
	
	/**
	 * Returns info.a() unchanged, the same logic as UrlFileNameGenerator.
	 */
	public class TaskNameGenerator implements i {

		@Override
		public String a(com.h.a.h info) {
			return info.a();
		}
    }

	private DownloadManager(Context context) {
		downloader = com.h.a.d.a();

		com.h.a.b.a_2 config = new com.h.a.b.a_2(context);
		
		String path = null;
		if("mounted".equals(Environment.getExternalStorageState())){
			path = EditorResourceManager.DOWNLOAD_DIR;
		}else{
			path = Environment.getDataDirectory().getAbsolutePath() +
                    File.separator + "data" + File.separator + context.getPackageName() +
                    File.separator + "myShare" + File.separator + "Download";
		}
		
		File appDir = new File(path);
        if(!appDir.exists()) {
            appDir.mkdirs();
        }
        
        config.a(path);
        
        config.a(3);
        config.a(new TaskNameGenerator());
        downloader.a(config.a());
	}

}
