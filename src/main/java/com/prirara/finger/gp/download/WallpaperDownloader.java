/*
 * Fetches an online wallpaper package in stages through the shared DownloadManager downloader and
 * notifies a caller handler as scene archives are unpacked. startDownload queues the thumbnail and
 * each listed file under ONLINE_WALLPAPER_DIR plus the share id. Each task gets a callback from
 * createCallback that posts its target path back to downloadHandler. When imageConfig.js is
 * posted, the handler queues the shared assets it lists; when scene.xml is posted, it queues one
 * zip per scene entry. Each zip posted with MSG_UNZIP is unpacked and reported to callbackHandler.
 * Only targets whose canonical path lies under the wallpaper folder are queued.
 */
package com.prirara.finger.gp.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.bean.OnlineWallpaperInfo;
import com.prirara.finger.gp.utils.EditorResourceManager;
import com.prirara.finger.gp.utils.FileCopier;
import com.prirara.finger.gp.utils.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * @ClassName: WallpaperDownloader.java
 * @Description:  壁纸下载
 */

public class WallpaperDownloader {
	/**
	 * Only MSG_DOWNLOAD_FILE and MSG_UNZIP have cases in downloadHandler; messages with
	 * MSG_SHARED_FILE or MSG_DOWNLOAD_THUMB are received but nothing further is done.
	 */
	private static final int MSG_DOWNLOAD_FILE = 1;
	private static final int MSG_SHARED_FILE = 2;
	private static final int MSG_UNZIP = 3;
	private static final int MSG_DOWNLOAD_THUMB = 4;
	private String shareId;
	/**
	 * Number of entries parsed from scene.xml, sent as arg1 with each unzip notification.
	 */
	private int fileCount=0;
	/**
	 * Folder of the most recent unzip; every MSG_UNZIP overwrites it.
	 */
	public String unzipDir="";
	private Context context;

	public OnlineWallpaperInfo wallpaperInfo;
	private Handler callbackHandler;
	private int callbackWhat;
	public static WallpaperDownloader instance;

	/**
	 * callbackHandler later receives messages with what = msgWhat and obj = wallpaperInfo.
	 */
	public WallpaperDownloader(Context context, OnlineWallpaperInfo wallpaperInfo, Handler callbackHandler, int msgWhat) {
		this.context = context;
		this.wallpaperInfo = wallpaperInfo;
		this.callbackHandler = callbackHandler;
		this.callbackWhat = msgWhat;
	}

