/*
 * Gathers the child views of a shop resource row: a summary view, status flags, name and intro
 * texts, download status views and two icon grids. The lookups happen once in the constructor, and
 * binding code works through the public fields.
 */
package com.prirara.finger.gp.adapter2;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.view.ExpandGridView;
import com.prirara.finger.gp.view.RoundedImageView;
import com.prirara.finger.gp.view.ShopResItemView;

public class ShopResViewHolder extends RecyclerView.ViewHolder {
    public View rootView;
    public ShopResItemView simpleInfoView;
    public RoundedImageView iconView;
    public TextView nameText;
    public TextView introText;
    public TextView downloadCountText;
    public TextView downloadText;
    public TextView limitCountText;
    public ProgressBar downloadProgress;
    /**
     * Both flags are Buttons. The casts in the constructor require the layout to declare these ids
     * with matching view classes, or building the holder throws ClassCastException.
     */
    public Button newFlag;
    public Button limitFlag;
    public RelativeLayout nameDescLayout;
    public RelativeLayout detailIconLayout;
    public GridView resIconGrid;
    public RelativeLayout payUserIconLayout;
    /**
     * This grid is an ExpandGridView, while resIconGrid is a plain GridView. The layout must use
     * those same classes for pay_users_icon and shop_res_icon.
     */
    public ExpandGridView payUsersGrid;
    public ShopResViewHolder(View itemView) {
        super(itemView);
        simpleInfoView = (ShopResItemView) itemView
                .findViewById(R.id.simpleness_info);
        // The icon must be a RoundedImageView in the layout for this cast to succeed.
        iconView = (RoundedImageView) itemView.findViewById(R.id.iv_item_shop_res_icon);
        newFlag = (Button) itemView.findViewById(R.id.new_res_flag);
        limitFlag = (Button) itemView.findViewById(R.id.limit_flag);
        nameDescLayout = (RelativeLayout) itemView
                .findViewById(R.id.res_name_desc);
        nameText = (TextView) itemView.findViewById(R.id.tv_item_shop_res_name);
        introText = (TextView) itemView
                .findViewById(R.id.tv_item_shop_res_introduct);
        detailIconLayout = (RelativeLayout) itemView
                .findViewById(R.id.show_detail_icon);
        resIconGrid = (GridView) itemView.findViewById(R.id.shop_res_icon);
        limitCountText = (TextView) itemView.findViewById(R.id.tv_item_shopres_limitcounts);
        downloadText = (TextView) itemView.findViewById(R.id.tv_item_shop_res_download);
        downloadProgress = (ProgressBar) itemView.findViewById(R.id.pb_res_download);
        downloadCountText = (TextView) itemView
                .findViewById(R.id.sticker_res_download_count);
        payUserIconLayout = (RelativeLayout) itemView
                .findViewById(R.id.show_pay_usericon);
        payUsersGrid = (ExpandGridView) itemView
                .findViewById(R.id.pay_users_icon);
        // Set last and equal to itemView, so it gives binding code the whole row.
        rootView = itemView;

    }
}
