/*
 * Lists the user's local wallpaper works as thumbnails, each with a name, a library flag, a video
 * flag and a menu icon. Items are LocalWallpaperInfo entries from the base list. Each thumbnail is
 * loaded by ImageLoader from the file "thumbnil" inside the item's local resource folder. One
 * placeholder is used while loading, for an empty URI and on failure, with memory and disk
 * caching. A single shared listener fades a URI in only the first time it finishes loading.
 * Tapping the thumbnail opens PreviewWallpaperActivity. Tapping the menu icon builds a popup whose
 * delete, set-wallpaper and set-locker items call ThumbnailUtil, and only when the context is an
 * Activity.
 */
package com.prirara.finger.gp.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.activity.PreviewWallpaperActivity;
import com.prirara.finger.gp.bean.LocalWallpaperInfo;
import com.prirara.finger.gp.image.ImageLoader;
import com.prirara.finger.gp.locker.core.LockScreenState;
import com.prirara.finger.gp.utils.EventLogger;
import com.prirara.finger.gp.utils.IdGenerator;
import com.prirara.finger.gp.utils.ThumbnailUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 描述：本地壁纸Adapter.
 */
public class LocalWorksAdapter extends BaseListAdapter {

    /**
     * Used only when both x and y are positive; otherwise the inflated layout keeps its own sizes.
     */
    private Point thumbSize;
    private DisplayImageOptions displayOptions;
    /**
     * Shared by all rows so its record of already-shown URIs spans the whole list.
     */
    private final ThumbLoadListener thumbLoadListener = new ThumbLoadListener();

