/*
 * Shows a grid of user avatars, where each list entry is used directly as an image URI loaded by
 * ImageLoader with the visitor drawable as the default. A null list counts as empty. Tapping any
 * avatar opens BuyUsersActivity for the adapter's shop id.
 */
package com.prirara.finger.gp.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.activity.BuyUsersActivity;
import com.prirara.finger.gp.image.ImageLoader;
import com.prirara.finger.gp.view.RoundedImageView;

import java.util.ArrayList;

public class UserAvatarAdapter extends BaseAdapter {
    private ArrayList<String> items = null;
    private Context context;
    private int shopId;

    public UserAvatarAdapter(Context context, ArrayList<String> items, int shopId) {
        this.context = context;
        this.items = items;
        this.shopId = shopId;
    }

    @Override
    public int getCount() {
        // A null list yields zero items, so getView's null return is reached only by direct calls.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public String getItemAt(int position) {
        // Returns null for a null list; otherwise a position out of range throws from
        // ArrayList.get.
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserImageHolder holder;
        if (items == null) return null;
        String userinfo = items.get(position);
        if (convertView == null) {
            holder = new UserImageHolder();
            convertView = View.inflate(context, R.layout.item_user_image, null);
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.userimage_layout);
            holder.avatar = (RoundedImageView) convertView.findViewById(R.id.item_like_userimage);
            convertView.setTag(holder);
        } else
            holder = (UserImageHolder) convertView.getTag();
        // The stored string is passed as the URI, with R.drawable.visitor as the fallback image.
        ImageLoader.getInstance().displayImage(userinfo, holder.avatar, R.drawable.visitor);

        // The listener carries no row data, so every avatar opens the same screen for the same
        // shop.
        holder.layout.setOnClickListener(new BuyUsersClickListener());
        return convertView;
    }

    private class BuyUsersClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, BuyUsersActivity.class);
            // The shop id travels under the extra key "shopid".
            intent.putExtra("shopid", shopId);
            context.startActivity(intent);
        }
    }

    private static class UserImageHolder {
        private RelativeLayout layout;
        private RoundedImageView avatar;
    }
}
