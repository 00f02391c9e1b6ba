/*
 * Shows one page of the resource shop: a paged list of store effects of one category, each marked
 * as installed, downloaded or new. When the page is visible and its views exist, fetchEffects
 * loads the first page on the shared executor. markDownloaded checks each item against installed
 * packages and local folders and stores it in EffectDbHelper, and the handler then rebuilds the
 * list on the thread that created the fragment. Reaching the end of the list calls loadMore, which
 * appends further pages the same way. Two broadcast receivers, registered in onCreate and removed
 * in onDestroy, update selectedList and redraw the list when resource apps or zip resources
 * change.
 */
package com.prirara.finger.gp.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.activity.ResShopCenterActivity;
import com.prirara.finger.gp.adapter2.ShopResAdapter;
import com.prirara.finger.gp.application.MagicApplication;
import com.prirara.finger.gp.bean.EffectStroeInfo;
import com.prirara.finger.gp.bean.EffectStroeResultInfo;
import com.prirara.finger.gp.data.EffectDbHelper;
import com.prirara.finger.gp.net.EffectStoreApi;
import com.prirara.finger.gp.net.LocalAppEffectScanner;
import com.prirara.finger.gp.pay.PayOrderActivity;
import com.prirara.finger.gp.pay.bean.OrderInfo;
import com.prirara.finger.gp.utils.EditorResourceManager;
import com.prirara.finger.gp.utils.EventLogger;
import com.prirara.finger.gp.utils.FileUtils;
import com.prirara.finger.gp.utils.LogUtils;
import com.prirara.finger.gp.utils.NetworkUtils;
import com.prirara.finger.gp.utils.UserPrefs;
import com.prirara.finger.gp.view.LoadMoreRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ShopResourceFragment extends LazyLoadFragment implements ResShopCenterActivity.ShopPageListener{
    /**
     * The only public message code; a MSG_PAY message must carry the EffectStroeInfo being bought
     * as its object, which the handler casts.
     */
    public static final int MSG_PAY = 18;
    private static final String TAG = ShopResourceFragment.class.getSimpleName();
    private static final int MSG_APPEND_LIST = 16;
    private static final int MSG_REFRESH = 1;
    private ShopResAdapter adapter;
    private View loadingView;
    private PackageReceiver packageReceiver;
    /**
     * Current store items shown by the adapter; replaced by the first page's result and grown by
     * appended pages.
     */
    private ArrayList<EffectStroeInfo> effectList = new ArrayList<EffectStroeInfo>();
    /**
     * Items found installed as an app, present as a local folder, or reported as added by a
     * receiver.
     */
    private ArrayList<EffectStroeInfo> selectedList = new ArrayList<EffectStroeInfo>();
    /**
     * Category index from the arguments (default 1); the store request, each item's category and
     * the folder choice all use effectType + 1.
     */
    private int effectType;
    /**
     * Page index sent to the store: 0 for the first fetch, then derived from the number of loaded
     * items in loadMore.
     */
    private int pageOffset = 0;
    /**
     * Set only once the views exist, so onFirstVisibleToUser does nothing if it is called before
     * onCreateView.
     */
    private boolean dataRequested;
    private static final int MSG_EMPTY_LIST = 17;
    /**
     * Whether the store reported further pages; it enables auto load-more and gates the request in
     * loadMore.
     */
    private boolean hasMore;
    private EffectStroeResultInfo resultInfo;
    private LoadMoreRecyclerView listView;
    private ZipResourceReceiver zipReceiver;
    private int comeFrom;
    /**
     * Thumbnail lists keyed by apkname, filled on the executor thread and passed to every
     * ShopResAdapter built here.
     */
    HashMap<String, ArrayList<String>> thumbnailMap = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        effectType = getArguments().getInt("effect_type", 1);
        comeFrom = getArguments().getInt("come_from", 10);
        // Receivers are registered on the activity as soon as the fragment is created, before any
        // list exists, and stay registered until onDestroy.
        registerReceivers();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop_resource, null);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        listView = (LoadMoreRecyclerView)view.findViewById(R.id.sticker_shopres_list);
        loadingView = view.findViewById(R.id.loading_hint_layout);
        // The flag is set before the call so that the visibility check can pass; if the page is
        // not visible yet, nothing is loaded here.
        dataRequested = true;
        onFirstVisibleToUser();
    }

    private void setupRecyclerView() {
        listView.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(activity);
        listView.setLayoutManager(manager);
        // When the list reaches its end, loadMore runs 200 ms later through the view's message
        // queue; loadMore itself moves the network call to the executor.
        listView.setLoadMoreListener(new LoadMoreRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadMore();
                    }
                }, 200);
            }
        });
        ((ResShopCenterActivity)activity).setPageListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // effectList is still empty here; showList(false) replaces this adapter once the first
        // page arrives.
        adapter = new ShopResAdapter(activity, effectList, messageHandler,
                2, comeFrom, thumbnailMap);
        listView.setAdapter(adapter);//effectList没有数据
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receivers are tied to the fragment, not to its view, so they are removed here rather
        // than when the view is destroyed.
        unregisterReceivers();
    }

    @Override
    protected void onFirstVisibleToUser() {
        LogUtils.log(TAG + "=======firstVisiableToUser====");
        // Passes only when the views exist and the page is visible; every call that passes sets up
        // the list and starts a fetch.
        if (dataRequested && getUserVisibleHint()) {
            setupRecyclerView();
            fetchEffects();
        }

    }

    private void fetchEffects() {
        if (NetworkUtils.isNetworkAvailable(activity)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    EffectStoreApi api = new EffectStoreApi(activity);
                    // The store category is effectType + 1, so the default effect_type 1 asks for
                    // category 2; pageOffset is 0 unless loadMore has already changed it.
                    resultInfo = api.getEffectStore(effectType +1, pageOffset);
                    if (resultInfo != null) {
                        // markDownloaded returns a new list, so effectList is replaced here, not
                        // merged with earlier items.
                        effectList = markDownloaded((ArrayList<EffectStroeInfo>) resultInfo.data);
                        hasMore = resultInfo.more;
                        if (effectList != null) {
                            for (int i = 0; i<effectList.size(); i++) {
                                // Records each item's thumbnails by apkname; a later item with the
                                // same apkname overwrites the earlier entry.
                                thumbnailMap.put(effectList.get(i).apkname, effectList.get(i).effect_thumbnail);
                            }
                            // refreshList touches views and rebuilds the adapter, so it is posted
                            // to the handler instead of being called from this worker thread.
                            messageHandler.sendEmptyMessage(MSG_REFRESH);
                        }
                    } else {
                        // A null response is treated as an empty list: the handler hides the
                        // loading view, stops load-more and shows the empty hint.
                        messageHandler.sendEmptyMessage(MSG_EMPTY_LIST);
                    }
                }
            });
            // Cleared as soon as the fetch is scheduled, not when it completes.
            UserPrefs.setNewResourceFlag(activity, false);
        }else {
            // Without network the loading view is hidden and the list stays empty; nothing retries
            // on its own.
            showToast(R.string.network_not_available);
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds selectedList from scratch. It first adds items whose apkname matches an installed
     * package found by the scanner for the RESOURCE marker, then items whose apkname matches a
     * folder name in any of the four local resource directories. Each match is also marked through
     * updateDownloadState(pkgName, 1, 0). It runs from messageHandler and ends by showing the
     * list, appended or rebuilt.
     */
    private void refreshList(boolean append) {
        LocalAppEffectScanner appEffectScanner = new LocalAppEffectScanner();
        ArrayList<String> installedList = (ArrayList<String>) appEffectScanner.getInstalledPackages(activity,
                "com.prirara.finger.RESOURCE");
        selectedList.clear();
        if (!installedList.isEmpty()) {
            for (String pkgName : installedList) {
                for (EffectStroeInfo effect : effectList) {
                    if (effect.apkname.equals(pkgName)) {
                        EffectDbHelper.getInstance(activity).updateDownloadState(pkgName, 1, 0);
                        selectedList.add(effect);
                    }
                }
            }
        }
        // Folder names in these directories are compared with apkname; all four categories are
        // scanned whatever effectType is.
        String localRootPath = EditorResourceManager.ONLINE_SHOP_RES_DIR;
        String localStickerPath = localRootPath + "sticker/";
        String localTouchPath = localRootPath + "touch/";
        String localParticlePath = localRootPath + "particle/";
        String localTransitionPath = localRootPath + "transition/";
        File file_sticker = new File(localStickerPath);
        File file_touch = new File(localTouchPath);
        File file_particle = new File(localParticlePath);
        File file_transtion = new File(localTransitionPath);
        File[] stickerEntries = file_sticker.listFiles();
        // listFiles returns null when the directory does not exist, so a missing folder is simply
        // skipped.
        if (stickerEntries != null && stickerEntries.length > 0) {
            for (File entry: stickerEntries) {
                String pkgName = entry.getName();
                for (EffectStroeInfo effect : effectList) {
                    if (effect.apkname.equals(pkgName)) {
                        EffectDbHelper.getInstance(activity).updateDownloadState(pkgName, 1, 0);
                        selectedList.add(effect);
                    }
                }
            }
        }
        File[] touchEntries = file_touch.listFiles();
        if (touchEntries != null && touchEntries.length > 0) {
            for (File entry : touchEntries) {
                String pkgName = entry.getName();
                for (EffectStroeInfo effect : effectList) {
                    if (effect.apkname.equals(pkgName)) {
                        EffectDbHelper.getInstance(activity).updateDownloadState(pkgName, 1, 0);
                        selectedList.add(effect);
                    }
                }
            }
        }
        File[] particleEntries = file_particle.listFiles();
        if (particleEntries != null && particleEntries.length > 0) {
            for (File entry: particleEntries) {
                String pkgName = entry.getName();
                for (EffectStroeInfo effect : effectList) {
                    if (effect.apkname.equals(pkgName)){
                        EffectDbHelper.getInstance(activity).updateDownloadState(pkgName, 1, 0);
                        selectedList.add(effect);
                    }
                }
            }
        }
        File[] transitionEntries = file_transtion.listFiles();
        if (transitionEntries != null && transitionEntries.length > 0) {
            for (File entry: transitionEntries) {
                String pkgName = entry.getName();
                for (EffectStroeInfo effectStroeInfo : effectList) {
                    if (effectStroeInfo.apkname.equals(pkgName)){
                        EffectDbHelper.getInstance(activity).updateDownloadState(pkgName, 1, 0);
                        selectedList.add(effectStroeInfo);
                    }
                }
            }
        }
        showList(append);
    }

    /**
     * Used by the receivers; it always rebuilds the adapter rather than appending.
     */
    private void refreshAdapter() {
        showList(false);
    }

    private void showList(boolean append) {
        // Append keeps the current adapter, hands it the grown list and stops the load-more
        // spinner. A rebuild hides the loading view, creates a new adapter over effectList and
        // enables auto load-more only if the store reported more pages.
        if (append) {
            adapter.updateData(effectList, thumbnailMap);
            listView.finishLoadingMore();
        }else {
            loadingView.setVisibility(View.GONE);
            adapter = new ShopResAdapter(activity, effectList, messageHandler,
                    2, comeFrom, thumbnailMap);
            listView.setAdapter(adapter);
            listView.setAutoLoadMoreEnable(hasMore);
        }
    }

    private void registerReceivers() {
        packageReceiver = new PackageReceiver();
        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: URI, so the filter needs this scheme or it matches
        // none of them.
        packageFilter.addDataScheme("package");
        activity.registerReceiver(packageReceiver, packageFilter);
        zipReceiver = new ZipResourceReceiver();
        IntentFilter zipFilter = new IntentFilter();
        // App-defined actions, handled in ZipResourceReceiver.
        zipFilter.addAction("ZIP_RESOURCE_ADDED");
        zipFilter.addAction("ZIP_RESOURCE_REMOVED");
        activity.registerReceiver(zipReceiver, zipFilter);
    }

    private void unregisterReceivers() {
        // The null checks make a second call harmless; the fields are cleared because
        // unregistering the same receiver twice throws IllegalArgumentException.
        if (activity != null && packageReceiver != null) {
            activity.unregisterReceiver(packageReceiver);
            packageReceiver = null;
        }
        if (activity != null && zipReceiver != null) {
            activity.unregisterReceiver(zipReceiver);
            zipReceiver = null;
        }
    }

    /**
     * All list and view changes go through this handler, while network calls stay on the executor.
     * MSG_PAY and code 2 are never sent from this class; the handler leaves it only through
     * ShopResAdapter.
     */
    private Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Intent intent;
            switch (msg.what) {
                case MSG_REFRESH:
                    refreshList(false);
                    break;
                case MSG_APPEND_LIST:
                    // A null object comes from loadMore when the store call returned nothing;
                    // refreshList(true) then stops the load-more spinner without adding items.
                    if (msg.obj != null) {
                        effectList.addAll((ArrayList<EffectStroeInfo>) msg.obj);
                    }
                    refreshList(true);
                    break;
                case MSG_EMPTY_LIST:
                    loadingView.setVisibility(View.GONE);
                    listView.finishLoadingMore();
                    listView.setAutoLoadMoreEnable(false);
                    showToast(R.string.hint_list_empty);
                    break;
                case MSG_PAY:
                    // Builds the order from the item's shopid, smallicon and zwname and passes
                    // buttondesc as the price extra.
                    EffectStroeInfo info = (EffectStroeInfo) (msg.obj);
                    OrderInfo orderInfo = new OrderInfo();
                    intent = new Intent(activity, PayOrderActivity.class);
                    orderInfo.goodsId = info.shopid;
                    orderInfo.iconUrl = info.smallicon;
                    orderInfo.name = info.zwname;
                    intent.putExtra("orderinfo", orderInfo);
                    intent.putExtra("price", info.buttondesc);
                    activity.startActivity(intent);
                    break;
                case 2:
                    // the user chose to use a resource: return its category to the caller
                    EventLogger.logEvent("ShopEvents", "Use[" + (String) msg.obj + "]");
                    intent = new Intent();
                    // arg1 holds the category and obj the name logged above; the caller receives
                    // them with result code 1005.
                    intent.putExtra("category", msg.arg1);
                    activity.setResult(1005, intent);
                    activity.finish();
                    break;

            }
        }
    };

    /**
     * Adds every item with this apkname to selectedList and saves its category through UserPrefs;
     * a name that is not in the current list changes nothing.
     */
    private void addDownloaded(String apkname) {
        for (EffectStroeInfo effect : effectList) {
            if (effect.apkname.equals(apkname)) {
                selectedList.add(effect);
                UserPrefs.saveDownloadedCategory(activity, effect.category);
            }
        }
    }

    private void loadMore() {
        if (NetworkUtils.isNetworkAvailable(activity)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (effectList != null) {
                        // Page index from the number already loaded: 10 items give 1, 20 give 2,
                        // and 25 also give 2 because integer division drops the remainder.
                        pageOffset = (effectList.size()) / 10;
                    } else {
                        pageOffset = 0;
                    }
                    // With no further pages, the empty-list message stops the spinner, turns off
                    // auto load-more and shows the empty hint.
                    if (hasMore) {
                        EffectStoreApi api = new EffectStoreApi(activity);
                        resultInfo = api.getEffectStore(effectType+1, pageOffset);
                        if (resultInfo != null) {
                            ArrayList<EffectStroeInfo> infos = markDownloaded((ArrayList<EffectStroeInfo>) resultInfo.data);
                            hasMore = resultInfo.more;
                            // An empty page is handled like the end of the list.
                            if (infos != null && !infos.isEmpty()) {
                                for (int i = 0; i<infos.size(); i++) {
                                    thumbnailMap.put(infos.get(i).apkname, infos.get(i).effect_thumbnail);
                                }
                                messageHandler.sendMessage(messageHandler.obtainMessage(MSG_APPEND_LIST, infos));
                            } else {
                                messageHandler.sendEmptyMessage(MSG_EMPTY_LIST);
                            }
                        } else {
                            // A null response still takes the append path, so the spinner stops
                            // without new items and hasMore keeps its previous value.
                            messageHandler.sendEmptyMessage(MSG_APPEND_LIST);
                        }
                    } else {
                        messageHandler.sendEmptyMessage(MSG_EMPTY_LIST);
                    }
                }
            });
        }else {
            // Ends the spinner that the load-more trigger started, since no request will finish
            // it.
            listView.finishLoadingMore();
            showToast(R.string.network_not_available);
        }
    }

    /**
     * Check download state for all stickers list
     * @param list sticker list
     * @return result list with download states
     */
    private ArrayList<EffectStroeInfo> markDownloaded(ArrayList<EffectStroeInfo> list) {
        // A null list stays null; otherwise every item is changed in place and the same objects
        // are returned in a new list, in their original order.
        if (list == null) {
            return null;
        }
        ArrayList<EffectStroeInfo> realList = new ArrayList<EffectStroeInfo>();
        LocalAppEffectScanner appEffectScanner = new LocalAppEffectScanner();
        ArrayList<String> installedList = (ArrayList<String>) appEffectScanner.getInstalledPackages(activity,
                "com.prirara.finger.RESOURCE");
        ArrayList<String> downloadedList = new ArrayList<String>();
        String directory = "";
        // Only the folder of this page's category is checked, e.g. effectType 0 maps to sticker/
        // and effectType 3 to transition/.
        switch (effectType+1) {
            case 1:
                directory = EditorResourceManager.ONLINE_SHOP_RES_DIR + "sticker/";
                break;
            case 2:
                directory = EditorResourceManager.ONLINE_SHOP_RES_DIR + "touch/";
                break;
            case 3:
                directory = EditorResourceManager.ONLINE_SHOP_RES_DIR + "particle/";
                break;
            case 4:
                directory = EditorResourceManager.ONLINE_SHOP_RES_DIR + "transition/";
                break;
        }
        File file = new File(directory);
        File[] dirs = file.listFiles();
        if (dirs != null && dirs.length > 0) {
            for (File dir : dirs) {
                downloadedList.add(dir.getName());
            }
        }
        for (EffectStroeInfo sticker : list) {
            // Defaults for an item found nowhere: downloaded 0, isnew 1, type 1. A matching folder
            // sets downloaded 1 and isnew 0. A matching installed package does the same and also
            // sets type 0, so an item found both ways ends with type 0.
            sticker.category = effectType +1;
            sticker.downloaded = 0;
            sticker.isnew = 1;
            sticker.weight = 0;
            sticker.type = 1;
            for (String downloaded : downloadedList) {
                if (downloaded.equals(sticker.apkname)){
                    sticker.downloaded = 1;
                    sticker.isnew = 0;
                    break;
                }
            }
            for (String installed : installedList) {
                if (installed.equals(sticker.apkname)) {
                    sticker.downloaded = 1;
                    sticker.isnew = 0;
                    sticker.type = 0;
                    break;
                }
            }
            realList.add(sticker);
            // Each fetched item is written to EffectDbHelper on this worker thread, once for every
            // page loaded.
            EffectDbHelper.getInstance(activity).saveEffect(sticker);
        }
        return realList;
    }

    /**
     * Keeps selectedList and the list in step as resource apps are installed or uninstalled.
     */
    private class PackageReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // For package broadcasts the scheme-specific part is the package name, e.g.
            // package:com.example.res gives com.example.res.
            String pkgName = intent.getData().getSchemeSpecificPart();
            switch (intent.getAction()) {
                case Intent.ACTION_PACKAGE_ADDED:
                    addDownloaded(pkgName);
                    EffectDbHelper.getInstance(activity).updateInstallState(pkgName, 1);
                    // remove the downloaded apk file
                    String path = EditorResourceManager.DOWNLOAD_DIR + pkgName + ".apk";
                    File apkFile = new File(path);
                    if (apkFile.exists()) {
                        FileUtils.deleteFile(apkFile);
                    }
                    // Rebuilds the adapter over effectList so the new state is drawn.
                    refreshAdapter();
                    break;
                case Intent.ACTION_PACKAGE_REMOVED:
                    for (int i=0; i<selectedList.size(); i++) {
                        EffectStroeInfo info = selectedList.get(i);
                        if (info.apkname.equals(pkgName)) {
                            selectedList.remove(info);
                        }
                    }
                    refreshAdapter();
                    break;
            }
        }
    }

    @Override
    public void onPageChanged(String callBack) {
        if (adapter != null) {
            adapter.onPaid(callBack);
        }
    }

    private class ZipResourceReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "ZIP_RESOURCE_ADDED":
                    String path = intent.getStringExtra("path");
                    int position = intent.getIntExtra("position", -1);
                    // Drops the extension to get the resource name, e.g. /res/sticker/foo.zip
                    // becomes /res/sticker/foo and getName gives foo; the path is expected to
                    // contain a dot.
                    String temp_path = path.substring(0, path.lastIndexOf("."));
                    File file = new File(temp_path);
                    addDownloaded(file.getName());
                    // Only the affected row is redrawn when the sender gives its position; -1
                    // means no position was sent.
                    if (position != -1) {
                        listView.notifyItemChangedAt(position);
                    }
                    break;
                case "ZIP_RESOURCE_REMOVED":
                    String pkgName = intent.getStringExtra("apkname");
                    // Only the first match is removed from selectedList and only the first
                    // matching item in effectList is reset to not downloaded; the adapter is then
                    // rebuilt.
                    for (int i = 0; i<selectedList.size(); i++) {
                        EffectStroeInfo effectStroeInfo = selectedList.get(i);
                        if (effectStroeInfo.apkname.equals(pkgName)) {
                            selectedList.remove(effectStroeInfo);
                            break;
                        }
                    }
                    for (int j = 0; j<effectList.size(); j++) {
                        EffectStroeInfo storeInfo = effectList.get(j);
                        if (storeInfo.apkname.equals(pkgName)) {
                            effectList.get(j).downloaded = 0;
                            break;
                        }
                    }
                    refreshAdapter();
                    break;
            }
        }
    }
}
