/*
 * Shows favorite entries as RecyclerView rows, one per SettingFavoriteInfo, with the user's
 * avatar, nickname, wallpaper name and wallpaper thumbnail. Tapping a row opens
 * OnlineUserWorksActivity for that entry's user. The list is kept by reference, both from the
 * constructor and from setItems.
 */
package com.prirara.finger.gp.adapter2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.activity.OnlineUserWorksActivity;
import com.prirara.finger.gp.bean.SettingFavoriteInfo;
import com.prirara.finger.gp.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FavoriteAdapter extends RecyclerView.Adapter<FavoriteViewHolder> {
    private List<SettingFavoriteInfo> items;
    private Context context;

    @Override
    public void onBindViewHolder(FavoriteViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public FavoriteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    public FavoriteAdapter(Context context, List<SettingFavoriteInfo> objects) {
        this.context = context;
        items = objects;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before any data is set.
        return items != null ? items.size() : 0;
    }

    public SettingFavoriteInfo getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an item's id changes whenever items before it are added or
        // removed.
        return position;
    }

    public FavoriteViewHolder inflateHolder(ViewGroup parent, int itemViewType) {
        // With no parent passed, the layout root's own layout parameters from the XML are dropped.
        @SuppressLint("InflateParams") View view = View.inflate(parent.getContext(), R.layout.item_setting_favorite, null);
        return new FavoriteViewHolder(view);
    }

    public void bindHolder(FavoriteViewHolder viewHolder, int position) {
        final SettingFavoriteInfo info = getItem(position);

        ImageLoader.getInstance().displayImage(info.avatar, viewHolder.userImage, R.drawable.visitor);
        // nick is parsed as HTML, so any markup in it is rendered rather than shown as text.
        viewHolder.userName.setText(Html.fromHtml(info.nick));
        viewHolder.wallpaperName.setText(info.name);

        ImageLoader.getInstance().displayImage(info.thumbnail, viewHolder.wallpaperThumb, R.drawable.image_default1);

        // A new listener is made on every bind, so a recycled row always opens the user of the
        // item bound to it now.
        viewHolder.detailItemsLayout.setOnClickListener(new WorksClickListener(info));
    }

    public void setItems(ArrayList<SettingFavoriteInfo> data) {
        // Only the reference is swapped; the RecyclerView redraws only when the caller notifies
        // the adapter.
        items = data;
    }

    private class WorksClickListener implements View.OnClickListener {
        private SettingFavoriteInfo info;

        private WorksClickListener(SettingFavoriteInfo info) {
            this.info = info;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, OnlineUserWorksActivity.class);
            Bundle bundle = new Bundle();
            // The extras copy the tapped entry's user fields as they were at bind time.
            bundle.putString("uid", info.uid);
            bundle.putString("nick", info.nick);
            bundle.putString("avatar", info.avatar);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }
}
