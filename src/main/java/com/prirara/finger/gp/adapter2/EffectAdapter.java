/*
 * Backs the effect picker RecyclerView: it binds square tiles sized to the editor's bottom-menu
 * height, supplies group headers through b and the two a methods, and keeps each tile's highlight
 * in step with the effect maps the activity owns (loadedEffects for ordinary categories,
 * categoryEffects and multiBgEffects for transition ones). Outside category 4, position 0 is a
 * shop tile, position 1 a tile that clears the category, and positions from 2 on are effects. A
 * click on an effect tile runs through EffectApplyListener, which toggles the effect or swaps the
 * category's single transition entry, downloading resources first when they are absent and
 * finishing through its Handler. Holders are written back into the activity's entries so a later
 * click can clear the previously highlighted tile.
 */
package com.prirara.finger.gp.adapter2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.f.a.b_2;
import com.prirara.finger.gp.R;
import com.prirara.finger.gp.activity.MainEditorActivity;
import com.prirara.finger.gp.activity.ResShopCenterActivity;
import com.prirara.finger.gp.bean.EffectInfo;
import com.prirara.finger.gp.bean.EffectResItem;
import com.prirara.finger.gp.bean.EffectStroeInfo;
import com.prirara.finger.gp.bean.ExclusiveInfo;
import com.prirara.finger.gp.data.EffectDataManager;
import com.prirara.finger.gp.data.EffectDbHelper;
import com.prirara.finger.gp.data.EffectInfoDao;
import com.prirara.finger.gp.download.DownloadListener;
import com.prirara.finger.gp.download.EffectDownloader;
import com.prirara.finger.gp.image.ImageLoader;
import com.prirara.finger.gp.utils.EventLogger;
import com.prirara.finger.gp.view.VerticalTextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EffectAdapter extends RecyclerView.Adapter implements b_2<RecyclerView.ViewHolder> {

    /**
     * The bound list, replaced by the constructor and by setData. Null entries are tolerated: b
     * gives them -1, the header binder leaves them untouched, and bindEffectItem sets neither icon
     * nor listener. Outside category 4, slots 0 and 1 belong to the shop and clear tiles, so
     * effects start at index 2.
     */
    private ArrayList<EffectResItem> effects = new ArrayList<EffectResItem>();
    /**
     * Items loaded from another installed package, keyed by their asset image path; bindEffectItem
     * fills it once the thumbnail opens, and onClick treats a fromApk 1 item as present only if it
     * is found here. Nothing in this class removes entries.
     */
    private HashMap<String, EffectResItem> effectMap = new HashMap<String, EffectResItem>();
    private MainEditorActivity activity;
    /**
     * Scratch state for b, which resets both before each count; setData and setDataWithoutNotify
     * reset them too.
     */
    private String lastGroupName = "";
    private int groupIndex = 0;
    /**
     * Pixel size of edit_bottom_menu_height, used as both width and height of each tile's icon and
     * label, and as the width of the large progress bar.
     */
    private int menuHeight;
    /**
     * One flag per category 1 to 4 (slot = category - 1); while a category's flag is true the shop
     * tile shows the new-item mark, and ShopClickListener clears it. The flags last only as long
     * as this adapter instance.
     */
    private boolean[] newFlags = {true, true, true, true};

    /**
     * Message codes EffectApplyListener's Handler uses to finish a download on its own thread.
     */
    private static final int MSG_EFFECT_LOADED = 0x120;
    private static final int MSG_NETWORK_ERROR = 0x121;

    public EffectAdapter(MainEditorActivity activity, ArrayList<EffectResItem> es) {
        // getItemId returns the position itself, so an id names a slot, not an item: after setData
        // a different item can carry the same id.
        setHasStableIds(true);
        this.effects = es;
        this.activity = activity;
        menuHeight = activity.getResources().getDimensionPixelSize(R.dimen.edit_bottom_menu_height);
    }

    @Override
    public int getItemCount() {
        return effects.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns null only when the list itself is null; an index outside the list throws
     * IndexOutOfBoundsException, as ArrayList.get does.
     */
    public EffectResItem getEffect(int index) {
        if (effects == null) {
            return null;
        }
        return effects.get(index);
    }

    // Header id: increases each time the group name changes between items
    @Override
    public long b(int pos) {
        // The result stays -1 for an empty list, for category 4, for positions 0 and 1, and for a
        // null entry at pos; otherwise it is the group number counted from index 2.
        long res = -1;

        if (effects != null && effects.size() > 0) {
            if (activity.selectedCategory != 4 && pos > 1) {
                if (effects.get(pos) != null) {
                    // Counted from position 2 on every call, so the result does not depend on
                    // the order of earlier calls. The counter moves only when the name differs
                    // from the last one seen; names A, A, B give 1, 1, 2.
                    groupIndex = 0;
                    lastGroupName = "";
                    for (int i = 2; i <= pos; i++) {
                        if (effects.get(i) == null) {
                            continue;
                        }
                        String name = effects.get(i).groupName;
                        // Names are compared ignoring case, and null entries are skipped without
                        // breaking a run: names A, null, a, B at indices 2 to 5 give 1 at index 4
                        // and 2 at index 5.
                        if (!name.equalsIgnoreCase(lastGroupName)) {
                            groupIndex++;
                            lastGroupName = name;
                        }
                    }

                    res = groupIndex;
                }
            }
        }

        return res;
    }

    @Override
    public RecyclerView.ViewHolder a(ViewGroup viewGroup) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_recycleview_header, viewGroup, false);
        return new RecyclerView.ViewHolder(v) {
        };
    }

    public EffectViewHolder createContentHolder(ViewGroup viewGroup, int position) {
        // Inflating with a null parent drops the root's layout_ attributes, which is why bindItem
        // sets the child sizes on every bind.
        View view = View.inflate(viewGroup.getContext(), R.layout.item_recycleview_content, null);
        EffectViewHolder viewHolder = new EffectViewHolder(view);
        return viewHolder;
    }

    @Override
    public void a(RecyclerView.ViewHolder viewHolder, int pos) {
        if (effects != null && effects.size() > 0) {
            if (effects.get(pos) != null) {
                String name = effects.get(pos).groupName;

                RelativeLayout hview = (RelativeLayout) viewHolder.itemView;
                VerticalTextView vtv = (VerticalTextView) hview.findViewById(R
                        .id.item_vertical_textview);

                // A null or empty groupName shows the original_res_mark string instead.
                vtv.setText(TextUtils.isEmpty(name) ? activity.getResources().getString(R.string.original_res_mark) : name);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        return createContentHolder(viewGroup, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((EffectViewHolder) viewHolder, position);
    }

    public void bindItem(EffectViewHolder itemHolder, int position) {
        if (effects != null) {
            if (effects.size() > 0) {
                // Sizes are reapplied on every bind: with a menuHeight of 120 px, icon and label
                // become 120 by 120 and the large progress bar 120 wide, its height left to the
                // layout.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) itemHolder
                        .icon.getLayoutParams();

                params.width = menuHeight;
                params.height = menuHeight;

                itemHolder.icon.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) itemHolder
                        .label.getLayoutParams();

                params.width = menuHeight;
                params.height = menuHeight;

                itemHolder.label.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) itemHolder.downloadProgressLarge.getLayoutParams();

                params.width = menuHeight;

                itemHolder.downloadProgressLarge.setLayoutParams(params);

                // In category 4 every position is an effect and no shop or clear tile appears,
                // matching b returning -1 there; elsewhere position 0 becomes the shop tile, 1 the
                // clear tile and the rest effects.
                if (activity.selectedCategory == 4) {
                    this.bindEffectItem(itemHolder, position);
                } else if (position < 1) {
                    // shop item
                    bindShopItem(itemHolder, position);
                } else if (position == 1) {
                    bindSpecialItem(itemHolder);
                } else if (position == 0) {
                    bindSpecialItem(itemHolder);
                } else {
                    this.bindEffectItem(itemHolder, position);
                }
            }
        }
    }

    /**
     * Binds the clear tile: no item, no new mark, and a click that removes every effect of the
     * selected category.
     */
    private void bindSpecialItem(EffectViewHolder itemHolder) {
        itemHolder.icon.setImageResource(R.drawable.none);
        itemHolder.newReminder.setVisibility(View.GONE);
        // Clearing effectItem keeps a recycled holder from carrying the item of the effect tile it
        // showed before.
        itemHolder.effectItem = null;

        itemHolder.label.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.selector_effect_bottom_bg));
        itemHolder.label.setOnClickListener(new ItemAddClickListener());
    }

    private void bindShopItem(EffectViewHolder itemHolder, int position) {
        itemHolder.effectItem = null;
        itemHolder.icon.setImageResource(R.drawable.shop_icon);
        // The flag wins while set; once the shop has been opened for this category, the mark
        // depends on the store table instead. Category -1 skips the flags and goes straight to the
        // table.
        if (activity.selectedCategory != -1 && newFlags[activity.selectedCategory - 1]) {
            itemHolder.newReminder.setVisibility(View.VISIBLE);
        } else {
            if (hasNewEffect(activity.selectedCategory)) {
                itemHolder.newReminder.setVisibility(View.VISIBLE);
            } else {
                itemHolder.newReminder.setVisibility(View.GONE);
            }
        }

        itemHolder.label.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.selector_effect_bottom_bg));
        itemHolder.label.setOnClickListener(new ShopClickListener());
    }

    /**
     * True at the first store record whose isnew is 1; an empty list gives false.
     */
    private boolean hasNewEffect(int cate) {
        boolean hasNew = false;
        List<EffectStroeInfo> infos = EffectDbHelper.getInstance(activity).getStoreInfos(cate);
        for (EffectStroeInfo info : infos) {
            if (info.isnew == 1) {
                hasNew = true;
                break;
            }
        }

        return hasNew;
    }

    /**
     * Binds an effect tile: loads its icon, decides whether the effect is active, highlights the
     * tile to match and attaches a new EffectApplyListener for this holder.
     */
    private void bindEffectItem(EffectViewHolder itemHolder, int position) {
        itemHolder.effectItem = this.getEffect(position);

        // fromApk 1 items read their thumbnail from the assets of another installed package, found
        // by package name; the noneload icon stays if the package or the asset cannot be opened.
        if (itemHolder.effectItem != null && itemHolder.effectItem.fromApk == 1) {
            itemHolder.icon.setImageResource(R.drawable.noneload);
            itemHolder.newReminder.setVisibility(View.GONE);
            try {
                Context otherContext = activity.createPackageContext(
                        itemHolder.effectItem.getPackage_name(), 0);
                itemHolder.effectItem.otherContext = otherContext;//保持context引用到res中
                InputStream inStream = itemHolder.effectItem.otherContext.getAssets().open
                        (itemHolder.effectItem.getEffect_image_url());
                Bitmap bitmap = BitmapFactory.decodeStream(inStream);
                inStream.close();
                itemHolder.icon.setImageBitmap(bitmap);
                itemHolder.newReminder.setVisibility(View.GONE);
                // Reached only when nothing above threw, so onClick's lookup in effectMap succeeds
                // only for items whose package and asset opened.
                effectMap.put(itemHolder.effectItem.getEffect_image_url(), itemHolder.effectItem);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        } else if (itemHolder.effectItem != null) {
            // Other items use thumbnail.jpg inside their local resource folder, loaded through
            // ImageLoader with noneload as placeholder; a null local path yields the string
            // null/thumbnail.jpg.
            String imagePath = itemHolder.effectItem.getLocal_res_path() +
                    "/thumbnail.jpg";
            ImageLoader.getInstance().displayImage("file://" + imagePath, itemHolder.icon, R.drawable.noneload);
            itemHolder.newReminder.setVisibility(View.GONE);
        }

        boolean effectExist = false;

        // A null entry skips highlighting and the click listener entirely.
        if (itemHolder.effectItem != null) {
            if (activity.isTransitionCategory(activity.selectedCategory)) {
                ExclusiveInfo exclusiveInfo = activity.categoryEffects.get(activity.selectedCategory);
                if (exclusiveInfo != null && exclusiveInfo.mEffectInfo != null) {
                    // A transition tile counts as active when its local path equals the path of
                    // the category's single exclusive entry; that tile's holder is then stored on
                    // the entry so a later swap can clear its highlight.
                    effectExist = exclusiveInfo.mEffectInfo.mLocalPath.equals(itemHolder.effectItem.getLocal_res_path());

                    if (effectExist)
                        exclusiveInfo.mEffectViewHolder = itemHolder;
                } else {
                    effectExist = false;
                }
            } else {
                // Ordinary effects are keyed in loadedEffects by local resource path; the entry is
                // pointed at this holder so a removal can clear this tile.
                effectExist = activity.loadedEffects.containsKey(itemHolder.effectItem.getLocal_res_path());

                EffectInfo effectInfo = activity.loadedEffects.get(itemHolder.effectItem.getLocal_res_path());
                if (effectInfo != null) {
                    if (effectExist) {
                        effectInfo.mViewHolder = itemHolder;
                    } else {
                        effectInfo.mViewHolder = null;
                    }
                }
            }

            setItemBackground(itemHolder.layout, itemHolder.label, effectExist);
            // A new listener per bind ties clicks to this holder; onClick reads holder.effectItem
            // at click time, so it acts on whatever item the holder shows then.
            itemHolder.label.setOnClickListener(new EffectApplyListener(itemHolder));
        }
    }

    /**
     * Lets callers change a tile's highlight from outside; a null holder is ignored.
     */
    public void setItemSelected(EffectViewHolder itemHolder, boolean selected) {
        if (itemHolder != null) {
            setItemBackground(itemHolder.layout, itemHolder.label, selected);
        }
    }

    /**
     * Selected tiles get the effect_bg_choosed drawable on the label, others a transparent colour.
     */
    private void setItemBackground(RelativeLayout layout, TextView label,
                                   boolean effectExist) {
        if (effectExist) {
            label.setBackgroundResource(R.drawable.effect_bg_choosed);
        } else {
            label.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
        }
    }


    /**
     * Replaces the list and redraws everything; group numbers are recomputed by b on demand.
     */
    public void setData(ArrayList<EffectResItem> effects) {
        this.effects = effects;
        groupIndex = 0;
        this.lastGroupName = "";
        this.notifyDataSetChanged();
    }

    /**
     * Same as setData without notifyDataSetChanged, so the caller has to notify the RecyclerView
     * itself.
     */
    public void setDataWithoutNotify(ArrayList<EffectResItem> effects) {
        this.effects = effects;
        groupIndex = 0;
        this.lastGroupName = "";
    }

    /**
     * Handles clicks on one effect tile; the holder it was built with is the tile that gets
     * highlighted, shows download progress and is recorded in new entries.
     */
    private class EffectApplyListener implements View.OnClickListener {
        private EffectViewHolder holder;

        public EffectApplyListener(EffectViewHolder holder) {
            this.holder = holder;
        }

        /**
         * Created without a Looper, so it runs on the looper of the thread that binds the tile;
         * download callbacks post here, so view changes and loadEffect happen on that thread.
         */
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_EFFECT_LOADED:
                        holder.downloadProgress.setVisibility(View.GONE);
                        // arg1 carries the category captured at click time, so a result is filed
                        // under the category the download started in, even if the selection
                        // changed meanwhile.
                        int category = msg.arg1;
                        EffectResItem resItem = (EffectResItem) msg.obj;

                        try {
                            loadEffect(category, resItem);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        break;
                    case MSG_NETWORK_ERROR:
                        Toast.makeText(activity, R.string.network_not_available, Toast
                                .LENGTH_SHORT).show();
                        holder.downloadProgress.setVisibility(View.GONE);
                        break;
                }
            }
        };

        @Override
        public void onClick(View v) {
            // Works in three steps: decide whether the item is already active, turn that into a
            // remove or load action, then find the old group id and holder the action affects.
            EffectResItem resItem = this.holder.effectItem;
            boolean effectExist = false;
            boolean isTransitionCategory = activity.isTransitionCategory(activity
                    .selectedCategory);

            if (isTransitionCategory) {
                ExclusiveInfo exclusiveInfo = activity.categoryEffects.get(activity.selectedCategory);
                if (exclusiveInfo != null && exclusiveInfo.mEffectInfo != null) {
                    effectExist = exclusiveInfo.mEffectInfo.mLocalPath
                            .equals(resItem.getLocal_res_path());

                    // A default exclusive entry counts as inactive, so clicking its matching tile
                    // replaces it rather than doing nothing.
                    if (effectExist)
                        effectExist = !exclusiveInfo.isDefault;
                }
            } else {
                effectExist = activity.loadedEffects.containsKey(resItem.getLocal_res_path());
            }

            boolean removeEffect = false;
            boolean loadEffect = false;

            // Transition categories never toggle off: clicking the active tile does nothing, and
            // any other tile goes down the remove path, which also loads the new item. Ordinary
            // categories toggle: active means remove, inactive means load.
            if (isTransitionCategory) {
                if (effectExist) {
                    removeEffect = false;
                    loadEffect = false;
                } else {
                    removeEffect = true;
                    loadEffect = false;
                }
            } else {
                if (effectExist) {
                    removeEffect = true;
                    loadEffect = false;
                } else {
                    removeEffect = false;
                    loadEffect = true;
                }
            }

            //操作作用于哪一个Item
            EffectViewHolder vHolder = null;
            // -2 means no group found yet; -1, the group id new entries are created with, cancels
            // the action below.
            int oldGroupId = -2;

            if (isTransitionCategory) {
                ExclusiveInfo exclusiveInfo = activity.categoryEffects.get(activity.selectedCategory);
                // With no exclusive entry the group id becomes -1, so in a transition category the
                // click neither removes nor loads anything.
                if (exclusiveInfo == null) {
                    Log.i("jdoe", "error ExclusiveInfo must not be null in current " +
                            "context!");
                    oldGroupId = -1;
                    vHolder = null;
                } else {
                    //If ExclusiveInfo != null, ExclusiveInfo.mEffectInfo must be not
                    // null. Otherwise logic is error!!
                    if (exclusiveInfo.mEffectInfo != null) {
                        oldGroupId = exclusiveInfo.mEffectInfo.mGroupId;
                    } else {
                        Log.i("jdoe", "error ExclusiveInfo.mEffectInfo must not be null in " +
                                "current context!");
                    }

                    // The holder stored on the entry is the previously active tile, whose
                    // highlight is cleared after the swap.
                    vHolder = exclusiveInfo.mEffectViewHolder;
                }
            } else {
                // Only an existing entry sets the group id and holder; for a new ordinary effect
                // both stay at -2 and null and the load goes ahead.
                EffectInfo effect = activity.loadedEffects.get(resItem.getLocal_res_path());
                if (effect != null) {
                    oldGroupId = effect.mGroupId;
                    vHolder = holder;
                }
            }

            // An entry still carrying the -1 group id that loadEffect and loadExclusiveEffect give
            // it makes the click do nothing, neither removing nor loading.
            if (oldGroupId == -1) {
                removeEffect = false;
                loadEffect = false;
            }

            if (removeEffect) {
                if (isTransitionCategory) {
                    // The old entry must leave categoryEffects first, because loadExclusiveEffect
                    // returns early while an entry exists; multiBgEffects is cleared alongside so
                    // both maps hold the same entry.
                    activity.categoryEffects.remove(activity.selectedCategory);
                    activity.multiBgEffects.remove(activity.selectedCategory);
                    //将新选中的转场Item置为高光
                    loadExclusiveEffect(oldGroupId, activity.selectedCategory, resItem);
                } else {
                    activity.loadedEffects.remove(resItem.getLocal_res_path());
                    // The path is dropped from loadedEffects before the activity removes the
                    // group, so the tile reads as inactive on its next bind.
                    activity.removeEffect(oldGroupId);
                }

                // For ordinary effects vHolder is this tile; for transitions it is the previous
                // tile, while loadExclusiveEffect has already highlighted this one.
                if (vHolder != null) {
                    setItemBackground(vHolder.layout, vHolder.label, false);
                } else {
                    if (isTransitionCategory)
                        Log.i("jdoe", "error vHolder must not be null in current context!");
                }
            }

            if (loadEffect) {
                boolean isEffectExist = false;
                EffectResItem existItem = null;
                // Presence is looked up per source: fromApk 1 in effectMap, fromApk 2 through
                // EffectInfoDao, anything else through EffectDataManager; a found record counts
                // only if its local path is non-empty.
                if (resItem.fromApk == 1) {
                    existItem = effectMap.get(resItem.getEffect_image_url());
                } else if (resItem.fromApk == 2) {
                    existItem = EffectInfoDao.getInstance(activity).getByEffectId(resItem.getEffect_id());
                } else {
                    existItem = EffectDataManager.getInstance(activity).getByEffectId(resItem
                            .getEffect_id());
                }
                if (existItem != null) {
                    isEffectExist = !TextUtils.isEmpty(existItem.getLocal_res_path());
                } else {
                    isEffectExist = false;
                }
                if (isEffectExist) {
                    try {
                        // Resources present: the effect is applied at once, and a missing package
                        // is only logged.
                        loadEffect(activity.selectedCategory, resItem);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Captured now because selectedCategory is read again only when the download
                    // ends.
                    final int category = activity.selectedCategory;
                    //download effect
                    EffectDownloader downloader = new EffectDownloader(activity, resItem);
                    downloader.setListener(new DownloadListener() {
                        @Override
                        public void onDownloadSuccess(EffectResItem resItem, String savePath) {
                            Message msg = handler.obtainMessage
                                    (MSG_EFFECT_LOADED, resItem);
                            msg.arg1 = category;
                            handler.sendMessage(msg);
                        }

                        @Override
                        public void onDownloadFailed() {
                            handler.sendEmptyMessage(MSG_NETWORK_ERROR);
                        }
                    });
                    // The small progress bar stays visible until the handler gets a success or
                    // failure message.
                    holder.downloadProgress.setVisibility(View.VISIBLE);
                    downloader.startDownload();
                }
            }
        }

        /**
         * Creates the entry for the item, registers it in the activity's maps, applies it, then
         * highlights this tile; nothing is created when an entry already exists for the category
         * (transition) or for the path (ordinary).
         */
        private void loadEffect(int category, EffectResItem resItem) throws
                PackageManager.NameNotFoundException {
            boolean isTransitionCategory = activity.isTransitionCategory(category);

            EffectInfo effectInfo = null;
            if (isTransitionCategory) {
                ExclusiveInfo exclusiveInfo = activity.categoryEffects.get(category);
                if (exclusiveInfo != null) {
                    Log.i("jdoe", "loadEffectResExist loading exclusive...");
                    return;
                } else {
                    exclusiveInfo = new ExclusiveInfo();
                }

                String effectName = resItem.getEffect_name();
                exclusiveInfo.mEffectInfo = new EffectInfo();
                exclusiveInfo.mEffectInfo.mPackageName = resItem.getPackage_name();
                exclusiveInfo.mEffectInfo.mLocalPath = resItem.getLocal_res_path();
                // New entries start with group id -1; while it stays -1, onClick ignores clicks
                // that would act on the entry.
                exclusiveInfo.mEffectInfo.mGroupId = -1;
                exclusiveInfo.mEffectInfo.mResGroupName = effectName;
                exclusiveInfo.mEffectInfo.mCategory = category;
                exclusiveInfo.mEffectInfo.mEffectId = resItem.getEffect_id();
                exclusiveInfo.mEffectViewHolder = holder;

                if (resItem.fromApk == 1) {
                    // Throws NameNotFoundException before the entry is put in any map, so a
                    // missing package leaves the maps unchanged.
                    Context otherContext = activity.createPackageContext
                            (resItem.getPackage_name(), 0);
                    exclusiveInfo.mEffectInfo.mOtherContext = otherContext;
                    exclusiveInfo.mEffectInfo.fromApk = 1;
                }

                exclusiveInfo.mEffectInfo.mResItem = resItem;

                effectInfo = exclusiveInfo.mEffectInfo;
                // The same ExclusiveInfo object goes into both maps.
                activity.categoryEffects.put(category, exclusiveInfo);
                activity.multiBgEffects.put(category, exclusiveInfo);
            } else {
                effectInfo = activity.loadedEffects.get(resItem.getLocal_res_path());
                if (effectInfo != null) {
                    Log.i("jdoe", "error loadEffectResExist loading...");
                    return;
                }

                String effectName = resItem.getEffect_name();
                EffectInfo effect = new EffectInfo();
                effectInfo = effect;
                effectInfo.mLocalPath = resItem.getLocal_res_path();
                effectInfo.mGroupId = -1;
                effectInfo.mResGroupName = effectName;
                effectInfo.mEffectId = resItem.getEffect_id();
                effectInfo.mCategory = category;
                effectInfo.mViewHolder = holder;

                if (resItem.fromApk == 1) {
                    Context otherContext = activity.createPackageContext
                            (resItem.getPackage_name(), 0);
                    effectInfo.mOtherContext = otherContext;
                    effectInfo.fromApk = 1;
                }

                effectInfo.mResItem = resItem;

                // Keyed by local resource path, the same key bindEffectItem and onClick look up.
                activity.loadedEffects.put(resItem.getLocal_res_path(), effectInfo);
            }

            // applyEffect runs after the entry is stored, so the map already holds it during the
            // call.
            activity.applyEffect(effectInfo);

            setItemBackground(this.holder.layout, this.holder.label, true);

            //确保类目转场时，正常上下同步高亮
            if (isTransitionCategory) {
                // The map is read again after applyEffect and the entry pointed at this holder, so
                // the highlighted tile and the recorded tile agree.
                ExclusiveInfo exclusiveInfo = activity.categoryEffects.get(category);
                if (exclusiveInfo != null) {
                    exclusiveInfo.mEffectViewHolder = holder;
                } else {
                    Log.i("jdoe", "error loadEffectResExist ExclusiveInfo must not null in " +
                            "current context!");
                }
            }
        }

        /**
         * Builds the new transition entry after onClick removed the old one, and asks the activity
         * to put it in place of oldGroupId through applyEffectToRenderer rather than applyEffect.
         */
        private void loadExclusiveEffect(int oldGroupId, int category, EffectResItem resItem) {
            ExclusiveInfo exclusiveInfo = activity.categoryEffects.get(category);
            if (exclusiveInfo != null) {
                Log.i("jdoe", "loadEffectResExist loading exclusive...");
                return;
            } else {
                exclusiveInfo = new ExclusiveInfo();
            }

            String effectName = resItem.getEffect_name();
            exclusiveInfo.mEffectInfo = new EffectInfo();
            exclusiveInfo.mEffectInfo.mLocalPath = resItem.getLocal_res_path();
            exclusiveInfo.mEffectInfo.mGroupId = -1;
            exclusiveInfo.mEffectInfo.mResGroupName = effectName;
            exclusiveInfo.mEffectInfo.mCategory = category;
            exclusiveInfo.mEffectViewHolder = holder;
            if (resItem.fromApk == 1) {
                // Here a missing package is caught, and the entry is still stored and applied,
                // just without another package's context.
                try {
                    Context otherContext = activity.createPackageContext
                            (resItem.getPackage_name(), 0);
                    exclusiveInfo.mEffectInfo.mOtherContext = otherContext;
                    exclusiveInfo.mEffectInfo.fromApk = 1;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
            exclusiveInfo.mEffectInfo.mResItem = resItem;

            activity.categoryEffects.put(category, exclusiveInfo);

            activity.multiBgEffects.put(category, exclusiveInfo);

            EffectInfo effectInfo = exclusiveInfo.mEffectInfo;
            activity.applyEffectToRenderer(oldGroupId, effectInfo);

            setItemBackground(this.holder.layout, this.holder.label, true);

            //确保类目转场时，正常上下同步高亮
            exclusiveInfo = activity.categoryEffects.get(category);
            if (exclusiveInfo != null) {
                exclusiveInfo.mEffectViewHolder = holder;
            } else {
                Log.i("jdoe", "error loadEffectResExist ExclusiveInfo must not null in " +
                        "current context!");
            }
        }
    }

    private class ItemAddClickListener implements View.OnClickListener {

        public ItemAddClickListener() {
        }

        @Override
        public void onClick(View v) {
            // Removes every effect of the selected category through the activity.
            activity.removeEffectsByCategory(activity.selectedCategory);
        }
    }

    private class ShopClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Maps the category to the event label; any value other than 1 to 4 logs an empty
            // label.
            String category = "";
            switch (activity.selectedCategory) {
                case 1:
                    category = "Sticker";
                    break;
                case 2:
                    category = "Touch";
                    break;
                case 3:
                    category = "Particle";
                    break;
                case 4:
                    category = "Tansition";
                    break;
            }


            // Turns off the flag-based mark for this category; from the next bind the shop tile's
            // mark depends on the store table only.
            if (activity.selectedCategory != -1)
                newFlags[activity.selectedCategory - 1] = false;


            EventLogger.logEvent("ShopEvents", category);

            Intent intent = new Intent(activity, ResShopCenterActivity.class);
            intent.putExtra("resType", activity.selectedCategory);
            intent.putExtra("come_from", 11);
            // Opens the shop for the selected category with request code 1004; resType carries the
            // category number and come_from the value 11.
            activity.startActivityForResult(intent, 1004);
        }
    }
}
