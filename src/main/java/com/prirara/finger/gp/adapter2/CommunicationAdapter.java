/*
 * Turns a list of CommunicationInfo posts into RecyclerView rows showing the avatar, nickname,
 * text, contact buttons, one image or an image grid, praise and comment lists, and a per-row
 * action popup for praising or replying. bindHolder records each share's holder and adapter
 * position in two maps. Comment lists fetched on the application executor are handed back to the
 * handler and applied through those maps, either to the visible row or only to the model. Praise
 * taps go to the OnActionListener, and the host then calls addPraise or removePraise to change the
 * model. Adapter positions are one greater than list indexes throughout.
 */
package com.prirara.finger.gp.adapter2;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.activity.CommunicationImageActivity;
import com.prirara.finger.gp.activity.OnlineWpDetailActivity;
import com.prirara.finger.gp.activity.OtherUserMomentsActivity;
import com.prirara.finger.gp.adapter.CommunicationCommentAdapter;
import com.prirara.finger.gp.adapter.CommunicationImageAdapter;
import com.prirara.finger.gp.application.MagicApplication;
import com.prirara.finger.gp.bean.ActionItem;
import com.prirara.finger.gp.bean.CommunicationInfo;
import com.prirara.finger.gp.bean.FavortItem;
import com.prirara.finger.gp.bean.LocalWallpaperInfo;
import com.prirara.finger.gp.bean.OnlineCommentInfo;
import com.prirara.finger.gp.bean.OnlineCommentInfoResult;
import com.prirara.finger.gp.bean.OnlineWallpaperInfo;
import com.prirara.finger.gp.data.WallpaperDao;
import com.prirara.finger.gp.popup.ActionPopup;
import com.prirara.finger.gp.image.ImageLoader;
import com.prirara.finger.gp.net.comment.CommentListLoader;
import com.prirara.finger.gp.net.comment.CommentPostTask;
import com.prirara.finger.gp.net.api.WallpaperInfoApi;
import com.prirara.finger.gp.utils.AppUtils;
import com.prirara.finger.gp.utils.EditorResourceManager;
import com.prirara.finger.gp.utils.LogUtils;
import com.prirara.finger.gp.utils.NetworkUtils;
import com.prirara.finger.gp.utils.ScreenUtils;
import com.prirara.finger.gp.utils.UserPrefs;
import com.prirara.finger.gp.view.AddFriendDialog;
import com.prirara.finger.gp.view.PraiseListView;
import com.prirara.finger.gp.view.ReplyDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class CommunicationAdapter extends RecyclerView.Adapter {

    private static final String TAG = CommunicationAdapter.class.getSimpleName();

    private Context context;
    private OnActionListener actionListener;
    private ArrayList<CommunicationInfo> items;
    /**
     * Built once in the constructor and reused for every single-image row.
     */
    private DisplayImageOptions displayOptions;

    /**
     * Holds only the latest fetched comment list, shared by every row; MSG_UPDATE_COMMENTS copies
     * this reference into the model of the share being updated.
     */
    private ArrayList<OnlineCommentInfo> comments;
    private OnlineCommentInfoResult commentResult;
    /**
     * Type codes passed through showShareDialog to copyAndOpenApp, where they pick which launcher
     * component to start.
     */
    private static int QQ_TYPE = 0;
    private static int WECHAT_TYPE = 1;
    /**
     * Keyed by shareid and overwritten on every bind, so each entry is the holder and position
     * most recently bound for that share; a holder rebound to another share leaves its old key.
     */
    private HashMap<String, CommunicationViewHolder> holders = new HashMap<>();
    /**
     * Maps a shareid to the adapter position it was last bound at; MSG_UPDATE_COMMENTS subtracts
     * one to get the list index, so position 4 updates items.get(3).
     */
    private HashMap<String, Integer> positions = new HashMap<>();

    /**
     * Both messages carry the shareid in obj: MSG_LOAD_COMMENTS starts a fetch and
     * MSG_UPDATE_COMMENTS applies the fetched list.
     */
    private static final int MSG_LOAD_COMMENTS = 1;
    private static final int MSG_UPDATE_COMMENTS = 2;
    /**
     * Created without a Looper argument, so it is bound to the looper of the thread that
     * constructs the adapter.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case MSG_LOAD_COMMENTS:
                    // obj must be non-null, because toString is called on it.
                    loadComments(msg.obj.toString());
                    break;

                case MSG_UPDATE_COMMENTS:
                    // Runs right after loadComments has set the shared comments field on this
                    // thread.
                    String shareid = msg.obj.toString();
                    CommunicationViewHolder holder = holders.get(shareid);
                    // With no row mapped to this share, only the model is updated. positions must
                    // still hold the shareid, because unboxing a missing Integer would throw.
                    if (holder == null) {
                        items.get(positions.get(shareid) - 1).comment = comments;
                        break;
                    }

                    holder.praiseCommentLayout.setVisibility(View.VISIBLE);

                    // If the praise list is on screen, the divider and the comment list are shown
                    // under it. Otherwise the praise list and divider are hidden and only the
                    // comments show.
                    if (holder.praiseList.isShown()) {
                        if (!holder.commentList.isShown()) {
                            holder.praiseCommentLine.setVisibility(View.VISIBLE);
                            holder.commentList.setVisibility(View.VISIBLE);
                        }

                    } else {

                        holder.praiseList.setVisibility(View.GONE);
                        holder.praiseCommentLine.setVisibility(View.GONE);

                        if (!holder.commentList.isShown()) {
                            holder.commentList.setVisibility(View.VISIBLE);
                        }
                    }

                    // A fresh adapter over the shared list replaces the row's old one, so the row
                    // shows exactly the fetched comments.
                    CommunicationCommentAdapter adapter =
                            new CommunicationCommentAdapter(context, comments, shareid, handler, 1);
                    holder.commentList.setAdapter(adapter);

                    int position = positions.get(shareid);
                    // Writing the list into the model lets a later rebind through bindInteractions
                    // show the same comments.
                    items.get(position - 1).comment = comments;

                    break;
            }
        }
    };

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns a CommunicationViewHolder.
        bindHolder((CommunicationViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                               int viewType) {
        return createHolder(parent, viewType);
    }

    public CommunicationAdapter(Context context, ArrayList<CommunicationInfo> items) {
        this.context = context;
        this.items = items;

        // One placeholder drawable covers loading, empty URI and failure, and images are cached in
        // memory and on disk.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.mis_default_error)
                .showImageForEmptyUri(R.drawable.mis_default_error)
                .showImageOnFail(R.drawable.mis_default_error).cacheInMemory(true).cacheOnDisk(true).build();
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public CommunicationInfo getItem(int position) {
        // Offset by one: position 1 reads items.get(0), so position 0 would index -1.
        return items == null ? null : items.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position itself as the id.
        return position;
    }

    public CommunicationViewHolder createHolder(ViewGroup parent,
                                         int viewType) {
        // Inflating with a null root means the layout's root LayoutParams are not applied, so
        // RecyclerView supplies default ones.
        View view = View.inflate(parent.getContext(),
                R.layout.item_communication_info, null);
        CommunicationViewHolder holder = new CommunicationViewHolder(view);
        return holder;
    }

    public void bindHolder(CommunicationViewHolder holder,
                           int position) {

        // A null list leaves the recycled row untouched.
        if (items == null) {
            return;
        }

        // content, qq and wx must be non-null, because isEmpty is called on each of them.
        final CommunicationInfo info = getItem(position);

        //设置头像
        ImageLoader.getInstance().displayImage(info.avatar, holder.userImage, R.drawable.visitor);

        //设置用户昵称
        holder.userName.setText(Html.fromHtml(info.nick));

        //设置动态描述
        if (!info.content.isEmpty()) {

            holder.descText.setVisibility(View.VISIBLE);
            holder.descText.setText(info.content);
        } else {
            holder.descText.setVisibility(View.GONE);
        }

        //设置QQ
        if (!info.qq.isEmpty()) {

            holder.userQq.setVisibility(View.VISIBLE);
            // A new listener is attached on every bind so that it captures this row's contact text
            // rather than a recycled row's.
            holder.userQq.setOnClickListener(new QqShareListener(info.qq));
        } else {
            holder.userQq.setVisibility(View.GONE);
        }

        //设置微信
        if (!info.wx.isEmpty()) {

            holder.userWechat.setOnClickListener(new WeChatShareListener(info.wx));
            holder.userWechat.setVisibility(View.VISIBLE);
        } else {
            holder.userWechat.setVisibility(View.GONE);
        }

        //设置图片
        if (info.urls != null) {

            // No URLs hides all three image views. One URL shows the large image, with workFlag
            // set by type. Two or more show only the grid built by bindImages.
            int size = info.urls.size();
            if (size == 0) {

                holder.contentImage.setVisibility(View.GONE);
                holder.workFlag.setVisibility(View.GONE);
                holder.contentImages.setVisibility(View.GONE);

            } else if (size == 1) {

                holder.contentImage.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImageWithOptions(info.urls.get(0).image, holder.contentImage, displayOptions);

                // Only type 0 or 1 changes workFlag; any other type keeps whatever state the
                // recycled view had.
                if (info.type == 0) {
                    holder.workFlag.setVisibility(View.GONE);
                } else if (info.type == 1) {
                    holder.workFlag.setVisibility(View.VISIBLE);
                }

                holder.contentImages.setVisibility(View.GONE);

            } else {

                bindImages(holder, info);

                holder.contentImage.setVisibility(View.GONE);
                holder.workFlag.setVisibility(View.GONE);
                holder.contentImages.setVisibility(View.VISIBLE);
            }

        } else {
            holder.contentImage.setVisibility(View.GONE);
            holder.workFlag.setVisibility(View.GONE);
            holder.contentImages.setVisibility(View.GONE);
        }

        // Drops the entry that still maps an earlier share to this recycled holder, so a later
        // update for that share only touches the model.
        holders.values().remove(holder);
        holders.put(info.shareid, holder);
        // The position is kept even after the holder moves on, because the model-only path in
        // MSG_UPDATE_COMMENTS needs it.
        positions.put(info.shareid, position);

        //设置互动区
        bindInteractions(holder, info);
        //设置分享时间
        holder.timeText.setText(info.sharetime);
        //设置头像监听器
        holder.userImage.setOnClickListener(new UserClickListener(info));
        //设置用户昵称监听器
        holder.userName.setOnClickListener(new UserClickListener(info));
        //设置壁纸监听器
        holder.contentImage.setOnClickListener(new WallpaperClickListener(info));

        // The popup's first item reads cancel when the current uid is among the praises and add
        // otherwise. ActionMenuListener compares this title to decide which callback to fire, so
        // it must be set before the popup can be tapped.
        ActionPopup popup = holder.communicationHelper;
        String selfPraise = findSelfPraise(info, UserPrefs.getUid(context));
        if (!TextUtils.isEmpty(selfPraise)) {
            (popup.getActionItems()
                    .get(0)).mTitle = context.getString(R.string.communication_praise_cancel);
        } else {
            (popup.getActionItems()
                    .get(0)).mTitle = context.getString(R.string.communication_praise_add);
        }
        popup.update();
        // Replaced on each bind so the menu acts on this row's position and info.
        popup.setItemClickListener(new ActionMenuListener(position, info));

        //设置回复
        holder.replyButton.setOnClickListener(new MenuClickListener(popup));
    }

    /**
     * Returns uid if any praise entry has that uid, otherwise an empty string. For example, uid
     * "u7" against praises from u3 and u7 returns "u7". Each entry's getUid must be non-null.
     */
    private String findSelfPraise(CommunicationInfo info, String uid) {
        String selfPraise = "";

        ArrayList<FavortItem> list = info.praise;
        if (list != null && info.praise.size() > 0)  {

            for (FavortItem item : list) {
                if (item.getUid().equals(uid)) {
                    selfPraise = uid;
                    break;
                }
            }
        }

        return selfPraise;
    }

    /**
     * Shows the praise and comment area when either list is non-empty, and shows the divider only
     * when both are. A null praise list is replaced by an empty one so that addPraise can append
     * to it later.
     */
    private void bindInteractions(CommunicationViewHolder holder, final CommunicationInfo info) {

        boolean hasPraise = false, hasComment = false;
        if (info.praise != null && info.praise.size() > 0) {
            hasPraise = true;
        }

        if (info.comment != null && info.comment.size() > 0) {
            hasComment = true;
        }

        if (info.praise == null) {
            info.praise = new ArrayList<>();
        }

        if (!hasPraise && !hasComment) {
            holder.praiseCommentLayout.setVisibility(View.GONE);
        } else {

            holder.praiseCommentLayout.setVisibility(View.VISIBLE);
            if (hasPraise) {
                holder.praiseList.setDatas(info.praise);
                holder.praiseList.setVisibility(View.VISIBLE);

                // Reads info.praise by index at click time, so it uses the list as it is then, not
                // as it was when bound.
                holder.praiseList.setOnItemClickListener(new PraiseListView.OnPraiseItemClickListener() {

                    @Override
                    public void onItemClick(int position) {
                        Intent intent = new Intent(context, OtherUserMomentsActivity.class);
                        // Uses the same extra keys as UserClickListener, so both paths open the
                        // same kind of screen for a user.
                        intent.putExtra("uid", info.praise.get(position).getUid());
                        intent.putExtra("nick", info.praise.get(position).getNick());
                        intent.putExtra("avatar", info.praise.get(position).getAvatar());
                        intent.putExtra("sign", info.praise.get(position).getSign());

                        context.startActivity(intent);
                    }
                });

            } else {
                holder.praiseList.setVisibility(View.GONE);
            }

            if (hasComment) {

                CommunicationCommentAdapter adapter =
                        new CommunicationCommentAdapter(context, info.comment, info.shareid, handler, 1);
                holder.commentList.setAdapter(adapter);
                holder.commentList.setVisibility(View.VISIBLE);
            } else {
                holder.commentList.setVisibility(View.GONE);
            }
        }

        if (hasPraise && hasComment) {
            holder.praiseCommentLine.setVisibility(View.VISIBLE);
        } else {
            holder.praiseCommentLine.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the online record's name and local path onto the local info and sets isupload to 1
     * before starting the detail screen with the constant 5.
     */
    private void openWallpaperDetail(LocalWallpaperInfo wallpaperInfo, OnlineWallpaperInfo onlineWallpaperInfo) {

        wallpaperInfo.setRes_name(onlineWallpaperInfo.getName());
        wallpaperInfo.setLocal_res_path(onlineWallpaperInfo.getLocal_path());
        wallpaperInfo.setIsupload(1);

        OnlineWpDetailActivity.start(context, wallpaperInfo,
                onlineWallpaperInfo, 5);
    }

    /**
     * A missing network only shows a toast. Otherwise the request runs on the application
     * executor, and a non-null result with a non-null comment list is posted back to the handler.
     * A null result is only logged, and a null comment list is dropped silently.
     */
    private void loadComments(final String shareid) {

        if (!NetworkUtils.isNetworkAvailable(context)) {

            Toast.makeText(context, R.string.network_not_available, Toast.LENGTH_SHORT).show();
            return;
        }

        MagicApplication.getInstance().executor.execute(new Runnable() {

            @Override
            public void run() {

                CommentListLoader loader = new CommentListLoader(context, 1);
                // comments and commentResult are adapter fields set on the handler's thread just
                // before handleMessage reads them.
                final OnlineCommentInfoResult result = loader.requestComments(shareid, 0);
                if (result != null) {

                    if (result.comment != null) {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                commentResult = result;
                                comments = result.comment;
                                // handleMessage is called directly rather than sending the
                                // message, so the update runs synchronously inside this posted
                                // runnable, right after the fields are set.
                                handler.handleMessage(handler.obtainMessage(
                                        CommunicationAdapter.MSG_UPDATE_COMMENTS, shareid));
                            }
                        });
                    }
                } else {
                    LogUtils.d(TAG + "the request comments result is null!");
                }
            }
        });
    }

    /**
     * Posts the comment on the application executor. The handler is given to CommentPostTask so
     * its results can come back on the adapter's thread. Nothing in the row is changed here.
     */
    private void shareComment(final String text, final String shareid) {

        if (!NetworkUtils.isNetworkAvailable(context)) {

            Toast.makeText(context, R.string.network_not_available, Toast.LENGTH_SHORT).show();
            return;
        }

        MagicApplication.getInstance().executor.execute(new Runnable() {

            @Override
            public void run() {

                CommentPostTask task = new CommentPostTask(context, 1, handler, 1);
                task.postComment(shareid, "", "", text);
            }
        });
    }

    /**
     * Column width is one third of the screen after 132dp of padding and two 2dp gaps. On a 1080px
     * screen at density 3, that is (1080 - 396 - 12) / 3 = 224px.
     */
    private void bindImages(CommunicationViewHolder holder, CommunicationInfo info) {

        int screenWidth = ScreenUtils.getScreenSize(context).x;
        int horizontalPadding = ScreenUtils.dpToPx(context.getResources(), 132);
        int minHorizontalSpacing = ScreenUtils.dpToPx(context.getResources(), 2);
        int imageWidth = (screenWidth - horizontalPadding - minHorizontalSpacing * 2) / 3;
        CommunicationImageAdapter adapter = new CommunicationImageAdapter(context, info.urls, imageWidth, info.type);
        holder.contentImages.setAdapter(adapter);
    }

    /**
     * Opens OtherUserMomentsActivity for the post's author, passing uid, nick, avatar and sign as
     * extras.
     */
    private class UserClickListener implements View.OnClickListener {

        private CommunicationInfo communication;

        public UserClickListener(CommunicationInfo communication) {
            this.communication = communication;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(context, OtherUserMomentsActivity.class);
            intent.putExtra("uid", communication.uid);
            intent.putExtra("nick", communication.nick);
            intent.putExtra("avatar", communication.avatar);
            intent.putExtra("sign", communication.sign);

            context.startActivity(intent);
        }
    }

    private class MenuClickListener implements View.OnClickListener {

        private ActionPopup menu;

        private MenuClickListener(ActionPopup menu) {

            this.menu = menu;
        }

        @Override
        public void onClick(View view) {
            // Shows this row's popup anchored at the tapped reply button.
            menu.show(view);
        }
    }

    /**
     * Type 0 opens a one-image preview of the first URL. Any other type fetches wallpaper info by
     * the first URL's id and, once the result is handled, opens the detail screen.
     */
    private class WallpaperClickListener implements View.OnClickListener {

        private static final int MSG_OK = 1;
        private static final int MSG_FAIL = 2;

        private OnlineWallpaperInfo wallpaperInfo;
        private CommunicationInfo info;

        private WallpaperClickListener(CommunicationInfo info) {

            // Placeholder until downloadWallpaper replaces it with the fetched record.
            wallpaperInfo = new OnlineWallpaperInfo();
            this.info = info;
        }

        @Override
        public void onClick(View view) {

            ArrayList<String> imagePaths = new ArrayList<String>();

            if (info.type == 0) {

                // urls must have at least one entry; contentImage is only visible when there is
                // exactly one.
                imagePaths.add(info.urls.get(0).image);
                Intent intent = new Intent(context, CommunicationImageActivity.class);
                intent.putExtra("image_index", 0);
                intent.putStringArrayListExtra("image_select", imagePaths);
                intent.putExtra("preview_type", 1);
                context.startActivity(intent);
            } else {

                downloadWallpaper(info.urls.get(0).id);
            }
        }

        private void downloadWallpaper(final String id) {

            if (!NetworkUtils.isNetworkAvailable(context)) {

                Toast.makeText(context, R.string.network_not_available, Toast.LENGTH_SHORT).show();
                return;
            }

            MagicApplication.getInstance().executor.execute(new Runnable() {

                @Override
                public void run() {

                    WallpaperInfoApi api = new WallpaperInfoApi(context);
                    // Written on the executor thread and read in handleMessage after the message
                    // arrives, so the message queue orders the write before the read.
                    wallpaperInfo = api.fetchWallpaperInfo(id);

                    if (wallpaperInfo != null) {
                        handler.sendEmptyMessage(MSG_OK);
                    } else {
                        handler.sendEmptyMessage(MSG_FAIL);
                    }
                }
            });
        }

        /**
         * This field hides the adapter's handler inside this class, so downloadWallpaper's
         * messages come here. Reusing the values 1 and 2 is therefore harmless.
         */
        private Handler handler = new Handler() {

            @Override
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {

                    case MSG_OK:

                        // Looks up a stored record by shareid. With no record, it uses a file
                        // named by shareid under ONLINE_WALLPAPER_DIR if that file exists. With a
                        // record whose file is gone, it deletes the stale record first. Either
                        // fallback opens the detail screen through openLocalWallpaper.
                        String shareid = wallpaperInfo.getShareid();
                        OnlineWallpaperInfo _info = WallpaperDao.getInstance(context).findByShareid(shareid);

                        if (_info == null) {

                            File file = new File(EditorResourceManager.ONLINE_WALLPAPER_DIR + shareid);
                            if (file.exists()) {

                                // This local variable hides the field of the same name, which is
                                // why the field is reached through WallpaperClickListener.this.
                                LocalWallpaperInfo wallpaperInfo = new LocalWallpaperInfo();
                                WallpaperClickListener.this.wallpaperInfo.setLocal_path(file.getPath());
                                openWallpaperDetail(wallpaperInfo, WallpaperClickListener.this.wallpaperInfo);
                            } else {
                                openLocalWallpaper();
                            }
                        } else {

                            File file = new File(_info.getLocal_path());
                            if (file.exists()) {

                                LocalWallpaperInfo wallpaperInfo = new LocalWallpaperInfo();
                                WallpaperClickListener.this.wallpaperInfo.setLocal_path(_info.getLocal_path());
                                openWallpaperDetail(wallpaperInfo, WallpaperClickListener.this.wallpaperInfo);
                            } else {

                                WallpaperDao.getInstance(context).deleteByLocalPath(_info.getLocal_path());
                                openLocalWallpaper();
                            }
                        }
                        break;
                    case MSG_FAIL:
                        Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };

        /**
         * Builds a new local record stamped with the current time, sync type 5 and isupload 1.
         * openWallpaperDetail then fills its name and path from the fetched online info.
         */
        private void openLocalWallpaper() {

            LocalWallpaperInfo wallpaperInfo = new LocalWallpaperInfo();
            wallpaperInfo.setCreate_time(System.currentTimeMillis());
            wallpaperInfo.setIsdefault_name(0);
            wallpaperInfo.setSync_type(5);
            wallpaperInfo.setIsupload(1);

            openWallpaperDetail(wallpaperInfo, WallpaperClickListener.this.wallpaperInfo);
        }
    }

    /**
     * The OK button copies the text and launches the app for the given type, then closes the
     * dialog; the cancel button only closes it. Both buttons are given null text.
     */
    private void showShareDialog(final int type, final String text, String title, String desc) {

        final AddFriendDialog dialog = new AddFriendDialog(context,
                R.style.my_dialog);

        dialog.setCancelable(true);
        dialog.setTitleText(title);
        dialog.setDescText(desc);
        dialog.setCancelButton(null, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOkButton(null, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                copyAndOpenApp(type, text);

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * The text is copied to the clipboard before the launch, so it stays there even if starting
     * the app fails. FLAG_ACTIVITY_NEW_TASK lets the start work from a non-activity context. Any
     * exception is printed and swallowed, and a type matching neither code only copies.
     */
    private void copyAndOpenApp(int type, String text) {

        try {

            ClipboardManager cmb = (ClipboardManager) context.getSystemService(context
                    .CLIPBOARD_SERVICE);
            cmb.setPrimaryClip(ClipData.newPlainText("text", text));
            if (type == QQ_TYPE) {

                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ComponentName cn = new ComponentName("com.tencent.mobileqq",
                        "com.tencent.mobileqq.activity.SplashActivity");
                intent.setComponent(cn);
                context.startActivity(intent);
            } else if (type == WECHAT_TYPE) {

                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ComponentName cmp = new ComponentName("com.tencent.mm",
                        "com.tencent.mm.ui.LauncherUI");
                intent.setComponent(cmp);
                context.startActivity(intent);
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }

    }

    private class QqShareListener implements View.OnClickListener {

        private String qq;

        private QqShareListener(String qq) {

            this.qq = qq;
        }

        @Override
        public void onClick(View view) {

            // A null result means the package is not installed, so only a tip is shown. Otherwise
            // a confirm dialog offers to copy the stored text.
            if (AppUtils.getInstalledAppInfo(context, "com.tencent.mobileqq") == null) {
                Toast.makeText(context, R.string.dialog_qq_tip, Toast.LENGTH_SHORT).show();
            } else {

                String title = context.getString(R.string.dialog_qq_title);
                String desc = context.getString(R.string.dialog_qq_desc);
                showShareDialog(QQ_TYPE, qq, title, desc);
            }
        }
    }

    private class WeChatShareListener implements View.OnClickListener {

        private String text;

        private WeChatShareListener(String text) {

            this.text = text;
        }

        @Override
        public void onClick(View view) {

            // Same check as QqShareListener, but against the WECHAT_TYPE package and its dialog
            // strings.
            if (AppUtils.getInstalledAppInfo(context, "com.tencent.mm") == null) {
                Toast.makeText(context, R.string.dialog_official_tip, Toast.LENGTH_SHORT).show();
            } else {

                String title = context.getString(R.string.dialog_wechat_title);
                String desc = context.getString(R.string.dialog_wechat_desc);
                showShareDialog(WECHAT_TYPE, text, title, desc);
            }
        }
    }

    public ArrayList<CommunicationInfo> getItems() {
        return items;
    }

    public void setItems(ArrayList<CommunicationInfo> items) {
        // Only swaps the reference and does not call notifyDataSetChanged.
        this.items = items;
    }

    /**
     * Both callbacks receive the adapter position, which the host can pass back to addPraise or
     * removePraise.
     */
    public interface OnActionListener {

        void onPraise(String shareid, int position);
        void onCancelPraise(String shareid, int position);
    }

    private class ActionMenuListener implements ActionPopup.ActionItemClickListener {
        private int position;
        private CommunicationInfo info;
        /**
         * Each bind creates a new listener, so this timestamp starts again at zero for every bind.
         */
        private long lastClickTime = 0;

        public ActionMenuListener(int position, CommunicationInfo info) {
            this.position = position;
            this.info = info;
        }

        @Override
        public void onItemClick(ActionItem item, int index) {
            switch (index) {

                case 0:
                    // Ignores repeat taps within 700 ms. A tap at 1000 followed by one at 1500
                    // differs by 500, so the second is dropped.
                    if (System.currentTimeMillis() - lastClickTime < 700) {
                        return;
                    }

                    lastClickTime = System.currentTimeMillis();
                    // The choice depends on the title set in bindHolder. actionListener must be
                    // set beforehand, or this call throws.
                    if (context.getString(R.string.communication_praise_add).equals(item.mTitle.toString())) {
                        actionListener.onPraise(info.shareid, position);
                    } else {
                        actionListener.onCancelPraise(info.shareid, position);
                    }
                    break;

                case 1:
                    final ReplyDialog dialog = new ReplyDialog(context);
                    // The send button posts only non-empty text, but it dismisses the dialog
                    // either way.
                    dialog.hideWho();
                    dialog.setSendListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            String text = dialog.getContentText();
                            if (text != null && !text.isEmpty()) {
                                shareComment(text, info.shareid);
                            }

                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    break;
            }
        }
    }

    public void setActionListener(OnActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Appends a praise built from the stored user profile with no duplicate check and no redraw.
     * The list is non-null only after bindInteractions has run for this item.
     */
    public void addPraise(int position) {

        final FavortItem item = new FavortItem();
        item.setUid(UserPrefs.getUid(context));
        item.setNick(UserPrefs.getNick(context));
        item.setAvatar(UserPrefs.getAvatar(context));
        item.setSign(UserPrefs.getSign(context));
        items.get(position - 1).praise.add(item);
    }

    /**
     * Removes the first praise whose uid matches the current user. Only the uid is compared, so
     * the other fields set on item play no part.
     */
    public void removePraise(int position) {
        final FavortItem item = new FavortItem();
        item.setUid(UserPrefs.getUid(context));
        item.setNick(UserPrefs.getNick(context));
        item.setAvatar(UserPrefs.getAvatar(context));
        item.setSign(UserPrefs.getSign(context));

        ArrayList<FavortItem> infoItems = items.get(position - 1).praise;
        for (int i = 0; i < infoItems.size(); i++) {

            if (infoItems.get(i).getUid().equals(item.getUid())) {
                items.get(position - 1).praise.remove(i);
                break;
            }
        }
    }
}