    public LocalWorksAdapter(Context mContext, List<?> mList, Point size) {
        super(mContext, mList);
        thumbSize = size;
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.image_default1)
                .showImageForEmptyUri(R.drawable.image_default1)
                .showImageOnFail(R.drawable.image_default1)
                .cacheInMemory(true).cacheOnDisk(true).build();

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This fresh instance is discarded when a recycled view is passed in, since the tagged one
        // replaces it.
        ItemViews itemViews = new ItemViews();
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.item_local_works, null);
            itemViews.rootLayout = (RelativeLayout) convertView.findViewById(R.id.rl_item);
            itemViews.cropImage = (ImageView) convertView.findViewById(R.id.iv_crop);
            itemViews.videoFlag = (ImageView) convertView.findViewById(R.id.video_flag);
            itemViews.uploadedBox = (CheckBox) convertView.findViewById(R.id.cb_uploaded);
            itemViews.nameText = (TextView) convertView.findViewById(R.id.tv_item_name);
            itemViews.libFlag = (ImageView) convertView.findViewById(R.id.wallpaper_lib_flag);
            itemViews.menuIcon = (ImageView) convertView.findViewById(R.id.iv_item_menu);
            // Sizing runs only at inflation. The thumbnail and the rl_item layout are both set to
            // thumbSize, and recycled views keep those sizes.
            if (thumbSize.x > 0 && thumbSize.y > 0) {
                RelativeLayout.LayoutParams cropParams = (RelativeLayout.LayoutParams) itemViews.cropImage.getLayoutParams();
                cropParams.width = thumbSize.x;
                cropParams.height = thumbSize.y;
                itemViews.cropImage.setLayoutParams(cropParams);


                AbsListView.LayoutParams rootParams = new AbsListView.LayoutParams(
                        thumbSize.x, thumbSize.y);
                itemViews.rootLayout.setLayoutParams(rootParams);
            }


            convertView.setTag(itemViews);
        } else {
            itemViews = (ItemViews) convertView.getTag();
        }

        LocalWallpaperInfo info = ((LocalWallpaperInfo) getItem(position));

        // Sync type 5 hides the library flag and 4 shows it. Any other value leaves the visibility
        // the recycled view already had.
        if (info.getSync_type() == 5) {
            itemViews.libFlag.setVisibility(View.GONE);
        } else if (info.getSync_type() == 4) {
            itemViews.libFlag.setVisibility(View.VISIBLE);
        }

        itemViews.nameText.setText(info.getRes_name());

        // Type 0 hides the video badge and 1 shows it. Other values leave it unchanged, as with
        // the library flag.
        if (info.getType() == 0) {
            itemViews.videoFlag.setVisibility(View.GONE);
        } else if (info.getType() == 1) {
            itemViews.videoFlag.setVisibility(View.VISIBLE);
        }

        String imagePath = info.getLocal_res_path() + "/thumbnil";

        // An isdefault_name of 0 shows the stored name as is. Any other value runs it through
        // IdGenerator.formatName first.
        if (info.getIsdefault_name() == 0) {
            itemViews.nameText.setText(info.getRes_name());
        } else {
            itemViews.nameText.setText(IdGenerator.formatName(info.getRes_name()));
        }



        ImageLoader.getInstance().displayImage("file://" + imagePath,
                itemViews.cropImage,
                displayOptions, thumbLoadListener);


        // New listeners are created on every bind so each one captures this row's item and
        // position.
        itemViews.cropImage.setOnClickListener(new PreviewClickListener(info));
        itemViews.menuIcon.setOnClickListener(new ItemMenuClickListener(position));

        return convertView;
    }

    /**
     * Fades in each thumbnail the first time it is loaded.
     */
    private static class ThumbLoadListener extends SimpleImageLoadingListener {

        /**
         * Holds each URI that has already faded in. contains scans the whole list, and entries are
         * only ever added.
         */
        final List<String> loadedUrls = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // The first completion for a URI animates over 200 ms. Later completions for the
                // same URI, such as when a row scrolls back into view, show without the fade.
                boolean firstDisplay = !loadedUrls.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 200);
                    loadedUrls.add(imageUri);
                }
            }
        }
    }


    private static class ItemViews {
        public RelativeLayout rootLayout;
        public ImageView cropImage;
        public ImageView videoFlag;
        public CheckBox uploadedBox;
        public TextView nameText;
        public ImageView libFlag;
        public ImageView menuIcon;
    }


    private class ItemMenuClickListener implements View.OnClickListener {

        private int position;

        public ItemMenuClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The menu is inflated from menu_local_works. Its friend, share and set-top items are
            // hidden, and icons are forced on before it is shown.
            PopupMenu menu = new PopupMenu(getContext(), v);
            menu.getMenuInflater().inflate(R.menu.menu_local_works, menu.getMenu());
            menu.getMenu().findItem(R.id.menu_friend).setVisible(false);
            menu.getMenu().findItem(R.id.menu_share).setVisible(false);
            menu.getMenu().findItem(R.id.menu_set_top).setVisible(false);
            menu.setOnMenuItemClickListener(new PopupMenuClickListener(menu, position));
            showIcons(menu);
            menu.show();
        }

        /**
         * Forces the popup menu to show item icons via reflection.
         */
        private void showIcons(PopupMenu popupMenu) {
            // This reads the PopupMenu's private mPopup field and calls setForceShowIcon(true) on
            // it through the internal MenuPopupHelper class. Any failure is caught and printed,
            // and the menu is still shown, just without forced icons.
            try {
                Field field = popupMenu.getClass().getDeclaredField("mPopup");
                field.setAccessible(true);
                Object mPopup = field.get(popupMenu);
                Class<?> cl = Class.forName("com.android.internal.view.menu.MenuPopupHelper");
                Method methodSetForceShowIcon = cl.getDeclaredMethod("setForceShowIcon", boolean.class);
                methodSetForceShowIcon.setAccessible(true);
                methodSetForceShowIcon.invoke(mPopup, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class PopupMenuClickListener implements PopupMenu.OnMenuItemClickListener {

        private PopupMenu mPopupMenu;
        private LocalWallpaperInfo item;

        /**
         * The item is resolved when the menu opens, so the actions use the entry that was at this
         * position at that moment.
         */
        public PopupMenuClickListener(PopupMenu menu, int position) {
            item = (LocalWallpaperInfo) getItem(position);
            mPopupMenu = menu;
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            // Each handled action logs a "ThumbEvents" event and then acts only if the context is
            // an Activity. Unknown ids fall through to dismissal.
            switch (menuItem.getItemId()) {
                case R.id.menu_delete:
                    EventLogger.logEvent("ThumbEvents", "Delete");
                    if (getContext() != null && getContext() instanceof Activity) {
                        ThumbnailUtil.deleteWorks(((Activity) getContext()), item.getLocal_res_path(), false);
                    }
                    break;
                case R.id.menu_set_wallpaper:
                    EventLogger.logEvent("ThumbEvents", "SetWallpaper");
                    if (getContext() != null && getContext() instanceof Activity) {
                        ThumbnailUtil.setWallpaper(((Activity) getContext()), item.getLocal_res_path(), item.getShareId());
                    }
                    break;
                case R.id.menu_set_locker:
                    EventLogger.logEvent("ThumbEvents", "SetLock");
                    if (getContext() != null && getContext() instanceof Activity) {
                        // The locker is switched on before setLocker is called with the item's
                        // path and share id.
                        LockScreenState.setLockerEnabled(getContext(), true);
                        ThumbnailUtil.setLocker(((Activity) (getContext())), item.getLocal_res_path(), item.getShareId());
                    }
                    break;
                default:
                    break;
            }
            // The menu is dismissed after every item, and returning true marks the click as
            // consumed.
            if (mPopupMenu != null) {
                mPopupMenu.dismiss();
            }
            return true;
        }
    }

    private class PreviewClickListener implements View.OnClickListener {

        private LocalWallpaperInfo item;

        public PreviewClickListener(LocalWallpaperInfo tempInfo) {
            item = tempInfo;
        }

        @Override
        public void onClick(View v) {
            // Opens the preview for this row's item, tagged as coming from the wallpaper library.
            PreviewWallpaperActivity.start(getContext(), item, PreviewWallpaperActivity.TypeFrom.TYPE_FROM_WPLIB);
        }
    }
}
