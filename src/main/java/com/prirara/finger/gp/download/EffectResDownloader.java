package com.prirara.finger.gp.download;

import android.content.Context;

import com.prirara.finger.gp.bean.EffectResItem;
import com.prirara.finger.gp.utils.EditorResourceManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one effect asset on EffectResManager's shared pool. Progress goes to the manager and
 * the end of each run to the listener given to download.
 */
public class EffectResDownloader {

    private static final int MAX_ATTEMPTS = 3;
    double totalBytes;
    int downloadedBytes;
    private String savePath;
    private String url;
    private Context context;
    private EffectResManager manager;
    private int progress;
    private EffectResItem effectItem;
    private int attempts;

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }


    public EffectResItem getEffectItem() {
        return effectItem;
    }

    public void setEffectItem(EffectResItem effectItem) {
        this.effectItem = effectItem;
    }

    public EffectResDownloader(Context context, EffectResItem item) {
        this.context = context;
        this.effectItem = item;

    }

    public void download(final EffectResManager.EffectDownloadListener listener) {
        // EffectResManager.executor exists only after getInstance has run once.
        EffectResManager.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    manager = EffectResManager.getInstance(context);
                    url = effectItem.getEffect_asset_url();
                    HttpURLConnection connection = null;
                    InputStream inputStream = null;
                    try {
                        connection = (HttpURLConnection) (new URL(url).openConnection());
                        connection.setConnectTimeout(3000);
                        connection.connect();
                        if (connection.getResponseCode() == 200) {
                            totalBytes = (double) connection.getContentLength();
                        }
                    } catch (IOException ex) {
                        // A connect failure hands this same downloader back to submit, which
                        // starts another attempt at once, up to MAX_ATTEMPTS runs in all.
                        if (++attempts < MAX_ATTEMPTS) manager.submit(EffectResDownloader.this);
                        ex.printStackTrace();
                        if (connection != null) connection.disconnect();
                        return;
                    }
                    // Unknown length (-1), a non-200 status or a zero length ends the run
                    // without a retry.
                    if (totalBytes <= 0) {
                        connection.disconnect();
                        return;
                    }
                    if (!canDownload(effectItem)) {
                        //如果判断逻辑不能下载,这次就不下了呗
                        connection.disconnect();
                        return;
                    }
                    // The asset is saved in the download folder under the file name of its URL.
                    savePath = EditorResourceManager.DOWNLOAD_DIR + new File(new URL(url).getPath()).getName();
                    File sf = new File(savePath);
                    if (!sf.getParentFile().exists()) sf.getParentFile().mkdirs();
                    byte[] buffer = new byte[3 * 1024];
                    RandomAccessFile randomAccessFile = null;

                    try {
                        randomAccessFile = new RandomAccessFile(savePath, "rwd");
                        randomAccessFile.setLength((long) totalBytes);
                        randomAccessFile.seek(0);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        // A failure to open or size the file is also resubmitted straight away,
                        // within the same limit.
                        if (++attempts < MAX_ATTEMPTS) manager.submit(EffectResDownloader.this);
                        connection.disconnect();
                        return;
                    }
                    int bytesRead;
                    try {
                        inputStream = connection.getInputStream();
                        int totalBytesRead = 0;
                        while ((bytesRead = inputStream.read(buffer)) > 0) {
                            randomAccessFile.write(buffer, 0, bytesRead);
                            totalBytesRead += bytesRead;
                            downloadedBytes += bytesRead;
                            // Percentage of the running total: 1536 of 3072 bytes gives 50.
                            // Dividing by the double totalBytes keeps the ratio from truncating to
                            // 0 before the multiply.
                            progress = (int) ((downloadedBytes / totalBytes) * 100);
                            // Called on this worker thread once per read, each read at most 3 KB.
                            manager.onProgress(EffectResDownloader.this);
                        }
                    } catch (IOException ex) {
                        // A read failure ends the run after the finally block closes the streams;
                        // it is not resubmitted.
                        ex.printStackTrace();
                        return;
                    } finally {
                        try {
                            randomAccessFile.close();
                            if (inputStream != null)
                                inputStream.close();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                        connection.disconnect();
                    }


                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    // Every run ends here, a failed or resubmitted one too, so the manager can
                    // start the next download.
                    listener.onFinished();
                }
            }
        });
    }

    /**
     * Checked after the size is known; returning false ends the run.
     */
    public boolean canDownload(EffectResItem effectItem) {
        return true;
    }
}
