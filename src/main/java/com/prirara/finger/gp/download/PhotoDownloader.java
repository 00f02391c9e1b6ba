/*
 * Downloads one online photo into a local file and records the saved path in the matching
 * database. The photo's URL comes from either a PhotoItem's info or its Flickr entry.
 * startDownload does the whole transfer on the application's shared executor: it finds the URL,
 * reads the length, has prepareSavePath choose the file, and copies the body into a file sized in
 * advance. It then saves the item through InfoDao or FlickrDao. The outcome is reported to the
 * DownloadListener as onDownloadSuccess or onDownloadFailed; with no listener set, it is not
 * reported at all.
 */
package com.prirara.finger.gp.download;

import android.content.Context;

import com.prirara.finger.gp.activity.ChoosePicturesActivity;
import com.prirara.finger.gp.application.MagicApplication;
import com.prirara.finger.gp.bean.PhotoItem;
import com.prirara.finger.gp.data.FlickrDao;
import com.prirara.finger.gp.data.InfoDao;
import com.prirara.finger.gp.utils.EditorResourceManager;
import com.prirara.finger.gp.utils.FileUtils;
import com.prirara.finger.gp.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class PhotoDownloader {

    private double totalBytes;
    private int downloadedBytes;
    private String savePath;
    private String url;
    private String fileSuffix;
    private PhotoItem photoItem;
    private Context context;
    private DownloadListener listener;
    private ChoosePicturesActivity activity;

    public PhotoDownloader(Context context, PhotoItem item, String suffix) {
        this.context = context;
        this.photoItem = item;
        this.fileSuffix = suffix;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public void setActivity(ChoosePicturesActivity activity) {
        this.activity = activity;
    }

    public void clearActivity() {
        if (activity != null) activity = null;
    }

    public void startDownload() {
        LogUtils.d("---Online Pic downloading and insert to db----");
        MagicApplication.getInstance().executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The info entry is used when both are present. With neither, url stays null,
                    // new URL throws inside the inner try, and totalBytes keeps its value, which
                    // is 0 on a first run, so failure is reported.
                    if (photoItem.getInfo() != null) {
                        url = photoItem.getInfo().getUrl();
                    } else if (photoItem.getFlickr() != null) {
                        url = photoItem.getFlickr().imageUrl;
                    }

                    HttpURLConnection connection = null;
                    InputStream inputStream = null;
                    try {
                        connection = (HttpURLConnection) (new URL(url).openConnection());
                        connection.setConnectTimeout(30000);
                        connection.connect();
                        if (connection.getResponseCode() == 200) {
                            // getContentLength is -1 when the server sends no length. That case, a
                            // non-200 status or a connection error leaves totalBytes at or below
                            // 0, and the check below then ends in onDownloadFailed before the connection
                            // is used.
                            totalBytes = (double) connection.getContentLength();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    if (totalBytes <= 0.0) {
                        if (connection != null) connection.disconnect();
                        if (listener != null) listener.onDownloadFailed();
                        return;
                    }

                    // Returns false when storage is not mounted, when the item has neither an info
                    // nor a Flickr entry, or when the folder cannot be created.
                    if (!prepareSavePath(photoItem)) {
                        if (listener != null) listener.onDownloadFailed();
                        return;
                    }
                    LogUtils.d("---Pic downLoadPath--" + savePath);
                    File sf = new File(savePath);
                    if (!sf.getParentFile().exists()) sf.getParentFile().mkdirs();

                    byte[] buffer = new byte[5120];
                    RandomAccessFile randomAccessFile = null;
                    int totalBytesRead = 0;
                    try {
                        randomAccessFile = new RandomAccessFile(savePath, "rwd");
                        // In "rwd" mode each write reaches the device synchronously. Because the
                        // file is set to the announced length first, a shorter body leaves its
                        // tail zero-filled, so success is judged by the byte count and not by the
                        // file length.
                        randomAccessFile.setLength((long) totalBytes);
                        randomAccessFile.seek(0);
                        inputStream = connection.getInputStream();
                        int bytesRead;
                        while ((bytesRead = inputStream.read(buffer)) > 0) {
                            randomAccessFile.write(buffer, 0, bytesRead);
                            totalBytesRead += bytesRead;
                            downloadedBytes += bytesRead;
                        }
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        if (listener != null) listener.onDownloadFailed();
                        return;
                    } finally {
                        try {
                            randomAccessFile.close();
                            inputStream.close();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                    // Succeeds only when at least the announced number of bytes arrived. For
                    // example, a length of 204800 with a stream that ends after 102400 bytes
                    // reports failure and saves nothing to the database.
                    if (downloadedBytes >= totalBytes) {
                        if (photoItem.getInfo() != null) {
                            photoItem.getInfo().setLocal_stand_image(savePath);
                            // The local path is set and album is set to "false" before the save,
                            // so the stored row points at the downloaded file.
                            photoItem.getInfo().setAlbum("false");
                            InfoDao.getInstance(context).save(photoItem.getInfo());
                        } else if (photoItem.getFlickr() != null) {
                            photoItem.getFlickr().local_image_uri = savePath;
                            photoItem.getFlickr().album = "false";
                            FlickrDao.getInstance(context).save(photoItem.getFlickr());
                        }
                        // onDownloadSuccess receives null as its first argument and the saved path
                        // as its second.
                        if (listener != null) listener.onDownloadSuccess(null, savePath);
                    } else {
                        if (listener != null) listener.onDownloadFailed();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Chooses the folder by item type: the wallpaper background folder for info items, or the
     * temporary folder plus a separator for Flickr items. savePath is set to that folder string
     * followed directly by fileSuffix, so for a Flickr item a suffix "a.jpg" lands inside the
     * temporary folder. Returns false, leaving savePath unchanged, when storage is not mounted or
     * no folder applies.
     */
    public boolean prepareSavePath(PhotoItem photoItem) {
        boolean result = false;
        String rootPath = null;
        if (FileUtils.isStorageMounted()) {
            if (FileUtils.getAvailableSize() >= 0) {
                if (photoItem.getInfo() != null) {
                    rootPath = EditorResourceManager.WALLPAPER_BG_DIR;
                } else if (photoItem.getFlickr() != null) {
                    rootPath = EditorResourceManager.TMP_BG_DIR + File.separator;
                }
                if (rootPath != null) {
                    File file = new File(rootPath);
                    if (!file.exists()) file.mkdirs();
                }
            }
        }
        if (rootPath != null) {
            StringBuilder filePath = new StringBuilder(rootPath);
            File sf = new File(rootPath);
            // The folder was already created above if it was missing. This second check asks
            // FileUtils to scan the path and returns false only when mkdirs fails here.
            if (!sf.exists()) {
                boolean mkExist = sf.mkdirs();
                FileUtils.scanFile(sf.getAbsolutePath());
                if (!mkExist) return false;
            }
            filePath.append(fileSuffix);
            savePath = filePath.toString();
            result = true;
        }
        return result;
    }

}
