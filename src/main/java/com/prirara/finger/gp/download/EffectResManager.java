/*
 * Keeps one shared manager for effect asset downloads and lets only one queued download run at a
 * time. dispatch puts a downloader in a waiting map keyed by its asset URL, skipping URLs that are
 * already waiting or running, and starts the oldest waiting one when nothing runs. startDownload
 * attaches a listener: after each run, onFinished removes that URL from the running map and calls
 * dispatch(null) to start the next. Both maps are changed while holding the manager's lock.
 */
package com.prirara.finger.gp.download;

import android.app.Activity;
import android.content.Context;

import com.prirara.finger.gp.bean.EffectResItem;
import com.prirara.finger.gp.utils.LogUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EffectResManager {


    public static EffectResManager instance;
    /**
     * The executor is static but is created in the constructor, so it exists only after the first
     * getInstance call.
     */
    public static ExecutorService executor;
    public LinkedHashMap<String, EffectResDownloader> waitingQueue;
    public HashMap<String, EffectResDownloader> runningTasks;
    Activity activity;
    Context context;

    public static synchronized EffectResManager getInstance(Context context) {
        if (instance == null) {
            instance = new EffectResManager(context);
        }
        return instance;
    }

    private EffectResManager(Context context) {
        this.context = context;
        executor = Executors.newCachedThreadPool();
        if (waitingQueue == null || runningTasks == null) {
            waitingQueue = new LinkedHashMap<>();
            runningTasks = new HashMap<>();
        }
    }

    /**
     * Starts the downloader at once, without the duplicate check or the waiting map. Its
     * onFinished still removes its URL from runningTasks and dispatches the next task.
     */
    public void submit(EffectResDownloader item) {
        startDownload(item);
    }

    public void onEffectSelected(EffectResItem effectItem) {

    }

    public interface EffectDownloadListener {
        public void onFinished();
    }


    /**
     * Queues t unless its URL is already waiting or running, then starts the oldest waiting task if
     * nothing is running. A null t only runs the start check.
     */
    public synchronized void dispatch(EffectResDownloader t) {
        if (t != null) {
            if (waitingQueue.get(t.getEffectItem().getEffect_asset_url()) != null
                    || runningTasks.get(t.getEffectItem().getEffect_asset_url()) != null) {
                //正在等待或下载列表中
                return;
            } else {
                waitingQueue.put(t.getEffectItem().getEffect_asset_url(), t);
            }
        }

        // The first entry of a LinkedHashMap is the one inserted earliest, so waiting tasks start
        // in the order they arrived.
        if (runningTasks.size() < 1 && waitingQueue.size() > 0) {
            EffectResDownloader getT = null;
            for (Map.Entry<String, EffectResDownloader> entry : waitingQueue.entrySet()) {
                getT = entry.getValue();
                break;
            }
            waitingQueue.remove(getT.getEffectItem().getEffect_asset_url());
            LogUtils.log("waitSizeIn->" + waitingQueue.size());
            // The URL is entered as running before the download starts, so later dispatch calls
            // for the same URL are rejected until onFinished removes it.
            runningTasks.put(getT.getEffectItem().getEffect_asset_url(), getT);
            startDownload(getT);
        }

    }

    public void startDownload(EffectResDownloader item) {
        item.download(new EffectDownloadListener() {
            @Override
            public void onFinished() {
                synchronized (EffectResManager.this) {
                    runningTasks.remove(item.getEffectItem().getEffect_asset_url());
                    dispatch(null);
                }
            }
        });
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void clearActivity() {
        this.activity = null;
    }

    public void onProgress(final EffectResDownloader downloader) {
        if (activity != null) {

        }
    }

    public void onComplete(final EffectResDownloader downloader) {
        if (activity != null) {

        }
    }
}