	/**
	 * With no network it only shows a Toast, so it must then run on a thread with a Looper.
	 */
	public void startDownload() {

		if(NetworkUtils.isNetworkAvailable(context)) {
			ArrayList<String> downList = wallpaperInfo.getDownloadfile();
			shareId = wallpaperInfo.getShareid();
			
			// Set before anything is queued, even if the thumbnail check below then returns.
			wallpaperInfo.setLocal_path(EditorResourceManager.ONLINE_WALLPAPER_DIR + shareId);
			
			File file = new File(EditorResourceManager.ONLINE_WALLPAPER_DIR + shareId + File.separator, "thumbnil");
			// If the share id resolves outside the wallpaper folder, the method returns and
			// nothing at all is queued.
			if (!isInsideWallpaperDir(file)) {
				return;
			}
	        if(!file.getParentFile().exists()) {
	            file.getParentFile().mkdirs();
	        }
			com.h.a.h down = new com.h.a.h();
			down.a(wallpaperInfo.getImageurl());
	        down.b("thumbnil");
	        down.c(wallpaperInfo.getImageurl());
	        down.e(file.getAbsolutePath());
	        DownloadManager.getInstance(context).getDownloader().a(down, createCallback(file.toString(), downloadHandler, MSG_DOWNLOAD_THUMB));
			
			for (String url : downList) {
				// imageConfig.js goes into the shared subfolder and every other file, scene.xml
				// included, sits directly in the share folder; downloadHandler later branches on
				// these file names.
				String filename = url.substring(url.lastIndexOf("/") + 1);
 				File f;
 				if (filename.equals("imageConfig.js")) {
 					f = new File(EditorResourceManager.ONLINE_WALLPAPER_DIR + shareId + File.separator + "shared/", filename);
 					if(!f.getParentFile().exists()) {
 						f.getParentFile().mkdirs();
 					}
 				} else{
 					f = new File(EditorResourceManager.ONLINE_WALLPAPER_DIR + shareId + File.separator, filename);
 					if(!f.getParentFile().exists()) {
 						f.getParentFile().mkdirs();
 					}
 				}

				// A rejected entry is skipped on its own, unlike the thumbnail check, which ends
				// the whole start.
				if (!isInsideWallpaperDir(f)) {
					continue;
				}

				com.h.a.h download = new com.h.a.h();
		        download.a(url);
		        download.b(url.substring(url.lastIndexOf("/")));
		        download.c(url);
		        download.e(f.getAbsolutePath());
				DownloadManager.getInstance(context).getDownloader().a(download, createCallback(f.toString(), downloadHandler, MSG_DOWNLOAD_FILE));
			}
		} else {
			Toast.makeText(context, R.string.network_not_available, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
	 * constructs the WallpaperDownloader, and all the staged work below runs there.
	 */
	public Handler downloadHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_DOWNLOAD_FILE: {
					String filePath = msg.obj.toString();
					// obj is the target path from createCallback; only its last segment picks the
					// branch.
					String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
					
					if (fileName.equals("imageConfig.js")) {
						 try {
							 ArrayList<String> sharedlist = FileCopier.parseSharedFiles(filePath);
							 if(!sharedlist.isEmpty()&&sharedlist.size()>0){
								 for(String sharedfiles:sharedlist){
									 String filename=sharedfiles.substring(sharedfiles.lastIndexOf("/") + 1);
									 // Non-video assets get their extension replaced by .gpj, e.g.
									 // bg.png becomes bg.gpj, while clip.mp4 keeps its name. A
									 // name without a dot makes substring throw, and the catch
									 // below then abandons the remaining entries.
									 if (!filename.endsWith("mp4") && !filename.endsWith("mpg")) {
										 filename = filename.substring(0,filename.lastIndexOf(".")) + ".gpj";
									 }
									 
									 File f = new File(EditorResourceManager.ONLINE_WALLPAPER_DIR + shareId + File.separator + "shared/", filename);
									 if (!isInsideWallpaperDir(f)) {
										 continue;
									 }
									 if(!f.getParentFile().exists()) {
										 f.getParentFile().mkdirs();
									 }
									 
									 com.h.a.h download = new com.h.a.h();
						             download.a(sharedfiles);
						             download.b(filename);
						             download.c(sharedfiles);
						             download.e(f.getAbsolutePath());
						             
									 // These report with MSG_SHARED_FILE, so their arrival
									 // triggers nothing further.
									 DownloadManager.getInstance(context).getDownloader().a(download, createCallback(f.toString(),downloadHandler, MSG_SHARED_FILE));
								 }
							 }
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (fileName.equals("scene.xml")) {
						try {
							ArrayList<String> sharedlist = FileCopier.parseSceneFiles(filePath);
							if(!sharedlist.isEmpty() && sharedlist.size() > 0) {
								// Counts the whole list, including entries later skipped by the
								// folder check.
								fileCount = sharedlist.size();
								for(String sharedfiles:sharedlist){
									String ab = sharedfiles.substring(sharedfiles.lastIndexOf("/"));
									String cd = sharedfiles.substring(0, sharedfiles.lastIndexOf("/"));
									cd = cd.substring(cd.lastIndexOf("/"));
									File ZipfF = new File(EditorResourceManager.ONLINE_WALLPAPER_DIR + shareId + cd, ab + ".zip");
									if (!isInsideWallpaperDir(ZipfF)) {
										continue;
									}
									
									if(!ZipfF.getParentFile().exists()) {
										ZipfF.getParentFile().mkdirs();
									}

									com.h.a.h download = new com.h.a.h();
		                            String redLink = sharedfiles + ".zip";

		                            download.a(sharedfiles);
		                            download.b(ab);
		                            download.c(redLink);
		                            download.e(ZipfF.getAbsolutePath());

									DownloadManager.getInstance(context).getDownloader().a(download, createCallback(ZipfF.toString(), downloadHandler, MSG_UNZIP));
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				}

				case MSG_UNZIP: {
					String name = msg.obj.toString();
					// Unpacks beside the archive into a folder named without the extension, e.g.
					// .../scenes/water.zip into .../scenes/water.
					unzipDir = name.substring(0, name.lastIndexOf("."));
					try {
						FileCopier.unzip(name, unzipDir);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Sent once per archive with arg1 = fileCount, even when unzip threw; three
					// scene entries give up to three messages, each carrying 3.
					Message m = callbackHandler.obtainMessage(callbackWhat, wallpaperInfo);
					m.arg1 = fileCount;
					callbackHandler.sendMessage(m);
					break;
				}
			}
		};
	};

	/**
	 * Canonical paths resolve .. and symbolic links. The appended separator stops a sibling such
	 * as /x/online2/y from matching base /x/online. Any IOException counts as outside.
	 */
	private static boolean isInsideWallpaperDir(File target) {
		try {
			String base = new File(EditorResourceManager.ONLINE_WALLPAPER_DIR).getCanonicalPath();
			String path = target.getCanonicalPath();
			return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Its b override posts handler a message with what = msg and obj = targetDirectory; the a and
	 * c overrides only call super.
	 */
	private com.h.a.a_2 createCallback(final String targetDirectory,final Handler handler,final int msg){
		return new com.h.a.a_2(){
            @Override
            public void a(com.h.a.h task) {
                super.a(task);
            }

            @Override
            public void b(com.h.a.h task) {
            	Message msg1 = handler.obtainMessage(msg, targetDirectory);
    			handler.sendMessage(msg1);
            }

            @Override
            public void a(com.h.a.h task, long current, long total) {
                super.a(task, current, total);
            }
            
            @Override
            public void c(com.h.a.h task) {
                super.c(task);
            }
        };
	}
}
