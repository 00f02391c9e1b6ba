/*
 * Lists shop effect resources in a RecyclerView and handles each row's use, open, pay and download
 * buttons. A row whose effect EffectDbHelper flags as downloaded gets a use or open button; any
 * other row gets a free download or pay button. A download runs through startDownload and
 * downloadZip to the downloader. The listener passes zip paths to unzipResource on the app
 * executor. onDownloaded then registers the folder and updates the database, and the main-thread
 * handler restores the row's button and broadcasts ZIP_RESOURCE_ADDED. The static canDownload
 * flag, with pendingHolder and pendingPosition, lets one download run at a time and tells the
 * handler which row and item to update.
 */
package com.prirara.finger.gp.adapter2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.activity.MainEditorActivity;
import com.prirara.finger.gp.adapter.IconGridAdapter;
import com.prirara.finger.gp.adapter.UserAvatarAdapter;
import com.prirara.finger.gp.application.MagicApplication;
import com.prirara.finger.gp.bean.EffectStroeInfo;
import com.prirara.finger.gp.data.EffectDbHelper;
import com.prirara.finger.gp.download.DownloadManager;
import com.prirara.finger.gp.image.ImageLoader;
import com.prirara.finger.gp.net.LogReporter;
import com.prirara.finger.gp.utils.AppUtils;
import com.prirara.finger.gp.utils.BitmapUtils;
import com.prirara.finger.gp.utils.EditorResourceManager;
import com.prirara.finger.gp.utils.EventLogger;
import com.prirara.finger.gp.utils.FileCopier;
import com.prirara.finger.gp.utils.FileUtils;
import com.prirara.finger.gp.utils.NetworkUtils;
import com.prirara.finger.gp.utils.ScreenUtils;
import com.prirara.finger.gp.utils.UserPrefs;
import com.prirara.finger.gp.view.ShopResItemView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ShopResAdapter extends RecyclerView.Adapter<ShopResViewHolder> implements ShopResItemView.ActionUpListener {
    private static final String TAG = ShopResAdapter.class.getSimpleName();

    private List<EffectStroeInfo> items;
    private Context context;
    /**
     * mode 1 skips the buyer avatars, and its use button sends only the apkname. mode 2 gives
     * downloaded rows an open or use button plus counts. mode is also the what code of every use
     * message sent to eventHandler.
     */
    private int mode;
    /**
     * shopType 10 makes downloaded rows open the editor; any other value makes them send a use
     * message to the host.
     */
    private int shopType;
    // Only one resource may be downloading at a time
    private static boolean canDownload = true;
    /**
     * Maps apkname to the preview image paths shown in the grid of an expanded row.
     */
    private HashMap<String, ArrayList<String>> previewMap;
    /**
     * Host handler that receives use messages, whose what is mode, and pay requests, whose what is
     * 18.
     */
    private Handler eventHandler;
    /**
     * Keyed by effect id, so a row keeps its expanded or collapsed state when its view is
     * recycled.
     */
    private HashMap<String, Boolean> expandedState = new HashMap<>();
    /**
     * clickedPosition and lastHolder are written by PayClickListener's constructor, which runs at
     * bind time, and onPaid reads them.
     */
    private int clickedPosition;
    private ShopResViewHolder lastHolder;
    /**
     * The row and position of the running download, read by the handler when unzip or install
     * ends.
     */
    private ShopResViewHolder pendingHolder;
    private int pendingPosition;
    /**
     * The popup from the last long press; onActionUp dismisses it.
     */
    private PopupWindow descPopup;

    private final static int LIMIT_COUNT = 1000;
    /**
     * what codes for the adapter's own handler: MSG_UNZIP after extraction, MSG_INSTALLED after
     * registration, MSG_UNZIP_FAILED on an extraction error.
     */
    private static final int MSG_INSTALLED = 32;
    private static final int MSG_UNZIP = 16;
    private static final int MSG_UNZIP_FAILED = 48;

    @Override
    public void onBindViewHolder(ShopResViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public ShopResViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    public ShopResAdapter(Context context, List<EffectStroeInfo> objects, Handler handler,
                          int mode, int shopType, HashMap<String, ArrayList<String>> previewMap) {
        this.context = context;
        this.eventHandler = handler;
        this.mode = mode;
        this.shopType = shopType;
        this.previewMap = previewMap;
        items = objects;
        for (EffectStroeInfo info : objects) {
            // Every item passed at construction starts expanded.
            expandedState.put(info.id, Boolean.valueOf(true));
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public EffectStroeInfo getItem(int position) {
        // A null list gives null, but a non-null list still throws for a position out of range.
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public ShopResViewHolder inflateHolder(ViewGroup parent, int itemViewType) {
        @SuppressLint("InflateParams") View view = View.inflate(parent.getContext(), R.layout.item_shop_res, null);
        return new ShopResViewHolder(view);
    }

    public void bindHolder(final ShopResViewHolder viewHolder, final int position) {
        if (items != null) {
            final EffectStroeInfo appinfo = getItem(position);
            ImageLoader.getInstance().displayImage(appinfo.smallicon, viewHolder.iconView, R.drawable.defult_album);
            Locale locale = Locale.getDefault();

            // Locale.equals is exact, so only zh_CN or a bare zh locale gets the Chinese texts.
            // zh_TW, for example, gets the English name and description.
            if (Locale.CHINA.equals(locale) || Locale.CHINESE.equals(locale)) {
                viewHolder.nameText.setText(appinfo.zwname);
                viewHolder.introText.setText(appinfo.zwapkdesc);
            } else {
                viewHolder.nameText.setText(appinfo.ywname);
                viewHolder.introText.setText(appinfo.ywapkdesc);
            }

            // A missing entry counts as collapsed, and the Boolean is unboxed only after the null
            // check.
            if (expandedState != null && expandedState.get(appinfo.id) != null && expandedState.get(appinfo.id)) {
                viewHolder.detailIconLayout.setVisibility(View.VISIBLE);
                showPreviews(viewHolder, appinfo);
            } else {
                viewHolder.detailIconLayout.setVisibility(View.GONE);
            }

            // Buyer avatars are handled only outside mode 1; in mode 1 the buyer grid's visibility
            // is not touched.
            if (mode != 1) {
                if (appinfo.ispay) {
                    showBuyers(viewHolder, appinfo);
                } else {
                    viewHolder.payUserIconLayout.setVisibility(View.GONE);
                }
            }

            bindButtons(viewHolder, appinfo, position);
        }
    }

    private void bindButtons(final ShopResViewHolder viewHolder, final EffectStroeInfo appinfo, final int position) {
        // A download flag of 1 for the apkname means downloaded; any other value takes the
        // download and pay branch.
        if (EffectDbHelper.getInstance(context).getDownloadFlag(appinfo.apkname) == 1) {
            // Only mode 2 shows the count and limit views for downloaded rows; other modes just
            // get a use button.
            if (mode == 2) {
                if (shopType == 10) {
                    viewHolder.downloadText.setText(R.string.shop_res_open);
                    viewHolder.downloadText.setOnClickListener(new EditorClickListener(appinfo));
                } else {
                    viewHolder.downloadText.setText(R.string.shop_res_use);
                    viewHolder.downloadText.setOnClickListener(new UseClickListener(appinfo));
                }

                String downloadcnt_str = appinfo.downloadcnt + "";
                viewHolder.downloadCountText.setText(downloadcnt_str);

                if (appinfo.ispay) {
                    // Paid items show the count through shop_res_set. The plain count goes
                    // INVISIBLE, not GONE, so it keeps its space in the layout.
                    viewHolder.limitCountText.setText(context.getString(R.string.shop_res_set, appinfo.downloadcnt));
                    viewHolder.limitFlag.setVisibility(View.VISIBLE);
                    viewHolder.downloadCountText.setVisibility(View.INVISIBLE);
                    viewHolder.limitCountText.setVisibility(View.VISIBLE);
                } else {
                    // The else branch hides the new badge and limit views explicitly, because a
                    // recycled row may still show them.
                    viewHolder.newFlag.setVisibility(View.GONE);
                    viewHolder.limitCountText.setVisibility(View.GONE);
                    viewHolder.limitFlag.setVisibility(View.GONE);
                    viewHolder.downloadCountText.setVisibility(View.VISIBLE);
                }
            } else {
                viewHolder.downloadText.setText(R.string.shop_res_use);
                viewHolder.downloadText.setOnClickListener(new UseClickListener(appinfo));
            }

            // Both branches attach the same row listeners. Registering this as the action-up
            // listener lets lifting the finger close the description popup.
            viewHolder.simpleInfoView.setOnClickListener(new ExpandClickListener(viewHolder, appinfo));
            viewHolder.simpleInfoView.setOnLongClickListener(new DescLongClickListener(appinfo));
            viewHolder.simpleInfoView.setActionUpListener(this);
        } else {
            // The new badge comes from the database, but the paid branch below hides it again.
            if (EffectDbHelper.getInstance(context).getNewFlag(appinfo.apkname) == 1) {
                viewHolder.newFlag.setVisibility(View.VISIBLE);
            } else {
                viewHolder.newFlag.setVisibility(View.GONE);
            }
            // Undownloaded rows show the server-given buttondesc, which onPaid replaces once a
            // payment succeeds.
            viewHolder.downloadText.setText(appinfo.buttondesc);

            if (appinfo.ispay) {
                viewHolder.newFlag.setVisibility(View.GONE);
                viewHolder.limitCountText.setText(context.getString(R.string.shop_res_set, appinfo.downloadcnt));
                viewHolder.limitFlag.setVisibility(View.VISIBLE);
                viewHolder.downloadCountText.setVisibility(View.INVISIBLE);
                viewHolder.limitCountText.setVisibility(View.VISIBLE);
                // A paid item goes through PayClickListener, which can first ask for payment; a
                // free item goes straight to FreeClickListener.
                viewHolder.downloadText.setOnClickListener(new PayClickListener(viewHolder, appinfo, position));
            } else {
                String downloadcnt_str = appinfo.downloadcnt + "";
                viewHolder.downloadCountText.setText(downloadcnt_str);
                viewHolder.downloadCountText.setVisibility(View.VISIBLE);
                viewHolder.limitCountText.setVisibility(View.GONE);
                viewHolder.limitFlag.setVisibility(View.GONE);
                viewHolder.downloadText.setOnClickListener(new FreeClickListener(viewHolder, appinfo, position));
            }

            viewHolder.simpleInfoView.setOnClickListener(new ExpandClickListener(viewHolder, appinfo));
            viewHolder.simpleInfoView.setOnLongClickListener(new DescLongClickListener(appinfo));
            viewHolder.simpleInfoView.setActionUpListener(this);
        }
    }

    private class ExpandClickListener implements View.OnClickListener {
        private EffectStroeInfo info;
        private ShopResViewHolder holder;

        private ExpandClickListener(ShopResViewHolder holder, EffectStroeInfo info) {
            this.holder = holder;
            this.info = info;
        }

        @Override
        public void onClick(View v) {
            // isShown also checks the view's ancestors. The new state is written to expandedState
            // so the next bind shows the same thing.
            if (holder.detailIconLayout.isShown()) {
                expandedState.put(info.id, false);
                holder.detailIconLayout.setVisibility(View.GONE);
            } else {
                expandedState.put(info.id, true);
                holder.detailIconLayout.setVisibility(View.VISIBLE);
                // The preview grid adapter is rebuilt on every expand.
                showPreviews(holder, info);
            }
        }
    }

    private class DescLongClickListener implements View.OnLongClickListener {
        private EffectStroeInfo info;

        private DescLongClickListener(EffectStroeInfo info) {
            this.info = info;
        }

        @Override
        public boolean onLongClick(View v) {
            // The context is cast to Activity here, so the adapter must be built with an Activity
            // for long presses to work.
            @SuppressLint("InflateParams") View descView = ((Activity) context).getLayoutInflater().inflate(R.layout.popwindow_shopres_desc, null);
            TextView descText = (TextView) descView.findViewById(R.id.shop_res_desc);
            Locale locale = Locale.getDefault();

            if (Locale.CHINA.equals(locale) || Locale.CHINESE.equals(locale)) {
                descText.setText(info.zwapkdesc);
            } else {
                descText.setText(info.ywapkdesc);
            }

            // The popup is full width, wraps its height and is not focusable. The reference is
            // replaced on each long press, so onActionUp only closes the latest one.
            descPopup = new PopupWindow(descView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
            descPopup.showAsDropDown(v);
            // Returning true consumes the long press, so the row's click listener does not also
            // toggle the row.
            return true;
        }
    }

    // Moves the chosen effect to the front of its category
    private void reorderCategory(EffectStroeInfo info) {
        // Each effect in the category gets order i+1 in the order the query returns, then the
        // chosen one gets 0. For example, A, B, C with B chosen become A=1, B=2, C=3, then B=0, so
        // B sorts first.
        ArrayList<EffectStroeInfo> categoryInfos = EffectDbHelper.getInstance(context).getEffectsByCategory(info.category);
        for (int i = 0; i < categoryInfos.size(); i++) {
            EffectDbHelper.getInstance(context).updateSortOrder(categoryInfos.get(i).id, i + 1);
        }
        EffectDbHelper.getInstance(context).updateSortOrder(info.id, 0);
    }

    private class UseClickListener implements View.OnClickListener {
        private EffectStroeInfo info;

        private UseClickListener(EffectStroeInfo info) {
            this.info = info;
        }

        @Override
        public void onClick(View v) {
            if (info == null) {
                Log.e(TAG, " ******** appinfo is null!");
                return;
            }
            // In mode 1 only the apkname goes to the host. Other modes also reorder the category,
            // save it in preferences and put it in arg1.
            if (mode == 1) {
                Message msg = eventHandler.obtainMessage(mode, info.apkname);
                eventHandler.sendMessage(msg);
            } else {
                reorderCategory(info);
                UserPrefs.saveCategory(context, info.category);
                Message msg = eventHandler.obtainMessage(mode, info.apkname);
                msg.arg1 = info.category;
                eventHandler.sendMessage(msg);
            }
        }
    }

    private class EditorClickListener implements View.OnClickListener {
        private EffectStroeInfo info;

        private EditorClickListener(EffectStroeInfo info) {
            this.info = info;
        }

        @Override
        public void onClick(View v) {
            // When canOpenEditor returns false the tap does nothing, not even the reorder.
            if (BitmapUtils.canOpenEditor(context)) {
                reorderCategory(info);
                Intent intent = new Intent(context, MainEditorActivity.class);
                intent.putExtra("from", 1);
                intent.putExtra("category", info.category);
                context.startActivity(intent);
            }
        }
    }

    private class FreeClickListener implements View.OnClickListener {
        private ShopResViewHolder holder;
        private EffectStroeInfo info;
        private int position;

        private FreeClickListener(ShopResViewHolder holder, EffectStroeInfo info, int position) {
            this.holder = holder;
            this.info = info;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (info == null) {
                Log.e(TAG, " ******** appinfo is null!");
                return;
            }

            // canDownload is static, so one adapter's download also blocks every other instance.
            // It is set back to true on a network error, an already-downloaded item, a missing or
            // rejected URL or name, a listener reset, an unzip failure or a finished install.
            if (canDownload) {
                pendingHolder = holder;
                pendingPosition = position;
                canDownload = false;
                startDownload(holder, info);
            } else {
                // Shown while another download still holds the lock.
                Toast.makeText(context, "当前资源未下载完成，请等待！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class PayClickListener implements View.OnClickListener {
        private ShopResViewHolder holder;
        private EffectStroeInfo info;

        private PayClickListener(ShopResViewHolder holder, EffectStroeInfo info, int position) {
            this.holder = holder;
            this.info = info;
            clickedPosition = position;
            lastHolder = holder;
        }

        @Override
        public void onClick(View v) {
            if (info == null) {
                Log.e(TAG, " ******** appinfo is null!");
                return;
            }

            // A download count of exactly 1000 stops the download and shows the limit message.
            if (info.downloadcnt == 1000) {
                Toast.makeText(context, R.string.shop_res_limit_cnt, Toast.LENGTH_SHORT).show();
                return;
            }

            if (info.apkurl == null || info.apkurl.isEmpty()) {
                // Not paid yet: ask the host to start the payment
                Message msg = eventHandler.obtainMessage(18);
                msg.obj = info;
                eventHandler.sendMessage(msg);
            } else {
                if (canDownload) {
                    pendingHolder = holder;
                    // pendingPosition is taken from clickedPosition, which the last
                    // PayClickListener built wrote, not from this listener's own position
                    // argument.
                    pendingPosition = clickedPosition;
                    canDownload = false;
                    startDownload(holder, info);
                } else {
                    Toast.makeText(context, "当前资源未下载完成，请等待！", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void startDownload(ShopResViewHolder holder, final EffectStroeInfo info) {
        // The report is sent before any check, so an attempt that is skipped later is still
        // logged.
        LogReporter.getInstance(context).report(context, 7, String.valueOf(info.id));
        // An item already marked downloaded starts nothing and only releases the lock.
        if (info.downloaded == 0) {
            if (NetworkUtils.isNetworkAvailable(context)) {
                EventLogger.log("ShopEvents", "Download[" + info.apkname + "]");
                // The button is swapped for the progress bar, and the name block is re-anchored to
                // the bar's left so the text does not run under it. resetButtons undoes this.
                holder.downloadText.setVisibility(View.INVISIBLE);
                holder.downloadProgress.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.nameDescLayout.getLayoutParams();
                params.addRule(RelativeLayout.LEFT_OF, holder.downloadProgress.getId());
                holder.nameDescLayout.setLayoutParams(params);
                downloadZip(holder, info);
            } else {
                // With no network the lock is released at once, so the user can retry.
                canDownload = true;
                Toast.makeText(context, R.string.network_not_available, Toast.LENGTH_LONG).show();
            }
        } else {
            canDownload = true;
        }
    }

    private void showPreviews(final ShopResViewHolder viewHolder, final EffectStroeInfo appinfo) {
        // Nothing is set when the map is null or empty. Each preview cell is a quarter of the
        // screen width, truncated, so a 1080 px wide screen gives 270.
        if (previewMap != null && previewMap.size() > 0) {
            ArrayList<String> previews = previewMap.get(appinfo.apkname);
            IconGridAdapter adapter = new IconGridAdapter(context, previews, (int) (ScreenUtils.getScreenSize(context).x / 4f));
            viewHolder.resIconGrid.setAdapter(adapter);
        }
    }

    private void downloadZip(final ShopResViewHolder viewHolder, final EffectStroeInfo info) {
        if (null == viewHolder) {
            Log.e(TAG, " ******** viewHolder is null !");
            return;
        }

        String targetZipPath;
        File zipPath;
        com.h.a.h downloadTask;

        // A missing URL releases the lock and restores the button before anything is written.
        if (TextUtils.isEmpty(info.apkurl)) {
            Log.e(TAG, " ******** getEffect_asset_url is null !");
            canDownload = true;
            resetButtons(viewHolder);
            return;
        }

        final String zipPathStr = info.apkname + ".zip";
        targetZipPath = EditorResourceManager.ONLINE_SHOP_RES_DIR;
        // Categories 1 to 4 each get a subfolder; any other category puts the zip directly in
        // ONLINE_SHOP_RES_DIR.
        switch (info.category) {
            case 1:
                targetZipPath = targetZipPath + "sticker/";
                break;
            case 2:
                targetZipPath = targetZipPath + "touch/";
                break;
            case 3:
                targetZipPath = targetZipPath + "particle/";
                break;
            case 4:
                targetZipPath = targetZipPath + "transition/";
                break;
        }

        zipPath = new File(targetZipPath, zipPathStr);
        // apkname comes from the item data, so a name such as ../x that resolves outside the
        // category folder is refused. The lock is released and the button restored.
        if (!isInsideDir(new File(targetZipPath), zipPath)) {
            Log.e(TAG, " ******** invalid resource name: " + info.apkname);
            canDownload = true;
            resetButtons(viewHolder);
            return;
        }
        // The category folder is created on first use.
        if (!zipPath.getParentFile().exists()) {
            zipPath.getParentFile().mkdirs();
        }

        downloadTask = new com.h.a.h();
        downloadTask.a(info.apkurl);
        downloadTask.b(info.apkname);
        downloadTask.c(info.apkurl);
        downloadTask.e(zipPath.getAbsolutePath());

        // The listener is bound to this item and this row, so its updates go to the row that
        // started the download.
        DownloadManager.getInstance(context).getDownloader().a(downloadTask, createDownloadListener(info, viewHolder));
    }

    private static boolean isInsideDir(File baseDir, File file) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // Canonical paths resolve .. and links first. The separator is added so that a file in
            // /res/sticker2 does not count as inside /res/sticker, and any IOException counts as
            // outside.
            return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private com.h.a.a_2 createDownloadListener(final EffectStroeInfo info, final ShopResViewHolder holder) {
        return new com.h.a.a_2() {
            @Override
            public void a(com.h.a.h task) {
                super.a(task);
                // This override releases the lock and restores the button. It marks the item not
                // downloaded only when the row still has a progress bar.
                canDownload = true;
                if (holder.downloadProgress != null) {
                    resetButtons(holder);
                    info.downloaded = 0;
                }
            }

            @Override
            public void b(com.h.a.h task) {
                if (holder.downloadProgress != null) {
                    // downloaded is set to 1 before extraction starts; an unzip failure later sets
                    // it back to 0 through MSG_UNZIP_FAILED.
                    info.downloaded = 1;
                }
                // The path is checked with contains, so a path with .apk is installed and one with
                // .zip is unzipped. A failure while starting either step deletes the file.
                if (task.e().contains(".apk")) {
                    try {
                        AppUtils.installApk(context, task.e());
                    } catch (Exception e) {
                        new File(task.e()).delete();
                        e.printStackTrace();
                    }
                }
                if (task.e().contains(".zip")) {
                    try {
                        unzipResource(task.e());
                    } catch (Exception ex) {
                        new File(task.e()).delete();
                        ex.printStackTrace();
                    }
                }
            }

            @Override
            public void a(com.h.a.h task, long soFarBytes, long totalBytes) {
                super.a(task, soFarBytes, totalBytes);
                // The value is f() times 100 divided by g(), computed in long before the int cast,
                // so 512 and 2048 give 25.
                int progress = (int) (task.f() * 100L / task.g());
                if (holder.downloadProgress != null) {
                    info.downloaded = 0;
                    holder.downloadProgress.setSecondaryProgress(progress);
                }
            }

            @Override
            public void c(com.h.a.h task) {
                super.c(task);
                if (holder.downloadProgress != null) {
                    // Fills the bar to 100, clears the secondary progress and keeps the bar
                    // visible.
                    holder.downloadProgress.setMax(100);
                    holder.downloadProgress.setProgress(100);
                    holder.downloadProgress.setSecondaryProgress(0);
                    holder.downloadProgress.setVisibility(View.VISIBLE);
                    info.downloaded = 0;
                }
            }
        };
    }

    private void unzipResource(final String path) {
        // Strips the last extension, so .../sticker/foo.zip is extracted into .../sticker/foo.
        final String dirPath = path.substring(0, path.lastIndexOf("."));
        // Extraction runs on the app executor, and the result goes back to the main thread through
        // handler.
        MagicApplication.getInstance().executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    FileCopier.unzip(path, dirPath);
                    Message msg = handler.obtainMessage(MSG_UNZIP, path);
                    handler.sendMessage(msg);
                } catch (final Exception e) {
                    e.printStackTrace();
                    // A failed extraction deletes the partly filled folder before reporting.
                    FileUtils.deleteDir(dirPath);
                    handler.sendEmptyMessage(MSG_UNZIP_FAILED);
                }
            }
        });
    }

    /**
     * new Handler() binds to the looper of the thread that builds the adapter, so the adapter must
     * be created on the main thread for these view updates.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_UNZIP:
                    onDownloaded(msg.obj.toString());
                    break;
                case MSG_UNZIP_FAILED:
                    // On a failure the pending item is marked not downloaded, its row restored and
                    // the lock released.
                    items.get(pendingPosition).downloaded = 0;
                    resetButtons(pendingHolder);
                    canDownload = true;
                    break;
                case MSG_INSTALLED:

                    // pendingPosition indexes the current items list, so the list must not be
                    // replaced or reordered while a download runs.
                    final EffectStroeInfo appInfo = items.get(pendingPosition);
                    items.get(pendingPosition).downloaded = 1;
                    resetButtons(pendingHolder);
                    // A row the list reused for another item meanwhile keeps that item's button;
                    // the broadcast below has the downloaded item's row drawn again.
                    if (pendingHolder.getAdapterPosition() == pendingPosition) {
                        if (shopType == 10) {
                            pendingHolder.downloadText.setText(R.string.shop_res_open);
                        } else {
                            pendingHolder.downloadText.setText(R.string.shop_res_use);
                        }
                        // The listener matches the text set just above: the editor for shopType
                        // 10, otherwise use.
                        pendingHolder.downloadText.setOnClickListener(shopType == 10 ? new EditorClickListener(appInfo) : new UseClickListener(appInfo));
                    }
                    canDownload = true;

                    Intent intent = new Intent("ZIP_RESOURCE_ADDED");
                    // The path sent is the original zip path, which onDownloaded has already
                    // deleted.
                    intent.putExtra("path", msg.obj.toString());
                    intent.putExtra("position", pendingPosition);
                    context.sendBroadcast(intent);
                    break;
            }
        }
    };

    private void onDownloaded(final String path) {
        MagicApplication.getInstance().executor.execute(new Runnable() {
            @Override
            public void run() {
                // The folder name equals apkname, so updateState is keyed the same way as the
                // download flag read in bindButtons.
                String dirPath = path.substring(0, path.lastIndexOf("."));
                File zip_res_Dir = new File(dirPath);
                // The zip is deleted before the folder is registered. This work runs on the
                // executor, and MSG_INSTALLED brings the result back to the main thread.
                FileUtils.deleteFile(path);
                FileUtils.registerResourceDir(context, zip_res_Dir);
                EffectDbHelper.getInstance(context).updateState(zip_res_Dir.getName(), 1, 0);
                Message message = handler.obtainMessage(MSG_INSTALLED, path);
                handler.sendMessage(message);
            }
        });
    }

    private void resetButtons(ShopResViewHolder viewHolder) {
        // Reverses startDownload: hides the bar, shows the button and re-anchors the name block to
        // the button's left. addRule replaces the earlier LEFT_OF rule.
        if (viewHolder.downloadProgress != null) {
            viewHolder.downloadProgress.setVisibility(View.GONE);
        }
        viewHolder.downloadText.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.nameDescLayout.getLayoutParams();
        params.addRule(RelativeLayout.LEFT_OF, viewHolder.downloadText.getId());
        viewHolder.nameDescLayout.setLayoutParams(params);
    }

    public void updateData(List<EffectStroeInfo> data, HashMap<String, ArrayList<String>> previewMap) {
        // The list is swapped by reference and the RecyclerView is not notified here. Known ids
        // keep their state, and only new ids start expanded.
        items = data;
        this.previewMap = previewMap;
        for (EffectStroeInfo info : data) {
            if (!expandedState.containsKey(info.id)) {
                expandedState.put(info.id, true);
            }
        }
    }

    public void onPaid(String apkurl) {
        // The item at clickedPosition and the row in lastHolder are the ones recorded when a
        // PayClickListener was last built. The new buttondesc is stored on the item, so later
        // binds show it too.
        EffectStroeInfo info = getItem(clickedPosition);
        info.apkurl = apkurl;
        info.buttondesc = context.getString(R.string.pay_had_pay);

        if (lastHolder != null) {
            lastHolder.downloadText.setText(R.string.pay_had_pay);
        }
    }

    private void showBuyers(final ShopResViewHolder viewHolder, EffectStroeInfo appinfo) {
        // A null or empty buyer list leaves the grid's visibility unchanged.
        if (appinfo.buyuser != null && appinfo.buyuser.size() > 0) {
            UserAvatarAdapter gridAdapter = new UserAvatarAdapter(context, appinfo.buyuser, appinfo.shopid);
            viewHolder.payUserIconLayout.setVisibility(View.VISIBLE);
            viewHolder.payUsersGrid.setAdapter(gridAdapter);
        }
    }

    @Override
    public void onActionUp() {
        // Called when the finger lifts on a row, so the description popup stays only while the
        // finger is down.
        if (descPopup != null && descPopup.isShowing()) {
            descPopup.dismiss();
        }
    }
}
